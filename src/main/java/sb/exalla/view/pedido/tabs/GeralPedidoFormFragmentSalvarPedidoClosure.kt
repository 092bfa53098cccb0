/*
 * Saves the cart's order in the background, then on the UI thread either finishes editing and
 * shows the save message, or turns the failure into an alert. On success the orcamento_salvo text
 * is both the message and a flag. When it holds the marker, dismissal opens the app rating instead
 * of the clients menu.
 */
package sb.exalla.view.pedido.tabs

import android.app.ProgressDialog
import android.content.DialogInterface

import sb.core.util.AsyncRunnable
import sb.exalla.R
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.view.menu.MainActivityMenu

internal class GeralPedidoFormFragmentSalvarPedidoClosure(private val fragment: GeralPedidoFormFragment) : AsyncRunnable() {

    override fun onBackground(dialog: ProgressDialog) {
        fragment.carrinhoCompras!!.salvarPedido()
    }

    override fun onUiThread(exception: Exception?) {
        if (exception == null) {
            try {
                // A failure to finish editing is only printed, so the save result is still shown.
                fragment.carrinhoCompras!!.finalizarEdicaoPedido()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val orcamentoSalvo = fragment.carrinhoCompras!!.pedido.orcamento_salvo
            // the "#$#" marker in the message asks for the app rating after dismissal
            val pesquisa = orcamentoSalvo.contains("#$#")
            // For example, Pedido salvo#$# gives msg Pedido salvo and sets pesquisa to true.
            val msg = orcamentoSalvo.replace("#$#", "")

            val listener = DialogInterface.OnDismissListener {
                if (pesquisa) {
                    fragment.avaliarApp()
                } else
                    (fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
            }
            fragment.alert(msg, listener)
        } else {
            if (exception is RuntimeException) {
                // Only a RuntimeException whose message holds java.lang.Exception: is shown as
                // text, with its first 21 characters dropped. For java.lang.Exception: Estoque
                // insuficiente, the alert reads Estoque insuficiente. That alert has no dismiss
                // listener, so the user stays on the form.
                if (exception.message?.contains("java.lang.Exception:") == true) {
                    // strip the "java.lang.Exception: " prefix
                    fragment.alert(exception.message!!.substring(21, exception.message!!.length))
                } else {
                    fragment.alert(R.string.alert_connectionfail, DialogInterface.OnDismissListener { (fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode) })
                }
            } else {
                // Every exception that is not a RuntimeException gets the connection-failure alert
                // and then goes to the clients menu.
                fragment.alert(R.string.alert_connectionfail, DialogInterface.OnDismissListener { (fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode) })
            }
        }
    }

}
