/*
 * Runnable that re-runs finalizarAddCartao on the dialog held by its callback.
 */
package sb.exalla.view.dialogs

internal class NovoCartaoDialogFinalizarAddCartaoClosure1x1(private val callback: NovoCartaoDialogFinalizarAddCartaoClosure) : Runnable {
    override fun run() {
        callback.dialog.finalizarAddCartao()
    }
}
