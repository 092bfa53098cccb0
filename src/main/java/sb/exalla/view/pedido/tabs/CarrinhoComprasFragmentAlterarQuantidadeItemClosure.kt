/*
 * When the quantity dialog closes, this writes the new quantity onto every matching item of the
 * cart's order and saves each one locally. It then starts an IO coroutine that shows the refresh
 * spinner and sends any pending items to the server. If sending throws a RuntimeException, the
 * dialog's item gets its earlier quantity back. Whether sending succeeds or fails, the cart list
 * is reloaded afterwards.
 */
package sb.exalla.view.pedido.tabs

import android.content.DialogInterface
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sb.exalla.R
import sb.exalla.custom.behavior.EnviarItemPedidoBehavior
import sb.exalla.model.ItemPedido
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.view.dialogs.EditarQuantidadeItemDialog

class CarrinhoComprasFragmentAlterarQuantidadeItemClosure internal constructor(private val fragment: CarrinhoComprasFragment, private val itemPedido: ItemPedido, private val editarQuantidadeItemDialog: EditarQuantidadeItemDialog) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface) {
        // This is read before the loop below, so a failed send can roll the dialog's item back to
        // it.
        val quantidadeItemAnterior = itemPedido.quantidade
        val pedido = fragment.carrinhoCompras.pedido
        val itensPedido = pedido.itensPedido
        for (item in itensPedido) {
            // Cart item codes carry an 'S'/'N' suffix marking bonus items; strip it to match the order item
            if (item.codigo == itemPedido.codigo.replace("[S|N]".toRegex(), "")) {
                item.alterado = true
                item.quantidade = editarQuantidadeItemDialog.quantidadeItem
                item.save(false)
            }
        }

        // The exception handler gets two callbacks: one calls alterarQuantidadeItem again with
        // this same item, and the other is empty.
        fragment.lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(fragment.requireActivity(),  { fragment.alterarQuantidadeItem(itemPedido) }, { })) {
            // View work is posted to the main thread because this block runs on Dispatchers.IO.
            fragment.activity?.runOnUiThread {
                val layout = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                layout.isRefreshing = true
            }

            try {
                if (fragment.carrinhoCompras.containsItensParaEnviar()) {
                    EnviarItemPedidoBehavior(fragment.carrinhoCompras).enviarItemPedidoWeb()
                }

                fragment.activity?.runOnUiThread {
                    Snackbar.make(fragment.activity?.findViewById<View>(android.R.id.content) ?: throw NullPointerException(), R.string.view_carrinhocompras_editar_dialog_edit_sucesso_msg, BaseTransientBottomBar.LENGTH_SHORT).show()
                }
            } catch (e: RuntimeException) {
                e.printStackTrace()
                // Only the dialog's item is restored here; the items changed in the loop above
                // keep the new quantity.
                itemPedido.quantidade = quantidadeItemAnterior
                itemPedido.save(false)
            }
        }.invokeOnCompletion {
            // Completion handlers run after both normal and exceptional completion, and not always
            // on the main thread, so the reload is posted there.
            fragment.activity?.runOnUiThread { fragment.carregarItensCarrinho(true) }
        }
    }
}
