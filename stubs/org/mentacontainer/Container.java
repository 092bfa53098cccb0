// Stand-in for the org.mentacontainer library (not served by any registry): a small working replacement with only the members this project calls.
package org.mentacontainer;

/**
 * Inversion of control container: components are registered under a name (key)
 * and handed out by get(key) according to their scope.
 */
public interface Container {

	/**
	 * Registers the class as component key; returns its factory so constructor
	 * arguments and properties can be configured.
	 */
	ConfigurableFactory ioc(String key, Class<?> clazz, Scope scope);

	/** Registers a component whose instances come from factory. */
	void ioc(String key, Factory factory, Scope scope);

	/** Registers a component whose instances come from factory, with Scope.NONE. */
	void ioc(String key, Factory factory);

	/**
	 * Makes component key an autowiring source: components built by the container
	 * and beans passed to inject() receive it in constructor parameters and setters
	 * whose type accepts it.
	 */
	void autowire(String key);

	/**
	 * Returns the instance of component key, or null when no such component is registered.
	 * <p>
	 * Three overloads, so that every calling style of the project compiles: Java callers
	 * use get(String) (T inferred from the assignment); Kotlin cannot infer T for
	 * container["key"] as X or container.get("key").run { ... }, so get(String) is hidden
	 * from Kotlin, which then calls get(CharSequence) without type arguments and
	 * get(Object) with them (container.get&lt;X&gt;("key")).
	 */
	@kotlin.Deprecated(message = "Java callers only", level = kotlin.DeprecationLevel.HIDDEN)
	<T> T get(String key);

	/** Same as get(String), for Kotlin callers without type arguments. */
	Object get(CharSequence key);

	/** Same as get(String), for Kotlin callers with type arguments. */
	<T> T get(Object key);

	/**
	 * Setter injection: every public setter setXxx of bean whose property name xxx
	 * is a registered component receives get("xxx"); the other setters receive the
	 * autowired components of matching type.
	 */
	void inject(Object bean);
}
