/*
 * Prepares the shared shopping cart before showing the order screen: it either reloads an order
 * returned by the server for editing or starts a new order seeded with server values. When the
 * view is created, a background task loads Cliente_financeiro entities, asks
 * ExallaEntityLoader.verificarPedido for the order state and hands the result to abrirPedido. On
 * the UI thread, a null exception means success and chains to PedidoTabHostFragment for the first
 * local client; otherwise an alert leads back to the clients menu. setCarrinhoCompras must be
 * called before the view is created, because abrirPedido dereferences the cart with !!.
 */
package sb.exalla.view.pedido

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlin.jvm.internal.Ref
import sb.core.data.DataNode
import sb.core.foundation.SBApplication
import sb.core.util.AsyncRunnable
import sb.core.view.BaseFragment
import sb.exalla.R
import sb.exalla.business.DateHelper
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.core.MenuFragmentsIntegers
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.model.Cliente
import sb.exalla.model.Cliente_financeiro
import sb.exalla.model.ItemPedido
import sb.exalla.model.Pedido
import sb.exalla.view.menu.MainActivityMenu

class PedidoControleDeAbertura : BaseFragment() {
	private val LOG = this::class.java.simpleName

	/**
	 * Stays null until setCarrinhoCompras runs; every use below asserts non-null.
	 */
	private var carrinhoCompras: CarrinhoCompras? = null

	fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
		this.carrinhoCompras = carrinhoCompras
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_controller_layout, container, false)
		SBApplication.injectDependencies(this)
		return view
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Holder for the node fetched in the background, which is then passed straight to
		// abrirPedido.
		val nodeGlobal = Ref.ObjectRef<DataNode>()
		runAsync ( object: AsyncRunnable() {
			@Throws(Exception::class)
			override fun onBackground(dialog: ProgressDialog) {
				loadEntity(arrayOf(Cliente_financeiro::class.java))
				nodeGlobal.element = ExallaEntityLoader.verificarPedido()
				abrirPedido(nodeGlobal.element!!)
			}
			override fun onUiThread(backgroundException: Exception?) {
				super.onUiThread(backgroundException)
				if(backgroundException==null){
					val executed = Bundle()
					// Cliente.getFirst is taken as the selected client here and in abrirPedido;
					// its uid travels to the tab host as "clienteUID".
					val cliente = Cliente.getFirst()
					executed.putString("clienteUID", cliente.uid)
					val sucesso = PedidoTabHostFragment()
					sucesso.arguments = executed
					chain(sucesso)
				} else {
					// The alert callback casts the activity to MainActivityMenu, so this fragment
					// must be hosted by that activity.
					alert(R.string.alert_connectionfail){(activity as MainActivityMenu).gotoMenu(MenuFragmentsIntegers.CLIENTES.menuCode)}
				}
			}
		})
	}

	@Throws(Exception::class)
	fun abrirPedido(dataNode: DataNode){

		Log.d(LOG, "--- ABRIR PEDIDO ")
		// Every value is read from nestedNodes[0]; an empty nestedNodes list throws before the
		// status check.
		Log.d(LOG, "--- status " + (dataNode.nestedNodes[0] as DataNode).getAttr("status").bool())

		if((dataNode.nestedNodes[0] as DataNode).getAttr("status").bool())
		{
			// The local copy must be saved before Pedido.get, which looks it up by num_orcamento
			// to get the uid used for editing.
			salvarPedidoAntesEdicao(dataNode)
			carrinhoCompras!!.extra.set("editandoPedido", true)
			val pedido = Pedido.get("num_orcamento=?", (dataNode.nestedNodes[0] as DataNode).getAttr("orcamento").str())
			carrinhoCompras!!.iniciarEdicaoPedido(pedido.uid)
			val cliente = Cliente.getFirst()
			carrinhoCompras!!.selecionarCliente(cliente.uid)

		}else{
			// The new order is started and its client selected before the server's payment,
			// notification, freight and delivery values are copied onto carrinhoCompras.pedido.
			carrinhoCompras!!.iniciarNovoPedido()
			val cliente = Cliente.getFirst()
			carrinhoCompras!!.selecionarCliente(cliente.uid)

			carrinhoCompras!!.pedido.setCondicaoPagamento_codigo((dataNode.nestedNodes[0] as DataNode).getAttr("codigoCond").str())
			carrinhoCompras!!.pedido.setQuantNotificacao((dataNode.nestedNodes[0] as DataNode).getAttr("quantNotificacao").intg())
			carrinhoCompras!!.pedido.setValor_frete((dataNode.nestedNodes[0] as DataNode).getAttr("valorFrete").real())
			carrinhoCompras!!.pedido.setMensagem_frete((dataNode.nestedNodes[0] as DataNode).getAttr("mensagemFrete").str())
			carrinhoCompras!!.pedido.setPrevisao_entrega((dataNode.nestedNodes[0] as DataNode).getAttr("previsaoEntrega").str())
		}
	}

	private fun salvarPedidoAntesEdicao(dataNode: DataNode) {
		// Clears all local items and orders, so only the server's order remains locally
		// afterwards.
		ItemPedido.deleteAll()
		Pedido.deleteAll()

		val data = DateHelper()
		val cliente = Cliente.getFirst()

		Log.d(LOG, "--- SALVAR PEDIDO ANTES EDIÇÃO")

		val newPedido = Pedido()

		// orcamento fills both num_orcamento and codigo, and valorTotal fills both
		// preco_total_pedido and preco_bruto_pedido.
		newPedido.num_orcamento = (dataNode.nestedNodes[0] as DataNode).getAttr("orcamento").str()
		newPedido.condicaoPagamento_codigo = (dataNode.nestedNodes[0] as DataNode).getAttr("codigoCond").str()
		newPedido.formaPagamento_codigo = (dataNode.nestedNodes[0] as DataNode).getAttr("formaPgto").str()
		newPedido.previsao_entrega = (dataNode.nestedNodes[0] as DataNode).getAttr("previsaoEntrega").str()
		newPedido.preco_total_pedido = (dataNode.nestedNodes[0] as DataNode).getAttr("valorTotal").real()
		newPedido.valor_total_desconto_Web = (dataNode.nestedNodes[0] as DataNode).getAttr("valorDesconto").real()
		newPedido.percental_total_desconto_Web = (dataNode.nestedNodes[0] as DataNode).getAttr("descontoPromo").real()
		newPedido.valor_desconto_volume = (dataNode.nestedNodes[0] as DataNode).getAttr("valorDescontoVolume").real()
		newPedido.percental_desconto_volume = (dataNode.nestedNodes[0] as DataNode).getAttr("descontoVolume").real()
		newPedido.valor_bonificado_Web = (dataNode.nestedNodes[0] as DataNode).getAttr("valorBonificacao").real()
		newPedido.percentual_bonificado_Web = (dataNode.nestedNodes[0] as DataNode).getAttr("percentualBoni").real()
		newPedido.preco_total_pedido_Web = (dataNode.nestedNodes[0] as DataNode).getAttr("valorPagar").real()
		newPedido.percentual_desconto = (dataNode.nestedNodes[0] as DataNode).getAttr("percentualTotalPedido").real()
		newPedido.preco_bruto_pedido = (dataNode.nestedNodes[0] as DataNode).getAttr("valorTotal").real()
		newPedido.valor_frete = (dataNode.nestedNodes[0] as DataNode).getAttr("valorFrete").real()
		newPedido.mensagem_frete = (dataNode.nestedNodes[0] as DataNode).getAttr("mensagemFrete").str()
		newPedido.quantNotificacao = (dataNode.nestedNodes[0] as DataNode).getAttr("quantNotificacao").intg()
		newPedido.codigo = (dataNode.nestedNodes[0] as DataNode).getAttr("orcamento").str()
		newPedido.observacao = (dataNode.nestedNodes[0] as DataNode).getAttr("observacao").str()
		newPedido.cliente_codigo = cliente!!.codigo
		newPedido.data_pedido = data.currendDateInString
		newPedido.pedidoAtualizado = (dataNode.nestedNodes[0] as DataNode).getAttr("pedidoAtualizado").bool()

		// Saved once now, then again at the end after valor_total_desconto is computed from the
		// three Web discount fields.
		newPedido.save(false)

		val valueProduto = (dataNode.nestedNodes[0] as DataNode).getAttr("produto")

		val itemlist: MutableList<ItemPedido> = mutableListOf()

		for(p in valueProduto.nestedNodes) {

			val item1 = ItemPedido()

			item1.codigo = p.getAttr("codigoProd").str()
			item1.descricao = p.getAttr("descricao").str()
			// The quantity string is parsed with toInt, so a non-numeric value throws; the same
			// attribute is also stored through intg as quantidadeServidor.
			item1.quantidade = p.getAttr("quantidade").str().toInt()
			item1.preco_unitario_venda = p.getAttr("valorItem").real()
			item1.pedido_codigo = newPedido.num_orcamento
			item1.cliente_codigo = cliente.codigo
			item1.produto_codigo = p.getAttr("codigoProd").str()
			item1.preco_unitario_caixa = p.getAttr("valorTabela").real()
			item1.valor_desconto = p.getAttr("valorDesconto").real()
			item1.codigo_barras = p.getAttr("codBarra").str()
			item1.urlImagem = p.getAttr("url").str()
			item1.estoque = p.getAttr("estoque").str()
			item1.multiploVenda = p.getAttr("multiploVenda").str()
			item1.unidade = p.getAttr("unidade").str()
			item1.desconto_maximo = p.getAttr("descontoPromo").str()
			item1.agrupamento = p.getAttr("agrupamento").str()
			item1.quantidadeServidor = p.getAttr("quantidade").intg()
			item1.quantidade_limite = p.getAttr("quantLimiteProd").intg()
			item1.indicadorCampanha = p.getAttr("campanhaAtiva").bool()

			var campanha = p.getAttr("campanha")

			// Items with zero quantity in a campaign are purely bonus items
			if (campanha.outgoingNodes.size > 0 && (item1.quantidade == null || item1.quantidade != 0)) {

				// A campaign item with a nonzero quantity stays non-bonus, but its bonus quantity
				// is the sum of quantBoni, e.g. campaign nodes with 2 and 3 give 5.
				var quant = 0

				item1.bonificado = false

				campanha = p.getAttr("campanha")

				for (c in campanha.outgoingNodes) {

					quant = quant + c.getAttr("quantBoni").intg()
				}
				item1.quantidadeBonificado = quant
			}
			else if (campanha.outgoingNodes.size > 0) {

				// Same summation for a zero-quantity campaign item, which is flagged as bonus;
				// items without campaign nodes keep the default bonus fields.
				var quant = 0

				item1.bonificado = true

				campanha = p.getAttr("campanha")

				for (c in campanha.outgoingNodes) {

					quant = quant + c.getAttr("quantBoni").intg()
				}
				item1.quantidadeBonificado = quant
			}

			item1.save(false)

			itemlist.add(item1)
		}

		// Second pass, run once all items exist, sets the bonus value as unit price times bonus
		// quantity, e.g. valorItem "4.5" with quantidadeBonificado 5 gives 22.5.
		for (p in valueProduto.nestedNodes) {

			val campanha = p.getAttr("campanha")

			if (campanha.outgoingNodes.size > 0) {


				for (i in itemlist) {
					// Matching is by product code, so every saved item sharing that code is
					// updated.
					if (i.codigo == p.getAttr("codigoProd").value) {

						i.valorBonificado = p.getAttr("valorItem").value.toDouble() * i.quantidadeBonificado!!
						i.save()
					}

				}
			}
		}

		// Total discount is bonus plus volume plus Web discount, e.g. 10 + 5 + 2.5 = 17.5; any
		// null among them throws.
		newPedido.valor_total_desconto = newPedido.valor_bonificado_Web!! + newPedido.valor_desconto_volume!! + newPedido.valor_total_desconto_Web!!

		newPedido.save(false)

	}

}
