/*
 * Tests that XMLConfiguration reads an XML description into a MentaContainer. The nested classes
 * are the beans being wired: Servico takes a Repositorio through its constructor and a limit and a
 * rule list through setters, and Tela receives a Servico through a setter. configurar parses a
 * UTF-8 string and returns a freshly configured container, so the tests share no state.
 */
package ixvaria.mentacontainer.impl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.mentacontainer.Container;
import org.mentacontainer.impl.MentaContainer;
import org.xml.sax.SAXException;

public class XMLConfigurationTest {

	public static class Repositorio {
	}

	public static class Servico {
		final Repositorio repositorio;
		int limite;
		List<Object> regras;

		public Servico(Repositorio repositorio) {
			this.repositorio = repositorio;
		}

		public void setLimite(int limite) {
			this.limite = limite;
		}

		public void setRegras(List<Object> regras) {
			this.regras = regras;
		}
	}

	public static class Tela {
		Servico servico;

		public void setServico(Servico servico) {
			this.servico = servico;
		}
	}

	private static Container configurar(String xml) throws Exception {
		Container container = new MentaContainer();
		new XMLConfiguration(new ByteArrayInputStream(xml.getBytes("UTF-8"))).configure(container);
		return container;
	}

	@Test
	public void configuresTheContainerFromXmlAndInjectsBySetter() throws Exception {
		// Nested classes are named Outer$Inner for class loading, which is why the prefix ends in
		// $.
		String p = getClass().getName() + "$";
		// initDependency passes repositorio to the constructor, and propertyValue sets limite from
		// the text 500. propertyListDependency puts repositorio at index 0 of regras.
		Container container = configurar("<?xml version=\"1.0\" encoding=\"utf-8\"?><container>"
				+ "<ioc key=\"repositorio\" class=\"" + p + "Repositorio\" scope=\"SINGLETON\" />"
				+ "<ioc key=\"servico\" class=\"" + p + "Servico\">"
				+ "<initDependency key=\"repositorio\" />"
				+ "<propertyValue name=\"limite\" value=\"500\" />"
				+ "<propertyListDependency name=\"regras\" index=\"0\" key=\"repositorio\" />"
				+ "</ioc></container>");

		Tela tela = new Tela();
		container.inject(tela);

		Repositorio repositorio = container.get("repositorio");
		// With SINGLETON scope, the constructor argument and container.get return the same
		// Repositorio instance.
		assertSame(repositorio, tela.servico.repositorio);
		assertEquals(500, tela.servico.limite);
		assertEquals(1, tela.servico.regras.size());
		assertSame(repositorio, tela.servico.regras.get(0));
		assertNotSame("no scope: a new instance each time", tela.servico, container.get("servico"));
	}

	@Test
	public void anUnknownClassOrScopeStopsTheConfiguration() {
		// Both an unknown class and a scope value that names no scope, SINGLE, stop the parse with
		// SAXException.
		assertThrows(SAXException.class, () -> configurar("<container><ioc key=\"x\" class=\"nao.Existe\" /></container>"));
		assertThrows(SAXException.class, () -> configurar(
				"<container><ioc key=\"x\" class=\"java.lang.Object\" scope=\"SINGLE\" /></container>"));
	}
}
