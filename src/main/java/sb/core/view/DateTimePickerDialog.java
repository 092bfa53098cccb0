/*
 * Modal dialog that lets the user pick a date, and optionally a time, with one NumberPicker per
 * enabled field, then hands the resulting Date to an OnValueSelectListener. The setters only store
 * the initial date, the enabled fields and the listeners. Dialog calls onCreate when the dialog is
 * first shown, and onCreate reads them, so they must be set before that. onCreate builds a picker
 * for each enabled field and orders them by where each token sits in the date-time format string
 * resource. It also wires the OK and cancel paths. Month and year changes go through
 * MaximumDayChangeListener so the day range follows the chosen month.
 */
package sb.core.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.core.R;

public class DateTimePickerDialog extends Dialog {

    public interface OnValueSelectListener {
        void onValueSelected(Date value);
    }

    /**
     * Year used whenever the year picker is off; 2016 is a leap year, so February 29 chosen
     * without a year stays valid instead of rolling into March.
     */
    private static final int CALENDAR_LEAP_YEAR = 2016;

    private OnValueSelectListener onValueSelectListener;
    /**
     * Initial value for the pickers; null makes them open on the current moment when onCreate
     * runs.
     */
    private Date date;
    /**
     * Records what was passed to setOnCancelListener so onCreate can tell whether to install its
     * own cancel routing.
     */
    private OnCancelListener onCancelListener;
    /**
     * Runs on the cancel button and, unless a cancel listener was registered, on any dialog
     * cancel; onCreate fills in a dismissing default when it is null.
     */
    private View.OnClickListener onCancelClickListener;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private Button okBtn;
    private Button cancelBtn;

    private TextView yearLabel;
    private TextView monthLabel;
    private TextView dayLabel;
    private TextView hourLabel;
    private TextView minuteLabel;

    /**
     * Day, month and year pickers are on by default; hour and minute appear only after
     * setPickersEnabled turns them on.
     */
    private boolean yearPickerEnabled = true;
    private boolean monthPickerEnabled = true;
    private boolean dayPickerEnabled = true;
    private boolean hourPickerEnabled;
    private boolean minutePickerEnabled;

    public DateTimePickerDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public DateTimePickerDialog(Context context, String title) {
        super(context, R.style.Dialog);
        setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View contentView = View.inflate(getContext(), R.layout.datetimepicker_dialog, null);

        ViewGroup contentViewGroup = (ViewGroup) contentView.findViewById(R.id.datetime_dialog_content);

        okBtn = (Button) contentView.findViewById(R.id.ok_btn);
        cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);

        // The month picker shows these labels for values 0 to length-1, which lines up with the
        // zero-based Calendar.MONTH only when the array has twelve entries.
        String[] months = getContext().getResources().getStringArray(R.array._months_abbreviated);
        Calendar calendar = Calendar.getInstance();
        // The tokens dd, MM, yyyy, HH and mm in this format decide which pickers reach the layout
        // and in what order; a picker whose token is absent is built but never added.
        String dateTimeFormat = getContext().getString(R.string._date_time_format);
        List<Integer> formatIndices = new ArrayList<>();
        Map<Integer, View> views = new HashMap<>();
        int index;
        calendar.setTime(date == null ? new Date() : date);

        addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (dayPickerEnabled) {

            View picker = createPickerView(contentViewGroup);

            dayPicker = (NumberPicker) picker.findViewById(R.id.picker);
            dayLabel = (TextView) picker.findViewById(R.id.picker_label);

            dayPicker.setMinValue(1);
            // The range starts at the initial month's length, e.g. 30 for a date in April;
            // MaximumDayChangeListener recomputes it later.
            dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
            dayLabel.setText(R.string._day);

            if (dateTimeFormat.contains("dd")) {
                index = dateTimeFormat.indexOf("dd");
                formatIndices.add(index);
                views.put(index, picker);
            }
        }

        if (monthPickerEnabled) {

            View picker = createPickerView(contentViewGroup);

            monthPicker = (NumberPicker) picker.findViewById(R.id.picker);
            monthLabel = (TextView) picker.findViewById(R.id.picker_label);

            monthPicker.setMinValue(0);
            monthPicker.setMaxValue(months.length - 1);
            monthPicker.setDisplayedValues(months);
            monthPicker.setValue(calendar.get(Calendar.MONTH));
            // The listener reads and resets dayPicker, so it is only attached when the day picker
            // exists.
            if (dayPickerEnabled) {
                monthPicker.setOnValueChangedListener(new MaximumDayChangeListener());
            }
            monthLabel.setText(R.string._month);

            // indexOf is case-sensitive: MM marks the month here, while mm below marks the minute.
            if (dateTimeFormat.contains("MM")) {
                index = dateTimeFormat.indexOf("MM");
                formatIndices.add(index);
                views.put(index, picker);
            }
        }

        if (yearPickerEnabled) {

            View picker = createPickerView(contentViewGroup);

            yearPicker = (NumberPicker) picker.findViewById(R.id.picker);
            yearLabel = (TextView) picker.findViewById(R.id.picker_label);

            // Offers 100 years either side of the initial year, e.g. 1900 to 2100 when the initial
            // year is 2000.
            yearPicker.setMinValue(calendar.get(Calendar.YEAR) - 100);
            yearPicker.setMaxValue(calendar.get(Calendar.YEAR) + 100);
            yearPicker.setValue(calendar.get(Calendar.YEAR));
            if (dayPickerEnabled) {
                yearPicker.setOnValueChangedListener(new MaximumDayChangeListener());
            }
            yearLabel.setText(R.string._year);

            if (dateTimeFormat.contains("yyyy")) {
                index = dateTimeFormat.indexOf("yyyy");
                formatIndices.add(index);
                views.put(index, picker);
            }
        }

        if (hourPickerEnabled) {

            View picker = createPickerView(contentViewGroup);

            hourPicker = (NumberPicker) picker.findViewById(R.id.picker);
            hourLabel = (TextView) picker.findViewById(R.id.picker_label);

            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            // HOUR_OF_DAY covers 0 to 23, so no AM/PM field is involved.
            hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
            hourLabel.setText(getContext().getString(R.string._hour));

            if (dateTimeFormat.contains("HH")) {
                index = dateTimeFormat.indexOf("HH");
                formatIndices.add(index);
                views.put(index, picker);
            }
        }

        if (minutePickerEnabled) {

            View picker = createPickerView(contentViewGroup);

            minutePicker = (NumberPicker) picker.findViewById(R.id.picker);
            minuteLabel = (TextView) picker.findViewById(R.id.picker_label);

            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(59);
            minutePicker.setValue(calendar.get(Calendar.MINUTE));
            minuteLabel.setText(R.string._minute);

            if (dateTimeFormat.contains("mm")) {
                index = dateTimeFormat.indexOf("mm");
                formatIndices.add(index);
                views.put(index, picker);
            }
        }

        // Sorting the token positions lays the pickers out in format order. For example,
        // dd/MM/yyyy HH:mm gives positions 0, 3, 6, 11 and 14, which yields day, month, year,
        // hour, minute, while MM/dd/yyyy would put the month first.
        Collections.sort(formatIndices);

        for (int formatIndex : formatIndices) {
            contentViewGroup.addView(views.get(formatIndex));
        }

        // The default cancel action only closes the dialog; setOnCancelClickListener can replace
        // it before onCreate.
        if (onCancelClickListener == null) {
            // Apply default
            onCancelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        }

        cancelBtn.setText(getContext().getString(R.string._cancel));
        cancelBtn.setOnClickListener(onCancelClickListener);
        okBtn.setText(getContext().getString(R.string._ok));

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The result starts from the current time, so any field without an enabled picker
                // keeps its current value; by default those are hour and minute.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                // Pinning the day to 1 keeps an unpicked day valid: if today is the 31st and the
                // day picker is off, choosing February gives February 1 rather than rolling into
                // March.
                calendar.set(Calendar.DAY_OF_MONTH, 1);

                if (yearPickerEnabled) {
                    calendar.set(Calendar.YEAR, yearPicker.getValue());
                }

                else {
                    calendar.set(Calendar.YEAR, CALENDAR_LEAP_YEAR);
                }

                if (monthPickerEnabled) {
                    calendar.set(Calendar.MONTH, monthPicker.getValue());
                }

                else {
                    // With no month picker the month defaults to January.
                    calendar.set(Calendar.MONTH, 0);
                }

                if (dayPickerEnabled) {
                    calendar.set(Calendar.DAY_OF_MONTH, dayPicker.getValue());
                }

                if (hourPickerEnabled) {
                    calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
                }

                if (minutePickerEnabled) {
                    calendar.set(Calendar.MINUTE, minutePicker.getValue());
                }

                // show() refuses to open the dialog without this listener.
                onValueSelectListener.onValueSelected(calendar.getTime());
            }
        });

        // With no cancel listener registered, cancelling the dialog, e.g. by back press, runs the
        // same action as the cancel button, with a null view argument.
        if (onCancelListener == null) {
            setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    onCancelClickListener.onClick(null);
                }
            });
        }
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        super.setOnCancelListener(listener);
    }

    /**
     * Only takes effect if called before the dialog is first shown, because onCreate decides from
     * these flags which pickers to build.
     */
    public void setPickersEnabled(boolean year, boolean month, boolean day, boolean hour, boolean minute) {
        yearPickerEnabled = year;
        monthPickerEnabled = month;
        dayPickerEnabled = day;
        hourPickerEnabled = hour;
        minutePickerEnabled = minute;
    }

    /**
     * Throws IllegalStateException when no OnValueSelectListener is set, since the OK handler
     * calls it without a check.
     */
    public void show() {
        if (onValueSelectListener == null) {
            throw new IllegalStateException("You should set 'onValueSelectListener' before calling 'show()'.");
        }
        super.show();
    }

    /**
     * Only affects the pickers when called before onCreate builds them.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public void setOnValueSelectListener(OnValueSelectListener onValueSelectListener) {
        this.onValueSelectListener = onValueSelectListener;
    }

    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    /**
     * The parent supplies layout parameters, but the view is not attached; onCreate attaches the
     * views later in format order.
     */
    private View createPickerView(ViewGroup parent) {

        return getLayoutInflater().inflate(
            R.layout.item_picker_datetimepicker_dialog, parent, false);
    }

    /**
     * Recomputes the day picker's maximum after a month or year change, using January or 2016 for
     * whichever of those pickers is off.
     */
    private class MaximumDayChangeListener implements NumberPicker.OnValueChangeListener {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // The day is set to 1 so that getActualMaximum measures the chosen month. Without it,
            // if today is the 31st and February of 2015 is chosen, February 31 would roll into
            // March and report 31 instead of 28.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, monthPickerEnabled ? monthPicker.getValue() : 0);
            calendar.set(Calendar.YEAR, yearPickerEnabled ? yearPicker.getValue() : CALENDAR_LEAP_YEAR);

            // Moving the selection to 1 before changing the range keeps the value inside any new,
            // smaller maximum.
            dayPicker.setValue(1);
            dayPicker.setDisplayedValues(null);
            dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }
}
