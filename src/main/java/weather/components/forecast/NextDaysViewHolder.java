/*
 * Draws the next-days card: a table whose columns are up to six days from ForecastBuilder, with
 * rows for title, day and night icons, high, low and day and night precipitation chance, plus a
 * range graph. Each bind clears every row and the graph's series and refills them column by
 * column, so each row gets exactly one cell per day.
 */
package weather.components.forecast;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import java.util.List;

import weather.components.pair.Pair;
import weather.components.today.HourlineView;
import weather.components.today.TodayCardHolder;
import weather.components.ui.RangeGraphView;
import weather.forecast.UnitFormatter;
import weather.forecast.UnitSystem;
import weather.forecast.WeatherState;

public final class NextDaysViewHolder extends TodayCardHolder {
    /**
     * Graph series index for the low-to-high temperature band; highSeries is index 0.
     */
    private final int lowSeries = 1;
    private final TableRow labelRow;
    private final TableRow iconRow;
    private final TableRow highRow;
    private final TableRow lowRow;
    private final RangeGraphView curves;
    private final TableRow popRow;
    private final TableRow nightPopRow;
    private final TableRow nightIconRow;
    private final int highSeries = 0;
    public NextDaysViewHolder(ViewGroup group) {
        super(group, R.layout.today_weather_nextdays);

        curves = (RangeGraphView) itemView.findViewById(R.id.nextday_curves);
        labelRow = (TableRow) itemView.findViewById(R.id.nextday_row_label);
        iconRow = (TableRow) itemView.findViewById(R.id.nextday_row_icon);
        highRow = (TableRow) itemView.findViewById(R.id.nextday_row_high);
        lowRow = (TableRow) itemView.findViewById(R.id.nextday_row_low);
        popRow = (TableRow) itemView.findViewById(R.id.nextday_row_pop);
        nightPopRow = (TableRow) itemView.findViewById(R.id.nextday_row_nightpop);
        nightIconRow = (TableRow) itemView.findViewById(R.id.nextday_row_nighticon);
    }

    /**
     * Maps the chance before inflating the cell: 0 stays 0, any negative value becomes -1 and
     * positive values pass unchanged, so -5 gives -1 and 40 gives 40.
     */
    private static void bindPrecipChance(Context context, TableRow row, int precipChance) {
        int vis;
        if (precipChance == 0) {
            vis = 0;
        } else if (precipChance <= 0) {
            vis = -1;
        } else {
            vis = precipChance;
        }

        HourlineView.inflatePopItem(context, row, vis);
    }

    /**
     * Inflates one icon cell into the row and sets its sky image from icon.first and its
     * precipitation image from icon.second.
     */
    private static void bindIconRow(Context context, TableRow row, Pair icon) {
        View iconCell = HourlineView.inflateRow(context, row, R.layout.table_forecast_icon);
        ImageView skyIcon = (ImageView) iconCell.findViewById(R.id.forecast_icon_sky);
        ImageView precipIcon = (ImageView) iconCell.findViewById(R.id.forecast_icon_precip);
        skyIcon.setImageResource(icon.first);
        precipIcon.setImageResource(icon.second);
    }

    @Override
    protected void bind(WeatherState report, long currentTime) {
        // Clears old series before colouring both indices for this bind.
        curves.series.clear();
        curves.setSeriesColor(highSeries, 0xa0ffffff);
        curves.setSeriesColor(lowSeries, 0xffffffff);

        // Rows are emptied first because each bind appends new cells; without this, columns would
        // pile up on every rebind.
        labelRow.removeAllViews();
        iconRow.removeAllViews();
        highRow.removeAllViews();
        lowRow.removeAllViews();
        popRow.removeAllViews();
        nightIconRow.removeAllViews();
        nightPopRow.removeAllViews();

        List<DailyForecast> forecasts = ForecastBuilder.buildDailyForecasts(report, 6);
        for (int i = 0; i < forecasts.size(); i++) {
            Context context = itemView.getContext();
            DailyForecast forecast = forecasts.get(i);

            TextView labelCell = HourlineView.inflateTextView(context, labelRow, R.layout.view_forecast_label);
            labelCell.setText(forecast.title);

            TextView highCell = HourlineView.inflateTextView(context, highRow, R.layout.view_forecast_text);
            // A dash marks a day without a real high; the graph below still uses the derived
            // value.
            highCell.setText(forecast.hasHigh ? UnitFormatter.formatTemperatureSymbol(UnitSystem.getCurrent(), forecast.high, false) : "–");

            TextView lowCell = HourlineView.inflateTextView(context, lowRow, R.layout.view_forecast_text);
            lowCell.setText(forecast.hasLow ? UnitFormatter.formatTemperatureSymbol(UnitSystem.getCurrent(), forecast.low, false) : "–");

            bindIconRow(context, iconRow, forecast.dayIcon);
            bindIconRow(context, nightIconRow, forecast.nightIcon);

            curves.setRange(highSeries, i, forecast.lowRange, forecast.highRange);
            // Series 1 spans the day's low to high, derived values included when hasHigh or hasLow
            // is false.
            curves.setRange(lowSeries, i, forecast.low, forecast.high);

            bindPrecipChance(context, popRow, forecast.dayPrecipChance);
            bindPrecipChance(context, nightPopRow, forecast.nightPrecipChance);
        }
    }
}
