/*
 * Error callback that ignores the throwable and dispatches NETLOADSTOP with an empty AppEvent and
 * a null second argument.
 */
package sb.exalla.view.ofertas

import sb.core.foundation.AppEvent
import sb.core.foundation.SBApplication
import sb.exalla.enums.RequestCodesAndEvents

internal object OfertaAutomaticaFragmentCarregarProdutosMarcaClosure5 : (Throwable?) -> Unit {

    override fun invoke(erro:Throwable?) {
        SBApplication.dispatchEvent(AppEvent { }, null, RequestCodesAndEvents.NETLOADSTOP)
    }
}
