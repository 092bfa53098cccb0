/*
 * Callback taking no arguments whose invoke body is empty.
 */
package sb.exalla.view.ofertas

object OfertaNormalFragmentCarregarProdutosClosure2 : () -> Unit {
    override fun invoke() {}
}
