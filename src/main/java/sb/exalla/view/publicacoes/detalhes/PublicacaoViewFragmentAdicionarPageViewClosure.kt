/*
 * Suspend block, run in a coroutine scope, that records a page view for publication cod with type
 * tipo through ExallaEntityPersister, using the application's auth handler.
 */
package sb.exalla.view.publicacoes.detalhes

import kotlinx.coroutines.CoroutineScope

import sb.core.foundation.SBApplication
import sb.exalla.custom.ExallaEntityPersister

internal class PublicacaoViewFragmentAdicionarPageViewClosure(private val cod: Int, private val tipo: Char, private val tipoPublicacao: String) : suspend CoroutineScope.() -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        ExallaEntityPersister.adicionarPageView(SBApplication.getAuthHandler(), cod, tipo)
    }
}
