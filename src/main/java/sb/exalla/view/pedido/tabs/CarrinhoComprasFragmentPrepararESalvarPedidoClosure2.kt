/*
 * No-argument function whose empty invoke body does nothing when called.
 */
package sb.exalla.view.pedido.tabs

@Suppress("unused")
internal object CarrinhoComprasFragmentPrepararESalvarPedidoClosure2 : () -> Unit {

    override fun invoke() {

    }
}
