/*
 * A single daemon worker thread takes download tasks from a FIFO queue in order, fetches each
 * URL's body, stores it on the task and marks the task done. The three enqueue methods and
 * shutdown wake the worker through this object's monitor, and the worker waits on it while the
 * queue is empty. Callers keep the returned task and check its done flag to learn that the fetch
 * has ended.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayDeque;
import java.util.Queue;

public class DownloadQueue implements Runnable {

	/**
	 * Guarded by this object's monitor: every poll and add happens inside synchronized(this).
	 */
	Queue<DownloadTask> pending = new ArrayDeque<>();
	/**
	 * Volatile because shutdown writes it outside any lock and the worker reads it at the top of
	 * each loop.
	 */
	volatile boolean stopped;
	Thread workerThread;

	// Starts the worker thread that drains the queue until shutdown
	public DownloadQueue() {
		workerThread = new Thread(this);
		workerThread.setDaemon(true);
		workerThread.start();
	}

	public void run() {
		runDownloads();
	}

	public void runDownloads() {
		try {
			// The flag is checked only between tasks, so a download in progress runs to completion
			// before the loop exits.
			while (!stopped) {
				DownloadTask downloadTask;
				synchronized(this) {
					try {
						downloadTask = pending.poll();
						if (null == downloadTask) {
							// Waiting releases the monitor until an enqueue or shutdown calls
							// notify. The continue then re-checks stopped and polls again, which
							// also covers spurious wakeups.
							wait();
							continue;
						}
					} catch (Throwable e) {
						throw new IllegalMonitorStateException();
					}
				}

				DataInputStream dataIn = null;
				URLConnection urlCon = downloadTask.url.openConnection();
				// Zero means no limit for either the connect or the read timeout.
				urlCon.setConnectTimeout(0);
				urlCon.setReadTimeout(0);
				urlCon.setUseCaches(false);
				urlCon.setRequestProperty("Connection", "close");

				// Returns -1 when the length is unknown. The body is then not read, so data stays
				// unset but done is still set.
				int size = urlCon.getContentLength();
				try {
					if (size >= 0) {
						dataIn = new DataInputStream(urlCon.getInputStream());
						downloadTask.data = readBody(dataIn, size);
					}
				} catch (IOException e) {
					// A failed or cut-short body leaves data unset; the stream and connection are
					// still closed below and the loop goes on to the next task.
				}
				// Set whatever the outcome, after data has been assigned.
				downloadTask.done = true;

				if (dataIn != null) {
					dataIn.close();
				}
				if (null != urlCon && (urlCon instanceof HttpURLConnection)) {
					((HttpURLConnection)urlCon).disconnect();
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void shutdown() {
		try {
			// Setting the flag before notify ensures that the woken worker sees it and leaves the
			// loop.
			stopped = true;
			synchronized(this) {
				try {
					notify();
				} catch (Throwable e) {
					throw new IllegalMonitorStateException();
				}
			}
			// Blocks until the worker finishes any download it has in progress.
			workerThread.join();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public DownloadTask enqueueRequest(URL downloadUrl, int downloadfile) {
		// The task is returned at once, before the worker has touched it.
		DownloadTask downloadTask = new DownloadTask(downloadUrl);
		synchronized(this) {
			try {
				pending.add(downloadTask);
				notify();
			} catch (Throwable e) {
				throw new IllegalMonitorStateException();
			}
		}
		return downloadTask;
	}

	public DownloadTask enqueueUrl(URL downloadUrl) {
		DownloadTask downloadTask = new DownloadTask(downloadUrl);
		synchronized(this) {
			try {
				pending.add(downloadTask);
				notify();
			} catch (Throwable e) {
				throw new IllegalMonitorStateException();
			}
		}
		return downloadTask;
	}

	public DownloadTask queueUrl(URL downloadUrl) {
		DownloadTask downloadTask = new DownloadTask(downloadUrl);
		synchronized(this) {
			try {
				pending.add(downloadTask);
				notify();
			} catch (Throwable e) {
				throw new IllegalMonitorStateException();
			}
		}
		return downloadTask;
	}

	public void runDownloadsWithTimeout() {
		try {
			while (!stopped) {
				DownloadTask downloadTask;
				synchronized(this) {
					try {
						downloadTask = pending.poll();
						if (null == downloadTask) {
							wait();
							continue;
						}
					} catch (Throwable e) {
						throw new IllegalMonitorStateException();
					}
				}

				DataInputStream dataIn = null;
				URLConnection urlCon = downloadTask.url.openConnection();
				// Each timeout is 5000 milliseconds, and a read that runs past it throws an
				// IOException.
				urlCon.setConnectTimeout(5000);
				urlCon.setReadTimeout(5000);
				urlCon.setUseCaches(false);
				urlCon.setRequestProperty("Connection", "close");

				int size = urlCon.getContentLength();
				try {
					if (size >= 0) {
						dataIn = new DataInputStream(urlCon.getInputStream());
						downloadTask.data = readBody(dataIn, size);
					}
				} catch (IOException e) {
					// Data stays unset, as in runDownloads.
				}
				downloadTask.done = true;

				if (dataIn != null) {
					dataIn.close();
				}
				if (null != urlCon && (urlCon instanceof HttpURLConnection)) {
					((HttpURLConnection)urlCon).disconnect();
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Reads exactly size bytes, growing the buffer only as data arrives.
	private static byte[] readBody(DataInputStream in, int size) throws IOException {
		// For example, size 20000 starts with capacity 8192 and reads chunks of 8192, 8192 and
		// 3616 bytes. Size 0 skips the loop and returns an empty array.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 8192));
		byte[] buffer = new byte[8192];
		int remaining = size;
		while (remaining > 0) {
			int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n < 0) {
				// A stream that ends early becomes an IOException, which the callers catch,
				// leaving data unset.
				throw new EOFException();
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so callers need no throws clause,
		// and the erased cast rethrows the original object unchanged.
		throw (T) thrown;
	}

}
