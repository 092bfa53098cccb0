/*
 * Contract for objects that let PropertyChangeListener instances register and unregister for
 * change notifications.
 */
package ixvaria.bean;

public interface ObservableBean {

	void addPropertyChangeListener(PropertyChangeListener listener);
	
	void removePropertyChangeListener(PropertyChangeListener listener);
}
