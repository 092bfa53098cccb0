// Stand-in for the org.mentacontainer library (not served by any registry): a small working replacement with only the members this project calls.
package org.mentacontainer;

/**
 * Lifetime of the instances the container hands out for a component.
 * Names are also read from the "scope" attribute of the XML configuration (Scope.valueOf).
 */
public enum Scope {
	/** One instance for the whole container. */
	SINGLETON,
	/** One instance per thread. */
	THREAD,
	/** A new instance on every get(). */
	NONE
}
