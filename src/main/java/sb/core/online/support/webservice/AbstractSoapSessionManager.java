/*
 * Supplies a base SoapSessionManager whose header getters return null and whose response callback
 * does nothing, so subclasses override only what they need.
 */
package sb.core.online.support.webservice;

import java.util.Map;

import sb.core.data.DataNode;

public abstract class AbstractSoapSessionManager implements SoapSessionManager {

	@Override
	public Map<String, Map<String, Object>> getSoapHeaders() {
		return null;
	}

	@Override
	public Map<String, String> getHttpHeaders() {
		return null;
	}

	@Override
	public void onSoapResponse(DataNode response) {}

}
