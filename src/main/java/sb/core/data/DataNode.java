/*
 * Models parsed data as a tree of DataNode objects. Named children sit in the attrs map, ordered
 * children sit in the outgoing list, and leaf text sits in value, with a DataNodeType saying what
 * kind it is. Parsers build these trees, findPath walks them with dotted paths such as "a.b[0]",
 * and printNode and toString render a node for reading.
 */
package sb.core.data;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Essa classe permite representar os mais diversos tipos de dados, desde XML,
 * JSON, SOAP, simples campos e etc
 */
public class DataNode {

	private String tag;

	private String uri;
	private String value;
	private String namespace;
	private String objectClass;

	private DataNodeType type;

	private Map<String, DataNode> attrs;

	private DataStructureDetails structDetails;

	/**
	 * Holds ordered children, such as the elements of a JSON array. getNestedNodes and
	 * getOutgoingNodes return this same list, and both setters replace it.
	 */
	private List<DataNode> outgoingNodes;
	/**
	 * Neither constructor creates this list, so it stays null until setIncomingNodes is called.
	 */
	private List<DataNode> incomingNodes;

	public DataNode(DataStructureDetails structDetails) {
		this.attrs = new HashMap<String, DataNode>();
		this.outgoingNodes = new ArrayList<DataNode>();
		this.structDetails = structDetails;
	}

	public DataStructureDetails getStructDetails() {
		return this.structDetails;
	}

	public List<DataNode> getNestedNodes() {
		return outgoingNodes;
	}

	public void setNestedNodes(List<DataNode> nestedNodes) {
		this.outgoingNodes = nestedNodes;
	}

	public void setOutgoingNodes(List<DataNode> outgoingNodes) {
		this.outgoingNodes = outgoingNodes;
	}

	public List<DataNode> getOutgoingNodes() {
		return outgoingNodes;
	}

	public void setIncomingNodes(List<DataNode> incomingNodes) {
		this.incomingNodes = incomingNodes;
	}

	public List<DataNode> getIncomingNodes() {
		return incomingNodes;
	}

	/**
	 * Unlike the other constructor, this one sets the tag and leaves structDetails null.
	 */
	public DataNode(String start) {
		this.tag = start;
		this.attrs = new HashMap<String, DataNode>();
		this.outgoingNodes = new ArrayList<DataNode>();
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String start) {
		this.tag = start;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Map<String, DataNode> getAttrs() {
		return attrs;
	}

	public void setAttrs(Map<String, DataNode> attrs) {
		this.attrs = attrs;
	}

	public DataNode getAttr(String key) {
		return attrs.get(key);
	}

	public boolean hasAttr(String key) {
		return attrs.containsKey(key);
	}

	public DataNodeType getType() {
		return type;
	}

	public void setType(DataNodeType type) {
		this.type = type;
	}

	public String getObjectClass() {
		return objectClass;
	}

	/**
	 * True for STRING, INTEGER, REAL, BOOLEAN and NULL, following the flag each DataNodeType
	 * carries.
	 */
	public boolean hasValue() {
		return this.type.isPrimitive();
	}

	public String str() {
		return this.value;
	}

	/**
	 * Each numeric accessor parses value on every call, so text that is not a number makes it
	 * throw NumberFormatException.
	 */
	public int intg() {
		return Integer.parseInt(this.value);
	}

	public long lng() {
		return Long.parseLong(this.value);
	}

	public double real() {
		return Double.parseDouble(this.value);
	}

	/**
	 * Boolean.parseBoolean returns true only for "true" in any letter case, and false for anything
	 * else, including null.
	 */
	public boolean bool() {
		return Boolean.parseBoolean(this.value);
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setObjectClass(String objectClass) {
		this.objectClass = objectClass;
	}

	@Override
	public String toString() {
		// For uri "ns", tag "item", value "5", two attributes and no children, this returns
		// "ns:item(5) Attrs: 2 Inner Elements: 0;".
		return (this.uri == null ? "" : this.uri + ":") + this.tag + (this.value == null ? "" : "(" + value + ")") + " Attrs: " + this.attrs.size() + " Inner Elements: "
				+ this.outgoingNodes.size() + ";";
	}

	public void printNode(PrintStream printStream) {
		printNode(printStream, 0);
	}

	public void printNode(PrintStream printStream, int depth) {
		// Depth is raised before use, so a top-level call with 0 indents by 3 spaces and each
		// nested level by 3 more. Formatting "" with "%1$-Ns" writes N spaces.
		depth++;
		int size = 3 * depth;
		printStream.printf("%1$-" + (size) + "s", "");
		if (uri == null)
			printStream.print(tag);
		else {
			printStream.print(uri);
			printStream.print(":");
			printStream.print(tag);
		}
		if (value != null) {
			printStream.print("(");
			printStream.print(value);
			printStream.print(")");
		}
		printStream.print("{");
		for (String key : attrs.keySet()) {
			Object object = attrs.get(key);
			printStream.println();
			// Keys are indented 6 past the node. size is raised here and lowered after each entry,
			// so every key gets the same indent.
			printStream.printf("%1$-" + (size += 6) + "s", "");
			printStream.print(key);
			printStream.print("=");
			if (object instanceof DataNode) {
				printStream.println();
				((DataNode) object).printNode(printStream, depth);
			} else
				printStream.print(object);
			size -= 6;
		}
		printStream.println();
		printStream.printf("%1$-" + (size + 6) + "s", "");
		printStream.print("[");
		for (DataNode dataNode : outgoingNodes) {
			printStream.println();
			dataNode.printNode(printStream, depth);
		}
		printStream.println();
		printStream.printf("%1$-" + (size) + "s", "");
		printStream.print("]}");
	}

	/**
	 * Splits the path on "." and resolves each piece against the current node, stopping with null
	 * at the first missing step. StringTokenizer drops empty pieces, so "a..b" acts as "a.b".
	 */
	public DataNode findPath(String path) {
		StringTokenizer st = new StringTokenizer(path, ".");
		DataNode node = this;
		while (node != null && st.hasMoreTokens())
			node = solveEntity(node, st.nextToken());
		return node;
	}

	private DataNode solveEntity(DataNode node, String prop) {
		DataNode solve = null;
		// For "b[0][1]", attribute "b" is looked up first. The loop then reads 0 and takes that
		// node's child 0, cuts the text to "[1]", takes child 1, and stops when the text is empty.
		if (prop.contains("[")) {
			solve = node.attrs.get(prop.substring(0, prop.indexOf("[")));
			if (solve == null)
				return null;
			do {
				int pos = prop.indexOf("]");
				solve = solve.outgoingNodes.get(Integer.parseInt(prop.substring(prop.indexOf("[") + 1, pos)));
				prop = prop.substring(pos + 1);
			} while (prop.length() > 0);
		} else
			solve = node.attrs.get(prop);
		return solve;
	}
}
