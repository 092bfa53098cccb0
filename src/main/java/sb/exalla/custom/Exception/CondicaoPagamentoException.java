/*
 * Checked exception for an invalid payment condition, with a default message constant and
 * constructors for a message, a message with a cause, or neither.
 */
package sb.exalla.custom.Exception;

public class CondicaoPagamentoException extends Exception {

    public static final String CONDICAO_PAGAMENTO_PADRAO = "Selecione uma condição de pagamento válida!";

    public CondicaoPagamentoException(String mensagem, Exception causa) {
        super(mensagem, causa);
    }

    public CondicaoPagamentoException(String mensagem) {
        super(mensagem);
    }

    public CondicaoPagamentoException() {
    }
}
