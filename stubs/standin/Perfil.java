// Stand-in back end (see StandIn): the user's profile and addresses — uploadperfil (keeps the photo, answers its URL,
// fotoperfil/<login>.jpg, where the photo is served),
// the host endereco (adds, alters and removes the user's delivery addresses, answers them all) — and the CEP services,
// from the small CEP table of perfil.json: cep (cep.republicavirtual.com.br's web_cep.php) and viacep (CEP → address,
// and UF/city/street → CEPs).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.List;

class Perfil {

	/** The fields of an address the app sends and reads back. */
	private static final String[] CAMPOS = {"apelido", "cep", "logradouro", "numero", "complemento", "pontoReferencia", "bairro", "cidade", "estado"};

	private final StandIn standIn;

	Perfil(StandIn standIn) {
		this.standIn = standIn;
		standIn.registrar("exalla_uploadperfil", this::uploadPerfil);
		standIn.registrar("fotoperfil", corpo -> Base64.getMimeDecoder().decode(standIn.dados.getJSONObject("fotos")
				.getString(standIn.caminhoAtual.replaceAll("^fotoperfil/|\\.jpg$", ""))));
		standIn.registrar("endereco", this::endereco);
		standIn.registrar("cep", this::cep);
		standIn.registrar("viacep", corpo -> viaCep());
	}

	/** Keeps the photo (Base64 JPEG) of the user, whose login data (iniciar's imagem) now gives its URL. */
	private Object uploadPerfil(Object corpo) throws Exception {
		JSONObject pedido = (JSONObject) corpo;
		List<JSONObject> usuarios = standIn.buscar("usuarios", "login", pedido.getString("login"));
		if (usuarios.isEmpty())
			return StandIn.status(false, "Usuário não encontrado");
		standIn.dados.getJSONObject("fotos").put(pedido.getString("login"), pedido.getString("imagem"));
		String url = "http://localhost:" + StandIn.PORTA_HTTP + "/fotoperfil/" + pedido.getString("login") + ".jpg";
		usuarios.get(0).put("imagem", url);
		return StandIn.status(true, "Foto atualizada").put("imagem", url);
	}

	/**
	 * A new address (idendereco ""), an altered one (its idendereco) or a removed one (remover) of the user; answers
	 * all the user's addresses, each with whether it is delivered to (the states of ufsEntrega).
	 */
	private Object endereco(Object corpo) throws Exception {
		JSONObject pedido = (JSONObject) corpo;
		String login = pedido.getString("login");
		int id = pedido.optInt("idendereco");
		JSONArray enderecos = standIn.dados.getJSONArray("enderecos");
		int maior = 0;
		int achado = -1;
		for (int i = 0; i < enderecos.length(); i++) {
			JSONObject endereco = enderecos.getJSONObject(i);
			maior = Math.max(maior, endereco.getInt("idEndereco"));
			if (endereco.getString("login").equals(login) && endereco.getInt("idEndereco") == id)
				achado = i;
		}
		if (pedido.optBoolean("remover")) {
			if (achado >= 0)
				enderecos.remove(achado);
		} else {
			JSONObject endereco = achado >= 0 ? enderecos.getJSONObject(achado) : new JSONObject().put("login", login).put("idEndereco", maior + 1);
			for (String campo : CAMPOS)
				endereco.put(campo, pedido.optString(campo));
			if (achado < 0)
				enderecos.put(endereco);
		}

		String ufs = standIn.dados.getJSONArray("ufsEntrega").toString();
		JSONArray resposta = new JSONArray();
		for (JSONObject endereco : standIn.buscar("enderecos", "login", login)) {
			boolean entrega = ufs.contains("\"" + endereco.getString("estado") + "\"");
			JSONObject item = new JSONObject(endereco.toString());
			item.remove("login");
			resposta.put(item.put("entrega", entrega)
					.put("msgEntrega", entrega ? "Entregamos neste endereço" : "No momento não estamos realizando entrega nesse endereço"));
		}
		return resposta;
	}

	/** The CEP of the table, by its digits, or null. */
	private JSONObject cepDaTabela(String cep) throws Exception {
		JSONArray ceps = standIn.dados.getJSONArray("ceps");
		for (int i = 0; i < ceps.length(); i++)
			if (ceps.getJSONObject(i).getString("cep").replaceAll("\\D", "").equals(cep.replaceAll("\\D", "")))
				return ceps.getJSONObject(i);
		return null;
	}

	/** web_cep.php?cep=X&formato=json: {resultado 1, uf, cidade, bairro, tipo_logradouro, logradouro}; resultado 0 when unknown. */
	private Object cep(Object corpo) throws Exception {
		String cep = "";
		for (String parametro : String.valueOf(corpo).split("&"))
			if (parametro.startsWith("cep="))
				cep = parametro.substring(4);
		JSONObject achado = cepDaTabela(cep);
		if (achado == null)
			return new JSONObject().put("resultado", "0").put("resultado_txt", "cep não encontrado");
		return new JSONObject().put("resultado", "1").put("resultado_txt", "sucesso - cep completo")
				.put("uf", achado.getString("uf")).put("cidade", achado.getString("cidade")).put("bairro", achado.getString("bairro"))
				.put("tipo_logradouro", achado.getString("tipo_logradouro")).put("logradouro", achado.getString("logradouro"));
	}

	/**
	 * viacep/<cep>/json: {cep, logradouro, complemento, bairro, localidade, uf}, or {erro: true} when unknown;
	 * viacep/<uf>/<cidade>/<logradouro>/json/: [ ] of those whose state and city are these and whose street contains it.
	 */
	private Object viaCep() throws Exception {
		String[] partes = standIn.caminhoAtual.split("/");
		if (partes.length < 5) {
			JSONObject achado = cepDaTabela(partes[1]);
			return achado == null ? new JSONObject().put("erro", true) : viaCep(achado);
		}
		JSONArray resposta = new JSONArray();
		JSONArray ceps = standIn.dados.getJSONArray("ceps");
		for (int i = 0; i < ceps.length(); i++) {
			JSONObject item = viaCep(ceps.getJSONObject(i));
			if (item.getString("uf").equalsIgnoreCase(partes[1]) && item.getString("localidade").equalsIgnoreCase(partes[2])
					&& item.getString("logradouro").toLowerCase().contains(partes[3].toLowerCase()))
				resposta.put(item);
		}
		return resposta;
	}

	private static JSONObject viaCep(JSONObject cep) throws Exception {
		return new JSONObject().put("cep", cep.getString("cep"))
				.put("logradouro", cep.getString("tipo_logradouro") + " " + cep.getString("logradouro"))
				.put("complemento", cep.getString("complemento")).put("bairro", cep.getString("bairro"))
				.put("localidade", cep.getString("cidade")).put("uf", cep.getString("uf"));
	}
}
