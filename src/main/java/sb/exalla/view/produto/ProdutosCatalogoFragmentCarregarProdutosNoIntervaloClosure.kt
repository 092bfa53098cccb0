/*
 * Completion callback for a ranged product load. On success it appends the loaded products, copies
 * the adapter's list into the full list and scrolls the product list. Swipe refreshing stops in
 * every case.
 */
package sb.exalla.view.produto

import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import sb.exalla.R
import sb.exalla.model.Produto

internal class ProdutosCatalogoFragmentCarregarProdutosNoIntervaloClosure(private val `fragment`: sb.exalla.view.produto.ProdutosCatalogoFragment, private val `offset`: kotlin.Int) :
    (kotlin.Throwable?) -> kotlin.Unit {
  override fun invoke(error: kotlin.Throwable?) {
    if (error == null) {
      fragment.activity?.runOnUiThread {
        // Once the view is destroyed, the block ends before any list or scroll work.
        if (fragment.view == null) return@runOnUiThread
        fragment.checkListaVazia(Produto.count())
        fragment.adapter.addAll(Produto.list())
        // Copies the adapter's whole list into listaCompletaProduto, not only the batch just
        // added.
        fragment.listaCompletaProduto.addAll(fragment.adapter.listaProduto)
        // An offset of 50 skips this scroll; an offset of 100, for example, scrolls to position
        // 100.
        if (offset != 50) {
          fragment.view?.findViewById<RecyclerView>(R.id.lista_produtos)?.scrollToPosition(offset)
        }
        fragment.exibirMensagemListVazia(fragment.adapter)
        fragment.view?.findViewById<LinearLayout>(R.id.centerProgressBarContainer)?.let { fragment.hide(it) }
        // This scroll comes after the offset scroll, so it is the last position requested.
        fragment.view?.findViewById<RecyclerView>(R.id.lista_produtos)?.scrollToPosition(fragment.prodRange.first)
      }
    }
    fragment.stopSwipeRefresAnimation()
  }
}
