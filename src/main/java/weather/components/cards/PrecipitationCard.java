/*
 * Builds an accumulation card for a forecast period. It chooses rain or snow by comparing how
 * severe each total is, then takes the card's priority from the chosen total. It also records when
 * the precipitation ends, and renders that time as an hour in the state's UTC offset. create is
 * the only way to make one, and build formats the stored values for display.
 */
package weather.components.cards;

import com.rainbreak.apps.weather.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import elrivik.util.DateFormats;
import weather.forecast.ForecastEntry;
import weather.forecast.PrioritizedItem;
import weather.forecast.UnitFormatter;
import weather.forecast.UnitSystem;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues;
import weather.components.forecast2.ForecastPeriod;

final class PrecipitationCard extends PrioritizedItem implements CardProvider {

    private final long timestamp;

    private final float primaryValue, secondaryValue;

    private final boolean snow;

    /**
     * The offset passed to DateFormats.applyTimeZone, so the "By" hour shows in the forecast
     * location's time rather than the device zone.
     */
    private final float utcOffset;

    /**
     * Snow uses higher thresholds than rain. For example, 30 of rain is Important, but
     * 30 of snow is only Normal.
     */
    private static Priority severity(float amount, boolean snow) {
        if ((amount >= 25.0f && !snow) || (amount >= 100.0f && snow)) {
            return Priority.Important;
        }
        else if ((amount >= 5.0f && !snow) || (amount >= 20.0f && snow)) {
            return Priority.Normal;
        }
        else {
            // Otherwise, de-prioritize card.
            return Priority.Low;
        }
    }

    private PrecipitationCard(long timestamp,
                              float primaryValue,
                              float secondaryValue,
                              boolean snow,
                              float offset) {
        // Priority comes from the accumulation total (secondaryValue) and the snow flag, using the
        // same thresholds that create used to pick rain or snow.
        super(severity(secondaryValue, snow));
        this.timestamp = timestamp;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.snow = snow;
        this.utcOffset = offset;
    }

    static PrecipitationCard create(WeatherState state, ForecastPeriod summary) {
        final Priority rainPriority = severity(summary.rainTotal, false);
        final Priority snowPriority = severity(summary.snowTotal, true);
        // Snow wins when its severity is above Low and its ordinal is no greater than rain's.
        // Otherwise it wins when rain is Low or ranks higher by ordinal, and snow's total is
        // larger. For example, rain 10 and snow 25 are both Normal, so snow is chosen. Rain 3 and
        // snow 10 are both Low, so the larger snow total decides.
        final boolean preferSnow = (snowPriority.ordinal() <= rainPriority.ordinal() && snowPriority != Priority.Low) ||
            ((rainPriority.ordinal() > snowPriority.ordinal() || rainPriority == Priority.Low) &&
                (summary.snowTotal > summary.rainTotal));
        // Preferred precipitation issue, along with volume of preference.
        final float preferredTotal = preferSnow? summary.snowVolume: summary.rainVolume;
        final float preferredAccumulation = preferSnow? summary.snowTotal: summary.rainTotal;
        // Iterate the precipitation timeline, and find the end of the last non-zero period.
        long endTime = 0; // Default value.
        // This walks the whole timeline, not just the summary period. Each entry with any rain or
        // snow moves endTime, so the result is the end of the last such entry in iteration order.
        // If there are none, endTime stays 0.
        for (final ForecastEntry entry : state.timeline) {
            final float rain = (float) entry.conditions.get(WeatherValues.WeatherField.AccumulationRain);
            final float snow = (float) entry.conditions.get(WeatherValues.WeatherField.AccumulationSnow);
            if (rain != 0.0f || snow != 0.0f) {
                // The + 1 puts the timestamp one unit past the entry's end.
                endTime = entry.end + 1;
            }
        }
        return new PrecipitationCard(
                endTime, preferredTotal, preferredAccumulation, preferSnow, state.utcOffset
        );
    }

    @Override
    public HudItem build(UnitSystem unit) {
        // The pattern "h a" gives an hour and AM/PM marker, such as "3 PM", so the description
        // reads "By 3 PM".
        final SimpleDateFormat format = new SimpleDateFormat("h a", Locale.getDefault());
        DateFormats.applyTimeZone(format, utcOffset);
        return new HudItem(
                UnitFormatter.formatLength(unit, secondaryValue, snow, true),
                String.format(Locale.getDefault(), "By %s", format.format(new Date(timestamp))),
                R.drawable.ic_inline_16_accum
        );
    }
}
