/*
 * Applies the payment condition picked in the spinner to the cart's order and sends it through
 * AlterarCondicaoPagamentoWeb off the UI thread, then reacts on the UI thread. The launching
 * closure turns off change propagation on the order before starting this task. Both outcomes turn
 * it back on, reload the collection and dismiss the closure's dialog. On failure the order's code
 * is first set back to the value passed in as condicaoPagamentoAntiga.
 */
package sb.exalla.view.pedido.tabs

import android.app.ProgressDialog
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException
import sb.core.util.AsyncRunnable
import sb.exalla.R
import sb.exalla.custom.AlterarCondicaoPagamentoWeb
import sb.exalla.model.CondicaoPagamento
import sb.exalla.view.pedido.PedidoCollectionFragment

class AoSelecionarOpcaoConfirmacaoTask(private val listener: CampanhaCollectionAoSelecionarOpcaoClosure, private val condicaoPagamentoAntiga:String?): AsyncRunnable() {

    override fun onBackground(dialog: ProgressDialog) {

            // The spinner's selected item is matched against descricao to find the code. The code
            // is stored on the order before the web call, which takes no arguments.
            listener.collection.carrinhoCompras!!.pedido.condicaoPagamento_codigo = CondicaoPagamento.get("descricao = ?", listener.spinner.selectedItem).codigo
            AlterarCondicaoPagamentoWeb().enviarCodicaoPagamentoWebAssinc()

    }

    override fun onUiThread(backgroundException: Exception?) {
        super.onUiThread(backgroundException)

        // A null exception means onBackground returned without throwing.
        if(backgroundException  == null) {
            listener.collection.carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
            listener.collection.reloadCollection()
            listener.dialog.dismiss()

        } else {

            // Restores the previous payment condition when the update fails
            listener.collection.carrinhoCompras!!.pedido.condicaoPagamento_codigo = condicaoPagamentoAntiga
            listener.collection.carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
            // Every exception type, listed or not, gets the same connection-failure alert and a
            // chain to a new PedidoCollectionFragment.
            when(backgroundException) {
                is TimeoutException, is SocketTimeoutException, is UnknownHostException, is RuntimeException, is ExecutionException -> {
                    listener.collection.alert(R.string.alert_connectionfail)
                    listener.collection.chain(PedidoCollectionFragment())
                }
                else -> {
                    listener.collection.alert(R.string.alert_connectionfail)
                    listener.collection.chain(PedidoCollectionFragment())
                }

            }
            // After the alert, the dialog is still closed and the collection reloaded, just as on
            // success.
            backgroundException.printStackTrace()
            listener.collection.reloadCollection()
            listener.dialog.dismiss()
        }
    }


}
