/*
 * Callbacks that CSVSimpleParser calls in order: beginDocument, then beginSection, readLine per
 * line and endSection for each section, then endDocument.
 */
package ixvaria.csv;

public interface CSVSimpleParserEventHandler {
	
	public void beginDocument() throws CSVParseException;
	public void beginSection(String sectionName) throws CSVParseException;
	public void readLine(String sectionName, String line) throws CSVParseException;
	public void endSection(String sectionName) throws CSVParseException;
	public void endDocument() throws CSVParseException;

}
