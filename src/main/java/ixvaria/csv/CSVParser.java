/*
 * Single-method contract for parsers that consume a character stream.
 */
package ixvaria.csv;

import java.io.Reader;

public interface CSVParser {
	
	public void parse(Reader reader) throws CSVParseException;

}
