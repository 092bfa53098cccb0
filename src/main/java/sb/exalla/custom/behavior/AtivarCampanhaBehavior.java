/*
 * Sends the campaigns the user has changed to the server and stores the quantities it returns.
 * ativarCampanhaWeb builds the request with requestAtivarCampanhaWeb from the cart's order and
 * every locally changed campaign. It returns early when no campaign needs sending; otherwise it
 * calls the server through ExallaEntityLoader.invokeExalla. Each returned node updates the server
 * quantity of the matching Campanha, and then every sent campaign has its changed flag cleared and
 * is saved again. Any failure inside the exchange is printed and rethrown as a RuntimeException
 * that carries only the message.
 */
package sb.exalla.custom.behavior;

import android.annotation.SuppressLint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import sb.core.data.DataNode;
import sb.exalla.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.exalla.business.pedido.CarrinhoCompras;
import sb.exalla.custom.ExallaEntityLoader;
import sb.exalla.model.Campanha;

public class AtivarCampanhaBehavior extends AbstractCarrinhoComprasBehavior {

    private CarrinhoCompras carrinhoCompras;

    public AtivarCampanhaBehavior(CarrinhoCompras carrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras;
    }

    @SuppressLint("StaticFieldLeak")
    public void ativarCampanhaWeb() throws Exception {


        JSONObject requestAtivarCampanhaWeb = requestAtivarCampanhaWeb();

        JSONArray campanhasjson = requestAtivarCampanhaWeb.getJSONArray("campanha");
        // Nothing to send, so no server call is made and no flags are cleared.
        if( campanhasjson.length() == 0 ) return;

        try {
            //enviar ativacao campanha para o servidor
            //receber retorno e atualizar quantidades das campanhas
            DataNode dataNode = ExallaEntityLoader.invokeExalla("selfcamp", requestAtivarCampanhaWeb.toString());
            //Iterar
            for( DataNode nodeCampanha : dataNode.getNestedNodes() ) {
                // Looks up each returned campaign by codigoBon and copies quantSolicitada from the
                // response into its server quantity.
                Campanha campanha = Campanha.get("codigoBon = ?", nodeCampanha.getAttr("codigoBon").str());
                campanha.setQuantidadeServidor(nodeCampanha.getAttr("quantSolicitada").str());
                campanha.save(false);
            }

            //update retirar influencia da alteracao
            for( int i = 0; i < campanhasjson.length(); i++ ) {
                Campanha campanha = Campanha.get("codigoBon = ?", campanhasjson.getJSONObject(i).get("campanha").toString());
                campanha.setAlterado(false);
                campanha.save();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    private JSONObject requestAtivarCampanhaWeb() throws Exception {

        JSONObject requestAtivarCampanha = new JSONObject();
        requestAtivarCampanha.put("tipoRetorno", 2);

        // Uses Num_orcamento when it is not null, otherwise Pre_orcamento.
        if( carrinhoCompras.getPedido().getNum_orcamento() == null ) {
            requestAtivarCampanha.put("orcamento", carrinhoCompras.getPedido().getPre_orcamento());
        } else {
            requestAtivarCampanha.put("orcamento", carrinhoCompras.getPedido().getNum_orcamento());
        }

        requestAtivarCampanha.put("codigoCli", carrinhoCompras.getPedido().getCliente_codigo());
        requestAtivarCampanha.put("codigoVend", "");
        requestAtivarCampanha.put("codigoCond", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());
        requestAtivarCampanha.put("formaPgto", carrinhoCompras.getPedido().getFormaPagamento_codigo());

        //campanhas

        JSONArray campanhas = new JSONArray();
        List<Campanha> allCampanhas = Campanha.list();

        for( Campanha campanha : allCampanhas ) {

            if( campanha.getAlterado() ) {

                //if mudou qnt solicitada
                if( !Integer.valueOf(campanha.getQuantidadeServidor()).equals(Integer.valueOf(campanha.getQuantidadeSelecionada())) ) {
                    JSONObject campanhaItem = new JSONObject();
                    campanhaItem.put("campanha", campanha.getCodigoBon());
                    campanhaItem.put("quantSolicitada", campanha.getQuantidadeSelecionada());
                    campanhas.put(campanhaItem);
                }

            }
        }
        requestAtivarCampanha.put("campanha", campanhas);

        return requestAtivarCampanha;
    }

}
