package sb.exalla.view.pedido.tabs

import android.app.ProgressDialog

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import sb.core.util.AsyncRunnable
import sb.exalla.R
import sb.exalla.model.CampanhaAtivada

// AsyncRunnable utilizado para marcar a oportunidade como visualizada
class OnViewCreatedTask// Construtor que define em fragment o fragmento que pode ser usado dentro do segundo plano da task
(val fragment: OportunidadeCollectionFragment) : AsyncRunnable() {

    // Função chamada em segundo plano
    override fun onBackground(dialog: ProgressDialog) {
        // Carrega a entidade CampanhaAtivada
        fragment.loadEntity(CampanhaAtivada::class.java)
        // Atualiza no AppContext que não precisa mais de verificar a visibilidade da popup
        fragment.appContext!!.controleTelaOportunidade = false
        // The cleared flag is saved before the order changes, so it persists even if a later step
        // throws.
        fragment.appContext!!.save(false)

        // Atualiza o CarrinhoCompras local
        fragment.carrinhoCompras!!.pedido.desativarPropagacaoMudancas()
        // The flag is set between desativarPropagacaoMudancas and ativarPropagacaoMudancas, the
        // same bracket the payment-condition change uses.
        fragment.carrinhoCompras!!.pedido.oportunidade_visualizada = true  // Atualiza a variável para verdadeiro
        fragment.carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
    }

    // Local data is reloaded only when the background step finished without error.
    override fun onUiThread(backgroundException: Exception?) {
        super.onUiThread(backgroundException)
        // Both branches show the same connection-fail message. They differ only in the dismiss
        // closure, and RuntimeException takes the first one.
        if (backgroundException != null) {
            backgroundException.printStackTrace()
            // Verifica se houve timeout ou algum outro tipo de erro
            if (backgroundException is TimeoutException || backgroundException is SocketTimeoutException || backgroundException is UnknownHostException || backgroundException is RuntimeException) {

                // Exibe uma mensagem de erro se houver uma TimeoutException ou algum outro tipo de erro
                fragment.alert(R.string.alert_connectionfail, OportunidadeCollectionFragmentOnViewCreatedOnUiThreadClosure1x1(this))
            } else {
                // Se houver alguma outra exceção que não fora mapeada, exibe uma mensagem ao usuário
                fragment.alert(R.string.alert_connectionfail, OportunidadeCollectionFragmentOnViewCreatedOnUiThreadClosure1x2(this))
            }
        } else {
            // Recarrega os dados locais
            fragment.reloadLocal()
        }
    }

}
