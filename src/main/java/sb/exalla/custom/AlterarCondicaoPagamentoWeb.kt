/*
 * Sends the cart's order to the "selfcamp" call of ExallaEntityLoader as JSON and writes the
 * server's reply back into that order. The request carries the budget number, client, payment
 * condition and form, and observation. setCarrinhoCompras must be called before either sender,
 * because the request and the update both read the cart through !!.
 * enviarCodicaoPagamentoWebAssinc makes the call and applies the reply on the calling thread,
 * while enviarCondicaoPagamentoWeb makes the call inside an AsyncTaskWithThrowable and applies the
 * reply in onPostExecuteCustom. atualizarPedido overwrites totals, discounts and freight, and
 * rebuilds the item list from the reply's products.
 */
package sb.exalla.custom

import android.util.Log
import org.json.JSONObject
import sb.core.data.DataNode
import sb.core.foundation.SBApplication
import sb.exalla.business.DateHelper
import sb.exalla.business.pedido.AbstractCarrinhoComprasBehavior
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.core.AsyncTaskWithThrowable
import sb.exalla.model.ItemPedido

class AlterarCondicaoPagamentoWeb : AbstractCarrinhoComprasBehavior() {
    /**
     * Stays null until setCarrinhoCompras runs, and every use below dereferences it with !!, so an
     * unset cart throws a NullPointerException.
     */
    private var carrinhoCompras: CarrinhoCompras? = null
    private val log: String = AlterarCondicaoPagamentoWeb::class.java.simpleName
    private val dateHelper = DateHelper()

    init {
        SBApplication.injectDependencies(this)
    }

    /**
     * Calls invokeExalla directly and then updates the order with its reply, so any exception from
     * the call or the update reaches the caller.
     */
    fun enviarCodicaoPagamentoWebAssinc(){
        atualizarPedido(
            (ExallaEntityLoader.invokeExalla("selfcamp", gerarRequest().toString()))
        )
    }

    fun enviarCondicaoPagamentoWeb() {
        // The call runs in doInBackground and the order is updated in onPostExecuteCustom, and a
        // null result makes that method throw a plain Exception instead of updating.
        object : AsyncTaskWithThrowable<DataNode>() {
            override fun onPostExecuteCustom(result: DataNode?) {
                if (result != null) {
                    atualizarPedido(result)
                } else {
                    throw Exception()
                }

            }

            override fun doInBackground():DataNode {
                return ExallaEntityLoader.invokeExalla("selfcamp", gerarRequest().toString())
            }
        }.execute()
    }

    private fun gerarRequest():JSONObject{
        var request = JSONObject()
        request.put("tipoRetorno",6)
        // The first send uses pre_orcamento, and later sends reuse the num_orcamento that
        // atualizarPedido stored from an earlier reply.
        if(carrinhoCompras!!.pedido.num_orcamento == null)
            request.put("orcamento", carrinhoCompras!!.pedido.pre_orcamento)
        else
            request.put("orcamento", carrinhoCompras!!.pedido.num_orcamento)
        request.put("codigoCli",carrinhoCompras!!.pedido.cliente_codigo)
        request.put("codigoVend","")
        request.put("codigoCond",carrinhoCompras!!.pedido.condicaoPagamento_codigo)
        request.put("formaPgto", carrinhoCompras!!.pedido.formaPagamento_codigo)
        // A null observation is sent as an empty string.
        if(carrinhoCompras!!.pedido.observacao == null)
            request.put("observacao", "")
        else {
            // A 60-character text is sent whole, while a 75-character one becomes its first 59
            // characters, since substring's end index is exclusive.
            if (carrinhoCompras!!.pedido.observacao!!.length <= 60) {
                request.put("observacao", carrinhoCompras!!.pedido.observacao)
            } else {
                // Long observations are cut before being sent
                val observacaoCortada =
                    carrinhoCompras!!.pedido.observacao!!.substring(0, 59)
                request.put("observacao", observacaoCortada)
            }
        }
        return request
    }

    fun setCarrinhoCompras(carrinhoCompras:CarrinhoCompras){
        this.carrinhoCompras = carrinhoCompras
    }

    /**
     * Every order field is read from nestedNodes[0], so a reply without nested nodes throws.
     * Propagation is turned off for the bulk update and only turned back on after the final save,
     * so an exception midway leaves it off.
     */
    private fun atualizarPedido(response:DataNode){
        Log.d(log,"--- ATUALIZAR PEDIDO")
        carrinhoCompras!!.pedido.desativarPropagacaoMudancas()

        // Only fills a missing budget number, so an existing one is never overwritten by a later
        // reply.
        if(carrinhoCompras!!.pedido.num_orcamento == null)
            carrinhoCompras!!.pedido.num_orcamento = response.nestedNodes[0].getAttr("orcamento").value

        carrinhoCompras!!.pedido.preco_total_pedido = response.nestedNodes[0].getAttr("valorTotal").real()
        carrinhoCompras!!.pedido.valor_total_desconto_Web = response.nestedNodes[0].getAttr("valorDesconto").real()
        carrinhoCompras!!.pedido.percental_total_desconto_Web = response.nestedNodes[0].getAttr("descontoPromo").real()
        carrinhoCompras!!.pedido.valor_desconto_volume = response.nestedNodes[0].getAttr("valorDescontoVolume").real()
        carrinhoCompras!!.pedido.percental_desconto_volume = response.nestedNodes[0].getAttr("descontoVolume").real()
        carrinhoCompras!!.pedido.valor_bonificado_Web = response.nestedNodes[0].getAttr("valorBonificacao").real()
        carrinhoCompras!!.pedido.percentual_bonificado_Web = response.nestedNodes[0].getAttr("percentualBoni").real()
        carrinhoCompras!!.pedido.preco_total_pedido_Web = response.nestedNodes[0].getAttr("valorPagar").real()
        carrinhoCompras!!.pedido.percentual_desconto = response.nestedNodes[0].getAttr("percentualTotalPedido").real()
        // The same valorTotal attribute also fills preco_total_pedido above.
        carrinhoCompras!!.pedido.preco_bruto_pedido = response.nestedNodes[0].getAttr("valorTotal").real()
        carrinhoCompras!!.pedido.valor_frete = response.nestedNodes[0].getAttr("valorFrete").real()
        carrinhoCompras!!.pedido.mensagem_frete = response.nestedNodes[0].getAttr("mensagemFrete").str()
        carrinhoCompras!!.pedido.quantNotificacao = response.nestedNodes[0].getAttr("quantNotificacao").intg()
        carrinhoCompras!!.pedido.observacao = response.nestedNodes[0].getAttr("observacao").str()
        // The in-memory list is emptied and ItemPedido.deleteAll() is called, so the items come
        // only from this reply's products.
        carrinhoCompras!!.pedido.itensPedido.clear()
        ItemPedido.deleteAll()
        var produtos = response.nestedNodes[0].getAttr("produto")
        for(item in produtos.nestedNodes){
            val itemPedido = ItemPedido()
            itemPedido.descricao = item.getAttr("descricao").str()
            // Parsed from the attribute's string with Integer.valueOf, so non-numeric text throws
            // NumberFormatException, and quantidadeServidor reads the same attribute through
            // intg().
            itemPedido.quantidade = Integer.valueOf(item.getAttr("quantidade").str())
            itemPedido.preco_unitario_venda = item.getAttr("valorItem").real()
            itemPedido.pedido_codigo = carrinhoCompras!!.pedido.codigo
            itemPedido.cliente_codigo = carrinhoCompras!!.pedido.cliente_codigo
            // codigo is the product code, and the bonus loop below matches items by it.
            itemPedido.codigo = item.getAttr("codigoProd").str()
            itemPedido.produto_codigo = item.getAttr("codigoProd").str()
            itemPedido.data = dateHelper.currendDateInString
            itemPedido.preco_unitario_caixa = item.getAttr("valorTabela").real()
            itemPedido.valor_desconto = item.getAttr("valorDesconto").real()
            itemPedido.codigo_barras = item.getAttr("codBarra").str()
            itemPedido.urlImagem = item.getAttr("url").str()
            itemPedido.estoque = item.getAttr("estoque").str()
            itemPedido.multiploVenda = item.getAttr("multiploVenda").str()
            itemPedido.unidade = item.getAttr("unidade").str()
            itemPedido.desconto_maximo = item.getAttr("descontoPromo").str()
            itemPedido.agrupamento = item.getAttr("agrupamento").str()
            itemPedido.quantidadeServidor = item.getAttr("quantidade").intg()
            itemPedido.quantidade_limite = item.getAttr("quantLimiteProd").intg()
            var campanha = item.getAttr("campanha")
            // Runs only for products with campaign nodes. A quantity of 0 marks the item
            // bonificado, and any other quantity marks it not bonificado. Both branches sum
            // quantBoni: nodes with 2 and 3 give quantidadeBonificado 5.
            if (campanha.outgoingNodes.size > 0) {
                if (itemPedido.quantidade == null || itemPedido.quantidade != 0) {
                    itemPedido.bonificado = false
                    var quant = 0
                    for (valor in campanha.outgoingNodes) {
                        quant += valor.getAttr("quantBoni").intg()
                    }
                    itemPedido.quantidadeBonificado = quant
                } else {
                    itemPedido.bonificado = true
                    var quant = 0
                    for (valor in campanha.outgoingNodes) {
                        quant += valor.getAttr("quantBoni").intg()
                    }
                    itemPedido.quantidadeBonificado = quant
                }
            }
            itemPedido.save(false)
            carrinhoCompras!!.pedido.itensPedido.add(itemPedido)
        }

        // Items in a campaign get their bonus value from the unit price times the bonus quantity
        for(item in produtos.nestedNodes){
            val campanha = item.getAttr("campanha")
            if (campanha.outgoingNodes.size > 0) {
                // Checks every item whose codigo equals the raw codigoProd value. For example,
                // valorItem "4.5" with quantidadeBonificado 5 gives valorBonificado 22.5, and that
                // item is saved again.
                for(sol in carrinhoCompras!!.pedido.itensPedido){
                    if(sol.codigo == item.getAttr("codigoProd").value){
                        sol.valorBonificado = java.lang.Double.valueOf(item.getAttr("valorItem").value) * sol.quantidadeBonificado
                        sol.save()
                    }
                }
            }

        }
        // Payment condition and form are replaced with the server's values after the items are
        // rebuilt.
        carrinhoCompras!!.pedido.condicaoPagamento_codigo = response.nestedNodes[0].getAttr("codigoCond").str()
        carrinhoCompras!!.pedido.formaPagamento_codigo = response.nestedNodes[0].getAttr("formaPgto").str()

        // The order is saved before propagation is re-enabled, completing the pairing started at
        // 78.
        carrinhoCompras!!.pedido.save()
        carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
    }
}
