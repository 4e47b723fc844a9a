/*
 * Copies the attributes of an XML pull parser's current start tag into an AttributeMap.
 */
package elrivik.io.xml;

import org.xmlpull.v1.XmlPullParser;

public final class XmlAttributes {
    private XmlAttributes() {
    }

    /**
     * Copies every attribute of the current start tag into the map, by name.
     */
    public static void read(XmlPullParser parser, AttributeMap map) {
        // Off a start tag the count is -1, so the loop copies nothing.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            map.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
    }
}
