/*
 * Orders Parcelas elements by numeroParcelas; elements of any other type fail the cast with
 * ClassCastException.
 */
package sb.exalla.view.dialogs

import java.util.Comparator
import kotlin.comparisons.compareValues
import sb.exalla.model.Parcelas

class DadosCartaoDialogComparadorParcelas<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValues((a as Parcelas).numeroParcelas, (b as Parcelas).numeroParcelas)
}
