/*
 * Fills the shopping cart from the local database when the cart's before-edit hook runs.
 * aoAntesIniciarEdicaoPedido injects dependencies and detaches the cart's order listener, so field
 * changes made during loading are not reported to it. It then reads the client from the logged
 * user's session and loads payment methods, payment conditions and the order's items. Finally it
 * copies the client code into the cart. CODIGO_CONDICAO_PAGAMENTO_PADRAO is the placeholder
 * payment condition that AlterarCondicaoPagamentoBehavior refuses once an order has items.
 */
package sb.exalla.custom.behavior;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import sb.core.auth.AuthHandler;
import sb.core.bean.EntityLoader;
import sb.core.bean.SBBean;
import sb.core.data.DataNode;
import sb.core.foundation.SBApplication;
import sb.exalla.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.exalla.business.pedido.CarrinhoCompras;
import sb.exalla.model.Cliente;
import sb.exalla.model.CondicaoPagamento;
import sb.exalla.model.FormaPagamento;
import sb.exalla.model.ItemPedido;
import sb.exalla.model.Pedido;

import ixvaria.bean.PropertyChangeEvent;
import ixvaria.bean.PropertyChangeListener;

public class CarregarExtrasDefaultBehavior extends AbstractCarrinhoComprasBehavior {

    public static final String CODIGO_CONDICAO_PAGAMENTO_PADRAO = "PADRAO";

    private String LOG = CarregarExtrasDefaultBehavior.class.getSimpleName();

    private EntityLoader entityLoader;

    private AsyncTask<Void, Void, DataNode> task;
    private Cliente cliente;
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.GERMANY);
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.GERMANY);
    private AuthHandler authHandler;
    private boolean respectivoPedidoEstaEmEdicao = false;

    @Override
    public void aoAntesIniciarEdicaoPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) {
        Log.d(LOG, "CarregarExtrasDefaultBehavior: ");
        // Must come before the session read below, which needs authHandler to be set.
        SBApplication.injectDependencies(this);

        PropertyChangeListener pedidoListener = carrinhoCompras.getPedidoListener();
        // Detaches the listener only when the cart has one; a null listener is skipped.
        if (pedidoListener != null)
            carrinhoCompras.getPedido().removePropertyChangeListener(pedidoListener);

        // Reads the client stored under the "cliente" key of the logged user's session. It must be
        // present, because its code is copied into the cart at the end of loading.
        cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");

        carregarInformacoesCarrinhoApartirDoBD(carrinhoCompras);

    }

    /**
     * Each step replaces the cart's previous contents instead of appending, so repeated edits do
     * not pile up entries.
     */
    private void carregarInformacoesCarrinhoApartirDoBD(CarrinhoCompras carrinhoCompras) {

        carregarFormasPagamento(carrinhoCompras);

        carregarCondicoesPagamento(carrinhoCompras);

        carregarTabelasPrecos(carrinhoCompras);

        carregarPedido(carrinhoCompras);

        carrinhoCompras.getCliente().setCodigo(this.cliente.getCodigo());
    }

    private boolean estouTentandoEditarPedido(CarrinhoCompras carrinhoCompras) {
        // True only when the extra map holds editandoPedido set to true. The cast needs the value
        // to be a Boolean, and a null value fails on unboxing.
        return carrinhoCompras.getExtra().containsKey("editandoPedido") && (boolean) carrinhoCompras.getExtra().get("editandoPedido");
    }

    @SuppressLint("StaticFieldLeak")

    private void requisitarPedidoDetalhadoECarregarInformacoesCarrinho(final Pedido pedido, final CarrinhoCompras carrinhoCompras) {
        task = new AsyncTask<Void, Void, DataNode>() {

            @Override
            protected DataNode doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(DataNode dataNode) {
            }

        };
    }

    private void carregarPedido(CarrinhoCompras carrinhoCompras) {
        Pedido pedido = carrinhoCompras.getPedido();
        // Creates the item set when it is missing, so the clear and addAll below always have a
        // collection.
        if (pedido.getItensPedido() == null) {
            pedido.setItensPedido(new HashSet<ItemPedido>());
        }

        System.out.println("pedido: " + pedido);
        System.out.println("pedido.getItens: " + pedido.getItensPedido());

        if (pedido.getItensPedido().size() != 0) {
            pedido.getItensPedido().clear();
        }

        // Reloads the order's items from the database by the order's code, replacing whatever the
        // in-memory set held.
        pedido.getItensPedido().addAll(ItemPedido.list("Pedido_codigo = ?" , new Object[]{pedido.getCodigo()}));
    }

    private void carregarFormasPagamento(CarrinhoCompras carrinhoCompras) {
        carrinhoCompras.getFormasPagamento().clear();

        List<FormaPagamento> list = FormaPagamento.list();
        carrinhoCompras.getFormasPagamento().addAll(list);

        // Defaults the order's payment method to the first one loaded. With an empty list, the
        // order keeps its current value.
        if( carrinhoCompras.getFormasPagamento().size() > 0 ) {
            carrinhoCompras.getPedido().setFormaPagamento_codigo(carrinhoCompras.getFormasPagamento().get(0).getCodigo());
        }
    }

    private void carregarCondicoesPagamento(CarrinhoCompras carrinhoCompras) {
        carrinhoCompras.getCondicoesPagamento().clear();

        List<CondicaoPagamento> condicoesPagamentos = new ArrayList<>();
        condicoesPagamentos.addAll(CondicaoPagamento.list());

        carrinhoCompras.getCondicoesPagamento().addAll(condicoesPagamentos);
    }

    private void carregarEmpresas(CarrinhoCompras carrinhoCompras) {
    }

    public void setAuthHandler(AuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    private void carregarTabelasPrecos(CarrinhoCompras carrinhoCompras) {
    }

    @Override
    public void aoCarregarEntidades(CarrinhoCompras carrinhoCompras, Class<? extends SBBean>[] entidadesCarregadas) {
    }

    @Override
    public void aoAntesSalvarPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) {
    }

    @Override
    public void aoMudarPropriedadePedido(CarrinhoCompras carrinhoCompras, Pedido pedido, PropertyChangeEvent propertyChangeEvent) {
    }

}
