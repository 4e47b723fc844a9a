/*
 * Callback that receives the list of subscription statuses once a query finishes.
 */
package weather.variants.billing;

import java.util.List;

public interface PurchasesCallback {
  void onResult(List<SubscriptionStatus> status);
}
