// Stand-in for the org.ksoap2 library (not served by any registry): a small working replacement with only the members this project calls.
package org.ksoap2.serialization;

import java.util.Vector;

/**
 * Name, namespace, type and value of a property of a {@link SoapObject}.
 * The type is one of the *_CLASS constants (responses), or for requests a Class, an
 * XML Schema type name such as "int" / "xsd:dateTime", or null to use the value's type.
 */
public class PropertyInfo {
    public static final Class<?> OBJECT_CLASS = Object.class;
    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> INTEGER_CLASS = Integer.class;
    public static final Class<?> LONG_CLASS = Long.class;
    public static final Class<?> BOOLEAN_CLASS = Boolean.class;
    /** Type of array values: a Vector of SoapObject (or of simple values). */
    public static final Class<?> VECTOR_CLASS = Vector.class;

    String namespace;
    String name;
    Object type;
    Object value;

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public Object getType() {
        return type;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
