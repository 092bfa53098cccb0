/*
 * Shows one month as a 6 by 7 grid of days with month and year pickers and returns the chosen day
 * to the caller. The start day comes from the "date" intent extra, or is today if that extra is
 * absent. date is the month on screen and selectedDate is the day picked. Picker changes move date
 * and redraw the grid; clicking an allowed day sets selectedDate. The positive button returns
 * selectedDate in the "date" extra with RESULT_OK, and the negative one finishes with
 * RESULT_CANCELED. Subclasses build the view for each cell.
 */
package sb.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import sb.core.R;

public abstract class CalendarActivity extends Activity implements View.OnClickListener {

	private static final String[] MESES = 	{ "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho",
											  "Julho",   "Agosto",    "Setembro", "Outubro", "Novembro", "Dezembro" };

    private View btnPositive;

	private View btnNegative;

	private TableRow[] tableRows = new TableRow[6];

	/**
	 * Each cell entry is handed to the subclass as the view to reuse; a null entry lets the
	 * subclass create a new view.
	 */
	private View[][] daysView = new View[6][7];

    private Date date;

    private Date selectedDate;

	private NumberPicker monthPicker, yearPicker;

	public interface OnSelectDate {
		public void onSelectDate(Date data);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    selectedDate = (Date) getIntent().getSerializableExtra("date");
	    if (selectedDate == null)
			selectedDate = new Date();
		date = selectedDate;

		initView();
    }

	private void initView() {
		final Calendar calendario = new GregorianCalendar();

		setContentView(R.layout.calendario);

		btnPositive = findViewById(R.id.button_positive);
		btnPositive.setOnClickListener(this);
		btnNegative = findViewById(R.id.button_negative);
		btnNegative.setOnClickListener(this);

		monthPicker = (NumberPicker)findViewById(R.id.monthSpn);
		yearPicker = ((NumberPicker) findViewById(R.id.yearPicker));
		
		calendario.setTime(date);
		
		// The year picker covers 100 years before and after the starting year.
		yearPicker.setMinValue(calendario.get(Calendar.YEAR) - 100);
		yearPicker.setMaxValue(calendario.get(Calendar.YEAR) + 100);

		yearPicker.setValue(calendario.get(Calendar.YEAR));
		yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				Calendar calendario = new GregorianCalendar();
				
				calendario.setTime(date);
				
				int dia = calendario.get(Calendar.DATE);
				// The day is set to 1 before the year changes so the old day cannot spill into the
				// next month, then it is clamped to the new month's length. For example, 29 Feb
				// 2024 moved to 2023 becomes 28 Feb 2023.
				calendario.set(Calendar.DATE, 1);
				calendario.set(Calendar.YEAR, arg0.getValue());
				calendario.set(Calendar.DATE, Math.min(dia, calendario.getActualMaximum(Calendar.DATE)));
				
				date = calendario.getTime();
				
				CalendarActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						atualizarCalendario();
					}
				});
			}
		});

		monthPicker.setMinValue(0);
		monthPicker.setMaxValue(MESES.length - 1);
		monthPicker.setDisplayedValues(MESES);

		monthPicker.setValue(calendario.get(Calendar.MONTH));
		
		monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				
				Calendar sourceCalendar = new GregorianCalendar();		
				sourceCalendar.setTime(date);
				
				int dia = sourceCalendar.get(Calendar.DATE);
				// Same clamping as for the year: 31 January moved to April becomes 30 April.
				sourceCalendar.set(Calendar.DATE, 1);
				// O seletor de meses usa valores a partir de 0, como Calendar.MONTH
				sourceCalendar.set(Calendar.MONTH, arg0.getValue());
				sourceCalendar.set(Calendar.DATE, Math.min(dia, sourceCalendar.getActualMaximum(Calendar.DATE)));
			
				date = sourceCalendar.getTime();

				CalendarActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						atualizarCalendario();
					}
				});
				
				
			}
		});

		TableLayout calendar = (TableLayout)findViewById(R.id.calendario);
		for(int i = 0; i < tableRows.length; i++) {
			tableRows[i] = new TableRow(this);
			calendar.addView(tableRows[i]);
		}
		
		atualizarCalendario();
	}

	private void atualizarCalendario() {

		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		
		Date[][] days = days();
		for(int i = 0; i < days.length; i++) {
			tableRows[i].removeAllViews();

			for(int j = 0; j < days[i].length; j++) {

				View view = daysView[i][j];

				// Every cell keeps date's time of day, so equals matches a cell only when it is
				// the selected day with that same time.
				if (selectedDate.equals(days[i][j]))
					view = getViewSelectedDay(view, selectedDate);
				else
					view = getViewDay(view, days[i][j]);

				view.setTag(days[i][j]);

				// Only days that isClickable accepts get the click listener; by default these are
				// days of the month on screen.
				if(isClickable(days[i][j]))
					view.setOnClickListener(this);

				tableRows[i].addView(view);
			}
		}
	}

	@Override
	public void onClick(View view) {

		if (view == btnPositive) {
			setResult(Activity.RESULT_OK, new Intent().putExtra("date", selectedDate));
			finish();
		} else if (view == btnNegative) {
			setResult(Activity.RESULT_CANCELED, null);
			finish();
		} else {
			selectedDate = (Date)view.getTag();
		}

		// Runs after every click, so a newly picked day is highlighted at once.
		atualizarCalendario();
	}
	
	/**
	 * Este método deve posicionar cada data no lugar certo do calendário
	 * @return Matriz de datas onde a posição do dia é correspondente ao dia do mês,
	 * completada com os dias do mês anterior e do próximo mês.
	 * O método supõe que a semana começe por domingo e se termine pelo sábado
	 */
	private Date[][] days() {
		
		
		
		Calendar start = new GregorianCalendar();
		start.setTime(date);

		Calendar calNext = new GregorianCalendar();
		calNext.setTime(date);

		// Rolling MONTH wraps December to January without changing the year, so the year is rolled
		// first. The previous-month calendar does the same for January.
		if (start.get(Calendar.MONTH) == 11) {
			calNext.roll(Calendar.YEAR, true);
		}

		calNext.roll(Calendar.MONTH, true);

		Calendar calBack = new GregorianCalendar();
		calBack.setTime(date);

		if (start.get(Calendar.MONTH) == 0) {
			calBack.roll(Calendar.YEAR, false);
		}

		calBack.roll(Calendar.MONTH, false);
		

		int totalDias = start.getActualMaximum(Calendar.DATE);
		
		start.set(Calendar.DATE, 1);
		
		// DAY_OF_WEEK is 1 for Sunday, so firstDay - 1 is the column of day 1 in a week that
		// starts on Sunday.
		int firstDay = start.get(Calendar.DAY_OF_WEEK);
        int daysBefore = calBack.getActualMaximum(Calendar.DATE);

		Date[][] days = new Date[6][7];
		
		// Colocar os dias do mes anterior
		for(int i = 0; i < firstDay; i++) {

            // Fills cells 0 to firstDay - 1 with the end of the previous month, and the last of
            // these cells is then taken by day 1. For example, a 30-day previous month with
            // firstDay 4 puts 28, 29 and 30 in cells 0 to 2.
            calBack.set(Calendar.DATE, daysBefore - firstDay + 2 + i);

            days[0][i] = calBack.getTime(); 
		}

		// Colocar os dias deste mes
		int dia = 1, linha = 0, coluna = 0;
		while(dia <= totalDias) {
			// The cell index is (firstDay - 1) + (dia - 1). With firstDay 4, day 1 goes to row 0,
			// column 3, and day 10 goes to index 12, which is row 1, column 5.
			int pos = (firstDay - 1) + dia - 1;
			coluna = pos % 7;
			linha = pos / 7;
			start.set(Calendar.DATE, dia++);
			days[linha][coluna] = start.getTime();
		}

		// Colocar o resto dos dias do proximo mes depois dos dias deste mes
		int proximoMes = 1;
		// Starts one cell after the month's last day and numbers the rest of the 42 cells 1, 2, 3
		// and so on from the next month.
		int posIndex = (((linha * 7) + coluna) + 1);
		while(posIndex < 42){
            calNext.set(Calendar.DATE, proximoMes++);
			days[posIndex / 7][posIndex % 7] = calNext.getTime();
			posIndex++;
		}

		return days;
	}

	public Date getDate() {
		return date;
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	protected boolean isClickable(Date data) {
		return isCurrentMonth(data);
	}

	/**
	 * Compares the MONTH field of the given day with that of date.
	 */
	protected boolean isCurrentMonth(Date date) {
		Calendar currentDateCalendar = new GregorianCalendar();
		currentDateCalendar.setTime(this.date);

		Calendar tmp = new GregorianCalendar();
		tmp.setTime(date);
		if(currentDateCalendar.get(Calendar.MONTH) == tmp.get(Calendar.MONTH))
			return true;
		return false;
	}

	protected abstract View getViewDay(View view, Date day);
	protected abstract View getViewSelectedDay(View view, Date day);
}
