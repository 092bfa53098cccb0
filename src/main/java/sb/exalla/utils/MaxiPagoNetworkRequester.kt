/*
 * Sends one HTTP request built from the settable fields and turns the XML response into JSON
 * wrapped in a one-element array. Host, endpoint, HTTP method and params must be set before
 * request(); headers are optional. requestMaxiPago() builds on request() by copying result fields
 * to the top level.
 */
package sb.exalla.utils

import fr.arnaudguyon.xmltojsonlib.XmlToJson
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import sb.exalla.interfaces.NetworkRequesterInterface

class MaxiPagoNetworkRequester() : NetworkRequesterInterface {

  override fun setCertificate(certificateString: String) {
  }

  lateinit var endpoint: String
  lateinit var host: String
  lateinit var httpMethod: String
  lateinit var params: String
  lateinit var headers: HashMap<String, String>

  override fun request(): JSONArray {

    // Host and endpoint are joined with no separator, so one of them must carry the slash.
    val fullUrl = this.host + this.endpoint
    val url = URL(fullUrl)
    val urlConnection = url.openConnection() as HttpURLConnection
    urlConnection.requestMethod = this.httpMethod
    // Only the connect timeout is set, at 10 seconds.
    urlConnection.connectTimeout = 10000

    // Headers are the only optional field; the check skips them when never assigned.
    if (this::headers.isInitialized) {
      this.setRequestHeaders(urlConnection)
    }

    // A body is always written, taken from getPostData().
    urlConnection.doOutput = true
    val out = BufferedOutputStream(urlConnection.outputStream)
    val writer = BufferedWriter(OutputStreamWriter(out, "UTF-8"))
    writer.write(this.getPostData())
    writer.flush()
    writer.close()
    out.close()

    val statusCode = urlConnection.responseCode
    // Any status other than 200, including other 2xx codes, prints the URL and code and then
    // throws.
    if (statusCode != 200) {
      val errorStr = "${this.host}${this.endpoint} $statusCode"
      println(errorStr)
      throw Exception()
    }


    // Return response object in JSON Format
    val sb = StringBuilder()
    // forEachLine drops line breaks, so the lines are joined directly.
    BufferedReader(InputStreamReader(urlConnection.inputStream))
      .forEachLine { sb.append(it) }

    val dataJson = sb.toString()


    val xmlToJson = XmlToJson.Builder(dataJson).build();
    val json = xmlToJson.toString();


    // The XML root element becomes a top-level key, and wrapping it in brackets gives callers a
    // one-element array read at index 0.
    return JSONArray("[${json}]")
  }

  // Sends the transaction and answers [{"transaction-response": {...}, rc, authCode, refNum}]: the answer as request()
  // gives it, with rc = responseCode, authCode and refNum = processorReferenceNumber of its <transaction-response>
  fun requestMaxiPago(): String {
    val json = request().getJSONObject(0)
    val transacao = json.getJSONObject("transaction-response")
    // getInt throws when responseCode is missing, while optString yields an empty string for an
    // absent field.
    json.put("rc", transacao.getInt("responseCode"))
    json.put("authCode", transacao.optString("authCode"))
    json.put("refNum", transacao.optString("processorReferenceNumber"))
    return JSONArray().put(json).toString()
  }

  override fun getPostDataAsJson(): JSONArray {
    // Always an empty array; the body comes from params instead.
    return  JSONArray()
  }

  override fun getPostData() = this.params

  override fun setRequestHeaders(httpURLConnection: HttpURLConnection) {
    // configure the required post headers
    for ((key, value) in headers) {
      httpURLConnection.setRequestProperty(key, value)
    }
  }
}
