/*
 * Checked exception with one readable message constant; constructors pass a message, a message and
 * cause, or nothing to Exception.
 */
package sb.exalla.business.pedido.support.Exceptions;

public class TabelaPrecoException extends Exception {

    public static final String VALOR_TABELA_PRECO_NAO_PODE_SER_ALTERADA_SE_EXISTE_ITENS_CARRINHO = "Tabela de preço não pode ser alterado se existir um item no carrinho";

    public TabelaPrecoException(String detailMessage, Exception cause) {
        super(detailMessage, cause);
    }

    public TabelaPrecoException(String detailMessage) {
        super(detailMessage);
    }

    public TabelaPrecoException() {
    }
}
