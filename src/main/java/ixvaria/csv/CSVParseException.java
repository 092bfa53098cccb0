/*
 * Checked exception for parse failures. CSVSimpleParser wraps any exception raised while reading
 * or handling lines in it.
 */
package ixvaria.csv;

public class CSVParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public CSVParseException() {
		super();
	}

	public CSVParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public CSVParseException(String message) {
		super(message);
	}

	public CSVParseException(Throwable cause) {
		super(cause);
	}

}
