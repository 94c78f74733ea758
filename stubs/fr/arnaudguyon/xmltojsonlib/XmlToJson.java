// Replacement for XmlToJson (fr.arnaudguyon), not the library: only the members this project calls, done with javax.xml DOM and org.json.
package fr.arnaudguyon.xmltojsonlib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The JSON of an XML document: {"root": ...}. An element with neither attributes nor child
 * elements becomes its trimmed text (a string); any other becomes an object whose keys are its
 * attributes and child element names, a name met twice or more holding an array, and whose
 * non-blank text goes under "content". All values are strings.
 */
public class XmlToJson {
    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    private static Object convert(Element element) throws JSONException {
        JSONObject obj = new JSONObject();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            obj.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Object value = convert((Element) child);
                Object old = obj.opt(child.getNodeName());
                if (old == null) obj.put(child.getNodeName(), value);
                else if (old instanceof JSONArray) ((JSONArray) old).put(value);
                else obj.put(child.getNodeName(), new JSONArray().put(old).put(value));
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        String content = text.toString().trim();
        if (obj.length() == 0) return content;
        if (!content.isEmpty()) obj.put("content", content);
        return obj;
    }

    public static class Builder {
        private final InputStream inputStream;
        private final String inputEncoding;

        /** inputEncoding may be null: the XML declaration or byte order mark then decides. */
        public Builder(InputStream inputStream, String inputEncoding) {
            this.inputStream = inputStream;
            this.inputEncoding = inputEncoding;
        }

        /** Reads the whole stream; an unreadable or malformed document throws IllegalArgumentException. */
        public XmlToJson build() {
            try {
                InputSource source = new InputSource(inputStream);
                if (inputEncoding != null) source.setEncoding(inputEncoding);
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
                return new XmlToJson(new JSONObject().put(root.getNodeName(), convert(root)));
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot read XML: " + e.getMessage(), e);
            }
        }
    }
}
