package sb.exalla.view.produto

import android.app.ProgressDialog
import android.content.Intent

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import sb.core.data.DataNode
import sb.core.util.AsyncRunnable
import sb.exalla.R
import sb.exalla.view.login.LogInActivity

// AsyncRunnable para verificação do usuário para iniciar a venda
class ProdutoVerificacaoTask// Construtor que define o listener e o dataNode que serão usados dentro do segundo plano da task
/**
 * The background step fills the first slot of dataNodes; onUiThread reads it only when no
 * exception was thrown.
 */
internal constructor(private val listener: ProdutoCollectionOnReadyClosure, private val dataNodes: Array<DataNode?>) : AsyncRunnable() {

    @Throws(Exception::class)
    override fun onBackground(dialog: ProgressDialog) {
        // Verifica o usuario para continuar a venda
        dataNodes[0] = listener.collection.authHandler!!.verificarUsuarioVenda()
    }

    override fun onUiThread(backgroundException: Exception?) {
        super.onUiThread(backgroundException)
        // Unmapped exceptions only show their message, and the collection stays chained.
        if (backgroundException != null) {
            // Every RuntimeException is treated as a connection failure, followed by unchaining
            // the collection.
            if (backgroundException is RuntimeException || backgroundException is TimeoutException || backgroundException is SocketTimeoutException || backgroundException is UnknownHostException) {
                // Verifica se houve timeout ou algum outro tipo de erro
                listener.collection.alert(R.string.alert_connectionfail)
                listener.collection.unchain()
            } else {
                // Se houver alguma outra exceção que não fora mapeada, exibe uma mensagem ao usuário
                listener.collection.alert("Erro" + backgroundException.message)
            }
        } else {
            // The node must carry a boolean status; when it is false, the info text is shown and
            // the user is sent to login.
            if (dataNodes[0]!!.getAttr("status").bool()) {
                // Abre o pedido se o status for verdadeiro
                listener.collection.abrirPedido()
            } else {
                listener.collection.toast(dataNodes[0]!!.getAttr("info").str())
                // Abre a activity de LogIn se o status for falso
                listener.collection.startActivity(Intent(listener.collection.context, LogInActivity::class.java))
            }
        }
    }

}
