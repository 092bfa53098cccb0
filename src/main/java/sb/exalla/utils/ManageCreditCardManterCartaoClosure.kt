/*
 * Wraps a ManageCreditCard.manterCartao call as a no-argument function, holding the card data,
 * activity and possibly null card until it is invoked.
 */
package sb.exalla.utils

import android.app.Activity

import sb.exalla.dataClasses.SalvarCartaoClienteDataClass
import sb.exalla.model.Cartao

internal class ManageCreditCardManterCartaoClosure(
    private val salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass,
    private val activity: Activity,
    private val cartao: Cartao?
): () -> Unit {
    override fun invoke() {
        ManageCreditCard.manterCartao(salvarCartaoClienteDataClass, activity, cartao)
    }
}
