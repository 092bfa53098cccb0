/*
 * Adapter and selection listener for a bound Spinner, keeping two parallel lists: display labels
 * inside the ArrayAdapter and model values in values. For each entry of rule.getItems(), fillData
 * sets "item" in a scratch MiniExpressionLanguage and evaluates getExprGet for the label and
 * getExprSet for the value, so position n of both lists refers to the same item. Selecting a row
 * recomputes that item's value and writes it to the model through the bound mel; clearing the
 * selection writes null. SpinnerBinder uses getPosition and reloadData to move the selection to
 * the model's value.
 */
package net.sf.evraro.binders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindRule;
import net.sf.evraro.HtmlTemplateItem;
import net.sf.evraro.MiniExpressionLanguage;

/**
 * Custom adapter to implement the 2-way binding for spinner elements<br>
 */
public class SpinnerBinderAdapter extends ArrayAdapter<Object> implements AdapterView.OnItemSelectedListener {
	private Context context;
	private SpinnerBinder binder;
	private BindListener listener;
	private List<Object> values;
	private BindRule rule;
	private MiniExpressionLanguage mel;
	HtmlTemplateItem templateFormatter;
	
	@Override
	public int getPosition(Object item) {
		// Searches model values, not labels, and returns -1 when absent; values [10, 20] and item
		// 20 give 1.
		return values.indexOf(item);
	}
	
	/**
	 * Constructor of SpinnerBinderAdapter
	 * 
	 * @param binder spinner binder
	 * @param context context used by the template formatter
	 * @param resLayout simple resource layout
	 * @param dropDownResLayout dropdown resource layout
	 * @param rule binding rule
	 * @param mel mini expression language script
	 * @param listener listener to handle exception while
	 * binding operation
	 */
	public SpinnerBinderAdapter(SpinnerBinder binder, Context context, int resLayout, int dropDownResLayout, BindRule rule, MiniExpressionLanguage mel, BindListener listener) {
		super(rule.getView().getContext(), resLayout);
		setDropDownViewResource(dropDownResLayout);
		this.context = context;
		this.binder = binder;
		this.listener = listener;
		this.values = new ArrayList<Object>();
		this.rule = rule;
		this.mel = mel;
		templateFormatter = new HtmlTemplateItem(context, rule.getBindManager(), null);
		fillData();
	}
	
	private void fillData() {
		try {
			// A scratch interpreter keeps the "item" variable out of the bound model's mel.
			MiniExpressionLanguage mel = new MiniExpressionLanguage();
			// Both lists are emptied together so their positions stay aligned.
			values.clear();
			clear();
			for (Object item : rule.getItems()) {
				mel.put("item", item);
				Object label = mel.getValue(rule.getExprGet());
				Object value = mel.getValue(rule.getExprSet());
				values.add(value);
				add(label);
				System.out.println("spinnerBinder: " + rule.getExprGet() + ": " + mel.getValue(rule.getExprGet()));
			}
		} catch (Exception e) {
			// If an item fails, the lists keep only the entries added before it.
			e.printStackTrace();
		}
	}
	
	/**
	 * reloads spinner data
	 */
	public void reloadData() {
		fillData();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The count follows values, which matches the label count because fillData adds to both in
		// step.
		return values.size();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TextView textView = (TextView) super.getView(position, view, parent);
		if (context != null) {
			// getItem returns the label, which is rendered through the rule's format template;
			// with a null context the layout's default text is kept.
			textView.setText(templateFormatter.formatTemplate(rule.getFormat(), String.valueOf(getItem(position)))); 
		}
		return textView;
	}
	
	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		TextView textView = (TextView) super.getDropDownView(position, view, parent);
		if (context != null) {
			textView.setText(templateFormatter.formatTemplate(rule.getFormat(), String.valueOf(getItem(position))));
		}
		return textView;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Object currentValue = null;
		try {
			MiniExpressionLanguage mel = new MiniExpressionLanguage();
			// The item is fetched from rule.getItems() by the selected position, matching the
			// order fillData used.
			mel.put("item", (rule.getItems().get(parent.getSelectedItemPosition())));
			currentValue = mel.getValue(rule.getExprSet());
			// notify the caller is going to change the model
			if (listener == null || listener.onBindValueChange(rule.getView(), rule.getExpr(), currentValue))
				this.mel.setValue(rule.getExpr(), currentValue);
		} catch (Exception e) {
			if (listener != null) {
				if (e instanceof InvocationTargetException )
					e = (Exception)e.getCause();
				listener.onBindException(rule.getView(), rule.getExpr(), currentValue, e);
				try {
					// After a failed write the spinner is moved back to the model's current value.
					binder.onRefreshView(rule,mel);
				} catch( Exception ex ){
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// The listener may veto clearing; otherwise the model expression is set to null.
		if (listener == null || listener.onBindValueChange(rule.getView(), rule.getExpr(), null)) {
			try {
				mel.setValueAsNull(rule.getExpr());
			} catch (Exception e) {
				if (listener != null) {
					if (e instanceof InvocationTargetException )
						e = (Exception)e.getCause();
					listener.onBindException(rule.getView(), rule.getExpr(), null, e);
					try {
						binder.onRefreshView(rule,mel);
					} catch( Exception ex ){
						e.printStackTrace();
					}
				}
			}
		}
	}
}
