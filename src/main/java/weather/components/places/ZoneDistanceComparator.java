/*
 * Orders CanadianPlaces entries by how far each zone's raw offset lies from a reference zone,
 * nearest first. It is a raw Comparator and casts both arguments to Pair<TimeZone, Place>.
 */
package weather.components.places;

import java.util.Comparator;
import java.util.TimeZone;

import app.util.Pair;

final class ZoneDistanceComparator implements Comparator
{
    final CanadianPlaces owner;
    final TimeZone zone;

    ZoneDistanceComparator(CanadianPlaces owner, TimeZone zone)
    {
        this.owner = owner;
        this.zone = zone;
    }

    @Override
    public final int compare(Object a, Object b)
    {
        final Pair<TimeZone, Place> first = (Pair<TimeZone, Place>)a;
        final Pair<TimeZone, Place> second = (Pair<TimeZone, Place>)b;

        // Example with reference −5 h (−18,000,000 ms): Toronto gives 0, Halifax 3,600,000 and
        // Vancouver 10,800,000. Equal distances compare as 0, so either direction from the
        // reference ranks the same.
        return Long.compare(Math.abs(first.first.getRawOffset() - zone.getRawOffset()), Math.abs(second.first.getRawOffset() - zone.getRawOffset()));
    }
}
