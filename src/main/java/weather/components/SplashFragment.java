/*
 * Support fragment whose only behaviour is inflating the splash_fragment layout, unattached to the
 * container, as its view; it keeps no state.
 */
package weather.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

public class SplashFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_fragment, container, false);
    }
}
