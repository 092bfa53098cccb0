/*
 * Declares the operations a caller supplies to run SQL: queries returned as string matrices,
 * single statements, logging, transaction control, and a compiled statement fed by insert.
 */
package ixvaria.synccsv;

@SuppressWarnings("DeprecatedIsStillUsed")
@Deprecated
public interface SyncCSVStaff {
	public String[][] select(String sql)throws Exception;
	public void execSingleQuery(String sql);
	
	public void log(String msg);
	
	public void beginTransaction() throws Exception;
	public void commit() throws Exception;
	public void rollback() throws Exception;
	
	public void compileStatement(String sql)throws Exception;
	public void insert(String[] fields)throws Exception;
}
