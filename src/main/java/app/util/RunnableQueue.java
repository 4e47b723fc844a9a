/*
 * Subclasses decide when the first drain happens by calling requestDrain; from then on, each post
 * schedules its own drain on the handler's looper.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds posted runnables until the first drain request; after that every post triggers another drain
 * on the handler's looper.
 */
public abstract class RunnableQueue {
	private final Handler handler;
	private boolean pending = false;

	private final Handler.Callback callback = new Handler.Callback() {
		@Override public final boolean handleMessage(Message message) {
			List<Runnable> queue;
			// The runnables are copied and the set cleared under the lock, then run outside it; a
			// runnable that posts adds to the now empty set and schedules another drain.
			synchronized(RunnableQueue.this.queue) {
				queue = new ArrayList<>(RunnableQueue.this.queue);
				RunnableQueue.this.queue.clear();
			}
			for(Runnable runnable : queue)
				runnable.run();
			return true;
		}
	};
	/**
	 * A LinkedHashSet keeps post order, and the same instance posted twice before a drain runs
	 * once.
	 */
	final Set<Runnable> queue = new LinkedHashSet<>();

	private RunnableQueue(Looper looper) {
		handler = new Handler(looper, callback);
	}
	protected RunnableQueue() {
		// Binds to the creating thread's looper, so the queue must be built on a thread that has
		// one.
		this(Looper.myLooper());
	}

	protected final void requestDrain() {
		synchronized(queue) {
			pending = true;
			// Each request sends its own message; a drain that finds the set already emptied runs
			// nothing.
			handler.sendEmptyMessage(0);
		}
	}

	public final void post(Runnable runnable) {
		synchronized(queue) {
			queue.add(runnable);
			if(pending)
				requestDrain();
		}
	}
}
