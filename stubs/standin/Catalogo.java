// Stand-in back end (see StandIn): the catalog of catalogo.json — buscar's groups, subgroups and products (with their
// filters and pages of 50), the "Para você" lists (listamagica), the product details (detalheproduto), each user's
// favourites (favoritar) and stock notices (avisame), kept in the data set, and the pictures the data set names (imagens/...:
// the catalog's, the home tiles and leaflet, the news).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class Catalogo {

	/** Products a buscar page holds (the app asks the next page by offset). */
	static final int PAGINA = 50;

	/** The pictures (imagem0.png ...): one solid square each, in colours that tell them apart. */
	static final int IMAGENS = 6;

	private final StandIn standIn;

	Catalogo(StandIn standIn) {
		this.standIn = standIn;
		standIn.registrarBusca("grupo", (pedido, resposta) -> resposta.put("grupo", standIn.dados.getJSONArray("grupos")));
		standIn.registrarBusca("subgrupo", this::subgrupos);
		standIn.registrarBusca("produto", this::produtos);
		standIn.registrar("listamagica", this::listaMagica);
		standIn.registrar("detalheproduto", this::detalheProduto);
		standIn.registrar("exalla_avisame", this::avisame);
		standIn.registrar("exalla_favoritar", this::favoritar);
		standIn.registrar("imagens", corpo -> imagem());
	}

	/** imagens/...: for a picture that the data set names, one of the pictures, always the same for its path. */
	private Object imagem() throws Exception {
		if (!standIn.dados.toString().replace("\\/", "/").contains("/" + standIn.caminhoAtual))
			throw new IllegalArgumentException("Imagem desconhecida: " + standIn.caminhoAtual);
		try (InputStream in = Catalogo.class.getResourceAsStream("imagem" + Math.floorMod(standIn.caminhoAtual.hashCode(), IMAGENS) + ".png")) {
			return StandIn.ler(in);
		}
	}

	/** The filter of a buscar request for a tag (filtro: [{<tag>: {...}}]), or an empty one. */
	private static JSONObject filtro(JSONObject pedido, String tag) throws Exception {
		JSONArray filtros = pedido.optJSONArray("filtro");
		for (int i = 0; filtros != null && i < filtros.length(); i++)
			if (filtros.getJSONObject(i).has(tag))
				return filtros.getJSONObject(i).getJSONObject(tag);
		return new JSONObject();
	}

	/** The subgroups of the group codigo_grupo, or all of them when it is empty. */
	private void subgrupos(JSONObject pedido, JSONObject resposta) throws Exception {
		String grupo = filtro(pedido, "subgrupo").optString("codigo_grupo");
		JSONArray todos = standIn.dados.getJSONArray("subgrupos");
		JSONArray achados = new JSONArray();
		for (int i = 0; i < todos.length(); i++)
			if (grupo.isEmpty() || grupo.equals(todos.getJSONObject(i).getString("grupo")))
				achados.put(todos.getJSONObject(i));
		resposta.put("subgrupo", achados);
	}

	/**
	 * The products that pass every filter given (subgroup, description, EAN, code, list, campaign products, brand of a
	 * product), one page from offset.
	 */
	private void produtos(JSONObject pedido, JSONObject resposta) throws Exception {
		JSONObject filtro = filtro(pedido, "produto");
		String subgrupo = filtro.optString("codigo_subgrupo");
		String descricao = filtro.optString("DESCRICAO_PRODUTO", filtro.optString("descricao_produto")).trim().toUpperCase();
		String ean = filtro.optString("ean");
		String codigo = filtro.optString("codigo_produto");
		String lista = filtro.optString("filtro_automatico");
		List<String> listaProdutos = codigos(filtro.opt("lista_produto"));
		String marca = filtro.optString("codigo_marca");
		if (!marca.isEmpty() && produto(marca) != null)
			marca = produto(marca).getString("marca");
		String usuario = usuario(pedido);
		List<String> daLista = lista.isEmpty() ? null : produtosDaLista(lista, usuario);

		JSONArray todos = standIn.dados.getJSONArray("produtos");
		List<JSONObject> achados = new ArrayList<>();
		for (int i = 0; i < todos.length(); i++) {
			JSONObject p = todos.getJSONObject(i);
			if ((subgrupo.isEmpty() || subgrupo.equals(p.getJSONObject("grupo").getString("codigo")))
					&& (descricao.isEmpty() || p.getString("descricao").toUpperCase().contains(descricao))
					&& (ean.isEmpty() || ean.equals(p.getString("codigobarra")))
					&& (codigo.isEmpty() || codigo.equals(p.getString("codigo")))
					&& (daLista == null || daLista.contains(p.getString("codigo")))
					&& (listaProdutos.isEmpty() || listaProdutos.contains(p.getString("codigo")))
					&& (marca.isEmpty() || marca.equalsIgnoreCase(p.getString("marca"))))
				achados.add(p);
		}
		int offset = pedido.optInt("offset", 0);
		JSONArray pagina = new JSONArray();
		for (int i = offset; i < achados.size() && i < offset + PAGINA; i++)
			pagina.put(comoResposta(achados.get(i), usuario, true));
		resposta.put("produto", pagina);
	}

	/** Codes given as a JSON array or a comma-separated text (none for null, as the order's catalog sends). */
	private static List<String> codigos(Object valor) throws Exception {
		List<String> codigos = new ArrayList<>();
		if (valor instanceof JSONArray)
			for (int i = 0; i < ((JSONArray) valor).length(); i++)
				codigos.add(((JSONArray) valor).getString(i));
		else if (valor != null && valor != JSONObject.NULL && !String.valueOf(valor).trim().isEmpty())
			for (String c : String.valueOf(valor).split(","))
				codigos.add(c.trim());
		return codigos;
	}

	/** A product as buscar sends it: with the user's favourite and notice marks and its suggestions in full. */
	private JSONObject comoResposta(JSONObject p, String usuario, boolean comSugestoes) throws Exception {
		JSONObject r = new JSONObject(p.toString());
		r.remove("detalhes");
		r.put("favorito", marcados("favoritos", usuario).contains(p.getString("codigo")));
		r.put("avisame", marcados("avisos", usuario).contains(p.getString("codigo")));
		JSONArray sugestao = new JSONArray();
		for (int i = 0; comSugestoes && i < p.getJSONArray("sugestao").length(); i++)
			sugestao.put(comoResposta(produto(p.getJSONArray("sugestao").getString(i)), usuario, false));
		r.put("sugestao", sugestao);
		return r;
	}

	JSONObject produto(String codigo) throws Exception {
		List<JSONObject> achados = standIn.buscar("produtos", "codigo", codigo);
		return achados.isEmpty() ? null : achados.get(0);
	}

	/** The user of a request: its login or cpf, or the user holding the client company given as chave. */
	private String usuario(JSONObject pedido) throws Exception {
		String login = pedido.optString("login", pedido.optString("cpf"));
		if (!login.isEmpty())
			return login;
		String chave = pedido.optString("chave");
		JSONArray usuarios = standIn.dados.getJSONArray("usuarios");
		for (int u = 0; !chave.isEmpty() && u < usuarios.length(); u++) {
			JSONArray clientes = usuarios.getJSONObject(u).getJSONArray("clientes");
			for (int c = 0; c < clientes.length(); c++)
				if (chave.equals(clientes.getJSONObject(c).getString("chave")) || chave.equals(clientes.getJSONObject(c).getString("cpf_cnpj")))
					return usuarios.getJSONObject(u).getString("login");
		}
		return "";
	}

	/** The product codes a user marked (favoritos or avisos). */
	private List<String> marcados(String marca, String usuario) throws Exception {
		List<String> codigos = new ArrayList<>();
		JSONArray lista = standIn.dados.getJSONObject(marca).optJSONArray(usuario);
		for (int i = 0; lista != null && i < lista.length(); i++)
			codigos.add(lista.getString(i));
		return codigos;
	}

	private void marcar(String marca, String usuario, String codigo, boolean marcado) throws Exception {
		List<String> codigos = marcados(marca, usuario);
		codigos.remove(codigo);
		if (marcado)
			codigos.add(codigo);
		standIn.dados.getJSONObject(marca).put(usuario, new JSONArray(codigos));
	}

	/** The products of a "Para você" list: the user's favourites or the list's own. */
	private List<String> produtosDaLista(String idLista, String usuario) throws Exception {
		JSONObject lista = standIn.buscar("listas", "idlista", idLista).stream().findFirst().orElse(null);
		if (lista == null)
			return new ArrayList<>();
		return lista.optBoolean("favoritos") ? marcados("favoritos", usuario) : codigos(lista.getJSONArray("produtos"));
	}

	/** listamagica: the first products of each list (previa_lista), each with its list's id and name. */
	private Object listaMagica(Object corpo) throws Exception {
		String usuario = usuario((JSONObject) corpo);
		JSONArray listas = standIn.dados.getJSONArray("listas");
		JSONArray resposta = new JSONArray();
		for (int l = 0; l < listas.length(); l++) {
			JSONObject lista = listas.getJSONObject(l);
			List<String> codigos = produtosDaLista(lista.getString("idlista"), usuario);
			for (int i = 0; i < codigos.size() && i < standIn.dados.getInt("previa_lista"); i++)
				resposta.put(comoResposta(produto(codigos.get(i)), usuario, true)
						.put("idlista", lista.getInt("idlista")).put("descricao_lista", lista.getString("descricao")));
		}
		return resposta;
	}

	/** detalheproduto: {html} of the product, from its data. */
	private Object detalheProduto(Object corpo) throws Exception {
		JSONObject p = produto(((JSONObject) corpo).getString("produto"));
		if (p == null)
			return new JSONObject().put("html", "<html><body><p>Produto n&atilde;o encontrado</p></body></html>");
		return new JSONObject().put("html", "<html><body><h2>" + p.getString("descricao") + "</h2>"
				+ "<p>Marca: " + p.getString("marca") + "</p>"
				+ "<p>C&oacute;digo de barras: " + p.getString("codigobarra") + "</p>"
				+ "<p>" + p.getString("detalhes") + "</p></body></html>");
	}

	/** avisame: status is the current mark; the notice is switched. */
	private Object avisame(Object corpo) throws Exception {
		JSONObject pedido = (JSONObject) corpo;
		if (produto(pedido.getString("produto")) == null)
			return StandIn.status(false, "Produto não encontrado");
		boolean avisar = !pedido.getBoolean("status");
		marcar("avisos", usuario(pedido), pedido.getString("produto"), avisar);
		return StandIn.status(true, avisar ? "Avisaremos quando o produto chegar" : "Aviso cancelado");
	}

	/** favoritar: favorito is the new mark. */
	private Object favoritar(Object corpo) throws Exception {
		JSONObject pedido = (JSONObject) corpo;
		if (produto(pedido.getString("codigo")) == null)
			return StandIn.status(false, "Produto não encontrado");
		marcar("favoritos", usuario(pedido), pedido.getString("codigo"), pedido.getBoolean("favorito"));
		return StandIn.status(true, "");
	}
}
