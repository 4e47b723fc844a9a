package weather.components;

import android.support.v4.a.h;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

/**
 * Shows only the splash layout.
 */
public class SplashFragment extends h {

    @Override
    public final View a(LayoutInflater i, ViewGroup c) {
        return i.inflate(R.layout.splash_fragment, c, false);
    }
}
