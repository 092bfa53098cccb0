/*
 * Cart behaviour that blocks the placeholder payment condition
 * CarregarExtrasDefaultBehavior.CODIGO_CONDICAO_PAGAMENTO_PADRAO once the order has items. If the
 * order's condition property changes to that value while items exist, it restores the previous
 * value and throws CondicaoPagamentoException. If an item's quantity changes while the order still
 * holds that value, it throws the same exception.
 */
package sb.exalla.custom.behavior;

import sb.exalla.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.exalla.business.pedido.CarrinhoCompras;
import sb.exalla.custom.Exception.CondicaoPagamentoException;
import sb.exalla.model.AppContext;
import sb.exalla.model.ItemPedido;
import sb.exalla.model.Pedido;

import ixvaria.bean.PropertyChangeEvent;

public class AlterarCondicaoPagamentoBehavior extends AbstractCarrinhoComprasBehavior {

    AppContext appContext = AppContext.getFirst();

    @Override
    public void aoMudarPropriedadePedido(CarrinhoCompras carrinho, Pedido pedido, PropertyChangeEvent propertyChangeEvent) throws Exception {

        if( propertyChangeEvent != null && propertyChangeEvent.getPropertyName().equals("CondicaoPagamento_codigo") ) {

            if( pedido.getItensPedido().size() > 0 ) {

                if( carrinho.getPedido().getCondicaoPagamento_codigo().equals(CarregarExtrasDefaultBehavior.CODIGO_CONDICAO_PAGAMENTO_PADRAO) ) {
                    // Rolls back to the old value before throwing, so the order does not keep the
                    // placeholder. Because the old value goes through String.valueOf, a null old
                    // value is stored as the text "null".
                    carrinho.getPedido().setCondicaoPagamento_codigo(String.valueOf(propertyChangeEvent.getOldValue()));
                    throw new CondicaoPagamentoException(CondicaoPagamentoException.CONDICAO_PAGAMENTO_PADRAO);

                }

                if( !propertyChangeEvent.getOldValue().equals(propertyChangeEvent.getNewValue()) ) {
                }

            }

        }

    }

    @Override
    public void aoMudarPropriedadeItemPedido(CarrinhoCompras carrinho, Pedido pedido, ItemPedido itemPedido, PropertyChangeEvent propertyChangeEvent) throws Exception {

        if( propertyChangeEvent != null ) {
            if( propertyChangeEvent.getPropertyName().equals("quantidade") ) {
                if( carrinho.getPedido().getCondicaoPagamento_codigo().equals(CarregarExtrasDefaultBehavior.CODIGO_CONDICAO_PAGAMENTO_PADRAO) )
                    throw new CondicaoPagamentoException(CondicaoPagamentoException.CONDICAO_PAGAMENTO_PADRAO);
            }
        }

    }

}
