/*
 * Contract for an object that exposes a support child FragmentManager.
 */
package weather.components;

public interface FragmentManagerHost {

    android.support.v4.app.FragmentManager getChildFragmentManager();
}
