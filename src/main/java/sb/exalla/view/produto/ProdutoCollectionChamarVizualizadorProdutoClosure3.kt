package sb.exalla.view.produto

import androidx.viewpager.widget.ViewPager
import android.view.View

// Listener para exibir a próxima página no viewPager
internal class ProdutoCollectionChamarVizualizadorProdutoClosure3(private val viewPager: ViewPager) : View.OnClickListener {

    override fun onClick(v: View?) {
        // ViewPager clamps the index to its last page, so clicking there stays put.
        viewPager.currentItem = viewPager.currentItem + 1
    }
}
