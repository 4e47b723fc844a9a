/*
 * Fills the sun card for a pinned time. It picks the current daylight or night span from the
 * state's sunrise and sunset. When the time falls before sunrise or after sunset,
 * WeatherCalculator.daylightBounds supplies the neighbouring day's sunset or sunrise. The span's
 * progress and times then drive a SunGraph and the text rows. A span with no length shows an
 * "Always daylight" or "Always night" line instead. bind reads the state's fields without a null
 * check, so it needs a non-null WeatherState.
 */
package weather.components.today;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import elrivik.util.DateFormats;
import weather.components.forecast3.DurationFormatter;
import weather.components.ui.SunGraph;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherState;

public final class TodaySunHolder extends TodayCardHolder
{
    public TodaySunHolder(ViewGroup parent)
    {
        super(parent, R.layout.today_weather_sun);
    }

    @Override
    public final void bind(WeatherState weather, long pinned)
    {
        View rootView = itemView.findViewById(R.id.weather_today_sun_group);

        TextView headerText = (TextView)
                rootView.findViewById(R.id.weather_today_sun_title);
        SunGraph sunGraph = (SunGraph)
                rootView.findViewById(R.id.weather_today_sun_graph);

        View wrapper = rootView.findViewById(R.id.weather_today_sun_times_group);
        TextView titleStart = (TextView)
                rootView.findViewById(R.id.weather_today_sun_title_left);
        TextView timeStart = (TextView)
                rootView.findViewById(R.id.weather_today_sun_time_left);
        TextView titleEnd = (TextView)
                rootView.findViewById(R.id.weather_today_sun_title_right);
        TextView timeEnd = (TextView)
                rootView.findViewById(R.id.weather_today_sun_time_right);

        TextView timeRemaining = (TextView)
                rootView.findViewById(R.id.weather_today_sun_remaining);
        TextView timeContent = (TextView)
                rootView.findViewById(R.id.weather_today_sun_total);

        TextView dateComparison = (TextView)
                rootView.findViewById(R.id.weather_today_sun_change);

        Context context = rootView.getContext();

        // Get sun times
        long sunrise = weather.sunrise;
        long sunset = weather.sunset;
        long firstTime;
        long secondTime;
        boolean daylight;

        // Equal sunrise and sunset give a zero-length span. It counts as daylight only when that
        // instant is before the pinned time.
        if (sunrise == sunset)
        {
            secondTime = sunset;
            firstTime = sunrise;
            daylight = sunrise < pinned;
        }
        else if (pinned < sunrise)
        {
            // Before sunrise: the night started at the previous day's sunset
            firstTime = WeatherCalculator.daylightBounds(weather.location.latitude, weather.location.longitude,
                    weather.location.altitude, pinned - 86400000L)[1];
            secondTime = sunrise;
            daylight = false;
        }
        else if (pinned <= sunset)
        {
            firstTime = sunrise;
            secondTime = sunset;
            daylight = true;
        }
        else
        {
            // After sunset: the night ends at the next day's sunrise
            secondTime = WeatherCalculator.daylightBounds(weather.location.latitude, weather.location.longitude,
                    weather.location.altitude, pinned + 86400000L)[0];
            firstTime = sunset;
            daylight = false;
        }

        float progress;
        long remaining;

        // Progress is the elapsed fraction of the span. For example, sunrise 6:00, sunset 18:00
        // and pinned 15:00 give 9/12 = 0.75 with 3 hours remaining. A zero-length span gets
        // remaining Long.MAX_VALUE and progress 1.
        if (firstTime != secondTime)
        {
            progress = (float) (pinned - firstTime) / (secondTime - firstTime);
            remaining = secondTime - pinned;
        }
        else
        {
            remaining = Long.MAX_VALUE;
            progress = 1.0f;
        }

        // The labels swap with the span. By day it runs from Sunrise to Sunset, by night from
        // Sunset to Sunrise.
        DurationFormatter.Summary span = new DurationFormatter.Summary(daylight,
                daylight ? "Sunrise" : "Sunset", firstTime,
                daylight ? "Sunset" : "Sunrise", secondTime, remaining, progress);

        // The header, graph phase and total-length wording all follow span.valid, not the local
        // daylight flag.
        headerText.setText(span.valid ? "Daylight" : "Night");

        SunGraph.SunPhase phase = (span.valid) ? SunGraph.SunPhase.Day : SunGraph.SunPhase.Night;
        sunGraph.phase = phase;
        sunGraph.progress = span.progress;
        sunGraph.updateProgressSweep();

        if (span.start != span.end)
        {
            // A new formatter is made on each bind. It is shifted to the location's UTC offset
            // when cache data exists, otherwise it keeps the default zone.
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
            if (weather.cache != null)
            {
                DateFormats.applyTimeZone(sdf, weather.cache.utcOffset);
            }

            titleStart.setText(span.title);
            timeStart.setText(sdf.format(new Date(span.start)));

            titleEnd.setText(span.subtitle);
            timeEnd.setText(sdf.format(new Date(span.end)));

            String remainingString = DurationFormatter.format(context, span.duration);
            // This reads as the formatted remaining time followed by "until" and the lowercased
            // end label.
            timeRemaining.setText(String.format(Locale.getDefault(),
                    "%s until %s", remainingString, span.subtitle.toLowerCase(Locale.getDefault())));

            wrapper.setVisibility(View.VISIBLE);

            // This is the whole span's length, not the time left in it.
            String timeString = DurationFormatter.format(context, span.end -
                    span.start);
            timeContent.setText(String.format(Locale.getDefault(),
                    span.valid ? "%s of daylight" : "%s of night", timeString));
            timeContent.setVisibility(View.VISIBLE);

            // The day-to-day comparison is hidden in both branches.
            dateComparison.setVisibility(View.GONE);
        }
        else
        {
            // With no span length, the start and end rows are hidden and only this line shows.
            timeRemaining.setText((span.valid) ? "Always daylight" : "Always night");

            timeContent.setVisibility(View.GONE);
            dateComparison.setVisibility(View.GONE);

            wrapper.setVisibility(View.GONE);
        }
    }
}
