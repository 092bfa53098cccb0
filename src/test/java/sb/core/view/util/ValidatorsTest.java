/*
 * Checks IntegerValidator and RealValidator with a null first argument. Digits pass, and trailing
 * letters fail in both. A decimal point fails only the integer validator, and an empty string
 * passes both.
 */
package sb.core.view.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ValidatorsTest {

	@Test
	public void integerAndRealValidatorsRefuseABadValue() {
		Validator inteiro = new IntegerValidator();
		Validator real = new RealValidator();

		assertTrue(inteiro.validate(null, "quantidade", "12"));
		assertFalse(inteiro.validate(null, "quantidade", "12x"));
		assertFalse(inteiro.validate(null, "quantidade", "1.5"));
		assertTrue(real.validate(null, "preco", "1.5"));
		assertFalse(real.validate(null, "preco", "1.5x"));
		assertTrue("an empty optional field is valid", inteiro.validate(null, "quantidade", "") && real.validate(null, "preco", ""));
	}
}
