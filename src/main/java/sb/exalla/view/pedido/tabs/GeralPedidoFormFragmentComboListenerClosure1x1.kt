/*
 * Sends the payment-condition change to the server in the background, outside the UI thread,
 * through AlterarCondicaoPagamentoWeb. Back on the UI thread, it reaches the fragment through
 * closure.fragment: on success it refreshes the fragment's bindings, and on failure it shows a
 * connection alert that opens the product menu once dismissed.
 */
package sb.exalla.view.pedido.tabs

import android.app.ProgressDialog
import android.content.DialogInterface
import sb.core.util.AsyncRunnable
import sb.exalla.R
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.AlterarCondicaoPagamentoWeb
import sb.exalla.view.menu.MainActivityMenu

/*
* Altera a condição de pagamento no servidor em segundo plano
* */
internal class GeralPedidoFormFragmentComboListenerClosure1x1(private val closure: GeralPedidoFormFragmentComboListenerClosure) : AsyncRunnable() {

    @Throws(Exception::class)
    override fun onBackground(dialog: ProgressDialog) {
        val alterar = AlterarCondicaoPagamentoWeb()
        // Nothing from the closure or the fragment is passed to this call.
        alterar.enviarCodicaoPagamentoWebAssinc()
    }

    override fun onUiThread(backgroundException: Exception?) {
        super.onUiThread(backgroundException)
        if (backgroundException == null) {
            closure.fragment.refreshBindings()

        } else {
            closure.fragment.alert(R.string.alert_connectionfail, DialogInterface.OnDismissListener {
                (closure.fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.PRODUTO.menuCode)
            })
        }
    }

}
