/*
 * Checks each (sku, token) pair against a remote billing status endpoint on a background thread,
 * making one blocking request per pair. It hands the statuses to a PurchasesCallback on the main
 * thread. The result list always has one entry per pair, in input order, which
 * PurchaseQueryListener relies on to match statuses back to purchases.
 */
package weather.variants.billing;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import weather.components.forecast3.HttpLoader;
import weather.variants.SubscriptionUtils;

final class StatusFetchTask extends AsyncTask {
    final List pairs;
    final String skuType;
    final PurchasesCallback callback;
    final LifecycleGuard guard;

    StatusFetchTask(LifecycleGuard guard, List pairs, String skuType, PurchasesCallback callback) {
        this.guard = guard;
        this.pairs = pairs;
        this.skuType = skuType;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        List<SubscriptionStatus> statuses = new ArrayList<>();

        for (Object obj : pairs) {
            Pair<String, String> pair = (Pair<String, String>) obj;

            // A one-element array lets the anonymous decoder pass the parsed status out of its
            // callback.
            final SubscriptionStatus[] statusHolder = {null};

            final String skusName = skuType;
            final String packageName = pair.first;
            final String purchaseToken = pair.second;

            String url = String.format(Locale.ENGLISH,
                    "https://api.weather-service.example/weather/v3/billing/status/%s/%s", skusName, packageName);

            Map<String, String> headers = new HashMap<>();
            // The pair's first value, held in packageName, is the Basic auth user name and the
            // token is the password. The same first value also forms the last path segment of the
            // URL.
            String auth = SubscriptionUtils.encodeBasicAuth(packageName, purchaseToken);
            if (!TextUtils.isEmpty(auth)) {
                headers.put("Authorization", "Basic " + auth);
            }

            new HttpLoader() {
                @Override
                public final boolean decode(InputStream stream) throws IOException {
                    statusHolder[0] = SubscriptionStatus.parse(new InputStreamReader(stream));
                    return true;
                }
            }.load(url, headers, 0L);

            SubscriptionStatus status = statusHolder[0];
            // If decode never ran, the holder stays null. A default, invalid status takes its
            // place, so the list still has one entry per pair.
            if (status == null) {
                status = new SubscriptionStatus();
            }
            statuses.add(status);
        }

        return statuses;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        List<SubscriptionStatus> statuses = (List<SubscriptionStatus>) obj;

        // Results are dropped once release has cleared the guard's flag.
        if (guard.alive) {
            callback.onResult(statuses);
        }
    }
}
