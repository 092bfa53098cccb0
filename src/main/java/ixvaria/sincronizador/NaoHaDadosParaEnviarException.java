/*
 * Message-only sync exception; when exportar throws it, sincronizar records its message as a
 * warning and continues.
 */
package ixvaria.sincronizador;

public class NaoHaDadosParaEnviarException extends SincronizacaoException {

	private static final long serialVersionUID = 1701536399431550493L;

	public NaoHaDadosParaEnviarException(String mensagem) {
		super(mensagem);
	}

}
