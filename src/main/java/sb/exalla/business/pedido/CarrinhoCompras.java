/*
 * Drives the editing of one order and its items by running each lifecycle step through an ordered
 * list of CarrinhoComprasBehavior hooks. A step calls the before-hooks, works on the one shared
 * Pedido instance or on one ItemPedido, then calls the after-hooks. The persisting steps wrap this
 * in a staff begin/success/end transaction bracket. While an order or item is being edited,
 * listeners are attached to it, so each property change is logged and passed to the behaviors;
 * order changes are also saved at once. Callers must open an order with iniciarNovoPedido or
 * iniciarEdicaoPedido before selecting a client. finalizarEdicaoPedido detaches the order
 * listeners and clears the order's items and UID and the client's UID.
 */
package sb.exalla.business.pedido;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sb.core.bean.EntityLoadedEvent;
import sb.core.foundation.AppEvent;
import sb.core.foundation.AppEventListener;
import sb.exalla.business.ConstsPedido;
import sb.exalla.model.Cliente;
import sb.exalla.model.CondicaoPagamento;
import sb.exalla.model.Empresa;
import sb.exalla.model.FormaPagamento;
import sb.exalla.model.ItemPedido;
import sb.exalla.model.Pedido;
import sb.exalla.model.Produto;
import sb.exalla.model.TabelaPreco;

import ixvaria.bean.PropertyChangeEvent;
import ixvaria.bean.PropertyChangeListener;
import ixvaria.bean.PropertyVetoException;
import ixvaria.bean.VetoableChangeListener;

public class CarrinhoCompras implements AppEventListener {

    /**
     * Stack of nesting numbers for the listener callbacks. iniciarIteracao pushes and
     * encerrarIteracao pops, so its size is how deeply property-change handling is currently
     * nested.
     */
    private List<Integer> iteracoes = new ArrayList<Integer>();

    private ItemPedidoFactory itemPedidoFactory;

    private PedidoFactory pedidoFactory;

    /**
     * One Pedido object is reused across edits. iniciarEdicaoPedido reloads it by UID instead of
     * replacing it, so anyone holding getPedido() sees the current order; only removeAllValues
     * swaps in a new object.
     */
    private Pedido pedido = new Pedido();
    /**
     * iniciarEdicaoPedido sets this, and cancelarPedido and finalizarEdicaoPedido clear it.
     * selecionarCliente refuses to run while it is false.
     */
    private boolean pedidoEmEdicao;
    /**
     * The item whose listeners are attached. The item listeners pass this field to the behaviors,
     * not the event source.
     */
    private ItemPedido itemPedido;
    private boolean itemPedidoEmEdicao;
    /**
     * Hooks run in list order for every step, so a behavior's position decides which one sees a
     * change first.
     */
    private List<CarrinhoComprasBehavior> behaviors = new LinkedList<CarrinhoComprasBehavior>();
    private Map<String, Object> extra = new HashMap<String, Object>();
    /**
     * When false, both removerItemPedido overloads skip the before and after hooks but still
     * remove and delete the item.
     */
    private boolean propagacaoRemoverItemPedido = true;
    private Activity activity;

    /**
     * These lists start empty and nothing in this class adds to them; their getters return the
     * same list objects, so they are filled through those references.
     */
    private List<TabelaPreco> tabelasPreco = new ArrayList<TabelaPreco>();
    private List<FormaPagamento> formasPagamento = new ArrayList<FormaPagamento>();
    private List<CondicaoPagamento> condicoesPagamento = new ArrayList<CondicaoPagamento>();
    private List<Empresa> empresas = new ArrayList<Empresa>();
    private List<ItemPedido> itensPedido = new ArrayList<ItemPedido>();

    /**
     * staff is declared further down, but all field initializers run before this body. That
     * includes the four listeners that use staff; they read it only when fired, so they see the
     * value assigned here.
     */
    public CarrinhoCompras(
            CarrinhoComprasStaff staff,
            PedidoFactory pedidoFactory,
            ItemPedidoFactory itemPedidoFactory
    ) {

        this.staff = staff;
        this.pedidoFactory = pedidoFactory;
        this.itemPedidoFactory = itemPedidoFactory;
        extra = new HashMap<String, Object>();

        Log.d(CarrinhoCompras.class.getSimpleName(), "Carrinho instanciado");

    }

    /**
     * Returns the listener that iniciarEdicaoPedido attaches to the order; it logs each change,
     * runs the hooks and saves the order.
     */
    public PropertyChangeListener getPedidoListener() {
        return pedidoListener;
    }

    public PropertyChangeListener getItemPedidoListener() {
        return itemPedidoListener;
    }


    public VetoableChangeListener getPedidoVetoableChangeListener() {
        return pedidoVetoableChangeListener;
    }


    public VetoableChangeListener getItemPedidoVetoableChangeListener() {
        return itemPedidoVetoableChangeListener;
    }

    /**
     * Inserts at index and shifts later behaviors right rather than replacing one; an index above
     * the current size throws IndexOutOfBoundsException.
     */
    public void setBehavior(int index, CarrinhoComprasBehavior behavior) {
        behaviors.add(index, behavior);
    }

    /**
     * The created order is saved before its UID is read. Editing then loads that UID into the
     * shared pedido field, so the factory's object is not itself the one being edited.
     */
    public void iniciarNovoPedido() throws Exception {
        Pedido pedido = pedidoFactory.create(this);
        pedido.save();
        iniciarEdicaoPedido(pedido.getUID());
    }

    /**
     * Only this overload records the Activity; finalizarEdicaoPedido resets it to null.
     */
    public void iniciarEdicaoPedido(Activity activity, String pedidoUID) throws Exception {
        this.activity = activity;

        iniciarEdicaoPedido(pedidoUID);

    }

    public void iniciarEdicaoPedido(String pedidoUID) throws Exception {

        System.out.println("[CarrinhoCompras.iniciarEdicaoPedido] pedido: " + this.pedido);

        pedido.setUID(pedidoUID);
        // Reloads the shared instance in place from the requested UID, overwriting whatever the
        // previous order left in it.
        pedido.refresh();

        pedidoEmEdicao = true;

        // Before-hooks run before the listeners are attached, so order changes they make are not
        // auto-saved. Changes made in the after-hooks go through pedidoListener.
        for (CarrinhoComprasBehavior behavior : behaviors) {
            behavior.aoAntesIniciarEdicaoPedido(this, pedido);
        }

        pedido.addVetoableChangesListener(pedidoVetoableChangeListener);
        pedido.addPropertyChangeListener(pedidoListener);

        System.out.println("[CarrinhoCompras.iniciarEdicaoPedido] pedido 2: " + this.pedido);

        for (CarrinhoComprasBehavior behavior : behaviors) {
            behavior.aoDepoisIniciarEdicaoPedido(this, pedido);
        }

        System.out.println("[CarrinhoCompras.iniciarEdicaoPedido] pedido 3: " + this.pedido);


    }

    /**
     * Sets no field on the order, so save persists whatever the before-hooks changed. The
     * listeners stay attached, and pedidoEmEdicao is cleared only if the transaction block
     * finishes without throwing.
     */
    public void cancelarPedido() throws Exception {

        try {
            staff.beginTransaction();

            for (CarrinhoComprasBehavior behavior : behaviors) {
                behavior.aoAntesCancelarPedido(this, pedido);
            }

            pedido.save();

            for (CarrinhoComprasBehavior behavior : behaviors) {
                behavior.aoDepoisCancelarPedido(this, pedido);
            }

            staff.setTransactionSuccessful();

        } finally {

            staff.endTransaction();

        }

        pedidoEmEdicao = false;

    }

    /**
     * Hooks, save and list append share one transaction. If anything throws, endTransaction runs
     * without setTransactionSuccessful, and the exception propagates with no item returned.
     */
    public ItemPedido adicionarItemPedido(Produto produto) throws Exception {

        ItemPedido itemPedido;

        try {
            staff.beginTransaction();

            for (CarrinhoComprasBehavior behavior : behaviors) {
                behavior.aoAntesAdicionarItemPedido(this, pedido, produto);
            }

            itemPedido = itemPedidoFactory.create(this, pedido, produto);

            // Saving before appending means the in-memory list gains the item only after save
            // returns normally.
            itemPedido.save();

            pedido.getItensPedido().add(itemPedido);

            for (CarrinhoComprasBehavior behavior : behaviors) {
                behavior.aoDepoisAdicionarItemPedido(this, pedido, itemPedido);
            }

            staff.setTransactionSuccessful();

        } finally {
            staff.endTransaction();
        }

        return itemPedido;

    }

    /**
     * ativarTrigger is passed to ItemPedido.delete, and removerPedido passes false. Apart from
     * that, this overload follows the same steps as the one-argument one.
     */
    public void removerItemPedido(ItemPedido itemPedido, Boolean ativarTrigger) throws Exception {

        try {
            staff.beginTransaction();

            if (propagacaoRemoverItemPedido) {
                for (CarrinhoComprasBehavior behavior : behaviors) {
                    behavior.aoAntesRemoverItemPedido(this, pedido, itemPedido);
                }
            }

            System.out.println("[CarrinhoCompras][ANTES] pedido.getItensPedido().size()" + pedido.getItensPedido().size());

            System.out.println("itemPedido.getCodigo(): " + itemPedido.getCodigo());
            System.out.println("itemPedido.getPedido_codigo(): " + itemPedido.getPedido_codigo());

            // Removal uses ItemPedido equality; if the item is not in the list, nothing is removed
            // and delete still runs.
            pedido.getItensPedido().remove(itemPedido);

            System.out.println("[CarrinhoCompras][DEPOIS] pedido.getItensPedido().size()" + pedido.getItensPedido().size());

            itemPedido.delete(ativarTrigger);

            if (propagacaoRemoverItemPedido) {
                for (CarrinhoComprasBehavior behavior : behaviors) {
                    behavior.aoDepoisRemoverItemPedido(this, pedido, itemPedido);
                }
            }

            staff.setTransactionSuccessful();

        } catch (Exception e) {

            // Rethrown unchanged, so the finally block ends the transaction without marking it
            // successful.
            throw e;

        } finally {
            staff.endTransaction();
        }




    }

    public void removerItemPedido(ItemPedido itemPedido) throws Exception {

        try {

            staff.beginTransaction();

            if (propagacaoRemoverItemPedido) {
                for (CarrinhoComprasBehavior behavior : behaviors) {
                    behavior.aoAntesRemoverItemPedido(this, pedido, itemPedido);
                }
            }

            System.out.println("[CarrinhoCompras][ANTES] pedido.getItensPedido().size()" + pedido.getItensPedido().size());

            System.out.println("itemPedido.getCodigo(): " + itemPedido.getCodigo());
            System.out.println("itemPedido.getPedido_codigo(): " + itemPedido.getPedido_codigo());

            pedido.getItensPedido().remove(itemPedido);

            System.out.println("[CarrinhoCompras][DEPOIS] pedido.getItensPedido().size()" + pedido.getItensPedido().size());

            // Calls delete with no trigger flag; this is the only difference from the two-argument
            // overload.
            itemPedido.delete();

            if (propagacaoRemoverItemPedido) {
                for (CarrinhoComprasBehavior behavior : behaviors) {
                    behavior.aoDepoisRemoverItemPedido(this, pedido, itemPedido);
                }
            }

            staff.setTransactionSuccessful();

        } catch (Exception e) {

            throw e;

        } finally {
            staff.endTransaction();
        }


    }

    public void ativarPropagacaoRemoverItemPedido() {
        this.propagacaoRemoverItemPedido = true;
    }

    /**
     * Turns off the remove hooks for both removerItemPedido overloads, including removals done
     * inside removerPedido, until ativarPropagacaoRemoverItemPedido is called.
     */
    public void desativarPropagacaoRemoverItemPedido() {
        this.propagacaoRemoverItemPedido = false;
    }

    public void iniciarEdicaoItemPedido(ItemPedido itemPedido) throws Exception {

        // Before-hooks still see the previously edited item in the itemPedido field.
        for (CarrinhoComprasBehavior behavior : behaviors) {
            behavior.aoAntesIniciarEdicaoItemPedido(this, pedido, itemPedido);
        }

        this.itemPedido = itemPedido;

        // Remove-then-add moves an item already in the order to the end of the list; an item not
        // yet in it is simply appended. The if only logs.
        if (pedido.getItensPedido().remove(itemPedido)) {
            Log.d("aaa", "aaa");
        }

        pedido.getItensPedido().add(itemPedido);

        itemPedido.addVetoableChangesListener(itemPedidoVetoableChangeListener);
        itemPedido.addPropertyChangeListener(itemPedidoListener);

        for (CarrinhoComprasBehavior behavior : behaviors) {
            behavior.aoDepoisIniciarEdicaoItemPedido(this, pedido, itemPedido);
        }

        // Set only after the after-hooks return. If one of them throws, the listeners stay
        // attached but the flag stays false.
        itemPedidoEmEdicao = true;

    }

    public void finalizarEdicaoItemPedido(ItemPedido itemPedido) throws Exception {

        for (CarrinhoComprasBehavior behavior : behaviors) {
            behavior.aoAntesFinalizarEdicaoItemPedido(this, pedido, itemPedido);
        }

        // Detached before save, so property changes fired while saving do not reach the behaviors.
        // The itemPedido field still points at this item afterwards.
        itemPedido.removeVetoableChangesListener(itemPedidoVetoableChangeListener);
        itemPedido.removePropertyChangeListener(itemPedidoListener);

        itemPedido.save();

        for (CarrinhoComprasBehavior behavior : behaviors) {
            behavior.aoDepoisFinalizarEdicaoItemPedido(this, pedido, itemPedido);
        }

        itemPedidoEmEdicao = false;

    }

    public void salvarPedido() throws Exception {

        try {
            staff.beginTransaction();

            for (CarrinhoComprasBehavior behavior : behaviors) {
                behavior.aoAntesSalvarPedido(this, pedido);
            }

            // Before-hooks see the order's earlier situacao, and after-hooks see
            // PEDIDO_SITUACAO_POSITIVADO already saved.
            pedido.setSituacao_pedido(ConstsPedido.PEDIDO_SITUACAO_POSITIVADO);
            pedido.save();

            for (CarrinhoComprasBehavior behavior : behaviors) {
                behavior.aoDepoisSalvarPedido(this, pedido);
            }

            staff.setTransactionSuccessful();

        } finally {
            staff.endTransaction();
        }

    }

    public void salvarPedidoNegativado() throws Exception {

        try {

            staff.beginTransaction();

            for (CarrinhoComprasBehavior behavior : behaviors) {
                behavior.aoAntesSalvarPedidoNegativado(this, pedido);
            }

            // Same flow as salvarPedido but with PEDIDO_SITUACAO_NEGATIVADO and the negativado
            // hooks.
            pedido.setSituacao_pedido(ConstsPedido.PEDIDO_SITUACAO_NEGATIVADO);
            pedido.save();

            for (CarrinhoComprasBehavior behavior : behaviors) {
                behavior.aoDepoisSalvarPedidoNegativado(this, pedido);
            }

            staff.setTransactionSuccessful();

        } finally {

            staff.endTransaction();

        }

    }

    public void removerPedido() throws Exception {

        try {
            staff.beginTransaction();

            for (CarrinhoComprasBehavior behavior : behaviors) {
                behavior.aoAntesRemoverPedido(this, pedido);
            }

            // A copy is iterated because removerItemPedido removes from pedido.getItensPedido();
            // looping over that list directly would change it mid-iteration.
            List<ItemPedido> itensPedido = new ArrayList<ItemPedido>();

            itensPedido.addAll(pedido.getItensPedido());

            for (ItemPedido itemPedido : itensPedido) {
                // Each call opens its own begin/end pair inside this method's transaction, so
                // staff has to accept nesting. The remove hooks still fire per item unless
                // propagation is off.
                removerItemPedido(itemPedido, false);
            }

            // The order is deleted only after all its items are gone.
            pedido.delete();

            for (CarrinhoComprasBehavior behavior : behaviors) {
                behavior.aoDepoisRemoverPedido(this, pedido);
            }

            staff.setTransactionSuccessful();

        } finally {

            staff.endTransaction();

        }

    }

    public void finalizarEdicaoPedido() throws Exception {
        // Runs with no transaction. Hooks still see the loaded order and its items; items and UIDs
        // are cleared only after aoDepoisFinalizarEdicaoPedido.
        activity = null;

        for (CarrinhoComprasBehavior behavior : behaviors) {
            behavior.aoAntesFinalizarEdicaoPedido(this, pedido);
        }

        pedido.removeVetoableChangesListener(pedidoVetoableChangeListener);
        pedido.removePropertyChangeListener(pedidoListener);

        for (CarrinhoComprasBehavior behavior : behaviors) {
            behavior.aoDepoisFinalizarEdicaoPedido(this, pedido);
        }

        pedido.getItensPedido().clear();
        pedido.setUID(null);
        // Nulling the client UID makes isClienteSelecionado false until selecionarCliente runs
        // again.
        cliente.setUID(null);


        pedidoEmEdicao = false;

    }

    private CarrinhoComprasStaff staff;

    private Cliente cliente = new Cliente();

    /**
     * Each order change opens a transaction, is logged, goes to aoMudarPropriedadePedido, and ends
     * with a save of the whole order. propertyChanged declares no checked exception, so a failure
     * is printed and rethrown as RuntimeException.
     */
    private PropertyChangeListener pedidoListener = new PropertyChangeListener() {

        public void propertyChanged(PropertyChangeEvent evt) {
            try {

                staff.beginTransaction();

                staff.log("Propriedade Pedido." + evt.getPropertyName() + " mudou de '" + evt.getOldValue() + "' para '" + evt.getNewValue() + "'");

                for (CarrinhoComprasBehavior behavior : behaviors) {
                    behavior.aoMudarPropriedadePedido(CarrinhoCompras.this, pedido, evt);
                }

                pedido.save();

                staff.setTransactionSuccessful();

            } catch (Exception e) {

                e.printStackTrace();
                throw new RuntimeException(e);

            } finally {
                staff.endTransaction();
            }

        }
    };
    /**
     * Nothing is saved here. A PropertyVetoException from a behavior passes through the finally
     * block without setTransactionSuccessful and reaches whoever set the property.
     */
    private VetoableChangeListener pedidoVetoableChangeListener = new VetoableChangeListener() {

        public void propertyChanged(PropertyChangeEvent evt) throws PropertyVetoException {

            try {

                staff.beginTransaction();

                staff.log("Propriedade Pedido." + evt.getPropertyName() + " mudou de '" + evt.getOldValue() + "' para '" + evt.getNewValue() + "'");

                iniciarIteracao();

                for (CarrinhoComprasBehavior behavior : behaviors) {
                    behavior.aoMudarPropriedadeVetavelPedido(CarrinhoCompras.this, pedido, evt);
                }

                encerrarIteracao();

                staff.setTransactionSuccessful();

            } finally {
                staff.endTransaction();
            }

        }
    };

    /**
     * Unlike pedidoListener, this does not save; checked exceptions from hooks are wrapped in
     * RuntimeException.
     */
    private PropertyChangeListener itemPedidoListener = new PropertyChangeListener() {

        public void propertyChanged(PropertyChangeEvent evt) {

            try {

                staff.beginTransaction();

                staff.log("Propriedade ItemPedido." + evt.getPropertyName() + " mudou de '" + evt.getOldValue() + "' para '" + evt.getNewValue() + "'");

                iniciarIteracao();

                for (CarrinhoComprasBehavior behavior : behaviors) {
                    behavior.aoMudarPropriedadeItemPedido(CarrinhoCompras.this, pedido, itemPedido, evt);
                }


                encerrarIteracao();

                staff.setTransactionSuccessful();

            } catch (Exception e) {

                e.printStackTrace();
                throw new RuntimeException(e);

            } finally {
                staff.endTransaction();

            }

        }
    };


    /**
     * Item counterpart of pedidoVetoableChangeListener: vetoes from
     * aoMudarPropriedadeVetavelItemPedido propagate out and nothing is saved.
     */
    private VetoableChangeListener itemPedidoVetoableChangeListener = new VetoableChangeListener() {

        public void propertyChanged(PropertyChangeEvent evt) throws PropertyVetoException {

            try {

                staff.beginTransaction();

                staff.log("Propriedade ItemPedido." + evt.getPropertyName() + " mudou de '" + evt.getOldValue() + "' para '" + evt.getNewValue() + "'");

                iniciarIteracao();

                for (CarrinhoComprasBehavior behavior : behaviors) {
                    behavior.aoMudarPropriedadeVetavelItemPedido(CarrinhoCompras.this, pedido, itemPedido, evt);
                }

                encerrarIteracao();

                staff.setTransactionSuccessful();

            } finally {
                staff.endTransaction();

            }

        }
    };

    /**
     * Pushes one more than the current top, so the stack holds 1 to n. Starting empty, it pushes 1
     * and logs "Iteração  1."; a change fired from inside a hook then pushes 2 and logs "Iteração
     * 1. 2.".
     */
    private void iniciarIteracao() {

        Integer nro = 0;

        if (!iteracoes.isEmpty()) {
            nro = iteracoes.get(iteracoes.size() - 1);
        }

        nro++;

        iteracoes.add(nro);

        String msg = "Iteração ";

        for (Integer iteracao : iteracoes) {
            msg += " " + iteracao + ".";
        }

        staff.log(msg);
    }

    private void encerrarIteracao() {

        // The int argument selects List.remove(int index) and drops the top entry; remove(Integer)
        // would drop by value. On an empty stack the index is -1 and this throws
        // IndexOutOfBoundsException.
        iteracoes.remove((iteracoes.size() - 1));
        staff.log("fim");
    }

    public boolean isPedidoEmEdicao() {
        return pedidoEmEdicao;
    }

    public boolean isItemPedidoEmEdicao() {
        return itemPedidoEmEdicao;
    }

    public void addBehavior(CarrinhoComprasBehavior behavior) {
        this.behaviors.add(behavior);
    }

    public void removeBehavior(CarrinhoComprasBehavior behavior) {
        this.behaviors.remove(behavior);
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public List<FormaPagamento> getFormasPagamento() {
        return formasPagamento;
    }

    public List<CondicaoPagamento> getCondicoesPagamento() {
        return condicoesPagamento;
    }

    public List<TabelaPreco> getTabelasPreco() {
        return tabelasPreco;
    }

    public List<Empresa> getEmpresas() {
        return empresas;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public List<ItemPedido> getItensPedido() {
        // Returns a copy, so callers can iterate while items are added or removed; itensCount
        // reads the live list.
        return new ArrayList<ItemPedido>(pedido.getItensPedido());
    }

    public int itensCount() {
        return pedido.getItensPedido().size();
    }

    /** Itens alterados no aparelho que ainda não foram enviados ao servidor. */
    public boolean containsItensParaEnviar() {
        // Returns true at the first item whose getAlterado() is true; an order with no items gives
        // false.
        for (ItemPedido itemPedido : pedido.getItensPedido()) {
            if (itemPedido.getAlterado()) return true;
        }
        return false;
    }

    public Double getFrete() {
        return pedido.getValor_frete();
    }

    public Integer getQuantNotification() {
        return pedido.getQuantNotificacao();
    }

    /** Esvazia o carrinho depois de um pedido concluído: abre o próximo pedido do cliente, como no login. */
    public void removeAllValues() throws Exception {
        // Clears the in-memory list before calling ItemPedido.deleteAll. The new Pedido object
        // then receives the order that iniciarNovoPedido creates and loads.
        pedido.getItensPedido().clear();
        ItemPedido.deleteAll();
        pedido = new Pedido();
        iniciarNovoPedido();
        // iniciarNovoPedido has set pedidoEmEdicao, so selecionarCliente's check passes.
        selecionarCliente(Cliente.getFirst().getUID());
    }

    public void selecionarCliente(String clienteUID) {

        // The shared Cliente object is reloaded by UID, and its codigo is copied into the order's
        // cliente_codigo.
        if (!pedidoEmEdicao) throw new IllegalStateException("O pedido deve ser iniciado antes de selecionar o cliente");

        this.cliente.setUID(clienteUID);
        this.cliente.refresh();
        this.pedido.setCliente_codigo(cliente.getCodigo());

    }

    public boolean isClienteSelecionado() {
        return this.cliente.getUID() !=null ;
    }

    @Override
    public void handleEvent(AppEvent event) {

        // Other event types are ignored; for a load event, the loaded entity classes go to each
        // behavior in turn.
        if (event instanceof EntityLoadedEvent) {
            EntityLoadedEvent evt = (EntityLoadedEvent) event;

            for (CarrinhoComprasBehavior behavior : behaviors) {
                behavior.aoCarregarEntidades(this, evt.getEntities());
            }

        }

    }


}
