/*
 * Stores the newest value and requests a drain on each set, so posted runnables can read it.
 */
package app.util;

public final class LatestValue<T> extends RunnableQueue {
	public T value = null;

	public final void setValue(T value) {
		this.value = value;
		requestDrain();
	}
}
