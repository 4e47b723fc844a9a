/*
 * Footer card whose button starts the subscription flow, then stays unclickable for five seconds
 * until a runnable posted on the card's view turns it back on.
 */
package weather.components.today;

import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

import weather.forecast.WeatherState;
import weather.variants.SubscriptionUtils;

/**
 * Footer card with a subscribe button.
 */
public final class SubscribeCardHolder extends TodayCardHolder {
    public SubscribeCardHolder(ViewGroup parent) {
        super(parent, R.layout.footer_subscribe);
        // Add hook for the subscribe button
        itemView.findViewById(R.id.button_subscribe)
                .setOnClickListener(subscribeClick);
    }

    @Override
    protected final void bind(WeatherState weather, long updateTime) {
    }

    /**
     * Field initialisers run after super and before the constructor body, so this listener already
     * exists when the constructor attaches it.
     */
    private final View.OnClickListener subscribeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Don't allow consecutive clicks for five seconds
            v.setClickable(false);
            // Dropping any earlier posted runnable keeps a single re-enable pending, timed from
            // the latest click.
            itemView.removeCallbacks(reenableClickable);
            itemView.postDelayed(reenableClickable, 5000);
            // Launch purchase onClick
            SubscriptionUtils.launchSubscription(itemView.getContext());
        }
    };

    private final Runnable reenableClickable = new Runnable() {
        @Override
        public void run() {
            itemView.findViewById(R.id.button_subscribe).setClickable(true);
        }
    };
}
