/*
 * Creates a new Pedido, which iniciarNovoPedido saves and then loads by UID.
 */
package sb.exalla.business.pedido;

import sb.exalla.model.Pedido;

public interface PedidoFactory {
    Pedido create(CarrinhoCompras carrinhoCompras) throws Exception;
}
