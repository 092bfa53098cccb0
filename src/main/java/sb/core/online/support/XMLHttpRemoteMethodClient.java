package sb.core.online.support;

import java.util.HashMap;
import java.util.Map;

import sb.core.data.support.XmlDataNodeParser;

public class XMLHttpRemoteMethodClient extends HttpRemoteMethodClient {

	private static final String TAG = "sb.core.online.support.XMLHttpRemoteMethodClient";

	/**
	 * One map shared by every instance built without a parameters argument.
	 */
	private static Map<String, Object> defaultClientParams = new HashMap<>();

	static {
		defaultClientParams.put("@return", true);
		defaultClientParams.put("@post", true);
	}

	/**
	 * Creates a new on-line module with default post parsing implementation
	 * as {@link XmlDataNodeParser}.
	 */
	public XMLHttpRemoteMethodClient() {
		super("http://server.example/supervisornew", defaultClientParams, new XmlDataNodeParser());
	}

	/**
	 * Creates a new on-line module with default post parsing implementation
	 * as {@link XmlDataNodeParser}. ServerUrl is given to indicate the remote server
	 * uri to connect with.
	 *
	 * @param connectionUrl the uri to connect to
	 */
	public XMLHttpRemoteMethodClient(String connectionUrl) {
		super(connectionUrl, defaultClientParams, new XmlDataNodeParser());
	}

	/**
	 * Creates a new on-line module with default post parsing implementation
	 * as {@link XmlDataNodeParser}. ServerUrl is given to indicate the remote server
	 * uri to connect with.
	 *
	 * @param connectionUrl the uri to connect to
	 * @param parameters the parameters of the connection
	 */
	public XMLHttpRemoteMethodClient(String connectionUrl, Map<String, Object> parameters) {
		// The given parameters replace the defaults entirely and are not merged with them.
		super(connectionUrl,parameters,new XmlDataNodeParser());
	}

}
