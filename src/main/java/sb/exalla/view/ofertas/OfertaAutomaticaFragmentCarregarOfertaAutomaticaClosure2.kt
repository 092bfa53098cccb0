/*
 * A callback whose invoke body is empty, so calling it does nothing.
 */
package sb.exalla.view.ofertas

internal object OfertaAutomaticaFragmentCarregarOfertaAutomaticaClosure2 : () -> Unit {
    override fun invoke() {
    }
}
