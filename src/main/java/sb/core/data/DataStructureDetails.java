/*
 * Keeps the format name given at construction. Origin and root are set separately and stay null
 * until they are set.
 */
package sb.core.data;

public class DataStructureDetails {

	private String origin;
	
	private String format;
	
	private DataNode root;
	
	public DataStructureDetails(String format) {
		this.format = format;
	}
	
	public void setOrigin(String origin){
		this.origin = origin;
	}
	
	public String getOrigin(){
		return this.origin;
	}

	public String getFormat() {
		return format;
	}

	public DataNode getRoot() {
		return root;
	}

	public void setRoot(DataNode root) {
		this.root = root;
	}
}
