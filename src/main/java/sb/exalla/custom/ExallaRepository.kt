/*
 * Fetches product data from the "buscar" host and rewrites the local Produto, TabelaPreco and
 * PrecoEscalonado records from the reply. Each public loader launches a coroutine on the
 * activity's lifecycleScope on Dispatchers.IO and reads the logged-in Cliente from the auth
 * handler's session. It then builds a one-element JSON array request, sends it through request,
 * and walks the nested "produto" arrays of the response, saving rows as it goes. The exception
 * handler is given a lambda that re-runs the same loader with identical arguments. Local deletions
 * come only after the response returns, so a request that throws leaves stored data untouched.
 */
package sb.exalla.custom

import android.content.Context
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.model.AppContext
import sb.exalla.model.Cliente
import sb.exalla.model.PrecoEscalonado
import sb.exalla.model.Produto
import sb.exalla.model.TabelaPreco
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.NetworkRequester
import sb.exalla.utils.ProdutoUtils
import sb.exalla.utils.Security

/**
 * Holds no state; every call builds its own requester and request body, so instances can be shared
 * freely.
 */
class ExallaRepository {

    /**
     * Passes the full URL as host with an empty endpoint, and sends the array as a JSON POST body
     * with the certificate from ExallaEntityLoader and the headers from getHeaders. The response
     * comes back synchronously as a JSONArray, which is why both callers run it on Dispatchers.IO.
     */
    private fun request(context: Context, requestJson: JSONArray, endPoint: String): JSONArray {
        val networkRequester = NetworkRequester().apply {
            host = endPoint
            endpoint = ""
            serializationType = NetworkRequester.SerializationType.JSON
            httpMethod = "POST"
            certificate = ExallaEntityLoader.certificate
            headers = getHeaders(context)
            params = requestJson
        }
        return networkRequester.request()
    }

    /**
     * Loads the single first page (offset 0) of products matching the list code sent as
     * filtro_automatico, replacing all stored products and price tables.
     */
    fun loadListarTudoPravoce(activity: FragmentActivity, codigoLista: Int): Job = activity.lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(activity, { loadListarTudoPravoce(activity, codigoLista) }, {})) {

        val authHandler = SBApplication.getIocContainer().get("authHandler") as ExallaAuthHandler
        val loggedUser = authHandler.loggedUser
        val session = loggedUser?.session
        // If there is no logged user, or the session has no "cliente", the cast of null to Cliente
        // throws and the coroutine exception handler takes over before any request is sent.
        val cliente = session?.get("cliente") as Cliente

        val requestJsonBody = JSONArray()
        val paramsJsonObject = JSONObject()
        val filterJsonArray = JSONArray()
        val filterJsonObject = JSONObject()
        val produtoJsonObject = JSONObject()
        // The other filter fields are sent as empty strings, so only filtro_automatico narrows the
        // result.
        produtoJsonObject.put("codigo_produto", "")
        produtoJsonObject.put("codigo_subgrupo", "")
        produtoJsonObject.put("descricao_produto", "")
        produtoJsonObject.put("ean", "")
        produtoJsonObject.put("filtro_automatico", codigoLista)
        filterJsonObject.put("produto", produtoJsonObject)
        filterJsonArray.put(filterJsonObject)

        paramsJsonObject.put("empresa_id", AppContext.getFirst().empresa_id)
        // Uses cpf_cnpj unless it is blank. For example, if cpf_cnpj is "" or "  ", cpf_cliente is
        // sent instead.
        paramsJsonObject.put("chave", if (cliente.cpf_cnpj.isBlank()) cliente.cpf_cliente else cliente.cpf_cnpj)
        // Social-network accounts log in by email; all others log in by cpf_cliente.
        paramsJsonObject.put("login", if (cliente.redeSocial) cliente.email else cliente.cpf_cliente)
        paramsJsonObject.put("versao", "1.0.0")
        paramsJsonObject.put("tag", "produto")
        paramsJsonObject.put("offset", 0)
        paramsJsonObject.put("filtro", filterJsonArray)
        requestJsonBody.put(paramsJsonObject)
        val response = request(activity, requestJsonBody, Security.getHost("buscar"))

        // Both tables are emptied before any insert, so the stored catalog afterwards is exactly
        // what this response holds.
        Produto.deleteAll()
        TabelaPreco.deleteAll()

        // The response is expected to be an array of objects, each carrying its own "produto"
        // array; a missing key makes getJSONArray throw.
        for (i in 0 until response.length()) {
            val obj = response.getJSONObject(i).getJSONArray("produto")
            for (j in 0 until obj.length()) {
                val objProduto = obj.getJSONObject(j)
                val produto = Produto().apply {
                    codigo = objProduto.getString("codigo")
                    descricao = objProduto.getString("descricao")
                    descricao_uni = objProduto.getString("descricaoUni")
                    unidade = objProduto.getString("unidade")
                    codigo_barras = objProduto.getString("codigobarra")
                    desconto_maximo = objProduto.getString("desconto_maximo")
                    ativador_campanha = objProduto.getString("ativador_campanha")
                    quantidade_limite = objProduto.getInt("quantLimiteProd")
                    marca = objProduto.getString("marca")
                    favorito = objProduto.getBoolean("favorito")
                    encarte = objProduto.getBoolean("encarte")
                    estoque = objProduto.getString("estoque")
                    avisame = objProduto.getBoolean("avisame")
                    previsaoEstoque = objProduto.getString("previsao_estoque")
                    multiplo_venda = objProduto.getString("multiplo_venda")
                    quantidade_ocorrencia_produto = objProduto.getString("quantidade_ocorrencia_produto")
                    urlImagem = objProduto.getString("galeria_produto")
                    galeria_url_medio = objProduto.getString("galeria_produto_medium")
                    galeria_url_grande = objProduto.getString("galeria_produto_large")
                }

                // Every entry of tabeladepreco is saved here. loadProdutos keeps only the first
                // one.
                val objTabelaPreco = objProduto.getJSONArray("tabeladepreco")
                for (o in 0 until objTabelaPreco.length()) {
                    TabelaPreco().apply {
                        codigo = objTabelaPreco.getJSONObject(o).getString("codigo_tabela_preco")
                        produto_codigo = objTabelaPreco.getJSONObject(o).getString("produto_id")
                        valor_tabela_preco = objTabelaPreco.getJSONObject(o).getDouble("valor_tabela_preco")
                    }.save()
                }

                // agrupamento and preco_escalonado are stored as raw strings on the product, which
                // is saved only after its price-table rows.
                produto.agrupamento = objProduto.getString("agrupamento")
                produto.preco_escalonado = objProduto.getString("preco_escalonado")
                produto.save()
            }
        }
    }

    /**
     * Pages through products of one subgroup. When deletarAnteriores is true, offset 0 is sent and
     * old rows are cleared first. Otherwise the given offset is sent and rows are added. For
     * example, deletarAnteriores=false with offset=40 requests from 40 on and keeps earlier pages.
     */
    fun loadProdutos(activity: FragmentActivity, codSubGrupo: String, deletarAnteriores: Boolean, offset: Int): Job = activity.lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(activity, { loadProdutos(activity, codSubGrupo, deletarAnteriores, offset) }, {})) {

        val authHandler = SBApplication.getIocContainer().get("authHandler") as ExallaAuthHandler
        val loggedUser = authHandler.loggedUser
        val session = loggedUser?.session
        val cliente = session?.get("cliente") as Cliente

        val requestJsonBody = JSONArray()
        val paramsJsonObject = JSONObject()
        val produtoJsonObject = JSONObject()
        val filterJsonArray = JSONArray()
        val filterJsonObject = JSONObject()

        produtoJsonObject.put("codigo_subgrupo", codSubGrupo)
        produtoJsonObject.put("ean", "")
        produtoJsonObject.put("DESCRICAO_PRODUTO", "")
        produtoJsonObject.put("filtro_automatico", "")
        produtoJsonObject.put("lista_produto", "")

        filterJsonObject.put("produto", produtoJsonObject)
        filterJsonArray.put(filterJsonObject)

        // Unlike the list loader, no empresa_id or versao is sent here.
        paramsJsonObject.put("chave", if (cliente.cpf_cnpj.isBlank()) cliente.cpf_cliente else cliente.cpf_cnpj)
        paramsJsonObject.put("tag", "produto")
        paramsJsonObject.put("offset", if (deletarAnteriores) 0 else offset)// Se for a primeira carga seta Zero
        paramsJsonObject.put("filtro", filterJsonArray)
        paramsJsonObject.put("login", if (cliente.redeSocial) cliente.email else cliente.cpf_cliente)

        requestJsonBody.put(paramsJsonObject)
        val response = request(activity, requestJsonBody, Security.getHost("buscar"))

        // Only Produto and PrecoEscalonado are cleared on the first page; TabelaPreco rows are
        // left in place.
        if (deletarAnteriores) {
            Produto.deleteAll()
            PrecoEscalonado.deleteAll()
        }
        for (i in 0 until response.length()) {
            val objJson = response.getJSONObject(i)
            val listaProduto: JSONArray = objJson.getJSONArray("produto")
            for (j in 0 until listaProduto.length()) {
                val objProduto = listaProduto.getJSONObject(j)

                val produto = Produto().apply {
                    codigo = objProduto.getString("codigo")
                    descricao = objProduto.getString("descricao")
                    unidade = objProduto.getString("unidade")
                    descricao_uni = objProduto.getString("descricaoUni")
                    codigo_barras = objProduto.getString("codigobarra")
                    desconto_maximo = objProduto.getString("desconto_maximo")
                    ativador_campanha = objProduto.getString("ativador_campanha")
                    quantidade_limite = objProduto.getInt("quantLimiteProd")
                    marca = objProduto.getString("marca")
                    favorito = objProduto.getBoolean("favorito")
                    encarte = objProduto.getBoolean("encarte")
                    estoque = objProduto.getString("estoque")
                    avisame = objProduto.getBoolean("avisame")
                    previsaoEstoque = objProduto.getString("previsao_estoque")
                    multiplo_venda = objProduto.getString("multiplo_venda")
                    quantidade_ocorrencia_produto = objProduto.getString("quantidade_ocorrencia_produto")
                    galeria_url_medio = objProduto.getString("galeria_produto_medium")
                    galeria_url_grande = objProduto.getString("galeria_produto_large")
                    urlImagem = objProduto.getString("galeria_produto")
                    // The subgroup code comes from the nested "grupo" object, so a product without
                    // it throws and stops the loop.
                    subGrupo_codigo = objProduto.getJSONObject("grupo").getString("codigo")
                }
                // Price tiers are stored through carregarPrecoEscalonado keyed by the product code
                // set just above, so codigo must be assigned first.
                carregarPrecoEscalonado(produto.codigo, objProduto.getJSONArray("preco_escalonado"))
                // Suggested products are handed to ProdutoUtils with this product's code as the
                // owner.
                ProdutoUtils.popularProdutosSugeridos(objProduto.getJSONArray("sugestao"), produto.codigo)
                // optJSONObject(0) returns null for an empty array, so a product without price
                // tables saves no TabelaPreco row and does not throw.
                val objTabelaPreco = objProduto.getJSONArray("tabeladepreco").optJSONObject(0)
                if (objTabelaPreco != null) TabelaPreco().apply {
                    codigo = objTabelaPreco.getString("codigo_tabela_preco")
                    produto_codigo = objTabelaPreco.getString("produto_id")
                    valor_tabela_preco = objTabelaPreco.getDouble("valor_tabela_preco")
                }.save()
                produto.save()
            }
        }
    }

    /**
     * Saves at most one PrecoEscalonado row, built from element 0 of the array; an empty array
     * saves nothing. Two tiers in the array still yield one row, holding the first tier's range
     * and discount.
     */
    private fun carregarPrecoEscalonado(codProduto: String, objPrecoEscalonado: JSONArray) {
        if (objPrecoEscalonado.length() > 0) {
            PrecoEscalonado().apply {
                //pegar o 0 ao inves do i
                produto_id = codProduto
                codigo_tabela_preco = objPrecoEscalonado.getJSONObject(0).getString("codigo_tabela_preco")
                percentual_desconto = objPrecoEscalonado.getJSONObject(0).getString("percentual_desconto")
                quantidade_faixa_inicial = objPrecoEscalonado.getJSONObject(0).getString("quantidade_faixa_inicial")
                quantidade_faixa_final = objPrecoEscalonado.getJSONObject(0).getString("quantidade_faixa_final")
            }.save()
        }
    }

    /**
     * The Authorization value is the Base64 of "username:password", read from string resources. No
     * scheme prefix is added here.
     */
    private fun getHeaders(context: Context): HashMap<String, String> {
        return HashMap<String, String>().apply {
            this["Authorization"] = Base64.encodeToString("${context.getString(R.string.app_request_username)}:${context.getString(R.string.app_request_password)}".toByteArray(), Base64.DEFAULT)
        }
    }
}
