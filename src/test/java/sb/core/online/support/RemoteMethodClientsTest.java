/*
 * Starts an HttpServer on a free loopback port before each test and stops it after each one; base
 * holds its URL for the clients and for the WSDL. Its contexts echo each request back. /json
 * answers with a JSON object, /xml with an element that has one child per parameter, and /soap
 * with a WSDL on GET or, on POST, a response envelope rebuilt from the posted operation. Each test
 * reads the echo through a client's DataNode to check the verb, path and parameter encoding, and
 * for SOAP the action and value types.
 */
package sb.core.online.support;

import static org.junit.Assert.*;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import sb.core.data.DataNode;
import sb.core.data.DataNodeType;
import sb.core.data.support.JacksonJsonDataNodeParser;
import sb.core.data.support.SoapDataNodeParser;

/**
 * Each remote method client against a server on this machine that answers, in its format, the method and the
 * parameters it received (SOAP: the operation's values with their types, and the SOAPAction).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteMethodClientsTest {
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private HttpServer servidor;
	private String base;

	@Before
	public void iniciarServidor() throws Exception {
		// Port 0 has the system choose a free port, which is read back into base once the server
		// has started.
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// For example, a POST to /json/pedido with codigo=P1 answers an object whose metodo is
		// "POST /json/pedido" and whose params object holds codigo P1.
		servidor.createContext("/json", t -> responder(t, new JSONObject(Map.of("metodo", metodo(t), "params", parametros(t))).toString()));
		servidor.createContext("/xml", t -> {
			StringBuilder xml = new StringBuilder("<resposta metodo=\"" + metodo(t) + "\">");
			for (Map.Entry<String, String> p : parametros(t).entrySet())
				xml.append('<').append(p.getKey()).append('>').append(p.getValue()).append("</").append(p.getKey()).append('>');
			responder(t, xml.append("</resposta>").toString());
		});
		// The SOAP client fetches the WSDL with a GET to /soap?wsdl and posts the envelope to the
		// same path, so the verb chooses the answer.
		servidor.createContext("/soap", t -> responder(t, t.getRequestMethod().equals("GET") ? wsdl() : respostaSoap(t)));
		servidor.start();
		base = "http://127.0.0.1:" + servidor.getAddress().getPort();
	}

	@After
	public void pararServidor() {
		servidor.stop(0);
	}

	private static String metodo(HttpExchange t) {
		return t.getRequestMethod() + " " + t.getRequestURI().getPath();
	}

	private static Map<String, String> parametros(HttpExchange t) throws java.io.IOException {
		// GET parameters come from the still-encoded query and POST ones from the body, both as
		// name=value pairs joined by &. Each pair is split before it is decoded, so an encoded &
		// such as a%26b stays inside its value.
		String texto = t.getRequestMethod().equals("GET") ? t.getRequestURI().getRawQuery() : new String(t.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// A TreeMap keeps the parameters in name order, which fixes the order of the /xml
		// children.
		Map<String, String> params = new TreeMap<>();
		for (String par : texto.split("&"))
			params.put(URLDecoder.decode(par.split("=")[0], "UTF-8"), URLDecoder.decode(par.split("=")[1], "UTF-8"));
		return params;
	}

	private static void responder(HttpExchange t, String corpo) throws java.io.IOException {
		byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
		t.sendResponseHeaders(200, bytes.length);
		t.getResponseBody().write(bytes);
		t.close();
	}

	/**
	 * Not static because the soap:address uses base; the binding maps operation Pedido to
	 * soapAction urn:pedidos#Pedido.
	 */
	private String wsdl() {
		return "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<types><xsd:schema targetNamespace=\"urn:pedidos\"/></types>"
				+ "<binding name=\"PedidosBinding\"><operation name=\"Pedido\"><soap:operation soapAction=\"urn:pedidos#Pedido\"/></operation></binding>"
				+ "<service name=\"Pedidos\"><port name=\"PedidosPort\" binding=\"PedidosBinding\"><soap:address location=\"" + base + "/soap\"/></port></service></definitions>";
	}

	/** The operation's element of the request becomes OperationResponse with the action and the same children. */
	private static String respostaSoap(HttpExchange t) throws java.io.IOException {
		try {
			DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
			fabrica.setNamespaceAware(true);
			Element corpo = (Element) fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(t.getRequestBody().readAllBytes())).getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
			// The operation is taken as the Body's first child node, and its parameters as that
			// node's children, each cast to Element.
			Node operacao = corpo.getFirstChild();
			// The SOAPAction header is echoed as received, quotes included.
			StringBuilder xml = new StringBuilder("<v:Envelope xmlns:v=\"" + SOAP_ENV + "\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"><v:Body>")
					.append("<").append(operacao.getLocalName()).append("Response xmlns=\"").append(operacao.getNamespaceURI()).append("\">")
					.append("<acao>").append(t.getRequestHeaders().getFirst("SOAPAction")).append("</acao>");
			for (Node p = operacao.getFirstChild(); p != null; p = p.getNextSibling()) {
				String tipo = ((Element) p).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
				// A parameter's xsi:type is copied when present, so the client can rebuild typed
				// values; getAttributeNS gives an empty string when the attribute is absent.
				xml.append('<').append(p.getLocalName()).append(tipo.isEmpty() ? "" : " i:type=\"" + tipo + "\"").append('>')
						.append(p.getTextContent()).append("</").append(p.getLocalName()).append('>');
			}
			return xml.append("</").append(operacao.getLocalName()).append("Response></v:Body></v:Envelope>").toString();
		} catch (Exception e) {
			throw new java.io.IOException(e);
		}
	}

	/**
	 * Builds a map from alternating keys and values, e.g. params("codigo", "P1", "quantidade", 3)
	 * gives {codigo=P1, quantidade=3}.
	 */
	private static HashMap<String, Object> params(Object... pares) {
		HashMap<String, Object> params = new HashMap<>();
		for (int i = 0; i < pares.length; i += 2)
			params.put((String) pares[i], pares[i + 1]);
		return params;
	}

	@Test
	public void jsonPostaOsParametrosELeAResposta() throws Exception {
		DataNode resposta = new JSONHttpRemoteMethodClient(base).invoke("json/pedido", params("codigo", "P1", "quantidade", 3));

		assertEquals("POST /json/pedido", resposta.getAttr("metodo").str());
		assertEquals("P1", resposta.findPath("params.codigo").str());
		assertEquals("3", resposta.findPath("params.quantidade").str());
	}

	@Test
	public void jacksonLeARespostaDeUmGet() throws Exception {
		// With @post false the request goes as a GET, as the metodo assertion shows.
		Map<String, Object> get = params("@post", false, "@return", true);
		DataNode resposta = new HttpRemoteMethodClient(base, get, new JacksonJsonDataNodeParser()).invoke("json/produto", params("codigo", "P2"));

		assertEquals("GET /json/produto", resposta.getAttr("metodo").str());
		assertEquals(DataNodeType.STRING, resposta.findPath("params.codigo").getType());
		assertEquals("P2", resposta.findPath("params.codigo").str());
	}

	@Test
	public void umGetVaiComOsParametrosCodificados() throws Exception {
		Map<String, Object> get = params("@post", false, "@return", true);
		// The & in the value has to be percent-encoded in the query, or the server would split it
		// into two parameters.
		DataNode resposta = new HttpRemoteMethodClient(base, get, new JacksonJsonDataNodeParser()).invoke("json/produto", params("descricao", "a&b"));

		assertEquals("a&b", resposta.findPath("params.descricao").str());
	}

	@Test
	public void xmlPostaOsParametrosELeAResposta() throws Exception {
		// The parsed document's first nested node is the resposta root element, whose attribute
		// and children are checked.
		DataNode resposta = new XMLHttpRemoteMethodClient(base).invoke("xml/pedido", params("codigo", "P3")).getNestedNodes().get(0);

		assertEquals("POST /xml/pedido", resposta.getAttr("metodo").str());
		assertEquals("codigo", resposta.getNestedNodes().get(0).getTag());
		assertEquals("P3", resposta.getNestedNodes().get(0).str());
	}

	@Test
	public void soapLeOWsdlEChamaAOperacaoComSeusTipos() throws Exception {
		// The client reads the WSDL first, so it can post to the soap:address with the operation's
		// SOAPAction.
		DataNode resposta = new SOAPRemoteMethodClient(base + "/soap?wsdl").invoke("Pedido", params("codigo", "P4", "quantidade", 3));

		DataNode corpo = resposta.getAttr("body").getNestedNodes().get(0);
		assertEquals("PedidoResponse", corpo.getTag());
		// The expected action is wrapped in double quotes, as the client sent it in the SOAPAction
		// header.
		assertEquals("\"urn:pedidos#Pedido\"", corpo.getAttr("acao").str());
		assertEquals("P4", corpo.getAttr("codigo").str());
		// quantidade comes back as INTEGER, not as a string, because its xsi:type travels to the
		// server and back.
		assertEquals(DataNodeType.INTEGER, corpo.getAttr("quantidade").getType());
		assertEquals(3, corpo.getAttr("quantidade").intg());
	}

	@Test
	public void oParserSoapDaARespostaDeUmEnvelopePostado() throws Exception {
		String envelope = "<v:Envelope xmlns:v=\"" + SOAP_ENV + "\"><v:Body><Pedido xmlns=\"urn:pedidos\"><codigo>P5</codigo></Pedido></v:Body></v:Envelope>";
		DataNode resposta = new HttpRemoteMethodClient(base, new SoapDataNodeParser()).invoke("soap", envelope);

		// Three levels down from the parsed root are the Envelope, the Body and the response
		// element; the response's child 0 is acao and child 1 is codigo.
		DataNode pedido = resposta.getNestedNodes().get(0).getNestedNodes().get(0).getNestedNodes().get(0);
		assertEquals("PedidoResponse", pedido.getTag());
		assertEquals("P5", pedido.getNestedNodes().get(1).str());
	}
}
