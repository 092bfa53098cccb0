/*
 * Handles a dialog button click by removing the cart's order on a background task shown under a
 * progress dialog titled from a string resource. On the UI thread it then either moves the form on
 * or shows an alert whose dismissal goes to the clients menu.
 */
package sb.exalla.view.pedido.tabs

import android.app.ProgressDialog
import android.content.DialogInterface

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import sb.core.util.AsyncRunnable
import sb.exalla.R
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.view.menu.MainActivityMenu
import sb.exalla.view.pedido.PedidoCollectionFragment

internal class GeralPedidoFormFragmentOnBackPressedClosure(private val fragment: GeralPedidoFormFragment) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        fragment.runAsync(R.string.txt_removendo_orcamento_titulo, object : AsyncRunnable() {

            override fun onBackground(dialog: ProgressDialog) {
                fragment.carrinhoCompras!!.removerPedido()
            }

            override fun onUiThread(backgroundException: Exception?) {
                super.onUiThread(backgroundException)
                if (backgroundException == null) {
                    // On success the form is replaced by a new PedidoCollectionFragment.
                    fragment.chain(PedidoCollectionFragment())
                } else if (backgroundException is TimeoutException
                        || backgroundException is SocketTimeoutException
                        || backgroundException is UnknownHostException
                        || backgroundException is RuntimeException) {
                    // Every RuntimeException also lands here, not only timeouts and unknown hosts,
                    // so it gets the generic connection-failure text. Only other exception types
                    // reach the branch below.
                    fragment.alert(R.string.alert_connectionfail, DialogInterface.OnDismissListener { (fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode) })
                } else {
                    // The raw message follows the prefix, and a null message is concatenated as
                    // the text null.
                    fragment.alert("Erro: " + backgroundException.message, DialogInterface.OnDismissListener { (fragment.activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode) })
                }
            }

        })
    }

}
