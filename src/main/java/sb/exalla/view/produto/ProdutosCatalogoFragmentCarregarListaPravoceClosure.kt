/*
 * Load-completion callback: on the UI thread, if there was no error and the view still exists, it
 * reports the product count and appends every stored Produto to the fragment's adapter.
 */
package sb.exalla.view.produto

import sb.exalla.extensions.runOnUiThread
import sb.exalla.model.Produto

internal class ProdutosCatalogoFragmentCarregarListaPravoceClosure(private val `fragment`: sb.exalla.view.produto.ProdutosCatalogoFragment) : (kotlin.Throwable?) -> kotlin.Unit {
  override fun invoke(error: kotlin.Throwable?) {
    runOnUiThread {
      if (error == null && fragment.view != null) {
        fragment.checkListaVazia(Produto.count())
        Produto.list().forEach {
          fragment.adapter.addItem(it as Produto)
        }
      }
    }
    // Runs outside the UI block, so refreshing stops on error or detached view too.
    fragment.stopSwipeRefresAnimation()
  }
}
