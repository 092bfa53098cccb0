/*
 * Checked exception with two constants whose text equals their own names, plus constructors that
 * pass a message, a message and cause, or nothing to Exception.
 */
package sb.exalla.business.pedido.support.Exceptions;

public class ClienteBloqueadoException extends Exception {

    public final static String CLIENTE_BLOQUEADO_POR_INDICADOR_BLOQUEIO_PEDIDO = "CLIENTE_BLOQUEADO_POR_INDICADOR_BLOQUEIO_PEDIDO";
    public final static String CLIENTE_BLOQUEADO_POR_TITULOS_ATRASADOS = "CLIENTE_BLOQUEADO_POR_TITULOS_ATRASADOS";

    public ClienteBloqueadoException(String detailMessage, Exception cause) {
        super(detailMessage, cause);
    }

    public ClienteBloqueadoException(String detailMessage) {
        super(detailMessage);
    }

    public ClienteBloqueadoException() {
    }
}
