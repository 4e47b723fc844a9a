/*
 * Walks an element's content and writes the first text it meets, trimmed with inner whitespace
 * collapsed, into slot 0 of the caller's array. onElement returns false at that text and true for
 * every other event.
 */
package weather.forecast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import elrivik.io.xml.XmlNodeWalker;

/**
 * Captures text for readText.
 */
final class TextWalker extends XmlNodeWalker {
    /**
     * A one-slot array the caller reads after the walk; only index 0 is written.
     */
    final String[] result;

    TextWalker(XmlPullParser parser, String[] result) {
        super(parser);
        this.result = result;
    }

    @Override
    protected final boolean onElement(XmlPullParser parser) throws XmlPullParserException {
        if (parser.getEventType() == XmlPullParser.TEXT) {
            // For example, "  Mainly \n sunny " becomes "Mainly sunny". The result stays "" if no
            // text event arrives.
            result[0] = parser.getText().trim().replaceAll("\\s+", " ");
            return false;
        }
        return true;
    }
}
