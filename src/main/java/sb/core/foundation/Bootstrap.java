/*
 * Declares two no-argument hooks, named for before and after creation.
 */
package sb.core.foundation;

public interface Bootstrap {
	public void beforeCreate();
	public void afterCreate();
}
