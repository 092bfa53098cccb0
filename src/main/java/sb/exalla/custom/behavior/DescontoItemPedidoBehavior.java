/*
 * On each quantity change of an item, recomputes the item's discount as its box unit price minus
 * its sale unit price, rounded with Financier.round4d. The flag is set and cleared within one
 * call, so other property changes leave the discount as it was.
 */
package sb.exalla.custom.behavior;

import sb.exalla.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.exalla.business.pedido.CarrinhoCompras;
import sb.exalla.business.pedido.support.Financier;
import sb.exalla.model.ItemPedido;
import sb.exalla.model.Pedido;

import ixvaria.bean.PropertyChangeEvent;

public class DescontoItemPedidoBehavior extends AbstractCarrinhoComprasBehavior {

    private static final String LOG = "DescontoItemPedidoBehavior";
    private boolean alteradoPrecoUnitarioVenda = false;

    @Override
    public void aoMudarPropriedadeItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido, PropertyChangeEvent propertyChangeEvent) {

        if (propertyChangeEvent.getPropertyName().equals("quantidade")) {
            alteradoPrecoUnitarioVenda = true;
        }

        if (alteradoPrecoUnitarioVenda == true) {
            // Example: a box price of 10.00 and a sale price of 8.50 give a discount of 1.5. A
            // sale price above the box price gives a negative value.
            itemPedido.setValor_desconto(Financier.round4d(itemPedido.getPreco_unitario_caixa() - itemPedido.getPreco_unitario_venda()));
            alteradoPrecoUnitarioVenda = false;
        }

    }

    @Override
    public void aoDepoisFinalizarEdicaoItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) {

    }
}
