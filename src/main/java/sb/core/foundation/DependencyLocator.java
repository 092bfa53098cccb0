/*
 * One-method contract for filling in the dependencies of an existing object.
 */
package sb.core.foundation;

public interface DependencyLocator {
	public void inject(Object instance);
}
