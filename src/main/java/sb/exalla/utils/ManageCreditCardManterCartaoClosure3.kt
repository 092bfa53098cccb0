/*
 * Coroutine body that saves a card in two steps. It awaits the MaxiPago save from
 * salvarCartaoMaxipago, then sends the returned token to manterCartaoRetaguarda and passes that
 * response to atualizarTabelaCartao.
 */
package sb.exalla.utils

import android.app.Activity

import kotlinx.coroutines.CoroutineScope

import sb.exalla.custom.exception.CardErrorException
import sb.exalla.dataClasses.SalvarCartaoClienteDataClass
import sb.exalla.model.Cliente

internal class ManageCreditCardManterCartaoClosure3(
    private val salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass,
    private val cliente: Cliente,
    private val activity: Activity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val deferred = ManageCreditCard.salvarCartaoMaxipago(salvarCartaoClienteDataClass, cliente, activity)

        val responseMaxipago = deferred.await()
        System.out.println(responseMaxipago)

        // A nonzero errorCode throws CardErrorException, so no token is read and neither later
        // call runs.
        if (responseMaxipago.getJSONObject(0).getJSONObject("api-response").getInt("errorCode") != 0)
            throw CardErrorException()

        val token = responseMaxipago.getJSONObject(0).getJSONObject("api-response").getJSONObject("result").getString("token")

        // The final false argument is the same parameter that the removal flow sets to true.
        val responseRetaguarda = ManageCreditCard.manterCartaoRetaguarda(token, activity, salvarCartaoClienteDataClass, false)
        ManageCreditCard.atualizarTabelaCartao(responseRetaguarda)
    }
}
