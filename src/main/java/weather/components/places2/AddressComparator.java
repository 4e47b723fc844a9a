/*
 * Orders places by display name for the saved-places list, using case-sensitive String.compareTo,
 * so "Zurich" sorts before "berlin".
 */
package weather.components.places2;

import java.util.Comparator;

import weather.components.places.Place;

final class AddressComparator implements Comparator {
	@Override
	public final int compare(Object lhs, Object rhs) {
		Place left = (Place) lhs;
		Place right = (Place) rhs;

		return left.getDisplayName().compareTo(right.getDisplayName());
	}
}
