/*
 * Shows a three-page swipeable introduction of images and then opens the login screen. onCreate
 * fills the pager adapter, binds the circle indicator and adds a page listener that shows or hides
 * the checkbox and continue button. The continue button saves the checkbox state as
 * "doNotShowAgain" in the "exalla" preferences, and onResume reads that same flag, so once it is
 * saved as true, later starts go straight to login. The preferences field must be assigned in
 * onCreate before onResume reads it.
 */
package sb.exalla.view.apresentacao

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.viewpagerindicator.CirclePageIndicator

import sb.exalla.R
import sb.exalla.view.adapters.ApresentacaoViewPagerAdapter
import sb.exalla.view.login.LogInActivity

class ApresentacaoActivity : AppCompatActivity() {
    private lateinit var preferences: SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.apresentacao_activity_layout)

        // Assigned before the click listener or onResume reads this lateinit field, since onResume
        // always runs after onCreate.
        preferences = getSharedPreferences("exalla", Context.MODE_PRIVATE)

        val adapter = ApresentacaoViewPagerAdapter()
        val viewPager = findViewById<View>(R.id.view_pager) as ViewPager
        viewPager.adapter = adapter
        val indicator = findViewById<View>(R.id.indicator) as CirclePageIndicator
        indicator.setViewPager(findViewById<View>(R.id.view_pager) as ViewPager?)
        val view1 = ImageView(this)
        val view2 = ImageView(this)
        val view3 = ImageView(this)
        view1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.apresentacao_1))
        view2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.apresentacao_2))
        view3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.apresentacao_3))
        adapter.addItem(view1)
        adapter.addItem(view2)
        adapter.addItem(view3)
        // The checkbox and continue button are only shown on the last page
        (findViewById<View>(R.id.view_pager) as ViewPager).addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageSelected(arg0: Int) {
                // arg0 is the zero-based page index, so with three pages index 2 gives 2+1 == 3
                // and both controls appear.
                if(arg0+1 == adapter.count){
                    findViewById<CheckBox>(R.id.nao_ver_checkbox).visibility = View.VISIBLE
                    findViewById<Button>(R.id.continuar_btn).visibility = View.VISIBLE
                }else{
                    findViewById<CheckBox>(R.id.nao_ver_checkbox).visibility = View.GONE
                    // The checkbox is GONE and takes no space, while the button is INVISIBLE and
                    // keeps its space.
                    findViewById<Button>(R.id.continuar_btn).visibility = View.INVISIBLE
                }
            }

            override fun onPageScrolled(arg0: Int, arg1: Float,
                                        arg2: Int) {

            }

            override fun onPageScrollStateChanged(arg0: Int) {
            }

        })
        findViewById<Button>(R.id.continuar_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val ed = preferences.edit()
                // Stores the checkbox state as it is, so an unchecked box writes false and the
                // introduction shows again next time.
                ed.putBoolean("doNotShowAgain", findViewById<CheckBox>(R.id.nao_ver_checkbox).isChecked)
                ed.apply()
                gotoLoginActivity()
            }

        })
    }

    private fun gotoLoginActivity() {
        // Both login extras are set to true, whether login is reached from the button or from
        // onResume.
        val i = Intent(this, LogInActivity::class.java)
        i.putExtra("fblogin", true)
        i.putExtra("glogin", true)
        startActivity(i)
    }

    override fun onResume() {
        super.onResume()
        // Defaults to false, so the introduction shows until the flag has been saved as true.
        val doNotShowAgain: Boolean=preferences.getBoolean("doNotShowAgain", false)
        if(doNotShowAgain){
            gotoLoginActivity()
        }
    }

}
