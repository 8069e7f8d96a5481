public class Timing {

	// An interrupt ends the sleep early and leaves the thread's interrupt flag set
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
