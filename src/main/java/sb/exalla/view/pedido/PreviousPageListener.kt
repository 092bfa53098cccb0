/*
 * Click listener that moves the ViewPager back one page, staying on page 0 when already there.
 */
package sb.exalla.view.pedido

import androidx.viewpager.widget.ViewPager
import android.view.View

/**
 * Alterna para a pagina anterior no ViewPager
 */
internal class PreviousPageListener(private val viewPager: ViewPager) : View.OnClickListener {
    override fun onClick(v: View?){
        var i: Int = viewPager.currentItem
        if (i>0){
            i--;
            viewPager.setCurrentItem(i)
        }
        else if (i == 0){
            viewPager.setCurrentItem(i)
        }
    }
}
