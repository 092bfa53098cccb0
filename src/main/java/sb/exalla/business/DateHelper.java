/*
 * Converts between dd/MM/yyyy strings and Calendar values, and extracts the two-digit day and
 * month, the year, the month length and the day of week. Each instance keeps its own pair of
 * formatters, which every parsing and formatting call reuses.
 */
package sb.exalla.business;

import android.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DateHelper {

    /**
     * Shared by getDateFromString and getCurrendDateInString, so dates read and written through
     * this class use the same dd/MM/yyyy pattern.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Pads to at least two digits: 7 becomes "07", while 12 stays "12".
     */
    DecimalFormat mFormat = new DecimalFormat("00");

    public Calendar getDateFromString(String str) {
        Calendar rec = Calendar.getInstance();

        // On a parse failure the error is only logged, and the calendar keeps the current moment,
        // so callers get today instead of an exception. SimpleDateFormat is lenient by default, so
        // "31/02/2020" parses as 02/03/2020.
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
        // Calendar.MONTH counts from 0, so March is 2 here, and the +1 gives "03".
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
        // Returns the length of the parsed month: "15/02/2024" gives 29.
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

        // Compares the month only, so "05/03/2020" and "09/03/2021" count as equal. checkDayIqual
        // and checkYearIqual likewise compare a single field each.
        return date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH);
    }

    public int getDayOfWeekFromDate(java.util.Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar numbers the days from Sunday as 1 through Saturday as 7.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /** Abreviatura do mês (1 a 12), ex.: "jan". */
    public String numberToTruncatedMonth(int month) {
        // Indexes with month - 1, so 1 gives the first short month name, and 0 or a negative month
        // throws ArrayIndexOutOfBoundsException.
        return new java.text.DateFormatSymbols(new java.util.Locale("pt", "BR")).getShortMonths()[month - 1];
    }

    /** Se a data está no formato com barras (dd/MM/yyyy ou yyyy/MM/dd). */
    public boolean isDateWithSlashes(String date) {
        // Checks the shape only: "99/99/9999" matches, while "1/2/2020" does not.
        return date.matches("\\d{2}/\\d{2}/\\d{4}|\\d{4}/\\d{2}/\\d{2}");
    }

    public boolean checkYearIqual(String d1, String d2) {
        Calendar date1 = getDateFromString(d1);
        Calendar date2 = getDateFromString(d2);

        return date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR);
    }

}
