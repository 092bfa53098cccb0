/*
 * Builds a one-line delete-card-onfile XML request that identifies the stored card by both
 * customer code and token, with the merchant credentials in verification. Both vars default to
 * empty strings and are inserted as set, so callers assign them before calling getAsXMLString.
 */
package sb.exalla.dataClasses

import sb.exalla.interfaces.MaxiPagoRequestObject

class RemoverCartaoDataClass(private val merchantId: String, private val merchantKey: String) : MaxiPagoRequestObject{

    var codigoCliente: String = ""
    var token: String = ""
    override fun getAsXMLString(): String {
        val verification = "<verification>" + "<merchantId>" + this.merchantId + "</merchantId>" + "<merchantKey>" + this.merchantKey + "</merchantKey>" + "</verification>"
        val command = "<command>" + "delete-card-onfile" + "</command>"

        val customerId = "<customerId>" + this.codigoCliente + "</customerId>"
        // The local token shadows the property, which is why the property is read through this.
        val token = "<token>" + this.token + "</token>"

        val xml = "<api-request>" + verification + command + "<request>" + customerId + token + "</request>" + "</api-request>"

        return xml
    }
}
