/*
 * Scans for a timeStamp element, reads its text with ForecastParser.readText and stores it as
 * epoch milliseconds in the caller's Conditions. Text that does not parse becomes an
 * XmlPullParserException instead of a ParseException. onElement returns false after handling the
 * timestamp and true for every other event.
 */
package weather.forecast;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import elrivik.io.xml.XmlNodeWalker;

final class TimeStampWalker extends XmlNodeWalker {
    final Conditions conditions;

    TimeStampWalker(XmlPullParser parser, Conditions conditions) {
        super(parser);
        this.conditions = conditions;
    }

    @Override
    protected final boolean onElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Reads timeStamp as 14 digits in the form yyyyMMddHHmmss, interpreted as UTC, and stores
        // it as epoch milliseconds.
        if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("timeStamp")) {
            String updateTimeText = ForecastParser.readText(parser);

            // A fresh SimpleDateFormat is used per call, because that class keeps mutable state
            // between parses.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                // The format is lenient by default, so out-of-range fields such as a month of 13
                // roll over instead of failing, and trailing text after the pattern is ignored.
                Date updateTime = df.parse(updateTimeText);
                // Written only after a successful parse, so a failure leaves any earlier
                // updateTime in place.
                this.conditions.updateTime = updateTime.getTime();
            } catch (ParseException e) {
                // Rethrown as XmlPullParserException so callers handle one parse-error type, and
                // the exception carries the parser position.
                throw new XmlPullParserException("Unexpected time format", parser, e);
            }
            return false;
        }

        return true;
    }
}
