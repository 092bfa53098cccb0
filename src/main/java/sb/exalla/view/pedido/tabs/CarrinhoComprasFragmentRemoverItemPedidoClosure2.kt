/*
 * No-argument function whose empty invoke body does nothing when called.
 */
package sb.exalla.view.pedido.tabs

@Suppress("unused")
internal object CarrinhoComprasFragmentRemoverItemPedidoClosure2 : () -> Unit {

    override fun invoke() {

    }
}
