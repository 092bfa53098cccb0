package ixvaria.atualizador;

/**
 * Notificado antes e depois da verificação e da atualização.
 * Uma AtualizacaoException lançada pelo Listener interrompe
 * o processo e é repassada a quem o chamou.
 */
public interface AtualizadorListener {
	
	/**
	 * Runs before the connection opens, so throwing here prevents connecting, though fecharConexao
	 * still runs.
	 */
	void aoAntesVerificarAtualizacao(Atualizador atualizador)
	throws AtualizacaoException;
	
	void aoDepoisVerificarAtualizacao(Atualizador atualizador)
	throws AtualizacaoException;
	
	void aoAntesAtualizar(Atualizador atualizador)
	throws AtualizacaoException;
	
	void aoDepoisAtualizar(Atualizador atualizador)
	throws AtualizacaoException;

}
