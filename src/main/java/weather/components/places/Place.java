/*
 * Holds one named location: a label, an optional subtitle, coordinates and saved/current flags,
 * with a pipe-separated text form used to store it.
 */
package weather.components.places;

import android.text.TextUtils;
import elrivik.geo.GeoPoint;

public final class Place {

    public final String label;

    private String subtitle = "";

    private boolean current = false;

    public GeoPoint coordinates;

    public boolean saved = false;

	public Place(GeoPoint coord, String label, String subtitle, boolean current) {
        this.coordinates = coord;
        this.label = label;
        this.subtitle = subtitle;
        this.current = current;
	}

    /**
     * Expects at least six pipe-separated fields: label, latitude, longitude, altitude, subtitle
     * and current flag, for example "Halifax|44.6|-63.6|0.0|Home|false". Too few fields or an
     * unparsable number gives null, and any current flag other than "true" (ignoring case) reads
     * as false.
     */
    public static Place parse(String value) {
        String[] items = value.split("\\|");
        try {
            String name = items[0].trim();
            double lat = Double.parseDouble(items[1].trim());
            double lng = Double.parseDouble(items[2].trim());
            double alt = Double.parseDouble(items[3].trim());
            String subtitle = items[4].trim();
            boolean current = Boolean.parseBoolean(items[5].trim());
            GeoPoint coords = new GeoPoint(lat, lng, alt);
            return new Place(coords, name, subtitle, current);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String serialize(Place place) {
        // Pipes in the text fields are replaced by spaces so they cannot be mistaken for separators.
        return place.label.replace("|", " ") + "|"
                + place.coordinates.latitude + "|"
                + place.coordinates.longitude + "|"
                + place.coordinates.altitude + "|"
                + place.subtitle.replace("|", " ") + "|"
                + place.current;
    }

	/**
	 * Prefers the subtitle; otherwise returns the label up to its first comma, so "Halifax, NS"
	 * gives "Halifax". A label such as "," splits into no parts and is returned whole.
	 */
	public final String getDisplayName() {
		if (!subtitle.isEmpty()) {
			return subtitle;
		} else {
			String parts[] = label.split(",");
			if (parts.length > 0) {
				return parts[0].trim();
			} else {
				return label;
			}
		}
	}

    /**
     * Two places match when their labels are equal or their coordinates are equal; null never
     * matches.
     */
    public final boolean matches(Place other) {
        return ((other != null)
                && (label.equals(other.label) || other.coordinates.equals(coordinates)));
    }

    /**
     * True only when both the subtitle and the label are non-empty.
     */
    public final boolean hasName() {
        return !TextUtils.isEmpty(subtitle) && !TextUtils.isEmpty(label);
    }

    /**
     * Return a shallow copy.
     */
    public final Place copy() {
        // The copy shares the same coordinates object and keeps the saved flag.
        Place copy = new Place(coordinates, label, subtitle, current);
        if (saved) {
            copy.saved = true;
        }
        return copy;
    }

    @Override
    public final Object clone() {
        return copy();
    }
	
}
