/*
 * Throws ItensPedidoVazioException to refuse saving an order with no items. When editing of the
 * order ends, it sets the cart's editandoPedido extra back to false if that key is present.
 */
package sb.exalla.custom.behavior;

import sb.exalla.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.exalla.business.pedido.CarrinhoCompras;
import sb.exalla.business.pedido.support.Exceptions.ItensPedidoVazioException;
import sb.exalla.model.ItemPedido;
import sb.exalla.model.Pedido;

import ixvaria.bean.PropertyChangeEvent;

public class SalvarPedidoBehavior extends AbstractCarrinhoComprasBehavior{

    @Override
    public void aoAntesSalvarPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception {

        // An empty item set blocks the save, and the exception goes up to whatever runs the save
        // hooks.
        if(pedido.getItensPedido().size()==0){
            throw new ItensPedidoVazioException (": Nenhum Produto selecionado");
        }

    }

    @Override
    public void aoMudarPropriedadeItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido, PropertyChangeEvent propertyChangeEvent) throws Exception {
        super.aoMudarPropriedadeItemPedido(carrinhoCompras, pedido, itemPedido, propertyChangeEvent);
    }

    @Override
    public void aoDepoisFinalizarEdicaoPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) {

        // Rewrites the key only when it is already present, so a cart that never set it gains no
        // new entry.
        if( ! carrinhoCompras.getExtra().isEmpty() && carrinhoCompras.getExtra().containsKey("editandoPedido")){
            carrinhoCompras.getExtra().put("editandoPedido", false);
        }
    }

}
