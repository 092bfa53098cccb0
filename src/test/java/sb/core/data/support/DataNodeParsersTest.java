/*
 * Tests that JsonDataNodeParser and XmlDataNodeParser turn a UTF-8 body into a DataNode tree. JSON
 * objects, arrays, integers and reals keep their types and are reached with findPath using dotted
 * paths and [n] indexes. An encrypted JSON body is decrypted before it is parsed. For XML the
 * returned root wraps the document element, attributes are read as strings, and child elements
 * become nested nodes in document order.
 */
package sb.core.data.support;

import static org.junit.Assert.*;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sb.core.data.DataNode;
import sb.core.data.DataNodeType;
import sb.core.online.criptografia.Criptografia;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataNodeParsersTest {

	private static InputStream corpo(String texto) throws Exception {
		return new ByteArrayInputStream(texto.getBytes("UTF-8"));
	}

	@Test
	public void jsonBecomesATreeOfTypedNodes() throws Exception {
		DataNode raiz = new JsonDataNodeParser().toDNode(
				corpo("{\"status\":true,\"pedido\":{\"numero\":7,\"total\":12.5,\"itens\":[{\"codigo\":\"A1\"},{\"codigo\":\"B2\"}]}}"));

		assertEquals(DataNodeType.OBJECT, raiz.getType());
		assertTrue(raiz.getAttr("status").bool());
		// numero 7 is typed INTEGER, total 12.5 is read through real() and status is a JSON
		// boolean read through bool().
		assertEquals(DataNodeType.INTEGER, raiz.findPath("pedido.numero").getType());
		assertEquals(7, raiz.findPath("pedido.numero").intg());
		assertEquals(12.5, raiz.findPath("pedido.total").real(), 0);
		assertEquals(DataNodeType.LIST, raiz.findPath("pedido.itens").getType());
		// Indexes are zero-based, so itens[1] picks the second item, B2.
		assertEquals("B2", raiz.findPath("pedido.itens[1].codigo").str());
	}

	@Test
	public void anEncryptedJsonBodyIsDecryptedBeforeParsing() throws Exception {
		// The body is the output of Criptografia.encriptografar, so the parser has to recognize
		// and decrypt it by itself.
		DataNode raiz = new JsonDataNodeParser().toDNode(corpo(Criptografia.encriptografar("[{\"codigo\":\"A1\"}]")));

		assertEquals(DataNodeType.LIST, raiz.getType());
		// A top-level array becomes a LIST node whose nested nodes are the array elements.
		assertEquals("A1", raiz.getNestedNodes().get(0).getAttr("codigo").str());
	}

	@Test
	public void xmlBecomesATreeOfElementsWithAttributes() throws Exception {
		DataNode raiz = new XmlDataNodeParser().toDNode(
				corpo("<pedido numero=\"7\"><cliente>Mercado</cliente><itens><item codigo=\"A1\"/></itens></pedido>"));

		// The root is a wrapper, and the pedido element is its first nested node.
		DataNode pedido = raiz.getNestedNodes().get(0);
		assertEquals("pedido", pedido.getTag());
		// Unlike the JSON INTEGER, an XML attribute stays a string: numero reads as 7 through
		// str().
		assertEquals("7", pedido.getAttr("numero").str());
		assertEquals(DataNodeType.OBJECT, pedido.getType());
		DataNode cliente = pedido.getNestedNodes().get(0);
		assertEquals("cliente", cliente.getTag());
		assertEquals("Mercado", cliente.str());
		// itens is pedido's second child, after cliente.
		assertEquals("A1", pedido.getNestedNodes().get(1).getNestedNodes().get(0).getAttr("codigo").str());
	}

	@Test
	public void xmlTextKeepsEntitiesAndIndentationDoesNotTurnElementsIntoText() throws Exception {
		DataNode pedido = new XmlDataNodeParser().toDNode(
				corpo("<pedido>\n  <cliente>Bom &amp; Barato</cliente>\n</pedido>")).getNestedNodes().get(0);

		// &amp; becomes &, and the newline and indentation between tags produce no text node:
		// cliente is still child 0 and pedido stays an OBJECT.
		assertEquals("Bom & Barato", pedido.getNestedNodes().get(0).str());
		assertEquals(DataNodeType.OBJECT, pedido.getType());
	}
}
