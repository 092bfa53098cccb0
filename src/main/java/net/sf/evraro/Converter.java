/*
 * Converts a bound value to and from its widget text.
 */
package net.sf.evraro;

public interface Converter {

	public Object fromString(String value);
	
	public String toString(Object value);
	
}
