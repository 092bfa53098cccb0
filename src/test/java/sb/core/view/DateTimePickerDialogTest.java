/*
 * Opens a DateTimePickerDialog set to 15 Feb 2024 and records the date its listener receives when
 * OK is clicked. picker finds a NumberPicker by its position in the dialog's content, and escolher
 * sets a value as a user scroll would. The test checks OK with no change, and then after the day
 * picker is set to 29.
 */
package sb.core.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.NumberPicker;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import sb.core.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateTimePickerDialogTest {
	/**
	 * A fixed locale and pattern make the compared texts independent of the machine's settings.
	 */
	private final SimpleDateFormat dia = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
	private DateTimePickerDialog dialog;
	/**
	 * escolhida is set by the dialog's listener and stays null until OK is clicked.
	 */
	private Date escolhida;

	@Before
	public void abrir() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		dialog = new DateTimePickerDialog(activity, "Entrega");
		dialog.setDate(dia.parse("15/02/2024"));
		dialog.setOnValueSelectListener(value -> escolhida = value);
		dialog.show();
		// Idling lets the dialog finish building its pickers before the tests look them up.
		ShadowLooper.idleMainLooper();
	}

	/** Pickers in display order (_date_time_format: day, month, year). */
	private NumberPicker picker(int posicao) {
		return ((android.view.ViewGroup) dialog.findViewById(R.id.datetime_dialog_content)).getChildAt(posicao).findViewById(R.id.picker);
	}

	/** A value picked by the user (scrolling the picker notifies its listener). */
	private static void escolher(NumberPicker picker, int valor) throws Exception {
		// setValueInternal is private; passing true makes it notify the picker's value-change
		// listener, which the public setValue does not.
		Method setValueInternal = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		setValueInternal.setAccessible(true);
		setValueInternal.invoke(picker, valor, true);
	}

	private void ok() {
		dialog.findViewById(R.id.ok_btn).performClick();
	}

	@Test
	public void okReturnsThePickedDate() throws Exception {
		ok();
		assertEquals("15/02/2024", dia.format(escolhida));

		// setValue notifies no listener, so the test expects OK to read the pickers' current
		// values. 2024 is a leap year, so day 29 is valid in February.
		picker(0).setValue(29);
		ok();
		assertEquals("29/02/2024", dia.format(escolhida));
	}

}
