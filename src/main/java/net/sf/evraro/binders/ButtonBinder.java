package net.sf.evraro.binders;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindRule;
import net.sf.evraro.MiniExpressionLanguage;
import net.sf.evraro.ViewBinder;

/**
 * Implements the 2-way binding of view {@link Button}<br>
 * commonly used to bind a button click to method call
 * <p>
 * But it is also responsible for updating button button text
 * value.
 *
 */
public class ButtonBinder implements ViewBinder, View.OnClickListener {
	private MiniExpressionLanguage mel;
	private List<BindRule> rules = new ArrayList<BindRule>();
	private BindListener listener;
	
	/**
	 * Constructor of ButtonBinder
	 * 
	 * @param listener listener to handle exception while
	 * binding operation
	 */
	public ButtonBinder(BindListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onRefreshView(BindRule rule, MiniExpressionLanguage mel) throws Exception {
		// CompoundButton extends Button, so checkable buttons would also reach this binder. They
		// are skipped here so their label is never replaced by the bound value.
		if (!CompoundButton.class.isInstance(rule.getView())) {
			Object value = null;
			try {
				value = mel.getValue(rule.getExpr());
				if( rule.getConverter() != null ){
					value = rule.getConverter().toString(value);
				}
				// A converter may return a non-String object. toString() makes the CharSequence
				// cast below succeed, and a null value clears the text.
				if( value != null )
					value = value.toString();
				((Button)rule.getView()).setText((CharSequence) value);
			} catch (Exception e) {
				// Without a listener the failure is swallowed and the button keeps its previous
				// text.
				if (listener != null) {
					listener.onBindException(rule.getView(), rule.getExpr(), (CharSequence) value, e);
				}
			}	
		}
	}

	@Override
	public void onBind(BindRule rule, MiniExpressionLanguage mel) throws Exception {
		// Only the mel from the latest onBind is kept, and every click on every bound button
		// evaluates against it.
		this.mel = mel;
		rules.add(rule);
		((Button)rule.getView()).setOnClickListener(this);
	}

	@Override
	public void onUnbind(BindRule rule) throws Exception {
		rules.remove(rule);
		((Button)rule.getView()).setOnClickListener(null);
	}
	
	@Override
	public void onClick(View view) {
		// One instance listens to all bound buttons, so the rule is found by view identity. The
		// first matching rule wins because of the break below.
		for (BindRule rule : rules) {
			if (rule.getView() == view) {
				Object currentValue = null;
				try {
					if (rule.getOnClick() == null) {
						// invoke custom on click listener
						rule.getOnClickListener().onClick(rule.getView());
						// The value is read after the custom listener has run, so the text
						// reflects any change that listener made to the model.
						currentValue = mel.getValue(rule.getExpr());
						if (rule.getConverter() != null)
							currentValue = rule.getConverter().toString(currentValue);
						if( currentValue != null )
							currentValue = currentValue.toString();
						// notify the caller is going to change the model
						if (listener == null || listener.onBindValueChange(rule.getView(), rule.getExpr(), currentValue))
							((Button)rule.getView()).setText((CharSequence) currentValue);
					} else {
						// With an onClick expression only that method is called. The button text
						// is not refreshed on this path.
						mel.callMethod(rule.getOnClick());
					}
				} catch (Exception e) {
					if (listener != null) {
						// Reflective calls wrap what the target threw, so the listener receives
						// the underlying cause instead.
						if (e instanceof InvocationTargetException )
							e = (Exception)e.getCause();
						listener.onBindException(rule.getView(), rule.getExpr(), (CharSequence) currentValue, e);
					}
				}
				break;
			}
		}
	}

}
