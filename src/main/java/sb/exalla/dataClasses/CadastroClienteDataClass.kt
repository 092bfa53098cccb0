/*
 * Builds the XML for an add-consumer command that registers a customer, with the merchant
 * credentials inside verification and the customer data inside request. Callers assign the public
 * vars and then call getAsXMLString. The result is one line with no breaks, and name and address
 * text is escaped.
 */
package sb.exalla.dataClasses

import sb.exalla.interfaces.MaxiPagoRequestObject

/**
 * Because this is a data class, equals and hashCode consider only merchantId and merchantKey, so
 * two instances holding different customers compare equal.
 */
data class CadastroClienteDataClass(
        private val merchantId: String,
        private val merchantKey: String) : MaxiPagoRequestObject{

    var codigoCliente: String = ""
    var nomeCliente: String = ""
    var sobrenomeCliente: String = ""
    var cep: String = ""
    var email: String = ""
    var dataNascimento: String = ""
    var sexoCliente: String = ""
    var endereco1: String = ""
    var endereco2: String = ""
    var cidade: String = ""
    var estado: String = ""
    var telefone: String = ""

    // Escapa caracteres especiais de XML
    private fun escapeXml(value: Any?): String =
            value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    override fun getAsXMLString(): String{

        val verification = "<verification>" + "<merchantId>" + this.merchantId + "</merchantId>" + "<merchantKey>" + this.merchantKey + "</merchantKey>" + "</verification>"
        val command = "<command>" + "add-consumer" + "</command>"

        // The customer code goes under customerIdExt here, while the removal requests in this
        // package send it as customerId.
        val customerId = "<customerIdExt>" + this.codigoCliente + "</customerIdExt>"
        val firstName = "<firstName>" + escapeXml(this.nomeCliente) + "</firstName>"
        val lastName = "<lastName>" + escapeXml(this.sobrenomeCliente) + "</lastName>"
        val address1 = "<address1>" + escapeXml(this.endereco1) + "</address1>"
        val address2 = "<address2>" + escapeXml(this.endereco2) + "</address2>"
        val city = "<city>" + escapeXml(this.cidade) + "</city>"
        val state = "<state>" + escapeXml(this.estado) + "</state>"
        val zip = "<zip>" + escapeXml(this.cep) + "</zip>"
        val email = "<email>" + escapeXml(this.email) + "</email>"

        val xml = "<api-request>" + verification + command + "<request>" + customerId + firstName + lastName + address1 + address2 + city + state + zip + email + "</request>" + "</api-request>"

        return xml
    }
}
