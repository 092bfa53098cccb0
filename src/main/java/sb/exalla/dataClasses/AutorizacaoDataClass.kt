/*
 * Builds the XML transaction request for a credit-card authorization. The caller sets the mutable
 * fields (customer, delivery address, card, amounts, installments, cart items) and then calls
 * getAsXMLString, which wraps them in a fixed envelope together with the merchant credentials. The
 * billing, shipping and item-list blocks come from private helpers. Each helper returns an empty
 * string unless checarFraude is "Y", so outside production the request carries extra customer and
 * item data. Every field must be set before getAsXMLString is called, because values are read only
 * when the string is built.
 */
package sb.exalla.dataClasses

import sb.exalla.interfaces.MaxiPagoRequestObject
import sb.exalla.model.Cliente
import sb.exalla.model.EnderecoEntrega
import sb.exalla.model.ItemPedido
import sb.exalla.utils.Security

/**
 * The two constructor values are written as plain text into the verification block of every
 * request.
 */
data class AutorizacaoDataClass(val merchantId: String, val merchantKey: String) :
    MaxiPagoRequestObject {
    var cliente: Cliente? = null
    var enderecoEntrega: EnderecoEntrega? = null
    var frete: Double = 0.0
    var taxaIata: Double = 0.0
    var totalPedido = 0.0
    var numOrcamento = ""
    /**
     * Sent unchanged as processorID; it stays 5 unless the caller assigns another value.
     */
    var processador: Int = 5
    // Fraud check ("Y") is only requested outside production
    private var checarFraude = if (Security.isInProduction()) "N" else "Y"
    var numCartao = ""
    var mesVencimento = ""
    var anoVencimento = ""
    var cvv = ""
    var moeda = ""
    /**
     * Typed Any and written through string interpolation, so any value's toString() ends up in
     * numberOfInstallments.
     */
    var parcelas: Any = 1
    var tipoParcelamento = ""

    /**
     * Read only when the fraud check is on; an empty list still produces an itemList with
     * itemCount="0" and no items.
     */
    var itensCarrinho = listOf<ItemPedido>()
    var nome = ""

    /**
     * Items are numbered from 1; for example, two cart items give itemCount="2" with itemIndex 1
     * and 2.
     */
    private fun getProductList() : String{
        return if(checarFraude == "Y") {
            val list = StringBuilder().apply {
                append("<itemList itemCount=\"" + itensCarrinho.count() + "\">")
                itensCarrinho.forEachIndexed { index, itemPedido ->
                    append(getProductItem(itemPedido, index + 1))
                }
                append("</itemList>")
            }
            list.toString()
        } else ""
    }

    /**
     * Reads cliente and enderecoEntrega through safe calls. If either is null,
     * StringBuilder.append writes the text "null" in those tags rather than failing. The country
     * is always BR.
     */
    private fun getBilling() : String {
        return if(checarFraude == "Y") StringBuilder().apply {
            append("<billing>\n")
            append("<name>").append(cliente?.nome).append("</name>\n")
            append("<address>").append(enderecoEntrega?.logradouro).append("</address>\n")
            append("<district>").append(enderecoEntrega?.bairro).append("</district>\n")
            append("<city>").append(enderecoEntrega?.cidade).append("</city>\n")
            append("<state>").append(enderecoEntrega?.estado).append("</state>\n")
            append("<postalcode>").append(enderecoEntrega?.cep).append("</postalcode>\n")
            append("<country>BR</country>\n")
            append("<phone>").append(cliente?.telefone).append("</phone>\n")
            append("<email>").append(cliente?.email).append("</email>\n")
            append("</billing>\n")
        }.toString() else ""
    }

    /**
     * Uses the same customer and delivery-address fields as getBilling, so the billing and
     * shipping blocks always hold identical values.
     */
    private fun getShipping() : String {
        return if(checarFraude == "Y") StringBuilder().apply {
            append("<shipping>\n")
            append("<name>").append(cliente?.nome).append("</name>\n")
            append("<address>").append(enderecoEntrega?.logradouro).append("</address>\n")
            append("<district>").append(enderecoEntrega?.bairro).append("</district>\n")
            append("<city>").append(enderecoEntrega?.cidade).append("</city>\n")
            append("<state>").append(enderecoEntrega?.estado).append("</state>\n")
            append("<postalcode>").append(enderecoEntrega?.cep).append("</postalcode>\n")
            append("<country>BR</country>\n")
            append("<phone>").append(cliente?.telefone).append("</phone>\n")
            append("<email>").append(cliente?.email).append("</email>\n")
            append("</shipping>\n")
        }.toString() else ""
    }

    private fun getProductItem(itemPedido: ItemPedido, index: Int) : String{
        return StringBuilder().apply {
            val itemIndex = "<itemIndex>" + index + "</itemIndex>\n"
            val itemProductCode = "<itemProductCode>" + itemPedido.codigo + "</itemProductCode>\n"
            val itemDescription = "<itemDescription>" + itemPedido.descricao + "</itemDescription>\n"
            val itemQuantity = "<itemQuantity>" + itemPedido.quantidade + "</itemQuantity>\n"
            // The line total is computed here rather than stored; for example, a unit price of
            // 12.5 and a quantity of 3 give 37.5.
            val itemTotalAmount = "<itemTotalAmount>" + (itemPedido.preco_unitario_venda * itemPedido.quantidade) + "</itemTotalAmount>\n"
            val itemUnitCost = "<itemUnitCost>" + itemPedido.preco_unitario_venda + "</itemUnitCost>\n"
            append("<item>\n" + itemIndex + itemProductCode + itemDescription + itemQuantity + itemTotalAmount + itemUnitCost + "</item>")
        }.toString()
    }

    /**
     * Sections are assembled in a fixed order: verification, then the auth reference, billing and
     * shipping, card details and payment, with the item list placed last, just before </auth>
     * closes.
     */
    override fun getAsXMLString(): String {
        return "<transaction-request>\n" +
                "<version>3.1.1.15</version>\n" +
                "<verification>\n" +
                "<merchantId>${merchantId}</merchantId>\n" +
                "<merchantKey>${merchantKey}</merchantKey>\n" +
                "</verification>\n" +
                "<order>\n" +
                "<auth>\n" +
                "<processorID>${processador}</processorID>\n" +
                "<fraudCheck>${checarFraude}</fraudCheck>\n" +
                "<referenceNum>${numOrcamento}</referenceNum>" +
                getBilling() +
                getShipping() +
                "<transactionDetail>\n" +
                "<payType>\n" +
                "<creditCard>\n" +
                "<number>${numCartao.replace(" ", "")}</number>\n" +
                "<expMonth>${mesVencimento}</expMonth>\n" +
                "<expYear>${anoVencimento}</expYear>\n" +
                "<cvvNumber>${cvv}</cvvNumber>\n" +
                "</creditCard>\n" +
                "</payType>\n" +
                "</transactionDetail>\n" +
                "<payment>\n" +
                "<currencyCode>${moeda}</currencyCode>\n" +
                "<chargeTotal>${totalPedido}</chargeTotal>\n" +
                "<shippingTotal>${frete}</shippingTotal>\n" +
                "<iataFee>${taxaIata}</iataFee>\n" +
                "<creditInstallment>\n" +
                "<numberOfInstallments>${parcelas}</numberOfInstallments>\n" +
                "<chargeInterest>${tipoParcelamento}</chargeInterest>\n" +
                "</creditInstallment>\n" +
                "</payment>\n" +
                getProductList() +
                " \n</auth>\n" +
                "</order>\n" +
                "</transaction-request>\n"
    }
}
