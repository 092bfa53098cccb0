/*
 * Sends one HTTP or HTTPS request set up through mutable properties and returns the response body
 * as a JSONArray. Callers set host, endpoint and httpMethod, plus headers, params and
 * serializationType as needed, and then call request. Assigning certificate runs setCertificate,
 * which makes HTTPS trust only that certificate. request opens the connection, applies the pinned
 * socket factory and any headers, writes a POST body from getPostData or getPostDataAsJson,
 * rejects any status other than 200 or 201, and parses the body. Any lateinit property that
 * request reads while still unset throws.
 */
package sb.exalla.utils

import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sb.exalla.interfaces.NetworkRequesterInterface

@SuppressWarnings("unused")
class NetworkRequester : NetworkRequesterInterface {
    private lateinit var context: SSLContext
    lateinit var httpMethod: String
    lateinit var host: String
    lateinit var headers: HashMap<String, String>
    lateinit var serializationType: SerializationType
    lateinit var params: Any
    lateinit var endpoint: String
    private var secure: Boolean = false

    // Pinned certificate (PEM) of the host, as most callers assign it; null pins nothing
    var certificate: String? = null
        @JvmName("assignCertificate") set(value) {
            field = value
            if (value != null) setCertificate(value)
        }

    /**
     * Builds an in-memory key store whose only entry is the given X.509 certificate, so the TLS
     * context trusts that certificate and nothing else. Malformed PEM throws from
     * generateCertificate.
     */
    override fun setCertificate(certificateString: String) {
        val cf = CertificateFactory.getInstance("X.509")
        val certificate = cf.generateCertificate(ByteArrayInputStream(certificateString.toByteArray(Charsets.UTF_8)))

        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        keyStore.load(null, null)
        keyStore.setCertificateEntry("ca", certificate)

        val tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
        val tmf = TrustManagerFactory.getInstance(tmfAlgorithm)
        tmf.init(keyStore)

        context = SSLContext.getInstance("TLS")
        context.init(null, tmf.trustManagers, null)


        // Setting this flag makes request cast to HttpsURLConnection, so host must then start with
        // https.
        secure = true
    }

    override fun request(): JSONArray {
        // Host and endpoint are joined as they are, with no separator added, so one of them must
        // supply the slash.
        val url = URL("${this.host}${this.endpoint}")
        var urlConnection = if (this.secure) {
            url.openConnection() as HttpsURLConnection
        } else {
            url.openConnection() as HttpURLConnection
        }

        if (this.secure) {
            (urlConnection as HttpsURLConnection).sslSocketFactory = this.context.socketFactory
        }

        urlConnection.requestMethod = this.httpMethod
        // The connect timeout is 30,000 ms, which is 30 seconds. No read timeout is set.
        urlConnection.connectTimeout = 30000

        // Headers are optional. The check avoids the exception an unset lateinit would throw.
        if (this::headers.isInitialized) {
            this.setRequestHeaders(urlConnection)
        }

        // Only POST, in any letter case, sends a body. Other methods send none.
        when (this.httpMethod.toUpperCase()) {
            "POST" -> {
                urlConnection.doOutput = true // implied on Android, required by the JVM's HttpURLConnection
                urlConnection.outputStream.apply {
                    val bos = BufferedOutputStream(this)
                    val writer = BufferedWriter(OutputStreamWriter(bos, "UTF-8"))
                    // serializationType must be set for a POST. JSON sends getPostDataAsJson as
                    // text, and any other value sends form-encoded pairs.
                    val rawPostData =
                        if (this@NetworkRequester.serializationType == SerializationType.JSON) this@NetworkRequester.getPostDataAsJson()
                            .toString() else this@NetworkRequester.getPostData()
                    writer.write(rawPostData)
                    writer.flush()
                    // Closing the writer closes the connection's output stream. This must happen
                    // before responseCode is read.
                    writer.close()
                    bos.close()
                }
            }
        }

        // Reading responseCode sends the request. Only 200 and 201 pass. Any other code, even 204,
        // prints the body and URL and throws an Exception with no message.
        val responseCode = urlConnection.responseCode
        if (responseCode != 200 && responseCode != 201) {
            if (this.httpMethod == "POST") {
                if (serializationType == SerializationType.JSON) {
                    val rawPostData = this.getPostDataAsJson().toString()
                    println(rawPostData)
                } else {
                    val rawPostData = this.getPostData()
                    println(rawPostData)
                }
            }


            println("${this.host}${this.endpoint} ${urlConnection.responseCode}")
            throw Exception()
        }

        StringBuilder().apply {
            // The reader uses the platform default charset, and lines are joined with no line
            // breaks between them.
            BufferedReader(InputStreamReader(urlConnection.inputStream)).forEachLine {
                this.append(
                    it
                )
            }
            println(this.toString())


            // A response that is not a JSON array gets wrapped into one
            return try {
                JSONArray(this.toString())
            } catch (e: JSONException) {
                // For example, {"a":1} becomes [{"a":1}]. If the wrapped text still fails to
                // parse, the JSONException leaves request.
                JSONArray("[${this}]")
            }

        }
    }


    /**
     * params must be a HashMap. Unset params give an empty string. For example, {a="x y", b=1}
     * gives a=x+y&b=1, in HashMap order rather than insertion order.
     */
    override fun getPostData(): String {
        val params = if (this::params.isInitialized) this.params as HashMap<*, *> else null
        val encodedParams = StringBuilder()

        if (this::params.isInitialized) {
            var firstParam = true;


            val set = (this.params as HashMap<*, *>).entries
            for (entry in set) {
                if (!firstParam) {
                    encodedParams.append("&")
                }
                firstParam = false

                encodedParams.append(
                    "${URLEncoder.encode(entry.key.toString(), "UTF-8")}=${URLEncoder.encode(entry.value.toString(), "UTF-8")}"
                )
            }
        }

        return encodedParams.toString()
    }

    /**
     * JSONArray and JSONObject params are returned as they are. A HashMap becomes a one-element
     * array, so {a=1} is sent as [{"a":1}].
     */
    override fun getPostDataAsJson(): Any {
        return if (this.params is JSONArray) {
            this.params
        } else if (this.params is JSONObject) {
            this.params
        } else {
            return JSONArray("[${JSONObject(this.params as HashMap<*, *>)}]")
        }
    }

    /**
     * Assumes headers is set. Values are trimmed before being applied.
     */
    override fun setRequestHeaders(httpURLConnection: HttpURLConnection) {
        this.headers.entries.forEach {
            httpURLConnection.setRequestProperty(it.key, it.value.trim()) // Base64.DEFAULT ends the value with a line break
        }
    }

    /**
     * Visits indices 0 through length minus 1. getJSONObject throws when an element is not a
     * JSONObject.
     */
    inline fun JSONArray.forEach(currentObject: (JSONObject) -> Unit) {
        for (i in 0 until this.length()) {
            val obj: JSONObject = this.getJSONObject(i)
            currentObject(obj)
        }
    }

    enum class SerializationType(val type: String) {
        RAW("raw"),
        JSON("json")
    }
}
