/*
 * Gives each item a fixed priority and a shared comparator to sort items by it.
 */
package weather.forecast;

import java.util.Comparator;

public abstract class PrioritizedItem {
    /**
     * Compares by declaration order, so Urgent sorts first and Low last, and equal priorities
     * compare as 0.
     */
    public static final Comparator<PrioritizedItem> PRIORITY_ORDER = new Comparator<PrioritizedItem>() {
        @Override
        public int compare(PrioritizedItem item1, PrioritizedItem item2) {
            return Integer.compare(item1.priority.ordinal(), item2.priority.ordinal());
        }
    };
    public final Priority priority;

    public PrioritizedItem(Priority priority) {
        this.priority = priority;
    }

    public enum Priority {
        Urgent,
        Important,
        Normal,
        Low
    }
}
