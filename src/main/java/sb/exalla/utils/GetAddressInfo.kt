/*
 * Looks up postal codes from a state, city and street, or an address from a postal code, through
 * one shared NetworkRequester; each call sets its fields, then returns request()'s JSONArray.
 */
package sb.exalla.utils

import android.content.Context
import android.net.Uri
import org.json.JSONArray
import sb.exalla.R

class GetAddressInfo {
    private val networkRequester = NetworkRequester()

    fun getZipByAddress(address: String, state: String, city: String, context: Context): JSONArray {
        // The whole query URL comes from a string resource filled with the URI-encoded state, city
        // and address, so the endpoint is left empty.
        networkRequester.host = context.getString(R.string.viacep_request_host, Uri.encode(state), Uri.encode(city), Uri.encode(address))
        networkRequester.endpoint = ""

        networkRequester.httpMethod = "GET"
        networkRequester.serializationType = NetworkRequester.SerializationType.RAW

        return networkRequester.request()
    }

    fun getAddressByZip(zip: String): JSONArray {
        networkRequester.host = Security.getHost("cep")
        networkRequester.endpoint = "web_cep.php?cep=$zip&formato=json"

        networkRequester.httpMethod = "GET"
        networkRequester.serializationType = NetworkRequester.SerializationType.RAW

        val headers = hashMapOf("charset" to "utf-8",
            "Content-Type" to "application/json",
            "Accept" to "application/json")

        // Headers stay on the shared requester, so a later getZipByAddress call still sends them.
        networkRequester.headers = headers

        return networkRequester.request()
    }
}
