/*
 * Reads the whole stream as text and strips a leading byte order mark and surrounding whitespace.
 * When the text passes a Base64 check, it is replaced by the result of
 * Criptografia.descriptografar. The first character then picks parseJSONArray or parseJSONObject,
 * and these walk the org.json values recursively. All nodes built this way share one
 * DataStructureDetails marked "JSON". Objects become OBJECT nodes with their children in attrs,
 * arrays become LIST nodes with their elements in order, and scalars become leaves.
 */
package sb.core.data.support;

import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;

import org.apache.commons.net.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

import sb.core.data.DataNode;
import sb.core.data.DataNodeParser;
import sb.core.data.DataNodeType;
import sb.core.data.DataStructureDetails;
import sb.core.online.criptografia.Criptografia;

/**
 * DataNodeParser para JSON implementado com as classes nativas do android
 * 
 * @see org.json.JSONObject
 */
public class JsonDataNodeParser implements DataNodeParser {

	@Override
	public DataNode toDNode(InputStream inputStream) throws Exception {
		String firtString = readAllStr(inputStream);
		// A leading U+FEFF would otherwise make the first-character test below fail.
		String objectStr = (0xfeff == firtString.charAt(0) ? firtString.substring(1) : firtString).trim();
		DataNode node = null;
		DataStructureDetails dataStructDetails = new DataStructureDetails("JSON");
		if(Base64.isArrayByteBase64(objectStr.getBytes())){
			String descriptografar = Criptografia.descriptografar(objectStr);
			objectStr = descriptografar;
		}
		// Only "[" or "{" is accepted as the first character. Any other text is logged and
		// rejected with an exception that carries it.
		if ("[".equals(objectStr.substring(0, 1)))
			node = parseJSONArray(new JSONArray(objectStr), dataStructDetails);
		else if ("{".equals(objectStr.substring(0, 1)))
			node = parseJSONObject(new JSONObject(objectStr), dataStructDetails);
		else {
			Log.e(JsonDataNodeParser.class.getName(), objectStr);
			throw new Exception("Not supported data: " + objectStr);
		}
		return node;
	}

	private DataNode parseJSONObject(JSONObject jsonObject, DataStructureDetails dataStructDetails) throws Exception {
		DataNode dataNode = new DataNode(dataStructDetails);
		Iterator<String> iterator = jsonObject.keys();
		dataNode.setType(DataNodeType.OBJECT);
		while (iterator.hasNext()) {
			String key = iterator.next();
			Object get = jsonObject.get(key);

			// Nested objects and arrays recurse, and every other value becomes a leaf.
			if (get instanceof JSONObject)
				dataNode.getAttrs().put(key, parseJSONObject((JSONObject) get, dataNode.getStructDetails()));
			else if (get instanceof JSONArray)
				dataNode.getAttrs().put(key, parseJSONArray((JSONArray) get, dataNode.getStructDetails()));
			else
				dataNode.getAttrs().put(key, parseJSONValue(get, dataNode.getStructDetails()));
		}
		return dataNode;
	}

	private DataNode parseJSONArray(JSONArray jsonArray, DataStructureDetails dataStructDetails) throws Exception {
		DataNode dataNode = new DataNode(dataStructDetails);
		dataNode.setType(DataNodeType.LIST);
		for (int i = 0; i < jsonArray.length(); i++) {
			Object object = jsonArray.get(i);
			if (object instanceof JSONObject)
				dataNode.getNestedNodes().add(parseJSONObject((JSONObject) object, dataNode.getStructDetails()));
			else if (object instanceof JSONArray)
				dataNode.getNestedNodes().add(parseJSONArray((JSONArray) object, dataNode.getStructDetails()));
			else
				dataNode.getNestedNodes().add(parseJSONValue(object, dataNode.getStructDetails()));
		}
		return dataNode;
	}

	/**
	 * Long and Integer both map to INTEGER, Double maps to REAL, and JSONObject.NULL maps to NULL.
	 * Anything else, strings included, maps to STRING.
	 */
	private DataNode parseJSONValue(Object object, DataStructureDetails dataStructDetails) {
		DataNode dataNode = new DataNode(dataStructDetails);
		if (object instanceof Boolean)
			dataNode.setType(DataNodeType.BOOLEAN);
		else if (object instanceof Double)
			dataNode.setType(DataNodeType.REAL);
		else if (object instanceof Long)
			dataNode.setType(DataNodeType.INTEGER);
		else if (object instanceof Integer)
			dataNode.setType(DataNodeType.INTEGER);
		else if (JSONObject.NULL.equals(object))
			dataNode.setType(DataNodeType.NULL);
		else
			dataNode.setType(DataNodeType.STRING);
		// Stores the Java string form, so true gives "true", 3 gives "3" and JSON null gives
		// "null".
		dataNode.setValue("" + object);
		return dataNode;
	}
	
	/**
	 * Reads 1024 characters at a time until read returns -1. No charset is given, so the platform
	 * default decodes the bytes. Closing the reader in finally also closes the stream.
	 */
	private String readAllStr(InputStream stream) throws Exception {
		final char[] buffer = new char[1024];
		final StringBuilder out = new StringBuilder();
		Reader in = null;
		try {
			in = new InputStreamReader(stream);
			for (;;) {
				int rsz = in.read(buffer, 0, buffer.length);
				if (rsz < 0)
					break;
				out.append(buffer, 0, rsz);
			}
		} finally {
			if (in != null)
				in.close();
		}
		return out.toString();
	}
}
