package unnamed;

/**
 * STAND-IN. Transport type 3, the SMS billing path (移动短信充值). The client has no SMS code
 * (no javax.wireless.messaging), so this stand-in sends nothing and answers unpaid: start()
 * records the attempt and paid stays false. No present code connects with type 3.
 */
public final class SmsChannel implements Transport {

	private static SmsChannel instance;

	/** SMS address set by connect(3, address); never used to send. */
	private String url;
	private boolean active;

	/** The billing answer: always unpaid. */
	public boolean paid;

	private SmsChannel() {
	}

	/**
	 * One channel for the whole program, created on first use.
	 */
	public static SmsChannel getInstance() {
		if (instance == null) {
			instance = new SmsChannel();
		}
		return instance;
	}

	/** Sends nothing; the purchase stays unpaid. */
	public void start() {
		// Every attempt leaves paid false, so a caller reading paid after start() always sees
		// unpaid.
		paid = false;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void stop() {
		// Only the flag is cleared; there is no thread or connection to close.
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
