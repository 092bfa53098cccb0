/*
 * When called, asks the auth handler to duplicate the given registered order, then runs
 * successCallback, or passes any thrown Exception to errorCallback instead of rethrowing it.
 */
package sb.exalla.view.pedido

import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.model.Pedido_cadastrado
import java.util.concurrent.Callable

class DuplicarPedidoCallable(private val authHandler: ExallaAuthHandler, private val pedidoCadastrado: Pedido_cadastrado, private val successCallback: () -> Unit, private val errorCallback: (e: Exception) -> Unit) : Callable<Any> {
    override fun call() {
        try {
            authHandler.duplicarPedido(pedidoCadastrado)
            successCallback()
        } catch (e: Exception) {
            errorCallback(e)
        }
    }
}
