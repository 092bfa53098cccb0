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
import sb.exalla.view.menu.MainActivityMenu

/**
 * ação a ser tomada quando selecionar uma opção de forma de pagamento.
 *
 */
internal class AlterarCondicaoPagamentoTask(val listener: OportunidadeCollectionFragmentAoSelecionarOpcaoClosure, val condicaoPagamentoAntiga: String?): AsyncRunnable() {

    /**
     * Runs off the UI thread. The new code is written to the order before the send, so onUiThread
     * must restore it if the send fails.
     */
    open override fun onBackground(dialog: ProgressDialog) {

        listener.fragment.carrinhoCompras!!.pedido.condicaoPagamento_codigo = listener.infPagDialog.condicaoPagamentoCodigo
        // envia para a web a informação
        AlterarCondicaoPagamentoWeb().enviarCodicaoPagamentoWebAssinc()
    }

    override fun onUiThread(backgroundException: java.lang.Exception?) {
        super.onUiThread(backgroundException)

        // Both paths switch propagation back on, because the dismiss listener switched it off
        // before starting this task.
        if(backgroundException == null) {
            // reativa a propagação de mudanças para guardar os itens do carrinho na oportunidade
            listener.fragment.carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
            listener.fragment.reloadCollection()
        }
        else {
            // volta para a condição de pagamento anterior
            listener.fragment.carrinhoCompras!!.pedido.condicaoPagamento_codigo = condicaoPagamentoAntiga
            listener.fragment.carrinhoCompras!!.pedido.ativarPropagacaoMudancas()

            // Every error shows the connection alert and returns to the clients menu once the
            // alert is dismissed.
            when (backgroundException) {
                // mostra mensagem de erro de conexão se houve algum problema
                is TimeoutException, is SocketTimeoutException, is UnknownHostException, is RuntimeException, is ExecutionException -> listener.fragment.alert(R.string.alert_connectionfail, DialogInterface.OnDismissListener { (listener.fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode) })
                else -> listener.fragment.alert(R.string.alert_connectionfail, DialogInterface.OnDismissListener { (listener.fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode) })
            }

            backgroundException.printStackTrace()
            listener.fragment.reloadCollection()
        }

    }

}
