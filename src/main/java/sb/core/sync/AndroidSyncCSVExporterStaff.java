/*
 * Gives SyncCSVExporter access to the database: it runs single statements, returns query results
 * as a String matrix and forwards log lines to Logcat.
 */
package sb.core.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import ixvaria.synccsv.SyncCSVExporter;

public class AndroidSyncCSVExporterStaff implements SyncCSVExporter.Staff {

	private static final String TAG = "AndroidSyncCSVExporterStaff";
	
	private SQLiteDatabase database;
	private SQLiteStatement currentStatement;

	public AndroidSyncCSVExporterStaff(SQLiteDatabase db) {
		database = db;
	}

	@Override
	public void execSingleQuery(String sql) {
		database.execSQL(sql);
	}

	/**
	 * Sizes the matrix from getCount before iterating, then fills one row per cursor row. Every
	 * cell is read with getString, so numbers come back as text and SQL NULL as null.
	 */
	@Override
	public String[][] select(String query) {
		
		System.out.println(query);
		
		int columnCount;
		int rowCount;
		String[][] result;
		
		Cursor cursor = database.rawQuery(query, null);
		try {
		
		columnCount = cursor.getColumnCount();
		rowCount = cursor.getCount();
		
		result = new String[rowCount][columnCount];
		
		int rowIndex = 0;
		int columnIndex;
		
		String value;
		
		while (cursor.moveToNext()) {
			for (columnIndex = 0; columnIndex < columnCount; columnIndex++) {
				value = cursor.getString(columnIndex);
				result[rowIndex][columnIndex] = value;
				System.out.println(rowIndex + ": " + columnIndex + " = " + cursor.getString(columnIndex));
			}
			rowIndex ++;
		}
		
		// The finally block still closes the cursor after this return.
		return result;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void log(String str) {
		Log.d("SyncCSVExporter", str);
	}

}
