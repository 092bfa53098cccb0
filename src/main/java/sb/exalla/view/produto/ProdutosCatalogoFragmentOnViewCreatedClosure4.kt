/*
 * Click handler for a suggested product. It opens the add-suggestion dialog for the clicked
 * position and holds off hiding the suggestions until the dialog closes.
 */
package sb.exalla.view.produto

import java.util.Calendar
import java.util.Timer

import sb.exalla.view.dialogs.AdicionarProdutoSugeridoDialog

class ProdutosCatalogoFragmentOnViewCreatedClosure4(private val `fragment`: sb.exalla.view.produto.ProdutosCatalogoFragment) : sb.exalla.interfaces.ItemClickListener {
  override fun onItemClick(position: kotlin.Int) {
    AdicionarProdutoSugeridoDialog(fragment.requireContext(), position).apply {
      setOnDismissListener {
        val now = Calendar.getInstance()
        now.add(Calendar.SECOND, 5)

        // A cancelled Timer cannot be reused, so a new timer and task are created.
        fragment.timer = Timer()
        fragment.ocultarListaSugeridosTimerTask = fragment.criarTimerTask()
        fragment.timer.schedule(fragment.ocultarListaSugeridosTimerTask, now.time)
      }
    }.show()

    // Cancels the pending hide while the dialog is open.
    fragment.timer.cancel()
  }
}
