/**
 * One queued cache request: type 0 writes data under key, type 1 reads the record into data.
 */
public class FileRequest {

	public int type;
	public CacheWriter store;
	public long key;
	public byte[] data;

	public FileRequest(int type, CacheWriter store, long key, byte[] data) {
		this.type = type * -1018308357;
		this.store = store;
		this.key = key;
		this.data = data;
	}
}
