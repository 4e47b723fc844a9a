/*
 * Turns a local purchases query into verified subscription history. On success it extracts each
 * purchase's sku and token and checks them through StatusFetchTask. From the statuses that come
 * back valid it builds SubscriptionInfo entries, in purchase order. The PurchaseHistoryCallback
 * always receives a non-null list. Nothing is reported when the manager is already released.
 */
package weather.variants.billing;

import app.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseQueryListener implements BillingResultCallback {
    final String skuType;
    final BillingManager manager;
    final PurchaseHistoryCallback callback;

    public PurchaseQueryListener(BillingManager manager, String skuType, PurchaseHistoryCallback callback) {
        this.manager = manager;
        this.skuType = skuType;
        this.callback = callback;
    }

    @Override
    public final void onBillingResult(int responseCode, com.android.billingclient.api.Purchase.PurchasesResult result) {
        // A non-zero code, or a missing purchases list, skips verification. The callback then gets
        // that code with an empty list, so a 0 code with no list arrives as 0 and empty.
        if (responseCode == 0 && result.getPurchasesList() != null) {
            // Purchases and pairs are built from the same list in the same order, so index i in
            // the statuses refers to both.
            final List<com.android.billingclient.api.Purchase> purchases = new ArrayList<>(result.getPurchasesList());
            final List<Pair<String, String>> pairs = new ArrayList<>();
            for (com.android.billingclient.api.Purchase purchase : result.getPurchasesList()) {
                pairs.add(new Pair<>(purchase.getSku(), purchase.getPurchaseToken()));
            }

            if (manager.active) {
                new StatusFetchTask(
                        manager.guard,
                        pairs,
                        skuType,
                        new PurchasesCallback() {
                            @Override
                            public final void onResult(List<SubscriptionStatus> subscriptionStatuses) {
                                // If the counts differ, statuses cannot be matched by index, so
                                // the whole result is reported as 6 with no entries.
                                if (pairs.size() == subscriptionStatuses.size()) {
                                    List<SubscriptionInfo> purchasesList = new ArrayList<>();
                                    boolean missing = false;

                                    for (int i = 0, statusesSize = subscriptionStatuses.size(); i < statusesSize; ++i) {
                                        SubscriptionStatus status = subscriptionStatuses.get(i);
                                        // Invalid statuses are dropped but flag the result. For
                                        // example, two purchases with one valid status give one
                                        // entry and code 6, while two valid statuses give two
                                        // entries and code 0.
                                        if (status.valid) {
                                            Pair<String, String> pair = pairs.get(i);
                                            com.android.billingclient.api.Purchase purchase = purchases.get(i);
                                            purchasesList.add(new SubscriptionInfo(
                                                    skuType, pair.first, pair.second, status.expiryMs, purchase.isAutoRenewing()));
                                        } else {
                                            missing = true;
                                        }
                                    }

                                    new StringBuilder("Found purchases: ").append(purchasesList.size());
                                    callback.onHistoryLoaded(
                                            missing ? 6 : 0,
                                            purchasesList);
                                } else {
                                    callback.onHistoryLoaded(
                                            6, new ArrayList<SubscriptionInfo>());
                                }
                            }
                        }
                ).execute(new String[]{""});
            }
        } else {
            if (manager.active) {
                callback.onHistoryLoaded(responseCode, new ArrayList<SubscriptionInfo>());
            }
        }
    }
}
