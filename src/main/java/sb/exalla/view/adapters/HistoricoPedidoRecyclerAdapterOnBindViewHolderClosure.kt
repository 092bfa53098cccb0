/*
 * Handles a click on an order history row's options control by showing a popup menu anchored to
 * the holder's opcoes view. The menu is chosen by the order's status text, and each item leads to
 * a confirmation dialog that calls back into the adapter for the captured order.
 */
package sb.exalla.view.adapters

import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu

import sb.exalla.R
import sb.exalla.model.Pedido_cadastrado
import sb.exalla.view.viewholders.HistoricoPedidoViewHolder

/**
 * Captures the adapter, holder and order at bind time, so a click acts on the order the row showed
 * when it was bound.
 */
internal class HistoricoPedidoRecyclerAdapterOnBindViewHolderClosure(
        private val adapter: HistoricoPedidoRecyclerAdapter,
        private val holder: HistoricoPedidoViewHolder,
        private val pedidoCadastrado: Pedido_cadastrado
) : View.OnClickListener {

    override fun onClick(view: View?) =
            PopupMenu(adapter.activity, holder.opcoes).also { popupmenu ->
                if (pedidoCadastrado.descricao_situacao_pedido == "Em Orcamento") {
                    // Only an exact, case-sensitive match of "Em Orcamento" gets the remove menu;
                    // any other status, including null, gets the duplicate menu.
                    popupmenu.menuInflater.inflate(R.menu.menu_remover, popupmenu.menu)
                } else {
                    popupmenu.menuInflater.inflate(R.menu.menu_duplicar, popupmenu.menu)
                }

            }.apply {
                // Returning true marks the item as handled; any other item id returns false to
                // report it as unhandled.
                setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.duplicar_action -> {
                            // Duplication happens only after the user confirms with the positive
                            // button; the negative button just closes the dialog.
                            AlertDialog.Builder(adapter.activity, R.style.MaterialDialog).also {
                                it.setPositiveButton(R.string._confirm_yes) { _, _ ->
                                    adapter.duplicarPedido(pedidoCadastrado)
                                }
                                it.setNegativeButton(R.string.confirm_no, null)
                                it.setTitle(R.string.msg_atencao_title)
                                it.setMessage(R.string.view_historicopedidofragment_duplicar_alerta_msg)
                                it.create()
                            }.show()
                            true
                        }
                        R.id.remover_action -> {
                            // Rechecks the status, so a remove item reached for an order that is
                            // not open only shows an informational dialog and removes nothing.
                            if (pedidoCadastrado.descricao_situacao_pedido == "Em Orcamento") {
                                AlertDialog.Builder(adapter.activity, R.style.MaterialDialog).apply {
                                    setTitle(R.string.alerta_generico_titulo)
                                    setMessage(R.string.confirm_cancelar_pedido)
                                    setPositiveButton(R.string.confirm_yes) {_,_ ->
                                        adapter.removerOrcamento(pedidoCadastrado)
                                    }
                                    setNegativeButton(R.string.confirm_no, HistoricoPedidoRecyclerAdapterOnBindViewHolderClosure1x1x2)
                                }.create().show()
                            } else {
                                AlertDialog.Builder(adapter.activity, R.style.MaterialDialog).apply {
                                    setTitle(R.string.alerta_generico_titulo)
                                    setMessage(R.string.remover_orcamento_fechado)
                                    setNeutralButton(R.string.ok, null)
                                }.create().show()
                            }
                            true
                        }
                        else -> false
                    }
                }
            }.show()


}
