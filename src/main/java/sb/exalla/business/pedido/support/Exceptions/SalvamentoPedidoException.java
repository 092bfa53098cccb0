/*
 * Checked exception whose two constants are readable messages rather than name-like keys;
 * constructors pass a message, a message and cause, or nothing to Exception.
 */
package sb.exalla.business.pedido.support.Exceptions;

public class SalvamentoPedidoException extends Exception {

    public static final String LISTA_ITEMPEDIDOS_VAZIA = "Carrinho de compras vazio";
    public final static String DATA_NAO_DEFINIDA = "Data de entrega não definida";

    public SalvamentoPedidoException(String detailMessage, Exception cause) {
        super(detailMessage, cause);
    }

    public SalvamentoPedidoException(String detailMessage) {
        super(detailMessage);
    }

    public SalvamentoPedidoException() {
    }
}
