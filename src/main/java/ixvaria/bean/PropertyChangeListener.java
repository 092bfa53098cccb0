/*
 * Callback that receives a PropertyChangeEvent each time an observed property changes.
 */
package ixvaria.bean;

public interface PropertyChangeListener {
	
	void propertyChanged(PropertyChangeEvent evt);

}
