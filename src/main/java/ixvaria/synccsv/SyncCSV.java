/*
 * Moves table data between a database, reached through SyncCSVStaff, and a sectioned CSV stream,
 * driven by the SQL held in SyncConfig. Export runs inside one transaction: it runs the
 * BEFORE_EXPORT statements, then for each section writes a "[name]" header and the rows its EXPORT
 * queries return, adds an optional TOTAL section, runs the AFTER_EXPORT statements and commits.
 * Import feeds the stream to CsvParser. Its handler collects each section's rows in the shared
 * buffer and flushes them through the section's IMPORT statements. Listeners on SyncStatus are
 * notified at each stage. Any failure rolls back the transaction.
 */
package ixvaria.synccsv;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixvaria.csv.sax.AbstractCsvDocumentHandler;
import ixvaria.csv.sax.CsvParser;

public class SyncCSV {
	/**
	 * Holds at most 500 parsed rows of the current section. When it is full, readLine flushes it
	 * to the database before storing more.
	 */
	public String[][] buffer = new String[500][];
	/**
	 * Number of filled slots in buffer. addBuffer raises it and limparBuffer sets it back to zero.
	 */
	public int tamanhoBuffer = 0;
	
	public SyncCSV(SyncCSVStaff staff, SyncConfig config){
		this.staff = staff;
		configuracao = config;
		status = new SyncStatus();
		tokenizerAux = new ArrayList<>();
		// Quoting makes the separator match literally, so separators such as "|" or "." are not
		// read as regex syntax.
		delimiter = Pattern.compile(Pattern.quote(configuracao.getSeparator()));
		delimiterLength = configuracao.getSeparator().length();
	}
	
	/** Exportar */
	public void syncExports(OutputStream out)throws Exception{
		// Rows written across all sections. This is the figure written in the TOTAL section.
		int total = 0;
		Writer fWrite = new OutputStreamWriter(out);

		try{
			staff.beginTransaction();
			status.setGatilhoAtual(SyncConfig.BEFORE_EXPORT).setProgress(0).notificarListeners();
			executarSqls(configuracao.getSqls(SyncConfig.BEFORE_EXPORT, null));
			for (String secao : configuracao.getSecoes()) {
				
				// A section with no EXPORT query is skipped entirely: no header, and none of its
				// section-level BEFORE or AFTER statements run.
				if(configuracao.getSqls(SyncConfig.EXPORT, secao)==null || 
						configuracao.getSqls(SyncConfig.EXPORT, secao).size() == 0){
					continue;
				}
				
				executarSqls(configuracao.getSqls(SyncConfig.BEFORE_EXPORT, secao));
				total += this.exportarSecao(secao, fWrite);
				executarSqls(configuracao.getSqls(SyncConfig.AFTER_EXPORT, secao));
				fWrite.flush();
				
			}//for
			
			if(configuracao.isUsingTotalSection()){
				// Writes "[TOTAL]" and then "total=N", with no line break at the end.
				fWrite.append("[TOTAL]\r\ntotal=");
				fWrite.append(String.valueOf(total));
				fWrite.flush();
			}
			status.setGatilhoAtual(SyncConfig.AFTER_EXPORT).setProgress(0).notificarListeners();
			executarSqls(configuracao.getSqls(SyncConfig.AFTER_EXPORT, null));
			staff.commit();
		}catch(Exception e){
			staff.rollback();
			throw e;
		}
	}
	/**
	 * Writes the section header, then every row of each EXPORT query as fields that are each
	 * followed by the separator, so the row a,b with ";" becomes "a;b;". Numbered sections add a
	 * "1=", "2=" prefix, and the count restarts at 1 for each query. Returns the total number of
	 * rows.
	 */
	private int exportarSecao(String secao, Writer fWrite)throws Exception{
		String[][] data;
		int nSalvos = 0;

		fWrite.append('[');
		fWrite.append(secao);
		fWrite.append(']');
		fWrite.append("\r\n");

		status.setGatilhoAtual(SyncConfig.EXPORT).setSecao(secao).notificarListeners();
		
		for(String sql : configuracao.getSqls(SyncConfig.EXPORT, secao)){
			
			try {
				data = staff.select(sql);
				staff.log(String.format("data fetch %d row(s) by %d col(s)", data.length, data.length>0? data[0].length : 0));
				
				nSalvos += data.length;
				int indice = 0;
				for (String[] row : data) {
					//aos poucos vamos exportando não sendo necessário manter na memória os dados
					
					//se for pra numerar, faz isso!
					if(configuracao.isNumbered(secao))
						fWrite.append(++indice + "=");
					
					for(String field : row){
						fWrite.append(field);
						fWrite.append(configuracao.getSeparator());
					}
					fWrite.append("\r\n");
				}//for linhas
			} catch (Exception e) {
				// Wraps any failure, including writer errors, in a SyncException that names the
				// section.
				throw new SyncException("Falha ao buscar dados da seção " + secao + "!", e);
			}
		}
		
		return nSalvos;
	}
	/**
	 * A null list means nothing is configured for that trigger. Each statement is logged with the
	 * current trigger in front of it.
	 */
	private void executarSqls(List<String> sqls){
		if(sqls == null)
			return;
		for(String sql : sqls){
			staff.log(status.getCurrentTrigger() + sql);
			staff.execSingleQuery(sql);
		}
	}
	
	/** Importar */
	public void syncImports(InputStream in)throws SyncException{
		// Set only after beginTransaction succeeds, so a failure while opening the transaction
		// does not attempt a rollback.
		boolean storno = false;
		try {
			long mark = System.currentTimeMillis();
			staff.beginTransaction();
			storno = true;
			status.setGatilhoAtual(SyncConfig.BEFORE_IMPORT).setProgress(0).notificarListeners();
			executarSqls(configuracao.getSqls(SyncConfig.BEFORE_IMPORT, null));
			
			CsvParser parser = new CsvParser(new AbstractCsvDocumentHandler() {

				@Override
				public void beginSection(String secao) {
					status.setGatilhoAtual(SyncConfig.BEFORE_IMPORT).setSecao(secao).notificarListeners();
					executarSqls(configuracao.getSqls(SyncConfig.BEFORE_IMPORT, secao));
				}
				
				@Override
				public void endSection(String secao) {
					// Flushes the rows still in the buffer before the section's AFTER_IMPORT
					// statements run, so those statements see every row of the section.
					if(tamanhoBuffer > 0){
						try {
							descarregarBufferParaOBanco(secao);
						}catch (Exception e) {
							throw new SyncException(e);
						}
						limparBuffer(buffer);
					}
					status.setGatilhoAtual(SyncConfig.AFTER_IMPORT).setSecao(secao).notificarListeners();
					executarSqls(configuracao.getSqls(SyncConfig.AFTER_IMPORT, secao));
				}

				@Override
				public void readLine(String secao,String linha) {
					System.out.println("linha: " + linha);
					// Lines from sections with no IMPORT query are never buffered. Neither are
					// lines from the TOTAL section when it is in use.
					boolean not_isDados = configuracao.getSqls(SyncConfig.IMPORT, secao)==null || 
							configuracao.getSqls(SyncConfig.IMPORT, secao).size() == 0;
					
					boolean isSecaoTotal = configuracao.isUsingTotalSection() && secao!=null && secao.equals("TOTAL");
					System.out.println("SyncCSV linha: " + linha);
					System.out.println("SyncCSV seção: " + secao);
					System.out.println("SyncCSV configuracao.isUsingTotalSection(): " + configuracao.isUsingTotalSection());
					if(not_isDados || isSecaoTotal)
						return;
					
					try {
						//bufferiza...
						if(tamanhoBuffer == buffer.length){
							descarregarBufferParaOBanco(secao);
							limparBuffer(buffer);
						}
						
						// The section's numbered flag tells tokenizer whether to drop the "n="
						// prefix.
						addBuffer(buffer, tokenizer(linha,
								configuracao.isNumbered(secao), delimiter, delimiterLength));
					}catch (Exception e) {
						throw new SyncException(e);
					}
				}
			});
			parser.parserStream(in);
			status.setGatilhoAtual(SyncConfig.AFTER_IMPORT).setProgress(0).notificarListeners();
			executarSqls(configuracao.getSqls(SyncConfig.AFTER_IMPORT, null));
			
			staff.commit();
			staff.log("importação realizada em " +(System.currentTimeMillis() - mark)+" millisegundo(s)");
		} catch (Exception e) {
			// A rollback failure is only printed. The original error is still the one rethrown,
			// wrapped in a SyncException.
			e.printStackTrace();
			if(storno)
				try {
					staff.rollback();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			throw new SyncException(e);
		}
	}
	
	/** Analisar sql e reorganizar a ordem dos parâmetros */
	private Integer[] analisarOrdem(String sql){
		List<Integer> ordem = new ArrayList<Integer>();
		// Collects the numbers between percent signs in order of appearance, so "VALUES (%2%,
		// %0%)" gives [2, 0]. Marker text that is not an integer makes parseInt throw.
		Pattern regex = Pattern.compile("%[^%]+%");
		Matcher m = regex.matcher(sql);
		
		while(m.find()){
			String _r = m.group();
			ordem.add(Integer.parseInt(_r.substring(1, _r.length()-1)));
		}
		
		return ordem.toArray(new Integer[]{});
	}
	/**
	 * Guardião de memória.<br>
	 * Cada vez que uma nova splited array é criada, não necessário novos
	 * objetos Array List, nem mesmo objetos array (já que o tamanho é 
	 * arbitrário pois varia de acordo com o numero de delimitadores
	 * encontrados).<br>
	 * */
	private List<String> tokenizerAux;
	/**
	 * Compiled once in the constructor from the configured separator.
	 */
	private Pattern delimiter;
	private int delimiterLength;

	/**
	 * Keeps only the text before each separator match, so fields must end with the separator, as
	 * export writes them. With ";", "a;b;" gives [a, b], while "a;b" gives just [a]. When isDados
	 * is set, everything up to the first '=' is dropped first, so "3=a;b;" gives [a, b].
	 */
	private String[] tokenizer(String linha, boolean isDados, Pattern p, int delimiterLength){
		int begin = 0;

		//linhas numeradas: descarta o prefixo "n="
		if(isDados){
			int i = linha.indexOf('=');
			if(i >= 0)
				linha = linha.substring(i + 1);
		}
		
		Matcher m = p.matcher(linha);

		// The list is shared between calls and still holds the previous line's fields.
		tokenizerAux.clear();
		while(m.find()){
			int end = m.start();
			tokenizerAux.add(linha.substring(begin, end));
			begin = end + delimiterLength;
		}
		return tokenizerAux.toArray(new String[0]);
	}
	/**
	 * Builds the parameter row for one statement: position i takes the field at indices[i]. Fields
	 * [x, y, z] with indices [2, 0] give [z, x]. An index outside the row becomes a SyncException.
	 */
	private String[] switcher(String[] old, Integer[] indices){
		String[] novo = new String[indices.length];
		
		for(int i = 0; i < novo.length; ++i)
			try{
				novo[i] = old[indices[i]];
			}catch(Exception e){
				throw new SyncException("O índice "+i+" está fora do intervalo " +
						"[0, "+old.length+"]", e);
			}
		return novo;
	}
	/** Insere o buffer no banco de dados */
	private void descarregarBufferParaOBanco(String secao){
		// Maps statement parameters to field positions and is rebuilt for each IMPORT query.
		Integer[] meuMapeamento;
		staff.log("descarregando "+secao+"...");
		try{
			//a importação possui mais de uma query por seção
			for(String sq : configuracao.getSqls(SyncConfig.IMPORT, secao)){
				//obtém a ordem da configuração
				meuMapeamento = analisarOrdem(sq);
				//substitui os marcadores por ?
				sq = sq.replaceAll("%[^%]+%","?");
				
				// Each IMPORT query is compiled once, with its markers replaced by ?, and then run
				// for every buffered row. With two queries, every row is inserted by the first and
				// then by the second.
				staff.compileStatement(sq);
				for(int i=0; i<tamanhoBuffer; ++i){
					staff.insert(switcher(buffer[i], meuMapeamento));
				}//for
			}//for
		}catch(Exception e){
			// Failures leave here unchecked. readLine and endSection wrap them again as
			// SyncException.
			throw new RuntimeException(e);
		}
	}
	
	public void addBuffer(String[][] buffer, String[] dados){
		buffer[tamanhoBuffer++]=dados;
	}
	
	/** Descarta o buffer, liberando a memória */
	public void limparBuffer(String[][] buffer){
		// Nulls the used slots so those rows can be collected, then resets the count. The array
		// itself is kept for reuse.
		for(int i=0; i<tamanhoBuffer; ++i)
			buffer[i]=null;
		tamanhoBuffer=0;
		System.gc();
	}
	
	public SyncStatus getStatus(){ return status; }
	
	private SyncCSVStaff staff;
	private SyncStatus status;
	private SyncConfig configuracao;
}
