/*
 * Unchecked exception that a vetoable listener throws to reject a change. It propagates out of the
 * firing call.
 */
package ixvaria.bean;

public class PropertyVetoException extends RuntimeException {

	private static final long serialVersionUID = -6963775317815863247L;

	public PropertyVetoException(String s, Exception e) {
		super(s, e);
	}

	public PropertyVetoException(String s) {
		super(s);
	}

	public PropertyVetoException(Exception e) {
		super(e);
	}

}
