/*
 * Background task that sends the cart's order items through EnviarItemPedidoBehavior, then clears
 * the context's controleTela flag and saves the context. On the UI thread it reports a failure
 * with an alert. Dismissing that alert switches the MainActivityMenu to the CLIENTES menu. With no
 * exception, nothing more happens.
 */
package sb.exalla.view.pedido

import android.app.ProgressDialog
import android.content.DialogInterface
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import sb.core.util.AsyncRunnable
import sb.exalla.R
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.behavior.EnviarItemPedidoBehavior
import sb.exalla.view.menu.MainActivityMenu

class PedidoProdutoCollectionOnBackPressedClosure(private val collection: PedidoProdutoCollection) : AsyncRunnable() {
    /**
     * A null carrinhoCompras or appContext makes this step throw NullPointerException before
     * anything is sent.
     */
    override fun onBackground(dialog: ProgressDialog) {
        //Enviando itens Cadastrados
        EnviarItemPedidoBehavior(collection.carrinhoCompras!!).enviarItemPedidoWeb()

        //vai zerar a variavel de controle de tela
        collection.appContext!!.controleTela = false
        // These steps run only after sending returns, so a failed send leaves controleTela set.
        collection.appContext!!.save(false)
    }

    override fun onUiThread(backgroundException: Exception?) {
        super.onUiThread(backgroundException)
        if (backgroundException != null) {
            // NullPointerException and other unchecked exceptions are RuntimeExceptions, so they
            // also get the connection-failure alert; only other checked exceptions reach the else
            // branch.
            if (backgroundException is TimeoutException || backgroundException is SocketTimeoutException
                    || backgroundException is UnknownHostException || backgroundException is RuntimeException) {
                collection.alert(R.string.alert_connectionfail, object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        (collection.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                    }
                })
            } else {
                // A null message is concatenated as text, giving "Erro: null".
                collection.alert("Erro: " + backgroundException.message, object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        (collection.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                    }
                })
            }
        }

    }
}
