/*
 * Handles the keyboard Done action on a product's quantity field. For a registered user, an empty
 * quantity becomes the default. If delivery is available, the closure posts its x1 runnable to the
 * UI thread and calls selecionarProduto; otherwise the quantity is reset to the default. An
 * unregistered user is sent to confirmarCompletude.
 */
package sb.exalla.view.viewholders

import android.app.Activity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import java.util.concurrent.atomic.AtomicReference
import sb.exalla.R
import sb.exalla.model.CampanhaAtivada
import sb.exalla.model.Produto
import sb.exalla.view.menu.MainActivityMenu

class ProdutosOfertaNormalViewHolderSetItemClosure7(
    val holder: ProdutosOfertaNormalViewHolder, val activity: Activity,
    val produto: Produto, val objOferta: AtomicReference<CampanhaAtivada?>, val oferta: CampanhaAtivada?,
    val selecionarProduto: () -> Unit) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if(actionId == EditorInfo.IME_ACTION_DONE){
            if(holder.cadastrado(activity)){
                if(holder.quantidadeProduto.text.isEmpty()){
                    holder.quantidadeProduto.setText(holder.context.getString(R.string.quantidade_produto_padrao))
                }
                if(holder.disponibilidadeEntrega(activity)){
                    activity.runOnUiThread(ProdutosOfertaNormalViewHolderSetItemClosure7x1(this))

                    selecionarProduto()
                }else{
                    holder.quantidadeProduto.setText(holder.context.getString(R.string.quantidade_produto_padrao))
                }
            }else{
                // This cast throws ClassCastException when the activity is not a MainActivityMenu.
                activity as MainActivityMenu

                activity.confirmarCompletude()
            }

            // Returning true consumes Done; any other action returns false and keeps its default
            // handling.
            return true
        }

        return false
    }
}
