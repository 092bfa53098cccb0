/*
 * Draws each calendar cell as a centred 24dp TextView that shows the day number, creating a new
 * view only when none is given. Ordinary days are white, with grey text outside the shown month,
 * red text on Sundays and black text otherwise. The selected day gets an orange background.
 */
package sb.core.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarDateEditor extends CalendarActivity {

        String TAG = CalendarDateEditor.class.getSimpleName();

	@Override
	protected View getViewDay(View view, Date date) {
        TextView tv;
        if(view == null) {
            tv = new TextView(this);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            tv.setGravity(Gravity.CENTER);
        } else {
            tv = (TextView) view;
        }

		Calendar tmp = new GregorianCalendar();
		tmp.setTime(date);

		tv.setText("" + tmp.get(Calendar.DAY_OF_MONTH));
		tv.setBackgroundColor(Color.WHITE);

		if(!isCurrentMonth(date))
			tv.setTextColor(Color.GRAY);
		else
			if (tmp.get(Calendar.DAY_OF_WEEK) == 1)
				tv.setTextColor(Color.RED);
            else
                tv.setTextColor(Color.BLACK);

		return tv;
	}

	@Override
	protected View getViewSelectedDay(View view, Date day) {
        TextView tv;
        if(view == null) {
            tv = new TextView(this);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            tv.setGravity(Gravity.CENTER);
            // Black text is set only on newly created views; a reused view keeps its current text
            // colour.
            tv.setTextColor(Color.BLACK);
        } else {
            tv = (TextView) view;
        }

        Calendar cal = new GregorianCalendar();
		cal.setTime(day);

		tv.setBackgroundColor(Color.parseColor("#FF9900"));
		tv.setText("" + cal.get(Calendar.DAY_OF_MONTH));

		return tv;
	}
}
