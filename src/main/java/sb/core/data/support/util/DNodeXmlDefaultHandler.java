/*
 * Builds a DataNode tree from SAX callbacks: each element becomes a node appended under its
 * enclosing element, or under the given root, which is typed LIST. A stack of open elements links
 * the callbacks: startElement pushes, characters writes to the top and endElement pops.
 */
package sb.core.data.support.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import sb.core.data.DataNode;
import sb.core.data.DataNodeType;

/**
 * DefaultHandler used to visit and cache
 * the xml elements into a DataNode object.
 * 
 */
public class DNodeXmlDefaultHandler extends DefaultHandler {
	private DataNode rootNode;
	
	/**
	 * Open elements with the innermost at index 0; when empty, the next element becomes a direct
	 * child of the root.
	 */
	private List<DataNode> openedNodeStack;
	
	/**
	 * Public constructor.
	 * 
	 * @param rootNode Root DataNode object
	 */
	public DNodeXmlDefaultHandler(DataNode rootNode) {
		this.rootNode = rootNode;
		
		openedNodeStack = new ArrayList<DataNode>();
		rootNode.setType(DataNodeType.LIST);
	}
	
	@Override
    public void startElement(String uri, String tagName, String qName, Attributes attributes) {
		DataNode lastOpenedNode = (openedNodeStack.size() > 0) ? openedNodeStack.get(0) : rootNode;

		DataNode currentNode = new DataNode(rootNode.getStructDetails());
		HashMap<String, DataNode> nodeAttrs = new HashMap<String, DataNode>();
		int attributesLength = attributes.getLength();
		currentNode.setTag(tagName);
		currentNode.setUri(uri);
		
		// Each attribute becomes a STRING node keyed by its local name.
		for (int i = 0; i < attributesLength; i++) {
			DataNode attrNode = new DataNode(rootNode.getStructDetails());
			attrNode.setType(DataNodeType.STRING);
			attrNode.setValue(attributes.getValue(i));
			nodeAttrs.put(attributes.getLocalName(i), attrNode);
		}
		currentNode.setAttrs(nodeAttrs);
		
		lastOpenedNode.getNestedNodes().add(currentNode);

		this.openedNodeStack.add(0, currentNode);
    }
	
	@Override
    public void endElement(String uri, String localName, String qName) {
		DataNode endNode = this.openedNodeStack.remove(0);

		// Elements that got no non-blank text are marked OBJECT; those with text stay STRING.
		if (endNode.getType() == null) {
			endNode.setType(DataNodeType.OBJECT);
		}
    }
	
	@Override
    public void characters(char ch[], int start, int length) {
		String text = new String(ch, start, length);
		// Blank chunks are skipped; other chunks are appended because SAX may split text across
		// calls, and text around child elements joins, so <a>x<b/>y</a> gives a the value xy.
		if (text.trim().isEmpty()) return;
		DataNode currentNode = this.openedNodeStack.get(0);
		currentNode.setType(DataNodeType.STRING);
		currentNode.setValue(currentNode.getValue() == null ? text : currentNode.getValue() + text);
	}
}
