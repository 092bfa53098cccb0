/*
 * After order editing starts, deletes every CampanhaAtivada record, sets the order's Pre_orcamento
 * to an empty string and saves the order.
 */
package sb.exalla.custom.behavior;

import sb.exalla.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.exalla.business.pedido.CarrinhoCompras;
import sb.exalla.model.CampanhaAtivada;
import sb.exalla.model.Pedido;

public class InicializadorPedidoBehavior extends AbstractCarrinhoComprasBehavior {
    @Override
    public void aoDepoisIniciarEdicaoPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) {
        CampanhaAtivada.deleteAll();
        pedido.setPre_orcamento("");
        pedido.save();
    }

}
