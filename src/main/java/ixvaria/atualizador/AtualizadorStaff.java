/*
 * Connection, file-check, download and install operations that the updater calls between
 * abrirConexao and fecharConexao.
 */
package ixvaria.atualizador;

public interface AtualizadorStaff {
	
	void abrirConexao(String ip, String porta, String usuario, String senha)
	throws AtualizacaoException;
	
	void baixar(String arquivo, String diretorio)
	throws AtualizacaoException;
	
	void apagarArquivoLocal(String arquivo)
	throws AtualizacaoException;
	
	boolean arquivoExiste(String arquivo, String diretorio);
	
	void instalar(String arquivo)
	throws AtualizacaoException;
	
	void fecharConexao();

}
