/*
 * Wraps a Spinner selection callback so that the combo listener and an optional plain Android
 * listener both receive each selection. On a selection it clears focus in the whole view tree,
 * forwards to the stacked listener, then reports the ComboView and its current item to the combo
 * listener.
 */
package sb.core.view.util;

import android.view.View;
import android.widget.AdapterView;

import sb.core.view.ComboView;
import sb.core.view.OnComboItemSelectedListener;

/**
 * Uma implementação do listener do Spinner Android, que encapsular e
 * funcionalidade com o listener do SBSpinner, evitando que o comportamento seja desfeito ao colocar outro
 * listener Android.
 */
public class OnComboItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener{

	private OnComboItemSelectedListener onComboItemSelectedListener;
	private AdapterView.OnItemSelectedListener listenerStack;
	private ComboView comboView;
	
	public OnComboItemSelectedListenerImpl(ComboView comboView, OnComboItemSelectedListener listener, AdapterView.OnItemSelectedListener listenerStack) {
		this(comboView, listener);
		this.listenerStack = listenerStack;
	}
	
	public OnComboItemSelectedListenerImpl(ComboView comboView, OnComboItemSelectedListener onComboItemSelectedListener) {
		this.onComboItemSelectedListener = onComboItemSelectedListener;
		this.comboView = comboView;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		View rootView = parent.getRootView();
		
		if (rootView != null)
			rootView.clearFocus();
		
		if (listenerStack != null)
			listenerStack.onItemSelected(parent, view, position, id);
		
		// Called without a null check, so the combo listener must be non-null; it is not told when
		// nothing is selected.
		onComboItemSelectedListener.onItemSelected(comboView, comboView.getSelectedItem());
	}

	public void onNothingSelected(AdapterView<?> parent) {
		if (listenerStack != null)
			listenerStack.onNothingSelected(parent);
	}
}
