/*
 * Builds the XML body of an add-card-onfile request. The two credentials given at construction go
 * into the verification block, and the card, holder and billing fields set afterwards fill the
 * request block. Callers assign the fields first, then call getAsXMLString, which reads their
 * values at that moment.
 */
package sb.exalla.dataClasses

import sb.exalla.interfaces.MaxiPagoRequestObject
import sb.exalla.model.EnderecoEntrega

/**
 * As a data class whose constructor holds only the credentials, equals, hashCode, toString and
 * copy see only those two, so copies lose every field set in the body.
 */
data class SalvarCartaoClienteDataClass(private val merchandId:String, private val merchantKey:String):MaxiPagoRequestObject {

    var endereco:EnderecoEntrega? = null

    var codigoCliente = ""
    var numeroCartao = ""
    var mesVencimento = ""
    var anoVencimento = ""
    var nomePortadorCartao = ""
    var cepCobranca = ""
    var paisCobranca = ""
    var telefoneCobranca = ""
    var emailCobranca = ""


    /**
     * Values go into the tags exactly as held. When endereco is null, the string templates render
     * the text null, so billingAddress1 becomes "null, null" and the other address tags hold null.
     */
    override fun getAsXMLString(): String {
        return "<api-request>" +
                "<verification>" +
                "<merchantId>$merchandId</merchantId>" +
                "<merchantKey>$merchantKey</merchantKey>" +
                "</verification>" +
                "<command>add-card-onfile</command>" +
                "<request>" +
                "<customerId>$codigoCliente</customerId>" +
                "<creditCardNumber>$numeroCartao</creditCardNumber>" +
                "<expirationMonth>$mesVencimento</expirationMonth>" +
                "<expirationYear>$anoVencimento</expirationYear>" +
                "<billingName>$nomePortadorCartao</billingName>" +
                "<billingAddress1>${endereco?.logradouro + ", " + endereco?.numero}</billingAddress1>" +
                "<billingAddress2>${endereco?.complemento}</billingAddress2>" +
                "<billingCity>${endereco?.cidade}</billingCity>" +
                "<billingState>${endereco?.estado}</billingState>" +
                "<billingZip>$cepCobranca</billingZip>" +
                "<billingCountry>$paisCobranca</billingCountry>" +
                "<billingPhone>$telefoneCobranca</billingPhone>" +
                "<billingEmail>$emailCobranca</billingEmail>" +
                "</request>" +
                "</api-request>"
    }

}
