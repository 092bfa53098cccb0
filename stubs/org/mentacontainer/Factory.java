// Stand-in for the org.mentacontainer library (not served by any registry): a small working replacement with only the members this project calls.
package org.mentacontainer;

/**
 * Produces the instances of a component registered in a {@link Container}.
 */
public interface Factory {

	/** Returns an instance of the component (the container applies the scope). */
	<T> T getInstance();

	/** Type of the instances, used to match components by type (autowiring). */
	Class<?> getType();
}
