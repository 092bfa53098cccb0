/*
 * Handles the keyboard's done action on a product's quantity field in a scaled-offer list row. If
 * the user is registered, an empty quantity is first filled with the default text. Then, if
 * delivery is available, the product and the parsed quantity go to selecionarProduto, and
 * ProdutosOfertaEscalonadaViewHolderSetItemClosure6x1 is attached to run when that Job completes.
 * Otherwise the quantity is reset and a non-cancelable alert is shown. Unregistered users trigger
 * confirmarCompletude on the activity, which is cast to MainActivityMenu.
 */
package sb.exalla.view.viewholders

import android.app.Activity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import kotlinx.coroutines.Job

import sb.exalla.R
import sb.exalla.model.CampanhaAtivada
import sb.exalla.model.Produto
import sb.exalla.utils.ProdutoUtils
import sb.exalla.view.menu.MainActivityMenu

internal class ProdutosOfertaEscalonadaViewHolderSetItemClosure6(
    val holder: ProdutosOfertaEscalonadaViewHolder,
    val activity: Activity,
    val selecionarProduto: (Produto, Int) -> Job,
    val produto: Produto,
    val objOferta: CampanhaAtivada?
) : TextView.OnEditorActionListener {

    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                if (holder.cadastrado(activity)) {
                    // Filling in the default here means the toInt call below never sees empty
                    // text.
                    if (holder.quantidadeProduto.text.isEmpty()) {
                        holder.quantidadeProduto.setText(
                            holder.context.getString(R.string.quantidade_produto_padrao)
                        )
                    }
                    if (ProdutoUtils.disponibilidadeEntrega()) {
                        selecionarProduto.invoke(
                            produto,
                            holder.quantidadeProduto.text.toString().toInt()
                        ).invokeOnCompletion(ProdutosOfertaEscalonadaViewHolderSetItemClosure6x1(this))
                    }
                    else {
                        holder.quantidadeProduto.setText(
                            holder.context.getString(R.string.quantidade_produto_padrao)
                        )
                        val builder = AlertDialog.Builder(activity, R.style.MaterialDialog)
                        builder.setTitle(R.string.msg_atencao_title)
                        builder.setMessage(ProdutoUtils.entregaMessage()).setCancelable(false)
                        builder.setNeutralButton(R.string.ok, null)
                            .create()
                            .show()
                    }
                }
                else {
                    (activity as MainActivityMenu).confirmarCompletude()
                }
                // Returning true marks the done action as consumed, while any other action returns
                // false so that default handling still runs.
                true
            }
            else -> false
        }
    }

}
