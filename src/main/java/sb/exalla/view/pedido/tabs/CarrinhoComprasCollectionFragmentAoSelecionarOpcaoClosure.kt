/*
 * Applies a payment condition picked in the payment-info dialog to the cart's order once that
 * dialog closes. If the dialog was cancelled nothing happens; if the code is unchanged only the
 * collection is reloaded. Otherwise change propagation on the order is switched off and the new
 * code is written. An order with items does this on a background task, which reverts the code if
 * the send fails. An empty order gets the code directly. Every path switches propagation back on.
 */
package sb.exalla.view.pedido.tabs

import android.app.ProgressDialog
import android.content.DialogInterface

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException

import sb.core.util.AsyncRunnable
import sb.exalla.R
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.AlterarCondicaoPagamentoWeb
import sb.exalla.view.dialogs.InformacoesPagamentoDialog
import sb.exalla.view.menu.MainActivityMenu

internal class CarrinhoComprasCollectionFragmentAoSelecionarOpcaoClosure(private val fragment: CarrinhoComprasCollectionFragment,
                            private val infPagDialog: InformacoesPagamentoDialog) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        // A cancelled dialog leaves the order untouched and also skips the final reload.
        if (infPagDialog.cancelled())
            return

        // The previous code is captured here so the failure branch in onUiThread can put it back.
        val condicaoPagamento = fragment.carrinhoCompras!!.pedido.condicaoPagamento_codigo
        if (infPagDialog.condicaoPagamentoCodigo != condicaoPagamento) {
            // Propagation stays off until one of the branches below turns it on again: success,
            // failure or the empty-order path.
            fragment.carrinhoCompras!!.pedido.desativarPropagacaoMudancas()

            // With items in the order the new condition must be sent to the server; on failure the old one is restored
            if (fragment.carrinhoCompras!!.pedido.itensPedido.size > 0) {
                fragment.runAsync(object : AsyncRunnable() {

                    override fun onBackground(dialog: ProgressDialog) {
                        // The order already holds the new code before the send runs. An exception
                        // from either line reaches onUiThread as backgroundException.
                        fragment.carrinhoCompras!!.pedido.condicaoPagamento_codigo = infPagDialog.condicaoPagamentoCodigo
                        AlterarCondicaoPagamentoWeb().enviarCodicaoPagamentoWebAssinc()
                    }

                    override fun onUiThread(backgroundException: Exception?) {
                        super.onUiThread(backgroundException)

                        if (backgroundException == null) {
                            fragment.carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
                            fragment.reloadCollection()
                        } else {
                            // This restores the value captured before the change, so a failed send
                            // leaves the order on its old condition.
                            fragment.carrinhoCompras!!.pedido.condicaoPagamento_codigo = condicaoPagamento
                            fragment.carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
                            when (backgroundException) {
                                is TimeoutException, is SocketTimeoutException, is UnknownHostException, is RuntimeException, is ExecutionException -> {
                                    // Dismissing the alert navigates to the clients menu. The cast
                                    // throws ClassCastException if the host activity is not a
                                    // MainActivityMenu.
                                    fragment.alert(R.string.alert_connectionfail, DialogInterface.OnDismissListener { (fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode) })
                                }
                                else -> {
                                    fragment.alert(R.string.alert_connectionfail, DialogInterface.OnDismissListener { (fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode) })
                                }
                            }

                            backgroundException.printStackTrace()
                            fragment.reloadCollection()
                        }

                    }
                })
            } else {
                fragment.carrinhoCompras!!.pedido.condicaoPagamento_codigo = infPagDialog.condicaoPagamentoCodigo
                fragment.carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
            }
        }

        // This runs on every non-cancelled dismissal, right after the async task is started. It is
        // separate from the reloads inside onUiThread.
        fragment.reloadCollection()
    }
}
