/*
 * Runs the subscription purchase screen and owns the static helpers that write the stored
 * subscription. Each onStart creates a new BillingManager, shows a progress fragment, reads the
 * stored subscription and loads details for the single requested sku. When the details arrive, it
 * shows either a price fragment or one saying a subscription is already held. The purchase button
 * launches the billing flow, replacing the current sku while it is unexpired. purchaseListener
 * saves the newest purchase and closes the screen. onStop releases the manager, so each start/stop
 * cycle has its own connection.
 */
package weather.variants.billing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.lifecycle.LifetimeActivity;
import app.lifecycle.LifetimeFragment;
import app.lifecycle.LifetimeState;

import com.rainbreak.apps.weather.base.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import elrivik.util.Strings;

import weather.components.ActivityTheme;

public class SubscriptionActivity extends LifetimeActivity {
    /**
     * Every fragment put into the container is added under this one tag.
     */
    private static String fragmentTag = "Subscription.Activity.Fragment.Tag";

    private BillingManager billingManager;
    /**
     * Kept across onStop and onStart, so a restart after the details have loaded skips the query
     * and shows the price directly. onCreate resets it.
     */
    com.android.billingclient.api.SkuDetails skuDetails = null;
    /**
     * A snapshot of the stored subscription, taken in onStart only when details must be loaded. It
     * decides which price fragment appears and which old sku a purchase replaces.
     */
    private SubscriptionInfo currentSubscription = null;

    private final com.android.billingclient.api.PurchasesUpdatedListener purchaseListener = new com.android.billingclient.api.PurchasesUpdatedListener() {
        @Override
        public final void onPurchasesUpdated(int responseCode, List<com.android.billingclient.api.Purchase> purchases) {
            // Only a success code with at least one purchase counts. Anything else, including a
            // null list, shows a toast and keeps the screen open.
            if (responseCode == 0 && purchases != null && purchases.size() > 0) {
                List<com.android.billingclient.api.Purchase> purchasesList = new ArrayList<>(purchases);
                new StringBuilder("Purchased: ").append(purchasesList.size());
                // Sorts by newest purchase time first, so index 0 is the latest purchase; for
                // example, times 100 and 200 put the 200 one first.
                Collections.sort(purchasesList, new Comparator<com.android.billingclient.api.Purchase>() {
                    @Override
                    public final int compare(com.android.billingclient.api.Purchase lhs, com.android.billingclient.api.Purchase rhs) {
                        return Long.compare(rhs.getPurchaseTime(), lhs.getPurchaseTime());
                    }
                });

                com.android.billingclient.api.Purchase last = purchasesList.get(0);
                // Expiry is set 52 weeks after the purchase time.
                SubscriptionInfo subscriptionInfo =
                        new SubscriptionInfo("subs", last.getSku(), last.getPurchaseToken(), last.getPurchaseTime() + 31449600000L, last.isAutoRenewing());
                // Saving here updates the stored expiry at once, without waiting for a history
                // check. isActive then treats it as active for seven more days past that expiry.
                SubscriptionActivity.saveSubscription(SubscriptionActivity.this, subscriptionInfo);

                // Guarded so that finish is not called on an activity that is already destroyed.
                if (!isDestroyed()) {
                    finish();
                }
            } else {
                String msg = "Unable to complete your order.";
                if (1 == responseCode) {
                    msg = "Your order was canceled.";
                } else if (7 == responseCode) {
                    msg = "You already have an active subscription.";
                }

                // Code 1 and code 7 get their own messages. Every other failure, including a
                // success code with no purchases, shows the generic message.
                Toast.makeText(SubscriptionActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Keeps the sku and token but sets the expiry to 0 and auto-renew to false, so
     * isSubscriptionExpired reports true while the purchase identity stays stored. A store whose
     * expiry is already 0 or below is left untouched.
     */
    public static void expireSubscription(Context context) {
        SubscriptionStore store = SubscriptionStore.load(context);
        if (store.expiryMs > 0) {
            SubscriptionStore.save(context, store.sku, store.token, 0, false);
        }
    }

    /**
     * Writes only when a field differs, so repeated checks with the same purchase do not rewrite
     * preferences. A null info clears the sku and token only when a token is stored.
     */
    public static void saveSubscription(Context context, SubscriptionInfo subscriptionInfo) {
        SubscriptionStore store = SubscriptionStore.load(context);

        if (subscriptionInfo != null) {
            String sku = subscriptionInfo.sku;
            String token = subscriptionInfo.token;
            long expiryMs = subscriptionInfo.expiryMs;
            boolean renew = subscriptionInfo.autoRenew;

            // Any single difference rewrites all four values. For example, the same sku and token
            // with a later expiry still triggers a save.
            if (!store.sku.equals(sku) || !store.token.equals(token)
                    || store.expiryMs != expiryMs
                    || store.autoRenew != renew) {
                SubscriptionStore.save(context, sku, token, expiryMs, renew);
            }
        } else {
            if (!TextUtils.isEmpty(store.token)) {
                SubscriptionStore.save(context, "", "", 0, false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_activity);

        final View root = getWindow().getDecorView();
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        ActivityTheme.apply(this);
        // Clearing the details here makes the first onStart query them.
        skuDetails = null;
    }

    private void showPriceFragment(com.android.billingclient.api.SkuDetails skuDetails) {
        // Nothing is committed below STARTED, so a late call shows no fragment.
        if (lifetime != null && lifetime.isAtLeast(LifetimeState.STARTED)) {
            long currentTimeMillis = System.currentTimeMillis();
            LifetimeFragment priceFragment;
            // The price fragment appears when nothing is stored, or when the stored subscription
            // has lapsed and does not auto-renew. For example, an expiry of yesterday with
            // autoRenew false shows the price, while the same expiry with autoRenew true shows the
            // already-subscribed fragment. This compares the raw expiry, without the seven-day
            // grace used by isActive.
            if (currentSubscription == null
                    || (currentSubscription.expiryMs < currentTimeMillis && !currentSubscription.autoRenew)) {
                String priceCurrencyCode = skuDetails.getPriceCurrencyCode();
                String skuDetailsPrice = skuDetails.getPrice();
                // The price text is the currency code followed by the formatted price, separated
                // by a space.
                String price = Strings.join(" ", priceCurrencyCode, skuDetailsPrice);
                priceFragment = SubscribeTrialFragment.newInstance(price);
            } else {
                priceFragment = new SubscribeAlreadyFragment();
            }

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.subscribe_fragment_container, priceFragment, fragmentTag).commit();
        }
    }

    @Override
    protected void onStart() {
        // A new manager is built on every start because onStop released the previous one. Release
        // is one-shot and ends that manager's connection, so it cannot be reused.
        billingManager = new BillingManager(this, purchaseListener);
        super.onStart();
        // Details from an earlier start are reused without a query. Only a start that follows
        // onCreate goes through the progress fragment and the query.
        if (skuDetails == null) {
            if (lifetime != null && lifetime.isAtLeast(LifetimeState.STARTED)) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.subscribe_fragment_container, new SubscribeProgressFragment(), SubscriptionActivity.fragmentTag).commit();
            }

            SubscriptionStore store = SubscriptionStore.load(SubscriptionActivity.this);
            // An empty token means nothing is stored. Otherwise the stored values become
            // currentSubscription, even when they are expired.
            if (!store.token.isEmpty()) {
                currentSubscription = new SubscriptionInfo(
                        "subs", store.sku, store.token, store.expiryMs, store.autoRenew);
            } else {
                currentSubscription = null;
            }

            List<String> skuList = new ArrayList<>();
            skuList.add("rainbreak.subscription.year");
            if (billingManager.active) {
                BillingConnection billing = billingManager.billing;
                billing.executeWhenReady(new SkuDetailsRequest(billing, "subs", skuList, new SkuDetailsCallback() {
                    @Override
                    public final void onSkuDetailsLoaded(int responseCode, List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
                        // Only the first entry is used, matching the single sku requested. A
                        // failure code, a null or empty list, or a null first entry shows the
                        // unavailable toast and closes the screen.
                        if (responseCode == 0 && skuDetailsList != null && skuDetailsList.size() > 0) {
                            skuDetails = skuDetailsList.get(0);
                            if (skuDetails != null) {
                                showPriceFragment(skuDetails);
                            } else {
                                if (lifetime != null && lifetime.isAtLeast(LifetimeState.STARTED)) {
                                    Toast.makeText(SubscriptionActivity.this,
                                            "The Google Play Billing service is currently unavailable. Please try again later.",
                                            Toast.LENGTH_LONG).show();
                                }

                                if (!isDestroyed()) {
                                    finish();
                                }
                            }
                        } else {
                            if (lifetime != null && lifetime.isAtLeast(LifetimeState.STARTED)) {
                                Toast.makeText(SubscriptionActivity.this,
                                    "The Google Play Billing service is currently unavailable. Please try again later.",
                                    Toast.LENGTH_LONG).show();
                            }

                            if (!isDestroyed()) {
                                finish();
                            }
                        }
                    }
                }));
            }
        } else {
            showPriceFragment(skuDetails);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing ends the billing connection and makes pending status checks drop their
        // results. onStart builds a new manager.
        billingManager.release();
    }

    public void clickPurchaseSubscription(View view) {
        if (billingManager.active) {
            billingManager.billing.executeWhenReady(new BillingReadyCallback() {
                @Override
                public final void onReady(int responseCode, com.android.billingclient.api.BillingClient billingClient) {
                    // The flow launches only while the screen is RESUMED. A tap whose connection
                    // becomes ready after the screen has left that state does nothing.
                    if (lifetime != null && lifetime.isAtLeast(LifetimeState.RESUMED)) {
                        if (billingClient != null) {
                            ArrayList<String> oldSkus = new ArrayList<>();
                            if (currentSubscription != null) {
                                long currentTimeMillis = System.currentTimeMillis();
                                // An unexpired current subscription is passed as the old sku, so
                                // the purchase replaces it with proration replacement turned off.
                                // An expired subscription leads to a fresh purchase instead.
                                if (currentSubscription.expiryMs > currentTimeMillis) {
                                    oldSkus.add(currentSubscription.sku);
                                }
                            }

                            com.android.billingclient.api.BillingFlowParams.Builder builder = com.android.billingclient.api.BillingFlowParams.newBuilder();
                            if (oldSkus.size() > 0) {
                                builder.setOldSkus(oldSkus);
                                builder.setReplaceSkusProration(false);
                            }
                            // The purchase always uses the sku whose details were loaded, with the
                            // subscription type.
                            String productId = skuDetails.getSku();
                            builder.setSku(productId);
                            builder.setType("subs");

                            billingClient.launchBillingFlow(SubscriptionActivity.this, builder.build());
                        } else {
                            if (lifetime != null && lifetime.isAtLeast(LifetimeState.STARTED)) {
                                Toast.makeText(SubscriptionActivity.this,
                                        "The Google Play Billing service is currently unavailable. Please try again later.",
                                        Toast.LENGTH_LONG).show();
                            }

                            if (!isDestroyed()) {
                                finish();
                            }
                        }
                    }
                }
            });
        }
    }
}
