/*
 * Checked base exception for the sync flow, built from a message, a cause or both. Most
 * Sincronizador, listener and staff operations declare it.
 */
package ixvaria.sincronizador;

public class SincronizacaoException extends Exception {

	private static final long serialVersionUID = -5580379356599661081L;

	public SincronizacaoException(Exception causa) {
		super(causa);
	}

	public SincronizacaoException(String mensagem) {
		super(mensagem);
	}

	public SincronizacaoException(String mensagem, Exception causa) {
		super(mensagem, causa);
	}

}
