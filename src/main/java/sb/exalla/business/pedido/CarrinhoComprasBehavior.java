/*
 * Declares the hooks CarrinhoCompras calls around each step of editing an order and its items, in
 * the order the behaviors were added. A before/after pair brackets a step; for the persisting
 * steps both run inside one staff transaction, so an exception from either leaves the transaction
 * unmarked as successful. The property hooks receive each change to the order or the current item
 * while it is being edited.
 */
package sb.exalla.business.pedido;

import sb.core.bean.SBBean;
import sb.exalla.model.ItemPedido;
import sb.exalla.model.Pedido;
import sb.exalla.model.Produto;

import ixvaria.bean.PropertyChangeEvent;
import ixvaria.bean.PropertyVetoException;

public interface CarrinhoComprasBehavior {
    void aoDepoisSalvarPedidoNegativado(CarrinhoCompras carrinhoCompras, Pedido pedido);

    void aoAntesRemoverPedido(CarrinhoCompras carrinhoCompras, Pedido pedido);

    void aoDepoisRemoverPedido(CarrinhoCompras carrinhoCompras, Pedido pedido);

    void aoAntesCancelarPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    void aoDepoisCancelarPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    /**
     * Runs before the order listeners are attached, so order changes made here are not auto-saved.
     */
    void aoAntesIniciarEdicaoPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    void aoDepoisIniciarEdicaoPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    /**
     * Called after the change is logged and before CarrinhoCompras saves the whole order; the
     * caller wraps checked exceptions in RuntimeException.
     */
    void aoMudarPropriedadePedido(CarrinhoCompras carrinhoCompras, Pedido pedido, PropertyChangeEvent evt) throws Exception;

    void aoMudarPropriedadePedidoAsync(CarrinhoCompras carrinhoCompras, Pedido pedido, PropertyChangeEvent evt) throws Exception;

    /**
     * A PropertyVetoException thrown here propagates out of the order's vetoable listener to
     * whoever set the property.
     */
    void aoMudarPropriedadeVetavelPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, PropertyChangeEvent evt) throws PropertyVetoException;

    void aoAntesFinalizarEdicaoPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    void aoDepoisFinalizarEdicaoPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    void aoAntesSalvarPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    void aoDepoisSalvarPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    void aoAntesSalvarPedidoNegativado(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;
    
    void aoAntesAdicionarItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, Produto produto) throws Exception;

    void aoDepoisAdicionarItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) throws Exception;

    /**
     * Both remove hooks are skipped while desativarPropagacaoRemoverItemPedido is in effect.
     */
    void aoAntesRemoverItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido item) throws Exception;

    void aoDepoisRemoverItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido item) throws Exception;

    void aoAntesIniciarEdicaoItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) throws Exception;

    void aoDepoisIniciarEdicaoItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido item) throws Exception;

    void aoMudarPropriedadeItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido, PropertyChangeEvent evt) throws Exception;

    void aoMudarPropriedadeItemPedidoAsync(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido, PropertyChangeEvent evt) throws Exception;

    void aoMudarPropriedadeVetavelItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido, PropertyChangeEvent evt) throws PropertyVetoException;

    void aoAntesFinalizarEdicaoItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) throws Exception;

    void aoDepoisFinalizarEdicaoItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) throws Exception;

    /**
     * Receives the entity classes of an EntityLoadedEvent passed on by
     * CarrinhoCompras.handleEvent.
     */
    void aoCarregarEntidades(CarrinhoCompras carrinhoCompras, Class<? extends SBBean>[] entities);
}
