/*
 * Immutable pair of two possibly null values with value-based equals and hashCode.
 */
package app.util;

public final class Pair<X, Y> {
    public final X first;
    public final Y second;

    public Pair(X first, Y second) {
        this.first = first;
        this.second = second;
    }
	
	private static boolean safeEquals(Object a, Object b) {
		// True when both are null or when they are equal by equals.
		return (a != null && b != null && a.equals(b)) || a == b;
	}
	
	@Override
	public final boolean equals(Object obj) {
		if(obj instanceof Pair<?, ?>) {
			Pair<?, ?> s = (Pair<?, ?>) obj;
			return safeEquals(first, s.first) && safeEquals(second, s.second);
        } else
			return super.equals(obj);
	}
	@Override
	public final int hashCode() {
		int hash = 17;
		// A pair of two nulls hashes to (13*17)*23 = 5083.
		hash = 13 * hash + (first != null ? first.hashCode() : 0);
		hash = 23 * hash + (second != null ? second.hashCode() : 0);
		return hash;
	}
}
