/*
 * Builds Android data-entry forms inside a fragment from a sequence of calls a subclass makes in
 * onCreateForm. Sections are cards, tables go inside the current card, and fields go into table
 * rows, each field view coming from the injected view factory and tied to the bind manager. A
 * shared cursor decides where each view lands: current card, table, row, and column count. Edits
 * come back through onBindValueChange, which validates them and tracks failing field names.
 * saveForm refuses to run while any field is invalid, and otherwise calls onFormSave through
 * runAsync and then the result hooks.
 */
package sb.core.view;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.evraro.Converter;

import sb.core.R;
import sb.core.foundation.DependencyLocator;
import sb.core.util.AsyncRunnable;

/**
 * Subclasses supply onInit, onCreateForm and onReady, and may override validateField,
 * onFieldChange and the save hooks to add rules and persistence.
 */
public abstract class BaseFormFragment extends BaseFragment {

	private LayoutInflater inflater;
	/**
	 * Names of fields whose latest value failed validateField; a later valid value removes the
	 * name, and the form counts as valid only when this set is empty.
	 */
	private Set<String> invalidFields = new HashSet<String>();
	/**
	 * String resource used as the progress title while saveForm runs; change it with
	 * setFormSaveLoadingTitle.
	 */
	@StringRes
	private int form_save_loading_title = R.string._asynctitle_sendingdata;

	/**
	 * Set to true after the first onViewCreated has run onReady; until then each onCreateView
	 * calls onInit, and once set neither hook runs again on later view creations.
	 */
	private boolean ready;

	/**
	 * The layout must contain a ViewGroup with id form_content, because onCreateView casts that
	 * view and every section is appended to it; setFormLayout only takes effect before
	 * onCreateView runs.
	 */
	@LayoutRes
	private int formLayout = R.layout._fragment_base_form;

	private View rootView;
	private ViewGroup rootContent;
	/**
	 * Row that receives the next field; stays null until a table exists, so fields must be added
	 * after a table is created.
	 */
	private TableRow currentRow;
	private FieldTable currentTable;
	private CardView currentCard;
	/**
	 * Number of views already placed in currentRow, compared with currentTable.columns to decide
	 * when a new row starts.
	 */
	private int currentRowColumn;

	/**
	 * Called from onCreateView before the dependency injection below, so the view factory may not
	 * be set yet when it runs.
	 */
	public abstract void onInit(Bundle savedInstanceState);

	/**
	 * Called on every onCreateView after the layout cursor is reset; builds the sections, tables
	 * and fields in call order.
	 */
	public abstract void onCreateForm();

	/**
	 * Runs once, after the first form view exists.
	 */
	public abstract void onReady();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;

		// Skipped once ready is set, so a recreated view does not run initialisation again.
		if (!ready)
			onInit(savedInstanceState);

		// Injection happens only when no view factory is set yet and the application implements
		// DependencyLocator; the view-building calls in onCreateForm rely on a factory being
		// present.
		if (getViewFactory() == null
				&& getActivity().getApplication() instanceof DependencyLocator)
			((DependencyLocator) getActivity().getApplication()).inject(this);

		// Inflated without attaching; the framework adds the returned view to the container.
		rootView = inflater.inflate(formLayout, container, false);
		rootContent = (ViewGroup) rootView.findViewById(R.id.form_content);
		// The cursor is cleared because it may still point at cards, tables and rows of a
		// previous, discarded view tree.
		currentRow = null;
		currentRowColumn = 0;
		currentTable = null;
		currentCard = null;

		// Bindings from an earlier view are dropped before onCreateForm registers new ones; any
		// failure here is printed and ignored so the form is still built.
		try {
			getBindManager().unbindAll();
		} catch (Exception e) {
			e.printStackTrace();
		}

		onCreateForm();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// ready is set only after onReady returns, so onReady runs once for each fragment
		// instance.
		if (!ready) {
			onReady();
			ready = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Bound views are refreshed each time the fragment resumes.
		refreshBindings();
	}

	/**
	 * Validation hook: return null to accept the value, or an error text that is handed to the
	 * view factory and marks the field invalid. The default accepts every value.
	 */
	public String validateField(String field, Object value) {
		return null;
	}

	/**
	 * True when no field currently has a failing value; fields never edited are not checked.
	 */
	public boolean isFormValid() {
		return invalidFields.size() == 0;
	}

	/**
	 * Called only for values that passed validateField; its result becomes the return value of
	 * onBindValueChange. Default true.
	 */
	public boolean onFieldChange(View view, String fieldName, Object value) {
		return true;
	}

	/**
	 * Persistence hook; it is called from the AsyncRunnable's onBackground callback while the
	 * progress dialog is shown.
	 */
	protected void onFormSave() {
	}

	/**
	 * Return true to call unchain() after a save that ended without error; return false to keep
	 * the fragment.
	 */
	protected boolean afterFormSave() {
		return true;
	}

	/**
	 * Receives the non-null error that reached onUiThread; the bindings are refreshed after it
	 * returns.
	 */
	protected void onFormSaveException(Exception e) {
	}

	protected final void saveForm() {
		// Focus is cleared before invalidFields is read, so anything a field does when it loses
		// focus happens before the check.
		getView().clearFocus();

		// With at least one invalid field no save starts; only the bindings are refreshed.
		if (invalidFields.size() > 0)
			refreshBindings();
		else {
			runAsync(form_save_loading_title, new AsyncRunnable() {
				@Override
				public void onBackground(ProgressDialog dialog) {
					onFormSave();
				}

				@Override
				public void onUiThread(Exception error) {
					// A null error means the save succeeded and afterFormSave decides whether to
					// unchain; either way the bindings are refreshed afterwards.
					if (error == null) {
						if (afterFormSave())
							unchain();
					} else {
						onFormSaveException(error);
					}
					refreshBindings();
				}
			});
		}
	}

	@Override
	public boolean onBindValueChange(View view, String field, Object value) {
		// Example: if validateField("age", -1) returns an error text, the factory shows it, "age"
		// joins invalidFields and true is returned without calling onFieldChange; a later valid
		// value removes "age" and returns whatever onFieldChange returns.
		String error = validateField(field, value);
		// The factory is called for valid values too, with a null error.
		getViewFactory().handleFormFieldValidation(getContext(), rootContent,
				view, field, value, error);
		boolean valueChanged;
		if (error == null) {
			invalidFields.remove(field);
			valueChanged = onFieldChange(view, field, value);
		} else {
			// Adding a name already in the set has no effect, so repeated failures leave one
			// entry.
			invalidFields.add(field);
			valueChanged = true;
		}
		return valueChanged;
	}

	protected void addIntegerField(String field) {
		addIntegerField(field, null, null);
	}

	protected void addIntegerField(String field, Converter converter) {
		addIntegerField(field, null, converter);
	}

	protected void addIntegerField(String field, String hint) {
		addIntegerField(field, hint, null);
	}

	protected void addIntegerField(String field, String hint,
			Converter converter) {
		// Option keys are read by the view factory; a null hint leaves the key out.
		HashMap<String, Object> options = new HashMap<String, Object>();
		if (hint != null)
			options.put("hint", hint);
		addToRow(getViewFactory().createIntegerFormField(getContext(),
				currentRow, converter, getBindManager(), field, options));
	}

	protected void addRealField(String field) {
		addRealField(field, null, null);
	}

	protected void addRealField(String field, Converter converter) {
		addRealField(field, null, converter);
	}

	protected void addRealField(String field, String hint) {
		addRealField(field, hint, null);
	}

	protected void addRealField(String field, String hint, Converter converter) {
		HashMap<String, Object> options = new HashMap<String, Object>();

		if (hint != null)
			options.put("hint", hint);

		addToRow(getViewFactory().createRealFormField(getContext(), currentRow,
				converter, getBindManager(), field, options));
	}

	/**
	 * Overloads without an input type pass TYPE_CLASS_TEXT, so inputType is null only when a
	 * caller passes a null Integer on purpose.
	 */
	protected void addStringField(String field) {
		addStringField(field, null, InputType.TYPE_CLASS_TEXT, null, null);
	}

	protected void addStringField(String field, Converter converter) {
		addStringField(field, null, InputType.TYPE_CLASS_TEXT, null, converter);
	}

	protected void addStringField(String field, String hint) {
		addStringField(field, hint, InputType.TYPE_CLASS_TEXT, null, null);
	}

	protected void addStringField(String field, Integer inputType) {
		addStringField(field, null, inputType, null, null);
	}

	protected void addStringField(String field, Integer inputType, String mask) {
		addStringField(field, null, inputType, mask, null);
	}

	protected void addStringField(String field, String hint, String mask) {
		addStringField(field, hint, InputType.TYPE_CLASS_TEXT, mask, null);
	}

	protected void addStringField(String field, String hint, Integer inputType) {
		addStringField(field, hint, inputType, null, null);
	}

	protected void addStringField(String field, String hint, Integer inputType,
			Converter converter) {
		addStringField(field, hint, inputType, null, converter);
	}

	protected void addStringField(String field, String hint, Integer inputType,
			String mask) {
		addStringField(field, hint, inputType, mask, null);
	}

	/**
	 * Each null hint, mask or inputType leaves its option key out of the map.
	 */
	protected void addStringField(String field, String hint, Integer inputType,
			String mask, Converter converter) {
		HashMap<String, Object> options = new HashMap<String, Object>();
		if (hint != null)
			options.put("hint", hint);
		if (mask != null)
			options.put("mask", mask);

		if (inputType != null)
			options.put("inputType", inputType);

		addToRow(getViewFactory().createStringFormField(getContext(),
				currentRow, converter, getBindManager(), field, options));
	}

	protected void addAutoCompleteField(String field, String hint,
			List<?> optionsList, ArrayAdapter adapter) {
		Map<String, Object> options = new HashMap<String, Object>();
		if (hint != null)
			options.put("hint", hint);

		addAutoCompleteField(field, optionsList, adapter, options, null);
	}

	protected void addAutoCompleteField(String field, ArrayAdapter adapter) {
		addAutoCompleteField(field, null, adapter, null, null);
	}

	protected void addAutoCompleteField(String field, String valueField,
			ArrayAdapter adapter) {
		Map<String, Object> options = new HashMap<String, Object>();
		if (valueField != null)
			options.put("hint", valueField);
		addAutoCompleteField(field, null, adapter, options, null);
	}

	protected void addAutoCompleteField(String field, String valueField,
			ArrayAdapter adapter, AdapterView.OnItemClickListener listener) {
		Map<String, Object> options = new HashMap<String, Object>();
		if (valueField != null)
			options.put("hint", valueField);
		addAutoCompleteField(field, null, adapter, options, listener);
	}

	/**
	 * The default adapter lists optionsList with the select_dialog_item layout and is used only
	 * when no adapter is passed; it is created either way.
	 */
	protected void addAutoCompleteField(String field, List<?> optionsList,
			ArrayAdapter adapter, Map<String, Object> options,
			AdapterView.OnItemClickListener listener) {
		ArrayAdapter defaultAdapter = new ArrayAdapter<>(getContext(),
				android.R.layout.select_dialog_item, optionsList);
		if (adapter == null)
			adapter = defaultAdapter;

		addToRow(getViewFactory().createAutoCompleteFormField(getContext(),
				currentRow, getBindManager(), field, optionsList, adapter,
				options, listener));
	}

	/**
	 * Reuses the string field factory with no converter; "multiline" is always stored, even when
	 * lines is null, while hint is stored only when present.
	 */
	protected void addTextField(String field, String hint, Integer lines) {
		HashMap<String, Object> option = new HashMap<String, Object>();
		if (hint != null)
			option.put("hint", hint);
		option.put("multiline", lines);

		addToRow(getViewFactory().createStringFormField(getContext(),
				currentRow, null, getBindManager(), field, option));
	}

	protected void addTextField(String field, String hint) {
		addTextField(field, hint, null);
	}

	protected void addTextField(String field, Integer lines) {
		addTextField(field, null, lines);
	}

	protected void addTextField(String field) {
		addTextField(field, null, null);
	}

	/**
	 * The string resource is resolved through the hosting activity.
	 */
	protected void addPlainLabel(@StringRes int text) {
		addPlainLabel(getActivity().getString(text));
	}

	protected void addPlainLabel(@StringRes int textRes, Object... args) {
		addPlainLabel(getActivity().getString(textRes, args));
	}

	protected void addPlainLabel(CharSequence text) {
		addPlainLabel(text, null);
	}

	/**
	 * Static text: both the format and the field name passed to the factory are null, so no field
	 * is bound.
	 */
	protected void addPlainLabel(CharSequence text, Integer gravity) {
		HashMap<String, Object> option = new HashMap<String, Object>();
		if (gravity != null)
			option.put("gravity", gravity);
		if (text != null)
			option.put("text", text);
		addToRow(getViewFactory().createLabelFormField(getContext(), currentRow,
				null, getBindManager(), null, null, option));
	}

	/**
	 * Overloads without a format pass the default format "%0%".
	 */
	protected void addLabel(String field) {
		addLabel(field, "%0%", null, null);
	}

	protected void addLabel(String field, int gravity) {
		addLabel(field, "%0%", gravity, null);
	}

	protected void addLabel(String field, Converter converter) {
		addLabel(field, "%0%", null, converter);
	}

	/**
	 * The int gravity is boxed so the private overloads can use null to mean no gravity.
	 */
	protected void addLabel(String field, int gravity, Converter converter) {
		addLabel(field, "%0%", Integer.valueOf(gravity), converter);
	}

	private void addLabel(String field, Integer gravity, Converter converter) {
		addLabel(field, "%0%", gravity, converter);
	}

	protected void addLabel(String field, String formatting) {
		addLabel(field, formatting, null, null);
	}

	protected void addLabel(String field, String formatting, int gravity) {
		addLabel(field, formatting, gravity, null);
	}

	protected void addLabel(String field, String formatting, Converter converter) {
		addLabel(field, formatting, null, converter);
	}

	protected void addLabel(String field, String formatting, int gravity,
			Converter converter) {
		addLabel(field, formatting, Integer.valueOf(gravity), converter);
	}

	/**
	 * A null gravity leaves the "gravity" key out of the map.
	 */
	private void addLabel(String field, String formatting, Integer gravity,
			Converter converter) {
		HashMap<String, Object> option = new HashMap<String, Object>();
		if (gravity != null)
			option.put("gravity", gravity);
		addToRow(getViewFactory().createLabelFormField(getContext(), currentRow,
				converter, getBindManager(), formatting, field, option));
	}

	protected void addDateField(String field) {
		addDateField(field, null);
	}

	protected void addDateField(String field, String hint) {
		HashMap<String, Object> options = new HashMap<String, Object>();
		if (hint != null)
			options.put("hint", hint);
		addToRow(getViewFactory().createDateFormField(getContext(), currentRow,
				getBindManager(), field, options));
	}

	protected void addTimeField(String field) {
		addTimeField(field, null);
	}

	protected void addTimeField(String field, String hint) {
		HashMap<String, Object> options = new HashMap<String, Object>();
		if (hint != null)
			options.put("hint", hint);
		addToRow(getViewFactory().createTimeFormField(getContext(), currentRow,
				getBindManager(), field, options));
	}

	protected void addDateTimeField(String field) {
		addDateTimeField(field, null);
	}

	protected void addDateTimeField(String field, String hint) {
		HashMap<String, Object> options = new HashMap<String, Object>();
		if (hint != null)
			options.put("hint", hint);
		addToRow(getViewFactory().createDateTimeFormField(getContext(),
				currentRow, getBindManager(), field, options));
	}

	protected ComboView addComboList(String field,
			List<? extends ComboItem> list) {
		return addComboList(field, "%0%", list, null, null);
	}

	protected ComboView addComboList(String field,
			List<? extends ComboItem> list, Object initValue) {
		return addComboList(field, "%0%", list, initValue, null);
	}

	protected ComboView addComboList(String field,
			List<? extends ComboItem> list, OnComboItemSelectedListener listener) {
		return addComboList(field, "%0%", list, null, listener);
	}

	protected ComboView addComboList(String field,
			List<? extends ComboItem> list, Object initValue,
			OnComboItemSelectedListener listener) {
		return addComboList(field, "%0%", list, initValue, listener);
	}

	protected ComboView addComboList(String field, String format,
			List<? extends ComboItem> list) {
		return addComboList(field, format, list, null, null);
	}

	protected ComboView addComboList(String field, String format,
			List<? extends ComboItem> list, Object initValue) {
		return addComboList(field, format, list, initValue, null);
	}

	protected ComboView addComboList(String field, String format,
			List<? extends ComboItem> list, OnComboItemSelectedListener listener) {
		return addComboList(field, format, list, null, listener);
	}

	/**
	 * Returns the combo so the caller can keep working with it. The factory result is cast to both
	 * ComboView and View, so the factory must return an object of both types. No options are set.
	 */
	protected ComboView addComboList(String field, String format,
			List<? extends ComboItem> list, Object initValue,
			OnComboItemSelectedListener listener) {
		HashMap<String, Object> options = new HashMap<String, Object>();
		ComboView comboView = (ComboView) getViewFactory()
				.createComboListFormField(getContext(), currentRow, list,
						initValue, listener, getBindManager(), format, field,
						options);
		addToRow((View) comboView);

		return comboView;
	}

	protected void addBooleanField(String field) {
		addBooleanField(field, null, null, null);
	}

	protected void addBooleanField(String field,
			View.OnClickListener clickListener) {
		addBooleanField(field, null, null, clickListener);
	}

	protected void addBooleanField(String field, String text) {
		addBooleanField(field, text, null, null);
	}

	protected void addBooleanField(String field, String text,
			View.OnClickListener clickListener) {
		addBooleanField(field, text, null, clickListener);
	}

	protected void addBooleanField(String field, String text,
			Converter converter) {
		addBooleanField(field, text, converter, null);
	}

	protected void addBooleanField(String field, String text,
			Converter converter, View.OnClickListener clickListener) {
		// Fields added through this path start unchecked and have no checked-change listener.
		addBooleanField(field, text, false, converter, clickListener, null);
	}

	protected void addBooleanField(String field, String text, boolean isChecked,
			CompoundButton.OnCheckedChangeListener checkedChangeListener) {
		addBooleanField(field, text, isChecked, null, null,
				checkedChangeListener);
	}

	protected void addBooleanField(String field, String text, boolean isChecked,
			Converter converter, View.OnClickListener clickListener,
			CompoundButton.OnCheckedChangeListener checkedChangeListener) {
		HashMap<String, Object> options = new HashMap<String, Object>();
		if (text != null)
			options.put("text", text);
		// isChecked is always stored, unlike the optional text.
		options.put("isChecked", isChecked);

		addToRow(getViewFactory().createBooleanFormField(getContext(),
				currentRow, converter, getBindManager(), field, clickListener,
				checkedChangeListener, options));
	}

	/**
	 * A blank TextView that fills one column, used for padding rows.
	 */
	protected void addEmptySpace() {
		View empty = new TextView(getContext());
		empty.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addToRow(empty);
	}

	/**
	 * Pads the current row with blank views until it holds currentTable.columns views. For
	 * example, a 3-column table with one field gets two spacers, bringing the count to 3, so the
	 * next addToRow starts a new row. A full row, or a table with 0 columns, gets no padding.
	 */
	protected void breakRow() {
		while (currentTable.columns > currentRowColumn)
			addEmptySpace();
	}

	protected void createSingleFieldSection() {
		newSection();
		addSingleFieldTable();
	}

	protected void createSingleFieldSection(String sectionTitle) {
		newSection(sectionTitle);
		addSingleFieldTable();
	}

	protected void createDoubleFieldSection() {
		newSection();
		addDoubleFieldTable();
	}

	protected void createDoubleFieldSection(String sectionTitle) {
		newSection(sectionTitle);
		addDoubleFieldTable();
	}

	protected void createTripleFieldSection() {
		newSection();
		addTripleFieldTable();
	}

	protected void createTripleFieldSection(String sectionTitle) {
		newSection(sectionTitle);
		addTripleFieldTable();
	}

	protected void createQuadrupleFieldSection() {
		newSection();
		addQuadrupleFieldTable();
	}

	protected void createQuadrupleFieldSection(String sectionTitle) {
		newSection(sectionTitle);
		addQuadrupleFieldTable();
	}

	protected void createQuadrupleFieldSection(String sectionTitle,
			@ColorRes int colorRes) {
		newSection(sectionTitle);
		addQuadrupleFieldTable();
	}

	protected void createQuadrupleFieldSection(@ColorRes int colorRes) {
		newSection(colorRes);
		addQuadrupleFieldTable();
	}

	protected void createSimpleTableSection(int columns) {
		newSection();
		addSimpleTable(columns);
	}

	protected void createSimpleTableSection(int columns, String sectionTitle) {
		newSection(sectionTitle);
		addSimpleTable(columns);
	}

	/**
	 * Color 0 means no color resource, which newSection turns into a white background.
	 */
	protected void newSection() {
		newSection(null, 0);
	}

	protected void newSection(String sectionTitle) {
		newSection(sectionTitle, 0);
	}

	protected void newSection(@ColorRes int colorRes) {
		newSection(null, colorRes);
	}

	/**
	 * Starts a card and clears the table and row cursor, so a table must be added before any
	 * field. The previous table's last row is not padded here.
	 */
	protected void newSection(String sectionTitle, @ColorRes int colorRes) {

		// Lets create a new section.
		currentCard = (CardView) inflater.inflate(
				R.layout._fragment_base_form_cardview, rootContent, false);

		currentTable = null;
		currentRow = null;
		currentRowColumn = 0;

		GradientDrawable drawable = (GradientDrawable) getResources()
				.getDrawable(R.drawable.base_form_shape_padrao);
		// A colorRes of 0 selects white; any other value is resolved as a color resource.
		if (colorRes != 0)
			drawable.setColor(getResources().getColor(colorRes));
		else
			drawable.setColor(Color.WHITE);

		currentCard.setBackgroundDrawable(drawable);

		// The title label is added to rootContent before the card, so it appears above the card
		// rather than inside it.
		if (sectionTitle != null)
			addSectionLabel(sectionTitle);

		rootContent.addView(currentCard);
	}

	protected void addSingleFieldTable() {
		addSingleFieldTable(null, 0);
	}

	protected void addSingleFieldTable(String sectionTitle) {
		addSingleFieldTable(sectionTitle, 0);
	}

	protected void addSingleFieldTable(@ColorRes int colorRes) {
		addSingleFieldTable(null, colorRes);
	}

	protected void addSingleFieldTable(String sectionTitle,
			@ColorRes int colorRes) {
		// One-column table, appended to the current card's content container; a card from
		// newSection must already exist.
		newTable(1, R.layout._fragment_base_form_singlef_section, colorRes);
		((ViewGroup) currentCard
				.findViewById(R.id.fragment_base_form_cardview_content))
				.addView(currentTable.table);
	}

	protected void addDoubleFieldTable() {
		addDoubleFieldTable(null, 0);
	}

	protected void addDoubleFieldTable(String sectionTitle) {
		addDoubleFieldTable(sectionTitle, 0);
	}

	protected void addDoubleFieldTable(@ColorRes int colorRes) {
		addDoubleFieldTable(null, colorRes);
	}

	protected void addDoubleFieldTable(String sectionTitle,
			@ColorRes int colorRes) {
		// Same as the single-field table, but with two columns per row.
		newTable(2, R.layout._fragment_base_form_doublef_section, colorRes);
		((ViewGroup) currentCard
				.findViewById(R.id.fragment_base_form_cardview_content))
				.addView(currentTable.table);
	}

	protected void addTripleFieldTable() {
		addTripleFieldTable(null, 0);
	}

	protected void addTripleFieldTable(String sectionTitle) {
		addTripleFieldTable(sectionTitle, 0);
	}

	protected void addTripleFieldTable(@ColorRes int colorRes) {
		addTripleFieldTable(null, colorRes);
	}

	protected void addTripleFieldTable(String sectionTitle,
			@ColorRes int colorRes) {
		// Same pattern with three columns per row.
		newTable(3, R.layout._fragment_base_form_triplef_section, colorRes);
		((ViewGroup) currentCard
				.findViewById(R.id.fragment_base_form_cardview_content))
				.addView(currentTable.table);
	}

	protected void addQuadrupleFieldTable() {
		addQuadrupleFieldTable(null, 0);
	}

	protected void addQuadrupleFieldTable(@ColorRes int colorRes) {
		addQuadrupleFieldTable(null, colorRes);
	}

	protected void addQuadrupleFieldTable(String sectionTitle) {
		addQuadrupleFieldTable(sectionTitle, 0);
	}

	protected void addQuadrupleFieldTable(String sectionTitle,
			@ColorRes int colorRes) {
		// Same pattern with four columns per row.
		newTable(4, R.layout.fragmente_base_form_quadro_section, colorRes);
		((ViewGroup) currentCard
				.findViewById(R.id.fragment_base_form_cardview_content))
				.addView(currentTable.table);
	}

	protected void addSimpleTable(int columns) {
		addSimpleTable(columns, null);
	}

	protected void addSimpleTable(int columns, String sectionTitle) {
		addSimpleTable(columns, null, 0);
	}

	protected void addSimpleTable(int columns, @ColorRes int colorRes) {
		addSimpleTable(columns, null, colorRes);
	}

	protected void addSimpleTable(int columns, String sectionTitle,
			@ColorRes int colorRes) {
		// The layout must inflate to a TableLayout, because of the cast; every column is set to
		// stretch.
		newTable(columns, R.layout._fragment_base_form_table_section, colorRes);
		((TableLayout) currentTable.table).setStretchAllColumns(true);
		((ViewGroup) currentCard
				.findViewById(R.id.fragment_base_form_cardview_content))
				.addView(currentTable.table);
	}

	protected void addEmptyTable() {
		// Zero columns make addToRow's check 0 >= 0 always true, so each added view gets its own
		// row.
		newTable(0, R.layout._fragment_base_form_table_section, 0);
		((ViewGroup) currentCard
				.findViewById(R.id.fragment_base_form_cardview_content))
				.addView(currentTable.table);
	}

	/**
	 * Inflated with rootContent as parent for layout params and then added directly to
	 * rootContent.
	 */
	private void addSectionLabel(String sectionTitle) {
		TextView sectionLabel = (TextView) inflater.inflate(
				R.layout._fragment_base_form_section_label, rootContent, false);
		sectionLabel.setText(sectionTitle);
		rootContent.addView(sectionLabel);
	}

	/**
	 * Pairs a table's container view with the number of views each of its rows holds before
	 * addToRow starts a new row.
	 */
	public class FieldTable {
		int columns;
		ViewGroup table;
	}

	private void newTable(int columns, int layout, @ColorRes int colorRes) {
		// The last row of the previous table is padded so it stays aligned before the cursor moves
		// to the new table.
		if (currentTable != null)
			breakRow();

		currentTable = new FieldTable();
		currentTable.columns = columns;
		ViewGroup tableLayout = (ViewGroup) inflater.inflate(layout,
				rootContent, false);

		GradientDrawable drawable = (GradientDrawable) getResources()
				.getDrawable(R.drawable.base_form_shape_padrao);
		// Only a non-zero colorRes changes the shape's color; otherwise the drawable keeps its
		// own.
		if (colorRes != 0)
			drawable.setColor(getResources().getColor(colorRes));

		tableLayout.setBackgroundDrawable(drawable);
		currentTable.table = tableLayout;
		// The first row is created here, so currentRow is never null while a table is current.
		newRow();
	}

	/**
	 * Example with 2 columns: fields A and B fill row one (count 0 to 1 to 2); for field C the
	 * count 2 >= 2 triggers newRow, and C becomes the first view of row two with the count at 1.
	 */
	private void addToRow(View viewToAdd) {
		// If no columns are available in the current row, make a new row.
		if (currentRowColumn >= currentTable.columns)
			newRow();
		currentRow.addView(viewToAdd);
		currentRowColumn++;
	}

	/**
	 * Creates an empty full-width row, resets the column count, and appends the row to the current
	 * table.
	 */
	private void newRow() {
		currentRow = new TableRow(getContext());
		currentRow.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		currentRowColumn = 0;
		currentTable.table.addView(currentRow);
	}

	/**
	 * Affects saves started after this call.
	 */
	protected void setFormSaveLoadingTitle(@StringRes int title) {
		this.form_save_loading_title = title;
	}

	/**
	 * Must be called before onCreateView to take effect.
	 */
	public void setFormLayout(int formLayout) {
		this.formLayout = formLayout;
	}

	/**
	 * True once onReady has run.
	 */
	public boolean isReady() {
		return ready;
	}
}
