/*
 * Robolectric tests of the forecast parsers. Pipe-separated hourly lines inside an ncdata element
 * go through HourlyForecastParser into a ForecastTimeline, and cpdata XML goes through
 * ConditionsParser into a Conditions holding the warnings, current values and text forecast
 * periods. Helpers assemble the XML, then place a pull parser on the element's start tag before
 * handing it over, which is the position both parsers are given. The last two tests check
 * WeatherCalculator.daylightBounds at negative altitude and WeatherState.copy.
 */
package weather.forecast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import java.io.StringReader;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import elrivik.geo.GeoPoint;

import weather.forecast.Precipitation.Intensity;
import weather.forecast.Precipitation.PrecipType;
import weather.forecast.WeatherValues.WeatherField;

@RunWith(RobolectricTestRunner.class)
public class ForecastParsingTest
{
    /**
     * A format template in which %s is the UTC creation stamp, as yyyyMMddHHmmss. The second
     * dateTime pins the local zone at UTCOffset -5 with a fixed stamp, so a test moves the update
     * time by changing only the UTC value. For example, 120000 UTC is 07:00 local.
     */
    private static final String CPDATA_HEAD = "<cpdata id='s0000458' prov='ON' name='Toronto' lat='43.74' lon='-79.37'>"
            + "<location><name>Toronto</name></location>"
            + "<dateTime name='xmlCreation' zone='UTC' UTCOffset='0'><timeStamp>%s</timeStamp></dateTime>"
            + "<dateTime name='xmlCreation' zone='EST' UTCOffset='-5'><timeStamp>20240101070000</timeStamp></dateTime>";

    private static XmlPullParser at(String xml, String tag) throws Exception
    {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Skips events until a start tag with the given name. The short-circuit || means getName
        // is only read when the event is a start tag.
        while (parser.next() != XmlPullParser.START_TAG || !parser.getName().equals(tag)) {}
        return parser;
    }

    private static ForecastTimeline hourly(String... lines) throws Exception
    {
        // Each hourly line ends up on its own text line between the ncdata tags; the second
        // argument is passed as null.
        return HourlyForecastParser.parse(at("<weather><ncdata>\n" + String.join("\n", lines) + "\n</ncdata></weather>", "ncdata"), null);
    }

    private static Conditions conditions(String updateTime, String body) throws Exception
    {
        Conditions conditions = new Conditions();
        // The closing tag is appended here, so body holds only the elements that follow the
        // header. parse fills the Conditions passed to the constructor.
        new ConditionsParser(at(String.format(CPDATA_HEAD, updateTime) + body + "</cpdata>", "cpdata"), conditions).parse();
        return conditions;
    }

    private static String period(String name, int icon, String pop)
    {
        // Every period gets a high of 5 and UV index 4, category moderate. Passing pop as an empty
        // string yields an empty pop element, which the tests use for a missing POP.
        return "<forecast><period textForecastName='" + name + "'/><textSummary>" + name + " text.</textSummary>"
                + "<abbreviatedForecast><iconCode>" + icon + "</iconCode><pop>" + pop + "</pop></abbreviatedForecast>"
                + "<temperatures><temperature class='high'>5</temperature></temperatures>"
                + "<uv category='moderate'><index>4</index><textSummary>UV index 4.</textSummary></uv></forecast>";
    }

    private static long utc(String time)
    {
        // Expected times are written as ISO instants in UTC and converted to epoch milliseconds,
        // the unit the timeline and periods use.
        return Instant.parse(time).toEpochMilli();
    }

    @Test public void readsHourlyLinesAndConditionsOfAForecastDocument() throws Exception
    {
        ForecastTimeline timeline = hourly(
                "20240101 1100|8|45|-RW|100|||||60|1.2|R|5.3|2.1|270|20|35|8|BR",
                "20240101 1200|10|999|S|70|R|30|||80|0.4|S|-1.0|-2.5|45|15||4|");
        Conditions conditions = conditions("20240101120000",
                "<warnings url='http://127.0.0.1/warn'><event type='warning' description='RAINFALL WARNING IN EFFECT'/>"
                + "<event type='ended' description='WIND WARNING ENDED'/></warnings>"
                + "<currentConditions><station>Pearson</station><iconCode>12</iconCode><pressure>101.3</pressure></currentConditions>"
                + "<forecastGroup>" + period("Today", 12, "80") + period("Tonight", 16, "") + period("Tuesday", 2, "40") + "</forecastGroup>");

        // Each line's time is read as a UTC hour, and an entry covers that hour up to one
        // millisecond before the next one. So 1100 starts at 11:00:00Z, and the 1200 entry ends at
        // 12:59:59.999Z.
        assertEquals(2, timeline.entries.size());
        assertEquals(utc("2024-01-01T11:00:00Z"), timeline.getStart(0));
        assertEquals(utc("2024-01-01T12:59:59.999Z"), timeline.getEnd(1));
        WeatherValues first = timeline.getConditions(0);
        assertEquals(Integer.valueOf(8), first.get(WeatherField.CloudCover));
        // The test expects a ceiling field of 45 to read as 4500, while the second line's 999
        // reads as 0.
        assertEquals(Integer.valueOf(4500), first.get(WeatherField.Ceiling));
        assertEquals(Integer.valueOf(60), first.get(WeatherField.Pop));
        assertEquals(1.2f, (Float) first.get(WeatherField.AccumulationRain), 0);
        assertEquals(5.3f, (Float) first.get(WeatherField.AirTemperatureC), 0);
        assertEquals(35f, (Float) first.get(WeatherField.WindGustKmh), 0);
        assertEquals(Obstruction.Mist, first.get(WeatherField.Obstruction));
        WeatherValues second = timeline.getConditions(1);
        assertEquals(Integer.valueOf(0), second.get(WeatherField.Ceiling));
        assertEquals(4f, (Float) second.get(WeatherField.AccumulationSnow), 0);
        // The second line's fields S|70|R|30 are read as type and amount pairs, kept in document
        // order.
        Precipitation[] precip = second.get(WeatherField.Precipitation);
        assertEquals(PrecipType.Snow, precip[0].type);
        assertEquals(70, precip[0].amount);
        assertEquals(PrecipType.Rain, precip[1].type);

        assertEquals("Pearson", conditions.station);
        assertEquals(utc("2024-01-01T12:00:00Z"), conditions.updateTime);
        assertEquals(-5f, conditions.utcOffset, 0);
        assertEquals(101.3f, conditions.pressure, 0.001f);
        assertEquals(PrecipType.Rain, conditions.currentPrecip.type);
        // Of the two events, only the one typed warning is kept; the ended event is dropped. The
        // warning's detail is the warnings url with a fragment appended.
        assertEquals(1, conditions.warnings.size());
        assertEquals("RAINFALL WARNING IN EFFECT", conditions.warnings.get(0).text);
        assertEquals("http://127.0.0.1/warn#wb-cont", conditions.warnings.get(0).detail);
        assertEquals(3, conditions.periods.size());
        Observation today = conditions.periods.get(0);
        assertEquals("Today", today.title);
        assertEquals("Today text.", today.summary);
        assertEquals(4, today.uvIndex);
        // The lower-case category in the document comes back capitalised.
        assertEquals("Moderate", today.uvCategory);
        // Periods are placed end to end in local time. The update is at 07:00 local (12:00Z), so
        // Today runs from 06:00 to 17:59:59.999 local (11:00Z to 22:59:59.999Z). Tonight starts at
        // 18:00 local (23:00Z), and Tuesday starts at 06:00 local the next day (11:00Z).
        assertEquals(utc("2024-01-01T11:00:00Z"), today.start);
        assertEquals(utc("2024-01-01T22:59:59.999Z"), today.end);
        assertEquals(utc("2024-01-01T23:00:00Z"), conditions.periods.get(1).start);
        assertEquals(utc("2024-01-02T11:00:00Z"), conditions.periods.get(2).start);
        assertEquals(5f, (Float) today.conditions.get(WeatherField.AirTemperatureC), 0);
    }

    @Test public void readsPrecipitationCodesAndDropsLinesWithABadField() throws Exception
    {
        ForecastTimeline timeline = hourly(
                "20240101 0600|8|45|+RW|50|-S|30|XX|20|60|0.2||5|2|270|20|35|8|",
                "20240101 0700|8|45|R|50|||||six|0.2||5|2|270|20|35|8|",
                "20240101 0800|8|45|R||||||60|0.2||5|2|270|20|35|8|",
                "20240101 0900|8|45|ZR|100|||||60|0.2||5|2|270|20|35|8",
                "20240101 1000|8|45|ZL|100|||||60|0.2||5|2|270|20|35|8|");

        // Only the 06:00 and 10:00 lines survive. The 07:00 line has a POP that is not a number,
        // the 08:00 line has a precipitation type with no amount, and the 09:00 line lacks the
        // final field that the others end with.
        assertEquals(2, timeline.entries.size());
        Precipitation[] precip = timeline.getConditions(0).get(WeatherField.Precipitation);
        // In the 06:00 line, the unknown code XX drops only its own pair and keeps the line, which
        // leaves two precipitation entries.
        assertEquals(2, precip.length);
        assertEquals(PrecipType.RainShowers, precip[0].type);
        // A leading + reads as Heavy and a leading - as Light; ZL with no prefix reads as
        // Moderate.
        assertEquals(Intensity.Heavy, precip[0].intensity);
        assertEquals(50, precip[0].amount);
        assertEquals(PrecipType.Snow, precip[1].type);
        assertEquals(Intensity.Light, precip[1].intensity);
        Precipitation zl = timeline.getConditions(1).<Precipitation[]>get(WeatherField.Precipitation)[0];
        assertEquals(PrecipType.FreezingDrizzle, zl.type);
        assertEquals(Intensity.Moderate, zl.intensity);
    }

    @Test public void fillsOrphanedPopAndPrecipitationFromTheNearestHours() throws Exception
    {
        ForecastTimeline timeline = hourly(
                "20240101 0600|8|45|R|100|||||0|0||5|2|270|20|35|8|",
                "20240101 0700|8|45|||||||60|0||5|2|270|20|35|8|",
                "20240101 0800|8|45|||||||7|0||5|2|270|20|35|8|",
                "20240101 0900|8|45|S|100|||||3|0||5|2|270|20|35|8|");

        // Rain with no POP borrows the neighbour's 60, pulled toward 10.
        assertEquals(Integer.valueOf(35), timeline.getConditions(0).get(WeatherField.Pop));
        // A POP with no precipitation takes the nearest precipitation.
        assertEquals(PrecipType.Rain, timeline.getConditions(1).<Precipitation[]>get(WeatherField.Precipitation)[0].type);
        // Under 10 it is only kept as the shadow, and a POP under 5 is dropped with its precipitation.
        WeatherValues low = timeline.getConditions(2);
        // 08:00 has POP 7. Snow at 09:00 is one hour away and Rain at 06:00 is two hours away, so
        // Snow is the nearest.
        assertEquals(PrecipType.Snow, low.<Precipitation[]>get(WeatherField.ShadowPrecipitation)[0].type);
        assertEquals(Integer.valueOf(0), low.get(WeatherField.Pop));
        assertEquals(0, low.<Precipitation[]>get(WeatherField.Precipitation).length);
        // 09:00 has POP 3, which is below 5, so both its POP and its own Snow are cleared.
        assertEquals(Integer.valueOf(0), timeline.getConditions(3).get(WeatherField.Pop));
        assertEquals(0, timeline.getConditions(3).<Precipitation[]>get(WeatherField.Precipitation).length);
    }

    @Test public void anNcdataWithNoLinesGivesNoTimeline() throws Exception
    {
        // An ncdata element with no lines gives null, not an empty timeline.
        assertNull(HourlyForecastParser.parse(at("<weather><ncdata/></weather>", "ncdata"), null));
    }

    @Test public void placesNightPeriodsAndDerivesTheirValuesFromTheIconCode() throws Exception
    {
        // 18:30 local: the first period is tonight, from 18:00 local.
        Conditions conditions = conditions("20240101233000",
                "<forecastGroup>" + period("Tonight", 16, "") + period("Tuesday", 2, "40") + period("Tuesday night", 12, "70") + "</forecastGroup>");

        Observation tonight = conditions.periods.get(0);
        // Tonight runs from 18:00 local to 05:59:59.999 local the next morning (23:00Z to
        // 10:59:59.999Z). After it, day and night periods alternate, as the isNight checks show.
        assertEquals(utc("2024-01-01T23:00:00Z"), tonight.start);
        assertEquals(utc("2024-01-02T10:59:59.999Z"), tonight.end);
        assertTrue(tonight.isNight());
        assertFalse(conditions.periods.get(1).isNight());
        assertTrue(conditions.periods.get(2).isNight());
        // Light snow showers with no POP assume 25; a dry icon forces POP 0 whatever the document says.
        assertEquals(Integer.valueOf(25), tonight.conditions.get(WeatherField.Pop));
        assertEquals(PrecipType.SnowShowers, tonight.conditions.<Precipitation[]>get(WeatherField.Precipitation)[0].type);
        assertEquals(Integer.valueOf(0), conditions.periods.get(1).conditions.get(WeatherField.Pop));
        assertEquals(0, conditions.periods.get(1).conditions.<Precipitation[]>get(WeatherField.Precipitation).length);
        assertEquals(Integer.valueOf(70), conditions.periods.get(2).conditions.get(WeatherField.Pop));
    }

    @Test public void aPlaceBelowSeaLevelHasTheSunTimesOfSeaLevel()
    {
        long noon = utc("2024-06-21T16:00:00Z");
        // Altitude is the third argument. The test expects -3 to give exactly the same bounds
        // array as 0.
        assertArrayEquals(WeatherCalculator.daylightBounds(45.42, -75.70, 0, noon),
                WeatherCalculator.daylightBounds(45.42, -75.70, -3, noon));
    }

    @Test public void aCopiedStateKeepsItsPlaceName()
    {
        // Only location and locationName are set before copy is checked.
        WeatherState state = new WeatherState();
        state.location = new GeoPoint(44.65, -63.57, 0);
        state.locationName = "Halifax, NS";
        assertEquals("Halifax, NS", state.copy().locationName);
    }
}
