/*
 * One-way binding from button clicks to model method calls. onBind appends the rule to a list and
 * makes this object the button's click listener; onClick finds the first rule whose view is the
 * clicked one and calls its onClick method expression through the MiniExpressionLanguage from the
 * latest onBind. Nothing flows from the model to the button, so onRefreshView does nothing.
 */
package net.sf.evraro.binders;

import android.view.View;
import android.widget.Button;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindRule;
import net.sf.evraro.MiniExpressionLanguage;
import net.sf.evraro.ViewBinder;

/**
 * Implements one-way binding of view on click event to method call.
 * 
 */
public class OldButtonBinder implements ViewBinder, View.OnClickListener {
	private MiniExpressionLanguage mel;
	/**
	 * A list can hold several rules for one button, but onClick uses only the earliest match.
	 */
	private List<BindRule> rules = new ArrayList<BindRule>();
	private BindListener listener;
	
	/**
	 * Constructor of OldButtonBinder
	 * @param listener listener to handle exception while
	 * binding operation
	 */	
	public OldButtonBinder(BindListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onRefreshView(BindRule rule, MiniExpressionLanguage mel) throws Exception {
	}

	@Override
	public void onBind(BindRule rule, MiniExpressionLanguage mel) throws Exception {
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
		for (BindRule rule : rules) {
			if (rule.getView() == view) {
				try {
					mel.callMethod(rule.getOnClick());
				} catch (Exception e) {
					if (listener != null) {
						if (e instanceof InvocationTargetException )
							e = (Exception)e.getCause();
						// No displayed value is involved, so null is reported as the value.
						listener.onBindException(rule.getView(), rule.getExpr(), null, e);
					}
				}
				// Stopping at the first match gives at most one method call per click.
				break;
			}
		}
	}

}
