/*
 * Checked exception with two constants whose text equals their own names; unlike the other
 * exceptions here it takes any Throwable as cause, alone or with a message, and has no no-argument
 * constructor.
 */
package sb.exalla.business.pedido.support.Exceptions;

public class PrecoItemPedidoException extends Exception {

    public static final String PRECO_SOLICITADO_MAIOR_PRECO_MAXIMO_PERMITIDO = "PRECO_SOLICITADO_MAIOR_PRECO_MAXIMO_PERMITIDO";
    public static final String PRECO_SOLICITADO_MENOR_PRECO_MINIMO_PERMITIDO = "PRECO_SOLICITADO_MENOR_PRECO_MINIMO_PERMITIDO";

    public PrecoItemPedidoException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PrecoItemPedidoException(String detailMessage) {
        super(detailMessage);
    }

    public PrecoItemPedidoException(Throwable throwable) {
        super(throwable);
    }
}
