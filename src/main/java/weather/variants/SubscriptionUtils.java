/*
 * Holds the subscription expiry rule, plus helpers that open the purchase screen and build a Basic
 * authorization value. A subscription counts as active until seven days after its stored expiry.
 */
package weather.variants;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import elrivik.util.Strings;

import weather.variants.billing.SubscriptionActivity;
import weather.variants.billing.SubscriptionStore;

public final class SubscriptionUtils {

    private static final long gracePeriodMs = (7 * 24 * 60 * 60L * 1000L); // 7 days

    /**
     * Example: an expiry six days ago is at or above now minus seven days, so it is still active;
     * an expiry eight days ago is not. A stored expiry of 0 lies far before any current cutoff, so
     * it reads as expired.
     */
    static boolean isActive(long nowMs, long expiryMs) {
        final long cutoffMs = nowMs - gracePeriodMs;
        return expiryMs >= cutoffMs;
    }

    public static boolean isSubscriptionExpired(Context context) {
        long nowMs = System.currentTimeMillis();
        SubscriptionStore store = SubscriptionStore.load(context);
        return !isActive(nowMs, store.expiryMs);
    }

    public static void launchSubscription(Context context) {
        context.startActivity(new Intent(context, SubscriptionActivity.class));
    }

    /**
     * Joins the user name and password with a colon and Base64-encodes the result on a single
     * line. getBytes uses the platform default charset.
     */
    public static String encodeBasicAuth(String username, String password) {
        String credentials = Strings.join(":", username, password);
        return Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }
}
