/*
 * Builds a humidity item from one observation. The dew point alone picks a comfort category, and
 * that category sets the item's priority. Relative humidity is worked out from the air temperature
 * and the dew point. The item can produce a summary phrase through describe and a HUD card through
 * build, and both use the same category label.
 */
package weather.components.cards;

import android.content.Context;

import com.rainbreak.apps.weather.base.R;

import java.util.Locale;

import weather.forecast.ForecastEntry;
import weather.forecast.PrioritizedItem;
import weather.forecast.UnitSystem;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherValues;

final class HumidityCard extends PrioritizedItem implements Summarizable, CardProvider {

    private final float humidity;

    /**
     * The category is used for both describe and the card description, so the summary and the card
     * always use the same wording.
     */
    private final WeatherCalculator.HumidityLevel dewCategory;

    private HumidityCard(Priority priority, float humidity, WeatherCalculator.HumidityLevel category) {
        super(priority);
        this.humidity = humidity;
        this.dewCategory = category;
    }

    static HumidityCard fromObservation(ForecastEntry observation) {
        // Determine humidity severity level using the dew point as reference.
        final float temp = (float) observation.conditions.get(WeatherValues.WeatherField.AirTemperatureC);
        final float dew = (float) observation.conditions.get(WeatherValues.WeatherField.DewPointC);
        final WeatherCalculator.HumidityLevel state;
        // The bounds are inclusive upper limits in °C: 10 or below is Dry, up to 16 Comfortable,
        // up to 18 Mild, up to 21 Humid, up to 26 Very, and anything above is Advisory. For
        // example, a dew point of 17 gives Mild.
        if (dew <= 10.0f) {
            state = WeatherCalculator.HumidityLevel.Dry;
        }
        else if (dew <= 16.0f) {
            state = WeatherCalculator.HumidityLevel.Comfortable;
        }
        else if (dew <= 18.0f) {
            state = WeatherCalculator.HumidityLevel.Mild;
        }
        else if (dew <= 21.0f) {
            state = WeatherCalculator.HumidityLevel.Humid;
        }
        else if (dew <= 26.0f) {
            state = WeatherCalculator.HumidityLevel.Very;
        }
        else {
            state = WeatherCalculator.HumidityLevel.Advisory;
        }
        // Only the displayed percentage comes from this; priority and wording depend on the dew
        // point alone.
        final float humidity = WeatherCalculator.humidityFromDewPoint(temp, dew);
        final Priority priority;
        // Dry, Comfortable and Mild all fall to Low. For example, dew 17 gives Low and dew 20
        // gives Normal. collectCards only keeps the card when its priority ordinal is at most
        // Normal's.
        switch (state) {
            case Advisory:
                priority = Priority.Urgent;
                break;
            case Very:
                priority = Priority.Important;
                break;
            case Humid:
                priority = Priority.Normal;
                break;
            default:
                priority = Priority.Low;
        }
        return new HumidityCard(priority, humidity, state);
    }

    @Override
    public String describe(Context context) {
        return WeatherCalculator.humidityLabel(dewCategory);
    }

    @Override
    public HudItem build(UnitSystem unit) {
        // The cast truncates, so a humidity of 64.9 shows as "Rh 64%".
        return new HudItem(
                String.format(Locale.getDefault(), "Rh %d%%", (int) humidity),
                WeatherCalculator.humidityLabel(dewCategory),
                R.drawable.ic_inline_16_humidity
        );
    }
}
