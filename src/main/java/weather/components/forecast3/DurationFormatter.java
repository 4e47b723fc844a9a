/*
 * Formats a millisecond duration as localized hour and minute text, and defines an immutable
 * Summary value that carries a title, subtitle, start, end, duration and progress.
 */
package weather.components.forecast3;

import android.content.Context;
import android.text.format.DateUtils;

import com.rainbreak.apps.weather.base.R;

import elrivik.util.Strings;

public final class DurationFormatter {

    public static String format(final Context context, final long sdmillis) {
        // Negative inputs are clamped to zero, so they format as zero minutes.
        long millis = Math.max(0, sdmillis);
        final int hours = (int) (millis / DateUtils.HOUR_IN_MILLIS);
        millis -= hours * DateUtils.HOUR_IN_MILLIS;
        final int minutes = (int) (millis / DateUtils.MINUTE_IN_MILLIS);
        // The hour text is empty below one hour, and the minute text is empty only when there are
        // whole hours and no minutes left over. For 5,400,000 ms, hours is 1 and the remaining
        // 1,800,000 ms gives 30 minutes.
        return Strings.join(" ",
                hours > 0 ? context.getResources().getQuantityString(R.plurals.units_hours, hours, hours) : "",
                minutes > 0 || hours <= 0 ? context.getResources().getQuantityString(R.plurals.units_minutes, minutes, minutes) : "");
    }

    public static final class Summary {

        public final boolean valid;
        public final String title;
        public final long start;
        public final String subtitle;
        public final long end;
        public final long duration;
        public final float progress;

        public Summary(final boolean valid, final String title, final long start, final String subtitle,
                final long end, final long duration, final float progress) {
            this.valid = valid;
            this.title = title;
            this.start = start;
            this.subtitle = subtitle;
            this.end = end;
            this.duration = duration;
            this.progress = progress;
        }
    }
}
