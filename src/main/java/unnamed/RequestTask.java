/*
 * Sends one form-encoded POST holding the old and new data strings and stores the UTF-8 answer in
 * NetworkManager.response. run calls request repeatedly, raising the retry count kept in
 * NetworkManager before each try, and stops at the first try that reads the whole answer and gets
 * HTTP 200. While a try runs, its connection and input stream are handed to NetworkManager; both
 * are closed when the try ends.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The Runnable of NetworkManager.requestAsync: POSTs "data_o=<old>&data_n=<new>" to the URL and
 * puts the answer (UTF-8) in NetworkManager.response; a failed try is repeated until the shared
 * retry count reaches MAX_RETRIES. The connection waits at most timeout ms for the answer.
 */
final class RequestTask implements Runnable {

	static final int MAX_RETRIES = 3;

	/** The manager that started the request (requestAsync passes itself). */
	private final NetworkManager manager;
	private final int timeout;
	private final String url;
	private final String dataOld;
	private final String dataNew;

	RequestTask(NetworkManager manager, int timeout, String url, String dataOld, String dataNew) {
		this.manager = manager;
		this.timeout = timeout;
		this.url = url;
		this.dataOld = dataOld;
		this.dataNew = dataNew;
	}

	public void run() {
		// The count is shared and never reset here: from 0, tries run at counts 1, 2 and 3, but a
		// count already at 3 sends nothing.
		while (NetworkManager.getRetryCount() < MAX_RETRIES) {
			NetworkManager.setRetryCount(NetworkManager.getRetryCount() + 1);
			if (request()) {
				break;
			}
		}
	}

	private boolean request() {
		HttpConnection connection = null;
		DataInputStream in = null;
		try {
			// The body is built before opening so that Content-Length can give its byte length.
			byte[] body = new StringBuffer("data_o=").append(dataOld).append("&data_n=").append(dataNew).toString().getBytes("UTF-8");
			connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			NetworkManager.setHttpConnection(connection);
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", String.valueOf(body.length));
			OutputStream out = connection.openOutputStream();
			out.write(body);
			out.close();
			in = connection.openDataInputStream();
			NetworkManager.setInputStream(in);
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int count;
			// Timeout 5000 gives a deadline 5000 ms from now; it is checked only after each chunk
			// arrives, so a blocked read is not cut short.
			long deadline = System.currentTimeMillis() + timeout;
			while ((count = in.read(chunk)) != -1) {
				received.write(chunk, 0, count);
				if (timeout > 0 && System.currentTimeMillis() > deadline) {
					return false;
				}
			}
			// Set before the status is checked, so a non-200 answer still replaces response before
			// the next try.
			NetworkManager.response = new String(received.toByteArray(), "UTF-8");
			return connection.getResponseCode() == HttpConnection.HTTP_OK;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
