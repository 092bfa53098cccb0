/*
 * Runs as a coroutine body. If the cart has pending items, it first sends them to the web. It then
 * activates campaigns through the fragment's persister and hands the result to the loader, which
 * updates the order and campaigns. If any of these steps throws FileNotFoundException, the trace
 * is printed and the Closure5x1 block, built with the fragment, runs on the main dispatcher.
 */
package sb.exalla.view.ofertas

import java.io.FileNotFoundException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sb.exalla.custom.behavior.EnviarItemPedidoBehavior

// Activates the campaigns and reloads the order; on a missing file the main-thread handler runs
class OfertaAutomaticaFragmentProcessaQuantidadeAtivacaoClosure5(private val fragment: OfertaAutomaticaFragment) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The check skips the web call when nothing is pending, and the steps run in sequence,
            // so any pending items are sent before ativarCampanhas is called.
            if (fragment.carrinhoCompras.containsItensParaEnviar()) {
                EnviarItemPedidoBehavior(fragment.carrinhoCompras).enviarItemPedidoWeb()
            }
            fragment.entityLoader.atualizarPedidoECampanhas(
                fragment.entityPersister.ativarCampanhas()
            )
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            withContext(Dispatchers.Main, OfertaAutomaticaFragmentProcessaQuantidadeAtivacaoClosure5x1(fragment))
        }
    }

}
