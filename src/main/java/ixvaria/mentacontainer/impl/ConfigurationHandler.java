/*
 * Turns SAX element events into registrations on a MentaContainer Container. An ioc element
 * registers a class under a key and becomes the current factory. Later child elements such as
 * initDependency or propertyValue configure that factory until the next ioc replaces it. Attribute
 * text for values is converted to Boolean, a number type or String first. Any failure is rethrown
 * as SAXException, which stops the parse.
 */
package ixvaria.mentacontainer.impl;

import java.io.StringReader;

import org.mentacontainer.ConfigurableFactory;
import org.mentacontainer.Container;
import org.mentacontainer.Scope;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigurationHandler extends DefaultHandler {
	/**
	 * Factory from the latest ioc element; stays null until one is seen.
	 */
	private ConfigurableFactory currentConfigurableFactory;
	private Container container;
	
	public ConfigurationHandler(Container container) {
		this.container = container;
	}

	// External entities are never loaded; they resolve to empty content.
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	/**
	 * Elements are matched by local name only, so this depends on a namespace-aware parser, which
	 * XMLConfiguration sets up.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try {
			if (localName.equals("ioc")) {
				String key = attributes.getValue("key");
				Class clazz = Class.forName(attributes.getValue("class"));
				// With no scope attribute the component is registered with Scope.NONE.
				Scope defaultScope = Scope.NONE;
				Scope scope = attributes.getValue("scope") != null 
					? Scope.valueOf(attributes.getValue("scope"))
					: defaultScope;
					currentConfigurableFactory = container.ioc(key, clazz, scope);
					// Only the exact text "true" enables autowiring; "TRUE" or "yes" leave it off.
					if (attributes.getValue("autowire") != null && attributes.getValue("autowire").equals("true")) {
						container.autowire(key);
					}
			} else if (currentConfigurableFactory != null) {
				if (localName.equals("initDependency")) {
					currentConfigurableFactory.addInitDependency(attributes.getValue("key"));
				} else if (localName.equals("initPrimitive")) {
					currentConfigurableFactory.addInitPrimitive(valueOf(attributes.getValue("value")));
				} else if (localName.equals("initValue")) {
					currentConfigurableFactory.addInitValue(valueOf(attributes.getValue("value")));
				} else if (localName.equals("propertyDependency")) {
					currentConfigurableFactory.addPropertyDependency(
							attributes.getValue("name"), 
							attributes.getValue("key"));
				} else if (localName.equals("propertyValue")) {
					currentConfigurableFactory.addPropertyValue(
							attributes.getValue("name"), 
							valueOf(attributes.getValue("value")));
				} else if (localName.equals("propertyListValue")) {
					// The index is parsed with Integer.parseInt, so a missing or non-numeric index
					// raises NumberFormatException, which is wrapped below.
					currentConfigurableFactory.addPropertyListValue(
							attributes.getValue("name"),
							Integer.parseInt(attributes.getValue("index")),
							valueOf(attributes.getValue("value")));
				} else if (localName.equals("propertyListDependency")) {
					currentConfigurableFactory.addPropertyListDependency(
							attributes.getValue("name"),
							Integer.parseInt(attributes.getValue("index")),
							attributes.getValue("key"));
				} else if (localName.equals("useZeroArgumentConstructor")) {
					currentConfigurableFactory.useZeroArgumentConstructor();
				}
			}
		} catch (Exception e) {
			// Checked and unchecked failures alike, such as ClassNotFoundException for a bad class
			// name, reach the parser as SAXException.
			throw new SAXException(e);
		}
	}

	// Converts attribute text to a Boolean, the narrowest fitting number type, or leaves it as a String.
	private Object valueOf(String value) {
		// A missing value attribute makes this call throw NullPointerException, which startElement
		// wraps as SAXException.
		if (value.equals("true")) {
			return true;
		} else if (value.equals("false")) {
			return false;
		} else {
			try {
				// Narrowest type wins: "100" becomes Byte, "300" overflows Byte and becomes Short,
				// "40000" becomes Integer, "3000000000" becomes Long.
				return Byte.valueOf(value);
			} catch (Exception e) {
				try {
					return Short.valueOf(value);
				} catch (Exception e1) {
					try {
						return Integer.valueOf(value);
					} catch (Exception e2) {
						try {
							return Long.valueOf(value);
						} catch (Exception e3) {
							// Example: "2.5f" becomes Float 2.5, "2.5" becomes Double 2.5, and
							// "abc" fails both and is returned as the String "abc".
							boolean endsWithF = value.toUpperCase().endsWith("F");
							try {
								if (endsWithF) {
									return Float.valueOf(value);
								}
								return Double.valueOf(value);
							} catch (Exception e4) {
								return value;
							}
						}
					}
				}
			}
		}
	}
}
