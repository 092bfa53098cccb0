package net.sf.evraro.converters;

import java.text.DecimalFormat;
import java.text.ParsePosition;

import net.sf.evraro.Converter;

/**
 * Converte entre texto e número pelo padrão de DecimalFormat informado (no idioma padrão);
 * um texto fora do padrão resulta em null.
 */
public class DecimalFormatterConverter implements Converter {

	private final DecimalFormat format;

	public DecimalFormatterConverter(String pattern) {
		format = new DecimalFormat(pattern);
	}

	@Override
	public Object fromString(String value) {
		ParsePosition position = new ParsePosition(0);
		Number number = format.parse(value.trim(), position);
		return number == null || position.getIndex() < value.trim().length() ? null : number.doubleValue();
	}

	@Override
	public String toString(Object value) {
		return value == null ? "" : format.format(value);
	}
}
