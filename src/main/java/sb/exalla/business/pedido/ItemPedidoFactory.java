/*
 * Creates an ItemPedido for a produto; CarrinhoCompras saves it and appends it to the order.
 */
package sb.exalla.business.pedido;

import sb.exalla.model.ItemPedido;
import sb.exalla.model.Pedido;
import sb.exalla.model.Produto;

public interface ItemPedidoFactory {
    ItemPedido create(CarrinhoCompras carrinhoCompras, Pedido pedido, Produto produto) throws Exception;
}
