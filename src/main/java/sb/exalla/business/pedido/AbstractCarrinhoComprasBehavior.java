/*
 * Supplies an empty body for each of the 27 CarrinhoComprasBehavior hooks it overrides. A subclass
 * therefore overrides only the order and item events it reacts to and inherits a no-op for the
 * rest. The hooks come in before/after pairs around starting and finishing edits, adding and
 * removing items, and saving, cancelling and removing orders. There are also property-change hooks
 * on both the order and its items.
 */
package sb.exalla.business.pedido;

import sb.core.bean.SBBean;
import sb.exalla.model.ItemPedido;
import sb.exalla.model.Pedido;
import sb.exalla.model.Produto;

import ixvaria.bean.PropertyChangeEvent;
import ixvaria.bean.PropertyVetoException;

public abstract class AbstractCarrinhoComprasBehavior implements CarrinhoComprasBehavior {

    @Override
    public void aoCarregarEntidades(CarrinhoCompras carrinhoCompras, Class<? extends SBBean>[] classes) {
    }

    @Override
    public void aoAntesIniciarEdicaoPedido(CarrinhoCompras carrinho, Pedido pedido) {
    }

    @Override
    public void aoAntesCancelarPedido(CarrinhoCompras carrinho, Pedido pedido) {
    }

    /**
     * The signature lets an override throw PropertyVetoException to refuse a change. This empty
     * default throws nothing, so every change goes through.
     */
    @Override
    public void aoMudarPropriedadeVetavelPedido(CarrinhoCompras carrinho, Pedido pedido, PropertyChangeEvent evt) throws PropertyVetoException {
    }

    /**
     * Declares throws Exception, so an override may throw checked exceptions. Hooks without that
     * clause, such as aoMudarPropriedadePedidoAsync, only let unchecked exceptions out.
     */
    @Override
    public void aoMudarPropriedadePedido(CarrinhoCompras carrinho, Pedido pedido, PropertyChangeEvent evt) throws Exception {
    }

    @Override
    public void aoMudarPropriedadePedidoAsync(CarrinhoCompras carrinho, Pedido pedido, PropertyChangeEvent evt) {
    }

    @Override
    public void aoAntesAdicionarItemPedido(final CarrinhoCompras carrinho, Pedido pedido, Produto produto) {
    }

    @Override
    public void aoAntesIniciarEdicaoItemPedido(final CarrinhoCompras carrinho, Pedido pedido, final ItemPedido item) {
    }

    @Override
    public void aoAntesFinalizarEdicaoItemPedido(final CarrinhoCompras carrinho, Pedido pedido, final ItemPedido item) {
    }

    @Override
    public void aoAntesRemoverItemPedido(final CarrinhoCompras carrinho, Pedido pedido, final ItemPedido item) {
    }

    /**
     * Item-level counterpart of aoMudarPropriedadeVetavelPedido, and likewise allowed to throw
     * PropertyVetoException.
     */
    @Override
    public void aoMudarPropriedadeVetavelItemPedido(final CarrinhoCompras carrinho, Pedido pedido, final ItemPedido item, PropertyChangeEvent evt) throws PropertyVetoException {
    }

    @Override
    public void aoMudarPropriedadeItemPedido(final CarrinhoCompras carrinho, Pedido pedido, ItemPedido item, PropertyChangeEvent evt) throws Exception {
    }

    @Override
    public void aoMudarPropriedadeItemPedidoAsync(final CarrinhoCompras carrinho, Pedido pedido, final ItemPedido item, PropertyChangeEvent evt) {
    }

    /**
     * Among the after-hooks, only this one, aoDepoisRemoverItemPedido and
     * aoDepoisFinalizarEdicaoItemPedido declare throws Exception.
     */
    @Override
    public void aoDepoisIniciarEdicaoPedido(CarrinhoCompras carrinho, Pedido pedido) throws Exception {
    }

    @Override
    public void aoDepoisRemoverItemPedido(CarrinhoCompras carrinho, Pedido pedido, ItemPedido itemPedido) throws Exception {
    }

    @Override
    public void aoDepoisFinalizarEdicaoPedido(CarrinhoCompras carrinho, Pedido pedido) {
    }

    @Override
    public void aoAntesRemoverPedido(CarrinhoCompras carrinho, Pedido pedido) {
    }

    @Override
    public void aoDepoisAdicionarItemPedido(final CarrinhoCompras carrinho, Pedido pedido, ItemPedido item) {
    }

    @Override
    public void aoDepoisIniciarEdicaoItemPedido(final CarrinhoCompras carrinho, Pedido pedido, ItemPedido item) {
    }

    @Override
    public void aoDepoisFinalizarEdicaoItemPedido(final CarrinhoCompras carrinho, Pedido pedido, ItemPedido item) throws Exception {
    }

    @Override
    public void aoDepoisRemoverPedido(CarrinhoCompras carrinho, Pedido pedido) {
    }

    @Override
    public void aoAntesFinalizarEdicaoPedido(CarrinhoCompras carrinho, Pedido pedido) {
    }

    /**
     * Saving a negated order has its own before/after pair, separate from aoAntesSalvarPedido and
     * aoDepoisSalvarPedido.
     */
    @Override
    public void aoAntesSalvarPedidoNegativado(CarrinhoCompras carrinho, Pedido pedido) {
    }

    @Override
    public void aoDepoisSalvarPedidoNegativado(CarrinhoCompras carrinho, Pedido pedido) {
    }

    /**
     * Of the save hooks, only this before-save one declares throws Exception. An override can
     * raise a checked exception here, but not from aoDepoisSalvarPedido or either negated-order
     * hook.
     */
    @Override
    public void aoAntesSalvarPedido(CarrinhoCompras carrinho, Pedido pedido) throws Exception {
    }

    @Override
    public void aoDepoisSalvarPedido(CarrinhoCompras carrinho, Pedido pedido) {
    }

    /**
     * Like most hooks here, it has no throws clause, so an override can only raise unchecked
     * exceptions.
     */
    @Override
    public void aoDepoisCancelarPedido(CarrinhoCompras carrinho, Pedido pedido) {
    }
}
