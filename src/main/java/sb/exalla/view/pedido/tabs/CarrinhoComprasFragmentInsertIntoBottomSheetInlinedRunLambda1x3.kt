/*
 * Handles the finalize button by checking, in order, for a pending client registration, the order
 * minimum and a non-empty item list. Depending on the result it redirects to completing the
 * registration, shows an alert, starts the delivery-data dialog chain, or shows an empty-cart
 * message.
 */
package sb.exalla.view.pedido.tabs

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import sb.exalla.R
import sb.exalla.model.Cliente
import sb.exalla.view.menu.MainActivityMenu

internal class CarrinhoComprasFragmentInsertIntoBottomSheetInlinedRunLambda1x3(
			private val totalComDesconto : Double,
			private val context : Context,
			private val valorDesconto : TextView?,
			private val nOrcamento : TextView?,
			private val nomeFantasiaCliente : TextView?,
			private val cliente : Cliente?,
			private val valorPedido : TextView?,
			private val valorFrete : TextView?,
			private val totalAPagar : TextView?,
			private val escolhaParcela : Spinner?,
			private val parcela : TextView?,
			private val btnFinalizar : Button?,
			private val fragment : CarrinhoComprasFragment) : View.OnClickListener {

			
			override fun onClick(view : View?) {
			
				// The first matching branch wins. The host activity must be a MainActivityMenu and
				// cliente must be non-null, or the cast or the !! throws. Example: a total of 80
				// against a minimum of 100 raises the alert even when the cart has items.
				when {
					(fragment.activity as MainActivityMenu).cadastroPendente(cliente!!) -> {
						(fragment.activity as MainActivityMenu).completarCadastro()
					}
					totalComDesconto < fragment.carrinhoCompras.pedido.valorMinimoPedido -> fragment.alert(
							R.string.view_carrinhocompras_minimo_nao_atingido)
				  fragment.carrinhoCompras.pedido.itensPedido.size > 0 -> {
						fragment.exibirSelecionarDataEntregaDialog()
					}
					else ->
						AlertDialog.Builder(context, R.style.MaterialDialog)
								.apply {
									setMessage(R.string.view_carrinhocompras_carrinho_vazio_erro_msg)
									// A null listener on the neutral button only closes the
									// dialog.
									setNeutralButton(R.string.ok, null)
									create()
											.show()
								}
				}
			}
  }
