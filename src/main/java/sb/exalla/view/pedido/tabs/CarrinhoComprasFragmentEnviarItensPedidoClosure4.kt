/*
 * This completion callback for sending order items runs on the main thread. Only when no error
 * occurred and the shared sending flag is true does it show the refresh spinner and reload the
 * cart.
 */
package sb.exalla.view.pedido.tabs

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.concurrent.atomic.AtomicReference

import sb.exalla.R
import sb.exalla.extensions.runOnUiThread

class CarrinhoComprasFragmentEnviarItensPedidoClosure4 internal constructor(private val fragment: CarrinhoComprasFragment, private val sending: AtomicReference<Boolean?>) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        runOnUiThread {
            // A null flag counts the same as false.
            if (null == error && sending.get() == true) {
                val layout = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                layout.isRefreshing = true
                fragment.carregarItensCarrinho(true)
            }
        }
    }
}
