// Stand-in back end (see StandIn): the open order of each client over carrinho.json and the catalog's prices —
// buscar's financial data (tags "cliente": credit of the client, financeiro_novo for a new one; "dadospagamento":
// payment forms with their conditions, card brands and instalments) and selfcamp 7 (the open order, or the client's
// defaults when there is none), 3 (item quantities; 0 removes), 6 (payment condition), 4 (the campaigns counted on the
// order) and 2 (activations asked for, of manual and automatic campaigns alike).
// Every order answer is computed from what the order holds: table price, quantity tier, product promotion and payment
// condition give each item's price; the campaigns earned give the bonus lines; freight is free from a minimum value.
// pedidos_abertos holds {orcamento, codigoCli, codigoCond, formaPgto, observacao, itens: [{codigo, quantidade}],
// campanhas: {codigoBon: activations asked}}; venda holds a product's sale rules that the catalog lacks (multiplo_venda,
// quantLimiteProd).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

class Carrinho {

	private final StandIn standIn;

	Carrinho(StandIn standIn) {
		this.standIn = standIn;
		standIn.registrarBusca("cliente", (pedido, resposta) -> resposta.put("cliente", new JSONArray().put(financeiro(pedido.getString("chave")))));
		standIn.registrarBusca("dadospagamento", (pedido, resposta) -> resposta.put("formapagamento", standIn.dados.getJSONArray("formas_pagamento")));
		standIn.registrarSelfcamp(7, corpo -> pedidoAtual((JSONObject) corpo));
		standIn.registrarSelfcamp(3, corpo -> alterarItens((JSONObject) corpo));
		standIn.registrarSelfcamp(6, corpo -> alterarCondicao((JSONObject) corpo));
		standIn.registrarSelfcamp(4, corpo -> {
			String cliente = ((JSONObject) corpo).getString("codigoCli");
			JSONObject aberto = aberto(cliente);
			return campanhas(aberto != null ? aberto : vazio(cliente));
		});
		standIn.registrarSelfcamp(2, corpo -> ativarCampanhas((JSONObject) corpo));
	}

	private JSONObject financeiro(String chave) throws Exception {
		JSONObject f = standIn.buscar("financeiro", "chave", chave).stream().findFirst().orElse(null);
		if (f == null)
			throw new IllegalArgumentException("Cliente sem dados financeiros: " + chave);
		return f;
	}

	/** A new client's financial data (financeiro_novo), with which it orders as the data set's clients. */
	void novoCliente(String chave) throws Exception {
		standIn.dados.getJSONArray("financeiro").put(new JSONObject(standIn.dados.getJSONObject("financeiro_novo").toString()).put("chave", chave));
	}

	/** The open order of a client, or null. */
	JSONObject aberto(String cliente) throws Exception {
		return standIn.buscar("pedidos_abertos", "codigoCli", cliente).stream().findFirst().orElse(null);
	}

	/** The open order of the client of a request, opened with the client's defaults when there is none. */
	JSONObject abrir(JSONObject pedido) throws Exception {
		String cliente = pedido.getString("codigoCli");
		JSONObject aberto = aberto(cliente);
		if (aberto == null) {
			JSONObject f = financeiro(cliente);
			aberto = new JSONObject().put("orcamento", reservar(cliente)).put("codigoCli", cliente)
					.put("codigoCond", condicao(pedido.optString("codigoCond")) != null ? pedido.getString("codigoCond") : f.getString("codigo_cond"))
					.put("formaPgto", pedido.optString("formaPgto", f.getString("forma_pgto")))
					.put("observacao", "").put("itens", new JSONArray()).put("campanhas", new JSONObject());
			standIn.dados.getJSONArray("pedidos_abertos").put(aberto);
			standIn.dados.getJSONObject("reservas").remove(cliente);
		}
		if (pedido.has("observacao"))
			aberto.put("observacao", pedido.getString("observacao"));
		return aberto;
	}

	/** The number kept for the next order of a client (the answer to selfcamp 7 when nothing is open). */
	private String reservar(String cliente) throws Exception {
		JSONObject reservas = standIn.dados.getJSONObject("reservas");
		if (!reservas.has(cliente)) {
			int numero = standIn.dados.getInt("proximo_orcamento");
			standIn.dados.put("proximo_orcamento", numero + 1);
			reservas.put(cliente, String.valueOf(numero));
		}
		return reservas.getString(cliente);
	}

	/** The client's next order while nothing is open: the number kept for it, the client's defaults and no items. */
	private JSONObject vazio(String cliente) throws Exception {
		JSONObject f = financeiro(cliente);
		return new JSONObject().put("orcamento", reservar(cliente)).put("codigoCli", cliente)
				.put("codigoCond", f.getString("codigo_cond")).put("formaPgto", f.getString("forma_pgto")).put("observacao", "")
				.put("itens", new JSONArray()).put("campanhas", new JSONObject());
	}

	/** selfcamp 7: the client's open order (status true), or an empty one with the client's defaults (status false). */
	private Object pedidoAtual(JSONObject pedido) throws Exception {
		JSONObject aberto = aberto(pedido.getString("codigoCli"));
		if (aberto != null)
			return new JSONArray().put(resposta(aberto, pedido.optString("cpf")));
		return new JSONArray().put(resposta(vazio(pedido.getString("codigoCli")), pedido.optString("cpf")).put("status", false));
	}

	/** selfcamp 3: produto [{codigoProd, quantidade}] sets each item's quantity (0 takes it out). */
	private Object alterarItens(JSONObject pedido) throws Exception {
		JSONObject aberto = abrir(pedido);
		JSONArray produtos = pedido.getJSONArray("produto");
		for (int i = 0; i < produtos.length(); i++) {
			String codigo = produtos.getJSONObject(i).getString("codigoProd");
			int quantidade = produtos.getJSONObject(i).getInt("quantidade");
			if (produto(codigo) == null)
				throw new IllegalArgumentException("Produto desconhecido: " + codigo);
			JSONArray itens = aberto.getJSONArray("itens");
			JSONArray novos = new JSONArray();
			for (int j = 0; j < itens.length(); j++)
				if (!itens.getJSONObject(j).getString("codigo").equals(codigo))
					novos.put(itens.getJSONObject(j));
			if (quantidade > 0)
				novos.put(new JSONObject().put("codigo", codigo).put("quantidade", quantidade));
			aberto.put("itens", novos);
		}
		return new JSONArray().put(resposta(aberto, pedido.optString("cpf")));
	}

	/** selfcamp 6: the order takes the payment condition (and form) asked for, when the condition exists. */
	private Object alterarCondicao(JSONObject pedido) throws Exception {
		JSONObject aberto = abrir(pedido);
		if (condicao(pedido.optString("codigoCond")) != null) {
			aberto.put("codigoCond", pedido.getString("codigoCond"));
			aberto.put("formaPgto", pedido.optString("formaPgto", aberto.getString("formaPgto")));
		}
		return new JSONArray().put(resposta(aberto, pedido.optString("cpf")));
	}

	/** selfcamp 2: campanha [{campanha, quantSolicitada}] are the activations the client asks for; answers the campaigns. */
	private Object ativarCampanhas(JSONObject pedido) throws Exception {
		JSONObject aberto = abrir(pedido);
		JSONArray pedidas = pedido.getJSONArray("campanha");
		for (int i = 0; i < pedidas.length(); i++) {
			JSONObject c = campanha(pedidas.getJSONObject(i).getString("campanha"));
			if (c != null)
				aberto.getJSONObject("campanhas").put(c.getString("codigoBon"),
						Math.max(0, Math.min(pedidas.getJSONObject(i).optInt("quantSolicitada"), c.getInt("quantLimite"))));
		}
		return campanhas(aberto);
	}

	JSONObject produto(String codigo) throws Exception {
		return standIn.buscar("produtos", "codigo", codigo).stream().findFirst().orElse(null);
	}

	private JSONObject campanha(String codigo) throws Exception {
		return standIn.buscar("campanhas", "codigoBon", codigo).stream().findFirst().orElse(null);
	}

	/** The payment condition of that code, or null. */
	JSONObject condicao(String codigo) throws Exception {
		JSONArray formas = standIn.dados.getJSONArray("formas_pagamento");
		for (int f = 0; f < formas.length(); f++) {
			JSONArray condicoes = formas.getJSONObject(f).getJSONArray("condicao_pagamento");
			for (int c = 0; c < condicoes.length(); c++)
				if (condicoes.getJSONObject(c).getString("codigo_cond_pgto").equals(codigo))
					return condicoes.getJSONObject(c);
		}
		return null;
	}

	static double arredondar(double valor) {
		return Math.round(valor * 100) / 100.0;
	}

	private static double tabela(JSONObject produto) throws Exception {
		return produto.getJSONArray("tabeladepreco").getJSONObject(0).getDouble("valor_tabela_preco");
	}

	/** The quantity-tier discount (percent) of a product for a quantity. */
	private static double faixa(JSONObject produto, int quantidade) throws Exception {
		JSONArray faixas = produto.getJSONArray("preco_escalonado");
		for (int i = 0; i < faixas.length(); i++) {
			JSONObject f = faixas.getJSONObject(i);
			if (quantidade >= f.getInt("quantidade_faixa_inicial") && quantidade <= f.getInt("quantidade_faixa_final"))
				return f.getDouble("percentual_desconto");
		}
		return 0;
	}

	/** Unit price: table price less the quantity tier and the product's promotion, with the condition's percent. */
	static double preco(JSONObject produto, int quantidade, double percentualCondicao) throws Exception {
		return arredondar(tabela(produto) * (1 - faixa(produto, quantidade) / 100) * (1 - produto.getDouble("desconto_maximo") / 100)
				* (1 + percentualCondicao / 100));
	}

	private int quantidade(JSONObject aberto, String codigo) throws Exception {
		JSONArray itens = aberto.getJSONArray("itens");
		for (int i = 0; i < itens.length(); i++)
			if (itens.getJSONObject(i).getString("codigo").equals(codigo))
				return itens.getJSONObject(i).getInt("quantidade");
		return 0;
	}

	/** A campaign as counted on an order: what was bought of its products, the activations earned and the bonus. */
	private JSONObject contar(JSONObject c, JSONObject aberto) throws Exception {
		int necessaria = c.getInt("quantNecessaria"), limite = c.getInt("quantLimite");
		int vendida = 0, linhas = 0;
		double valorPedido = 0;
		JSONArray objetos = new JSONArray();
		String[] ativadores = c.getString("codigoProdAtiv").split(";");
		String descricaoAtivadores = "";
		for (String codigo : ativadores) {
			JSONObject p = produto(codigo);
			int q = quantidade(aberto, codigo);
			vendida += q;
			linhas += q > 0 ? 1 : 0;
			valorPedido += q * tabela(p);
			descricaoAtivadores += (descricaoAtivadores.isEmpty() ? "" : ";") + p.getString("descricao");
			objetos.put(new JSONObject().put("tipo", "ATIVACAO").put("codigoProd", codigo).put("descricao", p.getString("descricao")));
		}
		JSONObject bonus = produto(c.getString("codProdBon"));
		objetos.put(new JSONObject().put("tipo", "BONIFICACAO").put("codigoProd", c.getString("codProdBon")).put("descricao", bonus.getString("descricao")));
		int ganhas = Math.min(vendida / necessaria, limite);
		int pedidas = aberto.getJSONObject("campanhas").optInt(c.getString("codigoBon"));
		int bonificadas = Math.min(pedidas, ganhas) * c.getInt("quantBoni");
		return new JSONObject()
				.put("codigoBon", c.getString("codigoBon")).put("descricao", c.getString("descricao")).put("descricaoAtiv", c.getString("descricaoAtiv"))
				.put("orcamento", aberto.getString("orcamento")).put("codigoCli", aberto.getString("codigoCli"))
				.put("codigoProdAtiv", c.getString("codigoProdAtiv")).put("descricaoProdAtiv", descricaoAtivadores)
				.put("codProdBon", c.getString("codProdBon")).put("descricaoProd", bonus.getString("descricao"))
				.put("tipoCampanha", c.getString("tipoCampanha")).put("unidadeCampanha", c.getString("unidadeCampanha"))
				.put("quantNecessaria", String.valueOf(necessaria)).put("minimoVenda", String.valueOf(necessaria))
				.put("quantEssencial", String.valueOf(necessaria * limite)).put("quantLimite", String.valueOf(limite))
				.put("totalBoni", String.valueOf(c.getInt("quantBoni"))).put("quantAtivada", String.valueOf(ganhas))
				.put("quantSelecionada", String.valueOf(pedidas)).put("quantSolicitada", String.valueOf(pedidas))
				.put("quantProxAtiv", String.valueOf(ganhas < limite ? necessaria - vendida % necessaria : 0))
				.put("quantPedVend", String.valueOf(vendida)).put("quantPedBoni", String.valueOf(bonificadas))
				.put("quantPedido", linhas).put("valorPedido", arredondar(valorPedido))
				.put("percetualBoni", String.format(Locale.US, "%.1f", Math.min(100.0, 100.0 * vendida / (necessaria * limite))))
				.put("valorBoni", arredondar(c.getInt("quantBoni") * tabela(bonus))).put("valorVenda", arredondar(necessaria * tabela(produto(ativadores[0]))))
				.put("ativo", ganhas > 0).put("isAutomatico", c.getBoolean("isAutomatico")).put("destaque", c.getBoolean("destaque"))
				.put("coletarProd", "N").put("url", c.getString("url")).put("dataInicio", c.getString("dataInicio")).put("dataFinal", c.getString("dataFinal"))
				.put("objetos", objetos);
	}

	/** selfcamp 4 (and 2): every campaign counted on the order ([{}] when there are none). */
	private JSONArray campanhas(JSONObject aberto) throws Exception {
		JSONArray todas = standIn.dados.getJSONArray("campanhas");
		JSONArray resposta = new JSONArray();
		for (int i = 0; i < todas.length(); i++)
			resposta.put(contar(todas.getJSONObject(i), aberto));
		return resposta.length() == 0 ? resposta.put(new JSONObject()) : resposta;
	}

	/** An order line as the app reads it. */
	private JSONObject linha(String codigo, int quantidade, double percentualCondicao) throws Exception {
		JSONObject p = produto(codigo);
		double tabela = tabela(p), preco = preco(p, Math.max(quantidade, 1), percentualCondicao);
		JSONObject venda = standIn.dados.getJSONObject("venda").optJSONObject(codigo);
		return new JSONObject().put("codigoProd", codigo).put("descricao", p.getString("descricao")).put("quantidade", String.valueOf(quantidade))
				.put("valorItem", preco).put("valorTabela", tabela).put("valorDesconto", arredondar(tabela - preco))
				.put("codBarra", p.getString("codigobarra")).put("url", p.getString("galeria_produto")).put("estoque", p.getString("estoque"))
				.put("multiploVenda", venda != null ? venda.getString("multiplo_venda") : p.getString("multiplo_venda"))
				.put("unidade", p.getString("unidade")).put("descontoPromo", p.getString("desconto_maximo"))
				.put("agrupamento", p.getString("agrupamento")).put("quantLimiteProd", venda != null && venda.has("quantLimiteProd") ? venda.getInt("quantLimiteProd") : p.getInt("quantLimiteProd"))
				.put("campanhaAtiva", false).put("campanha", new JSONArray());
	}

	/** The order as selfcamp answers it, its totals computed from its items, conditions and campaigns. */
	private JSONObject resposta(JSONObject aberto, String cpf) throws Exception {
		double percentualCondicao = Double.parseDouble(condicao(aberto.getString("codigoCond")).getString("percentual_cond_pgto"));
		JSONArray produtos = new JSONArray();
		double bruto = 0, volume = 0, liquido = 0, bonificado = 0;
		JSONArray itens = aberto.getJSONArray("itens");
		for (int i = 0; i < itens.length(); i++) {
			String codigo = itens.getJSONObject(i).getString("codigo");
			int q = itens.getJSONObject(i).getInt("quantidade");
			JSONObject p = produto(codigo);
			JSONObject linha = linha(codigo, q, percentualCondicao);
			bruto += q * tabela(p);
			volume += q * tabela(p) * faixa(p, q) / 100;
			liquido += q * linha.getDouble("valorItem");
			produtos.put(linha);
		}
		JSONArray campanhas = campanhas(aberto);
		for (int i = 0; i < campanhas.length() && campanhas.getJSONObject(i).length() > 0; i++) {
			JSONObject c = campanhas.getJSONObject(i);
			int quantBoni = Integer.parseInt(c.getString("quantPedBoni"));
			for (String ativador : c.getString("codigoProdAtiv").split(";"))
				for (int j = 0; j < produtos.length(); j++)
					if (produtos.getJSONObject(j).getString("codigoProd").equals(ativador))
						produtos.getJSONObject(j).put("campanhaAtiva", true);
			if (quantBoni == 0)
				continue;
			JSONObject linha = null;
			for (int j = 0; j < produtos.length(); j++)
				if (produtos.getJSONObject(j).getString("codigoProd").equals(c.getString("codProdBon")))
					linha = produtos.getJSONObject(j);
			if (linha == null)
				produtos.put(linha = linha(c.getString("codProdBon"), 0, percentualCondicao));
			linha.getJSONArray("campanha").put(new JSONObject().put("codigoBon", c.getString("codigoBon")).put("quantBoni", quantBoni));
			bonificado += quantBoni * linha.getDouble("valorItem");
		}
		JSONObject frete = standIn.dados.getJSONObject("frete");
		double valorFrete = liquido >= frete.getDouble("gratis_a_partir") ? 0 : frete.getDouble("valor");
		double desconto = bruto - volume - liquido;
		return new JSONObject().put("status", true).put("orcamento", aberto.getString("orcamento"))
				.put("codigoCond", aberto.getString("codigoCond")).put("formaPgto", aberto.getString("formaPgto"))
				.put("observacao", aberto.getString("observacao")).put("pedidoAtualizado", false)
				.put("valorTotal", arredondar(bruto)).put("valorDescontoVolume", arredondar(volume)).put("descontoVolume", percentual(volume, bruto))
				.put("valorDesconto", arredondar(desconto)).put("descontoPromo", percentual(desconto, bruto))
				.put("valorBonificacao", arredondar(bonificado)).put("percentualBoni", percentual(bonificado, bruto))
				.put("percentualTotalPedido", percentual(bruto - liquido, bruto))
				.put("valorFrete", valorFrete).put("valorPagar", arredondar(liquido + valorFrete))
				.put("mensagemFrete", valorFrete == 0 ? "Frete grátis" : String.format(Locale.US, "Frete grátis a partir de R$ %.2f", frete.getDouble("gratis_a_partir")))
				.put("previsaoEntrega", frete.getString("previsao_entrega")).put("quantNotificacao", naoLidas(cpf))
				.put("produto", produtos);
	}

	private static double percentual(double parte, double todo) {
		return todo == 0 ? 0 : arredondar(100 * parte / todo);
	}

	/** The user's notifications (news of noticias.json) not yet viewed, as contadornoticia counts them. */
	private int naoLidas(String cpf) throws Exception {
		int naoLidas = 0;
		for (JSONObject noticia : standIn.buscar("noticias", "tiponoticia", "notificacao")) {
			boolean lida = false;
			for (JSONObject contagem : standIn.buscar("contagens", "id", noticia.getInt("id")))
				lida |= cpf.equals(contagem.optString("cpf", contagem.optString("CPF"))) && "v".equals(contagem.optString("tipo"));
			naoLidas += lida ? 0 : 1;
		}
		return naoLidas;
	}
}
