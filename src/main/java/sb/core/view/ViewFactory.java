/*
 * Declares the contract for building Android form widgets: a floating action button plus one
 * creator per kind of field (combo, date, date-time, time, label, string, real, integer,
 * auto-complete, boolean), and a hook that reports validation messages on a field that already
 * exists. Every field creator gets a Context, a parent ViewGroup, a BindManager, a prefix and a
 * free-form args map, so a caller can build a whole bound form through one implementation.
 */
package sb.core.view;

import android.content.Context;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import java.util.List;
import java.util.Map;

import net.sf.evraro.BindManager;
import net.sf.evraro.Converter;

public interface ViewFactory {

    /**
     * Unlike the field creators, takes no BindManager or prefix; the button is built from the
     * context, the parent view and the args map alone.
     */
    FloatingActionButton createFloatingActionButton(Context context, ViewGroup view, Map<String, Object> args);

    <T extends View & ComboView> T createComboListFormField(Context context, ViewGroup layout, List<? extends ComboItem> comboList, Object selection, OnComboItemSelectedListener comboListener, BindManager bindManager, String prefix, String label, Map<String, Object> args);
    /**
     * Date, date-time and time fields share one signature and, unlike the text and number fields
     * below, are given no Converter.
     */
    View createDateFormField(Context context, ViewGroup layout, BindManager bindManager, String prefix, Map<String, Object> args);
    View createDateTimeFormField(Context context, ViewGroup layout, BindManager bindManager, String prefix, Map<String, Object> args);
    View createTimeFormField(Context context, ViewGroup layout, BindManager bindManager, String prefix, Map<String, Object> args);
    /**
     * The only creator that takes a suffix besides the prefix.
     */
    View createLabelFormField(Context context, ViewGroup layout, Converter converter, BindManager bindManager, String prefix, String suffix, Map<String, Object> args);
    View createStringFormField(Context context, ViewGroup layout, Converter converter, BindManager bindManager, String prefix, Map<String, Object> args);
    View createRealFormField(Context context, ViewGroup layout, Converter converter, BindManager bindManager, String prefix, Map<String, Object> args);
    View createIntegerFormField(Context context, ViewGroup layout, Converter converter, BindManager bindManager, String prefix, Map<String, Object> args);
    /**
     * The only creator handed its own dataset and ArrayAdapter, plus an item-click listener that
     * comes after the args map.
     */
    View createAutoCompleteFormField(Context context, ViewGroup layout, BindManager bindManager, String prefix, final List<? extends Object> dataset, final ArrayAdapter adapter, Map<String, Object> args, AdapterView.OnItemClickListener listener);
    /**
     * Takes both a click listener and a checked-change listener, so a caller can react to either
     * event on the boolean widget.
     */
    View createBooleanFormField(Context context, ViewGroup layout, Converter converter, BindManager bindManager, String prefix, View.OnClickListener onclick, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, Map<String, Object> args);

    /**
     * Works on a field already created; the message is typed as Object, and key and requiredType
     * are passed as plain strings.
     */
    void handleFormFieldValidation(Context context, ViewGroup layout, View field, String key, Object message, String requiredType);
}
