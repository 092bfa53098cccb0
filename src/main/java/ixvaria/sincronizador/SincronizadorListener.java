/*
 * Hooks that SincronizadorImpl calls before and after a full sync, import, export and each upload.
 * Any hook can throw SincronizacaoException to stop the operation, and after-hooks are skipped
 * when their step fails.
 */
package ixvaria.sincronizador;

public interface SincronizadorListener {
	public void aoAntesIniciarSincronizacao(Sincronizador sincronizador) throws SincronizacaoException;
	public void aoAntesImportar(Sincronizador sincronizador) throws SincronizacaoException;
	public void aoAntesExportar(Sincronizador sincronizador) throws SincronizacaoException;
	public void aoAntesTransmitir(Sincronizador sincronizador, String nomeArquivo) throws SincronizacaoException;
	/**
	 * tamanhoConfere is true only when the remote size is positive and equals the local file's
	 * length.
	 */
	public void aoDepoisTransmitir(Sincronizador sincronizador, String nomeArquivo, boolean tamanhoConfere) throws SincronizacaoException;
	public void aoDepoisExportar(Sincronizador sincronizador) throws SincronizacaoException;
	public void aoDepoisImportar(Sincronizador sincronizador) throws SincronizacaoException;
	public void aoDepoisIniciarSincronizacao(Sincronizador sincronizador) throws SincronizacaoException;
}
