/*
 * Opens CalendarDateEditor with a date in February 2024 and checks its grid of day cells, where
 * rows are weeks starting on Sunday and the first row starts with days of the previous month.
 * Touching 29 Feb, then a January cell, then the positive button must finish with RESULT_OK and 29
 * Feb 2024 in the result's date extra.
 */
package sb.core.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sb.core.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarDateEditorTest {

	@Test
	public void oDiaTocadoDoMesVoltaComoADataEscolhida() {
		Date inicio = new GregorianCalendar(2024, Calendar.FEBRUARY, 10).getTime();
		// The Date is passed as a Serializable extra under "date" and selects the month that is
		// shown.
		CalendarDateEditor editor = Robolectric.buildActivity(CalendarDateEditor.class, new Intent().putExtra("date", inicio)).setup().get();
		TableLayout calendario = editor.findViewById(R.id.calendario);

		// 1 Feb 2024 is a Thursday: the first week starts with Sunday 28 Jan
		TableRow primeira = (TableRow) calendario.getChildAt(0);
		assertEquals("28", ((TextView) primeira.getChildAt(0)).getText().toString());
		assertEquals("1", ((TextView) primeira.getChildAt(4)).getText().toString());
		// The first row starts Sunday 28 Jan, so the fifth row starts Sunday 25 Feb and its cell
		// at index 4, a Thursday, is 29.
		TableRow quinta = (TableRow) calendario.getChildAt(4);
		assertEquals("29", ((TextView) quinta.getChildAt(4)).getText().toString());
		quinta.getChildAt(4).performClick();
		((TableRow) calendario.getChildAt(0)).getChildAt(0).performClick(); // a day of another month can't be picked
		editor.findViewById(R.id.button_positive).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// The expected date is midnight of 29 Feb, so the editor must return no time of day.
		assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 29).getTime(), shadowOf(editor).getResultIntent().getSerializableExtra("date"));
	}
}
