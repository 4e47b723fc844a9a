/*
 * Collects active alerts from a warnings element into the caller's list. The warnings start tag
 * sets the URL that every later Alert carries. Each event start tag with a type other than "ended"
 * and a non-empty description adds one Alert with that URL. The warnings tag must therefore come
 * before its events, since events seen while no URL is set are dropped. onElement always returns
 * true.
 */
package weather.forecast;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import elrivik.io.xml.AttributeMap;
import elrivik.io.xml.XmlAttributes;
import elrivik.io.xml.XmlNodeWalker;

/**
 * Collects Alert entries from a warnings element into the shared list passed in.
 */
final class WarningsWalker extends XmlNodeWalker {
    /**
     * A raw List owned by the caller; this walker only appends Alert objects to it.
     */
    final List warnings;
    /**
     * Holds the last non-empty warnings URL. Events seen while it is still empty are dropped.
     */
    private String warningUrl = "";

    WarningsWalker(XmlPullParser parser, List warnings) {
        super(parser);
        this.warnings = warnings;
    }

    @Override
    protected final boolean onElement(XmlPullParser parser)
            throws XmlPullParserException {
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            if (parser.getName().equalsIgnoreCase("warnings")) {
                AttributeMap attrs = new AttributeMap();
                XmlAttributes.read(parser, attrs);

                // The URL offered to the user for the warnings, anchored at the content section.

                String url = attrs.getAttribute("url");

                if (url != null && !url.isEmpty()) {
                    // The anchor is added to the attribute as given; a missing or empty url keeps
                    // the previous value.
                    warningUrl = url + "#wb-cont";
                }
            } else if (parser.getName().equalsIgnoreCase("event")) {
                AttributeMap attrs = new AttributeMap();
                XmlAttributes.read(parser, attrs);

                String type = attrs.getAttribute("type");

                // Events without a type, or of type "ended", add nothing. Events without a
                // description add nothing either.
                if (type != null && !type.isEmpty() && !type.equalsIgnoreCase("ended")) {
                    String description = attrs.getAttribute("description");

                    if (description != null && !description.isEmpty()) {
                        if (!warningUrl.isEmpty()) {
                            // Each qualifying event adds its own Alert, so repeated events with
                            // the same description give duplicate entries.
                            warnings.add(new Alert(description, warningUrl));
                        }
                    }
                }
            }
        }

        // Always true, for every event, including the ones that add an Alert.
        return true;
    }
}
