/*
 * Fills the automatic offer screen from state held by the fragment reached through carregar: the
 * activated product prodAtiv, the bonus product prodBonificado and the oferta itself. run hides
 * both progress bars, loads the two product photos with Glide, and then sets texts and click
 * listeners for each product. Each product takes one of two branches, depending on whether its
 * stock is zero: a notify button wired to ProdutoUtils.avisame, or price texts. run touches views,
 * so it has to run on the main thread. Every later lookup relies on the early exit when the
 * fragment has no view.
 */
package sb.exalla.view.ofertas

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import kotlinx.coroutines.Job
import sb.exalla.R
import sb.exalla.utils.ProdutoUtils
import sb.exalla.view.dialogs.DetalhesProdutoDialog
import sb.exalla.view.dialogs.FotosProdutoDialog

internal class OfertaAutomaticaFragmentCarregarOfertaAutomaticaClosure4x1(private val carregar: OfertaAutomaticaFragmentCarregarOfertaAutomaticaClosure4) : Runnable {

    override fun run() {
        // requireView throws when the fragment has no view, for example when run executes after
        // the view was destroyed, so run stops here before any of those calls.
        if (carregar.fragment.view == null) return
        // esconder as barras de progresso
        carregar.fragment.requireView().findViewById<ProgressBar>(R.id.progressBar)
            ?.let { progressBar ->
                progressBar.visibility = View.GONE
            }
        carregar.fragment.requireView().findViewById<ProgressBar>(R.id.progressBar2)
            ?.let { progressBar ->
                progressBar.visibility = View.GONE
            }

        // GlideUrl pairs the image URL with the headers returned by autenticarFtp, so the request
        // carries them, and both photos share the fragment's requestOptions.
        Glide.with(carregar.fragment.requireContext())
            .load(
                GlideUrl(
                    carregar.fragment.prodAtiv.urlImagem,
                    carregar.fragment.entityLoader.autenticarFtp()
                )
            )
            .apply(carregar.fragment.requestOptions)
            .into(carregar.fragment.requireView().findViewById<ImageView>(R.id.foto_prod_1))

        // Same load as above, but for the bonus product into foto_prod_2.
        Glide.with(carregar.fragment.requireContext())
            .load(
                GlideUrl(
                    carregar.fragment.prodBonificado.urlImagem,
                    carregar.fragment.entityLoader.autenticarFtp()
                )
            )
            .apply(carregar.fragment.requestOptions)
            .into(carregar.fragment.requireView().findViewById<ImageView>(R.id.foto_prod_2))

        // mostrar as fotos tambem
        carregar.fragment.requireView().findViewById<ImageView>(R.id.foto_prod_1)
            .setOnClickListener {
                // The dialog is built inside the listener, so it reads prodAtiv as it is at tap
                // time, not as it was when run executed.
                FotosProdutoDialog(
                    carregar.fragment.requireContext(),
                    carregar.fragment.prodAtiv
                ).show()
            }
        carregar.fragment.requireView().findViewById<ImageView>(R.id.foto_prod_2)
            .setOnClickListener {
                FotosProdutoDialog(
                    carregar.fragment.requireContext(),
                    carregar.fragment.prodBonificado
                ).show()
            }

        carregar.fragment.requireView()
            .findViewById<TextView>(R.id.descricao_oferta).text =
            carregar.fragment.oferta.descricao

        carregar.fragment.requireView()
            .findViewById<TextView>(R.id.descricao_oferta)
            .setOnClickListener {
                // Unlike the product dialogs, this dialog is owned by carregar and the same
                // instance is shown on every tap.
                carregar.dialogDetalhesOferta.show()
            }

        carregar.fragment.requireView()
            .findViewById<TextView>(R.id.titulo_produto_1).text =
            carregar.fragment.prodAtiv.descricao

        carregar.fragment.requireView()
            .findViewById<TextView>(R.id.titulo_produto_1)
            .setOnClickListener {
                // Only the activity and the product code are passed; the dialog is given nothing
                // else about the product.
                DetalhesProdutoDialog(
                    carregar.fragment.requireActivity(),
                    carregar.fragment.prodAtiv.codigo
                ).show()
            }

        // preecher campos de acordo com o produto a ser ativado
        carregar.fragment.requireView().findViewById<TextView>(R.id.marca_produto_1).text =
            carregar.fragment.prodAtiv.marca

        // preencher precos originais e precos bonificados de acordo com o produto sendo ativado
        if (carregar.fragment.prodAtiv.estoque == "0") {
            // Stock is compared as the string "0", so a value such as "0.0" takes the in-stock
            // branch. When out of stock, the original price field shows previsaoEstoque instead of
            // a price, the new price is hidden and the notify button is shown.
            carregar.fragment.requireView().findViewById<TextView>(R.id.preco_original_produto_1).text =
                carregar.fragment.prodAtiv.previsaoEstoque
            carregar.fragment.requireView().findViewById<TextView?>(R.id.novo_preco_produto_1)?.visibility =
                View.GONE
            carregar.fragment.requireView().findViewById<Button?>(R.id.btnAvisameProd1)?.visibility =
                View.VISIBLE

            // The button label mirrors the current avisame flag, so the first label matches the
            // stored state. If context is null, the text becomes null.
            if (carregar.fragment.prodAtiv.avisame) {
                carregar.fragment.requireView().findViewById<Button>(R.id.btnAvisameProd1).text =
                    carregar.fragment.context?.getString(R.string.view_produtoscatalogofragment_btn_aviseme)
            } else {
                carregar.fragment.requireView().findViewById<Button>(R.id.btnAvisameProd1).text =
                    carregar.fragment.context?.getString(R.string.view_produtoscatalogofragment_btn_nao_aviseme)
            }
            carregar.fragment.requireView().findViewById<Button>(R.id.btnAvisameProd1)
                .setOnClickListener {
                    // avisame returns a Job launched in the fragment's lifecycleScope, so the work
                    // is tied to the fragment's lifecycle.
                    val avisarJob: Job = ProdutoUtils.avisame(
                        produto = carregar.fragment.prodAtiv,
                        lifecycleScope = carregar.fragment.lifecycleScope
                    )

                    // The completion handler also runs when the job is cancelled or fails, and it
                    // may run off the main thread. The toggle is therefore posted to the UI thread
                    // and is skipped when the activity or view is gone.
                    avisarJob.invokeOnCompletion {
                        carregar.fragment.activity?.let {
                            it.runOnUiThread {
                                carregar.fragment.view?.findViewById<Button>(R.id.btnAvisameProd1)?.let { btn ->
                                    carregar.fragment.toggleAvisarBtnTxt(btn)
                                }
                            }
                        }
                    }
                }
        } else {
            // In stock: the base price text comes from getTextoPrecoBase.
            carregar.fragment.requireView().findViewById<TextView>(R.id.preco_original_produto_1).text =
                ProdutoUtils.getTextoPrecoBase(
                    produto = carregar.fragment.prodAtiv,
                    context = carregar.fragment.requireContext()
                )

            // no lugar do preco bonificado ficara o novo preco com desconto
            val precoAtual: Double = ProdutoUtils.getValorTabelaPreco(carregar.fragment.prodAtiv.codigo)
            // New price = precoAtual − precoAtual/100 × desconto_maximo. For example, 50.0 with
            // desconto_maximo 10 gives 50 − 0.5 × 10 = 45.0, formatted together with the discount
            // as a float and a "%" sign.
            carregar.fragment.requireView().findViewById<TextView>(R.id.novo_preco_produto_1).text =
                carregar.fragment.getString(
                    R.string.view_carrinhocompras_novo_preco_desconto,
                    precoAtual.minus(
                        (precoAtual.div(100.0)).times(carregar.fragment.prodAtiv.desconto_maximo.toDouble())
                    ),
                    carregar.fragment.prodAtiv.desconto_maximo.toFloat(),
                    "%"
                )
        }

        // findViewById returns null when the layout lacks this view, which the let below
        // tolerates.
        val progressoAtual = carregar.fragment.requireView()
            .findViewById<ProgressBar>(R.id.progresso_ativacao)
        progressoAtual?.let {
            // Only the maximum is set, from quantAtivada truncated to Int; the current progress is
            // not changed here.
            progressoAtual.max = carregar.fragment.oferta.quantAtivada.toInt()
        }

        // For the bonus product, most lookups use ?. so that a missing view is skipped rather than
        // dereferenced.
        carregar.fragment.requireView().findViewById<TextView>(R.id.titulo_produto_2)?.text =
            carregar.fragment.prodBonificado.descricao

        carregar.fragment.requireView().findViewById<TextView>(R.id.titulo_produto_2)
            ?.setOnClickListener {
                DetalhesProdutoDialog(
                    carregar.fragment.requireActivity(),
                    carregar.fragment.prodBonificado.codigo
                ).show()
            }

        carregar.fragment.requireView().findViewById<TextView>(R.id.marca_produto_2)?.text =
            carregar.fragment.prodBonificado.marca

        // quantidade atual do produto a ser bonificado
        carregar.fragment.requireView().findViewById<TextView>(R.id.quantidade_ativacao)?.text =
            carregar.fragment.getString(
                R.string.quantidade_ativacao_estado_atual,
                carregar.fragment.oferta
                    .quantPedBoni
                    .toInt(),
                carregar.fragment.oferta
                    .quantPedBoni
                    .toInt()
            )

        // The same zero-stock rule as for product 1, but here the button label is not initialised
        // from avisame. It only changes through toggleAvisarBtnTxt after a tap's job completes.
        if (carregar.fragment.prodBonificado.estoque == "0") {
            carregar.fragment.requireView().findViewById<TextView>(R.id.preco_original_produto_2)
                .text = carregar.fragment.prodBonificado.previsaoEstoque
            carregar.fragment.requireView().findViewById<TextView>(R.id.novo_preco_produto_2)?.visibility =
                View.GONE
            carregar.fragment.requireView().findViewById<Button?>(R.id.btnAvisameProd2)
                ?.visibility = View.VISIBLE

            // Wired like btnAvisameProd1, but for prodBonificado.
            carregar.fragment.requireView().findViewById<Button?>(R.id.btnAvisameProd2)
                ?.setOnClickListener {
                    val avisarJob: Job = ProdutoUtils.avisame(
                        produto = carregar.fragment.prodBonificado,
                        lifecycleScope = carregar.fragment.lifecycleScope
                    )

                    avisarJob.invokeOnCompletion {
                        carregar.fragment.activity?.let {
                            it.runOnUiThread {
                                // The button is looked up again through view?, rather than
                                // captured, so a view destroyed while the job ran is skipped.
                                carregar.fragment.view?.findViewById<Button>(R.id.btnAvisameProd2)?.let { btn ->
                                    carregar.fragment.toggleAvisarBtnTxt(btn)
                                }
                            }
                        }
                    }
                }
        } else {
            carregar.fragment.requireView().findViewById<TextView>(R.id.preco_original_produto_2).text =
                ProdutoUtils.getTextoPrecoBase(
                    produto = carregar.fragment.prodBonificado,
                    context = carregar.fragment.requireContext()
                )

            // In stock, the bonus product shows getTextoPrecoBonificado instead of a discount
            // computed here, unlike product 1.
            carregar.fragment.requireView().findViewById<TextView>(R.id.novo_preco_produto_2).text =
                ProdutoUtils.getTextoPrecoBonificado(
                    produto = carregar.fragment.prodBonificado,
                    context = carregar.fragment.requireContext()
                )
        }
    }
}
