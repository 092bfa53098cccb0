/*
 * Runs authHandler.duplicarPedido as a Callable, reporting the resulting DataNode or a caught
 * Exception through the callbacks on whichever thread executes call().
 */
package sb.exalla.callabels

import java.util.concurrent.Callable

import sb.core.data.DataNode
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.model.Pedido_cadastrado

class DuplicarPedidoCallable(
    private val authHandler: ExallaAuthHandler,
    private val pedidoCadastrado: Pedido_cadastrado,
    private val successCallback: (DataNode) -> Unit,
    private val errorCallback: (Exception) -> Unit
) : Callable<Unit> {
    override fun call() {
        try {
            val result = authHandler.duplicarPedido(pedidoCadastrado)
            // Inside the try, so an exception thrown by successCallback also goes to
            // errorCallback.
            successCallback(result) // Chama o sucesso com o resultado
        } catch (e: Exception) {
            errorCallback(e) // Chama o erro com a exceção
        }
    }
}
