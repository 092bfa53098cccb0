/*
 * Supplies the transaction bracket and log output used by CarrinhoCompras.
 */
package sb.exalla.business.pedido;

public interface CarrinhoComprasStaff {

    void setTransactionSuccessful();

    void endTransaction();

    void beginTransaction();

    void log(String message);
}
