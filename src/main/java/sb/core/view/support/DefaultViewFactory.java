package sb.core.view.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import androidx.annotation.RequiresApi;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.evraro.BindManager;
import net.sf.evraro.Converter;
import net.sf.evraro.converters.BooleanConverter;
import net.sf.evraro.converters.DoubleConverter;
import net.sf.evraro.converters.IntegerConverter;

import sb.core.R;
import sb.core.foundation.SBApplication;
import sb.core.view.ComboItem;
import sb.core.view.ComboView;
import sb.core.view.DateTimePickerDialog;
import sb.core.view.OnComboItemSelectedListener;
import sb.core.view.ViewFactory;
import sb.core.view.util.SBSpinner;

/**
 * Factory for standard android GUI-Elements.
 */
public class DefaultViewFactory implements ViewFactory {

    /**
     * Create a [FloatingActionButton]
     *
     * @param context      The current [Context].
     * @param formFragment The fragment, the created form-field will get added to.
     * @param params       A [Map] of parameter for the field (optional key "color").
     * @return An inflated and configured [FloatingActionButton].
     */
    @Override
    public FloatingActionButton createFloatingActionButton(Context context,
                                                           ViewGroup formFragment,
                                                           Map<String, Object> params) {
        // params must not be null here or in any other method of this factory, since each one
        // calls containsKey on it.
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // formFragment is passed only for its layout params; attachToRoot is false, so the caller
        // adds the returned view itself. The root of _fab must be a FloatingActionButton or the
        // cast fails.
        final FloatingActionButton fab = (FloatingActionButton) layoutInflater.inflate(
                R.layout._fab, formFragment, false);

        // Check params.
        if (params.containsKey("color")) {
            // The value must be an Integer color int such as 0xFFFF0000. A key mapped to null
            // throws on unboxing, and any other type throws ClassCastException.
            final int color = (Integer) params.get("color");

            // valueOf yields one color for every state, so pressed and disabled states share this
            // tint.
            fab.setBackgroundTintList(ColorStateList.valueOf(color));
        }

        // Return the configured fab.
        return fab;
    }

    /**
     * Creates a single [TextInputLayout], displaying an [AutoCompleteTextView].
     *
     * @param context        The current [Context].
     * @param formFragment   The fragment, the created form-field will get added to.
     * @param bindManager    The bind manager for the formField to be created.
     * @param bindAddress    The bind address for the field to be created.
     * @param translateItems A [List] of items, to provide suggestions for.
     * @param adapter        The used [ArrayAdapter] for the array of the autocomplete-text-view.
     * @param params         A [Map] of param for the [TextInputLayout].
     * @param selectListener A item-click listener (optional).
     * @return A inflated and configured single form-view.
     */
    @Override
    public View createAutoCompleteFormField(Context context,
                                            ViewGroup formFragment,
                                            BindManager bindManager,
                                            String bindAddress,
                                            List<? extends Object> translateItems,
                                            ArrayAdapter adapter,
                                            Map<String, Object> params,
                                            AdapterView.OnItemClickListener selectListener) {
        // Inflate form-view.
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout root must be a TextInputLayout that holds an AutoCompleteTextView with id
        // autocomplete.
        final TextInputLayout formView = (TextInputLayout) layoutInflater.inflate(
                R.layout._fragment_base_form_autocomplete, formFragment, false);
        final AutoCompleteTextView innerEditText = (AutoCompleteTextView) formView.findViewById(
                R.id.autocomplete);

        // Check params.
        final String hint;
        if (params.containsKey("hint")) {
            // String.valueOf turns a key mapped to null into the hint text "null"; leaving the key
            // out gives an empty hint.
            hint = String.valueOf(params.get("hint"));
        }
        else {
            hint ="";
        }

        // If not set, create the array-adapter.
        if (adapter == null) {
            // This adapter is built only when the caller passes none. It shows each item's
            // toString() in a one-line dropdown.
            adapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line,
                    translateItems);
        }

        // Configure the autocomplete text field.
        innerEditText.setThreshold(3);
        // With the threshold of 3 set just above, suggestions appear only after three typed
        // characters, not on focus.
        innerEditText.setSingleLine();
        // Here the hint goes on the inner view, while the other text fields set it on the
        // TextInputLayout.
        innerEditText.setHint(hint);
        innerEditText.setAdapter(adapter);
        if (selectListener != null) {
            // Without a listener, picking a suggestion only fills in its text.
            innerEditText.setOnItemClickListener(selectListener);
        }

        // If set, bind the value to the root-view.
        if (bindAddress != null) {
            // The inner AutoCompleteTextView is bound, not the returned layout. bindManager is
            // used only when bindAddress is set, so it may be null for an unbound field.
            bindManager.bind(bindAddress, innerEditText, null);
        }

        // The wrapper layout is returned, and the caller attaches it to formFragment.
        return formView;
    }

    /**
     * Create a String-Field.
     *
     * @param context        The current [Context].
     * @param formFragment   The fragment, the created form-field will get added to.
     * @param converter      A converter for the field to be created (optional).
     * @param bindManager    The bind manager for the formField to be created.
     * @param bindAddress    The bind address for the field to be created.
     * @param params         A [Map] of param for the form-field to be created.
     * @return A inflated and configured single form-view.
     */
    @Override
    public View createStringFormField(Context context,
                                      ViewGroup formFragment,
                                      Converter converter,
                                      BindManager bindManager,
                                      String bindAddress,
                                      Map<String, Object> params) {
        // Inflate form-view.
        final LayoutInflater inflater = LayoutInflater.from(context);
        TextInputLayout formView = (TextInputLayout) inflater.inflate(R.layout._fragment_base_form_edittext,
                formFragment, false);
        EditText innerEditText = (EditText) formView.findViewById(R.id.inner_edittext);

        // Check params.
        final String hint;
        if (params.containsKey("hint")) {
            hint = String.valueOf(params.get("hint"));
        }
        else {
            hint = "";
        }
        // Check params.
        Integer inputType = null;
        if (params.containsKey("inputType")) {
            // This must be an Integer of InputType flags. It replaces the TYPE_CLASS_TEXT default
            // set below, and is itself replaced when multiline applies.
            inputType = (Integer) params.get("inputType");
        }
        if (params.containsKey("mask")) {
            // The mask is read but not applied.
            final String mask = String.valueOf(params.get("mask"));
        }

        // Configure the text field.
        innerEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        formView.setHint(hint);
        if (inputType != null) {
            innerEditText.setInputType(inputType);
        }

        // Check params for multiline field.
        if (params.containsKey("multiline")) {
            // This must be an Integer line count. Null, 0 or 1 leave a single-line field; for
            // example, 4 gives a field four lines tall.
            final Integer multiline = (Integer) params.get("multiline");
            if ((multiline != null) && (multiline > 1)) {
                innerEditText.setLines(multiline);
                // Text starts in the top-start corner instead of being vertically centred.
                innerEditText.setGravity(Gravity.TOP | Gravity.START);
                innerEditText.setVerticalScrollBarEnabled(true);
                // Long lines wrap instead of scrolling sideways.
                innerEditText.setHorizontallyScrolling(false);
                // This overwrites any inputType from params, so multiline fields always use
                // sentence-capitalised multi-line text.
                innerEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                // setLines only fixes the height; leaving single-line mode lets the text hold line
                // breaks.
                innerEditText.setSingleLine(false);

                // Make the textfield scrollable
                innerEditText.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
                innerEditText.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            }
        }

        // If set, bind the value to the root-view.
        if (bindAddress != null) {
            // The converter is passed through as given and may be null. Unlike the numeric fields,
            // there is no default.
            bindManager.bind(bindAddress, innerEditText, false, converter);
        }

        return formView;
    }

    /**
     * Create a Integer-Field.
     *
     * @param context     The current [Context].
     * @param formFragment   The fragment, the created form-field will get added to.
     * @param converter   A converter for the field to be created (optional).
     * @param bindManager The bind manager for the formField to be created.
     * @param bindAddress The bind address for the field to be created.
     * @param params      A [Map] of param for the form-field to be created.
     * @return A inflated and configured single form-view.
     */
    @Override
    public View createIntegerFormField(Context context,
                                       ViewGroup formFragment,
                                       Converter converter,
                                       BindManager bindManager,
                                       String bindAddress,
                                       Map<String, Object> params) {
        // Inflate form-view.
        final LayoutInflater inflater = LayoutInflater.from(context);
        TextInputLayout formView = (TextInputLayout) inflater.inflate(R.layout._fragment_base_form_edittext,
                formFragment, false);
        EditText innerEditText = (EditText) formView.findViewById(R.id.inner_edittext);

        // Check params.
        final String hint;
        if (params.containsKey("hint")) {
            hint = String.valueOf(params.get("hint"));
        }
        else {
            hint = "";
        }

        // Configure the text field.
        innerEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        formView.setHint(hint);
        if (converter == null) {
            // The default applies only when the caller gives no converter; a supplied one is used
            // unchanged.
            converter = new IntegerConverter();
        }

        // If set, bind the value to the root-view.
        if (bindAddress != null) {
            bindManager.bind(bindAddress, innerEditText, false, converter);
        }

        return formView;
    }

    /**
     * Create a Real-Field.
     *
     * @param context     The current [Context].
     * @param formFragment   The fragment, the created form-field will get added to.
     * @param converter   A converter for the field to be created (optional).
     * @param bindManager The bind manager for the formField to be created.
     * @param bindAddress The bind address for the field to be created.
     * @param params      A [Map] of param for the form-field to be created.
     * @return A inflated and configured single form-view.
     */
    @Override
    public View createRealFormField(Context context,
                                    ViewGroup formFragment,
                                    Converter converter,
                                    BindManager bindManager,
                                    String bindAddress,
                                    Map<String, Object> params) {
        // Inflate form-view.
        final LayoutInflater inflater = LayoutInflater.from(context);
        TextInputLayout formView = (TextInputLayout) inflater.inflate(R.layout._fragment_base_form_edittext,
                formFragment, false);
        EditText innerEditText = (EditText) formView.findViewById(R.id.inner_edittext);

        // Check params.
        final String hint;
        if (params.containsKey("hint")) {
            hint = String.valueOf(params.get("hint"));
        }
        else {
            hint = "";
        }

        // Configure the text field.
        innerEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        formView.setHint(hint);
        if (converter == null) {
            // Values default to doubles; the decimal flag set above lets the keyboard offer a
            // decimal separator.
            converter = new DoubleConverter();
        }

        // If set, bind the value to the root-view.
        if (bindAddress != null) {
            bindManager.bind(bindAddress, innerEditText, false, converter);
        }

        return formView;
    }

    /**
     * Create a Boolean-Field.
     *
     * @param context          The current [Context].
     * @param formFragment     The fragment, the created form-field will get added to.
     * @param converter        A converter for the field to be created (optional).
     * @param bindManager      The bind manager for the formField to be created.
     * @param bindAddress      The bind address for the field to be created.
     * @param clickListener    The clicklistener for the displayed view.
     * @param propertyListener The on-property-changed listener for the displayed view.
     * @param params           A [Map] of param for the form-field to be created.
     * @return A inflated and configured single form-view.
     */
    @Override
    @SuppressLint("ResourceAsColor")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View createBooleanFormField(Context context,
                                       ViewGroup formFragment,
                                       Converter converter,
                                       BindManager bindManager,
                                       String bindAddress,
                                       View.OnClickListener clickListener,
                                       CompoundButton.OnCheckedChangeListener propertyListener,
                                       Map<String, Object> params) {
        // Determine form-view type.
        final LayoutInflater inflater = LayoutInflater.from(context);
        CompoundButton formView;

        // Check which kind of view to return.
        if (propertyListener == null) {
            // With no propertyListener, a checkbox is used only when clickListener is null too.
            // Giving a click listener turns the field into a switch.
            formView = (CompoundButton) inflater.inflate((clickListener == null)
                            ? (R.layout._fragment_base_form_checkbox)
                            : (R.layout._fragment_base_form_switch),
                    formFragment, false);
        }
        else {
            // A propertyListener always gets a switch, whatever clickListener is.
            formView = (CompoundButton) inflater.inflate(R.layout._fragment_base_form_switch,
                    formFragment, false);
        }

        // Check params.
        if (params.containsKey("text")) {
            formView.setText(String.valueOf(params.get("text")));
        }

        // Bind the view if necessary.
        if (bindAddress != null) {
            // When bound, the clickListener goes to the bind manager instead of straight to the
            // view, and values pass through a new BooleanConverter.
            bindManager.bind(bindAddress, formView, clickListener, new BooleanConverter());
        }
        // The listener is set directly only on unbound views, so it is attached exactly one way.
        if ((clickListener != null) && (bindAddress == null)) {
            formView.setOnClickListener(clickListener);
        }

        // Check params and configure the view for the propertyListener.
        if ((propertyListener != null) && (params.containsKey("isChecked"))) {
            // The listener is attached before setChecked, so it also receives the initial state
            // when that differs from the layout's. Without an isChecked entry, the
            // propertyListener is never attached and only selects the switch layout.
            formView.setOnCheckedChangeListener(propertyListener);
            // isChecked must be a Boolean; a key mapped to null throws on unboxing.
            formView.setChecked((Boolean) params.get("isChecked"));
        }

        return formView;
    }

    /**
     * Create a Label-Field.
     *
     * @param context      The current [Context].
     * @param formFragment The fragment, the created form-field will get added to.
     * @param converter    A converter for the field to be created (optional).
     * @param bindManager  The bind manager for the formField to be created.
     * @param bindAddress  The bind address for the field to be created (maybe null).
     * @param labelAddress The label address for the value, to be displayed
     * @param params       A [Map] of param for the form-field to be created.
     * @return A inflated and configured single form-view.
     */
    @Override
    public View createLabelFormField(Context context,
                                     ViewGroup formFragment,
                                     Converter converter,
                                     BindManager bindManager,
                                     String bindAddress,
                                     String labelAddress,
                                     Map<String, Object> params) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final TextView formView = (TextView) inflater.inflate(R.layout._fragment_base_form_textview,
                formFragment, false);

        // Check params for gravity.
        if (params.containsKey("gravity")) {
            // This must be an Integer of Gravity flags, e.g. Gravity.END |
            // Gravity.CENTER_VERTICAL.
            final int gravity = (Integer) params.get("gravity");
            formView.setGravity(gravity);
        }
        else {
            formView.setGravity(Gravity.CENTER_VERTICAL);
        }

        // Check params to set static text or use the binding address and form view.
        if (labelAddress == null) {
            // On the static text path no binding is made, so bindManager may be null. The value
            // must be a CharSequence, and a missing key gives an empty label.
            final CharSequence staticText = (params.containsKey("text"))
                    ? ((CharSequence) params.get("text"))
                    : "";
            formView.setText(staticText);
        }
        else {
            // bindAddress may be null here; both addresses go to the bind manager as given.
            bindManager.bind(labelAddress, bindAddress, formView, converter);
        }

        // The label width is capped at 10 ems for both static and bound text.
        formView.setMaxEms(10);

        // Return the formView for later use.
        return formView;
    }

    /**
     * Create a Date-Field.
     *
     * @param context     The current [Context].
     * @param formFragment   The fragment, the created form-field will get added to.
     * @param bindManager The bind manager for the formField to be created.
     * @param bindAddress The address to bind a eventual callback to.
     * @param params      A [Map] of param for the form-field to be created.
     * @return A inflated and configured single form-view.
     */
    @Override
    public View createDateFormField(final Context context,
                                    ViewGroup formFragment,
                                    final BindManager bindManager,
                                    final String bindAddress,
                                    Map<String, Object> params) {
        // Inflate form-view.
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // formView is the wrapper, not the button. The layout must hold a Button with id
        // default_form_button.
        final View formView = layoutInflater.inflate(R.layout._fragment_base_form_button, formFragment,
                false);
        final Button formsubmitButton = (Button) formView.findViewById(R.id.default_form_button);

        // Check params.
        final String hint;
        if (params.containsKey("hint")) {
            hint = String.valueOf(params.get("hint"));
        }
        else {
            // The hint is null rather than empty, so without a hint key the button keeps any hint
            // from its layout.
            hint = null;
        }

        // Configure the button.
        formsubmitButton.setTypeface(null, Typeface.BOLD);
        if (hint != null) {
            formsubmitButton.setHint(hint);
        }

        // Bind the view with the provided address.
        bindManager.bind(bindAddress, formsubmitButton, new View.OnClickListener() {
            // Binding here is unconditional, so bindManager and bindAddress are always required.
            // Each click opens a fresh dialog.
            @Override
            public void onClick(View view) {
                // Only the year, month and day pickers are enabled, and the result is written as a
                // String in _date_format.
                showDateTimeDialog(context, bindManager, bindAddress, R.string._dateselection,
                        R.string._date_format, true, true, true, false, false);
            }
        });

        return formView;
    }

    /**
     * Create a Time-Field.
     *
     * @param context     The current [Context].
     * @param formFragment   The fragment, the created form-field will get added to.
     * @param bindManager The bind manager for the formField to be created.
     * @param bindAddress The address to bind a eventual callback to.
     * @param params      A [Map] of param for the form-field to be created.
     * @return A inflated and configured single form-view.
     */
    @Override
    public View createTimeFormField(final Context context,
                                    ViewGroup formFragment,
                                    final BindManager bindManager,
                                    final String bindAddress,
                                    Map<String, Object> params) {
        // Inflate form-view.
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View formView = layoutInflater.inflate(R.layout._fragment_base_form_button, formFragment,
                false);
        final Button formsubmitButton = (Button) formView.findViewById(R.id.default_form_button);

        // Check params.
        final String hint;
        if (params.containsKey("hint")) {
            hint = String.valueOf(params.get("hint"));
        }
        else {
            hint = null;
        }

        // Configure the button.
        formsubmitButton.setTypeface(null, Typeface.BOLD);
        if (hint != null) {
            formsubmitButton.setHint(hint);
        }

        // Bind the view with the provided address.
        bindManager.bind(bindAddress, formsubmitButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the hour and minute pickers are enabled, and the result is written in
                // _time_format.
                showDateTimeDialog(context, bindManager, bindAddress, R.string._timeselection,
                        R.string._time_format, false, false, false, true, true);
            }
        });

        return formView;
    }

    /**
     * Create a DateTime-Field.
     *
     * @param context     The current [Context].
     * @param formFragment   The fragment, the created form-field will get added to.
     * @param bindManager The BindManager to be used.
     * @param bindAddress The address to bind a eventual callback to.
     * @param params      A [Map] of param for the form-field to be created.
     * @return A inflated and configured single form-view.
     */
    @Override
    public View createDateTimeFormField(final Context context,
                                        ViewGroup formFragment,
                                        final BindManager bindManager,
                                        final String bindAddress,
                                        Map<String, Object> params) {
        // Inflate form-view.
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View formView = layoutInflater.inflate(R.layout._fragment_base_form_button, formFragment,
                false);
        final Button formsubmitButton = (Button) formView.findViewById(R.id.default_form_button);

        // Check params.
        final String hint;
        if (params.containsKey("hint")) {
            hint = String.valueOf(params.get("hint"));
        }
        else {
            hint = null;
        }

        // Configure the button.
        formsubmitButton.setTypeface(null, Typeface.BOLD);
        if (hint != null) {
            formsubmitButton.setHint(hint);
        }

        // Bind the view with the provided address.
        bindManager.bind(bindAddress, formsubmitButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All five pickers are enabled, and the result is written in _date_time_format.
                showDateTimeDialog(context, bindManager, bindAddress, R.string._datetimeselection,
                        R.string._date_time_format, true, true, true, true, true);
            }
        });

        return formView;
    }

    /**
     * A form-field with a list of [sb.core.view.ComboItem].
     * <p>
     * This implementation returns a [SBSpinner].
     *
     * @param context        The current [Context].
     * @param formFragment   The fragment, the created form-field will get added to.
     * @param items          A completely inflated [List] of [sb.core.view.ComboItem]s provided.
     * @param selectedId     Id of a initially selected item.
     * @param selectListener A listener to the combo-view returned.
     * @param bindManager    The bind manager for the formField to be created.
     * @param listBindAddress   The bind address for the adapter.
     * @param valueBindAddress The bind address for value to be selected, may be null, then
     *                       nothing gets bound.
     * @param params         A [Map] of param for the form-field to be created (not used in this impl.)
     * @return A inflated and configured single form-view.
     */
    @Override
    public <T extends View & ComboView> T createComboListFormField(Context context,
                                                                   ViewGroup formFragment,
                                                                   List<? extends ComboItem> items,
                                                                   Object selectedId,
                                                                   OnComboItemSelectedListener selectListener,
                                                                   BindManager bindManager,
                                                                   String listBindAddress,
                                                                   String valueBindAddress,
                                                                   Map<String, Object> params) {
        // Inflate form-view and configure it with the provided list of items.
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final SBSpinner spinner = (SBSpinner) layoutInflater.inflate(R.layout._fragment_base_form_spinner,
                formFragment, false);
        // The items are set before binding and before the initial selection. The listener is
        // attached last, after that selection is made.
        spinner.setItemList(items);

        // Bind the view with the corresponding address (if not null).
        if (valueBindAddress != null) {
            // Binding happens only when valueBindAddress is set; a listBindAddress alone binds
            // nothing. _spinner_item draws the closed spinner and the platform layout draws the
            // dropdown rows. "item" and "item.id" are the paths handed to the bind manager.
            bindManager.bind(valueBindAddress, listBindAddress, spinner, R.layout._spinner_item,
                    android.R.layout.simple_spinner_dropdown_item, items, "item", "item.id");
        }

        // If initial selected id is set, try to set it as the selected item of the spinner.
        if (selectedId != null) {
            // This is applied after the binding, so it is the last selection made before
            // returning.
            spinner.setSelectedId(selectedId);
        }

        // Attach the listener to the spinner if any provided.
        if (selectListener != null) {
            spinner.setOnComboItemSelectedListener(selectListener);
        }

        // This is an unchecked cast. The caller's T must be a type SBSpinner satisfies, otherwise
        // a ClassCastException appears at the call site.
        return (T) spinner;
    }

    /**
     * Show the date-time dialog and write the selected value, formatted, to the bind address.
     */
    private void showDateTimeDialog(final Context context,
                                    final BindManager bindManager,
                                    final String bindAddress,
                                    final int dialogTitle,
                                    final int returnStringFormatId,
                                    final boolean year,
                                    final boolean month,
                                    final boolean day,
                                    final boolean hour,
                                    final boolean minute) {
        // Instantiate dialog view.
        final DateTimePickerDialog dialog = new DateTimePickerDialog(context,
                context.getResources().getString(dialogTitle));
        // Dependencies are injected before the dialog is configured and shown.
        SBApplication.injectDependencies(dialog);

        // Configure dialog.
        dialog.setPickersEnabled(year, month, day, hour, minute);
        dialog.setOnValueSelectListener(new DateTimePickerDialog.OnValueSelectListener() {
            @Override
            public void onValueSelected(Date value) {
                // The locale is fixed to Locale.GERMAN, so month and day names in the pattern come
                // out in German whatever the device locale. The bound value is the formatted
                // String, not the Date. If formatting or setValue throws, dismiss is skipped and
                // the dialog stays open.
                try {
                    // Bind the value to the view.
                    bindManager.setValue(bindAddress, new SimpleDateFormat(
                            context.getResources().getString(returnStringFormatId),
                            Locale.GERMAN).format(value));

                    // Dismiss the dialog view.
                    dialog.dismiss();

                    // Refresh bindings.
                    bindManager.refresh();
                } catch (Exception e) {
                    // Failures are only printed to stderr; nothing is rethrown to the dialog.
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Only EditText and Button views get the error, including CompoundButton subclasses such as
     * the checkbox and switch fields. A TextInputLayout returned by this factory is left
     * unchanged. A null error clears an existing one.
     */
    @Override
    public void handleFormFieldValidation(Context context,
                                          ViewGroup formFragment,
                                          View formView,
                                          String bindAddress,
                                          Object value,
                                          String error) {
        // No view is both an EditText and a Button, so at most one branch runs.
        if (formView instanceof EditText) {
            ((EditText) formView).setError(error);
        }
        if (formView instanceof Button) {
            ((Button) formView).setError(error);
        }
    }
}
