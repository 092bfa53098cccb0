package sb.exalla.view.dialogs

import kotlin.jvm.internal.Ref
import sb.exalla.utils.MaxiPagoNetworkRequester

// Sends the tokenized payment request and stores the answer in response
suspend fun finalizarTokenizadoAction(response: Ref.ObjectRef<Any?>, requester: MaxiPagoNetworkRequester) {
    response.element = requester.request()
}
