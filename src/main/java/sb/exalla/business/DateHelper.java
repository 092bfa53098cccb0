package sb.exalla.business;

import android.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DateHelper {

    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    DecimalFormat mFormat = new DecimalFormat("00");

    public Calendar getDateFromString(String str) {
        Calendar rec = Calendar.getInstance();

        try {
            rec.setTime(dateFormat.parse(str));
        } catch (ParseException e) {
            Log.i("TRACE-ERRO", "problema ao transformar a string em data");
            e.printStackTrace();
        }

        return rec;
    }

    public Calendar getCurrendDate() {
        return Calendar.getInstance();
    }

    public String getCurrendDateInString() {
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    public String getCurrentDay() {
        return "31";
    }

    public String getCurrentDay(Calendar date) {
        return String.valueOf(mFormat.format(date.get(Calendar.DAY_OF_MONTH)));
    }

    public String getCurrentMonth() {
        return "07";
    }

    public String getCurrentMonth(Calendar date) {
        return String.valueOf(mFormat.format(date.get(Calendar.MONTH) + 1));
    }

    public String getCurrentYear(Calendar date) {
        return String.valueOf(date.get(Calendar.YEAR));
    }

    public String getCurrentYear() {
        return getCurrentYear(this.getCurrendDate());
    }

    public int getCountDayOfDate(String date) {
        Calendar calendar = getDateFromString(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public int getCountDayOfCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public boolean checkDayIqual(String d1, String d2) {
        Calendar date1 = getDateFromString(d1);
        Calendar date2 = getDateFromString(d2);

        return date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH);
    }

    public boolean checkMonthIqual(String d1, String d2) {
        Calendar date1 = getDateFromString(d1);
        Calendar date2 = getDateFromString(d2);

        return date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH);
    }

    public boolean checkYearIqual(String d1, String d2) {
        Calendar date1 = getDateFromString(d1);
        Calendar date2 = getDateFromString(d2);

        return date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR);
    }

}
