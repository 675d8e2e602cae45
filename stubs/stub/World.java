package stub;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The small world of the stand-in server: accounts and their roles, one map with a few NPCs and
 * monsters, and the players in it. {@link #handle} reads one request (the layouts of the client's
 * request table in MessageManager) and writes the replies that the client's readers read
 * (PacketDispatcher, PacketHandler, PacketReaders, Actor.readData). Resource ids stay within
 * those that src/main/resources ships (1 and 2 of each numeric folder).
 */
public final class World {

    static final class Account {
        final int id;
        final String name;
        String password;
        String phone = "";
        /** Roles by slot 0..2. */
        final Map<Integer, Role> roles = new LinkedHashMap<>();

        Account(int id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }
    }

    static final class Role {
        final int id;
        final String name;
        final byte camp, profession, gender;
        short level = 1;
        byte tileX = 5, tileY = 5, direction = 2;
        int hp = 100, maxHp = 100, mp = 50, maxMp = 50;

        Role(int id, String name, byte camp, byte profession, byte gender) {
            this.id = id;
            this.name = name;
            this.camp = camp;
            this.profession = profession;
            this.gender = gender;
        }
    }

    /** The one open server of the server list. */
    static final short SERVER_ID = 1;
    static final String SERVER_NAME = "Stand-in";
    static final short MAP_ID = 1;
    static final int MAP_COLS = 20, MAP_ROWS = 20;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Session> players = new ArrayList<>();
    private int nextAccountId = 1;
    private int nextRoleId = 1000;
    /** Where the client is sent by 751; the server that owns this world sets it. */
    String host = "127.0.0.1";
    int port = GameServer.DEFAULT_PORT;

    public Account addAccount(String name, String password) {
        Account a = new Account(nextAccountId++, name, password);
        accounts.put(name, a);
        return a;
    }

    /** One packet from the client: its short id, then its body. */
    void handle(Session s, byte[] packet) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
        int id = in.readShort();
        switch (id) {
            case 667: { // quick start: a new account with a made-up name
                in.readUTF();
                in.readInt();
                in.readUTF();
                String name = "guest" + nextAccountId;
                String password = Integer.toString(100000 + nextAccountId * 7919 % 900000);
                addAccount(name, password);
                DataOutputStream out = s.begin(783);
                out.writeUTF(name);
                out.writeUTF(password);
                out.writeUTF("Account " + name + ", password " + password);
                s.end();
                break;
            }
            case 735: { // b kind (1 login, 2 register), U account, U password, U extra
                byte kind = in.readByte();
                String name = in.readUTF();
                String password = in.readUTF();
                String extra = in.readUTF();
                Account a = accounts.get(name);
                if (kind == 2) {
                    if (a != null) {
                        message(s, "Account already exists");
                        break;
                    }
                    a = addAccount(name, password);
                    a.phone = extra;
                } else if (a == null || !a.password.equals(password)) {
                    message(s, "Wrong account or password");
                    break;
                }
                s.account = a;
                DataOutputStream out = s.begin(735);
                out.writeInt(a.id);
                out.writeUTF("t" + a.id);
                out.writeByte(1);
                out.writeByte(1); // order
                out.writeShort(SERVER_ID);
                out.writeUTF(SERVER_NAME);
                out.writeByte(1); // open
                out.writeByte(1); // status
                s.end();
                break;
            }
            case 736: { // b kind (1 bind phone, 2 recover, 3 change), U account, U password, U third
                byte kind = in.readByte();
                Account a = accounts.get(in.readUTF());
                String password = in.readUTF();
                String third = in.readUTF();
                if (a == null || (kind != 2 && !a.password.equals(password))) {
                    message(s, "Wrong account or password");
                } else if (kind == 1) {
                    a.phone = third;
                    message(s, "Phone bound");
                } else if (kind == 2) {
                    message(s, a.phone.equals(third) || third.isEmpty() ? "Password: " + a.password : "Phone does not match");
                } else {
                    a.password = third;
                    message(s, "Password changed");
                }
                break;
            }
            case 784: {
                DataOutputStream out = s.begin(784);
                out.writeByte(1);
                out.writeShort(1);
                out.writeUTF("Welcome to the stand-in server.");
                s.end();
                break;
            }
            case 750: { // U server: the account's roles on it
                in.readUTF();
                if (s.account == null) {
                    break;
                }
                DataOutputStream out = s.begin(750);
                out.writeShort(0);
                out.writeByte(s.account.roles.size());
                for (Integer slot : s.account.roles.keySet()) {
                    out.writeByte(slot);
                }
                for (Role r : s.account.roles.values()) {
                    writeRole(out, r);
                }
                s.end();
                break;
            }
            case 738: { // areas and zones of the role screens: none
                DataOutputStream out = s.begin(738);
                out.writeShort(0);
                out.writeShort(0);
                s.end();
                break;
            }
            case 753: { // U name, b camp, b profession, b gender, b slot
                String name = in.readUTF();
                byte camp = in.readByte();
                byte profession = in.readByte();
                byte gender = in.readByte();
                byte slot = in.readByte();
                if (s.account == null) {
                    break;
                }
                if (s.account.roles.containsKey((int) slot) || roleNamed(name) != null) {
                    message(s, "Name taken or slot in use");
                    break;
                }
                Role r = new Role(nextRoleId++, name, camp, profession, gender);
                s.account.roles.put((int) slot, r);
                DataOutputStream out = s.begin(753);
                out.writeByte(slot);
                writeRole(out, r);
                s.end();
                break;
            }
            case 611: { // i roleId
                int roleId = in.readInt();
                if (s.account != null && s.account.roles.values().removeIf(r -> r.id == roleId)) {
                    DataOutputStream out = s.begin(752);
                    out.writeInt(roleId);
                    s.end();
                }
                break;
            }
            case 751: { // i roleId: the game server is this one
                int roleId = in.readInt();
                if (s.account == null) {
                    break;
                }
                for (Role r : s.account.roles.values()) {
                    if (r.id == roleId) {
                        s.role = r;
                    }
                }
                if (s.role == null) {
                    break;
                }
                DataOutputStream out = s.begin(751);
                out.writeInt(s.role.id);
                out.writeUTF("http://" + host + ":" + port);
                out.writeUTF("/game");
                out.writeUTF("socket://" + host + ":" + port);
                s.end();
                break;
            }
            case 780: { // i sessionId: a new connection of an entering role
                int sessionId = in.readInt();
                if (s.role == null) {
                    attach(s, sessionId);
                }
                DataOutputStream out = s.begin(780);
                out.writeUTF("");
                out.writeByte(1);
                out.writeUTF("Tip: the map is small.");
                s.end();
                break;
            }
            case 10753: { // ready to load: the scene, its players and the hero
                if (s.role == null) {
                    break;
                }
                s.begin(10753);
                s.end();
                writeMap(s);
                DataOutputStream out = s.begin(10755);
                List<Session> others = new ArrayList<>();
                for (Session p : players) {
                    if (p != s) {
                        others.add(p);
                    }
                }
                out.writeByte(others.size());
                for (Session p : others) {
                    writePlayer(out, p.role);
                }
                s.end();
                out = s.begin(1029);
                writePlayer(out, s.role);
                s.end();
                if (!players.contains(s)) {
                    players.add(s);
                }
                break;
            }
            case 7681: { // b channel, U name, U text: said to everyone in the world
                byte channel = in.readByte();
                String to = in.readUTF();
                String text = in.readUTF();
                String from = s.role == null ? "" : s.role.name;
                for (Session p : players) {
                    if (channel == 1 && p.role != null && !p.role.name.equals(to) && p != s) {
                        continue;
                    }
                    DataOutputStream out = p.begin(7681);
                    out.writeByte(channel);
                    out.writeUTF(from);
                    out.writeUTF(text);
                    p.end();
                }
                break;
            }
            default:
                break;
        }
    }

    /** A game connection names the session id that 751 gave; it takes over that role. */
    private void attach(Session s, int roleId) {
        for (Account a : accounts.values()) {
            for (Role r : a.roles.values()) {
                if (r.id == roleId) {
                    s.account = a;
                    s.role = r;
                }
            }
        }
    }

    void leave(Session s) {
        players.remove(s);
    }

    private Role roleNamed(String name) {
        for (Account a : accounts.values()) {
            for (Role r : a.roles.values()) {
                if (r.name.equals(name)) {
                    return r;
                }
            }
        }
        return null;
    }

    private static void message(Session s, String text) throws IOException {
        DataOutputStream out = s.begin(736);
        out.writeUTF(text);
        s.end();
    }

    /** 750/753 role: int id, UTF name, byte profession, byte gender, byte body, short level, look. */
    private static void writeRole(DataOutputStream out, Role r) throws IOException {
        out.writeInt(r.id);
        out.writeUTF(r.name);
        out.writeByte(r.profession);
        out.writeByte(r.gender);
        out.writeByte(r.gender);
        out.writeShort(r.level);
        writeLook(out, r);
    }

    /** Actor.readData: byte body, short clothes image, short clothes animation, short weapon
     * type, short weapon image, short weapon animation. */
    private static void writeLook(DataOutputStream out, Role r) throws IOException {
        out.writeByte(r.gender);
        out.writeShort(1);
        out.writeShort(1);
        out.writeShort(r.profession);
        out.writeShort(1);
        out.writeShort(1);
    }

    /** The player block of PacketReaders.readActor. */
    private static void writePlayer(DataOutputStream out, Role r) throws IOException {
        out.writeInt(r.id);
        out.writeUTF(r.name);
        out.writeByte(r.profession);
        out.writeByte(r.gender);
        out.writeByte(r.camp);
        out.writeShort(r.level);
        writeLook(out, r);
        out.writeByte(r.tileX);
        out.writeByte(r.tileY);
        out.writeByte(r.direction);
        out.writeInt(r.hp);
        out.writeInt(r.maxHp);
        out.writeInt(r.mp);
        out.writeInt(r.maxMp);
    }

    /** 10754: the one map, grass (tile set cells 0..3) with a wall of blocked tiles. */
    private static void writeMap(Session s) throws IOException {
        DataOutputStream out = s.begin(10754);
        out.writeShort(MAP_ID);
        out.writeUTF("Meadow");
        out.writeByte(0);
        out.writeByte(MAP_COLS);
        out.writeByte(MAP_ROWS);
        out.writeUTF("tiles");
        for (int row = 0; row < MAP_ROWS; row++) {
            for (int col = 0; col < MAP_COLS; col++) {
                out.writeByte((row * 7 + col * 3) % 4);
            }
        }
        out.writeShort(MAP_ROWS - 4);
        for (int row = 2; row < MAP_ROWS - 2; row++) {
            out.writeByte(12);
            out.writeByte(row);
        }
        out.writeByte(0);
        s.end();
    }
}
