/*
 * Listener that can reject a property change by throwing PropertyVetoException.
 */
package ixvaria.bean;

public interface VetoableChangeListener {
	
	void propertyChanged(PropertyChangeEvent evt) throws PropertyVetoException;

}
