/*
 * Keeps the cart and item from the latest item property change. After an item is removed, it calls
 * remover only when that item's quantity is not zero.
 */
package sb.exalla.custom.behavior;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import sb.exalla.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.exalla.business.pedido.CarrinhoCompras;
import sb.exalla.model.ItemPedido;
import sb.exalla.model.Pedido;

import ixvaria.bean.PropertyChangeEvent;

public class EnviarQuantidadeItemBehavior extends AbstractCarrinhoComprasBehavior {
    private Integer mudar;
    private CarrinhoCompras carrinhoCompras;
    private ItemPedido itemPedido;
    private AsyncTask<Void, Void, Void> task;

    @Override
    public void aoMudarPropriedadeItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido, PropertyChangeEvent propertyChangeEvent) {
        // Overwritten on every event, so these fields hold the most recently changed item.
        this.carrinhoCompras = carrinhoCompras;
        this.itemPedido = itemPedido;
    }

    @Override
    public void aoDepoisRemoverItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) {
        // The quantity must be non-null here. A removed item with quantity 0 triggers nothing.
        if( itemPedido.getQuantidade().intValue() != 0 ) {
            this.remover();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void remover() {
    }

    @SuppressLint("StaticFieldLeak")
    private void removerItemPedidoWeb() {
    }

}
