/*
 * Confirm handler for the payment-condition dialog. If the spinner's choice maps to the order's
 * current code, it only reloads and closes. If the choice differs and the order has items, it runs
 * AoSelecionarOpcaoConfirmacaoTask with the current code kept for rollback. If the order is empty,
 * it sets the new code locally with no web call.
 */
package sb.exalla.view.pedido.tabs

import android.app.Dialog
import android.view.View
import android.widget.Spinner
import sb.exalla.model.CondicaoPagamento

class CampanhaCollectionAoSelecionarOpcaoClosure(val collection: CampanhaCollection, val spinner: Spinner, val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {

        val condicaoPagamento_codigo = collection.carrinhoCompras!!.pedido.condicaoPagamento_codigo
        if(CondicaoPagamento.get("descricao = ?", spinner.selectedItem).codigo  != condicaoPagamento_codigo) {
            // Propagation is switched off here, and every changed-code path switches it back on,
            // including both outcomes of the task.
            collection.carrinhoCompras!!.pedido.desativarPropagacaoMudancas()

            if (collection.carrinhoCompras!!.pedido.itensPedido.count() > 0) {
                collection.runAsync(AoSelecionarOpcaoConfirmacaoTask(this, condicaoPagamento_codigo))
            } else {
                collection.carrinhoCompras!!.pedido.condicaoPagamento_codigo = CondicaoPagamento.get("descricao = ?", spinner.selectedItem).codigo
                collection.carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
                collection.reloadCollection()
                dialog.dismiss()
            }
        } else {
            collection.reloadCollection()
            dialog.dismiss()
        }


    }

}
