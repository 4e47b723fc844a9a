/*
 * Single-method interface that long-running work uses to poll for cancellation.
 */
package elrivik.util;

/**
 * Work that can be asked whether it has been cancelled.
 */
public interface Cancellable {
    boolean isCancelled();
}
