/*
 * Mutable record of a running operation: its trigger code, progress, section and collected
 * warnings. Setters return this for chaining but notify nobody. Listeners see the state only when
 * notificarListeners is called, and each receives this same object.
 */
package ixvaria.synccsv;

import java.util.ArrayList;
import java.util.List;

/** Guarda as informações da operação */
@Deprecated
public class SyncStatus {	
	public SyncStatus(){
		listeners = new ArrayList<SyncStatus.OnStatusChange>();
		warnings = new ArrayList<String>();
	}
	
	//listeners
	public void notificarListeners(){
		for(OnStatusChange listener : listeners)
			listener.statusChange(this);
	}
	/** Listener de troca de estado */
	public interface OnStatusChange{
		public void statusChange(SyncStatus status);
	}
	
	//gatilho atual
	public int getCurrentTrigger(){
		return currentTrigger;
	}
	public SyncStatus setGatilhoAtual(int currentTrigger){
		this.currentTrigger = currentTrigger;
		return this;
	}
	
	//progresso
	public int getProgress(){
		return progress;
	}
	/**
	 * The value is stored as given, with no range check.
	 */
	public SyncStatus setProgress(int progress){
		this.progress=progress;
		return this;
	}
	
	//avisos
	public SyncStatus addWarning(String warn){
		warnings.add(warn);
		return this;
	}
	/**
	 * Returns the internal list, so changes made through it alter this status.
	 */
	public List<String> getWarnings(){
		return warnings;
	}

	public SyncStatus setSecao(String secao){
		this.secao=secao;
		return this;
	}
	public String getSection(){
		return secao;
	}
	
	private int currentTrigger, progress;
	private String secao;
	private List<SyncStatus.OnStatusChange> listeners;
	private List<String> warnings;
}
