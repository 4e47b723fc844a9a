/*
 * Produces a sky summary phrase from a SkyPeriod: a coming change when cloud cover is rising or
 * clearing, and otherwise a plain coverage label. It only implements Summarizable, so it adds text
 * to the summary but never becomes a HUD card.
 */
package weather.components.cards;

import android.content.Context;

import java.util.Locale;

import weather.forecast.PrioritizedItem;
import weather.forecast.SkyCoverage;
import weather.components.forecast2.SkyPeriod;

public final class SkyTrendCard extends PrioritizedItem implements Summarizable {

    private final SkyPeriod summary;

    public SkyTrendCard(SkyPeriod summary) {
        // The priority is always Urgent, so PRIORITY_ORDER sorting decides where the sky phrase
        // falls among the others.
        super(Priority.Urgent);
        this.summary = summary;
    }

    @Override
    public String describe(Context context) {
        final SkyCoverage trend, state;
        if (summary.trend == SkyPeriod.Trend.Increasing) {
            trend = SkyCoverage.forCloudiness(summary.peakCover);
            return "Becoming " + trend.getLabel(context.getResources()).toLowerCase(Locale.getDefault());
        }
        else if (summary.trend == SkyPeriod.Trend.Decreasing && summary.peakCover <= SkyCoverage.CLEAR.cutoff) {
            return "Clouds clearing";
        }
        else {
            state = SkyCoverage.forCloudiness(summary.anchorCover);
            return state.getLabel(context.getResources());
        }
    }
}
