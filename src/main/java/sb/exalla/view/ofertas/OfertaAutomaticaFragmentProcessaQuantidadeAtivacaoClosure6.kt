/*
 * Completion callback that takes an optional Throwable and refreshes the offer screen on the UI
 * thread. It hides the update spinner, shows the requested quantity, toggles the add and remove
 * buttons and reloads the activated campaign by codigoBon. It then redraws the progress bar and
 * the totals from the cart line for prodAtiv. The Throwable is never read, so the same refresh
 * runs whether or not it is null.
 */
package sb.exalla.view.ofertas

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import sb.exalla.R
import sb.exalla.model.CampanhaAtivada

class OfertaAutomaticaFragmentProcessaQuantidadeAtivacaoClosure6(
    private val fragment: OfertaAutomaticaFragment,
    private val quantidadeSolicitada: Int?
) : (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {
        fragment.activity?.runOnUiThread {
            // The refresh stops if the fragment no longer has a view, which keeps the view!! calls
            // below from running on a null view.
            if (fragment.view == null) return@runOnUiThread
            fragment.view!!.findViewById<ProgressBar>(R.id.oferta_atualizacao_progressbar)?.visibility =
                View.INVISIBLE
            // The requested quantity fills both format arguments.
            fragment.view!!.findViewById<TextView>(R.id.quantidade_ativacao)?.text = fragment.getString(
                R.string.quantidade_ativacao_estado_atual, quantidadeSolicitada, quantidadeSolicitada
            )

            fragment.toggleAddAndRemBtns()

            // Replaces the fragment's offer with the stored record for the same codigoBon, so the
            // progress values below use the fresh quantAtivada.
            fragment.oferta = CampanhaAtivada.get("codigoBon = ?", fragment.oferta.codigoBon)
            val quantAtivada = fragment.oferta.quantAtivada
            val progressBar = fragment.view!!.findViewById<ProgressBar>(R.id.progresso_ativacao)
            // With quantAtivada 0 the max is 1 and the progress is 0, so the bar is empty. Any
            // positive value sets max equal to progress, which draws a full bar.
            if (quantAtivada.toInt() == 0) {
                progressBar?.max = 1
            } else {
                progressBar?.max = fragment.oferta.quantAtivada.toInt()
            }
            progressBar?.progress = fragment.oferta.quantAtivada.toInt()

            val produtoNoCarrinho =
                fragment.carrinhoCompras.pedido.itensPedido.find { it.codigo == fragment.prodAtiv.codigo && it.quantidade!! > 0 }
            fragment.view!!.findViewById<TextView>(R.id.quant_ativada)?.text = fragment.getString(
                R.string.qtd_ativada_produto_oferta, produtoNoCarrinho?.quantidade ?: 0
            )

            fragment.view!!.findViewById<TextView>(R.id.total_produto)?.let { textView ->
                textView.text = fragment.getString(
                    R.string.view_ofertaautomaticafragment_total_produto_label,
                    produtoNoCarrinho?.run { preco_unitario_venda * quantidade!! } ?: 0.0
                )
            }

            fragment.view!!.findViewById<TextView>(R.id.quant_ativada)?.text = fragment.getString(
                R.string.qtd_ativada_produto_oferta, produtoNoCarrinho?.quantidade ?: 0
            )

            fragment.view!!.findViewById<TextView>(R.id.quant_bonificada)?.let { textView ->
                textView.text = fragment.getString(
                    R.string.view_ofertaautomaticafragment_quant_prod_ativado,
                    fragment.oferta.quantEssencial.toInt() / fragment.oferta.quantNecessaria.toInt()
                )

            }
        }
    }
}
