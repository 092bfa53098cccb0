/*
 * Completion callback for saving the order: it ends the order edit, reads the saved-budget
 * message, clears the cart values and calls the persister service. It then shows the message in a
 * dialog whose OK button either opens the app rating or switches to the client list. Any exception
 * along the way hides the progress bar and shows a connection-failure dialog instead.
 */
package sb.exalla.view.pedido.tabs

import androidx.appcompat.app.AlertDialog
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaEntityPersister
import sb.exalla.view.cliente.ClientesCollection
import sb.exalla.view.menu.MainActivityMenu

class CarrinhoComprasFragmentSalvarPedidoClosure4(val context: CarrinhoComprasFragment) : (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {
        try {
            context.carrinhoCompras.finalizarEdicaoPedido()
            // Read before removeAllValues runs on the cart.
            var msg = context.carrinhoCompras.pedido.orcamento_salvo
            context.carrinhoCompras.removeAllValues()
            (SBApplication.getIocContainer().get("entityPersister") as ExallaEntityPersister).chamarServicoSete()
            // A "#$#" marker selects avaliarApp on OK, e.g. "Salvo#$#" displays "Salvo" and opens
            // the rating.
            val pesquisa = msg.contains("#$#")
            msg = msg.replace("#$#", "")

            context.hide(context.progressBarSheet)
            context.activity?.runOnUiThread {
                AlertDialog.Builder(context.requireContext(), R.style.MaterialDialog).apply {
                    setMessage(msg)
                    // Not cancelable, so leaving the dialog requires OK and its navigation.
                    setCancelable(false)
                    setNeutralButton(R.string.ok) { _, _ ->
                        if (pesquisa) {
                            this@CarrinhoComprasFragmentSalvarPedidoClosure4.context.avaliarApp()
                        } else {
                            (this@CarrinhoComprasFragmentSalvarPedidoClosure4.context.activity as MainActivityMenu).changeFragment(
                                ClientesCollection()
                            )
                        }
                    }
                    create()
                }.show()
            }

        } catch (e: Exception) {
            context.hide(context.progressBarSheet)
            context.activity?.let { activity ->
                activity.runOnUiThread {
                    AlertDialog.Builder(activity, R.style.MaterialDialog).apply {
                        setMessage(R.string.alert_connectionfail)
                        setTitle(R.string.error_generic_title)
                        setNeutralButton(R.string.ok, null)
                    }.create().show()
                }
            }
            e.printStackTrace()
        }

    }
}
