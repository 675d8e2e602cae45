package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** One client of the stand-in server: who it is in the world, and the packets waiting for it. */
final class Session {

    private final ByteArrayOutputStream outbox = new ByteArrayOutputStream();
    private ByteArrayOutputStream packet;
    private short packetId;

    /** The account logged in on this connection, or null. */
    World.Account account;
    /** The role that entered the world, or null. */
    World.Role role;

    /** Starts one packet to the client; its fields follow, then {@link #end()}. */
    DataOutputStream begin(int id) {
        packet = new ByteArrayOutputStream();
        packetId = (short) id;
        return new DataOutputStream(packet);
    }

    /** Frames the packet begun last: [short length of id and body][short id][body]. */
    synchronized void end() {
        try {
            DataOutputStream out = new DataOutputStream(outbox);
            out.writeShort(packet.size() + 2);
            out.writeShort(packetId);
            packet.writeTo(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        packet = null;
    }

    /** The socket of a socket-transport client, to which pushed packets go at once; null over HTTP. */
    java.io.OutputStream socket;

    /** Sends what waits in the outbox down the socket, if there is one (packets pushed by others). */
    synchronized void flush() {
        try {
            if (socket != null && outbox.size() > 0) {
                socket.write(takeOutbox());
                socket.flush();
            }
        } catch (IOException e) {
            // the client went away; its connection thread ends it
        }
    }

    synchronized byte[] takeOutbox() {
        byte[] b = outbox.toByteArray();
        outbox.reset();
        return b;
    }
}
