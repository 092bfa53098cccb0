/*
 * Drives a SincronizadorStaff through a full run: sincronizar exports first and then imports, with
 * listeners told before and after each stage. Each of importar, exportar and transmitir opens a
 * connection and closes it in a finally block; exportar calls transmitir while its own connection
 * is open, so staff sees a nested open and close. Import downloads the pcpalm file, optionally
 * unzips it, converts it to UTF-8 and loads it as CSV, then does the same for an optional
 * complementary file. Export writes CSV, converts it from UTF-8 to the target charset and uploads
 * it.
 */
package ixvaria.sincronizador;

import java.io.File;
import java.nio.charset.Charset;

public class SincronizadorImpl extends Sincronizador {
	/**
	 * When true, importar looks for a ZIP version of the pcpalm name and unpacks it to a .txt file
	 * after download.
	 */
	private boolean descompactarPcpalm = false;
  private boolean compactarPalmpc	 = false;
	private String LOG = SincronizadorImpl.class.getSimpleName();
	
	public SincronizadorImpl(SincronizadorStaff staff) {
		super(staff);
	}
	
	@Override
	public void sincronizar() throws SincronizacaoException {
		for (SincronizadorListener listener : behaviors) {
			listener.aoAntesIniciarSincronizacao(this);
		}

		// A NaoHaDadosParaEnviarException from export becomes a warning so import still runs; any
		// other exception from exportar ends the run before import.
		try {
			exportar();
		} catch (NaoHaDadosParaEnviarException e) {
			e.printStackTrace();
			warnings.add(e.getMessage());
		}
		// Nothing catches here, so an import failure skips the after-sync listeners.
		importar();
		
		for (SincronizadorListener listener : behaviors) {
			listener.aoDepoisIniciarSincronizacao(this);
		}
	}
	
	@Override
	public void importar() throws SincronizacaoException {
		try {
			for (SincronizadorListener listener : behaviors) {
				listener.aoAntesImportar(this);
			}

			staff.abrirConexao(servidor, porta, usuario, senha);

			// Rewrites the stored field itself, so pcpalm.txt becomes pcpalm.ZIP and a second call
			// finds the name already ending in .ZIP.
			if (descompactarPcpalm)
				this.nomePcpalm = this.mudarExtensao(this.nomePcpalm, "ZIP");

			// A null result means no matching remote file, which is recorded as a warning rather
			// than thrown.
			String nomeRemotoPcpalm = staff.buscarNomeArquivo(this.nomePcpalm, this.diretorioPcpalm);
			if (nomeRemotoPcpalm != null) {
				staff.baixar(nomeRemotoPcpalm, diretorioPcpalm);
				// Keeps the downloaded name so the remote delete below targets the file that was
				// on the server, not the .txt produced by unzipping.
				String nomeArquivoRemoto = nomeRemotoPcpalm;

				if (descompactarPcpalm) {
					String nomeTxt = this.mudarExtensao(nomeRemotoPcpalm, "txt");
					staff.descompactar(nomeRemotoPcpalm, nomeTxt);
					// The local archive is deleted once extracted, and later steps work on the
					// .txt name.
					staff.apagarArquivoLocal(nomeRemotoPcpalm);
					nomeRemotoPcpalm = nomeTxt;
				}

				// Converts to UTF-8 before the CSV import, which uses the pcpalm sync
				// configuration.
				staff.converterCharset(nomeRemotoPcpalm, Charset.forName(charsetPcpalm), Charset.forName("UTF-8"));
				staff.importarCSV(nomeRemotoPcpalm, staff.carregarSyncConfig("pcpalm"));

				if (apagarPcpalmAposImportacao) {
					staff.apagarArquivoRemoto(nomeArquivoRemoto, diretorioPcpalm);
				}
			} else {
				System.out.println("Não há arquivo pcpalm.txt para importar!");
				warnings.add("Não há arquivo pcpalm.txt para importar!");
			}

			// Searched in the pcpalm directory rather than diretorioComplementar, and imported
			// only if both the lookup and the existence check succeed; this file is never deleted
			// afterward.
			String nomeRemotoComplementar = staff.buscarNomeArquivo(nomeComplementar, diretorioPcpalm);
			  System.out.println("SincronizadorModelo - nomeComplementar: " + nomeComplementar);
			  System.out.println("SincronizadorModelo - diretorioPcpalm: " + diretorioPcpalm);
			  System.out.println("SincronizadorModelo - nomeRemotoComplementar: " + nomeRemotoComplementar);
			if (nomeRemotoComplementar != null && staff.arquivoExiste(nomeRemotoComplementar, diretorioPcpalm)) {
				staff.baixar(nomeRemotoComplementar, diretorioPcpalm);
				staff.converterCharset(nomeRemotoComplementar, Charset.forName(charsetComplementar), Charset.forName("UTF-8"));
				staff.importarCSV(nomeRemotoComplementar, staff.carregarSyncConfig("complementar"));
			}

			for (SincronizadorListener listener : behaviors) {
				listener.aoDepoisImportar(this);
			}
		} finally {
			// Runs even when a step throws, so the connection opened above is closed on every
			// path.
			staff.fecharConexao();
		}
	}

	@Override
	public void exportar() throws SincronizacaoException {
		try {
			for (SincronizadorListener listener : behaviors) {
				listener.aoAntesExportar(this);
			}
	
			staff.abrirConexao(servidor, porta, usuario, senha);
			
			// CSV is written in UTF-8 and then converted to charsetPalmpc, so charsetPalmpc must
			// be set before export.
			staff.exportarCSV(nomePalmpc, staff.carregarSyncConfig("palmpc"));
			staff.converterCharset(nomePalmpc, Charset.forName("UTF-8"), Charset.forName(charsetPalmpc));
	
			// transmitir makes its own open and close calls on staff while this connection is
			// open, and the after-export listeners run only if it returns without throwing.
			transmitir(nomePalmpc);
	
			for (SincronizadorListener listener : behaviors) {
				listener.aoDepoisExportar(this);
			}
		} finally {
			staff.fecharConexao();
		}
	}

	@Override
	public void transmitir(String nomeArquivo) throws SincronizacaoException {
		try {
			for (SincronizadorListener listener : behaviors) {
				listener.aoAntesTransmitir(this, nomeArquivo);
			}

			staff.abrirConexao(servidor, porta, usuario, senha);

			// Uploads under a .tmp name and renames afterward, so the final name appears only once
			// the transfer is complete; for example, palmpc.txt goes up as palmpc.tmp.
			String nomeTemporario = mudarExtensao(nomeArquivo, "tmp");
			
			staff.transmitir(nomeArquivo, diretorioPalmpc, nomeTemporario);
			staff.renomearArquivoRemoto(nomeTemporario, nomeArquivo, diretorioPalmpc);

			// The remote path is built with the local File class, so it uses this machine's path
			// separators.
			long tamanho = staff.getRemoteFileSize(new File(diretorioPalmpc, nomeArquivo).getAbsolutePath());

			File f = staff.getFileStream(nomeArquivo);
			// true when the remote copy is non-empty and matches the local file size
			boolean tamanhoConfere = tamanho > 0L && tamanho == f.length();

			for (SincronizadorListener listener : behaviors) {
				// A size mismatch does not throw; listeners only receive it as a flag and decide
				// what to do.
				listener.aoDepoisTransmitir(this, nomeArquivo, tamanhoConfere);
			}
		} finally {
			staff.fecharConexao();
		}
	}

	/**
	 * Replaces everything after the last dot, so mudarExtensao("a.b.txt", "tmp") gives "a.b.tmp".
	 * With no dot, lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	protected String mudarExtensao(String nome, String extensao) {
		return new StringBuilder(nome.substring(0, nome.lastIndexOf('.'))).append(".") .append(extensao).toString();
	}

	public void setDescompactarPcpalm(boolean descompactarPcpalm) {
		this.descompactarPcpalm = descompactarPcpalm;
	}

  public void setCompactarPalmpc(boolean compactarPalmpc) {
    this.compactarPalmpc = compactarPalmpc;
  }
}
