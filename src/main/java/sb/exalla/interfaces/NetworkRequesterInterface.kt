/*
 * Contract for a network requester: implementers build the POST data as text or JSON, set headers
 * on the HttpURLConnection, and load a certificate from a string, which can fail with checked
 * key-store and certificate exceptions; request() returns a JSONArray.
 */
package sb.exalla.interfaces

import java.io.IOException
import java.net.HttpURLConnection
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException

import org.json.JSONArray
import org.json.JSONException

interface NetworkRequesterInterface {
    fun request(): JSONArray
    @Throws(JSONException::class)
    fun getPostDataAsJson(): Any
    fun getPostData() : String
    fun setRequestHeaders(httpURLConnection: HttpURLConnection)
    @Throws(IOException::class, KeyManagementException::class, KeyStoreException::class,
        NoSuchAlgorithmException::class, CertificateException::class)
    fun setCertificate(certificateString: String)
}
