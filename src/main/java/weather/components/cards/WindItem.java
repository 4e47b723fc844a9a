/*
 * Builds a wind card item from an observation's sustained speed, gust and direction. The
 * constructor sets the priority from the stronger of speed and gust and keeps a gust only when it
 * stands out. build shows the speed or a speed-to-gust range with a banded description and a
 * compass point. describe gives a wording from WeatherCalculator for winds of at least 6.
 */
package weather.components.cards;

import android.content.Context;

import com.rainbreak.apps.weather.base.R;

import java.util.Locale;

import weather.forecast.ForecastEntry;
import weather.forecast.PrioritizedItem;
import weather.forecast.UnitFormatter;
import weather.forecast.UnitSystem;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherValues;

final class WindItem extends PrioritizedItem implements Summarizable, CardProvider {
    private final float minSpeed;
    private final float maxGust;
    private final int direction;

    private WindItem(float speed, float gust, int direction) {
        // Uses the stronger of speed and gust: 75 or more ranks Urgent, 50 or more Important, 2 or
        // less Low, and anything else Normal.
        super(Math.max(speed, gust) >= 75 ? Priority.Urgent : Math.max(speed, gust) >= 50 ? Priority.Important : Math.max(speed, gust) <= 2 ? Priority.Low : Priority.Normal);

        this.direction = direction;

        // A gust is kept alongside speed only when it exceeds speed by more than 3. Speed 20 with
        // gust 22 stores speed 20 and gust 0, while speed 20 with gust 25 keeps both.
        if (gust > speed + 3) {
            // reasonable gust results
            this.minSpeed = speed;
            this.maxGust = gust;
        } else if (speed > 0) {
            this.minSpeed = speed;
            this.maxGust = 0;
        } else if (gust > 0) {
            this.minSpeed = 0;
            this.maxGust = gust;
        } else {
            this.minSpeed = this.maxGust = 0;
        }
    }

    static WindItem fromObservation(ForecastEntry entry) {
        float windKmh = entry.conditions.get(WeatherValues.WeatherField.WindSpeedKmh);
        float gustKmh = entry.conditions.get(WeatherValues.WeatherField.WindGustKmh);
        int direction = entry.conditions.get(WeatherValues.WeatherField.WindDirection);

        return new WindItem(windKmh, gustKmh, direction);
    }

    @Override
    public String describe(Context c) {
        float speed = Math.max(this.minSpeed, this.maxGust);
        String desc;

        // Winds below 6 describe as an empty string.
        if (speed >= 6) {
            desc = WeatherCalculator.windDescription(speed);
        } else {
            desc = "";
        }

        return desc;
    }

    @Override
    public HudItem build(UnitSystem unitSystem) {
        float minSpeed = this.minSpeed;
        float maxGust = this.maxGust;
        float speed = Math.max(minSpeed, maxGust);
        // Upper bounds for each description, each twice the written value: 1, 6, 12, 20, 29, 39,
        // 50, 62, 75, 89, then infinity. A speed of 15 first falls below 20, at index 3, and reads
        // "Breezy".
        float[] breaks = new float[] { 0.5f * 2, 3.0f * 2, 6.0f * 2, 10.0f * 2, 14.5f * 2, 19.5f * 2, 25 * 2, 31 * 2, 37.5f * 2, 44.5f * 2, Float.POSITIVE_INFINITY };
        String[] descriptions = new String[] { "Calm", "Light", "Breezy", "Breezy", "Windy", "Windy", "Very windy", "Very windy", "Strong", "Severe", "Advisory" };
        String speedStr;

        // A stored gust more than 2 above minSpeed shows as a range, so a gust-only reading of 15
        // shows as 0 to 15.
        if (maxGust > (minSpeed + 2)) {
            speedStr = String.format(Locale.getDefault(), "%s\u2013%s", UnitFormatter.formatSpeed(unitSystem, minSpeed, false), UnitFormatter.formatSpeed(unitSystem, maxGust, true));
        } else {
            speedStr = UnitFormatter.formatSpeed(unitSystem, speed, true);
        }

        String desc = "";

        // The first bound the speed is below selects the description; the infinite last bound
        // guarantees a match for any finite speed.
        for (int i = 0; i < breaks.length; i++) {
            if (speed < breaks[i]) {
                desc = descriptions[i];

                break;
            }
        }

        // Above 1, the compass point of the direction is prefixed with a bullet separator, for
        // example the point, a bullet, then "Breezy".
        if (speed > 1) {
            String dirStr = WeatherCalculator.compassPoint(this.direction);

            desc = String.format(Locale.getDefault(), "%s \u2022 %s", dirStr, desc);
        }

        return new HudItem(speedStr, desc, R.drawable.ic_inline_16_wind);
    }
}
