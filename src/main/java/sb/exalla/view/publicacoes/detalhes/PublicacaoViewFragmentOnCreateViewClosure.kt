/*
 * Click listener that moves the ViewPager back one page and stops at the first page, so the index
 * never drops below zero.
 */
package sb.exalla.view.publicacoes.detalhes

import android.view.View

import androidx.viewpager.widget.ViewPager

internal class PublicacaoViewFragmentOnCreateViewClosure(private val viewPager: ViewPager): View.OnClickListener {
    override fun onClick(view: View?) {
        when {
            viewPager.currentItem > 0 ->
                viewPager.currentItem = viewPager.currentItem - 1
            viewPager.currentItem == 0 ->
                viewPager.currentItem = 0
        }
    }
}
