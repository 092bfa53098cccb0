/*
 * Sends remote method calls as HTTP GET or POST requests to a base URL and, when a result is
 * wanted, parses the response body into a DataNode through the DataNodeParser. invoke reads the
 * "@return" and "@post" flags from the caller's client parameters, or from the defaults when none
 * are given, and httpExecute uses them to pick one of the post/get methods. Those methods build
 * the request and hand it to _call, which runs it on the one shared HttpClient. The base URL, the
 * default flag map and the parser are the state shared by every call.
 */
package sb.core.online.support;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import sb.core.data.DataNode;
import sb.core.data.DataNodeParser;

public class HttpRemoteMethodClient extends AbstractRemoteMethodClient {

	private static final String TAG = HttpRemoteMethodClient.class.getName();
	
	private String hostAppUrl;
	/**
	 * One client instance, created with the object, runs every request this object sends.
	 */
	private HttpClient httpclient = new DefaultHttpClient();
	private Map<String, Object> defaultClientParams;

	private DataNodeParser dnodeParser;
	
	public HttpRemoteMethodClient(String hostAppUrl) {		
		defaultClientParams = new HashMap<String, Object>();
		defaultClientParams.put("@post", true);
		defaultClientParams.put("@return", true);
		
		this.hostAppUrl = hostAppUrl;
	}

	/**
	 * The given map is stored as is, so it must carry both flags that invoke reads.
	 */
	public HttpRemoteMethodClient(String hostAppUrl, Map<String, Object> defaultClientParams, DataNodeParser dnodeParser) {
		this.defaultClientParams = defaultClientParams;
		this.hostAppUrl = hostAppUrl;
		this.dnodeParser = dnodeParser;
	}
	
	public HttpRemoteMethodClient(String hostAppUrl, DataNodeParser dnodeParser){
		defaultClientParams = new HashMap<String, Object>();
		defaultClientParams.put("@post", true);
		defaultClientParams.put("@return", true);
		
		this.hostAppUrl = hostAppUrl;
		this.dnodeParser = dnodeParser;
		
	}
	
	public String getDomain() {
		return hostAppUrl;
	}

	private DataNode _call(HttpUriRequest htmlRequest) throws Exception{
		return _call(htmlRequest, true);
	}
	
	/**
	 * When returnVal is false the response entity is never read and null is returned. Both streams
	 * are closed in the finally block, even if execute or parsing throws.
	 */
	private DataNode _call(HttpUriRequest htmlRequest, boolean returnVal) throws Exception {
		
		DataNode respMessage = null;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		InputStream instream = null;

		Log.d(TAG, htmlRequest.getURI().toString());

		try {
			HttpResponse response = httpclient.execute(htmlRequest);

			if (returnVal) {
				instream = response.getEntity().getContent();
				respMessage = dnodeParser.toDNode(instream);
				// Marks the parsed node as coming from HTTP.
				respMessage.getStructDetails().setOrigin("HTTP");
			}
		} finally {
			outputStream.close();

			if (instream!=null) {
				instream.close();
			}
		}

		return respMessage;
	}

	public void postNoReturn(String resName, Object bodyContent, Map<String, Object> headerContent) throws Exception{
		_call(generateHttpPost(resName, bodyContent, headerContent), false);
	} 

	public DataNode post(String resName, Object bodyContent, Map<String, Object> headerContent) throws Exception{
		return _call(generateHttpPost(resName, bodyContent, headerContent));
	} 

	public void getNoReturn(String resName, Map bodyContent) throws Exception{
		_call(generateHttpGet(resName, bodyContent), false);
	}

	public void getNoReturn(String resName) throws Exception{
		getNoReturn(resName, null);
	}

	public DataNode get(String resName, Map bodyContent) throws Exception{
		return _call(generateHttpGet(resName, bodyContent));
	}

	public DataNode get(String resName) throws Exception{
		return get(resName, null);
	}

	// HTTP GET requests
	private String getStringUrlParams(Map<?,?> bodyContent) throws UnsupportedEncodingException {
		StringBuffer contentUrl = new StringBuffer();

		for(Entry<?, ?> entry: bodyContent.entrySet()){
			contentUrl.append("&" + URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")+"=" + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}

		return bodyContent.size() > 0? contentUrl.substring(1):  "";
	}	

	/**
	 * The URL is the base URL, then "/" plus resName, then "?" plus the query. A non-null but
	 * empty map still adds a bare "?".
	 */
	private HttpGet generateHttpGet(String resName, Map bodyContent) throws UnsupportedEncodingException {
		StringBuffer uriString = new StringBuffer(500);
		uriString.append(hostAppUrl);

		if (resName != null) {
			uriString.append("/" + resName);
		}

		if (bodyContent != null) {
			uriString.append("?" + getStringUrlParams(bodyContent));
		}

		return new HttpGet(uriString.toString());
	}

	// HTTP POST requests
	private HttpPost generateHttpPost(String resName, Object bodyContent, Map<String, Object> headerContent) {
		final int BUFFER_LENGTH = 100;
		StringBuffer uriString = new StringBuffer(BUFFER_LENGTH);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		uriString.append(hostAppUrl);

		if (resName != null) {
			uriString.append("/" + resName);
		}

		HttpPost httppost = new HttpPost(uriString.toString());				

		if (headerContent != null) {
			for(Entry<String, Object> entry: headerContent.entrySet()){
				httppost.addHeader(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}

		try {
			HttpEntity entity;

			if (bodyContent instanceof Map<?, ?>){
				for(Entry<?, ?> entry: ((Map<?, ?>)bodyContent).entrySet()){
					nameValuePairs.add(new BasicNameValuePair((String) entry.getKey(), String.valueOf(entry.getValue())));
				}

				entity = new UrlEncodedFormEntity(nameValuePairs);
			}
			else if(bodyContent instanceof String){
				entity = new StringEntity(String.valueOf(bodyContent), "utf-8");
			}
			else{
				entity = new ByteArrayEntity((byte[]) bodyContent);
			}

			httppost.setEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return httppost;
	}
	
	/**
	 * For GET the params are cast to HashMap and clientParams is not used. Calls without a return
	 * value give null.
	 */
	protected DataNode httpExecute(String methodname, Object params,
			Map<String, Object> clientParams, boolean returnVal, boolean post) throws Exception {
		if (post) {
			if (returnVal) {
				return this.post(methodname, params, clientParams);
			} else {
				this.postNoReturn(methodname, params, clientParams);
			}
		} else {
			if (returnVal) {
				return this.get(methodname, (HashMap) params);
			} else {
				this.getNoReturn(methodname, (HashMap) params);
			}
		}

		return null;
	}

	@Override
	public DataNode invoke(String path, Object params, Map<String, Object> clientParameters) throws Exception {
		// Copying the map lets the two flags be removed without changing the caller's map or the
		// defaults. What remains goes on as POST headers. For example, {"@post": false, "@return":
		// true} leads to a GET whose parsed result is returned.
		Map<String, Object> httpParams = new HashMap<String, Object>(clientParameters == null?  defaultClientParams : clientParameters);
		boolean returnVal = (Boolean) httpParams.remove("@return");
		boolean post = (Boolean) httpParams.remove("@post");
		
		// A null params becomes an empty map. A GET then ends with a bare "?", and a POST sends an
		// empty form.
		params = params == null? new HashMap<String, Object>() : params;
		return httpExecute(path, params , httpParams,returnVal, post);
	}

	@Override
	public void establishConnection() {}

	@Override
	public boolean isConnectionEstablished() {
		return true;
	}

	/**
	 * Changes only requests built after this call.
	 */
	public void setBaseUrl(String baseUrl) {
		this.hostAppUrl = baseUrl;
	}

	/**
	 * The new map must also hold both flags for calls that pass no client parameters.
	 */
	public void setDefaultClientParams(Map<String, Object> defaultClientParams) {
		this.defaultClientParams = defaultClientParams;
	}
}
