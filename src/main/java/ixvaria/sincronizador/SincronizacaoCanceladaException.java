/*
 * Message-only SincronizacaoException subtype, told apart from other sync failures by its type.
 */
package ixvaria.sincronizador;

public class SincronizacaoCanceladaException extends SincronizacaoException {

	private static final long serialVersionUID = 1L;

	public SincronizacaoCanceladaException(String mensagem) {
		super(mensagem);
	}
}
