package sb.exalla.utils

import android.content.Context
import org.json.JSONArray
import sb.exalla.R

class GetAddressInfo {
    private val networkRequester = NetworkRequester()

    fun getZipByAddress(address: String, state: String, city: String, context: Context): JSONArray {
        networkRequester.setHost(context.getString(R.string.viacep_request_host, state, city, address))
        networkRequester.setEndpoint("")

        networkRequester.setHttpMethod("GET")
        networkRequester.setSerializationType(NetworkRequester.SerializationType.RAW)

        return networkRequester.request()
    }

    fun getAddressByZip(zip: String): JSONArray {
        networkRequester.setHost("http://cep.republicavirtual.com.br/")
        networkRequester.setEndpoint("web_cep.php?cep=$zip&formato=json")

        networkRequester.setHttpMethod("GET")
        networkRequester.setSerializationType(NetworkRequester.SerializationType.RAW)

        val headers = hashMapOf("charset" to "utf-8",
            "Content-Type" to "application/json",
            "Accept" to "application/json")

        networkRequester.setHeaders(headers)

        return networkRequester.request()
    }
}
