/*
 * Reads and writes the single stored subscription (sku, token, expiry and auto-renew) in a private
 * preferences file. Both operations hold one static lock, so within the process a load never
 * interleaves with a save. Each load returns a new object filled from the file, defaulting to
 * empty strings, 0 and false when nothing is stored.
 */
package weather.variants.billing;

import android.content.Context;
import android.content.SharedPreferences;

import elrivik.util.Errors;

public final class SubscriptionStore {
    private static final Object lock = new Object();
    public String sku = "";
    public String token = "";
    public long expiryMs = 0;
    public boolean autoRenew = false;

    public static SubscriptionStore load(Context context) {
        synchronized (lock) {
            SubscriptionStore store = new SubscriptionStore();
            final SharedPreferences settings =
                    context.getSharedPreferences("Settings.Billing.Runtime", Context.MODE_PRIVATE);

            try {
                store.sku = settings.getString("key_billing_runtime_subscription_sku", store.sku);
                store.token = settings.getString("key_billing_runtime_subscription_token", store.token);
                store.expiryMs = settings.getLong("key_billing_runtime_subscription_expiry_ms", store.expiryMs);
                store.autoRenew = settings.getBoolean("key_billing_runtime_subscription_renew", store.autoRenew);
            } catch (Exception e) {
                Errors.report(e);
                settings.edit().clear().apply();
                store.expiryMs = 0;
            }
            return store;
        }
    }

    public static void save(Context context, String sku, String token, long expiryMs, boolean autoRenew) {
        synchronized (lock) {
            final SharedPreferences settings =
                    context.getSharedPreferences("Settings.Billing.Runtime", Context.MODE_PRIVATE);

            try {
                // All four values go through one editor, so they are applied together. apply
                // writes to disk asynchronously.
                settings.edit()
                        .putString("key_billing_runtime_subscription_sku", sku)
                        .putString("key_billing_runtime_subscription_token", token)
                        .putLong("key_billing_runtime_subscription_expiry_ms", expiryMs)
                        .putBoolean("key_billing_runtime_subscription_renew", autoRenew)
                        .apply();
            } catch (Exception e) {
                Errors.report(e);
                // A failed write wipes the file, leaving the defaults that load reports as no
                // subscription.
                settings.edit().clear().apply();
            }
        }
    }
}
