/*
 * Checks that Expression.setValue sets named bean properties: an int from a boxed Integer, and a
 * List from an ArrayList.
 */
package ixvaria.bean;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ExpressionTest {

	/**
	 * Only the setters are public, so the test reads the package-private fields to see what was
	 * set.
	 */
	public static class Servico {
		int limite;
		List<Object> regras;

		public void setLimite(int limite) {
			this.limite = limite;
		}

		public void setRegras(List<Object> regras) {
			this.regras = regras;
		}
	}

	@Test
	public void setsAPrimitiveAndAnInterfaceTypedProperty() throws Exception {
		Servico servico = new Servico();
		Expression.setValue("limite", servico, 500);
		Expression.setValue("regras", servico, new ArrayList<Object>(Arrays.asList("a")));
		assertEquals(500, servico.limite);
		assertEquals(Arrays.asList("a"), servico.regras);
	}
}
