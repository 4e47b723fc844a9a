/*
 * Callback that receives a response code along with the fetched list of product details.
 */
package weather.variants.billing;

import java.util.List;

public interface SkuDetailsCallback {
  void onSkuDetailsLoaded(int responseCode, List<com.android.billingclient.api.SkuDetails> result);
}
