/*
 * Shows a full-screen pager of tutorial images, one page per drawable resource whose name starts
 * with img_tutorial, with a circle indicator following the pager. The exit button clears the
 * tutorial_pedido flag on the first AppContext, saves it and closes the activity.
 */
package sb.exalla.view.tutorial.pedido

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.viewpagerindicator.CirclePageIndicator

import sb.exalla.R
import sb.exalla.model.AppContext
import sb.exalla.view.adapters.TutorialPagerAdapter

/**
 * Tutorial do pedido, mostrado na primeira abertura de um pedido (AppContext.tutorial_pedido).
 * Cada drawable img_tutorial* vira uma página; ao sair o tutorial não é mais mostrado.
 */
class PedidoOnBoarding : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tutorial_fullscreen_dialog_layout)

        val adapter = TutorialPagerAdapter()
        val viewPager = findViewById<ViewPager>(R.id.tutorial_viewpager)
        viewPager.adapter = adapter
        // The indicator is bound before any page is added; it reads the page count from the same
        // adapter.
        findViewById<CirclePageIndicator>(R.id.indicator).setViewPager(viewPager)

        // Pages are found by reflection over the generated R.drawable fields, so page order
        // follows the order declaredFields returns, which Java does not guarantee.
        for (drawableField in R.drawable::class.java.declaredFields) {
            if (drawableField.name.startsWith("img_tutorial")) {
                val view = ImageView(this)
                // getInt(null) reads the static field, which holds the drawable's resource id.
                view.setImageDrawable(ContextCompat.getDrawable(this, drawableField.getInt(null)))
                view.scaleType = ImageView.ScaleType.FIT_XY
                adapter.addItem(view)
            }
        }

        findViewById<Button>(R.id.sair_btn).setOnClickListener {
            val appContext = AppContext.getFirst()
            appContext.tutorial_pedido = false
            appContext.save(false)
            finish()
        }
    }
}
