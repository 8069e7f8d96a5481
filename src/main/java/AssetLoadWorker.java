/*
 * Background worker that drains a shared deque of file requests, writing or reading each through
 * the request's store. Read results go to the completed queue, or back onto the request queue in
 * the tail-first variant. A counter guarded by workLock decides after each pass whether to keep
 * looping or to stop and wake any threads waiting on that lock.
 */
import java.util.concurrent.ConcurrentLinkedDeque;

public class AssetLoadWorker implements Runnable {

	/**
	 * Pending requests; this deque is also the monitor held while polling, requeueing and
	 * recycling.
	 */
	public final ConcurrentLinkedDeque<FileRequest> requestQueue = new ConcurrentLinkedDeque<>();
	/**
	 * Read requests whose data has been filled in, for consumers to collect.
	 */
	public final ConcurrentLinkedDeque<FileRequest> completedQueue = new ConcurrentLinkedDeque<>();
	public final Object workLock = new Object();
	/**
	 * Compared only after scaling by a constant; values above 1 keep the loop running.
	 */
	public int cycleCounter;

	public void run() {
		// Runs one drain loop; when it returns, the thread finishes.
		processFirstRequest();
	}

	public void processFirstRequest() {
		while (true) {
			FileRequest r;
			synchronized (requestQueue) {
				r = requestQueue.pollFirst();
			}
			if (r != null) {
				// Type 0 writes the request's data, type 1 reads it into the request
				if (0 == r.type * -1942326733) {
					r.store.writeGuarded((int) r.key, r.data,
							r.data.length, -1750864122);
					synchronized (requestQueue) {
						// The request goes back to the recycler, so it must not be used after
						// this.
						RequestRecycler.recycle(r);
					}
				} else if (-1942326733 * r.type == 1) {
					r.data = r.store.read((int) r.key, 1390783845);
					synchronized (completedQueue) {
						completedQueue.addLast(r);
					}
				}
				synchronized (workLock) {
					// Handling a request resets the counter to a fixed value; otherwise it is
					// zeroed, waiters are notified and the loop stops.
					if (-1282224505 * cycleCounter > 1) {
						cycleCounter = 1845651688;
						continue;
					} else {
						cycleCounter = 0;
						workLock.notifyAll();
					}
					return;
				}
			} else {
				// An empty queue waits 100 ms, then lowers the counter, so idle passes eventually
				// end the loop.
				Timing.sleep(100L);
				synchronized (workLock) {
					if (cycleCounter * -1282224505 > 1) {
						cycleCounter -= 876386103;
						continue;
					} else {
						cycleCounter = 0;
						workLock.notifyAll();
					}
					return;
				}
			}
		}
	}

	public void processLastRequest() {
		while (true) {
			FileRequest r;
			synchronized (requestQueue) {
				// Takes from the tail, so the newest requests are served first.
				r = requestQueue.pollLast();
			}
			if (r != null) {
				// Type 0 writes the request's data, type 1 reads it and requeues the request
				if (0 == r.type * -1942326733) {
					r.store.writeGuarded((int) r.key, r.data,
							r.data.length, -1750864122);
					synchronized (requestQueue) {
						RequestRecycler.recycle(r);
					}
				} else if (r.type * -1942326733 == 1) {
					r.data = r.store.read((int) r.key, 281798480);
					synchronized (requestQueue) {
						requestQueue.addFirst(r);
					}
				}
				synchronized (workLock) {
					if (-1282224505 * cycleCounter > 1) {
						cycleCounter = 1845651688;
						continue;
					} else {
						cycleCounter = 0;
						workLock.notifyAll();
					}
					return;
				}
			} else {
				Timing.sleep(100L);
				synchronized (workLock) {
					if (cycleCounter * -1282224505 > 1) {
						cycleCounter -= 876386103;
						continue;
					} else {
						cycleCounter = 0;
						workLock.notifyAll();
					}
					return;
				}
			}
		}
	}
}
