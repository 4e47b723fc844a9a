/*
 * Contract for a time span of forecast entries that neighbouring spans can test, merge into and
 * render beside.
 */
package weather.components.forecast2;

import java.util.List;
import weather.forecast.ForecastEntry;

public interface Segment {
    long getStart();

    Segment merge(Segment other);

    void render(Verbosity v, Interval i, Segment prev, Segment next, List<WeatherSummary> target);

    long getEnd();

    boolean canMerge(Segment other);

    ForecastEntry[] getObservations();

}
