/*
 * Turns forecast entries into one wind sentence. It builds WindStats from the entries, then
 * chooses wording by trend. The opening part gives the direction and the starting speed and gust.
 * The middle part gives the change: rising, slowing or calming. The last part names the time of
 * day for the window of change. Speeds are formatted with the current unit system.
 */
package weather.components.forecast2;

import java.util.List;
import java.util.Locale;

import elrivik.util.Strings;
import weather.forecast.ForecastEntry;
import weather.forecast.UnitFormatter;
import weather.forecast.UnitSystem;

/**
 * Describes wind-related data for a period.
 */
public final class WindDescriber {

    public static WeatherSummary describe(final List<ForecastEntry> entries, final boolean isSummary) {
        final WindStats.Builder statsBuilder = new WindStats.Builder();
        statsBuilder.add(entries.toArray(new ForecastEntry[entries.size()]));
        final WindStats stats = statsBuilder.build();

        // Max speed, used for checking significance only.
        final float speed = Math.max(
                Math.max(stats.startSpeed, stats.startGust),
                Math.max(stats.endSpeed, stats.endGust)
        );
        // In summary mode, wind whose highest speed or gust at the start or end is under 20 km/h
        // returns null; a NaN also fails the >= 20 test. Callers must handle a null result.
        if (isSummary && !(speed >= 20.0f)) {
            return null;
        }

        // The start values come already rounded by WindStats, so a start of 10 is not strong but
        // 15 is.
        final boolean strongStart = stats.startSpeed > 10.0f;
        final boolean significantGust = stats.startGust > 10.0f;

        // If the start speed is significant, use it as the foundation.
        final String startSpeedString = UnitFormatter.formatSpeed(UnitSystem.getCurrent(), stats.startSpeed, true);
        final String gustString = UnitFormatter.formatSpeed(UnitSystem.getCurrent(), stats.startGust, strongStart? false: true);

        final String[] cardinalDirections = new String[] {
            "North", "Northeast", "East", "Southeast", "South", "Southwest", "West", "Northwest"
        };

        final int compassLength = cardinalDirections.length;

        // A strong start describes where the wind begins; otherwise the direction is taken at the
        // peak or trough that ends the change.
        final int angle = strongStart? stats.startDirection: stats.endDirection;

        // Shift by half a sector so each direction covers the angles around it.
        final int offset = (int) (((22.5f + (float)angle + 360.0f) / 360.0f) * (float) compassLength % compassLength);

        // Adding half of a 45-degree sector shifts the boundaries so each name covers the angles
        // around it. For example, 90 gives 10.5 mod 8 = 2.5, which is East. 350 gives about 0.28,
        // which is North. 337 gives about 7.99, which is Northwest.
        final String directionString = cardinalDirections[offset].toLowerCase(Locale.getDefault());
        final String initialSpeed = strongStart? startSpeedString: "";
        // The gust is only added when the start gust is over 10; the start speed is only included
        // when the start is strong.
        final String initialGust = Strings.join(" gusting to ", initialSpeed, significantGust? gustString: "");

        String directional, contextual;
        final DayPeriod[] slots;
        if (stats.trend == WindStats.WindTrend.Increasing) {
            // A weak start opens with the new direction instead: a start speed under 1 reads "Wind
            // becoming", and one of 5 reads "Light wind becoming".
            if (initialSpeed.isEmpty()) {
                contextual = Strings.join(" ",
                        (stats.startSpeed < 1.0f)? "Wind becoming": "Light wind becoming", directionString);
            }
            else {
                contextual = Strings.join(" ", "Wind", directionString, initialSpeed);
            }

            if (initialSpeed.isEmpty()) {
                final boolean hasSpeed = stats.endSpeed > 0.0f;
                final boolean hasGust = stats.endGust > 0.0f;
                final String endSpeed = Strings.join(" ",
                        hasSpeed? UnitFormatter.formatSpeed(UnitSystem.getCurrent(), stats.endSpeed, true): "",
                        hasGust? "gusting to " + UnitFormatter.formatSpeed(UnitSystem.getCurrent(), stats.endGust, !hasSpeed): ""
                );
                directional = endSpeed;
            }
            else {
                // With a strong start, a peak gust above the peak speed reports the gust;
                // otherwise it reports the rising sustained speed.
                final String velocity = (stats.endGust > stats.endSpeed)?
                        "gusting to " + UnitFormatter.formatSpeed(UnitSystem.getCurrent(), stats.endGust, !strongStart):
                        "increasing to " + UnitFormatter.formatSpeed(UnitSystem.getCurrent(), stats.endSpeed, !strongStart);
                directional = velocity;
            }
            slots = TimeOfDay.getSlots(stats.startTime, stats.endTime);
        }
        else if (stats.trend == WindStats.WindTrend.Decreasing) {
            if (!initialGust.isEmpty()) {
                contextual = Strings.join(" ", "Wind", directionString, initialGust);
            }
            else {
                contextual = "Wind";
            }
            // Both end values are multiples of 5 after WindStats rounding. An end of 15 reads
            // "slowing to", 5 or 10 read "becoming light", and 0 reads "becoming calm".
            final float end = Math.max(stats.endSpeed, stats.endGust);
            if (end > 10.0f) {
                directional = "slowing to " + UnitFormatter.formatSpeed(UnitSystem.getCurrent(), end, false);
            }
            else if (end >= 5.0f) {
                directional = "becoming light";
            }
            else {
                directional = "becoming calm";
            }
            slots = TimeOfDay.getSlots(stats.startTime, stats.endTime);
        }
        else {
            // A steady wind has no change and no time phrase; it either restates the opening or
            // says "Calm winds".
            if (!initialGust.isEmpty()) {
                contextual = Strings.join(" ", "Wind", directionString, initialGust);
            }
            else {
                contextual = "Calm winds";
            }
            directional = "";
            slots = null;
        }
        // Only the first slot TimeOfDay returns for the window is named, lowercased into the
        // sentence.
        final String phrase = slots != null?
                DayPeriod.formatLabel(Locale.getDefault(), slots[0]).toLowerCase(Locale.getDefault()): "";
        return new WeatherSummary(Strings.join(" ", contextual, directional, phrase));
    }
}
