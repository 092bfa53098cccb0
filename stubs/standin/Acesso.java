// Stand-in back end (see StandIn): access of the users — iniciar (log in), finalizar (log out), esqueceusenha,
// trocarsenha and verificarconta, over the users and client companies of dados.json; the login also hands out the
// client's MaxiPago merchant and the address of the MaxiPago stand-in.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class Acesso {

	private final StandIn standIn;

	Acesso(StandIn standIn) {
		this.standIn = standIn;
		standIn.registrar("exalla_iniciar", this::iniciar);
		standIn.registrar("exalla_finalizar", corpo -> StandIn.status(true, ""));
		standIn.registrar("exalla_esqueceusenha", this::esqueceuSenha);
		standIn.registrar("exalla_trocarsenha", this::trocarSenha);
		standIn.registrar("exalla_verificarconta", this::verificarConta);
		standIn.registrar("exalla_novousuario", this::novoUsuario);
	}

	/** The user whose login is the CPF or the e-mail, or null. */
	JSONObject usuario(String login) throws Exception {
		List<JSONObject> achados = standIn.buscar("usuarios", "login", login);
		if (achados.isEmpty())
			achados = standIn.buscar("usuarios", "email", login);
		return achados.isEmpty() ? null : achados.get(0);
	}

	private Object iniciar(Object corpo) throws Exception {
		JSONObject pedido = (JSONObject) corpo;
		JSONObject usuario = usuario(pedido.getString("login"));
		if (usuario == null || !usuario.getString("senha").equals(pedido.getString("senha")))
			return StandIn.status(false, "Usuário ou senha inválidos");

		JSONArray clientes = usuario.getJSONArray("clientes");
		JSONObject cliente = clientes.getJSONObject(0);
		return StandIn.status(true, "")
				.put("chave", cliente.getString("chave"))
				.put("nome", usuario.getString("nome"))
				.put("nome_fantasia", cliente.getString("nome_fantasia"))
				.put("email", usuario.getString("email"))
				.put("telefone", usuario.getString("telefone"))
				.put("cpf_cnpj", cliente.getString("cpf_cnpj"))
				.put("cpf_usuario", usuario.getString("login"))
				.put("imagem", usuario.optString("imagem"))
				.put("cliente", clientes)
				.put("troca", usuario.optString("troca", "null"))
				.put("merchant_id", MaxiPago.MERCHANT_ID).put("merchant_key", MaxiPago.MERCHANT_KEY).put("host_maxipago", MaxiPago.host());
	}

	private Object esqueceuSenha(Object corpo) throws Exception {
		JSONObject usuario = usuario(((JSONObject) corpo).getString("login"));
		if (usuario == null)
			return StandIn.status(false, "Usuário não encontrado");
		return StandIn.status(true, "Enviamos as instruções para " + usuario.getString("email"));
	}

	private Object trocarSenha(Object corpo) throws Exception {
		JSONObject pedido = (JSONObject) corpo;
		JSONObject usuario = usuario(pedido.getString("login"));
		if (usuario == null || !usuario.getString("senha").equals(pedido.getString("senha")))
			return StandIn.status(false, "Senha atual incorreta");
		usuario.put("senha", pedido.getString("novasenha"));
		usuario.remove("troca");
		return StandIn.status(true, "Senha alterada");
	}

	private Object verificarConta(Object corpo) throws Exception {
		JSONObject pedido = (JSONObject) corpo;
		String chave = pedido.has("chave") ? pedido.getString("chave") : pedido.getString("conta");
		JSONArray usuarios = standIn.dados.getJSONArray("usuarios");
		for (int u = 0; u < usuarios.length(); u++) {
			JSONArray clientes = usuarios.getJSONObject(u).getJSONArray("clientes");
			for (int c = 0; c < clientes.length(); c++)
				if (clientes.getJSONObject(c).getString("chave").equals(chave))
					return clientes.getJSONObject(c).optBoolean("ativo", true)
							? StandIn.status(true, "")
							: StandIn.status(false, "Conta bloqueada para compras");
		}
		return StandIn.status(false, "Conta não encontrada");
	}

	/**
	 * A company (cpf_cnpj) added to the user (adicionar), or a new user with its company, which gets a new client's
	 * financial data; answers the user's companies. A CPF/CNPJ that fails its check digits is refused.
	 */
	private Object novoUsuario(Object corpo) throws Exception {
		JSONObject pedido = (JSONObject) corpo;
		String documento = pedido.optString("cpf_cnpj");
		if (!documento.isEmpty() && !Documento.valido(documento))
			return StandIn.status(false, "CPF/CNPJ inválido");
		JSONObject usuario = usuario(pedido.getString("login"));
		if (pedido.optBoolean("adicionar")) {
			if (usuario == null)
				return StandIn.status(false, "Usuário não encontrado");
		} else {
			if (usuario != null)
				return StandIn.status(false, "Usuário já cadastrado");
			usuario = new JSONObject().put("login", pedido.getString("login")).put("senha", pedido.getString("senha"))
					.put("nome", (pedido.optString("nome") + " " + pedido.optString("sobrenome")).trim())
					.put("email", pedido.optString("email")).put("telefone", pedido.optString("telefone"))
					.put("clientes", new JSONArray());
			standIn.dados.getJSONArray("usuarios").put(usuario);
		}
		JSONArray clientes = usuario.getJSONArray("clientes");
		if (!documento.isEmpty()) {
			String chave = "C" + (100 + standIn.dados.getJSONArray("usuarios").length() * 10 + clientes.length());
			clientes.put(new JSONObject().put("chave", chave).put("cpf_cnpj", documento)
					.put("nome_fantasia", pedido.optString("nome_fantasia", pedido.optString("nome"))).put("ativo", true));
			standIn.carrinho.novoCliente(chave);
		}
		return StandIn.status(true, "Cadastro realizado").put("cliente", clientes);
	}
}
