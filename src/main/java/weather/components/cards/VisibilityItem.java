/*
 * Builds a visibility card item from one observation and a forecast Summary. fromObservation rates
 * the visibility reading, reads the obstruction and sets the priority. build formats the distance,
 * shows the obstruction or the rating, and picks a normal or low-visibility icon. describe uses
 * only the Summary's first condition label.
 */
package weather.components.cards;

import android.content.Context;

import com.rainbreak.apps.weather.base.R;

import weather.components.forecast2.Summary;
import weather.forecast.ForecastEntry;
import weather.forecast.Obstruction;
import weather.forecast.PrioritizedItem;
import weather.forecast.UnitFormatter;
import weather.forecast.UnitSystem;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherValues;

public final class VisibilityItem extends PrioritizedItem implements Summarizable, CardProvider {
    private final float visibilityKm;
    private final WeatherCalculator.ComfortLevel rating;
    private final Obstruction obstruction;
    private final Summary forecast;

    private VisibilityItem(Priority priority, float visibilityKm, WeatherCalculator.ComfortLevel rating, Obstruction obstruction, Summary forecast) {
        super(priority);

        this.visibilityKm = visibilityKm;
        this.rating = rating;
        this.obstruction = obstruction;
        this.forecast = forecast;
    }

    static VisibilityItem fromObservation(ForecastEntry entry, Summary forecast) {
        // The reading is stored as visibilityKm and is later formatted as a distance in the chosen
        // unit system.
        float visibility = entry.conditions.get(WeatherValues.WeatherField.VisibilityNmi);
        WeatherCalculator.ComfortLevel rating = WeatherCalculator.comfortLevel(visibility);
        Obstruction obstruction = entry.conditions.get(WeatherValues.WeatherField.Obstruction);
        // Only obstructions other than None and Precipitation count, such as a fog-type
        // obstruction.
        boolean hasObstruction = obstruction != Obstruction.None && obstruction != Obstruction.Precipitation;
        Priority priority;

        // Poor visibility ranks Important. Average visibility ranks Important only with an
        // obstruction; otherwise Average falls through to default and ranks Normal.
        switch (rating) {
            case Poor:
                priority = Priority.Important;
                break;
            case Average:
                if (hasObstruction) {
                    priority = Priority.Important;
                    break;
                }
            default:
                priority = Priority.Normal;
                break;
        }

        // A null obstruction is stored as None, so build can read its label without a null check.
        return new VisibilityItem(priority, visibility, rating, obstruction == null ? Obstruction.None : obstruction, forecast);
    }

    @Override
    public String describe(Context c) {
        String desc;

        // An empty conditions list describes as an empty string.
        if (!this.forecast.conditions.isEmpty()) {
            desc = this.forecast.conditions.get(0).label;
        } else {
            desc = "";
        }

        return desc;
    }

    @Override
    public HudItem build(UnitSystem unitSystem) {
        String top = UnitFormatter.formatDistance(unitSystem, this.visibilityKm);
        String desc = WeatherCalculator.comfortLevel(this.visibilityKm).toString();
        boolean hasObstruction = this.obstruction != Obstruction.None && this.obstruction != Obstruction.Precipitation;
        String bottom;
        int icon;

        // A counted obstruction replaces the comfort rating as the second line.
        if (hasObstruction) {
            bottom = this.obstruction.label;
        } else {
            bottom = desc;
        }

        // The low-visibility icon shows for a Poor rating or any counted obstruction.
        if (this.rating == WeatherCalculator.ComfortLevel.Poor || hasObstruction) {
            icon = R.drawable.ic_inline_16_visibility_low;
        } else {
            icon = R.drawable.ic_inline_16_visibility;
        }

        return new HudItem(top, bottom, icon);
    }
}
