/*
 * Keeps CompoundButton checked states in step with model expressions in both directions. onBind
 * records each view's rule in a map keyed by the view, pushes the model value into the widget and
 * then registers this binder as its check listener. onCheckedChanged looks the rule up by view and
 * writes the new state back through the MiniExpressionLanguage stored by the latest onBind call,
 * which all views share. onUnbind detaches the listener and drops the map entry.
 */
package net.sf.evraro.binders;

import android.widget.CompoundButton;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindRule;
import net.sf.evraro.MiniExpressionLanguage;
import net.sf.evraro.ViewBinder;

/**
 * Implements the 2-way binding of checkable {@link CompoundButton} widgets<br>
 * 
 * Checkable widgets that can use this binder:<br>
 * RadioButton, CheckBox and ToggleButton
 *
 */
public class CheckableWidgetBinder implements ViewBinder, CompoundButton.OnCheckedChangeListener {
	private MiniExpressionLanguage mel;
	/**
	 * One rule per view: binding the same view again replaces its earlier rule.
	 */
	private Map<CompoundButton, BindRule> rules = new HashMap<CompoundButton, BindRule>();
	private BindListener listener;
	
	/**
	 * Constructor of CheckableWidgetBinder
	 * @param listener listener to handle exception while
	 * binding operation
	 */
	public CheckableWidgetBinder(BindListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onRefreshView(BindRule rule, MiniExpressionLanguage mel) throws Exception {
		Object value = null;
		try {
			value = mel.getValue(rule.getExpr());
			// After the optional converter, the value checks the box only when its string form is
			// exactly "1" or "true"; Boolean.TRUE or "1" check it, while "TRUE", "yes", 2 or null
			// leave it unchecked.
			if( rule.getConverter() != null ){
				value = rule.getConverter().toString(value);
			}
			((CompoundButton)rule.getView()).setChecked("1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value)));
		} catch (Exception e) {
			if (listener != null) {
				listener.onBindException(rule.getView(), rule.getExpr(), value, e);
			}
		}
	}

	@Override
	public void onBind(BindRule rule, MiniExpressionLanguage mel) throws Exception {
		CompoundButton view = (CompoundButton) rule.getView();
		rules.put(view, rule);
		// Refreshing before the listener is attached keeps this setChecked from reaching
		// onCheckedChanged and writing the value straight back; mel is stored last, before any
		// user change can arrive.
		onRefreshView(rule, mel);
		view.setOnCheckedChangeListener(this);
		this.mel = mel;
	}

	@Override
	public void onUnbind(BindRule rule) throws Exception {
		CompoundButton view = (CompoundButton) rule.getView();
		view.setOnCheckedChangeListener(null);
		rules.remove(view);
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		BindRule rule = null;
		Object value = null;
		try {
			rule = rules.get(view);
			// Read-only rules let the widget toggle but never write to the model.
			if (!rule.isReadOnly()) {
				value = view.isChecked();
				if( rule.getConverter() != null ){
					// The converter receives "true" or "false" and maps it to the model's type.
					value = rule.getConverter().fromString(value.toString());
				}
				// A null converted value leaves the model and the click listener untouched.
				if (value != null )
				if (listener == null || listener.onBindValueChange(rule.getView(), rule.getExpr(), value)) {
					// save the new value
					mel.setValue(rule.getExpr(), value);
					// The rule's click listener runs only after the model has accepted the new
					// value.
					if (rule.getOnClickListener() != null) {
						rule.getOnClickListener().onClick(view);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				// Reflective calls wrap the model's own exception, so the cause is passed on
				// instead.
				if (e instanceof InvocationTargetException )
					e = (Exception)e.getCause();
				// rule is null here only when the view has no entry in the map.
				if (rule != null)
					listener.onBindException(rule.getView(), rule.getExpr(), value, e);
				else
					listener.onBindException(null, null, value, e);
				try {
					// Re-reading the model puts the widget back to the stored state after a failed
					// write.
					onRefreshView(rule, mel);
				} catch( Exception ex ){
					e.printStackTrace();
				}							
			}
		}
	}	
}
