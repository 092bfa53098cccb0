package sb.exalla.view.dialogs

import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import sb.exalla.utils.MaxiPagoNetworkRequester

// Sends the card payment request and stores the answer in response
suspend fun finalizarAction(response: Ref.ObjectRef<JSONArray>, requester: MaxiPagoNetworkRequester) {
  // A reply that is not a JSON array is only logged, and response.element keeps its earlier value.
  try {
    response.element = JSONArray(requester.requestMaxiPago())
  } catch (e: JSONException) {
    e.printStackTrace()
  }
}
