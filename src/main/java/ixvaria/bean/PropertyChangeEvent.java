/*
 * Immutable record of one property change: the property name with its value before and after,
 * fixed at construction and only read back through the getters.
 */
package ixvaria.bean;

/**
 * Mudança de uma propriedade: nome, valor anterior e novo valor.
 */
public class PropertyChangeEvent {

	private final String propertyName;
	private final Object oldValue;
	private final Object newValue;

	public PropertyChangeEvent(String propertyName, Object oldValue, Object newValue) {
		this.propertyName = propertyName;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
