/*
 * Singleton AppEvent whose getSource always returns Unit, carrying no real source.
 */
package sb.exalla.view.ofertas

import sb.core.foundation.AppEvent

internal object OfertaAutomaticaFragmentCarregarProdutosMarcaClosure: AppEvent{
    override fun getSource(): Any {
        return Unit
    }
}
