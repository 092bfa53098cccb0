/*
 * Binds Android views to bean properties by reflection, deriving "getX"/"setX" accessor names from
 * a field name such as "amount" → getAmount/setAmount. It also builds spinners and shows dialogs.
 * An EditText binding copies the getter's value into the view once. When the view gains focus, a
 * neutral value such as "0" is cleared. When it loses focus, the text is validated, converted by
 * appropriateCast and passed to the setter. Each EditText binding is recorded as a Bond, so
 * refreshBonds can later push model values back into the views while their focus listeners are
 * muted. Construction reads the string resources "_confirm_yes" and "_confirm_no" from the app
 * package; getString throws if either is absent.
 */
package sb.core.view.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import sb.core.view.ComboItem;
import sb.core.view.OnComboItemSelectedListener;

public class ViewUtils {			
	
	/**
	 * Used by init for resources, by initSpinner for adapters and by the instance confirm/alert
	 * dialogs.
	 */
	private Context ctx;
	
	/**
	 * One entry per successful bindEditText call; the shown code only ever adds to it.
	 */
	private List<Bond> bonds;
	
	private String stringConfirmYes;
	
	private String stringConfirmNo;
	
	
	/**
	 * Remembers which view shows which object's property, so the view can be re-filled from the
	 * getter later.
	 */
	private class Bond {
		public Bond(View editText, Object object, String fieldName) {
			try {
				this.view = editText;
				this.object = object;
				fieldGetMethod = object.getClass().getMethod("get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1));				
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		
		Method fieldGetMethod;
		
		private View view;
		
		private Object object;
		
		/**
		 * Reads the property and writes it into the view; views that are not EditText are left
		 * untouched.
		 */
		public void refresh() {
			try {
				Object o = fieldGetMethod.invoke(object);
				if (view instanceof EditText) {					
					EditText text = (EditText) view;
					Log.d("ViewUtils", "editTextChangedEv");
					((EditTextBinderOnFocusChangeListener) view.getOnFocusChangeListener()).setListening(false);
					// A null property shows as an empty field.
					text.setText(o == null ? "" : String.valueOf(o));
					((EditTextBinderOnFocusChangeListener) view.getOnFocusChangeListener()).setListening(true);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null on success. If the invoked method itself threw, it returns that exception's
	 * cause. For any other failure, such as an argument of the wrong type, it returns the
	 * reflection exception itself.
	 */
	public static Throwable invokeN(Object handler, Method m, Object... args)
	{
		Throwable exception = null;
		
		try
		{
			m.invoke(handler, args);
		}
		catch (InvocationTargetException e)
		{
			exception = e.getCause();
		}
		catch (Exception e)
		{
			//anyOthers
			exception = e;
		}
		return exception;
	}
	
	/**
	 * Default validator for fields whose getter returns neither Integer nor Double.
	 */
	public class AlwaysTrueValidator implements Validator {
		
		@Override
		public boolean validate(Object model, String field, Object val) {
			return true;
		}
		
	}
	
	public ViewUtils(final BindListener bindListener, Context c) {
		// this(c) runs init first, so resources and bonds are ready before the listener is stored.
		this(c);
		this.bindListener = bindListener;
	}
	
	public ViewUtils(Context c) {
		this.ctx = c;
		init();
	}
	
	private void init() {
		Resources r = ctx.getResources();
		String pkg = ctx.getApplicationInfo().packageName;
		int id;
		id = r.getIdentifier("_confirm_yes", "string", pkg);
		stringConfirmYes = r.getString(id);
		id = r.getIdentifier("_confirm_no", "string", pkg);
		stringConfirmNo = r.getString(id);
		
		bonds = new ArrayList<Bond>();
	}
	
	public SBSpinner createSpinner(List<ComboItem> itemList, String selected, OnComboItemSelectedListener listener) {
		SBSpinner sb = new SBSpinner(ctx);
		sb.setItemList(itemList);
		if (selected != null) sb.setSelectedId(selected);
		if (listener != null) sb.setOnComboItemSelectedListener(listener);
		return sb;
	}
	
	/**
	 * Stays null with the one-argument constructor; bind errors are then printed instead of
	 * reported.
	 */
	private BindListener bindListener;
	
	/**
	 * Runs one of two callbacks on focus changes, unless listening has been switched off (as
	 * Bond.refresh does).
	 */
	public class EditTextBinderOnFocusChangeListener implements View.OnFocusChangeListener {
					
		public EditTextBinderOnFocusChangeListener(final Runnable hasFocus,
				final Runnable lostFocus) {
			this.hasFocus = hasFocus;
			this.lostFocus = lostFocus;
		}

		/**
		 * While false, onFocusChange ignores every event.
		 */
		boolean listening = true;
		
		public void setListening(boolean listening) {
			this.listening = listening;
		}
		
		public boolean getListening() {
			return listening;
		}

		Runnable hasFocus;
		Runnable lostFocus;
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (listening)
			{
				if (hasFocus) {
					this.hasFocus.run();
				} else {
					this.lostFocus.run();
				}
			}
		}

	}
	
	/**
	 * Picks the neutral value and validator from the getter's return type. Only boxed Integer or
	 * Double match; a primitive int or double getter falls to "" with AlwaysTrueValidator. For
	 * example, a getter returning Integer gives "0" and IntegerValidator.
	 */
	public void bindEditText(final EditText editText, final Object object, final String bindField)
	{
		try {
			Method getter = object.getClass().getMethod("get" + bindField.substring(0, 1).toUpperCase() + bindField.substring(1));
			Class<?> clazz = getter.getReturnType(); // no primitives please
			if (clazz == Integer.class) {
				bindEditText(editText, object, bindField, "0", new IntegerValidator());
			} else if (clazz == Double.class) {
				bindEditText(editText, object, bindField, "0.0", new RealValidator());
			} else {
				bindEditText(editText, object, bindField, "", new AlwaysTrueValidator());
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same neutral-value choice as the three-argument overload, but with the caller's validator.
	 */
	public void bindEditText(final EditText editText, final Object object, final String bindField, final Validator validator)
	{
		try {
			Method getter = object.getClass().getMethod("get" + bindField.substring(0, 1).toUpperCase() + bindField.substring(1));
			Class<?> clazz = getter.getReturnType(); // no primitives please
			String neutralValue;
			if (clazz == Integer.class) {
				neutralValue = "0";
			} else if (clazz == Double.class) {
				neutralValue = "0.0";
			} else {
				neutralValue = "";
			}
			bindEditText(editText, object, bindField, neutralValue, validator);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
		
	public void bindEditText(final EditText editText, final Object object, final String bindField, final String neutralValue, final Validator validator)
	{
		try
		{
			final Method getMethod = object.getClass().getMethod("get" + bindField.substring(0, 1).toUpperCase() + bindField.substring(1)); 
			final Class<?> clazz = getMethod.getReturnType();
			// The setter must take exactly the getter's return type, or lookup fails and nothing
			// is bound.
			final Method setMethod = object.getClass().getMethod("set" + bindField.substring(0, 1).toUpperCase() + bindField.substring(1), clazz);
			Object value = getMethod.invoke(object);
			// With a null property, the EditText keeps whatever text it already had.
			if (value != null) {
				editText.setText(value.toString());
			}
			
			editText.setOnFocusChangeListener(new EditTextBinderOnFocusChangeListener(new Runnable() {					
				@Override
				public void run() {
					// On focus gain, a field showing only the neutral value, e.g. "0", is emptied
					// so the user types into a blank field.
					if (editText.getText().toString().equals(neutralValue)) editText.setText("");
				}
			}, new Runnable() {						
				@Override
				public void run() {
					// The validator receives the EditText as its model and an empty field name.
					// Rejected text is replaced by the neutral value before conversion.
					// appropriateCast then turns, for example, "12" into 12 for an Integer field,
					// and "" into 0.
					if (!validator.validate(editText, "", editText.getText().toString())) editText.setText(neutralValue);
					final Throwable err = invokeN(object, setMethod, appropriateCast(clazz, editText.getText().toString()));	
					if (err != null)
					{
						if (bindListener == null)
							err.printStackTrace();
						else
							bindListener.onBindException(editText, object, bindField, err);
					}
				}
			}));
			
			// Reached only if every reflective step above succeeded; any exception skips
			// registration.
			bonds.add(new Bond(editText, object, bindField));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Shorthand with no initial value and no callbacks.
	 */
	public void bindSpinner(final Spinner spinner, final Object object, final String field) throws IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		bindSpinner(spinner, object, field, null, null, null);
	}
	
	public void bindSpinner(final Spinner spinner, final Object object, final String field, final Object idInEmptyValue) throws IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		bindSpinner(spinner, object, field, idInEmptyValue, null, null);
	}
	
	public void bindSpinner(final Spinner spinner, final Object object, final String field, final Object idInEmptyValue, final Runnable cancelExtraCallback) throws IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		bindSpinner(spinner, object, field, idInEmptyValue, cancelExtraCallback, null);
	}
		
	/**
	 * initialValue is used only when the getter returns null. Building BindOnItemSpinnerSelected
	 * writes the chosen value through the setter immediately, before any selection, but the
	 * spinner's displayed selection is not changed here.
	 */
	public void bindSpinner(final Spinner spinner, final Object object, final String field, final Object initialValue, final Runnable cancelExtraCallback, final Runnable changingExtraCallback) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Method fieldMethod = object.getClass().getMethod("get" + field.substring(0, 1).toUpperCase() + field.substring(1));
		Object fieldValue = fieldMethod.invoke(object);		
		final BindOnItemSpinnerSelected bindItemSelected = new BindOnItemSpinnerSelected(object, field, (fieldValue == null) ? initialValue : fieldValue, cancelExtraCallback, changingExtraCallback);
		spinner.setOnItemSelectedListener(new OnChangeItemSelectedListener(spinner, bindItemSelected));		
	}
	
	/**
	 * Ignores the callback arguments and reads the selection from the spinner itself. The adapter
	 * items must therefore be ComboItem, or the cast fails.
	 */
	public static class OnChangeItemSelectedListener implements AdapterView.OnItemSelectedListener {
		private Spinner spinner;
		private OnItemSpinnerSelected onItemSpinnerSelected;
		
		
		public OnChangeItemSelectedListener(final Spinner spinner, final OnItemSpinnerSelected onItemSpinnerSelected) {
			this.onItemSpinnerSelected = onItemSpinnerSelected;
			this.spinner = spinner;
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			onItemSpinnerSelected.onItemSelected(spinner, ((ComboItem) spinner.getSelectedItem()), spinner.getSelectedItemPosition());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}		
	}

	/**
	 * After every edit, calls the view's focus listener as if focus was lost, so a bound EditText
	 * writes to the model on each change. The view must already have a focus listener set.
	 */
	public static class OnFocusListenerInvokerTextWatcher implements TextWatcher {
		
		private TextView textView;
		
		public OnFocusListenerInvokerTextWatcher(final TextView textView) {
			this.textView = textView;
			verifyValidation();
		}
		
		public void verifyValidation() {			
		}

		@Override
		public void afterTextChanged(Editable s) {
			textView.getOnFocusChangeListener().onFocusChange(textView, false);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
	}
	
	public interface OnItemSpinnerSelected {
		public void onItemSelected(final Spinner spinner, final ComboItem item, int pos);
	}
	
	/**
	 * fieldMethod holds the setter. Its parameter type is taken from the getter's return type.
	 */
	public static class BindOnItemSpinnerSelected implements OnItemSpinnerSelected {
		private Runnable beforeChange;
		private Runnable afterChange;
		private Method fieldMethod;
		private Object object;
		
		public BindOnItemSpinnerSelected(final Object object, final String field, final Runnable beforeChange, final Runnable afterChange) {
			this.beforeChange = beforeChange;
			this.afterChange = afterChange;
			try {
				Method getMethod = object.getClass().getMethod("get" + field.substring(0, 1).toUpperCase() + field.substring(1));
				Class<?> clazz = getMethod.getReturnType();
				fieldMethod = object.getClass().getMethod("set" + field.substring(0, 1).toUpperCase() + field.substring(1), clazz);
				this.object = object;	
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		/**
		 * Writes initialValue into the object at once; failures are printed and the binding still
		 * exists.
		 */
		public BindOnItemSpinnerSelected(final Object object, final String field, final Object initialValue, final Runnable beforeChange, final Runnable afterChange) {
			this(object, field, beforeChange, afterChange);
			try {
				fieldMethod.invoke(object, initialValue);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		
		
		
		@Override
		public void onItemSelected(final Spinner spinner, final ComboItem item, int pos) {
			try {
				if (beforeChange != null) beforeChange.run();
				fieldMethod.invoke(object, item.getId());				
				if (afterChange != null) afterChange.run();
			} catch (Exception e) {
				e.printStackTrace();
			}						
		}
	}
	
	
	
	public void initAndBindSpinner(final Spinner spinner, final List<ComboItem> itemList, final Object object, final String field) {
		initAndBindSpinner(spinner, itemList, object, field, null, null);
	}
	
	/**
	 * Uses the first item's id as the fallback. initSpinner selects the current value or that
	 * fallback, then bindSpinner attaches the listener and writes the value to the model.
	 */
	public void initAndBindSpinner(final Spinner spinner, final List<ComboItem> itemList, final Object object, final String field, final Runnable beforeChange, final Runnable afterChange) {
		try {
			Method fieldMethod = object.getClass().getMethod("get" + field.substring(0, 1).toUpperCase() + field.substring(1));
			Object fieldValue = fieldMethod.invoke(object);
			// An empty list leaves the fallback null.
			Object idInEmptyValue = (itemList.size() > 0) ? itemList.get(0).getId() : null;
			if (itemList.size() > 0) {
				// Debug output only; it has no effect on binding.
				System.out.println("item label: " + itemList.get(0).getLabel());
			}
			initSpinner(spinner, itemList, (fieldValue == null) ? idInEmptyValue : fieldValue);
			bindSpinner(spinner, object, field, idInEmptyValue, beforeChange, afterChange);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Selects the first position whose ComboItem id equals id. With a null id or no match, the
	 * adapter's default selection stays. Matching uses equals, so Integer 3 does not match the id
	 * "3". For example, id "3" with ids "1","3" selects position 1.
	 */
	public void initSpinner(final Spinner spinner, final List<ComboItem> itemList, final Object id) {
		ArrayAdapter<ComboItem> adapter = new ArrayAdapter<ComboItem>(ctx, android.R.layout.simple_spinner_item, itemList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		if (id != null) {
			for (int i=0; i<itemList.size(); i++) {
				if (id.equals(((ComboItem) spinner.getItemAtPosition(i)).getId())) {
					spinner.setSelection(i);
					break;
				}
			}			
		}
	}
	
	/**
	 * Same setup, plus a selection listener that forwards to the given callback.
	 */
	public void initSpinner(final Spinner spinner, final List<ComboItem> itemList, final Object id, final OnItemSpinnerSelected onItemSpinnerSelected) {
		initSpinner(spinner, itemList, id);
		spinner.setOnItemSelectedListener(new OnChangeItemSelectedListener(spinner, onItemSpinnerSelected));		
	}
	
	/**
	 * Looks up both getters on the first element's class, so every element must have those
	 * methods. Values pass through String.valueOf, so a null becomes "null". An empty list gives
	 * an empty result. On an exception, the items built so far are returned.
	 */
	public static List<ComboItem> toItemList(final List<?> list, final String idField, final String labelField) {
		List<ComboItem> itemList = new ArrayList<ComboItem>();
		try {
			if (list.size() > 0) {
				Method getIdMethod = list.get(0).getClass().getMethod("get" + idField.substring(0, 1).toUpperCase() + idField.substring(1));
				Method getLabelMethod = list.get(0).getClass().getMethod("get" + labelField.substring(0, 1).toUpperCase() + labelField.substring(1));
				ComboItem itemTmp;
				for (Object obj: list) {
					itemTmp = new ComboItem();
					itemTmp.setId(String.valueOf(getIdMethod.invoke(obj)));
					itemTmp.setLabel(String.valueOf(getLabelMethod.invoke(obj)));
					itemList.add(itemTmp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return itemList;
	}
	
	/**
	 * Uses the yes/no labels loaded from resources in init.
	 */
	public void confirm(final String confirmText, final DialogInterface.OnClickListener onYesListener, final DialogInterface.OnClickListener onNoListener) {
		confirm(ctx, confirmText, stringConfirmYes, onYesListener, stringConfirmNo, onNoListener);
	}
	
	public static void confirm(final Context context, final String confirmText, final String yesText, final DialogInterface.OnClickListener onYesListener, final String noText, final DialogInterface.OnClickListener onNoListener) {
		new AlertDialog.Builder(context).setMessage(confirmText).setPositiveButton(yesText, onYesListener).setNegativeButton(noText, onNoListener).create().show();
	}
	
	public static void alert(final Context context, final String str) {
		// A null listener means the button just dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(str).setNeutralButton("Ok", null).show();
	}
	
	public void alert(final String str) {
		new AlertDialog.Builder(ctx).setMessage(str).setNeutralButton("Ok", null).show();
	}
	
	/**
	 * Parse failures become zero of the target type. For Boolean, "true" in any case or "1" gives
	 * true and anything else false. Unlisted types give null. For example, Double "3.5" → 3.5 and
	 * Integer "x" → 0.
	 */
	private <T> T appropriateCast(Class<T> type, String value) {
	    Object primitive = value;
	    if (type == Double.class) {
	    	try {
	    		primitive = Double.parseDouble(value);
	    	} catch (NumberFormatException e) {
	    		primitive = (double) 0; 
	    	}
	    } else if (type == Integer.class) {
	    	try {
	    		primitive = Integer.parseInt(value);
	    	} catch (NumberFormatException e) {
	    		primitive = 0;
	    	}
	    } else if (type == Boolean.class) {
	    	primitive = "true".equalsIgnoreCase(value) || "1".equals(value) ? true : false;
	    } else if (type == String.class) {
	    	primitive = value;
	    } else if (type == Long.class) {
	    	try {
	    		primitive = Long.parseLong(value);
	    	} catch (NumberFormatException e) {
	    		primitive = (long) 0;
	    	}
	    } else if (type == Float.class) {
	    	try {
	    		primitive = Float.parseFloat(value);
	    	} catch (NumberFormatException e) {
	    		primitive = (float) 0;
	    	}
	    } else {
	    	primitive = null;
	    	value = null;
	    }
	 
	   return type.cast(primitive);
	}
	
	/**
	 * Call after changing bound objects in code, so every bound EditText shows the current getter
	 * values.
	 */
	public void refreshBonds() {
		for (Bond bond: bonds) {
			bond.refresh();
		}
	}
	
	
	/**
	 * Receives setter failures from EditText bindings; err is already unwrapped by invokeN.
	 */
	public interface BindListener {
		public void onBindException(View view, Object object, String bindProperty, Throwable err);
	}

}
