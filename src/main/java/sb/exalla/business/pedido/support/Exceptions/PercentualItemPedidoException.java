/*
 * Checked exception with two constants whose text equals their own names, one naming a maximum
 * discount and one a maximum increase; constructors pass a message, a message and cause, or
 * nothing to Exception.
 */
package sb.exalla.business.pedido.support.Exceptions;

public class PercentualItemPedidoException extends Exception{

    public final static String PERCENTUAL_SOLICITADA_MAIOR_PERCENTUAL_DESCONTO_MAXIMO = "PERCENTUAL_SOLICITADA_MAIOR_PERCENTUAL_DESCONTO_MAXIMO";
    public final static String PERCENTUAL_SOLICITADO_MAIOR_PERCENTUAL_ACRESCIMO_MAXIMO = "PERCENTUAL_SOLICITADO_MAIOR_PERCENTUAL_ACRESCIMO_MAXIMO";

    public PercentualItemPedidoException(String detailMessage, Exception cause) {
        super(detailMessage, cause);
    }

    public PercentualItemPedidoException(String detailMessage) {
        super(detailMessage);
    }

    public PercentualItemPedidoException() {
    }

}
