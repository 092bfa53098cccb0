package ixvaria.csv;

import java.io.Reader;

/**
 * Verifica o total do CSV, reconhecível pela presença da
 * seção TOTAL e da sentença "total=x;", sendo x um valor
 * inteiro. Valor "total" diferente do total de linhas
 * fora da seção TOTAL indica erro.
 */
public class ValidadorTotal extends AbstractCSVSimpleParserEventHandler {
	
	private static final String NOME_SECAO_TOTAL = "TOTAL";
	
	private boolean secaoTotal;
	private int totalContado;
	private int totalEspecificado;
	
	@Override
	public void readLine(String sectionName, String line) {
		if (line.trim().length() == 0) return;
		if (secaoTotal) {
			// Takes the text after "total=" without semicolons, so "total=12;" gives 12. A later
			// TOTAL line overwrites an earlier one.
			totalEspecificado = Integer.parseInt(
					line.split("total=")[1].replaceAll(";", ""));
		}
		else {
			// Counts header-less lines too.
			totalContado += 1;
		}
	}
	
	@Override
	public void beginSection(String sectionName) {
		secaoTotal = NOME_SECAO_TOTAL.equals(sectionName);
	}
	
	public boolean validar(Reader reader) throws CSVParseException {
		totalContado = 0;
		// -1 makes a file without a TOTAL line fail, because the count is never negative.
		totalEspecificado = -1;
		CSVParser parser = new CSVSimpleParser(this);
		parser.parse(reader);
		return totalEspecificado == totalContado;
	}

}
