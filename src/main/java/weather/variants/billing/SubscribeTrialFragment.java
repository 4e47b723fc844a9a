/*
 * Shows an offer screen whose message includes a price. The price is carried in the fragment
 * arguments that newInstance sets. onCreate checks whether the stored subscription has a product
 * id. If it does, onCreateView uses the renew layout and text; otherwise it uses the trial layout
 * and text. In both cases the chosen text is formatted with the price.
 */
package weather.variants.billing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import app.lifecycle.LifetimeFragment;

public final class SubscribeTrialFragment extends LifetimeFragment {

  private static final String ARG_PRICE = "ARG_PRICE";

  private boolean hasPaymentMethod = false;

  /**
   * Create the fragment through this factory, because onCreateView reads the price back from these
   * arguments.
   */
  public static SubscribeTrialFragment newInstance(String subscriptionPrice) {
    SubscribeTrialFragment fragment = new SubscribeTrialFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PRICE, subscriptionPrice);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    int layout = hasPaymentMethod ? R.layout.subscribe_renew_fragment : R.layout.subscribe_trial_fragment;
    int description = hasPaymentMethod ? R.string.subscribe_renew_description_price_format : R.string.subscribe_trial_description_price_format;

    View view = inflater.inflate(layout, container, false);
    String subscriptionPrice = getArguments().getString(ARG_PRICE);
    ((TextView) view.findViewById(R.id.subscribe_description)).setText(getResources().getString(description, subscriptionPrice));
    return view;
  }

  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SubscriptionStore subscription = SubscriptionStore.load(getContext());
    // A null sku and an empty sku both count as no payment method, which selects the trial layout.
    hasPaymentMethod = !TextUtils.isEmpty(subscription.sku);
  }
}
