// Stand-in for the org.ksoap2 library (not served by any registry): a small working replacement with only the members this project calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlSerializer;

/**
 * Envelope whose body is a {@link SoapObject}.
 * <p>
 * Request: the SoapObject becomes the method element, each property a child element.
 * By default (RPC/encoded) properties are unqualified and carry xsi:type; with dotNet
 * (document/literal) the method namespace is the default namespace, properties are in
 * their namespace and no xsi:type is written.
 * <p>
 * Response: the first body element becomes a SoapObject; each child element a property
 * typed BOOLEAN/INTEGER/LONG/STRING_CLASS (simple values, after xsi:type),
 * VECTOR_CLASS (SOAP encoded arrays) or OBJECT_CLASS (nested SoapObject, or nil).
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Document/literal style, as expected by .NET services. */
    public boolean dotNet;

    private SoapObject bodyOut;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** SoapObject written as the request body. */
    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void writeBody(XmlSerializer xw) throws IOException {
        if (bodyOut == null)
            return;
        if (dotNet)
            xw.setPrefix("", bodyOut.namespace);
        xw.startTag(bodyOut.namespace, bodyOut.name);
        if (!dotNet)
            xw.attribute(env, "encodingStyle", enc);
        writeProperties(xw, bodyOut);
        xw.endTag(bodyOut.namespace, bodyOut.name);
    }

    private void writeProperties(XmlSerializer xw, SoapObject object) throws IOException {
        for (PropertyInfo property : object.properties) {
            String namespace = "";
            if (dotNet)
                namespace = property.namespace != null ? property.namespace : object.namespace;
            xw.startTag(namespace, property.name);
            Object value = property.value;
            if (value == null) {
                xw.attribute(XSI, "nil", "true");
            } else if (value instanceof SoapObject) {
                writeProperties(xw, (SoapObject) value);
            } else {
                if (!dotNet)
                    xw.attribute(XSI, "type", "d:" + schemaType(property.type, value));
                xw.text(String.valueOf(value));
            }
            xw.endTag(namespace, property.name);
        }
    }

    /** XML Schema type name (without prefix) for the declared type, or else the value's class. */
    private static String schemaType(Object type, Object value) {
        if (type instanceof String) {
            String name = (String) type;
            return name.substring(name.indexOf(':') + 1);
        }
        Class<?> clazz = type instanceof Class && type != PropertyInfo.OBJECT_CLASS ? (Class<?>) type : value.getClass();
        if (clazz == Integer.class || clazz == int.class)
            return "int";
        if (clazz == Long.class || clazz == long.class)
            return "long";
        if (clazz == Boolean.class || clazz == boolean.class)
            return "boolean";
        if (clazz == Double.class || clazz == double.class)
            return "double";
        if (clazz == Float.class || clazz == float.class)
            return "float";
        if (clazz == Short.class || clazz == short.class)
            return "short";
        if (clazz == Byte.class || clazz == byte.class)
            return "byte";
        if (clazz == BigDecimal.class)
            return "decimal";
        return "string";
    }

    @Override
    protected Object parseBody(Element content) {
        return readObject(content);
    }

    private SoapObject readObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespace(), element.getName());
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.getType(i) != Node.ELEMENT)
                continue;
            Element child = element.getElement(i);
            PropertyInfo property = new PropertyInfo();
            property.namespace = child.getNamespace();
            property.name = child.getName();
            readValue(child, property);
            object.addProperty(property);
        }
        return object;
    }

    private void readValue(Element element, PropertyInfo property) {
        String type = element.getAttributeValue(XSI, "type");
        type = type == null ? "" : type.substring(type.indexOf(':') + 1);
        String nil = element.getAttributeValue(XSI, "nil");
        if ("true".equals(nil) || "1".equals(nil)) {
            property.type = PropertyInfo.OBJECT_CLASS;
            property.value = null;
        } else if (type.equals("Array") || element.getAttributeValue(enc, "arrayType") != null
                || element.getAttributeValue(enc, "itemType") != null) {
            Vector<Object> items = new Vector<Object>();
            for (int i = 0; i < element.getChildCount(); i++) {
                if (element.getType(i) != Node.ELEMENT)
                    continue;
                PropertyInfo item = new PropertyInfo();
                readValue(element.getElement(i), item);
                items.add(item.value);
            }
            property.type = PropertyInfo.VECTOR_CLASS;
            property.value = items;
        } else if (firstElement(element) != null) {
            property.type = PropertyInfo.OBJECT_CLASS;
            property.value = readObject(element);
        } else {
            readSimpleValue(textOf(element), type, property);
        }
    }

    private static void readSimpleValue(String text, String type, PropertyInfo property) {
        try {
            if (type.equals("boolean")) {
                property.value = "true".equals(text.trim()) || "1".equals(text.trim());
                property.type = PropertyInfo.BOOLEAN_CLASS;
                return;
            }
            if (type.equals("int") || type.equals("short") || type.equals("byte")
                    || type.equals("unsignedShort") || type.equals("unsignedByte")) {
                property.value = Integer.valueOf(text.trim());
                property.type = PropertyInfo.INTEGER_CLASS;
                return;
            }
            if (type.equals("long") || type.equals("unsignedInt")) {
                property.value = Long.valueOf(text.trim());
                property.type = PropertyInfo.LONG_CLASS;
                return;
            }
        } catch (NumberFormatException e) {
            // not a number after all: keep the text
        }
        property.value = text;
        property.type = PropertyInfo.STRING_CLASS;
    }
}
