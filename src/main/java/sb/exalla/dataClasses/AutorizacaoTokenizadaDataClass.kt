/*
 * Builds the XML body of a card authorization that charges a stored card token. The caller fills
 * the public vars and then calls getAsXMLString, which joins the verification, auth,
 * transactionDetail, payment and item-list fragments by string concatenation. Billing, shipping
 * and the item list depend on verificarFraude, which is fixed when the object is built: outside
 * production it is Y and the three blocks are emitted, while in production it is N and each
 * becomes an empty string. Customer, address and item text passes through escapeXml, and all other
 * values are inserted as they are.
 */
package sb.exalla.dataClasses

import sb.exalla.interfaces.MaxiPagoRequestObject
import sb.exalla.model.Cliente
import sb.exalla.model.EnderecoEntrega
import sb.exalla.model.ItemPedido
import sb.exalla.utils.Security

/**
 * Merchant credentials are fixed at construction, while the order fields stay mutable so one
 * instance can be filled step by step before serialization. Nothing is validated here.
 */
class AutorizacaoTokenizadaDataClass(
        private val merchantId: String,
        private val merchantKey: String) : MaxiPagoRequestObject{

    /**
     * When this is null, escapeXml writes the literal text null for the name, phone and email in
     * both billing and shipping.
     */
    var cliente: Cliente? = null // O cliente possui o nome do mesmo
    /**
     * Supplies the street, district, city, state and postal code for billing and for shipping, so
     * both blocks always carry the same address.
     */
    var enderecoEntrega: EnderecoEntrega?  = null

    var frete: Double = 0.0
    var totalPedido: Double = 0.0
    var processador: Int = 5
    var numOrcamento: String = ""
    var codigoCliente: String = ""
    var cvv: String = ""
    var token: String = ""
    var moeda: String = ""
    /**
     * Evaluated once per instance, so a later change in Security.isInProduction() does not affect
     * an existing object. The same value is also written out as fraudCheck.
     */
    private val verificarFraude = if (Security.isInProduction()) "N" else "Y"
    /**
     * Typed Any because it is only concatenated, so whatever toString returns ends up in
     * numberOfInstallments. For example, 3 gives 3, and the empty default yields an empty element.
     */
    var parcelas: Any = ""
    var nome: String = ""

    /**
     * The order of this list sets both the order and the numbering of the item elements.
     */
    var itensCarrinho:List<ItemPedido> = emptyList()

    // Escapa caracteres especiais de XML
    private fun escapeXml(value: Any?): String =
            value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /**
     * Returns an itemList whose itemCount attribute equals the list size, or an empty string when
     * fraud checking is N. An empty cart outside production still emits itemList with itemCount 0.
     */
    private fun getProductList(): String{
        var list: String = ""
        if (verificarFraude == "Y") {
            val lista = StringBuilder()
            lista.append("<itemList itemCount=\"" + this.itensCarrinho.count() + "\">")
            // forEachIndexed counts from 0, so the +1 numbers the first item as 1.
            itensCarrinho.forEachIndexed { index, item ->
                lista.append(getProductItem(item, index+1))
            }
            lista.append("</itemList>")
            list = lista.toString()
        }
        return list
    }

    private fun getProductItem(itemPedido: ItemPedido, index: Int): String{
      val itemIndex = "<itemIndex>" + index + "</itemIndex>\n"
      val itemProductCode = "<itemProductCode>" + escapeXml(itemPedido.codigo) + "</itemProductCode>\n"
      val itemDescription = "<itemDescription>" + escapeXml(itemPedido.descricao) + "</itemDescription>\n"
      val itemQuantity = "<itemQuantity>" + itemPedido.quantidade + "</itemQuantity>\n"
      // The total is computed here as unit price times quantity rather than read from the item.
      // For example, a unit price of 2.5 and a quantity of 3 give 7.5.
      val itemTotalAmount = "<itemTotalAmount>" + (itemPedido.preco_unitario_venda)*itemPedido.quantidade + "</itemTotalAmount>\n"
      val itemUnitCost = "<itemUnitCost>" + itemPedido.preco_unitario_venda + "</itemUnitCost>\n"

      val item =  "<item>\n" + itemIndex + itemProductCode + itemDescription + itemQuantity + itemTotalAmount + itemUnitCost + "</item>"

      return item
    }

    /**
     * Country is always BR, whatever the address says.
     */
    private fun getBilling(): String{
        var billing: String = ""
        if(verificarFraude == "Y") {
            billing = "<billing>\n" + "<name>" + escapeXml(this.cliente?.nome) + "</name>\n" +
                    "<address>" + escapeXml(this.enderecoEntrega?.logradouro) + "</address>\n" +
                    "<district>" + escapeXml(this.enderecoEntrega?.bairro) + "</district>\n" +
                    "<city>" + escapeXml(this.enderecoEntrega?.cidade) + "</city>\n" +
                    "<state>" + escapeXml(this.enderecoEntrega?.estado) + "</state>\n" +
                    "<postalcode>" + escapeXml(this.enderecoEntrega?.cep) + "</postalcode>\n" +
                    "<country>BR</country>\n" +
                    "<phone>" + escapeXml(this.cliente?.telefone) + "</phone>\n" +
                    "<email>" + escapeXml(this.cliente?.email) + "</email>\n" + "</billing>\n"
        }
        return billing
    }

    /**
     * Uses the same fields and sources as getBilling under a shipping element, so a change to one
     * block must be repeated in the other to keep them identical.
     */
    private fun getShipping(): String{
        var shipping: String = ""
        if(verificarFraude == "Y") {
            shipping = "<shipping>\n" + "<name>" + escapeXml(this.cliente?.nome) + "</name>\n" +
                    "<address>" + escapeXml(this.enderecoEntrega?.logradouro) + "</address>\n" +
                    "<district>" + escapeXml(this.enderecoEntrega?.bairro) + "</district>\n" +
                    "<city>" + escapeXml(this.enderecoEntrega?.cidade) + "</city>\n" +
                    "<state>" + escapeXml(this.enderecoEntrega?.estado) + "</state>\n" +
                    "<postalcode>" + escapeXml(this.enderecoEntrega?.cep) + "</postalcode>\n" +
                    "<country>BR</country>\n" +
                    "<phone>" + escapeXml(this.cliente?.telefone) + "</phone>\n" +
                    "<email>" + escapeXml(this.cliente?.email) + "</email>\n" + "</shipping>\n"
        }
        return shipping
    }

    /**
     * The concatenation order below is the element order in the output document.
     */
    override fun getAsXMLString(): String{

        val merchantidDefinido = "<merchantId>" + this.merchantId + "</merchantId>\n"
        val merchantkeyDefinido = "<merchantKey>" + this.merchantKey + "</merchantKey>\n"
        val verification = "<verification>\n" + merchantidDefinido + merchantkeyDefinido + "</verification>\n"

        val processorID = "<processorID>" + processador + "</processorID>\n"
        val referenceNum = "<referenceNum>" + this.numOrcamento + "</referenceNum>\n"
        // The address is a fixed literal and is never taken from the customer.
        val ipAddress = "<ipAddress>" + "0.0.0.0" + "</ipAddress>\n"
        val fraudCheck = "<fraudCheck>" + verificarFraude + "</fraudCheck>\n"
        val billing = getBilling()
        val shipping = getShipping()

        // auth is left open here; transactionDetail, payment and the item list are appended inside
        // it, and its closing tag comes at the end of the final string.
        val auth = "<auth>\n" + processorID + referenceNum + ipAddress + fraudCheck + billing + shipping

        val customerId = "<customerId>" + this.codigoCliente + "</customerId>\n"
        val token = "<token>" + this.token + "</token>\n"
        val cvvNumber = "<cvvNumber>" + this.cvv + "</cvvNumber>\n"
        val onFile = "<onFile>\n" + customerId + token + cvvNumber + "</onFile>\n"
        val payType = "<payType>\n" + onFile + "</payType>\n"
        val transactionDetail = "<transactionDetail>\n" + payType + "</transactionDetail>\n"

        val currencyCode = "<currencyCode>" + this.moeda + "</currencyCode>\n"
        // Doubles render through Kotlin's toString, so 10.0 prints as 10.0, and very large values
        // such as 1.0E7 appear in exponent form.
        val chargeTotal = "<chargeTotal>" + this.totalPedido + "</chargeTotal>\n"
        val shippingTotal = "<shippingTotal>" + this.frete + "</shippingTotal>\n"
        val parcelasNumber = "<numberOfInstallments>" + this.parcelas + "</numberOfInstallments>\n"
        // Interest on installments is always sent as N.
        val creditInstallment = "<creditInstallment>\n" + parcelasNumber + "<chargeInterest>" + "N" + "</chargeInterest>\n" + "</creditInstallment>\n"
        val payment = "<payment>\n" + currencyCode + chargeTotal + shippingTotal + creditInstallment + "</payment>\n"

        val ProductList = getProductList()

        val xml = "<transaction-request>\n" + "<version>" + "3.1.1.15" + "</version>\n" + verification + "<order>\n" +

                auth + transactionDetail + payment + ProductList + " \n</auth>\n</order>\n" + "</transaction-request>"
        return xml
    }
}
