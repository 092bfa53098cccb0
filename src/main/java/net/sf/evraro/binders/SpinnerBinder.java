package net.sf.evraro.binders;

import android.content.Context;
import android.widget.Spinner;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindRule;
import net.sf.evraro.MiniExpressionLanguage;
import net.sf.evraro.ViewBinder;

/**
 * Implements the 2-way binding of view {@link android.widget.Spinner}<br>
 * 
 */
public class SpinnerBinder implements ViewBinder {
	private BindListener listener;
	private Context context;
	private int itemResLayout;
	private int dropDownResLayout;
	
	/**
	 * Constructor of SpinnerBinder
	 * 
	 * @param context context passed to the spinner adapter
	 * @param itemResLayout item resource layout
	 * @param dropDownResLayout dropdown item resource layout
	 * @param listener listener to handle exception while
	 * binding operation
	 */
	public SpinnerBinder(Context context, int itemResLayout, int dropDownResLayout, BindListener listener) {
		this.listener = listener;
		this.context = context;
		this.itemResLayout = itemResLayout;
		this.dropDownResLayout = dropDownResLayout;
	}

	@Override
	public void onRefreshView(BindRule rule, MiniExpressionLanguage mel) throws Exception {
		Object value = mel.getValue(rule.getExpr());
		Spinner spinner = (Spinner) rule.getView();
		((SpinnerBinderAdapter)spinner.getAdapter()).reloadData();
		if( value == null ){
			// A null value calls the adapter's onNothingSelected directly, which writes null back
			// through the listener check.
			spinner.getOnItemSelectedListener().onNothingSelected(spinner);
		} else {
			// The position is looked up in the values list with equals(), not in the labels.
			spinner.setSelection(((SpinnerBinderAdapter)spinner.getAdapter()).getPosition(value));
		}
	}

	@Override
	public void onBind(BindRule rule, MiniExpressionLanguage mel) throws Exception {
		Spinner spinner = (Spinner) rule.getView();
		SpinnerBinderAdapter adapter = new SpinnerBinderAdapter(this,context,rule.getResLayout(), rule.getDropDownResLayout(), rule, mel, listener);
		spinner.setAdapter(adapter);
		// The same adapter supplies the rows and handles selection events.
		spinner.setOnItemSelectedListener(adapter);
		// The refresh runs after the listener is attached, so a null model value goes through
		// onNothingSelected.
		onRefreshView(rule,mel);
	}

	@Override
	public void onUnbind(BindRule rule) throws Exception {
	}
}
