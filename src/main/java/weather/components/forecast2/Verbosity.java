package weather.components.forecast2;

/**
 * Defines verbosity of summaries.
 */
public enum Verbosity {
    /**
     * Only two levels exist: Concise has ordinal 0 and Verbose has ordinal 1.
     */
    Concise, Verbose;
}
