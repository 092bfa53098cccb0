/*
 * Builds the XML of a sale transaction request, one element per line. The constructor credentials
 * fill verification, and the fields below, assigned before getAsXMLString is called, fill the
 * order, card and payment elements.
 */
package sb.exalla.dataClasses

import sb.exalla.interfaces.MaxiPagoRequestObject

/**
 * Equality, hashCode and copy come only from merchantId and merchantKey, so the fields in the body
 * are neither compared nor copied.
 */
data class VendaDiretaDataClass (val merchantId:String, val merchantKey: String):MaxiPagoRequestObject {

    var numOrcamento = ""
    var totalPedido = 0.0
    var numCartao = ""
    var mesVencimento = ""
    var anoVencimento = ""
    var cvv = ""
    var processador = 5
    var parcelas = 0
    var tipoParcelamento = ""
    var moeda = ""
    var ip = ""
    /**
     * Written as fraudCheck and stays Y unless a caller reassigns it.
     */
    var checarFraude = "Y"

    /**
     * totalPedido is rendered through Double's toString, so 150.0 prints as 150.0 and 12345678.0
     * prints as 1.2345678E7.
     */
    override fun getAsXMLString(): String {
        return ("<transaction-request>\n" +
                "<version>3.1.1.15</version>\n" +
                "<verification>\n" +
                "<merchantId>$merchantId</merchantId>\n" +
                "<merchantKey>$merchantKey</merchantKey>\n" +
                "</verification>\n" +
                "<order>\n" +
                "<sale>\n" +
                "<processorID>$processador</processorID>\n" +
                "<referenceNum>$numOrcamento</referenceNum>\n" +
                "<ipAddress>$ip</ipAddress>\n" +
                "<fraudCheck>$checarFraude</fraudCheck>\n" +
                "<transactionDetail>\n" +
                "<payType>\n" +
                "<creditCard>\n" +
                "<number>$numCartao</number>\n" +
                "<expMonth>$mesVencimento</expMonth>\n" +
                "<expYear>$anoVencimento</expYear>\n" +
                "<cvvNumber>$cvv</cvvNumber>\n" +
                "</creditCard>\n" +
                "</payType>\n" +
                "</transactionDetail>\n" +
                "<payment>\n" +
                "<currencyCode>$moeda</currencyCode>\n" +
                "<chargeTotal>${totalPedido}</chargeTotal>\n" +
                "</payment>\n" +
                "</sale>\n" +
                "</order>\n" +
                "</transaction-request>")
    }
}
