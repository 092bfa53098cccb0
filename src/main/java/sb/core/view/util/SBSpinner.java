/*
 * Spinner that shows a list of ComboItem values and exposes the selection by item id. It remembers
 * both a combo listener and a plain Android listener, and whichever setter runs last installs a
 * wrapper built from both, so setting one does not drop the other. Items are copied into an owned
 * list and wrapped in a fresh ArrayAdapter, which shows each item through its toString.
 */
package sb.core.view.util;

import android.content.Context;
import androidx.appcompat.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import sb.core.view.ComboItem;
import sb.core.view.ComboView;
import sb.core.view.OnComboItemSelectedListener;

/**
 * Implementação da classe Spinner.
 */
public class SBSpinner extends AppCompatSpinner implements ComboView{

	public SBSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public SBSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SBSpinner(Context context) {
		super(context);
	}
	
	private OnComboItemSelectedListener onComboItemSelectedListener;
	private List<ComboItem> items;
	private OnItemSelectedListener onItemSelectedListener;
	
	public void setOnComboItemSelectedListener(final OnComboItemSelectedListener onComboItemSelectedListener) {
		this.onComboItemSelectedListener = onComboItemSelectedListener;
		// A null combo listener falls back to the plain listener alone, which may itself be null
		// and so clears the callback.
		if (onComboItemSelectedListener == null)
			super.setOnItemSelectedListener(onItemSelectedListener);
		else if (onItemSelectedListener == null)
			super.setOnItemSelectedListener(new OnComboItemSelectedListenerImpl(this, this.onComboItemSelectedListener));
		else
			super.setOnItemSelectedListener(new OnComboItemSelectedListenerImpl(this, this.onComboItemSelectedListener, onItemSelectedListener));
	}
	
	@Override
	public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
		
		if (onComboItemSelectedListener == null)
			super.setOnItemSelectedListener(listener);
		else
			super.setOnItemSelectedListener(new OnComboItemSelectedListenerImpl(this, onComboItemSelectedListener, listener));
	}
	
	@Override
	public void setSelectedId(Object selectedId) {
		int countItems = getCount();
		// Null clears the selection; an id with no matching item leaves the current selection
		// unchanged.
		if (selectedId == null) {
			setSelection(AdapterView.INVALID_POSITION);
		} else {
			for (int i = 0; i < countItems; i++) {
				// The cast assumes the adapter holds ComboItem objects, as setItemList arranges.
				ComboItem item = (ComboItem) getItemAtPosition(i);
				if (selectedId.equals(item.getId())) {
					setSelection(i);
					break;
				}
			}
		}
	}
	
	@Override
	public void setItemList(List<? extends ComboItem> items) {
		
		if (this.items == null){
			this.items = new ArrayList<ComboItem>(items);
		} else {
			// Copied before clearing so that passing the very list held here does not empty it
			// before it is re-added.
			List<ComboItem> copy = new ArrayList<ComboItem>(items);
			this.items.clear();
			this.items.addAll(copy);
		}
		
		// A new adapter is set in both cases, so the spinner redraws from the updated list.
		if (getAdapter() == null){
			ArrayAdapter<ComboItem> adapter = new ArrayAdapter<ComboItem>(getContext(), android.R.layout.simple_spinner_item, android.R.id.text1, this.items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.setAdapter(adapter);
		} else {
			ArrayAdapter<ComboItem> adapter = new ArrayAdapter<ComboItem>(getContext(), android.R.layout.simple_spinner_item, android.R.id.text1, this.items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.setAdapter(adapter);
		}
	}
	
	@Override
	public ComboItem getSelectedItem() {
		return (ComboItem) super.getSelectedItem();
	}

	@Override
	public Object getSelectedId() {
		ComboItem comboItem = getSelectedItem();
		// Null when no item is selected.
		return comboItem == null ? null : comboItem.getId();
	}
}
