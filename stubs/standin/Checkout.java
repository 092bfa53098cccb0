// Stand-in back end (see StandIn): the end of an order — selfcamp 8 (the client's open order, kept by Carrinho in
// pedidos_abertos, becomes a placed order of pedidos_cadastrados "Em Orcamento", as Historico lists them, its items at the
// prices the cart gave them; the answer asks for the app rating while the client has given none), pesquisaapp (the
// rating, kept in avaliacoes), the host cartao (the user's saved cards: the card on file of each, by its MaxiPago
// token; answers them all) — and starts the MaxiPago stand-in, whose address the login hands out.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class Checkout {

	private final StandIn standIn;

	Checkout(StandIn standIn) {
		this.standIn = standIn;
		new MaxiPago(standIn);
		standIn.registrarSelfcamp(8, corpo -> enviar((JSONObject) corpo));
		standIn.registrar("exalla_pesquisaapp", this::avaliar);
		standIn.registrar("cartao", this::cartao);
	}

	private static JSONArray resposta(boolean status, String mensagem, boolean pesquisa) throws Exception {
		return new JSONArray().put(new JSONObject().put("status", status).put("mensagem", mensagem).put("pesquisa", pesquisa));
	}

	/** selfcamp 8: {orcamento, codigoCli, codigoCond, formaPgto, observacao} places the client's open order of that number. */
	private Object enviar(JSONObject pedido) throws Exception {
		String cliente = pedido.getString("codigoCli");
		JSONArray abertos = standIn.dados.getJSONArray("pedidos_abertos");
		int indice = -1;
		for (int i = 0; i < abertos.length(); i++)
			if (abertos.getJSONObject(i).getString("codigoCli").equals(cliente) && abertos.getJSONObject(i).getString("orcamento").equals(pedido.optString("orcamento")))
				indice = i;
		if (indice < 0)
			return resposta(false, "Pedido não encontrado", false);
		JSONObject aberto = abertos.getJSONObject(indice);
		if (aberto.getJSONArray("itens").length() == 0)
			return resposta(false, "O pedido não tem itens", false);

		JSONObject condicao = standIn.carrinho.condicao(aberto.getString("codigoCond"));
		double percentual = Double.parseDouble(condicao.getString("percentual_cond_pgto"));
		JSONArray itens = new JSONArray();
		double total = 0;
		for (int i = 0; i < aberto.getJSONArray("itens").length(); i++) {
			JSONObject item = aberto.getJSONArray("itens").getJSONObject(i);
			JSONObject produto = standIn.buscar("produtos", "codigo", item.getString("codigo")).get(0);
			double preco = Carrinho.preco(produto, item.getInt("quantidade"), percentual);
			total += preco * item.getInt("quantidade");
			itens.put(new JSONObject().put("codigo_produto", item.getString("codigo")).put("descricao_produto", produto.getString("descricao"))
					.put("quantidade_faturada", item.getInt("quantidade")).put("valor_preco_unitario", preco));
		}
		JSONObject frete = standIn.dados.getJSONObject("frete");
		double valorFrete = total >= frete.getDouble("gratis_a_partir") ? 0 : frete.getDouble("valor");
		standIn.dados.getJSONArray("pedidos_cadastrados").put(new JSONObject().put("cliente", cliente).put("codigo_pedido", aberto.getString("orcamento"))
				.put("data_pedido", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())).put("data_faturamento", "")
				.put("descricao_condicao_pagamento", condicao.getString("descricao_cond_pgto")).put("descricao_tipo_pedido", "Venda")
				.put("descricao_situacao_pedido", Historico.EM_ORCAMENTO).put("tipo_situacao_pedido", 10)
				.put("valorFrete", String.format(Locale.US, "%.2f", valorFrete)).put("agendamentoEntrega", "")
				.put("observacao", pedido.optString("observacao")).put("itens_pedido_cadastrado", itens));
		abertos.remove(indice);
		boolean avaliou = !standIn.buscar("avaliacoes", "CHAVE", cliente).isEmpty();
		return resposta(true, "Pedido " + aberto.getString("orcamento") + " enviado com sucesso", !avaliou);
	}

	/** pesquisaapp: {NOTA, COMENTARIO, EMPRESA_ID, APARELHO, SO, LOGIN, CHAVE}, a rating of the app from 1 to 10. */
	private Object avaliar(Object corpo) throws Exception {
		JSONObject avaliacao = (JSONObject) corpo;
		int nota = avaliacao.optInt("NOTA");
		if (nota < 1 || nota > 10)
			return StandIn.status(false, "Escolha uma nota de 1 a 10");
		standIn.dados.getJSONArray("avaliacoes").put(avaliacao);
		return StandIn.status(true, "Obrigado pela sua opinião");
	}

	/**
	 * Host cartao: {empresa_id, login, chave, idCliente, cartao (masked), bandeira, anoVenc, mesVenc, portador, token,
	 * remover} keeps (or, with remover, drops) the user's card of that MaxiPago token; answers all the user's cards.
	 */
	private Object cartao(Object corpo) throws Exception {
		JSONObject pedido = (JSONObject) corpo;
		String login = pedido.getString("login"), chave = pedido.getString("chave");
		JSONArray cartoes = standIn.dados.getJSONArray("cartoes");
		for (int i = cartoes.length() - 1; i >= 0; i--)
			if (cartoes.getJSONObject(i).getString("token").equals(pedido.getString("token")))
				cartoes.remove(i);
		if (!pedido.optBoolean("remover") && !pedido.getString("token").isEmpty())
			cartoes.put(new JSONObject().put("login", login).put("chave", chave).put("idCliente", pedido.getString("idCliente"))
					.put("cartao", pedido.getString("cartao")).put("bandeira", pedido.getString("bandeira")).put("portador", pedido.getString("portador"))
					.put("mesVenc", pedido.getString("mesVenc")).put("anoVenc", pedido.getString("anoVenc")).put("token", pedido.getString("token")));
		JSONArray resposta = new JSONArray();
		for (JSONObject c : standIn.buscar("cartoes", "login", login))
			if (c.getString("chave").equals(chave))
				resposta.put(c);
		return resposta;
	}
}
