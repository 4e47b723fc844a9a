/*
 * Callback that receives a billing response code along with the matching purchases result.
 */
package weather.variants.billing;

public interface BillingResultCallback {
  void onBillingResult(int responseCode, com.android.billingclient.api.Purchase.PurchasesResult result);
}
