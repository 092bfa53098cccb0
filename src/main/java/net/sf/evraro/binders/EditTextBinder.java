/*
 * Two-way binding between EditText fields and model expressions that commits edits when a field
 * loses focus rather than on each keystroke. onBind stores the rule per view, fills the field from
 * the model, then registers as focus listener. onFocusChange converts the text and writes it
 * through the shared MiniExpressionLanguage on focus loss, and on focus gain blanks a numeric
 * field whose model value is near zero; onRefreshView applies the same near-zero rule to a focused
 * numeric field.
 */
package net.sf.evraro.binders;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindRule;
import net.sf.evraro.MiniExpressionLanguage;
import net.sf.evraro.ViewBinder;

/**
 * Implements the 2-way binding of view {@link EditText}<br>
 * by auto-updating the control value when focus change occurs.
 *
 */
public class EditTextBinder implements ViewBinder, View.OnFocusChangeListener {
	private MiniExpressionLanguage mel;
	private Map<EditText, BindRule> rules = new HashMap<EditText, BindRule>();
	private BindListener listener;
	
	/**
	 * Constructor of EditTextBinder
	 *  
	 * @param listener listener to handle exception while
	 * binding operation
	 */
	public EditTextBinder(BindListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onRefreshView(BindRule rule,
			MiniExpressionLanguage mel) throws Exception {
		CharSequence text = null;
		try {
			Object value = mel.getValue(rule.getExpr());
			EditText etext = (EditText)rule.getView();
			// trick : if the number is close to 0.0 we erase the control
			// while it has focus
			if (etext.isFocused() && (etext.getInputType() == InputType.TYPE_CLASS_NUMBER || etext.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL))) {
				// Only the exact plain-number or decimal-number input types reach here. Values
				// below 0.00000001 blank the field: a model value of 0.0 shows as empty, while 2.5
				// is kept; a non-numeric value makes Double.valueOf throw, which goes to the
				// listener.
				double dvalue = Double.valueOf(String.valueOf(value));
				if (dvalue < 0.00000001)
					value = null;
			}
			// Null skips the converter and is displayed as an empty string.
			if( value != null && rule.getConverter() != null ){
				value = rule.getConverter().toString(value);
			}
			text = value != null? value.toString() : "";
			((EditText)rule.getView()).setText(text);
		} catch (Exception e) {
			if (listener != null) {
				listener.onBindException(rule.getView(), rule.getExpr(), text, e);
			}
		}
	}

	@Override
	public void onBind(BindRule rule,
			MiniExpressionLanguage mel) throws Exception {
		EditText view = (EditText) rule.getView();
		rules.put(view, rule);
		// The field is filled before the focus listener is attached, and mel is stored for
		// onFocusChange to use.
		onRefreshView(rule, mel);
		view.setOnFocusChangeListener(this);
		this.mel =  mel;
	}

	@Override
	public void onUnbind(BindRule rule) throws Exception {
		EditText view = (EditText) rule.getView();
		view.setOnFocusChangeListener(null);
		rules.remove(view);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		BindRule rule = null;
		Object value = null;
		try {
			EditText text = (EditText) view;
			rule = rules.get(text);
			if (!hasFocus) {
				// Read-only fields can be edited on screen, but the text is never written back.
				if (!rule.isReadOnly()) {
					value = text.getText().toString();
					if( rule.getConverter() != null ){
						value = rule.getConverter().fromString(value.toString());
					}
					// A null from the converter counts as unparseable input: the field is restored
					// from the model and nothing is written.
					if (value == null) {
						onRefreshView(rule,mel);
						return;
					}
					// The listener may veto the change; with no listener the value is always
					// written.
					if (listener == null || listener.onBindValueChange(rule.getView(), rule.getExpr(), value)) {
						mel.setValue(rule.getExpr(), value);
					}
				}
			} else {
				// if the field is numeric, and the number to show is 0, clear 
				if( text.getInputType() == InputType.TYPE_CLASS_NUMBER ||
						text.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) ){
					// On focus gain the model value, not the field text, decides: a stored 0
					// leaves an empty field to type into.
					double dvalue = Double.valueOf(String.valueOf(mel.getValue(rule.getExpr())));
					if (dvalue < 0.00000001){
						text.setText("");
					}
				}
			}
		} catch (Exception e) {
			if (listener != null) {
				// Reflective calls wrap the model's exception, so its cause is reported.
				if (e instanceof InvocationTargetException )
					e = (Exception)e.getCause();
				if( rule != null )
					listener.onBindException(rule.getView(), rule.getExpr(), value, e);
				else
					listener.onBindException(null, null, value, e);
				try {
					// After any failure the field is reset to the current model value.
					onRefreshView(rule,mel);
				} catch( Exception ex ){
					e.printStackTrace();
				}							
			}
		}
	}	
}
