/*
 * Parameterless callback object whose invocation has no effect whatsoever.
 */
package sb.exalla.view.ofertas

object OfertaNormalFragmentAtualizarPedidoECampanhasClosure2 : () -> Unit {
    override fun invoke() {}  // No-op
}
