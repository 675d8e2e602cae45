/*
 * Keeps a single shared manager that owns the active Transport, builds outgoing packets in one
 * static buffer, and hands incoming packets to their handlers. A caller gets the stream from
 * beginPacket, writes the body, then calls flushBuffer or forceFlush, which pass the bytes to
 * DataStore. While paused, a flushed packet is set aside on the next beginPacket and sent ahead of
 * the current one later. connect selects and starts a transport, and processPending either
 * reconnects or reports a drop. The helper threads read and write the static URL, connection,
 * stream and response fields.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class NetworkManager {

	public long lastTimestamp = 0;
	public long retryTime = 0;
	public short timeoutMillis;
	
	/**
	 * Set back to 0 by every flush.
	 */
	public short pendingLength;
	public byte state;
	
	public boolean busy;
	
	private static NetworkManager instance;
	/**
	 * Static and shared by every packet, so only one packet can be built at a time; the
	 * constructor creates them and close drops them.
	 */
	private static ByteArrayOutputStream buffer;
	private static DataOutputStream output;
	/**
	 * True when a paused flushBuffer left bytes in buffer; the next beginPacket moves those bytes
	 * into held before resetting.
	 */
	private static boolean holding;
	/**
	 * Byte arrays saved while paused, in the order they were set aside; writeHeld sends them
	 * before the current buffer.
	 */
	private static final Vector held = new Vector();
	
	public Transport channel;
	public boolean sent;
	/**
	 * When true, flushBuffer keeps the data back instead of sending it; forceFlush ignores this
	 * flag.
	 */
	public boolean paused;
	public boolean ready;
	public boolean waiting = false;
	/**
	 * processPending acts only while this is true, and always clears it.
	 */
	public boolean pending = false;
	
	/**
	 * The transport kind last given to connect; readData passes it to DataStore.load.
	 */
	private byte type;
	
	
	private NetworkManager() {
		timeoutMillis = 6000;
		buffer = new ByteArrayOutputStream();
		output = new DataOutputStream(buffer);
	}

	public static NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	/**
	 * After this, beginPacket fails inside its try and returns null until getInstance builds a new
	 * instance and buffers.
	 */
	public final void close() {
		resetChannel(channel);
		buffer = null;
		output = null;
		holding = false;
		held.removeAllElements();
		instance = null;
	}
	
	

	/**
	 * Type 1 deactivates HttpChannel and selects ServerChannel, type 2 does the reverse, and type
	 * 3 selects SmsChannel without deactivating either. The address goes to the chosen channel's
	 * setUrl.
	 */
	public final void connect(byte type, String address) {
		
		DataStore.clear();
		
		if (channel != null) {
			channel = null;
		}
		
		Transport newChannel = null;
		
		switch(type) {
		case 1 :
			getInstance().resetChannel(HttpChannel.getInstance());
			
			newChannel = ServerChannel.getInstance();
			newChannel.setUrl(address);
			
			break;
		case 2 :
			getInstance().resetChannel(ServerChannel.getInstance());
			
			newChannel = HttpChannel.getInstance();
			newChannel.setUrl(address);
			
			break;
		case 3 :
			
			newChannel = SmsChannel.getInstance();
			newChannel.setUrl(address);
			
			break;
		}

		this.channel = newChannel;
		this.type = type;
		sent = false;
		// A channel that is still active keeps running with its new URL; only an inactive channel
		// is marked active and started.
		if (!this.channel.isActive()) {
			this.channel.setActive(true);
			this.channel.start();
		}
	}

	public final void readData() {
		try {
			// If load throws, data keeps its current value, which is null after pollPackets has
			// called clearData.
			data = DataStore.load(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void clearData() {
		data = null;
		loaded = false;
	}

	/**
	 * Only marks the transport inactive and clears the send flags; it does not call stop.
	 */
	public final void resetChannel(Transport channel) {
		channel.setActive(false);
		sent = false;
		busy = false;
	}

	/**
	 * Server mode 1 always shows the 1003 dialog. Otherwise, a missing or closed ActiveConnection
	 * shows 1005. A live connection sets the reconnect flag and shows 1004 only when its status is
	 * 4 or 9, so status 2, for example, shows no dialog.
	 */
	public final void handleDisconnect(Transport channel) {
		resetChannel(channel);
		GameMain.getInstance().setEnabled(false);
		if (GameConfig2.serverMode == 1) {
			ChatPanel.getInstance().setState((byte) 7);
			DialogManager.instance.show((byte) 7, "已从服务器断开(1003)", (byte) 2);
			return;
		}
		
		if(ActiveConnection.getInstance() == null || ActiveConnection.getInstance().closed) {
			ChatPanel.getInstance().setState((byte) 7);
			DialogManager.instance.show((byte) 7, "已从服务器断开(1005)", (byte) 2);
		} else {
			GameConfig2.reconnectFlag = 1;
			MessageManager.getInstance().active = false;
			
			if(ActiveConnection.getInstance() != null && (ActiveConnection.getInstance().status == 4 || ActiveConnection.getInstance().status == 9)) {
				ChatPanel.getInstance().setState((byte) 7);
				DialogManager.instance.show((byte) 7, "无法连接服务器(1004)", (byte) 2);
			}
		}
	}
	
	
	/**
	 * Keeps a packet held by a paused flush, resets the shared buffer and writes a zero short
	 * placeholder then the id, so every packet starts with four header bytes. Returns null if
	 * writing fails.
	 */
	public final static DataOutputStream beginPacket(short packID) {
		
		try
		{
			// A packet whose id equals GameConfig2.timedPacketId records its send time and sets
			// awaitingReply before the header is written.
			if(GameConfig2.timedPacketId == packID)
			{
				GameConfig2.requestTime = System.currentTimeMillis();
				GameConfig2.awaitingReply = true;
				new StringBuffer("S:").append(packID).append("=").append("SENDING...").toString();
			}	     		
			
			if (holding) {
				held.addElement(buffer.toByteArray());
				holding = false;
			}
			buffer.reset();
			output.writeShort(0);
			output.writeShort(packID);
			return output;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Order is kept across a pause. Packet A is flushed while paused, so holding is set;
	 * beginPacket for B moves A into held; the next unpaused flush sends A and then B.
	 */
	public final void flushBuffer() {
		if (paused) {
			holding = buffer.size() > 0;
			return;
		}
		try {
			buffer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeHeld();
		DataStore.write(buffer.toByteArray());
		buffer.reset();
		sent = true;
		pendingLength = 0;
	}

	public final void forceFlush() {
		try {
			buffer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeHeld();
		DataStore.write(buffer.toByteArray());
		buffer.reset();
		sent = true;
		pendingLength = 0;
	}


	
	/**
	 * Clearing the list and the flag after writing means each held packet is sent once.
	 */
	private static void writeHeld() {
		for (int i = 0; i < held.size(); i++) {
			DataStore.write((byte[]) held.elementAt(i));
		}
		held.removeAllElements();
		holding = false;
	}

	byte[] data;
	boolean loaded;
	

	private static HttpConnection httpConnection = null;
	private static DataInputStream inputStream = null;

	
	/**
	 * The thread rewrites this static url into its proxy form and stores the body in response.
	 */
	public static void fetchUrl(String url) {

		NetworkManager.url = url; 
		

		Thread t = new UrlFetchThread(url);
		
		t.start();
		
		
	}
	

	/**
	 * Unlike fetchUrl, the thread uses its own connection and stream, not the static fields.
	 */
	public static void fetchUserId(String url, boolean doLogin) {
		
		Thread t = new UserIdFetchThread(url, doLogin);
		
		t.start();

		

	}
	
	
	
	public static String response = null;

	public static String url = "";

	/**
	 * retryCount is reset here and shared with RequestTask through getRetryCount and
	 * setRetryCount.
	 */
	public final void requestAsync(String url, final String data_o,
			final String data_n, final int timeout) {

		retryCount = 0;
		
		new Thread(
				
				new RequestTask(this, timeout, url, data_o, data_n)

			 ).start();
		
		
		
	}

	private static int retryCount = 0;

	/**
	 * For source "a userId=42\rb", start "userId=" and end "\r", the result is "42". The search
	 * for end starts after start, so an earlier end is ignored. With no end the rest of source is
	 * returned, and with no start the result is null.
	 */
	public static String extractBetween(String source, String start, String end) {
		if (source == null || start == null || end == null) {
			return null;
		}
		
		int ss = source.indexOf(start);
		if (ss == -1) {
			return null;
		}
		int se = source.indexOf(end, ss + start.length());
		if (se == -1) {
			return source.substring(ss + start.length());
		}

		return source.substring(ss + start.length(), se);
	}

	public final void processPending() {
		// The current channel is stopped whether or not a disconnect is pending.
		channel.stop();
		if (pending) {
			resetChannel(channel);
			if (GameState.reconnectServer) {
				GameState.reconnectServer = false;
				waiting = false;
				getInstance().connect((byte) 1,
						new StringBuffer(String.valueOf(GameState.loginName)).append(GameState.loginPassword).toString());
				MessageManager.reset();
			} else if (GameState.reconnectHttp) {
				GameState.reconnectHttp = false;
				waiting = false;
				getInstance().connect((byte) 2,
						GameState.loginToken);
				MessageManager.reset();
			} else {
				handleDisconnect(channel);
			}
		}
		pending = false;
	}

	
	

	

	/**
	 * These accessors let UrlFetchThread keep its connection and stream in the static fields.
	 */
	static HttpConnection getHttpConnection() {
		return NetworkManager.httpConnection;
	}

	
	static DataInputStream getInputStream() {
		return NetworkManager.inputStream;
	}

	

	static void setHttpConnection(HttpConnection httpConnection) {
		NetworkManager.httpConnection = httpConnection;
	}

	
	static void setInputStream(DataInputStream inputStream) {
		NetworkManager.inputStream = inputStream;
	}


	
	
	static void setRetryCount(int retryCount) {
		NetworkManager.retryCount = retryCount;
	}

	
	static int getRetryCount() {
		return retryCount;
	}
	
	/** Most received packets handed on in one pollPackets call. */
	private static final int PACKETS_PER_POLL = 32;

	/**
	 * The top-level ids of PacketHandler.handle's switch; every other id belongs to
	 * PacketDispatcher.dispatchPacket (the two switches are halves of one, with no id in both).
	 */
	private static final short[] HANDLER_IDS = { 755, 756, 1033, 1040, 1041, 1042, 1049, 1056, 1057,
			1059, 3080, 3332, 3586, 3587, 3588, 3590, 3592, 3593, 3601, 3858, 5121, 6659, 6661, 6662,
			7446, 7449, 7456, 7457, 7458, 7459, 7460, 7461, 7462, 7463, 7464, 7475, 7476, 7577, 7682,
			10497, 10499, 10765, 10769, 10770, 10771, 10772, 11007, 11281, 11282, 11283, 11284, 11285,
			11298, 11552, 11557, 11570, 11571, 11572, 11573, 11574, 14850, 14851, 14852, 14854, 14856,
			14858, 14860, 14861, 14863, 14864, 14865, 14866, 14867, 14868, 14869, 14870, 14871, 14872,
			15105, 15106, 15109, 15110, 15112, 15124, 15366, 16657, 23042, 23318, 23825, 23826, 23827,
			23828, 23829, 24082, 24083, 24834 };

	/**
	 * Called by the game loop once per frame, on its thread. A channel drop reported by a
	 * transport thread goes to handleDisconnect; then each received packet (readData: id first,
	 * length stripped) goes to PacketHandler.handle or PacketDispatcher.dispatchPacket, whichever
	 * switch holds its id, and is cleared (clearData).
	 */
	public static void pollPackets() {
		NetworkManager manager = getInstance();
		Transport dropped = DataStore.dropped;
		if (dropped != null) {
			DataStore.dropped = null;
			manager.handleDisconnect(dropped);
		}
		for (int i = 0; i < PACKETS_PER_POLL; i++) {
			manager.readData();
			byte[] packet = manager.data;
			// Fewer than two bytes cannot hold an id, so polling stops for this frame and the
			// remaining packets wait for the next call.
			if (packet == null || packet.length < 2) {
				manager.clearData();
				return;
			}
			manager.loaded = true;
			// A request waits (setBusy) until the server answers: a packet in ends the wait, unless
			// its handler starts another.
			GameMain.getInstance().setBusy(false);
			// The id is read big-endian, so bytes 0x02 0xF3 give 755, which goes to PacketHandler.
			short packetId = (short) (((packet[0] & 0xFF) << 8) | (packet[1] & 0xFF));
			if (isHandlerId(packetId)) {
				PacketHandler.handle(packet);
			} else {
				PacketDispatcher.dispatchPacket(packet);
			}
			manager.clearData();
		}
	}

	/**
	 * A linear scan over the table, done once per received packet.
	 */
	private static boolean isHandlerId(short packetId) {
		for (int i = 0; i < HANDLER_IDS.length; i++) {
			if (HANDLER_IDS[i] == packetId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The MIDlet's app property key (a setting of the run, e.g. in the JAD), or fallback when it is
	 * not set.
	 */
	static String appProperty(String key, String fallback) {
		String value = null;
		if (game.CMidlet.getInstance() != null) {
			value = game.CMidlet.getInstance().getAppProperty(key);
		}
		// An empty property counts as unset.
		return value == null || value.length() == 0 ? fallback : value;
	}

	/** The CMWAP proxy host:port: app property "proxy", else the code's 10.0.0.172:80. */
	static String proxyAddress() {
		return appProperty("proxy", "10.0.0.172:80");
	}

	/** The login server: app property "login-server", else GameConfig2.loginServerAddress. */
	public static String loginServerAddress() {
		return appProperty("login-server", GameConfig2.loginServerAddress);
	}

	static {
		new Vector(1, 1);
	}

}
