/*
 * Lets subclasses implement only the three-argument invoke; the shorter overloads forward to it
 * with null for the missing params and client options.
 */
package sb.core.online.support;

import sb.core.data.DataNode;
import sb.core.online.RemoteMethodClient;

public abstract class AbstractRemoteMethodClient implements RemoteMethodClient {
	@Override
	public DataNode invoke(String methodName, Object params) throws Exception {
		return invoke(methodName, params, null);
	}
	
	@Override
	public DataNode invoke(String methodName) throws Exception {
		return invoke(methodName, null, null);
	}
}
