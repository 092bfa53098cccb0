/*
 * A shared callback that takes nothing, does nothing and returns nothing.
 */
package sb.exalla.view.produto

object ParaVoceFragmentListarProdutosClosure3 : () -> Unit {
    override fun invoke() {
    }
}
