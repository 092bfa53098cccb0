/*
 * Completion callback for loading favourites: on the UI thread it appends every stored
 * ProdutoFavorito to the adapter and stops the refresh spinner, then updates the empty-list view
 * and clears carregando.
 */
package sb.exalla.view.produto

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import sb.exalla.R
import sb.exalla.model.ProdutoFavorito

class ParaVoceFragmentListarProdutosClosure5(val context: ParaVoceFragment) : (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {
        context.activity?.runOnUiThread {
            context.adapter?.addAll(ProdutoFavorito.list())
            context.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                false
        }
        context.showEmptyListIfNeeded()
        context.carregando = false
    }
}
