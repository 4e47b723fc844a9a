/*
 * Contract for an object that stores and returns a DrawerLayout.
 */
package weather.components;

import android.support.v4.widget.DrawerLayout;

public interface DrawerHost {

    void setDrawer(DrawerLayout drawer);

    DrawerLayout getDrawer();
}
