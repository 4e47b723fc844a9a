/*
 * Tracks the given queues in one shared set, and a marker runnable posted to each queue removes
 * that queue.
 */
package app.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Drains once every given queue has drained.
 */
public final class CompletionGate extends RunnableQueue {
	/**
	 * The marker that empties the set requests this gate's drain; a repeated queue counts once,
	 * and a gate given no queues never drains.
	 */
	public CompletionGate(RunnableQueue... queueList) {
		final Set<RunnableQueue> remaining = new HashSet<>(Arrays.asList(queueList));
		for(int i = 0; i < queueList.length; i++) {
			final RunnableQueue rq = queueList[i];
			rq.post(new Runnable() {
				@Override public void run() {
					remaining.remove(rq);
					if(remaining.isEmpty())
						requestDrain();
				}
			});
		}
	}
}
