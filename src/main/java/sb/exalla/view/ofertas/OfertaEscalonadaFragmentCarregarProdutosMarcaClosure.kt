/*
 * Singleton AppEvent whose getSource runs the private executar and returns its result.
 */
package sb.exalla.view.ofertas

import sb.core.foundation.AppEvent

object OfertaEscalonadaFragmentCarregarProdutosMarcaClosure : AppEvent {

    override fun getSource() = this.executar()

    private fun executar() {}
}
