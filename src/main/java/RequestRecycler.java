public class RequestRecycler {

	// Releases a finished write request, so it holds no record bytes
	public static void recycle(FileRequest request) {
		request.data = null;
		request.store = null;
	}
}
