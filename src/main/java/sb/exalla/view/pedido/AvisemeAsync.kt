/*
 * Runs the "notify me" request for one product as an AsyncRunnable. onBackground hands the product
 * to the ExallaEntityPersister taken from the IoC container, clears and saves the screen-control
 * flag in the app context, then posts a new button label to the UI thread. onUiThread acts only
 * when the background step threw: it shows an alert and, when that is dismissed, sends the
 * MainActivityMenu to the clients menu. The collection supplies the log tag, app context, activity
 * and alert, so its activity and appContext must be set before the task runs.
 */
package sb.exalla.view.pedido

import android.app.ProgressDialog
import android.content.DialogInterface
import android.util.Log
import android.widget.Button
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import sb.core.foundation.SBApplication
import sb.core.util.AsyncRunnable
import sb.exalla.R
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaEntityPersister
import sb.exalla.model.Produto
import sb.exalla.view.menu.MainActivityMenu

class AvisemeAsync(private val collection: PedidoProdutoCollection, private val produto: Produto, private val btnAviseme: Button
) : AsyncRunnable() {
    override fun onBackground(dialog: ProgressDialog) {
        // The !! makes a product whose avisame is null throw here, before the persister is called.
        Log.d(collection.log, "--- produto.getAvisame() ANTES " + produto.avisame!!)

        // A missing entry under "entityPersister" or one of another type makes the cast throw, and
        // the exception reaches onUiThread.
        val entityPersister = SBApplication.getIocContainer().get("entityPersister") as ExallaEntityPersister
        entityPersister.aviseme(produto)

        //vai zerar a variavel de controle de tela
        collection.appContext!!.controleTela = false
        collection.appContext!!.save(false)

        Log.d(collection.log, "--- controle tela ")

        // The label is set through the activity's UI thread, not from onBackground directly. It is
        // chosen from produto.avisame as the persister call left it: false offers the
        // subscription, true offers to cancel it.
        collection.activity!!.runOnUiThread(object : Runnable {
            override fun run() {
                if (!produto.avisame!!) {
                    btnAviseme.text = "Avise-me ao chegar"
                } else {
                    btnAviseme.text = "Não avisar"
                }
            }
        })
    }

    override fun onUiThread(backgroundException: Exception?) {
        super.onUiThread(backgroundException)
        // On success nothing more happens, because the label was already posted from onBackground.
        if (backgroundException != null) {
            // Timeouts, an unknown host and any RuntimeException get the localized
            // connection-failure alert. Other exceptions show their own message.
            if (backgroundException is TimeoutException || backgroundException is SocketTimeoutException
                    || backgroundException is UnknownHostException || backgroundException is RuntimeException) {
                // Dismissing the alert casts the activity to MainActivityMenu and opens the
                // clients menu entry.
                collection.alert(R.string.alert_connectionfail, object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        (collection.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                    }
                })
            } else {
                collection.alert("Erro: " + backgroundException.message, object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        (collection.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)
                    }
                })
            }
        }

    }
}
