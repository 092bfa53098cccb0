/*
 * Binds one offer product row: prices, brand, title, quantity field and photo come from the
 * Produto, and the buttons change the quantity, write it to the cart through ProdutoUtils, re-read
 * the matching CampanhaAtivada and refresh the row total. A quantity change needs cadastrado to
 * pass and, for each step, the delivery check in disponibilidadeEntrega; an unregistered user is
 * sent to confirmarCompletude instead. The re-read campaign sits in one AtomicReference shared by
 * the plus and minus listeners and the editor-action closure. The activity must be a
 * MainActivityMenu for the unregistered path and a FragmentActivity for the notify button.
 */
package sb.exalla.view.viewholders

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import java.util.concurrent.atomic.AtomicReference
import sb.exalla.R
import sb.exalla.model.CampanhaAtivada
import sb.exalla.model.ItemPedido
import sb.exalla.model.Produto
import sb.exalla.utils.ProdutoUtils
import sb.exalla.view.dialogs.DetalhesProdutoDialog
import sb.exalla.view.dialogs.FotosProdutoDialog
import sb.exalla.view.menu.MainActivityMenu

class ProdutosOfertaNormalViewHolder(itemView: View) : BaseOfertaViewHolder(itemView) {
    /**
     * Returns the flag from ProdutoUtils unchanged; when it is false it also shows a
     * non-cancelable dialog with only an OK button, so callers just skip the change.
     */
    internal fun disponibilidadeEntrega(activity: Activity): Boolean {
        val disponivel : Boolean = ProdutoUtils.disponibilidadeEntrega()
        if( !disponivel ) {
            //Alert Dialog to fail the add to cart operation
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity, R.style.MaterialDialog)
            builder.setTitle(R.string.msg_atencao_title)
                .setMessage(ProdutoUtils.entregaMessage())
                .setCancelable(false)
            builder.setNeutralButton(R.string.ok, null).create().show()
        }
        return disponivel
    }

    @SuppressLint("SetTextI18n")
    @Suppress("DEPRECATION")
    fun setItem(
        produto: Produto,
        carregarProdutosMarca: (String) -> Unit,
        selecionarProduto: () -> Unit,
        activity: Activity,
        oferta: CampanhaAtivada?
    ) {
        // Null when the product is not yet in the order; then the detail dialog uses the product's
        // own code and the field shows the default quantity.
        val itemPedido: ItemPedido? = ProdutoUtils.getProdutoAsItemPedido(produto.codigo)
        // Starts as the offer passed in; each cart write replaces it with a fresh database lookup.
        val objOferta = AtomicReference<CampanhaAtivada?>(oferta)

        val context = itemView.context

        precoOriginalProduto.text = ProdutoUtils.getTextoPrecoBase(produto, context)

        novoPrecoProduto.text = ProdutoUtils.getTextoPrecoBonificado(produto, context)

        marca.text = produto.marca
        produtoTitulo.text = produto.descricao


        produtoTitulo.setOnClickListener {
            //Abrir modal para apresentar detalhes do produto
            DetalhesProdutoDialog(activity, itemPedido?.codigo ?: produto.codigo).show()
        }

        if (itemPedido != null) {
            // Converted with toInt so the field shows a whole count.
            quantidadeProduto.setText(itemPedido.quantidade.toInt().toString())
        } else {
            quantidadeProduto.setText(context.getString(R.string.quantidade_produto_padrao))
        }

        marca.setOnClickListener {
            val codigoMarca: String
            codigoMarca = produto.codigo
            carregarProdutosMarca(codigoMarca)
        }

        // The starting total comes from the cart's current line for this product, or 0 when there
        // is no such line or itensPedido is null.
        val quantidade =
            carrinhoCompras.pedido.itensPedido?.find { it.codigo == produto.codigo }?.quantidade

        atualizarTotalProduto(produto, quantidade ?: 0)
        addUnidade.setOnClickListener {
            if (cadastrado(activity)) {
                // An empty field is reset to the default text first, so the parse below does not
                // get empty text.
                if (quantidadeProduto.text.isEmpty()) {
                    quantidadeProduto.setText(this.context.getString(R.string.quantidade_produto_padrao))
                }
                if ( disponibilidadeEntrega(activity)) {
                    // The field is updated before the cart write, which reads the value back from
                    // it; for example 3 becomes 4 and 4 is written.
                    quantidadeProduto.setText(
                        (quantidadeProduto.text.toString().toInt() + 1).toString()
                    )
                    // Click listeners already run on the UI thread, so this block runs at once,
                    // before selecionarProduto.
                    activity.runOnUiThread {
                        ProdutoUtils.adicionarProdutoAoCarrinho(produto, quantidadeProduto.text.toString().toInt())
                        // Re-reads the campaign by the offer's activating and bonus product codes
                        // so quantPedBoni reflects the cart change.
                        objOferta.set(CampanhaAtivada.get(
                            "codigoProdAtiv = ? and codigoProdBoni = ?",
                            oferta?.codigoProdAtiv ?: "",
                            oferta?.codigoProdBoni ?: ""
                        ))

                        // Checks the offer passed in, not the refreshed one; with tipoCampanha
                        // "X", a null lookup or a null quantPedBoni the product is left unchanged.
                        if (oferta?.tipoCampanha != "X") {
                            objOferta.get()?.quantPedBoni?.let {
                                produto.quantidadeBonificado = it.toInt()
                                produto.save()
                            }
                        }
                        atualizarTotalProduto(produto, quantidadeProduto.text.toString().toInt())
                    }
                    selecionarProduto()
                }
            } else {
                (activity as MainActivityMenu).confirmarCompletude()
            }
        }

        remUnidade.setOnClickListener {
            if (cadastrado(activity)) {
                if (quantidadeProduto.text.isEmpty()) {
                    quantidadeProduto.setText(this.context.getString(R.string.quantidade_produto_padrao))
                }
                // Stops at 0; thanks to the short-circuit, the delivery check and its dialog only
                // run when the count is above 0.
                if (quantidadeProduto.text.toString().toInt() > 0 && disponibilidadeEntrega(activity)) {
                    quantidadeProduto.setText(
                        (quantidadeProduto.text.toString().toInt() - 1).toString()
                    )
                    activity.runOnUiThread {
                        ProdutoUtils.adicionarProdutoAoCarrinho(produto, quantidadeProduto.text.toString().toInt())
                        objOferta.set(CampanhaAtivada.get(
                            "codigoProdAtiv = ? and codigoProdBoni = ?",
                            oferta?.codigoProdAtiv ?: "",
                            oferta?.codigoProdBoni ?: ""
                        ))
                        if (oferta?.tipoCampanha != "X") {
                            objOferta.get()?.quantPedBoni?.let {
                                produto.quantidadeBonificado = it.toInt()
                                produto.save()
                            }
                        }
                        atualizarTotalProduto(produto, quantidadeProduto.text.toString().toInt())
                    }
                    selecionarProduto()
                }
            } else {
                (activity as MainActivityMenu).confirmarCompletude()
            }
        }
        // avisame returns a Job in the activity's lifecycleScope; when it finishes, normally, with
        // an error or cancelled, the button text is toggled back on the UI thread.
        avisameBtn.setOnClickListener {
            ProdutoUtils.avisame(
                produto,
                (activity as FragmentActivity).lifecycleScope
            ).invokeOnCompletion {
                activity.runOnUiThread {
                    toggleAvisarBtnTxt(avisameBtn)
                }
            }
        }

        // Gets the same holder, product, shared reference and original offer as the buttons, so
        // all three paths see the latest lookup.
        quantidadeProduto.setOnEditorActionListener(
            ProdutosOfertaNormalViewHolderSetItemClosure7(
                this,
                activity,
                produto,
                objOferta,
                oferta,
                selecionarProduto
            )
        )
        // The GlideUrl carries the headers from entityLoader.autenticarFtp() with the image
        // request.
        Glide.with(itemView.context)
            .load(GlideUrl(produto.urlImagem, entityLoader.autenticarFtp()))
            .apply(requestOptions)
            .into(fotoProduto)

        fotoProduto.setOnClickListener {
            FotosProdutoDialog(itemView.context, produto).show()
        }
    }
}
