package sb.exalla.view.pedido

import androidx.viewpager.widget.ViewPager
import android.view.View

/**
 * Alterna para a próxima pagina no ViewPager
 */
internal class NextPageListener(private val viewPager: ViewPager) : View.OnClickListener {
    override fun onClick(v: View?){
        val i: Int = viewPager.currentItem + 1
        viewPager.setCurrentItem(i)
    }
}
