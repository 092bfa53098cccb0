/*
 * Coroutine body that removes a card at MaxiPago and then calls manterCartaoRetaguarda with the
 * card's token and true.
 */
package sb.exalla.utils

import android.app.Activity

import kotlinx.coroutines.CoroutineScope

import sb.exalla.dataClasses.SalvarCartaoClienteDataClass
import sb.exalla.model.Cartao

internal class ManageCreditCardRemoverCartaoClosure3(
    private val cartao: Cartao?,
    private val activity: Activity,
    private val cartaoDataClass: SalvarCartaoClienteDataClass
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null cartao throws NullPointerException here, before any call runs. After this line
        // cartao is smart-cast to non-null.
        ManageCreditCard.removerCartaoMaxiPago(cartao!!, activity)
        val token = cartao.token
        ManageCreditCard.manterCartaoRetaguarda(token, activity, cartaoDataClass, true)
    }
}
