/*
 * Maps numeric icon codes to a precipitation type and an intensity, and reads the text of one XML
 * element from a pull parser. Each lookup fills a SparseArray table on every call and then queries
 * it. Codes outside the table fall back to None, so an unknown code reads as dry in both lookups.
 */
package weather.forecast;

import android.util.SparseArray;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import weather.forecast.Precipitation.Intensity;
import weather.forecast.Precipitation.PrecipType;

public final class ForecastParser {
    /**
     * The one-element array is handed to TextWalker, and its slot is read back after skipElement.
     * Whatever the walker stores there becomes the result. The initial empty value is returned if
     * nothing is stored.
     */
    static String readText(final XmlPullParser parser) throws IOException, XmlPullParserException {
        final String[] output = {""};

        new TextWalker(parser, output).skipElement();

        return output[0];
    }

    /**
     * The whole table is rebuilt on each call before the lookup. Codes 0 to 28 and 30 to 48 are
     * listed, so 29, negative codes and anything above 48 miss. For example, 13 gives Rain, 26
     * gives IcePelletShower and 3 gives None.
     */
    static PrecipType precipTypeFor(int kind) {
        SparseArray<PrecipType> types = new SparseArray<>();
        types.put(0, PrecipType.None);
        types.put(1, PrecipType.None);
        types.put(2, PrecipType.None);
        types.put(3, PrecipType.None);
        types.put(4, PrecipType.None);
        types.put(5, PrecipType.None);
        types.put(6, PrecipType.RainShowers);
        types.put(7, PrecipType.RainShowers);
        types.put(8, PrecipType.SnowShowers);
        types.put(9, PrecipType.Thunder);
        types.put(10, PrecipType.None);
        types.put(11, PrecipType.RainShowers);
        types.put(12, PrecipType.Rain);
        types.put(13, PrecipType.Rain);
        types.put(14, PrecipType.FreezingRain);
        types.put(15, PrecipType.RainShowers);
        types.put(16, PrecipType.SnowShowers);
        types.put(17, PrecipType.Snow);
        types.put(18, PrecipType.Snow);
        types.put(19, PrecipType.Thunder);
        types.put(20, PrecipType.None);
        types.put(21, PrecipType.None);
        types.put(22, PrecipType.None);
        types.put(23, PrecipType.None);
        types.put(24, PrecipType.None);
        types.put(25, PrecipType.SnowShowers);
        types.put(26, PrecipType.IcePelletShower);
        types.put(27, PrecipType.Hail);
        types.put(28, PrecipType.Drizzle);

        // There is no entry for 29, so that code takes the null branch below and comes out as
        // None.
        types.put(30, PrecipType.None);
        types.put(31, PrecipType.None);
        types.put(32, PrecipType.None);
        types.put(33, PrecipType.None);
        types.put(34, PrecipType.None);
        types.put(35, PrecipType.None);
        types.put(36, PrecipType.RainShowers);
        types.put(37, PrecipType.RainShowers);
        types.put(38, PrecipType.SnowShowers);
        types.put(39, PrecipType.Thunder);
        types.put(40, PrecipType.SnowShowers);
        types.put(41, PrecipType.Thunder);
        types.put(42, PrecipType.Thunder);
        types.put(43, PrecipType.None);
        types.put(44, PrecipType.None);
        types.put(45, PrecipType.None);
        types.put(46, PrecipType.Hail);
        types.put(47, PrecipType.Thunder);
        types.put(48, PrecipType.Thunder);

        // SparseArray.get returns null only for a key that was never put, and that is the only way
        // into the fallback branch.
        PrecipType type = types.get(kind);
        if (type == null) {
            new StringBuilder("Unsupported kind: ").append(String.valueOf(kind));
            return PrecipType.None;
        }
        return type;
    }

    /**
     * Uses the same icon codes as precipTypeFor, so keep the two tables aligned: ForecastWalker
     * treats a code as dry when either table gives None. Missing codes give Intensity.None.
     */
    static Intensity intensityFor(int kind) {
        // This uses the same key set as precipTypeFor, 0 to 28 and 30 to 48. For example, code 12
        // pairs Rain with Moderate and code 13 pairs Rain with Heavy. Codes 9 and 19 both mean
        // Thunder, but 9 is Light and 19 is Heavy.
        SparseArray<Intensity> intensities = new SparseArray<>();
        intensities.put(0, Intensity.None);
        intensities.put(1, Intensity.None);
        intensities.put(2, Intensity.None);
        intensities.put(3, Intensity.None);
        intensities.put(4, Intensity.None);
        intensities.put(5, Intensity.None);
        intensities.put(6, Intensity.Light);
        intensities.put(7, Intensity.Light);
        intensities.put(8, Intensity.Light);
        intensities.put(9, Intensity.Light);
        intensities.put(10, Intensity.None);
        intensities.put(11, Intensity.Light);
        intensities.put(12, Intensity.Moderate);
        intensities.put(13, Intensity.Heavy);
        intensities.put(14, Intensity.Moderate);
        intensities.put(15, Intensity.Moderate);
        intensities.put(16, Intensity.Light);
        intensities.put(17, Intensity.Moderate);
        intensities.put(18, Intensity.Heavy);
        intensities.put(19, Intensity.Heavy);
        intensities.put(20, Intensity.None);
        intensities.put(21, Intensity.None);
        intensities.put(22, Intensity.None);
        intensities.put(23, Intensity.None);
        intensities.put(24, Intensity.None);
        intensities.put(25, Intensity.Light);
        intensities.put(26, Intensity.Light);
        intensities.put(27, Intensity.Moderate);
        intensities.put(28, Intensity.Moderate);

        // Code 40 gives Light with SnowShowers, while 41 and 42 both give Heavy with Thunder.
        intensities.put(30, Intensity.None);
        intensities.put(31, Intensity.None);
        intensities.put(32, Intensity.None);
        intensities.put(33, Intensity.None);
        intensities.put(34, Intensity.None);
        intensities.put(35, Intensity.None);
        intensities.put(36, Intensity.Light);
        intensities.put(37, Intensity.Light);
        intensities.put(38, Intensity.Light);
        intensities.put(39, Intensity.Light);
        intensities.put(40, Intensity.Light);
        intensities.put(41, Intensity.Heavy);
        intensities.put(42, Intensity.Heavy);
        intensities.put(43, Intensity.None);
        intensities.put(44, Intensity.None);
        intensities.put(45, Intensity.None);
        intensities.put(46, Intensity.Heavy);
        intensities.put(47, Intensity.Moderate);
        intensities.put(48, Intensity.Heavy);

        // A missing key such as 29 gives null here and ends as Intensity.None, matching the
        // fallback in precipTypeFor.
        Intensity intensity = intensities.get(kind);
        if (intensity == null) {
            new StringBuilder("Unsupported intensity: ").append(String.valueOf(kind));
            return Intensity.None;
        }
        return intensity;
    }
}
