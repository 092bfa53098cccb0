/*
 * Checked exception whose constructors take the cause first, then an optional detail message, and
 * pass both to Exception.
 */
package sb.exalla.business.pedido.support.Exceptions;

public class EmptyResultException extends Exception {

    public EmptyResultException(Exception cause, String detailMessage) {
        super(detailMessage, cause);
    }

    public EmptyResultException(Exception cause) {
        super(cause);
    }

    public EmptyResultException() {
    }
}
