package sb.core.foundation;

/**
 * IdGenerator interface.
 * 
 * @param <T> Id type
 */
public interface IdGenerator<T> {
	/**
	 * generate yields a new id; getCurrentId reads the current one.
	 */
	public T generate();
	public T getCurrentId();
}
