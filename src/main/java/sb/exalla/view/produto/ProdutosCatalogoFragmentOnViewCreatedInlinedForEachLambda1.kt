/*
 * Runnable that adds one item, cast to Produto, to the fragment's adapter; any other type throws.
 */
package sb.exalla.view.produto

import sb.exalla.model.Produto

internal class ProdutosCatalogoFragmentOnViewCreatedInlinedForEachLambda1(private val `item`: kotlin.Any?, private val `fragment`: sb.exalla.view.produto.ProdutosCatalogoFragment) :
    Runnable {
  override fun run() {
    fragment.adapter.addItem(item as Produto)
  }
}
