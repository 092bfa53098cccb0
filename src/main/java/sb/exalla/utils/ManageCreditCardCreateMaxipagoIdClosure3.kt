/*
 * Coroutine body that registers a customer through the MaxiPago requester and stores the returned
 * customerId on the client before saving it. An error response throws before the client is
 * changed.
 */
package sb.exalla.utils

import android.os.Looper

import kotlinx.coroutines.CoroutineScope

import sb.exalla.model.Cliente

internal class ManageCreditCardCreateMaxipagoIdClosure3(
    private val maxiPagoNetworkRequester: MaxiPagoNetworkRequester,
    private val cliente: Cliente
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val respostaCadastroMaxiPago = maxiPagoNetworkRequester.request()

        // The response is a JSON array whose first element holds "api-response". Any errorCode
        // other than 0 throws, with the response's errorMessage as the exception message.
        if (respostaCadastroMaxiPago.getJSONObject(0).getJSONObject("api-response").getInt("errorCode") != 0)
            throw Exception(respostaCadastroMaxiPago.getJSONObject(0).getJSONObject("api-response").getString("errorMessage"))

        // Looper.prepare throws if the thread already has a looper, so it only runs when myLooper
        // is null.
        if (Looper.myLooper() == null)
            Looper.prepare()

        cliente.maxiPagoId =
            respostaCadastroMaxiPago
                .getJSONObject(0)
                .getJSONObject("api-response")
                .getJSONObject("result")
                .getString("customerId")

        cliente.save(false)
    }
}
