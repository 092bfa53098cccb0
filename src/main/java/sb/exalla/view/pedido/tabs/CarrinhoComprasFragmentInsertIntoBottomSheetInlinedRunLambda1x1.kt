/*
 * Sorts installment options by numeroParcelas in ascending order; both arguments are cast to
 * Parcelas, so any other element type throws ClassCastException.
 */
package sb.exalla.view.pedido.tabs

import java.util.Comparator

import sb.exalla.model.Parcelas

class CarrinhoComprasFragmentInsertIntoBottomSheetInlinedRunLambda1x1<T> : Comparator<T> {

  override fun compare(a : T, b : T) = compareValues((a as Parcelas).numeroParcelas, (b as Parcelas).numeroParcelas)
}
