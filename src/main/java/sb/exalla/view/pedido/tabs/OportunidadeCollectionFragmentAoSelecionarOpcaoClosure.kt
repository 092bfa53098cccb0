package sb.exalla.view.pedido.tabs

import android.content.DialogInterface
import sb.exalla.view.dialogs.InformacoesPagamentoDialog

/**
 * OnDismiss listener para quando o dialog de seleção de condição de pagamento seja fechado.
 *
 */
internal class OportunidadeCollectionFragmentAoSelecionarOpcaoClosure(val fragment: OportunidadeCollectionFragment, val infPagDialog: InformacoesPagamentoDialog) : DialogInterface.OnDismissListener {
    /**
     * Nothing happens when the dialog was cancelled. Propagation is switched off before any
     * change, then back on, either here or in AlterarCondicaoPagamentoTask.
     */
    override fun onDismiss(di: DialogInterface?) {

        if(!infPagDialog.cancelled()) {
            var condicaoAntiga = fragment.carrinhoCompras!!.pedido.condicaoPagamento_codigo

            //se a condição de pagamento foi selecionada e foi diferente da que estava antes
            if (infPagDialog.condicaoPagamentoCodigo != condicaoAntiga) {
                // desativa propagação de mudanças
                fragment.carrinhoCompras!!.pedido.desativarPropagacaoMudancas()
                // Se o carrinho já tiver algum item envia a requisição de mudança de condição
                // de pagamento pra oportunidade na web
                if (fragment.carrinhoCompras!!.pedido.getItensPedido().size > 0) {
                    fragment.runAsync(AlterarCondicaoPagamentoTask(this, condicaoAntiga))
                } else {
                    // caso contrário muda a condição de pagamento do pedido
                    fragment.carrinhoCompras!!.pedido.condicaoPagamento_codigo = infPagDialog.condicaoPagamentoCodigo
                    // reativa a propagação de mudanças
                    fragment.carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
                }
            }
            fragment.reloadCollection()
        }
    }
}
