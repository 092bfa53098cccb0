/*
 * Opens the suggested-product dialog for a clicked position and stops the fragment's timer
 * meanwhile. When the dialog is dismissed, a new Timer and task are scheduled to hide the
 * suggestions list five seconds later.
 */
package sb.exalla.view.produto

import java.util.Calendar
import java.util.Timer
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.view.dialogs.AdicionarProdutoSugeridoDialog

/**
 * Listener na lista de sugeridos.
 * Ao clicar em um item, abre modal com sugestão de produto
 * @see AdicionarProdutoSugeridoDialog
 *
 * @param context: ParaVoceFragment
 */
class ParaVoceFragmentOnViewCreatedClosure(val context: ParaVoceFragment) : ItemClickListener {
    override fun onItemClick(position: Int) {
        AdicionarProdutoSugeridoDialog(context.requireContext(), position).apply {
            setOnDismissListener {
                // A cancelled java.util.Timer cannot schedule again, and a TimerTask runs only
                // once, so both are recreated.
                this@ParaVoceFragmentOnViewCreatedClosure.context.timer = Timer()

                this@ParaVoceFragmentOnViewCreatedClosure.context.ocultarListaSugeridosTimerTask = this@ParaVoceFragmentOnViewCreatedClosure.context.criarTimerTask()

                this@ParaVoceFragmentOnViewCreatedClosure.context.timer.schedule(
                    this@ParaVoceFragmentOnViewCreatedClosure.context.ocultarListaSugeridosTimerTask,
                    Calendar.getInstance().apply {
                        add(Calendar.SECOND, 5)
                    }.time
                )
            }
        }.show()

        // Runs right after show(), discarding any hide task still pending on the old timer.
        context.timer.cancel()
    }
}
