/*
 * Empty callback object; calling invoke has no effect and returns Unit.
 */
package sb.exalla.view.dialogs

import kotlin.jvm.functions.Function0

internal object DadosCartaoDialogAcaoVaziaCriar2 : Function0<Unit> {
  override fun invoke() {}
}
