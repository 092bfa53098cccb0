/*
 * Holds the shared settings and listener list for a file exchange between a server and a local
 * store, and declares the four operations a concrete subclass must supply. Callers fill in file
 * names, directories, charsets and connection credentials through the setters before calling
 * sincronizar, importar, exportar or transmitir, and subclasses read the protected fields
 * directly. Registered SincronizadorListener objects are kept in insertion order so a subclass can
 * notify them around each step, while warnings gathers messages that a run reports instead of
 * failing.
 */
package ixvaria.sincronizador;

import java.util.ArrayList;
import java.util.List;

public abstract class Sincronizador {
	protected String diretorioPalmpc;
	protected String charsetPalmpc;
	protected String nomePalmpc;
	protected String diretorioPcpalm;
	protected String charsetPcpalm;
	protected String nomePcpalm;
	/**
	 * Default extension for the pcpalm file, replaced only through setExtensaoPcpalm.
	 */
	protected String extensaoPcpalm = "txt";
	protected String nomeMensagem;
	protected String diretorioMensagem;
	protected String charsetMensagem;
	protected String nomeComplementar;
	protected String diretorioComplementar;
	/**
	 * The other charset fields start null and must be set before a subclass passes them to
	 * Charset.forName, which rejects null.
	 */
	protected String charsetComplementar = "ISO-8859-1";
	protected String servidor;
	/**
	 * Kept as text and handed to the staff connection as is, without parsing.
	 */
	protected String porta;
	protected String usuario;
	protected String senha;
	
	/**
	 * Listeners are appended and nothing in this class removes them, so registering the same one
	 * twice makes it fire twice per event.
	 */
	protected List<SincronizadorListener> behaviors = new ArrayList<SincronizadorListener>();
	/**
	 * Messages accumulate across runs, since nothing in this class clears the list.
	 */
	protected List<String> warnings = new ArrayList<String>();
	/**
	 * Only one status listener is held, so a later set replaces the earlier one.
	 */
	protected OnStatusChangeListener statusListener;
	protected SincronizadorStaff staff;
	
	protected boolean apagarPcpalmAposImportacao;

	public Sincronizador(SincronizadorStaff staff) {
		this.staff = staff;
	}

	public void setOnSincronizadorListener(OnStatusChangeListener listener) {
		statusListener = listener;
	}
	
	/**
	 * Appends to the end of behaviors, so this listener fires after those registered earlier.
	 */
	public void setBehavior(int tipo, SincronizadorListener comportamento) {
		behaviors.add(comportamento);
	}
	
	/**
	 * Returns the live list rather than a snapshot, so callers also see warnings added by later
	 * runs.
	 */
	public Iterable<String> getWarnings() {
		return warnings;
	}
	
	public String getDiretorioPalmpc() {
		return diretorioPalmpc;
	}
	public void setDiretorioPalmpc(String diretorioPalmpc) {
		this.diretorioPalmpc = diretorioPalmpc;
	}
	public String getCharsetPalmpc() {
		return charsetPalmpc;
	}
	public void setCharsetPalmpc(String charsetPalmpc) {
		this.charsetPalmpc = charsetPalmpc;
	}
	public String getDiretorioPcpalm() {
		return diretorioPcpalm;
	}
	public void setDiretorioPcpalm(String diretorioPcpalm) {
		this.diretorioPcpalm = diretorioPcpalm;
	}
	public String getCharsetPcpalm() {
		return charsetPcpalm;
	}
	public void setCharsetPcpalm(String charsetPcpalm) {
		this.charsetPcpalm = charsetPcpalm;
	}
	public String getNomePalmpc() {
		return nomePalmpc;
	}
	public void setNomePalmpc(String nomePalmpc) {
		this.nomePalmpc = nomePalmpc;
	}
	public String getNomePcpalm() {
		return nomePcpalm;
	}
	public void setNomePcpalm(String nomePcpalm) {
		this.nomePcpalm = nomePcpalm;
	}
	public String getNomeMensagem() {
		return nomeMensagem;
	}
	public void setNomeMensagem(String nomeMensagem) {
		this.nomeMensagem = nomeMensagem;
	}
	public String getDiretorioMensagem() {
		return diretorioMensagem;
	}
	public void setDiretorioMensagem(String diretorioMensagem) {
		this.diretorioMensagem = diretorioMensagem;
	}
	public String getCharsetMensagem() {
		return charsetMensagem;
	}
	public void setCharsetMensagem(String charsetMensagem) {
		this.charsetMensagem = charsetMensagem;
	}
	public String getNomeComplementar() {
		return nomeComplementar;
	}
	public void setNomeComplementar(String nomeComplementar) {
		this.nomeComplementar = nomeComplementar;
	}
	public String getDiretorioComplementar() {
		return diretorioComplementar;
	}
	public void setDiretorioComplementar(String diretorioComplementar) {
		this.diretorioComplementar = diretorioComplementar;
	}
	public String getCharsetComplementar() {
		return charsetComplementar;
	}
	public void setCharsetComplementar(String charsetComplementar) {
		this.charsetComplementar = charsetComplementar;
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
	public boolean isApagarPcpalmAposImportacao() {
		return apagarPcpalmAposImportacao;
	}
	public void setApagarPcpalmAposImportacao(boolean apagarPcpalmAposImportacao) {
		this.apagarPcpalmAposImportacao = apagarPcpalmAposImportacao;
	}
	/**
	 * Returns the live list, so a caller can add or remove listeners directly.
	 */
	public List<SincronizadorListener> getBehaviors() {
		return behaviors;
	}
	
	public String getExtensaoPcpalm() {
		return extensaoPcpalm;
	}
	
	public void setExtensaoPcpalm(String extensao) {
		this.extensaoPcpalm = extensao;
	}
	
	public abstract void sincronizar() throws SincronizacaoException;

	public abstract void importar() throws SincronizacaoException;

	public abstract void exportar() throws SincronizacaoException;

	/**
	 * The subclass's exportar calls this itself, and it can also be called on its own.
	 */
	public abstract void transmitir(String nomeArquivo) throws SincronizacaoException;

	public interface OnStatusChangeListener {
		public void onStatusChange(int totalDeBlocos, String nomeDoArquivo, boolean blocoMenor);
	}
}
