/*
 * Callback object whose invoke does nothing and holds no state.
 */
package sb.exalla.view.ofertas

internal object OfertaAutomaticaFragmentProcessaQuantidadeAtivacaoClosure4: () -> Unit {
    override fun invoke(){}
}
