/*
 * Buckets a cloudiness number into four sky labels by ascending cutoffs and resolves each label
 * from string resources.
 */
package weather.forecast;

import android.content.res.Resources;

import com.rainbreak.apps.weather.base.R;

public enum SkyCoverage {
    CLEAR(2, R.string.weather_sky_clear),
    PARTLY_CLOUDY(5, R.string.weather_sky_partly),
    MOSTLY_CLOUDY(8, R.string.weather_sky_mostly),
    CLOUDY(Integer.MAX_VALUE, R.string.weather_sky_cloudy);

    public final int cutoff;
    private final int labelRes;

    SkyCoverage(int cutoff, int labelRes) {
        this.cutoff = cutoff;
        this.labelRes = labelRes;
    }

    /**
     * The checks must run in ascending cutoff order. For example, 6 fails 2 and 5 but passes 8,
     * giving MOSTLY_CLOUDY. Negative values give CLEAR, and 9 or more gives CLOUDY.
     */
    public static SkyCoverage forCloudiness(int cloudiness) {
        if (cloudiness <= CLEAR.cutoff) {
            return CLEAR;
        } else if (cloudiness <= PARTLY_CLOUDY.cutoff) {
            return PARTLY_CLOUDY;
        } else if (cloudiness <= MOSTLY_CLOUDY.cutoff) {
            return MOSTLY_CLOUDY;
        }

        return CLOUDY;
    }

    public final String getLabel(Resources resources) {
        return resources.getString(labelRes);
    }
}
