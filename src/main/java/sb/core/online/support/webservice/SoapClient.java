/*
 * Holds a SOAP call API in which the three-argument call returns null for every input, and the
 * shorter overloads delegate to it with null arguments and header overrides. Both constructors
 * leave the object without state, and the URL argument is not kept.
 */
package sb.core.online.support.webservice;

import java.net.URL;
import java.util.Map;

import sb.core.data.DataNode;

public class SoapClient {
	
	public SoapClient() {
	}
	
	public SoapClient(URL url) {
		
	}

	
	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------
	
	public DataNode call(String webMethodName, Map<String, Object> arguments) {
		return call(webMethodName, arguments, null);
	}

	public DataNode call(String webMethodName) {
		return call(webMethodName, null, null);
	}

	public DataNode call(String webMethodName, Map<String, Object> arguments, Map<String, Object> soapHeaderOverrides) {
		
		return null;
	}
}
