/*
 * Reads JSON into a DataNode through Jackson, with DNodeJsonDeserializer registered for the
 * DataNode type so that it does the tree building. The ObjectReader is built once in the
 * constructor from this configured mapper, and every toDNode call reuses it.
 */
package sb.core.data.support;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.io.InputStream;

import sb.core.data.DataNode;
import sb.core.data.DataNodeParser;
import sb.core.data.support.util.DNodeJsonDeserializer;

/**
 * DataNodeParser para JSON implementado com jackson
 * 
 * @see sb.core.data.support.JsonDataNodeParser
 */
public class JacksonJsonDataNodeParser implements DataNodeParser {

	private ObjectMapper objectMapper = new ObjectMapper();

	private ObjectReader objectReader;
	
	public JacksonJsonDataNodeParser() {
		SimpleModule simpleModule = new SimpleModule();
	    simpleModule.addDeserializer(DataNode.class, new DNodeJsonDeserializer());
	    objectMapper.registerModule(simpleModule);
	    objectReader = objectMapper.reader(DataNode.class);
	}
	
	@Override
	public DataNode toDNode(InputStream inputStream) throws IOException {
		return (DataNode)objectReader.readValue(inputStream);
	}

	public static String convertStreamToString(java.io.InputStream is) {
	    // The "\\A" delimiter matches only the start of input, so the whole stream comes back as a
	    // single token, and an empty stream yields "".
	    java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
	    return s.hasNext() ? s.next() : "";
	}
	
}
