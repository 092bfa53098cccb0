/*
 * A () -> Unit callback whose invoke does nothing at all.
 */
package sb.exalla.view.ofertas

object OfertaNormalFragmentAtualizarPedidoClosure2 : () -> Unit {
    override fun invoke() {}   // No-op
}
