package sb.exalla.view.produto

import androidx.viewpager.widget.ViewPager
import android.view.View

// Listener para exibir produto anterior no viewPager
internal class ProdutoCollectionChamarVizualizadorProdutoClosure2(private val viewPager: ViewPager) : View.OnClickListener {

    override fun onClick(v: View?) {
        val current = viewPager.currentItem
        // Se a posição atual for maior que zero, significa que existe uma página anterior no viewPager
        if (current > 0) {
            // Steps back only when a previous page exists; at position 0 the pager stays on the
            // first page.
            viewPager.currentItem = current - 1
        } else if (current == 0) {
            viewPager.currentItem = current
        }
    }
}
