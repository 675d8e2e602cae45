package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The settings kept on the device between runs, each group in its own record store: the saved
 * login ("login"), the device id ("device"), the last server, role slot, login server and
 * connection type ("server"), the ten options ("options", stored 1-based: 1 on, 2 off), the quick
 * phrases ("phrases") and the point-shop pages (the store named by selectChannel). Also holds the
 * session switches read by the map and chat code.
 */
public final class Settings {

    private static final String LOGIN = "login";
    private static final String DEVICE = "device";
    private static final String SERVER = "server";
    private static final String OPTIONS = "options";
    private static final String PHRASES = "phrases";

    // ---- saved login ----
    public static String savedUserName;
    public static String savedPassword;
    public static boolean savedAutoLogin;
    /** Whether the password is kept; true until the player turns it off. */
    public static boolean rememberPassword = true;
    public static String deviceId;

    // ---- servers ----
    /** Id of the last game server chosen, -1 for none; packet 735 lists it first. */
    public static short lastServerId = -1;
    /** Role slot (0-2) entered last. */
    public static byte selectedServer;
    public static boolean useHttp;
    /** Login server given by packet 756; null until then. */
    public static String serverAddress;
    public static String serverPort;
    /** Port used when 756 gives none. */
    public static String port = "";

    // ---- the ten options, as the settings page names its rows (applyLayout) ----
    public static boolean soundOn = true;
    public static boolean musicOn = true;
    public static boolean vibrationOn = true;
    public static boolean showNames = true;
    public static boolean showEffects = true;
    public static boolean hideChat = true;
    public static int frameSkip = 1;
    public static int textSpeed;
    public static int brightness = 4;
    /** 自动选择 (the options' last row), under the name the world screen reads too: it picks the nearest target itself. */
    public static boolean autoPickup;
    public static boolean autoTarget;

    /** Quick phrases: label at 2i, text at 2i + 1, at most five pairs; null when none. */
    public static String[] phrases;

    // ---- session switches ----
    public static int graphicsLevel = 1;
    public static boolean autoMove;
    public static boolean tapCancelsAuto = true;
    public static boolean showAllPlayers = true;
    public static boolean panelVisible;
    public static byte viewMode;
    /** The chat lines shown (GameScreen.minLevel); taken only when 2 to 6. */
    public static byte level = 4;
    /** Label mode that is not drawn: 玩家信息's 无显示. */
    public static byte noLabelMode = 5;
    public static boolean business;
    public static boolean skipWelcome;
    public static boolean cacheEnabled = true;
    public static boolean acceptTrade = true;
    public static boolean acceptTeam = true;
    public static boolean worldChatOn = true;
    /** 种族聊天 and 区域聊天, which 7683 sends as its race and area fields. */
    public static boolean teamChatOn = true;
    public static boolean guildChatOn = true;
    public static boolean privateChatOn = true;

    // ---- hotbar slots (read through GameConfig.settings) ----
    public static int slotX0;
    public static int slotY0;
    public static int slotX1;
    public static int slotY1;
    public static int slotX2;
    public static int slotY2;
    public static Hashtable slotItems;

    /** Store that saveShopData writes to. */
    private static String channel = "XJMALL";

    /**
     * Null when the store has no data; every caller then leaves its fields as they were.
     */
    private static DataInputStream open(String store) {
        byte[] data = RecordStore.read(store);
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }

    private static void put(String store, ByteArrayOutputStream bytes) {
        RecordStore.write(store, bytes.toByteArray());
    }

    // ---- login ----

    public static void loadCredentials() {
        DataInputStream in = open(LOGIN);
        // Cleared first, so with no record there is no login. A record cut short keeps what was
        // read before the break, e.g. a name with a null password, and rememberPassword keeps its
        // old value.
        savedUserName = null;
        savedPassword = null;
        savedAutoLogin = false;
        if (in != null) {
            try {
                savedUserName = in.readUTF();
                savedPassword = in.readUTF();
                savedAutoLogin = in.readBoolean();
                rememberPassword = in.readBoolean();
            } catch (Exception e) {
            }
        }
    }

    private static void saveCredentials() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // A null name or password is stored as "", so after loading it comes back as "" rather
            // than null.
            out.writeUTF(savedUserName == null ? "" : savedUserName);
            out.writeUTF(savedPassword == null ? "" : savedPassword);
            out.writeBoolean(savedAutoLogin);
            out.writeBoolean(rememberPassword);
            put(LOGIN, bytes);
        } catch (Exception e) {
        }
    }

    /** Keeps the account; the password only when rememberPassword is set. */
    public static void saveLogin(String userName, String password, boolean autoLogin) {
        savedUserName = userName;
        savedPassword = rememberPassword ? password : "";
        savedAutoLogin = autoLogin;
        saveCredentials();
    }

    public static void setSavePassword(boolean remember) {
        rememberPassword = remember;
    }

    public static void setAutoLogin(boolean autoLogin) {
        savedAutoLogin = autoLogin;
        // With no user name in memory the choice is kept in memory only.
        if (savedUserName != null) {
            saveCredentials();
        }
    }

    /** Forgets the loaded login in memory; the stored one is read again by loadCredentials. */
    public static void clearCredentials() {
        // The user name stays, and nothing is written to the store.
        savedPassword = null;
        savedAutoLogin = false;
    }

    // ---- device and servers ----

    public static void loadDeviceId() {
        DataInputStream in = open(DEVICE);
        deviceId = null;
        if (in != null) {
            try {
                deviceId = in.readUTF();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The first identity given is kept as the device id; once there is one, an identity is the
     * chosen game server, kept as the last server.
     */
    public static void setIdentity(String identity) {
        // When no id was loaded, this call decides the device id. Every later call is a server id:
        // "12" becomes 12, and text that is not a short becomes -1.
        if (deviceId == null) {
            deviceId = identity;
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                new DataOutputStream(bytes).writeUTF(identity);
                put(DEVICE, bytes);
            } catch (Exception e) {
            }
        } else {
            try {
                lastServerId = Short.parseShort(identity);
            } catch (Exception e) {
                lastServerId = -1;
            }
            // Rewrites the whole server record, not only the id.
            saveServer();
        }
    }

    private static void saveServer() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Layout: short lastServerId, byte slot, boolean useHttp, UTF address, UTF port.
            // readLastServer reads in this order, so both must change together.
            out.writeShort(lastServerId);
            out.writeByte(selectedServer);
            out.writeBoolean(useHttp);
            out.writeUTF(serverAddress == null ? "" : serverAddress);
            out.writeUTF(serverPort == null ? "" : serverPort);
            put(SERVER, bytes);
        } catch (Exception e) {
        }
    }

    public static void readLastServer() {
        DataInputStream in = open(SERVER);
        if (in != null) {
            try {
                lastServerId = in.readShort();
                selectedServer = in.readByte();
                useHttp = in.readBoolean();
                String address = in.readUTF();
                String addressPort = in.readUTF();
                // An empty address means none was saved, so serverAddress and serverPort keep
                // their values.
                if (address.length() > 0) {
                    serverAddress = address;
                    serverPort = addressPort;
                }
            } catch (Exception e) {
            }
        }
    }

    /** Keeps the connection type chosen on role select, read back with the server settings (10753). */
    public static void saveConnectionType() {
        saveServer();
    }

    /** Keeps the role slot entered. */
    public static void selectServer(byte slot) {
        selectedServer = slot;
        saveServer();
    }

    /** Keeps the login server of packet 756; an empty port falls back to defaultPort. */
    public static void saveServerInfo(String address, String addressPort, String defaultPort) {
        serverAddress = address;
        // A null or empty port takes defaultPort.
        serverPort = addressPort == null || addressPort.length() == 0 ? defaultPort : addressPort;
        saveServer();
    }

    // ---- options and phrases ----

    /** Reads everything but the login: servers, options and phrases. */
    public static void loadDefaults() {
        readLastServer();
        DataInputStream in = open(OPTIONS);
        if (in != null) {
            try {
                // Exactly ten bytes, each 1-based (1 on, 2 off), made 0-based here. A record
                // shorter than ten bytes applies no option.
                byte[] block = new byte[10];
                in.readFully(block);
                takeChoices(block[0] - 1, block[1] - 1, block[2] - 1, block[3] - 1, block[4] - 1, block[5] - 1,
                        block[6] - 1, block[7] - 1, block[8] - 1, block[9] - 1);
            } catch (Exception e) {
            }
        }
        in = open(PHRASES);
        if (in != null) {
            try {
                // The count is a signed byte; the strings alternate label and text.
                String[] loaded = new String[in.readByte()];
                for (int i = 0; i < loaded.length; i++) {
                    loaded[i] = in.readUTF();
                }
                // A saved empty list reads back as null, the same as having no record.
                phrases = loaded.length == 0 ? null : loaded;
            } catch (Exception e) {
            }
        }
    }

    /** Clears the switches that last one session. */
    public static void resetFlags() {
        skipWelcome = false;
        business = false;
        autoMove = false;
    }

    /** Takes the ten option choices (0-based, 0 = the first option) and saves them. */
    public static void applyLayout(byte sound, byte music, byte vibration, byte names, byte effects,
            byte chat, byte frames, byte speed, byte light, byte pickup) {
        takeChoices(sound, music, vibration, names, effects, chat, frames, speed, light, pickup);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Stored 1-based: choice 0 is written as 1 and choice 1 as 2; loadDefaults takes 1 off.
        byte[] block = {
            (byte) (sound + 1), (byte) (music + 1), (byte) (vibration + 1), (byte) (names + 1),
            (byte) (effects + 1), (byte) (chat + 1), (byte) (frames + 1), (byte) (speed + 1),
            (byte) (light + 1), (byte) (pickup + 1)
        };
        bytes.write(block, 0, block.length);
        put(OPTIONS, bytes);
    }

    /**
     * The ten option choices (0-based), as saved and as the page's 确定 gives them. The page
     * (CharacterScreen 60) reads its rows back under the first names; the code using them reads
     * 世界, 种族, 区域 and 私人聊天 (the chat filter, 7683), 天气效果 (10772), 屏蔽玩家 (showAllPlayers:
     * every player shown while it is off), 显示效果 (普通 0, 豪华 1), 玩家信息 (the labels' mode,
     * 5 无显示) and 聊天行数 (2, 4 or 6 lines) under the second.
     */
    private static void takeChoices(int sound, int music, int vibration, int names, int effects,
            int chat, int frames, int speed, int light, int pickup) {
        // Each row sets two or more names from one choice, with choice 0 meaning on.
        soundOn = worldChatOn = sound == 0;
        musicOn = teamChatOn = music == 0;
        vibrationOn = guildChatOn = vibration == 0;
        showNames = privateChatOn = names == 0;
        showEffects = cacheEnabled = effects == 0;
        // The only inverted row: choice 0 turns these three off, and any other choice turns them
        // on.
        hideChat = showAllPlayers = GameMain.showAllTeams = chat != 0;
        // Taken as a number, not a switch: choice 1 gives graphicsLevel and frameSkip 1.
        graphicsLevel = frameSkip = frames;
        GameMain.touchKey = (byte) (textSpeed = speed);
        // Stored as given: choice 4 gives level 4 and brightness 4.
        level = (byte) (brightness = light);
        autoTarget = autoPickup = pickup == 0;
        ChatPanel.applySettings(); // 显示效果 switches the world's highlight, on 确定 and at start
    }

    /** Saves the quick phrases. */
    public static void applySlots() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // With no phrases a count of 0 is stored, which loadDefaults turns back into null.
            int count = phrases == null ? 0 : phrases.length;
            out.writeByte(count);
            for (int i = 0; i < count; i++) {
                // A null entry is kept as "" so label and text keep their positions.
                out.writeUTF(phrases[i] == null ? "" : phrases[i]);
            }
            put(PHRASES, bytes);
        } catch (Exception e) {
        }
    }

    // ---- point-shop pages ----

    public static void selectChannel(String store) {
        channel = store;
    }

    /** Keeps the shop's version, title and page list; the pages' items are in stores by page name. */
    public static void saveShopData(short type, String title, String[] names, byte[] levels, Vector categories) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(type);
            out.writeUTF(title == null ? "" : title);
            // levels needs an entry for every name, and each category is a String[] whose first
            // two strings are stored. Both counts are written as single bytes.
            out.writeByte(names.length);
            for (int i = 0; i < names.length; i++) {
                out.writeUTF(names[i]);
                out.writeByte(levels[i]);
            }
            int count = categories == null ? 0 : categories.size();
            out.writeByte(count);
            for (int i = 0; i < count; i++) {
                String[] category = (String[]) categories.elementAt(i);
                out.writeUTF(category[0]);
                out.writeUTF(category[1]);
            }
            // Written to the store selectChannel named last. loadRecords reads the same store, so
            // the channel must be chosen before either call.
            put(channel, bytes);
        } catch (Exception e) {
        }
    }

    /** On entering the game: the options, phrases and the saved shop pages list. */
    public static void loadRecords() {
        // Runs loadDefaults again, so the server, options and phrases are reread too.
        loadDefaults();
        DataInputStream in = open(channel);
        if (in != null) {
            try {
                short type = in.readShort();
                String title = in.readUTF();
                String[] names = new String[in.readByte()];
                byte[] levels = new byte[names.length];
                for (int i = 0; i < names.length; i++) {
                    names[i] = in.readUTF();
                    levels[i] = in.readByte();
                }
                Vector categories = new Vector(1, 1);
                int count = in.readByte();
                for (int i = 0; i < count; i++) {
                    String[] category = new String[2];
                    category[0] = in.readUTF();
                    category[1] = in.readUTF();
                    categories.addElement(category);
                }
                // GameContext is filled only once the whole record has been read, so a cut-off
                // record leaves the earlier shop data in place.
                GameContext.shopType = type;
                GameContext.shopTitle = title;
                GameContext.shopNames = names;
                GameContext.shopLevels = levels;
                GameContext.shopCategories = categories;
            } catch (Exception e) {
            }
        }
    }
}
