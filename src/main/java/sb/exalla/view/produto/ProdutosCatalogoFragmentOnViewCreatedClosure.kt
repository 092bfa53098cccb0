/*
 * Handles a change in a product's quantity. When delivery is available, it adds the product to the
 * cart, loads suggestions, and shows their container if there are suggestions and the quantity
 * went up. It then schedules the container to hide five seconds later. When delivery is
 * unavailable, a non-cancelable alert shows the delivery message, and its OK button rebinds every
 * catalog row.
 */
package sb.exalla.view.produto

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import java.util.Calendar
import java.util.Timer

import sb.exalla.R
import sb.exalla.model.Produto
import sb.exalla.utils.ProdutoUtils

internal class ProdutosCatalogoFragmentOnViewCreatedClosure(private val `fragment`: sb.exalla.view.produto.ProdutosCatalogoFragment) : (Produto, kotlin.Int, kotlin.Int) -> kotlin.Unit {
  override fun invoke(produto: Produto, quantidade: kotlin.Int, quantidadeAnterior: kotlin.Int) {
    if (ProdutoUtils.disponibilidadeEntrega()) {
      ProdutoUtils.adicionarProdutoAoCarrinho(produto, quantidade)

      ProdutoUtils.carregarProdutosSugeridos(fragment.listaSugeridosAdapter, produto, fragment.requireActivity())

      val now = Calendar.getInstance()
      now.add(Calendar.SECOND, 5)

      // Example: going from 1 to 2 shows the suggestions; going from 2 to 1 leaves the container
      // as it is.
      if (fragment.listaSugeridosAdapter.itemCount != 0) {
        if ((quantidade > quantidadeAnterior)) {
          fragment.show(fragment.listaSugeridosContainer)
        }
      }

      // Timer.schedule throws if the task was already scheduled or the timer was cancelled. The
      // fallback builds a fresh task and timer, then schedules again.
      try {
        fragment.timer.schedule(fragment.ocultarListaSugeridosTimerTask, now.time)
      } catch (e: Exception) {
        fragment.ocultarListaSugeridosTimerTask = fragment.criarTimerTask()
        fragment.timer.cancel()
        fragment.timer = Timer()
        fragment.timer.schedule(fragment.ocultarListaSugeridosTimerTask, now.time)
      }
    } else {
      AlertDialog.Builder(fragment.requireContext(), R.style.MaterialDialog)
          .setTitle(R.string.msg_atencao_title)
          .setMessage(ProdutoUtils.entregaMessage())
          .setCancelable(false)
          .setNeutralButton(R.string.ok, DialogInterface.OnClickListener { _, _ ->
            fragment.adapter.notifyDataSetChanged()
          })
          .create()
          .show()
    }
  }
}
