/*
 * Handles the end of a product load, receiving the error, or null on success. Every screen update
 * is posted to the UI thread, and nothing runs if the fragment has no activity. On error, it only
 * hides the progress animation. On success, while the view still exists, it does three things: it
 * marks each product listed for activation in the offer, saves it and adds it to the adapter; it
 * fills the header with the first bonus product's details and image; and it sets the activation
 * progress bar from the offer's bonus percentage.
 */
package sb.exalla.view.ofertas

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestOptions

import sb.exalla.R
import sb.exalla.model.Produto
import sb.exalla.utils.ProdutoUtils
import sb.exalla.utils.Security

internal class OfertaNormalFragmentCarregarProdutosClosure4(private val fragment: OfertaNormalFragment) : (Throwable?) -> Unit {

    override fun invoke(ex: Throwable?) {
        if (ex != null) {
            // The view check here stops the call from touching views after they are destroyed.
            fragment.activity?.runOnUiThread { if (fragment.view != null) fragment.hideProgressAnimation() }
            return
        }

        fragment.activity?.runOnUiThread {
            // This exit keeps every later requireView call from throwing once the fragment's view
            // is gone.
            if (fragment.view == null) return@runOnUiThread

            val oferta = fragment.oferta
            if (oferta != null) {
                val codigosProdutos = with(fragment) { oferta.listaCodigoProdutosAtiv }
                if (codigosProdutos != null) {
                    for (codigo in codigosProdutos) {
                        // A code with no stored product gives null and is skipped.
                        Produto.get("codigo = ?", codigo)?.apply {
                            prodAtivOferta = true
                            // The bonus quantity string is parsed as a base-ten integer. A null
                            // quantity leaves quantidadeBonificado null, and a non-numeric one
                            // throws NumberFormatException.
                            quantidadeBonificado = fragment.oferta?.quantPedBoni?.let { quantBonus ->
                                Integer.parseInt(quantBonus)
                            }
                            // The product is saved with its new flags before it is added to the
                            // adapter.
                            save()
                            fragment.adapter?.addItem(this)
                        }
                    }
                }

                // Only the first bonus product code is shown in the header.
                Produto.get(
                    "codigo = ?",
                    with(fragment) { oferta.listCodigoProdutosBoni }[0]
                )
                    .apply {
                        fragment.requireView()
                            .findViewById<TextView>(R.id.produto_titulo).text =
                            this.descricao
                        fragment.requireView()
                            .findViewById<TextView>(R.id.marca).text = this.marca

                        // The label comes from a string resource filled with the product's
                        // bonified price.
                        fragment.requireView().findViewById<TextView>(R.id.preco_antigo_produto).text =
                            fragment.getString(
                                R.string.view_ofertamanualfragment_preco_label,
                                ProdutoUtils.getPrecoBonificado(this)
                            )

                        // The image request carries the headers returned by
                        // Security.autenticarFtp. The placeholder shows while loading, and the
                        // fallback shows when the load model is null.
                        Glide.with(fragment.requireContext())
                            .load(
                                GlideUrl(
                                    this.urlImagem,
                                    Security.autenticarFtp() as Headers
                                )
                            )
                            .apply(
                                RequestOptions().apply {
                                    fallback(R.drawable.image_placeholder)
                                    placeholder(R.drawable.image_placeholder)
                                }
                            )
                            .into(
                                fragment.requireView().findViewById<ImageView?>(R.id.foto_produto))

                        // Brand clicks are handled by a separate listener that receives this
                        // product and the fragment.
                        fragment.requireView().findViewById<TextView>(R.id.marca)
                            .setOnClickListener(OfertaNormalFragmentCarregarProdutosSpecialInlinedLetLambda4x1x1(this, fragment))
                    }

                fragment.requireView()
                    .findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

                // The percentage string is parsed as a float and truncated toward zero, so "42.9"
                // sets progress 42.
                fragment.requireView()
                    .findViewById<ProgressBar>(R.id.progresso_ativacao)?.progress =
                    java.lang.Float.parseFloat(oferta.percentualBoni).toInt()
            }
            // This runs whenever the view exists, even when oferta is null.
            fragment.hideProgressAnimation()
        }
    }
}
