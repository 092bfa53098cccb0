/*
 * Defines the session hooks a SOAP caller can query for session values, SOAP and HTTP headers, and
 * response notification.
 */
package sb.core.online.support.webservice;

import java.util.Map;

import sb.core.data.DataNode;

public interface SoapSessionManager {

	public Object getSessionValue(String key);

	public Map<String, Map<String, Object>> getSoapHeaders();

	public Map<String, String> getHttpHeaders();
	
	public void onSoapResponse(DataNode response);

}
