/*
 * Fills the today summary card from a WeatherState at a given time. It sets the headline
 * temperature with extra extreme items and an optional feels-like line, and cloud and
 * precipitation icons from current conditions. It also fills a row of cards built by
 * CardAssembler, the description, outfit icons and the top hourline. Temperature views, icons, the
 * card row and the outfit group are cleared before filling, so a rebind with missing data shows
 * none of the old values. viewCache holds hourline rows found once in the constructor and reused
 * by every bind.
 */
package weather.components.today;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.CollectionUtils;
import weather.components.OutfitPlanner;
import weather.components.cards.CardAssembler;
import weather.components.cards.HudItemViewFactory;
import weather.components.forecast3.DescriptionHelper;
import weather.components.forecast3.TemperatureItemView;
import weather.forecast.FeelsLikeKind;
import weather.forecast.ForecastEntry;
import weather.forecast.Precipitation;
import weather.forecast.PrioritizedItem;
import weather.forecast.SkyCoverage;
import weather.forecast.TemperatureExtremes;
import weather.forecast.UnitFormatter;
import weather.forecast.UnitSystem;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues;

public final class TodaySummaryHolder extends TodayCardHolder
{
    private final ViewGroup hudRow;

    private final ViewGroup outfitGroup;

    private final ImageView cloudIcon;

    private final ImageView precipIcon;

    private final ViewGroup hourlineTop;

    /**
     * One planner per holder, reused on every bind.
     */
    private final OutfitPlanner outfitPanel = new OutfitPlanner();

    /**
     * HourlineView.findRows fills this in the constructor, and each bind hands it back to
     * bindHourline.
     */
    private final SparseArray<View> viewCache = new SparseArray<View>();

    public TodaySummaryHolder(ViewGroup parent)
    {
        super(parent, R.layout.today_weather_summary);

        final View tempGroup = itemView.findViewById(R.id.weather_today_summary_group);

        this.cloudIcon = (ImageView) tempGroup.findViewById(R.id.weather_today_icon_cloud);
        this.precipIcon = (ImageView) tempGroup.findViewById(R.id.weather_today_icon_precip);
        this.hudRow = (ViewGroup) tempGroup.findViewById(R.id.today_summary_hud_row);

        this.hourlineTop = (ViewGroup) itemView.findViewById(R.id.today_hourline_top);

        this.outfitGroup = (ViewGroup) itemView.findViewById(R.id.weather_today_outfit_group);

        HourlineView.findRows(hourlineTop, viewCache);
    }

    /**
     * The container is always emptied first, so a null weather or timeline leaves it empty.
     * Otherwise cards for the period from buildPeriod(weather, 12) are built for the current unit
     * system and inflated by HudItemViewFactory. They are added in the list's order.
     */
    private static void populateHourly(ViewGroup container, WeatherState weather)
    {
        container.removeAllViews();

        if (weather == null || weather.timeline == null)
            return;

        List<PrioritizedItem> items = CardAssembler.collectCards(weather,
                CardAssembler.buildPeriod(weather, 12));

        Context context = container.getContext();
        UnitSystem units = UnitSystem.getCurrent();
        LayoutInflater inflater = LayoutInflater.from(context);

        List<View> itemViews = CollectionUtils.mapTo(CardAssembler.buildCards(items, units),
                new ArrayList<View>(), new HudItemViewFactory(inflater, container));

        for (View view : itemViews)
        {
            container.addView(view);
        }
    }

    @Override
    public final void bind(WeatherState weather, long time)
    {
        View summaryGroup = itemView.findViewById(R.id.weather_today_summary_group);
        TextView temperatureView = (TextView) summaryGroup
                .findViewById(R.id.weather_today_temp);
        TextView temperatureDetailView = (TextView) summaryGroup
                .findViewById(R.id.weather_today_feels);

        // Forecast
        {
            // Cleared first: without weather or an entry at this time, no temperature shows.
            temperatureView.setText("");
            ((ViewGroup) summaryGroup.findViewById(R.id.weather_today_hilo_group)).removeAllViews();
            temperatureDetailView.setVisibility(View.GONE);

            // Show today's temperatures
            if (weather != null && weather.timeline != null)
            {
                if (weather.timeline.entryAt(time) != null)
                {
                    // The first maximum gives the headline temperature, rounded to a whole number.
                    // The second and third, when present, become extra temperature items.
                    TemperatureExtremes[] maxes = TemperatureExtremes
                            .findExtremesFrom(weather.timeline, time, true);

                    int temp = Math.round(maxes[0].temperature);
                    UnitSystem units = UnitSystem.getCurrent();
                    temperatureView.setText(UnitFormatter.formatTemperatureSymbol(units, temp, true));

                    ViewGroup temperatureGroup = (ViewGroup) (summaryGroup.findViewById(R.id.weather_today_hilo_group));
                    temperatureGroup.removeAllViews();

                    if (maxes.length > 1)
                    {
                        TemperatureItemView.addTemperatureItem(temperatureGroup, maxes[1]);
                    }

                    if (maxes.length > 2)
                    {
                        TemperatureItemView.addTemperatureItem(temperatureGroup, maxes[2]);
                    }

                    TemperatureExtremes[] mines = TemperatureExtremes
                            .findExtremesFrom(weather.timeline, time, false);

                    // At most three entries survive. Elements 0, 1 and 2 are tested separately
                    // below.
                    TemperatureExtremes[] actuals = TemperatureExtremes.withoutRedundant(maxes, mines);

                    // An entry can drive the feels-like line only if its detail is something other
                    // than AirTemperature.
                    boolean goodMax = actuals.length > 0 && actuals[0].detail != FeelsLikeKind.AirTemperature;
                    boolean goodMin = actuals.length > 1 && actuals[1].detail != FeelsLikeKind.AirTemperature;
                    boolean goodHigh = actuals.length > 2 && actuals[2].detail != FeelsLikeKind.AirTemperature;

                    TemperatureExtremes feels = null;

                    // When elements 1 and 2 both qualify, the one whose apparent temperature is
                    // further from the headline wins. For example, with headline 20, element 1 at
                    // 17 and element 2 at 24, the gaps are 3 and 4, so element 2 is chosen.
                    // Otherwise the order is 1, then 2, then 0.
                    if (goodMin && goodHigh)
                    {
                        feels = (Math.abs(actuals[2].apparentTemperature - temp) >
                                Math.abs(actuals[1].apparentTemperature - temp))
                                ? actuals[2] : actuals[1];
                    }
                    else if (goodMin)
                    {
                        feels = actuals[1];
                    }
                    else if (goodHigh)
                    {
                        feels = actuals[2];
                    }
                    else if (goodMax)
                    {
                        feels = actuals[0];
                    }

                    StringBuilder appTemp = new StringBuilder();

                    // The line appears only when the rounded apparent temperature differs from the
                    // headline. For example, 20.4 against a headline of 20 shows nothing.
                    if (feels != null && Math.round(feels.apparentTemperature) != temp)
                    {
                        // Any detail other than Humidex is labelled "Wind chill".
                        String desc = (feels.detail == FeelsLikeKind.Humidex) ? "Humidex" : "Wind chill";
                        String sym = UnitFormatter.formatTemperatureSymbol(UnitSystem.getCurrent(), feels.apparentTemperature, false);

                        // For element 0 the text is the label then the value. For the others, the
                        // lowercased name of the entry's kind sits between them.
                        appTemp.append(String.format(Locale.getDefault(),
                                (feels == actuals[0]) ? "%s %s"
                                        : "%s " + feels.kind.name().toLowerCase(Locale.getDefault()) + " %s", desc, sym));
                    }

                    if (appTemp.length() > 0)
                    {
                        temperatureDetailView.setText(appTemp.toString());
                        temperatureDetailView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        temperatureDetailView.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Cleared first so a bind without current conditions shows no earlier sky.
        cloudIcon.setImageDrawable(null);
        precipIcon.setImageDrawable(null);

        if (weather != null && weather.timeline != null)
        {
            // Daylight is judged at the bound time, from today's sunrise and sunset with a zero
            // offset.
            boolean isDaylight = WeatherCalculator.isWithinDayOffset(
                    weather.sunrise, weather.sunset, time, 0);

            // Get condition up top
            if (weather.conditions != null)
            {
                ForecastEntry current = weather.conditions;
                // CloudCover must be stored as an Integer and Precipitation as a Precipitation
                // array, or these casts throw.
                SkyCoverage coverage = SkyCoverage.forCloudiness(
                        ((Integer) current.conditions.get(WeatherValues.WeatherField.CloudCover)).intValue());

                Precipitation[] precip = (Precipitation[]) current.conditions.get(WeatherValues.WeatherField.Precipitation);
                Precipitation thunder = WeatherCalculator.thunderOrDominant(precip);
                Precipitation representative = WeatherCalculator.pickRepresentative(precip);

                // If either pick has type None, only a dry cloud icon shows. Otherwise the
                // precipitation icon uses the representative's type and intensity, while the cloud
                // icon uses the thunder-or-dominant type.
                if (thunder.type == Precipitation.PrecipType.None || representative.type == Precipitation.PrecipType.None)
                {
                    precipIcon.setImageDrawable(null);
                    cloudIcon.setImageResource(WeatherIcons.largeCloudIcon(Precipitation.PrecipType.None, coverage, isDaylight));
                }
                else
                {
                    precipIcon.setImageResource(WeatherIcons.largeWallpaper(representative.type, representative.intensity));
                    cloudIcon.setImageResource(WeatherIcons.largeCloudIcon(thunder.type, coverage, isDaylight));
                }
            }
        }

        populateHourly(hudRow, weather);

        DescriptionHelper.showDescription(itemView, weather, time);

        // Old outfit icons are removed so only this bind's items remain.
        outfitGroup.removeAllViews();

        outfitPanel.planOutfit(weather, time,
                new CollectionUtils.Action<OutfitPlanner.OutfitItem>()
                {
                    @Override
                    public final void perform(OutfitPlanner.OutfitItem item)
                    {
                        // Each item passed to the action is inflated as an icon view with the
                        // item's drawable and alpha. It is appended after the clear above.
                        View outfitView = LayoutInflater.from(outfitGroup.getContext()).inflate(R.layout.view_outfit_item, outfitGroup, false);
                        ImageView img = (ImageView) outfitView.findViewById(R.id.outfit_item_icon);
                        img.setImageResource(item.resId);
                        img.setAlpha(item.alpha);

                        outfitGroup.addView(outfitView);
                    }
                });

        // The top-edge hourline is bound with the rows cached in the constructor.
        HourlineView.bindHourline(hourlineTop, viewCache,
                weather, time, HourlineView.GraphEdge.Top);
    }

    @Override
    protected final void onShow()
    {
        super.onShow();
    }

    @Override
    protected final void onHide()
    {
        super.onHide();
    }
}
