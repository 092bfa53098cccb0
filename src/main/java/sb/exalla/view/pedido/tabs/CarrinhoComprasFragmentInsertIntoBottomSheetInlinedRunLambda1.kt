/*
 * Fills the cart's order-summary bottom sheet and wires its controls. The order total is summed
 * from the cart's items and used to query the installment options allowed for that amount. Those
 * options feed the spinner, the cash-discount text and the labels. The same total and views then
 * go to the spinner's selection listener and the finish button's click handler. The header toggle
 * is attached even when there is no item list, but everything that depends on the total is skipped
 * in that case.
 */
package sb.exalla.view.pedido.tabs

import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior

import sb.exalla.R
import sb.exalla.model.Parcelas
import sb.exalla.view.menu.MainActivityMenu

internal class CarrinhoComprasFragmentInsertIntoBottomSheetInlinedRunLambda1(
        internal val runView: View,
        internal val fragment: CarrinhoComprasFragment,
        internal val bottomSheetView: View
) : Runnable {

    override fun run() {

        val context = runView.context

        // With no context, nothing is filled or attached.
        context?.let {

            val cliente = fragment.getLoggedClient()

            val nomeFantasiaCliente = bottomSheetView.findViewById<TextView>(R.id.nome_fantasia_cliente)
            val valorPedido = bottomSheetView.findViewById<TextView>(R.id.valor_pedido)
            val valorFrete = bottomSheetView.findViewById<TextView>(R.id.valor_frete)
            val totalAPagar = bottomSheetView.findViewById<TextView>(R.id.total)
            val valorDesconto = bottomSheetView.findViewById<TextView>(R.id.valor_desconto)
            val btnFinalizar = bottomSheetView.findViewById<Button>(R.id.btn_finalizar)
            // Kept on the fragment, where it stays reachable after run returns.
            fragment.progressBarSheet = bottomSheetView.findViewById(R.id.progress_bar)
            val parcela = bottomSheetView.findViewById<TextView>(R.id.parcela)
            val escolhaParcela = bottomSheetView.findViewById<Spinner>(R.id.escolha_parcela)
            val nOrcamento = bottomSheetView.findViewById<TextView>(R.id.n_orcamento)
            val bottomSheetHeader = bottomSheetView.findViewById<View>(R.id.bottomsheet_header)

            // Sum of unit price times quantity for each item, e.g. 10.0×3 plus 5.5×2 gives 41.0;
            // null when pedido or its item list is null, and 0.0 for an empty list.
            val totalPedidoComDesconto = fragment.carrinhoCompras.pedido?.itensPedido?.map {

                (it.preco_unitario_venda * it.quantidade.toDouble())

            }?.sum()

            totalPedidoComDesconto?.let { total ->

                val opcaoPagamentoAdapter = ArrayAdapter<String>(context, R.layout.parcela_spinner_item_layout)

                // Only options whose valorMinimo is at most the total plus the cart's frete are
                // kept, e.g. 41.0 + 9.0 lets through options with a minimum up to 50.0.
                val listaParcelas = Parcelas.list("valorMinimo <= ?", arrayOf(total + fragment.carrinhoCompras.frete))

                if (listaParcelas.count() > 1) {

                    listaParcelas.sortWith(CarrinhoComprasFragmentInsertIntoBottomSheetInlinedRunLambda1x1())
                }

                // Descriptions are added in list order, so a spinner position is also the index of
                // its option in listaParcelas, which the selection listener receives.
                for (p in listaParcelas) {

                    opcaoPagamentoAdapter.add(p.descricao)
                }

                // Applies the single-installment option's percentual to the total, e.g. 41.0 / 100
                // × 5.0 = 2.05; it is 0.0 when no such option exists.
                val percentualAVista = (total / 100.0)
                        .times(listaParcelas.firstOrNull { it.numeroParcelas == 1 }?.percentual ?: 0.0)

                valorDesconto?.text = fragment.getString(R.string.view_carrinhocompras_valor_desconto, 
                    percentualAVista, listaParcelas.firstOrNull { it.numeroParcelas == 1 }?.percentual ?: 0.0, "%")
                
                nOrcamento?.text = fragment.getString(R.string.resumo_pedido_label, fragment.carrinhoCompras.pedido?.num_orcamento)
                nomeFantasiaCliente?.text = cliente?.nome_fantasia
                valorPedido?.text = fragment.getString(R.string.valor_monetario_simples, total)
                // A null or zero pedido freight shows the free label instead of an amount.
                valorFrete?.text = if ((fragment.carrinhoCompras.pedido?.valor_frete ?: 0.0) == 0.0) {fragment.getString(R.string.view_historicopedidofragment_item_gratis)} else {fragment.getString(R.string.valor_monetario_simples, fragment.carrinhoCompras.pedido?.valor_frete)}
                // The total label is left unchanged when the pedido freight is null.
                fragment.carrinhoCompras.pedido?.valor_frete?.let { frete ->

                    totalAPagar?.text = fragment.getString(R.string.view_carrinhocompras_total, (total + frete))
                }

                escolhaParcela?.adapter = opcaoPagamentoAdapter

                // Overwrites the discount text set above; needs the activity to be a
                // MainActivityMenu and pedido to be non-null, otherwise this throws.
                valorDesconto?.text = (fragment.activity as MainActivityMenu)
                        .valorDescontoText(fragment.carrinhoCompras.pedido!!)

                escolhaParcela?.onItemSelectedListener = CarrinhoComprasFragmentInsertIntoBottomSheetInlinedRunLambda1x2(
                        listaParcelas,
                        total,
                        context,
                        valorDesconto,
                        nOrcamento,
                        nomeFantasiaCliente,
                        cliente,
                        valorPedido,
                        valorFrete,
                        totalAPagar,
                        escolhaParcela,
                        parcela,
                        btnFinalizar,
                        fragment
                )

                btnFinalizar?.setOnClickListener(
                        CarrinhoComprasFragmentInsertIntoBottomSheetInlinedRunLambda1x3(
                                total,
                                context,
                                valorDesconto,
                                nOrcamento,
                                nomeFantasiaCliente,
                                cliente,
                                valorPedido,
                                valorFrete,
                                totalAPagar,
                                escolhaParcela,
                                parcela,
                                btnFinalizar,
                                fragment
                        )
                )
            }

            // Tocar no cabecalho alterna o bottom sheet entre expandido e recolhido
            bottomSheetHeader?.setOnClickListener {

                fragment.bottomView?.let {

                    val bottomSheet = it.findViewById<View>(R.id.bottom_sheet)

                    bottomSheet?.let {

                        val bottomBehavior = BottomSheetBehavior.from(bottomSheet)

                        // Collapsed opens and expanded closes; any other state, such as dragging
                        // or settling, also ends collapsed.
                        when (bottomBehavior.state) {
                            BottomSheetBehavior.STATE_COLLAPSED -> {
                                bottomBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                            }
                            BottomSheetBehavior.STATE_EXPANDED -> {
                                bottomBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                            }
                            else -> {
                                bottomBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                            }
                        }
                    }
                }
            }
        }
    }
}
