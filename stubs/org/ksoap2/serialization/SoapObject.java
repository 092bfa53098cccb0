// Stand-in for the org.ksoap2 library (not served by any registry): a small working replacement with only the members this project calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * XML element with a namespace, a name and an ordered list of properties (child elements):
 * the request method call, or a complex value read from a response.
 */
public class SoapObject {
    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addProperty(PropertyInfo property) {
        properties.add(property);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /** Copies namespace, name, type and value of property index into info. */
    public void getPropertyInfo(int index, PropertyInfo info) {
        PropertyInfo property = properties.get(index);
        info.namespace = property.namespace;
        info.name = property.name;
        info.type = property.type;
        info.value = property.value;
    }
}
