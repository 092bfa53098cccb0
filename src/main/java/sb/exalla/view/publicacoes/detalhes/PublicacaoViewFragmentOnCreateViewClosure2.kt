/*
 * Click listener that advances the ViewPager by one page; ViewPager itself clamps an index past
 * the last page.
 */
package sb.exalla.view.publicacoes.detalhes

import android.view.View

import androidx.viewpager.widget.ViewPager

internal class PublicacaoViewFragmentOnCreateViewClosure2(private val viewPager: ViewPager): View.OnClickListener {
    override fun onClick(view: View?) {
        viewPager.currentItem += 1
    }
}
