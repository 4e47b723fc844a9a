/*
 * Shows a static progress screen by inflating its layout without attaching it to the container; it
 * keeps no state and has no logic of its own.
 */
package weather.variants.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

import app.lifecycle.LifetimeFragment;

public final class SubscribeProgressFragment extends LifetimeFragment {

  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.subscribe_progress_fragment, container, false);
  }
}
