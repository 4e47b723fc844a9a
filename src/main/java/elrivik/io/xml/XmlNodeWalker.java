/*
 * Walks the element the parser is on through to its matching end tag. It hands events to onElement
 * until that returns false, then consumes the rest without calling it.
 */
package elrivik.io.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlNodeWalker {
    private final XmlPullParser parser;

    public XmlNodeWalker(XmlPullParser parser) {
        this.parser = parser;
    }

    private int depth = 0;

    /**
     * Call with the parser on a START_TAG. depth counts open tags: for <a><b/></a> it goes 1, 2,
     * 1, 0, and the method returns on the END_TAG of a, leaving the parser there. It also stops at
     * END_DOCUMENT.
     */
    public final void skipElement() throws IOException, XmlPullParserException {
        boolean skip = false;
        do {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                depth++;
            }

            if (!skip) {
                // Keep passing events to the callback until it returns false
                skip = !onElement(parser);
            }

            if (parser.getEventType() == XmlPullParser.END_TAG) {
                depth--;
                if (depth <= 0) {
                    return;
                }
            }
        } while (parser.next() != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Returning false stops further callbacks for this element; the default does so at once, so
     * skipElement just skips.
     */
    protected boolean onElement(XmlPullParser parser1) throws IOException, XmlPullParserException {
        return false;
    }
}
