/*
 * Kinds a DataNode can hold. Only OBJECT and LIST are marked as non-primitive containers.
 */
package sb.core.data;

public enum DataNodeType {

	OBJECT(false),
	
	LIST(false),
	
	STRING(true),
	
	INTEGER(true),
	
	REAL(true),
	
	BOOLEAN(true),
	
	NULL(true);
	
	private boolean primitive;

	private DataNodeType(boolean primitive) {
		this.primitive = primitive;
	}
	
	public boolean isPrimitive(){
		return this.primitive;
	}
}
