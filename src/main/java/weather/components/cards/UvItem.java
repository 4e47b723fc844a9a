/*
 * Builds a UV index card item from the first cached forecast period. fromForecast maps the index
 * to a UvLevel and a priority, describe gives a lowercase level phrase, and build shows the index
 * number and level label with a UV icon. An index of -1 marks that no value was available.
 */
package weather.components.cards;

import android.content.Context;

import com.rainbreak.apps.weather.base.R;

import java.util.Locale;

import weather.forecast.PrioritizedItem;
import weather.forecast.UnitSystem;
import weather.forecast.UvLevel;
import weather.forecast.WeatherState;

final class UvItem extends PrioritizedItem implements Summarizable, CardProvider {
    private final int uvIndex;
    private final UvLevel level;

    private UvItem(Priority p, int uvIndex, UvLevel level) {
        super(p);

        this.uvIndex = uvIndex;
        this.level = level;
    }

    static UvItem fromForecast(WeatherState forecast) {
        // Only the first period is read; if there are no periods or its uv is negative, the
        // fallback item below is returned.
        if (forecast.cache.periods.size() > 0) {
            // check the first results and see if they contain a value
            int uv = forecast.cache.periods.get(0).uvIndex;

            if (uv >= 0) {
                UvLevel lvl = UvLevel.fromUvIndex(uv);
                Priority priority;

                // Extreme ranks Urgent, VeryHigh and High rank Important, Moderate ranks Normal,
                // and any other level ranks Low.
                switch (lvl) {
                    case Extreme:
                        priority = Priority.Urgent;
                        break;
                    case VeryHigh:
                    case High:
                        priority = Priority.Important;

                        break;
                    case Moderate:
                        priority = Priority.Normal;
                        break;
                    default:
                        priority = Priority.Low;
                        break;
                }

                return new UvItem(priority, uv, lvl);
            }
        }

        // The fallback has Low priority, index -1 and level Low, so describe still yields "UV low"
        // while build returns an empty item with icon 0.
        return new UvItem(Priority.Low, -1, UvLevel.Low);
    }

    @Override
    public String describe(Context c) {
        return String.format(Locale.getDefault(), "UV %s", this.level.label.toLowerCase(Locale.getDefault()));
    }

    @Override
    public HudItem build(UnitSystem unitSystem) {
        if (this.uvIndex >= 0) {
            String top = String.format(Locale.getDefault(), "UV %d", this.uvIndex);
            String bottom = this.level.label;

            return new HudItem(top, bottom, R.drawable.ic_inline_16_uv);
        }

        return new HudItem("", "", 0);
    }
}
