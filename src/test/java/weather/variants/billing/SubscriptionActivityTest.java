/*
 * Tests of SubscriptionActivity's description text and buy button. Before each test, one yearly
 * subscription SKU priced at CAD $9.99 is listed in the static BillingClient.skuDetails. After
 * each test, both static lists are cleared so no SKU or purchase carries over. open builds the
 * activity through setup and idles the main looper, so the SKU and purchase lookups have finished
 * before the description is read.
 */
package weather.variants.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.rainbreak.apps.weather.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import weather.variants.SubscriptionUtils;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest
{
    @Before public void listTheYearlySubscription() throws Exception
    {
        BillingClient.skuDetails.add(new SkuDetails("{\"productId\":\"rainbreak.subscription.year\",\"type\":\"subs\","
                + "\"price\":\"$9.99\",\"price_currency_code\":\"CAD\"}"));
    }

    @After public void clearStore()
    {
        BillingClient.skuDetails.clear();
        BillingClient.purchases.clear();
    }

    private static SubscriptionActivity open()
    {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static TextView description(SubscriptionActivity activity)
    {
        return activity.findViewById(R.id.subscribe_description);
    }

    private static void pressBuy(SubscriptionActivity activity)
    {
        ((ViewGroup) description(activity).getParent()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void showsThePriceOfTheYearlySubscription()
    {
        assertEquals("Subscribe for CAD $9.99 a year.", description(open()).getText().toString());
    }

    @Test public void buyingEndsUnpaid()
    {
        SubscriptionActivity activity = open();
        pressBuy(activity);

        // With no purchase listed, pressing buy ends in the cancelled-order toast and leaves the
        // subscription expired.
        assertEquals("Your order was canceled.", ShadowToast.getTextOfLatestToast());
        assertTrue(SubscriptionUtils.isSubscriptionExpired(activity));
    }

    @Test public void aGivenSubscriptionShowsTheAlreadySubscribedFormWithItsDate() throws Exception
    {
        long purchaseTime = System.currentTimeMillis();
        BillingClient.purchases.add(new Purchase("{\"productId\":\"rainbreak.subscription.year\",\"purchaseToken\":\"token-1\","
                + "\"purchaseTime\":" + purchaseTime + ",\"autoRenewing\":true}", ""));
        SubscriptionActivity buying = open();
        pressBuy(buying);
        // When a purchase is already listed, pressing buy finishes the activity.
        assertTrue(buying.isFinishing());

        // Renews 52 weeks after the purchase
        String renewal = new SimpleDateFormat("MMMM d, yyyy").format(new Date(purchaseTime + 364 * 86400000L));
        assertEquals("You are subscribed. Your subscription renews on " + renewal + ".", description(open()).getText().toString());
    }
}
