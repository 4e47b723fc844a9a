package weather.widgets.providers;

import elrivik.geo.GeoPoint;

/**
 * Immutable header of a widget's storage file. location is null when no valid coordinates are
 * known.
 */
public final class WidgetConfig
{
    /**
     * The format in which a given widget stores its data.
     */
    final public int format;

    /**
     * The format version of a given widget.
     */
    final public int version;

    /**
     * If true the address of this widget never changes.
     */
    final public boolean fixedAddress;

    /**
     * If this widget represents a specific address it's coordinates are stored here.
     */
    final public GeoPoint location;

    /**
     * The textual name of the location this widget represents.
     */
    final public String address;

    WidgetConfig(final int format, final int version, final boolean fixedAddress, final GeoPoint location, final String address)
    {
        this.format = format;
        this.version = version;
        this.fixedAddress = fixedAddress;
        this.location = location;
        this.address = address;
    }

    /**
     * Configs built here always carry the current format 2 and version 134, the only pair that
     * updateWidget renders with data.
     */
    WidgetConfig(final boolean fixedAddress, final GeoPoint location, final String address)
    {
        this(2, 134, fixedAddress, location, address);
    }
}
