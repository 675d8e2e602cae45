package unnamed;

/**
 * State of the connection that the current channel opened last; null until a channel has tried
 * to connect. NetworkManager.handleDisconnect reads it: closed means the server ended the
 * connection (a final drop), status 4 or 9 means the server could not be reached.
 */
public final class ActiveConnection {

	static final byte CONNECTING = 1;
	static final byte OPEN = 2;
	/** Connection or request could not be opened. */
	static final byte CONNECT_FAILED = 4;
	/** The HTTP server answered with a code other than 200. */
	static final byte HTTP_ERROR = 9;

	private static ActiveConnection instance;

	public boolean closed;
	public byte status;

	private ActiveConnection() {
		// A new attempt starts as CONNECTING with closed false.
		status = CONNECTING;
	}

	public static ActiveConnection getInstance() {
		// Null until a channel first calls begin.
		return instance;
	}

	/** Called by a channel as it starts connecting; replaces the previous connection's state. */
	static ActiveConnection begin() {
		// Each call replaces the shared instance, so readers only ever see the latest attempt.
		instance = new ActiveConnection();
		return instance;
	}
}
