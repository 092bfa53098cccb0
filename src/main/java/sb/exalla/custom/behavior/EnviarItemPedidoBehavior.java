/*
 * Sends the cart's changed items to the server and applies the reply to the order. A JSON request
 * is built from the cart's order, the first stored Cliente's CPF and each item flagged as changed.
 * When at least one item qualifies, it goes through invokeExalla under "selfcamp" and the returned
 * DataNode is passed to the container's entityPersister. A NETLOADSTOP event then follows, unless
 * an exception was thrown first.
 */
package sb.exalla.custom.behavior;

import org.json.JSONArray;
import org.json.JSONObject;

import sb.core.data.DataNode;
import sb.core.foundation.AppEvent;
import sb.core.foundation.SBApplication;
import sb.exalla.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.exalla.business.pedido.CarrinhoCompras;
import sb.exalla.custom.ExallaEntityLoader;
import sb.exalla.custom.ExallaEntityPersister;
import sb.exalla.enums.RequestCodesAndEvents;
import sb.exalla.model.Cliente;
import sb.exalla.model.ItemPedido;

public class EnviarItemPedidoBehavior extends AbstractCarrinhoComprasBehavior {

    private CarrinhoCompras carrinhoCompras;

    public EnviarItemPedidoBehavior(CarrinhoCompras carrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras;
    }

    /**
     * Envia ao servidor os itens alterados no carrinho (selfcamp 3) e atualiza o pedido com a resposta.
     */
    public void enviarItemPedidoWeb() throws Exception {
        JSONObject requestEnviarItemPedidoWeb = requestEnviarItemPedidoWeb();

        // With no changed item the server is not called, but the event below is still dispatched.
        if (requestEnviarItemPedidoWeb.getJSONArray("produto").length() > 0) {
            DataNode dataNode = ExallaEntityLoader.invokeExalla("selfcamp", requestEnviarItemPedidoWeb.toString());
            ((ExallaEntityPersister) SBApplication.getIocContainer().get("entityPersister")).atualizarPedido(dataNode, null);
        }

        // Nothing here catches exceptions, so a failure while building or sending the request
        // skips this event.
        SBApplication.dispatchEvent(new AppEvent() {
            @Override
            public Object getSource() {
                return EnviarItemPedidoBehavior.this;
            }
        }, null, RequestCodesAndEvents.NETLOADSTOP, EnviarItemPedidoBehavior.class.getSimpleName());
    }

    private JSONObject requestEnviarItemPedidoWeb() throws Exception {
        JSONObject request = new JSONObject();
        request.put("tipoRetorno", 3);

        // The order's num_orcamento is sent as "orcamento" when set; otherwise pre_orcamento goes
        // instead.
        if (carrinhoCompras.getPedido().getNum_orcamento() == null) {
            request.put("orcamento", carrinhoCompras.getPedido().getPre_orcamento());
        } else {
            request.put("orcamento", carrinhoCompras.getPedido().getNum_orcamento());
        }

        request.put("codigoCli", carrinhoCompras.getPedido().getCliente_codigo());
        // codigoVend is always sent as an empty string.
        request.put("codigoVend", "");
        request.put("codigoCond", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());
        request.put("formaPgto", carrinhoCompras.getPedido().getFormaPagamento_codigo());
        // The CPF comes from the first stored Cliente, not from a lookup by the order's client
        // code.
        request.put("cpf", Cliente.getFirst().getCpf_cliente());

        JSONArray produtos = new JSONArray();
        for (ItemPedido itemPedido : carrinhoCompras.getItensPedido()) {
            // Only items flagged as changed are sent, each as one object with codigoProd and
            // quantidade.
            if (itemPedido.getAlterado()) {
                JSONObject produto = new JSONObject();
                produto.put("codigoProd", itemPedido.getCodigo());
                produto.put("quantidade", itemPedido.getQuantidade());
                produtos.put(produto);
            }
        }
        request.put("produto", produtos);

        return request;
    }
}
