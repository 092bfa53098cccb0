/*
 * Maps text to Boolean: "true" in any case, or exactly "1", gives true; anything else, null
 * included, gives false.
 */
package net.sf.evraro.converters;

import net.sf.evraro.Converter;

/**
 * Converte entre o texto "true"/"false" (ou "1"/"0") e Boolean.
 */
public class BooleanConverter implements Converter {

	@Override
	public Object fromString(String value) {
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	@Override
	public String toString(Object value) {
		// Runs the same test on String.valueOf(value), so Boolean.TRUE and the Integer 1 both give
		// "true", and null gives "false".
		return String.valueOf("true".equalsIgnoreCase(String.valueOf(value)) || "1".equals(String.valueOf(value)));
	}
}
