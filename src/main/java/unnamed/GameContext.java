package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Holds nearly all per-screen and per-session state; static fields are shared by every instance,
 * while instance fields are reset only by building a new object.
 */
public final class GameContext {

    private static GameContext instance;
    public static int[][] instanceArray;
    public short posX;
    public short posY;
    public short clipX;
    public short clipY;
    public short clipW;
    public short clipH;
    public Vector itemList;
    public Vector skillList;
    public boolean isActive;
    public byte kind;
    public byte level;
    public boolean isVisible;
    public byte frameW;
    public byte frameH;
    public byte padX;
    public byte padY;
    public byte marginX;
    public byte marginY;
    public byte marginY2;
    public byte[] rawBytes;
    public byte kindByte;
    public byte stateByte;
    public Hashtable nameTable;
    public Hashtable iconTable;
    public Hashtable levelTable;
    public Hashtable descriptionTable;
    public Hashtable propertyTable;
    public Hashtable skillTable;
    public Hashtable valueTable;
    public Hashtable stateTable;
    public Hashtable effectTable;
    public Vector pendingList;
    /**
     * Shared two-byte scratch buffers; callers that use them at the same time would overwrite each
     * other's bytes.
     */
    public static byte[] twoByteBuffer = new byte[2];
    public byte[] payload;
    public int pageIndex;
    public String label;
    public static byte[] spareByteBuffer = new byte[2];
    public int cursorIndex;
    public int loadedCount;
    public byte mode;
    public boolean hasChanged;
    public int totalCount;
    public short[][][] tileLayers;
    public short[][] tileData;
    public Image[] images;
    public short[][] tileDataB;
    public Image[] imagesB;
    public short[][] tileDataC;
    public Image[] imagesC;
    public byte defaultLevel;
    public AnimatedSprite mainSprite;
    public Hashtable cacheTable;
    public Hashtable itemTable;
    public Hashtable monsterTable;
    public AnimatedSprite subSprite;
    public static short lastId;
    public AnimatedSprite cursorSprite;
    public AnimatedSprite selectSprite;
    public AnimatedSprite effectSprite;
    public Image bgImage;
    public byte phase;
    public Vector queue;
    public AnimatedSprite headSprite;
    public AnimatedSprite bodySprite;
    public AnimatedSprite weaponSprite;
    public AnimatedSprite mountSprite;
    public AnimatedSprite petSprite;
    public Image iconImage;
    public AnimatedSprite arrowSprite;
    public Image buttonImage;
    public Image barImage;
    public Image frameImage;
    public Image shadowImage;
    public AnimatedSprite frameSprite;
    public Hashtable imageTable;
    public Image panelImage;
    public int defaultHeight;
    public int[] xOffsets;
    public int[] yOffsets;
    public int[] widths;
    public int[] heights;
    public int[] indices;
    public static short barWidth = 50;
    public static short barHeight = 20;
    public static short barSpacing = 50;
    public static short barOffset = 30;
    public Hashtable cellTable;
    public Hashtable slotTable;
    public Actor leftActor;
    public Actor rightActor;
    /**
     * Shared scratch array of six ints, reused rather than allocated per call; its contents are
     * valid only until the next user writes to it.
     */
    public static int[] scratchInts = new int[6];
    /**
     * Created at class load, before any GameContext exists, and shared by all instances.
     */
    public static Tooltip cacheProxy = new Tooltip();
    public Hashtable shopTable;
    public Hashtable bagTable;
    public Hashtable questTable;
    public Hashtable petTable;
    public ItemGrid mainGrid;
    public Vector dropList;
    public Vector pickupList;
    public ItemGrid bagGrid;
    public ItemGrid shopGrid;
    public ItemGrid tradeGrid;
    public Hashtable mailTable;
    public Hashtable tagTable;
    public Hashtable eventTable;
    public int actorCount;
    public OptionPicker picker;
    public byte subPhase;
    public int tickCount;
    public String[] names;
    public String[] descriptions;
    public byte[] idBytes;
    public Vector entryList;
    public Vector detailList;
    public Image leftImage;
    public Image rightImage;
    public boolean loaded;
    public byte subMode;
    public boolean active;
    public Vector npcList;
    public Vector monsterList;
    public Vector playerList;
    public Vector effectList;
    public Vector itemDropList;
    public Vector portalList;
    public Vector textList;
    public Vector damageList;
    public Vector bulletList;
    public Vector markList;
    public Image mapImage;
    public Vector mapList;
    public Hashtable sessionTable;
    public Vector teamList;
    public Vector buffList;
    public Vector noticeList;
    public Vector tipList;
    public int pendingCount;
    public byte sceneKind;
    public Building building;
    public Npc npc;
    public BagActor bag;
    public Trap trap;
    public Hashtable nodeTable;
    public Hashtable linkTable;
    public int sceneId;
    public String sceneName;
    public int tickLimit;
    public int waitTicks;
    public byte cursorMode;
    public int[] coords;
    public short rowCount;
    public short colCount;
    public byte dirFlag;
    public int targetId;
    public int speed;
    public String senderName;
    public String receiverName;
    public byte senderType;
    public byte receiverType;
    public byte[] optionBytes;
    public String[] optionTexts;
    public String promptText;
    public int optionCount;
    public boolean confirmed;
    public String inputText;
    public String accountText;
    public String passwordText;
    public int moneyAmount;
    public int goldAmount;
    public byte vipLevel;
    public String roleName;
    public int roleId;
    public int roleLevel;
    public String roleTitle;
    public byte roleJob;
    public int roleExp;
    public short flagShort;
    public boolean roleOnline;
    public byte roleSex;
    public int[][] gridData;
    public Image[] gridImages;
    public short[] gridIds;
    public String[] gridNames;
    public byte gridMode;
    public int gridCount;
    public byte gridColumns;
    public byte gridRows;
    public int gridOffsetX;
    public int gridOffsetY;
    /**
     * Stay null until something fills them; readers must check for null before indexing.
     */
    public static int[][][][] mapTiles = null;
    public static int[][][] mapLayers = null;
    public static int defaultColor = 16762219;
    public String[] loginUrls;
    public static String cacheString = null;
    public static String emptyString = "";
    public static boolean debugEnabled = false;
    public static short cacheIndex = 0;
    public static String[] serverNames;
    public static byte[] serverStates;
    public static String serverHost;
    public static Vector serverList;
    public Vector inboxList;
    public Vector outboxList;
    public Vector draftList;
    public String inputLine;
    public String inputTitle;
    public String inputHint;
    public String replyText;
    public int dialogId;
    public String[] dialogOptions;
    public Hashtable dialogTable;
    public int dialogIndex;
    public byte dialogType;
    public byte dialogResult;
    public boolean hasDialog;
    public boolean dialogVisible;
    public String dialogTitle;
    public String dialogBody;
    public String dialogFooter;
    public String dialogHint;
    public byte effectType;
    public int[] effectValues;
    public int[] effectColors;
    public int[] effectTimes;
    public static boolean refreshNeeded;
    public String statusText;
    public boolean showStatus;
    public boolean showMenu;
    public boolean showChat;
    public static String noticeText = "";
    /**
     * -1 marks no selection, so valid indices start at 0.
     */
    public static int selectedIndex = -1;
    public static boolean pendingFlag = false;
    public static boolean visibleFlag = false;
    public static byte statusCode = -1;
    public static String playerName = "";
    public static String guildName = "";
    public static String mapName = "";
    public static String serverName = "";
    public static byte levelNumber = 0;
    public static String titleText = "";
    public static byte loginState = -1;
    public static long lastSyncTime = 0L;
    public static int loginServerIndex = -1;
    public static Image cachedImage = null;
    public static short loginMapId = -1;
    public static boolean loginSaved = false;
    public static boolean loginAuto = false;
    public static String loginName = "";
    public static String loginPassword = "";
    public static String loginToken = "";
    public String[] tabLabels;
    public String[] tabKeys;
    public Vector tabItems;
    public Vector messageList;
    public Vector mailList;
    public Vector friendList;
    public Hashtable friendTable;
    public Hashtable guildTable;
    /**
     * -1 marks a timer that has not been armed; an armed timer must hold a non-negative value.
     */
    public static long loginTimeout = -1L;
    public static long pingTimeout = -1L;
    public static long syncTimeout = -1L;
    public static long heartbeatTimeout = -1L;
    public static String nickText = "";
    public int eventId;
    public int eventCount;
    public Vector eventList;
    public short eventX;
    public short eventY;
    public boolean eventActive;
    public byte eventType;
    public short eventTimer;
    public String[] menuLabels;
    public Animator menuState;
    public Vector menuItems;
    public int menuIndex;
    public String expText;

    /**
     * Sets the layout defaults. The last step registers this object as the shared instance, so
     * calling new again replaces whatever getInstance returned before.
     */
    public GameContext() {
        this.frameW = 16;
        this.frameH = 16;
        this.padX = 16;
        this.padY = 40;
        this.marginX = 16;
        this.marginY = 40;
        this.marginY2 = 16;
        // Takes its value from the first entry of GameConfig2.levelBytes, 13, so editing that
        // table changes this default.
        this.defaultLevel = GameConfig2.levelBytes[0];
        this.cursorSprite = null;
        this.selectSprite = null;
        this.effectSprite = null;
        // Fixed pixel height used as the default until a measured value replaces it.
        this.defaultHeight = 318;
        this.picker = new OptionPicker();
        this.subPhase = 0;
        this.tickCount = 0;
        this.speed = 1;
        // Two alternative login endpoints that differ only in their query parameters; order
        // decides which is tried or picked by index.
        this.loginUrls = (new String[] {
            "http://gmp.i139.cn/bizcontrol/LoginOnlineGame?sender=202&cpId=YOUR_CP_ID_1&cpServiceId=YOUR_SERVICE_ID_1&fid=1000", "http://gmp.i139.cn/bizcontrol/LoginOnlineGame?sender=202&cpId=YOUR_CP_ID_2&cpServiceId=YOUR_SERVICE_ID_2&fid=1000"
        });
        // Written as escapes so the text does not depend on the source file's encoding.
        expText = "\u7ECF\u9A8C\u5269\u4F59\u65F6\u95F4";
        inputLine = "";
        inputTitle = "";
        inputHint = "";
        // Null, unlike the empty strings above, so code must tell "no reply" apart from an empty
        // reply.
        replyText = null;
        // -1 means no dialog result has been chosen yet.
        dialogResult = -1;
        instance = this;
    }

    /**
     * Lazy and unsynchronized: two threads arriving together could each build an instance, and the
     * constructor's registration makes the one built last win.
     */
    public static GameContext getInstance() {
        if (instance == null) {
            instance = new GameContext();
        }
        return instance;
    }
}
