/*
 * Calls SOAP web services through ksoap2 and turns each response into a DataNode tree. The
 * endpoint address, target namespace and method-to-action map come either from a constructor or
 * from a WSDL that parseWsdl reads on the first invoke that finds one of them missing. invoke
 * builds the request body from an argument map and the SOAP headers from the SoapSessionManager,
 * then sends it. It maps any fault, the response headers and the body properties into one node,
 * using insertValueInNode to walk nested vector values. The session manager gets that node through
 * onSoapResponse before it is returned.
 */
package sb.core.online.support;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import sb.core.data.DataNode;
import sb.core.data.DataNodeType;
import sb.core.data.DataStructureDetails;
import sb.core.online.support.webservice.SoapSessionManager;

public class SOAPRemoteMethodClient extends AbstractRemoteMethodClient {

    private static final String TAG = "SOAPRemoteMethodClient";

    /**
     * Source read by parseWsdl when invoke finds the address, namespace or action map unset; it is
     * also overwritten with the URL passed to parseWsdl.
     */
    private URL wsdlUrl;
    /**
     * Namespace given to the request object, each body property and each outgoing header element.
     */
    private String namespace;
    /**
     * Endpoint URL that every invoke posts to through a fresh HttpTransportSE.
     */
    private String address;
    /**
     * Maps an operation name to its SOAP action; a method absent here gives a null action in
     * invoke.
     */
    private Map<String, String> actionByMethodMap;
    /**
     * Supplies outgoing SOAP headers and receives each finished response node; invoke calls it on
     * every request, so it must be set before the first call.
     */
    private SoapSessionManager soapSessionManager;

    /**
     * Copied onto every envelope in invoke, where ksoap2 uses it to choose its .NET-style
     * serialization.
     */
    private boolean dotNet;

    /**
     * Leaves every field unset, so a WSDL URL or address, namespace and action map, plus a session
     * manager, must be supplied through the setters before invoke.
     */
    public SOAPRemoteMethodClient() {

    }

    public SOAPRemoteMethodClient(URL wsdlUrl, SoapSessionManager soapSessionManager) {
        soapSessionManager = soapSessionManager;
        this.soapSessionManager = soapSessionManager;
        this.wsdlUrl = wsdlUrl;
    }

    /**
     * A string that is not a valid URL fails here with MalformedURLException, not later in invoke.
     */
    public SOAPRemoteMethodClient(String url, SoapSessionManager soapSessionManager) throws MalformedURLException {

        soapSessionManager = soapSessionManager;
        this.soapSessionManager = soapSessionManager;
        this.wsdlUrl = new URL(url);
    }

    public SOAPRemoteMethodClient(URL wsdlUrl) {
        soapSessionManager = soapSessionManager;
        this.wsdlUrl = wsdlUrl;
        // Without a caller-supplied manager, a manager that sends no SOAP headers and ignores
        // responses is used.
        soapSessionManager = new DumbSoapSessionManager();
    }

    public SOAPRemoteMethodClient(String url) throws MalformedURLException {

        soapSessionManager = soapSessionManager;
        this.wsdlUrl = new URL(url);
        // Same default manager as the URL overload, so requests carry no SOAP headers.
        soapSessionManager = new DumbSoapSessionManager();
    }

    /**
     * Takes the endpoint details directly, so invoke never needs to fetch a WSDL while all three
     * values stay non-null.
     */
    public SOAPRemoteMethodClient(SoapSessionManager soapSessionManager, String address,
                                  String namespace, Map<String, String> actionByMethodMap, boolean net) {

        this.soapSessionManager = soapSessionManager;
        this.address = address;
        this.namespace = namespace;
        this.actionByMethodMap = actionByMethodMap;
        dotNet = net;
    }

    /**
     * Test constructor with a fixed endpoint, method actions and auth header.
     */
    public SOAPRemoteMethodClient(boolean net) {
        dotNet = net;
        namespace = "urn:uPCServerIntf-IPCServer";
        address = "http://sales.example:8890/pcteste/pcserver.exe/soap/IPCServer";
        actionByMethodMap = new HashMap<String, String>();
        actionByMethodMap.put("GetCitiesByCountry", "http://www.webserviceX.NET/GetCitiesByCountry");
        actionByMethodMap.put("Login", "urn:uPCServerIntf-IPCServer#Login");
        // This inline manager sends one AuthHeader block on every call; its session handle starts
        // empty and nothing in it ever changes that value.
        soapSessionManager = new SoapSessionManager() {

            private String sessionHandle = "";

            public void onSoapResponse(DataNode data) {
            }

            public Map<String, String> getHttpHeaders() {
                return null;
            }

            public Map<String, Map<String, Object>> getSoapHeaders() {
                Map<String, Map<String, Object>> soapHeaders = new HashMap<String, Map<String, Object>>();
                Map<String, Object> header = new HashMap<String, Object>();
                header.put("AccNumber", 0);
                header.put("Represt", "");
                header.put("TimeStamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                        .format(new Date()).replace(" ", "T") + "Z");
                header.put("SessionHandle", sessionHandle);
                soapHeaders.put("AuthHeader", header);
                return soapHeaders;
            }

            public Object getSessionValue(String key) {
                return null;
            }
        };
    }

    public void setWsdlUrl(URL url) {
        wsdlUrl = url;
    }

    public URL getWsdlUrl() {
        return wsdlUrl;
    }

    /**
     * Writes the DOM as indented UTF-8 XML with the declaration kept and four spaces per level;
     * the writer wraps the caller's stream, which stays open.
     */
    public static void printDocument(Document document, OutputStream out) throws IOException,
            TransformerException {

        Transformer tf = TransformerFactory.newInstance().newTransformer();
        tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        tf.setOutputProperty(OutputKeys.METHOD, "xml");
        tf.setOutputProperty(OutputKeys.INDENT, "yes");
        tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        tf.transform(new DOMSource(document),
                new StreamResult(new OutputStreamWriter(out, "UTF-8")));
    }

    /**
     * Reads the soap actions, target namespace and service address from the WSDL.
     */
    public void parseWsdl(URL url) throws SAXException, IOException, ParserConfigurationException {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            // Where the parser supports this feature, a WSDL that contains a DOCTYPE is rejected;
            // parsers without it throw, and the catch lets parsing go on.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = null;
        document = builder.parse(url.openStream());
        // Matches operation elements in any namespace, so both the abstract wsdl operations and
        // their SOAP binding children are found.
        NodeList nodeList = document.getDocumentElement().getElementsByTagNameNS("*", "operation");
        actionByMethodMap = new HashMap<String, String>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // Only elements carrying soapAction enter the map; binding-level SOAP operations
            // usually have no name, so the key is taken from the parent's name attribute.
            if (node.getAttributes().getNamedItem("soapAction") != null) {
                String key = (node.getAttributes().getNamedItem("name") == null) ? node
                        .getParentNode().getAttributes().getNamedItem("name").getNodeValue() : node
                        .getAttributes().getNamedItem("name").getNodeValue();
                String value = node.getAttributes().getNamedItem("soapAction").getNodeValue();
                actionByMethodMap.put(key, value);
            }
        }
        Log.d("SOAP:METHODS", "" + actionByMethodMap);
        // Prefers the first schema element's targetNamespace, falling back to its xmlns attribute;
        // with no schema, the root's targetNamespace is used.
        Node node = document.getDocumentElement().getElementsByTagNameNS("*", "schema").item(0);
        if (node == null) {
            namespace = document.getDocumentElement().getAttribute("targetNamespace");
        } else {
            namespace = (node.getAttributes().getNamedItem("targetNamespace") == null) ? node
                    .getAttributes().getNamedItem("xmlns").getNodeValue() : node.getAttributes()
                    .getNamedItem("targetNamespace").getNodeValue();
        }
        // Takes the first element in any namespace whose local name is address, and reads its
        // location attribute as the endpoint, so the WSDL must contain one.
        node = document.getElementsByTagNameNS("*", "address").item(0);
        Log.d("SOAP:NODE", "" + node);
        address = node.getAttributes().getNamedItem("location").getNodeValue();
        // Recorded last, after all three values are set, so a failed parse leaves the previous URL
        // in place.
        wsdlUrl = url;
    }

    @Override
    public void establishConnection() {
    }

    @Override
    public boolean isConnectionEstablished() {
        // No persistent connection is kept; each invoke opens its own transport, so this always
        // reports false.
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public DataNode invoke(String method, Object arg, Map<String, Object> o)
            throws Exception {

        // The argument must be a Map or null; any other type fails this cast with
        // ClassCastException.
        Map<?, ?> argMap = (Map<?, ?>) arg;
        // Lazy WSDL load: any one missing value forces a full reparse, which also rebuilds the
        // action map and overwrites any values a constructor set.
        if ((actionByMethodMap == null) || (namespace == null) || (address == null)) {
            if (wsdlUrl == null) {
                throw new IllegalStateException();
            } else {
                parseWsdl(wsdlUrl);
            }
        }
        String action = actionByMethodMap.get(method);
        SoapObject soapRequest = new SoapObject(namespace, method);

        Map<String, Map<String, Object>> soapHeaders = soapSessionManager.getSoapHeaders();

        DataNode soapNode = new DataNode(new DataStructureDetails("SOAP"));
        DataNode soapHeaderNode = new DataNode(soapNode.getStructDetails());
        DataNode soapBodyNode = new DataNode(soapNode.getStructDetails());
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);

        soapHeaderNode.setType(DataNodeType.LIST);
        soapBodyNode.setType(DataNodeType.LIST);

        // body
        if (argMap != null) {
            for (Entry<?, ?> entry : argMap.entrySet()) {
                PropertyInfo property = new PropertyInfo();
                property.setNamespace(namespace);
                property.setName((String) entry.getKey());
                // A map value with type and value keys gives the property an explicit type; any
                // other value is sent as is, with ksoap2 inferring its type.
                if (entry.getValue() instanceof Map) {
                    Map<String, ?> valueMap = (Map<String, ?>) entry.getValue();
                    property.setType(valueMap.get("type"));
                    property.setValue(valueMap.get("value"));
                } else {
                    property.setValue(entry.getValue());
                }
                soapRequest.addProperty(property);
            }
        }
        // header
        if (soapHeaders != null) {
            List<Element> soapHeaderElements = new ArrayList<Element>();
            Element soapHeaderElement;
            for (Entry<String, Map<String, Object>> entry : soapHeaders
                    .entrySet()) {
                // Each outer key becomes a header element, for example AuthHeader, with one child
                // per inner entry; child order follows the inner map's iteration order.
                soapHeaderElement = new Element().createElement(namespace,
                        entry.getKey());
                for (Entry<String, Object> headerEntry : entry.getValue()
                        .entrySet()) {
                    Element child = new Element().createElement(namespace,
                            headerEntry.getKey());
                    // A null header value yields an empty child element rather than being skipped.
                    if (headerEntry.getValue() != null) {
                        child.addChild(org.kxml2.kdom.Node.TEXT, String.valueOf(headerEntry
                                .getValue()));
                    }
                    soapHeaderElement.addChild(org.kxml2.kdom.Node.ELEMENT, child);
                }
                soapHeaderElements.add(soapHeaderElement);
            }
            Element[] rightEnv = soapHeaderElements.toArray(new Element[0]);
            // With an empty headers map, as from the default manager, this sets a zero-length
            // header array.
            envelope.headerOut = rightEnv;
        }

        envelope.dotNet = dotNet;
        envelope.setOutputSoapObject(soapRequest);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(address);
        androidHttpTransport.debug = true;
        // Blocking HTTP call; transport and parse errors surface as exceptions from invoke.
        androidHttpTransport.call(action, envelope);

        SoapObject soapResponse = null;
        SoapFault soapFault = null;
        Element[] responseHeader = null;
        try {
            // When the server returns a fault, bodyIn holds a SoapFault, so this cast throws and
            // the catch takes the fault path; headerIn is then not read.
            soapResponse = (SoapObject) envelope.bodyIn;
            responseHeader = envelope.headerIn;
        } catch (Throwable e) {
            soapFault = (SoapFault) envelope.bodyIn;
        }
        DataNode errorNode = null;
        if (soapFault != null) {
            Log.d("SOAP:ERROR", "code: " + soapFault.faultcode);
            Log.d("SOAP:ERROR", "str: " + soapFault.faultstring);
            Log.d("SOAP:ERROR", "actor: " + soapFault.faultactor);
            Log.d("SOAP:ERROR", "detail: " + soapFault.detail);
            // The error node gets code, message and actor attributes; on success it stays null but
            // is still stored under error.
            errorNode = new DataNode(soapNode.getStructDetails());
            DataNode errorCodeNode = new DataNode(errorNode.getStructDetails());
            DataNode errorMsgNode = new DataNode(errorNode.getStructDetails());
            DataNode errorActorNode = new DataNode(errorNode.getStructDetails());
            errorCodeNode.setValue(soapFault.faultcode);
            errorMsgNode.setValue(soapFault.faultstring);
            errorActorNode.setValue(soapFault.faultactor);
            errorNode.getAttrs().put("code", errorCodeNode);
            errorNode.getAttrs().put("message", errorMsgNode);
            errorNode.getAttrs().put("actor", errorActorNode);
        }
        if (responseHeader != null && responseHeader.length > 0) {
            // Each response header element becomes an OBJECT node whose attributes are its element
            // children keyed by tag; non-element children such as whitespace are skipped.
            for (Element element : responseHeader) {
                DataNode responseHeaderNode = new DataNode(soapHeaderNode.getStructDetails());
                responseHeaderNode.setTag(element.getName());
                responseHeaderNode.setType(DataNodeType.OBJECT);
                for (int i = 0; i < element.getChildCount(); i++) {
                    if (!(element.getChild(i) instanceof Element)) {
                        continue;
                    }
                    Element child = (Element) element.getChild(i);
                    DataNode childNode = new DataNode(responseHeaderNode.getStructDetails());
                    childNode.setTag(child.getName());
                    // Empty elements get an empty string; an element whose first child is not
                    // text, such as a nested element, raises UnsupportedOperationException.
                    if (child.getChildCount() == 0) {
                        childNode.setValue("");
                    } else {
                        if (!(child.getChild(0) instanceof String)) {
                            throw new UnsupportedOperationException();
                        }
                        childNode.setValue((String) (child.getChild(0)));
                    }
                    responseHeaderNode.getAttrs().put(childNode.getTag(), childNode);
                }
                soapHeaderNode.getNestedNodes().add(responseHeaderNode);
            }
        } else {
            Log.d("SOAP-HEADER", "[]");
        }

        // The body holds at most one node, tagged with the response element's name and with one
        // attribute per returned property.
        if (soapResponse != null) {
            DataNode bodyElement = new DataNode(soapBodyNode.getStructDetails());
            bodyElement.setTag(soapResponse.getName());
            for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                PropertyInfo property = new PropertyInfo();
                DataNode propertyNode = new DataNode(bodyElement.getStructDetails());
                soapResponse.getPropertyInfo(i, property);
                propertyNode.setTag(property.getName());
                insertValueInNode(propertyNode, property.getType(), property.getValue());
                bodyElement.getAttrs().put(property.getName(), propertyNode);
            }
            soapBodyNode.getNestedNodes().add(bodyElement);
        }

        soapNode.getAttrs().put("error", errorNode);
        soapNode.getAttrs().put("httpheader", null);
        soapNode.getAttrs().put("header", soapHeaderNode);
        soapNode.getAttrs().put("body", soapBodyNode);
        // Called after the whole tree is built, so the manager sees the same header and body nodes
        // the caller receives.
        soapSessionManager.onSoapResponse(soapNode);
        return soapNode;
    }

    public void setDotNet(boolean dotNet) {
        this.dotNet = dotNet;
    }

    public void setSoapSessionManager(SoapSessionManager soapSessionManager) {
        this.soapSessionManager = soapSessionManager;
    }

    /**
     * Fills the node with a soap property value, recursing into vectors of objects.
     */
    @SuppressWarnings("unchecked")
    private void insertValueInNode(DataNode node, Object type, Object value) {
        // Compared by identity against ksoap2's type constants, so only those exact constants
        // select a branch.
        if (type == PropertyInfo.VECTOR_CLASS) {
            Vector<SoapObject> valueVector = (Vector<SoapObject>) value;
            // Each SoapObject in the vector becomes one nested node whose attributes are its
            // properties, each filled by recursion; a property that is itself a vector becomes a
            // nested list.
            for (SoapObject object : valueVector) {
                DataNode objectNode = new DataNode(node.getStructDetails());
                for (int i = 0; i < object.getPropertyCount(); i++) {
                    PropertyInfo property = new PropertyInfo();
                    DataNode propertyNode = new DataNode(objectNode.getStructDetails());
                    object.getPropertyInfo(i, property);
                    propertyNode.setTag(property.getName());
                    insertValueInNode(propertyNode, property.getType(), property.getValue());
                    objectNode.getAttrs().put(propertyNode.getTag(), propertyNode);
                }
                node.getNestedNodes().add(objectNode);
            }
            node.setType(DataNodeType.LIST);
        } else if (type == PropertyInfo.OBJECT_CLASS) {
            // Object-typed properties are only marked OBJECT; their inner properties are not
            // copied.
            node.setType(DataNodeType.OBJECT);
        } else {
            // The value is stored as text; for example, an Integer 5 becomes "5" with type
            // INTEGER, and a long is also mapped to INTEGER.
            node.setValue(String.valueOf(value));
            if (type == PropertyInfo.BOOLEAN_CLASS) {
                node.setType(DataNodeType.BOOLEAN);
            } else if (type == PropertyInfo.INTEGER_CLASS) {
                node.setType(DataNodeType.INTEGER);
            } else if (type == PropertyInfo.LONG_CLASS) {
                node.setType(DataNodeType.INTEGER);
            } else if (type == PropertyInfo.STRING_CLASS) {
                node.setType(DataNodeType.STRING);
            }
        }
    }

    /**
     * Fallback manager: empty HTTP and SOAP header maps, no session values, and no reaction to
     * responses.
     */
    private class DumbSoapSessionManager implements SoapSessionManager {

        public void onSoapResponse(DataNode data) {
        }

        public Map<String, String> getHttpHeaders() {
            return new HashMap<String, String>();
        }

        public Map<String, Map<String, Object>> getSoapHeaders() {
            return new HashMap<String, Map<String, Object>>();
        }

        public Object getSessionValue(String key) {
            return null;
        }
    }

}
