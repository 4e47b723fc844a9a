/*
 * Shows the screen for an existing subscription. onCreate reads the stored subscription's expiry
 * time and auto-renew flag into fields. onCreateView then formats the expiry as a month-day-year
 * date and places it in either a renew message or an expire message. Fragments run onCreate before
 * onCreateView, so both fields are set by the time the text is built.
 */
package weather.variants.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.lifecycle.LifetimeFragment;

public final class SubscribeAlreadyFragment extends LifetimeFragment {

  /**
   * Stays 0 until onCreate copies the stored expiry.
   */
  private long expiryTimeMillis = 0;
  private boolean isRenewal = false;

  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.subscribe_already_fragment, container, false);

    // Uses the default locale and time zone, so the same expiry can read as a different day on
    // devices in other zones.
    String valueString = new SimpleDateFormat("MMMM d, yyyy")
        .format(new Date(expiryTimeMillis));
    int res = isRenewal ? R.string.subscribe_already_renew_format : R.string.subscribe_already_expire_format;
    ((TextView) layout.findViewById(R.id.subscribe_description)).setText(getResources().getString(res, valueString));

    return layout;
  }

  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SubscriptionStore subscription = SubscriptionStore.load(getContext());
    expiryTimeMillis = subscription.expiryMs;
    isRenewal = subscription.autoRenew;
  }
}
