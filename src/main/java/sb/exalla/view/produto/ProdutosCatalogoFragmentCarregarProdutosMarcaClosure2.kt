/*
 * Completion callback that ignores any error and, on the UI thread, turns on brand-products mode
 * and refills the adapter from the full product list.
 */
package sb.exalla.view.produto

import android.widget.ProgressBar

import sb.exalla.R

internal class ProdutosCatalogoFragmentCarregarProdutosMarcaClosure2(private val `fragment`: sb.exalla.view.produto.ProdutosCatalogoFragment) : (kotlin.Throwable?) -> kotlin.Unit {
  override fun invoke(error: kotlin.Throwable?) {
    fragment.activity?.runOnUiThread {
      fragment.produtosMarca = true
      fragment.adapter.addAll(fragment.listaCompletaProduto)
      // The progress bar is left as is when the view is already gone.
      fragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.let { fragment.hide(it) }
    }
  }
}
