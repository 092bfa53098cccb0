/*
 * Checked exception with an optional detail message; its constant starts with ": ", so it reads as
 * a suffix to other text.
 */
package sb.exalla.business.pedido.support.Exceptions;

public class ItensPedidoVazioException extends Exception {

    public static final String QUANTIDADE_VAZIA_ITENS_PEDIDO = ": Nenhum Produto selecionado";

    public ItensPedidoVazioException() {
    }

    public ItensPedidoVazioException(String detailMessage) {
        super(detailMessage);
    }


}
