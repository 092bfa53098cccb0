/*
 * Runs update checks and installs. It notifies registered listeners, opens a connection through
 * the staff using the stored server, port and credentials, then checks for or downloads a fixed
 * file from the configured directory. The connection is closed in every case. setStaff and the
 * settings must be called before either operation.
 */
package ixvaria.atualizador;

import java.util.ArrayList;
import java.util.List;

public class Atualizador {
	
	private String servidor;
	private String porta;
	private String usuario;
	private String senha;
	private String diretorioAtualizacao;
	private AtualizadorStaff staff;
	private List<AtualizadorListener> listeners;
	
	public Atualizador() {
		listeners = new ArrayList<AtualizadorListener>();
	}
	
	public void setStaff(AtualizadorStaff staff) {
		this.staff = staff;
	}
	
	/**
	 * Listeners run before the connection opens, so a listener exception aborts the check. The
	 * finally block still calls fecharConexao, so staff implementations must tolerate closing a
	 * connection that was never opened.
	 */
	public boolean verificarAtualizacaoDisponivel() 
	throws AtualizacaoException {
		try {
			for(AtualizadorListener l : listeners) {
				l.aoAntesVerificarAtualizacao(this);
			}
			
			staff.abrirConexao(servidor, porta, usuario, senha);
			
			boolean existeAtualizacao =
			staff.arquivoExiste("sbupd.apk", diretorioAtualizacao);
			
			for(AtualizadorListener l : listeners) {
				l.aoDepoisVerificarAtualizacao(this);
			}
			
			return existeAtualizacao;
		}
		finally {
			staff.fecharConexao();
		}
	}
	
	/**
	 * Follows the same sequence as the check, but downloads and then installs the file.
	 * After-listeners run only if both steps succeed.
	 */
	public void atualizar() 
	throws AtualizacaoException {
		try {
			for(AtualizadorListener l : listeners) {
				l.aoAntesAtualizar(this);
			}
			
			staff.abrirConexao(servidor, porta, usuario, senha);
			staff.baixar("sbupd.apk", diretorioAtualizacao);
			staff.instalar("sbupd.apk");
			
			for(AtualizadorListener l : listeners) {
				l.aoDepoisAtualizar(this);
			}
		}
		finally {
			staff.fecharConexao();
		}
	}

	public String getServidor() {
		return servidor;
	}

	public void setServidor(String servidor) {
		this.servidor = servidor;
	}

	public String getPorta() {
		return porta;
	}

	public void setPorta(String porta) {
		this.porta = porta;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getDiretorioAtualizacao() {
		return diretorioAtualizacao;
	}

	public void setDiretorioAtualizacao(String diretorioAtualizacao) {
		this.diretorioAtualizacao = diretorioAtualizacao;
	}
	
	/**
	 * Inserts at the given position and shifts later listeners; it does not replace. The index
	 * must lie between 0 and the current count, or List.add throws.
	 */
	public void setListener(int index, AtualizadorListener listener) {
		listeners.add(index, listener);
	}
}
