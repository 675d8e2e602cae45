package unnamed;

import java.util.Vector;

/**
 * Packet queues between the game and the current transport. Wire format on both sides: every
 * packet is [short length][short id][body], big-endian, where length counts the bytes after the
 * length short (2 + body length). Outgoing packets wait here until the channel thread sends them;
 * received packets (length stripped, so id first) wait until the game loop loads them.
 */
public final class DataStore {

	/** Session id given by the server (750, 751, 10753); sent by the HTTP channel with each post. */
	public static int sessionId;

	/** Packets built by NetworkManager, length filled, not yet sent. */
	private static final Vector outgoing = new Vector();

	/** Received packets as {Byte type, byte[] id + body}. */
	private static final Vector incoming = new Vector();

	/** Set by a channel thread when its connection drops; the game loop reports it. */
	static Transport dropped;

	private DataStore() {
	}

	/**
	 * Fills the length short that beginPacket left as 0 and queues the packet for the current
	 * channel.
	 */
	public static void write(byte[] packet) {
		// Anything shorter than the 4-byte header is dropped without being queued.
		if (packet == null || packet.length < 4) {
			return;
		}
		// The length counts the bytes after the length short: a 10-byte packet gets 8, written
		// big-endian as 0, 8. Only the low 16 bits fit.
		int length = packet.length - 2;
		packet[0] = (byte) (length >> 8);
		packet[1] = (byte) length;
		synchronized (outgoing) {
			outgoing.addElement(packet);
		}
	}

	/**
	 * Hands over one received packet of the given channel type, id first, or null when none is
	 * waiting.
	 */
	public static byte[] load(byte type) {
		synchronized (incoming) {
			// Oldest first; packets of other channel types stay queued in their order.
			for (int i = 0; i < incoming.size(); i++) {
				Object[] entry = (Object[]) incoming.elementAt(i);
				if (((Byte) entry[0]).byteValue() == type) {
					incoming.removeElementAt(i);
					return (byte[]) entry[1];
				}
			}
		}
		return null;
	}

	/** Empties both queues and forgets a pending drop (every connect starts clean). */
	public static void clear() {
		synchronized (outgoing) {
			outgoing.removeAllElements();
		}
		synchronized (incoming) {
			incoming.removeAllElements();
		}
		dropped = null;
	}

	/** Channel side: queues one received packet (id + body) under the channel's type. */
	static void received(byte type, byte[] packet) {
		synchronized (incoming) {
			incoming.addElement(new Object[] { new Byte(type), packet });
		}
	}

	/** Channel side: takes all packets waiting to be sent, joined back to back, or null. */
	static byte[] takeOutgoing() {
		synchronized (outgoing) {
			if (outgoing.isEmpty()) {
				return null;
			}
			// The total is summed first so every packet is copied once into one array, in queue
			// order. The queue empties under the same lock, so nothing added meanwhile is lost.
			int total = 0;
			for (int i = 0; i < outgoing.size(); i++) {
				total += ((byte[]) outgoing.elementAt(i)).length;
			}
			byte[] joined = new byte[total];
			int offset = 0;
			for (int i = 0; i < outgoing.size(); i++) {
				byte[] packet = (byte[]) outgoing.elementAt(i);
				System.arraycopy(packet, 0, joined, offset, packet.length);
				offset += packet.length;
			}
			outgoing.removeAllElements();
			return joined;
		}
	}

	/** Channel side: reports a dropped connection to the game loop (NetworkManager.pollPackets). */
	static void drop(Transport channel) {
		dropped = channel;
	}
}
