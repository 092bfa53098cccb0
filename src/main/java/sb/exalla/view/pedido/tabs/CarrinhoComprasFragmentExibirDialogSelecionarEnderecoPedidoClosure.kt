/*
 * Opens the address-picking dialog and, once it is dismissed without being cancelled, hands its
 * selected address to the fragment's exibirDialogDadosCartao, so choosing an address leads into
 * card entry.
 */
package sb.exalla.view.pedido.tabs

import kotlinx.coroutines.CoroutineScope
import sb.exalla.view.dialogs.SelecionarEnderecoPedidoDialog

internal class CarrinhoComprasFragmentExibirDialogSelecionarEnderecoPedidoClosure(
			private val fragment: CarrinhoComprasFragment) : suspend (CoroutineScope) -> Unit {

			
			override suspend fun invoke(scope: CoroutineScope) {
			
				val selecionarEnderecoPedidoDialog = SelecionarEnderecoPedidoDialog(fragment.requireContext())
				selecionarEnderecoPedidoDialog.setOnDismissListener {
						// Dismissal fires on both confirm and cancel, so the cancelado flag keeps
						// a cancelled pick from moving on.
						if (!selecionarEnderecoPedidoDialog.cancelado) {
							fragment.exibirDialogDadosCartao(selecionarEnderecoPedidoDialog.enderecoSelecionado)
						}
					}
				selecionarEnderecoPedidoDialog.show()
			}
  }
