/*
 * Singleton no-argument callback whose invoke delegates to the private executar method.
 */
package sb.exalla.view.ofertas

object OfertaEscalonadaFragmentCarregarProdutosOfertaClosure2 : () -> Unit {

    override fun invoke() = executar()

    private fun executar() {}
}
