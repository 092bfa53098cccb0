/*
 * Callback that ignores the Throwable it gets, null or not, and dispatches an empty AppEvent
 * through SBApplication with NETLOADSTOP.
 */
package sb.exalla.view.ofertas

import sb.core.foundation.AppEvent
import sb.core.foundation.SBApplication
import sb.exalla.enums.RequestCodesAndEvents

internal object OfertaEscalonadaFragmentCarregarProdutosMarcaClosure3: (Throwable?) -> Unit {

    override fun invoke(it: Throwable?) {
        SBApplication.dispatchEvent(AppEvent { }, null, RequestCodesAndEvents.NETLOADSTOP)
    }
}
