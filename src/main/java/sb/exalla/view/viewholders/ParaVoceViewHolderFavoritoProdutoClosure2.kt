/*
 * A function object that does nothing when invoked and returns Unit.
 */
package sb.exalla.view.viewholders

internal object ParaVoceViewHolderFavoritoProdutoClosure2: () -> Unit {

        override fun invoke() { }

}
