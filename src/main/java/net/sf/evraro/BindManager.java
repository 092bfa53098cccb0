/*
 * Keeps one MiniExpressionLanguage as the shared model of named objects, a list of BindRule
 * entries tying widgets to expressions, and one binder per widget class. Each bind overload fills
 * a BindRule, records it and hands it, with the model, to the ViewBinder registered for that
 * widget class. refresh and unbindAll later walk the recorded rules and find each binder by the
 * view's most specific registered class. Objects enter the model through put and are read or
 * written by expression through get, setValue and setValueAsNull.
 */
package net.sf.evraro;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.sf.evraro.binders.ButtonBinder;
import net.sf.evraro.binders.CheckableWidgetBinder;
import net.sf.evraro.binders.EditTextBinder;
import net.sf.evraro.binders.SpinnerBinder;
import net.sf.evraro.binders.TextViewBinder;

public class BindManager {

	/**
	 * Model shared by every binder; put, get, setValue and setValueAsNull all go to it.
	 */
	private MiniExpressionLanguage mel = new MiniExpressionLanguage();
	private List<BindRule> rules = new ArrayList<BindRule>();

	/**
	 * Keyed by widget class; binderFor picks the most specific key that a view is an instance of.
	 */
	private Map<Class, ViewBinder> viewsBinders = new HashMap<Class, ViewBinder>();
	
	private BindListener listener;

	/**
	 * Context may be null when called through the deprecated constructor; it is handed only to the
	 * text view and spinner binders.
	 */
	public BindManager(Context context, BindListener listener) {
		this.listener = listener;
		
		viewsBinders.put(TextView.class, new TextViewBinder(context, this, listener));
		viewsBinders.put(Button.class, new ButtonBinder(listener));
		viewsBinders.put(Spinner.class, new SpinnerBinder(context, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, listener));
		viewsBinders.put(EditText.class, new EditTextBinder(listener));
		viewsBinders.put(CompoundButton.class, new CheckableWidgetBinder(listener));
	}

	@Deprecated
	public BindManager(BindListener listener) {
		this(null, listener);
	}

	/**
	 * Returns this so calls can be chained, e.g. put("user", u).put("cfg", c).
	 */
	public BindManager put(String key, Object value) {
		mel.put(key, value);
		return this;
	}

	public Object get(String expr) throws Exception {
		return mel.getValue(expr);
	}

	public void setValue(String expr, Object value) throws Exception {
		mel.setValue(expr, value);
	}

	public void setValueAsNull(String expr, Class<?> type) throws Exception {
		mel.setValueAsNull(expr, type);
	}

	public void setValueAsNull(String expr) throws Exception {
		mel.setValueAsNull(expr);
	}

	/**
	 * The rule is recorded before onBind runs, and binder exceptions are printed and swallowed, so
	 * the rule stays in rules even if its first display failed.
	 */
	@SuppressWarnings("deprecation")
	public void bind(String expr, String format, TextView textView, Converter converter) {
		BindRule bindRule = new BindRule(textView, this, expr);
		bindRule.setFormat(format);
		bindRule.setConverter(converter);

		rules.add(bindRule);

		try {
			viewsBinders.get(TextView.class).onBind(bindRule, mel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void bind(String expr, TextView textView, Converter converter) {
		// Uses the format "%0%", which in HtmlTemplateItem's syntax is the first argument on its
		// own.
		bind(expr, "%0%", textView, converter);
	}

	@SuppressWarnings("deprecation")
	public void bind(String expr, CompoundButton compoundButton, OnClickListener onClickListener, Converter converter) {
		BindRule bindRule = new BindRule(compoundButton, this, expr);
		bindRule.setOnClickListener(onClickListener);
		bindRule.setConverter(converter);
		rules.add(bindRule);

		try {
			viewsBinders.get(CompoundButton.class).onBind(bindRule, mel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The rule gets a null expression; besides the view it carries only the onClick string.
	 */
	public void bind(String onClick, Button button) {
		BindRule bindRule = new BindRule(button, this, null);
		bindRule.setOnClick(onClick);
		rules.add(bindRule);

		try {
			viewsBinders.get(Button.class).onBind(bindRule, mel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	public void bind(String expr, Button button, OnClickListener onClickListener) {
		BindRule bindRule = new BindRule(button, this, expr);
		bindRule.setOnClickListener(onClickListener);
		rules.add(bindRule);

		try {
			viewsBinders.get(Button.class).onBind(bindRule, mel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void bind(String expr, EditText editText, boolean readOnly, Converter converter) {
		BindRule bindRule = new BindRule(editText, this, expr);
		bindRule.setReadOnly(readOnly);
		bindRule.setConverter(converter);
		rules.add(bindRule);

		try {
			viewsBinders.get(EditText.class).onBind(bindRule, mel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void bind(String expr, Spinner spinner, List items, String exprGet, String exprSet) {
		// Falls back to Android's stock spinner item and dropdown layouts.
		bind(expr, "%0%", spinner, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, items, exprGet, exprSet);
	}

	public void bind(String expr, String format, Spinner spinner, List items, String exprGet, String exprSet) {
		bind(expr, format, spinner, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, items, exprGet, exprSet);
	}

	public void bind(String expr, String format, Spinner spinner, int resLayout, int dropDownResLayout, List items, String exprGet, String exprSet) {
		BindRule bindRule = new BindRule(spinner, this, expr);
		bindRule.setFormat(format);
		bindRule.setItems(items);
		bindRule.setResLayout(resLayout);
		bindRule.setDropDownResLayout(dropDownResLayout);
		bindRule.setExprGet(exprGet);
		bindRule.setExprSet(exprSet);

		rules.add(bindRule);

		try {
			viewsBinders.get(Spinner.class).onBind(bindRule, mel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The rule is built only to name the view and expression; it is neither taken from nor removed
	 * from rules.
	 */
	public void unbind(View view, String expr) {
		BindRule bindRule = new BindRule(view, this, expr);
		try {

			// Order matters: Spinner is tested first, CheckBox before Button because a CheckBox is
			// a Button, and EditText before TextView because an EditText is a TextView. A view
			// matching none of these is ignored.
			if (view instanceof Spinner)
				viewsBinders.get(Spinner.class).onUnbind(bindRule);

			else if (view instanceof CheckBox)
				viewsBinders.get(CompoundButton.class).onUnbind(bindRule);

			else if (view instanceof Button)
				viewsBinders.get(Button.class).onUnbind(bindRule);

			else if (view instanceof EditText)
				viewsBinders.get(EditText.class).onUnbind(bindRule);

			else if (view instanceof TextView)
				viewsBinders.get(TextView.class).onUnbind(bindRule);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * rules is cleared only after every binder has returned; an exception from onUnbind propagates
	 * and leaves the list intact.
	 */
	public void unbindAll() throws Exception {

		for (BindRule bindRule : rules) {
			ViewBinder binder = binderFor(bindRule.getView());
			if(binder != null) {
				binder.onUnbind(bindRule);
			}
		}

		rules.clear();
	}

	public void refresh() throws Exception {
		// Held outside the try so the catch can report which rule failed.
		BindRule bindRule = null;
		for (BindRule bindRule2 : rules) {
			try {
				bindRule = bindRule2;
				
				ViewBinder binder = binderFor(bindRule.getView());
				if(binder != null) {
					binder.onRefreshView(bindRule, mel);
				}
			} catch (Exception e) {
				// With a listener the failure is reported with a null value and the loop goes on
				// to the next rule; without one, the first failure ends the refresh.
				if(listener != null) {
					listener.onBindException(bindRule.getView(), bindRule.getExpr(), null, e);
				} else {
					throw e;
				}
			}
		}
	}

	/**
	 * Chooses the most specific registered class. For a CheckBox, the TextView, Button and
	 * CompoundButton keys all match; whatever the map order, a key replaces best only when best is
	 * its superclass, so CompoundButton wins. Returns null when no key matches, as for a plain
	 * View.
	 */
	private ViewBinder binderFor(View view) {
		Class best = null;
		ViewBinder binder = null;
		for(Entry<Class, ViewBinder> entry : viewsBinders.entrySet()) {
			if(entry.getKey().isInstance(view) && (best == null || best.isAssignableFrom(entry.getKey()))) {
				best = entry.getKey();
				binder = entry.getValue();
			}
		}
		return binder;
	}

}
