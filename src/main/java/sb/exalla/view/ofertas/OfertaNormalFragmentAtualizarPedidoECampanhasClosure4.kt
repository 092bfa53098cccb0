/*
 * Completion callback that refreshes the offer screen on the UI thread once order and campaigns
 * have been updated. On success it notifies the adapter and reloads the offer from storage by its
 * codigoBon. It then rewrites the activation progress, the activation counts label, the bonus
 * quantity with the product's unit and the bonus product total. Whatever the outcome, item
 * alteration is re-enabled and the progress bar hidden at the end.
 */
package sb.exalla.view.ofertas

import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import sb.exalla.R
import sb.exalla.model.CampanhaAtivada
import sb.exalla.model.Produto
import sb.exalla.utils.ProdutoUtils

class OfertaNormalFragmentAtualizarPedidoECampanhasClosure4(
    private val fragment: OfertaNormalFragment
) : (Throwable?) -> Unit {

    override fun invoke(error: Throwable?) {
        fragment.activity?.runOnUiThread {
            val frag = fragment
            Log.d("--- ofertainvokeOnC", if (error == null) "success" else error.message ?: "fail")

            if (error == null) {
                val adapter = frag.adapter
                adapter?.notifyDataSetChanged()

                // Replaces the fragment's offer with a fresh read by codigoBon; when that read
                // yields null the field becomes null and the view updates below are skipped.
                frag.oferta = CampanhaAtivada.get("codigoBon = ?", frag.oferta?.codigoBon ?: "")
                val campanha = frag.oferta
                if (campanha != null) {

                    // progresso
                    val progressBar = frag.view
                    ?.findViewById<ProgressBar>(R.id.progresso_ativacao)
                    // Truncates the percentage toward zero, e.g. 72.9 becomes 72.
                    progressBar?.progress = campanha.percentualBoni.toFloat().toInt()

                    // label ativações
                    val tvAtivacoes = frag.view?.findViewById<TextView>(R.id.ativacoes)
                    tvAtivacoes?.let {
                        // Second value is the essential-to-required ratio as a float, e.g. 3 of 4
                        // gives 0.75.
                        it.text = frag.getString(
                            R.string.txt_oportunidade_quantidades,
                            campanha.quantAtivada,
                            campanha.quantEssencial.toFloat() / campanha.quantNecessaria.toFloat()
                        )
                    }

                    // produto bonificado
                    val produtoBoni = with(frag) { campanha.listCodigoProdutosBoni }
                        .get(0)
                        .let { Produto.get("codigo = ?", it) }

                    produtoBoni?.let { prod ->
                        val tvQtdBoni = frag.view?.findViewById<TextView?>(R.id.qtd_boni)
                        tvQtdBoni?.let {
                            it.text = frag.getString(
                                R.string.view_ofertamanualfragment_quant_bonificada,
                                campanha.quantPedBoni.toInt(),
                                prod.unidade
                            )
                        }
                    }

                    // total produto bonificado
                    val tvTotalProdutoBonificado = frag.view?.findViewById<TextView?>(R.id.total_produto)
                    tvTotalProdutoBonificado?.let {
                        // Unit bonus price times the bonus quantity truncated to an integer, e.g.
                        // 2.5 × 3.7 becomes 2.5 × 3 = 7.5.
                        it.text = frag.getString(
                            R.string.view_ofertaautomaticafragment_total_produto_label,
                            ProdutoUtils.getPrecoBonificado(produtoBoni) * campanha.quantPedBoni.toInt().toDouble()
                        )
                    }
                }
            }

            // Runs on success and failure alike, unlocking the list and hiding the spinner.
            frag.adapter?.enableItemAlteration()
            frag.view?.findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.GONE
        }
    }
}
