/*
 * Draws a bar graph of precipitation intensity for the hour after now. bind resets the graph's
 * side labels, values and bottom labels on every call. Only when a rainy period starts within that
 * hour does it fill bars from the precipitation forecast, resampled to the per-interval maximum,
 * and label alternate five-minute steps in the forecast's UTC offset.
 */
package weather.components.today;

import android.text.format.DateUtils;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import elrivik.util.Formatter;
import elrivik.util.DateFormats;
import elrivik.util.ListUtils;
import weather.components.ui.BarGraphView;
import weather.forecast.ForecastUtils;
import weather.forecast.Timeline;
import weather.forecast.WeatherState;

public final class PrecipitationView extends TodayCardHolder {
    private final BarGraphView precipGraph;

    public PrecipitationView(final ViewGroup root) {
        super(root, R.layout.today_weather_precipitation);

        this.precipGraph = (BarGraphView) itemView.findViewById(R.id.today_precip_graph);
    }

    @Override
    public final void bind(final WeatherState scene, final long now) {
        final BarGraphView precipGraph = this.precipGraph;
        precipGraph.setLabel(0, "LIGHT  ");
        precipGraph.setLabel(1, "");
        precipGraph.setLabel(2, "HEAVY  ");
        precipGraph.setCurveRange(1);


        // Old values are cleared first, so a bind with no rain in the hour leaves an empty graph
        // instead of stale bars.
        if (precipGraph.curves.size() > 0) {
            precipGraph.curves.get(0).values.clear();
        }

        precipGraph.markDirty();

        precipGraph.bottomLabels.clear();
        precipGraph.invalidate();

        final long rangeEnd = now + DateUtils.HOUR_IN_MILLIS;

        // The graph is filled only when some rainy period starts between now and one hour later.
        final boolean hasPrecip = ForecastUtils.findFirstRainPeriod(scene.entries, now, rangeEnd) != null;
        if (hasPrecip) {
            final SimpleDateFormat formatter = new SimpleDateFormat("h:mm");
            if (scene.cache != null) {
                DateFormats.applyTimeZone(formatter, scene.cache.utcOffset);
            }
            final Timeline t = ForecastUtils.resampleMaxPerInterval(scene.precipitationForecast, now, rangeEnd);
            for (int i = 0; i < t.size(); i++) {
                precipGraph.setPoint(i, t.values[i]);
                final long time = t.timeAt(i);

                // label every other five-minute step
                final long mod = Formatter.toLocalTime(time) / (5 * DateUtils.MINUTE_IN_MILLIS);
                // The test uses the time as adjusted by Formatter.toLocalTime, while the label
                // floors the raw time to a multiple of five minutes. Example: a sample at 4:12 is
                // labelled "4:10".
                if (mod % 2 == 0) {
                    final long roundedTime = (time / (5 * DateUtils.MINUTE_IN_MILLIS)) * (5 * DateUtils.MINUTE_IN_MILLIS);
                    final String labelText = formatter.format(new Date(roundedTime));
                    if (i >= precipGraph.bottomLabels.size()) {
                        // bottomLabels is padded with empty strings up to index i, so set(i) stays
                        // in range and unlabelled steps keep an empty label.
                        ListUtils.padToSize(precipGraph.bottomLabels, i + 1, "");
                    }
                    precipGraph.bottomLabels.set(i, labelText);
                    precipGraph.invalidate();
                }
            }
        }
    }

}
