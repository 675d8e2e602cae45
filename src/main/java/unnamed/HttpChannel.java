package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Transport type 2, the socket channel (packet 751 hands it socketUrl; the name is the code's
 * own). Packets go back to back in both directions, each [short length][short id][body]. Its
 * thread opens the socket, writes the queued packets and reopens when setUrl names another
 * address (the login server's connection is moved to the game server this way); a reader thread
 * per connection queues what arrives. An address without a scheme ("host:port", any path after it
 * dropped) gets "socket://".
 */
public final class HttpChannel extends ThreadChannel {

	static final byte TYPE = 2;

	private static HttpChannel instance;

	private HttpChannel() {
	}

	public static HttpChannel getInstance() {
		if (instance == null) {
			instance = new HttpChannel();
		}
		return instance;
	}

	void loop(int startedGeneration) {
		StreamConnection connection = null;
		OutputStream out = null;
		Reader reader = null;
		String connectedUrl = null;
		try {
			while (running(startedGeneration)) {
				byte[] data = null;
				String target;
				synchronized (this) {
					target = url;
					// The url is read and the queue taken under one lock. A packet is only taken
					// off the queue while its target is the open connection; after setUrl it waits
					// until the new connection is open.
					if (target.equals(connectedUrl)) {
						data = DataStore.takeOutgoing();
					}
				}
				if (!target.equals(connectedUrl)) {
					if (connection != null) {
						// stopped is set before the streams close, so the old reader takes its
						// failed read as the end rather than as a channel failure.
						reader.stopped = true;
						close(out, reader.in);
						close(connection);
						connection = null;
					}
					ActiveConnection state = ActiveConnection.begin();
					try {
						String address = target;
						if (address.indexOf("://") == -1) {
							// host:port, any path after it (as in a login-server address) dropped
							address = new StringBuffer("socket://").append(address.indexOf('/') == -1 ? address : address.substring(0, address.indexOf('/'))).toString();
						}
						// The third argument asks Connector for timeout exceptions.
						connection = (StreamConnection) Connector.open(address, Connector.READ_WRITE, true);
						out = connection.openOutputStream();
						reader = new Reader(connection.openDataInputStream(), state, startedGeneration);
					} catch (IOException e) {
						e.printStackTrace();
						state.status = ActiveConnection.CONNECT_FAILED;
						// A failed connect ends this loop after fail(); there is no retry here.
						fail(startedGeneration);
						return;
					}
					state.status = ActiveConnection.OPEN;
					connectedUrl = target;
					// continue runs the running and url checks again before anything is written,
					// so a setUrl made while connecting reconnects at once.
					new Thread(reader).start();
					continue;
				}
				if (data == null) {
					// Nothing is queued, so the queue is polled again every 20 ms.
					pause(20);
					continue;
				}
				try {
					out.write(data);
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
					fail(startedGeneration);
					return;
				}
			}
		} finally {
			// Closing the input stream also ends a reader blocked in a read. Because stopped is
			// set first, that reader does not report a failure.
			if (reader != null) {
				reader.stopped = true;
			}
			close(out, reader != null ? reader.in : null);
			close(connection);
		}
	}

	private static void close(OutputStream out, DataInputStream in) {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
		}
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
	}

	private static void close(StreamConnection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (IOException e) {
			}
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/** Reads the packets of one connection until it ends or is replaced. */
	private final class Reader implements Runnable {
		final DataInputStream in;
		final ActiveConnection state;
		final int startedGeneration;
		volatile boolean stopped;

		Reader(DataInputStream in, ActiveConnection state, int startedGeneration) {
			this.in = in;
			this.state = state;
			this.startedGeneration = startedGeneration;
		}

		public void run() {
			try {
				while (!stopped) {
					// The 16-bit length counts the bytes after it, at most 65535, and the id and
					// body are passed on together. An EOF in the middle of a packet is handled
					// like a close by the server.
					int length = in.readUnsignedShort();
					byte[] packet = new byte[length];
					in.readFully(packet);
					// A packet whose read finished after its connection was replaced is dropped
					// and not delivered.
					if (stopped) {
						return;
					}
					DataStore.received(TYPE, packet);
				}
			} catch (EOFException e) {
				// the server closed the connection
				if (!stopped) {
					// closed marks a close by the server, as against a read error.
					state.closed = true;
					fail(startedGeneration);
				}
			} catch (IOException e) {
				if (!stopped) {
					e.printStackTrace();
					fail(startedGeneration);
				}
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
