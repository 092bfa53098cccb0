package sb.exalla.view.produto

import android.support.v4.view.ViewPager
import android.view.View

// Listener para exibir a próxima página no viewPager
internal class ProdutoCollectionChamarVizualizadorProdutoClosure3(private val viewPager: ViewPager) : View.OnClickListener {

    override fun onClick(v: View?) {
        viewPager.currentItem = viewPager.currentItem + 1
    }
}
