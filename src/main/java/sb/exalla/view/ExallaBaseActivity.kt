/*
 * Base activity that sets up the toolbar, reads a menu.properties resource from the company
 * profile into a map from menu item ids to fragment classes, and swaps fragments into a container.
 * Fragment changes run once the activity is resumed, add a back stack entry and record the new
 * fragment in currentAppFragment and currentMenuFragment. A back stack listener also updates
 * currentAppFragment, and back presses hide the keyboard and are forwarded to visible fragments
 * instead of to the default handling.
 */
package sb.exalla.view

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import java.util.Properties
import sb.core.foundation.SBApplication
import sb.core.view.BaseActivity
import sb.core.view.BaseCoreFragment
import sb.exalla.R

open class ExallaBaseActivity : BaseActivity() {

    private var currentAppFragment: Fragment? = null

    private var currentMenuFragment: Fragment? = null
    /**
     * Holds the loaded menu.properties entries, keyed as item.N.fragmentclass, item.N.itemid and
     * item.N.icon.
     */
    private val menuItensDescr = Properties()

    /**
     * Menu item id to fragment class, filled in onCreate; a repeated item id keeps only the last
     * class.
     */
    var fragmentByItemId = SparseArray<Class<*>>()

    /**
     * Carrega menu da aplicação
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.app_bar_navigator)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        if (getSupportActionBar() != null)
           getSupportActionBar()?.setDisplayShowHomeEnabled(false)

        var itemAdded: Boolean
        // Indexes are read from 1 upward and reading stops at the first missing fragmentclass key,
        // so with items 1, 2 and 4 only 1 and 2 are loaded.
        var i = 1
        try {
            menuItensDescr.load(SBApplication.getCompanyProfile()
                    .getResource("menu.properties"))
            do {
                itemAdded = false
                val fragmentClassStr = "item.$i.fragmentclass"
                if (menuItensDescr.containsKey(fragmentClassStr)) {
                    var itemId: Int
                    // Caso seja definido um itemId, utilizar...
                    if (menuItensDescr.containsKey("item.$i.itemid")) {
                        // A non-numeric itemid throws NumberFormatException, which ends the loop
                        // in the catch below.
                        itemId = menuItensDescr.getProperty("item.$i.itemid")!!.toInt()
                    } else
                        itemId = i
                    val icon: String?
                    if (menuItensDescr.containsKey("item.$i.icon")) {
                        icon = menuItensDescr.getProperty("item.$i.icon")
                    }
                    // An unknown class name throws ClassNotFoundException; entries put before it
                    // stay in the map.
                    fragmentByItemId.put(itemId, Class.forName(menuItensDescr.getProperty(fragmentClassStr)!!))
                    i++
                    itemAdded = true

                }

            } while (itemAdded)

        } catch (e: Exception) {

            // Any failure while loading or parsing shows the critical error alert and stops
            // reading further items.
            alert(R.string._error_critical)

            e.printStackTrace()
        }

        // After each back stack change the first fragment in the manager becomes current; an empty
        // list keeps the previous value.
        supportFragmentManager.addOnBackStackChangedListener {
            val fm = supportFragmentManager
            val frags = fm.fragments
            if (frags.size > 0)
                currentAppFragment = frags[0]
        }
    }

    /**
     * super is not called, so the activity is never finished from here; back handling is left to
     * the visible fragments.
     */
    override fun onBackPressed() {
        hideKeyboard()
        manageEventsToOnBackPressed()
    }

    private fun hideKeyboard() {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view: View? = this.window.decorView.findViewById(R.id.content)

        // If the content view is missing or has no window token, nothing is hidden.
        view?.windowToken?.let {
            imm.hideSoftInputFromWindow(it, 0)
        }
    }

    private fun manageEventsToOnBackPressed(){
        for (fragment in supportFragmentManager.fragments) {
            if (isCurrentFragment(fragment))
                try {

                    // The fragment's onBackPressed is deferred until the activity is resumed, and
                    // it requires every visible fragment to be a BaseCoreFragment.
                    lifecycleScope.launchWhenResumed {
                        (fragment as BaseCoreFragment).onBackPressed()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()

                }
            }
    }

    private fun isCurrentFragment(fragment: Fragment?): Boolean {
        return fragment != null && fragment.isVisible

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Settings is consumed without action; home goes through the same back handling as the
        // back button.
        return if (id == R.id.action_settings) {
            true
        } else if (id == R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)

    }

    fun changeFragment(newFragment: Fragment?) {
        // Uses flContent as the default container.
        changeFragment(newFragment, R.id.flContent)
    }

    fun changeFragment(newFragment: Fragment?, container: Int) {

        // Waiting for the resumed state keeps the commit from running after state has been saved,
        // which FragmentManager rejects with IllegalStateException.
        lifecycleScope.launchWhenResumed {

            val ft = supportFragmentManager.beginTransaction()
            ft.setCustomAnimations(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
            )
            // newFragment must be non-null; its class name serves as both back stack entry name
            // and fragment tag.
            ft.addToBackStack(newFragment!!.javaClass.name)
            ft.replace(container, newFragment, newFragment.javaClass.name)

            currentMenuFragment = newFragment
            currentAppFragment = newFragment
            ft.commit()
        }


    }

    fun changeFragment(newFragment: Fragment?, container: Int, extras: Bundle?) {
        if (newFragment != null)
            // Arguments are set before the transaction is queued; null extras clears any earlier
            // arguments.
            newFragment.arguments = extras
        changeFragment(newFragment, container)
    }

    fun changeFragment(newFragment: Fragment?, extras: Bundle?) {
        if (newFragment != null)
            newFragment.arguments = extras
        changeFragment(newFragment)
    }
}
