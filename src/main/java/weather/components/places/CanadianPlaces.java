/*
 * Builds a fixed list of Canadian cities, each paired with a time zone of constant UTC offset and
 * a Place holding its coordinates and two display titles. The constructor fills the list through
 * addCity, which turns an offset in hours into a SimpleTimeZone via ZONE. List order follows the
 * call order. The four −5 entries for Ontario and Quebec are reordered so the Quebec cities come
 * first when the default locale's English display name contains "French".
 */
package weather.components.places;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.util.Pair;
import elrivik.geo.GeoPoint;

public final class CanadianPlaces
{
    /**
     * Filled once in the constructor, in insertion order; each pair's first is the zone and its
     * second is the place.
     */
    final List<Pair<TimeZone, Place>> cities = new ArrayList<>();

    public CanadianPlaces()
    {
        // Cities grouped by fixed UTC offset (standard time, no daylight saving).

        addCity(-3.5, 47.57, -52.73, "St. John's, NL\nCanada", "St. John's, NL");

        addCity(    -4, 44.87, -63.72, "Halifax, NS\nCanada", "Halifax, NS");
        addCity(    -4, 45.95, -66.67, "Fredericton, NB\nCanada", "Fredericton, NB");
        addCity(    -4, 46.24, -63.13, "Charlottetown, PE\nCanada", "Charlottetown, PE");

        // getDisplayName(Locale.US) renders the default locale in English, for example "French
        // (Canada)", so the check works whatever language the device itself uses.
        final String primaryLanguage = Locale.getDefault().getDisplayName(Locale.US);
        if (primaryLanguage.contains("French"))
        {
            addCity(    -5, 45.52, -73.65, "Montréal, QC\nCanada", "Montréal, QC");
            addCity(    -5, 46.82, -71.22, "Québec, QC\nCanada", "Québec, QC");
            addCity(    -5, 43.74, -79.37, "Toronto, ON\nCanada", "Toronto, ON");
            addCity(    -5, 45.33, -75.58, "Ottawa (Kanata - Orléans), ON\nCanada", "Ottawa (Kanata - Orléans), ON");
        }
        else
        {
            addCity(    -5, 43.74, -79.37, "Toronto, ON\nCanada", "Toronto, ON");
            addCity(    -5, 45.33, -75.58, "Ottawa (Kanata - Orléans), ON\nCanada", "Ottawa (Kanata - Orléans), ON");
            addCity(    -5, 45.52, -73.65, "Montréal, QC\nCanada", "Montréal, QC");
            addCity(    -5, 46.82, -71.22, "Québec, QC\nCanada", "Québec, QC");
        }

        addCity(    -5, 48.40, -89.27, "Thunder Bay, ON\nCanada", "Thunder Bay, ON");
        addCity(    -5, 63.75, -68.52, "Iqaluit, NU\nCanada", "Iqaluit, NU");

        addCity(    -6, 49.88, -97.15, "Winnipeg, MB\nCanada", "Winnipeg, MB");
        addCity(    -6, 52.14, -106.69, "Saskatoon, SK\nCanada", "Saskatoon, SK");
        addCity(    -6, 50.45, -104.61, "Regina, SK\nCanada", "Regina, SK");

        addCity(    -7, 51.05, -114.06, "Calgary, AB\nCanada", "Calgary, AB");
        addCity(    -7, 53.53, -113.49, "Edmonton, AB\nCanada", "Edmonton, AB");
        addCity(    -7, 62.46, -114.35, "Yellowknife, NT\nCanada", "Yellowknife, NT");
        addCity(    -7, 60.70, -135.08, "Whitehorse, YT\nCanada", "Whitehorse, YT");

        addCity(    -8, 49.25, -123.12, "Vancouver, BC\nCanada", "Vancouver, BC");
        addCity(    -8, 48.43, -123.37, "Victoria, BC\nCanada", "Victoria, BC");
        addCity(    -8, 53.92, -122.75, "Prince George, BC\nCanada", "Prince George, BC");
    }

    private static TimeZone ZONE(final double hours)
    {
        // Hours become milliseconds, for example −3.5 × 3600 × 1000 = −12,600,000; the int cast
        // holds, since even ±12 hours is only 43,200,000. A SimpleTimeZone built this way has no
        // daylight rules, so the raw offset applies all year.
        return new SimpleTimeZone((int)(hours * 3600L * 1000L), "");
    }

    private void addCity(final double tz, final double lat, final double lng, final String title, final String short_title)
    {
        // Altitude is given as 0; the place keeps both the two-line title and the short title.
        final Place place = new Place(new GeoPoint(lat, lng, 0), title, short_title, false);

        cities.add(new Pair<>(ZONE(tz), place));
    }
}
