/*
 * Turns a Jackson token stream into a tree of DataNode objects. deserialize checks the current
 * token and hands off to parseObject or parseArray, which call each other for nested containers
 * and call parseValue for scalars. A fresh DataStructureDetails is made on each call and kept in a
 * field, so every node of that tree is built with the same one, which is then given the root.
 */
package sb.core.data.support.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import java.io.IOException;

import sb.core.data.DataNode;
import sb.core.data.DataNodeType;
import sb.core.data.DataStructureDetails;

/**
 * Deserializer to unmarshall DataNodes from json strings.
 * 
 */
public final class DNodeJsonDeserializer extends StdScalarDeserializer<DataNode> {
	private static final long serialVersionUID = 1L;

	/**
	 * Replaced at the start of each deserialize call and read by every helper while that tree is
	 * built.
	 */
	private DataStructureDetails dataNodeTreeDetails;
	
	/**
	 * Constructor
	 */
	public DNodeJsonDeserializer() {
		super(DataNode.class);
	}

	/**
	 * Parse and return a DataNode from a given JsonParser.
	 *
	 * @param jp the JsonParser used to parse the string
	 * @param ctxt the deserialization context
	 *
	 * @return the DataNode parsed
	 */
	@Override
	public DataNode deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		dataNodeTreeDetails = new DataStructureDetails("JSON");

		DataNode rootNode = null;

		// Any token other than a start of object or array leaves the root null, and null is then
		// stored and returned.
		JsonToken currentToken = jp.getCurrentToken();
		if (currentToken == JsonToken.START_OBJECT) {
			rootNode = parseObject(jp, ctxt);
		} else if (currentToken == JsonToken.START_ARRAY) {
			rootNode = parseArray(jp, ctxt);
		}
		dataNodeTreeDetails.setRoot(rootNode);
		return rootNode;
	}

	/**
	 * Entered with the parser on START_ARRAY and returns with it on the matching END_ARRAY,
	 * keeping element order, so [1, {"a": true}] yields a LIST holding an INTEGER node and an
	 * OBJECT node.
	 */
	private DataNode parseArray(JsonParser jp, DeserializationContext ctxt)	throws IOException {
		DataNode dataNodeList = new DataNode(this.dataNodeTreeDetails);
		
		JsonToken objectFieldStartToken = jp.nextToken();
		dataNodeList.setType(DataNodeType.LIST);

		while (objectFieldStartToken != JsonToken.END_ARRAY) {
			if (objectFieldStartToken == JsonToken.START_OBJECT) {
				DataNode jsonNode = parseObject(jp, ctxt);
				dataNodeList.getNestedNodes().add(jsonNode);
			} else if (objectFieldStartToken == JsonToken.START_ARRAY) {
				DataNode dataNodeArray = parseArray(jp, ctxt);
				dataNodeList.getNestedNodes().add(dataNodeArray);
			} else {
				dataNodeList.getNestedNodes().add(parseValue(objectFieldStartToken, jp));
			}

			// Nested calls stop on their own end token, so this moves on to the next element or
			// the closing bracket.
			objectFieldStartToken = jp.nextToken();
		}
		return dataNodeList;
	}

	/**
	 * Entered on START_OBJECT; each turn reads a field name, steps to its value and stores it
	 * under that name, until END_OBJECT. An empty object gives an OBJECT with no attributes, and a
	 * repeated key overwrites the earlier entry.
	 */
	private DataNode parseObject(JsonParser jp, DeserializationContext ctxt) throws IOException {
		DataNode node = new DataNode(this.dataNodeTreeDetails);
		
		JsonToken objectFieldStartToken = jp.nextToken();
		node.setType(DataNodeType.OBJECT);
		while (objectFieldStartToken != JsonToken.END_OBJECT) {
			String fieldName = jp.getText();
			
			JsonToken fieldValueToken = jp.nextToken();

			if (fieldValueToken == JsonToken.START_ARRAY) {
				DataNode attrDataNode = parseArray(jp, ctxt);
				node.getAttrs().put(fieldName, attrDataNode);
			} else if (fieldValueToken == JsonToken.START_OBJECT) {
				DataNode attrDataNode = parseObject(jp, ctxt);
				node.getAttrs().put(fieldName, attrDataNode);
			} else {
				node.getAttrs().put(fieldName, parseValue(fieldValueToken, jp));
			}

			objectFieldStartToken = jp.nextToken();
		}
		
		return node;
	}

	/**
	 * Type follows the scalar token, but the value is always the token's text, so 42 becomes an
	 * INTEGER node holding the string 42.
	 */
	private DataNode parseValue(JsonToken token, JsonParser jp) throws IOException {
		DataNode dataNode = new DataNode(this.dataNodeTreeDetails);
		DataNodeType attrType = null;
		switch (token) {
		case VALUE_STRING:
			attrType = DataNodeType.STRING;
			break;
		case VALUE_NUMBER_INT:
			attrType = DataNodeType.INTEGER;
			break;
		case VALUE_NUMBER_FLOAT:
			attrType = DataNodeType.REAL;
			break;
		case VALUE_FALSE:
		case VALUE_TRUE:
			attrType = DataNodeType.BOOLEAN;
			break;
		case VALUE_NULL:
			attrType = DataNodeType.NULL;
			break;
		case END_ARRAY:
		case END_OBJECT:
		case FIELD_NAME:
		case NOT_AVAILABLE:
		case START_ARRAY:
		case START_OBJECT:
		default:
			break;
		}
		// Unknown tokens leave the type untouched
		if (attrType != null)
			dataNode.setType(attrType);
		dataNode.setValue(jp.getText());
		return dataNode;
	}
}
