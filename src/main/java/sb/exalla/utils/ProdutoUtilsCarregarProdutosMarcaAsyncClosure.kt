/*
 * Fetches the products of one brand for the logged-in client with a single POST to the "buscar"
 * host, then stores and returns them. The request body is a one-element JSON array. It holds the
 * client's cpf_cnpj as chave, the tag "produto", offset "0" and a filter whose only non-empty
 * product field is codigo_marca. Each returned product is parsed and saved along with its first
 * price-table entry. It is then appended to the list given to the constructor, and that same list
 * is the return value.
 */
package sb.exalla.utils

import android.content.Context
import android.util.Base64

import kotlinx.coroutines.CoroutineScope

import org.json.JSONArray
import org.json.JSONObject

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.Cliente
import sb.exalla.model.Produto
import sb.exalla.model.TabelaPreco

internal class ProdutoUtilsCarregarProdutosMarcaAsyncClosure(
    private val codigoProduto: String,
    private val context: Context,
    private val listaProduto: ArrayList<Produto>
) : suspend (CoroutineScope) -> ArrayList<Produto> {
    /**
     * The scope argument is not read; all the work runs in the coroutine that invokes this
     * closure.
     */
    override suspend fun invoke(scope: CoroutineScope): ArrayList<Produto> {
        val networkRequester = NetworkRequester()
        networkRequester.setCertificate(ExallaEntityLoader.certificate)
        networkRequester.host = Security.getHost("buscar")
        networkRequester.endpoint = ""
        networkRequester.httpMethod = "POST"
        networkRequester.serializationType = NetworkRequester.SerializationType.JSON
        val headers = HashMap<String, String>()
        val root = JSONArray()
        val content = JSONObject()
        val produtoParams = JSONObject()
        val filtro = JSONArray()
        val filtroContent = JSONObject()
        produtoParams.put("codigo_subgrupo", "")
        produtoParams.put("ean", "")
        produtoParams.put("DESCRICAO_PRODUTO", "")
        produtoParams.put("filtro_automatico", "")
        produtoParams.put("lista_produto", "")
        // codigoProduto is sent as the brand code, and every other product filter field is left
        // empty.
        produtoParams.put("codigo_marca", codigoProduto)
        filtroContent.put("produto", produtoParams)
        filtro.put(filtroContent)
        // The client is read from the logged user's session. With no logged user the !! throws,
        // and a session value that is not a Cliente fails the cast; both happen before any request
        // is sent.
        val cliente =
            (SBApplication.getIocContainer()["authHandler"] as ExallaAuthHandler).loggedUser!!.session["cliente"] as Cliente
        content.put("chave", cliente.cpf_cnpj)
        content.put("tag", "produto")
        content.put("offset", "0")
        content.put("filtro", filtro)
        root.put(content)
        networkRequester.params = root
        // Credentials are built from two string resources joined by a colon, and flag 0 is
        // Base64.DEFAULT.
        headers["Authorization"] = Base64.encodeToString(
            (context.getString(R.string.app_request_username) + ":" + context.getString(R.string.app_request_password))
                .toByteArray(), 0
        )
        networkRequester.headers = headers
        val response = networkRequester.request()
        // Each element of the response array carries its own "produto" array, so products from all
        // elements end up in one list. With org.json, any missing key or wrong type below throws
        // JSONException and ends the whole call, leaving the products already added in
        // listaProduto.
        for (i in 0 until response.length()) {
            val obj = response.getJSONObject(i)
            val listaJSONProduto = obj.getJSONArray("produto")
            for (i2 in 0 until listaJSONProduto.length()) {
                val produto = Produto()
                val objProduto = listaJSONProduto.getJSONObject(i2)
                produto.codigo = objProduto.getString("codigo")
                produto.descricao = objProduto.getString("descricao")
                produto.unidade = objProduto.getString("unidade")
                produto.descricao_uni = objProduto.getString("descricaoUni")
                produto.codigo_barras = objProduto.getString("codigobarra")
                produto.desconto_maximo = objProduto.getString("desconto_maximo")
                produto.ativador_campanha = objProduto.getString("ativador_campanha")
                produto.quantidade_limite = objProduto.getInt("quantLimiteProd")
                produto.marca = objProduto.getString("marca")
                produto.favorito = objProduto.getBoolean("favorito")
                produto.estoque = objProduto.getString("estoque")
                produto.avisame = objProduto.getBoolean("avisame")
                produto.previsaoEstoque = objProduto.getString("previsao_estoque")
                produto.multiplo_venda = objProduto.getString("multiplo_venda")
                produto.quantidade_ocorrencia_produto =
                    objProduto.getString("quantidade_ocorrencia_produto")
                produto.galeria_url_medio = objProduto.getString("galeria_produto_medium")
                produto.galeria_url_grande = objProduto.getString("galeria_produto_large")
                produto.urlImagem = objProduto.getString("galeria_produto")
                produto.subGrupo_codigo = objProduto.getJSONObject("grupo").getString("codigo")
                // Only the first price-table entry is used. optJSONObject returns null for an
                // empty array, so the product is still saved, just without a price row.
                val objPreco = objProduto.getJSONArray("tabeladepreco").optJSONObject(0)
                if (objPreco != null) {
                    val tabelaPreco = TabelaPreco()
                    tabelaPreco.codigo = objPreco.getString("codigo_tabela_preco")
                    tabelaPreco.produto_codigo = objPreco.getString("produto_id")
                    tabelaPreco.valor_tabela_preco = objPreco.getDouble("valor_tabela_preco")
                    tabelaPreco.save()
                }
                produto.save()
                // The caller's list is changed in place, so repeated calls on the same list
                // accumulate products.
                listaProduto.add(produto)
            }
        }
        return listaProduto
    }
}
