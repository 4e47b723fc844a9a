/*
 * Null-tolerant cancellation check that short-circuits, so a null Cancellable is never
 * dereferenced.
 */
package elrivik.util;

public final class Cancellations {
    private Cancellations() {
    }

    /**
     * A null cancellable is never cancelled.
     */
    public static boolean isCancelled(Cancellable cancellable) {
        return cancellable != null && cancellable.isCancelled();
    }
}
