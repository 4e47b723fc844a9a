/*
 * Tests of the subscription check that runs at app start, wired through BillingManager,
 * BillingConnection, TokenQueryCallback, PurchaseQueryListener and SubscriptionCheckListener, with
 * results collected as the Boolean values passed to the toggle callback. Purchases come from the
 * static BillingClient.purchases list, which clearPurchases empties after every test so none leaks
 * into the next.
 */
package weather.variants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import weather.stubserver.WeatherApiServer;
import weather.variants.billing.BillingConnection;
import weather.variants.billing.BillingManager;
import weather.variants.billing.PurchaseQueryListener;
import weather.variants.billing.SubscriptionStore;
import weather.variants.billing.TokenQueryCallback;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionCheckTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @After public void clearPurchases()
    {
        BillingClient.purchases.clear();
    }

    /** Runs the check as ActivityHome.onStart does and returns what its ToggleListener got. */
    private List<Boolean> runCheck() throws InterruptedException
    {
        List<Boolean> toggles = new ArrayList<>();
        BillingManager billingManager = new BillingManager(context);
        // toggles::add records every value the listener reports, so the list shows both how many
        // answers arrived and what they were.
        SubscriptionCheckListener listener = new SubscriptionCheckListener(context, billingManager, toggles::add);
        BillingConnection connection = billingManager.billing;
        // The purchase query for subs is queued on the connection and runs once the client is
        // ready.
        connection.executeWhenReady(new TokenQueryCallback(connection, new PurchaseQueryListener(billingManager, "subs", listener), "subs"));
        // The status lookup runs on an AsyncTask thread
        for (int i = 0; i < 1500 && toggles.isEmpty(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return toggles;
    }

    @Test public void checkAtStartEndsUnpaid() throws InterruptedException
    {
        assertEquals(List.of(false), runCheck());
    }

    @Test public void refusedStatusOfAPurchaseLeavesTheAppUnpaid() throws Exception
    {
        BillingClient.purchases.add(new Purchase("{\"productId\":\"rainbreak.subscription.year\",\"purchaseToken\":\"token-1\","
                + "\"purchaseTime\":" + System.currentTimeMillis() + ",\"autoRenewing\":true}", ""));
        // The server answers the status lookup for the listed purchase. It is stopped in finally
        // so that a failed assert still releases it.
        WeatherApiServer server = new WeatherApiServer();
        server.start();
        try
        {
            assertEquals(List.of(false), runCheck());
        }
        finally
        {
            server.stop();
        }
        // The refused purchase is not stored
        assertEquals("", SubscriptionStore.load(context).token);
    }

    @Test public void aRequestMadeWhileConnectingIsAnsweredOnceWithTheClient()
    {
        BillingConnection connection = new BillingManager(context).billing;
        List<BillingClient> answers = new ArrayList<>();
        // Both requests are queued before the main looper has run, while the connection is still
        // being set up.
        connection.executeWhenReady((code, client) -> answers.add(client));
        connection.executeWhenReady((code, client) -> answers.add(client));
        shadowOf(Looper.getMainLooper()).idle();

        // A single idle answers each queued request exactly once, and both receive the same
        // non-null client.
        assertEquals(2, answers.size());
        assertSame(answers.get(0), answers.get(1));
        assertNotNull(answers.get(0));
    }
}
