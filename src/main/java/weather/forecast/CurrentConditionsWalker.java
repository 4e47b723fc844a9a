/*
 * Walks the currentConditions element and copies three values into the shared Conditions. These
 * are pressure as a float, a Precipitation built from iconCode through ForecastParser's intensity
 * and type tables, and the station name. Other child elements are passed over. A non-empty
 * pressure or iconCode text that is not a number throws NumberFormatException from the parse call.
 */
package weather.forecast;

import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import elrivik.io.xml.XmlNodeWalker;
import weather.forecast.Precipitation.Intensity;
import weather.forecast.Precipitation.PrecipType;

/**
 * Reads pressure, current precipitation and station from currentConditions.
 */
final class CurrentConditionsWalker extends XmlNodeWalker {
    final Conditions conditions;

    CurrentConditionsWalker(XmlPullParser parser, Conditions conditions) {
        super(parser);
        this.conditions = conditions;
    }

    @Override
    protected final boolean onElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            if (parser.getName().equalsIgnoreCase("pressure")) {
                String text = ForecastParser.readText(parser);
                // An empty pressure text leaves the previous value in place.
                if (!text.isEmpty()) {
                    // For example, "101.3" stores 101.3f.
                    this.conditions.pressure = Float.parseFloat(text);
                }
            } else if (parser.getName().equalsIgnoreCase("iconCode")) {
                String text = ForecastParser.readText(parser);
                // An empty iconCode is treated as 0, which both tables map to None.
                int code = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
                // The same code is looked up in both tables. The type alone decides the amount
                // below; the intensity is stored as given.
                Intensity intensity = ForecastParser.intensityFor(code);
                PrecipType type = ForecastParser.precipTypeFor(code);

                // The amount is 100 when the code names a precipitation type, otherwise 0.
                Precipitation currentPrecip = new Precipitation(type, intensity, type != PrecipType.None ? 100 : 0);
                // Each iconCode element replaces any precipitation set before it.
                this.conditions.currentPrecip = currentPrecip;
            } else if (parser.getName().equalsIgnoreCase("station")) {
                String station = ForecastParser.readText(parser);
                // An empty station text keeps whatever name was set earlier, for example from
                // location.
                if (!TextUtils.isEmpty(station)) {
                    this.conditions.station = station;
                }
            }
        }

        return true;
    }
}
