package sb.core.data.support;

import java.io.InputStream;

import sb.core.data.DataNode;
import sb.core.data.DataStructureDetails;

/**
 * DataNodeParser para SOAP implementado com as classes nativas do android
 * 
 * @see sb.core.data.support.XmlDataNodeParser
 */
public class SoapDataNodeParser extends XmlDataNodeParser {

	/**
	 * Parses exactly like XmlDataNodeParser, so a SOAP envelope yields the same node tree as any
	 * XML document.
	 */
	@Override
	public DataNode toDNode(InputStream inputStream) throws Exception {
		return super.toDNode(inputStream);
	}
}
