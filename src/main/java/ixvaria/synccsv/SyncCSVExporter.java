/*
 * Adapts the caller's three-method Staff to the fuller SyncCSVStaff that SyncCSV takes, so SyncCSV
 * can write the configured sections to a stream. Export uses only queries, single statements and
 * logging, so the three transaction methods here do nothing.
 */
package ixvaria.synccsv;

import java.io.OutputStream;

/**
 * Exporta as seções configuradas para CSV através de {@link SyncCSV}.
 */
public class SyncCSVExporter {

	public interface Staff {
		String[][] select(String sql) throws Exception;
		void execSingleQuery(String sql);
		void log(String msg);
	}

	private final SyncCSV syncCSV;

	public SyncCSVExporter(final Staff staff, SyncConfig config) {
		syncCSV = new SyncCSV(new SyncCSVStaff() {
			@Override public String[][] select(String sql) throws Exception { return staff.select(sql); }
			@Override public void execSingleQuery(String sql) { staff.execSingleQuery(sql); }
			@Override public void log(String msg) { staff.log(msg); }
			@Override public void beginTransaction() { }
			@Override public void commit() { }
			@Override public void rollback() { }
			// compileStatement and insert throw UnsupportedOperationException, so any SyncCSV path
			// that reaches them fails during an export.
			@Override public void compileStatement(String sql) { throw new UnsupportedOperationException(); }
			@Override public void insert(String[] fields) { throw new UnsupportedOperationException(); }
		}, config);
	}

	public void exportar(OutputStream out) throws Exception {
		syncCSV.syncExports(out);
	}
}
