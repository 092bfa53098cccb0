package net.sf.evraro.converters;

import net.sf.evraro.Converter;

/**
 * Converte entre texto e Integer; um texto que não é número inteiro resulta em null.
 */
public class IntegerConverter implements Converter {

	@Override
	public Object fromString(String value) {
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public String toString(Object value) {
		return value == null ? "" : String.valueOf(((Number) value).intValue());
	}
}
