/*
 * Checked exception with two constants whose text equals their own names; the constructor taking a
 * cause expects it first and swaps the order when passing it to Exception.
 */
package sb.exalla.business.pedido.support.Exceptions;

public class QuantidadeItemPedidoException extends Exception {

    public static final String QUANTIDADE_SOLICITADA_MAIOR_QUE_ESTOQUE = "QUANTIDADE_SOLICITADA_MAIOR_QUE_ESTOQUE";
    public static final String QUANTIDADE_SOLICITADA_ZERO = "QUANTIDADE_SOLICITADA_ZERO";

    public QuantidadeItemPedidoException(String detailMessage) {
        super(detailMessage);
    }

    public QuantidadeItemPedidoException(Exception cause, String detailMessage) {
        super(detailMessage, cause);
    }

    public QuantidadeItemPedidoException() {
    }
}
