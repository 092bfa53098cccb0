/*
 * Reacts to an installment choice in the spinner by copying the chosen Parcelas into the shared
 * DadosPagamento fields and the order's parcela. It then recomputes the total with that
 * installment's percentage and the freight and shows the count, the value per installment and the
 * total. Of the constructor values, only listaParcelas, totalComDesconto, parcela and fragment are
 * read here.
 */
package sb.exalla.view.pedido.tabs

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import sb.exalla.R
import sb.exalla.model.Cliente
import sb.exalla.model.Parcelas
import sb.exalla.utils.DadosPagamento

class CarrinhoComprasFragmentInsertIntoBottomSheetInlinedRunLambda1x2(
			private val listaParcelas : List<Parcelas>,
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
			private val fragment : CarrinhoComprasFragment) : AdapterView.OnItemSelectedListener {

			
			override fun onItemSelected(parent : AdapterView<*>?, view : View?, position : Int, id : Long) {
			
				// The spinner position indexes listaParcelas directly, so the spinner's items must
				// be in the same order as this list.
				val parcelaSelecionada = listaParcelas[position]
				// Each selection overwrites the values left by the previous one.
				DadosPagamento.descricaoParcela = parcelaSelecionada.descricao
				DadosPagamento.quantidadeParcelas = parcelaSelecionada.numeroParcelas
				DadosPagamento.codigoParcelas = parcelaSelecionada.codigo
				DadosPagamento.percentualParcela = parcelaSelecionada.percentual
				fragment.carrinhoCompras.pedido.parcela = parcelaSelecionada.descricao
				// Applies the installment percentage to the discounted total and adds the shipping cost
				val totalCalculado = totalComDesconto + (totalComDesconto / 100.0 ) * parcelaSelecionada.percentual +
						fragment.carrinhoCompras.pedido.valor_frete
				// Example: totalComDesconto 200, percentual 5 and frete 10 give 200 + 10 + 10 =
				// 220; with 4 installments the text shows 4, 55.0 and 220.0.
				parcela?.text = fragment.getString(R.string.view_carrinhocompras_parcelas_total,
						parcelaSelecionada.numeroParcelas,
						totalCalculado / parcelaSelecionada.numeroParcelas.toDouble(),
						totalCalculado)
			}
			
			/**
			 * Nothing is reset here, so the last selected values stay in DadosPagamento and on the
			 * order.
			 */
			override fun onNothingSelected(parent : AdapterView<*>?) {
			
			}
  }
