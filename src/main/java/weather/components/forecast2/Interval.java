package weather.components.forecast2;

/**
 * Slot length for grouping times; the counts are slots per day.
 */
public enum Interval {
    ByThree,    // 8 per day
    BySix,        //  4 per day
    ByTwelve    // 2 per day
}
