/*
 * Immutable value that keeps a purchase's SKU, token, expiry in milliseconds and auto-renew flag
 * exactly as they are passed in.
 */
package weather.variants.billing;

/**
 * One subscription purchase: what SubscriptionStore keeps. The SKU type its callers pass (always
 * "subs") is not kept, as nothing reads it.
 */
public final class SubscriptionInfo {
    public final String sku;
    public final String token;
    /**
     * Stored as given; nothing here compares it with the current time.
     */
    public final long expiryMs;
    public final boolean autoRenew;

    public SubscriptionInfo(String skuType, String sku, String token, long expiryMs, boolean autoRenew) {
        this.sku = sku;
        this.token = token;
        this.expiryMs = expiryMs;
        this.autoRenew = autoRenew;
    }
}
