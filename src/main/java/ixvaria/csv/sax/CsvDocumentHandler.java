/*
 * Callbacks fired in order as CsvParser walks a stream: document, sections, lines.
 */
package ixvaria.csv.sax;

@Deprecated
public interface CsvDocumentHandler {
	public void beginDocument();
	public void beginSection(String secao);
	public void readLine(String secao, String linha);
	public void endSection(String secao);
	public void endDocument();
}
