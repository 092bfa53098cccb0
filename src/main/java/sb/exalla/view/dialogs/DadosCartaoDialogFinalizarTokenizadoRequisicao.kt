package sb.exalla.view.dialogs

import kotlin.jvm.internal.Ref
import org.json.JSONArray
import sb.exalla.utils.MaxiPagoNetworkRequester

// Sends the tokenized payment request and stores the answer in response
suspend fun finalizarTokenizadoAction(response: Ref.ObjectRef<JSONArray>, requester: MaxiPagoNetworkRequester) {
    // There is no catch here: a reply that is not a JSON array throws JSONException out of this
    // call.
    response.element = JSONArray(requester.requestMaxiPago())
}
