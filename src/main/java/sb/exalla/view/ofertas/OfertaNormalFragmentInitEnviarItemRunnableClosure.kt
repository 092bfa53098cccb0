/*
 * Removes its own pending posts from enviarItemHandler, then calls atualizarPedido on the UI
 * thread.
 */
package sb.exalla.view.ofertas

class OfertaNormalFragmentInitEnviarItemRunnableClosure(private val fragment: OfertaNormalFragment) : Runnable {

    override fun run() {
        fragment.enviarItemHandler.removeCallbacks(this)

        fragment.activity?.runOnUiThread {
            fragment.atualizarPedido()
        }
    }
}
