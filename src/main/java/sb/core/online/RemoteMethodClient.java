/*
 * Contract for calling a named remote method with optional parameters and per-call client options,
 * returning the reply as a DataNode.
 */
package sb.core.online;

import java.util.Map;

import sb.core.data.DataNode;

public interface RemoteMethodClient {
	boolean isConnectionEstablished();
	void establishConnection() throws Exception;
	
	DataNode invoke(String methodName) throws Exception;
	DataNode invoke(String methodName, Object params) throws Exception;
	DataNode invoke(String methodName, Object params, Map<String, Object> clientParameters) throws Exception;
}
