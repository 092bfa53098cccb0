/*
 * Creates the card-data dialog for the chosen delivery address from the fragment's activity, cart
 * and auth handler, stores it in the fragment's dadosCartaoDialog field, attaches a dismiss
 * listener built around this closure, and shows it.
 */
package sb.exalla.view.pedido.tabs

import kotlinx.coroutines.CoroutineScope
import sb.exalla.model.EnderecoEntrega
import sb.exalla.view.dialogs.DadosCartaoDialog

internal class CarrinhoComprasFragmentExibirDialogDadosCartaoClosure(
			val fragment: CarrinhoComprasFragment,
			private val enderecoSelecionado: EnderecoEntrega) : suspend (CoroutineScope) -> Unit {

			override suspend fun invoke(scope: CoroutineScope) {
			
				fragment.dadosCartaoDialog = DadosCartaoDialog(
						fragment.requireActivity(),
						fragment.carrinhoCompras,
						fragment.authHandler,
						enderecoSelecionado)
				fragment.dadosCartaoDialog?.setOnDismissListener(CarrinhoComprasFragmentExibirDialogDadosCartaoClosure1x1(
				this
		))
				fragment.dadosCartaoDialog?.show()
			}
  }
