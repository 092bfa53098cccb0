/*
 * No-op implementations of all five parser callbacks, so subclasses override only the events they
 * need.
 */
package ixvaria.csv;

public abstract class AbstractCSVSimpleParserEventHandler 
implements CSVSimpleParserEventHandler {
	
	@Override public void beginDocument() {}

	@Override public void beginSection(String name) {}

	@Override public void endDocument() {}

	@Override public void endSection(String name) {}

	@Override public void readLine(String sectionName, String line) {}

}
