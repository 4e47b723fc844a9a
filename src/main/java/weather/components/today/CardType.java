package weather.components.today;

/**
 * Ordinals double as adapter view types and are decoded with values().
 */
public enum CardType {
    // Primary cards
    Summary, CurrentDetails, Radar, RadarFree, Precipitation,
    // Weather specific
    DayLight, Hourline, NextDays, Alerts,
    // Footer
    FooterPadding, FooterBackToTop, FooterSubscribe
}
