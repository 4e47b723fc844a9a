package weather.variants.billing;

/**
 * One subscription purchase: what SubscriptionStore keeps, with the SKU type it was bought as.
 */
public final class SubscriptionInfo {
    public final String skuType;
    public final String sku;
    public final String token;
    public final long expiryMs;
    public final boolean autoRenew;

    public SubscriptionInfo(String skuType, String sku, String token, long expiryMs, boolean autoRenew) {
        this.skuType = skuType;
        this.sku = sku;
        this.token = token;
        this.expiryMs = expiryMs;
        this.autoRenew = autoRenew;
    }
}
