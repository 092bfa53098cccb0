// Stand-in for MaxiPago, the card payment service (a billing service: it can't be had, and no run may charge a card):
// its XML API at /maxipago on the HTTP port, the address the back end hands out as the client's MaxiPago host —
// transaction-request (a sale with a card number, or with a card on file: onFile customerId + token) answered by a
// transaction-response, and api-request's add-consumer, add-card-onfile and delete-card-onfile answered by an
// api-response. Every sale is declined (responseCode 1) unless a test's own call to aprovarPagamentos approves them.
// Consumers, cards on file and sales are kept in the data set (maxipago: {consumidores, cartoes, vendas}).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaxiPago {

	static final String CAMINHO = "maxipago";
	static final String MERCHANT_ID = "9001";
	static final String MERCHANT_KEY = "standin-maxipago-chave";

	private final StandIn standIn;

	MaxiPago(StandIn standIn) {
		this.standIn = standIn;
		standIn.registrar(CAMINHO, corpo -> responder(String.valueOf(corpo)));
	}

	/** The address of this stand-in, handed out as the client's MaxiPago host. */
	static String host() {
		return "http://localhost:" + StandIn.PORTA_HTTP + "/" + CAMINHO;
	}

	/** Approves the sales from now until the data set is reloaded (only tests call it). */
	public static void aprovarPagamentos(StandIn standIn) throws Exception {
		standIn.dados.put("maxipago_aprovar", true);
	}

	private static String campo(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	private JSONObject estado() throws Exception {
		return standIn.dados.getJSONObject("maxipago");
	}

	private Object responder(String xml) throws Exception {
		boolean credenciada = MERCHANT_ID.equals(campo(xml, "merchantId")) && MERCHANT_KEY.equals(campo(xml, "merchantKey"));
		if (xml.contains("<transaction-request>"))
			return venda(xml, credenciada);
		if (!credenciada)
			return api(1, "Invalid merchant credentials", "");
		String comando = campo(xml, "command");
		JSONObject estado = estado();
		switch (comando) {
			case "add-consumer": {
				JSONArray consumidores = estado.getJSONArray("consumidores");
				String id = String.valueOf(100 + consumidores.length() + 1);
				consumidores.put(new JSONObject().put("customerId", id).put("customerIdExt", campo(xml, "customerIdExt"))
						.put("nome", campo(xml, "firstName") + " " + campo(xml, "lastName")).put("email", campo(xml, "email")));
				return api(0, "", "<customerId>" + id + "</customerId>");
			}
			case "add-card-onfile": {
				String cliente = campo(xml, "customerId");
				if (!consumidor(cliente))
					return api(1, "Consumer not found", "");
				if (!valido(campo(xml, "creditCardNumber")))
					return api(1, "Invalid credit card number", "");
				String token = "TK" + cliente + "x" + (estado.getJSONArray("cartoes").length() + 1);
				estado.getJSONArray("cartoes").put(new JSONObject().put("customerId", cliente).put("token", token)
						.put("final", campo(xml, "creditCardNumber").replace(" ", "").replaceAll(".*(....)$", "$1")));
				return api(0, "", "<token>" + token + "</token>");
			}
			case "delete-card-onfile": {
				JSONArray cartoes = estado.getJSONArray("cartoes");
				for (int i = 0; i < cartoes.length(); i++)
					if (cartoes.getJSONObject(i).getString("customerId").equals(campo(xml, "customerId"))
							&& cartoes.getJSONObject(i).getString("token").equals(campo(xml, "token"))) {
						cartoes.remove(i);
						return api(0, "", "");
					}
				return api(1, "Card on file not found", "");
			}
			default:
				return api(1, "Unknown command: " + comando, "");
		}
	}

	private boolean consumidor(String id) throws Exception {
		JSONArray consumidores = estado().getJSONArray("consumidores");
		for (int i = 0; i < consumidores.length(); i++)
			if (consumidores.getJSONObject(i).getString("customerId").equals(id))
				return true;
		return false;
	}

	/** A card on file of the consumer, or null. */
	private JSONObject cartaoSalvo(String cliente, String token) throws Exception {
		JSONArray cartoes = estado().getJSONArray("cartoes");
		for (int i = 0; i < cartoes.length(); i++)
			if (cartoes.getJSONObject(i).getString("customerId").equals(cliente) && cartoes.getJSONObject(i).getString("token").equals(token))
				return cartoes.getJSONObject(i);
		return null;
	}

	/** A sale: 0 approved (when approvals are on), 1 declined, 1024 bad parameters (credentials, card, amount). */
	private String venda(String xml, boolean credenciada) throws Exception {
		JSONArray vendas = estado().getJSONArray("vendas");
		int numero = vendas.length() + 1;
		boolean onFile = xml.contains("<onFile>");
		boolean cartaoOk = onFile ? cartaoSalvo(campo(xml, "customerId"), campo(xml, "token")) != null : valido(campo(xml, "number"));
		double valor;
		try {
			valor = Double.parseDouble(campo(xml, "chargeTotal"));
		} catch (NumberFormatException e) {
			valor = 0;
		}
		int codigo = !credenciada || !cartaoOk || valor <= 0 ? 1024 : standIn.dados.optBoolean("maxipago_aprovar") ? 0 : 1;
		String mensagem = codigo == 0 ? "CAPTURED" : codigo == 1 ? "DECLINED" : "INVALID REQUEST";
		vendas.put(new JSONObject().put("orderID", "MP" + numero).put("referenceNum", campo(xml, "referenceNum")).put("chargeTotal", valor)
				.put("parcelas", campo(xml, "numberOfInstallments")).put("responseCode", codigo));
		return "<transaction-response>"
				+ (codigo == 0 ? "<authCode>AUT" + numero + "</authCode>" : "")
				+ "<orderID>MP" + numero + "</orderID><referenceNum>" + campo(xml, "referenceNum") + "</referenceNum>"
				+ "<transactionID>" + (7000 + numero) + "</transactionID><responseCode>" + codigo + "</responseCode>"
				+ "<responseMessage>" + mensagem + "</responseMessage><processorMessage>" + mensagem + "</processorMessage>"
				+ "<processorReferenceNumber>NSU" + numero + "</processorReferenceNumber></transaction-response>";
	}

	private static String api(int erro, String mensagem, String resultado) {
		return "<api-response><errorCode>" + erro + "</errorCode>"
				+ (mensagem.isEmpty() ? "" : "<errorMessage>" + mensagem + "</errorMessage>")
				+ (resultado.isEmpty() ? "" : "<result>" + resultado + "</result>") + "</api-response>";
	}

	/** A card number as the processor checks it: 13 to 19 digits passing the Luhn check. */
	private static boolean valido(String numero) {
		String digitos = numero.replace(" ", "");
		if (!digitos.matches("[0-9]{13,19}"))
			return false;
		int soma = 0;
		for (int i = 0; i < digitos.length(); i++) {
			int d = digitos.charAt(digitos.length() - 1 - i) - '0';
			if (i % 2 == 1 && (d *= 2) > 9)
				d -= 9;
			soma += d;
		}
		return soma % 10 == 0;
	}
}
