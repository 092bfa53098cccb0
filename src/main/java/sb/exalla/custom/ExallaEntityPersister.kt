/*
 * Keeps order data in step with a remote service by sending JSON requests and copying the replies
 * back into local beans. Its insert, update and remove overrides pick the request by bean type.
 * Edit, remove and refresh replies rebuild the shared cart's order from the first nested node of
 * the reply, through atualizarPedido or excluirProdutoWeb. Those paths replace every stored
 * ItemPedido and recompute bonus values in a second pass. Callers must set carrinhoCompras and
 * authHandler through the setters before using the paths that read them, or the non-null
 * assertions throw NullPointerException. The companion and the remaining public methods send page
 * views, notification counters, evaluations, campaign activations and stock alerts.
 */
package sb.exalla.custom

import android.os.Build
import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import sb.core.auth.AuthHandler
import sb.core.bean.EntityPersister
import sb.core.bean.SBBean
import sb.core.data.DataNode
import sb.core.online.RemoteMethodClient
import sb.exalla.business.ConstsPedido
import sb.exalla.business.DateHelper
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.model.AppContext
import sb.exalla.model.CampanhaAtivada
import sb.exalla.model.Cliente
import sb.exalla.model.ItemPedido
import sb.exalla.model.Pedido
import sb.exalla.model.Pedido_cadastrado
import sb.exalla.model.Produto
import sb.exalla.model.Publicacao

/**
 * Every remote call here goes through the loader's invokeExalla, passing a service name and a JSON
 * string; most replies are read from nestedNodes[0], so an empty reply throws
 * IndexOutOfBoundsException.
 */
class ExallaEntityPersister: EntityPersister {

	/**
	 * Tag for this instance's Log calls; the companion writes its own literal tag instead.
	 */
	private val log = ExallaEntityPersister::class.java.simpleName

	/**
	 * Set by the constructor and setWebserviceClient; only the constructor also copies it into the
	 * companion's staticWebServiceCliente, so a later setter call leaves that copy unchanged.
	 */
	private var webserviceClient: RemoteMethodClient?

	private var pedido: Pedido? = null

	/**
	 * Source of the session "cliente" used by removerPedidoRequest and the stock-alert builders; a
	 * null handler or missing entry throws NullPointerException there.
	 */
	private var authHandler: AuthHandler? = null

	/**
	 * The cart whose pedido is overwritten by server replies; needed by item edit and removal,
	 * chamarServicoSete and campaign activation.
	 */
	private var carrinhoCompras: CarrinhoCompras? = null

	/**
	 * Stamps each item rebuilt from a reply with the current date string.
	 */
	private val dateHelper: DateHelper = DateHelper()

	constructor(webserviceClient: RemoteMethodClient?) {
		this.webserviceClient = webserviceClient
		staticWebServiceCliente = this.webserviceClient
	}

	fun setAuthHandler(authHandler: AuthHandler) {
		this.authHandler = authHandler
	}

	fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
		this.carrinhoCompras = carrinhoCompras
	}

	override fun insert(bean: SBBean) {
		AppContext.getFirst()
	}

	/**
	 * The two type checks are independent, so each bean is handled by at most the branch matching
	 * its class.
	 */
	override fun update(bean: SBBean) {

		if (bean is Pedido) {

			// Kept in a field because enviarPedido and criarRequestFinalizar read the order from
			// here rather than from a parameter.
			pedido = bean

			try {

				// Only a positivado order without a stored reply is sent. Once enviarPedido fills
				// orcamento_salvo, later updates of the same order no longer match.
				if (pedido!!.situacao_pedido != null && pedido!!.situacao_pedido == ConstsPedido.PEDIDO_SITUACAO_POSITIVADO && pedido!!.orcamento_salvo == null) {
					enviarPedido()
				}

			} catch (e: Exception) {
				e.printStackTrace()
				// Wraps any failure in a RuntimeException so it escapes the override, including
				// the server's rejection message thrown by enviarPedido.
				throw RuntimeException(e)
			}
		}


		if (bean is ItemPedido) {

			// A null quantidade_editada throws NullPointerException here; only items flagged as
			// edited reach the server.
			if (bean.quantidade_editada!!) {
				try {
					editarQuantidadeItemPedido(bean)
					// The flag is cleared after the round trip and then saved, so a later update
					// of the same item sends nothing unless it is edited again.
					bean.quantidade_editada = false
					bean.save(false)
				} catch (e: Exception) {
					e.printStackTrace()
					throw RuntimeException(e)
				}
			}
		}
	}

	override fun remove(bean: SBBean) {


		// Both order types go through removerPedido; removerPedidoRequest picks the order-number
		// field from the runtime type.
		if (bean is Pedido_cadastrado) {
			try {
				removerPedido(bean)

			}  catch (e: Exception) {
				throw RuntimeException(e.message, e)
			}
		}

		if (bean is Pedido) {
			try {
				removerPedido(bean)

			}  catch (e: Exception) {
				throw RuntimeException(e.message, e)
			}
		}

		// An item is removed remotely by sending its product with quantity 0; see
		// criarRequestExcluirProduto.
		if (bean is ItemPedido) {
			try {
				excluirProdutoWeb(bean)

			} catch (e: Exception) {
				throw RuntimeException(e.message, e)
			}
		}

	}

	fun setWebserviceClient(webserviceClient: RemoteMethodClient) {
		this.webserviceClient = webserviceClient
	}

	/**
	 * Builds the edit request and sends it to selfcamp, then rebuilds the cart from the reply,
	 * passing the bean so its matching row is refreshed too. If the builder returned null after a
	 * JSONException, request!! throws inside the try and is wrapped like any other failure.
	 */
	private fun editarQuantidadeItemPedido(bean: SBBean) {

		val request: JSONObject? = criarRequestEditarProduto(bean)

		try {

			val node: DataNode = ExallaEntityLoader.invokeExalla("selfcamp", request!!.toString())

			atualizarPedido(node, bean)


		} catch (e: Exception) {
			e.printStackTrace()
			throw RuntimeException(e)
		}

	}

	/**
	 * On a true status, the reply's mensagem is stored as orcamento_salvo and prefixed with "#$#"
	 * when pesquisa is true: mensagem "X" gives "#$#X". On a false status, the order goes back to
	 * ABERTO and is saved, and an Exception carrying the server's mensagem is thrown. Because of
	 * that reset, the update check no longer matches the order until it is positivado again.
	 */
	private fun enviarPedido() {

		val request: JSONObject = criarRequestFinalizar()

		val node: DataNode = ExallaEntityLoader.invokeExalla("selfcamp", request.toString())

		if ((node.nestedNodes[0] as DataNode).getAttr("status").bool()) {
			if ((node.nestedNodes[0] as DataNode).getAttr("pesquisa").value.toBoolean()) {
				pedido!!.orcamento_salvo = "#$#" + (node.nestedNodes[0] as DataNode).getAttr("mensagem").value
			} else {
				pedido!!.orcamento_salvo = (node.nestedNodes[0] as DataNode).getAttr("mensagem").value
			}
			pedido!!.save(false)
		} else {
			pedido!!.situacao_pedido = ConstsPedido.PEDIDO_SITUACAO_ABERTO
			pedido!!.save(false)
			val mensagem: String = (node.nestedNodes[0] as DataNode).getAttr("mensagem").value
			throw Exception(mensagem)
		}


	}

	/**
	 * Follows the same reply-to-cart copy as atualizarPedido without a bean to refresh. It also
	 * takes previsao_entrega from the reply, but not frete, mensagem_frete or preco_bruto_pedido.
	 */
	private fun excluirProdutoWeb(beam: SBBean){

		Log.d(log, "--- EXCLUIR PRODUTO WEB")

		// The request is built before the quantidadeServidor check, so a failed build only matters
		// when the item was already known to the server.
		val request: JSONObject? = criarRequestExcluirProduto(beam)

		//se quantidadeservidor não for nulo quer dizer que teve webservice
		if (((beam as ItemPedido?)!!.quantidadeServidor != null)) {

			try {

				val node: DataNode = ExallaEntityLoader.invokeExalla("selfcamp", request!!.toString())

				// Change propagation is turned off while the many order fields are written, and
				// turned back on after the final save at the end of the try.
				carrinhoCompras!!.pedido.desativarPropagacaoMudancas()

				// An order number already on the cart is kept; the reply's orcamento is used only
				// when none exists yet.
				if (carrinhoCompras!!.pedido.num_orcamento == null) {
					carrinhoCompras!!.pedido.num_orcamento = (node.nestedNodes[0] as DataNode).getAttr("orcamento").value
				}
				carrinhoCompras!!.pedido.preco_total_pedido = (node.nestedNodes[0] as DataNode).getAttr("valorTotal").real()
				carrinhoCompras!!.pedido.valor_total_desconto_Web = (node.nestedNodes[0] as DataNode).getAttr("valorDesconto").real()
				carrinhoCompras!!.pedido.percental_total_desconto_Web = (node.nestedNodes[0] as DataNode).getAttr("descontoPromo").real()
				carrinhoCompras!!.pedido.valor_desconto_volume = (node.nestedNodes[0] as DataNode).getAttr("valorDescontoVolume").real()
				carrinhoCompras!!.pedido.percental_desconto_volume = (node.nestedNodes[0] as DataNode).getAttr("descontoVolume").real()
				carrinhoCompras!!.pedido.valor_bonificado_Web = (node.nestedNodes[0] as DataNode).getAttr("valorBonificacao").real()
				carrinhoCompras!!.pedido.percentual_bonificado_Web = (node.nestedNodes[0] as DataNode).getAttr("percentualBoni").real()
				carrinhoCompras!!.pedido.preco_total_pedido_Web = (node.nestedNodes[0] as DataNode).getAttr("valorPagar").real()
				carrinhoCompras!!.pedido.percentual_desconto = (node.nestedNodes[0] as DataNode).getAttr("percentualTotalPedido").real()
				carrinhoCompras!!.pedido.observacao = (node.nestedNodes[0] as DataNode).getAttr("observacao").str()
				carrinhoCompras!!.pedido.quantNotificacao = (node.nestedNodes[0] as DataNode).getAttr("quantNotificacao").intg()
				carrinhoCompras!!.pedido.previsao_entrega = (node.nestedNodes[0] as DataNode).getAttr("previsaoEntrega").str()
				// Both the in-memory list and every stored ItemPedido are cleared before
				// rebuilding from the reply's produto list, so the reply is treated as the
				// complete item set.
				carrinhoCompras!!.pedido.itensPedido.clear()
				ItemPedido.deleteAll()
				(node.nestedNodes[0] as DataNode).getAttr("produto").nestedNodes.forEach { itemPedidoNode ->
					val itemPedido = ItemPedido()
					itemPedido.descricao = itemPedidoNode.getAttr("descricao").str()
					// The quantity arrives as a string; a non-numeric value throws
					// NumberFormatException, which the catch below rethrows as Exception.
					itemPedido.quantidade = itemPedidoNode.getAttr("quantidade").str().toInt()
					itemPedido.preco_unitario_venda = itemPedidoNode.getAttr("valorItem").real()
					itemPedido.pedido_codigo = carrinhoCompras!!.pedido.codigo
					itemPedido.cliente_codigo = carrinhoCompras!!.pedido.cliente_codigo
					itemPedido.codigo = itemPedidoNode.getAttr("codigoProd").str()
					itemPedido.produto_codigo = itemPedidoNode.getAttr("codigoProd").str()
					itemPedido.data = dateHelper.getCurrendDateInString()
					itemPedido.preco_unitario_caixa = itemPedidoNode.getAttr("valorTabela").real()
					itemPedido.valor_desconto = itemPedidoNode.getAttr("valorDesconto").real()
					itemPedido.codigo_barras = itemPedidoNode.getAttr("codBarra").str()
					itemPedido.urlImagem = itemPedidoNode.getAttr("url").str()
					itemPedido.estoque = itemPedidoNode.getAttr("estoque").str()
					itemPedido.multiploVenda = itemPedidoNode.getAttr("multiploVenda").str()
					itemPedido.unidade = itemPedidoNode.getAttr("unidade").str()
					itemPedido.desconto_maximo = itemPedidoNode.getAttr("descontoPromo").str()
					itemPedido.agrupamento = itemPedidoNode.getAttr("agrupamento").str()
					itemPedido.quantidadeServidor = itemPedidoNode.getAttr("quantidade").intg()
					itemPedido.quantidade_limite = itemPedidoNode.getAttr("quantLimiteProd").intg()
					itemPedido.indicadorCampanha = (itemPedidoNode.getAttr("campanhaAtiva")).bool()
					// For items with campaign entries, bonificado is true only when the quantity
					// is 0, and quantidadeBonificado is the sum of quantBoni. Campaigns with
					// quantBoni 2 and 3 give 5: at quantity 0 bonificado is true, at quantity 4 it
					// is false, and the sum is 5 either way.
					if (itemPedidoNode.getAttr("campanha").outgoingNodes.size > 0) {
						if (itemPedido.quantidade == null || itemPedido.quantidade!! != 0) {
							itemPedido.bonificado = false
							var totalBonificado = 0
							itemPedidoNode.getAttr("campanha").outgoingNodes.forEach { campanhaNode ->
								totalBonificado += campanhaNode.getAttr("quantBoni").intg()
							}
							itemPedido.quantidadeBonificado = totalBonificado
						} else {
                            itemPedido.bonificado = true
                            var totalBonificado = 0
                            itemPedidoNode.getAttr("campanha").outgoingNodes.forEach { campanhaNode ->
                                totalBonificado += campanhaNode.getAttr("quantBoni").intg()
                            }
                            itemPedido.quantidadeBonificado = totalBonificado
                        }
					}

					itemPedido.save(false)
					carrinhoCompras!!.pedido.itensPedido.add(itemPedido)
				}

				(node.nestedNodes[0] as DataNode).getAttr("produto").nestedNodes.forEach { itemPedidoNode ->
                    if (itemPedidoNode.getAttr("campanha").outgoingNodes.size > 0) {
                        carrinhoCompras!!.pedido.itensPedido.forEach { itemBonificado ->
                            if (itemBonificado.codigo == itemPedidoNode.getAttr("codigoProd").value) {
                                itemBonificado.valorBonificado = (itemPedidoNode.getAttr("valorItem").value.toDouble()) * (itemBonificado.quantidadeBonificado!!)
                                itemBonificado.save()
                            }
                        }
                    }
                }
				// Payment codes are copied last, then the order is saved before propagation is
				// re-enabled.
				carrinhoCompras!!.pedido.condicaoPagamento_codigo = (node.nestedNodes[0] as DataNode).getAttr("codigoCond").str()
				carrinhoCompras!!.pedido.formaPagamento_codigo = (node.nestedNodes[0] as DataNode).getAttr("formaPgto").str()

				carrinhoCompras!!.pedido.save()
				carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
			} catch (e: Exception) {
				e.printStackTrace()
				// Rethrown as a plain Exception carrying only the message; the stack trace was
				// printed just above.
				throw Exception(e.message)
			}
		} else {
			// Items the server never confirmed, with a null quantidadeServidor, are only logged,
			// and no request is sent.
			Log.i("Item","Não possui item pedido")
		}
	}

	/**
	 * The reply is not read; any failure, including a null session client in the builder, is
	 * rethrown as Exception with the same message.
	 */
	private fun removerPedido(bean: SBBean) {

		try {
			val pedidoJSONObject: JSONObject = removerPedidoRequest(bean)

			ExallaEntityLoader.invokeExalla("selfcamp", pedidoJSONObject.toString())
		} catch (e: Exception) {
			throw Exception(e.message)
		}
	}

	/**
	 * Uses tipoRetorno 8 with an empty codigoVend. A null observacao is sent as "" and one of up
	 * to 60 characters is sent whole. A longer one is cut by substring(0,59), so 75 characters
	 * become 59.
	 */
	@Throws(JSONException::class)
	private fun criarRequestFinalizar(): JSONObject  {

		val request = JSONObject()
		request.put("tipoRetorno", 8)
		request.put("orcamento", pedido!!.num_orcamento)
		request.put("codigoCli", pedido!!.cliente_codigo)
		request.put("codigoVend", "")
		request.put("codigoCond", pedido!!.condicaoPagamento_codigo)
		request.put("formaPgto", pedido!!.formaPagamento_codigo)

		if (pedido!!.observacao == null) {
			request.put("observacao", "")
		} else if (pedido!!.observacao.length <= 60) {
			request.put("observacao", pedido!!.observacao)
		} else {
			request.put("observacao", pedido!!.observacao.substring(0,59))
		}

		return request
	}

	/**
	 * The client comes from the logged user's session rather than from the bean. The orcamento is
	 * codigo_pedido for Pedido_cadastrado and num_orcamento for Pedido; for any other type the key
	 * is left out. Condition and payment are sent empty with tipoRetorno 9.
	 */
	@Throws(Exception::class)
	private fun removerPedidoRequest(bean: SBBean): JSONObject {
		val request = JSONObject()
		val cliente: Cliente = (authHandler!!.loggedUser.session["cliente"] as Cliente?)!!

		if (bean is Pedido_cadastrado){
			request.put("orcamento", bean.codigo_pedido)
		}
		if (bean is Pedido){
			request.put("orcamento", bean.num_orcamento)
		}

		request.put("tipoRetorno", 9)
		request.put("codigoCli", cliente.codigo)
		request.put("codigoVend", "")
		request.put("codigoCond", "")
		request.put("formaPgto", "")
		return request
	}

	/**
	 * Uses the same tipoRetorno 3 shape as the edit request, but with quantity 0 and no cpf.
	 * pre_orcamento stands in for num_orcamento while the cart has no number. A JSONException
	 * yields null.
	 */
	private fun criarRequestExcluirProduto(bean: SBBean): JSONObject? {

		val itemPedido: ItemPedido   = bean as ItemPedido

		var request: JSONObject? = JSONObject()

		try {
			request!!.put("tipoRetorno", 3)

			if (carrinhoCompras!!.pedido.num_orcamento == null) {
				request.put("orcamento", carrinhoCompras!!.pedido.pre_orcamento)
			} else {
				request.put("orcamento", carrinhoCompras!!.pedido.num_orcamento)
			}

			request.put("codigoCli", carrinhoCompras!!.pedido.cliente_codigo)
			request.put("codigoVend", "")
			request.put("codigoCond", carrinhoCompras!!.pedido.condicaoPagamento_codigo)
			request.put("formaPgto", carrinhoCompras!!.pedido.formaPagamento_codigo)

			if (carrinhoCompras!!.pedido.observacao ==  null) {
				request.put("observacao","")
			} else if (carrinhoCompras!!.pedido.observacao.length <= 60) {
				request.put("observacao", carrinhoCompras!!.pedido.observacao)
			} else {
				request.put("observacao",carrinhoCompras!!.pedido.observacao.substring(0,59))
			}



			val produtos = JSONArray()
			val jsonProduto = JSONObject()

			jsonProduto.put("codigoProd", itemPedido.codigo)
			jsonProduto.put("quantidade", 0)

			produtos.put(jsonProduto)

			request.put("produto", produtos)

		} catch (e: JSONException) {
			e.printStackTrace()
			request = null
		}


		return request
	}

	/**
	 * Matches the removal request except that it carries the item's current quantity and the cpf
	 * of the first stored Cliente. A null quantidade throws NullPointerException, which is outside
	 * the JSONException catch.
	 */
	private fun criarRequestEditarProduto(bean : SBBean) : JSONObject? {

		val itemPedido: ItemPedido   = bean as ItemPedido

		var request: JSONObject? = JSONObject()

		try {

			request!!.put("tipoRetorno", 3)

			if (carrinhoCompras!!.pedido.num_orcamento == null) {
				request.put("orcamento", carrinhoCompras!!.pedido.pre_orcamento)
			} else {
				request.put("orcamento", carrinhoCompras!!.pedido.num_orcamento)
			}

			request.put("codigoCli", carrinhoCompras!!.pedido.cliente_codigo)
			request.put("codigoVend", "")
			request.put("codigoCond", carrinhoCompras!!.pedido.condicaoPagamento_codigo)
			request.put("formaPgto", carrinhoCompras!!.pedido.formaPagamento_codigo)
			request.put("cpf", Cliente.getFirst()!!.cpf_cliente)

			if (carrinhoCompras!!.pedido.observacao ==  null) {
				request.put("observacao","")
			} else if (carrinhoCompras!!.pedido.observacao.length <= 60) {
				request.put("observacao", carrinhoCompras!!.pedido.observacao)
			} else {
				request.put("observacao",carrinhoCompras!!.pedido.observacao.substring(0,59))
			}

			val produtos = JSONArray()
			val jsonProduto = JSONObject()

			jsonProduto.put("codigoProd", itemPedido.codigo)
			jsonProduto.put("quantidade", itemPedido.quantidade!!)

			produtos.put(jsonProduto)

			request.put("produto", produtos)

		} catch (e: JSONException) {
			e.printStackTrace()
			request = null
		}

		return request
	}

	/**
	 * Sends tipoRetorno 7 with the cart's num_orcamento, without the pre_orcamento fallback, plus
	 * the fixed versao and the empresa_id. The reply is applied through atualizarPedido with no
	 * bean, so every item is built fresh.
	 */
	fun chamarServicoSete() {

		Log.d(log, "--- CHAMAR SERVIÇO 7")
		Log.d(log, "--- orçamento " + carrinhoCompras!!.pedido.num_orcamento)

		val request = JSONObject()
		request.put("tipoRetorno", 7)
		request.put("orcamento", carrinhoCompras!!.pedido.num_orcamento)
		request.put("codigoCli", carrinhoCompras!!.pedido.cliente_codigo)
		request.put("codigoVend", "")
		request.put("codigoCond", "")
		request.put("formaPgto", "")
		request.put("versao","1.0.0")
		val empresa_id = AppContext.getFirst()!!.empresa_id!!
		request.put("empresa_id", empresa_id)


		Log.d(log, "--- request.toString() " + request.toString())

		val node: DataNode = ExallaEntityLoader.invokeExalla("selfcamp", request.toString());

		atualizarPedido(node, null)

	}

	/**
	 * Overwrites the cart's order totals from the reply's first nested node, replaces all stored
	 * items with the produto list, then fills in bonus values in a second pass. The bean, when
	 * given, is the item the caller just edited.
	 */
	@Synchronized // two reloads at once would interleave their deleteAll and inserts
	fun atualizarPedido(dataNode: DataNode, bean: SBBean?) {

		Log.d(log, "--- ATUALIZAR PEDIDO ")


		carrinhoCompras!!.pedido.desativarPropagacaoMudancas()

		Log.d(log, "--- ped orçamento " + carrinhoCompras!!.pedido.num_orcamento)

		// As in excluirProdutoWeb, a known order number is never replaced by the reply.
		if (carrinhoCompras!!.pedido.num_orcamento == null) {
			carrinhoCompras!!.pedido.num_orcamento = (dataNode.nestedNodes[0] as DataNode).getAttr("orcamento").value
		}

		Log.d(log, "--- orçamento " + (dataNode.nestedNodes[0] as DataNode).getAttr("orcamento").value)

		carrinhoCompras!!.pedido.preco_total_pedido = (dataNode.nestedNodes[0] as DataNode).getAttr("valorTotal").real()
		carrinhoCompras!!.pedido.valor_total_desconto_Web = (dataNode.nestedNodes[0] as DataNode).getAttr("valorDesconto").real()
		carrinhoCompras!!.pedido.percental_total_desconto_Web = (dataNode.nestedNodes[0] as DataNode).getAttr("descontoPromo").real()
		carrinhoCompras!!.pedido.valor_desconto_volume = (dataNode.nestedNodes[0] as DataNode).getAttr("valorDescontoVolume").real()
		carrinhoCompras!!.pedido.percental_desconto_volume = (dataNode.nestedNodes[0] as DataNode).getAttr("descontoVolume").real()
		carrinhoCompras!!.pedido.valor_bonificado_Web = (dataNode.nestedNodes[0] as DataNode).getAttr("valorBonificacao").real()
		carrinhoCompras!!.pedido.percentual_bonificado_Web = (dataNode.nestedNodes[0] as DataNode).getAttr("percentualBoni").real()
		carrinhoCompras!!.pedido.preco_total_pedido_Web = (dataNode.nestedNodes[0] as DataNode).getAttr("valorPagar").real()
		carrinhoCompras!!.pedido.percentual_desconto = (dataNode.nestedNodes[0] as DataNode).getAttr("percentualTotalPedido").real()
		carrinhoCompras!!.pedido.observacao = (dataNode.nestedNodes[0] as DataNode).getAttr("observacao").str()
		// preco_bruto_pedido is read from the same valorTotal attribute as preco_total_pedido, so
		// the two are equal after a reload.
		carrinhoCompras!!.pedido.preco_bruto_pedido = (dataNode.nestedNodes[0] as DataNode).getAttr("valorTotal").real()
		carrinhoCompras!!.pedido.valor_frete = (dataNode.nestedNodes[0] as DataNode).getAttr("valorFrete").real()
		carrinhoCompras!!.pedido.mensagem_frete = (dataNode.nestedNodes[0] as DataNode).getAttr("mensagemFrete").str()
		carrinhoCompras!!.pedido.quantNotificacao = (dataNode.nestedNodes[0] as DataNode).getAttr("quantNotificacao").intg()
		carrinhoCompras!!.pedido.itensPedido.clear()
		// All stored items are deleted first; from here on the reply's produto nodes are the only
		// source of items.
		ItemPedido.deleteAll()
		Log.d(log, "--- VALOR BONIFICADO WEB " + carrinhoCompras!!.pedido.valor_bonificado_Web!!)
		(dataNode.nestedNodes[0] as DataNode).getAttr("produto").nestedNodes.forEach { itemPedidoNode ->

			if(bean != null && (bean as ItemPedido).codigo  == itemPedidoNode.getAttr("codigoProd").str()) {
				bean.descricao = itemPedidoNode.getAttr("descricao").str()
				bean.quantidade = itemPedidoNode.getAttr("quantidade").str().toInt()
				bean.preco_unitario_venda = itemPedidoNode.getAttr("valorItem").real()
				bean.pedido_codigo = carrinhoCompras!!.pedido.codigo

				bean.cliente_codigo = carrinhoCompras!!.pedido.cliente_codigo
				bean.codigo = itemPedidoNode.getAttr("codigoProd").str()
				bean.produto_codigo = itemPedidoNode.getAttr("codigoProd").str()
				bean.data = dateHelper.currendDateInString
				bean.preco_unitario_caixa = itemPedidoNode.getAttr("valorTabela").real()
				bean.valor_desconto = itemPedidoNode.getAttr("valorDesconto").real()
				bean.codigo_barras = itemPedidoNode.getAttr("codBarra").str()
				bean.urlImagem = itemPedidoNode.getAttr("url").str()
				bean.estoque = itemPedidoNode.getAttr("estoque").str()
				bean.multiploVenda = itemPedidoNode.getAttr("multiploVenda").str()
				bean.unidade = itemPedidoNode.getAttr("unidade").str()
				bean.desconto_maximo = itemPedidoNode.getAttr("descontoPromo").str()
				bean.agrupamento = itemPedidoNode.getAttr("agrupamento").str()
				bean.quantidadeServidor = itemPedidoNode.getAttr("quantidade").intg()
				bean.quantidade_limite = itemPedidoNode.getAttr("quantLimiteProd").intg()
				if(itemPedidoNode.getAttr("campanha").outgoingNodes.size > 0){
					if (bean.quantidade == null || bean.quantidade!! != 0) {
						bean.bonificado = false
						var quantidadeBoni = 0
						itemPedidoNode.getAttr("campanha").outgoingNodes.forEach { campanhaNode ->
							quantidadeBoni += campanhaNode.getAttr("quantBoni").intg()
						}
						bean.quantidadeBonificado = quantidadeBoni
					} else {
						bean.bonificado = true
						var quantidadeBoni = 0
						itemPedidoNode.getAttr("campanha").outgoingNodes.forEach { campanhaNode ->
							quantidadeBoni += campanhaNode.getAttr("quantBoni").intg()
						}
						bean.quantidadeBonificado = quantidadeBoni
					}
				}else{
					bean.bonificado = false
					bean.quantidadeBonificado = 0
				}

				bean.save(false)
			}

			// This block runs for every node, including the one that matched the bean, so the cart
			// list holds a new object for that product while the bean is saved on its own.
			val itemPedidoNew = ItemPedido()

			itemPedidoNew.descricao = itemPedidoNode.getAttr("descricao").str()
			itemPedidoNew.quantidade = itemPedidoNode.getAttr("quantidade").str().toInt()
			itemPedidoNew.preco_unitario_venda = itemPedidoNode.getAttr("valorItem").real()
			itemPedidoNew.pedido_codigo = carrinhoCompras!!.pedido.codigo

			itemPedidoNew.cliente_codigo = carrinhoCompras!!.pedido.cliente_codigo
			itemPedidoNew.codigo = itemPedidoNode.getAttr("codigoProd").str()
			itemPedidoNew.produto_codigo = itemPedidoNode.getAttr("codigoProd").str()
			itemPedidoNew.data = dateHelper.currendDateInString
			itemPedidoNew.preco_unitario_caixa = itemPedidoNode.getAttr("valorTabela").real()
			itemPedidoNew.valor_desconto = itemPedidoNode.getAttr("valorDesconto").real()
			itemPedidoNew.codigo_barras = itemPedidoNode.getAttr("codBarra").str()
			itemPedidoNew.urlImagem = itemPedidoNode.getAttr("url").str()
			itemPedidoNew.estoque = itemPedidoNode.getAttr("estoque").str()
			itemPedidoNew.multiploVenda = itemPedidoNode.getAttr("multiploVenda").str()
			itemPedidoNew.unidade = itemPedidoNode.getAttr("unidade").str()
			itemPedidoNew.desconto_maximo = itemPedidoNode.getAttr("descontoPromo").str()
			itemPedidoNew.agrupamento = itemPedidoNode.getAttr("agrupamento").str()
			itemPedidoNew.quantidadeServidor = itemPedidoNode.getAttr("quantidade").intg()
			itemPedidoNew.quantidade_limite = itemPedidoNode.getAttr("quantLimiteProd").intg()
			itemPedidoNew.indicadorCampanha = (itemPedidoNode.getAttr("campanhaAtiva")).bool()
			// Same bonus rule as above: quantity 0 with campaigns means bonificado true, and
			// quantidadeBonificado is the sum of quantBoni over the campaign entries.
			if(itemPedidoNode.getAttr("campanha").outgoingNodes.size > 0){
				if (itemPedidoNew.quantidade == null || itemPedidoNew.quantidade!! != 0) {
					itemPedidoNew.bonificado = false
					var quantidadeBoni = 0
					itemPedidoNode.getAttr("campanha").outgoingNodes.forEach { campanhaNode ->
						quantidadeBoni += campanhaNode.getAttr("quantBoni").intg()
					}
					itemPedidoNew.quantidadeBonificado = quantidadeBoni
				} else {
					itemPedidoNew.bonificado = true
					var quantidadeBoni = 0
					itemPedidoNode.getAttr("campanha").outgoingNodes.forEach { campanhaNode ->
						quantidadeBoni += campanhaNode.getAttr("quantBoni").intg()
					}
					itemPedidoNew.quantidadeBonificado = quantidadeBoni
				}
			}

			itemPedidoNew.save(false)
			carrinhoCompras!!.pedido.itensPedido.add(itemPedidoNew)
		}

		(dataNode.nestedNodes[0] as DataNode).getAttr("produto").nestedNodes.forEach { itemPedidoNode ->
			if (itemPedidoNode.getAttr("campanha").outgoingNodes.size > 0) {
				carrinhoCompras!!.pedido.itensPedido.forEach { itemBonificado ->
					if (itemBonificado.codigo == itemPedidoNode.getAttr("codigoProd").value) {
						itemBonificado.valorBonificado = (itemPedidoNode.getAttr("valorItem").value.toDouble()) * (itemBonificado.quantidadeBonificado!!)
						itemBonificado.save(false)

					}
				}
			}
		}

		carrinhoCompras!!.pedido.condicaoPagamento_codigo = (dataNode.nestedNodes[0] as DataNode).getAttr("codigoCond").str()
		carrinhoCompras!!.pedido.formaPagamento_codigo = (dataNode.nestedNodes[0] as DataNode).getAttr("formaPgto").str()
		// Saving before ativarPropagacaoMudancas keeps the bulk writes above from being propagated
		// one by one.
		carrinhoCompras!!.pedido.save(false)
		carrinhoCompras!!.pedido.ativarPropagacaoMudancas()
		// Reassigns the valorBonificacao already read earlier, now with propagation active; this
		// method saves nothing after it.
		carrinhoCompras!!.pedido.valor_bonificado_Web = (dataNode.nestedNodes[0] as DataNode).getAttr("valorBonificacao").real()

		Log.d(log, "--- ATUALIZAR PEDIDO FIM")


	}

	/**
	 * staticWebServiceCliente is shared by all instances and holds the client from the most
	 * recently constructed persister.
	 */
	companion object {
		private var staticWebServiceCliente: RemoteMethodClient? = null;

		/**
		 * Sends id, empresa_id and tipo to contadornoticia, adding the first stored client's cpf
		 * and email only when a user is logged in. Unlike the selfcamp replies, status is read
		 * from the root node. On success, the matching Publicacao is marked read.
		 */
		fun adicionarPageView (authHandler: AuthHandler, cod: Int, tipo:Char) {
			var request = HashMap<String, Any>()
			val appContext: AppContext = AppContext.getFirst()!!
			request["id"] = cod
			request["empresa_id"] = appContext.empresa_id!!
			request["tipo"] = tipo

			if(authHandler.loggedUser != null) {
				val cliente: Cliente = Cliente.getFirst()!!
				request["cpf"] = cliente.cpf_cliente
				request["email"] = cliente.email
			}

			val node: DataNode = ExallaEntityLoader.invokeExalla("contadornoticia", JSONObject(request).toString())
			val status = node.getAttr("status").bool()

			if (status) {
				Log.d("ExallaEntityPersister", "--- PUBLICAÇÃO ")
				val publicacao: Publicacao = Publicacao.get("id = ?", cod) ?: return // cursos e dicas não são Publicacao
				Log.d("ExallaEntityPersister", "--- publicacao " + publicacao.titulo)
				Log.d("ExallaEntityPersister", "--- naoLida " + publicacao.naoLida!!)
				// A null naoLida throws NullPointerException; the publication is saved only when
				// it changes from unread to read.
				if(publicacao.naoLida!!) {
					publicacao.naoLida = false
					Log.d("ExallaEntityPersister", "--- naoLida2 " + publicacao.naoLida)
					publicacao.save(false)
				}
			}
		}


	}


	/**
	 * Adds company, device and client fields to the caller's own JSONObject before sending it, so
	 * the caller sees those keys afterwards. SDK level 33 gives "Android SDK 33". The reply is
	 * ignored.
	 */
	fun enviarAvaliacao(envio: JSONObject){

		val appContext: AppContext = AppContext.getFirst()!!
		envio.put("EMPRESA_ID", appContext.empresa_id!!.toString())
		envio.put("APARELHO", Build.BRAND + " " + Build.MODEL)
		envio.put("SO", "Android SDK " + Build.VERSION.SDK_INT)

		val cliente: Cliente = Cliente.getFirst()!!

		envio.put("LOGIN", cliente.email)
		envio.put("CHAVE", cliente.codigo)

		ExallaEntityLoader.invokeExalla("pesquisaapp", envio.toString())

	}

	/**
	 * Like adicionarPageView, but it always includes the client under the upper-case keys CPF and
	 * EMAIL, and it ignores the reply.
	 */
	fun enviarContadorNotificacao(cod: Int, tipo: Char) {

		var request = HashMap<String, Any>()
		val appContext: AppContext = AppContext.getFirst()!!
		request["id"] = cod
		request["empresa_id"] = appContext.empresa_id!!
		request["tipo"] = tipo

		val cliente: Cliente = Cliente.getFirst()!!
		request["CPF"] = cliente.cpf_cliente
		request["EMAIL"] = cliente.email

		ExallaEntityLoader.invokeExalla("contadornoticia", JSONObject(request).toString())

	}

	/**
	 * Pending campaigns are listed before the request, and their alterado flags are cleared only
	 * after invokeExalla returns. A failed call leaves them marked and throws. The reply is
	 * returned to the caller without being applied to the cart.
	 */
	fun ativarCampanhas(): DataNode {
		val pendentes = CampanhaAtivada.list().filter { it.alterado!! }
		val node = ExallaEntityLoader.invokeExalla("selfcamp", requestAtivarCampanhaWeb().toString());
		for (campanhaAtivada in pendentes) {
			campanhaAtivada.alterado = false
			campanhaAtivada.save()
		}
		return node
	}

	/** Ativa a campanha (marcada como alterada) junto com as demais alteradas: selfcamp 2. */
	fun ativarCampanha(coroutineScope: CoroutineScope, entity: CampanhaAtivada): Deferred<DataNode> =
		coroutineScope.async(Dispatchers.IO) {
			// The flag is saved before ativarCampanhas runs, so this campaign is in both the
			// pending list and the request built from storage.
			entity.alterado = true
			entity.save(false)
			ativarCampanhas()
		}

	/**
	 * Sends tipoRetorno 2 with the cart's order identifiers and the cart client's cpf. The
	 * campaign array lists only altered entries, each as codigoBon with selecionada, and is empty
	 * when none are altered. A null alterado throws NullPointerException.
	 */
	@Throws(java.lang.Exception::class)
	private fun requestAtivarCampanhaWeb(): JSONObject {
		val request = JSONObject()
		request.put("tipoRetorno", 2)


		Log.d(log, "--- ATIVAR CAMPANHA ")

		if (carrinhoCompras!!.pedido.num_orcamento == null) {
			request.put("orcamento", carrinhoCompras!!.pedido.pre_orcamento)
		} else {
			request.put("orcamento", carrinhoCompras!!.pedido.num_orcamento)
		}
		request.put("codigoCli", carrinhoCompras!!.pedido.cliente_codigo)
		request.put("cpf", carrinhoCompras!!.cliente.cpf_cliente)
		request.put("codigoVend", "")
		request.put("codigoCond", carrinhoCompras!!.pedido.condicaoPagamento_codigo)
		request.put("formaPgto", carrinhoCompras!!.pedido.formaPagamento_codigo)
		request.put("versao","1.0.0")
		val empresa_id = AppContext.getFirst()!!.empresa_id!!
		request.put("empresa_id", empresa_id);

		val campanharesquest = JSONArray()

		for (campanhaAtivada in CampanhaAtivada.list()) {
			if (campanhaAtivada.alterado!!) {
				val campanha = JSONObject()


				campanha.put("campanha", campanhaAtivada.codigoBon)
				campanha.put("quantSolicitada", campanhaAtivada.selecionada)

				campanharesquest.put(campanha)
			}
		}


		request.put("campanha", campanharesquest)

		return request


	}

	/**
	 * The request carries the current avisame value; only a true status flips it locally. Starting
	 * from false, the request sends false and a success sets true. The new value is then written
	 * to the stored Produto with the same code, or to the passed object when none is stored.
	 */
	@Throws(java.lang.Exception::class)
	fun aviseme(produto: Produto) {
		Log.d(log, "--- AVISEME!")
		// A null from the builder, after a JSONException, throws NullPointerException here.
		val request: JSONObject = criarRequestAviseme(produto)!!
		val node = ExallaEntityLoader.invokeExalla("avisame",request.toString())
		val status = node.getAttr("status").bool()
		if (status) {
			produto.avisame = !produto.avisame!!
			(Produto.get("codigo = ?", produto.codigo) ?: produto).apply { avisame = produto.avisame }.save(false)
		}
	}

	/**
	 * Builds the same fields as criarRequestAviseme and also logs the current avisame status; a
	 * JSONException yields null.
	 */
	private fun requestAviseme(produto: Produto): JSONObject? {
		Log.d(log, "--- REQUEST AVISEME ")
		Log.d(log, "--- prod cod " + produto.codigo)
		var request: JSONObject? = JSONObject()
		try {

			val appContext: AppContext = AppContext.getFirst()!!
			val cliente: Cliente = (authHandler!!.loggedUser.session["cliente"] as Cliente?)!!


			Log.d(log, "--- AVISEME")
			Log.d(log, "--- empresa id " + appContext.empresa_id!!)
			Log.d(log, "--- cli cod " + cliente.codigo)
			Log.d(log, "--- prod cod " + produto.codigo)
			Log.d(log, "--- status " + produto.avisame!!)

			request!!.put("empresa_id", appContext.empresa_id!!)
			request!!.put("tag", "avisame")
			request!!.put("chave", cliente.codigo)
			request!!.put("cpf", cliente.cpf_cliente)
			request!!.put("produto", produto.codigo)
			request!!.put("status", produto.avisame!!)

		} catch (e: JSONException) {
			e.printStackTrace()
			request = null
		}

		return request
	}

	/**
	 * Reads the company from the first AppContext and the client from the session. Only a
	 * JSONException is turned into null; a missing context, handler or session client throws out
	 * of this method.
	 */
	private fun criarRequestAviseme(produto: Produto): JSONObject? {

		var request: JSONObject? = JSONObject()
		try {
			val appContext: AppContext = AppContext.getFirst()!!
			val cliente: Cliente = (authHandler!!.loggedUser.session["cliente"] as Cliente?)!!


			Log.d(log, "--- AVISEME")
			Log.d(log, "--- empresa id " + appContext.empresa_id!!)
			Log.d(log, "--- cli cod " + cliente.codigo)
			Log.d(log, "--- prod cod " + produto.codigo)

			request!!.put("empresa_id", appContext.empresa_id!!)
			request!!.put("tag", "avisame")
			request!!.put("chave", cliente.codigo)
			request!!.put("cpf", cliente.cpf_cliente)
			request!!.put("produto", produto.codigo)
			request!!.put("status", produto.avisame!!)

			Log.d(log, "--- request AVISAME " + request!!)
		} catch (e: JSONException) {
			e.printStackTrace()
			request = null
		}

		return request
	}

}
