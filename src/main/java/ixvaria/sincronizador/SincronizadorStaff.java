/*
 * Operations that Sincronizador delegates for connections, transfer, compression, charset
 * conversion and CSV import or export. SincronizadorImpl opens a connection before remote work and
 * calls fecharConexao in finally blocks.
 */
package ixvaria.sincronizador;

import java.io.File;
import java.nio.charset.Charset;

import ixvaria.synccsv.SyncConfig;

public interface SincronizadorStaff {

	void importarCSV(String nomeCsv, SyncConfig config) throws SincronizacaoException;

	void exportarCSV(String nomeCsv, SyncConfig config) throws SincronizacaoException;

	void compactar(String nomeCsv, String nomeZip) throws SincronizacaoException;

	void descompactar(String nomeZip, String nomeCsv) throws SincronizacaoException;

	/**
	 * SincronizadorImpl keeps using the same file name after this call.
	 */
	void converterCharset(String nomeCsv, Charset origem, Charset destino) throws SincronizacaoException;

	void baixar(String nomeCsv, String diretorio) throws SincronizacaoException;

	/**
	 * Stores the upload as nomeTemporario; SincronizadorImpl then renames it with
	 * renomearArquivoRemoto.
	 */
	void transmitir(String nomeCsv, String diretorio, String nomeTemporario) throws SincronizacaoException;

	void apagarArquivoLocal(String nome) throws SincronizacaoException;

	void apagarArquivoRemoto(String nome, String diretorio) throws SincronizacaoException;

	void abrirConexao(String servidor, String porta, String usuario, String senha) throws SincronizacaoException;

	void fecharConexao();

	/**
	 * SincronizadorImpl asks for the configs named "pcpalm", "complementar" and "palmpc".
	 */
	SyncConfig carregarSyncConfig(String nome) throws SincronizacaoException;

	File getFileStream(String caminho);

	long getRemoteFileSize(String path) throws SincronizacaoException;

	void renomearArquivoRemoto(String nomeAntigo, String nomeNovo, String diretorio) throws SincronizacaoException;

	/**
	 * SincronizadorImpl treats a null result as no file found.
	 */
	String buscarNomeArquivo(String nomeArquivo, String diretorio);

	boolean arquivoExiste(String nomeArquivo, String diretorio);

}
