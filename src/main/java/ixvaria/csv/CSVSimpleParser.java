/*
 * Reads sectioned text line by line and reports it to a handler as events. Lines like [NAME] open
 * a section, and other non-blank lines are passed with the current section name.
 */
package ixvaria.csv;

import java.io.BufferedReader;
import java.io.Reader;

public class CSVSimpleParser 
	implements CSVParser {
	
	private CSVSimpleParserEventHandler document;
	/**
	 * One-based number of the last line read, blank lines included. It is reset on each parse.
	 */
	private int lineIndex;
	
	public CSVSimpleParser(CSVSimpleParserEventHandler document) {
		this.document = document;
	}
	
	public int getLineIndex() {
		return lineIndex;
	}
	
	@Override
	public void parse(Reader reader) throws CSVParseException {
		BufferedReader br = new BufferedReader(reader);
		lineIndex = 0;
		document.beginDocument();

		String sectionName = null;
		
		try {
			while (true) {
				
				String line = br.readLine();
				
				if (line == null)
					break;
				
				lineIndex += 1;
				
				line = line.trim();
				if (line.length() == 0)
					continue;
				
				// Example: [TOTAL] ends any open section and begins TOTAL, and [] yields an empty
				// name. Lines before the first header arrive with a null section.
				if (line.charAt(0) == '[' 
					&& line.charAt(line.length() - 1) == ']') {
					if (sectionName != null)
						document.endSection(sectionName);
					
					sectionName = line.substring(1, line.length() - 1);
					document.beginSection(sectionName);
				}
				else {
					document.readLine(sectionName, line);
				}
			}
			if (sectionName != null)
				document.endSection(sectionName);
			document.endDocument();

		} catch (Exception e) {
			// IOExceptions and handler exceptions, CSVParseException included, are wrapped here.
			// End events are not sent after a failure.
			throw new CSVParseException(e);
		}
	}

}
