/*
 * Holds the SQL statements to run for each named section, grouped by the trigger codes declared
 * below, plus a separator and a total-section flag. putTrigger builds the nested
 * section-to-trigger-to-list maps lazily, and getSqls reads them back. A null section maps to a
 * fixed fallback key in both methods. Sections keep the order in which they were first added, and
 * each can be flagged as numbered.
 */
package ixvaria.synccsv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Configurações para criar a ponte entre a tabela e o formato de csv proposto. */
@Deprecated
public class SyncConfig{
	public static final int BEFORE_IMPORT=0;
	public static final int IMPORT = 1;
	public static final int AFTER_IMPORT = 2;
	
	public static final int BEFORE_EXPORT=3;
	public static final int EXPORT = 4;
	public static final int AFTER_EXPORT = 5;
	
	/**
	 * Returns the stored list itself, not a copy. It returns null when the section has no triggers
	 * or lacks this trigger, so callers must check for null.
	 */
	public List<String> getSqls(final int gatilho, String secao){
		if(secao == null)
			secao = SECAO_DESCONHECIDA;
		
		Map<Integer, List<String>> mSql = triggers.get(secao);
		if(mSql != null){
			return mSql.get(gatilho);
		}//if
		
		return null;
	}
	
	/**
	 * Statements append, so repeated calls for the same section and trigger pile up in call order.
	 * Passing numbered as false never clears an earlier true flag.
	 */
	public void putTrigger(int gatilho, String secao, boolean numbered, String sql){
		if(secao == null)
			secao = SECAO_DESCONHECIDA;
		
		Map<Integer, List<String>> mSql = triggers.get(secao);
		if(mSql == null){
			mSql = new HashMap<Integer, List<String>>();
			triggers.put(secao,  mSql);
		}//if
		List<String> lSql = mSql.get(gatilho);
		if(lSql==null){
			lSql = new ArrayList<String>(5);
			mSql.put(gatilho, lSql);
		}//if
		lSql.add(sql);
		
		if(numbered)
			sectionsNumbered.put(secao, true);
	}
	
	
	public String getSeparator(){
		return separator;
	}
	public SyncConfig setSeparator(String separator){
		this.separator = separator;
		return this;
	}

	public boolean isUsingTotalSection() {
		return usingTotalSection;
	}
	public void setUsingTotalSection(boolean usingTotalSection) {
		this.usingTotalSection = usingTotalSection;
	}

	/**
	 * The key set is a live view of triggers, ordered by each section's first putTrigger call.
	 */
	public Set<String> getSecoes(){
		return triggers.keySet();
	}
	
	
	/** As seções importadas: cada uma leva o nome da entidade que recebe os dados. */
	public List<String> getDomainClassList(){
		// Only sections holding at least one IMPORT statement are listed, in insertion order;
		// sections with only export triggers are skipped.
		List<String> secoes = new ArrayList<String>();
		for (Map.Entry<String, Map<Integer, List<String>>> secao : triggers.entrySet())
			if (secao.getValue().containsKey(IMPORT))
				secoes.add(secao.getKey());
		return secoes;
	}

	/**
	 * Gives false for null, or for any section never registered with numbered set to true.
	 */
	public boolean isNumbered(String secao){
		if(secao==null)
			return false;
		Boolean isNumbered = sectionsNumbered.get(secao);
		return isNumbered != null ? isNumbered.booleanValue() : false;
	}
	
	
	private static final String SECAO_DESCONHECIDA = "_desconhecida_";
	private String separator;
	private boolean usingTotalSection;
	
	/** Map<String(secao), Map<Integer(gatilho), List<String>(sql's)>> */
	private Map<String, Map<Integer, List<String>>> triggers = 
			new LinkedHashMap<String, Map<Integer, List<String>>>();
	
	private Map<String, Boolean> sectionsNumbered = new HashMap<String, Boolean>();
}
