// Stands in for the device's geocoding service (android.location.Geocoder), which answers nothing
// under Robolectric: a small address book of Canadian places, answered by name within the asked
// bounds and by the nearest place within 20 km. Tests may add addresses; the queried bounds are
// recorded. Registered in src/test/resources/robolectric.properties.
package weather.stubdevice;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class Geocoding
{
    public static final List<Address> book = new ArrayList<>();
    public static final List<double[]> boundsAsked = new ArrayList<>();

    static
    {
        add("St. John's, NL, Canada", 47.5615, -52.7126);
        add("Corner Brook, NL, Canada", 48.9500, -57.9522);
        add("Gander, NL, Canada", 48.9569, -54.6089);
        add("Halifax, NS, Canada", 44.6488, -63.5752);
        add("Sydney, NS, Canada", 46.1368, -60.1942);
        add("Truro, NS, Canada", 45.3650, -63.2860);
        add("Charlottetown, PE, Canada", 46.2382, -63.1311);
        add("Fredericton, NB, Canada", 45.9636, -66.6431);
        add("Moncton, NB, Canada", 46.0878, -64.7782);
        add("Saint John, NB, Canada", 45.2733, -66.0633);
        add("Québec, QC, Canada", 46.8139, -71.2080);
        add("Montréal, QC, Canada", 45.5019, -73.5674);
        add("Sherbrooke, QC, Canada", 45.4042, -71.8929);
        add("Gatineau, QC, Canada", 45.4765, -75.7013);
        add("Ottawa, ON, Canada", 45.4215, -75.6972);
        add("Kingston, ON, Canada", 44.2312, -76.4860);
        add("Toronto, ON, Canada", 43.6532, -79.3832);
        add("Hamilton, ON, Canada", 43.2557, -79.8711);
        add("London, ON, Canada", 42.9849, -81.2453);
        add("Sudbury, ON, Canada", 46.4917, -80.9930);
        add("Thunder Bay, ON, Canada", 48.3809, -89.2477);
        add("Iqaluit, NU, Canada", 63.7467, -68.5170);
        add("Winnipeg, MB, Canada", 49.8951, -97.1384);
        add("Brandon, MB, Canada", 49.8485, -99.9501);
        add("Regina, SK, Canada", 50.4452, -104.6189);
        add("Saskatoon, SK, Canada", 52.1332, -106.6700);
        add("Calgary, AB, Canada", 51.0447, -114.0719);
        add("Edmonton, AB, Canada", 53.5461, -113.4938);
        add("Lethbridge, AB, Canada", 49.6956, -112.8451);
        add("Red Deer, AB, Canada", 52.2690, -113.8116);
        add("Yellowknife, NT, Canada", 62.4540, -114.3718);
        add("Vancouver, BC, Canada", 49.2827, -123.1207);
        add("Victoria, BC, Canada", 48.4284, -123.3656);
        add("Kelowna, BC, Canada", 49.8880, -119.4960);
        add("Kamloops, BC, Canada", 50.6745, -120.3273);
        add("Prince George, BC, Canada", 53.9171, -122.7497);
        add("Whitehorse, YT, Canada", 60.7212, -135.0568);
    }

    public static void add(String line, double lat, double lon)
    {
        Address address = new Address(Locale.CANADA);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lon);
        book.add(address);
    }

    @Implementation protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east)
    {
        boundsAsked.add(new double[] {south, west, north, east});
        List<Address> found = new ArrayList<>();
        for (Address a : book)
        {
            // A null name throws NullPointerException and out-of-range bounds are accepted, where
            // Geocoder throws IllegalArgumentException for both.
            if (a.getAddressLine(0).toLowerCase().contains(name.toLowerCase()) && a.getLatitude() >= south && a.getLatitude() <= north
                    && a.getLongitude() >= west && a.getLongitude() <= east && found.size() < max) found.add(a);
        }
        return found;
    }

    @Implementation protected List<Address> getFromLocation(double lat, double lon, int max)
    {
        List<Address> found = new ArrayList<>();
        // Unlike Geocoder, max is ignored and out-of-range coordinates are not rejected: only the
        // single nearest address closer than 20 km comes back, or none.
        float nearest = 20_000;
        for (Address a : book)
        {
            float[] meters = new float[1];
            Location.distanceBetween(lat, lon, a.getLatitude(), a.getLongitude(), meters);
            if (meters[0] < nearest)
            {
                nearest = meters[0];
                found.clear();
                found.add(a);
            }
        }
        return found;
    }
}
