/*
 * Fills one offer row from a product and wires its controls. setItem reads the order item, if one
 * exists, to show the current quantity and total. The plus and minus buttons change the quantity
 * text and pass the new value to selecionarProduto. When the returned Job finishes, the row copies
 * the offer's bonus quantity into the product, saves it and refreshes the total on the UI thread.
 * Typing in the quantity field is handled the same way through
 * ProdutosOfertaEscalonadaViewHolderSetItemClosure6.
 */
package sb.exalla.view.viewholders

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import kotlinx.coroutines.Job
import sb.exalla.R
import sb.exalla.model.CampanhaAtivada
import sb.exalla.model.Produto
import sb.exalla.utils.ProdutoUtils
import sb.exalla.view.dialogs.DetalhesProdutoDialog
import sb.exalla.view.dialogs.FotosProdutoDialog
import sb.exalla.view.menu.MainActivityMenu

class ProdutosOfertaEscalonadaViewHolder(itemView: View) : BaseOfertaViewHolder(itemView) {

    fun setItem(
        produto: Produto,
        carregarProdutosMarca: (codigo: String) -> Unit,
        selecionarProduto: (produto: Produto, qty: Int) -> Job,
        activity: Activity,
        objOferta: CampanhaAtivada?
    ) {
        // A null result means the product is not in the order yet, so the field and the total both
        // start from 0.
        val itemPedido = ProdutoUtils.getProdutoAsItemPedido(produto.codigo)

        precoOriginalProduto.text = ProdutoUtils.getTextoPrecoBase(produto, itemView.context)
        novoPrecoProduto.text = ProdutoUtils.getTextoPrecoBonificado(produto, itemView.context)
        marca.text = produto.marca
        produtoTitulo.text = produto.descricao
        // A null product code is passed to the details dialog as "0".
        produtoTitulo.setOnClickListener { DetalhesProdutoDialog(activity, produto.codigo ?: "0").show() }

        quantidadeProduto.setText((itemPedido?.quantidade ?: 0).toString())

        marca.setOnClickListener {
            carregarProdutosMarca(produto.codigo)
        }

        atualizarTotalProduto(produto, (itemPedido?.quantidade ?: 0))

        addUnidade.setOnClickListener {
            // If cadastrado is false, the activity is cast to MainActivityMenu, so this row must
            // be hosted by that activity type.
            if (cadastrado(activity)) {
                // The field is reset to the default text first, because toInt on an empty string
                // would throw.
                if (quantidadeProduto.text.isEmpty()) {
                    quantidadeProduto.setText(context.getString(R.string.quantidade_produto_padrao))
                }
                if (ProdutoUtils.disponibilidadeEntrega()) {
                    // For example, "3" becomes "4", and 4 is the quantity sent to
                    // selecionarProduto.
                    quantidadeProduto.setText((quantidadeProduto.text.toString().toInt() + 1).toString())
                    selecionarProduto(
                        produto, quantidadeProduto.text.toString().toInt()
                    ).invokeOnCompletion {
                        // The completion handler can run on whichever thread finishes the Job, so
                        // the view updates are posted to the UI thread.
                        activity.runOnUiThread {
                            objOferta?.let {
                                if (it.tipoCampanha != "X") {
                                    // The bonus quantity is saved only when the campaign type is
                                    // not "X". The total is still refreshed whenever an offer is
                                    // present, and with no offer nothing is updated.
                                    produto.quantidadeBonificado = it.quantPedBoni.toInt()
                                    produto.save()
                                }
                                // The quantity is read again from the field at completion time, so
                                // any change made while the Job ran is included.
                                atualizarTotalProduto(
                                    produto,
                                    quantidadeProduto.text.toString().toInt()
                                )
                            }
                        }
                    }
                } else {
                    // If delivery is unavailable, the quantity stays as it was and a dialog that
                    // cannot be cancelled explains why.
                    val builder = AlertDialog
                        .Builder(activity, R.style.MaterialDialog)
                    builder.setTitle(R.string.msg_atencao_title)
                    builder.setMessage(ProdutoUtils.entregaMessage()).setCancelable(false)
                    builder.setNeutralButton(R.string.ok, null).create().show()
                }
            } else {
                (activity as MainActivityMenu).confirmarCompletude()
            }
        }

        remUnidade.setOnClickListener {
            if (cadastrado(activity)) {
                if (quantidadeProduto.text.isEmpty()) {
                    quantidadeProduto.setText(context.getString(R.string.quantidade_produto_padrao))
                }
                // At 0 a click does nothing, so the quantity never goes below zero and no
                // selection call is made.
                if (quantidadeProduto.text.toString().toInt() > 0) {
                    quantidadeProduto.setText((quantidadeProduto.text.toString().toInt() - 1).toString())
                    selecionarProduto(
                        produto, quantidadeProduto.text.toString().toInt()
                    ).invokeOnCompletion {
                        activity.runOnUiThread {
                            objOferta?.let {
                                if (it.tipoCampanha != "X") {
                                    produto.quantidadeBonificado = it.quantPedBoni.toInt()
                                    produto.save()
                                }
                                atualizarTotalProduto(
                                    produto,
                                    quantidadeProduto.text.toString().toInt()
                                )
                            }
                        }
                    }
                }
            } else {
                (activity as MainActivityMenu).confirmarCompletude()
            }
        }

        avisameBtn.setOnClickListener {
            // The activity must be a FragmentActivity to supply lifecycleScope. The button text
            // toggles once the request Job finishes.
            ProdutoUtils.avisame(produto, (activity as FragmentActivity).lifecycleScope).invokeOnCompletion {
                activity.runOnUiThread { toggleAvisarBtnTxt(avisameBtn) }
            }
        }

        // The listener receives this holder together with the same activity, callback, product and
        // offer that the buttons use.
        quantidadeProduto.setOnEditorActionListener(
            ProdutosOfertaEscalonadaViewHolderSetItemClosure6(this, activity, selecionarProduto, produto, objOferta)
        )

        Glide
            .with(itemView.context)
            .load(GlideUrl(produto.urlImagem, entityLoader.autenticarFtp()))
            .apply(requestOptions)
            .into(fotoProduto)
        fotoProduto.setOnClickListener { FotosProdutoDialog(itemView.context, produto).show() }
    }
}
