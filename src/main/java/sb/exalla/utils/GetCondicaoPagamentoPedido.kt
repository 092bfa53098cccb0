/*
 * Runs on whatever thread calls call(). It queries CondicaoPagamento by codigo and passes the row
 * to successCallback, or passes the exception to errorCallback.
 */
package sb.exalla.utils

import java.util.concurrent.Callable

import sb.exalla.model.CondicaoPagamento

// Looks up the order's payment condition by its code
class GetCondicaoPagamentoPedido(
    private val codigoCondicao: String,
    private val successCallback: (CondicaoPagamento) -> Unit,
    private val errorCallback: (Exception) -> Unit
) : Callable<Unit> {

    override fun call() {
        try {
            // A missing row becomes an exception so that it reaches errorCallback. An exception
            // thrown inside successCallback also ends up there.
            val condicaoPagamento = CondicaoPagamento.get("codigo=?", codigoCondicao)
                ?: throw Exception("Condição de pagamento $codigoCondicao não encontrada")

            successCallback(condicaoPagamento)
        } catch (e: Exception) {
            errorCallback(e)
        }
    }
}
