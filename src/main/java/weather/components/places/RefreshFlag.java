/*
 * A lifetime-scoped holder for a single mutable pending flag.
 */
package weather.components.places;

import app.lifecycle.LifetimeModel;

public final class RefreshFlag extends LifetimeModel {
    public boolean pending = false;
}
