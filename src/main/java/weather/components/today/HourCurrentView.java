/*
 * Fills a card of labelled rows with the current conditions from a WeatherState. The constructor
 * finds each row listed in currentViewIds, wraps it in a TextCell and keeps it in a sparse array
 * keyed by the row's view id. bind reads typed values from the scene's current ForecastEntry,
 * formats each one for the active UnitSystem and gives a title and a value to the matching cell. A
 * TextCell hides its row when the value is empty, unless it is told to always show it, in which
 * case it shows a dash. When the scene has no current entry, bind hides the whole card and leaves
 * the cells as they were.
 */
package weather.components.today;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import java.text.DecimalFormat;
import java.util.Locale;

import weather.components.forecast2.Summary;
import weather.forecast.FeelsLikeKind;
import weather.forecast.ForecastEntry;
import weather.forecast.Obstruction;
import weather.forecast.Precipitation;
import weather.forecast.SkyCoverage;
import weather.forecast.UnitFormatter;
import weather.forecast.UnitSystem;
import weather.forecast.UvLevel;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues;
import elrivik.util.Strings;

public final class HourCurrentView extends TodayCardHolder {
    /**
     * Holds one TextCell per row id found in the inflated layout. bind calls getCell for every id
     * in currentViewIds without a null check, so each of those rows must exist in the layout.
     */
    private final SparseArray<TextCell> cells = new SparseArray<>();

    /**
     * Lists the row ids to wrap at construction. Order does not matter, because every later lookup
     * is by id.
     */
    private static final int[] currentViewIds = {
            R.id.item_current_amount,
            R.id.item_current_ceiling,
            R.id.item_current_coverage,
            R.id.item_current_dew,
            R.id.item_current_feelslike,
            R.id.item_current_moisture,
            R.id.item_current_pop,
            R.id.item_current_precip,
            R.id.item_current_pressure,
            R.id.item_current_rh,
            R.id.item_current_uv,
            R.id.item_current_visibility,
            R.id.item_current_obstruction,
            R.id.item_current_wind
    };

    public HourCurrentView(final ViewGroup root) {
        super(root, R.layout.today_weather_hour);

        addCells(currentViewIds);
    }

    private TextCell getCell(final int id) {
        return cells.get(id);
    }

    /**
     * Ids that findViewById cannot resolve get no entry, so no TextCell is created for them.
     */
    private void addCells(final int... ids) {
        for (final int id : ids) {
            final View view = itemView.findViewById(id);
            if (view != null) {
                cells.put(id, new TextCell(view));
            }
        }
    }

    /**
     * Every field is read from e.conditions as an Object and cast to the boxed type it is expected
     * to hold. A field that is absent, and so null, throws NullPointerException on unboxing.
     */
    @Override
    public final void bind(final WeatherState scene, final long now) {
        boolean visible = false;
        final ForecastEntry e = scene.conditions;
        final Resources res = itemView.getResources();
        if (e != null) {
            visible = true;
            final SkyCoverage coverage = SkyCoverage.forCloudiness((Integer) e.conditions.get(WeatherValues.WeatherField.CloudCover));
            final int ceiling = (Integer) e.conditions.get(WeatherValues.WeatherField.Ceiling);
            final int pop = (Integer) e.conditions.get(WeatherValues.WeatherField.Pop);
            final Precipitation precip = WeatherCalculator.pickRepresentative((Precipitation[]) e.conditions.get(WeatherValues.WeatherField.Precipitation));
            final float visibilityNmi = (Float) e.conditions.get(WeatherValues.WeatherField.VisibilityNmi);
            // The UV value comes from the first cached period, not from the current entry, so
            // scene.cache must be set and must hold at least one period.
            final int uv = scene.cache.periods.get(0).uvIndex;
            final float speed = (Float) e.conditions.get(WeatherValues.WeatherField.WindSpeedKmh);
            final float gust = (Float) e.conditions.get(WeatherValues.WeatherField.WindGustKmh);
            final int direction = (Integer) e.conditions.get(WeatherValues.WeatherField.WindDirection);
            final float dewPointC = (Float) e.conditions.get(WeatherValues.WeatherField.DewPointC);
            // The air temperature is the base value for both feels-like and humidity below.
            final float airTempC = (Float) e.conditions.get(WeatherValues.WeatherField.AirTemperatureC);

            getCell(R.id.item_current_coverage).setText(null, coverage.getLabel(res), true);
            // The stored ceiling is treated as feet: imperial shows it unchanged, and metric
            // converts it to metres and truncates to whole hundreds. Example: 2500 ft / 3.28084 =
            // 762.0, which rounds to 762; then 762 / 100 * 100 = 700 m. A ceiling of zero or less
            // gives null, which hides the row.
            getCell(R.id.item_current_ceiling).setText(null, ceiling > 0 ? UnitSystem.getCurrent() == UnitSystem.Imperial ? String.format(Locale.getDefault(), "%d ft", ceiling) : String.format(Locale.getDefault(), "%d m", (int) Math.round(ceiling / 3.28084) / 100 * 100) : null, false);
            getCell(R.id.item_current_precip).setText(null, precip != null && precip.type != Precipitation.PrecipType.None ? precip.type.localizedLabel(res) : null, false);
            // This row passes showAlways = true, so a blank percentage still shows the row, with a
            // dash.
            getCell(R.id.item_current_pop).setText(null, PrecipFormatter.formatPercent(pop), true);
            {
                final String intensity = precip != null && precip.intensity != Precipitation.Intensity.None ? precip.intensity.name() : null;
                final float rainIn = (Float) e.conditions.get(WeatherValues.WeatherField.AccumulationRain);
                final float snowIn = (Float) e.conditions.get(WeatherValues.WeatherField.AccumulationSnow);
                // The larger of the rain and snow accumulations is shown. Snow is chosen only when
                // it is strictly greater, so a tie is formatted as rain.
                final float acc = Math.max(rainIn, snowIn);
                final boolean forSnow = snowIn > rainIn;
                // No amount is shown unless it is positive and there is a representative
                // precipitation type other than None. The intensity name can still appear alone
                // through the join.
                final String accString = acc > 0 && precip != null && precip.type != Precipitation.PrecipType.None ? UnitFormatter.formatLength(UnitSystem.getCurrent(), acc, forSnow,
                                                                                                                                               true) : "";
                getCell(R.id.item_current_amount).setText(null, Strings.join(", ", accString, intensity), false);
            }

            {
                final WeatherCalculator.ComfortLevel lev = WeatherCalculator.comfortLevel(visibilityNmi);
                // The row shows the formatted distance followed by the name of the ComfortLevel
                // enum constant for that visibility.
                final String formatted = UnitFormatter.formatDistance(UnitSystem.getCurrent(), visibilityNmi) + ", " + lev.name();
                getCell(R.id.item_current_visibility).setText(null, formatted, false);
            }

            {
                final Obstruction obstruction = Summary.obstructionOf(e);
                // An obstruction that Summary does not judge significant gives an empty title,
                // which hides the row.
                final String title = Summary.isSignificant(obstruction) ? obstruction.label : "";
                getCell(R.id.item_current_obstruction).setText(null, title, false);
            }

            {
                final float pressure = scene.cache.pressure;
                final String text;
                if (pressure > 0) {
                    final UnitSystem system = UnitSystem.getCurrent();
                    // The cached pressure is in kPa. Metric shows it with at most one decimal;
                    // imperial multiplies it by 10 and shows whole mbar. Example: 101.3 becomes
                    // "101.3 kPa" in metric and "1013 mbar" otherwise. A value of zero or less
                    // hides the row.
                    final float inhPa = system != UnitSystem.Metric ? pressure * 10 : pressure;
                    final String suffix = system == UnitSystem.Metric ? " kPa" : " mbar";
                    final String value = system == UnitSystem.Metric ? new DecimalFormat("#.#").format(inhPa) : String.valueOf(Math.round(inhPa));
                    text = value + suffix;
                } else {
                    text = null;
                }
                getCell(R.id.item_current_pressure).setText(null, text, false);
            }

            {
                // The one-element array starts as AirTemperature and is read back after feelsLike,
                // so whatever kind is left in kinds[0] picks the title and the icon. If it is
                // still AirTemperature, the title is empty.
                final FeelsLikeKind[] kinds = {FeelsLikeKind.AirTemperature};
                // The stronger of the sustained wind and the gust feeds the feels-like
                // calculation.
                final float fsC = WeatherCalculator.feelsLike(airTempC, dewPointC, Math.max(speed, gust), kinds);
                final FeelsLikeKind kind = kinds[0];

                final String title;
                switch (kind) {
                    case Windchill:
                        title = "Wind chill";
                        break;
                    case Humidex:
                        title = "Humidex";
                        break;
                    default:
                        title = "";
                }

                final String text;
                final int fsRounded = Math.round(fsC);
                final int airTempRounded = Math.round(airTempC);
                // Values are compared after rounding, so 20.4 °C feels-like against 20.3 °C air
                // gives 20 and 20, which means empty text and a hidden row.
                if (fsRounded != airTempRounded) {
                    text = UnitFormatter.formatTemperatureSymbol(UnitSystem.getCurrent(), fsRounded, false);
                } else {
                    text = "";
                }
                final TextCell feelsLikeCell = getCell(R.id.item_current_feelslike);

                // setText ignores an empty title, so with the default kind the layout's existing
                // title text stays in place.
                feelsLikeCell.setText(title, text, false);

                // Only Humidex gets the humidex icon; every other kind gets the wind-chill icon,
                // and it is applied even when the row is hidden.
                final int iconId = kinds[0] == FeelsLikeKind.Humidex ? R.drawable.ic_inline_16_humidex : R.drawable.ic_inline_16_windchill;

                feelsLikeCell.title.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            }

            {
                // Relative humidity is computed from the air temperature and the dew point, then
                // rounded to a whole percent. Example: 20.4 becomes "20%".
                final String text = Math.round(WeatherCalculator.humidityFromDewPoint(airTempC, dewPointC)) + "%";
                getCell(R.id.item_current_rh).setText(null, text, false);
            }

            getCell(R.id.item_current_dew).setText(null, UnitFormatter.formatTemperatureSymbol(UnitSystem.getCurrent(), dewPointC, true), false);

            // Bands by dew point in °C, with each upper bound included: up to 10 is Dry, up to 16
            // Comfortable, up to 18 Mildly humid, up to 21 Humid, up to 26 Very humid, and
            // anything above is Humidity advisory. Example: 17 gives "Mildly humid".
            getCell(R.id.item_current_moisture).setText(null, dewPointC <= 10 ? "Dry" : dewPointC <= 16 ? "Comfortable" : dewPointC <= 18 ? "Mildly humid" : dewPointC <= 21 ? "Humid" : dewPointC <= 26 ? "Very humid" : "Humidity advisory", false);

            final TextCell windCell = getCell(R.id.item_current_wind);
            final String windTitle = WeatherCalculator.windDescription(Math.max(speed, gust));
            String windValue;
            String windDir = WeatherCalculator.compassPoint(direction);
            // A range is shown only when the sustained speed is above 1.7 and the gust is at least
            // 2 higher. Example: 10 and 14 are shown as the two formatted speeds joined by an en
            // dash.
            if (speed > 1.7f && gust >= speed + 2) {
                windValue = String.format(Locale.getDefault(), "%s\u2013%s", UnitFormatter.formatSpeed(UnitSystem.getCurrent(), speed, false), UnitFormatter.formatSpeed(UnitSystem.getCurrent(), gust, true));
            } else {
                if (speed > 1.7f) {
                    windValue = UnitFormatter.formatSpeed(UnitSystem.getCurrent(), speed, true);
                } else if (gust > 1.7f) {
                    windValue = "Up to " + UnitFormatter.formatSpeed(UnitSystem.getCurrent(), gust, true);
                } else {
                    if (speed > 0) {
                        windValue = "Less than " + UnitFormatter.formatSpeed(UnitSystem.getCurrent(), 1, true);
                    } else {
                        windValue = UnitFormatter.formatSpeed(UnitSystem.getCurrent(), 0, true);
                    }
                    windDir = "";
                }
            }
            if (!windValue.isEmpty()) {
                windValue = Strings.join(" ", windValue, windDir);
            } else {
                windValue = "";
            }
            windCell.setText(windTitle, windValue, false);

            final String uvText;
            // A UV index of zero or less gives null and hides the row. Otherwise the row shows the
            // number and the level label, for example "6, " followed by the label UvLevel returns
            // for 6.
            if (uv > 0) {
                uvText = uv + ", " + UvLevel.fromUvIndex(uv).label;
            } else {
                uvText = null;
            }

            getCell(R.id.item_current_uv).setText(null, uvText, false);
        }


        // The card is shown only when a current entry existed and was bound; otherwise it is
        // removed from layout with GONE.
        itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Wraps one row, which must be a ViewGroup whose first child is the title TextView and whose
     * second child is the value TextView.
     */
    private final class TextCell {
        private final ViewGroup container;
        final TextView title;
        private final TextView value;

        public TextCell(final View view) {
            container = (ViewGroup) view;
            title = (TextView) container.getChildAt(0);
            value = (TextView) container.getChildAt(1);
        }

        /**
         * Empty content hides the row unless showAlways is set, in which case it shows an em dash.
         * A null or empty title leaves the previous title text unchanged. The method returns this
         * so calls can be chained.
         */
        public final TextCell setText(final String titleCell, final String content, final boolean showAlways) {
            if (TextUtils.isEmpty(content) && !showAlways) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(titleCell)) {
                    title.setText(titleCell);
                }
                value.setText(TextUtils.isEmpty(content) ? "\u2014" : content);
            }
            return this;
        }
    }
}
