/*
 * Picks the ordered list of card types for the Today stream; sequenceFor returns one of three
 * fixed arrays, handing back the same array instance on every call.
 */
package weather.components.today;

public final class CardSequences {
    private static final CardType[] defaultSequence = new CardType[]{
            CardType.Summary,
            CardType.Hourline,
            CardType.Radar,
            CardType.CurrentDetails,
            CardType.DayLight,
            CardType.FooterPadding,
            CardType.FooterBackToTop,
    };

    private static final CardType[] precipitationSequence = new CardType[]{
            CardType.Summary,
            CardType.Hourline,
            CardType.Radar,
            CardType.Precipitation,
            CardType.CurrentDetails,
            CardType.DayLight,
            CardType.FooterPadding,
            CardType.FooterBackToTop,
    };

    private static final CardType[] subscribeSequence = new CardType[]{
            CardType.Summary,
            CardType.Hourline,
            CardType.RadarFree,
            CardType.CurrentDetails,
            CardType.DayLight,
            CardType.FooterPadding,
            CardType.FooterSubscribe,
            CardType.FooterBackToTop,
    };

    /**
     * showFooter is checked first, so whenever it is true the subscribe sequence, with RadarFree
     * and no Precipitation card, is returned whatever showRadar is; (false, true) and (true, true)
     * both give it.
     */
    public static CardType[] sequenceFor(boolean showRadar, boolean showFooter) {
        if (showFooter) {
            return subscribeSequence;
        } else if (showRadar) {
            return precipitationSequence;
        } else {
            return defaultSequence;
        }
    }
}
