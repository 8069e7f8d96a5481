import java.net.URL;

/**
 * One download: the queue's worker sets data, then done.
 */
public class DownloadTask {

	public final URL url;
	public volatile byte[] data;
	public volatile boolean done;

	public DownloadTask(URL url) {
		this.url = url;
	}
}
