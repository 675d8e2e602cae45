/*
 * Downloads one file over HTTP on its own thread and keeps it in a record store. If the stored
 * copy already has the wanted version, it skips the download. The constructor starts the thread,
 * so run() begins once the object exists. run() reads the stored version, downloads the file, puts
 * the version in front of the bytes and writes them as the store's first record.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One file of the resource download list (packet 782): starts itself, GETs baseUrl + fileUrl and
 * keeps the bytes in the record store named fileName as one record {int version, file bytes},
 * replacing an older version. A file already stored with this version is not fetched again.
 */
final class DownloadTask extends Thread {

	private final String fileName;
	private final String fileUrl;
	private final String baseUrl;
	private final int version;

	DownloadTask(String fileName, String fileUrl, String baseUrl, int version) {
		this.fileName = fileName;
		this.fileUrl = fileUrl;
		this.baseUrl = baseUrl;
		this.version = version;
		// start() comes last so that run() sees all four fields already set.
		start();
	}

	public void run() {
		// A missing store or unreadable record gives -1, so any other version forces the download.
		if (storedVersion() == version) {
			return;
		}
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(new StringBuffer(String.valueOf(baseUrl)).append(fileUrl).toString());
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				return;
			}
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(record);
			// The version fills the record's first four bytes, big-endian, and storedVersion()
			// reads it back from there.
			out.writeInt(version);
			byte[] chunk = new byte[1024];
			int count;
			while ((count = in.read(chunk)) != -1) {
				out.write(chunk, 0, count);
			}
			in.close();
			store(record.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private int storedVersion() {
		javax.microedition.rms.RecordStore store = null;
		try {
			store = javax.microedition.rms.RecordStore.openRecordStore(fileName, false);
			byte[] record = store.getRecord(1);
			// Rebuilds the big-endian int that writeInt wrote; for example, bytes 00 00 01 02 give
			// 258.
			return ((record[0] & 0xFF) << 24) | ((record[1] & 0xFF) << 16) | ((record[2] & 0xFF) << 8) | (record[3] & 0xFF);
		} catch (Exception e) {
			return -1;
		} finally {
			close(store);
		}
	}

	private void store(byte[] record) throws Exception {
		javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(fileName, true);
		try {
			// addRecord gives id 1 to a new store's first record, so later versions overwrite that
			// same record.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, record, 0, record.length);
			} else {
				store.addRecord(record, 0, record.length);
			}
		} finally {
			close(store);
		}
	}

	private static void close(javax.microedition.rms.RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
