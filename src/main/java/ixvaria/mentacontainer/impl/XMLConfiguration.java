/*
 * Reads XML configuration from a stream with a namespace-aware SAX parser and hands each element
 * to a ConfigurationHandler bound to the given container. The parser is created in the
 * constructor, and setup errors there surface as RuntimeException.
 */
package ixvaria.mentacontainer.impl;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.mentacontainer.Container;
import org.xml.sax.helpers.DefaultHandler;

import ixvaria.mentacontainer.Configuration;

public class XMLConfiguration extends DefaultHandler implements Configuration {
	private SAXParser parser;
	private InputStream input;
	
	public XMLConfiguration(InputStream input) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newSAXParser();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		this.input = input;
	}
	
	@Override
	public void configure(Container container) throws Exception {
		// Each call builds a new handler, so no current factory carries over between calls.
		parser.parse(input, new ConfigurationHandler(container));
	}
}
