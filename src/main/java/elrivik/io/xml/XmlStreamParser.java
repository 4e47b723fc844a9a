/*
 * Parses a stream as XML through a namespace-aware XmlPullParser and passes each event to
 * parseElement. The loop stops when parseElement returns false, when END_DOCUMENT is reached, or
 * when the cancellable reports cancellation, which is checked before each event.
 */
package elrivik.io.xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import elrivik.util.Cancellable;
import elrivik.util.Cancellations;
import elrivik.io.StreamParser;

public abstract class XmlStreamParser extends StreamParser {
    public XmlStreamParser(InputStream stream) {
        super(stream);
    }

    /**
     * Returns true to keep reading; the parser is already positioned on the given event.
     */
    protected abstract boolean parseElement(XmlPullParser parser, int event) throws IOException, XmlPullParserException;

    @Override
    protected final boolean parse(InputStream stream, Cancellable cancellable) throws IOException {
        boolean cancelled = false;
        final XmlPullParserFactory factory;
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            final XmlPullParser parser = factory.newPullParser();
            // A null encoding lets the parser detect the encoding itself.
            parser.setInput(stream, null);

            // The do-while reads the first event before this value is tested.
            int eventType = XmlPullParser.END_DOCUMENT;
            boolean canContinue = false;

            do {
                cancelled = Cancellations.isCancelled(cancellable);
                if (!cancelled) {
                    try {
                        // The first next() moves past the parser's initial START_DOCUMENT state.
                        eventType = parser.next();
                        canContinue = parseElement(parser, eventType);
                    } catch (XmlPullParserException ex) {
                        ex.printStackTrace();
                        // Malformed XML gives false rather than an exception; IOExceptions from
                        // next propagate to the caller.
                        return false;
                    }
                }
            } while (canContinue && (eventType != XmlPullParser.END_DOCUMENT) && !cancelled);
        } catch (XmlPullParserException ex) {
            ex.printStackTrace();
            return false;
        }

        // An early stop by parseElement still counts as success; only cancellation gives false
        // here.
        return !cancelled;
    }
}
