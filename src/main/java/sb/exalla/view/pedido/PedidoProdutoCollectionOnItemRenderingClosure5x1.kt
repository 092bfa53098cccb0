/*
 * Runnable holding one Toast and cancelling it each time it runs.
 */
package sb.exalla.view.pedido

import android.widget.Toast

internal class PedidoProdutoCollectionOnItemRenderingClosure5x1(private val toast: Toast) : Runnable {

    override fun run() { toast.cancel() }

}
