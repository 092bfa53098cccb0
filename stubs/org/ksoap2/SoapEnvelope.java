// Stand-in for the org.ksoap2 library (not served by any registry): a small working replacement with only the members this project calls.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * SOAP envelope: writes the request (Envelope, Header with headerOut, Body) and reads the
 * response into headerIn and bodyIn (a {@link SoapFault} when the body holds a Fault).
 * Subclasses write and read the content of the body.
 */
public abstract class SoapEnvelope {
    /** SOAP 1.1 */
    public static final int VER11 = 110;
    /** SOAP 1.2 */
    public static final int VER12 = 120;

    protected static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    protected static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** Header elements of the response. */
    public Element[] headerIn;
    /** Header elements sent with the request. */
    public Element[] headerOut;
    /** Content of the response body, or a SoapFault. */
    public Object bodyIn;

    /** VER11 or VER12. */
    protected final int version;
    /** Envelope namespace of the version. */
    protected final String env;
    /** SOAP encoding namespace of the version. */
    protected final String enc;

    protected SoapEnvelope(int version) {
        this.version = version;
        if (version == VER12) {
            env = "http://www.w3.org/2003/05/soap-envelope";
            enc = "http://www.w3.org/2003/05/soap-encoding";
        } else {
            env = "http://schemas.xmlsoap.org/soap/envelope/";
            enc = "http://schemas.xmlsoap.org/soap/encoding/";
        }
    }

    /** Version given to the constructor (VER11 or VER12). */
    public int getVersion() {
        return version;
    }

    /** Writes the whole request envelope. */
    public void write(XmlSerializer xw) throws IOException {
        xw.setPrefix("i", XSI);
        xw.setPrefix("d", XSD);
        xw.setPrefix("c", enc);
        xw.setPrefix("v", env);
        xw.startTag(env, "Envelope");
        if (headerOut != null && headerOut.length > 0) {
            xw.startTag(env, "Header");
            for (Element element : headerOut)
                element.write(xw);
            xw.endTag(env, "Header");
        }
        xw.startTag(env, "Body");
        writeBody(xw);
        xw.endTag(env, "Body");
        xw.endTag(env, "Envelope");
    }

    /** Reads a response envelope (parser with namespace processing, before the document start). */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Document document = new Document();
        document.parse(parser);
        Element root = document.getRootElement();
        if (!"Envelope".equals(root.getName()))
            throw new XmlPullParserException("SOAP Envelope expected, found " + root.getName());
        headerIn = null;
        bodyIn = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getType(i) != Node.ELEMENT)
                continue;
            Element part = root.getElement(i);
            if ("Header".equals(part.getName())) {
                removeWhitespace(part);
                headerIn = new Element[part.getChildCount()];
                for (int j = 0; j < headerIn.length; j++)
                    headerIn[j] = part.getElement(j);
            } else if ("Body".equals(part.getName())) {
                Element content = firstElement(part);
                if (content == null)
                    bodyIn = null;
                else if ("Fault".equals(content.getName()) && root.getNamespace().equals(content.getNamespace()))
                    bodyIn = parseFault(content);
                else
                    bodyIn = parseBody(content);
            }
        }
    }

    /** Writes the content of the request body. */
    protected abstract void writeBody(XmlSerializer xw) throws IOException;

    /** Converts the first element of the response body (not a Fault) into bodyIn. */
    protected abstract Object parseBody(Element content) throws XmlPullParserException;

    private SoapFault parseFault(Element fault) {
        SoapFault result = new SoapFault();
        for (int i = 0; i < fault.getChildCount(); i++) {
            if (fault.getType(i) != Node.ELEMENT)
                continue;
            Element child = fault.getElement(i);
            String name = child.getName();
            if (name.equals("faultcode"))
                result.faultcode = textOf(child);
            else if (name.equals("Code"))
                result.faultcode = textOf(firstElement(child));
            else if (name.equals("faultstring"))
                result.faultstring = textOf(child);
            else if (name.equals("Reason"))
                result.faultstring = textOf(firstElement(child));
            else if (name.equals("faultactor") || name.equals("Role"))
                result.faultactor = textOf(child);
            else if (name.equals("detail") || name.equals("Detail"))
                result.detail = child;
        }
        return result;
    }

    /** First child element, or null. */
    protected static Element firstElement(Element element) {
        for (int i = 0; i < element.getChildCount(); i++)
            if (element.getType(i) == Node.ELEMENT)
                return element.getElement(i);
        return null;
    }

    /** Concatenated text of the element (null for a null element). */
    protected static String textOf(Element element) {
        if (element == null)
            return null;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < element.getChildCount(); i++)
            if (isText(element.getType(i)))
                text.append(element.getText(i));
        return text.toString();
    }

    private static boolean isText(int type) {
        return type == Node.TEXT || type == Node.CDSECT || type == Node.ENTITY_REF || type == Node.IGNORABLE_WHITESPACE;
    }

    /**
     * Keeps only what the header readers expect: elements with child elements lose the
     * whitespace and comments between them, the other elements hold their text as one child.
     */
    private static void removeWhitespace(Element element) {
        boolean leaf = firstElement(element) == null;
        String text = leaf ? textOf(element) : null;
        for (int i = element.getChildCount() - 1; i >= 0; i--) {
            if (element.getType(i) == Node.ELEMENT)
                removeWhitespace(element.getElement(i));
            else
                element.removeChild(i);
        }
        if (leaf && text.length() > 0)
            element.addChild(Node.TEXT, text);
    }
}
