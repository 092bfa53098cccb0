package net.sf.evraro.converters;

/**
 * Converte entre texto e Double no formato numérico do idioma padrão.
 */
public class DoubleConverter extends DecimalFormatterConverter {

	public DoubleConverter() {
		super("0.##########");
	}
}
