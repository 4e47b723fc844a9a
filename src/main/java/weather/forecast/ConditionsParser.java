/*
 * Parses a conditions XML document into one shared Conditions object. It walks the top-level
 * element and hands each recognised child element to a section walker. parse starts the walk. For
 * each start tag, onElement either reads a dateTime's attributes itself or creates a
 * TimeStampWalker, WarningsWalker, ForecastWalker, CurrentConditionsWalker or LocationWalker and
 * lets that walker consume the element. The walkers run in document order and share the
 * Conditions, so values set by earlier sections, such as zone, utcOffset and updateTime, are
 * visible to later ones. An unrecognised element creates no walker.
 */
package weather.forecast;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import elrivik.io.xml.AttributeMap;
import elrivik.io.xml.XmlAttributes;
import elrivik.io.xml.XmlNodeWalker;

/**
 * Top-level walker that hands each known section to its own walker, all writing into the same
 * Conditions.
 */
public final class ConditionsParser extends XmlNodeWalker {
    final Conditions conditions;

    public ConditionsParser(XmlPullParser parser, Conditions conditions) {
        super(parser);
        this.conditions = conditions;
    }

    /**
     * Reads the element the parser is on, with all it holds, into the conditions.
     */
    public final void parse() throws IOException, XmlPullParserException {
        skipElement();
    }

    @Override
    protected final boolean onElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            XmlNodeWalker currentWalker = null;

            if (parser.getName().equalsIgnoreCase("dateTime")) {

                AttributeMap attrs = new AttributeMap();
                // A fresh map is filled for every dateTime element, so attributes never carry over
                // from one to the next.
                XmlAttributes.read(parser, attrs);
                // Only the xmlCreation dateTime is used. A local zone sets zone and utcOffset. The
                // UTC one supplies updateTime, but only while updateTime is still 0, so the first
                // UTC stamp wins.
                if (attrs.getAttribute("name").equalsIgnoreCase("xmlCreation")) {
                    // Any zone other than utc, compared without case, is taken as the local zone.
                    if (!attrs.getAttribute("zone").equalsIgnoreCase("utc")) {
                        this.conditions.zone = attrs.getAttribute("zone");
                        // The offset is parsed as a float, so "-5.0" gives -5.0. Text that is not
                        // a number throws NumberFormatException out of parse.
                        this.conditions.utcOffset = Float.parseFloat(attrs.getAttribute("UTCOffset"));
                    } else {
                        if (this.conditions.updateTime == 0 && attrs.getAttribute("zone").equalsIgnoreCase("utc")) {
                            currentWalker = new TimeStampWalker(parser, this.conditions);
                        }
                    }
                }
            } else if (parser.getName().equalsIgnoreCase("warnings")) {
                // This walker receives only the warnings part of the Conditions, not the whole
                // object.
                currentWalker = new WarningsWalker(parser, this.conditions.warnings);
            } else if (parser.getName().equalsIgnoreCase("forecast")) {
                // Period times are estimated from the zone and update values read before this
                // element.
                currentWalker = new ForecastWalker(parser, this.conditions);
            } else if (parser.getName().equalsIgnoreCase("currentConditions")) {
                currentWalker = new CurrentConditionsWalker(parser, this.conditions);
            } else if (parser.getName().equals("location")) {
                currentWalker = new LocationWalker(parser, this.conditions);
            }

            if (currentWalker != null) {
                // The section walker consumes the chosen element, so its children are handled by
                // that walker instead of this one.
                currentWalker.skipElement();
            }
        }

        return true;
    }
}
