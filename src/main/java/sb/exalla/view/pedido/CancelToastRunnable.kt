/*
 * Runnable that cancels the Toast passed to its constructor whenever it is run.
 */
package sb.exalla.view.pedido

import android.widget.Toast

internal class CancelToastRunnable(private val toast: Toast) : Runnable {
    override fun run() {
        toast.cancel()
    }
}
