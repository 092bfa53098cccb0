/*
 * Callback object that does nothing when invoked and keeps no state.
 */
package sb.exalla.view.ofertas

internal object OfertaAutomaticaFragmentCarregarProdutosMarcaClosure3 : () -> Unit {

    override fun invoke() {
    }
}
