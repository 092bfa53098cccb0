/*
 * Holds the current payment choices as mutable global singleton state that any caller can read or
 * overwrite.
 */
package sb.exalla.utils

object DadosPagamento {
    var codigoFormaPagamento = ""
    var codigoCondicaoPagamento = ""
    var dataEntrega = ""
    var codigoEndereco = 0
    var descricaoParcela = ""
    var codigoParcelas = 0
    var percentualParcela = 0.0
    var tipoFrete = "Coletar"
    var bandeiraCartao = ""
    var quantidadeParcelas: Int = 1
}
