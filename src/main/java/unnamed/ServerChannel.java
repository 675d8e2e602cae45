package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Transport type 1, the HTTP channel (packet 751 hands it httpHost + httpPath; the name is the
 * code's own). Its thread POSTs the queued packets, back to back, as the request body to the URL
 * and queues the packets of the response body (zero or more, back to back, each
 * [short length][short id][body]). With nothing to send it polls with an empty POST every
 * POLL_MILLIS so that server pushes arrive. Each request carries DataStore.sessionId in the
 * X-Session-Id header; with ProxyState on it goes through the proxy like UrlFetchThread.
 */
public final class ServerChannel extends ThreadChannel {

	static final byte TYPE = 1;
	static final int POLL_MILLIS = 1000;

	private static ServerChannel instance;

	private ServerChannel() {
	}

	public static ServerChannel getInstance() {
		if (instance == null) {
			instance = new ServerChannel();
		}
		return instance;
	}

	/** The client is connected: the channel the network manager uses now (this one or another) is active. */
	public boolean isOpen() {
		Transport current = NetworkManager.getInstance().channel;
		return current != null && current.isActive();
	}

	void loop(int startedGeneration) {
		ActiveConnection state = ActiveConnection.begin();
		// Starting at 0 makes the first pass send at once, whether or not a packet is queued.
		long lastExchange = 0;
		while (running(startedGeneration)) {
			byte[] body = DataStore.takeOutgoing();
			// With no packet queued, the thread wakes every 50 ms to look at the queue. It sends
			// an empty poll only once POLL_MILLIS (1000 ms) have passed since the last request. A
			// queued packet never waits for the interval.
			if (body == null && System.currentTimeMillis() - lastExchange < POLL_MILLIS) {
				pause(50);
				continue;
			}
			// Stamped before the request, so the interval counts from its start, not from its
			// answer.
			lastExchange = System.currentTimeMillis();
			try {
				// Any answer but 200, or any I/O error, ends this thread after fail. The status
				// tells the two cases apart.
				if (!exchange(body == null ? new byte[0] : body, startedGeneration)) {
					state.status = ActiveConnection.HTTP_ERROR;
					fail(startedGeneration);
					return;
				}
				state.status = ActiveConnection.OPEN;
			} catch (IOException e) {
				e.printStackTrace();
				state.status = ActiveConnection.CONNECT_FAILED;
				fail(startedGeneration);
				return;
			}
		}
	}

	/** One POST; false when the server answers with a code other than 200. */
	private boolean exchange(byte[] body, int startedGeneration) throws IOException {
		String target;
		synchronized (this) {
			target = url;
		}
		if (target.indexOf("://") == -1) {
			target = new StringBuffer("http://").append(target).toString();
		}
		String host = null;
		if (ProxyState.getInstance().proxyEnabled) {
			// http://host:port/path -> http://proxy/path with the host in X-Online-Host
			host = target.substring(target.indexOf("://") + 3);
			String path = "/";
			int slash = host.indexOf('/');
			if (slash != -1) {
				path = host.substring(slash);
				host = host.substring(0, slash);
			}
			target = new StringBuffer("http://").append(NetworkManager.proxyAddress()).append(path).toString();
		}
		HttpConnection connection = (HttpConnection) Connector.open(target);
		try {
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setRequestProperty("Content-Length", String.valueOf(body.length));
			connection.setRequestProperty("X-Session-Id", String.valueOf(DataStore.sessionId));
			if (host != null) {
				connection.setRequestProperty("X-Online-Host", host);
			}
			OutputStream out = connection.openOutputStream();
			out.write(body);
			out.close();
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int count;
			while ((count = in.read(chunk)) != -1) {
				received.write(chunk, 0, count);
			}
			in.close();
			// A response that arrives after this generation was stopped is read to the end but not
			// queued.
			if (running(startedGeneration)) {
				split(received.toByteArray());
			}
			return true;
		} finally {
			connection.close();
		}
	}

	/** Queues each [short length][id + body] of the response; a cut-off tail is dropped. */
	private static void split(byte[] data) {
		int offset = 0;
		while (offset + 2 <= data.length) {
			// Unsigned big-endian 16 bits: bytes 0x01 0x02 give 258.
			int length = ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
			// The length covers id and body but not itself, so a length under 2 cannot hold the
			// id. Parsing stops at the first such entry, or at one that runs past the end, and the
			// rest of the response is dropped.
			if (length < 2 || offset + 2 + length > data.length) {
				return;
			}
			byte[] packet = new byte[length];
			System.arraycopy(data, offset + 2, packet, 0, length);
			DataStore.received(TYPE, packet);
			offset += 2 + length;
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
