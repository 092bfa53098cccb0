/*
 * Message-only SincronizacaoException subtype that callers can catch apart from other sync
 * failures.
 */
package ixvaria.sincronizador;

public class PedidosEmAbertoException extends SincronizacaoException {

  private static final long serialVersionUID = 5535484348461023693L;

  public PedidosEmAbertoException(String mensagem) {
    super(mensagem);
  }

}
