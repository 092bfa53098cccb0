// Stand-in back end (see StandIn): the orders already placed by each client and their titles, from historico.json —
// buscar's pedido_cadastrado (with their items and totals) and titulo (with their balances), copiarpedido (the items of a
// placed order go into the client's open order, kept by Carrinho in pedidos_abertos) and selfcamp 9 (a placed order still
// "Em Orcamento", or the client's open order, is cancelled).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class Historico {

	static final String EM_ORCAMENTO = "Em Orcamento";

	private final StandIn standIn;

	Historico(StandIn standIn) {
		this.standIn = standIn;
		standIn.registrarBusca("pedido_cadastrado", this::pedidosCadastrados);
		standIn.registrarBusca("titulo", this::titulos);
		standIn.registrar("exalla_copiarpedido", this::copiarPedido);
		standIn.registrarSelfcamp(9, this::cancelar);
	}

	/** The orders of the client (chave), each item with its total and the order with the sum of them. */
	private void pedidosCadastrados(JSONObject pedido, JSONObject resposta) throws Exception {
		JSONArray pedidos = new JSONArray();
		for (JSONObject cadastrado : standIn.buscar("pedidos_cadastrados", "cliente", pedido.getString("chave"))) {
			JSONObject copia = new JSONObject(cadastrado.toString());
			JSONArray itens = copia.getJSONArray("itens_pedido_cadastrado");
			double total = 0;
			for (int i = 0; i < itens.length(); i++) {
				JSONObject item = itens.getJSONObject(i);
				double valor = Carrinho.arredondar(item.getInt("quantidade_faturada") * item.getDouble("valor_preco_unitario"));
				item.put("valor_preco_total", valor);
				total += valor;
			}
			pedidos.put(copia.put("valor_faturado", Carrinho.arredondar(total)));
		}
		resposta.put("pedido_cadastrado", pedidos);
	}

	/** The titles of the client (chave), with the balance still to pay. */
	private void titulos(JSONObject pedido, JSONObject resposta) throws Exception {
		JSONArray titulos = new JSONArray();
		for (JSONObject titulo : standIn.buscar("titulos", "cliente", pedido.getString("chave"))) {
			double saldo = Carrinho.arredondar(titulo.getDouble("valor_titulo") - titulo.getDouble("valor_pago"));
			titulos.put(new JSONObject(titulo.toString()).put("valor_saldo_titulo", saldo));
		}
		resposta.put("titulo", titulos);
	}

	/** The placed order (codigo_pedido) of one of the user's (login) clients, its items added to the client's open order. */
	private Object copiarPedido(Object corpo) throws Exception {
		JSONObject pedido = (JSONObject) corpo;
		JSONObject cadastrado = cadastrado(pedido.getString("codigo_pedido"));
		if (cadastrado == null || !doUsuario(pedido.getString("login"), cadastrado.getString("cliente")))
			return StandIn.status(false, "Pedido não encontrado");
		JSONObject aberto = standIn.carrinho.abrir(new JSONObject().put("codigoCli", cadastrado.getString("cliente")));
		JSONArray itens = cadastrado.getJSONArray("itens_pedido_cadastrado");
		for (int i = 0; i < itens.length(); i++)
			adicionar(aberto, itens.getJSONObject(i).getString("codigo_produto"), itens.getJSONObject(i).getInt("quantidade_faturada"));
		return StandIn.status(true, "Pedido copiado").put("orcamento", aberto.getString("orcamento"));
	}

	/** Cancels the order (orcamento) of the client (codigoCli): a placed one only while it is still a budget. */
	private Object cancelar(Object corpo) throws Exception {
		JSONObject pedido = (JSONObject) corpo;
		String orcamento = pedido.getString("orcamento");
		JSONObject cadastrado = cadastrado(orcamento);
		if (cadastrado != null && cadastrado.getString("cliente").equals(pedido.getString("codigoCli"))) {
			if (!EM_ORCAMENTO.equals(cadastrado.getString("descricao_situacao_pedido")))
				return new JSONArray().put(StandIn.status(false, "Só é possível cancelar pedidos em orçamento"));
			JSONArray todos = standIn.dados.getJSONArray("pedidos_cadastrados");
			for (int i = 0; i < todos.length(); i++)
				if (todos.getJSONObject(i) == cadastrado)
					todos.remove(i);
			return new JSONArray().put(StandIn.status(true, "Pedido cancelado"));
		}
		JSONArray abertos = standIn.dados.getJSONArray("pedidos_abertos");
		for (int i = 0; i < abertos.length(); i++)
			if (abertos.getJSONObject(i).getString("codigoCli").equals(pedido.getString("codigoCli")) && abertos.getJSONObject(i).getString("orcamento").equals(orcamento)) {
				abertos.remove(i);
				return new JSONArray().put(StandIn.status(true, "Pedido cancelado"));
			}
		return new JSONArray().put(StandIn.status(false, "Pedido não encontrado"));
	}

	/** Adds the quantity of the product to the open order. */
	private static void adicionar(JSONObject aberto, String produto, int quantidade) throws Exception {
		JSONArray itens = aberto.getJSONArray("itens");
		for (int i = 0; i < itens.length(); i++)
			if (itens.getJSONObject(i).getString("codigo").equals(produto)) {
				itens.getJSONObject(i).put("quantidade", itens.getJSONObject(i).getInt("quantidade") + quantidade);
				return;
			}
		itens.put(new JSONObject().put("codigo", produto).put("quantidade", quantidade));
	}

	private JSONObject cadastrado(String codigo) throws Exception {
		java.util.List<JSONObject> achados = standIn.buscar("pedidos_cadastrados", "codigo_pedido", codigo);
		return achados.isEmpty() ? null : achados.get(0);
	}

	/** Whether the client is one of the user's companies. */
	private boolean doUsuario(String login, String cliente) throws Exception {
		for (JSONObject usuario : standIn.buscar("usuarios", "login", login)) {
			JSONArray clientes = usuario.getJSONArray("clientes");
			for (int i = 0; i < clientes.length(); i++)
				if (clientes.getJSONObject(i).getString("chave").equals(cliente))
					return true;
		}
		return false;
	}
}
