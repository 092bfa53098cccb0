/*
 * Shows the delivery-data dialog through the fragment's child fragment manager; its callback saves
 * the entered value as the order's observacao and then opens the address selection step.
 */
package sb.exalla.view.pedido.tabs

import kotlinx.coroutines.CoroutineScope
import sb.exalla.view.dialogs.SelecionarDadosEntregaDialog

internal class CarrinhoComprasFragmentExibirSelecionarDataEntregaDialogClosure(
			private val fragment: CarrinhoComprasFragment) : suspend (CoroutineScope) -> Unit {

			
			override suspend fun invoke(scope: CoroutineScope) {
			
				val selecionarDataEntregaDialog = SelecionarDadosEntregaDialog { value ->
						fragment.carrinhoCompras.pedido.observacao = value
						fragment.exibirDialogSelecionarEnderecoPedido()
					}
				selecionarDataEntregaDialog.show(fragment.childFragmentManager,
						"SelecionarDadosEntregaDialog")
			}
  }
