// Stand-in for the org.mentacontainer library (not served by any registry): a small working replacement with only the members this project calls.
package org.mentacontainer;

/**
 * Factory for a component given by its class: says how the instance is constructed
 * (constructor arguments) and which properties are set on it afterwards.
 */
public interface ConfigurableFactory extends Factory {

	/** Next constructor argument is the component registered under key. */
	void addInitDependency(String key);

	/** Next constructor argument is a value for a primitive parameter (int, boolean, ...). */
	void addInitPrimitive(Object value);

	/** Next constructor argument is a value for an object parameter (String, Integer, ...). */
	void addInitValue(Object value);

	/** Property name (setter or field) receives the component registered under key. */
	void addPropertyDependency(String name, String key);

	/** Property name (setter or field) receives value. */
	void addPropertyValue(String name, Object value);

	/** Position index of the list given to property name is value. */
	void addPropertyListValue(String name, int index, Object value);

	/** Position index of the list given to property name is the component registered under key. */
	void addPropertyListDependency(String name, int index, String key);

	/** Always build with the zero-argument constructor (no constructor autowiring). */
	void useZeroArgumentConstructor();
}
