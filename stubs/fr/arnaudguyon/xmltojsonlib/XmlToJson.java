// Stand-in for the fr.arnaudguyon.xmltojsonlib library (XmlToJson, not served by any registry): a small working replacement with only the members this project calls.
package fr.arnaudguyon.xmltojsonlib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

/**
 * Converts XML to JSON, as the library does: the root tag becomes a key of the result; a tag with neither
 * children nor attributes becomes a value (true/false, Integer, Double or String); any other tag becomes an
 * object whose attributes and children are keys and whose text, if any, is under "content"; children of
 * the same name become an array.
 */
public class XmlToJson {

    private static final String CONTENT = "content";

    public static class Builder {
        private final String xmlSource;

        public Builder(String xmlSource) {
            this.xmlSource = xmlSource;
        }

        public XmlToJson build() {
            return new XmlToJson(xmlSource);
        }
    }

    private final String xmlSource;
    private JSONObject json;

    private XmlToJson(String xmlSource) {
        this.xmlSource = xmlSource;
    }

    /** The JSON object, or null when the XML cannot be read. */
    public JSONObject toJson() {
        if (json == null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(xmlSource));

                JSONObject result = new JSONObject();
                int event = xpp.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        String name = xpp.getName();
                        add(result, name, readTag(xpp));
                    }
                    event = xpp.next();
                }
                json = result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return json;
    }

    // Reads the tag the parser is on, up to its end tag
    private Object readTag(XmlPullParser xpp) throws Exception {
        JSONObject obj = new JSONObject();
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            obj.put(xpp.getAttributeName(i), typed(xpp.getAttributeValue(i)));
        }
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;

        int event = xpp.next();
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                hasChildren = true;
                String name = xpp.getName();
                add(obj, name, readTag(xpp));
            } else if (event == XmlPullParser.TEXT) {
                text.append(xpp.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
            event = xpp.next();
        }

        String content = text.toString().trim();
        if (!hasChildren && obj.length() == 0) {
            return typed(content);
        }
        if (!content.isEmpty()) {
            obj.put(CONTENT, typed(content));
        }
        return obj;
    }

    // A second child of the same name turns the key into an array
    private static void add(JSONObject obj, String name, Object value) throws JSONException {
        Object current = obj.opt(name);
        if (current == null) {
            obj.put(name, value);
        } else if (current instanceof JSONArray) {
            ((JSONArray) current).put(value);
        } else {
            JSONArray list = new JSONArray();
            list.put(current);
            list.put(value);
            obj.put(name, list);
        }
    }

    private static Object typed(String content) {
        if (content.equalsIgnoreCase("true")) return true;
        if (content.equalsIgnoreCase("false")) return false;
        try {
            return Integer.parseInt(content);
        } catch (NumberFormatException notInt) {
            try {
                double number = Double.parseDouble(content);
                return Double.isNaN(number) || Double.isInfinite(number) ? content : number;
            } catch (NumberFormatException notDouble) {
                return content;
            }
        }
    }

    @Override
    public String toString() {
        JSONObject result = toJson();
        return result != null ? result.toString() : null;
    }
}
