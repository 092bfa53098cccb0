/*
 * Builds a SyncConfig from a line-based text format. Blank lines and lines starting with # are
 * skipped. Every other line is split into words with a Scanner, and its first word chooses the
 * entry. IMPORT and EXPORT take an optional NUMBERED, a bracketed section name that may span
 * several words, a lone "=", and the SQL that fills the rest of the line. BEFORE and AFTER add
 * IMPORT or EXPORT and an optional section. "SEPARATOR =" sets the separator and "USING TOTAL"
 * enables the total section. Lines starting with any other word are ignored.
 */
package ixvaria.synccsv;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Scanner;

/** Carrega um SyncConfig a partir de um arquivo de configuração */
@Deprecated
public class SyncConfigParser{
	/** Obtém as config's e retorna a instancia de SyncConfig equivalente */
	public SyncConfig load(InputStream confs)throws Exception{
		SyncConfig config = new SyncConfig();
		String linha;
		
		BufferedReader conf = new BufferedReader(new InputStreamReader(confs));
		int i = 0;
		while((linha = conf.readLine()) != null){
			++i;
			// Trimming first means indented comments and lines of only spaces are skipped as well.
			linha = linha.trim();
			
			if(linha.startsWith("#"))
				continue;//pular comentários
			if(linha.length()==0)
				continue;//pular linhas vazias
			
			// Parsing state lives in fields. Without this reset, a BEFORE or AFTER line with no
			// section would inherit the previous line's section and NUMBERED flag.
			trigger = 0; secao = null; numbered = false; sql = null; //reinicia cada atributo
			//primeiro token é o gatilho
			sc = new Scanner(linha);
			token = sc.next();
			if(token.equals("IMPORT")){
				trigger = SyncConfig.IMPORT;
				token = sc.next();
				if(token.equals("NUMBERED")){
					numbered = true;
					token = sc.next();
				}
				if(!token.startsWith("[")){
					throw new RuntimeException("esperado nome da seção! (linha "+i+")");
				}
				secao="";
				// Joins the words up to "=" with single spaces, stripping a leading "[" and a
				// trailing "]", so "[Sales Items] =" gives "Sales Items". If no "=" word follows,
				// sc.next throws NoSuchElementException.
				do{
					int begin = token.startsWith("[")? 1 : 0;
					int end = token.endsWith("]")? token.length()-1 : token.length();//estudar caso sqls incorretas?!
					secao+=" " + token.substring(begin, end);
					token = sc.next();
				}while(!token.equals("="));
				secao = secao.trim();
				
				if(!token.equals("=")){
					throw new RuntimeException("esperado '=' (linha "+i+")");
				}
				// nextLine returns everything after "=", so the SQL may contain spaces. It is
				// stored trimmed.
				token = sc.nextLine().trim();
				sql = token;
				
				config.putTrigger(trigger, secao, numbered, sql);
			}else if(token.equals("EXPORT")){
				trigger = SyncConfig.EXPORT;
				token = sc.next();
				if(token.equals("NUMBERED")){
					numbered = true;
					token = sc.next();//os campos serão numerados!
				}
				if(!token.startsWith("[")){
					throw new RuntimeException("esperado nome da seção! (linha "+i+")");
				}
				secao="";
				do{
					int begin = token.startsWith("[")? 1 : 0;
					int end = token.endsWith("]") ? token.length()-1 : token.length();//estudar caso sqls incorretas?!
					secao+=" " + token.substring(begin, end);
					token = sc.next();
				}while(!token.equals("="));
				secao = secao.trim();
				
				if(!token.equals("=")){
					throw new RuntimeException("esperado '=' (linha "+i+")");
				}
				token = sc.nextLine().trim();
				sql = token;
				
				config.putTrigger(trigger, secao, numbered,sql);
			}else if(token.equals("BEFORE")){
				token = sc.next();
				if(token.equals("IMPORT")){
					trigger=SyncConfig.BEFORE_IMPORT;
				}else if(token.equals("EXPORT")){
					trigger=SyncConfig.BEFORE_EXPORT;
				}else{
					throw new Exception();
				}
				token = sc.next();
				// Without a bracketed word the section stays null, which makes this a
				// document-wide trigger that SyncCSV runs once before or after all sections.
				if(token.startsWith("[")){
					secao="";
					do{
						int begin = token.startsWith("[")? 1 : 0;
						int end = token.endsWith("]") ? token.length()-1 : token.length();
						secao+=" " + token.substring(begin, end);
						token = sc.next();
					}while(!token.equals("="));
					secao = secao.trim();
				}else{
					//secao nao definida;
				}
				if(!token.equals("=")){
					throw new RuntimeException("esperado '=' (linha "+i+")");
				}
				token = sc.nextLine().trim();
				sql = token;
				
				config.putTrigger(trigger, secao, numbered, sql);
			}else if(token.equals("AFTER")){
				token = sc.next();
				if(token.equals("IMPORT")){
					trigger=SyncConfig.AFTER_IMPORT;
				}else if(token.equals("EXPORT")){
					trigger=SyncConfig.AFTER_EXPORT;
				}else{
					throw new Exception();
				}
				token = sc.next();
				if(token.startsWith("[")){//seção definida, ler até encontrar '='
					secao = "";
					do{
						int begin = token.startsWith("[")? 1 : 0;
						int end = token.endsWith("]") ? token.length()-1 : token.length();
						secao+=" " + token.substring(begin, end);
						token = sc.next();
					}while(!token.equals("="));
					secao = secao.trim();
				}else{
					//em qualquer outro caso, a seção não é definida
				}
				if(!token.equals("=")){
					throw new RuntimeException("esperado '=' (linha "+i+")");
				}
				token = sc.nextLine().trim();
				sql = token;
				
				config.putTrigger(trigger, secao, numbered, sql);
			}else if(token.equals("SEPARATOR")){
				token = sc.next();
				if(!token.equals("=")){
					// "=" must stand as its own word. The separator is the trimmed remainder of
					// the line.
					throw new Exception();
				}
				token = sc.nextLine().trim();
				config.setSeparator(token);
			}else if(token.equals("USING")){
				token = sc.next();
				// Any word other than TOTAL after USING makes the load fail.
				if(token.equals("TOTAL")){
					config.setUsingTotalSection(true);
				}else
					throw new Exception();
			}
		}
		return config;
	}
	public void save(OutputStream 	conf)throws Exception{
		throw new UnsupportedOperationException();
	}

	
	//---------------variaveis----------------
	
	private Scanner sc;
	
	/** Atributos que serão preenchidos temporariamente durante a análise do sql de configuração */
	private int trigger;
	private String secao, sql;
	private boolean numbered;
	private String token;
}
