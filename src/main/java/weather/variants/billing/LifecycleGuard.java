/*
 * Carries a volatile alive flag. BillingManager.release clears it, and StatusFetchTask checks it
 * on the main thread before delivering results, so results that arrive after release are dropped.
 */
package weather.variants.billing;

import android.content.Context;

import elrivik.util.Cancellable;

public final class LifecycleGuard {
    private final Context context;

    volatile boolean alive = true;

    private final Cancellable cancellable = new Cancellable() {
        @Override
        public final boolean isCancelled() {
            return !alive;
        }
    };

    public LifecycleGuard(Context context) {
        this.context = context;
    }
}
