/*
 * Describes precipitation as an immutable triple of kind, intensity and integer amount. PrecipType
 * lists the kinds with English labels and Android string-resource labels, folds shower and
 * freezing-drizzle variants into base kinds for comparison, and sorts the kinds into rain or snow.
 * Intensity turns a rate into one of five levels using per-level thresholds.
 */
package weather.forecast;

import android.content.res.Resources;

import com.rainbreak.apps.weather.base.R;

/**
 * Precipitation information
 */

public final class Precipitation {

    public enum PrecipType {
        None("", 0),
        Drizzle("Drizzle", R.string.weather_precip_drizzle),
        IceCrystals("Ice crystals", R.string.weather_precip_icecrystals),
        RainShowers("Showers", R.string.weather_precip_rainshowers),
        Rain("Rain", R.string.weather_precip_rain),
        SnowShowers("Flurries", R.string.weather_precip_snowshowers),
        Snow("Snow", R.string.weather_precip_snow),
        FreezingDrizzle("Freezing drizzle", R.string.weather_precip_freezingdrizzle),
        FreezingRain("Freezing rain", R.string.weather_precip_freezingrain),
        IcePelletShower("Ice pellets", R.string.weather_precip_icelpelletshower),
        IcePellet("Ice pellets", R.string.weather_precip_icepellet),
        Thunder("Thunderstorms", R.string.weather_precip_thunder),
        Hail("Hail", R.string.weather_precip_hail),

        ;

        public final String label;
        private final int labelResId;

        private PrecipType(String label, int labelResId) {
            this.label = label;
            this.labelResId = labelResId;
        }

        /**
         * Collapses variants onto a base kind: RainShowers becomes Rain, SnowShowers becomes Snow,
         * IcePelletShower becomes IcePellet and FreezingDrizzle becomes FreezingRain. Every other
         * type, including Drizzle, is returned unchanged. A null type throws NullPointerException
         * from the enum switch.
         */
        public static PrecipType normalize(PrecipType type) {
            switch (type) {
                case RainShowers:
                    return Rain;
                case SnowShowers:
                    return Snow;
                case IcePelletShower:
                    return IcePellet;
                case FreezingDrizzle:
                    return FreezingRain;
            }

            return type;
        }

        /**
         * True when both types normalize to the same kind, so Rain matches RainShowers but Drizzle
         * does not match Rain.
         */
        public static boolean sameKind(PrecipType t1, PrecipType t2) {
            return normalize(t1) == normalize(t2);
        }

        public final String localizedLabel(Resources r) {
            return r.getString(labelResId);
        }

        /**
         * Thunder counts as rain, while Hail, IcePellet, IcePelletShower and None count as neither
         * rain nor snow.
         */
        public final boolean isRain() {
            switch (this) {
                case Drizzle:
                case RainShowers:
                case Rain:
                case FreezingDrizzle:
                case FreezingRain:
                case Thunder:
                    return true;
            }

            return false;
        }

        public final boolean isSnow() {
            switch (this) {
                case IceCrystals:
                case SnowShowers:
                case Snow:
                    return true;
            }

            return false;
        }
    }

    public enum Intensity {
        None("", R.string.weather_precip_intensity_none, 0, 0),
        Sparse("Sparse", R.string.weather_precip_intensity_drizzle, 15, 7),
        Light("Light", R.string.weather_precip_intensity_light, 25, 20),
        Moderate("Moderate", R.string.weather_precip_intensity_moderate, 45, 35),
        Heavy("Heavy", R.string.weather_precip_intensity_heavy, 75, 60);

        public final String label;
        final int labelResId;
        /**
         * The minRate values are the thresholds that fromRate compares a scaled rate against.
         */
        private final float minRate, maxRate;

        Intensity(String label, int labelResId, float minRate, float maxRate) {
            this.label = label;
            this.labelResId = labelResId;
            this.minRate = minRate;
            this.maxRate = maxRate;
        }

        /**
         * Multiplies the rate by Heavy's minRate (75), then returns the first level in the order
         * Sparse, Light, Moderate whose minRate the scaled value is below, and otherwise Heavy.
         * For example, rate 0.3 scales to 22.5, which is not below 15 but is below 25, so it gives
         * Light. Only an exact zero gives None.
         */
        public static Intensity fromRate(float rate) {
            final float r = rate * Heavy.minRate;
            if (r == 0) {
                return None;
            } else if (r < Sparse.minRate) {
                return Sparse;
            } else if (r < Light.minRate) {
                return Light;
            } else if (r < Moderate.minRate) {
                return Moderate;
            } else {
                return Heavy;
            }
        }
    }

    public final PrecipType type;
    public final Intensity intensity;
    public final int amount;

    /**
     * Stores the three values as given, without any checks.
     */
    public Precipitation(PrecipType type, Intensity intensity, int amount) {
        this.type = type;
        this.intensity = intensity;
        this.amount = amount;
    }
}
