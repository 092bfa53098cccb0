/*
 * Unchecked sync failure carrying a message, a cause or both; callers need not declare or catch
 * it.
 */
package ixvaria.synccsv;

@Deprecated
public class SyncException extends RuntimeException{
	private static final long serialVersionUID = -7533959716192924281L;

	public SyncException(String msg){
		super(msg);
	}
	public SyncException(Throwable cause){
		super(cause);
	}
	public SyncException(String msg, Throwable cause){
		super(msg, cause);
	}
}
