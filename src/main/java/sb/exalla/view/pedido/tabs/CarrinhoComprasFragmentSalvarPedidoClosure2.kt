/*
 * A shared callback that takes nothing, does nothing and returns nothing.
 */
package sb.exalla.view.pedido.tabs

object CarrinhoComprasFragmentSalvarPedidoClosure2 : () -> Unit {
    override fun invoke() {
    }
}
