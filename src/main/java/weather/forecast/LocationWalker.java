/*
 * Walks the children of a location element and copies the first name element's text into the
 * caller's Conditions as its station. onElement returns false right after reading the name and
 * true for every other event.
 */
package weather.forecast;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import elrivik.io.xml.XmlNodeWalker;

final class LocationWalker extends XmlNodeWalker {
    /**
     * The caller's Conditions object; this walker writes only its station field.
     */
    final Conditions conditions;

    LocationWalker(XmlPullParser parser, Conditions conditions) {
        super(parser);
        this.conditions = conditions;
    }

    @Override
    protected final boolean onElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Takes the first name element under location as the station. This replaces any earlier
        // value, even when the name is empty.
        if (parser.getEventType() == XmlPullParser.START_TAG  && parser.getName().equalsIgnoreCase("name")) {
            this.conditions.station = ForecastParser.readText(parser);
            return false;
        }

        return true;
    }
}
