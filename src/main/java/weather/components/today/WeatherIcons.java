/*
 * Maps forecast values to Android image resource IDs for wallpapers, cloud icons, land scenes and
 * widget backgrounds. Wallpaper tables are keyed by PrecipType ordinal and indexed by Intensity
 * ordinal. Cloud tables are keyed by a day or night row plus a precipitation group and indexed by
 * SkyCoverage ordinal. The static initializer fills the four SparseArrays once when the class
 * loads, and the methods afterwards only read them. buildWidgetIcons combines the pieces: it takes
 * coverage, dominant precipitation, chance of precipitation and the timeline's mean temperature,
 * then pairs a background from backgroundIcon with a colour set chosen by pickIcons.
 */
package weather.components.today;

import android.util.SparseArray;

import com.rainbreak.apps.weather.base.R;

import elrivik.util.Statistics.Accumulator;
import weather.components.today.PrecipFormatter.ChanceLevel;
import weather.forecast.ForecastEntry;
import weather.forecast.Precipitation;
import weather.forecast.Precipitation.Intensity;
import weather.forecast.Precipitation.PrecipType;
import weather.forecast.SkyCoverage;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues;

/**
 * Provides weather images for various view components.
 */
public final class WeatherIcons {

    /**
     * Keys 0 to 5 are a day or night row plus a precipitation group (see cloudIconFor); each value
     * holds four images indexed by SkyCoverage ordinal.
     */
    private static final SparseArray<int[]> largeCloudIcons = new SparseArray<>();

    /**
     * Keyed by PrecipType ordinal; each value is the five-slot intensity array built by
     * putIconSet.
     */
    private static final SparseArray<int[]> largeWallpapers = new SparseArray<>();

    /**
     * Same key and slot layout as largeCloudIcons, holding the small image variants.
     */
    private static final SparseArray<int[]> smallCloudIcons = new SparseArray<>();

    /**
     * Same layout as largeWallpapers, holding the small image variants.
     */
    private static final SparseArray<int[]> smallWallpapers = new SparseArray<>();

    static {

        // Only these twelve types are registered. Shower and steady forms share images, and
        // Thunder reuses the rain set, so several keys hold equal arrays.
        putIconSet(largeWallpapers, PrecipType.Drizzle, R.mipmap.wp_lg_drizzle_1, R.mipmap.wp_lg_drizzle_2, R.mipmap.wp_lg_drizzle_3);

        putIconSet(largeWallpapers, PrecipType.RainShowers, R.mipmap.wp_lg_rain_1, R.mipmap.wp_lg_rain_2, R.mipmap.wp_lg_rain_3);

        putIconSet(largeWallpapers, PrecipType.Rain, R.mipmap.wp_lg_rain_1, R.mipmap.wp_lg_rain_2, R.mipmap.wp_lg_rain_3);

        putIconSet(largeWallpapers, PrecipType.SnowShowers, R.mipmap.wp_lg_snow_1, R.mipmap.wp_lg_snow_2, R.mipmap.wp_lg_snow_3);

        putIconSet(largeWallpapers, PrecipType.Snow, R.mipmap.wp_lg_snow_1, R.mipmap.wp_lg_snow_2, R.mipmap.wp_lg_snow_3);

        putIconSet(largeWallpapers, PrecipType.FreezingDrizzle, R.mipmap.wp_lg_freeze_1, R.mipmap.wp_lg_freeze_2, R.mipmap.wp_lg_freeze_3);

        putIconSet(largeWallpapers, PrecipType.FreezingRain, R.mipmap.wp_lg_freeze_1, R.mipmap.wp_lg_freeze_2, R.mipmap.wp_lg_freeze_3);

        putIconSet(largeWallpapers, PrecipType.IcePelletShower, R.mipmap.wp_lg_hail_1, R.mipmap.wp_lg_hail_2, R.mipmap.wp_lg_hail_3);

        putIconSet(largeWallpapers, PrecipType.IcePellet, R.mipmap.wp_lg_hail_1, R.mipmap.wp_lg_hail_2, R.mipmap.wp_lg_hail_3);

        putIconSet(largeWallpapers, PrecipType.IceCrystals, R.mipmap.wp_lg_crystals_1, R.mipmap.wp_lg_crystals_2, R.mipmap.wp_lg_crystals_3);

        putIconSet(largeWallpapers, PrecipType.Thunder, R.mipmap.wp_lg_rain_1, R.mipmap.wp_lg_rain_2, R.mipmap.wp_lg_rain_3);

        putIconSet(largeWallpapers, PrecipType.Hail, R.mipmap.wp_lg_hail_1, R.mipmap.wp_lg_hail_2, R.mipmap.wp_lg_hail_3);


        putIconSet(smallWallpapers, PrecipType.Drizzle, R.mipmap.wp_sm_drizzle_1, R.mipmap.wp_sm_drizzle_2, R.mipmap.wp_sm_drizzle_3);

        putIconSet(smallWallpapers, PrecipType.RainShowers, R.mipmap.wp_sm_rain_1, R.mipmap.wp_sm_rain_2, R.mipmap.wp_sm_rain_3);

        putIconSet(smallWallpapers, PrecipType.Rain, R.mipmap.wp_sm_rain_1, R.mipmap.wp_sm_rain_2, R.mipmap.wp_sm_rain_3);

        putIconSet(smallWallpapers, PrecipType.SnowShowers, R.mipmap.wp_sm_snow_1, R.mipmap.wp_sm_snow_2, R.mipmap.wp_sm_snow_3);

        putIconSet(smallWallpapers, PrecipType.Snow, R.mipmap.wp_sm_snow_1, R.mipmap.wp_sm_snow_2, R.mipmap.wp_sm_snow_3);

        putIconSet(smallWallpapers, PrecipType.FreezingDrizzle, R.mipmap.wp_sm_freeze_1, R.mipmap.wp_sm_freeze_2, R.mipmap.wp_sm_freeze_3);

        putIconSet(smallWallpapers, PrecipType.FreezingRain, R.mipmap.wp_sm_freeze_1, R.mipmap.wp_sm_freeze_2, R.mipmap.wp_sm_freeze_3);

        putIconSet(smallWallpapers, PrecipType.IcePelletShower, R.mipmap.wp_sm_hail_1, R.mipmap.wp_sm_hail_2, R.mipmap.wp_sm_hail_3);

        putIconSet(smallWallpapers, PrecipType.IcePellet, R.mipmap.wp_sm_hail_1, R.mipmap.wp_sm_hail_2, R.mipmap.wp_sm_hail_3);

        putIconSet(smallWallpapers, PrecipType.IceCrystals, R.mipmap.wp_sm_crystals_1, R.mipmap.wp_sm_crystals_2, R.mipmap.wp_sm_crystals_3);

        putIconSet(smallWallpapers, PrecipType.Thunder, R.mipmap.wp_sm_rain_1, R.mipmap.wp_sm_rain_2, R.mipmap.wp_sm_rain_3);

        putIconSet(smallWallpapers, PrecipType.Hail, R.mipmap.wp_sm_hail_1, R.mipmap.wp_sm_hail_2, R.mipmap.wp_sm_hail_3);


        // Set up the weather cloud icon set.

        smallCloudIcons.put(0, new int[] {R.mipmap.wc_sm_cloud_0, R.mipmap.wc_sm_cloud_1, R.mipmap.wc_sm_cloud_2, R.mipmap.wc_sm_cloud_3});

        // Precipitation and thunder rows repeat their _1 image, so coverage ordinals 0 and 1 give
        // the same icon for them.
        smallCloudIcons.put(1, new int[] {R.mipmap.wc_sm_pr_cloud_1, R.mipmap.wc_sm_pr_cloud_1, R.mipmap.wc_sm_pr_cloud_2, R.mipmap.wc_sm_pr_cloud_3});

        smallCloudIcons.put(2, new int[] {R.mipmap.wc_sm_th_cloud_1, R.mipmap.wc_sm_th_cloud_1, R.mipmap.wc_sm_th_cloud_2, R.mipmap.wc_sm_th_cloud_3});

        smallCloudIcons.put(3, new int[] {R.mipmap.wc_sm_night_cloud_0, R.mipmap.wc_sm_night_cloud_1, R.mipmap.wc_sm_night_cloud_2, R.mipmap.wc_sm_night_cloud_3});

        smallCloudIcons.put(4, new int[] {R.mipmap.wc_sm_night_pr_cloud_1, R.mipmap.wc_sm_night_pr_cloud_1, R.mipmap.wc_sm_night_pr_cloud_2, R.mipmap.wc_sm_night_pr_cloud_3});

        smallCloudIcons.put(5, new int[] {R.mipmap.wc_sm_night_th_cloud_1, R.mipmap.wc_sm_night_th_cloud_1, R.mipmap.wc_sm_night_th_cloud_2, R.mipmap.wc_sm_night_th_cloud_3});


        // Rows 0 to 2 are day (none, precipitation, thunder or hail), and rows 3 to 5 are the
        // night versions in the same order.
        largeCloudIcons.put(0, new int[] {R.mipmap.wc_lg_cloud_0, R.mipmap.wc_lg_cloud_1, R.mipmap.wc_lg_cloud_2, R.mipmap.wc_lg_cloud_3});

        largeCloudIcons.put(1, new int[] {R.mipmap.wc_lg_pr_cloud_1, R.mipmap.wc_lg_pr_cloud_1, R.mipmap.wc_lg_pr_cloud_2, R.mipmap.wc_lg_pr_cloud_3});

        largeCloudIcons.put(2, new int[] {R.mipmap.wc_lg_th_cloud_1, R.mipmap.wc_lg_th_cloud_1, R.mipmap.wc_lg_th_cloud_2, R.mipmap.wc_lg_th_cloud_3});

        largeCloudIcons.put(3, new int[] {R.mipmap.wc_lg_night_cloud_0, R.mipmap.wc_lg_night_cloud_1, R.mipmap.wc_lg_night_cloud_2, R.mipmap.wc_lg_night_cloud_3});

        largeCloudIcons.put(4, new int[] {R.mipmap.wc_lg_night_pr_cloud_1, R.mipmap.wc_lg_night_pr_cloud_1, R.mipmap.wc_lg_night_pr_cloud_2, R.mipmap.wc_lg_night_pr_cloud_3});

        largeCloudIcons.put(5, new int[] {R.mipmap.wc_lg_night_th_cloud_1, R.mipmap.wc_lg_night_th_cloud_1, R.mipmap.wc_lg_night_th_cloud_2, R.mipmap.wc_lg_night_th_cloud_3});
    }

    /**
     * Indexed by SkyCoverage ordinal; the day and night sets differ only in the first two slots.
     */
    private static final int[] dayWidgetClouds = new int[] {

            R.drawable.widget_cloud_0_day,

            R.drawable.widget_cloud_1_day,

            R.drawable.widget_cloud_2,

            R.drawable.widget_cloud_3
    };

    private static final int[] nightWidgetClouds = new int[] {

            R.drawable.widget_cloud_0_night,

            R.drawable.widget_cloud_1_night,

            R.drawable.widget_cloud_2,

            R.drawable.widget_cloud_3
    };

    private static int cloudIconFor(SparseArray<int[]> cloudArray, PrecipType primaryType, SkyCoverage coverage, boolean isDay) {

        // Precipitation groups: None gives 0, Thunder and Hail give 2, and any other type gives 1.
        // A null type also falls into group 1.
        int typeIndex = (primaryType == PrecipType.None) ? 0 : ((primaryType == PrecipType.Thunder || primaryType == PrecipType.Hail) ? 2 : 1);

        int coverageIndex = coverage.ordinal();

        // Night adds 3 to the row. For example, Hail at night with coverage ordinal 2 reads row 5,
        // slot 2, the night thunder-cloud image.
        return cloudArray.get((isDay ? 0 : 3) + typeIndex)[coverageIndex];
    }

    /**
     * Indexed by SkyCoverage ordinal; day and night differ in slots 0 and 1 and share slots 2 and
     * 3.
     */
    private static final int[] dayLandSceneClouds = new int[] {

            R.mipmap.land_scene_clouds_0_day,

            R.mipmap.land_scene_clouds_1,

            R.mipmap.land_scene_clouds_2,

            R.mipmap.land_scene_clouds_3
    };

    private static final int[] nightLandSceneClouds = new int[] {

            R.mipmap.land_scene_clouds_0_night,

            R.mipmap.land_scene_clouds_1_night,

            R.mipmap.land_scene_clouds_2,

            R.mipmap.land_scene_clouds_3
    };

    public static int landSceneCloud(SkyCoverage coverage, boolean isDay) {
        return (isDay ? dayLandSceneClouds : nightLandSceneClouds)[coverage.ordinal()];
    }

    /**
     * Returns 0 when there is no precipitation type or the chance is below Likely. Otherwise it
     * picks the rain overlay for rain types and the snow overlay for every other type.
     */
    public static int landScenePrecip(PrecipType primaryType, int pop) {

        if (primaryType != null && primaryType != PrecipType.None) {

            ChanceLevel pl = ChanceLevel.fromPercent(pop);

            // Relies on ChanceLevel's declared order: Likely and every later constant count as
            // likely.
            if (pl.ordinal() >= ChanceLevel.Likely.ordinal()) {

                if (primaryType.isRain()) {

                    return R.mipmap.land_scene_precip_rain;

                } else {

                    return R.mipmap.land_scene_precip_snow;
                }
            }
        }

        return 0;
    }

    public static int largeCloudIcon(PrecipType primaryType, SkyCoverage coverage, boolean isDay) {
        return cloudIconFor(largeCloudIcons, primaryType, coverage, isDay);
    }

    public static int backgroundIcon(PrecipType primaryType, SkyCoverage coverage, boolean precipLikely, boolean isDay) {

        // The cloud-layer test is computed even when precipitation is likely, although the index
        // then ignores it.
        boolean needCloudLayer = needsCloudLayer(primaryType, coverage, isDay);

        // With precipitation likely the index depends only on whether the type is rain; otherwise
        // it depends only on the cloud-layer test. A null primaryType throws at isRain().
        int iconIndex = precipLikely ? (primaryType.isRain() ? 2 : 3) : (needCloudLayer ? 1 : 0);

        // Slot 0 is clear, 1 is cloud layer, 2 is likely rain and 3 is likely non-rain
        // precipitation, in the SkyGradients day or night array.
        return (isDay ? SkyGradients.dayBackgrounds : SkyGradients.nightBackgrounds)[iconIndex];
    }

    public static int largeWallpaper(PrecipType precipType, Intensity intensity) {

        // With no precipitation there is no wallpaper, and 0 is returned instead of a resource ID.
        if (precipType == PrecipType.None) {

            return 0;
        }

        // Intensity ordinal 0 hits the empty first slot and also returns 0.
        return largeWallpapers.get(precipType.ordinal())[intensity.ordinal()];
    }

    // Indexed by intensity; the first slot stays empty.
    private static void putIconSet(SparseArray<int[]> array, PrecipType type, int... resources) {
        // Ordinals 1 and 2 share the first image. For example, a drizzle set of images A, B, C
        // becomes {0, A, A, B, C}. Callers must pass at least three resources.
        array.put(type.ordinal(), new int[] {0, resources[0], resources[0], resources[1], resources[2]});
    }

    public static int[] buildWidgetIcons(ForecastEntry e, WeatherState state, boolean isDay) {

        // CloudCover must be stored as an Integer. A missing value throws on unboxing.
        SkyCoverage coverage = SkyCoverage.forCloudiness(((Integer) e.conditions.get(WeatherValues.WeatherField.CloudCover)).intValue());

        Precipitation precipitation = WeatherCalculator.dominantOf((Precipitation[]) e.conditions.get(WeatherValues.WeatherField.Precipitation));

        PrecipType primaryType = (precipitation != null) ? precipitation.type : PrecipType.None;

        // Pop is unboxed directly, so the entry must carry an Integer chance of precipitation.
        int pop = (Integer) e.conditions.get(WeatherValues.WeatherField.Pop);

        Accumulator ta = new Accumulator();

        // The temperature is averaged over the whole timeline, not just entry e. As a result, a
        // cold timeline can pick freezing colours for a mild entry.
        for (ForecastEntry c : state.timeline) {

            ta.add(((Float) c.conditions.get(WeatherValues.WeatherField.AirTemperatureC)).floatValue());
        }

        float averageTemp = ta.mean();

        ChanceLevel pl = ChanceLevel.fromPercent(pop);

        // Uses the same threshold as landScenePrecip: Likely or any later ChanceLevel.
        boolean precipLikely = pl.ordinal() >= ChanceLevel.Likely.ordinal();

        int[] clear;
        int[] cloudy;
        int[] precip;
        int[] freezing;

        if (isDay) {

            clear = SkyGradients.dayClearColors;
            cloudy = SkyGradients.dayCloudyColors;
            precip = SkyGradients.dayPrecipColors;
            freezing = SkyGradients.dayFreezingColors;

        } else {

            clear = SkyGradients.nightClearColors;
            cloudy = SkyGradients.nightCloudyColors;
            precip = SkyGradients.nightPrecipColors;
            freezing = SkyGradients.nightFreezingColors;
        }

        int[] defaults = pickIcons(clear, cloudy, precip, freezing, averageTemp, primaryType, coverage, precipLikely, isDay);

        // Slot 0 is the background resource. Slots 1 to 3 are the first three entries of the
        // chosen colour array in reverse order, so that array needs at least three values.
        return new int[] {

                backgroundIcon(primaryType, coverage, precipLikely, isDay),

                defaults[2],

                defaults[1],

                defaults[0]
        };
    }

    private static int[] pickIcons(int[] clear, int[] cloudy, int[] precip, int[] freezing, float averageTemp, PrecipType primaryType, SkyCoverage coverage, boolean precipLikely, boolean isDay) {

        int[] defaults;

        // Checks run in priority order: freezing, then likely precipitation, then cloud layer,
        // then clear. For example, snow with a likely chance at 3 degrees still takes freezing,
        // because any non-rain type wins before precipLikely is checked.
        if (averageTemp < 0 || (primaryType != PrecipType.None && !primaryType.isRain())) {

            defaults = freezing;

        } else if (precipLikely) {

            defaults = precip;

        } else if (needsCloudLayer(primaryType, coverage, isDay)) {

            // Any precipitation type other than IceCrystals passes needsCloudLayer. A rain
            // forecast that is not likely therefore gets cloudy colours, whatever the coverage.
            defaults = cloudy;

        } else {

            defaults = clear;
        }

        return defaults;
    }

    public static int widgetCloud(SkyCoverage coverage, boolean isDay) {

        // Widget clouds share the last two images between day and night, like the land scene
        // arrays.
        return (isDay ? dayWidgetClouds : nightWidgetClouds)[coverage.ordinal()];
    }

    public static int smallCloudIcon(PrecipType primaryType, SkyCoverage coverage, boolean isDay) {
        return cloudIconFor(smallCloudIcons, primaryType, coverage, isDay);
    }

    public static int smallWallpaper(PrecipType precipType, Intensity intensity) {

        if (precipType == PrecipType.None) {

            return 0;
        }

        // Same lookup as largeWallpaper. The type must be one of the registered keys, and
        // intensity ordinal 0 gives 0.
        return smallWallpapers.get(precipType.ordinal())[intensity.ordinal()];
    }

    private static boolean needsCloudLayer(PrecipType primaryType, SkyCoverage coverage, boolean isDay) {

        // True when coverage is past MOSTLY_CLOUDY, when it is past PARTLY_CLOUDY at night, or
        // when any precipitation other than IceCrystals is present. For example, a PARTLY_CLOUDY
        // night with no precipitation gives false, and one more coverage step gives true.
        return (coverage.ordinal() > SkyCoverage.MOSTLY_CLOUDY.ordinal()) ||

                (!isDay && coverage.ordinal() > SkyCoverage.PARTLY_CLOUDY.ordinal()) ||

                (primaryType != PrecipType.None && primaryType != PrecipType.IceCrystals);
    }
}
