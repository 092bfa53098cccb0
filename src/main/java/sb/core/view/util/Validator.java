package sb.core.view.util;

/**
 * Interface para validadores de formulário.
 *
 */
public interface Validator {

	/**
	 * Returns true when value is acceptable for the named field of target.
	 */
	boolean validate(Object target, String targetName, Object value);
}
