/*
 * Keeps a list of listeners and sends each one, in registration order, a PropertyChangeEvent built
 * from the name, old value and new value, unless delivery is switched off.
 */
package ixvaria.bean;

import java.util.LinkedList;
import java.util.List;

public class PropertyChangeSupport {
	
	private boolean ativado;
	private List<PropertyChangeListener> listeners;
	
	public PropertyChangeSupport() {
		ativado = true;
		listeners = new LinkedList<PropertyChangeListener>();
	}

	public void firePropertyChange(String nome, Object oldValue, Object newValue) {
		// Starts enabled. Events fired while disabled are dropped, not queued.
		if (!ativado) return;
		PropertyChangeEvent e = new PropertyChangeEvent(nome, oldValue, newValue);
		for(PropertyChangeListener l : listeners)
			l.propertyChanged(e);
	}
	
	public void add(PropertyChangeListener listener) {
		listeners.add(listener);
	}
	
	public void remove(PropertyChangeListener listener) {
		listeners.remove(listener);
	}
	
	public void ativar() {
		ativado = true;
	}
	
	public void desativar() {
		ativado = false;
	}
}
