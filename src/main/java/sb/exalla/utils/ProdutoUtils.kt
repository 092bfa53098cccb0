/*
 * Converts favorite, suggested and order-item records into Produto objects, stores suggested
 * products with their first price row from a JSON array, and answers cart, delivery and price
 * questions. The cart methods fetch the CarrinhoCompras registered as "carrinhoCompras" in the
 * SBApplication IoC container and work on the items of its pedido. The price methods look up the
 * stored TabelaPreco value for the product code with every S, N or | character removed, then
 * subtract desconto_maximo as a percentage of it. popularProdutosSugeridos and
 * carregarProdutosMarcaAsync delete stored records first, so each call replaces earlier data.
 * Background work runs on Dispatchers.IO inside the LifecycleCoroutineScope the caller passes in.
 */
package sb.exalla.utils

import android.app.Activity
import android.content.Context

import androidx.lifecycle.LifecycleCoroutineScope

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.custom.ExallaEntityPersister
import sb.exalla.model.EnderecoEntrega
import sb.exalla.model.ItemPedido
import sb.exalla.model.Produto
import sb.exalla.model.ProdutoFavorito
import sb.exalla.model.ProdutoSugerido
import sb.exalla.model.TabelaPreco
import sb.exalla.view.adapters.ProdutosSugeridosRecyclerAdapter

object ProdutoUtils {
    /**
     * Builds a new Produto field by field. Any Produto field not assigned here keeps its default
     * value, so a field added to both types is only carried over if it is also copied here.
     */
    fun getProdutoFavoritoAsProduto(produtoFavorito: ProdutoFavorito): Produto {
        val produto = Produto()
        produto.codigo = produtoFavorito.codigo
        produto.galeria_url_grande = produtoFavorito.galeria_url_grande
        produto.favorito = produtoFavorito.favorito
        produto.codigo = produtoFavorito.codigo
        produto.codigo_barras = produtoFavorito.codigo_barras
        produto.desconto_maximo = produtoFavorito.desconto_maximo
        produto.preco_escalonado = produtoFavorito.preco_escalonado
        produto.agrupamento = produtoFavorito.agrupamento
        produto.galeria_url_medio = produtoFavorito.galeria_url_medio
        produto.urlImagem = produtoFavorito.urlImagem
        produto.quantidade_ocorrencia_produto = produtoFavorito.quantidade_ocorrencia_produto
        produto.multiplo_venda = produtoFavorito.multiplo_venda
        produto.previsaoEstoque = produtoFavorito.previsaoEstoque
        produto.avisame = produtoFavorito.avisame
        produto.estoque = produtoFavorito.estoque
        produto.encarte = produtoFavorito.encarte
        produto.marca = produtoFavorito.marca
        produto.quantidade_limite = produtoFavorito.quantidade_limite
        produto.ativador_campanha = produtoFavorito.ativador_campanha
        produto.unidade = produtoFavorito.unidade
        produto.descricao_uni = produtoFavorito.descricao_uni
        produto.ocorrencia = produtoFavorito.ocorrencia
        produto.indicadorAviso = produtoFavorito.indicadorAviso
        produto.id = produtoFavorito.id
        produto.subGrupo_codigo = produtoFavorito.subGrupo_codigo
        produto.lista_codigo = produtoFavorito.lista_codigo
        produto.descricao = produtoFavorito.descricao
        return produto
    }

    /**
     * Field-by-field copy into a new Produto. The produto_codigo that popularProdutosSugeridos
     * stores on each suggestion has no matching assignment here, so the parent product code is not
     * carried over.
     */
    fun produtoSugeridoAsProduto(produtoSugerido: ProdutoSugerido): Produto {
        val produto = Produto()
        produto.codigo = produtoSugerido.codigo
        produto.quantidade_limite = produtoSugerido.quantidade_limite
        produto.preco_escalonado = produtoSugerido.preco_escalonado
        produto.unidade = produtoSugerido.unidade
        produto.subGrupo_codigo = produtoSugerido.subGrupo_codigo
        produto.ocorrencia = produtoSugerido.ocorrencia
        produto.indicadorAviso = produtoSugerido.indicadorAviso
        produto.urlImagem = produtoSugerido.urlImagem
        produto.id = produtoSugerido.id
        produto.encarte = produtoSugerido.encarte
        produto.marca = produtoSugerido.marca
        produto.galeria_url_medio = produtoSugerido.galeria_url_medio
        produto.galeria_url_grande = produtoSugerido.galeria_url_grande
        produto.descricao_uni = produtoSugerido.descricao_uni
        produto.descricao = produtoSugerido.descricao
        produto.unidade = produtoSugerido.unidade
        produto.desconto_maximo = produtoSugerido.desconto_maximo
        produto.codigo_barras = produtoSugerido.codigo_barras
        produto.agrupamento = produtoSugerido.agrupamento
        produto.avisame = produtoSugerido.avisame
        produto.ativador_campanha = produtoSugerido.ativador_campanha
        produto.favorito = produtoSugerido.favorito
        produto.lista_codigo = produtoSugerido.lista_codigo
        produto.quantidade_ocorrencia_produto = produtoSugerido.quantidade_ocorrencia_produto
        produto.estoque = produtoSugerido.estoque
        produto.previsaoEstoque = produtoSugerido.previsaoEstoque
        produto.multiplo_venda = produtoSugerido.multiplo_venda
        return produto
    }

    /**
     * The closure runs on the UI thread. When activity is null, nothing is scheduled and the
     * adapter is left untouched.
     */
    fun carregarProdutosSugeridos(adapter: ProdutosSugeridosRecyclerAdapter?, produtoAdicionado: Produto, activity: Activity?) {
        activity?.runOnUiThread(ProdutoUtilsCarregarProdutosSugeridosClosure(adapter, produtoAdicionado))
    }

    @Throws(JSONException::class)
    fun popularProdutosSugeridos(arrayProdutosSugeridos: JSONArray, codigoProduto: String) {
        // Clears every stored suggestion before the loop starts. An empty array therefore leaves
        // no suggestions at all. If an element throws JSONException partway through, the rows
        // saved before it stay stored.
        ProdutoSugerido.deleteAll()

        for (i in 0 until arrayProdutosSugeridos.length()) {
            // Each of these getters throws JSONException when its key is missing or holds the
            // wrong type. That exception leaves the method through its @Throws declaration.
            val obj = arrayProdutosSugeridos.getJSONObject(i)
            val produtoSugerido = ProdutoSugerido().apply {
                codigo = obj.getString("codigo")
                descricao = obj.getString("descricao")
                unidade = obj.getString("unidade")
                descricao_uni = obj.getString("descricaoUni")
                codigo_barras = obj.getString("codigobarra")
                desconto_maximo = obj.getString("desconto_maximo")
                ativador_campanha = obj.getString("ativador_campanha")
                quantidade_limite = obj.getInt("quantLimiteProd")
                marca = obj.getString("marca")
                favorito = obj.getBoolean("favorito")
                estoque = obj.getString("estoque")
                avisame = obj.getBoolean("avisame")
                previsaoEstoque = obj.getString("previsao_estoque")
                multiplo_venda = obj.getString("multiplo_venda")
                quantidade_ocorrencia_produto = obj.getString("quantidade_ocorrencia_produto")
                galeria_url_medio = obj.getString("galeria_produto_medium")
                galeria_url_grande = obj.getString("galeria_produto_large")
                urlImagem = obj.getString("galeria_produto")
                subGrupo_codigo = obj.getJSONObject("grupo").getString("codigo")
                produto_codigo = codigoProduto
            }

            // Only the first price entry is used. For an empty "tabeladepreco" array,
            // optJSONObject(0) returns null and no TabelaPreco is saved. A missing "tabeladepreco"
            // key, by contrast, throws. The saved row's produto_codigo comes from the entry's own
            // "produto_id", not from the suggestion's codigo.
            val tabelaPrecoObj = obj.getJSONArray("tabeladepreco").optJSONObject(0)
            if (tabelaPrecoObj != null) TabelaPreco().apply {
                codigo = tabelaPrecoObj.getString("codigo_tabela_preco")
                produto_codigo = tabelaPrecoObj.getString("produto_id")
                valor_tabela_preco = tabelaPrecoObj.getDouble("valor_tabela_preco")
            }.save()

            produtoSugerido.save()
        }
    }

    /**
     * Copies only the basic identity, description, unit and image fields. Stock, favorite, warning
     * and pricing-rule fields keep Produto's defaults.
     */
    fun getItemPedidoAsProduto(itemPedido: ItemPedido): Produto {
        return Produto().apply {
            codigo = itemPedido.codigo
            quantidade_limite = itemPedido.quantidade_limite
            unidade = itemPedido.unidade
            urlImagem = itemPedido.urlImagem
            galeria_url_medio = itemPedido.galeria_url_medio
            id = itemPedido.id
            descricao = itemPedido.descricao
            unidade = itemPedido.unidade
            desconto_maximo = itemPedido.desconto_maximo
            codigo_barras = itemPedido.codigo_barras
            agrupamento = itemPedido.agrupamento
        }
    }

    /**
     * Scans the current order's items in order and returns the first one whose codigo matches. It
     * returns null when no item matches.
     */
    fun getProdutoAsItemPedido(codigoProduto: String): ItemPedido? {
        val carrinhoCompras = SBApplication.getIocContainer()
                .get<CarrinhoCompras>("carrinhoCompras")
        val pedido = carrinhoCompras.getPedido()

        pedido.getItensPedido().forEach {
            if (it.codigo == codigoProduto)
                return it
        }

        return null
    }

    /**
     * A missing cart or a cart with at least one item counts as deliverable. Only an empty cart
     * checks the stored addresses, and then it returns true if any of them has entrega set. With
     * no stored addresses, any() yields false.
     */
    fun disponibilidadeEntrega(): Boolean {
        val carrinhoCompras = SBApplication.getIocContainer().get<CarrinhoCompras>("carrinhoCompras")
        return if (carrinhoCompras == null || carrinhoCompras.itensCount() != 0) {
            true
        } else EnderecoEntrega
                .list()
                .any { it.entrega }
    }

    /**
     * Uses the same branches as disponibilidadeEntrega. A missing or non-empty cart always gets
     * the fixed text. An empty cart gets the msgEntrega of the first address without delivery, or
     * the fixed text when there is no such address.
     */
    fun entregaMessage(): String {
        val carrinhoCompras = SBApplication.getIocContainer().get<CarrinhoCompras>("carrinhoCompras")
        return if (carrinhoCompras == null || carrinhoCompras.itensCount() != 0) {
            "No momento não estamos realizando entrega em nenhum dos endereços cadastrados"
        } else EnderecoEntrega
                .list()
                .filter { !it.entrega }
                .map { endereco -> endereco.msgEntrega }
                .firstOrNull() ?: "No momento não estamos realizando entrega em nenhum dos endereços cadastrados"
    }

    /**
     * The !! sits outside the try, so a missing cart throws instead of returning false. The
     * quantity is replaced, not added: an item holding 2 units becomes 5 after a call with 5. Any
     * exception inside the try returns false.
     */
    fun adicionarProdutoAoCarrinho(produto: Produto, quantidade: Int): Boolean {
        val carrinhoCompras = SBApplication.getIocContainer()
                .get<CarrinhoCompras>("carrinhoCompras")!!
        try {
            val hasItem = carrinhoCompras.pedido.itensPedido.any { it.codigo == produto.codigo }

            if (hasItem) {
                carrinhoCompras.pedido.itensPedido.filter { it.codigo == produto.codigo }
                        .firstOrNull()?.apply {
                            this.quantidade = quantidade
                            this.alterado = true
                        }?.save(false)

            } else {
                // adicionarItemPedido returns the new item, and the item is saved only after its
                // quantity and alterado flag are set.
                carrinhoCompras.adicionarItemPedido(produto).apply {
                    this.quantidade = quantidade
                    this.alterado = true
                }.save(false)
            }

            return (true)
        } catch (e: Exception) {
            return (false)
        }
    }

    fun getValorTabelaPreco(codigoProduto: String): Double {
        // Returns 0.0 when no TabelaPreco row has this Produto_codigo.
        return TabelaPreco.get("Produto_codigo = ?", codigoProduto)?.valor_tabela_preco ?: 0.0
    }

    /**
     * The IO coroutine is cancelled together with the given lifecycle. The returned Job lets the
     * caller join or cancel it.
     */
    fun avisame(produto: Produto, lifecycleScope: LifecycleCoroutineScope): Job = lifecycleScope.launch(Dispatchers.IO) {
            SBApplication.getIocContainer().get<ExallaEntityPersister>("entityPersister").aviseme(produto)
    }

    fun getPrecoBonificado(produto: Produto): Double {
        val valorTabelaPreco = getValorTabelaPreco(produto.codigo.replace("[S|N]".toRegex(), ""))
        val valorMargemDesconto = valorTabelaPreco / 100 * produto.desconto_maximo.toDouble()

        return valorTabelaPreco - valorMargemDesconto
    }

    /**
     * The two prices are equal when the discount is zero or no table price exists. In that case
     * the plain monetary text is shown; otherwise the table price is formatted as the old price.
     */
    fun getTextoPrecoBase(produto: Produto, context: Context): String {
        val valorTabelaPreco = getValorTabelaPreco(produto.codigo.replace("[S|N]".toRegex(), ""))
        val valorBonificado = getPrecoBonificado(produto)

        return if (valorTabelaPreco == valorBonificado) {
            context.getString(R.string.valor_monetario_simples, valorTabelaPreco)
        } else context.getString(R.string.view_carrinhocompras_preco_antigo, valorTabelaPreco)
    }

    /**
     * True whenever both the table price and desconto_maximo are nonzero, because only then does
     * the computed margin change the value.
     */
    fun possuiDesconto(produto: Produto): Boolean {
        val valorTabelaPreco = getValorTabelaPreco(produto.codigo.replace("[S|N]".toRegex(), ""))
        val valorBonificado = getPrecoBonificado(produto)
        return valorTabelaPreco != valorBonificado
    }

    fun getTextoPrecoBonificado(produto: Produto, context: Context): String {
        val valorTabelaPreco = getValorTabelaPreco(produto.codigo.replace("[S|N]".toRegex(), ""))
        val valorBonificado = getPrecoBonificado(produto)
        // An empty string signals that there is no discounted price to show.
        if (valorTabelaPreco == valorBonificado) return ""
        // The "%" sign is passed in as a format argument next to the discount, which is converted
        // to Float.
        return context.getString(R.string.view_carrinhocompras_novo_preco_desconto,
                valorBonificado, produto.desconto_maximo.toFloat(), "%")
    }

    fun carregarProdutosMarcaAsync(codigoProduto: String, context: Context, lifecycleScope: LifecycleCoroutineScope): Deferred<ArrayList<Produto>> {
        // The deletes run on the calling thread before the coroutine starts, so all stored Produto
        // and TabelaPreco rows are already gone by the time the Deferred is returned.
        Produto.deleteAll()
        TabelaPreco.deleteAll()

        // The result list is created here and handed to the closure, which receives it as its own
        // argument.
        val listaProduto = ArrayList<Produto>()

        return lifecycleScope.async(Dispatchers.IO,
                block = ProdutoUtilsCarregarProdutosMarcaAsyncClosure(codigoProduto, context, listaProduto))
    }
}
