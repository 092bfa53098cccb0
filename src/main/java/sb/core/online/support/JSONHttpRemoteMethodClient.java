/*
 * HTTP client whose reply bodies are parsed as JSON; by default each call is a POST with a parsed
 * reply.
 */
package sb.core.online.support;

import java.util.HashMap;
import java.util.Map;

import sb.core.data.support.JsonDataNodeParser;

public class JSONHttpRemoteMethodClient extends HttpRemoteMethodClient {

	@SuppressWarnings("unused")
	private static final String TAG = JSONHttpRemoteMethodClient.class.getName();
	/**
	 * Shadows the superclass's private field. setDefaultClientParams makes the superclass use this
	 * same map, so entries added here reach every invoke that relies on the defaults.
	 */
	private Map<String, Object> defaultClientParams = new HashMap<String, Object>();

	public JSONHttpRemoteMethodClient() {
		super("http://app.example/service", new JsonDataNodeParser());
		
		defaultClientParams.put("@return", true);
		defaultClientParams.put("@post", true);
		
		setDefaultClientParams(defaultClientParams);
	}
	
	public JSONHttpRemoteMethodClient(String hostAppUrl) {
		super(hostAppUrl, new JsonDataNodeParser());
		
		defaultClientParams.put("@return", true);
		defaultClientParams.put("@post", true);
		
		setDefaultClientParams(defaultClientParams);
	}
	
	public JSONHttpRemoteMethodClient(String hostAppUrl, Map<String, Object> defaultClientParams) {
		super(hostAppUrl, defaultClientParams, new JsonDataNodeParser());
		this.defaultClientParams = defaultClientParams;
	}

	public void setContentType(String contentType) {
		// Stored among the default parameters, so invoke sends it as a request header on POST
		// calls that use the defaults. Calls that pass their own client parameters, and all GET
		// calls, do not send it.
		defaultClientParams.put("Content-Type", contentType);
	}
}
