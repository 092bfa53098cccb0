/*
 * Coroutine body whose result is the requester's JSON array, returned as is without any errorCode
 * check.
 */
package sb.exalla.utils

import kotlinx.coroutines.CoroutineScope

import org.json.JSONArray

internal class ManageCreditCardSalvarCartaoMaxipagoClosure2(
    private val maxiPagoNetworkRequester: MaxiPagoNetworkRequester
) : suspend (CoroutineScope) -> JSONArray {
    override suspend fun invoke(scope: CoroutineScope): JSONArray = maxiPagoNetworkRequester.request()
}
