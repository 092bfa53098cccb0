// Stand-in for the Exalla back end and its hosts (the company's servers can't be had): a small HTTP and HTTPS server
// on this machine that answers the app's remote calls from the data set in dados.json and from what it is sent.
// The tests and the README's start command start it; the company profile's settings point the app at it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {

	/** exalla_<op> calls (ExallaEntityLoader.invokeExalla), the CEP lookups and the MaxiPago API. */
	public static final int PORTA_HTTP = 18080;
	/** The hosts of Security.getHost, reached with the pinned certificate (profile setting server.certificate). */
	public static final int PORTA_HTTPS = 18443;

	/** Answers one call from its body (a JSONObject, a JSONArray or the raw text). */
	public interface Operacao {
		Object responder(Object corpo) throws Exception;
	}

	/** Fills the answer to a buscar request (one of its tags) from the request. */
	public interface Busca {
		void preencher(JSONObject pedido, JSONObject resposta) throws Exception;
	}

	/** The data files, one an area, merged into {@link #dados}. */
	private static final String[] ARQUIVOS = {"dados", "home", "catalogo", "carrinho", "checkout", "historico", "perfil", "noticias"};

	private static StandIn instancia;

	private final Map<String, Operacao> operacoes = new HashMap<>();
	private final Map<String, Busca> buscas = new HashMap<>();
	private final Map<Integer, Operacao> selfcamp = new HashMap<>();
	private final List<String[]> recebidos = new CopyOnWriteArrayList<>();
	JSONObject dados;
	/** The open orders, which Checkout and Historico also work on. */
	Carrinho carrinho;
	/** The path of the call being answered (for answers whose data is in the path, e.g. viacep/<cep>/json). */
	String caminhoAtual;

	/** Starts the stand-in once; later calls give the running one. */
	public static synchronized StandIn iniciar() throws Exception {
		if (instancia == null) {
			StandIn novo = new StandIn();
			novo.abrir(); // a port taken fails here, and the next call tries again
			instancia = novo;
		}
		return instancia;
	}

	private StandIn() throws Exception {
		reiniciar();
		registrar("exalla_buscar", this::buscar);
		registrar("buscar", this::buscar);
		registrar("exalla_selfcamp", corpo -> selfcamp.get(((JSONObject) corpo).getInt("tipoRetorno")).responder(corpo));
		new Acesso(this);
		new Home(this);
		new Catalogo(this);
		carrinho = new Carrinho(this);
		new Checkout(this);
		new Historico(this);
		new Perfil(this);
		new Noticias(this);
	}

	/** Back to the data set of dados.json, with nothing received. */
	public synchronized void reiniciar() throws Exception {
		dados = new JSONObject();
		for (String arquivo : ARQUIVOS)
			try (InputStream in = StandIn.class.getResourceAsStream(arquivo + ".json")) {
				if (in == null)
					continue;
				JSONObject parte = new JSONObject(new String(ler(in), StandardCharsets.UTF_8));
				for (java.util.Iterator<String> chaves = parte.keys(); chaves.hasNext(); ) {
					String chave = chaves.next();
					dados.put(chave, parte.get(chave));
				}
			}
		recebidos.clear();
	}

	/** Registers the answer to a path: "exalla_<op>" on the HTTP port, a host name on the HTTPS port. */
	void registrar(String caminho, Operacao operacao) {
		operacoes.put(caminho, operacao);
	}

	/** Registers the answer to a buscar tag (the request's "tag" lists one or more, comma-separated). */
	void registrarBusca(String tag, Busca busca) {
		buscas.put(tag, busca);
	}

	/** Registers the answer to selfcamp (exalla_selfcamp) of a tipoRetorno. */
	void registrarSelfcamp(int tipoRetorno, Operacao operacao) {
		selfcamp.put(tipoRetorno, operacao);
	}

	/** buscar (an op and a host): [{tag, ...}] answered as [{<tag key>: [...], ...}], each tag by its Busca. */
	private Object buscar(Object corpo) throws Exception {
		JSONObject pedido = ((JSONArray) corpo).getJSONObject(0);
		JSONObject resposta = new JSONObject();
		for (String tag : pedido.getString("tag").split(","))
			buscas.get(tag.trim()).preencher(pedido, resposta);
		return new JSONArray().put(resposta);
	}

	/** The last body received at a path (decoded as the app sends it), or null. */
	public String recebido(String caminho) {
		for (int i = recebidos.size() - 1; i >= 0; i--)
			if (recebidos.get(i)[0].equals(caminho))
				return recebidos.get(i)[1];
		return null;
	}

	/** The Authorization header of the last call received at a path, or null. */
	public String autorizacao(String caminho) {
		for (int i = recebidos.size() - 1; i >= 0; i--)
			if (recebidos.get(i)[0].equals(caminho))
				return recebidos.get(i)[2];
		return null;
	}

	private void abrir() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", PORTA_HTTP), 0);
		http.createContext("/", this::atender);
		http.start();

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = StandIn.class.getResourceAsStream("standin.p12")) {
			keyStore.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "standin".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", PORTA_HTTPS), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this::atender);
		https.start();
	}

	private void atender(HttpExchange troca) {
		try {
			String caminho = troca.getRequestURI().getPath().replaceFirst("^/(selfcheckout/)?", "");
			String texto = decodificar(new String(ler(troca.getRequestBody()), StandardCharsets.UTF_8).trim());
			if (troca.getRequestURI().getQuery() != null)
				texto = texto.isEmpty() ? troca.getRequestURI().getQuery() : texto;
			recebidos.add(new String[]{caminho, texto, troca.getRequestHeaders().getFirst("Authorization")});

			Operacao operacao = null;
			for (String prefixo = caminho; operacao == null && !prefixo.isEmpty(); prefixo = prefixo.contains("/") ? prefixo.substring(0, prefixo.lastIndexOf('/')) : "")
				operacao = operacoes.get(prefixo);
			if (operacao == null) {
				responder(troca, 404, "{\"status\":false,\"info\":\"Operação desconhecida: " + caminho + "\"}");
				return;
			}
			Object resposta;
			synchronized (this) {
				caminhoAtual = caminho;
				resposta = operacao.responder(texto.startsWith("{") || texto.startsWith("[") ? new JSONTokener(texto).nextValue() : texto);
			}
			if (resposta instanceof byte[])
				responder(troca, 200, (byte[]) resposta, "image/jpeg");
			else
				responder(troca, 200, String.valueOf(resposta));
		} catch (Exception e) {
			e.printStackTrace();
			responder(troca, 500, "{\"status\":false,\"info\":\"" + e + "\"}");
		}
	}

	private static void responder(HttpExchange troca, int codigo, String corpo) {
		responder(troca, codigo, corpo.getBytes(StandardCharsets.UTF_8), corpo.startsWith("<") ? "text/xml; charset=utf-8" : "application/json; charset=utf-8");
	}

	private static void responder(HttpExchange troca, int codigo, byte[] bytes, String tipo) {
		try {
			troca.getResponseHeaders().set("Content-Type", tipo);
			troca.sendResponseHeaders(codigo, bytes.length);
			try (OutputStream out = troca.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Undoes Criptografia.encriptografar (Base64 of the hex of the UTF-8 bytes); other bodies are kept. */
	static String decodificar(String texto) {
		if (texto.isEmpty() || !texto.matches("[A-Za-z0-9+/=]+"))
			return texto;
		try {
			String hex = new String(Base64.getDecoder().decode(texto), StandardCharsets.US_ASCII);
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return texto;
		}
	}

	static byte[] ler(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** The items of a data set list whose field has the value. */
	List<JSONObject> buscar(String lista, String campo, Object valor) throws Exception {
		List<JSONObject> achados = new ArrayList<>();
		JSONArray itens = dados.optJSONArray(lista);
		for (int i = 0; itens != null && i < itens.length(); i++)
			if (String.valueOf(valor).equals(itens.getJSONObject(i).optString(campo)))
				achados.add(itens.getJSONObject(i));
		return achados;
	}

	static JSONObject status(boolean status, String info) throws Exception {
		return new JSONObject().put("status", status).put("info", info);
	}
}
