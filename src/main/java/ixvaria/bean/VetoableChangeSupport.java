/*
 * Sends change events to vetoable listeners in registration order. The first PropertyVetoException
 * ends the loop and reaches the caller, so later listeners are skipped.
 */
package ixvaria.bean;

import java.util.LinkedList;
import java.util.List;

public class VetoableChangeSupport {
	
	private boolean ativado;
	private List<VetoableChangeListener> listeners;
	
	public VetoableChangeSupport() {
		// Unlike PropertyChangeSupport, this starts disabled: nothing is delivered until ativar is
		// called.
		ativado = false;
		listeners = new LinkedList<VetoableChangeListener>();
	}

	public void firePropertyChange(String nome, Object oldValue, Object newValue) 
	throws PropertyVetoException {
		if (!ativado) return;
		PropertyChangeEvent e = new PropertyChangeEvent(nome, oldValue, newValue);
		for(VetoableChangeListener l : listeners)
			l.propertyChanged(e);
	}
	
	public void add(VetoableChangeListener listener) {
		listeners.add(listener);
	}
	
	public void remove(VetoableChangeListener listener) {
		listeners.remove(listener);
	}
	
	public void ativar() {
		ativado = true;
	}
	
	public void desativar() {
		ativado = false;
	}
}
