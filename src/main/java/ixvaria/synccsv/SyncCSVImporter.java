/*
 * Feeds CSV text to SyncCSV for import, passing transaction, statement, insert, single-query and
 * log calls straight through to the caller's Staff. The Reader is first copied whole into a byte
 * array, because syncImports takes an InputStream. select is not offered here and throws
 * UnsupportedOperationException.
 */
package ixvaria.synccsv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Importa um CSV com as seções configuradas através de {@link SyncCSV}.
 */
public class SyncCSVImporter {

	public interface Staff {
		void beginTransaction() throws Exception;
		void commit() throws Exception;
		void rollback() throws Exception;
		void compileStatement(String sql) throws Exception;
		void insert(String[] fields) throws Exception;
		void execSingleQuery(String sql);
		void log(String msg);
	}

	private final SyncCSV syncCSV;

	public SyncCSVImporter(final Staff staff, SyncConfig config) {
		syncCSV = new SyncCSV(new SyncCSVStaff() {
			@Override public String[][] select(String sql) { throw new UnsupportedOperationException(); }
			@Override public void execSingleQuery(String sql) { staff.execSingleQuery(sql); }
			@Override public void log(String msg) { staff.log(msg); }
			@Override public void beginTransaction() throws Exception { staff.beginTransaction(); }
			@Override public void commit() throws Exception { staff.commit(); }
			@Override public void rollback() throws Exception { staff.rollback(); }
			@Override public void compileStatement(String sql) throws Exception { staff.compileStatement(sql); }
			@Override public void insert(String[] fields) throws Exception { staff.insert(fields); }
		}, config);
	}

	public void importar(Reader reader) throws Exception {
		// The whole input is held in memory before the import starts, so memory use grows with the
		// size of the CSV.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// With no charset given, OutputStreamWriter encodes with the platform default charset, so
		// non-ASCII characters reach SyncCSV as that charset encodes them.
		Writer writer = new OutputStreamWriter(bytes);
		char[] buf = new char[4096];
		int len;
		while ((len = reader.read(buf)) > 0)
			writer.write(buf, 0, len);
		// flush moves the writer's buffered characters into the byte array; without it the tail of
		// the text could be missing from toByteArray.
		writer.flush();
		syncCSV.syncImports(new ByteArrayInputStream(bytes.toByteArray()));
	}
}
