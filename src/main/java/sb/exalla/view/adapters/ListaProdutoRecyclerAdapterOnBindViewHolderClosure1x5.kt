/*
 * Reacts to a click for the bound product. When MainActivityMenu.cadastroPendente reports the
 * logged user's session cliente as pending, confirmarCompletude runs instead. Otherwise
 * ProdutoUtils.avisame runs in the activity's lifecycleScope. Once that job finishes, the
 * product's avisame flag is reset from the button label and its row is redrawn.
 */
package sb.exalla.view.adapters

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.model.Cliente
import sb.exalla.model.Produto
import sb.exalla.utils.ProdutoUtils
import sb.exalla.view.menu.MainActivityMenu

class ListaProdutoRecyclerAdapterOnBindViewHolderClosure1x5 (
    val binding: ListaProdutoBinding,
    val produto: Produto
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if ((binding.adapter.activity as MainActivityMenu).cadastroPendente(
                SBApplication.getIocContainer().get("authHandler").let {
                    (it as ExallaAuthHandler).loggedUser
                }?.session?.get("cliente") as Cliente
            )
        )
            binding.adapter.activity.confirmarCompletude()
        else {
            ProdutoUtils.avisame(produto, (binding.adapter.activity as LifecycleOwner).lifecycleScope)
                .invokeOnCompletion {
                    // The completion handler can run on whichever thread finishes the job, so view
                    // reads and adapter calls are posted to the UI thread.
                    binding.adapter.activity.runOnUiThread {
                        // the flag is off while the button still shows the "notify me" label
                        val aviseme = binding.holder.btnAviseme.text != binding.holder.itemView.context.getString(R.string.view_produtoscatalogofragment_btn_aviseme)
                        val index = binding.adapter.listaProduto.indexOf(produto)
                        // indexOf gives -1 when the product is no longer in listaProduto, and then
                        // nothing is changed.
                        if (index >= 0) {
                            binding.adapter.listaProduto[index].avisame = aviseme
                            binding.adapter.notifyItemChanged(index)
                        }
                    }
                }
        }
    }

}
