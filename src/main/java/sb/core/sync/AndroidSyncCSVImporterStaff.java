/*
 * Gives SyncCSVImporter a transaction and one reusable compiled statement. Calls are expected in
 * the order beginTransaction, compileStatement, insert for each row, then commit or rollback.
 */
package sb.core.sync;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import ixvaria.synccsv.SyncCSVImporter;

public class AndroidSyncCSVImporterStaff implements SyncCSVImporter.Staff {

	private static final String TAG = "AndroidSyncCSVImporterStaff";
	
	private SQLiteDatabase database;
	private SQLiteStatement currentStatement;

	public AndroidSyncCSVImporterStaff(SQLiteDatabase db) {
		database = db;
	}

	@Override
	public void beginTransaction() {
		database.beginTransaction();
	}

	@Override
	public void commit() {
		
		if(currentStatement != null) {
			currentStatement.close();
		}
		
		// Marking the transaction successful before endTransaction is what makes the inserts
		// persist; rollback skips this step, so they are discarded.
		database.setTransactionSuccessful();
		
		Log.d(TAG, "COMMIT");
		
		database.endTransaction();
	}

	@Override
	public void compileStatement(String statement) {
		// Closes the previous statement so only one is held open at a time.
		if(currentStatement != null) {
			currentStatement.close();
		}
		currentStatement = database.compileStatement(statement);
	}

	@Override
	public void execSingleQuery(String query) {
		database.execSQL(query);
	}

	@Override
	public void insert(String[] values) {
		// Parameters are 1-based, so values[0] binds to ?1; compileStatement must have run first.
		int i = 0;
		for(String value : values) {
			currentStatement.bindString(++ i, value);
		}
		currentStatement.executeInsert();
	}

	@Override
	public void rollback() {
		
		if(currentStatement != null) {
			currentStatement.close();
		}
		
		Log.d(TAG, "ROLLBACK");
		
		database.endTransaction();
	}

	@Override
	public void log(String str) {
		Log.d("SyncCSV", str);
	}

}
