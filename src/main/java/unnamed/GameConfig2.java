package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Holds process-wide settings and lookup tables as mutable statics; every reader sees one shared
 * copy, so a write anywhere changes it for all.
 */
public final class GameConfig2 {

    public static String appName = "SampleApp";
    public static String baseUrl = "http://game.example";
    public static int channelType = 2;
    public static String channelName = "partner";
    public static String loginServerAddress = "203.0.113.10:6101/xj_login/xj_login";
    public static boolean debugMode = false;
    public static long startTime = 0L;
    public static long lastUpdateTime = 0L;
    public static boolean readyFlag = false;
    public static boolean busyFlag = false;
    private static boolean defaultEnabled = true;
    public static boolean waitingFlag = false;
    /**
     * These three copy defaultEnabled once, when the class initializes; a later change to
     * defaultEnabled does not reach them.
     */
    public static boolean primaryEnabled = defaultEnabled;
    public static boolean secondaryEnabled = defaultEnabled;
    public static boolean tertiaryEnabled = defaultEnabled;
    public static byte[] defaultLevels = { 10, 10, 10 };
    public static boolean pendingFlag = false;
    public static boolean blockedFlag = false;
    /**
     * Every row holds the same pair, so any of the four indices gives the same result.
     */
    public static short[][] pairTable = { {2035, 1025}, {2035, 1025}, {2035, 1025}, {2035, 1025} };
    public static short[][] altPairTable = {
        {2501, 2501}, {2601, 2601}, {2908, 2901}, {2703, 2701}, {2801, 2801}
    };

    static {
        // The array is local to the static block and is dropped when the block ends, so no static
        // state changes here.
        short[] arr = { (short)352, (short)1025 };
    }

    public static boolean showFlag = true;
    public static boolean hiddenFlag = false;

    public static String versionText;
    /**
     * Read once at class load; the property can be absent, so this may be null and callers must
     * allow for that.
     */
    public static final String platform = System.getProperty("microedition.platform");
    public static int counter = 0;

    /**
     * Copies baseUrl's value at class load, so a later write to baseUrl leaves serverUrl
     * unchanged.
     */
    public static String serverUrl = baseUrl;
    public static String[] stringList;
    public static short[] shortList;
    public static boolean[] boolList;
    public static byte[] byteList;
    public static String[] textList;
    public static byte[] codeList;
    public static byte currentMode;
    public static byte previousMode;
    public static short currentValue;
    public static byte stateCode;
    public static byte subState;

    public static byte fontPixelSize = 8;

    public static short rangeStart;
    public static short rangeEnd;
    public static short rangeStep;

    public static final byte[] levelBytes = {
        13, 6, 2
    };

    public static final int[] colorTable = { 11443328, 5050112 };

    public static String clientVersion = "2.0.0";
    public static int versionCode = 105;
    public static byte stepCount = 3;

    public static int totalValue = 0;
    public static short selectedId = 0;
    public static byte selectedSlot = 0;
    public static short regionId;
    public static short sceneX;
    public static short sceneY;
    public static byte facing;
    public static byte layer;
    public static short messageId = 0;

    /**
     * Indexed by position, so reordering entries changes what each index maps to; several names
     * repeat on purpose to share a slot.
     */
    public static final String[] weaponTypeNames = {
        "naked", "hair", "equip", "naked", "weapon", "pet", "equipeffect", "equipeffect",
        "weaponattack", "weaponeffect", "skill", "skill", "naked", "naked", "naked"
    };

    public static final String[] bugCategoryNames = {
        "Bug问题", "充值/消费问题", "账号角色问题", "数据物品异常", "其它问题和建议", "游戏操作建议"
    };

    public static final String[] armorTypeNames = {
        "布甲", "轻甲", "重甲", "戒指", "项链", "腰带"
    };

    public static final String[] itemQualityNames = {
        "破损", "普通", "优秀", "精良", "史诗", "传说"
    };

    /**
     * Positions line up with rankNames, so both arrays must keep the same length and order.
     */
    public static final int[] rankColors = { 6579300, 0, 644364, 218621, 16581629, 16711692 };
    public static final int[] altRankColors = { 0, 6579300 };

    public static final String[] rankNames = { "", "普通", "精英", "英雄", "王者", "神灵" };

    public static final String[] weaponNames = { "匕首", "锤", "杖", "弓", "剑" };

    public static final String[] equipSlotNames = {
        "帽子", "衣服", "手套", "靴子", "武器", "项链", "腰带", "戒指", "手镯", "战斗宠物", "坐骑宠物"
    };

    public static final String[] guildTitleNames = {
        "私", "世", "区", "队", "帮", "系统", "系统", "系统", "队系", "公系", "族", "GM"
    };

    /**
     * Thirteen entries against twelve in guildTitleNames; an index past 11 only resolves here.
     */
    public static final int[] nameColors = {
        15073518, 16742400, 0, 827371, 5883392, 16711680, 16711680, 16711680, 16711680, 16711680,
        11272192, 15073518, 16711680
    };

    public static final byte[][] equipGroups = {
        {1}, {2}, {6}, {3, 4, 5, 7, 8, 9, 10, 11}
    };

    public static short scrollX = 0;
    public static short scrollY = 0;

    public static boolean dragging = false;
    public static boolean scrolling = false;
    public static int[] values;

    public static byte focusIndex = 0;
    /**
     * Font.getFont(0, 0, 8) is FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL; the metrics below depend on
     * this font.
     */
    public static final Font defaultFont = Font.getFont(0, 0, 8);
    /**
     * The cast to byte wraps any height above 127 to a negative value.
     */
    public static final byte fontHeight = (byte) defaultFont.getHeight();
    /**
     * Measured on one CJK character, so it stands for the width of one full-width glyph in this
     * font.
     */
    public static final byte chineseCharWidth = (byte) defaultFont.stringWidth("聊");
    public static byte lineGap = 6;
    public static byte lineHeight = 23;

    public static short viewX;
    public static short viewY;
    public static short viewWidth;
    public static short viewHeight;

    public static int screenX;
    public static int screenY;
    public static short screenWidth;
    public static short screenHeight;

    public static long sendTime;
    public static long receiveTime;
    public static boolean timedOut;
    public static long pingTime;

    /**
     * Starts with room for 10 and grows by 10 at a time, avoiding a doubling on small devices.
     */
    public static Vector mapObjects = new Vector(10, 10);
    public static String mapLoadingText = "地图信息获取中...";

    /**
     * The response code is the request code plus one: 0x2D01 and 0x2D02.
     */
    public static short requestCode = (short)0x2D01;
    public static short responseCode = (short)0x2D02;

    public static boolean requestPending = false;
    public static int requestIndex = -1;
    public static Hashtable requestTable = null;

    public static int intervalMillis = 1000;
    public static int pollStep = 50;
    public static long lastPollTime;
    public static int pollCount = 0;
    /**
     * At 40000 ms against 1000 ms per interval, 40 intervals pass before this limit is reached.
     */
    public static int timeoutMillis = 40000;

    // ---- Screen metrics and shared layout values read by the panels ----
    /** The same font and metrics under the names some screens use. */
    public static final Font font = defaultFont;
    public static final Font FONT = defaultFont;
    public static final byte FONT_HEIGHT = fontHeight;
    public static final Font smallFont = defaultFont;
    /** Width of one full-width character, used as a text margin. */
    public static final int fontWidth = chineseCharWidth;
    /** Inner margin of text dialogs, in pixels. */
    public static int padding = 8;
    /** Dialog widths in 16-pixel tiles: the usual width and the widest one. */
    public static int dialogColumns = 10;
    public static int maxDialogColumns = 14;
    /** Text rows shown at once by the text window and the colour palette. */
    public static int visibleRows = 8;
    public static byte menuRows = 6;
    public static byte menuLines = 6;
    public static byte defaultRows = 8;
    public static int maxLines = 8;
    public static int listHeight = 200;
    public static short listTop;
    public static int titleHeight = 20;
    public static int softKeyHeight = 20;
    public static int bubbleX = 10;
    public static int bubbleY = 40;
    public static int bubbleWidth = 220;
    public static int bubbleHeight = 60;
    public static int menuX = 0;
    public static int menuY = 0;
    public static int bottomBar = 30;
    public static int bottomBarHeight = 30;
    public static int bottomBarInset = 0;
    public static int skillBarBottom = 30;
    public static int skillBarHeight = 26;
    /** Taps above this line fall on the map rather than the bottom panel. */
    public static int mapAreaBottom = 260;
    public static int panelBottom = 290;
    public static short panelHeight = 20;
    public static byte panelMargin = 30;
    public static int rowGap = 2;
    public static int lineSpacing = 14;
    /** Bag grid: 8 columns of 24-pixel cells. */
    public static int gridColumns = 8;
    public static int slotColumns = 8;
    public static int gridSize = 8;
    public static int columnMargin = 4;
    public static int sideInset = 4;
    public static int avatarWidth = 48;
    public static int iconSize = 26;
    /** Frames of the map panels; one per WorldMap.panels image, as {x, y, width, height}. */
    public static int[][] panelRects = new int[0][];

    // ---- Colours and label sets ----
    /** Item quality and rarity colours line up with rankColors; index 1 is drawn white. */
    public static final int[] qualityColors = rankColors;
    public static final int[] rarityColors = rankColors;
    /** Chat channel tags and colours, by channel number. */
    public static final String[] channelNames = guildTitleNames;
    public static final int[] channelColors = nameColors;
    /** Colour codes of marked-up text; [0] is the default colour. */
    public static int[] colors = { 0, 16711680, 644364, 218621, 16581629, 16750848, 16777215 };
    public static int[] defaultColors = { 16777215 };
    public static int[] grayColors = { 8421504 };
    public static int[] textColors = { 16777215 };
    public static int[] defaultValues = { 16776960 };
    public static String[] backLabel = { "返回" };
    public static String MAP_MENU_TITLE = "地图";
    /** Item type names, by the type index that item records carry. */
    public static String[] itemTypeNames = { "其他", "武器", "防具", "饰品", "药品", "材料", "任务", "宠物" };
    public static String[] serverStatusLabels;
    public static Hashtable hashtable;

    // ---- Login, servers and session ----
    public static String version = clientVersion;
    public static int channelId = channelType;
    public static int subChannelId;
    public static String homepageUrl = baseUrl;
    public static String downloadUrl;
    public static String splashName = "splash";
    public static String splashGroup = "logo";
    public static int accountId;
    public static int sessionId;
    /** 1 once the player has logged in. */
    public static int loginState;
    public static int gameState;
    public static int connectionMode;
    public static int layoutMode;
    public static int mode;
    /** 1 makes a disconnect final. */
    public static int serverMode;
    /** Set to 1 on a disconnect that may be recovered. */
    public static int reconnectFlag;
    /** The server list of packet 735, in display order; the last used server first. */
    public static String[] serverNames = new String[0];
    public static short[] serverIds = new short[0];
    public static boolean[] serverFlags = new boolean[0];
    public static byte[] serverStates = new byte[0];
    /** The same lists as serverFlags and serverStates, under the names the server list screen reads. */
    public static boolean[] serverOpen = serverFlags;
    public static byte[] serverStatus = serverStates;
    /** Addresses of the listed servers; null entries connect to the login server's host. */
    public static String[] serverAddresses = new String[0];
    public static String currentServer;
    /** [0] row and [1] scroll offset of the last chosen server. */
    public static byte[] lastServerSelection;

    // ---- Round-trip timing and the network test ----
    /** When the packet with this id is sent, requestTime is taken; its reply logs the delay. */
    public static int timedPacketId;
    public static long requestTime;
    public static long replyTime;
    public static boolean awaitingReply;
    public static String requestLabel = "";
    public static Vector latencyLog = new Vector();
    public static int lastPacketId;
    public static boolean waitingAck;
    public static long lastAckTime;
    public static long requestStartTime;
    public static String lastRequestTag = "";
    public static boolean pingTesting;
    public static int pingCount;
    public static int pingSent;
    public static int pingReceived;
    public static long pingTotalDelay;
    public static Hashtable pingResults = new Hashtable();
    /** Number of pings in one test, sent one per tickIntervalMs. */
    public static int maxTicks = 10;
    public static int tickIntervalMs = intervalMillis;

    // ---- Game state shared across screens ----
    /** Current shop or prompt mode: 10 buyback, 21-25 shop categories, 2 and 3 purchases. */
    public static byte shopMode;
    public static int points;
    public static int loadFlags;
    public static String mapTip;
    public static String mapText;
    public static boolean clothesAsync;
    public static boolean effectsAsync;
    public static boolean weaponAsync;
    public static short copyRows;
    public static short copyCols;
    public static short copyMode;
    public static int[] activeSkillValues;
    public static boolean pathRedirected;
    public static boolean showRedirect;
    public static boolean dialogOpen;
    public static int autoCount;
    public static boolean autoEnabled;
    public static int autoTarget = -1;
    public static Hashtable autoTargets = new Hashtable();
    public static long autoTime;
    public static int viewMode;
    public static final byte maxHistory = 20;
    public static final int maxChatHistory = maxHistory;
}
