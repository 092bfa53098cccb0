/*
 * Checked exception that the updater and its collaborators use to report failures, with a message,
 * an underlying cause, or both.
 */
package ixvaria.atualizador;

public class AtualizacaoException extends Exception {
	
	private static final long serialVersionUID = -4246189810752413017L;
	
	public AtualizacaoException(Exception causa) {
		super(causa);
	}
	public AtualizacaoException(String mensagem) {
		super(mensagem);
	}
	public AtualizacaoException(String mensagem, Exception causa) {
		super(mensagem, causa);
	}

}
