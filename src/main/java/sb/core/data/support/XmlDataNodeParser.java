/*
 * Parses XML with a namespace-aware SAX parser that has external general and parameter entities
 * turned off. An empty root DataNode marked "XML" is handed to DNodeXmlDefaultHandler, which fills
 * it during parse, so the root is complete only once parse returns.
 */
package sb.core.data.support;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import sb.core.data.DataNode;
import sb.core.data.DataNodeParser;
import sb.core.data.DataStructureDetails;
import sb.core.data.support.util.DNodeXmlDefaultHandler;

/**
 * DataNodeParser para XML implementado com as classes nativas do android
 */
public class XmlDataNodeParser implements DataNodeParser {

	@Override
	public DataNode toDNode(InputStream inputStream) throws Exception {
		DataNode dataNode = new DataNode(new DataStructureDetails("XML"));
		DNodeXmlDefaultHandler defaultHandler = new DNodeXmlDefaultHandler(dataNode);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.newSAXParser().parse(inputStream, defaultHandler);
		return dataNode;
	}

}
