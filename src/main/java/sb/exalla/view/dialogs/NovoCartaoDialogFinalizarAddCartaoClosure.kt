/*
 * Completion callback: only when the Throwable is null does it queue a follow-up runnable on the
 * dialog's activity UI thread; a non-null one is ignored.
 */
package sb.exalla.view.dialogs

internal class NovoCartaoDialogFinalizarAddCartaoClosure(internal val dialog: NovoCartaoDialog) :
    (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        if (throwable == null) {
            dialog.activity.runOnUiThread(NovoCartaoDialogFinalizarAddCartaoClosure1x1(this))
        }
    }
}
