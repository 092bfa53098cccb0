/*
 * Suspend block that ignores its scope and shows the erro_adicionar_oferta message through the
 * fragment's alert method.
 */
package sb.exalla.view.ofertas

import kotlinx.coroutines.CoroutineScope

import sb.exalla.R

internal class OfertaAutomaticaFragmentProcessaQuantidadeAtivacaoClosure5x1(private val fragment: OfertaAutomaticaFragment)
    : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope){
        fragment.alert(R.string.erro_adicionar_oferta)
    }
}
