package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A plain stand-in for the game's server, for running and testing the client on this machine.
 * It is not the game's server and does not try to be one: it listens on 127.0.0.1, reads the
 * packets the client sends ([short length][short id][body], length counting the id and body) and
 * answers from the small world in {@link World}. The same port serves the socket transport (packets
 * back to back both ways) and the HTTP transport (a POST carries the client's packets; the reply
 * body carries the answers and whatever the world pushed since the last request).
 */
public final class GameServer implements Runnable {

    public static final int DEFAULT_PORT = 6101;

    private final ServerSocket server;
    private final World world = new World();
    private final Map<String, Session> httpSessions = new HashMap<>();

    public GameServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        world.port = server.getLocalPort();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public World getWorld() {
        return world;
    }

    public static void main(String[] args) throws IOException {
        GameServer s = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in game server on 127.0.0.1:" + s.getPort());
        s.run();
    }

    /** Starts the accept loop on a daemon thread (for tests). */
    public GameServer start() {
        Thread t = new Thread(this, "stand-in server");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void close() throws IOException {
        server.close();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "stand-in connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] head = new byte[4];
            DataInputStream din = new DataInputStream(new java.io.BufferedInputStream(in));
            din.mark(8);
            din.readFully(head);
            din.reset();
            String start = new String(head, StandardCharsets.ISO_8859_1);
            if (start.equals("POST") || start.equals("GET ")) {
                serveHttp(din, out);
            } else {
                serveSocket(din, out);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void serveSocket(DataInputStream in, OutputStream out) throws IOException {
        Session session = new Session();
        session.socket = out;
        try {
            while (true) {
                byte[] body = readPacket(in);
                synchronized (world) {
                    world.handle(session, body);
                    session.flush();
                    for (Session p : world.players) {
                        p.flush();
                    }
                }
            }
        } finally { // however the connection ended
            synchronized (world) {
                world.leave(session);
                for (Session p : world.players) {
                    p.flush();
                }
            }
        }
    }

    /** One packet's id and body, without the length. */
    static byte[] readPacket(DataInputStream in) throws IOException {
        int length = in.readUnsignedShort();
        byte[] body = new byte[length];
        in.readFully(body);
        return body;
    }

    private void serveHttp(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            int contentLength = 0;
            String client = "";
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (name.equals("content-length")) {
                    contentLength = Integer.parseInt(value);
                } else if (name.equals("x-session-id")) {
                    client = value;
                }
            }
            byte[] body = new byte[contentLength];
            in.readFully(body);
            Session session;
            synchronized (httpSessions) {
                session = httpSessions.computeIfAbsent(client, k -> new Session());
            }
            DataInputStream packets = new DataInputStream(new java.io.ByteArrayInputStream(body));
            synchronized (world) {
                while (packets.available() >= 2) {
                    world.handle(session, readPacket(packets));
                }
                for (Session p : world.players) { // what this request pushed to socket players
                    p.flush();
                }
            }
            byte[] reply = session.takeOutbox();
            String header = "HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                    + reply.length + "\r\n\r\n";
            out.write(header.getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply);
            out.flush();
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
