/*
 * Reads text line by line, so the whole input never has to be in memory, and reports its structure
 * to a CsvDocumentHandler. A line wrapped in brackets opens a section. Any other non-empty line is
 * passed on with the current section name. An open section is closed before the next one opens,
 * and again at the end of the input.
 */
package ixvaria.csv.sax;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/** Faz a leitura do arquivo CSV sem precisar carregá-lo totalmente na memória. Desta forma podemos
 * ler arquivos arbitrariamente grandes.
 */
public class CsvParser {
	public CsvParser(CsvDocumentHandler doc){
		document = doc;
	}
	
	public void parserStream(InputStream in)throws Exception{
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line, secao = null;
		lineIndex = 0;

		document.beginDocument();
		while((line = br.readLine()) != null){
			++lineIndex;
			if(line==null) line = "";
			
			if(line.length()==0)
				continue;
			
			// A line "[A]" opens section "A". Lines that come before any header reach readLine
			// with a null section.
			if(line.charAt(0)=='[' && line.charAt(line.length()-1) == ']'){
				if(secao != null) document.endSection(secao);
				secao = line.substring(1, line.length()-1);
				document.beginSection(secao);
			}else{
				document.readLine(secao, line);
			}
		}
		if(secao!=null) document.endSection(secao);
		document.endDocument();
	}
	public void toStream(OutputStream out)throws Exception{
		throw new UnsupportedOperationException();
	}
	/**
	 * Returns the number of lines read so far, counting the empty ones as well.
	 */
	public int getLineIndex(){
		return lineIndex;
	}
	
	private int lineIndex;
	private CsvDocumentHandler document;
}
