/*
 * Callback that receives a response code along with the loaded list of subscription records.
 */
package weather.variants.billing;

import java.util.List;

public interface PurchaseHistoryCallback {
  void onHistoryLoaded(int responseCode, List<SubscriptionInfo> result);
}
