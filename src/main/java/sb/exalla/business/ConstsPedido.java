/*
 * Integer codes for an order's send status and its situation. Both sets start at 0, so a stored
 * value only has meaning next to the field it was read from.
 */
package sb.exalla.business;

public final class ConstsPedido {

    public static final int PEDIDO_STATUS_ENVIADO = 1;
    public static final int PEDIDO_STATUS_NAO_ENVIADO = 0;

    public static final int PEDIDO_SITUACAO_ABERTO = 0;
    public static final int PEDIDO_SITUACAO_POSITIVADO = 1;
    public static final int PEDIDO_SITUACAO_NEGATIVADO = 2;
    public static final int PEDIDO_SITUACAO_CANCELADO = 3;
    public static final int PEDIDO_SITUACAO_BONIFICACAO = 4;
    public static final int PEDIDO_SITUACAO_DEVOLUCAO = 5;
    public static final int PEDIDO_SITUACAO_TROCA = 6;

}
