package weather.components.pair;

/**
 * A class to hold two related values.
 *
 */
public final class Pair {
    /**
     * Has no equals or hashCode, so two Pairs compare by identity.
     */
    public final int first, second;

    public Pair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
