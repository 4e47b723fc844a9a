/*
 * Builds the hour-by-hour strip: table rows of time labels, icons, air and feels-like
 * temperatures, precipitation chance and amount, together with a temperature curve graph and bar
 * graphs for chance and amount. findRows caches these views by id in a sparse array. bindHourline
 * then rebuilds them from ForecastPeriod values made by ForecastPeriodBuilder, adding one column
 * per period. The GraphEdge argument chooses which half is rebuilt: Top covers the labels, icons
 * and temperature rows, and Bottom covers the graphs and the chance and amount rows. This holder
 * binds only the Bottom half.
 */
package weather.components.today;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import weather.components.ForecastPeriod;
import weather.components.forecast3.ForecastPeriodBuilder;
import weather.components.ui.BarGraphView;
import weather.components.ui.CurveGraphView;
import weather.forecast.Precipitation;
import weather.forecast.SkyCoverage;
import weather.forecast.UnitFormatter;
import weather.forecast.UnitSystem;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherState;
import elrivik.util.DateFormats;

public final class HourlineView extends TodayCardHolder {
    public enum GraphEdge {
        Both,
        Top,
        Bottom,
    }

    private final SparseArray<View> hourlineViews = new SparseArray<>();


    /**
     * The inflated layout's root must be a TextView, because the view inflateRow returns is cast
     * to one.
     */
    public static TextView inflateTextView(final Context ctx, final ViewGroup parent, final int layoutId) {
        return (TextView) inflateRow(ctx, parent, layoutId);
    }

    /**
     * Stores whatever findViewById returns, so an id missing from the layout is stored as null and
     * causes a failure later in bindHourline.
     */
    private static void findAndStore(final View viewGroup, final int id, final SparseArray<View> cells) {
        cells.append(id, viewGroup.findViewById(id));
    }

    /**
     * The precipitation overlay is shown only when the largest type, the rain component and the
     * intensity are all different from None. In that case cloudiness is raised to at least the
     * partly-cloudy cutoff, so the sky icon never looks clearer than partly cloudy under
     * precipitation.
     */
    public static void bindIcons(final View viewGroup, final int cloudiness, final Precipitation.PrecipType rainComponent, final Precipitation.PrecipType largest, final Precipitation.Intensity intensity, final boolean daytime) {
        final boolean showPrecip = largest != Precipitation.PrecipType.None && rainComponent != Precipitation.PrecipType.None && intensity != Precipitation.Intensity.None;
        final int defaultResId = WeatherIcons.smallCloudIcon(rainComponent, SkyCoverage.forCloudiness(showPrecip ? Math.max(cloudiness, SkyCoverage.PARTLY_CLOUDY.cutoff) : cloudiness), daytime);
        ((ImageView) viewGroup.findViewById(R.id.forecast_icon_sky)).setImageResource(defaultResId);
        final ImageView precipIcon = (ImageView) viewGroup.findViewById(R.id.forecast_icon_precip);
        if (showPrecip) {
            precipIcon.setImageResource(WeatherIcons.smallWallpaper(largest, intensity));
            precipIcon.setVisibility(View.VISIBLE);
        } else {
            precipIcon.setVisibility(View.GONE);
        }
    }

    public HourlineView(final ViewGroup root) {
        super(root, R.layout.today_weather_hourline_bottom);
        // Caches the row and graph views once; every bind reuses them.
        findRows(itemView, hourlineViews);
    }

    public static void findRows(final View root, final SparseArray<View> cells) {
        findAndStore(root, R.id.hourline_table_row_labels, cells);
        findAndStore(root, R.id.hourline_table_row_air, cells);
        findAndStore(root, R.id.hourline_table_row_feels, cells);
        findAndStore(root, R.id.hourline_temp_graph, cells);
        findAndStore(root, R.id.hourline_table_row_icons, cells);
        findAndStore(root, R.id.hourline_pop_graph, cells);
        findAndStore(root, R.id.hourline_acc_graph, cells);
        findAndStore(root, R.id.hourline_table_row_pop, cells);
        findAndStore(root, R.id.hourline_table_row_acc, cells);
    }

    /**
     * The root view is used only for its Context when inflating columns. The cached views in
     * hourlineViews must belong to the layout being rebound.
     */
    public static void bindHourline(final View root, final SparseArray<View> hourlineViews, final WeatherState scene, final long now, final GraphEdge edge) {
        final boolean top = edge == GraphEdge.Top || edge == GraphEdge.Both;
        final boolean bottom = edge == GraphEdge.Bottom || edge == GraphEdge.Both;
        final TableRow labelsRow = (TableRow) hourlineViews.get(R.id.hourline_table_row_labels);
        final TableRow airRow = (TableRow) hourlineViews.get(R.id.hourline_table_row_air);
        final TableRow feelsRow = (TableRow) hourlineViews.get(R.id.hourline_table_row_feels);
        final CurveGraphView tempGraph = (CurveGraphView) hourlineViews.get(R.id.hourline_temp_graph);
        final TableRow iconsRow = (TableRow) hourlineViews.get(R.id.hourline_table_row_icons);
        final BarGraphView popGraph = (BarGraphView) hourlineViews.get(R.id.hourline_pop_graph);
        final BarGraphView accGraph = (BarGraphView) hourlineViews.get(R.id.hourline_acc_graph);
        final TableRow popRow = (TableRow) hourlineViews.get(R.id.hourline_table_row_pop);
        final TableRow accRow = (TableRow) hourlineViews.get(R.id.hourline_table_row_acc);

        // The strip starts 15 minutes (900000 ms) after now.
        final long start = now + 900000;

        final List<ForecastPeriod> periods = new ArrayList<>();
        // A single 12-hour period supplies popMax, the chance over that span, which decides
        // whether the precipitation graphs appear. An empty result counts as zero.
        ForecastPeriodBuilder.buildPeriods(scene, start, 12 * DateUtils.HOUR_IN_MILLIS, periods, 1);
        final int popMax = !periods.isEmpty() ? periods.get(0).pop : 0;

        // The loop below runs over whatever the list holds after this second call, which asks for
        // six 2-hour periods.
        ForecastPeriodBuilder.buildPeriods(scene, start, 2 * DateUtils.HOUR_IN_MILLIS, periods, 6);
        if (top) {
            // Old columns are removed before new ones are inflated, so repeated binds do not pile
            // up columns. Only the half being bound is cleared.
            labelsRow.removeAllViews();
            airRow.removeAllViews();
            feelsRow.removeAllViews();
        }
        if (bottom) {
            popRow.removeAllViews();
            accRow.removeAllViews();
        }
        if (top) {
            iconsRow.removeAllViews();
        }
        final boolean hasPop = popMax > 0;

        if (bottom) {
            tempGraph.curves.clear();
            popGraph.clear();
            // The chance graph is scaled to 0–100 to match the percentages. The amount graph is
            // scaled to 0–1 to match the clamped log values computed below.
            popGraph.setCurveRange(100);
            popGraph.setVisibility(hasPop ? View.VISIBLE : View.GONE);
            accGraph.clear();
            accGraph.setCurveRange(1);
            // The amount graph and its text row follow the chance graph's visibility, so all three
            // disappear together when popMax is zero.
            accGraph.setVisibility(popGraph.getVisibility());
            accRow.setVisibility(accGraph.getVisibility());


            // Day or night graph colours depend on whether the last update falls between sunrise
            // and sunset.
            final boolean day = WeatherCalculator.isWithinDay(scene.sunrise, scene.sunset, scene.lastUpdate);
            final int accColor = accGraph.getContext().getResources().getColor(day ? R.color.weatherGraphAccDay : R.color.weatherGraphAccNight);
            final int precipColor = accGraph.getContext().getResources().getColor(day ? R.color.weatherGraphPrecipDay : R.color.weatherGraphPrecipNight);

            accGraph.setCurveColor(accColor);
            accGraph.setLabelColor(accColor);
            popGraph.setCurveColor(precipColor);
            popGraph.setLabelColor(precipColor);

            // Curve 0 holds the feels-like series in translucent white, and curve 1 holds the air
            // temperature in solid white.
            tempGraph.setCurveColor(0, 0xA0FFFFFF);
            tempGraph.setCurveColor(1, 0xFFFFFFFF);
        }


        final SimpleDateFormat labelFormat = new SimpleDateFormat("h a");
        // Hour labels are formatted in the forecast's UTC offset, not the device's time zone.
        DateFormats.applyTimeZone(labelFormat, scene.cache.utcOffset);
        boolean showFeelsLikeRow = false;

        for (int i = 0; i < periods.size(); i++) {
            final ForecastPeriod period = periods.get(i);
            // The air temperature is the midpoint of the period's high and low. Example: 18 and 22
            // give 20.
            final float airC = (period.tempHigh + period.tempLow) / 2;
            final float feelsLikeC = WeatherCalculator.feelsLike(airC, period.dewPoint, Math.max(period.windSpeed, period.windGust), null);
            final Precipitation[] prcps = period.summary.entries.toArray(new Precipitation[0]);
            final Precipitation bestCondition = WeatherCalculator.pickRepresentative(prcps);
            final int popPercent = WeatherCalculator.roundPercent(period.pop);

            if (top) {
                inflateTextView(root.getContext(), labelsRow, R.layout.view_forecast_label).setText(labelFormat.format(new Date(period.start)));
                final boolean day = WeatherCalculator.isWithinDay(scene.sunrise, scene.sunset, period.start);
                final Precipitation thunder = WeatherCalculator.thunderOrDominant(prcps);
                bindIcons(inflateRow(root.getContext(), iconsRow, R.layout.table_forecast_icon), period.cloudiness, thunder.type, bestCondition.type, period.intensity, day);

                inflateTextView(root.getContext(), airRow, R.layout.view_forecast_text).setText(UnitFormatter.formatTemperatureSymbol(UnitSystem.getCurrent(), airC, i == 0));

                final TextView feelsTv = inflateTextView(root.getContext(), feelsRow, R.layout.view_forecast_text);
                // The text uses an exact float comparison, while the row's visibility below uses
                // rounded values. A column can therefore show a feels-like value that rounds to
                // the air temperature.
                feelsTv.setText(feelsLikeC != airC ? UnitFormatter.formatTemperatureSymbol(UnitSystem.getCurrent(), feelsLikeC, false) : "\u2013");
                feelsTv.setAlpha(0.54f);
            }

            // The feels-like row and curve are kept if any period's rounded values differ.
            showFeelsLikeRow |= Math.round(airC) != Math.round(feelsLikeC);

            if (bottom) {
                tempGraph.setPoint(1, i, airC);
                tempGraph.setPoint(0, i, feelsLikeC);
                // Chance items are inflated for every period, even when hasPop is false and the
                // graphs are hidden.
                inflatePopItem(root.getContext(), popRow, popPercent);

                if (hasPop) {
                    popGraph.setPoint(i, popPercent);
                    final boolean snow = bestCondition.type.isSnow();
                    final float amount = snow ? period.snowAmount : period.rainAmount;
                    final float rate = snow ? period.snowRate : period.rainRate;

                    // log-scaled rate, clamped to [0.1, 1]
                    final float logged = rate <= 0 ? 0 : (float) Math.max(0.1f, Math.min(Math.log10(Math.pow(rate, 1.6) * 200) * 10 / 75.f, 1));

                    // The rate scale is at least 0.1 whenever the rate is positive, so the 0.05
                    // floor only takes effect when a precipitation type exists but its rate is
                    // zero, still leaving a visible bar.
                    final float acc = bestCondition.type == Precipitation.PrecipType.None ? 0 : Math.max(.05f, logged);
                    accGraph.setPoint(i, acc);

                    final TextView accTv = inflateTextView(root.getContext(), accRow, R.layout.view_forecast_sub_text);
                    if (bestCondition.type != Precipitation.PrecipType.None) {
                        // The amount is raised to at least 0.01 before formatting, so any
                        // precipitation type other than None never shows a zero amount.
                        accTv.setText(UnitFormatter.formatLength(UnitSystem.getCurrent(), Math.max(0.01f, amount), snow, true));
                        accTv.setTextColor(accGraph.getLabelColor());
                    } else {
                        accTv.setText("\u2014");
                        accTv.setAlpha(0.54f);
                    }
                }
            }
        }

        if (top) {
            feelsRow.setVisibility(showFeelsLikeRow ? View.VISIBLE : View.GONE);
        }

        // When no period's feels-like differs from the air temperature, the feels-like curve's
        // values are cleared and the graph is marked for redraw, so only the air curve remains.
        if (bottom && !showFeelsLikeRow) {
            if (tempGraph.curves.size() > 0) {
                tempGraph.curves.get(0).values.clear();
            }
            tempGraph.markDirty();
        }
    }

    /**
     * Each column gets zero width and weight 1, so the columns share the row's width equally.
     */
    public static View inflateRow(final Context context, final ViewGroup group, final int resource) {
        final View view = LayoutInflater.from(context).inflate(resource, group, false);
        group.addView(view, new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return view;
    }


    /**
     * A chance of zero shows the "none" drop with no text, a positive chance shows the full drop
     * with the percentage, and a negative value shows the empty drop with no text.
     */
    public static View inflatePopItem(final Context context, final ViewGroup root, final int popPercent) {
        final View view = inflateRow(context, root, R.layout.table_pop_item);
        final int iconId;
        final String text;
        if (popPercent == 0) {
            iconId = R.drawable.ic_inline_16_drop_none;
            text = "";
        } else if (popPercent > 0) {
            iconId = R.drawable.ic_inline_16_drop_full;
            text = PrecipFormatter.formatPercent(popPercent);
        } else {
            iconId = R.drawable.ic_inline_16_drop_empty;
            text = "";
        }

        ((TextView) view.findViewById(R.id.pop_item_text)).setText(text);
        ((ImageView) view.findViewById(R.id.pop_item_icon)).setImageResource(iconId);

        return view;
    }

    @Override
    public final void bind(final WeatherState scene, final long now) {
        // Only the bottom half is bound here; the top-half rows in this layout are left as
        // inflated.
        bindHourline(itemView, hourlineViews, scene, now, GraphEdge.Bottom);
    }
}
