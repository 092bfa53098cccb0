/*
 * Defers ManageCreditCard.removerCartao behind a no-argument function, holding the activity,
 * possibly null card and card data until it is invoked.
 */
package sb.exalla.utils

import android.app.Activity

import sb.exalla.dataClasses.SalvarCartaoClienteDataClass
import sb.exalla.model.Cartao

internal class ManageCreditCardRemoverCartaoClosure(
    private val activity: Activity,
    private val cartao: Cartao?,
    private val cartaoDataClass: SalvarCartaoClienteDataClass
): () -> Unit {
    override fun invoke() {
        ManageCreditCard.removerCartao(activity, cartao, cartaoDataClass)
    }
}
