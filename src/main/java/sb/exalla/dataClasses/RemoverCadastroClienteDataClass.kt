/*
 * Builds a one-line delete-consumer XML request that identifies the customer by codigoCliente,
 * with the merchant credentials in verification. Set codigoCliente before calling getAsXMLString,
 * because the empty default yields an empty customerId element.
 */
package sb.exalla.dataClasses

import sb.exalla.interfaces.MaxiPagoRequestObject

class RemoverCadastroClienteDataClass(private val merchantId: String, private val merchantKey: String) : MaxiPagoRequestObject {
    var codigoCliente: String = ""

    override fun getAsXMLString(): String {
        val verification = "<verification>" + "<merchantId>" + this.merchantId + "</merchantId>" +
                "<merchantKey>" + this.merchantKey + "</merchantKey>" + "</verification>"

        val command = "<command>" + "delete-consumer" + "</command>"

        val customerId = "<customerId>" + this.codigoCliente + "</customerId>"

        val xml = "<api-request>" + verification + command + "<request>" + customerId + "</request>" + "</api-request>"

        return xml
    }
}
