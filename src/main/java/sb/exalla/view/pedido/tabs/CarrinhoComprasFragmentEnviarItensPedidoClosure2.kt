/*
 * This is a callback that does nothing, for callers that need a function.
 */
package sb.exalla.view.pedido.tabs

object CarrinhoComprasFragmentEnviarItensPedidoClosure2 : () -> Unit {
    override fun invoke() {
        // Do nothing
    }
}
