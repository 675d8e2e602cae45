package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen character panel whose field values depend on the command last passed to runCommand;
 * many fields only mean something for particular commands.
 *
 * Full-screen character and inventory UI: paint() switches on mode and draws one page, then the
 * shared command bar, alert icon and confirm dialog on top.
 *
 * Screen state for the character, bag, task and party lists. One instance is kept in the static
 * field instance. It implements Widget, and most of its fields are public so other screens can
 * set the current mode and cursor directly.
 *
 * Character screen driven by a mode code. Key handling, focus changes, page layout and drawing all
 * branch on mode, busy (the active page) and mode2.
 *
 * Screen state for character, shortcut, phrase, settings and shop menus; many fields are shared
 * between modes, so which ones are meaningful depends on mode and currentTab.
 */
public final class CharacterScreen implements Widget {
    /** GameScreen.beginSale's name of selectEntry(Hashtable, int): shows the entry under target of a shop page. */
    public final void showShopItems(Hashtable panel, int target) {
        selectEntry(panel, target);
    }

    private boolean active = false;
    public boolean dirty;
    public boolean active2;
    public short cursorIndex;

    /** 物品网格的滚动行偏移 */
    public short scrollOffset2;
    public byte visibleRows;
    private boolean paused = false;

    /** 物品网格可见行数 */
    private byte columnCount;
    public short itemCount;
    public byte itemType;
    public byte maxEnergyA;
    public byte subMode;
    public byte mode;
    private short clipHeight;            // 裁剪高度
    private int scrollDelay;         // 滚动延迟，小于等于0时开始滚动
    private short rowOffset;
    private byte frameIndex;
    private byte frameCount;
    private byte frameDelay;
    private byte frameTimer;

    /** 列表右侧让出的滚动条宽度 */
    public int infoWidth;
    private byte[] commandBuffer;
    public String title = "";
    private String[] iconNames;
    private String deadEnemies = "";
    private String description = "";
    private int counter;
    private String[] itemNames;           // 选项名称
    private String selectedName;
    private int textX;
    private int textY;
    private int textWidth;
    private String[] textLines;
    public boolean closing2 = false;
    public byte tabIndex2;
    private static String[] sharedLabels = null;
    private String[] healAmounts;
    public short itemCount2;           // 项数量
    private byte lastKey;
    private byte[] byteBuffer;
    private byte firstRow;
    private byte lastRow;
    private byte firstColumn;
    private byte lastColumn;
    private byte rowStep;
    private byte columnStep;
    private byte markX;
    private byte markY;
    private byte markWidth;
    private byte markHeight;
    public byte mode2;
    private String titleText;
    public byte direction2;

    /** 当前选中的物品分类 */
    private byte activePanel;
    public byte flag;
    private byte blinkTimer;
    private byte blinkState;
    public boolean hasItems;
    public int amount;
    public byte counter2;
    private short holdTime;
    public Popup confirmDialog;
    private boolean closing = false;

    /** 是否画物品网格的选中框 */
    private boolean enabled = true;
    private boolean altPage = false;
    public byte entryId;

    /** 选中格子旁提示框里显示的数值，为 0 时不画 */
    private int elapsed;
    public boolean closing3;
    private boolean busy2;
    public Vector filteredItems;
    public OptionPicker cursor = new OptionPicker();    // 标签光标
    private GridLayout dialog = null;
    public ScrollableTextList actionPopup;
    private TextWrapper gameObject;
    public static CharacterScreen instance = null;
    private byte[] altBuffer;
    private Image background;
    private short contentX;
    private short contentY;             // 标签栏点击区域X
    private short contentWidth;
    private int contentHeight;
    private short headerHeight;
    private short footerY;
    private short rowHeight;
    private short columnWidth;
    private short listTop;
    public byte category;                   // 当前焦点区域：0=上方列表，1=标签栏，2=下方列表
    public int coins;                 // 上次选中的标签
    public ItemGrid detailGrid;
    private short barLength;
    private short barHeight;
    private short barLeft;
    private byte barCount;
    private String[] currentOptions;
    private int[] barPixels;
    /** 列表绘制的子模式 */
    public byte busy;              // 列表类型：0/1=物品列表，2=存档列表
    /** 物品分类名称 */
    private static String[] categoryNames = {"\u88c5\u5907", "\u836f\u6c34", "\u6750\u6599", "\u4efb\u52a1", "\u5b9d\u7269"};
    private GridLayout bagGrid;
    private short fullEnergy = 6;
    private short columns = 1;
    private short[] subtitleLines;
    private short[] iconDistances;
    public HotbarPanel frame;
    private short barSpacing;
    private short barTop;
    public AnimatedSprite[] slots;
    private int slotCount;
    public int hintY;
    private int hintPadding;
    public ItemGrid infoPanel;
    private int thoughtY;
    private int hintX;
    private int hitBoxW;
    private int hitBoxH;
    private int hintOffsetY;
    private int boxTop;
    private int boxBottom;
    private int filterIndex;
    private boolean recalcScreenSize;
    public static byte currentRank;
    private int rankTimer;
    private static byte rankStep;
    private int lineSpacing;
    public byte enemyType;
    private byte selectedRow;
    private byte selectedColumn;
    private int scrollY;
    public int selection;
    private static byte tabCounter = 0;
    private static byte tabOffset = 0;
    private String statusText;
    private int statusTimer;
    private GridLayout layout;
    private int touchX;
    private int touchY;
    private int lastTouchX;
    private int lastTouchY;
    public byte pageIndex;
    public byte pageCount;
    private byte pageStep;
    private byte pageDirection;
    public boolean showHints;
    private boolean dragging;
    private short startX;
    private short startY;
    private short startWidth;
    private short gap;
    private AnimatedSprite[] gameImage;
    private short cellW;
    private short cellH;
    private int moveX;
    private int moveY;
    private int moveFromX;
    private int moveFromY;
    private int moveToX;
    private int moveToY;
    private int moveStep;
    private int moveSteps;
    private int moveTimer;
    private int loseExp;
    private int endY;
    private String optionalLabel;
    private String keyHint;
    private String touchHint;
    private boolean autoScroll;
    private Hashtable enchantLevelBuffer;
    private Hashtable enchantTypeBuffer;
    private short boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private short countdown;
    private short arrowX;
    private short groundY;
    private String[] captionLines;
    private int captionIndex;
    private short skillIndex;
    private short maxExperience;
    private short requiredExp;
    private short expBarWidth;
    private byte enemyIndex;
    private byte enemyCount;
    private int enemyTimer;
    private byte markerSize;
    private short markerX;
    private short markerY;
    private byte markerState;
    private boolean markerVisible;
    private short dialogX;
    private short dialogY;
    private short dialogWidth;
    public byte inputMode;
    public String message;
    private int anchorX;
    private int anchorY;
    public String[] options;
    public byte[] bytes;
    private Hashtable iconCache;
    private Hashtable secondaryMap;
    private byte[] flags;
    private int maxEnergy;
    private int energy;
    public static byte lastResult;
    private ItemGrid itemList;
    private int effectTimer;
    private boolean effectDone;
    public int glareOffset;
    // 文本滚动偏移
    public short scrollOffset;
    private byte cursorIndex2;
    private short listOffset;
    private String inputText = "";
    private int inputCursor;
    private String[] storageTabs;
    private int gridX;
    private int gridY;
    private int gridWidth;
    private byte hintMode;
    public byte mailTab;
    private static String[] senderTags = null;
    private byte[] slotStates;
    private byte slotIndex;
    private byte menuDepth;
    private String profileText;
    public byte flagQ;
    private byte baseY;
    private byte hoverIndex;
    private short textScroll;
    public Popup popup;
    private boolean opened = false;
    public boolean needsRepaint;
    private boolean listReady;
    public ScrollableTextList textView;
    private byte[] optionFlags;
    private short fontHeight;
    private short layoutW;
    private short gapX;
    private short panelWidth;            // 标签栏点击区域Y
    private short cursorWidth;             // 标签栏点击区域宽
    private short footerHeight2;
    // 上方列表
    public ItemGrid currentMenu;
    /** The current page's goods grid as the stall's price editor reads it; kept equal to currentMenu. */
    public ItemGrid stallList;
    /** Node type and id the confirm dialog answers while hasItems is set (MessageManager.sendNodeAnswer). */
    public int pendingType;
    public int pendingId;
    private short detailX;
    private short detailY;
    private byte detailIndex;
    private String[] tabLabels;
    public byte selectedTab;
    private short rowLimit = 6;
    private int panelTop;
    public int targetId;
    private boolean locked;
    public static byte defaultTab;
    public static byte skillTab;
    private int offsetY;
    public byte arrowIndex;
    private int friendTab;
    public int relationTabIndex;
    private String targetName;
    private int textHeight;
    public byte rankCategory;
    /** The ranking page's sub-ranking chosen on the 操作 menu's first level, asked under on its second (OptionMenu -51). */
    public byte rankSubType;
    public byte dialogType;
    private byte rankGroup;
    private byte rankIndex;
    public boolean confirmed;
    private boolean refreshPending;
    private int timer;
    private short cellX;
    private short cellY;
    private short cellHeight;
    private short boxWidth2;
    private short boxY2;
    private short profileX;
    private short profileY;
    private short profileWidth;
    private short profileHeight;
    public byte listType;
    private int messageColor;
    public String[] planNames;
    private Hashtable cache;
    private byte[] buffer;
    public static byte lastAction;
    private ItemGrid extraGrid;
    private int extraIndex;
    private boolean extraVisible;
    private byte slideSpeed;     // 滑动速度
    private byte evaluationMode;
    public int coversX;
    private int boxTextX;
    private int accentColor;
    private String[] wrappedLines;         // 折行文本
    private byte tabIndex;
    private boolean homeAfterLoad;
    private short itemScrollOffset;      // 物品列表滚动偏移
    private short cursorHeight;             // 标签栏点击区域高
    private short windowStartY;
    public byte chargeIndex;
    public int coversY;
    public boolean showSkillDetail;
    public boolean visible;
    public short scrollTop;
    public byte visibleCount;
    private boolean pending = false;
    private byte stage;
    private byte scrollStep;
    public int scrollBarSpace;
    private int listSize;
    private String[] entries;
    public byte inputState;
    private int itemTotal;
    public byte optionType;
    public byte optionIndex;
    private byte altOptionIndex;
    public byte tabCount;
    private boolean firstPaint = true;
    public byte screenType;
    private boolean listLoaded;
    private Animator animation;
    private byte[] keyMap;
    private short topMargin;
    private short sideMargin;
    private short lowerWidth;
    private short lowerTop;
    public byte page;
    private short barWidth;
    private byte totalSteps;
    private String[] barLabels;
    // bag category tabs
    private static String[] bagTabNames = {"\u88c5\u5907", "\u836f\u6c34", "\u6750\u6599", "\u4efb\u52a1", "\u5b9d\u7269"};
    private GridLayout bagLayout;
    private short rowGap = 6;
    private int titleY;
    public int selectedId;
    private int gridLeft;
    private int detailWidth;
    private int detailHeight;
    private int gridTop;
    private short gridColumns = 1;
    private short gridRows = 6;
    private static byte lifeSkillTab;
    private int infoHeight;
    public byte teamTab;
    private byte moveSource;
    private byte moveTarget;
    public int relationTab;
    private String relationTitle;
    private int relationHeight;
    private int colWidthC;

    /** 四列表格的列宽 */
    private int colWidthA;
    private int colWidthD;
    private int colWidthB;
    private short infoX;
    private short infoY;
    private short partnerX;
    private short partnerY;
    private short partnerWidth;
    private short partnerHeight;
    public String notice;
    private int hotkeyX;
    private int hotkeyY;
    public static byte currentTab;
    private ItemGrid actionList;
    public int contentOffset;
    public boolean shown;
    public boolean waiting = false;
    private byte listRows;
    public byte subState;
    public byte screenId;
    public int scrollBarWidth;
    private String footer;
    public byte detailRows;
    private byte detailType;
    public byte state;
    private boolean skipLookup = false;
    private boolean hotbarLocked = false;
    public byte kind;
    public boolean resetCursor;
    private boolean friendsLoaded;
    public OptionPicker tabBar = cursor;
    public ScrollableTextList textList;
    private String[] columnLabels;
    private short[] rowWeights = {12, 40, 12, 26, 0, 10};
    private short[] columnWeights;
    private short selectedSlot;
    private int offsetX;
    private int boxLeft;
    private int boxRight;
    private boolean inlayMode;
    public static byte inlayFilter;
    public byte pendingAction;
    private boolean popupShown;
    public byte confirmType;
    public String confirmText;
    public String[] confirmOptions;
    public byte[] confirmValues;
    public static byte returnTab;
   public short gridRow;
   public short current;
   private byte mode4;
   private byte state2;
   public byte mode3;
   public byte pageMode;
   public byte menuType;
   private short listBottom;
   private byte settingsScroll;
   private byte settingsTop;
   private byte settingsIndex;
   private String detailTitle = "";
   private String hintText = "";
   private int detailColor;
   private static String[] mailCategoryNames = null;
   private String[] detailLines;
   public short totalRows;
   private byte switchRow1;
   private byte switchRow6;
   private byte switchRow7;
   private byte switchRow2;
   private byte switchRow3;
   private byte switchRow4;
   private byte gradeChoice;
   private byte attributeChoice;
   private byte lineCountChoice;
   private byte switchRow9;
   public OptionPicker screen;
   private byte state4;
   private String[] entryLabels;
   private short current2;
   private int charY;
   private int charX;
   private int currentTabIndex2;
   public byte state6;
   private byte groupId;
   private byte entryIndex;
   private boolean popupAbove;
   private short leftArrowX;
   private short rightArrowX;
   private short rowStartY;
   private short itemSpacing;
   private AnimatedSprite[] arrowSprites;
   private short arrowOffset;
   private short arrowHeight;
    private byte lastCategory;
    private int labelWidth;
    private short targetY;
    private int scrollStart;
    public byte phase;
    private int innerTop;
    private int lineHeight;
    private int contentTop;
    private String bottomText;
    private String bottomTextAlt;
    private Hashtable buffProps;
    private Hashtable bagEntries;
    public int selected;
    private byte columnCount2;
    private byte categoryIndex;
    private byte gridOffset;
    private byte[] softKeyStates;
    private int tabBoxX;
    private int tabBoxY;
    private int tabBoxWidth;
    private static String[] cachedLabels = null;
    public short listCount;
    private byte cursorPos;
    private byte hoverPanel;
    private short barX;
    public int count;
    private int footerHeight;
    public byte confirmState;
    private short arrowY;
    private AnimatedSprite[] arrowImages;
    private short cellSize;
    private int hitX;
    private int hitY;
    private int hitW;
    private int hitH;
    private short bagSlotX;
    private short bagSlotY;
    private int listTopY;
    private boolean bagFull;
    private short slideOffset;
    private short slideRange;
    private short slideMin;
    public byte activeSet;
    private int choice;

    public byte viewMode;
    private String subtitle = "";

    private byte lockedSlot;

    private short cursorRow;

    public byte taskTab;

    public int hp;

    public ItemGrid hints;

    public byte slotGroup;

    private byte extraCount;
    private int elementCount;
    private int hoverX;
    private int totalWidth;
    private int experience;
    private int listY;
    private int animStart;
    private int animEnd;
    private int animStep;
    private int flashTimer;
    private int extraCount2;


    public boolean upgradeMode;

    public boolean compactMenu;

    public byte dialogStage;

    private byte savedState;

    private byte savedFlag;

    public byte tradeMode;

    private String[] optionLabels;

    private byte[] settingValues;

    public static byte gemAction;

    private static byte lifeSkillPage;

    public byte memberIndex;

    /** 分组列表中第一组已画的行数 */
    private byte levelKind;

    public String[] pairs;

    private boolean hasPending;
    public int selectedIndex;
    public String title2 = "";
    private byte animA;
    private byte animB;
    private byte direction;
    private int contentHeight3;
    private byte returnStep;
    public byte selectedPage;
	private byte categoryRow;
	private int scrollPosition;
	private static String[] labelCache = null;
	private byte anim;
	private byte styleIndex;
	private byte bodyIndex;
	private byte amuletIndex;
	private byte stepValue;
	private byte columnIndex;
	private byte actionIndex;
	private short contentX2;
	private int pendingCount;
	public byte itemIndex2;
   private short bannerX;
   private short bannerY;
   private short bannerWidth;
   private short bannerHeight;
   private byte customCount;
   private int listHeight;

    private short listX;

    /** 分组列表中第二组已画的行数 */
    private byte releaseKey;

    private static byte pendingCommand = 0;

    private static byte pendingArg = 0;

    private byte lineLimit;

    /** 物品网格左上角坐标 */
    private short priceX;

    private short priceY;

    private byte bagPage;

    private byte pendingTab;
    private int itemW;
    public String[] names;
    private byte[] stashItems;
    private int contentHeight2;

    /**
     * Lazily creates the shared screen; the constructor stores itself in instance, so this only
     * returns non-null because of that side effect.
     */
    public static CharacterScreen getInstance() {
        if (instance == null) {
            // the constructor registers itself as the shared instance
            new CharacterScreen();
        }
        return instance;
    }

    /**
     * Sets this object as the shared instance at the end, replacing any earlier one; deactivate
     * clears it so the next getInstance builds a fresh screen.
     */
    public CharacterScreen() {
        short[] ss;
        // small screens use a different set of line spacings
        if (GameConfig2.screenHeight <= 250) {
            ss = new short[6];
            ss[0] = 10;
            ss[1] = 50;
            ss[2] = 15;
            ss[3] = 15;
            ss[5] = 10;
        } else {
            ss = new short[]{10, 40, 10, 25, 5, 10};
        }
        this.subtitleLines = ss;
        this.iconDistances = new short[]{1};
        // Spreads five bars across the width left after a 76 pixel margin; for example, a 240 wide
        // screen gives (240 - 76) / 5 = 32.
        this.barSpacing = (short) ((GameConfig2.screenWidth - 76) / 5);
        // Places the bars 18 pixels above the vertical middle; a 320 tall screen gives 142.
        this.barTop = (short) (GameConfig2.screenHeight / 2 - 18);
        this.hintY = 22;
        this.hintPadding = 3;
        // Each text line takes the font height plus 6 pixels of spacing.
        this.lineSpacing = GameConfig2.fontHeight + 6;
        this.selectedRow = 0;
        this.selectedColumn = 0;
        this.showHints = true;
        this.dragging = false;
        this.cellW = 9;
        this.cellH = 15;
        this.optionalLabel = "\u53ef\u9009: ";
        this.keyHint = "\u63090\u952e\u67e5\u770b\u5c5e\u6027";
        this.touchHint = "\u53cc\u51fb\u7269\u54c1\u67e5\u770b\u5c5e\u6027";
        this.autoScroll = false;
        this.markerSize = 14;
        this.message = "";
        this.effectDone = false;
        this.glareOffset = 1;
        instance = this;
    }

    public final byte getMode() {
        return this.mode;
    }

    public final void setVisible(boolean visible) {
        this.active = visible;
    }


    /**
     * activate must run before setCommand, because it allocates the three byte commandBuffer that
     * setCommand writes into.
     */
    public final void activate() {
        this.counter = 0;
        GameMain.getInstance().setMenuOpen(true);
        // Leaves 18 pixels at the bottom of the screen outside the clip area.
        this.clipHeight = (short) (GameConfig2.screenHeight - 18);
        this.listBottom = (short) (this.clipHeight - 5); // the entry lists' footer (drawCommands) stands where the other pages' does
        this.commandBuffer = new byte[3];
    }

    /**
     * Drops this screen and the images and data it loaded, so they can be collected and the next
     * getInstance starts over.
     */
    public final void deactivate() {
        instance = null;
        GameContext.getInstance().player = null; // the page's or talk's subject goes with it
        this.background = null;
        this.commandBuffer = null;
        this.healAmounts = null;
        this.layout = null;
        this.captionLines = null;
        if ((ItemTooltip.getInstance() != null)) {
            ItemTooltip.getInstance().reset();
        }
        GameState.getInstance().panelImage = null;
        GameState.getInstance().iconImage = null;
        GameState.getInstance().frameImage = null;
        GameScreen.getInstance().focusIndex = -1;
        GameState.getInstance().listData = null;
        GameState.getInstance().itemIcons = null;
        GameState.getInstance().tabImages = null;
        GameState.getInstance().cursorImage = null;
        GameState.getInstance().slotImages = null;
        GameState.getInstance().backgroundImage = null;
        GameState.getInstance().detailData = null;
        // In mode 9 sharedImages are kept; every other mode releases them along with the rest.
        if (this.mode != 9) {
            GameState.getInstance().sharedImages = null;
        }
        if (this.gameObject != null) {
            this.gameObject = null;
        }
        GameState.getInstance().effectImages = null;
        GameMain.getInstance().setKeyRepeat(false);
        this.cursor.reset();
        Animator.current = null;
        if (GameState.getInstance().popupImage != null) {
            GameState.getInstance().popupImage = null;
        }
        if (GameState.getInstance().popupFrame != null) {
            GameState.getInstance().popupFrame = null;
        }
    }

    /**
     * commandBuffer must already exist from activate; after deactivate it is null and this throws.
     * The mode argument is not stored, since slot 0 is always 1.
     */
    public final void setCommand(int mode, int priceType, int price) {
        this.commandBuffer[0] = 1;
        // The byte casts keep only the low 8 bits, so a price above 127 wraps to a negative byte,
        // and one above 255 loses its high bits.
        this.commandBuffer[1] = (byte) priceType;
        this.commandBuffer[2] = (byte) price;
    }

    /**
     * Modes 42 and -22 hide the grid and send requests 9 then 3; any other mode sends a single
     * request taken from entryId.
     */
    public final void flushCommands() {
        GameContext.getInstance().entries = null; // the rows of the page closed (the mails, a node's), which the skills' lists read otherwise
        if ((this.mode == 42) || (this.mode == -22)) {
            GameScreen.showGrid = false;
            ChatPanel.getInstance().sendRequest(9);
            ChatPanel.getInstance().sendRequest(3);
        } else {
            ChatPanel.getInstance().sendRequest((int) this.entryId);
        }

        // The code 4 message and the ActionManager flush go out only when pendingMessages exists
        // and holds at least one entry, so a null or empty queue sends nothing extra.
        if (GameState.getInstance().backStack != null) {
            if (!GameState.getInstance().backStack.isEmpty()) {
                ChatPanel.getInstance().sendCode((byte) 4);
                ActionManager.getInstance().flush();
            }
        }

        // The message index and action state are reset only when no key action is pending, so a
        // queued action keeps its progress.
        if (GameMain.getInstance().pendingAction == null) {
            GameState.getInstance().messageIndex = 0;
            GameMain.getInstance().actionState = 0;
        }
    }

    /**
     * Resets the shared screen state, then configures fields for one command code and records that
     * code in mode at the end. Codes that match no case only get the common reset before mode is
     * set. Any parsing of arg can throw NumberFormatException before mode is updated.
     */
    public final void runCommand(byte command, String arg) {
        title = arg;
        // Each command starts from the default row count, so a value left by an earlier command
        // never carries over; some cases override it further down.
        visibleRows = GameConfig2.defaultRows;
        GameMain.getInstance().inputLocked = false;
        flag = 0;
        fontHeight = 0;
        // Scroll position and index on the game instance are cleared together so a new list never
        // opens scrolled past its end.
        GameMain.getInstance().scrollPos = 0;
        GameMain.getInstance().scrollIndex = 0;
        TextRenderer.reset();
        barCount = 0; // the category bar and its taps are the skill list's (-113) alone
        // Default soft-key layout; most cases replace it with their own setCommand call further
        // down.
        setCommand(1, 100, 2);
        switch (command) {
            case -113:
                // One row fewer than the default.
                visibleRows = (byte) (GameConfig2.defaultRows - 1);
                setLines(((NodeData) GameContext.getInstance().packetStack.lastElement()).labels); // its node's categories
                resetList(); // the rows of another visit go: applyFilter adds the category's
                break;
            case -91:
                // The mark list and its backup are created together and only when the list is
                // missing, so an existing list and backup are kept between openings.
                if (GameState.getInstance().markList == null) {
                    GameState.getInstance().markList = new Vector<>(1);
                    GameState.getInstance().markBackup = new Vector<>(1);
                }
                setItems(GameState.getInstance().markList, 38);
                // The alternate soft-key layout is used only when at least one mark exists.
                if (GameState.getInstance().markList.size() > 0) {
                    setCommand(1, 26, 2);
                }
                break;
            case -90:
                // The panel is built by its constructor and then reached through getInstance, so
                // this construction has to come before the two calls after it.
                new ItemListPanel("\u5730\u56fe", 0, command);
                ItemListPanel.getInstance().setText(GameConfig2.mapText);
                ItemListPanel.getInstance().setLayout(1, 100, 2);
                break;
            case -82: {
                planNames = new String[]{"\u65b9\u6848\u4e00", "\u65b9\u6848\u4e8c"};
                itemCount2 = (short) planNames.length;
                // Rows that fit in the list area after 20 pixels are reserved; e.g. listHeight 180
                // and lineHeight 20 give (180-20)/20 = 8 rows.
                visibleRows = (byte) ((GameConfig2.listHeight - 20) / GameConfig2.lineHeight);
                int planIndex;
                // Maps the single set bit in stateFlags[1] to a plan position. The positions go up
                // to 5, but planNames holds only two entries.
                switch (GameMain.getInstance().stateFlags[1]) {
                    case 4:
                        planIndex = 3;
                        break;
                    case 16:
                        planIndex = 1;
                        break;
                    case 256:
                        planIndex = 5;
                        break;
                    case 4096:
                        planIndex = 2;
                        break;
                    case 8192:
                        planIndex = 4;
                        break;
                    case 16384:
                        planIndex = 0;
                        break;
                    default:
                        planIndex = -1;
                        break;
                }
                // mark the plan that is currently in use
                planNames[planIndex] = new StringBuffer(String.valueOf(planNames[planIndex])).append("(\u542f\u7528)").toString();
                // When the active plan lies below the first page, the cursor goes to the last
                // visible row and the list scrolls by the remainder; otherwise the cursor sits
                // directly on the plan with no scroll.
                if (planIndex > visibleRows) {
                    cursorIndex = (short) (visibleRows - 1);
                    scrollOffset = (short) (planIndex - visibleRows - 1);
                } else {
                    cursorIndex = (short) planIndex;
                    scrollOffset = 0;
                }
                setCommand(1, 10, 2);
                // The icon image is one line high and as wide as the text panel.
                GameState.getInstance().iconImage = Draw.createImage(TextRenderer.getPanelWidth(), (short) GameConfig2.lineHeight, 1144385017);
                break;
            }
            case -81:
                // equipSkill and swapSlotData read the skills as skillList, which the place list (-91) borrows
                GameContext.getInstance().skillList = GameContext.getInstance().activeSkills;
                loadPhrases();
                initLayout3();
                break;
            case -72:
            case -35: {
                // Layout of four rows (15, 22, 37 and 64 units) in one column. Row 2 holds the bag
                // grid and row 3 holds the tab strip and the warehouse grid.
                GridLayout grid = new GridLayout((short) 0, (short) 0, GameConfig2.screenWidth, GameConfig2.screenHeight, (short) 4, (short) 1, new short[]{15, 22, 37, 64},
                        new short[]{100});
                // Bag area is inset 13 + 3 pixels from the left of row 2, and its width loses 26 +
                // 6 pixels, which covers both sides.
                contentX = (short) (grid.cellAt(2, 1).x + 13 + 3);
                contentY = (short) grid.cellAt(2, 1).y;
                layoutW = (short) (grid.cellAt(2, 1).width - 26 - 6);
                columnWidth = (short) grid.cellAt(2, 1).height;
                // gapX is used as the y coordinate of the tab strip: 10 pixels below the top of
                // row 3.
                gapX = (short) (grid.cellAt(3, 1).y + 10);
                panelWidth = (short) (grid.cellAt(3, 1).width - 26 - 6);
                cursorWidth = 32;
                cursor.setup(contentX, gapX, panelWidth, cursorWidth, GameUiConfig.packTabs, (byte) 0);
                // The warehouse grid starts right below the 32-pixel tab strip.
                footerHeight2 = (short) (gapX + cursorWidth);
                // The grid has an 8-pixel margin on each side (width minus 16) and sits 2 pixels
                // below the area top.
                int gridLeft = contentX + 8;
                int gridTop = contentY + 2;
                int innerWidth = layoutW - 16;
                currentMenu = new ItemGrid(gridLeft, gridTop, innerWidth, columnWidth, GameState.getInstance().bagCapacity, false);
                stallList = currentMenu;
                // The warehouse grid is created inactive; only command -72 also activates the bag
                // grid.
                GameState.getInstance().mainMenuMapAlt = new ItemGrid(gridLeft, footerHeight2, innerWidth, GameConfig2.screenHeight - 32 - cursor.contentHeight,
                        GameState.getInstance().warehouseCapacity, true);
                // the paint draws the lower grid as bagGrid
                GameContext.getInstance().bagGrid = GameState.getInstance().mainMenuMapAlt;
                // the keys, 11282 and the stall popups name the lower (bag) grid activeGrid, selector and
                // bagCursor; the stall holds defaultLevel goods (11281 copies it to selectedLevel)
                GameContext.getInstance().activeGrid = GameContext.getInstance().selector = GameContext.getInstance().bagCursor = GameContext.getInstance().bagGrid;
                currentMenu.setCapacity(GameContext.getInstance().storageCapacity = GameContext.getInstance().shopCapacity = GameContext.getInstance().defaultLevel);
                GameContext.getInstance().recipeTable = GameContext.getInstance().bagItems;
                GameContext.getInstance().bagGrid.setCapacity(GameContext.getInstance().bagCapacity);
                // the paint's names of the two panels: the upper (stall) area and the lower one from the tab strip
                contentWidth = layoutW;
                contentHeight = columnWidth;
                lowerTop = footerHeight2;
                lowerWidth = panelWidth;
                TextRenderer.wrapText("\u6309\u201c # \u53f7\u952e\u5207\u6362\u9875\u5361", panelWidth);
                category = 2;
                // For -72 focus starts on the bag (category 0). For -35 both grids keep their
                // construction state and category stays 2.
                if (command == -72) {
                    currentMenu.setActive(true);
                    GameState.getInstance().mainMenuMapAlt.setActive(false);
                    category = 0;
                }
                break;
            }
            case -51: {
                resetState2();
                // arg is an index into rankCategories: field 1 gives the title text and field 0
                // gives the group whose table is read below.
                title = new StringBuffer(String.valueOf(((String[]) GameState.getInstance().rankCategories.elementAt(Integer.parseInt(arg)))[1]))
                        .append("\u6392\u884c\u699c").toString();
                byte group = Byte.parseByte(((String[]) GameState.getInstance().rankCategories.elementAt(Integer.parseInt(arg)))[0]);
                rankGroup = group;
                rankIndex = Byte.parseByte(arg);
                // The same arg index is reused inside the group's table, whose field 2 gives the
                // request type and field 0 the rank category. A group with no table makes this
                // lookup null and the next line fails.
                Vector table = (Vector) GameState.getInstance().rankTables.get(new Integer(group));
                byte requestType = Byte.parseByte(((String[]) table.elementAt(Integer.parseInt(arg)))[2]);
                byte rankType = Byte.parseByte(((String[]) table.elementAt(Integer.parseInt(arg)))[0]);
                rankCategory = rankType;
                // The screen is marked busy before the ranking request is sent, so input waits for
                // the reply.
                GameMain.getInstance().setBusy(true);
                MessageManager.sendRequest((byte) 1, requestType, rankType, (byte) 0, (byte) 0);
                break;
            }
            case -50: {
                initLayout2();
                // Profile content is built only when a player has been viewed; otherwise only the
                // soft keys are set.
                if (GameState.getInstance().viewedCount > 0) {
                    String[] values = {GameState.getInstance().viewedPlayer.name,
                            new StringBuffer().append(GameState.getInstance().viewedPlayer.level).toString(),
                            ArrayUtil.formatNumber(GameContext.getInstance().viewedPlayer.score),
                            GameState.getInstance().viewedPlayer.faction == 1 ? "\u9f99\u4e4b\u4f20\u4eba" : "\u6076\u9b54\u4e4b\u5b50",
                            GameState.getInstance().viewedPlayer.guildName};
                    profileX = 16;
                    profileY = 46;
                    // Profile box width is half the screen minus the avatar, the left margin and 4
                    // pixels.
                    profileWidth = (short) ((GameConfig2.screenWidth >> 1) - GameConfig2.avatarWidth - profileX - 4);
                    // Box height is at least 113: e.g. a card height of 90 gives 113, while a card
                    // height of 120 gives 128.
                    profileHeight = (short) (105 > ProfileCard.getInstance().height ? 113 : ProfileCard.getInstance().height + 8);
                    ProfileCard.getInstance().setup(GameUiConfig.profileLabels, values, profileX + profileWidth + 2, profileY + 2);
                    // The text area gets the screen height left after the header (38), footer
                    // (31), a 12-pixel margin, the profile box and a 4-pixel gap.
                    textHeight = GameConfig2.screenHeight - 38 - 31 - 12 - profileHeight - 4;
                    int textTop = profileY + profileHeight + 4;
                    // profileText has to be built before it is passed to the ScrollableTextList
                    // below.
                    buildProfileText();
                    textView = new ScrollableTextList(profileText, layout.cellAt(2, 1).x + 12 + 4, textTop, layout.cellAt(2, 1).width - 24,
                            textHeight, 8142636, (byte) 0);
                }
                setCommand(1, 4, 2);
                break;
            }
            case -49:
                showDetails();
                break;
            case -48:
                resetState2();
                listReady = false;
                selectedTab = 0;
                GameMain.getInstance().setBusy(true);
                MessageManager.sendQuery((byte) 1, -1);
                // The alternate tab labels are used only for camp 1; every other camp, including
                // 0, gets the standard labels.
                if (GameConfig.player.camp != 0 && GameConfig.player.camp == 1) {
                    tabLabels = GameUiConfig.relationTabsAlt;
                } else {
                    tabLabels = GameUiConfig.relationTabs;
                }
                // The cursor opens on the relation tab last remembered in relationTabIndex.
                cursor.setup((short) 4, (short) 38, (short) GameUiConfig.contentWidth, (short) 32, tabLabels, (byte) relationTabIndex);
                cursor.cyclic = true;
                cursor.hovered = true; // left and right switch between master and apprentices
                initLayout2();
                break;
            case -47:
                tabLabels = new String[]{"\u6536\u4ef6\u7bb1"};
                mailCategoryNames = new String[]{"\u53cb", "\u4f1a", "\u7cfb", "\u964c"};
                cursor.setup((short) 8, (short) 38, (short) (GameUiConfig.contentWidth - 8), (short) 32, tabLabels, mailTab);
                break;
            case -44:
                loadPending();
                // The item count and soft keys are set only for a non-empty pending list; listMode
                // is set to 3 in every case.
                if (GameState.getInstance().pendingList != null && !GameState.getInstance().pendingList.isEmpty()) {
                    itemCount2 = (short) GameState.getInstance().pendingList.size();
                    setCommand(1, 4, 2);
                }
                GameState.getInstance().listMode = 3;
                break;
            case -43:
                // The upper grid is created once and reused on later openings, which keeps its
                // selection. The busy indicator covers the refresh and is cleared at the end of
                // the case.
                if (GameState.getInstance().upperGrid == null) {
                    GameContext.getInstance().upperGrid = new ItemGrid(4, 50, GameUiConfig.contentWidth,
                            (GameConfig2.screenHeight >> 1) - GameState.getInstance().upperTabs.contentHeight - 24, 16, true);
                    GameState.getInstance().upperGrid.selectIndex(GameState.getInstance().upperSelection, true);
                    GameState.busyIndicator.setActive(true);
                    GameState.getInstance().upperGrid.refresh();
                }
                // The lower tab strip and its grid are set up only when the first lower label
                // exists.
                if (GameState.getInstance().lowerTabLabels != null && GameState.getInstance().lowerTabLabels[0] != null) {
                    cursor.setup((short) 12, (short) (GameConfig2.screenHeight >> 1), (short) (GameConfig2.screenWidth - 24), (short) 32,
                            GameState.getInstance().lowerTabLabels, (byte) 0);
                    cursor.cyclic = false;
                    cursor.setSelected((byte) GameState.getInstance().lowerTabIndex);
                    selectRow((byte) 10);
                    if (GameState.getInstance().mainMenuMapAlt == null) {
                        GameContext.getInstance().mainMenuMapAlt = new ItemGrid(4, cursor.contentHeight, GameUiConfig.contentWidth,
                                GameConfig2.screenHeight - 38 - cursor.contentHeight - 6, 16, !GameState.getInstance().upperGrid.isActive());
                    }
                }
                shareShopGrids();
                updateMode();
                GameState.busyIndicator.setActive(false);
                break;
            case -39:
                // The upper tab strip and grid are created once, on first entry; later entries
                // reuse them.
                if (GameState.getInstance().upperGrid == null) {
                    GameState.getInstance().upperTabs.setup((short) 12, (short) 38, (short) (GameConfig2.screenWidth - 24), (short) 32,
                            GameState.getInstance().upperTabLabels, (byte) 0);
                    GameState.getInstance().upperTabs.cyclic = false;
                    GameContext.getInstance().upperGrid = new ItemGrid(4, GameContext.getInstance().upperTabs.contentHeight, GameUiConfig.contentWidth,
                            (GameConfig2.screenHeight >> 1) - GameState.getInstance().upperTabs.contentHeight, 16, true);
                    GameState.getInstance().upperGrid.selectIndex(GameState.getInstance().upperSelection, true);
                    GameState.busyIndicator.setActive(true);
                    GameState.getInstance().upperGrid.refresh();
                }
                cursor.setup((short) 12, (short) (GameConfig2.screenHeight >> 1), (short) (GameConfig2.screenWidth - 24), (short) 32,
                        GameState.getInstance().lowerTabLabels, (byte) 0);
                cursor.cyclic = false;
                cursor.setSelected((byte) GameState.getInstance().lowerTabIndex);
                if (GameState.getInstance().mainMenuMapAlt == null) {
                    GameContext.getInstance().mainMenuMapAlt = new ItemGrid(4, (GameConfig2.screenHeight >> 1) + 32, GameUiConfig.contentWidth,
                            GameConfig2.screenHeight - 38 - cursor.contentHeight, 16, !GameState.getInstance().upperGrid.isActive());
                } else {
                    GameState.getInstance().mainMenuMapAlt.setActive(!GameState.getInstance().upperGrid.isActive());
                    if (GameState.getInstance().mainMenuMapAlt.isActive()) {
                        selectTab((byte) 3);
                    } else if (GameState.getInstance().upperGrid.isActive()) {
                        selectTab((byte) 2);
                    }
                }
                shareShopGrids();
                GameState.busyIndicator.setActive(false);
                break;
            case -38:
                GameState.getInstance().iconImage = Draw.createImage(TextRenderer.getPanelWidth(), (short) GameConfig2.lineHeight, 1144385017);
                buildPlayerList();
                if (GameState.getInstance().pendingList != null) {
                    setCommand(1, 4, 2);
                }
                break;
            case -36:
                if (GameState.getInstance().buildingIcon == null) {
                    GameContext state = GameState.getInstance();
                    ImageLoader.getInstance();
                    state.buildingIcon = ImageLoader.loadImage("sys_icon", "ui");
                }
                // the list of another page (friends, guild, an NPC's list) is not the mail that is asked for
                GameContext.getInstance().entries = GameContext.getInstance().listEntries = GameContext.getInstance().entryList = null;
                selectItem((short) 0);
                // Rows fitting between the 38-pixel header, the 31-pixel footer and a 12-pixel
                // margin, less one line plus 4 pixels; e.g. height 320 and lineHeight 20 give
                // (320-38-31-12-20+4)/20 = 11.
                visibleRows = (byte) ((GameConfig2.screenHeight - 38 - 31 - 12 - GameConfig2.lineHeight + 4) / GameConfig2.lineHeight);
                break;
            case -34:
                // The cached resource is cleared before the recipe UI is built, so stale data is
                // not shown.
                GameState.getInstance().cachedResource = null;
                openRecipeList();
                break;
            case -33:
            case -32:
                resetState2();
                listReady = false;
                tabLabels = new String[]{"\u5217\u8868", "\u9ed1\u540d", "\u4ec7\u4eba"};
                // -32 and -33 differ only in the starting tab (1 or 2) and the request code (2 or
                // 3). Both mark the screen busy before the request is sent.
                if (command == -32) {
                    friendTab = 1;
                    cursor.setup((short) 4, (short) 38, (short) GameUiConfig.contentWidth, (short) 32, tabLabels, (byte) friendTab);
                    GameMain.getInstance().setBusy(true);
                    initLayout2();
                    MessageManager.sendRequest((byte) 1, (byte) 2, "");
                }
                if (command == -33) {
                    friendTab = 2;
                    cursor.setup((short) 4, (short) 38, (short) GameUiConfig.contentWidth, (short) 32, tabLabels, (byte) friendTab);
                    initLayout2();
                    GameMain.getInstance().setBusy(true);
                    MessageManager.sendRequest((byte) 1, (byte) 3, "");
                }
                cursor.cyclic = true;
                cursor.hovered = true;
                currentTabIndex2 = friendTab;
                setCommand(1, 4, 2);
                break;
            case -31:
                resetState2();
                listReady = false;
                friendTab = 0;
                selectedTab = 0;
                tabLabels = GameUiConfig.friendTabs;
                cursor.setup((short) 4, (short) 38, (short) GameUiConfig.contentWidth, (short) 32, tabLabels, (byte) friendTab);
                cursor.cyclic = true;
                cursor.hovered = true; // Left and Right step through the tabs (onTabChanged)
                currentTabIndex2 = friendTab;
                initLayout2();
                GameMain.getInstance().setBusy(true);
                MessageManager.sendRequest((byte) 1, (byte) 1, "");
                setCommand(1, 4, 2);
                break;
            case -26: {
                String text = TextRenderer.expandPlaceholders(GameState.getInstance().pendingText);
                textLines = TextRenderer.wrapText(text, TextRenderer.getPanelWidth() - 12);
                initLayout2();
                textView = new ScrollableTextList(text, layout.cellAt(2, 1).x + 12, 42, layout.cellAt(2, 1).width - 24, GameConfig2.screenHeight - 36 - 38, 6896918,
                        (byte) 0);
                setCommand(1, 100, 2);
                break;
            }
            case -25: {
                // A fresh table is installed before the network test starts.
                GameConfig2.hashtable = new Hashtable<>();
                Screen.noticeParts = GameConfig2.pingResults = GameConfig2.hashtable; // drawn as noticeParts, the replies put in pingResults
                String text = new StringBuffer("\u70b9\u51fb\u786e\u5b9a\u5f00\u59cb\u6d4b\u8bd5\u7f51\u7edc\u8fde\u63a5\n")
                        .append(Settings.useHttp ? "\nHTTP\u8fde\u63a5\n" : "\nSOCKET \u8fde\u63a5\n").toString();
                textLines = TextRenderer.wrapText(text, TextRenderer.getPanelWidth() - 12);
                initLayout2();
                textView = new ScrollableTextList(text, layout.cellAt(2, 1).x + 12, 42, layout.cellAt(2, 1).width - 24, GameConfig2.screenHeight - 36 - 38, 255,
                        (byte) 0);
                actionPopup = textView; // the results are put and scrolled as actionPopup
                setCommand(1, 0, 2);
                break;
            }
            case -24:
                textLines = TextRenderer.wrapText(new StringBuffer("\u6ce8\u610f\uff1a\u53ea\u80fd\u4e3a\u540c\u670d\u52a1\u5668\u7684\u8d26\u6237\u5145\u503c\uff0c\u786e\u5b9a\u4e3a")
                        .append(GameState.getInstance().chargeAccount).append("\u5145\u503c\u5417\uff1f").toString(), TextRenderer.getPanelWidth() - 12);
                initLayout2();
                wrappedLines = textLines; // the page draws wrappedLines
                setCommand(1, 0, 2);
                break;
            case -22:
                textLines = TextRenderer.wrapText("\u7531\u4e8e\u7f51\u7edc\u4f20\u8f93\u95ee\u9898\uff0c\u60a8\u7684\u5145\u503c\u4fe1\u606f\u9a8c\u8bc1\u4f1a\u6709\u51e0\u5206\u949f\u7684\u5ef6\u8fdf\uff0c\u60a8\u53ef\u4ee5\u5148\u884c\u8fd4\u56de\u6e38\u620f\u6e38\u73a9\uff0c\u5145\u503c\u5230\u8d26\u540e\u6211\u4eec\u4f1a\u4ee5\u90ae\u4ef6\u7684\u5f62\u5f0f\u53ca\u65f6\u901a\u77e5\u60a8\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536\u90ae\u4ef6\u3002\u611f\u8c22\u60a8\u7684\u7406\u89e3\u4e0e\u652f\u6301\uff0c\u795d\u60a8\u6e38\u620f\u6109\u5feb\u3002",
                        TextRenderer.getPanelWidth() - 12);
                initLayout2();
                wrappedLines = textLines; // the page draws wrappedLines
                setCommand(1, 0, 2);
                break;
            case -20: {
                // The chosen card row comes from the current list position; field 4 is shown as
                // the face value.
                String faceValue = ((String[]) GameState.getInstance().chargeOptions.elementAt(getInstance().absoluteIndex()))[4];
                textLines = TextRenderer.wrapText(new StringBuffer("\u8bf7\u786e\u8ba4\u60a8\u7684\u5145\u503c\u4fe1\u606f\n\u9762\u503c\uff1a")
                        .append(faceValue).append("\n\u5e8f\u5217\u53f7\uff1a").append(GameState.getInstance().cardSerial)
                        .append("\n\u5bc6\u7801\uff1a").append(GameState.getInstance().cardPassword)
                        .append("\n\u63d0\u793a\uff1a\u82e5\u60a8\u9009\u62e9\u7684\u5145\u503c\u5361\u91d1\u989d\u4e0e\u60a8\u6301\u6709\u7684\u5145\u503c\u5361\u9762\u503c\u4e0d\u7b26\uff0c\u5c06\u5bfc\u81f4\u4ea4\u6613\u5931\u8d25\uff0c\u5145\u503c\u5361\u4e5f\u53ef\u80fd\u5931\u6548")
                        .toString(), TextRenderer.getPanelWidth() - 12);
                initLayout2();
                wrappedLines = textLines; // the page draws wrappedLines
                setCommand(1, 0, 2);
                break;
            }
            case -19:
                ChatInputForm.getInstance().buildScreen((byte) -19);
                break;
            case -18:
                textLines = TextRenderer.wrapText(((String[]) GameState.getInstance().chargeOptions.elementAt(getInstance().absoluteIndex()))[5],
                        TextRenderer.getPanelWidth() - 12);
                initLayout2();
                wrappedLines = textLines; // the page draws wrappedLines
                setCommand(1, 0, 2);
                break;
            case -16: {
                title = "\u70b9\u6570\u5145\u503c";
                textLines = TextRenderer.wrapText(((String[]) GameState.getInstance().chargeChannels.elementAt(Integer.parseInt(arg)))[5],
                        TextRenderer.getPanelWidth() - 12);
                initLayout2();
                wrappedLines = textLines; // the page draws wrappedLines
                GameState.getInstance().chargeOptions = new Vector<>(2, 2);
                // arg indexes chargeChannels. Only cards whose field 2 equals the channel's field
                // 2 are kept, and the list is rebuilt on each call.
                String channel = ((String[]) GameState.getInstance().chargeChannels.elementAt(Integer.parseInt(arg)))[2];
                // keep only the cards of the chosen channel
                for (int index = 0; index < GameState.getInstance().chargeCards.size(); index++) {
                    if (channel.equals(((String[]) GameState.getInstance().chargeCards.elementAt(index))[2])) {
                        GameState.getInstance().chargeOptions.addElement(GameState.getInstance().chargeCards.elementAt(index));
                    }
                }
                itemCount2 = (short) GameState.getInstance().chargeOptions.size();
                GameContext.getInstance().characterItems = GameState.getInstance().chargeOptions; // the list the page draws
                GameContext.serverList = GameState.getInstance().chargeOptions; // the confirm key's name for the list
                setCommand(1, 0, 2);
                break;
            }
            case -15:
                textLines = TextRenderer.wrapText("\u53ef\u4ee5\u4e3a\u6bcf\u4e2a\u5355\u72ec\u5305\u88f9\u5206\u522b\u6269\u5bb9\uff0c\u591a\u6b21\u6269\u5bb9\u6536\u8d39\u4f1a\u9010\u6e10\u63d0\u9ad8",
                        TextRenderer.getPanelWidth() - 12);
                initLayout2();
                wrappedLines = textLines; // the page draws its text as wrappedLines
                // chargeOptions is set to the shared default vector itself, not to a copy.
                GameState.getInstance().chargeOptions = GameState.defaultEntries;
                itemCount2 = (short) GameState.getInstance().chargeOptions.size();
                GameContext.getInstance().characterItems = GameState.getInstance().chargeOptions; // the list the page draws
                setCommand(1, 0, 2);
                break;
            case -11: {
                tabLabels = GameState.defaultLabels;
                cursor.setup((short) 4, (short) 38, (short) GameUiConfig.contentWidth, (short) 32, tabLabels, (byte) 0);
                cursor.cyclic = true;
                cursor.hovered = true; // the page opens on its tabs; down goes into the goods
                initLayout2();
                int listWidth = layout.cellAt(2, 1).width - 12 - 16;
                // Space below the tabs and above the 31-pixel footer is split in half, minus half
                // a line; e.g. a free height of 200 with lineHeight 20 gives 100 - 10 = 90.
                int freeHeight = GameConfig2.screenHeight - 31 - (cursor.contentHeight + 2) - 2;
                int listHeight = (freeHeight >> 1) - (GameConfig2.lineHeight >> 1);
                GameState.getInstance().mainMenuMapAlt = new ItemGrid(14, cursor.contentHeight + 8, listWidth, listHeight, GameState.defaultNames[0], false);
                // One grid, under the names that the system menu, the paint, the keys and the purchase use.
                GameContext.getInstance().bagGrid = GameContext.getInstance().itemGrid = GameContext.getInstance().mainList = GameContext.getInstance().listPanel = GameState.getInstance().mainMenuMapAlt;
                GameContext.getInstance().shopGrid = GameContext.getInstance().selectedEntry = GameContext.getInstance().shopCursor = GameContext.getInstance().bagCursor = GameState.getInstance().mainMenuMapAlt;
                showPage(0);
                break;
            }
            case -7:
                mode2 = 0;
                selectedTab = 0;
                tabLabels = GameUiConfig.shopTabs;
                setTabCount((byte) tabLabels.length);
                cursor.setup((short) 4, (short) 38, (short) GameUiConfig.contentWidth, (short) 32, tabLabels, selectedTab);
                cursor.cyclic = true;
                initLayout2();
                textWidth = layout.cellAt(2, 1).width - 24;
                extraCount2 = textWidth;
                // selectedTab was set to 0 just above, so this branch always runs.
                if (selectedTab == 0) {
                    updateFocusLeft();
                }
                GameContext.getInstance().activeStore = GameConfig.player.copyForPreview();
                GameContext.getInstance().activeStore.setAnimation((byte) 0, GameContext.getInstance().activeStore.direction, (byte) 1);
                GameContext.getInstance().choice = GameContext.getInstance().activeStore; // the preview, as the page draws and turns it
                GameContext.getInstance().player = GameContext.getInstance().activeStore; // the page's subject
                busy = selectedTab;
                refreshPage(); // the page of the first tab: its text list
                setCommand(1, 100, 2);
                break;
            case -6:
                GameContext.getInstance().activeStore = ((Actor) GameContext.getInstance().playerActor).copyForPreview();
                GameContext.getInstance().activeStore.setAnimation((byte) 0, GameContext.getInstance().activeStore.direction, (byte) 1);
                GameContext.getInstance().choice = GameContext.getInstance().activeStore;
                GameContext.getInstance().player = GameContext.getInstance().activeStore; // the inspected player
                setDialogType(4);
                // The hotbar is centered on a 115-pixel width; the subtraction binds tighter than
                // the shift.
                frame = new HotbarPanel((short) (GameConfig2.screenWidth - 115 >> 1), (short) 40, true, true, true, true);
                break;
            case -5: {
                showMap(GameState.getInstance().mainMenuMap);
                mode2 = 0;
                direction2 = 0;
                boxWidth2 = 60;
                cellHeight = 23;
                int extraGap = 0;
                // Screens wider than 210 pixels get a taller box and an extra 10-pixel gap.
                if (GameConfig2.screenWidth > 210) {
                    boxWidth2 = 80;
                    extraGap = 10;
                }
                boxY2 = (short) (GameConfig2.screenHeight - (GameConfig2.lineHeight + 3 + boxWidth2 + GameConfig2.lineHeight + 28));
                // Horizontal margin centers four cells plus 50 pixels and the gap; e.g. width 240
                // gives (240-(10+50+92))/2 = 44.
                cellW = (short) ((GameConfig2.screenWidth - (extraGap + 50 + 4 * cellHeight)) / 2);
                cellH = (short) (GameConfig2.lineHeight + 3 + (boxWidth2 - 54) / 2);
                cellX = (short) (cellW + 50 + extraGap);
                cellY = cellH;
                setItems(GameState.getInstance().mainMenuMap, direction2);
                break;
            }
            case 9:
                boxWidth2 = 60;
                cellHeight = 23;
                // This later assignment wins, so boxWidth2 is 90 for this command.
                boxWidth2 = 90;
                boxY2 = (short) (GameConfig2.screenHeight - ((GameConfig2.lineHeight << 1) + boxWidth2 + 31));
                cellW = (short) ((GameConfig2.screenWidth - 46) / 2);
                cellH = (short) (GameConfig2.lineHeight + 3 + (boxWidth2 - 54) / 2);
                cellX = (short) ((GameConfig2.screenWidth - 36) / 2 - 50);
                cellY = (short) (GameConfig2.lineHeight + 3 + (boxWidth2 - 84) / 2);
                setPosition((short) ((GameConfig2.lineHeight << 1) + 3 + boxWidth2 + 36 + 15), boxY2);
                mode2 = 1;
                cursorIndex = 0;
                closing = false;
                hoverIndex = -1;
                setCommand(1, 4, 2);
                break;
            case 10:
            case 33: {
                // Command 10 uses the main category names and map. Command 33 switches to the
                // alternate names and map and sets altPage, which is not reset for later openings.
                if (command == 10) {
                    iconNames = categoryNames;
                    activePanel = 0; // the bag's page is the first tab's (装备), whichever tab was last open
                } else if (command == 33) {
                    iconNames = GameUiConfig.altCategoryNames;
                    this.altPage = true;
                }
                initLayout();
                showMap(this.altPage ? GameState.getInstance().altMenuMap : GameState.getInstance().mainMenuMap);
                // Mode 1 is used when a selection exists (selectedId is not -1); otherwise mode 2.
                if (GameState.getInstance().selectedId != -1) {
                    mode2 = 1;
                } else {
                    mode2 = 2;
                }
                direction2 = 0;
                baseY = 0;
                updateFocusRight();
                opened = true;
                boolean wasAltPage = this.altPage;
                GameContext.getInstance().activeStore = GameConfig.player.copyForPreview();
                GameContext.getInstance().activeStore.setState((byte) 0, GameContext.getInstance().activeStore.direction);
                GameState.getInstance().activeStore.setVisible(true);
                GameContext.getInstance().choice = GameContext.getInstance().activeStore;
                GameContext.getInstance().player = GameContext.getInstance().activeStore;
                break;
            }
            case 11:
                flushCommands();
                ChatPanel.getInstance().closeLayer(4); // the page moves up a layer; the system menu stays shut
                panelTop = 50;
                boxY = panelTop + GameConfig2.lineHeight + 2;
                openPanel(boxY, true);
                if (!locked) {
                    // The alternate map is shown only when the panel is not locked. infoPanel and
                    // slots[1..2] are assumed to exist after openPanel.
                    showMap(GameState.getInstance().altMenuMap, GameState.getInstance().mainMenuMapAlt.getSelectedIndex());
                }
                infoPanel.selectIndex(GameState.getInstance().socketIndex, true);
                slots[1].setSequence(4);
                slots[2].setSequence(5);
                infoPanel.showStatusTip();
                // defaultTab 1 selects the inlay prompt; any other value selects the removal
                // prompt.
                title = defaultTab == 1 ? "\u8bf7\u9009\u62e9\u4f60\u8981\u9576\u5d4c\u7684\u5b54\u4f4d"
                        : "\u8bf7\u9009\u62e9\u4f60\u8981\u5265\u79bb\u7684\u5b54\u4f4d";
                setCommand(1, 0, 2);
                break;
            case 21:
            case 22:
            case 36:
            case 37:
            case 38:
            case 39:
                initLayout();
                break;
            case 31:
                // The grid is centered with 24 pixels per column.
                gridX = (GameConfig2.screenWidth - GameConfig2.slotColumns * 24) / 2;
                gridY = 79;
                panelTop = gridY; // the info box is drawn below the grid
                gridWidth = 192;
                storageTabs = GameContext.getInstance().lowerTabLabels; // the bag's tab (the page's node, readShopNode)
                GameState.getInstance().rowCapacity = GameContext.getInstance().bagCapacity;
                tabLabels = storageTabs;
                if (mailTab == 0) {
                    cursor.setup((short) 8, (short) 38, (short) (GameUiConfig.contentWidth - 8), (short) 32, tabLabels, mailTab);
                }
                cursor.cyclic = true;
                hintMode = 0;
                // Grid height allows 22 pixels per row of 8 items, plus one row; e.g. a capacity
                // of 20 gives 22*(2+1) = 66.
                GameState.getInstance().mainMenuMapAlt = new ItemGrid(gridX, gridY, gridWidth, 22 * (GameState.getInstance().rowCapacity / 8 + 1),
                        GameState.getInstance().rowCapacity, false);
                // the grid the page draws the bag in (bagGrid) and picks from (selectedEntry, the keys' mainList and listPanel)
                GameContext.getInstance().bagGrid = GameContext.getInstance().selectedEntry = GameContext.getInstance().mainList = GameContext.getInstance().listPanel = GameState.getInstance().mainMenuMapAlt;
                break;
            case 34: {
                // The pending list is read before resetState2 runs.
                Vector pending = GameState.getInstance().pendingList;
                resetState2();
                if (pending != null && !pending.isEmpty()) {
                    itemCount2 = (short) pending.size();
                    visibleRows = (byte) ((GameConfig2.screenHeight - 38 - 31 - 12 - GameConfig2.lineHeight + 4) / GameConfig2.lineHeight);
                    // Scroll is clamped so the current index stays within the visible rows.
                    clampScroll(itemCount2, absoluteIndex(), visibleRows);
                    setCommand(1, 4, 2);
                    break;
                }
                itemCount2 = 0;
                setCommand(1, 4, 2);
                break;
            }
            case 35:
                tabLabels = GameUiConfig.contactTabs;
                showMap(GameState.getInstance().contactList);
                cursor.setup((short) 4, (short) 38, (short) GameUiConfig.contentWidth, (short) 32, tabLabels, arrowIndex);
                cursor.cyclic = true;
                initLayout2();
                // Rows fitting below the tab strip and above the 31-pixel footer, minus one line.
                visibleRows = (byte) ((GameConfig2.screenHeight - cursor.contentHeight - 31 - GameConfig2.lineHeight) / GameConfig2.lineHeight);
                setCommand(1, 4, 2);
                break;
            case 42:
                resetState2();
                selectedTab = GameState.getInstance().defaultMode;
                cursor.setup((short) 4, (short) 38, (short) GameUiConfig.contentWidth, (short) 32, GameUiConfig.modeTabs, selectedTab);
                cursor.hovered = true; // left and right step through the channels
                cursor.cyclic = true;
                initLayout2();
                setCommand(1, 4, 2);
                visibleRows = (byte) ((GameConfig2.screenHeight - cursor.contentHeight - 31 - GameConfig2.lineHeight) / GameConfig2.lineHeight);
                listOffset = 0;
                setTabCount((byte) 8);
                GameState.getInstance().iconImage = Draw.createImage(TextRenderer.getPanelWidth(), (short) GameConfig2.lineHeight, 1144385017);
                break;
            case 58:
                setPosition((short) ((GameConfig2.lineHeight << 1) + 9 + 2 + GameConfig2.listHeight), (short) GameConfig2.listHeight);
                mode2 = 1;
                flagQ = 0;
                baseY = 0;
                break;
            case 60:
                initAssets();
                break;
            case 61:
                selectedTab = 0;
                collectTypeOneItems();
                collectTypeTwoItems();
                collectTypeThreeItems();
                tabLabels = GameUiConfig.commodityTabs;
                setTabCount((byte) tabLabels.length);
                extraCount2 = GameUiConfig.contentWidth; // the text width, as -7 takes it from its layout
                buildInfoText(selectedTab);
                cursor.init((short) 4, (short) 38, (short) GameUiConfig.contentWidth, (short) 32, tabLabels, selectedTab, (short) GameUiConfig.tabPanelHeight);
                initLayout2();
                // The row count is derived from the fixed tab panel height, with 25 pixels
                // reserved.
                visibleRows = (byte) ((GameUiConfig.tabPanelHeight - 25) / GameConfig2.lineHeight);
                // the first tab's list: its length for the cursor, and the key that opens a skill's menu
                itemCount2 = (short) (GameContext.getInstance().combatSkills == null ? 0 : GameContext.getInstance().combatSkills.size());
                setCommand(1, 4, 2);
                break;
            case 63:
                clearState();
                // The icon is loaded once and kept in GameState.
                if (GameState.getInstance().doneIcon == null) {
                    GameContext state = GameState.getInstance();
                    ImageLoader.getInstance();
                    state.doneIcon = ImageLoader.loadImage("done", "ui");
                }
                tabLabels = GameUiConfig.taskTabs;
                setTabCount((byte) tabLabels.length);
                openTaskList();
                cursor.setup((short) 4, (short) 38, (short) GameUiConfig.contentWidth, (short) 32, tabLabels, selectedTab);
                cursor.hovered = true; // left and right step through the tabs (搜索 the second)
                cursor.cyclic = true;
                initLayout2();
                visibleRows = (byte) ((GameConfig2.screenHeight - cursor.contentHeight - 31 - GameConfig2.lineHeight) / GameConfig2.lineHeight);
                listOffset = 0;
                break;
            case 64:
                clearState();
                selectedTab = 0;
                loadSkills();
                tabLabels = new String[]{"\u6280\u80fd1", "\u6280\u80fd2"};
                cursor.setup((short) 4, (short) 38, (short) GameUiConfig.contentWidth, (short) 32, tabLabels, skillTab);
                cursor.cyclic = true;
                initLayout2();
                visibleRows = (byte) ((GameConfig2.screenHeight - cursor.contentHeight - 31 - GameConfig2.lineHeight) / GameConfig2.lineHeight);
                break;
            case 65:
                GameMain.getInstance().setBusy(true);
                MessageManager.stopTrack((byte) 1, (byte) 0, 0);
                GameState.getInstance().rowCapacity = 16;
                // The layout cast here is a null reference, so cellAt throws a
                // NullPointerException and mode is not updated for this command.
                setPosition((byte) (((GridLayout) null).cellAt(2, 1).y + GameConfig2.lineHeight + offsetY), boxY2);
                showMap(GameState.getInstance().mainMenuMap);
                break;
            default:
                break;
        }
        // mode is recorded only after the command-specific setup has finished.
        mode = command;
        menuType = command; // the page's mode, by which the entry tables draw their rows (drawEntryTable)
    }

    /**
     * Caches the "prop" image for every SaveData stored under listenerId in propertyTable; a
     * missing table, an empty table or an absent key does nothing.
     */
    private static void refreshProperties(int listenerId) {
        Hashtable selected = null;
        if (GameState.getInstance().propertyTable != null && GameState.getInstance().propertyTable.size() > 0) {
            selected = (Hashtable)GameState.getInstance().propertyTable.get(new Integer(listenerId));
            if (selected != null) {
                Enumeration enum2 = selected.elements();
                while (enum2.hasMoreElements()) {
                    SaveData item = (SaveData)enum2.nextElement();
                    GameScreen.cacheImage(item.itemId, "prop");
                }
            }
        }
    }

    /**
     * busy 0 and 1 build the item list from levelEntries or skillEntries; 2 builds the save list;
     * any other value does nothing.
     */
    private void dispatchState() {
        if (busy == 0 || busy == 1) {
            buildCommodityList(busy);
            return;
        }
        if (busy == 2) {
            commitChoices();
            return;
        }
    }

    /**
     * 预加载列表中道具的图片并设置命令
     * @param listIndex 0=levelEntries, 其他=skillEntries
     */
    private void buildCommodityList(byte listIndex) {
        resetState2();
        itemCount2 = 0;
        // For both lists, a null list and an empty one are handled alike: the count stays 0,
        // command (1, 100, 2) is set instead of (1, 4, 2), and no images are cached.
        if (listIndex == 0) {
            if (GameState.getInstance().levelEntries == null) {
                itemCount2 = 0;
                setCommand(1, 100, 2);
                return;
            }
            if (GameState.getInstance().levelEntries.isEmpty()) {
                itemCount2 = 0;
                setCommand(1, 100, 2);
                return;
            }
            itemCount2 = (short)GameState.getInstance().levelEntries.size();
        } else {
            if (GameState.getInstance().skillEntries == null) {
                itemCount2 = 0;
                setCommand(1, 100, 2);
                return;
            }
            if (GameState.getInstance().skillEntries.isEmpty()) {
                itemCount2 = 0;
                setCommand(1, 100, 2);
                return;
            }
            itemCount2 = (short)GameState.getInstance().skillEntries.size();
        }

        // The bound is re-read from the list on every pass, so it follows the live size rather
        // than the itemCount2 captured above.
        for (short i = 0; i < (listIndex == 0 ? GameState.getInstance().levelEntries.size() : GameState.getInstance().skillEntries.size()); i++) {
            LevelInfo si = (LevelInfo)(listIndex == 0 ? GameState.getInstance().levelEntries.elementAt(i) : GameState.getInstance().skillEntries.elementAt(i));
            GameScreen.cacheImage(si.levelCode, "prop");
        }

        // This image is rebuilt on every call, replacing any earlier pendingImage; startEvaluation
        // only creates one when none exists.
        GameContext.getInstance().pendingImage = Draw.createImage(TextRenderer.getPanelWidth(),
                                                               (short)GameConfig2.lineHeight, 0x4435EDF9);
        setCommand(1, 4, 2);
    }

    public final void commitChoices() {
        resetState2();
        itemCount2 = 0;
        itemCount2 = (short)GameState.getInstance().saveEntries.size();
        for (int i = 0; i < itemCount2; i++) {
            SaveData tenureRecord = (SaveData)GameState.getInstance().saveEntries.elementAt(i);
            // Entries with quantity 0 are skipped, so only occupied slots get their image cached.
            if (tenureRecord.quantity != 0) {
                GameScreen.cacheImage(tenureRecord.itemId, "prop");
            }
        }

        // Any save list whose size is not exactly 3 triggers a DebugLog dump; the commands below
        // are set either way.
        if (itemCount2 != 3) {
            DebugLog.dump();
        }

        setCommand(1, 4, 2);
    }

    public final void startEvaluation() {
        GameState.getInstance().resultStatus = 0;
        GameScreen.getInstance().removeStatus((short)4);
        if (GameState.getInstance().pendingImage == null) {
            GameContext.getInstance().pendingImage = Draw.createImage(TextRenderer.getPanelWidth(),
                                                                   (short)GameConfig2.lineHeight, 0x4435EDF9);
        }

        // itemCount2 set from the wrapped prompt is overwritten a few lines down by the option
        // count, so after this method it always equals 4.
        wrappedLines = TextRenderer.wrapText("请给与本次服务的评价：", TextRenderer.getPanelWidth());
        itemCount2 = (short)wrappedLines.length;
        runCommand((byte)-83, "服务评价");

        itemNames = new String[]{"非常满意", "满意", "一般", "不满意"};
        itemCount2 = (short)itemNames.length;

        // Layout is computed after itemNames is filled, then resetState2 clears scroll and frame
        // state before the command is set.
        computeLayout();
        resetState2();
        setCommand(1, 0, 2);
    }


    /**
     * scrollDelay is a countdown: text only starts scrolling once it reaches 0 or below, so a
     * reset restarts the 3000 wait before any scrolling.
     */
    private void resetScrollState() {
        scrollOffset = 0;
        itemScrollOffset = 0;
        scrollDelay = 3000;
        slideSpeed = 2;
    }

    public final void resetState2() {
        frameIndex = 0;
        scrollOffset2 = 0;
        baseY = 0;
        resetScrollState();
    }


    private void drawTextLines(Graphics g, String[] lines, short startY, short visibleHeight) {
        if (lines == null) return;
        // Scrolls only when the text is taller than the visible area. Once the last line has
        // passed the top, the text restarts from the bottom edge, e.g. 5 lines at 20 px in a 60 px
        // view run from 0 down to -100, then jump to 60.
        if (scrollDelay <= 0 && lines.length * GameConfig2.lineHeight > visibleHeight) {
            scrollOffset -= slideSpeed;
            if (scrollOffset < -(lines.length * GameConfig2.lineHeight)) {
                scrollOffset = visibleHeight;
            }
        }
        // The clip is 2 px taller than the view so the last row's descenders are not cut; it is
        // then restored to the full panel (clipHeight + 18).
        g.setClip(0, startY, GameConfig2.screenWidth, visibleHeight + 2);
        GameScreen.drawLines(g, lines, 15, startY + scrollOffset, (byte)20);
        g.setClip(0, 0, GameConfig2.screenWidth, clipHeight + 18);
    }

    private void drawColumnTable(Graphics g, short startY, short visibleHeight) {
        if (GameScreen.getInstance().buttonGroups == null) return;

        // Uses the same scrollOffset as drawTextLines, so text and table share one scroll
        // position.
        if (scrollDelay <= 0 && GameScreen.getInstance().buttonGroups.length * GameConfig2.lineHeight > visibleHeight) {
            scrollOffset -= slideSpeed;
            if (scrollOffset < -(GameScreen.getInstance().buttonGroups.length * GameConfig2.lineHeight)) {
                scrollOffset = visibleHeight;
            }
        }
        g.setClip(0, startY, GameConfig2.screenWidth, visibleHeight + 2);

        for (short i = 0; i < GameScreen.getInstance().buttonGroups.length; i++) {
            int drawX = 24;
            // Each buttonGroups row is one line; its TextSegments are drawn side by side, each
            // starting where the previous string's width ended.
            int drawY = startY + i * GameConfig2.lineHeight + scrollOffset;
            for (short j = 0; j < GameScreen.getInstance().buttonGroups[i].size(); j++) {
                int color = ((TextSegment)GameScreen.getInstance().buttonGroups[i].elementAt(j)).color;
                String text = ((TextSegment)GameScreen.getInstance().buttonGroups[i].elementAt(j)).text;
                g.setColor(color);
                g.drawString(text, drawX, drawY, 20);
                drawX += GameConfig2.font.stringWidth(text);
            }
        }
        g.setClip(0, 0, GameConfig2.screenWidth, clipHeight + 18);
    }

    private void drawItemList(Graphics g, MonsterData pmdata, short startY, short visibleHeight) {
        // The item list keeps its own offset (itemScrollOffset), so it scrolls independently of
        // the text above it.
        if (pmdata.skillNames.length * GameConfig2.lineHeight > visibleHeight && scrollDelay <= 0) {
            itemScrollOffset -= slideSpeed;
            if (itemScrollOffset < -(pmdata.skillNames.length * GameConfig2.lineHeight)) {
                itemScrollOffset = visibleHeight;
            }
        }
        // Unlike the text views, this clip is not widened by 2 px and is not restored afterwards.
        g.setClip(0, startY, GameConfig2.screenWidth, visibleHeight);
        for (byte i = 0; i < pmdata.skillNames.length; i++) {
            Image si = GameScreen.findImage((int)pmdata.dropRates[i]);
            // Rows with no image are skipped entirely, name and counts included, but keep their
            // slot, leaving a blank line.
            if (si == null) continue;
            g.drawImage(si, 12, startY + itemScrollOffset + i * GameConfig2.lineHeight, 0x14);
            g.setColor(pmdata.dropItemIds[i]);
            g.drawString(pmdata.skillNames[i], 30, startY + itemScrollOffset + i * GameConfig2.lineHeight, 0x14);
            // Anchor 0x18 is TOP|RIGHT, so the "a/b" count is right-aligned 12 px from the screen
            // edge.
            g.drawString(new StringBuffer().append(pmdata.skillIds[i]).append("/").append(pmdata.skillLevels[i]).toString(),
                         GameConfig2.screenWidth - 12, startY + itemScrollOffset + i * GameConfig2.lineHeight, 0x18);
        }
        GameMain.flush();
    }

    public final void handleTabChange() {
        // Only acts when the selected tab actually changes, so it is safe to call after every key
        // or touch.
        if (coins != cursor.getSelected()) {
            coins = cursor.getSelected();
            // Tabs 0 to 3 map to message modes 1, 2, 3 and 5; mode 4 is never chosen here.
            switch (coins) {
                case 0:
                    GameMain.getInstance().setEnabled(true);
                    MessageManager.setMode((byte)1);
                    break;
                case 1:
                    GameMain.getInstance().setEnabled(true);
                    MessageManager.setMode((byte)2);
                    break;
                case 2:
                    GameMain.getInstance().setEnabled(true);
                    MessageManager.setMode((byte)3);
                    break;
                case 3:
                    GameMain.getInstance().setEnabled(true);
                    MessageManager.setMode((byte)5);
                    break;
            }
        }
    }

    /**
     * key 1 to 4 are up, down, left and right, 5 is choose and 6 is back. Focus moves between the
     * upper list (0), the tab bar (1) and the lower list (2).
     */
    private void handleKeyPress(byte key) {
        String[] buttons = null;
        switch (category) {
            case 0: // 上方列表
                switch (key) {
                    case 1:
                        if (currentMenu.getSelectedRow() > 0) {
                            currentMenu.moveUp();
                            selectEntry(GameState.getInstance().shopTable, currentMenu.getSelectedIndex());
                        }
                        break;

                    // Moving down past the last visible row hands focus to the tab bar.
                    case 2:
                        if (currentMenu.getSelectedRow() < currentMenu.getVisibleRows() - 1) {
                            currentMenu.moveDown();
                            selectEntry(GameState.getInstance().shopTable, currentMenu.getSelectedIndex());
                        } else {
                            currentMenu.setActive(false);
                            cursor.hovered = true;
                            category = 1;
                        }
                        break;

                    case 3:
                        currentMenu.moveLeft();
                        selectEntry(GameState.getInstance().shopTable, currentMenu.getSelectedIndex());
                        break;

                    case 4:
                        currentMenu.moveRight();
                        selectEntry(GameState.getInstance().shopTable, currentMenu.getSelectedIndex());
                        break;

                    // The options depend on the shop state: an open shop offers only closing, and
                    // item actions appear only when the selected cell has an entry in shopTable.
                    case 5: // choose
                        if (GameMap.currentMap.shopOpen) {
                            buttons = new String[]{"关闭商店"};
                        } else if (GameState.getInstance().shopTable != null && GameState.getInstance().shopTable.containsKey(new Integer(currentMenu.getSelectedIndex()))) {
                            buttons = new String[]{"查看属性", "更改价格", "撤销商品", "开启商店", "关闭商店", "更改店名"};
                        } else {
                            buttons = new String[]{"开启商店", "关闭商店", "更改店名"};
                        }
                        break;
                }
                break;

            case 1: // 标签
                switch (key) {
                    case 1:
                        cursor.hovered = false;
                        currentMenu.setActive(true);
                        category = 0;
                        selectEntry(GameState.getInstance().shopTable, currentMenu.getSelectedIndex());
                        break;

                    case 2:
                        cursor.hovered = false;
                        GameState.getInstance().activeGrid.setActive(true);
                        category = 2;
                        selectEntry(GameState.getInstance().recipeTable, GameState.getInstance().activeGrid.getSelectedIndex());
                        break;

                    case 3:
                        cursor.selectPrevious();
                        // Switching tabs clears the detail selection with a null table and index
                        // -1.
                        selectEntry((Hashtable)null, -1);
                        break;

                    case 4:
                        cursor.selectNext();
                        selectEntry((Hashtable)null, -1);
                        break;

                    case 5:
                        if (GameMap.currentMap.shopOpen) {
                            buttons = new String[]{"关闭商店"};
                        } else {
                            buttons = new String[]{"开启商店", "关闭商店", "更改店名"};
                        }
                        break;
                }
                handleTabChange();
                break;

            case 2: // 下方列表
                switch (key) {
                    case 1:
                        // Moving up from the top row of the lower list returns focus to the tab
                        // bar.
                        if (GameState.getInstance().activeGrid.getSelectedRow() > 0) {
                            GameState.getInstance().activeGrid.moveUp();
                            selectEntry(GameState.getInstance().recipeTable, GameState.getInstance().activeGrid.getSelectedIndex());
                        } else {
                            GameState.getInstance().activeGrid.setActive(false);
                            cursor.hovered = true;
                            category = 1;
                        }
                        break;

                    case 2:
                        if (GameState.getInstance().activeGrid.getSelectedRow() < GameState.getInstance().activeGrid.getVisibleRows() - 1) {
                            GameState.getInstance().activeGrid.moveDown();
                            selectEntry(GameState.getInstance().recipeTable, GameState.getInstance().activeGrid.getSelectedIndex());
                        }
                        break;

                    case 3:
                        GameState.getInstance().activeGrid.moveLeft();
                        selectEntry(GameState.getInstance().recipeTable, GameState.getInstance().activeGrid.getSelectedIndex());
                        break;

                    case 4:
                        GameState.getInstance().activeGrid.moveRight();
                        selectEntry(GameState.getInstance().recipeTable, GameState.getInstance().activeGrid.getSelectedIndex());
                        break;

                    case 5:
                        if (GameMap.currentMap.shopOpen) {
                            buttons = new String[]{"关闭商店"};
                        } else if (GameState.getInstance().recipeTable != null && GameState.getInstance().recipeTable.containsKey(new Integer(GameState.getInstance().activeGrid.getSelectedIndex()))) {
                            buttons = new String[]{"查看属性", "商品上架", "开启商店", "关闭商店", "更改店名"};
                        } else {
                            buttons = new String[]{"开启商店", "关闭商店", "更改店名"};
                        }
                        break;
                }
                break;
        }

        // buttons is a String[], so equals("") is always false; only the null check decides.
        if (buttons != null && !buttons.equals("")) {
            GameScreen.updateDisplay(this.mode, buttons, (byte)5);
        }

        if (key == 6) { // 清理状态后返回上一级或关闭面板
            if (GameScreen.getInstance().buttonGroups != null) {
                GameScreen.getInstance().buttonGroups = null;
                GameState.getInstance().overlayOpen = false;
            }
            GameState.getInstance().selectedId = -1;

            // With a sub-view open (itemType != 0), back only returns to the list. Otherwise it
            // closes the panel and drops the shop tables and both grids, so later input must not
            // touch currentMenu or activeGrid.
            if (itemType != 0) {
                itemType = 0;
                setCommand(1, 4, 2);
            } else {
                flushCommands();
                GameState.getInstance().shopTable = null;
                GameState.getInstance().shopPanel = null;
                currentMenu = null;
                stallList = null;
                GameState.getInstance().activeGrid = null;
            }
        }
    }

    /**
     * Touch focus is decided in priority order: upper list, then tab bar, then lower list. Touches
     * outside all three keep the current focus.
     */
    private void onScreenTapped() {
        if (GameMain.getInstance().hitTest(currentMenu.originX, currentMenu.originY, currentMenu.getContentWidth(), currentMenu.getRowsHeight())) {
            if (category != 0) {
                cursor.hovered = false;
                GameState.getInstance().activeGrid.setActive(false);
                currentMenu.setActive(true);
                category = 0;
            }
        } else if (GameMain.getInstance().hitTest(contentY, panelWidth, cursorWidth, cursorHeight)) {
            if (category != 1) {
                cursor.hovered = true;
                currentMenu.setActive(false);
                GameState.getInstance().activeGrid.setActive(false);
                category = 1;
            }
        } else if (GameMain.getInstance().hitTest(GameContext.getInstance().activeGrid.originX, GameContext.getInstance().activeGrid.originY, GameContext.getInstance().activeGrid.getContentWidth(),
                                                GameState.getInstance().activeGrid.getRowsHeight())) {
            if (category != 2) {
                cursor.hovered = false;
                currentMenu.setActive(false);
                GameState.getInstance().activeGrid.setActive(true);
                category = 2;
            }
        }

        // Every component still gets the touch after focus is set, and the tab change is checked
        // between the cursor and the lower grid.
        currentMenu.handleTouch();
        cursor.handleInput();
        handleTabChange();
        GameState.getInstance().activeGrid.handleTouch();
    }

    /**
     * Paint order matters: the page body is drawn first, then the command bar and alert icon, and
     * last the confirm dialog, so each later layer overlays the earlier ones.
     */
    public final void paint(Graphics graphics) {
        // the list pages draw visibleCount rows: the rows that runCommand fitted (visibleRows)
        visibleCount = visibleRows;
        scrollTop = current = scrollOffset2; // and from the row that the cursor scrolled to (advanceCursor)
        gridRow = cursorIndex; // the entry tables and lists (drawEntryTable, drawEntryList) draw the cursor's row
        // While an ItemListPanel exists it takes over the whole frame, and none of this screen's
        // layers are drawn.
        if (ItemListPanel.getInstance() != null) {
            ItemListPanel.getInstance().paint(graphics);
            return;
        }
        // When itemType is 2 nothing is painted here, including the command bar and the confirm
        // dialog.
        if (itemType != 2) {
            switch (mode) {
                case -127:
                    paintInfo(graphics);
                    break;
                case -113:
                    drawHeader(graphics, title, itemTotal, absoluteIndex(), visibleCount);
                    if (barLabels != null) {
                        // mark the selected bar segment on both sides
                        int left = barLeft + tabIndex * (barWidth / totalSteps);
                        if (barPixels != null) {
                            graphics.drawRGB(barPixels, 0, left - 2, 2, Screen.fontHeight + 5, left - 2, barHeight, true);
                            // This is the mirror of the previous strip, measured from the right
                            // edge, so the marker is symmetric about the screen centre.
                            graphics.drawRGB(barPixels, 0, Screen.width - left - barWidth / totalSteps - 2, left + barWidth / totalSteps,
                                    Screen.fontHeight + 5, Screen.width - left - barWidth / totalSteps - 2, barHeight, true);
                        }
                        renderBars(graphics);
                    }
                    // The list starts below two text rows plus 16 px, which leaves room for the
                    // header and the bar.
                    listViewRenderer(graphics, mode, filteredItems, (short) 12, (short) ((Screen.fontHeight << 1) + 16), cursorIndex, scrollTop, visibleCount);
                    break;
                case -91:
                    drawListTitle(graphics, "NPC\u5217\u8868");
                    listViewRenderer(graphics, mode, GameContext.getInstance().locationNames, (short) 12, (short) (Screen.fontHeight / 2 + 38), cursorIndex, scrollTop, visibleCount);
                    break;
                case -84:
                    drawHeader(graphics, title, itemTotal, absoluteIndex(), visibleCount);
                    MenuPanel.getInstance().drawFrame(4, 38, GameUiConfig.panelWidth, Screen.height - 38 - 30, new int[]{8142636, 14995858, 16314576});
                    graphics.setColor(0);
                    graphics.drawString(TextLabels.noticeLines[0], 19, 43, 20);
                    graphics.drawString(String.valueOf(TextLabels.noticeLines[1]) + Screen.unitText, 19,
                            43 + Screen.fontHeight, 20);
                    graphics.drawString(TextLabels.noticeLines[2], 19, 43 + (Screen.fontHeight << 1), 20);
                    graphics.drawString(TextLabels.noticeLines[3], 19, 43 + Screen.fontHeight * 3, 20);
                    break;
                case -83:
                case -80:
                    drawEmptyList(graphics);
                    break;
                case -82:
                    paintPhrasePage(graphics);
                    break;
                case -81: {
                    GameMain.drawTitled(graphics, "\u5feb\u6377\u952e\u8bbe\u7f6e");
                    int panelWidth = Screen.width - 24;
                    // The panel holds one 23 px hotkey row, one text line and 4 px padding.
                    int panelHeight = 23 + Screen.fontHeight + 4;
                    hotkeyY = 46;
                    Draw.fillPanel(12, 44, panelWidth, panelHeight, new int[]{12026667, 14995858, 14995858, 16642234}, true);
                    // In touch mode the key-9 hint is replaced by an empty string, so nothing
                    // visible is drawn.
                    String switchHint = GameMain.getInstance().touchMode ? "" : "\u6309\u4e0b\u201c9\u952e\u201d\u5207\u6362\u5feb\u6377\u680f";
                    Draw.drawTextBlock(switchHint, Screen.width >> 1, hotkeyY + 23 + 1, 9263661, 17);
                    String setHint = GameMain.getInstance().touchMode
                            ? "\u70b9\u51fb\u5bf9\u5e94\u7684\u5feb\u6377\u952e\u533a\u57df\u8bbe\u7f6e\u5feb\u6377\u952e"
                            : "\u6309\u4e0b\u5bf9\u5e94\u7684\u6570\u5b57\u952e\u8bbe\u7f6e\u5feb\u6377\u952e";
                    TextRenderer.drawScrollingLabel(setHint, hintX, Screen.height - 31 - Screen.fontHeight - 4, Screen.width - 24, 9263661, 0, true);
                    GameScreen.getInstance().drawActiveSkill(graphics, hotkeyX, hotkeyY + 23);
                    GameScreen.drawNumber(graphics, GameScreen.getInstance().rowOffset, hotkeyX, hotkeyY + 23);
                    cursor.paint(graphics);
                    // The shortcut tab picks the table the action list draws from. Tabs 1 and 4
                    // share the bag items, tab 2 uses secondaryMap, and any other tab value draws
                    // no items.
                    if (currentTab == 0) {
                        actionList.drawItems(iconCache);
                        break;
                    }
                    if (currentTab == 3) {
                        actionList.drawItems(GameConfig.current.shortcutItems);
                        break;
                    }
                    if (currentTab != 1 && currentTab != 4) {
                        if (currentTab == 2) {
                            actionList.drawItems(secondaryMap);
                        }
                        break;
                    }
                    actionList.drawItems(GameContext.getInstance().bagItems);
                    break;
                }
                case -72:
                case -35:
                    GameMain.drawTitled(GameMain.screenGraphics, title);
                    Draw.fillPanel(contentX, contentY, contentWidth, contentHeight, GameUiConfig.altColors, true);
                    currentMenu.drawItems(GameContext.getInstance().equipItems);
                    cursor.paint(GameMain.screenGraphics);
                    // The lower bag panel stretches from lowerTop to 40 px above the bottom edge,
                    // which keeps the command bar clear.
                    Draw.fillPanel(contentX, lowerTop, lowerWidth, Screen.height - lowerTop - 40, GameUiConfig.gradeColors, true);
                    GameContext.getInstance().bagGrid.drawItems(GameContext.getInstance().bagItems);
                    drawCommands(GameMain.screenGraphics, GameConfig.confirmCommands, -1, clipHeight, true);
                    break;
                case -70:
                case 10:
                case 21:
                case 22:
                case 33:
                case 36:
                case 37:
                case 38:
                case 39:
                    MenuPanel.fillBackground(13866046);
                    MenuPanel.getInstance().drawTitle("\u80cc\u5305", 9263661, GameUiConfig.titleShadow, 0, GameUiConfig.titleY);
                    // The frame height is the sum of layout rows 2 to 5, so it spans the whole bag
                    // area below the title.
                    MenuPanel.getInstance().drawFrame(bagLayout.cell(2, 1).x(), bagLayout.cell(2, 1).y(), Screen.width,
                            bagLayout.cell(2, 1).height() + bagLayout.cell(3, 1).height() + bagLayout.cell(4, 1).height() + bagLayout.cell(5, 1).height(),
                            new int[]{8142636, 14995858, 16314576});
                    cursor.paint(graphics);
                    // The alternate page shows the stat list in place of the equipment slots. The
                    // points value is written into statValues only while points are enabled, so
                    // otherwise the previous text stays.
                    if (altPage) {
                        if (GameConfig.current.pointsEnabled) {
                            GameUiConfig.statValues[2] = String.valueOf(GameConfig.current.points);
                        }
                        MenuPanel.getInstance().drawStats(GameUiConfig.statNames, GameUiConfig.statValues, (Screen.width >> 1) + 12, (short) (bagLayout.cell(2, 1).y() + 7 + 8));
                        MenuPanel.getInstance().paintOverlay();
                    } else {
                        frame.drawSlots(graphics);
                    }
                    frame.paint(graphics, GameContext.getInstance().player);
                    // Capacity is re-applied every frame before drawing, so a change to
                    // bagCapacity shows up on the next paint.
                    GameContext.getInstance().bagGrid.setCapacity(GameContext.getInstance().bagCapacity);
                    // None of the modes in this branch is -35 or -72, so here the bag items are
                    // always the ones drawn.
                    GameContext.getInstance().bagGrid.drawItems(mode != -35 && mode != -72 ? GameContext.getInstance().bagItems : GameContext.getInstance().equipItems);
                    // The dragged item is drawn after the grid so it floats above the cells.
                    if (GameContext.getInstance().bagGrid.isDragging()) {
                        GameContext.getInstance().bagGrid.drawDragged();
                    }
                    drawCommands(graphics, GameConfig.confirmCommands, -1, clipHeight, true);
                    // The detail overlay comes after the commands so it covers them. It is
                    // suppressed while closing.
                    if (altPage && !closing) {
                        drawDetail(graphics);
                    }
                    break;
                case -51: {
                    drawListTitle(graphics, title);
                    scrollBarSpace = GameMain.getInstance().showScrollBar ? ScrollableTextList.scrollBarWidth : 0;
                    // Columns split the list width 1/8, 3/8, 1/4 and 1/4. For example, width 240
                    // with no scroll bar leaves 220, giving 27, 82, 55 and 55. Integer division
                    // drops the remainder, so the total is 219.
                    int columnsWidth = Screen.width - 12 - 4 - scrollBarSpace - 4;
                    colWidthC = columnsWidth / 8;
                    colWidthA = columnsWidth * 3 / 8;
                    colWidthD = columnsWidth / 4;
                    colWidthB = columnsWidth / 4;
                    int listTop = 38 + Screen.fontHeight + 4;
                    if (GameContext.getInstance().columnTitles != null) {
                        Draw.fillPanel(8, 39, Screen.width - 12 - 4 - scrollBarSpace, Screen.fontHeight + 4, new int[]{15195580}, true);
                        Draw.drawTextBlock(GameContext.getInstance().columnTitles[0], 12 + (colWidthC >> 1), 41, 0, 17);
                        Draw.drawTextBlock(GameContext.getInstance().columnTitles[1], 12 + colWidthC + 1, 41, 0, 20);
                        Draw.drawTextBlock(GameContext.getInstance().columnTitles[2], 12 + colWidthC + colWidthA, 41, 0, 20);
                        // Anchor 24 is right-aligned, so the last title ends at the right edge of
                        // the fourth column.
                        Draw.drawTextBlock(GameContext.getInstance().columnTitles[3], 12 + colWidthC + colWidthA + colWidthD + colWidthB, 41, 0, 24);
                    }
                    if (GameContext.getInstance().rankList != null) {
                        listViewRenderer(graphics, mode, GameContext.getInstance().rankList, (short) 12, (short) (listTop + 1), cursorIndex, scrollTop, visibleCount);
                    }
                    break;
                }
                case -50:
                    if (GameContext.getInstance().relationType == 1) {
                        relationTitle = "\u7231\u60c5\u4fe1\u606f";
                    } else {
                        relationTitle = "\u5a5a\u59fb\u5173\u7cfb";
                    }
                    GameMain.drawTitled(graphics, relationTitle);
                    if (GameContext.getInstance().relationType > 0) {
                        // The partner panel is drawn only when relationType is positive. The title
                        // above is still drawn for zero.
                        Draw.fillPanel(partnerX, partnerY, partnerWidth, partnerHeight, new int[]{11301955, 14995858}, true);
                        GameContext.getInstance().partnerSprite.paint(graphics, partnerX + (partnerWidth >> 1), partnerY + ((partnerHeight >> 1) + (partnerHeight >> 2)));
                        MenuPanel.getInstance().paintOverlay();
                        int infoLeft = layout.cell(2, 1).x() + 12;
                        int infoWidth = layout.cell(2, 1).width() - 24;
                        Draw.fillPanel(infoLeft, partnerY + partnerHeight + 2, infoWidth, relationHeight, new int[]{12026667, 14995858, 14995858, 16642234},
                                true);
                        buildInfoText();
                        actionPopup.paintList(graphics);
                    }
                    break;
                case -49:
                    paintPhrasePage(graphics);
                    break;
                case -48: {
                    drawTabPage(graphics, "\u5e08\u5f92\u5173\u7cfb");
                    relationTab = cursor.selectedIndex();
                    count = relationTab;
                    int listTop = cursor.contentHeight + 8;
                    // The list is drawn only after it has loaded and the selected tab has entries.
                    // relationTab must be a valid index into relationCounts.
                    if (listLoaded && GameContext.relationCounts[relationTab] != 0) {
                        listViewRenderer(graphics, mode, filteredItems, (short) 12, (short) listTop, cursorIndex, scrollTop, visibleCount);
                    }
                    break;
                }
                case -47:
                    drawEntryList(GameContext.getInstance().listEntries, graphics);
                    break;
                case -46:
                case -44:
                case -38:
                    drawEntryTable(GameContext.getInstance().listEntries, graphics);
                    break;
                case -43:
                    GameMain.getInstance().drawCountHeader(graphics, title, 9263661, entries == null ? 0 : entries.length, absoluteIndex(), visibleCount);
                    GameContext.getInstance().storeGrid.setCapacity(GameContext.getInstance().storeCapacity);
                    GameContext.getInstance().storeGrid.drawItems(GameContext.getInstance().storeItems);
                    if (cursor != null && GameContext.getInstance().bagGrid != null) {
                        cursor.paint(graphics);
                        // The selected tab index is used directly into categoryFilters and
                        // categoryKeys, so those arrays must have at least as many entries as the
                        // cursor has tabs.
                        byte filter = GameContext.getInstance().categoryFilters[cursor.selectedIndex()];
                        GameContext.getInstance().bagGrid.setFilter(filter);
                        String key = GameContext.getInstance().categoryKeys[cursor.selectedIndex()];
                        Hashtable categoryItems;
                        if ((categoryItems = (Hashtable) GameContext.getInstance().categoryItems.get(key)) != null) {
                            GameContext.getInstance().bagGrid.drawItems(categoryItems);
                        }
                    }
                    // Only one dragged item is drawn, and the store grid takes precedence over the
                    // bag grid.
                    if (GameContext.getInstance().storeGrid.isDragging()) {
                        GameContext.getInstance().storeGrid.drawDragged();
                    } else if (GameContext.getInstance().bagGrid.isDragging()) {
                        GameContext.getInstance().bagGrid.drawDragged();
                    }
                    drawCommands(graphics, GameConfig.confirmCommands, -1, clipHeight + 1, true);
                    break;
                case -40:
                    drawTabPage(graphics, "\u641c\u7d22\u73a9\u5bb6");
                    break;
                case -39: {
                    GameMain.getInstance().drawCountHeader(graphics, title, 9263661, entries == null ? 0 : entries.length, absoluteIndex(), visibleCount);
                    GameContext.getInstance().storeTabs.paint(graphics);
                    Hashtable pageItems = (Hashtable) GameContext.getInstance().storePages.get(new Integer(GameContext.getInstance().storeTabs.selectedIndex()));
                    int size = pageItems == null ? 0 : pageItems.size();
                    // at least 16 cells, otherwise rounded up to whole rows of 8
                    int capacity;
                    if (size < 16) {
                        capacity = 16;
                    } else {
                        capacity = (size / 8 << 3) + (size % 8 == 0 ? 0 : 8);
                    }
                    GameContext.getInstance().storeGrid.setCapacity(capacity);
                    if (pageItems != null) {
                        GameContext.getInstance().storeGrid.drawItems(pageItems);
                    }
                    cursor.paint(graphics);
                    byte filter = GameContext.getInstance().categoryFilters[cursor.selectedIndex()];
                    GameContext.getInstance().bagGrid.setFilter(filter);
                    String key = GameContext.getInstance().categoryKeys[cursor.selectedIndex()];
                    Hashtable categoryItems;
                    if ((categoryItems = (Hashtable) GameContext.getInstance().categoryItems.get(key)) != null) {
                        GameContext.getInstance().bagGrid.drawItems(categoryItems);
                    }
                    if (GameContext.getInstance().storeGrid.isDragging()) {
                        GameContext.getInstance().storeGrid.drawDragged();
                    } else if (GameContext.getInstance().bagGrid.isDragging()) {
                        GameContext.getInstance().bagGrid.drawDragged();
                    }
                    drawCommands(graphics, GameConfig.confirmCommands, -1, clipHeight + 1, true);
                    if (altPage && !closing) {
                        drawDetail(graphics);
                    }
                    break;
                }
                case -36: {
                    Vector mails = GameContext.getInstance().listEntries;
                    drawListTitle(graphics, "\u90ae\u4ef6");
                    int listTop = 38 + Screen.fontHeight + 4;
                    scrollBarSpace = GameMain.getInstance().showScrollBar ? ScrollableTextList.scrollBarWidth : 0;
                    Draw.fillPanel(8, 39, Screen.width - 12 - 4 - scrollBarSpace, Screen.fontHeight + 4, new int[]{15195580}, true);
                    Draw.drawTextBlock(GameUiConfig.mailColumns[0], 12, 41, 0, 20);
                    Draw.drawTextBlock(GameUiConfig.mailColumns[1], 6 + (Screen.width - 12) - 6 - scrollBarSpace, 41, 0, 24);
                    listViewRenderer(graphics, mode, mails, (short) 12, (short) listTop, cursorIndex, scrollTop, visibleCount);
                    break;
                }
                case -34:
                    drawEntryTable(GameContext.getInstance().friendEntries, graphics);
                    break;
                case -33:
                case -32:
                    drawSimplePanel(graphics);
                    break;
                case -31:
                    drawSimplePanel(graphics);
                    break;
                case -26:
                    drawNoticePanel(graphics);
                    break;
                case -25:
                    if (Screen.noticeParts != null && Screen.noticeParts.size() != 0) {
                        String text = "";
                        // Parts are read by Integer keys 0 to size-1 in order, so the keys must be
                        // contiguous from 0 for the text to join correctly.
                        for (int part = 0; part < Screen.noticeParts.size(); part++) {
                            Screen.noticeParts.get(new Integer(part));
                            text = String.valueOf(text) + (String) Screen.noticeParts.get(new Integer(part));
                        }
                        // The text is re-wrapped every frame, 12 px narrower than the wrap width
                        // to leave a margin.
                        this.wrappedLines = TextRenderer.wrapText(text, TextRenderer.getWrapWidth() - 12);
                        actionPopup.setLines(this.wrappedLines);
                    }
                    drawNoticePanel(graphics);
                    break;
                case -24:
                case -22:
                case -20:
                case -18:
                    GameMain.drawTitled(graphics, title);
                    TextRenderer.drawScrollingLines(wrappedLines, 18, 42, Screen.height - 28 - 38, 6896918, 20);
                    drawCommands(graphics, Screen.commandLabels, -1, clipHeight, false);
                    break;
                case -16:
                    drawMainPanel(graphics, (byte) -16);
                    break;
                case -15:
                    drawMainPanel(graphics, (byte) -15);
                    break;
                case -11: {
                    drawTabPage(graphics, "\u70b9\u6570\u5546\u5e97");
                    // The area between the tabs and the command bar is split into two halves: the
                    // item grid on top and the description below, with the points label between
                    // them.
                    int areaHeight = Screen.height - 31 - (cursor.contentHeight + 2) - 2;
                    int descTop = cursor.contentHeight + 2 + (areaHeight >> 1) + 2 + (Screen.fontHeight >> 1);
                    Draw.fillPanel(14, cursor.contentHeight + 2 + 4, layout.cell(2, 1).width() - 12 - 16, (areaHeight >> 1) - 4 - (Screen.fontHeight >> 1),
                            new int[]{12026667, 14995858, 16642234}, true);
                    GameContext.getInstance().bagGrid.drawItems((Hashtable) GameContext.getInstance().pointShopItems.get(new Integer(cursor.selectedIndex())));
                    Draw.fillPanel(14, descTop, layout.cell(2, 1).width() - 12 - 16, (areaHeight >> 1) - 6 - (Screen.fontHeight >> 1),
                            new int[]{12026667, 14995858, 16642234}, true);
                    TextRenderer.drawScrollingLabel(GameContext.pointsText, 14, cursor.contentHeight + 2 + (areaHeight >> 1) + 2 - (Screen.fontHeight >> 1), layout.cell(2, 1).width() - 12 - 16,
                            16711680, 0, true);
                    TextRenderer.drawScrollingLines(wrappedLines, 22, descTop + 4, (areaHeight >> 1) - 6 - Screen.fontHeight, 6896918, 20);
                    drawCommands(graphics, Screen.commandLabels, -1, clipHeight, false);
                    break;
                }
                case -7:
                    drawAttributes(graphics);
                    break;
                case -6: {
                    MenuPanel.fillBackground(13866046);
                    GameMain.drawTitled(graphics, GameContext.getInstance().player.name);
                    frame.paint(graphics, GameContext.getInstance().player);
                    int panelWidth = Screen.width - 24;
                    int panelHeight = Screen.height - 31 - 157;
                    Draw.fillPanel(12, 157, panelWidth, panelHeight - 12, new int[]{12026667, 14995858, 14995858, 16642234}, true);
                    String[] lines = wrappedLines;
                    short viewHeight = (short) (panelHeight - 24);
                    if (lines != null) {
                        // scroll the text upward when it is taller than the view, wrapping around at the end
                        if (scrollDelay <= 0 && lines.length * Screen.fontHeight > viewHeight) {
                            scrollOffset -= scrollStep;
                            if (scrollOffset < -(lines.length * Screen.fontHeight)) {
                                scrollOffset = viewHeight;
                            }
                        }
                        // The clip limits the scrolling text to the panel. It is then widened
                        // again to clipHeight + 18 so later layers can draw.
                        graphics.setClip(0, 163, Screen.width, viewHeight + 2);
                        GameScreen.drawLines(graphics, lines, 24, 163 + scrollOffset, (byte) 20);
                        graphics.setClip(0, 0, Screen.width, clipHeight + 18);
                    }
                    // With no pending role or data this page switches to screen 3 and returns, so
                    // the command bar and dialog are not drawn this frame.
                    if (GameContext.getInstance().pendingRole == null && GameContext.getInstance().pendingData == null) {
                        ChatInputForm.getInstance().switchTo(3);
                        return;
                    }
                    break;
                }
                case -1:
                    graphics.setColor(13808780);
                    graphics.fillRect(0, 0, Screen.width, Screen.height);
                    break;
                case 1:
                    drawRolePanel(graphics);
                    break;
                case 11:
                    GameMain.drawTitled(graphics, "\u80cc\u5305");
                    Draw.drawTextBlock(title, Screen.width >> 1, titleY, 9263661, 17);
                    drawBagDetail(graphics);
                    if (GameContext.getInstance().itemDescription != null && !GameContext.getInstance().itemDescription.equals("")) {
                        int textHeight = Screen.height - 31 - 12 - (detailY + detailHeight + Screen.fontHeight);
                        GameContext.getInstance().itemDescription = TextRenderer.normalize(GameContext.getInstance().itemDescription);
                        TextRenderer.drawWrapped(graphics, GameContext.getInstance().itemDescription, detailX + Screen.padding, detailY + detailHeight + Screen.fontHeight,
                                detailWidth - (Screen.padding << 1), textHeight, 9263661, 20);
                    }
                    break;
                case 31: {
                    drawHeader(graphics, title, entries == null ? 0 : entries.length, absoluteIndex(), visibleCount);
                    graphics.setColor(0);
                    cursor.paint(graphics);
                    GameContext.getInstance().bagGrid.drawItems(GameContext.getInstance().bagItems);
                    // The info box begins 8 px below the grid, whose rows are 22 px tall.
                    short boxTop = (short) (panelTop + GameContext.getInstance().bagGrid.rowCount() * 22 + 8);
                    short boxHeight = (short) (Screen.height - boxTop - 35);
                    MenuPanel.getInstance().drawFrame(4, boxTop, GameUiConfig.panelWidth, boxHeight, new int[]{8142636, 14995858, 16314576});
                    if (hintMode == 1) { // the bag grid has the focus (moveDown, moveUp)
                        if (GameContext.getInstance().viewingPlayer) {
                            drawColumnTable(graphics, (short) (boxTop + Screen.fontHeight * 3 / 2), (short) (boxHeight - 2 * Screen.fontHeight));
                        } else if (wrappedLines != null) {
                            drawTextLines(graphics, wrappedLines, (short) (boxTop + Screen.fontHeight * 3 / 2), (short) (boxHeight - 2 * Screen.fontHeight));
                        }
                        // The message is centred by taking each character as half a font height
                        // wide.
                        graphics.drawString(message, Screen.width / 2 - message.length() * Screen.fontHeight / 2, boxTop + 5, 20);
                    }
                    if (inputState == 3) {
                        drawCommands(graphics, GameConfig.confirmCommands, 19, boxTop + 10, true);
                    }
                    break;
                }
                case 34: {
                    drawListTitle(graphics, "\u5e2e\u6d3e");
                    int listTop = 38 + Screen.fontHeight + 4;
                    scrollBarSpace = GameMain.getInstance().showScrollBar ? ScrollableTextList.scrollBarWidth : 0;
                    Draw.fillPanel(8, 39, Screen.width - 12 - 4 - scrollBarSpace, Screen.fontHeight + 4, new int[]{15195580}, true);
                    Draw.drawTextBlock("\u89d2\u8272", 12, 41, 0, 20);
                    Draw.drawTextBlock("\u7b49\u7ea7", Screen.width >> 1, 41, 0, 17);
                    Draw.drawTextBlock("\u804c\u52a1", 6 + (Screen.width - 12) - 6 - scrollBarSpace, 41, 0, 24);
                    listViewRenderer(graphics, mode, GameContext.getInstance().listEntries, (short) 12, (short) (listTop + 1), cursorIndex, scrollTop, visibleCount);
                    break;
                }
                case 35:
                    drawTabPage(graphics, "\u961f\u4f0d");
                    // The team tab is read from the cursor on every paint and must be a valid
                    // index into teamCounts.
                    teamTab = cursor.selectedIndex();
                    // the rows, the menu and its actions read the tab under these names
                    arrowIndex = memberIndex = teamTab;
                    if (GameContext.teamCounts[teamTab] != 0) {
                        listViewRenderer(graphics, mode, GameContext.getInstance().teamMembers, (short) 12, (short) (cursor.contentHeight + 8), cursorIndex, scrollTop,
                                visibleCount);
                    }
                    break;
                case 42:
                    drawTabPage(graphics, "\u804a  \u5929");
                    // The selected tab doubles as the chat channel number. Channels 0 to 8 each
                    // map to one stored stream, and a channel whose stream is null draws nothing.
                    GameContext.getInstance().chatChannel = cursor.selectedIndex();
                    tabIndex = cursor.selectedIndex();
                    GameContext.getInstance().chatTab = (byte) tabIndex;
                    if (GameState.getInstance().chatChannel == 0) {
                        if (GameContext.getInstance().worldChat != null) {
                            drawChatLines(graphics, GameContext.getInstance().worldChat, cursor.contentHeight + 8);
                        }
                        break;
                    }
                    if (GameContext.getInstance().chatChannel == 2) {
                        if (GameContext.getInstance().privateChat != null) {
                            drawChatLines(graphics, GameContext.getInstance().privateChat, cursor.contentHeight + 8);
                        }
                        break;
                    }
                    if (GameState.getInstance().chatChannel == 6) {
                        if (GameContext.getInstance().allianceChat != null) {
                            drawChatLines(graphics, GameContext.getInstance().allianceChat, cursor.contentHeight + 8);
                        }
                        break;
                    }
                    if (GameContext.getInstance().chatChannel == 5) {
                        if (GameContext.getInstance().systemChat != null) {
                            drawChatLines(graphics, GameContext.getInstance().systemChat, cursor.contentHeight + 8);
                        }
                        break;
                    }
                    if (GameContext.getInstance().chatChannel == 4) {
                        if (GameContext.getInstance().guildChat != null) {
                            drawChatLines(graphics, GameContext.getInstance().guildChat, cursor.contentHeight + 8);
                        }
                        break;
                    }
                    if (GameContext.getInstance().chatChannel == 1) {
                        if (GameContext.getInstance().nearbyChat != null) {
                            drawChatLines(graphics, GameContext.getInstance().nearbyChat, cursor.contentHeight + 8);
                        }
                        break;
                    }
                    if (GameContext.getInstance().chatChannel == 3) {
                        if (GameContext.getInstance().teamChat != null) {
                            drawChatLines(graphics, GameContext.getInstance().teamChat, cursor.contentHeight + 8);
                        }
                        break;
                    }
                    if (GameContext.getInstance().chatChannel == 8) {
                        if (GameContext.getInstance().rumorChat != null) {
                            drawChatLines(graphics, GameContext.getInstance().rumorChat, cursor.contentHeight + 8);
                        }
                        break;
                    }
                    if (GameContext.getInstance().chatChannel == 7 && GameContext.getInstance().tradeChat != null) {
                        drawChatLines(graphics, GameContext.getInstance().tradeChat, cursor.contentHeight + 8);
                    }
                    break;
                case 58:
                    drawDetail(graphics);
                    // Option type 0 uses optionIndex, and every other type uses altOptionIndex.
                    if (optionType == 0) {
                        drawOptions(graphics, optionType, optionIndex);
                        break;
                    }
                    drawOptions(graphics, optionType, altOptionIndex);
                    break;
                case 60:
                    drawSettingsScreen(graphics);
                    break;
                case 61: {
                    drawTabPage(graphics, title);
                    scrollBarSpace = GameMain.getInstance().showScrollBar ? ScrollableTextList.scrollBarWidth : 0;
                    Draw.fillPanel(8, cursor.contentHeight + 1, Screen.width - 12 - 4 - scrollBarSpace, Screen.fontHeight + 4, new int[]{15195580}, true);
                    if (tabIndex == 0) {
                        short tabTop = cursor.bounds[1];
                        short headerY = (short) (tabTop + 5);
                        // Tabs 0 and 1 share this header layout and differ only in how the fourth
                        // column is anchored (17 here, 10 for tab 1). Column x positions shift
                        // left by the scroll bar width.
                        Draw.drawCell(GameUiConfig.skillColumns[0], (short) (32 - scrollBarSpace), headerY, GameUiConfig.columnSpan - 20, 20, (short) 6, 0);
                        Draw.drawCell(GameUiConfig.skillColumns[1], (short) (12 + GameUiConfig.levelX - scrollBarSpace), headerY, GameUiConfig.columnSpan - GameUiConfig.levelX, 20, (short) 6, 0);
                        Draw.drawCell(GameUiConfig.skillColumns[2], (short) (12 + GameUiConfig.costX - scrollBarSpace), headerY, GameUiConfig.columnSpan - GameUiConfig.costX, 20, (short) 6, 0);
                        Draw.drawCell(GameUiConfig.skillColumns[3], (short) (12 + GameUiConfig.stateX - scrollBarSpace), headerY, GameUiConfig.columnSpan - GameUiConfig.stateX, 20, (short) 17, 0);
                        listViewRenderer(graphics, mode, GameContext.getInstance().combatSkills, (short) 12, (short) (tabTop + 25), cursorIndex, scrollTop, visibleCount);
                    } else if (tabIndex == 1) {
                        short tabTop = cursor.bounds[1];
                        short headerY = (short) (tabTop + 5);
                        Draw.drawCell(GameUiConfig.skillColumns[0], (short) (32 - scrollBarSpace), headerY, GameUiConfig.columnSpan - 20, 20, (short) 6, 0);
                        Draw.drawCell(GameUiConfig.skillColumns[1], (short) (12 + GameUiConfig.levelX - scrollBarSpace), headerY, GameUiConfig.columnSpan - GameUiConfig.levelX, 20, (short) 6, 0);
                        Draw.drawCell(GameUiConfig.skillColumns[2], (short) (12 + GameUiConfig.costX - scrollBarSpace), headerY, GameUiConfig.columnSpan - GameUiConfig.costX, 20, (short) 6, 0);
                        Draw.drawCell(GameUiConfig.skillColumns[3], (short) (12 + GameUiConfig.stateX - scrollBarSpace), headerY, GameUiConfig.columnSpan - GameUiConfig.stateX, 20, (short) 10, 0);
                        listViewRenderer(graphics, mode, GameContext.getInstance().assistSkills, (short) 12, (short) (tabTop + 25), cursorIndex, scrollTop, visibleCount);
                    } else if (tabIndex == 2) {
                        short tabTop = cursor.bounds[1];
                        short headerY = (short) (tabTop + 5);
                        Draw.drawCell(GameUiConfig.lifeSkillColumns[0], 12, headerY, GameUiConfig.columnSpan, 20, (short) 6, 0);
                        Draw.drawCell(GameUiConfig.lifeSkillColumns[1], (short) (12 + GameUiConfig.lifeLevelX), headerY, GameUiConfig.columnSpan - GameUiConfig.lifeLevelX, 20, (short) 6, 0);
                        Draw.drawCell(GameUiConfig.lifeSkillColumns[2], 12, headerY, GameUiConfig.columnSpan, 20, (short) 10, 0);
                        // Life skills use a fixed 25 px row height with 3 rows visible, not the
                        // shared visibleCount.
                        drawVectorRowsH(graphics, mode, GameContext.getInstance().lifeSkills, (short) 12, (short) (tabTop + 25), cursorIndex, scrollTop, (byte) 3,
                                25);
                    }
                    if (showSkillDetail) {
                        // current and next level descriptions, one box each
                        GameMain.drawTitled(graphics, "\u6280\u80fd\u5b66\u4e60");
                        // For example, a screen height of 320 gives an area of 239. Subtraction
                        // binds before the shift, so the box height is (239 - 8) >> 1 = 115.
                        int areaHeight = Screen.height - 38 - 31 - 12;
                        int boxWidth = Screen.width - 24 - 12;
                        int boxHeight = areaHeight - 8 >> 1;
                        Draw.fillPanel(18, 46, boxWidth, boxHeight, new int[]{14995858, 16642234}, true);
                        // absoluteIndex() must be a valid index into the skill list of the current
                        // tab. Any tab other than 0 reads from assistSkills.
                        String[] currentLines = TextRenderer.wrapText(tabIndex == 0 ? TextRenderer.normalize(((Skill) GameContext.getInstance().combatSkills.elementAt(getInstance().absoluteIndex())).description)
                                : TextRenderer.normalize(((Skill) GameContext.getInstance().assistSkills.elementAt(getInstance().absoluteIndex())).description), boxWidth);
                        Draw.drawTextBlock("\u5f53\u524d\u7b49\u7ea7", Screen.width >> 1, 46, 9263661, 17);
                        TextRenderer.drawLines(currentLines, 18, 46 + Screen.fontHeight, boxHeight - (Screen.fontHeight >> 1) + 2 - Screen.fontHeight, 9263661, 20);
                        // The second box sits 4 px below the first, at the same width and height.
                        Draw.fillPanel(18, boxHeight + 46 + 4, boxWidth, boxHeight, new int[]{14995858, 16642234}, true);
                        String[] nextLines = TextRenderer.wrapText(tabIndex == 0 ? TextRenderer.normalize(((Skill) GameContext.getInstance().combatSkills.elementAt(getInstance().absoluteIndex())).nextDescription)
                                : TextRenderer.normalize(((Skill) GameContext.getInstance().assistSkills.elementAt(getInstance().absoluteIndex())).nextDescription), boxWidth);
                        Draw.drawTextBlock("\u4e0b\u4e00\u7b49\u7ea7", Screen.width >> 1, boxHeight + 46 + 4, 9263661, 17);
                        TextRenderer.drawLines(nextLines, 18, boxHeight + 46 + 4 + Screen.fontHeight, boxHeight - (Screen.fontHeight >> 1) + 2 - Screen.fontHeight, 9263661, 20);
                    }
                    graphics.setColor(0);
                    graphics.drawString("\u6280\u80fd\u70b9:" + GameConfig.current.skillPoints,
                            Screen.width / 2, Screen.height - Screen.fontHeight - 4, 17);
                    break;
                }
                case 63: {
                    drawTabPage(graphics, "\u4efb\u52a1");
                    tabIndex = cursor.selectedIndex();
                    int listTop = cursor.contentHeight + Screen.fontHeight + 4;
                    int headerHeight = Screen.fontHeight + 2;
                    scrollBarSpace = GameMain.getInstance().showScrollBar ? ScrollableTextList.scrollBarWidth : 0;
                    Draw.fillPanel(10, cursor.contentHeight + 2, layout.cell(2, 1).width() - 12 - 8 - scrollBarSpace, headerHeight, new int[]{15195580}, true);
                    Draw.drawTextBlock("\u4efb\u52a1\u540d\u79f0", 12, cursor.contentHeight + 2, 0, 20);
                    if (tabIndex == 1) {
                        Draw.drawTextBlock("\u4efb\u52a1\u5730\u70b9", Screen.width - 12 - scrollBarSpace, cursor.contentHeight + 2, 0, 24);
                    }
                    listViewRenderer(graphics, mode, tabIndex == 0 ? GameContext.getInstance().acceptedQuests : filteredItems, (short) 12, (short) listTop, cursorIndex,
                            scrollTop, visibleCount);
                    Draw.drawTextBlock("\u5faa\u73af\u4efb\u52a1" + GameContext.getInstance().loopQuestDone + "/" + GameContext.getInstance().loopQuestTotal,
                            Screen.width >> 1, Screen.height - Screen.fontHeight - 4, 0, 17);
                    break;
                }
                case 64: {
                    drawTabPage(graphics, "\u751f\u6d3b\u6280\u80fd");
                    lifeSkillTab = cursor.selectedIndex();
                    int listTop = cursor.contentHeight + 5;
                    listViewRenderer(graphics, mode, filteredItems, (short) 12, (byte) listTop, cursorIndex, scrollTop, visibleCount);
                    break;
                }
                case 65:
                    GameMain.drawTitled(graphics, "\u63d0\u7eaf");
                    drawItemGrid(graphics, GameContext.getInstance().bagItems, (short) (Screen.fontHeight + 3), Screen.gridTop, altOptionIndex, cursorIndex, scrollTop, (byte) 1);
                    Draw.fillPanel(((GridLayout) null).cell(2, 1).x + 12 + 2, ((GridLayout) null).cell(2, 1).y + Screen.fontHeight, ((GridLayout) null).cell(2, 1).width - 24 - 4,
                            infoHeight, new int[]{16049801, 15768897, 14995858}, true);
                    Draw.drawTextBlock(message, Screen.width / 2, ((GridLayout) null).cell(2, 1).y + Screen.fontHeight + 2, 9263661, 17);
                    setCommand(1, 0, 2);
                    break;
                default:
                    break;
            }
            // The command bar and alert icon are drawn only when no popup is showing.
            if (GameMain.getInstance().popup == null) {
                // With a dialog open, the command bar is still drawn for screen type 9, provided
                // commandBuffer exists.
                if (GameMain.getInstance().dialog == null || GameMain.getInstance().dialog != null && screenType == 9 && commandBuffer != null) {
                    GameMain.getInstance().drawCommandBar(commandBuffer[1], commandBuffer[2], active);
                }
                if (GameContext.alertIcon.isVisible() && (mode == 1 || mode == 10 || mode == 39 || mode == -70 || mode == 36 || mode == 38 || mode == 37 || mode == -72
                        || mode == -35 || mode == 37 || mode == 11 || mode == -11 || mode == -127 || mode == -81 || mode == -39 || mode == -43
                        || mode == -6)) {
                    GameContext.alertIcon.paint();
                }
            }
            // The confirm dialog is painted last, even when a popup is showing, so it always ends
            // up on top.
            if (confirmDialog != null) {
                confirmDialog.paint(graphics);
            }
        }
    }

    public final void refreshEntryLists() {
        collectPrimaryEntries();
        collectSecondaryEntries();
    }

    public static void sendEntryAction(byte entryId, byte action) {
        SaveData saveData;
        // The entry is sent only when the table exists, holds the key and maps to a non-null
        // record; otherwise the call does nothing.
        if (GameState.getInstance().entryTable != null && GameState.getInstance().entryTable.containsKey(new Integer(entryId))
                && (saveData = (SaveData) GameState.getInstance().entryTable.get(new Integer(entryId))) != null) {
            MessageManager.sendAction(saveData.code, action);
        }
    }

    // 两个列表合并后按类型 1 筛选
    private static void collectPrimaryEntries() {
        // When entries is null the total is 0 regardless of extraEntries, so extra entries are
        // only merged if the main list exists; the loop indexes entries first, then extraEntries
        // at index minus entries.size().
        int total = GameState.getInstance().entries == null ? 0 : GameState.getInstance().entries.size() + (GameState.getInstance().extraEntries == null ? 0 : GameState.getInstance().extraEntries.size());
        // A fresh vector replaces the old one on every call, so earlier filtered results never
        // accumulate duplicates.
        GameState.getInstance().primaryEntries = new Vector<>();
        for (int index = 0; index < total; index++) {
            // Positions below entries.size() come from the main list; e.g. 3 main and 2 extra
            // entries give indices 0–2 from entries and 3–4 from extraEntries at 0–1.
            if (index < GameState.getInstance().entries.size()) {
                if (((ItemEntry) GameState.getInstance().entries.elementAt(index)).type == 1) {
                    GameState.getInstance().primaryEntries.addElement(GameState.getInstance().entries.elementAt(index));
                }
            } else if (GameState.getInstance().extraEntries != null && ((ItemEntry) GameState.getInstance().extraEntries.elementAt(index - GameState.getInstance().entries.size())).type == 1) {
                GameState.getInstance().primaryEntries.addElement(GameState.getInstance().extraEntries.elementAt(index - GameState.getInstance().entries.size()));
            }
        }
    }

    // 两个列表合并后按类型 2 筛选
    private static void collectSecondaryEntries() {
        // Same merge as the type 1 collection, but keeps only entries of type 2; a null main list
        // yields an empty vector even if extraEntries has elements.
        int total = GameState.getInstance().entries == null ? 0 : GameState.getInstance().entries.size() + (GameState.getInstance().extraEntries == null ? 0 : GameState.getInstance().extraEntries.size());
        GameState.getInstance().secondaryEntries = new Vector<>();
        for (int index = 0; index < total; index++) {
            if (index < GameState.getInstance().entries.size()) {
                if (((ItemEntry) GameState.getInstance().entries.elementAt(index)).type == 2) {
                    GameState.getInstance().secondaryEntries.addElement(GameState.getInstance().entries.elementAt(index));
                }
            } else if (GameState.getInstance().extraEntries != null && ((ItemEntry) GameState.getInstance().extraEntries.elementAt(index - GameState.getInstance().entries.size())).type == 2) {
                GameState.getInstance().secondaryEntries.addElement(GameState.getInstance().extraEntries.elementAt(index - GameState.getInstance().entries.size()));
            }
        }
    }

    public static int indexOfEntry(Vector vector, int id) {
        // Returns the first index whose id matches, or -1 for a null vector, an empty one or no
        // match.
        int notFound = -1;
        if (vector != null) {
            for (int index = 0; index < vector.size(); index++) {
                ItemEntry entry;
                if ((entry = (ItemEntry) vector.elementAt(index)).id == id) {
                    return index;
                }
            }
            return notFound;
        }
        return notFound;
    }

    private static void ensureEquipSlots() {
        // Creates three empty slot records only once; an existing vector is left untouched even if
        // it holds fewer than three.
        if (GameState.getInstance().equipSlots == null) {
            GameState.getInstance().equipSlots = new Vector<>(3);
            for (int index = 0; index < 3; index++) {
                GameState.getInstance().equipSlots.insertElementAt(new SaveData(), index);
            }
        }
    }

    // 按当前类别刷新物品数量
    public final void updateItemCount() {
        // Count resets to 0 first, so a category whose list is null, or a category not handled
        // below, leaves the count at 0.
        itemCount = 0;

        // The selected tab is mirrored into currentTab before counting so later drawing uses the
        // same tab.
        byte tier = tabBar.getSelected();
        if (currentTab != tier) {
            currentTab = tier;
        }

        if (GameState.getInstance().category == 0) {
            if (GameState.getInstance().equipmentItems != null) {
                itemCount = (short) GameState.getInstance().equipmentItems.size();
            }

            setCommand(1, 4, 2);

        } else if (GameState.getInstance().category == 6) {
            if (GameState.getInstance().taskItems != null) {
                itemCount = (short) GameState.getInstance().taskItems.size();
            }

            setCommand(1, 4, 2);

        } else if (GameState.getInstance().category == 2) {
            if (GameState.getInstance().materialItems != null) {
                itemCount = (short) GameState.getInstance().materialItems.size();
            }

            setCommand(1, 4, 2);

        } else if (GameState.getInstance().category == 5) {
            if (GameState.getInstance().bookItems != null) {
                itemCount = (short) GameState.getInstance().bookItems.size();
            }

            setCommand(1, 4, 2);

        } else if (GameState.getInstance().category == 4) {
            if (GameState.getInstance().treasureItems != null) {
                itemCount = (short) GameState.getInstance().treasureItems.size();
            }

            setCommand(1, 4, 2);

        } else if (GameState.getInstance().category == 1) {
            if (GameState.getInstance().potionItems != null) {
                itemCount = (short) GameState.getInstance().potionItems.size();
            }

            setCommand(1, 4, 2);

        } else if (GameState.getInstance().category == 3) {
            if (GameState.getInstance().questItems != null) {
                itemCount = (short) GameState.getInstance().questItems.size();
            }

            setCommand(1, 4, 2);

        } else if (GameState.getInstance().category == 8) {
            if (GameState.getInstance().musicItems != null) {
                itemCount = (short) GameState.getInstance().musicItems.size();
            }

            setCommand(1, 4, 2);

        } else if (GameState.getInstance().category == 7) {
            if (GameState.getInstance().letterItems != null) {
                itemCount = (short) GameState.getInstance().letterItems.size();
            }

            setCommand(1, 4, 2);
        }
        // The cursor reset is one-shot: -1 means no row selected, and the flag is cleared so the
        // next refresh keeps the cursor.
        if (resetCursor) {
            cursorIndex = -1;
            resetCursor = false;
        }
    }

    private void layoutRows(byte newCount) {
        columnCount = newCount;
        // The bar spans the screen width minus 36 pixels and is centred; e.g. width 240 gives
        // length 204 and left edge 18.
        barLength = (short) (GameConfig2.screenWidth - 36);
        barLeft = (short) ((GameConfig2.screenWidth - barLength) / 2);
        // Without column labels the bar is a fixed 16 pixels high; with labels it takes one text
        // line height.
        if (columnLabels == null) {
            barHeight = 16;
        } else {
            barHeight = GameConfig2.lineHeight;
        }

        barPixels = Draw.createBarPixels(GameConfig2.screenWidth, barHeight, 895490824);
    }

    private void renderBars(Graphics graphics) {
        graphics.setColor(0x00ff0000);

        // Each label is centred in its column: the x offset is length/count × (2i+1)/2, e.g. 3
        // columns over 204 pixels put centres at 34, 102 and 170 past barLeft.
        for (byte index = 0; index < columnLabels.length; ++index) {
            graphics.drawString(columnLabels[index],
                barLeft + barLength / columnCount * ((index << 1) + 1) / 2,
                GameConfig2.lineHeight + 5,
                Graphics.HCENTER | Graphics.TOP);
        }
    }

    private void refreshSelection() {
        // The row matching the active index gets command 100 instead of 0, so the current item
        // offers a different soft-key action.
        if (cursorIndex == GameState.getInstance().activeIndex) {
            setCommand(1, 100, 2);
        } else {
            setCommand(1, 0, 2);
        }

        // Names are stored in pairs, so the selected row's text sits at index 2×row+1; e.g. row 2
        // reads element 5.
        wrappedLines = TextRenderer.wrap(itemNames[(getSelectedRow() << 1) + 1], TextRenderer.getLineWidth());
        refreshFrame();
    }

    private void initLayout() {
        layout = new GridLayout((short) 0, (short) 0, GameConfig2.screenWidth, GameConfig2.screenHeight,
            this.gridRows, this.gridColumns, this.rowWeights, this.columnWeights);
        bagLayout = layout;

        CellRect cellA = layout.getCell(3, 1);
        tabLabels = iconNames;
        tabBar.setup((short) 8, (short) cellA.y, (short) (GameUiConfig.contentWidth - 8), (short) 32, this.tabLabels, this.activePanel);

        CellRect cellB = layout.getCell(2, 1);
        frame = new HotbarPanel(
         (short) ((GameConfig2.screenWidth >> 1) - 115 + 12), (short) (cellB.y + 12),
                !this.hotbarLocked, true, true, false);

        CellRect cellC = layout.getCell(2, 1);
        HotbarPanel.placeLabel(
                (GameConfig2.screenWidth >> 1) + 12, (short) (cellC.y + 8), 1);

        CellRect cellD = layout.getCell(4, 1);
        GameState.getInstance().itemGrid = new ItemGrid(
                4,
                cellD.y + 6,
                GameUiConfig.contentWidth,
                (short) (GameConfig2.screenHeight - 38 - tabBar.height - 12),
                GameState.getInstance().gridCellSize,
                false);
        // One grid, under the names that the paint, the packet readers, the keys, the item menu and the focus (setFocus) use.
        GameContext.getInstance().bagGrid = GameContext.getInstance().bagView = GameContext.getInstance().mainList = GameContext.getInstance().bagCursor = GameContext.getInstance().listPanel = GameContext.getInstance().shopGrid = GameState.getInstance().itemGrid;
        GameContext.getInstance().selectedEntry = GameContext.getInstance().confirmButton = GameState.getInstance().itemGrid; // a tap in it focuses it (update)

        // 0xffffffff (-1) marks no pending grid selection; any other value is selected and, below,
        // keeps the tab bar disabled.
        if (GameState.getInstance().pendingGridIndex != 0xffffffff) {
            GameState.getInstance().itemGrid.select(GameState.getInstance().pendingGridIndex, true);
        }

        // In inlay mode input is locked, the tab bar and grid are frozen, a request is sent and a
        // prompt popup is shown, so the player can only choose a gem.
        if (this.inlayMode) {
            GameMain.getInstance().setInputLocked(true);
            MessageManager.request((byte) 1, (byte) 0, 0, -1, (byte) 0);
            tabBar.enabled = false;
            GameState.getInstance().itemGrid.setLocked(true);
            String prompt = "请选择你要镶嵌的宝石";
            CharacterScreen self = this;
            popupShown = true;
            self.popup = new Popup();
            self.popup.show(prompt, 0xffffffff, (short) 0, self.screenId, (byte) 1, -1);
        } else {
            tabBar.enabled = (GameState.getInstance().pendingGridIndex == 0xffffffff);
        }
        tabBar.hovered = tabBar.enabled; // with no slot to focus, the tab strip has the focus
    }

    private void drawMainPanel(Graphics graphics, byte tabIndex) {
        GameMain.drawTitleBar(graphics, title);
        // A quarter of the screen height is used for the description box; the list panel starts
        // below it with a 40 pixel gap.
        int halfWidth = GameConfig2.screenHeight >> 2;
        CellRect cellA = layout.getCell(2, 1);
        Draw.fillGradientBox(10, 40, cellA.width - 12 - 8, halfWidth, new int[]{12026667, 14995858, 16642234}, true);

        TextRenderer.drawLines(wrappedLines, 22, 42, halfWidth - 4, 6896918, 20);
        int panelX = halfWidth + 38 + 2;
        int panelWidth = GameConfig2.screenHeight - panelX - 38;
        // Visible rows are how many whole text lines fit in the remaining panel height.
        this.visibleRows = (byte) (panelWidth / GameConfig2.lineHeight);
        CellRect cellB = layout.getCell(2, 1);
        Draw.fillGradientBox(10, panelX, cellB.width - 12 - 8, panelWidth, new int[]{12026667, 14995858, 16642234}, true);
        listViewRenderer(graphics, tabIndex, GameContext.getInstance().characterItems, (short) 10, (short) (panelX + 8), cursorIndex, scrollOffset, visibleRows);
        drawCommands(graphics, GameConfig2.backLabel, -1, clipHeight, false);
    }

    /** The friends, blacklist and enemies pages (-31, -32, -33): the three tabs and the list. */
    private void drawSimplePanel(Graphics graphics) {
        drawTabPage(graphics, title);
        // the relation list (24322, showRelations) of the tab on show, once it has arrived
        if (listLoaded) {
            // from the page on show (20 rows a page, OptionMenu's 上页/下页), its rows (itemCount2) at most
            listViewRenderer(graphics, mode, filteredItems, (short) 12, (short) (cursor.contentHeight + 8), cursorIndex,
                    (short) ((GameContext.getInstance().page - 1) * 20 + scrollTop), (byte) Math.min(visibleCount, itemCount2));
        }
    }

    public final void loadEntry() {
        // With no pending entry for this id, the encounter timer is released, the description is
        // cleared and command 100 is shown; otherwise the timer is ensured and command 4 is shown.
        if (GameMap.current.pendingEntries == null ||
             !GameMap.current.pendingEntries.containsKey(new Integer(getEntryId()))) {

            if (EncounterTimer.getInstance() != null) {
                EncounterTimer.clear();
            }

            this.timer = 0;
            this.description = "";
            setCommand(1, 100, 2);
        } else {
            int v4 = 0;
            // With skipLookup set, the owner stays 0 and the previous description is kept;
            // otherwise the entry must exist in entryTable or the cast dereference fails.
            if (!this.skipLookup) {
                GameState.getInstance().entryTable.get(new Integer(this.getEntryId()));
                v4 = ((SaveData) GameState.getInstance().entryTable.get(new Integer(this.getEntryId()))).ownerId;
                this.description = ((SaveData) GameState.getInstance().entryTable.get(new Integer(this.getEntryId()))).description;
            }

            if (EncounterTimer.getInstance() == null) {
                new EncounterTimer();
            }
            this.timer = 0;

            if (v4 == GameMap.current.currentId) {
                this.description = new StringBuffer(String.valueOf(this.description)).toString();
            }

            setCommand(1, 4, 2);
        }
    }

    public static void processPending() {
        if (GameMap.current.pendingEntries != null) {
            Enumeration entries = GameMap.current.pendingEntries.elements();

            while (entries.hasMoreElements()) {
                SaveData saveData;
                // Only records with status 2 are applied; statuses 0 and 1 and any others are
                // skipped.
                if ((saveData = (SaveData) entries.nextElement()).status != 0 && saveData.status != 1 && saveData.status == 2) {
                    GameMap.current.applyEntry(
                            saveData.ownerId,
                            saveData.tileX,
                            saveData.tileY,
                            saveData.status);
                }
            }
        }
    }

    public final void checkEntryExists() {
        // Command 100 is used only when the id is in neither the current nor the pending table;
        // presence in either gives command 4.
        if ((SaveData) GameState.getInstance().entryTable.get(new Integer(getEntryId())) == null &&
             (SaveData) GameState.getInstance().pendingTable.get(new Integer(getEntryId())) == null) {

            setCommand(1, 100, 2);
        } else {
            setCommand(1, 4, 2);
        }
    }

    private void drawDetail(Graphics graphics) {
        // The table fills the screen below two title lines and above the soft keys, less 14 pixels
        // of padding.
        short tableHeight = (short) (GameConfig2.screenHeight - GameConfig2.softKeyHeight - (GameConfig2.lineHeight << 1) - 2 - 12);
        short tableY = (short) (GameConfig2.screenHeight - 3 - tableHeight - 14);
        graphics.setColor(13866046);
        graphics.fillRect(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
        drawItemGrid(graphics, GameContext.getInstance().entryTable, tableY, tableHeight, detailType, cursorIndex, scrollOffset, detailRows);
        drawCommands(graphics, GameMap.commandLabels, -1, clipHeight + 6, true);
    }

    // 根据描述行数与列表长度计算列表起始位置与可见行数
    private void computeLayout() {
        GameContext.overlayPanel.setVisible(false);
        short halfHeight = (short) (GameConfig2.screenHeight / 2);
        byte totalSlots;
        // Total lines are description lines plus item names plus one spacer; only when that
        // exceeds the screen limit is the list split from the description.
        if ((totalSlots = (byte) ((wrappedLines != null ? wrappedLines.length : 0) + itemNames.length + 1)) > GameConfig2.maxLines) {
            byte maxVisible = (byte) ((halfHeight - GameConfig2.lineHeight - GameConfig2.titleHeight) / GameConfig2.lineHeight);
            // A description longer than fits in the top half pushes the list to just below
            // mid-screen; a shorter one places the list one blank line after it.
            if (wrappedLines.length > maxVisible) {
                listTop = (short) (halfHeight + GameConfig2.lineHeight);
            } else {
                listTop = (short) (GameConfig2.lineHeight + GameConfig2.titleHeight + (wrappedLines.length + 1) * GameConfig2.lineHeight);
            }

            // Rows left below the list top, after 48 pixels for the bottom bar and margin, decide
            // how many items show at once.
            listRows = (byte) ((GameConfig2.screenHeight - listTop - 40 - 8) / GameConfig2.lineHeight);
        } else {
            // Everything fits: with no description the list starts under the title, otherwise at
            // mid-screen, and all items are shown.
            if (wrappedLines == null) {
                listTop = (short) (GameConfig2.lineHeight + GameConfig2.titleHeight);
            } else {
                listTop = (short) (GameConfig2.screenHeight >> 1);
            }

            listRows = (byte) itemNames.length;
        }
    }

    private void leaveScreen(byte reason) {
        // Selection and entry table are cleared before the state changes so the next screen starts
        // without stale data.
        GameState.getInstance().selectedObject = null;
        GameState.getInstance().entryTable = null;
        if (mode == 3) {
            GameState.getInstance().itemGrid.setFocus(0);
        }

        refreshStage();
        GameState.getInstance().screenState = 0;
        // Mode 3 only resets grid focus and sends no leave message; every other mode reports the
        // reason.
        if (mode != 3) {
            MessageManager.getInstance().send(reason, (short) 0, 0);
        }
    }

    private void drawList(Graphics graphics) {
        GameMain.getInstance().drawListFrame(graphics, title, 9263661, itemNames == null ? 0 : itemNames.length, getSelectedRow(), visibleRows);
        int textWidth;
        if (footer != null && !footer.equals("")) {
            textWidth = GameConfig2.font.stringWidth(footer);
            int footerWidth = textWidth + 10;
            byte footerHeight = GameConfig2.lineHeight;
            // Shift binds after subtraction, so this centres the footer: (screenWidth −
            // footerWidth) / 2.
            int footerX = GameConfig2.screenWidth - footerWidth >> 1;
            int footerY = GameConfig2.screenHeight - footerHeight - 10;
            Draw.drawLabelBox(footer, footerX, footerY, footerWidth, footerHeight, (short) 3, 0xffffff);
        }

        if (itemNames != null && GameState.getInstance().listVisible) {
            Draw.fillGradientBox(12, listTop, TextRenderer.getLineWidth(), GameConfig2.screenHeight - listTop - 37, new int[]{12026667, 16442771, 16642234}, true);
            MenuPanel.getInstance().drawHighlight(12, listTop + cursorIndex * GameConfig2.lineHeight, TextRenderer.getLineWidth(), GameConfig2.lineHeight);

            short[] statusValues = null;

            String[] statusLabels = null;
            if (GameState.getInstance().activeMenu != null &&
                 GameState.getInstance().menuStack != null) {

                statusValues = ((MenuEntry) GameState.getInstance().menuStack.elementAt(GameState.getInstance().menuStack.size() - 1)).values;
                statusLabels = ((MenuEntry) GameState.getInstance().menuStack.elementAt(GameState.getInstance().menuStack.size() - 1)).labels;
            }

            // When items exceed the visible rows only listRows are drawn from scrollOffset and a
            // scroll bar is added; status arrays must then cover index + scrollOffset.
            if (itemNames.length > listRows) {
                for (byte index = 0; index < listRows; ++index) {
                    drawRow(graphics, index, statusLabels == null ? null : statusLabels[index + scrollOffset],
                        statusValues == null ? (short) 0 : statusValues[index + scrollOffset],
                        itemNames[index + scrollOffset],
                        GameContext.getInstance().plainColors ? 0 : GameConfig2.textColors[0],
                        (short) (GameConfig2.screenWidth >> 2), (short) (listTop + index * GameConfig2.lineHeight),
                        getSelectedRow() == index);
                }

                GameMain.getInstance().drawScrollBar(GameConfig2.screenWidth - 12, listTop, GameConfig2.screenHeight - 35, listRows, itemNames.length, getSelectedRow());
            } else {
                // All items fit, so status arrays are read without the scroll offset while names
                // still add it.
                for (byte index = 0; index < itemNames.length; ++index) {
                    drawRow(graphics, index, statusLabels == null ? null : statusLabels[index],
                        statusValues == null ? (short) 0 : statusValues[index], itemNames[index + scrollOffset],
                        GameContext.getInstance().plainColors ? 0 : GameConfig2.textColors[0], (short) (GameConfig2.screenWidth >> 2), (short) (listTop + index * GameConfig2.lineHeight),
                        getSelectedRow() == index);
                }
            }
        }

        if (GameState.getInstance().activeMenu != null) {
            GameContext.getInstance().activeMenu.draw(graphics, (int) GameConfig2.menuX, (int) GameConfig2.menuY);
        }

        // 对话气泡：圆角框加左侧尖角
        String[] bubbleLines = wrappedLines;
        int bubbleX = GameConfig2.bubbleX;
        int bubbleY = GameConfig2.bubbleY;
        int bubbleWidth = GameConfig2.bubbleWidth;
        int bubbleHeight = GameConfig2.bubbleHeight;
        Draw.drawRoundRect(bubbleX, bubbleY, bubbleWidth, bubbleHeight, 17, 17, 9263661);
        // The bubble tip points left: its apex is 10 pixels left of the box at a quarter of its
        // height, with a 10 pixel base.
        int tipX = bubbleX - 10;
        int tipY = bubbleY + (bubbleHeight >> 2);
        int tipTop = tipY - 5;
        int tipBottom = tipY + 5;
        Draw.fillTriangle(tipX, tipY, bubbleX + 1, tipTop, bubbleX + 1, tipBottom, 16314576);
        Draw.drawLine(tipX, tipY, bubbleX, tipBottom - 1, 9263661);
        Draw.drawLine(tipX, tipY, bubbleX, tipTop - 1, 9263661);
        // The fill is drawn after the tip outlines so it covers the tip's base where it joins the
        // box.
        Draw.fillRoundRect(bubbleX + 1, bubbleY + 1, bubbleWidth - 1, bubbleHeight - 1, 17, 17, 16314576);
        // With no wrapped text a default greeting is shown so the bubble is never empty.
        if (bubbleLines == null) {
            bubbleLines = TextRenderer.wrap("今天天气真好，都出来走走！", GameConfig2.bubbleWidth - 12);
        }
        TextRenderer.drawLines(bubbleLines, bubbleX + 6, bubbleY + 3, bubbleHeight - 6, 0, 20);
    }

    private void drawEmptyList(Graphics graphics) {
        drawHeader(graphics, title, itemNames.length, getSelectedRow(), visibleRows);
        graphics.setColor(0);
        drawTextLines(graphics, wrappedLines, (short) (GameConfig2.lineHeight + 16), (short) (listTop - (GameConfig2.lineHeight << 1) - 16));
        MenuPanel.getInstance().drawHighlight(12, listTop + cursorIndex * GameConfig2.lineHeight, TextRenderer.getLineWidth(), GameConfig2.lineHeight);
        // With more items than rows only the scroll bar is drawn; item text is drawn only when all
        // items fit.
        if (itemNames.length > listRows) {
            GameMain.getInstance().drawScrollBar(GameConfig2.screenWidth - 12, listTop, GameConfig2.screenHeight - 35, listRows, itemNames.length, getSelectedRow());
        } else {
            for (byte index2 = 0; index2 < itemNames.length; ++index2) {
                short rowY = (short) (listTop + index2 * GameConfig2.lineHeight);
                graphics.drawString(itemNames[index2], 29, rowY, 20);
            }
        }
    }

    /**
     * 打开镶嵌面板
     */
    public final void openPanel(int slotIndex, boolean autoAdvance) {
        // The three slot sprites load once and are reused by later calls.
        if (slots == null) {
            slots = new AnimatedSprite[3];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = ImageLoader.createSprite(1, ImageLoader.loadData("inlayui", i + "inlayui"), "inlayui", "inlayui", "ingame");
            }
        }
        slots[1].setTransform(4);

        boxX = 16;
        boxY = slotIndex;
        boxWidth = GameConfig2.screenWidth - 24 - 8;
        boxHeight = hintY * 3;
        // The grid is centred in the box: six cells of hintY + offsetX, plus half a cell of hintY
        // as inset.
        boxLeft = (boxWidth - (hintY + offsetX) * 6 >> 1) + boxX + (hintY >> 1);

        boxTop = boxY + (hintY << 1) / 5 + (hintY >> 1);
        boxBottom = (hintY + offsetX) * 6;
        // Shift binds after addition, so this is (hintY + offsetX + 1) × 2.
        boxRight = hintY + offsetX + 1 << 1;

        infoPanel = new ItemGrid(boxLeft, boxTop, boxBottom, boxRight, 12, autoAdvance);
        contentHeight = boxHeight;
        GameState.getInstance().inlayReady = false;
    }

    public final void drawPanel(Graphics graphics) {
        Draw.fillGradientBox(boxX, boxY - ItemGrid.rowOffset * GameConfig2.lineHeight, boxWidth, boxHeight, new int[]{12026667, 14995858, 16642234}, true);
        infoPanel.paint(graphics);
        int selectedItem = GameState.getInstance().inlayKey;
        // The inlay table must hold inlayKey, or the label lookup fails on a null record.
        String label = ((SaveData) GameState.getInstance().inlayTable.get(new Integer(selectedItem))).label;
        if (screenId == 11) {
            Draw.drawString(label, GameConfig2.screenWidth >> 1, boxY + contentHeight, 9263661, 17);
        }

        if (GameState.getInstance().showInlayLabel) {
            Draw.drawString(label, 24, boxY + contentHeight - ItemGrid.rowOffset * GameConfig2.lineHeight - 1, 1110603, 20);
        }
    }

    private static boolean isAllowed(int itemId) {
        int selectedItem = GameState.getInstance().inlayKey;
        if (GameState.getInstance().inlayTable.containsKey(new Integer(selectedItem))) {
            SaveData saveData;
            byte[] slotTypes = (saveData = (SaveData) GameState.getInstance().inlayTable.get(new Integer(selectedItem))).slotTypes;
            // Filter 1 accepts only slot type 1; filter 2 accepts types 2, 3 and 4; any other
            // filter or a missing key rejects.
            if (inlayFilter == 1) {
                if (slotTypes[itemId] == 1) {
                    return true;
                }

                return false;
            }

            if (inlayFilter == 2) {
                if (slotTypes[itemId] != 2 &&
                     slotTypes[itemId] != 3 &&
                     slotTypes[itemId] != 4) {

                    return false;
                }

                return true;
            }
        }

        return false;
    }

    /** The bag item that 镶嵌/剥离 chose (OptionMenu), under the names panel 11, its keys and its requests read. */
    public static void joinInlayTarget() {
        GameContext c = GameContext.getInstance();
        setItems(c.dialogTable = c.altMenuMap = c.bagItems, c.selectedItemId = c.inlayTarget);
        c.selectedStorage = (byte) c.inlayTarget;
        c.mainMenuMapAlt = c.bagCursor;
        defaultTab = gemAction = inlayFilter;
        ChatPanel.getInstance().setState((byte) 9); // panel 11 over the bag: its flushCommands closes layer 9 only
    }

    /** The gem pick is over (DialogManager 112, 113): the item page is an item page again. */
    public final void endInlay() {
        inlayMode = locked = false;
    }

    public static void setItems(Hashtable items, int index) {
        GameState.getInstance().inlayTable = items;
        GameState.getInstance().inlayKey = index;
    }

    private void drawFriendHeaders(Graphics graphics) {
        drawHeader(graphics, "好友");
        friendTab = tabBar.getSelected();
        int headerY = tabBar.height + GameConfig2.lineHeight + 4;
        int headerHeight = GameConfig2.lineHeight + 2;
        // The scroll bar width is reserved only while the bar is shown, so columns shift right
        // when it is hidden.
        scrollBarWidth = GameMain.getInstance().showScrollBar ? (int) ScrollableTextList.scrollBarWidth : 0;
        CellRect cellA = layout.getCell(2, 1);
        Draw.fillGradientBox(10, tabBar.height + 2, cellA.width - 12 - 8 - scrollBarWidth, headerHeight, new int[]{15195580}, true);
        Draw.drawString("昵称", 12, tabBar.height + 2, 0, 20);
        Draw.drawString("等级", GameConfig2.screenWidth >> 1, tabBar.height + 2, 0, 17);
        Draw.drawString("职业", GameConfig2.screenWidth - 12 - scrollBarWidth, tabBar.height + 2, 0, 24);
        // Friend rows are drawn only after loading and only for a non-empty list.
        if (friendsLoaded && GameState.getInstance().friendList != null && !GameState.getInstance().friendList.isEmpty()) {
            listViewRenderer(graphics, screenId, GameContext.getInstance().friendList, (short) 12, (short) headerY, cursorIndex, scrollOffset, visibleRows);
        }
    }

    private boolean computeBounds() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(GameUiConfig.statLabels[0]);
        buffer.append(GameState.getInstance().player.strength);
        buffer.append("\n");
        buffer.append(GameUiConfig.statLabels[1]);
        buffer.append(GameState.getInstance().player.agility);
        buffer.append("\n");
        buffer.append(GameUiConfig.statLabels[2]);
        buffer.append(GameState.getInstance().player.intellect);
        buffer.append("\n");
        buffer.append(GameUiConfig.statLabels[3]);
        buffer.append(GameState.getInstance().player.stamina);
        buffer.append("\n");
        this.titleText = buffer.toString();
        return true;
    }

    private void drawHeader(Graphics graphics, String text) {
        MenuPanel.getInstance();
        MenuPanel.setBackground(13866046);
        MenuPanel.getInstance().drawTitle(text, 9263661, GameUiConfig.titleX, 0, GameUiConfig.titleAnchor);
        tabBar.paint(graphics);
        CellRect cell = layout.getCell(2, 1);
        CellRect cell2 = layout.getCell(2, 1);
        MenuPanel.getInstance().drawFrame(
            cell.x,
            tabBar.height,
            cell2.width,
            GameConfig2.screenHeight - tabBar.height - 31,
            new int[]{8142636, 14995858, 16314576});
        // Screen -7 on tabs 0–2 skips the scroll bar after drawing the frame.
        if (screenId == -7 && (currentTab == 0 || currentTab == 1 || currentTab == 2)) {
            return;
        }

        // The scroll bar is placed against the right edge of the frame cell, inset by its own
        // width plus 2 pixels.
        int cursorCol = layout.getCell(2, 1).x + layout.getCell(2, 1).width - ScrollableTextList.scrollBarWidth - 2;
        int barTop = tabBar.height;
        int barSpan = GameConfig2.screenHeight - tabBar.height - 31;
        GameMain.getInstance().drawScrollBar(cursorCol, barTop, barTop + barSpan, visibleRows, itemCount, getSelectedRow());
    }
   
   private void drawListTitle(Graphics g, String title) {
      MenuPanel.getInstance();
      MenuPanel.drawBackground(13866046);
      short frameWidth = (short) GameConfig2.screenWidth;
      // 38 pixels of title bar on top and 31 of footer on the bottom are taken from the frame
      // height.
      int frameHeight = GameConfig2.screenHeight - 38 - 31;
      
      MenuPanel.getInstance().drawTitleBar(title, 9263661, GameUiConfig.panelCenterX, 0, GameUiConfig.panelWidth);
      
      MenuPanel.getInstance().drawFramedBox(
            0, 
            38, 
            frameWidth, 
            frameHeight, 
            new int[] { 8142636, 14995858, 16314576 }
      );
      
      // Centres the scroll bar on the frame's inner right edge, 6 pixels in from the screen edge.
      int scrollX = 6 + (GameConfig2.screenWidth - 12) - (ScrollBar.width >> 1);
      int scrollHeight = GameConfig2.screenHeight - 38 - 31;

      GameMain.getInstance().drawScrollBar(
            scrollX,
            38,
            scrollHeight + 38,
            visibleRows,
            totalRows,
            absoluteIndex()
      );
   }
   
   private void initLayout2() {
        this.layout = new GridLayout(
            (short)0,
            (short)0,
            GameConfig2.screenWidth,
            GameConfig2.screenHeight,
            (short)4,
            (short)1,
            new short[] { 10, 12, 66, 12 },
            new short[] { 100 }
        );
    }
   
   private void onTabChanged() {
        byte newTab = this.tabBar.getSelected();
        // Only a tab change triggers a request and a sound; selecting the same tab again does
        // nothing.
        if (this.currentTabIndex2 != newTab) {
            // only react when the tab really changed
            this.currentTabIndex2 = newTab;
            
            switch (this.currentTabIndex2) {
                case 0:
                    GameMain.getInstance().setBusy(true);
                    MessageManager.play((byte)1, (byte)1, "");
                    runCommand((byte)-31, "\u597d\u53cb\u5217\u8868");
                    return;
                case 1:
                    GameMain.getInstance().setBusy(true);
                    MessageManager.play((byte)1, (byte)2, "");
                    runCommand((byte)-32, "\u9ed1\u540d\u5355");
                    return;
                case 2:
                    GameMain.getInstance().setBusy(true);
                    MessageManager.play((byte)1, (byte)3, "");
                    runCommand((byte)-33, "\u901a\u7f09");
                    break;
                default:
                    break;
            }
        }
    }
    
   private void drawRow(ItemSlot item, short x, short y, short index, short selectedIndex) {
       // The name is limited to the left half minus the margin and one character width so it does
       // not run into the centred count.
       int maxWidth = (GameConfig2.screenWidth >> 1) - 12 - GameConfig2.chineseCharWidth;
       // The value column moves left by the scroll bar width only when the key map shows the bar.
       this.scrollBarWidth = GameMain.getInstance().state2 ? (int) ScrollBar.width : 0;
       TextRenderer.drawScrollingLabel(item.name, x, y, maxWidth, item.enabled ? 0 : 12697792, 1, selectedIndex == index);
       
       if (menuType == -48) {
           String countText = item.enabled ? "" + item.count : "-- ";
           Draw.drawText(countText, (GameConfig2.screenWidth >> 1), y, item.enabled ? 0 : 12697792, Graphics.HCENTER | Graphics.TOP);
           
           String valueText = "";
           if (item.enabled) {
               valueText = Actor.formatValue(item.value);
           }
           Draw.drawText(
                  item.enabled ? valueText : "--",                          
                  GameConfig2.screenWidth - 12 - this.scrollBarWidth, 
                  y,                             
                  item.enabled ? 0 : 12697792, 
                  Graphics.TOP | Graphics.RIGHT                  
           );
           return;
       }
       String countText = item.enabled ? "" + item.count : "-- ";
       Draw.drawText(
              countText,
              (GameConfig2.screenWidth >> 1),
              y,
              item.enabled ? 0 : 12697792,
              Graphics.HCENTER | Graphics.TOP
       );
       
       String valueText = "";
       if (item.enabled) {
           valueText = Actor.formatValue(item.value);
       }
       Draw.drawText(
              item.enabled ? valueText : "--",
              GameConfig2.screenWidth - 12 - this.scrollBarWidth,
              y,
              item.enabled ? 0 : 12697792,
              Graphics.TOP | Graphics.RIGHT
       );
   }
   
   private void drawEntryList(Vector mainDataModel, Graphics g) {
      drawHeader(g, this.title, mainDataModel != null ? mainDataModel.size() : 0, absoluteIndex(), this.visibleRows);
      tabBar.paint(g);
      
      if (mainDataModel == null) {
         return;
      }
      if (mainDataModel.isEmpty()) {
         return;
      }
      
      short firstVisibleIndex = this.current;
      // The first data row sits one line below the column headings, which are drawn at baseY minus
      // one font height.
      short baseY = (short)(70 + GameConfig2.fontHeight);
      short highlightY = (short)(70 + GameConfig2.fontHeight);
      short selectedRow = this.gridRow;
      
      g.setColor(0);
      g.drawString("\u6240    \u5c5e", 16, baseY - GameConfig2.fontHeight, Graphics.LEFT | Graphics.TOP);
      g.drawString("\u4e3b    \u9898", GameConfig2.screenWidth / 2, baseY - GameConfig2.fontHeight, Graphics.HCENTER | Graphics.TOP);
      g.drawString("\u53d1\u4ef6\u4eba", GameConfig2.screenWidth - 12 - 3 * GameConfig2.fontHeight, baseY - GameConfig2.fontHeight, Graphics.LEFT | Graphics.TOP);
      
      MenuPanel.getInstance().drawPanel(12, highlightY + selectedRow * GameConfig2.fontHeight, TextRenderer.getPanelWidth(), GameConfig2.fontHeight);

      // When every entry fits on screen the window is forced to start at 0, so a stale scroll
      // offset cannot index past the end.
      int numLines = this.visibleRows;
      if (numLines > mainDataModel.size()) {
         numLines = mainDataModel.size();
         firstVisibleIndex = 0;
      }
      SaveData mailItem;
      for (short index = 0; index < numLines; index++) {
         mailItem = (SaveData)mainDataModel.elementAt(index + firstVisibleIndex);
         // senderWidth includes the 12-pixel margin, so the sender text ends flush at the right
         // margin.
         short senderWidth = (short)(GameConfig2.defaultFont.stringWidth(mailItem.title) + 12);
         
         g.setColor(mailItem.color);
         // mailCategoryNames must be filled before this list is drawn; typeIndex selects into it
         // and must stay within its length.
         g.drawString(mailCategoryNames[mailItem.typeIndex], 16, (short)(baseY + index * GameConfig2.fontHeight), Graphics.LEFT | Graphics.TOP);
         g.drawString(mailItem.subject, GameConfig2.screenWidth / 2, (short)(baseY + index * GameConfig2.fontHeight), Graphics.HCENTER | Graphics.TOP);
         g.drawString(mailItem.title, GameConfig2.screenWidth - 12 - senderWidth, (short)(baseY + index * GameConfig2.fontHeight), Graphics.LEFT | Graphics.TOP);
      }

      // The footer goes 4 pixels below listBottom.
      drawCommands(g, GameMap.footerText, -1, this.listBottom + 4, true);
   }
   
   private void drawEntryTable(Vector mainDataModel, Graphics g) {
      drawHeader(g, this.title, mainDataModel != null ? mainDataModel.size() : 0, absoluteIndex(), this.visibleRows);
      
      listViewRenderer(
            g, 
            this.menuType, 
            mainDataModel, 
            (short)12, 
            (short)(GameConfig2.fontHeight + 16),
            this.gridRow, 
            this.current, 
            this.visibleRows
      );   
      
      switch (GameState.getInstance().screenMode) {
         case 1:
            // Reads the entry at the absolute index, which must be inside the list; the value box
            // is skipped when the value is zero.
            if (mainDataModel != null && ((Skill)mainDataModel.elementAt(absoluteIndex())).value != 0) {
               this.drawLabelValue(g, "" + ((Skill)mainDataModel.elementAt(absoluteIndex())).value, "", true);
            }
            drawCommands(g, GameMap.footerText, -1, this.listBottom + 6, true);
            return;
         case 2: {
            StringBuffer hpText = new StringBuffer();
            // A currentHp of -1 is shown as "-" instead of a number.
            if (GameMap.player.currentHp == -1) {
               hpText.append("-");
            } else {
               hpText.append(GameMap.player.currentHp);
            }
            hpText.append("/");
            hpText.append(GameMap.player.maxHp);
            
            // The HP text's right edge is placed past the centred player name by the width of a
            // sample "200/200" plus 5, so it sits beside the name.
            short f = (short)(GameConfig2.screenWidth / 2 + GameConfig2.defaultFont.stringWidth(GameConfig.player.name) / 2 + GameConfig2.defaultFont.stringWidth("200/200") + 5);
            TextRenderer.drawWrappedText(
                  g, 
                  hpText.toString(), 
                  f, 
                  2, 
                  GameConfig2.colorTable[1], 
                  GameConfig2.colorTable[0], 
                  Graphics.TOP | Graphics.RIGHT
            );
            this.drawStatPair(g, GameContext.getInstance().statX, GameContext.getInstance().statY);
            return;
         }
         case 3:
            if (this.mode3 == 3) {
               GameScreen.drawHeader(g, " ", "\u67e5\u3000\u3000\u770b", 0, "");
               g.setColor(this.detailColor);
               g.drawString(this.detailTitle, GameConfig2.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
               mainDataModel.elementAt(absoluteIndex());
               short textTop = (short)(GameConfig2.fontHeight + 3 + 13);
               short textHeight = (short)(GameConfig2.listHeight - 26);
               this.drawTextLines(g, this.detailLines, textTop, textHeight);
               short navTop = (short)(GameConfig2.fontHeight + 3 + GameConfig2.listHeight + 3 + GameConfig2.fontHeight + 2 + 3 + 13);
               this.drawItemList(
                     g, 
                     (MonsterData)mainDataModel.elementAt(absoluteIndex()), 
                     navTop, 
                     (short)(this.listBottom - 3 - 13 - navTop)
               );
            }
            drawCommands(g, GameMap.footerText, -1, this.listBottom + 6, true);
            return;
         case 4:
            if (mainDataModel != null) {
               int amount = ((MessageInfo)mainDataModel.elementAt(absoluteIndex())).amount;
               short level = ((MessageInfo)mainDataModel.elementAt(absoluteIndex())).level;
               this.drawLabelValue(g, "" + amount, "" + level, true);
            }
            drawCommands(g, GameMap.footerText, -1, this.listBottom + 6, true);
            return;
         case 5:
         case 6:
            if (GameState.getInstance().entries != null && !this.hintText.equals("")) {
               this.drawLabelValue(g, this.hintText, "", false);
            }
            drawCommands(g, GameMap.footerText, -1, this.listBottom + 6, true);
            return;
         case 7:
            this.drawStatPair(g, GameContext.getInstance().statX, GameContext.getInstance().statY);
            return;
         case 8:
            if (mainDataModel != null) {
               this.drawLabelValue(g, ((MessageInfo)mainDataModel.elementAt(absoluteIndex())).description, "", false);
            }
            drawCommands(g, GameMap.footerText, -1, this.listBottom + 6, true);
            return;
         case 9:
            if (mainDataModel != null) {
               this.drawInfoBox(g, (String[])mainDataModel.elementAt(absoluteIndex()));
            }
            break;
         default:
            break;
      }
   }

   public final void updateItemCount2() {
      if (GameState.getInstance().tabKeys != null && GameState.getInstance().friendList != null) {
         this.totalRows = (short)GameState.getInstance().friendList.size();
         // Rows that fit: the frame height minus 12 and one font line for the header, plus 4 of
         // slack, divided by the line height.
         this.visibleRows = (byte)((GameConfig2.screenHeight - 38 - 31 - 12 - GameConfig2.fontHeight + 4) / GameConfig2.fontHeight);
         Vector vector = (Vector)GameState.getInstance().guildTable.get(new Integer(this.groupId));
         // The fourth field of the chosen guild entry, parsed as a byte, selects which command set
         // is shown; a value other than a number throws NumberFormatException.
         if (Byte.parseByte(((String[])vector.elementAt(this.entryIndex))[3]) == 1) {
            this.setCommand(1, 4, 2);
            return;
         }
         this.setCommand(1, 100, 2);
         return;
      }
      this.totalRows = 0;
      this.setCommand(1, 100, 2);
   }
    
   public static void clearCache() {
      GameState.getInstance().tabLabels = null;
      GameState.getInstance().tabKeys = null;
      GameState.getInstance().tabItems = null;
      GameState.getInstance().messageList = null;
      GameState.getInstance().mailList = null;
      GameState.getInstance().friendList = null;
      GameState.getInstance().friendTable = null;
      GameState.getInstance().guildTable = null;
   }

   public final void setLines(String[] labels) {
      this.category = 0;
      this.entryLabels = labels;
      this.columnLabels = this.barLabels = labels; // the bar's labels as renderBars and the marker read them
      // The label count is cast to byte, so more than 127 labels would wrap to a negative count.
      this.layoutRows((byte)this.entryLabels.length);
      // its segments as the keys, the taps and the marker count them, and the first one shown
      this.barCount = this.totalSteps = this.columnCount;
      this.barWidth = this.barLength;
      this.busy = this.tabIndex = 0;
   }
	 
   public final void applyFilter(byte category3) {
      if (GameState.getInstance().entries != null && !GameState.getInstance().entries.isEmpty()) {
         this.categoryOrSearch2();
         return;
      }
      this.totalRows = 0;
      this.setCommand(1, 100, 2);
   }
	 
   private void resetList() {
      this.filteredItems = null;
      this.totalRows = 0;
      GameState.getInstance().pendingTexts = null;
      this.setCommand(1, 100, 2);
      this.resetState2();
   }

   /**
    * Collects the entries of the current category into the filtered list.
    */
   private void categoryOrSearch2() {   
      if (GameState.getInstance().entries != null) { 
         if (GameState.getInstance().cachedImage == null) { 
            GameContext.getInstance().cachedImage = Draw.createImage(
                  TextRenderer.getPanelWidth(),
                  (short)GameConfig2.fontHeight,
                  1144385017
            );
         } 
         Skill skill;
         // The loop index is a byte, so it only reaches the first 127 entries.
         for (byte index = 0; index < GameState.getInstance().entries.size(); ++index) {
            skill = (Skill)GameState.getInstance().entries.elementAt(index);
            // Filtered items are appended without clearing, so repeated calls add the same entries
            // again unless filteredItems is reset first.
            if (this.category == skill.category) {
               // The list is created lazily, so it stays null when no entry matches the category
               // and totalRows and the command are then left unchanged.
               if (this.filteredItems == null) {
                  this.filteredItems = new Vector(1, 1);
               }
               GameScreen.cacheImage(skill.name, "prop");
               this.filteredItems.addElement(skill);
            }
         } 
         if (this.filteredItems != null) {
            this.totalRows = (short)this.filteredItems.size();
            this.setCommand(1, 4, 2);
         }
         this.itemTotal = this.itemCount2 = (short)(this.filteredItems == null ? 0 : this.filteredItems.size()); // the header's and the cursor's (advanceCursor) count
      } 
   }
	   
   public final void openDetail(short index) {
      GameState.getInstance().screenMode = 3;
      this.mode3 = 3;
      // The index is used directly; entries must be non-null and the element must be a
      // MonsterData.
      MonsterData bo = (MonsterData)GameState.getInstance().entries.elementAt(index);

      this.detailColor = bo.titleColor;
      this.detailTitle = bo.name;
      // The description is wrapped once here to the panel width, so drawing later only walks the
      // stored lines.
      this.detailLines = TextRenderer.wrapText(bo.description, TextRenderer.getPanelWidth());  
      this.resetScrollState();
      this.setCommand(1, 100, 2);
   }
    
   public final void selectItem(short currentAbsoluteIndex) {
      if (GameState.getInstance().entries != null && !GameState.getInstance().entries.isEmpty()) {
         this.totalRows = (short)GameState.getInstance().entries.size();
         // Clamping runs before the entry is read, so the index used just below is kept within the
         // new size.
         this.clampScroll(this.totalRows, currentAbsoluteIndex, this.visibleRows);
         this.hintText = ((MessageInfo)GameContext.getInstance().entries.elementAt(absoluteIndex())).sender;
         ChatInputForm.getInstance();
      } else {
         this.hintText = "";
         this.totalRows = 0;
      }
      this.itemCount2 = this.totalRows; // the cursor's (advanceCursor) count
      this.setCommand(1, 4, 2);
   }
	
   public final void showMailDetail(short absoluteIndex) {
      if (GameState.getInstance().entries != null && !GameState.getInstance().entries.isEmpty()) {
         MessageInfo mailInfo = (MessageInfo)GameContext.getInstance().entries.elementAt(absoluteIndex);
         this.detailTitle = mailInfo.title;
         
         StringBuffer content = new StringBuffer();
         content.append("\u65e5\u671f\uff1a" + mailInfo.time);
         content.append("\n");
         content.append("\u6807\u9898\uff1a" + this.detailTitle);
         content.append("\n");
         content.append("\u53d1\u4ef6\u4eba\uff1a" + mailInfo.sender);
         content.append("\n");
         content.append("\u90ae\u4ef6\u5185\u5bb9\uff1a" + mailInfo.content);
         
         // The popup is constructed before getInstance is called, so the instance used on the next
         // line is this new window.
         new ItemListPanel("\u90ae\u4ef6", 0, this.menuType);
         ItemListPanel.getInstance().setText(content.toString());
         return;
      }
      this.setCommand(1, 100, 2);
   }
	   
   /**
    * Adjusts current and gridRow after the list size changes; each branch moves by one row only,
    * so a shrink of several entries needs several calls.
    */
   public final void clampScroll(int size, short currentAbsoluteIndex, short visibleRows) {
      // the list's new size is the count the keys step by (advanceCursor) and the skill list's header
      // shows (itemTotal), and the cursor is its row and scroll
      this.itemTotal = this.itemCount2 = (short)size;
      this.gridRow = this.cursorIndex;
      this.current = this.scrollOffset2;
      // A selection past the new end, after entries were removed, steps back by one: the window
      // scrolls up first, and only when it is already at the top does the highlight row move up.
      if (currentAbsoluteIndex > size - 1) {
         if (this.current > 0) {
            this.current--;
         } else if (this.gridRow > 0) {
            this.gridRow--;
         }
      }

      // When the list is longer than the window and the window runs past the end, it slides up one
      // row while the highlight moves down one, so the absolute index stays put and the last page
      // stays full.
      if (size > visibleRows && this.current + visibleRows > size) {
         this.current--;
         this.gridRow++;
      }
      this.cursorIndex = this.gridRow;
      this.scrollOffset2 = this.current;
   }
	
   public final void selectEntry() {
      if (GameState.getInstance().entries != null && !GameState.getInstance().entries.isEmpty()) {
         this.totalRows = (short)GameState.getInstance().entries.size();
         if (GameState.getInstance().cachedImage == null) {
            GameContext.getInstance().cachedImage = Draw.createImage(
                  TextRenderer.getPanelWidth(), 
                  GameConfig2.fontHeight, 
                  1144385017);
         }
         
         this.clampScroll(this.totalRows, this.absoluteIndex(), this.visibleRows);
         SaveData entry;
         // Clamping runs first so absoluteIndex stays inside the list after it shrinks.
         if ((entry = (SaveData)GameState.getInstance().entries.elementAt(absoluteIndex())) != null) {
            this.hintText = entry.title;
         }
         this.setCommand(1, 4, 2);
         return;
      }
      this.hintText = "";
      this.totalRows = 0;
      this.setCommand(1, 100, 2);
   }
	
   private void drawLabelValue(Graphics g, String text, String levelText, boolean withLevel) {
      short rowY = (short)(GameConfig2.fontHeight + 16 + this.gridRow * GameConfig2.fontHeight);
      
      // the popup flips above the row at the bottom edge and below it at the top edge
      if (this.gridRow == 0) {
         this.popupAbove = false;
      } else if (this.gridRow == this.visibleRows - 1) {
         this.popupAbove = true;
      }
      boolean above = this.popupAbove;
      boolean noLevel = levelText.equals("");
      short boxHeight;
      short boxWidth;
      if (withLevel) {
         // The box is at least 8 pixels of content tall, the height of the digit glyphs, plus 8 of
         // padding.
         boxHeight = (short)((GameConfig2.fontHeight > 8 ? GameConfig2.fontHeight : (byte)8) + 8);
         // Width reserves 7 pixels per digit of the value plus the level label when present;
         // anything under 40 is widened to 40 below.
         boxWidth = (short)((noLevel ? 0 : GameConfig2.defaultFont.stringWidth("\u7b49\u7ea7" + levelText) + 8)
               + text.length() * 7 + 18 + 12);
      } else {
         boxHeight = GameConfig2.fontHeight;
         boxWidth = (short)(GameConfig2.defaultFont.stringWidth(text) + 12);
      }
      if (boxWidth < 40) {
         boxWidth = 40;
      }
      
      short boxY = (short)(rowY + GameConfig2.fontHeight);
      if (above) {
         boxY = (short)(rowY - boxHeight - 2);
      }
      short boxX = (short)(GameConfig2.screenWidth - 12 - boxWidth);
      
      GameScreen.drawPanelBackground(g, boxX, boxY, boxWidth, boxHeight);
      
      g.setColor(16777215);
      if (withLevel) {
         if (!noLevel) {
            g.drawString("\u7b49\u7ea7", boxX + 6, boxY + 4, Graphics.TOP | Graphics.LEFT);
            GameScreen.drawDigits(
               Integer.parseInt(levelText),
               boxX + 6 + GameConfig2.defaultFont.stringWidth("\u7b49\u7ea7") + 3,
               boxY + (boxHeight - 8) / 2
            );
         }
         // With a level, text must parse as an integer, or Integer.parseInt throws
         // NumberFormatException.
         drawTitleValue(g, Integer.parseInt(text),
               boxX + 6 + (noLevel ? 0 : GameConfig2.defaultFont.stringWidth("\u7b49\u7ea7" + levelText) + 6 + 5),
               boxY + (boxHeight - 8) / 2, false);
         return;
      }
      g.drawString(text, (short)(boxX + (boxWidth - GameConfig2.defaultFont.stringWidth(text)) / 2), boxY + 1, Graphics.LEFT | Graphics.TOP);
   }
	   
   private void drawInfoBox(Graphics g, String[] entry) {
      // Wraps the second field into the width left after the first field's text; lines[0] sets the
      // bubble width, so the first wrapped line decides it.
      String[] lines = TextRenderer.wrapText(entry[1], TextRenderer.getPanelWidth() - GameConfig2.defaultFont.stringWidth(entry[0]));
      short bubbleWidth = (short)(GameConfig2.defaultFont.stringWidth(lines[0]) + 12);
      short bubbleX = (short)(GameConfig2.screenWidth - 12 - bubbleWidth);
      short bubbleHeight = (short)(GameConfig2.fontHeight * lines.length + 4);
      short rowY = (short)(GameConfig2.fontHeight + 16 + this.gridRow * GameConfig2.fontHeight);
      short bubbleY;
      // The bubble goes below the row when there is room before listBottom, otherwise above it;
      // unlike drawLabelValue this is decided on every draw.
      if (this.listBottom - rowY >= bubbleHeight) {
         bubbleY = (short)(rowY + GameConfig2.fontHeight);
         this.popupAbove = false;
      } else {
         this.popupAbove = true;
         bubbleY = (short)(rowY - GameConfig2.fontHeight - bubbleHeight);
      }
      GameScreen.drawPanelBackground(g, bubbleX, bubbleY, bubbleWidth, bubbleHeight);
      g.setColor(0xFFFFFF);
      for (short i = 0; i < lines.length; i++) {
         g.drawString(
               lines[i], 
               bubbleX + 6, 
               bubbleY + i * GameConfig2.fontHeight + 2, 
               Graphics.LEFT | Graphics.TOP
         );
      }
   }
	
   private void drawSettingsScreen(Graphics g) {
      showChoices();
      GameMain.getInstance().drawScrollBar(
            g,
            this.totalRows,
            17,
            this.absoluteIndex(),
            this.visibleRows
      );
      
      MenuPanel.getInstance().drawTitleBar("\u8bbe\u7f6e", 9263661, GameUiConfig.panelCenterX, 0, GameUiConfig.panelWidth);
      MenuPanel.getInstance().drawFramedBox(
            2, 
            36, 
            GameUiConfig.frameWidth, 
            GameConfig2.screenHeight - 38 - 30 - 2, 
            new int[]{8142636, 14995858, 16314576}
      );
      
      GameMain.getInstance().drawScrollBar(
            GameConfig2.screenWidth - 12,
            33,
            GameConfig2.screenHeight - 30,
            5,
            TextLabels.chatChannelNames.length,
            this.settingsScroll
      );
      
      short column1X = (short)(30 + GameConfig2.defaultFont.stringWidth("\u5c4f\u853d\u73a9\u5bb6") + 20);
      short column2X = (short)(GameConfig2.screenWidth - column1X - 40);
      short itemH = (short)(GameConfig2.fontHeight + 5);
      // Spacing splits the height left after six rows evenly; for a screen height of 320 and itemH
      // of 17, that is (320 - 80 - 102) / 6 = 23.
      this.itemSpacing = (short)((GameConfig2.screenHeight - 50 - 30 - itemH * 6) / 6);
      this.leftArrowX = (short)(column1X - this.arrowOffset - 2);
      this.rightArrowX = (short)(column1X + column2X + this.arrowOffset + 2);
      this.rowStartY = 52;
      
      // keep the rows inside the frame
      g.setClip(30, 50, GameConfig2.screenWidth, GameConfig2.screenHeight - 40 - 50);
      
      for (int i = 0; i < TextLabels.chatChannelNames.length; i++) {
         Draw.drawPanel(
               column1X,
               50 + (itemH + this.itemSpacing) * i,
               column2X,
               itemH,
               new int[] { 16777215, 14995858 },
               true
         );
         
         Draw.drawBorder(
               column1X,
               50 + (itemH + this.itemSpacing) * this.settingsIndex,
               column2X - 1,
               itemH - 1,
               2,
               2,
               16711680
         );
         
         if (this.settingsIndex == i) {
            this.arrowSprites[0].paint(
                  g, 
                  this.leftArrowX + this.arrowOffset, 
                  50 + (itemH + this.itemSpacing) * i + 2 + (this.arrowHeight >> 1)
            );
            this.arrowSprites[1].paint(
                  g, 
                  this.rightArrowX - this.arrowOffset, 
                  50 + (itemH + this.itemSpacing) * i + 2 + (this.arrowHeight >> 1)
            );
         } else {
            this.arrowSprites[0].paintFrame(
                  g, 
                  0,
                  0,
                  this.leftArrowX + this.arrowOffset, 
                  50 + (itemH + this.itemSpacing) * i + 2 + (this.arrowHeight >> 1)
            );
            this.arrowSprites[0].paintFrame(
                  g, 
                  2,
                  0,
                  this.rightArrowX - this.arrowOffset, 
                  50 + (itemH + this.itemSpacing) * i + 2 + (this.arrowHeight >> 1)
            );
         }
         
         Draw.drawLabel(
               TextLabels.chatChannelNames[i],
               30,
               50 + (itemH + this.itemSpacing) * (i - this.settingsTop),
               16766720,
               0,
               20
         );
      }
      Draw.drawSelectable(TextLabels.gradeNames[this.gradeChoice], column1X, 50 + (itemH + this.itemSpacing) * (0 - this.settingsTop), column2X, itemH, (short)3, 0);
      Draw.drawSelectable(TextLabels.switchOptions[this.switchRow1], column1X, 50 + (itemH + this.itemSpacing) * (1 - this.settingsTop), column2X, itemH, (short)3, 0);
      Draw.drawSelectable(TextLabels.switchOptions[this.switchRow2], column1X, 50 + (itemH + this.itemSpacing) * (2 - this.settingsTop), column2X, itemH, (short)3, 0);
      Draw.drawSelectable(TextLabels.switchOptions[this.switchRow3], column1X, 50 + (itemH + this.itemSpacing) * (3 - this.settingsTop), column2X, itemH, (short)3, 0);
      Draw.drawSelectable(TextLabels.switchOptions[this.switchRow4], column1X, 50 + (itemH + this.itemSpacing) * (4 - this.settingsTop), column2X, itemH, (short)3, 0);
      Draw.drawSelectable(TextLabels.roleAttributeNames[this.attributeChoice], column1X, 50 + (itemH + this.itemSpacing) * (5 - this.settingsTop), column2X, itemH, (short)3, 0);
      Draw.drawSelectable(TextLabels.switchOptions[this.switchRow6], column1X, 50 + (itemH + this.itemSpacing) * (6 - this.settingsTop), column2X, itemH, (short)3, 0);
      Draw.drawSelectable(TextLabels.switchOptions[this.switchRow7], column1X, 50 + (itemH + this.itemSpacing) * (7 - this.settingsTop), column2X, itemH, (short)3, 0);
      // lineCountChoice is halved and then reduced by one to index the options, so a value of 2
      // picks entry 0 and 4 picks entry 1; values below 2 give a negative index.
      Draw.drawSelectable(TextLabels.lineCountOptions[(this.lineCountChoice >> 1) - 1], column1X, 50 + (itemH + this.itemSpacing) * (8 - this.settingsTop), column2X, itemH, (short)3, 0);
      Draw.drawSelectable(TextLabels.switchOptions[this.switchRow9], column1X, 50 + (itemH + this.itemSpacing) * (9 - this.settingsTop), column2X, itemH, (short)3, 0);
      
      g.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);        
   }
    
   public final void reloadList() {
      if (GameState.getInstance().entries != null && !GameState.getInstance().entries.isEmpty()) { 
         this.totalRows = (short)GameState.getInstance().entries.size(); 
         this.setCommand(1, 4, 2); 
         // The row image is recreated on every reload, not only when missing, unlike the other
         // list loaders.
         GameContext.getInstance().cachedImage = Draw.createImage(
               TextRenderer.getPanelWidth(), 
               (short)GameConfig2.fontHeight, 
               1144385017
         );
         this.clampScroll(this.totalRows, this.absoluteIndex(), this.visibleRows);
      } else { 
         this.totalRows = 0;
         this.setCommand(1, 100, 2);
      } 
      // Mode and visible rows are set on both branches, so an empty reload still switches to the
      // list view.
      GameState.getInstance().screenMode = 1;
      this.visibleRows = GameConfig2.menuLines;
   }

    private void paintInfo(Graphics g) {
        GameMain.drawTitle(g, title);
        Draw.drawBox(boxLeft, this.boxTop, boxWidth, boxHeight, new int[]{12026667, 14995858, 16642234}, true);
        Draw.drawBox(boxLeft, innerTop, boxWidth, boxHeight - 4, new int[]{12026667, 14995858, 16642234}, true);
        int boxTop = this.boxTop;
        g.setClip(0, Screen.fontHeight + 25, Screen.width, visibleRows * Screen.fontHeight);
        if (gameObject != null) {
            gameObject.paint(g, 14, boxTop + 2, boxHeight - 8);
        }
        Draw.setClip(boxLeft, innerTop, boxWidth, boxHeight - 8);
        int y = this.contentTop;
        if (GameContext.getInstance().targets != null && !GameContext.getInstance().targets.isEmpty()) {
            targetY = (short) y;
            String label = "\u76ee\u6807:";
            for (byte i = 0; i < GameContext.getInstance().targets.size(); i++) {
                // Highlight the selected target only while its row is inside the visible area
                if (y > Screen.fontHeight + 16 && y < Screen.height - 17 - 16 && cursorIndex == i) {
                    MenuPanel.getInstance().drawPanel(12, y, TextRenderer.getPanelWidth(), Screen.fontHeight);
                }
                // The red "target" label is drawn once, on the first row, and every target is
                // indented by its width.
                if (i == 0) {
                    g.setColor(16711680);
                    g.drawString(label, 14, y, 20);
                }
                TextSegment segment = (TextSegment) GameContext.getInstance().targets.elementAt(i);
                g.setColor(segment.color);
                g.drawString(segment.text, 14 + Screen.defaultFont.stringWidth(label), y, 20);
                y += Screen.fontHeight;
            }
        }
        g.setColor(16711680);
        if (itemNames != null) {
            for (short i = 0; i < itemNames.length; i++) {
                g.drawString(itemNames[i], 14, y, 20);
                y += Screen.fontHeight + 2;
            }
        }
        if (GameContext.getInstance().bagView != null && bagEntries != null) {
            // The bag view is moved only when its row has changed, and relaid out only when
            // active, so a paint with no change costs no relayout.
            if (GameContext.getInstance().bagView.y != y) {
                GameContext.getInstance().bagView.y = y;
                if (GameContext.getInstance().bagView.isActive()) {
                    GameContext.getInstance().bagView.relayout();
                }
            }
            GameContext.getInstance().bagView.draw(bagEntries);
            y += lineHeight;
        }
        if (GameContext.getInstance().buffView != null && buffProps != null) {
            Draw.drawString(hintText, 14, y, 16711680, 20);
            // The buff list starts one font line below its red hint text.
            int rowY = y + Screen.fontHeight;
            if (GameContext.getInstance().buffView.y != rowY) {
                GameContext.getInstance().buffView.y = rowY;
                if (GameContext.getInstance().buffView.isActive()) {
                    GameContext.getInstance().buffView.relayout();
                }
            }
            GameContext.getInstance().buffView.draw(buffProps);
            y = rowY + lineHeight;
        }
        // The total content height drives the scroll bar; the check skips it when either value is
        // zero, to avoid dividing by zero.
        contentHeight = y - this.contentTop;
        if (contentHeight != 0 && lineHeight != 0) {
            GameMain.getInstance().drawScrollBar(Screen.width - 18, innerTop, innerTop + boxHeight - 8, 1,
                    contentHeight / lineHeight + 1 - boxHeight / lineHeight + 1, (innerTop - this.contentTop) / lineHeight);
        }
        Draw.setClip(0, 0, Screen.width, Screen.height);
        if (GameContext.getInstance().bagView != null && GameContext.getInstance().bagView.isActive()
                || GameContext.getInstance().buffView != null && GameContext.getInstance().buffView.isActive()) {
            if (GameMain.getInstance().altHints) {
                // The alternate hint text is centred using the width of bottomText, so it is
                // centred correctly only when both strings are the same width.
                Draw.drawString(bottomTextAlt, (Screen.width >> 1) - (Screen.defaultFont.stringWidth(bottomText) >> 1), Screen.height - 30, 16777215, 20);
            } else {
                Draw.drawString(bottomText, (Screen.width >> 1) - (Screen.defaultFont.stringWidth(bottomText) >> 1), Screen.height - 30, 16777215, 20);
            }
        }
        GameMain.finishPaint();
    }

    public final void openDialog(String question, int item1, short opt1, byte count, int item2) {
        confirmDialog = new Popup();
        confirmDialog.show(question, item1, opt1, mode, count, item2);
        setCommand(1, 0, 2);
    }

    public final void openTextDialog(String text) {
        confirmDialog = new Popup();
        confirmDialog.parseItems(text);
        setCommand(1, 0, 2);
    }

    public final void openItemDialog(String name, short icon, int cost) {
        confirmDialog = new Popup();
        confirmDialog.openShortcutBar(name, icon, cost, mode);
        setCommand(1, 0, 2);
    }

    public final void openSpecialDialog(String text, short opt1, int opt2) {
        confirmDialog = new Popup();
        confirmDialog.openShortcutGrid(text, (short) 0, 0, mode);
        setCommand(1, 0, 2);
    }

    public final void openNumberDialog(String str, int count, int maxLevel2, byte maxGold2) {
        confirmDialog = new Popup();
        confirmDialog.openNumberInput(str, count, mode, maxGold2);
        setCommand(1, 0, 2);
    }

    public final void closePopup() {
        // The dialog is dropped before the mode switch so that any selectEntry or setCommand call
        // below sees no open dialog.
        confirmDialog = null;
        autoScroll = false;
        GameContext.getInstance().dialogState = 0;
        switch (mode) {
            case -72:
            case -35:
                selectEntry(GameContext.getInstance().equipTable, currentMenu.getSelectedIndex());
                return;
            case -70:
            case 36:
            case 37:
            case 38:
                selectEntry(GameContext.getInstance().itemTable, GameContext.getInstance().itemGrid.getSelectedIndex());
                return;
            case -48:
                if (filteredItems != null) {
                    setCommand(1, 4, 2);
                    return;
                }
                setCommand(1, 100, 2);
                return;
            case -43:
                return;
            case -39:
                // Mode -39 looks up entries by view mode: 2 picks from the chosen monster's table,
                // 3 from the chosen character's table; other view modes do nothing.
                switch (Screen.viewMode) {
                    case 2: {
                        byte selectedMonster = GameContext.getInstance().monsterPicker.getSelected();
                        Hashtable monster = (Hashtable) GameContext.getInstance().monsterTable.get(new Integer(selectedMonster));
                        selectEntry(monster, GameContext.getInstance().monsterGrid.getSelectedIndex());
                        return;
                    }
                    case 3: {
                        String characterName = GameContext.getInstance().characterNames[getInstance().cursor.getSelected()];
                        selectEntry((Hashtable) GameContext.getInstance().characterTable.get(characterName), GameContext.getInstance().itemGrid.getSelectedIndex());
                        return;
                    }
                    default:
                        return;
                }
            case -31:
                setCommand(1, 4, 2);
                return;
            case -11:
                selectEntry(GameContext.getInstance().itemTable, GameContext.getInstance().itemGrid.getSelectedIndex());
                return;
            case 10:
                loadEntry();
                return;
            case 31:
                setCommand(1, 100, 100);
                return;
            case 35:
            case 42:
                setCommand(1, 4, 2);
                return;
            case 39:
                refreshCurrentList();
                return;
            case 58:
                checkEntryExists();
                return;
            case 61:
                // Modes 61 and 63 act only while busy is 0; otherwise they fall out of the switch
                // with no command set.
                if (busy == 0) {
                    setCommand(1, 4, 2);
                    return;
                }
                break;
            case 63:
                if (busy == 0) {
                    if (GameState.getInstance().shopData != null) {
                        setCommand(1, 4, 2);
                        return;
                    }
                    setCommand(1, 100, 2);
                    return;
                }
                break;
            case 64:
                return;
            default:
                // The fallback command depends on which context data is present: task data first,
                // then a stage stack, else the default.
                if (GameContext.getInstance().taskData != null) {
                    setCommand(1, 4, 2);
                    return;
                }
                if (GameContext.getInstance().stageStack != null) {
                    setCommand(1, 0, 2);
                    return;
                }
                setCommand(1, 100, 2);
                break;
        }
    }

    /** Another name of openDetail(String, String): the npc page with its name and text. */
    public final void runCommand(String key, String value) {
        openDetail(key, value);
    }

    public final void openDetail(String key, String value) {
        // The command must run first, since it may set the portrait whose size places the text
        // area below.
        runCommand((byte) 1, key);
        if (GameContext.getInstance().portrait != null) {
            Screen.portraitHeight = GameContext.getInstance().portrait.height;
            Screen.portraitWidth = GameContext.getInstance().portrait.width;
            // The portrait is centred 24 pixels from the left edge; text then starts 12 pixels
            // past its right edge.
            Screen.portraitX = (short) (24 + (Screen.portraitWidth >> 1));
            Screen.portraitY = (short) (40 + Screen.portraitHeight + 20);
        }
        GameContext.getInstance().detailOpen = true;
        GameContext.getInstance().titleBar = Draw.createBackground(TextRenderer.getPanelWidth(), (short) Screen.fontHeight, 1144385017);
        Screen.textX = (short) (Screen.portraitX + 12 + (Screen.portraitWidth >> 1));
        Screen.textY = 52;
        Screen.textWidth = Screen.width - Screen.textX - 12 - 6;
        Screen.textHeight = Screen.fontHeight << 2; // 4行文字
        if (value == null) {
            wrappedLines = null;
        } else {
            // Text is wrapped 6 pixels narrower than the text area, leaving a margin.
            wrappedLines = TextRenderer.wrapText(TextRenderer.expandPlaceholders(value), Screen.textWidth - 6);
        }
        setCommand(1, 100, 2);
        resetState2();
        GameContext.getInstance().currentEntry = null;
        GameContext.getInstance().monsterGrid = null;
        GameContext.getInstance().pageIndex = 0;
        GameContext.getInstance().monsterGrid = null;
    }

    public final void refreshStage() {
        GameContext.getInstance().stageStep = 0;
        byte size = (byte) GameContext.getInstance().stageStack.size();
        // The top of the stage stack is the last element; the stack must not be empty, or
        // elementAt(-1) throws.
        NodeData stage = (NodeData) GameContext.getInstance().stageStack.elementAt(size - 1);
        // The stage title is wrapped and shown only when the stage is not the bottom of the stack.
        if (size - 1 != 0) {
            wrappedLines = TextRenderer.wrapText(TextRenderer.expandPlaceholders(stage.title), Screen.textWidth - 6 - 2);
            GameContext.cacheProxy.setText(TextRenderer.expandPlaceholders(stage.title),
                    (Screen.width >> 2) - 12, 40, (Screen.width >> 2) - 12, Screen.portraitHeight);
        }
        // A leading id of 0 means the stage has no resources to load.
        if (stage.ids != null && stage.ids[0] != 0) {
            for (byte i = 0; i < stage.ids.length; i++) {
                GameScreen.cacheImage(stage.ids[i], "prop");
            }
        }
        cursorIndex = stage.flagA;
        scrollOffset2 = stage.flagB;
        if (stage.names != null) {
            setLines(stage.names, stage.text, (byte) 0);
        } else {
            itemCount2 = 0;
            itemNames = null;
            setCommand(1, 100, 2);
        }
        resetScrollState();
    }

    public final void setLines(String[] items, String name, byte count) {
        // The first item seeds the text scroll, so items must hold at least one entry.
        initTextScroll(items[0], (short) (Screen.width - 38));
        this.itemNames = items;
        this.footer = name;
        this.itemCount2 = (short) items.length;
        computeLayout();
        columnCount = listRows; // the rows shown, under the name the keys step the cursor by
        // The first setCommand takes the item count and the absolute index; the second then
        // replaces the command with the fixed (1, 0, 2).
        setCommand(items.length, absoluteIndex(), columnCount);
        setCommand(1, 0, 2);
    }

    public final void openPanel(byte i) {
        // 9: the trade bag came (23813) with no dialog open: the trade window opens
        if (i == 9) {
            GameScreen.getInstance().showConfirm((byte) 9);
            return;
        }
        // List type that belongs to the given tab
        int max;
        switch (i) {
            case 0:
                max = 6;
                break;
            case 1:
                max = 1;
                break;
            case 2:
                max = 3;
                break;
            case 3:
                max = 5;
                break;
            case 4:
                max = 4;
                break;
            case 5:
                max = 7;
                break;
            case 10:
                max = 2;
                break;
            case 12:
                max = 7;
                break;
            case 20:
                max = 8;
                break;
            default:
                max = 0;
                break;
        }
        byte size = 0;
        // Each size is narrowed to a byte, so a list above 127 entries gives a negative size here
        // and fails the 20-entry test.
        switch (GameContext.getInstance().listType) {
            case 0:
                if (GameContext.getInstance().equipItems != null) {
                    size = (byte) GameContext.getInstance().equipItems.size();
                }
                break;
            case 6:
                if (GameContext.getInstance().shopItems != null) {
                    size = (byte) GameContext.getInstance().shopItems.size();
                }
                break;
            case 2:
                if (GameContext.getInstance().potionItems != null) {
                    size = (byte) GameContext.getInstance().potionItems.size();
                }
                break;
            case 5:
                if (GameContext.getInstance().treasureItems != null) {
                    size = (byte) GameContext.getInstance().treasureItems.size();
                }
                break;
            case 4:
                if (GameContext.getInstance().taskItems != null) {
                    size = (byte) GameContext.getInstance().taskItems.size();
                }
                break;
            case 1:
                if (GameContext.getInstance().equipItems != null) {
                    size = (byte) GameContext.getInstance().equipItems.size();
                }
                break;
            case 3:
                if (GameContext.getInstance().materialItems != null) {
                    size = (byte) GameContext.getInstance().materialItems.size();
                }
                break;
            case 8:
                if (GameContext.getInstance().logLines != null) {
                    size = (byte) GameContext.getInstance().logLines.size();
                }
                break;
            case 7:
                if (GameContext.getInstance().messageLines != null) {
                    size = (byte) GameContext.getInstance().messageLines.size();
                }
                break;
        }

        // max is the list type tied to tab i; only when that list is showing does the cursor move
        // up, and when it is already at the top the scroll offset moves instead, with the marquee
        // reset once both reach zero.
        if (max == GameContext.getInstance().listType) {
            // Lists under 20 entries are not stepped; the cursor is only clamped back to 0 when
            // negative.
            if (size >= 20) {
                if (cursorIndex > 0) {
                    --cursorIndex;
                } else if (scrollOffset2 > 0) {
                    --scrollOffset2;
                } else {
                    scrollOffset = 0;
                }
            } else if (cursorIndex < 0) {
                cursorIndex = 0;
            }
        }
    }

    private void drawList(Graphics g, Vector items, int baseY) {
        short availableItems = 0;
        int translucent = 6 + cursor.height;
        int clipWidth = Screen.width - 24;
        int drawY = Screen.height - translucent - 31;
        // The item count is narrowed to a byte, so lists above 127 entries wrap to a negative
        // count and draw no rows.
        itemCount = (byte) items.size();
        byte visibleItems;
        if (itemCount > visibleRows) {
            visibleItems = visibleRows;
        } else {
            visibleItems = (byte) itemCount;
        }
        infoWidth = GameMain.getInstance().scrollBarVisible ? (int) ScrollableTextList.scrollBarWidth : 0;
        if (cursorIndex != -1) {
            MenuPanel.getInstance().drawPanel(12, baseY + cursorIndex * Screen.fontHeight, TextRenderer.getPanelWidth() - infoWidth, Screen.fontHeight);
        }

        Draw.setClip(12, translucent, clipWidth - infoWidth, drawY);
        byte listType = GameContext.getInstance().listType;

        // List types 7 and 8 hold plain strings, while every other type holds a Vector of
        // TextSegment pieces per row.
        if (listType != 7 && listType != 8) {
            for (byte rowSpacing = 0; rowSpacing < visibleItems; ++rowSpacing) {
                // Rows are taken from scrollOffset2 onward, so scrollOffset2 + visibleItems must
                // not exceed items.size(); visibleItems is capped at the item count, but a stale
                // scrollOffset2 can still run past the end.
                Vector panelRight = (Vector) items.elementAt(rowSpacing + scrollOffset2);
                int drawX = 12;
                int j = baseY + rowSpacing * Screen.fontHeight;

                for (byte k = 0; k < panelRight.size(); ++k) {
                    TextSegment cluster;
                    // kind 2 is an icon taking 14 pixels, drawn centred with a 7-pixel offset;
                    // kind 1 is coloured text; any other kind is skipped and takes no width.
                    if ((cluster = (TextSegment) panelRight.elementAt(k)).kind == 2) {
                        if (cursorIndex == rowSpacing) {
                            // availableItems sums the width of the selected row only (14 per icon
                            // plus each text width), so it decides whether that row needs the
                            // marquee.
                            availableItems += 14;
                            GameContext.getInstance().iconSheet.drawFrame(g, cluster.imageId, 0, drawX + scrollOffset + 7, j + 7);
                        } else {
                            GameContext.getInstance().iconSheet.drawFrame(g, cluster.imageId, 0, drawX + 7, j + 7);
                        }

                        drawX += 14;
                    } else if (cluster.kind == 1) {
                        g.setColor(cluster.color);
                        if (cursorIndex == rowSpacing) {
                            Draw.drawString(cluster.text, drawX + scrollOffset, j, cluster.color, 20);
                            availableItems += Screen.defaultFont.stringWidth(cluster.text);
                        } else {
                            Draw.drawString(cluster.text, drawX, j, cluster.color, 20);
                        }

                        drawX += Screen.defaultFont.stringWidth(cluster.text);
                    }
                }
            }
        } else {
            for (byte rowSpacing = 0; rowSpacing < visibleItems; ++rowSpacing) {
                String menuItem = (String) items.elementAt(rowSpacing + scrollOffset2);
                int drawX = 12;
                if (cursorIndex == rowSpacing) {
                    drawX = scrollOffset + 12;
                    // In the string-row branch the width is assigned, not summed, since each row
                    // is one string and only the selected row counts.
                    availableItems = (short) Screen.defaultFont.stringWidth(menuItem);
                }

                Draw.drawString(menuItem, drawX, baseY + rowSpacing * Screen.fontHeight, 16711680, 20);
            }
        }

        // Scroll the selected row sideways when it is wider than the panel
        if (availableItems > TextRenderer.getPanelWidth()) {
            // While the selected row is wider than the panel, scrollOffset falls by a step each
            // paint, moving the row left; once it has moved past its full width it restarts at the
            // right edge, giving a looping marquee.
            scrollOffset -= GameScreen.getInstance().maxLevel;
            if (-scrollOffset > availableItems) {
                scrollOffset = (short) (Screen.width - 12);
            }
        }

        GameMain.finishPaint();
    }

    /**
     * Absolute position in the list: the row on screen plus the rows scrolled past it.
     */
    public final short absoluteIndex() {
        return (short) (cursorIndex + scrollOffset2);
    }

    /**
     * The page state of the paged list on show (GameContext.page of pageCount), as the row menus
     * read it: 2 a next page only, 3 a previous page only, 4 both, 0 neither.
     */
    public final byte tabIndex() {
        GameContext context = GameContext.getInstance();
        if (context.page > 1) {
            return (byte) (context.page < context.pageCount ? 4 : 3);
        }
        return (byte) (context.page < context.pageCount ? 2 : 0);
    }

    /**
     * The row under the cursor of an NPC's list page as its node listed it (6659's second field):
     * the skill list by category (-113) shows some of entries, the other pages all of them.
     */
    public final short nodeRow() {
        return mode == -113 ? (short) GameContext.getInstance().entries.indexOf(filteredItems.elementAt(absoluteIndex())) : absoluteIndex();
    }

    /**
     * Returns the position among all records of the (absoluteIndex()+1)-th record whose type
     * equals recordType + 1, or -1 when there are not that many. For example, with types [1,2,1]
     * and recordType 0 and absoluteIndex 1, the result is 2.
     */
    public final byte findRecordIndex(byte recordType) {
        byte index = 0, i = 0;
        boolean found = false;
        for (Enumeration enumeration = GameContext.getInstance().records.elements(); enumeration.hasMoreElements();) {
            Record record = (Record) enumeration.nextElement();
            if (record.type == (recordType + 1)) {
                index++;
            }
            // The check runs after every record, matching or not, so the loop stops on the record
            // that makes the count reach the target.
            if (index == (absoluteIndex() + 1)) {
                found = true;
                break;
            }
            i++;
        }
        return found ? i : (byte) -1;
    }

    /**
     * Same search as findRecordIndex, but over filteredItems and matching slotType; filteredItems
     * must be non-null here.
     */
    public final byte findExtraRecordIndex(byte recordType) {
        byte index = 0, i = 0;
        boolean found = false;
        for (Enumeration enumeration = filteredItems.elements(); enumeration
                .hasMoreElements();) {
            Record record = (Record) enumeration.nextElement();
            if (record.slotType == (recordType + 1)) {
                index++;
            }
            if (index == (absoluteIndex() + 1)) {
                found = true;
                break;
            }
            i++;
        }
        return found ? i : (byte) -1;
    }

    /**
     * Result is narrowed to a byte, so large indexes or strides wrap.
     */
    public final byte rowY() {
        return (byte) (baseY + absoluteIndex() * Screen.rowStride);
    }

    /**
     * Updates character screen input and animations.
     */
    public final void update(int delta) {
        // While the screen is inactive nothing here runs. scrollDelay does not count down and no
        // input is consumed, so queued key and pointer state stays for whoever handles it next.
        if (!active) {
            return;
        }

        if (scrollDelay > 0) {
            scrollDelay -= delta;
        }

        // The frame advances before any of the modal checks below. Animation keeps running even
        // while a panel, dialog or tooltip has taken the input.
        GameScreen.getInstance().advanceFrame();
        // An open ItemListPanel takes every key for this update. The return also skips the pointer
        // handling, the overlay tick and the per-mode ticks at the end.
        if (ItemListPanel.getInstance() != null) {
            ItemListPanel.getInstance().handleKeys();
            return;
        }

        // The confirm dialog only blocks input while autoScroll is off. With autoScroll on, the
        // screen keeps handling keys under an open dialog.
        if (!autoScroll && confirmDialog != null) {
            confirmDialog.update();
            return;
        }

        if (ItemTooltip.getInstance() != null) {
            ItemTooltip.getInstance().update(delta);
            return;
        }

        if (EncounterTimer.getInstance() != null) {
            EncounterTimer.getInstance().advance();
        }
        // A pending notice waits noticeTimer (in delta units) before it is shown. noticeShown is
        // set before setCommand, so the soft-key command is installed once only, not on every
        // update.
        if (GameContext.getInstance().pendingNotice != null) {
            if (!GameContext.getInstance().noticeShown) {
                if (GameContext.getInstance().noticeTimer > 0) {
                    GameContext.getInstance().noticeTimer -= delta;
                } else {
                    GameContext.getInstance().noticeShown = true;
                    setCommand(1, 0, 2);
                }
            } else if (bagFull && GameContext.getInstance().noticeTimer <= 0) {
                // After the notice is shown and the bag is full, the text slides 2 pixels per
                // update, whatever delta is. With slideRange 100 and slideMin 20, span is 80.
                // slideOffset runs down from 20 and jumps back to 20 once it reaches -100, so the
                // strip loops.
                short span = (short) (slideRange - slideMin);
                slideOffset -= 2;
                if (slideOffset <= -(span + slideMin)) {
                    slideOffset = slideMin;
                }
            }
        }
        // Only one key is handled per update, because each branch below is an else of the one
        // before. A release of either of these two keys comes first: it clears leftSoftState and
        // activates the selection before any direction, page or fire key is looked at.
        if (!GameMain.getInstance().isKeyReleased(65536) && !GameMain.getInstance().isKeyReleased(262144)) {
            // A press (not a release) of the first key only marks the left soft key as held, so
            // the screen can draw it pressed. The action waits for the release handled above.
            if (!GameMain.getInstance().isKeyPressed(65536) && !GameMain.getInstance().isKeyReleased(262144)) {
                // The right soft key works the same way: pressing it sets rightSoftState to 1, and
                // only the release resets it and calls goBack.
                if (GameMain.getInstance().isKeyReleased(131072)) {
                    GameMain.getInstance().rightSoftState = 0;
                    handleCommand();
                } else if (GameMain.getInstance().isKeyPressed(131072)) {
                    GameMain.getInstance().rightSoftState = 1;
                } else if (GameMain.getInstance().isKeyPressed(4096)) {
                    // Direction keys move the list cursor only for itemType 0. In mode -127 with
                    // itemType 3 they go to navigateList as 3 up, 4 down, 1 left, 2 right. Any
                    // other combination ignores them.
                    if (itemType == 0) {
                        moveUp();
                    } else if (mode == -127 && itemType == 3) {
                        navigateList((byte) 3);
                    }
                } else if (GameMain.getInstance().isKeyPressed(8192)) {
                    if (itemType == 0) {
                        moveDown();
                    } else if (mode == -127 && itemType == 3) {
                        navigateList((byte) 4);
                    }
                } else if (GameMain.getInstance().isKeyPressed(16384)) {
                    if (itemType == 0) {
                        moveLeft();
                    } else if (mode == -127 && itemType == 3) {
                        navigateList((byte) 1);
                    }
                } else if (GameMain.getInstance().isKeyPressed(32768)) {
                    if (itemType == 0) {
                        moveRight();
                    } else if (mode == -127 && itemType == 3) {
                        navigateList((byte) 2);
                    }
                } else if (GameMain.getInstance().isKeyHeld(4)) {
                    if (itemType == 0) {
                        switch (mode) {
                            case -44:
                                if (GameContext.getInstance().currentTrade != null
                                        && (itemType == 0 || wrappedLines != null || scrollDelay <= 0)) {
                                    if (scrollOffset < 0) {
                                        columnCount2 = -4;
                                    } else if (scrollOffset >= 2) {
                                        columnCount2 = 2;
                                    } else {
                                        columnCount2 = 0;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (GameMain.getInstance().isKeyHeld(256)) {
                    if (itemType == 0) {
                        switch (mode) {
                            case -44:
                                if (GameContext.getInstance().currentTrade != null
                                        && (itemType == 0 || wrappedLines != null)) {
                                    // Holding this key sets columnCount2 to 4 and zeroes
                                    // scrollDelay, so a scroll waiting on the delay can go at
                                    // once.
                                    columnCount2 = 4;
                                    scrollDelay = 0;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (GameMain.getInstance().isKeyPressed(32)) {
                    // the key is consumed here without any action
                    if (itemType == 0) {
                    }
                } else if (GameMain.getInstance().isKeyPressed(2)) {
                    if (itemType == 0) {
                        previousPage();
                    }
                } else if (GameMain.getInstance().isKeyPressed(8)) {
                    if (itemType == 0) {
                        nextPage();
                    }
                } else if (GameMain.getInstance().isKeyPressed(1)) {
                    activateSelection();
                }
            } else {
                GameMain.getInstance().leftSoftState = 1;
            }
        } else {
            GameMain.getInstance().leftSoftState = 0;
            activateSelection();
        }

        // Pointer input is looked at only on the update where the pointer is released, so each tap
        // acts once.
        if (GameMain.getInstance().pointerEnabled && GameMain.getInstance().pointerReleased) {
            if (GameMain.getInstance().isLeftSoftTapped()) {
                // A soft-key state of 100 turns off tapping that soft key. A tap on it then does
                // nothing, not even goBack or activation.
                if (softKeyStates[1] != 100) {
                    if (ItemListPanel.getInstance() != null) {
                        ItemListPanel.getInstance().handleAction();
                    } else {
                        activateSelection();
                    }
                }
            } else if (GameMain.getInstance().isRightSoftTapped()) {
                if (softKeyStates[2] != 100) {
                    if (ItemListPanel.getInstance() != null) {
                        ItemListPanel.getInstance().handleSelect();
                    } else {
                        handleCommand();
                    }
                }
            } else if (GameMain.getInstance().isPointerIn(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight)) {
                switch (mode) {
                    case -72:
                    case -35:
                        onScreenTapped();
                        break;
                    case -48: {
                        cursor.handleInput();
                        // Tap test for the list under the cursor tabs. The height is the shown row
                        // count, min(category size, visibleRows), times lineHeight (the rows' drawn
                        // height), less 2 so a tap on the bottom edge misses. With lineHeight 23 and
                        // the top at 40, a tap at y 90 gives row (90 - 40) / 23 = 2, counted from the
                        // top of the drawn list.
                        short rowsHeight = (short) ((GameContext.categorySizes[count] > visibleRows
                                ? visibleRows : GameContext.categorySizes[count]) * GameConfig2.lineHeight);
                        if (GameMain.getInstance().isTappedIn(12, cursor.contentHeight + 8,
                                TextRenderer.getPanelWidth(), rowsHeight - 2)) {
                            short clicked = (short) ((GameMain.getInstance().y - cursor.contentHeight - 8)
                                    / GameConfig2.lineHeight);
                            // A tap on the row that is already selected activates it. A tap on any
                            // other row only moves the cursor there, so selecting takes two taps.
                            if (cursorIndex == clicked) {
                                activateSelection();
                                break;
                            }
                            cursorIndex = clicked;
                        }
                        break;
                    }
                    case -43: {
                        // fullBounds holds x, y, width and height, in that order.
                        short[] bounds = cursor.fullBounds;
                        if (GameMain.getInstance().isTappedIn(bounds[0], bounds[1], bounds[2], bounds[3])) {
                            cursor.handleInput();
                            // Only one of the tabs, cancel and confirm can hold focus. Focusing
                            // one clears the others, and updateMode then setFilter picks the
                            // filter from the new focus: -1 for the tabs, 10 for cancel,
                            // GameConfig2.shopMode, which updateMode sets, for confirm.
                            if (cursor.hovered) {
                                cursor.hovered = true;
                                GameContext.getInstance().confirmButton.setFocused(false);
                                GameContext.getInstance().cancelButton.setFocused(false);
                                updateMode();
                                selectItem((byte) -1);
                            }
                        } else if (GameMain.getInstance().isTappedIn(GameContext.getInstance().cancelButton.x,
                                GameContext.getInstance().cancelButton.y,
                                GameContext.getInstance().cancelButton.width,
                                GameContext.getInstance().cancelButton.height)) {
                            GameContext.getInstance().cancelButton.updateInput();
                            if (GameContext.getInstance().cancelButton.isFocused()) {
                                GameContext.getInstance().cancelButton.setFocused(true);
                                GameContext.getInstance().confirmButton.setFocused(false);
                                cursor.hovered = false;
                                updateMode();
                                selectItem((byte) 10);
                                // A tap that both focuses and presses a button activates the
                                // selection at once. A tap that only gives it focus does not.
                                if (GameContext.getInstance().cancelButton.isPressed()) {
                                    activateSelection();
                                }
                            }
                        } else if (GameMain.getInstance().isTappedIn(GameContext.getInstance().confirmButton.x,
                                GameContext.getInstance().confirmButton.y,
                                GameContext.getInstance().confirmButton.width,
                                GameContext.getInstance().confirmButton.height)) {
                            GameContext.getInstance().confirmButton.updateInput();
                            if (GameContext.getInstance().confirmButton.isFocused()) {
                                GameContext.getInstance().confirmButton.setFocused(true);
                                GameContext.getInstance().cancelButton.setFocused(false);
                                cursor.hovered = false;
                                updateMode();
                                selectItem(GameConfig2.shopMode);
                                if (GameContext.getInstance().confirmButton.isPressed()) {
                                    activateSelection();
                                }
                            }
                        }
                        break;
                    }
                    case -39: {
                        // The same exclusive focus over four targets here: side tabs, cursor tabs,
                        // cancel and confirm. selectSection gets -1 for either tab strip, 2 for
                        // cancel and 3 for confirm.
                        short[] tabBounds = GameContext.getInstance().sideTabs.fullBounds;
                        short[] cursorBounds = cursor.fullBounds;
                        if (GameMain.getInstance().isTappedIn(tabBounds[0], tabBounds[1], tabBounds[2], tabBounds[3])) {
                            GameContext.getInstance().sideTabs.handleInput();
                            if (GameContext.getInstance().sideTabs.hovered) {
                                GameContext.getInstance().sideTabs.hovered = true;
                                GameContext.getInstance().confirmButton.setFocused(false);
                                GameContext.getInstance().cancelButton.setFocused(false);
                                cursor.hovered = false;
                                selectTab((byte) -1);
                            }
                        } else if (GameMain.getInstance().isTappedIn(cursorBounds[0], cursorBounds[1],
                                cursorBounds[2], cursorBounds[3])) {
                            cursor.handleInput();
                            if (cursor.hovered) {
                                cursor.hovered = true;
                                GameContext.getInstance().confirmButton.setFocused(false);
                                GameContext.getInstance().cancelButton.setFocused(false);
                                GameContext.getInstance().sideTabs.hovered = false;
                                selectTab((byte) -1);
                            }
                        } else if (GameMain.getInstance().isTappedIn(GameContext.getInstance().cancelButton.x,
                                GameContext.getInstance().cancelButton.y,
                                GameContext.getInstance().cancelButton.width,
                                GameContext.getInstance().cancelButton.height)) {
                            GameContext.getInstance().cancelButton.updateInput();
                            if (GameContext.getInstance().cancelButton.isFocused()) {
                                GameContext.getInstance().cancelButton.setFocused(true);
                                GameContext.getInstance().confirmButton.setFocused(false);
                                GameContext.getInstance().sideTabs.hovered = false;
                                cursor.hovered = false;
                                selectTab((byte) 2);
                                if (GameContext.getInstance().cancelButton.isPressed()) {
                                    activateSelection();
                                }
                            }
                        } else if (GameMain.getInstance().isTappedIn(GameContext.getInstance().confirmButton.x,
                                GameContext.getInstance().confirmButton.y,
                                GameContext.getInstance().confirmButton.width,
                                GameContext.getInstance().confirmButton.height)) {
                            GameContext.getInstance().confirmButton.updateInput();
                            if (GameContext.getInstance().confirmButton.isFocused()) {
                                GameContext.getInstance().confirmButton.setFocused(true);
                                GameContext.getInstance().cancelButton.setFocused(false);
                                GameContext.getInstance().sideTabs.hovered = false;
                                cursor.hovered = false;
                                selectTab((byte) 3);
                                if (GameContext.getInstance().confirmButton.isPressed()) {
                                    activateSelection();
                                }
                            }
                        }
                        break;
                    }
                    case -33:
                    case -32:
                    case -31: {
                        cursor.handleInput();
                        // isChanged is cleared after the refresh, so refreshList runs once per tab
                        // change and not on every update.
                        if (cursor.isChanged()) {
                            onTabChanged();
                            cursor.clearChanged();
                        }
                        // This list starts one text line plus 1 pixel below the tab strip. The hit
                        // test and the row maths must use the same top, or a tap selects the wrong
                        // row.
                        int listY = cursor.contentHeight + GameConfig2.fontHeight + 1;
                        short rowsHeight = (short) ((itemCount2 > visibleRows ? (short) visibleRows : itemCount2)
                                * GameConfig2.lineHeight);
                        if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(), rowsHeight - 2)) {
                            short clicked = (short) ((GameMain.getInstance().y - listY) / GameConfig2.lineHeight);
                            if (cursorIndex == clicked) {
                                activateSelection();
                                break;
                            }
                            cursorIndex = clicked;
                        }
                        break;
                    }
                    case -26:
                    case -25:
                        if (getInstance().actionPopup != null) {
                            getInstance().actionPopup.handleTouch();
                        }
                        break;
                    case -6: {
                        // The slot is read before handleInput. If the tap leaves the same slot
                        // selected, that is a second tap on it and activates it.
                        byte selected = frame.getSelectedSlot();
                        frame.handleInput();
                        if (selected == frame.getSelectedSlot()) {
                            activateSelection();
                        }
                        break;
                    }
                    case 11:
                        infoPanel.scrollToTop();
                        infoPanel.relayout();
                        break;
                    case 31:
                        cursor.handleInput();
                        // Leaving any tab other than 3 pops the top of screenStack before the new
                        // tab loads. Leaving tab 3 pops nothing.
                        if (tabIndex2 != cursor.getSelected()) {
                            if (tabIndex2 != 3) {
                                GameContext.getInstance().screenStack.removeElementAt(
                                        GameContext.getInstance().screenStack.size() - 1);
                            }
                            tabIndex2 = cursor.getSelected();
                            loadTab(cursor.getSelected());
                        }
                        GameContext.getInstance().confirmButton.updateInput();
                        // A tap in this fixed strip gives focus back to the tabs and sets hintMode
                        // to 0.
                        if (GameMain.getInstance().isTappedIn(4, 38, GameUiConfig.panelInsetRight, 32)) {
                            cursor.hovered = true;
                            GameContext.getInstance().confirmButton.setFocused(false);
                            hintMode = 0;
                        }
                        // On tab 3 the tabs always keep focus and the details panel is not
                        // refreshed.
                        if (tabIndex2 == 3) {
                            cursor.hovered = true;
                            GameContext.getInstance().confirmButton.setFocused(false);
                            hintMode = 0;
                            break;
                        }
                        // A tap in the tab box moves focus to the confirm button and sets hintMode
                        // to 1. The details then show the value that button holds.
                        if (GameMain.getInstance().isTappedIn(tabBoxX, tabBoxY, tabBoxWidth, 48)) {
                            cursor.hovered = false;
                            GameContext.getInstance().confirmButton.setFocused(true);
                            hintMode = 1;
                        }
                        markEntry(GameContext.getInstance().altItemTable,
                                GameContext.getInstance().confirmButton.getValue());
                        break;
                    case 61:
                        // While dirty, taps in mode 61 are ignored. Otherwise items reload only
                        // when the selected tab really changes.
                        if (!dirty) {
                            cursor.hovered = true;
                            cursor.handleInput();
                            if (busy != cursor.getSelected()) {
                                busy = cursor.getSelected();
                                filterByCategory();
                            }
                        }
                        break;
                    case 63: {
                        cursor.handleInput();
                        if (cursor.isChanged()) {
                            openTaskList();
                            cursor.clearChanged();
                        }
                        int listY = cursor.contentHeight + GameConfig2.fontHeight + 4;
                        short rowsHeight = (short) ((itemCount2 > visibleRows ? (short) visibleRows : itemCount2)
                                * GameConfig2.lineHeight);
                        if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(), rowsHeight - 2)) {
                            short clicked = (short) ((GameMain.getInstance().y - listY) / GameConfig2.lineHeight);
                            if (cursorIndex == clicked) {
                                activateSelection();
                                break;
                            }
                            cursorIndex = clicked;
                        }
                        break;
                    }
                    case 64: {
                        cursor.handleInput();
                        int listY = cursor.contentHeight + 5;
                        short rowsHeight = (short) ((itemCount2 > visibleRows ? (short) visibleRows : itemCount2)
                                * GameConfig2.lineHeight);
                        if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(), rowsHeight - 2)) {
                            short clicked = (short) ((GameMain.getInstance().y - listY) / GameConfig2.lineHeight);
                            if (cursorIndex == clicked) {
                                activateSelection();
                                break;
                            }
                            cursorIndex = clicked;
                        }
                        break;
                    }
                    default:
                        break;
                }

                if (itemType != 2 && ItemListPanel.getInstance() == null) {
                    // A tap on the bar picks a segment. barCount must not be 0, since it divides
                    // the bar length. With barLeft 10, barLength 120 and barCount 4, each segment
                    // is 30 pixels wide, and a tap at x 75 gives busy = 65 / 30 = 2.
                    if (barCount != 0 && GameMain.getInstance().isTappedIn(barLeft, GameConfig2.fontHeight + 2 + 3,
                            barLength, barHeight)) {
                        busy = (byte) ((GameMain.getInstance().x - barLeft) / (barLength / barCount));
                        switch (mode) {
                            case -113:
                                resetList();
                                filterByCategory();
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (mode) {
                            case -127:
                                if (GameContext.getInstance().currentTrade != null) {
                                    // The hit rectangle is split in half. With hitW 100, a tap in
                                    // the left 50 pixels moves left and one starting 50 pixels in
                                    // moves right. Both clear button focus and set choiceActive,
                                    // so the choice shows as picked by tapping.
                                    if (GameMain.getInstance().isTappedIn(hitX, hitY, hitW >> 1, hitH)) {
                                        if (GameContext.getInstance().rightButton != null) {
                                            GameContext.getInstance().rightButton.setFocused(false);
                                        }
                                        if (GameContext.getInstance().leftButton != null) {
                                            GameContext.getInstance().leftButton.setFocused(false);
                                        }
                                        moveLeft();
                                        TextRenderer.choiceActive = true;
                                    } else if (GameMain.getInstance().isTappedIn(hitX + (hitW >> 1), hitY, hitW >> 1,
                                            hitH)) {
                                        if (GameContext.getInstance().rightButton != null) {
                                            GameContext.getInstance().rightButton.setFocused(false);
                                        }
                                        if (GameContext.getInstance().leftButton != null) {
                                            GameContext.getInstance().leftButton.setFocused(false);
                                        }
                                        moveRight();
                                        TextRenderer.choiceActive = true;
                                    }
                                    // A button that already has focus fires on press. An unfocused
                                    // button only takes focus on this tap. Taking focus clears the
                                    // other button and choiceActive, and in the left case also
                                    // focuses hintToggle.
                                    if (GameContext.getInstance().leftButton != null) {
                                        if (GameContext.getInstance().leftButton.isFocused()) {
                                            GameContext.getInstance().leftButton.updateInput();
                                            if (GameContext.getInstance().leftButton.isPressed()) {
                                                activateSelection();
                                            }
                                        } else {
                                            GameContext.getInstance().leftButton.updateInput();
                                            if (GameContext.getInstance().leftButton.isFocused()) {
                                                if (GameContext.getInstance().rightButton != null) {
                                                    GameContext.getInstance().rightButton.setFocused(false);
                                                }
                                                TextRenderer.choiceActive = false;
                                                GameContext.hintToggle.setFocused(true);
                                            }
                                        }
                                    }
                                    if (GameContext.getInstance().rightButton != null) {
                                        GameContext.getInstance();
                                        if (GameContext.getInstance().rightButton.isFocused()) {
                                            GameContext.getInstance().rightButton.updateInput();
                                            if (GameContext.getInstance().rightButton.isPressed()) {
                                                activateSelection();
                                            }
                                        } else {
                                            GameContext.getInstance().rightButton.updateInput();
                                            if (GameContext.getInstance().rightButton.isFocused()) {
                                                if (GameContext.getInstance().leftButton != null) {
                                                    GameContext.getInstance().leftButton.setFocused(false);
                                                }
                                                TextRenderer.choiceActive = false;
                                            }
                                        }
                                    }
                                }
                                break;
                            case -113:
                            case -49:
                            case -46:
                            case -44:
                            case -38:
                            case -37: {
                                int listY;
                                // When the bar is shown the list starts one more text line down.
                                // Both tops keep a 16-pixel margin.
                                if (barCount != 0) {
                                    listY = (GameConfig2.fontHeight << 1) + 16;
                                } else {
                                    listY = GameConfig2.fontHeight + 16;
                                }
                                short rowsHeight = (short) ((itemCount2 > visibleRows ? (short) visibleRows : itemCount2)
                                        * GameConfig2.lineHeight);
                                if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(),
                                        rowsHeight - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - listY) / GameConfig2.lineHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                }
                                break;
                            }
                            case -91: {
                                // In this mode the list starts half a text line plus 38 pixels
                                // from the top.
                                int listY = GameConfig2.fontHeight / 2 + 38;
                                short rowsHeight = (short) ((itemCount2 > visibleRows ? (short) visibleRows : itemCount2)
                                        * GameConfig2.lineHeight);
                                if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(),
                                        rowsHeight - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - listY) / GameConfig2.lineHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                }
                                break;
                            }
                            case -82: {
                                short rowsHeight = (short) ((itemCount2 > visibleRows ? (short) visibleRows : itemCount2)
                                        * GameConfig2.lineHeight);
                                if (GameMain.getInstance().isTappedIn(12, 43, TextRenderer.getPanelWidth(),
                                        rowsHeight - 2)) {
                                    // The list top is 43, the same 38 + 5 used in the tap test
                                    // above, so rows are counted from where they are drawn.
                                    short clicked = (short) ((GameMain.getInstance().y - 38 - 5) / GameConfig2.lineHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                }
                                break;
                            }
                            case -81: {
                                cursor.handleInput();
                                // When the tab changes, slots are rebuilt and the action list
                                // loses focus. Otherwise the tabs lose hover and the action list
                                // takes the input.
                                if (cursor.isChanged()) {
                                    rebuildSlots();
                                    actionList.setFocused(false);
                                    cursor.clearChanged();
                                } else {
                                    cursor.hovered = false;
                                    actionList.updateInput();
                                }
                                int tapX = GameMain.getInstance().x;
                                // The tab toggle is 26 by 27 pixels at anchorX + 165. The slot
                                // strip is 22 pixels per slot.
                                if (GameMain.getInstance().isTappedIn(anchorX - 11 + 176, anchorY, 26, 27)) {
                                    GameScreen.getInstance().toggleTab();
                                    break;
                                }
                                if (GameMain.getInstance().isTappedIn(anchorX - 10, anchorY,
                                        8 * GameScreen.getInstance().cellSize + 22, GameConfig2.iconSize)) {
                                    // Taps to the right of the toggle are moved left by its
                                    // 26-pixel width, so the gap it makes does not push the slot
                                    // index up. With anchorX 20, a tap at x 250 passes 211,
                                    // becomes 224, and gives slot (224 - 20 + 11) / 22 = 9.
                                    if (GameMain.getInstance().x > anchorX - 11 + 176 + 26) {
                                        tapX -= 26;
                                    }
                                    pickSlot((tapX - anchorX + 11) / 22);
                                }
                                break;
                            }
                            case -80:
                            case -10:
                            case 1:
                                // Here barX is used as the list top. The height comes from
                                // itemNames, not itemCount2, and when itemNames is null the tap is
                                // ignored.
                                if (itemNames != null && GameMain.getInstance().isTappedIn(12, barX,
                                        TextRenderer.getPanelWidth(), itemNames.length * GameConfig2.fontHeight - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - barX) / GameConfig2.fontHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                    // Once the cursor moves, the new name is set up to scroll in a
                                    // width 38 pixels short of the screen.
                                    initTextScroll(itemNames[absoluteIndex()], (short) (GameConfig2.screenWidth - 38));
                                }
                                break;
                            case -51:
                            case 34: {
                                int listY = 38 + GameConfig2.fontHeight + 5;
                                short rowsHeight = (short) ((itemCount2 > visibleRows ? (short) visibleRows : itemCount2)
                                        * GameConfig2.lineHeight);
                                if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(),
                                        rowsHeight - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - listY) / GameConfig2.lineHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                }
                                break;
                            }
                            case -50:
                                actionPopup.handleTouch();
                                break;
                            case -47: {
                                short rowsHeight = (short) ((itemCount2 > visibleRows ? (short) visibleRows : itemCount2)
                                        * GameConfig2.fontHeight + GameConfig2.fontHeight);
                                if (GameMain.getInstance().isTappedIn(12, 70 + GameConfig2.fontHeight,
                                        TextRenderer.getPanelWidth(), rowsHeight - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - 38 - 32 - GameConfig2.fontHeight)
                                            / GameConfig2.fontHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                    resetScrollState();
                                }
                                break;
                            }
                            case -40:
                                cursor.handleInput();
                                break;
                            case -36: {
                                int listY = 38 + GameConfig2.fontHeight + 4;
                                short rowsHeight = (short) ((itemCount2 > visibleRows ? (short) visibleRows : itemCount2)
                                        * GameConfig2.lineHeight);
                                if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(),
                                        rowsHeight - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - listY) / GameConfig2.lineHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                    selectItem(absoluteIndex());
                                }
                                break;
                            }
                            case -16:
                            case -15: {
                                short listY = (short) (38 + (GameConfig2.screenHeight >> 2) + 2 + 8);
                                byte rowHeight = GameConfig2.lineHeight;
                                // When busy is 2, rows are 25 pixels tall instead of one text
                                // line. The hit test and the row index both divide by rowHeight.
                                if (busy == 2) {
                                    rowHeight = 25;
                                }
                                short rows = itemCount2 > visibleRows ? (short) visibleRows : itemCount2;
                                if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(),
                                        (short) (rows * rowHeight) - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - listY) / rowHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                }
                                break;
                            }
                            case -11: {
                                byte previous = cursor.getSelected();
                                cursor.handleInput();
                                GameContext.getInstance().confirmButton.updateInput();
                                cursor.hovered = !GameContext.getInstance().confirmButton.isFocused();
                                byte selected = cursor.getSelected();
                                // A group with a positive default sets the confirm button's value
                                // to it. Zero or less leaves the value the user set.
                                if (GameContext.groupDefaults[selected] > 0) {
                                    GameContext.getInstance().confirmButton.setValue(GameContext.groupDefaults[selected]);
                                }
                                if (previous != selected) {
                                    refreshProperties((int) selected);
                                }
                                // The group table is keyed by Integer. The same table and value go
                                // to both showProperties and showDetails so the two panels agree.
                                selectEntry((Hashtable) GameContext.getInstance().itemGroups.get(
                                        new Integer(cursor.getSelected())),
                                        GameContext.getInstance().confirmButton.getValue());
                                getInstance().markEntry((Hashtable) GameContext.getInstance().itemGroups.get(
                                        new Integer(cursor.getSelected())),
                                        GameContext.getInstance().confirmButton.getValue());
                                break;
                            }
                            case -7:
                                cursor.handleInput();
                                busy = cursor.getSelected();
                                if (cursor.isChanged()) {
                                    refreshPage();
                                    cursor.clearChanged();
                                }
                                if (busy == 3) {
                                    short rowsHeight = (short) ((itemCount2 > visibleRows ? (short) visibleRows : itemCount2)
                                            * GameConfig2.lineHeight);
                                    if (GameMain.getInstance().isTappedIn(12, listTopY, TextRenderer.getPanelWidth(),
                                            rowsHeight - 2)) {
                                        short clicked = (short) ((GameMain.getInstance().y - listTopY)
                                                / GameConfig2.lineHeight);
                                        if (cursorIndex == clicked) {
                                            activateSelection();
                                            break;
                                        }
                                        cursorIndex = clicked;
                                    }
                                    break;
                                }
                                actionPopup.handleTouch();
                                break;
                            case -5:
                                // The bag slot is a 48 by 55 area and counts as slot 8.
                                if (GameMain.getInstance().isTappedIn(bagSlotX, bagSlotY, 48, 55)) {
                                    if (selectedSlot == 8) {
                                        activateSelection();
                                        break;
                                    }
                                    selectedSlot = 8;
                                    if (mode == -6) {
                                        buildInfoText(4);
                                        break;
                                    }
                                    buildInfoText(0);
                                    break;
                                }
                                // The grid is 4 columns of 22 by 23 pixels, with 3 pixels of
                                // padding at the top, and slot = row * 4 + column. A tap 50 pixels
                                // right and 30 pixels down gives column 2, row 1, slot 6.
                                if (GameMain.getInstance().isTappedIn(cellX, cellY + 3, 90, 45)) {
                                    byte column = (byte) ((GameMain.getInstance().x - cellX) / 22);
                                    byte row = (byte) ((GameMain.getInstance().y - cellY - 3) / 23);
                                    if (selectedSlot == (row << 2) + column) {
                                        activateSelection();
                                        break;
                                    }
                                    selectedSlot = (byte) ((row << 2) + column);
                                    if (mode == -6) {
                                        markEntry(GameContext.getInstance().altItemTable, selectedSlot);
                                        break;
                                    }
                                    markEntry(GameContext.getInstance().itemTable, selectedSlot);
                                }
                                break;
                            case 10:
                            case 21:
                            case 22:
                            case 33:
                            case 36:
                            case 37:
                            case 38:
                            case 39: {
                                byte previous = cursor.getSelected();
                                // While locked, frame and tab input are skipped, but the confirm
                                // button still takes taps.
                                if (!locked) {
                                    frame.handleInput();
                                    cursor.handleInput();
                                }
                                GameContext.getInstance().confirmButton.updateInput();
                                if (GameContext.getInstance().confirmButton.isFocused()) {
                                    getInstance().setFocus(1);
                                }
                                // A new panel loads only when the tabs have focus, the screen is
                                // not locked and the tab really changed.
                                if (cursor.hovered && !locked && previous != cursor.getSelected()) {
                                    getInstance().setFocus(2);
                                    activePanel = cursor.getSelected();
                                    loadPanel();
                                }
                                // When the frame is activated, focus goes to it and activePanel
                                // goes back to 0.
                                if (frame.isActivated()) {
                                    activePanel = 0;
                                    getInstance().setFocus(0);
                                    frame.handleInput();
                                    frame.setActive(true);
                                }
                                break;
                            }
                            case 35: {
                                cursor.handleInput();
                                short rowsHeight = (short) ((GameContext.listSizes[arrowIndex] > visibleRows
                                        ? visibleRows : GameContext.listSizes[arrowIndex]) * GameConfig2.lineHeight);
                                if (GameMain.getInstance().isTappedIn(12, cursor.contentHeight + 8,
                                        TextRenderer.getPanelWidth(), rowsHeight - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - cursor.contentHeight - 8)
                                            / GameConfig2.lineHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                }
                                break;
                            }
                            case 42: {
                                cursor.handleInput();
                                // A category change resets scrolling and the view before
                                // reloading, so the new list starts at the top.
                                if (cursor.isChanged()) {
                                    GameContext.getInstance().selectedTab = cursor.getSelected();
                                    busy = cursor.getSelected();
                                    scrollOffset = 0;
                                    resetState2();
                                    closing3 = true;
                                    resetList();
                                    cursor.clearChanged();
                                }
                                short rowsHeight = (short) ((itemCount2 > visibleRows ? (short) visibleRows : itemCount2)
                                        * GameConfig2.fontHeight);
                                if (GameMain.getInstance().isTappedIn(12, cursor.contentHeight + 8,
                                        TextRenderer.getPanelWidth(), rowsHeight - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - cursor.contentHeight - 8)
                                            / GameConfig2.fontHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                    // Moving the cursor also resets scrollOffset, so the text of
                                    // the new row starts from its beginning.
                                    scrollOffset = 0;
                                }
                                break;
                            }
                            case 60: {
                                // Channel rows are rowGap + a text line + 5 pixels tall, counted
                                // from y 36. The row found is offset by tabIndex into
                                // categoryIndex. gridOffset follows the row but never goes past 5.
                                short rowSpan = (short) (rowGap + GameConfig2.fontHeight + 5);
                                for (int row = 0; row < TextLabels.chatChannelNames.length; row++) {
                                    if (GameMain.getInstance().y - 36 > rowSpan * row
                                            && GameMain.getInstance().y - 36 < rowSpan * (row + 1)
                                            && categoryIndex != (byte) (row + tabIndex)) {
                                        categoryIndex = (byte) row;
                                        if (tabIndex > 0) {
                                            categoryIndex += tabIndex;
                                        }
                                        gridOffset = (byte) row;
                                        if (gridOffset > 5) {
                                            gridOffset = 5;
                                        }
                                    }
                                }
                                // Each arrow's tap area is four cells wide. The right one is
                                // centred two cells left of rightArrowX. The height is the screen
                                // less 80 pixels.
                                if (GameMain.getInstance().isTappedIn(leftArrowX, arrowY, cellSize << 2,
                                        GameConfig2.screenHeight - 30 - 50)) {
                                    moveLeft();
                                }
                                if (GameMain.getInstance().isTappedIn(rightArrowX - (cellSize << 1), arrowY,
                                        cellSize << 2, GameConfig2.screenHeight - 30 - 50)) {
                                    moveRight();
                                }
                                break;
                            }
                            case 61:
                                if (!dirty) {
                                    // In mode 61 the list starts 25 pixels below the tab area, and
                                    // nothing is handled while dirty.
                                    int listY = cursor.bounds[1] + 25;
                                    byte rowHeight = GameConfig2.lineHeight;
                                    if (busy == 2) {
                                        rowHeight = 25;
                                    }
                                    short rows = itemCount2 > visibleRows ? (short) visibleRows : itemCount2;
                                    if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(),
                                            (short) (rows * rowHeight) - 2)) {
                                        short clicked = (short) ((GameMain.getInstance().y - listY) / rowHeight);
                                        if (cursorIndex == clicked) {
                                            activateSelection();
                                            break;
                                        }
                                        cursorIndex = clicked;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Dragging marks the drag as handled and treats the scroll bar as two halves. The
                // hit area is three bar widths wide, starting one bar width left of dragX. Holds
                // are checked before taps, so holding keeps scrolling on every update.
                if (GameMain.getInstance().dragging) {
                    GameMain.getInstance().dragHandled = true;
                    byte barWidth = ScrollableTextList.scrollBarWidth;
                    byte barPadding = ScrollableTextList.scrollBarPadding;
                    short dragX = GameMain.getInstance().dragX;
                    short dragTop = GameMain.getInstance().dragTop;
                    int dragSpan = GameMain.getInstance().dragBottom - GameMain.getInstance().dragTop;
                    int hitWidth = barWidth * 3;
                    // upper half of the scroll bar scrolls up, lower half scrolls down
                    if (GameMain.getInstance().isHeldIn(dragX - barWidth, dragTop - barPadding, hitWidth,
                            (dragSpan >> 1) + barPadding)) {
                        moveUp();
                    } else if (GameMain.getInstance().isHeldIn(dragX - barWidth, dragTop + (dragSpan >> 1) - barPadding,
                            hitWidth, (dragSpan >> 1) + barPadding)) {
                        moveDown();
                    } else if (GameMain.getInstance().isTappedIn(dragX - barWidth, dragTop - barPadding, hitWidth,
                            (dragSpan >> 1) + barPadding)) {
                        moveUp();
                    } else if (GameMain.getInstance().isTappedIn(dragX - barWidth, dragTop + (dragSpan >> 1) - barPadding,
                            hitWidth, (dragSpan >> 1) + barPadding)) {
                        moveDown();
                    }
                }
            }
        }

        // The overlay is set to phase 0 and ticked on every update that gets this far.
        if (GameContext.getInstance().overlay != null) {
            GameContext.getInstance().overlay.setPhase(0);
            GameContext.getInstance().overlay.tick();
        }
        // Some modes tick their own state after input. Modes -81, 10, 11 and 60 return here, so
        // nothing after this switch runs for them.
        switch (mode) {
            case -81:
                // In mode -81 the keys 2 through 256 pick slots 0 to 7, in that order, and 512
                // toggles the tab. The first key found pressed wins.
                if (GameMain.getInstance().isKeyPressed(2)) {
                    choice = 0;
                    pickSlot(choice);
                    break;
                }
                if (GameMain.getInstance().isKeyPressed(4)) {
                    choice = 1;
                    pickSlot(choice);
                    break;
                }
                if (GameMain.getInstance().isKeyPressed(8)) {
                    choice = 2;
                    pickSlot(choice);
                    break;
                }
                if (GameMain.getInstance().isKeyPressed(16)) {
                    choice = 3;
                    pickSlot(choice);
                    break;
                }
                if (GameMain.getInstance().isKeyPressed(32)) {
                    choice = 4;
                    pickSlot(choice);
                    break;
                }
                if (GameMain.getInstance().isKeyPressed(64)) {
                    choice = 5;
                    pickSlot(choice);
                    break;
                }
                if (GameMain.getInstance().isKeyPressed(128)) {
                    choice = 6;
                    pickSlot(choice);
                    break;
                }
                if (GameMain.getInstance().isKeyPressed(256)) {
                    choice = 7;
                    pickSlot(choice);
                    break;
                }
                if (GameMain.getInstance().isKeyPressed(512)) {
                    GameScreen.getInstance().toggleTab();
                }
                return;
            case -50:
                // While a popup is queued it is ticked in phase 0 in place of the normal flow.
                if (GameContext.getInstance().popupCount > 0 && GameContext.getInstance().popup != null) {
                    GameContext.getInstance().popup.setPhase(0);
                    GameContext.getInstance().popup.tick();
                    return;
                }
                break;
            case -7:
                // Text scrolling runs only on category 3, the same case in which the tap handling
                // above uses the list.
                if (busy == 3) {
                    updateScrolling();
                }
                break;
            case 10:
            case 11:
                // Only slots 1 and 2 animate here, so slots must hold at least three entries
                // whenever it is not null.
                if (slots != null) {
                    slots[1].update();
                    slots[2].update();
                    return;
                }
                break;
            case 60:
                if (arrowImages != null) {
                    arrowImages[0].update();
                    arrowImages[1].update();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the item detail panel for the occupied left and right slots. Only mode -127 does
     * anything; any other mode returns with no effect.
     */
    private void reloadCurrentItem() {
        byte ver = 0;

        int level = 0;

        String text = "";

        String name = "";
        byte rightSlotID = 0;
        byte leftSlotID = 0;
        switch (mode) {
            case -127: {
                if (GameContext.getInstance().leftSlot == null || !GameContext.getInstance().leftSlot.isOccupied()) {
                } else {
                    leftSlotID = GameContext.getInstance().leftSlot.getId();
                }

                if (GameContext.getInstance().rightSlot == null || !GameContext.getInstance().rightSlot.isOccupied()) {
                } else {
                    rightSlotID = GameContext.getInstance().rightSlot.getId();
                }

                // The group kind is always read from element 0 of entries, so entries must be
                // non-null and non-empty whenever this runs.
                ver = ((ListGroup) GameContext.getInstance().entries.elementAt(0)).kind;

                switch (ver) {
                    case 0:
                    case 1: {
                        // Right-slot data from buffProps takes precedence. The break leaves the
                        // inner switch as soon as it is found, so bagEntries is consulted only
                        // when the right slot gives nothing.
                        if (buffProps != null && GameContext.getInstance().rightSlot != null && GameContext.getInstance().rightSlot.isOccupied()) {
                            // A missing key makes get return null, and the cast then fails on the
                            // field access. The slot id must therefore be present in the table.
                            text = ((SaveData) (buffProps.get(new Integer(rightSlotID)))).text;

                            level = ((SaveData) (buffProps.get(new Integer(rightSlotID)))).level;

                            name = ((SaveData) (buffProps.get(new Integer(rightSlotID)))).name;
                            break;
                        }
                        if (bagEntries != null && GameContext.getInstance().leftSlot != null && GameContext.getInstance().leftSlot.isOccupied()) {
                            text = ((SaveData) (bagEntries.get(new Integer(leftSlotID)))).text;

                            level = ((SaveData) (bagEntries.get(new Integer(leftSlotID)))).level;

                            name = ((SaveData) (bagEntries.get(new Integer(leftSlotID)))).name;
                        }
                        break;
                    }

                    case 2: {
                        if (buffProps != null && GameContext.getInstance().rightSlot != null && GameContext.getInstance().rightSlot.isOccupied()) {
                            text = ((SaveData) (buffProps.get(new Integer(rightSlotID)))).text;

                            level = ((SaveData) (buffProps.get(new Integer(rightSlotID)))).level;

                            name = ((SaveData) (buffProps.get(new Integer(rightSlotID)))).name;
                            break;
                        }
                        if (bagEntries != null && GameContext.getInstance().leftSlot != null && GameContext.getInstance().leftSlot.isOccupied()) {
                            // This kind-2 branch looks up bagEntries by the right slot id, not the
                            // left one as in kinds 0 and 1.
                            text = ((SaveData) (bagEntries.get(new Integer(rightSlotID)))).text;

                            level = ((SaveData) (bagEntries.get(new Integer(rightSlotID)))).level;

                            name = ((SaveData) (bagEntries.get(new Integer(rightSlotID)))).name;
                        }
                        break;
                    }

                }
                // When the entry has no text, the result is requested by id and the panel counts
                // items instead. Otherwise the text already known is shown.
                if (GameContext.getInstance().leftSlot == null || !GameContext.getInstance().leftSlot.isOccupied()) {
                } else if (text.equals("")) {
                    GameScreen.getInstance().showResultById(bagEntries, GameContext.getInstance().leftSlot.getId());

                    new ItemListPanel(name, level, (byte) -127);

                    ItemListPanel.getInstance().countItems();
                } else {
                    new ItemListPanel(name, level, (byte) -127);

                    ItemListPanel.getInstance().setText(text);
                }
                // A second panel is created for the right slot. Because ItemListPanel is reached
                // through getInstance, the panel built last is the one setText or countItems acts
                // on.
                if (GameContext.getInstance().rightSlot == null || !GameContext.getInstance().rightSlot.isOccupied()) {
                    break;
                }
                if (text.equals("")) {
                    GameScreen.getInstance().showResultById(buffProps, GameContext.getInstance().rightSlot.getId());

                    new ItemListPanel(name, level, (byte) -127);

                    ItemListPanel.getInstance().countItems();
                } else {
                    new ItemListPanel(name, level, (byte) -127);

                    ItemListPanel.getInstance().setText(text);
                }
                break;
            }

        }
    }

    /**
     * Moves the list cursor one row (direction 2 is down, anything else is up) and scrolls the
     * window of visibleRows rows. It wraps at both ends.
     */
    private void advanceCursor(byte direction) {
        if (itemType == 2) {
            return;
        }
        short selectedIndex;

        if (mode == 60) {
            GameContext.getInstance();
            // This dereferences a null array cast, so it throws whenever mode is 60.
            selectedIndex = ((byte) (((Object[]) null).length - 1));
        } else {
            if (mode == 35) {
                selectedIndex = (short) GameContext.teamCounts[teamTab];
            } else if (mode == -48) {
                selectedIndex = GameContext.slotLimits[count];
            } else {
                selectedIndex = itemCount2;
            }
            // An empty list leaves the cursor and scroll untouched.
            if (selectedIndex == 0) {
                return;
            }
        }
        // Example: with 10 items and 4 visible rows, the cursor stops at row 3 and scrollOffset2
        // rises to 6. One more step down wraps both values to 0.
        if (direction == 2) {
            if (cursorIndex < (visibleRows < selectedIndex ? visibleRows - 1 : selectedIndex - 1)) {
                cursorIndex++;
            } else {
                cursorIndex = ((short) (visibleRows - 1));
                scrollOffset2++;
                if (scrollOffset2 >= selectedIndex - visibleRows + 1) {
                    scrollOffset2 = 0;
                    cursorIndex = 0;
                }
            }
        } else if (cursorIndex <= 0) {
            cursorIndex = 0;
            scrollOffset2--;
            if (scrollOffset2 < 0) {
                // Wrapping upward jumps to the last page. With 10 items and 4 rows this gives
                // scrollOffset2 6 and cursorIndex 3. Mode 42 puts the cursor at -1 instead, a row
                // above the list.
                scrollOffset2 = ((short) (visibleRows < selectedIndex ? selectedIndex - visibleRows : 0));
                cursorIndex = mode == 42 ? -1 : ((short) (visibleRows < selectedIndex ? visibleRows - 1 : selectedIndex - 1));
            }
        } else {
            cursorIndex--;
        }
        // Any movement restarts the horizontal text scroll of the selected row.
        scrollOffset = 0;
    }

    /**
     * Pops the top state and then acts on the state now exposed. The stack must hold at least two
     * entries, or elementAt(node - 1) fails.
     */
    public final void onBackPressed() {
        byte node;
        GameContext.getInstance().entries = null; // the rows of the node left (PacketReaders.shareNodeRows), which the skills' lists read otherwise
        // The cache proxy is disabled before the state changes.
        GameContext.cacheProxy.setEnabled(false);
        GameContext.getInstance().stateStack.removeElementAt(GameContext.getInstance().stateStack.size() - 1);
        node = (byte) GameContext.getInstance().stateStack.size();
        switch (((NodeData) GameContext.getInstance().stateStack.elementAt(node - 1)).type) {
            case 10: {
                GameContext.getInstance().imageTable = null;
                GameContext.getInstance().itemTable = null;
                runCommand(GameContext.getInstance().currentNpc.getDisplayName(), GameContext.getInstance().currentNpc.title);
                refreshStage();
                break;
            }
            case 11: {
                GameContext.getInstance().imageTable = null;
                GameContext.getInstance().itemTable = null;
                runCommand((byte) 1, GameContext.getInstance().currentNpc.getDisplayName());
                refreshStage();
                break;
            }
            case 13: {
                GameContext.getInstance().imageTable = null;
                if (GameContext.getInstance().itemTable != null) {
                    // The item icons are registered again before the state is reset and the last
                    // message is replayed.
                    Enumeration e = GameContext.getInstance().itemTable.elements();
                    while (e.hasMoreElements()) {
                        SaveData item = (SaveData) e.nextElement();
                        GameScreen.cacheImage(item.icon, "prop");
                    }

                }
                resetState2();
                runCommand((byte) -39, GameContext.getInstance().lastMessage);
                break;
            }
            case 31: {
                GameContext.getInstance().imageTable = null;
                GameContext.getInstance().itemTable = null;
                refreshStage();
                break;
            }

        }
    }

    /**
     * Chooses the table by chargeIndex. A value of 0 uses equipTable with the arrow slot, 1 uses
     * itemTable with the grid cell, and any other value does nothing.
     */
    public final void refreshCurrentList() {
        if (chargeIndex == 0) {
            selectEntry(GameContext.getInstance().equipTable, arrowIndex);
        }
        if (chargeIndex == 1) {
            selectEntry(GameContext.getInstance().itemTable, rowY());
        }
    }

    /**
     * Resets the text scroll, then registers the icon of every entry as a "prop" property. A null
     * table only resets the scroll.
     */
    public final void showMap(Hashtable hashtable) {
        Enumeration e;

        resetScrollState();
        if (hashtable != null) {
            e = hashtable.elements();
            while (e.hasMoreElements()) {
                SaveData item;

                item = (SaveData) e.nextElement();
                FontManager.getInstance();
                new StringBuffer("->>_po.shtIcon=").append(item.icon).toString();
                GameScreen.cacheImage(item.icon, "prop");
            }
        }
    }

    /**
     * Navigates the 8 equipment slots as two rows of 4; up and down add or subtract 4 modulo 8.
     * The value 8 is a special position outside the grid, which up and down ignore.
     */
    private void moveSelection(int direction) {
        final int equipCount = 8;

        switch (direction) {
            case 1: {
                if (arrowIndex == 8) {
                    return;
                }
                // arrowIndex is a byte. Example: slot 1 moves to -3, and adding 8 gives 5, the
                // slot below it.
                arrowIndex -= 4;
                if (arrowIndex < 0) {
                    arrowIndex += equipCount;
                }
                break;
            }
            case 2: {
                if (arrowIndex == 8) {
                    return;
                }
                arrowIndex += 4;
                if (arrowIndex > equipCount - 1) {
                    arrowIndex -= equipCount;
                }
                break;
            }

            case 3: {
                if (arrowIndex == 8 || itemType != 0) {
                    return;
                }
                arrowIndex--;

                // Mode -5 instead wraps left across the whole ring, so 0 becomes 7.
                if (mode == -5) {
                    if (arrowIndex < 0) {
                        arrowIndex = equipCount - 1;
                    }
                    break;
                }
                // Going left past the start of either row (index -1 or 3) leaves the grid for
                // position 8 and builds info text. In that case the entry is not selected.
                if ((arrowIndex < 0 || arrowIndex == 3)) {
                    arrowIndex = 8;
                    if (mode == -7) {

                        buildInfoText(0);
                        return;
                    }

                    buildInfoText(4);
                    return;
                }
                break;
            }
            case 4: {
                if (itemType != 0) {
                    return;
                }
                // Moving right from position 8 goes back to slot 0.
                if (arrowIndex == 8) {
                    arrowIndex = 0;
                    break;
                }
                arrowIndex++;
                if (arrowIndex > equipCount - 1) {
                    arrowIndex = 0;
                }
                break;
            }

        }
        if (mode == -7 || mode == -5) {
            selectEntry(GameContext.getInstance().equipTable, arrowIndex);
        } else {
            selectEntry(GameContext.getInstance().itemTable, arrowIndex);
        }
    }

    /**
     * selectEntry for the merged entry lists (primaryEntries, secondaryEntries): the entry at
     * index is shown from the item table under its id, equipTable in modes -35 and -72 as for
     * the main list; past the end only the command is set, as for a missing key. The list is
     * typed Object so that selectEntry(null, 0) still means the Hashtable form.
     */
    public final void selectEntry(Object list, int index) {
        Vector entries = (Vector) list;
        Hashtable table = mode != -35 && mode != -72 ? GameContext.getInstance().itemTable : GameContext.getInstance().equipTable;
        if (entries == null || index < 0 || index >= entries.size()) {
            selectEntry(table, -1);
            return;
        }
        selectEntry(table, ((ItemEntry) entries.elementAt(index)).id);
    }

    /**
     * Updates the description, wrapped text, duration and soft-key command for the entry under
     * target in panel. A missing key or a null panel only sets the command.
     */
    public final void selectEntry(Hashtable panel, int target) {
        SaveData data;

        // Resets shared UI state first, so a previous selection's buttons and text never show for
        // the new one.
        GameState.getInstance().isActive = false;
        if (GameScreen.getInstance().buttonGroups != null) {
            GameScreen.getInstance().buttonGroups = null;
        }
        elapsed = 0;
        wrappedLines = null;

        description = "";
        if (panel != null) {
            if (!panel.containsKey(new Integer(target))) {
                if (mode == -35) {
                    if (GameConfig.localPlayer.inBattle) {
                        setCommand(1, 1, 2);
                    } else {
                        setCommand(1, 4, 2);
                    }
                } else if (GameContext.getInstance().lockState != 0 || (mode != 10 || chargeIndex != 1) && mode != 33 && mode != 36 && mode != 37 && mode != 39 || cursor.hovered) {
                    setCommand(1, 100, 2);
                } else {
                    setCommand(1, 4, 2);
                }
            } else {
                data = (SaveData) panel.get(new Integer(target));
                // With bindType 0 the level is used. Otherwise variant 0 falls back to the first
                // default value.
                accentColor = data.bindType == 0 ? data.level : (data.variant == 0 ? GameConfig2.defaultValues[0] : data.level);

                StringBuffer buff;
                (buff = new StringBuffer()).append(data.name);
                if (data.enhanceLevel > 0) {
                    buff.append(" +");
                    buff.append(data.enhanceLevel);
                }
                description = buff.toString();
                GameScreen.describeSlotPosition(data.activeId);
                if (mode != 10) {
                    String text;

                    // An empty text asks the screen for the result by id. Otherwise the text is
                    // wrapped to the screen width minus both panel margins and a further 12.
                    if ((text = data.text).equals("")) {
                        wrappedLines = null;
                        GameScreen.getInstance().showResultById(panel, target);
                    } else {
                        wrappedLines = TextRenderer.wrapText(TextRenderer.expandPlaceholders(text), GameConfig2.screenWidth - 2 * MenuPanel.getInstance().panelHeight - 12);
                    }
                }
                if (mode == -35) {
                    elapsed = data.duration;
                    setCommand(1, 4, 2);
                } else if (mode == -72) {
                    elapsed = data.duration;
                    switch (subMode) {

                        case 0: {
                            if (GameContext.getInstance().skillTable != null) {
                                if (GameContext.getInstance().skillTable.containsKey(new Integer(currentMenu.getSelectedIndex()))) {
                                    setCommand(1, 4, 2);
                                } else {
                                    setCommand(1, 100, 2);
                                }
                            }
                            break;
                        }
                        case 2: {
                            if (GameContext.getInstance().itemTable != null) {
                                if (GameContext.getInstance().itemTable.containsKey(new Integer(GameContext.getInstance().selectedSkill.id))) {
                                    setCommand(1, 4, 2);
                                } else {
                                    setCommand(1, 100, 2);
                                }
                            }
                            break;
                        }

                    }

                } else if (mode == 9) {

                    setCommand(1, 4, 2);
                } else if (mode == -7) {

                    setCommand(1, 19, 2);
                } else if (mode != -70 && mode == -11) {
                    elapsed = data.duration;

                    if (data.requirement != 0) {
                        setCommand(1, 4, 2);
                    } else {
                        setCommand(1, 22, 2);
                    }
                    resetScrollState();
                    // This returns early, so the busy and mode-39 steps below are skipped for mode
                    // -11.
                    return;
                } else if (!cursor.hovered) {
                    if (locked && lockedSlot == 4) {
                        setCommand(1, 0, 2);
                    } else {
                        setCommand(1, 4, 2);
                    }
                } else {
                    setCommand(1, 100, 2);
                }
            }
        } else {

            if (GameContext.getInstance().lockState == 0 && (mode == 10 && chargeIndex == 1 || mode == 36 || mode == 37 || mode == 39) && !cursor.hovered || mode == -35) {
                setCommand(1, 4, 2);
            } else {
                setCommand(1, 100, 2);
            }
        }

        // Busy state 3 overrides any command chosen above with command 4.
        if (busy == 3) {
            setCommand(1, 4, 2);
        }

        if (mode == 39) {
            showEntryDetail(panel, target);
        }

        resetScrollState();
    }

    /**
     * Opens the task list for the tab picked in cursor. Tab 0 lists pendingItems, and other tabs
     * list filteredItems.
     */
    public final void openTaskList() {
        title = "\u4efb\u52a1";
        resetState2();
        if (taskTab != cursor.getSelected()) {
            filteredItems = null; // the 搜索 tab, come to again, searches anew
        }
        taskTab = cursor.getSelected();
        PacketReaders.shareAcceptedTasks();

        if (taskTab == 0) {
            if (GameContext.getInstance().acceptedQuests != null && !GameContext.getInstance().acceptedQuests.isEmpty()) {
                itemCount2 = ((short) GameContext.getInstance().acceptedQuests.size());

                setCommand(itemCount2, absoluteIndex(), visibleRows);
                setCommand(1, 4, 2);
            } else {
                itemCount2 = 0;
                setCommand(1, 100, 2);
            }
        } else if (filteredItems == null) {
            itemCount2 = 0;

            setCommand(1, 23, 2);
        } else {
            itemCount2 = ((short) filteredItems.size());

            setCommand(1, 20, 2);
        }
        // The animator is rebuilt with the panel width and the font height for the new list.
        GameContext.getInstance().animation = Draw.createAnimator(TextRenderer.getPanelWidth(), (short) GameConfig2.fontHeight, 1144385017);
    }

    public final void refreshTaskList() {
        resetState2();
        if (filteredItems == null) {
            itemCount2 = 0;

            setCommand(1, 4, 2);
        } else {
            itemCount2 = ((short) filteredItems.size());

            setCommand(1, 4, 2);
        }
        GameContext.getInstance().animation = Draw.createAnimator(TextRenderer.getPanelWidth(), (short) GameConfig2.fontHeight, 1144385017);
    }

    /**
     * Left and right switch between list A (page 0) and list B or C (page 1). Up and down move
     * within the current list, and the description is refreshed afterwards.
     */
    private void navigateList(byte action) {
        Hashtable var_listA = ((ListGroup) GameContext.getInstance().entries.elementAt(0)).listA;

        Hashtable var_listB = ((ListGroup) GameContext.getInstance().entries.elementAt(0)).listB;

        Hashtable var_listC = ((ListGroup) GameContext.getInstance().entries.elementAt(0)).listC;

        byte gourpTyp = ((ListGroup) GameContext.getInstance().entries.elementAt(0)).kind;

        // Kind 2 needs list A. It also never switches page.
        if (gourpTyp == 2 && var_listA == null) {
            return;
        }

        switch (action) {
            case 1: {
                if (gourpTyp != 2) {
                    if ((var_listB == null) && (var_listC == null)) {
                        break;
                    }
                    if (var_listA == null) {
                        break;
                    }
                    scrollOffset2 = 0;
                    // Switching page clamps the cursor to the size of the target list.
                    if (cursorIndex > var_listA.size() - 1) {
                        cursorIndex = ((short) (var_listA.size() - 1));
                    }
                    resetScrollState();
                }
                break;
            }
            case 2: {
                if (gourpTyp != 2) {
                    if ((var_listB == null) && (var_listC == null)) {
                        break;
                    }
                    if (var_listA == null) {
                        break;
                    }
                    if (scrollOffset2 == 0) {
                        scrollOffset2 = 1;
                        if (var_listB != null && cursorIndex > var_listB.size() - 1) {
                            cursorIndex = ((short) (var_listB.size() - 1));
                        } else if (var_listC != null && cursorIndex > var_listC.size() - 1) {
                            cursorIndex = ((short) (var_listC.size() - 1));
                        }
                    }
                    resetScrollState();
                }
                break;
            }
            case 3: {
                // A cursor of -1 means no row is selected. The first vertical key selects row 0.
                if (cursorIndex == -1) {
                    cursorIndex = 0;
                } else if (cursorIndex > 0) {
                    cursorIndex--;
                }
                resetScrollState();
                break;
            }
            case 4: {
                if (scrollOffset2 == 0 && var_listA != null) {
                    if (cursorIndex == -1) {
                        cursorIndex = 0;
                    } else if (cursorIndex < var_listA.size() - 1) {
                        cursorIndex++;
                    }
                } else if (var_listB != null && cursorIndex < var_listB.size() - 1) {
                    cursorIndex++;
                } else if (var_listC != null && cursorIndex < var_listC.size() - 1) {
                    cursorIndex++;
                }
                resetScrollState();
                break;
            }

        }

        updateDescription();
    }

    /**
     * Sets the subtitle from the first group and the description and accent from the slot entry
     * for the current page. Page 0 reads buffProps by the left id, and the other page reads
     * bagEntries by the right id.
     */
    public final void updateDescription() {
        int level = 0;
        String name = "";

        setupDisplay((short) 0);
        byte groupType = ((ListGroup) GameContext.getInstance().entries.elementAt(0)).kind;
        subtitle = ((ListGroup) GameContext.getInstance().entries.elementAt(0)).label;

        byte leftSlotID = 0;
        byte rightSlotID = 0;

        if (GameContext.getInstance().leftSlot == null || !GameContext.getInstance().leftSlot.isOccupied()) {
        } else {
            leftSlotID = GameContext.getInstance().leftSlot.getId();
        }

        if (GameContext.getInstance().rightSlot == null || !GameContext.getInstance().rightSlot.isOccupied()) {
        } else {
            rightSlotID = GameContext.getInstance().rightSlot.getId();
        }

        switch (groupType) {
            case 0:
            case 1: {
                if (scrollOffset2 == 0) {
                    if (buffProps != null) {
                        buffProps.get(new Integer(leftSlotID));

                        level = ((SaveData) buffProps.get(new Integer(leftSlotID))).level;

                        name = ((SaveData) buffProps.get(new Integer(leftSlotID))).name;
                    } else if (bagEntries != null) {
                        bagEntries.get(new Integer(rightSlotID));

                        level = ((SaveData) bagEntries.get(new Integer(rightSlotID))).level;

                        name = ((SaveData) bagEntries.get(new Integer(rightSlotID))).name;
                    }
                } else if (bagEntries != null) {
                    bagEntries.get(new Integer(rightSlotID));

                    level = ((SaveData) bagEntries.get(new Integer(rightSlotID))).level;

                    name = ((SaveData) bagEntries.get(new Integer(rightSlotID))).name;
                }
                break;
            }

            case 2: {
                if (buffProps != null) {
                    buffProps.get(new Integer(leftSlotID));

                    level = ((SaveData) buffProps.get(new Integer(leftSlotID))).level;

                    name = ((SaveData) buffProps.get(new Integer(leftSlotID))).name;
                }
                break;
            }

        }

        accentColor = level;
        description = name;
    }

    /**
     * Does nothing without party members. Otherwise it sizes the list and sets pendingScreen to 9.
     */
    public final void openRecipeList() {
        if (GameContext.getInstance().partyMembers == null) {
            return;
        }
        resetState2();
        itemCount2 = ((short) GameContext.getInstance().partyMembers.size());

        GameContext.getInstance().animation = Draw.createAnimator(TextRenderer.getPanelWidth(), (short) GameConfig2.fontHeight, 1144385017);

        GameContext.getInstance().pendingScreen = 9;
    }

    /**
     * A null or empty vector gives an empty list with command 4 and skips the cursor setup.
     */
    public final void setItems(Vector v) {
        resetState2();
        if (v == null || v.isEmpty()) {
            itemCount2 = 0;

            setCommand(1, 4, 2);
            return;
        }
        itemCount2 = ((short) v.size());

        setCommand(itemCount2, absoluteIndex(), visibleRows);
        setCommand(1, 4, 2);
    }

    /**
     * Moves within the bag grid. Up and down move rows and scroll through columnCount rows; left
     * and right wrap within a row of gridColumns cells. The cursor never passes bagSize - 1.
     */
    private void moveColumn(byte direction) {
        switch (direction) {
            case 1: {
                if (cursorIndex > 0) {
                    cursorIndex--;
                    break;
                }
                if (scrollOffset2 != 0) {
                    scrollOffset2--;
                }
                break;
            }
            case 2: {
                cursorIndex++;

                // Moving down past the last bag cell is undone, so the cursor stays put.
                if (rowY() > GameContext.getInstance().bagSize - 1) {
                    cursorIndex--;
                } else {
                    if (cursorIndex > columnCount - 1) {
                        cursorIndex--;
                        scrollOffset2++;
                    }
                    break;
                }
                break;
            }
            case 3: {
                baseY--;
                if (baseY < 0) {
                    baseY = (byte) (GameConfig2.gridColumns - 1);
                    if (rowY() > GameContext.getInstance().bagSize - 1) {
                        // Wrapping left on a short last row lands on its final cell. Example:
                        // bagSize 10 with 4 columns gives cell 1.
                        baseY = (byte) (GameContext.getInstance().bagSize % GameConfig2.gridColumns - 1);
                    }
                }
                break;
            }
            case 4: {
                baseY++;

                if (baseY <= GameConfig2.gridColumns - 1 && rowY() <= GameContext.getInstance().bagSize - 1) {
                    break;
                }
                baseY = 0;
                break;
            }

        }
        // The table is chosen by mode: the skill table, a loader for mode 33, an existence check
        // for mode 58, or otherwise the item table.
        if (mode == -35 || mode == -72) {
            selectEntry(GameContext.getInstance().skillTable, rowY());
        } else if (mode == 33) {
            loadEntry();
        } else if (mode == 58) {
            checkEntryExists();
        } else {
            selectEntry(GameContext.getInstance().itemTable, rowY());
        }
    }

    /**
     * Collects same-faction actors other than the local player's type as entries. When there are
     * none, entries stays null and a notice is shown.
     */
    private void buildPlayerList() {
        Enumeration e = GameContext.getInstance().actors.elements();

        GameContext.getInstance().entries = null;
        while (e.hasMoreElements()) {
            Actor npc;
            if ((npc = (Actor) e.nextElement()).faction == GameConfig.localPlayer.faction && npc.typeId != GameConfig.localPlayer.typeId) {
                if (GameContext.getInstance().entries == null) {
                    GameContext.getInstance().entries = new Vector(1, 1);
                }
                GameContext.getInstance().entries.addElement(toListEntry(npc));
            }
        }

        resetState2();

        if (GameContext.getInstance().entries != null) {
            itemCount2 = ((short) GameContext.getInstance().entries.size());
        } else {
            itemCount2 = 0;

            GameMain.getInstance().showNotice("\u9644\u8fd1\u65e0\u53cb\u65b9\u73a9\u5bb6");

            setCommand(1, 100, 2);
        }
        setCommand(itemCount2, absoluteIndex(), visibleRows);
    }

    /**
     * Copies the list fields of an actor. active is true only when cellSize is 1.
     */
    private static Record toListEntry(Actor n) {
        Record entry;

        (entry = new Record()).spriteId = n.spriteId;

        entry.typeId = n.typeId;
        entry.jobType = n.jobType;
        entry.bubbleBelow = n.bubbleBelow;
        entry.active = (n.cellSize == 1);
        entry.checked = true;

        return entry;
    }

    /**
     * Actors from other factions are ignored. The list is created lazily.
     */
    public final void addEntry(Actor entry) {
        if (entry.faction != GameConfig.localPlayer.faction) {
            return;
        }

        if (GameContext.getInstance().entries == null) {
            GameContext.getInstance().entries = new Vector(1, 1);
        }
        prepareListUpdate();

        GameContext.getInstance().entries.addElement(toListEntry(entry));

        itemCount2 = ((short) GameContext.getInstance().entries.size());
    }

    public final void removeEntry(Actor actor) {
        if (actor.faction != GameConfig.localPlayer.faction) {
            return;
        }
        // the list is dropped once its last entry is removed
        if (GameContext.getInstance().entries == null) {
            return;
        }

        // Only the first entry with a matching typeId is removed.
        for (short i = 0; i < GameContext.getInstance().entries.size(); i++) {
            Record e;

            if ((e = (Record) GameContext.getInstance().entries.elementAt(i)).typeId == actor.typeId) {
                prepareListUpdate();
                GameContext.getInstance().entries.removeElementAt(i);

                if (GameContext.getInstance().entries.isEmpty()) {
                    itemCount2 = 0;
                    GameContext.getInstance().entries = null;

                    setCommand(1, 100, 2);
                } else {
                    itemCount2 = ((short) GameContext.getInstance().entries.size());

                    // A removal at or before the selected row shifts the selection up one, so the
                    // same actor stays selected.
                    if (i <= absoluteIndex()) {
                        if (cursorIndex > 0) {
                            cursorIndex--;
                        } else if (scrollOffset2 > 0) {
                            scrollOffset2--;
                        }
                    }
                }

                setCommand(itemCount2, absoluteIndex(), visibleRows);
                return;
            }
        }
    }


    private void buildInfoText(int category) {
        // Building the text clears the pending-refresh flag first, so a refresh requested while
        // the text is being built is not lost when the call ends.
        GameContext.getInstance().refreshPending = false;
        accentColor = 0;
        StringBuffer buf = new StringBuffer();
        Building rv;
        switch (category) {
        case 0: // 状态
            // The identity lines (nickname, profession, level, gender, race) are written into the
            // text only while paused; when not paused they are shown through captionLines instead.
            if (paused) {
                buf.append("昵称：");
                buf.append(GameConfig.player.nickname);
                buf.append("\n");
                buf.append("职业：");
                buf.append(Building.describe(GameConfig.player.profession));
                // 职业对应的文本名称
                buf.append("\n");
                buf.append("等级：");
                buf.append(GameConfig.player.level);
                buf.append("\n");
                buf.append("性别：");
                // A gender of 1 shows as male and any other value as female; race is shown the
                // same way, with 1 as the first race and any other value as the second.
                buf.append(GameConfig.player.gender == 1 ? "男" : "女");
                buf.append("\n");
                buf.append("种族：");
                buf.append(GameConfig.player.race == 1 ? "龙之传人" : "恶魔之子");
                buf.append("\n");
            }
            buf.append("生命：");
            buf.append(GameConfig.player.hp);
            buf.append("/");
            buf.append(GameConfig.player.maxHp);
            buf.append("\n");
            buf.append("魔法：");
            buf.append(GameConfig.player.mp);
            buf.append("/");
            buf.append(GameConfig.player.maxMp);
            buf.append("\n");
            buf.append("经验：");
            buf.append(GameConfig.player.exp);
            buf.append("/");
            buf.append(GameConfig.player.maxExp);
            buf.append("\n");
            buf.append("金钱：");
            buf.append(GameConfig.money);
            buf.append("\n");
            appendMentorInfo(buf, GameConfig.player);
            titleText = buf.toString();
            wrappedLines = TextRenderer.wrapText(buf.toString(), extraCount2);
            captionLines = new String[] {
                    GameConfig.player.nickname,
                    Building.describe(GameConfig.player.profession),
                    "" + GameConfig.player.level,
                    (GameConfig.player.gender == 1 ? "男" : "女"),
                    (GameConfig.player.race == 1 ? "龙之传人" : "恶魔之子")
            };
            break;
        case 1: // 属性
            buf.append("力：");
            buf.append(GameConfig.player.strength);
            buf.append("\n");
            buf.append("敏：");
            buf.append(GameConfig.player.agility);
            buf.append("\n");
            buf.append("耐：");
            buf.append(GameConfig.player.stamina);
            buf.append("\n");
            buf.append("智：");
            buf.append(GameConfig.player.intellect);
            buf.append("\n");
            buf.append("神：");
            buf.append(GameConfig.player.spirit);
            buf.append("\n");
            buf.append("运：");
            buf.append(GameConfig.player.luck);
            buf.append("\n");
            buf.append("物理攻击：");
            buf.append(GameConfig.player.physicalAttackMin);
            buf.append("-");
            buf.append(GameConfig.player.physicalAttackMax);
            buf.append("\n");
            buf.append("物理攻速：");
            buf.append(GameConfig.player.attackSpeed);
            buf.append("\n");
            buf.append("物理暴击：");
            buf.append(GameConfig.player.physicalCrit);
            buf.append("\n");
            buf.append("物理命中：");
            buf.append(GameConfig.player.physicalHit);
            buf.append("\n");
            buf.append("物理闪避：");
            buf.append(GameConfig.player.physicalDodge);
            buf.append("\n");
            buf.append("物理防御：");
            buf.append(GameConfig.player.physicalDefense);
            buf.append("\n");
            buf.append("法术攻击：");
            buf.append(GameConfig.player.magicAttack);
            buf.append("\n");
            buf.append("法术暴击：");
            buf.append(GameConfig.player.magicCrit);
            buf.append("\n");
            buf.append("法术命中：");
            buf.append(GameConfig.player.magicHit);
            buf.append("\n");
            buf.append("神圣抗性：");
            buf.append(GameConfig.player.holyResist);
            buf.append("\n");
            buf.append("暗影抗性：");
            buf.append(GameConfig.player.shadowResist);
            buf.append("\n");
            buf.append("自然抗性：");
            buf.append(GameConfig.player.natureResist);
            buf.append("\n");
            buf.append("冰霜抗性：");
            buf.append(GameConfig.player.frostResist);
            buf.append("\n");
            buf.append("火焰抗性：");
            buf.append(GameConfig.player.fireResist);
            buf.append("\n");
            titleText = buf.toString();
            wrappedLines = TextRenderer.wrapText(buf.toString(), extraCount2);
            break;
        case 3: // 战绩
            buf.append("被杀次数：");
            buf.append(GameConfig.player.deathCount);
            buf.append("\n");
            buf.append("杀敌数量：");
            buf.append(GameConfig.player.killCount);
            buf.append("\n");
            buf.append("切磋胜利：");
            buf.append(GameConfig.player.duelWins);
            buf.append("\n");
            buf.append("切磋次数：");
            buf.append(GameConfig.player.duelCount);
            buf.append("\n");
            titleText = buf.toString();
            wrappedLines = TextRenderer.wrapText(buf.toString(), extraCount2);
            break;
        case 4: // 他人状况
            rv = GameContext.getInstance().inspectedPlayer;
            // With no inspected player this category leaves every text field as it was and sets no
            // command.
            if (rv == null) break;
            title = GameContext.getInstance().inspectedPlayer.nickname;
            description = "人物状况";
            buf.append("昵称：");
            buf.append(GameContext.getInstance().inspectedPlayer.nickname);
            buf.append("\n");
            buf.append("职业：");
            buf.append(Building.describe(GameContext.getInstance().inspectedPlayer.profession));
            buf.append("\n");
            buf.append("等级：");
            buf.append(GameContext.getInstance().inspectedPlayer.level);
            buf.append("\n");
            buf.append("性别：");
            buf.append(GameContext.getInstance().inspectedPlayer.gender == 1 ? "男" : "女");
            buf.append("\n");
            buf.append("种族：");
            buf.append(GameContext.getInstance().inspectedPlayer.race == 1 ? "龙之传人" : "恶魔之子");
            buf.append("\n");
            appendMentorInfo(buf, GameContext.getInstance().inspectedPlayer);
            // The inspected player's text wraps to the full screen width, while the player's own
            // categories wrap to extraCount2.
            wrappedLines = TextRenderer.wrapText(buf.toString(), GameConfig2.screenWidth);
            setCommand(1, 4, 2);
            break;
        // Category 2 and any unknown value produce no text and leave the previous lines on screen.
        default:
            break;
        }
    }

    /**
     * A null or empty value in any of these fields shows as "暂无" (none), so the text always has
     * exactly five lines here.
     */
    private static void appendMentorInfo(StringBuffer buf, Building info) {
        buf.append("帮派：");
        if (info.guildName == null || info.guildName.equals("")) {
            buf.append("暂无");
        } else {
            buf.append(info.guildName);
        }
        buf.append("\n");
        buf.append("帮派职务：");
        if (info.guildRankName == null || info.guildRankName.equals("")) {
            buf.append("暂无");
        } else {
            buf.append(info.guildRankName);
        }
        buf.append("\n");
        buf.append("配偶：");
        if (info.spouse == null || info.spouse.equals("")) {
            buf.append("暂无");
        } else {
            buf.append(info.spouse);
        }
        buf.append("\n");
        buf.append("师傅：");
        if (info.master == null || info.master.equals("")) {
            buf.append("暂无");
        } else {
            buf.append(info.master);
        }
        buf.append("\n");
        buf.append("徒弟：");
        if (info.apprentice == null || info.apprentice.equals("")) {
            buf.append("暂无");
        } else {
            buf.append(info.apprentice);
        }
        buf.append("\n");
    }

    public final void setupDisplay(short index) {
        int propWidth;
        initLayout2();
        TextRenderer.showArrows = true;

        // Splits the height left after a 38-pixel top band and a 30-pixel bottom band into two
        // equal halves; e.g. a 320-pixel screen gives (320 - 38 - 30) >> 1 = 126.
        totalWidth = ((GameConfig2.screenHeight - 38) - 30) >> 1;
        experience = 10;
        hitY = 40;
        // The lower panel starts 2 pixels below the upper half, so on a 320-pixel screen listY =
        // 38 + 126 + 2 = 166.
        listY = 38 + totalWidth + 2;
        CellRect cellRect = layout.getCell(2, 1);
        hitW = cellRect.width - 12 - 8;
        hitH = totalWidth - 2;
        animStep = 24;
        // Places the first reward row 44 pixels, one font height and 8 pixels above the bottom of
        // the lower panel; the second row (animEnd) sits one cell step plus one font height below
        // it.
        animStart = listY + hitH - 44 - GameConfig2.fontHeight - 8;
        animEnd = animStart + animStep + GameConfig2.fontHeight;
        flashTimer = listY;
        int gridX = experience + 4;
        // On screens 240 pixels tall or shorter the rows are pushed down and the grids are shifted
        // right by the width of hintText, so the label and icons share one line.
        if (GameConfig2.screenHeight <= 240) {
            animStart += GameConfig2.fontHeight - 8;
            animEnd = animStart + animStep;
            gridX += GameConfig2.defaultFont.stringWidth(hintText);
        }
        // Both grids read the first quest in questList, so questList must hold at least one
        // TaskInfo before this runs, or elementAt(0) throws.
        buffProps = ((TaskInfo) GameContext.getInstance().questList.elementAt(0)).choiceItems;
        bagEntries = ((TaskInfo) GameContext.getInstance().questList.elementAt(0)).rewardItems;
        // A grid is built only when there are entries; an empty or null table leaves bagGrid from
        // any earlier screen untouched.
        if (bagEntries != null && bagEntries.size() != 0) {
            // Each grid is one row of square cells, so its width is cellStep times the entry
            // count; e.g. 3 items at 24 pixels give 72.
            propWidth = animStep * bagEntries.size();
            GameContext.getInstance().bagGrid = new ItemGrid(gridX, animStart, propWidth,
                    animStep, bagEntries.size(), false);
            GameContext.getInstance().bagGrid.setItemCount(bagEntries.size());
            GameContext.cacheProxy.setEnabled(true);
            if (bagEntries != null) {
                Enumeration props = bagEntries.elements();
                while (props.hasMoreElements()) {
                    SaveData prop = (SaveData) props.nextElement();
                    GameScreen.cacheImage(prop.imageId, "prop");
                }
            }
        }
        if (buffProps != null && buffProps.size() != 0) {
            // This moves animStart after the bag grid has already been placed at it, so only later
            // users of animStart see the shift; the buff grid is placed at animEnd.
            if (GameConfig2.screenHeight <= 240) {
                animStart += GameConfig2.fontHeight;
            }
            propWidth = animStep * buffProps.size();
            GameContext.getInstance().buffGrid = new ItemGrid(gridX, animEnd, propWidth,
                    animStep, buffProps.size(), false);
            GameContext.getInstance().buffGrid.setItemCount(buffProps.size());
            GameContext.cacheProxy.setEnabled(true);
            if (buffProps != null) {
                Enumeration props = buffProps.elements();
                while (props.hasMoreElements()) {
                    SaveData prop = (SaveData) props.nextElement();
                    GameScreen.cacheImage(prop.imageId, "prop");
                }
            }
        }
        TaskInfo achievement = (TaskInfo) GameContext.getInstance().questList.elementAt(0);
        GameContext.getInstance().textSegments = new Vector<TextSegment>(1, 1);
        // paintInfo draws the objective lines as targets
        GameContext.getInstance().targets = GameContext.getInstance().textSegments;
        accentColor = statusColor(achievement.level);
        subtitle = achievement.name;
        String description = TextRenderer.expandPlaceholders(achievement.description);
        if (gameObject == null) {
            gameObject = new TextWrapper();
        }
        gameObject.layoutText("等级：" + achievement.level + "\n" + description, 0, TextRenderer.getPanelWidth());
        // Records how many text segments the level line and description produced, so later code
        // can tell them apart from the objective lines added below.
        lastKey = (byte) gameObject.segmentCount;
        TextSegment segment;
        if (achievement.targetTexts != null) {
            for (byte j = 0; j < achievement.targetTexts.length; j++) {
                String[] wrapped = TextRenderer.wrapText(achievement.targetTexts[j], TextRenderer.getPanelWidth());
                for (byte i = 0; i < wrapped.length; i++) {
                    segment = new TextSegment();
                    // Objectives flagged as final get the "[终]" tag on every wrapped line and are
                    // drawn in the first palette colour; others use colour 0.
                    segment.text = wrapped[i] + (achievement.targetKinds[j] == 1 ? "[终]" : "");
                    segment.color = (achievement.targetKinds[j] == 1 ? GameConfig2.colors[0] : 0);
                    GameContext.getInstance().textSegments.addElement(segment);
                }
            }
            // This adds one per objective plus one, not one per wrapped line, so an objective that
            // wraps onto several lines still counts once here.
            lastKey += achievement.targetTexts.length + 1;
        }
        // The reward line is built only when money or experience is non-zero; otherwise itemNames
        // keeps whatever it held before.
        if (achievement.moneyReward != 0 || achievement.expReward != 0) {
            itemNames = new String[1];
            itemNames[0] = "奖励:";
            if (achievement.moneyReward != 0) {
                itemNames[0] = itemNames[0] + "金钱 " + achievement.moneyReward + " ";
            }
            if (achievement.expReward != 0) {
                int exp = achievement.expReward;
                itemNames[0] = itemNames[0] + "经验 " + exp;
            }
        }
        // The command shown depends on the quest status: 1 and 2 each get their own command, an
        // unfinished first objective gets 20, and everything else gets 100.
        if (achievement.kind == 1) {
            setCommand(1, 12, 2);
        } else if (achievement.kind == 2) {
            setCommand(1, 13, 2);
        } else if (achievement.targetKinds != null && achievement.targetKinds[0] != 1) {
            if (achievement.targetStates[0] != 1) {
                setCommand(1, 20, 2);
            } else {
                setCommand(1, 20, 2);
            }
        } else {
            setCommand(1, 100, 2);
        }
        resetState2();
        itemType = 0;
        // paintInfo draws the two boxes and the task's lines under these names
        boxLeft = experience;
        boxTop = hitY;
        boxWidth = hitW;
        boxHeight = hitH;
        innerTop = listY;
        contentTop = listY + 2;
    }

    /**
     * Releases everything the quest screen holds and turns off the shared image cache that
     * setupDisplay turned on.
     */
    private void clearState() {
        itemNames = null;
        wrappedLines = null;
        GameContext.getInstance().textSegments = null;
        GameContext.getInstance().questList = null;
        buffProps = null;
        bagEntries = null;
        GameContext.getInstance().bagGrid = null;
        GameContext.getInstance().buffGrid = null;
        GameContext.cacheProxy.setEnabled(false);
        if (gameObject != null) {
            gameObject = null;
        }
    }

    public final void loadProps(short index) {
        cursorIndex = 0;
        TaskInfo cmd = (TaskInfo) GameContext.getInstance().questList.elementAt(0);
        Hashtable props = cmd.choiceItems;
        Hashtable bagProps = cmd.rewardItems;
        Hashtable buffProps = cmd.bonusItems;
        SaveData prop;
        if (props != null) {
            // Keys are read as Integer 0 to size-1, so each table must be filled with consecutive
            // keys from 0; a gap would return null and fail on imageId. The count is cast to byte,
            // so more than 127 entries would wrap.
            byte count = (byte) props.size();
            for (byte i = 0; i < count; i++) {
                prop = (SaveData) props.get(new Integer(i));
                GameScreen.cacheImage(prop.imageId, "prop");
            }
        }
        if (bagProps != null) {
            byte count = (byte) bagProps.size();
            for (byte i = 0; i < count; i++) {
                prop = (SaveData) bagProps.get(new Integer(i));
                GameScreen.cacheImage(prop.imageId, "prop");
            }
        }
        if (buffProps != null) {
            byte count = (byte) buffProps.size();
            for (byte i = 0; i < count; i++) {
                prop = (SaveData) buffProps.get(new Integer(i));
                GameScreen.cacheImage(prop.imageId, "prop");
            }
        }
    }

    public final void removeSelectedItem(byte type, byte index) {
        if (GameContext.getInstance().nodeStack == null) return;
        // The top of nodeStack is the entry being removed, and its count is later used to find it
        // in the root's lists.
        NodeData sel = (NodeData) GameContext.getInstance().nodeStack.elementAt(GameContext.getInstance().nodeStack.size() - 1);
        if (type == 0) {
            MessageManager.getInstance();
            MessageManager.submitSelection(GameContext.getInstance().localPlayer.id, sel.flagC, sel.count, true);
        } else {
            TaskInfo mi = (TaskInfo) GameContext.getInstance().questList.elementAt(0);
            // When the quest offers no reward choices, 0 is sent as the chosen item id; otherwise
            // the id comes from the choice at the given index.
            if (mi.choiceItems == null) {
                MessageManager.submitSelection(GameContext.getInstance().localPlayer.id, sel.flagC, sel.count, 0);
            } else {
                SaveData prop = (SaveData) mi.choiceItems.get(new Integer(index));
                MessageManager.submitSelection(GameContext.getInstance().localPlayer.id, sel.flagC, sel.count, prop.itemId);
            }
        }
        NodeData nd = (NodeData) GameContext.getInstance().nodeStack.elementAt(0);
        int[] cts = nd.values;
        String[] names = nd.names;
        short[] types = nd.ids;
        NodeData[][] props = nd.children;
        int[] ctsT = null;
        String[] namesT = null;
        short[] typesT = null;
        NodeData[][] propsT = null;
        itemCount2 = 0;
        // Builds copies of the root's parallel arrays that are one element shorter and skip the
        // entry whose value equals sel.count. This assumes exactly one match; none would overflow
        // the shorter arrays, and more than one would leave empty slots.
        if (cts != null && cts.length > 1) {
            itemCount2 = (short) (cts.length - 1);
            ctsT = new int[cts.length - 1];
            namesT = new String[cts.length - 1];
            typesT = new short[cts.length - 1];
            propsT = new NodeData[cts.length - 1][];
            byte idx = 0;
            for (byte i = 0; i < cts.length; i++) {
                if (cts[i] != sel.count) {
                    ctsT[idx] = cts[i];
                    namesT[idx] = names[i];
                    typesT[idx] = types[i];
                    propsT[idx] = props[i];
                    idx++;
                }
            }
        }
        // A root with one or no entries ends with all four arrays set to null and itemCount2 at 0.
        nd.values = ctsT;
        nd.names = namesT;
        nd.ids = typesT;
        nd.children = propsT;
        itemNames = namesT;
        setCommand(1, 100, 100);
        onBackPressed();
    }

    /**
     * When cache is true, data replaces questList and filteredItems is left as it was; when false,
     * only filteredItems changes.
     */
    public final void setItems(Vector data, boolean cache) {
        if (cache) {
            GameContext.getInstance().questList = data;
        } else {
            filteredItems = data;
        }
        if (mode == -48 && filteredItems == null) {
            setCommand(1, 100, 2);
        } else {
            setCommand(1, 4, 2);
        }
        busy2 = true;
        if (busy2 && GameContext.getInstance().questList != null && !GameContext.getInstance().questList.isEmpty()) {
            // Visible rows are the height that remains after the picker, a 31-pixel margin and two
            // font-height lines, divided by the font height. A non-empty filteredItems overrides
            // the count taken from questList.
            visibleRows = (byte) ((GameConfig2.screenHeight - cursor.contentHeight - 31 - GameConfig2.fontHeight - GameConfig2.fontHeight) / GameConfig2.fontHeight);
            itemCount2 = (short) GameContext.getInstance().questList.size();
        }
        if (busy2 && filteredItems != null && !filteredItems.isEmpty()) {
            visibleRows = (byte) ((GameConfig2.screenHeight - cursor.contentHeight - 31 - GameConfig2.fontHeight - GameConfig2.fontHeight) / GameConfig2.fontHeight);
            itemCount2 = (short) filteredItems.size();
        }
    }

    // Handles the confirm action of the current menu mode, usually by opening the matching option list.
    public final void activateSelection() {
        // A second byte of 100 marks a request already in flight; case -37 sets it through
        // setCommand(1, 100, 2). Returning here stops a repeated confirm from sending the same
        // request twice.
        if (this.commandBuffer[1] == 100) return;

        String[] menuItems = null;
        switch (this.mode) {
            case -127:
                TextRenderer.pageIndex = 0;
                if (this.dialogStage == 0) {
                    if (this.commandBuffer[1] == 12) {
                        // The first argument chooses the outcome: 0 on command 12 and 1 on command
                        // 13. The second carries the chosen reward index where one applies.
                        this.removeSelectedItem((byte) 0, (byte) 0);
                        if (this.gameObject != null) {
                            this.gameObject = null;
                        }
                        // Every exit from the dialog resets the chat panel to state 3 and drops
                        // the reward references, so the next dialog starts with no leftover
                        // choice.
                        ChatPanel.getInstance().closeLayer(3);
                        this.buffProps = null;
                        this.bagEntries = null;
                        GameContext.getInstance().rewardChoice = null;
                        GameContext.getInstance().rewardTarget = null;
                        return;
                    }
                    if (this.commandBuffer[1] == 13) {
                        if (GameContext.getInstance().rewardChoice != null) {
                            // A reward must be chosen only when buff properties were loaded.
                            // Without them, the current selection index is sent as is.
                            if (!GameContext.getInstance().rewardChoice.hasSelection() && this.buffProps != null) {
                                GameMain.getInstance().showMessage("\u8bf7\u9009\u62e9\u5956\u52b1\u7269\u54c1");
                                return;
                            }
                            this.removeSelectedItem((byte) 1, GameContext.getInstance().rewardChoice.getSelectedIndex());
                            if (this.gameObject != null) {
                                this.gameObject = null;
                            }
                            ChatPanel.getInstance().closeLayer(3);
                            this.buffProps = null;
                            this.bagEntries = null;
                            GameContext.getInstance().rewardChoice = null;
                            GameContext.getInstance().rewardTarget = null;
                            return;
                        }
                        this.removeSelectedItem((byte) 1, (byte) 0);
                        if (this.gameObject != null) {
                            this.gameObject = null;
                        }
                        ChatPanel.getInstance().closeLayer(3);
                        this.buffProps = null;
                        this.bagEntries = null;
                        GameContext.getInstance().rewardChoice = null;
                        GameContext.getInstance().rewardTarget = null;
                        return;
                    }
                    if (this.commandBuffer[1] == 0) {
                        if (this.gameObject != null) {
                            this.gameObject = null;
                        }
                        // Stage 3 switches the dialog to the reward list. Its cursor and scroll
                        // start at the top before the props are loaded and described.
                        this.dialogStage = 3;
                        this.cursorIndex = 0;
                        this.scrollOffset2 = 0;
                        this.loadProps((short) 0);
                        this.updateDescription();
                        return;
                    }
                    if (this.commandBuffer[1] == 20) {
                        // Teleport is refused while the game screen is paused.
                        if (GameScreen.getInstance().paused) {
                            GameMain.getInstance().showMessage("\u6218\u6597\u4e2d\u65e0\u6cd5\u4f20\u9001");
                            return;
                        }
                        GameContext.getInstance().locked = false;
                        // The teleport entry is always the first element of entryList. The cursor
                        // row selects which of its point ids to send.
                        int mapId = ((BagItem) GameContext.getInstance().entryList.elementAt(0)).id;
                        int pointId = ((BagItem) GameContext.getInstance().entryList.elementAt(0)).values[this.cursorIndex];
                        // The request is sent between beginSync and endSync so it goes out as one
                        // synchronized exchange while the screen shows busy.
                        GameMain.getInstance().setBusy(true);
                        ServerLinker.beginSync();
                        MessageManager.request(mapId, pointId);
                        ServerLinker.endSync();
                        return;
                    }
                    if (this.commandBuffer[1] == 4) {
                        GameScreen.updateDisplay(this.mode, new String[]{"\u63a5\u53d7\u4efb\u52a1"}, (byte) 5);
                        return;
                    }
                    break;
                }
                // In stage 3 the reward index is the cursor row itself, not the reward picker's
                // selection.
                if (this.dialogStage == 3 && this.commandBuffer[1] == 13) {
                    this.removeSelectedItem((byte) 1, (byte) this.cursorIndex);
                    ChatPanel.getInstance().closeLayer(3);
                    this.buffProps = null;
                    this.bagEntries = null;
                    GameContext.getInstance().rewardChoice = null;
                    GameContext.getInstance().rewardTarget = null;
                    return;
                }
                break;
            case -113:
            case -46:
                // The options shown always come from the most recently pushed menu, which is the
                // last element of pendingMenus.
                GameScreen.updateDisplay(this.mode, ((NodeData) GameContext.getInstance().pendingMenus
                        .elementAt(GameContext.getInstance().pendingMenus.size() - 1)).names, (byte) 5);
                return;
            case -91: {
                Integer targetId = (Integer) GameContext.getInstance().skillList.elementAt(this.absoluteIndex());
                int targetValue = targetId;
                WorldMap.getInstance().clockTicks = targetValue;
                if (targetId != null) {
                    // When the target is on the current map, a local route is started. Otherwise
                    // the target is sent to the server together with the map position.
                    if (WorldMap.getInstance().tileCount == GameScreen.getInstance().cellX) {
                        Npc npc;
                        if ((npc = (Npc) GameContext.getInstance().tileObjects.get(targetId)) != null) {
                            FontManager.getInstance();
                            // If the route starts, the map is unloaded; if it cannot start, the
                            // switch falls through to the end of the method.
                            if (GameScreen.startRoute(npc.tileX, npc.tileY)) {
                                GameScreen.getInstance().unloadMap();
                                return;
                            }
                            break;
                        }
                        FontManager.getInstance();
                        return;
                    }
                    GameMain.getInstance().setBusy(true);
                    MessageManager.sendTarget((byte) 7, GameScreen.getInstance().cellX, WorldMap.getInstance().worldNodeId, targetValue);
                    return;
                }
                break;
            }
            case -83:
                MessageManager.selectEntry((byte) this.absoluteIndex());
                ChatPanel.getInstance().closeLayer(9);
                return;
            case -82:
                GameScreen.getInstance().syncBindings(this.collectBindings());
                this.clearPhrases();
                this.flushCommands();
                return;
            case -81:
                this.flushCommands();
                this.resetState();
                return;
            case -80:
                return;
            case -72:
                switch (this.category) {
                    case 0:
                        if (GameContext.getInstance().itemCounts != null
                            && GameContext.getInstance().itemCounts.containsKey(new Integer(this.currentMenu.getSelectedIndex()))) {
                            GameScreen.updateDisplay(this.mode, new String[]{"\u8d2d\u4e70\u7269\u54c1", "\u67e5\u770b\u5c5e\u6027"}, (byte) 5);
                            return;
                        }
                        return;
                    case 2:
                        if (GameContext.getInstance().itemTable != null
                            && GameContext.getInstance().itemTable.containsKey(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex()))) {
                            GameScreen.updateDisplay(this.mode, new String[]{"\u67e5\u770b\u5c5e\u6027"}, (byte) 5);
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            case -51:
                this.confirmed = true; // the 操作 menu opens on its first level
                if (GameContext.getInstance().messageList != null) {
                    String[] labels = new String[GameContext.getInstance().messageList.size()];
                    for (int i = 0; i < labels.length; ++i) {
                        labels[i] = ((String[]) GameContext.getInstance().messageList.elementAt(i))[1];
                    }
                    GameScreen.updateDisplay(this.mode, labels, (byte) 5);
                    return;
                }
                break;
            case -50:
                if (GameContext.getInstance().relationMode == 0) {
                    Vector menuVector = new Vector();
                    menuVector.addElement("\u8bbe\u7f6e\u604b\u4eba");
                    menuVector.addElement("\u7ed3\u5a5a\u8bf4\u660e");
                    menuVector.addElement("\u8fd4\u3000\u3000\u56de");
                    menuItems = new String[menuVector.size()];
                    for (short i = 0; i < menuVector.size(); ++i) {
                        menuItems[i] = (String) menuVector.elementAt(i);
                    }
                } else if (GameContext.getInstance().partyInfo.partyRole == 1) {
                    Vector menuVector = new Vector();
                    menuVector.addElement("\u79c1\u3000\u3000\u804a");
                    menuVector.addElement("\u5206\u3000\u3000\u624b");
                    menuVector.addElement("\u9080\u8bf7\u7ec4\u961f");
                    menuVector.addElement("\u8fd4\u3000\u3000\u56de");
                    menuItems = new String[menuVector.size()];
                    for (short i = 0; i < menuVector.size(); ++i) {
                        menuItems[i] = (String) menuVector.elementAt(i);
                    }
                } else if (GameContext.getInstance().partyInfo.partyRole == 2) {
                    Vector menuVector = new Vector();
                    menuVector.addElement("\u79c1\u3000\u3000\u804a");
                    menuVector.addElement("\u4f20\u3000\u3000\u9001");
                    menuVector.addElement("\u9080\u8bf7\u7ec4\u961f");
                    menuVector.addElement("\u5f3a\u5236\u79bb\u5a5a");
                    menuItems = new String[menuVector.size()];
                    for (short i = 0; i < menuVector.size(); ++i) {
                        menuItems[i] = (String) menuVector.elementAt(i);
                    }
                }
                GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                return;
            case -49: {
                String s = "";
                // pairs holds two strings per row: the label at index 2*row and the content at
                // 2*row + 1. For example, row 3 reads pairs[6] and pairs[7].
                if (this.pairs[this.absoluteIndex() << 1].indexOf("\u672a\u4f7f\u7528") == -1) {
                    // When the label does not contain the marker text, its first two characters
                    // are a prefix. They are cut off so the editor starts from the bare text;
                    // otherwise the editor opens with an empty string.
                    s = this.pairs[this.absoluteIndex() << 1].substring(2);
                }
                ChatInputForm.getInstance().openPhraseEditor(s, this.pairs[(this.absoluteIndex() << 1) + 1]);
                return;
            }
            case -48:
                if (this.filteredItems != null) {
                    byte pageState = tabIndex();
                    Vector options = new Vector();
                    // The count chooses the record kind: 0 reads from the level flag list and 1
                    // reads pet records. A zero level flag shows no menu at all.
                    if (this.count == 0) {
                        // count 0 is also used as the index into levelFlags.
                        if (GameContext.levelFlags[this.count] == 0) {
                            return;
                        }
                        byte idx = this.findExtraRecordIndex((byte) this.count);
                        if (idx >= 0) {
                            Record record = (Record) this.filteredItems.elementAt(idx);
                            options.addElement("\u67e5\u3000\u3000\u770b");
                            if (record.online) {
                                options.addElement("\u79c1\u3000\u3000\u804a");
                                options.addElement("\u9080\u8bf7\u7ec4\u961f");
                            }
                            options.addElement("\u8131        \u79bb");
                            options.addElement("\u8fd4\u3000\u3000\u56de");
                        }
                    } else if (this.count == 1) {
                        byte idx;
                        if ((idx = this.findExtraRecordIndex((byte) this.count)) >= 0) {
                            Record pet = (Record) this.filteredItems.elementAt(idx);
                            // The extra leading entry appears only in pet state 0; pet state 1
                            // gets the shorter list.
                            if (GameConfig.session.petState == 0) {
                                options.addElement("\u67e5\u3000\u3000\u770b");
                                if (pet.online) {
                                    options.addElement("\u79c1\u3000\u3000\u804a");
                                    options.addElement("\u9080\u8bf7\u7ec4\u961f");
                                }
                                options.addElement("\u9057        \u5f03");
                                options.addElement("\u8fd4\u3000\u3000\u56de");
                            } else if (GameConfig.session.petState == 1) {
                                options.addElement("\u67e5\u3000\u3000\u770b");
                                if (pet.online) {
                                    options.addElement("\u79c1\u3000\u3000\u804a");
                                    options.addElement("\u9080\u8bf7\u7ec4\u961f");
                                }
                                options.addElement("\u8fd4\u3000\u3000\u56de");
                            }
                        }
                    }
                    // The page state adds paging entries at the end of the list: 2 adds next page,
                    // 3 adds previous page, and 4 adds both, previous first.
                    if (pageState == 2) {
                        options.addElement("\u4e0b\u3000\u3000\u9875");
                    } else if (pageState == 3) {
                        options.addElement("\u4e0a\u3000\u3000\u9875");
                    } else if (pageState == 4) {
                        options.addElement("\u4e0a\u3000\u3000\u9875");
                        options.addElement("\u4e0b\u3000\u3000\u9875");
                    }
                    menuItems = new String[options.size()];
                    for (short j = 0; j < options.size(); ++j) {
                        menuItems[j] = (String) options.elementAt(j);
                    }
                }
                GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                return;
            case -47:
                GameScreen.updateDisplay(this.mode, pickByIndex(((NodeData) GameContext.getInstance().pendingMenus
                        .elementAt(GameContext.getInstance().pendingMenus.size() - 1)).names, "01245"), (byte) 5);
                return;
            case -44:
                if (this.commandBuffer[1] == 4) {
                    GameScreen.updateDisplay(this.mode, ((NodeData) GameContext.getInstance().pendingMenus
                            .elementAt(GameContext.getInstance().pendingMenus.size() - 1)).names, (byte) 5);
                    return;
                }
                break;
            case -43: {
                String[] options = null;
                switch (GameConfig2.shopMode) {
                    case 3:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        options = new String[]{"\u5b58\u3000\u3000\u5165", "\u67e5\u770b\u5c5e\u6027"};
                        break;
                    case 10:
                        options = new String[]{"\u53d6\u3000\u3000\u51fa", "\u67e5\u770b\u5c5e\u6027"};
                        break;
                    default:
                        break;
                }
                if (options != null) {
                    GameScreen.updateDisplay(this.mode, options, (byte) 5);
                    return;
                }
                break;
            }
            case -39: {
                String[] options = null;
                switch (GameConfig2.shopMode) {
                    case 2:
                        if (GameContext.getInstance().shopEntry != null) {
                            GameContext.getInstance().selectedBonus = GameContext.getInstance().shopEntry.getSelectedIndex();
                        } else {
                            GameContext.getInstance().selectedBonus = 0;
                        }
                        if (this.hasPending) {
                            options = new String[]{"\u8d2d\u3000\u3000\u4e70", "\u8d2d\u4e70\u591a\u4e2a", "\u67e5\u770b\u5c5e\u6027"};
                            break;
                        }
                        options = new String[]{"\u8d2d\u3000\u3000\u4e70", "\u67e5\u770b\u5c5e\u6027"};
                        break;
                    case 3:
                        options = new String[]{"\u51fa\u3000\u3000\u552e", "\u67e5\u770b\u5c5e\u6027"};
                        break;
                    default:
                        break;
                }
                if (options != null) {
                    GameScreen.updateDisplay(this.mode, options, (byte) 5);
                    return;
                }
                break;
            }
            case -38: {
                if (GameContext.getInstance().entryList == null) {
                    return;
                }
                byte menuMode = this.mode;
                String[] options = new String[4];
                options[0] = "\u67e5\u3000\u3000\u770b";
                options[1] = "\u52a0\u4e3a\u597d\u53cb";
                options[2] = "\u9080\u8bf7\u7ec4\u961f";
                options[3] = "\u6dfb\u52a0\u6210\u5458";
                GameScreen.updateDisplay(menuMode, options, (byte) 5);
                return;
            }
            case -37:
                if (this.cursorIndex != GameContext.getInstance().selectedTabCode) {
                    // The request is only sent when the tab actually changes; confirming on the
                    // current tab does nothing.
                    GameContext.getInstance().selectedTabCode = (byte) this.cursorIndex;
                    MessageManager.clear();
                    // Storing 100 in the second command byte blocks further dispatches until the
                    // buffer is reset, which avoids a second tab request while one is pending.
                    this.setCommand(1, 100, 2);
                    return;
                }
                break;
            case -36: {
                String[] options;
                if (GameContext.getInstance().entryList != null) {
                    MessageInfo message;
                    // Kind 0 messages get no reply entry.
                    if ((message = (MessageInfo) GameContext.getInstance().entryList.elementAt(this.absoluteIndex())).kind == 0) {
                        options = new String[]{"\u67e5\u3000\u3000\u770b", "\u5199  \u90ae   \u4ef6",
                                "\u5220\u3000\u3000\u9664"};
                    } else {
                        options = new String[]{"\u67e5\u3000\u3000\u770b", "\u5199  \u90ae   \u4ef6",
                                "\u56de\u3000\u3000\u590d", "\u5220\u3000\u3000\u9664"};
                    }
                } else {
                    options = new String[]{"\u5199  \u90ae   \u4ef6"};
                }
                GameScreen.updateDisplay(this.mode, options, (byte) 5);
                return;
            }
            case -35:
                this.handleKeyPress((byte) 5);
                return;
            case -33:
            case -32: {
                String[] options;
                if (GameContext.getInstance().entryList != null) {
                    byte pageState = tabIndex();
                    // The element is fetched with its result unused, so an out-of-range row still
                    // fails here before any menu is built.
                    GameContext.getInstance().entryList.elementAt(this.absoluteIndex());
                    Vector optionVector = new Vector();
                    // The two modes share this list and differ only in their first entry.
                    if (this.mode == -32) {
                        optionVector.addElement("\u6dfb\u52a0\u9ed1\u540d");
                    } else {
                        optionVector.addElement("\u6dfb\u52a0\u4ec7\u4eba");
                    }
                    optionVector.addElement("\u5220\u3000\u3000\u9664");
                    if (pageState == 2) {
                        optionVector.addElement("\u4e0b\u3000\u3000\u9875");
                    } else if (pageState == 3) {
                        optionVector.addElement("\u4e0a\u3000\u3000\u9875");
                    } else if (pageState == 4) {
                        optionVector.addElement("\u4e0a\u3000\u3000\u9875");
                        optionVector.addElement("\u4e0b\u3000\u3000\u9875");
                    }
                    options = new String[optionVector.size()];
                    for (short j = 0; j < optionVector.size(); ++j) {
                        options[j] = (String) optionVector.elementAt(j);
                    }
                } else if (this.mode == -32) {
                    options = new String[]{"\u6dfb\u52a0\u9ed1\u540d"};
                } else {
                    options = new String[]{"\u6dfb\u52a0\u4ec7\u4eba"};
                }
                GameScreen.updateDisplay(this.mode, options, (byte) 5);
                return;
            }
            case -31: {
                String[] options;
                if (GameContext.getInstance().entryList != null) {
                    byte pageState = tabIndex();
                    Record record = (Record) GameContext.getInstance().entryList.elementAt(this.absoluteIndex());
                    Vector optionVector = new Vector();
                    optionVector.addElement("\u67e5\u3000\u3000\u770b");
                    optionVector.addElement("\u6dfb\u52a0\u597d\u53cb");
                    if (record.online) {
                        optionVector.addElement("\u79c1\u3000\u3000\u804a");
                        optionVector.addElement("\u9080\u8bf7\u7ec4\u961f");
                    }
                    optionVector.addElement("\u53d1\u9001\u90ae\u4ef6");
                    optionVector.addElement("\u5220\u3000\u3000\u9664");
                    if (pageState == 2) {
                        optionVector.addElement("\u4e0b\u3000\u3000\u9875");
                    } else if (pageState == 3) {
                        optionVector.addElement("\u4e0a\u3000\u3000\u9875");
                    } else if (pageState == 4) {
                        optionVector.addElement("\u4e0a\u3000\u3000\u9875");
                        optionVector.addElement("\u4e0b\u3000\u3000\u9875");
                    }
                    options = new String[optionVector.size()];
                    for (short j = 0; j < optionVector.size(); ++j) {
                        options[j] = (String) optionVector.elementAt(j);
                    }
                } else {
                    options = new String[]{"\u6dfb\u52a0\u597d\u53cb"};
                }
                GameScreen.updateDisplay(this.mode, options, (byte) 5);
                return;
            }
            case -25: {
                // toggles the connection latency test; turning it off stores a report
                GameConfig2.pingTesting = !GameConfig2.pingTesting;
                if (GameConfig2.pingTesting) {
                    GameConfig2.pingResults.clear();
                    // The count starts at -1 because the report adds 1 to it to get the number of
                    // pings sent.
                    GameConfig2.pingCount = -1;
                    GameConfig2.pingTotalDelay = 0L;
                    GameConfig2.pingReceived = 0;
                    GameConfig2.pingSent = 0; // counted by each ping (MessageManager.processQueue)
                    GameMain.getInstance().setBusy(true);
                    new GameLoopThread(this).start();
                    return;
                }
                GameMain.getInstance().setBusy(false);
                // Average delay divides the total by the pings that came back. pingCount + 1 is
                // the number of pings sent, and pingSent - pingReceived is the number lost.
                // Example: pingCount 9, pingSent 10, pingReceived 8 gives 10 - 2 = 8 replies, so a
                // total of 800 ms averages 100 ms. The loss figure here is 9 - 8 + 1 = 2.
                String value = "\u8fde\u63a5\u65b9\u5f0f:" + (Settings.useHttp ? "HTTP\u8fde\u63a5\n" : "\nSOCKET \u8fde\u63a5\n") + "\u53d1\u9001\u6b21\u6570:" + GameConfig2.pingCount + "\n" + "\u5e73\u5747\u5ef6\u8fdf:" + GameConfig2.pingTotalDelay / (GameConfig2.pingCount + 1 - (GameConfig2.pingSent - GameConfig2.pingReceived)) + "ms\n" + "\u4e22\u5305\u6b21\u6570:" + (GameConfig2.pingCount - GameConfig2.pingReceived + 1) + "\u6b21";
                GameConfig2.pingResults.put(new Integer(GameConfig2.pingCount), value);
                return;
            }
            case -24:
                ChatPanel.getInstance().closeLayer(3);
                ChatPanel.getInstance().pushState((byte) 4);
                MenuScreen2.getInstance().open((byte) -19);
                return;
            case -22:
                ChatPanel.getInstance().closeLayer(9);
                ChatPanel.getInstance().closeLayer(3);
                ChatPanel.getInstance().closeLayer(4);
                ServerLinker.resetSync();
                return;
            case -20: {
                this.runCommand((byte) -22, "\u5546\u57ce\u5145\u503c");
                // Field 0 of the selected server row is parsed as a byte server id.
                String serverId = ((String[]) GameContext.getInstance().serverList.elementAt(CharacterScreen.getInstance().absoluteIndex()))[0];
                GameMain.getInstance().setBusy(true);
                // chargeInfo[2] is passed both as text and, after parsing, as an int. It must
                // therefore hold digits, just as chargeInfo[1] must.
                MessageManager.requestRecharge(Byte.parseByte(serverId),
                        GameContext.getInstance().chargeInfo[0],
                        GameContext.getInstance().chargeInfo[2],
                        Integer.parseInt(GameContext.getInstance().chargeInfo[1]),
                        Integer.parseInt(GameContext.getInstance().chargeInfo[2]),
                        GameContext.getInstance().channelIndex,
                        GameContext.getInstance().channelFlag);
                return;
            }
            case -18:
                ChatInputForm.getInstance().open((byte) -19);
                return;
            case -16: {
                NetworkManager.response = null;
                String container;
                // Field 4 is parsed only when present and non-empty. The result is unused, so this
                // only checks that the value is numeric.
                if ((container = ((String[]) GameContext.getInstance().serverList.elementAt(CharacterScreen.getInstance().absoluteIndex()))[4]) != null && !container.equals("")) {
                    Integer.parseInt(container);
                }
                GameMain.getInstance().setBusy(true);
                if (GameContext.getInstance().pendingName != null && !GameContext.getInstance().pendingName.equals("")) {
                    MessageManager.closeList(GameContext.getInstance().pendingName);
                } else {
                    MessageManager.submitDefault();
                }
                // The pending name is cleared after use, so the next confirm falls back to the
                // default submit unless a new name is set.
                GameContext.getInstance().pendingName = null;
                return;
            }
            case -15: {
                GameContext.getInstance();
                String[] area;
                // Field 1 of the area row is the area id sent to the server.
                byte areaId = Byte.parseByte((area = (String[]) GameContext.areaList.elementAt(CharacterScreen.getInstance().absoluteIndex()))[1]);
                GameMain.getInstance().setBusy(true);
                MessageManager.requestServer((byte) 0, areaId);
                return;
            }
            case -11:
                if (GameContext.getInstance().selectedEntry != null
                    && GameContext.getInstance().selectedEntry.hasSelection()) {
                    if (this.commandBuffer[1] == 22) {
                        Hashtable ownerSkills = (Hashtable) GameContext.getInstance().skillsByOwner.get(new Integer(this.cursor.getSelected()));
                        GameContext.getInstance().stateCode = 1;
                        GameState.getInstance().buyQuantity = 1; // the count, under the prompt's name
                        // The required points come from the skill table of the owner chosen in the
                        // picker, keyed by the selected entry.
                        int requiredPoints = ((SaveData) ownerSkills.get(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex()))).requiredPoints;
                        if (GameConfig2.points >= requiredPoints) {
                            this.confirmPointPurchase();
                            return;
                        }
                        GameMain.getInstance().showMessage("\u70b9\u6570\u4e0d\u8db3");
                        return;
                    }
                    String[] options = {"\u8d2d\u4e70\u5355\u4e2a", "\u8d2d\u4e70\u591a\u4e2a"};
                    GameScreen.updateDisplay(this.mode, options, (byte) 5);
                    return;
                }
                break;
            case -10: {
                GameMain.getInstance().setBusy(true);
                MessageManager.loadBytes((short) ((byte[]) null)[this.absoluteIndex()]);
                GameContext.getInstance();
                // The cursor and scroll are stored before switching to mode -11 so they can be
                // restored on return.
                this.maxEnergyA = (byte) this.cursorIndex;
                this.subMode = (byte) this.scrollOffset2;
                this.runCommand((byte) -11, this.itemNames[this.absoluteIndex()]);
                return;
            }
            case -7:
                // Item details are shown only in busy state 3 with a non-empty item list.
                if (this.busy == 3 && GameContext.getInstance().menuItems != null && !GameContext.getInstance().menuItems.isEmpty()) {
                    ItemData item = (ItemData) GameContext.getInstance().menuItems.elementAt(this.absoluteIndex());
                    new ItemListPanel("\u4eba\u7269\u5c5e\u6027", 9263661, this.mode);
                    ItemListPanel.getInstance().setText(item.description);
                    return;
                }
                break;
            case -6:
                // The detail option appears only for slots whose id is listed in lockedIds.
                if (GameContext.getInstance().lockedIds != null && GameContext.getInstance().lockedIds.containsKey(new Integer(this.frame.getSelectedSlot()))) {
                    String[] options = {"\u67e5\u770b\u5c5e\u6027"};
                    GameScreen.updateDisplay(this.mode, options, (byte) 5);
                    return;
                }
                break;
            case -5: {
                GameContext.getInstance();
                String[] options = {"\u5f3a\u3000\u3000\u5316", "\u67e5\u3000\u3000\u770b"};
                GameScreen.updateDisplay(this.mode, options, (byte) 5);
                return;
            }
            case 1:
                // Nothing happens until the context reports ready.
                if (!GameContext.getInstance().ready) {
                    return;
                }
                if (GameContext.getInstance().pendingBag != null) {
                    GameContext.getInstance().pageCursor = 0;
                    byte menuCount = (byte) GameContext.getInstance().pendingMenus.size();
                    NodeData node = (NodeData) GameContext.getInstance().pendingMenus.elementAt(menuCount - 1);
                    int itemId;
                    // With one menu level open, the item id is read per row from the node's
                    // values. With deeper levels, the node's own count is used instead.
                    if ((itemId = menuCount == 1 ? node.values[CharacterScreen.getInstance().absoluteIndex()] : node.count) == 800001) {
                        ChatInputForm.getInstance();
                        ChatInputForm.getInstance().open((byte) -42);
                        return;
                    }
                    // Both values are narrowed to byte before widening, so only their low 8 bits
                    // reach the server. For example, a cursor of 300 arrives as 44.
                    MessageManager.getInstance().submitCommand((short) (byte) this.cursorIndex, (short) (byte) this.scrollOffset2, 0);
                    return;
                }
                switch (GameContext.getInstance().modeState.kind) {
                    case 0:
                        ChatPanel.getInstance().closeLayer(3);
                        MessageManager.openList(GameContext.getInstance().modeState.targetName);
                        return;
                    case 1:
                        ChatPanel.getInstance().closeLayer(3);
                        MessageManager.closeList(GameContext.getInstance().modeState.targetName);
                        break;
                    default:
                        break;
                }
                return;
            case 9:
                if (this.mode2 == 2) {
                    String[] options = {"\u653e\u4e0a\u7269\u54c1", "\u7269\u54c1\u67e5\u770b"};
                    GameScreen.updateDisplay(this.mode, options, (byte) 10);
                    return;
                }
                if (this.mode2 == 0) {
                    String[] options = {"\u7269\u54c1\u67e5\u770b"};
                    GameScreen.updateDisplay(this.mode, options, (byte) 10);
                    return;
                }
                break;
            case 10:
                if (this.commandBuffer[1] == 4) {
                    if (GameContext.getInstance().dialogMode == 0) {
                        if (this.mode2 == 1) {
                            menuItems = new String[]{
                                "\u67e5\u770b\u5c5e\u6027", "\u88c5\u3000\u3000\u5907",
                                "\u6253\u3000\u3000\u5b54",
                                "\u9576\u3000\u3000\u5d4c", "\u5265\u3000\u3000\u79bb",
                                "\u4e22\u3000\u3000\u5f03",
                                "\u8fd4\u3000\u3000\u56de"};
                        } else if (this.mode2 == 0) {
                            menuItems = new String[]{"\u67e5\u770b\u5c5e\u6027", "\u5378\u3000\u3000\u4e0b",
                                "\u8fd4\u3000\u3000\u56de"};
                        }
                    } else {
                        menuItems = new String[2];
                        menuItems[0] = "\u6dfb\u52a0\u7269\u54c1";
                        menuItems[1] = "\u67e5\u770b\u8be6\u60c5";
                    }
                    if (this.mode2 != 2) {
                        GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                    }
                }
                break;
            case 11:
                if (gemAction == 1) {
                    if (this.isAllowed((int) this.infoPanel.getSelectedIndex())) {
                        // Panel 4 and the locked flag make the following item pick (mode 39) send
                        // an inlay request instead of opening the usual item menu.
                        this.activePanel = 4;
                        this.inlayMode = this.locked = true;
                        GameContext.getInstance().selectedSlot = this.infoPanel.getSelectedIndex();
                        this.runCommand((byte) 39, "\u7279\u6b8a\u7269\u54c1");
                        return;
                    }
                    GameMain.getInstance().showMessage("\u4ec5\u80fd\u5bf9\u5df2\u5f00\u542f\u4e14\u4e3a\u7a7a\u7684\u5b54\u4f4d\u8fdb\u884c\u9576\u5d4c\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9");
                    return;
                }
                if (gemAction == 2) {
                    if (this.isAllowed((int) this.infoPanel.getSelectedIndex())) {
                        // Action 2 sends a socket request with item id 0, because only the hole
                        // index matters for removal.
                        byte storage = (byte) GameContext.getInstance().selectedStorage;
                        GameMain.getInstance().setBusy(true);
                        MessageManager.requestSocket(storage, (byte) 2, 0, this.infoPanel.getSelectedIndex());
                        return;
                    }
                    GameMain.getInstance().showMessage("\u4ec5\u80fd\u5bf9\u5df2\u9576\u5d4c\u5b9d\u77f3\u7684\u5b54\u4f4d\u8fdb\u884c\u5265\u79bb\uff01");
                    return;
                }
                break;
            case 21:
            case 22:
            case 33: {
                int level = 0;
                if (!this.closing) {
                    if (this.altPage) {
                        // The pet's level is looked up from the pet table on the alternate page
                        // and from the item table otherwise. When closing, it stays 0.
                        level = ((SaveData) GameConfig.session.petTable.get(new Integer(this.selectedItemId()))).level;
                    } else {
                        level = ((SaveData) GameContext.getInstance().itemTable.get(new Integer(this.selectedItemId()))).level;
                    }
                }
                String[] options;
                // A pet whose level value equals the active pet id gets the recall entry instead
                // of the summon entry.
                if (GameConfig.session.activePetId == level) {
                    options = new String[]{"\u6536\u56de\u5ba0\u7269"};
                } else {
                    options = new String[]{"\u53ec\u5524\u5ba0\u7269"};
                }
                // Tab indexes start at 8 for pet slots, so tabIndex2 - 8 is the pet table key.
                if (this.mode2 == 0 && (SaveData) GameConfig.session.petTable.get(new Integer(this.tabIndex2 - 8)) != null) {
                    options = new String[2];
                    options[0] = "\u5ba0\u7269\u6536\u8d77";
                    options[1] = "\u5ba0\u7269\u6218\u6597";
                }
                // mode2 2 suppresses the menu here and in the other bag modes.
                if (this.mode2 != 2) {
                    GameScreen.updateDisplay(this.mode, options, (byte) 5);
                    return;
                }
                break;
            }
            case 31: {
                byte menuCount = (byte) GameContext.getInstance().pendingMenus.size();
                if (GameContext.getInstance().itemTable != null && (SaveData) GameContext.getInstance().itemTable.get(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex())) != null) {
                    // The trade lock blocks the menu only when the title contains none of the
                    // listed characters. The middle check uses an empty string, which indexOf
                    // always finds at 0, so that check is always false.
                    if (this.title.indexOf("\u5b58") == -1 && this.title.indexOf("") == -1 && this.title.indexOf("\u552e") == -1
                            && ((SaveData) GameContext.getInstance().itemTable.get(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex()))).tradeLock != 0) {
                        GameMain.getInstance().showMessage("\u8be5\u7269\u54c1\u65e0\u6cd5\u4ea4\u6613");
                    } else {
                        String[] labels = ((NodeData) GameContext.getInstance().pendingMenus.elementAt(menuCount - 1)).names;
                        GameScreen.updateDisplay(this.mode, labels, (byte) 5);
                    }
                }
                // Trade mode 3 then replaces whatever was shown with the single mail entry.
                if (this.tradeMode == 3) {
                    String[] label = {"\u90ae       \u5bc4"};
                    GameScreen.updateDisplay(this.mode, label, (byte) 5);
                    return;
                }
                break;
            }
            case 34:
                if (GameContext.getInstance().entryList != null) {
                    Record member;
                    // The self check decides between management entries for the player's own row
                    // and per-member actions for others.
                    boolean self = (member = (Record) GameContext.getInstance().entryList.elementAt(this.absoluteIndex())).name.equals(GameConfig.session.playerName);
                    // Only guild ranks 1 to 3 get a menu; any other rank reaches updateDisplay
                    // with a null list.
                    if (GameConfig.session.guildRank == 3 || GameConfig.session.guildRank == 2 || GameConfig.session.guildRank == 1) {
                        Vector memberMenu = new Vector();
                        if (self) {
                            memberMenu.addElement("\u6dfb\u52a0\u6210\u5458");
                            memberMenu.addElement("\u5e2e\u6d3e\u7ba1\u7406");
                            memberMenu.addElement("\u5e2e\u6d3e\u4fe1\u606f");
                            if (GameConfig.session.guildRank == 2 || GameConfig.session.guildRank == 1) {
                                memberMenu.addElement("\u9000\u51fa\u5e2e\u6d3e");
                            }
                            menuItems = new String[memberMenu.size()];
                            for (short i = 0; i < memberMenu.size(); ++i) {
                                menuItems[i] = (String) memberMenu.elementAt(i);
                            }
                        } else {
                            memberMenu.addElement("\u67e5\u3000\u3000\u770b");
                            memberMenu.addElement("\u6dfb\u52a0\u6210\u5458");
                            if (member.online) {
                                memberMenu.addElement("\u79c1\u3000\u3000\u804a");
                                memberMenu.addElement("\u9080\u8bf7\u7ec4\u961f");
                            }
                            memberMenu.addElement("\u52a0\u4e3a\u597d\u53cb");
                            memberMenu.addElement("\u52a0\u4e3a\u9ed1\u540d");
                            memberMenu.addElement("\u5e2e\u6d3e\u7ba1\u7406");
                            memberMenu.addElement("\u5e2e\u6d3e\u4fe1\u606f");
                            // Rank 3 never gets the leave entry.
                            if (GameConfig.session.guildRank != 3) {
                                memberMenu.addElement("\u9000\u51fa\u5e2e\u6d3e");
                            }
                            menuItems = new String[memberMenu.size()];
                            for (short i = 0; i < memberMenu.size(); ++i) {
                                menuItems[i] = (String) memberMenu.elementAt(i);
                            }
                        }
                    }
                    GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                    return;
                }
                break;
            case 35:
                // Team state picks the menu: 0 means no team, 1 a plain member view, 2 and 3
                // broader views that depend on the selected teammate's role and online status.
                if (GameConfig.session.teamState == 0) {
                    menuItems = new String[]{"\u9080\u8bf7\u7ec4\u961f"};
                } else if (GameConfig.session.teamState == 1) {
                    byte index;
                    if ((index = this.findRecordIndex(this.memberIndex)) >= 0) {
                        Record teammate;
                        if (!(teammate = (Record) GameContext.getInstance().teamMembers.elementAt(index)).name.equals(GameConfig.session.playerName) && teammate.online) {
                            menuItems = new String[]{"\u67e5\u3000\u3000\u770b", "\u79bb\u5f00\u961f\u4f0d"};
                        } else {
                            menuItems = new String[]{"\u79bb\u5f00\u961f\u4f0d"};
                        }
                    }
                } else if (GameConfig.session.teamState == 2) {
                    byte index;
                    if ((index = this.findRecordIndex(this.memberIndex)) >= 0) {
                        Record teammate;
                        if ((teammate = (Record) GameContext.getInstance().teamMembers.elementAt(index)).name.equals(GameConfig.session.playerName)) {
                            menuItems = new String[]{"\u9080\u8bf7\u7ec4\u961f", "\u79bb\u5f00\u961f\u4f0d"};
                        } else if (teammate.role != 3 && teammate.role != 2) {
                            if (!teammate.online) {
                                menuItems = new String[]{"\u961f\u5458\u4f4d\u7f6e", "\u5220\u9664\u961f\u5458",
                                        "\u79bb\u5f00\u961f\u4f0d"};
                            } else {
                                menuItems = new String[]{"\u67e5\u3000\u3000\u770b", "\u79c1\u3000\u3000\u804a",
                                        "\u52a0\u4e3a\u597d\u53cb", "\u5220\u9664\u961f\u5458"};
                            }
                        } else if (!teammate.online) {
                            menuItems = new String[]{"\u961f\u5458\u4f4d\u7f6e", "\u79bb\u5f00\u961f\u4f0d"};
                        } else {
                            menuItems = new String[]{"\u67e5\u3000\u3000\u770b", "\u52a0\u4e3a\u597d\u53cb"};
                        }
                    }
                } else {
                    byte index;
                    if (GameConfig.session.teamState == 3 && (index = this.findRecordIndex(this.memberIndex)) >= 0) {
                        Record teammate;
                        if ((teammate = (Record) GameContext.getInstance().teamMembers.elementAt(index)).name.equals(GameConfig.session.playerName)) {
                            menuItems = new String[]{"\u9080\u8bf7\u7ec4\u961f", "\u961f\u5458\u4f4d\u7f6e",
                                    "\u79bb\u5f00\u961f\u4f0d"};
                        } else if (teammate.role == 2) {
                            if (!teammate.online) {
                                menuItems = new String[]{"\u53d6\u6d88\u52a9\u624b", "\u961f\u5458\u4f4d\u7f6e",
                                        "\u5220\u9664\u961f\u5458"};
                            } else {
                                menuItems = new String[]{"\u67e5\u3000\u3000\u770b", "\u79c1\u3000\u3000\u804a",
                                        "\u52a0\u4e3a\u597d\u53cb", "\u961f\u5458\u4f4d\u7f6e",
                                        "\u53d6\u6d88\u52a9\u624b", "\u8f6c\u8ba9\u961f\u957f",
                                        "\u5220\u9664\u961f\u5458"};
                            }
                        } else if (!teammate.online) {
                            menuItems = new String[]{"\u4efb\u547d\u52a9\u624b", "\u961f\u5458\u4f4d\u7f6e",
                                    "\u5220\u9664\u961f\u5458", "\u79bb\u5f00\u961f\u4f0d"};
                        } else {
                            menuItems = new String[]{"\u67e5\u3000\u3000\u770b", "\u79c1\u3000\u3000\u804a",
                                    "\u52a0\u4e3a\u597d\u53cb", "\u961f\u5458\u4f4d\u7f6e", "\u4efb\u547d\u52a9\u624b",
                                    "\u8f6c\u8ba9\u961f\u957f", "\u5220\u9664\u961f\u5458"};
                        }
                    }
                }
                GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                return;
            case 36:
                if (GameContext.getInstance().dialogMode == 0) {
                    int lowLevel = 0;
                    // Players at level 40 or below get a one-slot, empty menu when their bag table
                    // is empty.
                    if (GameContext.getInstance().playerLevel <= 40) {
                        lowLevel = 1;
                    }
                    if (GameContext.getInstance().itemTable != null && !GameContext.getInstance().itemTable.isEmpty()) {
                        if ((SaveData) GameContext.getInstance().itemTable.get(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex())) != null) {
                            menuItems = new String[]{"\u67e5\u770b\u5c5e\u6027", "\u4f7f\u3000\u3000\u7528", "\u8bbe\u5feb\u6377\u952e", "\u4e22\u3000\u3000\u5f03", "\u8fd4\u3000\u3000\u56de"};
                        }
                    } else if (lowLevel == 1) {
                        menuItems = new String[1];
                    }
                } else {
                    menuItems = new String[2];
                    menuItems[0] = "\u6dfb\u52a0\u7269\u54c1";
                    menuItems[1] = "\u67e5\u770b\u8be6\u60c5";
                }
                if (this.mode2 != 2 && menuItems != null) { // an empty cell has no menu
                    GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                    return;
                }
                break;
            case 37:
            case 38:
                if (GameContext.getInstance().dialogMode == 0) {
                    int lowLevel = 0;
                    if (GameContext.getInstance().playerLevel <= 40) {
                        lowLevel = 1;
                    }
                    if (GameContext.getInstance().itemTable != null && !GameContext.getInstance().itemTable.isEmpty()) {
                        if ((SaveData) GameContext.getInstance().itemTable.get(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex())) != null) {
                            menuItems = new String[]{"\u67e5\u770b\u5c5e\u6027", "\u4f7f\u3000\u3000\u7528", "\u4e22\u3000\u3000\u5f03", "\u8fd4\u3000\u3000\u56de"};
                        }
                    } else if (lowLevel == 1) {
                        menuItems = new String[1];
                    }
                } else {
                    menuItems = new String[2];
                    menuItems[0] = "\u6dfb\u52a0\u7269\u54c1";
                    menuItems[1] = "\u67e5\u770b\u8be6\u60c5";
                }
                if (this.mode2 != 2 && menuItems != null) { // an empty cell has no menu
                    GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                    return;
                }
                break;
            case 39:
                // Reached after the gem pick of mode 11. With a gem chosen, its item id and the
                // hole from infoPanel are sent as action 3; otherwise an empty request is sent.
                if (this.locked) {
                    GameContext.getInstance();
                    if (GameContext.hasGem = GameContext.getInstance().selectedEntry.hasSelection()) {
                        byte storage = (byte) GameContext.getInstance().selectedStorage;
                        int itemId = ((SaveData) GameContext.getInstance().itemTable.get(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex()))).id;
                        byte slotIndex = CharacterScreen.getInstance().infoPanel.getSelectedIndex();
                        GameMain.getInstance().setBusy(true);
                        MessageManager.requestSocket(storage, (byte) 3, itemId, (byte) slotIndex);
                        return;
                    }
                    GameMain.getInstance().setBusy(true);
                    MessageManager.sendEmpty();
                    return;
                }
                if (GameContext.getInstance().dialogMode == 0) {
                    int lowLevel = 0;
                    if (GameContext.getInstance().playerLevel <= 40) {
                        lowLevel = 1;
                    }
                    if (GameContext.getInstance().itemTable != null && !GameContext.getInstance().itemTable.isEmpty()) {
                        SaveData itemInfo;
                        if ((itemInfo = (SaveData) GameContext.getInstance().itemTable.get(new Integer(GameContext.getInstance().selectedEntry.getSelectedIndex()))) != null) {
                            // Items that are not usable lose the use entry but keep the shortcut
                            // entry.
                            if (itemInfo.usable) {
                                menuItems = new String[]{"\u67e5\u770b\u5c5e\u6027", "\u4f7f\u3000\u3000\u7528", "\u8bbe\u5feb\u6377\u952e", "\u4e22\u3000\u3000\u5f03", "\u8fd4\u3000\u3000\u56de"};
                            } else {
                                menuItems = new String[]{"\u67e5\u770b\u5c5e\u6027", "\u8bbe\u5feb\u6377\u952e", "\u4e22\u3000\u3000\u5f03", "\u8fd4\u3000\u3000\u56de"};
                            }
                        }
                    } else if (lowLevel == 1) {
                        menuItems = new String[1];
                    }
                } else {
                    menuItems = new String[2];
                    menuItems[0] = "\u6dfb\u52a0\u7269\u54c1";
                    menuItems[1] = "\u67e5\u770b\u8be6\u60c5";
                }
                if (this.mode2 != 2 && menuItems != null) { // an empty cell has no menu
                    GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                    return;
                }
                break;
            case 42: {
                // A cursor of -1 means no chat line is selected; only channel-wide actions are
                // offered, depending on the tab.
                if (this.cursorIndex == -1) {
                    byte chatTab = GameContext.getInstance().chatTab;
                    if (chatTab == 8) {
                        if (GameContext.getInstance().chatFriends != null) {
                            menuItems = new String[]{"\u6e05\u9664\u4fe1\u606f"};
                        }
                    } else {
                        chatTab = GameContext.getInstance().chatTab;
                        if (chatTab == 7) {
                            if (GameContext.getInstance().chatAlliance != null) {
                                menuItems = new String[]{"\u6e05\u9664\u4fe1\u606f"};
                            }
                        } else {
                            chatTab = GameContext.getInstance().chatTab;
                            if (chatTab == 0) {
                                if (GameContext.getInstance().chatWhisper != null) {
                                    menuItems = new String[]{"\u6e05\u9664\u4fe1\u606f"};
                                }
                            } else {
                                chatTab = GameContext.getInstance().chatTab;
                                if (chatTab == 4) {
                                    if (GameConfig.session.chatDraft.length() > 0) {
                                        menuItems = new String[]{"\u9891\u9053\u53d1\u8a00"};
                                    }
                                } else {
                                    chatTab = GameContext.getInstance().chatTab;
                                    // Tab 5 allows channel speech only while in a team.
                                    if (chatTab != 5 || GameConfig.session.teamState > 0) {
                                        menuItems = new String[]{"\u9891\u9053\u53d1\u8a00"};
                                    }
                                }
                            }
                        }
                    }
                    if (menuItems != null) {
                        GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                        return;
                    }
                    break;
                }
                byte chatTab = GameContext.getInstance().chatTab;
                if (chatTab == 0) {
                    // The full action list is offered only when the line's first segment was not
                    // written by the current player.
                    if (GameContext.getInstance().chatWhisper != null && (GameContext.getInstance().chatWhisper == null
                            || !((TextSegment) ((Vector) GameContext.getInstance().chatWhisper.elementAt(this.absoluteIndex())).elementAt(0)).owner.equals(GameConfig.session.playerName))) {
                        // Style 11 lines get just the two reply-style entries.
                        if (((TextSegment) ((Vector) GameContext.getInstance().chatWhisper.elementAt(this.absoluteIndex())).elementAt(0)).style == 11) {
                            menuItems = new String[]{"\u56de          \u590d", "\u804a\u3000\u3000\u5929"};
                        } else {
                            menuItems = new String[]{"\u79c1\u3000\u3000\u804a", "\u9891\u9053\u53d1\u8a00", "\u67e5\u3000\u3000\u770b", "\u52a0\u4e3a\u597d\u53cb", "\u9080\u8bf7\u7ec4\u961f", "\u53d1\u9001\u90ae\u4ef6", "\u52a0\u4e3a\u9ed1\u540d", "\u52a0\u4e3a\u4ec7\u4eba", "\u6e05\u9664\u4fe1\u606f"};
                            // Guild rank 2 or higher adds the member invite entry at the end.
                            if (GameConfig.session.guildRank >= 2) {
                                String[] previous = menuItems;
                                menuItems = new String[menuItems.length + 1];
                                System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                menuItems[previous.length] = "\u6dfb\u52a0\u6210\u5458";
                            }
                        }
                    } else {
                        menuItems = new String[]{"\u9891\u9053\u53d1\u8a00", "\u6e05\u9664\u4fe1\u606f"};
                    }
                    // A labelled first segment carries an item link, so a view-item entry is
                    // appended last.
                    if (GameContext.getInstance().chatWhisper != null && ((TextSegment) ((Vector) GameContext.getInstance().chatWhisper.elementAt(this.absoluteIndex())).elementAt(0)).label != null) {
                        String[] previous = menuItems;
                        menuItems = new String[menuItems.length + 1];
                        System.arraycopy(previous, 0, menuItems, 0, previous.length);
                        menuItems[previous.length] = "\u67e5\u770b\u7269\u54c1";
                    }
                } else {
                    chatTab = GameContext.getInstance().chatTab;
                    if (chatTab == 2) {
                        if (GameContext.getInstance().chatGuild != null && (GameContext.getInstance().chatGuild == null
                                || !((TextSegment) ((Vector) GameContext.getInstance().chatGuild.elementAt(this.absoluteIndex())).elementAt(0)).owner.equals(GameConfig.session.playerName))) {
                            if (((TextSegment) ((Vector) GameContext.getInstance().chatGuild.elementAt(this.absoluteIndex())).elementAt(0)).style == 11) {
                                menuItems = new String[]{"\u56de          \u590d", "\u804a\u3000\u3000\u5929"};
                            } else {
                                menuItems = new String[]{"\u79c1\u3000\u3000\u804a", "\u9891\u9053\u53d1\u8a00", "\u67e5\u3000\u3000\u770b", "\u52a0\u4e3a\u597d\u53cb", "\u9080\u8bf7\u7ec4\u961f", "\u53d1\u9001\u90ae\u4ef6", "\u52a0\u4e3a\u9ed1\u540d", "\u52a0\u4e3a\u4ec7\u4eba", "\u6e05\u9664\u4fe1\u606f"};
                                if (GameConfig.session.guildRank >= 2) {
                                    String[] previous = menuItems;
                                    menuItems = new String[menuItems.length + 1];
                                    System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                    menuItems[previous.length] = "\u6dfb\u52a0\u6210\u5458";
                                }
                            }
                        } else {
                            menuItems = new String[]{"\u9891\u9053\u53d1\u8a00", "\u6e05\u9664\u4fe1\u606f"};
                        }
                        if (GameContext.getInstance().chatGuild != null && ((TextSegment) ((Vector) GameContext.getInstance().chatGuild.elementAt(this.absoluteIndex())).elementAt(0)).label != null) {
                            String[] previous = menuItems;
                            menuItems = new String[menuItems.length + 1];
                            System.arraycopy(previous, 0, menuItems, 0, previous.length);
                            menuItems[previous.length] = "\u67e5\u770b\u7269\u54c1";
                        }
                    } else {
                        chatTab = GameContext.getInstance().chatTab;
                        if (chatTab == 6) {
                            if (GameContext.getInstance().chatTrade != null && (GameContext.getInstance().chatTrade == null
                                    || !((TextSegment) ((Vector) GameContext.getInstance().chatTrade.elementAt(this.absoluteIndex())).elementAt(0)).owner.equals(GameConfig.session.playerName))) {
                                if (((TextSegment) ((Vector) GameContext.getInstance().chatTrade.elementAt(this.absoluteIndex())).elementAt(0)).style == 11) {
                                    menuItems = new String[]{"\u56de          \u590d", "\u804a\u3000\u3000\u5929"};
                                } else {
                                    menuItems = new String[]{"\u67e5\u3000\u3000\u770b", "\u9891\u9053\u53d1\u8a00", "\u79c1\u3000\u3000\u804a", "\u52a0\u4e3a\u597d\u53cb", "\u9080\u8bf7\u7ec4\u961f", "\u52a0\u4e3a\u9ed1\u540d"};
                                    if (GameConfig.session.guildRank >= 2) {
                                        String[] previous = menuItems;
                                        menuItems = new String[menuItems.length + 1];
                                        System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                        menuItems[previous.length] = "\u6dfb\u52a0\u6210\u5458";
                                    }
                                }
                            } else {
                                menuItems = new String[]{"\u9891\u9053\u53d1\u8a00"};
                            }
                            if (GameContext.getInstance().chatTrade != null && ((TextSegment) ((Vector) GameContext.getInstance().chatTrade.elementAt(this.absoluteIndex())).elementAt(0)).label != null) {
                                String[] previous = menuItems;
                                menuItems = new String[menuItems.length + 1];
                                System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                menuItems[previous.length] = "\u67e5\u770b\u7269\u54c1";
                            }
                        } else {
                            chatTab = GameContext.getInstance().chatTab;
                            if (chatTab == 4) {
                                if (GameContext.getInstance().chatParty != null && (GameContext.getInstance().chatParty == null
                                        || !((TextSegment) ((Vector) GameContext.getInstance().chatParty.elementAt(this.absoluteIndex())).elementAt(0)).owner.equals(GameConfig.session.playerName))) {
                                    menuItems = new String[]{"\u79c1\u3000\u3000\u804a", "\u67e5\u3000\u3000\u770b", "\u52a0\u4e3a\u597d\u53cb", "\u9080\u8bf7\u7ec4\u961f", "\u53d1\u9001\u90ae\u4ef6", "\u52a0\u4e3a\u9ed1\u540d", "\u52a0\u4e3a\u4ec7\u4eba", "\u6e05\u9664\u4fe1\u606f"};
                                    // In this tab the extra entry depends on guild rank above 0
                                    // rather than 2.
                                    if (GameConfig.session.guildRank > 0) {
                                        String[] previous = menuItems;
                                        menuItems = new String[menuItems.length + 1];
                                        System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                        menuItems[previous.length] = "\u9891\u9053\u53d1\u8a00";
                                    }
                                } else {
                                    menuItems = new String[]{"\u6e05\u9664\u4fe1\u606f"};
                                }
                                if (GameContext.getInstance().chatParty != null
                                        && ((TextSegment) ((Vector) GameContext.getInstance().chatParty.elementAt(this.absoluteIndex())).elementAt(0)).label != null) {
                                    String[] previous = menuItems;
                                    menuItems = new String[menuItems.length + 1];
                                    System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                    menuItems[previous.length] = "\u67e5\u770b\u7269\u54c1";
                                }
                            } else {
                                chatTab = GameContext.getInstance().chatTab;
                                if (chatTab == 5) {
                                    if (GameContext.getInstance().chatGroup != null && (GameContext.getInstance().chatGroup == null
                                            || !((TextSegment) ((Vector) GameContext.getInstance().chatGroup.elementAt(this.absoluteIndex())).elementAt(0)).owner.equals(GameConfig.session.playerName))) {
                                        menuItems = new String[]{"\u79c1\u3000\u3000\u804a", "\u67e5\u3000\u3000\u770b", "\u52a0\u4e3a\u597d\u53cb", "\u53d1\u9001\u90ae\u4ef6", "\u52a0\u4e3a\u9ed1\u540d", "\u52a0\u4e3a\u4ec7\u4eba", "\u6e05\u9664\u4fe1\u606f"};
                                        if (GameConfig.session.teamState > 0) {
                                            String[] previous = menuItems;
                                            menuItems = new String[menuItems.length + 1];
                                            System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                            menuItems[previous.length] = "\u9891\u9053\u53d1\u8a00";
                                        }
                                    } else {
                                        menuItems = new String[]{"\u6e05\u9664\u4fe1\u606f"};
                                    }
                                    if (GameContext.getInstance().chatGroup != null
                                            && ((TextSegment) ((Vector) GameContext.getInstance().chatGroup.elementAt(this.absoluteIndex())).elementAt(0)).label != null) {
                                        String[] previous = menuItems;
                                        menuItems = new String[menuItems.length + 1];
                                        System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                        menuItems[previous.length] = "\u67e5\u770b\u7269\u54c1";
                                    }
                                } else {
                                    chatTab = GameContext.getInstance().chatTab;
                                    if (chatTab == 1) {
                                        if (GameContext.getInstance().chatPublic != null && (GameContext.getInstance().chatPublic == null
                                                || !((TextSegment) ((Vector) GameContext.getInstance().chatPublic.elementAt(this.absoluteIndex())).elementAt(0)).owner.equals(GameConfig.session.playerName))) {
                                            if (((TextSegment) ((Vector) GameContext.getInstance().chatPublic.elementAt(this.absoluteIndex())).elementAt(0)).style == 11) {
                                                menuItems = new String[]{"\u56de          \u590d",
                                                        "\u804a\u3000\u3000\u5929"};
                                            } else {
                                                menuItems = new String[]{"\u79c1\u3000\u3000\u804a", "\u9891\u9053\u53d1\u8a00", "\u67e5\u3000\u3000\u770b", "\u52a0\u4e3a\u597d\u53cb", "\u9080\u8bf7\u7ec4\u961f", "\u53d1\u9001\u90ae\u4ef6", "\u52a0\u4e3a\u9ed1\u540d", "\u52a0\u4e3a\u4ec7\u4eba", "\u6e05\u9664\u4fe1\u606f"};
                                                if (GameConfig.session.guildRank >= 2) {
                                                    String[] previous = menuItems;
                                                    menuItems = new String[menuItems.length + 1];
                                                    System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                                    menuItems[previous.length] = "\u6dfb\u52a0\u6210\u5458";
                                                }
                                            }
                                        } else {
                                            menuItems = new String[]{"\u9891\u9053\u53d1\u8a00",
                                                    "\u6e05\u9664\u4fe1\u606f"};
                                        }
                                        if (GameContext.getInstance().chatPublic != null
                                                && ((TextSegment) ((Vector) GameContext.getInstance().chatPublic.elementAt(this.absoluteIndex())).elementAt(0)).label != null) {
                                            String[] previous = menuItems;
                                            menuItems = new String[menuItems.length + 1];
                                            System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                            menuItems[previous.length] = "\u67e5\u770b\u7269\u54c1";
                                        }
                                    } else {
                                        chatTab = GameContext.getInstance().chatTab;
                                        if (chatTab == 3) {
                                            if (GameContext.getInstance().chatWorld != null && (GameContext.getInstance().chatWorld == null
                                                    || !((TextSegment) ((Vector) GameContext.getInstance().chatWorld.elementAt(this.absoluteIndex())).elementAt(0)).owner.equals(GameConfig.session.playerName))) {
                                                if (((TextSegment) ((Vector) GameContext.getInstance().chatWorld.elementAt(this.absoluteIndex())).elementAt(0)).style == 11) {
                                                    menuItems = new String[]{"\u56de          \u590d",
                                                            "\u804a\u3000\u3000\u5929"};
                                                } else {
                                                    menuItems = new String[]{"\u79c1\u3000\u3000\u804a", "\u9891\u9053\u53d1\u8a00", "\u67e5\u3000\u3000\u770b", "\u52a0\u4e3a\u597d\u53cb", "\u9080\u8bf7\u7ec4\u961f", "\u53d1\u9001\u90ae\u4ef6", "\u52a0\u4e3a\u9ed1\u540d", "\u52a0\u4e3a\u4ec7\u4eba", "\u6e05\u9664\u4fe1\u606f"};
                                                    if (GameConfig.session.guildRank >= 2) {
                                                        String[] previous = menuItems;
                                                        menuItems = new String[menuItems.length + 1];
                                                        System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                                        menuItems[previous.length] = "\u6dfb\u52a0\u6210\u5458";
                                                    }
                                                }
                                            } else {
                                                menuItems = new String[]{"\u9891\u9053\u53d1\u8a00",
                                                        "\u6e05\u9664\u4fe1\u606f"};
                                            }
                                            if (GameContext.getInstance().chatWorld != null && ((TextSegment) ((Vector) GameContext.getInstance().chatWorld.elementAt(this.absoluteIndex()))
                                                    .elementAt(0)).label != null) {
                                                String[] previous = menuItems;
                                                menuItems = new String[menuItems.length + 1];
                                                System.arraycopy(previous, 0, menuItems, 0, previous.length);
                                                menuItems[previous.length] = "\u67e5\u770b\u7269\u54c1";
                                            }
                                        } else {
                                            chatTab = GameContext.getInstance().chatTab;
                                            if (chatTab == 8) {
                                                menuItems = new String[]{"\u6e05\u9664\u4fe1\u606f"};
                                            } else {
                                                chatTab = GameContext.getInstance().chatTab;
                                                if (chatTab == 7) {
                                                    menuItems = new String[]{"\u6e05\u9664\u4fe1\u606f"};
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                return;
            }
            case 58:
                // mode2 1 offers actions for bag items and mode2 0 offers actions for equipped
                // items; any other combination shows a null list.
                if ((SaveData) GameContext.getInstance().itemTable.get(new Integer(this.selectedItemId())) != null && this.mode2 == 1) {
                    menuItems = new String[3];
                    menuItems[0] = "\u4f7f        \u7528";
                    menuItems[1] = "\u88c5\u5907\u4e22\u5f03";
                    menuItems[2] = "\u8fd4        \u56de";
                } else if ((SaveData) GameContext.getInstance().equippedItems.get(new Integer(this.selectedItemId())) != null && this.mode2 == 0) {
                    menuItems = new String[3];
                    menuItems[0] = "\u5378        \u4e0b";
                    menuItems[1] = "\u88c5\u5907\u6bd4\u8f83";
                    menuItems[2] = "\u8fd4        \u56de";
                }
                GameScreen.updateDisplay(this.mode, menuItems, (byte) 5);
                return;
            case 60: {
                // Setting values are stored one-based, so each one is reduced by 1 to give the
                // zero-based choice sent to the server.
                byte firstSetting = (byte) (this.settingValues[0] - 1);
                byte secondSetting = (byte) (this.settingValues[1] - 1);
                byte thirdSetting = (byte) (this.settingValues[2] - 1);
                byte fourthSetting = (byte) (this.settingValues[3] - 1);
                byte fifthSetting = (byte) (this.settingValues[4] - 1);
                byte sixthSetting = (byte) (this.settingValues[5] - 1);
                byte seventhSetting = (byte) (this.settingValues[6] - 1);
                byte eighthSetting = (byte) (this.settingValues[7] - 1);
                byte levelSetting = (byte) (this.settingValues[8] - 1);
                byte tenthSetting = (byte) (this.settingValues[9] - 1);
                // Each of the first four flags is 1 exactly when its choice is the first option
                // (zero-based 0).
                MessageManager.setFlags(firstSetting == 0 ? 1 : 0, secondSetting == 0 ? 1 : 0, thirdSetting == 0 ? 1 : 0, fourthSetting == 0 ? 1 : 0);
                Settings.applyLayout(firstSetting, secondSetting, thirdSetting, fourthSetting, fifthSetting, sixthSetting, seventhSetting, eighthSetting, levelSetting, tenthSetting);
                this.flushCommands();
                // Both caches are dropped so the next frame rebuilds with the new layout values.
                GameContext.getInstance().layoutCache = null;
                GameContext.getInstance().renderCache = null;
                // Only choices 2 to 6 are taken as the minimum level; any other value falls back
                // to 4.
                if (levelSetting >= 2 && levelSetting <= 6) {
                    GameScreen.getInstance().minLevel = levelSetting;
                    return;
                }
                GameScreen.getInstance().minLevel = 4;
                return;
            }
            case 61: {
                // Busy states 0 and 1 are the two skill lists. State 2 is the inlay book view, and
                // other states do nothing.
                if (this.busy != 0 && this.busy != 1) {
                    SaveData slotInfo;
                    if (this.busy == 2 && !this.upgradeMode && GameContext.getInstance().specialItems != null && !GameContext.getInstance().specialItems.isEmpty()
                            && (slotInfo = (SaveData) GameContext.getInstance().specialItems.elementAt(this.absoluteIndex())) != null) {
                        // Slots with count 0 hold nothing to view, so only the inlay entry is
                        // shown.
                        if (slotInfo.count == 0) {
                            GameScreen.updateDisplay(this.mode, new String[]{"\u9576\u5d4c\u5929\u4e66"}, (byte) 5);
                            return;
                        }
                        GameScreen.updateDisplay(this.mode, new String[]{"\u9576\u5d4c\u5929\u4e66", "\u67e5\u3000\u3000\u770b"}, (byte) 5);
                        return;
                    }
                    break;
                }
                Vector skillList = GameContext.getInstance().skillsA;
                if (this.busy == 1) {
                    skillList = GameContext.getInstance().skillsB;
                }
                if (this.upgradeMode) {
                    // Skill points are checked before gold, so a player short of both sees only
                    // the skill point message.
                    if (GameConfig.session.skillPoints < ((LevelInfo) skillList.elementAt(CharacterScreen.getInstance().absoluteIndex())).skillPointCost) {
                        GameMain.getInstance().showMessage("\u6240\u9700\u6280\u80fd\u70b9\u4e0d\u8db3");
                        return;
                    }
                    if (GameConfig.gold < ((LevelInfo) skillList.elementAt(CharacterScreen.getInstance().absoluteIndex())).goldCost) {
                        GameMain.getInstance().showMessage("\u6240\u9700\u91d1\u5e01\u4e0d\u8db3");
                        return;
                    }
                    // State 7 is pushed before the confirm dialog so closing it returns here.
                    ChatPanel.getInstance().pushState((byte) 7);
                    DialogManager.getInstance().show((byte) 19, "\u5347\u7ea7\u6b64\u6280\u80fd\u9700\u8981\u6d88\u8017" + ((LevelInfo) skillList.elementAt(CharacterScreen.getInstance().absoluteIndex())).skillPointCost + "\u70b9\u6280\u80fd\u70b9,"
                            + "\u6d88\u8017" + ((LevelInfo) skillList.elementAt(CharacterScreen.getInstance().absoluteIndex())).goldCost + "\u91d1\u5e01,"
                            + "\u60a8\u786e\u8ba4\u8981\u5347\u7ea7\u5417?", (byte) 2);
                    return;
                }
                // The compact menu omits the leading view entry.
                if (this.compactMenu) {
                    if (skillList != null && !skillList.isEmpty()) {
                        // The shortcut entry appears only for skills that are not maxed and still
                        // have a remaining count.
                        if (!((LevelInfo) skillList.elementAt(this.absoluteIndex())).maxed && ((LevelInfo) skillList.elementAt(this.absoluteIndex())).remaining > 0) {
                            GameScreen.updateDisplay(this.mode, new String[]{"\u6280\u80fd\u5347\u7ea7", "\u8bbe\u5feb\u6377\u952e", "\u6d17\u3000\u3000\u70b9"},
                                    (byte) 5);
                            return;
                        }
                        GameScreen.updateDisplay(this.mode, new String[]{"\u6280\u80fd\u5347\u7ea7", "\u6d17\u3000\u3000\u70b9"},
                                (byte) 5);
                        return;
                    }
                    break;
                }
                if (skillList != null && !skillList.isEmpty()) {
                    if (!((LevelInfo) skillList.elementAt(this.absoluteIndex())).maxed && ((LevelInfo) skillList.elementAt(this.absoluteIndex())).remaining > 0) {
                        GameScreen.updateDisplay(this.mode, new String[]{"\u67e5\u3000\u3000\u770b", "\u6280\u80fd\u5347\u7ea7",
                                "\u8bbe\u5feb\u6377\u952e", "\u6d17\u3000\u3000\u70b9"}, (byte) 5);
                        return;
                    }
                    GameScreen.updateDisplay(this.mode, new String[]{"\u67e5\u3000\u3000\u770b", "\u6280\u80fd\u5347\u7ea7", "\u6d17\u3000\u3000\u70b9"},
                            (byte) 5);
                    return;
                }
                break;
            }
            case 63: {
                // Command 23 clears entries, and command 20 asks for confirmation before spending
                // a teleport charm.
                if (this.commandBuffer[1] == 23) {
                    GameMain.getInstance().setBusy(true);
                    MessageManager.clearEntries();
                    return;
                }
                if (this.commandBuffer[1] == 20) {
                    if (GameScreen.getInstance().paused) {
                        GameMain.getInstance().showMessage("\u6218\u6597\u4e2d\u65e0\u6cd5\u4f20\u9001");
                        return;
                    }
                    ChatPanel.getInstance().pushState((byte) 7);
                    DialogManager.getInstance().show(this.mode, "\u4f20\u9001\u5230\u8be5\u5730\u56fe\u9700\u8981\u6d88\u8d39\u4e00\u4e2a\u4f20\u9001\u7b26\uff0c\u4f60\u786e\u5b9a\u5417\uff1f", (byte) 2);
                    return;
                }
                byte kind = ((BagItem) GameContext.getInstance().cellList.elementAt(this.absoluteIndex())).kind;
                String[] options = {"\u67e5\u3000\u3000\u770b", "\u653e\u3000\u3000\u5f03"};
                // The teleport entry is appended only for transferable cells.
                if (((BagItem) GameContext.getInstance().cellList.elementAt(this.absoluteIndex())).transferable) {
                    String[] previous = options;
                    options = new String[options.length + 1];
                    System.arraycopy(previous, 0, options, 0, previous.length);
                    options[previous.length] = "\u4f20\u3000\u3000\u9001";
                }
                GameScreen.updateDisplay(this.mode, options, (byte) 5);
                return;
            }
            case 64:
                // Page 0 clears entries without returning, and page 1 builds the item menu.
                if (lifeSkillPage == 0) {
                    GameMain.getInstance().setBusy(true);
                    MessageManager.clearEntries();
                }
                if (lifeSkillPage == 1) {
                    byte pageState = tabIndex();
                    Vector options = new Vector();
                    options.addElement("\u4f7f\u3000\u3000\u7528");
                    options.addElement("\u7269\u54c1\u5c5e\u6027");
                    options.addElement("\u8fd4\u3000\u3000\u56de");
                    if (pageState == 2) {
                        options.addElement("\u4e0b\u3000\u3000\u9875");
                    } else if (pageState == 3) {
                        options.addElement("\u4e0a\u3000\u3000\u9875");
                    } else if (pageState == 4) {
                        options.addElement("\u4e0a\u3000\u3000\u9875");
                        options.addElement("\u4e0b\u3000\u3000\u9875");
                    }
                    String[] labels = new String[options.size()];
                    for (short j = 0; j < options.size(); ++j) {
                        labels[j] = (String) options.elementAt(j);
                    }
                    GameScreen.updateDisplay(this.mode, labels, (byte) 5);
                    return;
                }
                break;
            case 65:
                // Mode 65 opens mode 64 with its title.
                this.runCommand((byte) 64, "\u751f\u6d3b\u6280\u80fd");
                return;
            default:
                break;
        }
    }

    // Each character of idStr is a one-digit index into src.
    public static String[] pickByIndex(String[] src, String idStr) {
        // An empty idStr gives an empty array. The order and any repeats of digits carry over into
        // the result.
        String[] out = new String[idStr.length()];
        int[] idx = new int[idStr.length()];
        for (int i = 0; i < idStr.length(); i++) {
            // A non-digit character makes parseInt throw NumberFormatException, and a digit at or
            // past src.length throws ArrayIndexOutOfBoundsException. With src of five names and
            // idStr "20", the result is {src[2], src[0]}.
            idx[i] = Integer.parseInt(idStr.substring(i, i + 1));
            out[i] = src[idx[i]];
        }
        return out;
    }

    /**
     * Handles the back or cancel command for the current mode. Most modes clear their own state
     * and return. The modes listed under leaveList fall through to the shared exit below, while
     * -36, 35 and 42 leave the switch and run the same shared exit.
     */
    public final void handleCommand() {
        // Breaking out of this block skips the shared list cleanup and goes to the dirty check at
        // the end.
        leaveList: {
            switch (mode) {
                case -127:
                    // Going back from the text view can reopen the quest page. The cursor and
                    // scroll are restored from maxEnergyA and subMode before the list is dropped.
                    if (GameContext.getInstance().reopenQuests) {
                        runCommand((byte) 63, "\u4efb\u52a1");
                        cursorIndex = maxEnergyA;
                        scrollOffset2 = subMode;
                        GameContext.getInstance().listEntries = null;
                        GameContext.getInstance().reopenQuests = false;
                        closeOverlay();
                        return;
                    }
                    // When a detail view is open (itemType 3), going back returns to page 0
                    // instead of closing the overlay.
                    if (itemType == 3) {
                        openPage((short) 0);
                        itemType = 0;
                        return;
                    }
                    closeOverlay();
                    onBackPressed();
                    TextRenderer.lineOffset = 0;
                    GameContext.cacheProxy.setEnabled(false);
                    return;
                case -113:
                    onBackPressed();
                    return;
                case -91:
                    if (GameContext.getInstance().itemList != null) {
                        GameContext.getInstance().itemList.removeAllElements();
                    }
                    if (GameContext.getInstance().skillList != null) {
                        GameContext.getInstance().skillList.removeAllElements();
                    }
                    clearPhrases();
                    flushCommands();
                    return;
                case -84:
                    flushCommands();
                    return;
                case -83:
                case -80:
                    flushCommands();
                    return;
                case -82:
                    clearPhrases();
                    flushCommands();
                    return;
                case -81:
                    flushCommands();
                    resetState();
                    return;
                case -72:
                case -35:
                    handleKeyPress((byte) 6);
                    return;
                case -51:
                case -50:
                case -48:
                case -40:
                case -38:
                case -33:
                case -32:
                case -31:
                case -7:
                case 34:
                case 61:
                case 64:
                    break leaveList;
                case -49:
                    byte type0 = 0;
                    // Room for five name/value pairs. More than five entries without the marker
                    // would overflow this array.
                    String[] nfntemp = new String[10];
                    // The entries are stored as name/value pairs, so pair n sits at 2n and 2n+1.
                    // When the length is odd, the last element is ignored.
                    for (byte n0 = 0; n0 < entries.length / 2; n0++) {
                        // A pair is kept only if its name does not contain the marker text. The
                        // kept pairs are packed to the front in their original order.
                        if (entries[n0 << 1].indexOf("\u672a\u4f7f\u7528") == -1) {
                            nfntemp[type0 << 1] = entries[n0 << 1];
                            nfntemp[(type0 << 1) + 1] = entries[(n0 << 1) + 1];
                            type0++;
                        }
                    }
                    if (type0 != 0) {
                        Settings.phrases = new String[type0 << 1];
                        for (byte m0 = 0; m0 < type0; m0++) {
                            // The first two characters of each kept name are dropped before it is
                            // stored. A name shorter than two characters would throw here.
                            Settings.phrases[m0 << 1] = nfntemp[m0 << 1].substring(2);
                            Settings.phrases[(m0 << 1) + 1] = nfntemp[(m0 << 1) + 1];
                        }
                    } else {
                        // When no pair survives, the labels become null rather than an empty
                        // array, so readers have to check for null.
                        Settings.phrases = null;
                    }
                    // This runs only after slotLabels has been fully rebuilt or set to null, so it
                    // always sees one consistent set.
                    Settings.applySlots();
                    entries = null;
                    GameContext.getInstance().selectionData = null;
                    flushCommands();
                    return;
                case -47:
                    onBackPressed();
                    return;
                case -46:
                    onBackPressed();
                    return;
                case -44:
                    if (itemType == 3) {
                        itemType = 0;
                        ((MonsterData) GameContext.getInstance().listEntries.elementAt(absoluteIndex())).skillNames = null;
                        ((MonsterData) GameContext.getInstance().listEntries.elementAt(absoluteIndex())).skillLevels = null;
                        ((MonsterData) GameContext.getInstance().listEntries.elementAt(absoluteIndex())).skillIds = null;
                        ((MonsterData) GameContext.getInstance().listEntries.elementAt(absoluteIndex())).dropItemIds = null;
                        ((MonsterData) GameContext.getInstance().listEntries.elementAt(absoluteIndex())).dropRates = null;
                        setCommand(1, 4, 2);
                    } else {
                        flushCommands();
                    }
                    return;
                case -43:
                    // The exchange steps are reset and waiting is stopped before going back, so
                    // the previous screen does not start out blocked.
                    GameContext.cacheProxy.setEnabled(false);
                    GameContext.getInstance().exchangeStep = 0;
                    GameContext.getInstance().exchangeFlag = 0;
                    GameMain.getInstance().setWaiting(false);
                    onBackPressed();
                    cursor.reset();
                    GameContext.getInstance().exchangeData = null;
                    GameContext.getInstance().exchangeTarget = null;
                    GameContext.getInstance().exchangeNames = null;
                    GameContext.getInstance().exchangeCounts = null;
                    GameContext.getInstance().subList = null;
                    GameContext.getInstance().mainList = null;
                    return;
                case -39:
                    GameContext.cacheProxy.setEnabled(false);
                    GameContext.getInstance().exchangeStep = 0;
                    GameContext.getInstance().exchangeFlag = 0;
                    GameMain.getInstance().setWaiting(false);
                    cursor.reset();
                    GameContext.getInstance().shopPicker.reset();
                    GameContext.getInstance().upperGrid = null; // the next visit sets the tab strip up again
                    GameContext.getInstance().exchangeData = null;
                    GameContext.getInstance().mainList = null;
                    GameContext.getInstance().subList = null;
                    // The dialogue's root lies under its own entry (PacketReaders.readNode), so one
                    // step back leaves the shop list for the NPC's page, as the warehouse's does.
                    onBackPressed();
                    return;
                case -37:
                    runCommand((byte) 33, "\u5ba0\u3000\u3000\u7269");
                    itemNames = null;
                    wrappedLines = null;
                    GameContext.getInstance().selectionData = null;
                    // The cursor and scroll are restored from the values saved in maxEnergyA and
                    // subMode.
                    cursorIndex = maxEnergyA;
                    scrollOffset2 = subMode;
                    loadEntry();
                    return;
                case -36:
                    break;
                case -34:
                    flushCommands();
                    GameContext.getInstance().boardData = null;
                    return;
                case -26:
                    GameContext.getInstance().noticeData = null;
                    clearPhrases();
                    flushCommands();
                    return;
                case -25:
                    GameConfig2.autoEnabled = false;
                    GameConfig2.autoTargets.clear();
                    GameConfig2.autoTarget = -1;
                    GameConfig2.autoTime = 0L;
                    GameConfig2.autoCount = 0;
                    GameMain.getInstance().setWaiting(false);
                    clearPhrases();
                    flushCommands();
                    return;
                case -24:
                case -22:
                case -20:
                case -19:
                case -18:
                case -16:
                case -15:
                case -11:
                    GameContext.getInstance().itemTable = null;
                    GameContext.getInstance().itemDetail = null;
                    GameContext.getInstance().mainList = null;
                    elapsed = 0;
                    cursorIndex = maxEnergyA;
                    scrollOffset2 = subMode;
                    // In mode -11 with a sale running, the pending sale action is flushed instead
                    // of the command queue.
                    if (mode == -11 && GameScreen.saleActive) {
                        GameScreen.flushPendingAction();
                    } else {
                        flushCommands();
                    }
                    // The typed input is cleared only when leaving mode -16.
                    if (mode == -16) {
                        GameContext.getInstance().inputText = "";
                    }
                    return;
                case -10:
                    altBuffer = null;
                    break leaveList;
                case -6:
                    if (GameScreen.getInstance().buttonGroups != null) {
                        GameScreen.getInstance().buttonGroups = null;
                        GameState.getInstance().isActive = false;
                    }
                    flushCommands();
                    return;
                case -5:
                    if (GameScreen.getInstance().buttonGroups != null) {
                        GameScreen.getInstance().buttonGroups = null;
                        GameState.getInstance().isActive = false;
                    }
                    // When a sub-view is open, the first back press only closes that sub-view and
                    // restores the command bar.
                    if (itemType != 0) {
                        itemType = 0;
                        setCommand(1, 4, 2);
                        return;
                    }
                    // When there are no special items, the chat panel is opened instead of
                    // requesting the list.
                    if (GameContext.getInstance().specialItems == null || GameContext.getInstance().specialItems.isEmpty()) {
                        ChatPanel.getInstance().open(3);
                        GameContext.getInstance().selectionData = null;
                        GameContext.getInstance().itemDetail = null;
                        return;
                    }
                    GameConfig2.viewMode = 8;
                    GameMain.getInstance().setWaiting(true);
                    MessageManager.requestList((byte) 1, (byte) 0, 0);
                    layoutButtons();
                    GameContext.getInstance().viewIndex = GameContext.getInstance().baseIndex;
                    runCommand((byte) 10, "\u7279\u6b8a\u9053\u5177");
                    return;
                case -1:
                    runCommand((byte) 33, "");
                    loadEntry();
                    return;
                case 1:
                    GameContext.getInstance().listReady = true;
                    // A missing stack, or one with only the root node, means there is nothing to
                    // pop, so the stack is released and chat is shown.
                    if (GameContext.getInstance().navStack == null || (GameContext.getInstance().navStack != null && GameContext.getInstance().navStack.size() == 1)) {
                        GameContext.getInstance().navStack = null;
                        ChatPanel.getInstance().open(3);
                        return;
                    }
                    byte size = (byte) GameContext.getInstance().navStack.size();
                    NodeData node = (NodeData) GameContext.getInstance().navStack.elementAt(size - 1);
                    byte action = node.action;
                    int itemId = GameContext.getInstance().selectedSlotItem.itemId;
                    // Only action 14 with a positive item id sends a request, using the node value
                    // as the price. Everything else just goes back.
                    if (action != 14 || itemId <= 0) {
                        onBackPressed();
                        return;
                    }
                    int price = node.value;
                    GameMain.getInstance().setWaiting(true);
                    MessageManager.getInstance().requestItemAction(itemId, (byte) 3, price, true);
                    return;
                case 9:
                    ChatPanel.getInstance().open(9);
                    return;
                case 10:
                case 36:
                case 37:
                case 38:
                    // Only mode 10 resets the paging state. Modes 36 to 38 keep it.
                    if (mode == 10) {
                        GameContext.getInstance().pageStart = 0;
                        GameContext.getInstance().pageMark = -1;
                    }
                    if (GameScreen.getInstance().buttonGroups != null) {
                        GameScreen.getInstance().buttonGroups = null;
                        GameContext.getInstance().isActive = false;
                    }
                    // A non-zero returnTarget means this screen was opened from chat. The command
                    // sends the user back there and clears the marker, so it applies only once.
                    if (GameContext.getInstance().returnTarget == 0) {
                        GameContext.getInstance().itemDetail = null;
                        flushCommands();
                    } else {
                        ChatPanel.getInstance().open((int) entryId);
                        ChatInputForm.getInstance().showForm();
                        GameContext.getInstance().returnTarget = 0;
                    }
                    closing = false;
                    return;
                case 11:
                    locked = false;
                    GameContext.getInstance().pageStart = 0;
                    activePanel = 0;
                    GameContext.getInstance().embedMode = false;
                    GameMain.getInstance().setWaiting(true);
                    MessageManager.requestList((byte) 1, (byte) 0, 0);
                    runCommand((byte) 10, categoryNames[0]);
                    return;
                case 21:
                case 22:
                case 33:
                    if (EncounterTimer.getInstance() != null) {
                        EncounterTimer.clear();
                    }
                    altPage = false;
                    return;
                case 31:
                    ChatInputForm.getInstance().buildScreen((byte) -42);
                    return;
                case 35:
                case 42:
                    if (GameScreen.getInstance().buttonGroups != null) {
                        GameScreen.getInstance().buttonGroups = null;
                        GameContext.getInstance().isActive = false;
                    }
                    GameContext.getInstance().highlightIndex = -1;
                    if (itemType != 0) {
                        itemType = 0;
                        setCommand(1, 4, 2);
                    } else {
                        flushCommands();
                    }
                    break;
                case 39:
                    if (GameContext.getInstance().returnTarget == 0) {
                        // When locked, going back reopens the gem inlay page instead of closing
                        // it.
                        if (!locked) {
                            flushCommands();
                        } else {
                            ChatPanel.getInstance().setState((byte) 9);
                            runCommand((byte) 11, "\u9576\u5d4c\u5b9d\u77f3");
                            endInlay();
                        }
                    } else {
                        ChatPanel.getInstance().open((int) entryId);
                        ChatInputForm.getInstance().showForm();
                        GameContext.getInstance().returnTarget = 0;
                    }
                    return;
                case 43:
                    ChatInputForm.getInstance().showForm();
                    GameMain.getInstance().pendingAction = null;
                    return;
                case 58:
                    runCommand((byte) 33, "");
                    loadEntry();
                    MessageManager.requestActorInfo((byte) 1, Actor.current);
                    return;
                case 60:
                    flushCommands();
                    arrowImages = null;
                    GameContext.getInstance().spriteData = null;
                    GameContext.getInstance().selectionData = null;
                    return;
                case 63:
                    flushCommands();
                    barPixels = null;
                    currentOptions = null;
                    barCount = 0;
                    if (GameContext.getInstance().questData != null) {
                        GameContext.getInstance().questData = null;
                        return;
                    }
                    return;
                case 65:
                    runCommand((byte) 64, "\u751f\u6d3b\u6280\u80fd");
                    return;
                default:
                    return;
            }
            if (itemType != 0) {
                itemType = 0;
                setCommand(1, 4, 2);
                return;
            }
            if (GameContext.getInstance().listEntries != null && (GameContext.getInstance().listEntries.isEmpty()
                    || GameContext.getInstance().listEntries.elementAt(0) instanceof MessageInfo)) {
                // The mail list (the friends' and the guild's pages keep other rows under the name):
                // the status is only cleared once every mail is done.
                short i = 0;
                while (i < GameContext.getInstance().listEntries.size()
                        && ((MessageInfo) GameContext.getInstance().listEntries.elementAt(i)).done) {
                    i++;
                }
                if (i >= GameContext.getInstance().listEntries.size()) {
                    GameScreen.getInstance().removeStatus((short) 1);
                }
            }
            flushCommands();
            return;
        }
        // With dirty set, the cleanup is skipped and only the flag is cleared. The command bar is
        // still reset in both cases.
        if (!dirty) {
            if (GameScreen.getInstance().buttonGroups != null) {
                GameScreen.getInstance().buttonGroups = null;
                GameContext.getInstance().isActive = false;
            }
            GameContext.getInstance().highlightIndex = -1;
            if (itemType != 0) {
                itemType = 0;
                setCommand(1, 4, 2);
            } else {
                flushCommands();
            }
        }
        if (dirty) {
            dirty = false;
            setCommand(1, 4, 2);
            return;
        }
    }

    /**
     * Moves the selection up, or back, one step for the current mode.
     */
    private void moveUp() {
        switch (mode) {
            case -127:
                // While the text still fits, this only toggles which panel is active. Otherwise it
                // scrolls by animStep, clamped to listY.
                if (contentHeight3 < hitH) {
                    if (GameContext.getInstance().topPanel != null && GameContext.getInstance().topPanel.isActive()) {
                        if (GameContext.getInstance().bottomPanel != null) {
                            GameContext.getInstance().topPanel.setActive(false);
                            GameContext.getInstance().bottomPanel.setActive(true);
                        } else {
                            GameContext.getInstance().topPanel.setActive(false);
                            GameContext.cacheProxy.setEnabled(false);
                            TextRenderer.showArrows = true;
                        }
                    } else if (GameContext.getInstance().bottomPanel != null) {
                        if (GameContext.getInstance().bottomPanel.isActive()) {
                            GameContext.getInstance().bottomPanel.setActive(false);
                            TextRenderer.showArrows = true;
                        } else {
                            GameContext.getInstance().bottomPanel.setActive(true);
                            TextRenderer.showArrows = false;
                        }
                    }
                } else {
                    // Scroll the text further until its end is reached.
                    flashTimer += animStep;
                    if (flashTimer >= listY) {
                        flashTimer = listY;
                        if (GameContext.getInstance().topPanel != null && GameContext.getInstance().topPanel.isActive()) {
                            if (GameContext.getInstance().bottomPanel != null) {
                                GameContext.getInstance().topPanel.setActive(false);
                                GameContext.getInstance().bottomPanel.setActive(true);
                            }
                        } else if (GameContext.getInstance().bottomPanel != null && GameContext.getInstance().bottomPanel.isActive()) {
                            GameContext.getInstance().bottomPanel.setActive(false);
                            TextRenderer.showArrows = true;
                        }
                    }
                }
                return;
            case -49:
            case 42:
                // Modes -49 and 42 reset scrollOffset and then fall through to the shared
                // single-step advance.
                scrollOffset = 0;
            case -113:
            case -91:
            case -51:
            case -48:
            case -46:
            case -38:
            case -36:
            case -34:
            case -33:
            case -32:
            case -31:
            case -16:
            case -15:
            case 34:
            case 35:
            case 63:
            case 64:
                advanceCursor((byte) 1);
                return;
            case -83:
            case -80:
            case -10:
                // Move the cursor first, and scroll only once the cursor is at the top. Nothing
                // happens at the very top.
                if (cursorIndex > 0) {
                    cursorIndex--;
                    return;
                } else if (scrollOffset2 > 0) {
                    scrollOffset2--;
                    return;
                } else {
                    return;
                }
            case -82:
                advanceCursor((byte) 1);
                refreshPage();
                return;
            case -81:
                // When the list is at its top row, it hands focus back to the cursor instead of
                // moving.
                if (!cursor.hovered && actionList.isActive()) {
                    if (actionList.getSelectedRow() == 0) {
                        actionList.setActive(false);
                        cursor.hovered = true;
                    } else {
                        actionList.moveUp();
                    }
                    return;
                }
                return;
            case -72:
            case -35:
                handleKeyPress((byte) 1);
                return;
            case -70:
            case 40:
            case 41:
            case 44:
                moveColumn((byte) 1);
                return;
            case -50:
            case -7:
                // In busy state 3, the cursor moves. Otherwise the popup scrolls.
                if (busy == 3) {
                    advanceCursor((byte) 1);
                    return;
                }
                actionPopup.scrollUp();
                return;
            case -47:
                advanceCursor((byte) 1);
                resetScrollState();
                return;
            case -44:
                advanceCursor((byte) 1);
                return;
            case -43:
                // The focus order going up is sublist, then cursor, then main list, then cursor
                // again.
                if (GameContext.getInstance().subList.isActive()) {
                    if (GameContext.getInstance().subList.getSelectedRow() == 0) {
                        selectTab((byte) -1);
                        return;
                    } else {
                        GameContext.getInstance().subList.moveUp();
                        updateMode();
                        selectItem((byte) 10);
                        return;
                    }
                } else if (cursor.hovered) {
                    cursor.hovered = false;
                    GameContext.getInstance().subList.setActive(true);
                    GameContext.getInstance().subList.selectRow((byte) 0, true);
                    updateMode(); // the stored item under the cursor: 取出
                    selectItem((byte) 10);
                    GameContext.cacheProxy.setEnabled(true);
                    return;
                } else if (GameContext.getInstance().mainList.isActive()) {
                    if (GameContext.getInstance().mainList.getSelectedRow() == 0) {
                        GameContext.getInstance().mainList.setActive(false);
                        cursor.hovered = true;
                        updateMode();
                        selectItem((byte) -1);
                        return;
                    }
                    GameContext.getInstance().mainList.moveUp();
                    selectItem(GameConfig2.shopMode);
                    return;
                } else {
                    return;
                }
            case -39:
                if (GameContext.getInstance().shopPicker.hovered) {
                    return;
                }
                if (GameContext.getInstance().subList.isActive()) {
                    if (GameContext.getInstance().subList.getSelectedRow() == 0) {
                        GameContext.getInstance().subList.setActive(false);
                        GameContext.getInstance().shopPicker.hovered = true;
                        selectTab((byte) -1);
                    } else {
                        GameContext.getInstance().subList.moveUp();
                        selectTab((byte) 2);
                    }
                } else if (cursor.hovered) {
                    cursor.hovered = false;
                    GameContext.getInstance().subList.setActive(true);
                    GameContext.getInstance().subList.selectRow((byte) 0, true);
                    selectTab((byte) 2);
                    GameContext.cacheProxy.setEnabled(true);
                } else if (GameContext.getInstance().mainList.isActive()) {
                    if (GameContext.getInstance().mainList.getSelectedRow() == 0) {
                        GameContext.getInstance().mainList.setActive(false);
                        cursor.hovered = true;
                        selectTab((byte) -1);
                    } else {
                        GameContext.getInstance().mainList.moveUp();
                        selectTab((byte) 3);
                    }
                } else {
                    return;
                }
                return;
            case -37:
                advanceCursor((byte) 1);
                refreshSelection();
                return;
            case -26:
            case -25:
                actionPopup.scrollUp();
                return;
            case -19:
                if (GameContext.getInstance().pageIndex - 1 >= 0) {
                    GameContext.getInstance().pageIndex--;
                    return;
                } else {
                    return;
                }
            case -11:
                // When the main list is at row 0, focus returns to the cursor and the detail view
                // is cleared with a null table.
                if (cursor.hovered || !GameContext.getInstance().mainList.isActive()) {
                    return;
                }
                if (GameContext.getInstance().mainList.getSelectedRow() == 0) {
                    GameContext.getInstance().mainList.setActive(false);
                    cursor.hovered = true;
                    selectEntry(null, 0);
                    return;
                }
                GameContext.getInstance().mainList.moveUp();
                selectEntry((Hashtable) GameContext.getInstance().groupTables.get(new Integer(cursor.getSelected())), GameContext.getInstance().mainList.getSelectedId());
                getInstance().selectEntry((Hashtable) GameContext.getInstance().groupTables.get(new Integer(cursor.getSelected())), GameContext.getInstance().mainList.getSelectedId());
                return;
            case -6:
                frame.moveUp();
                return;
            case -5:
                moveSelection(1);
                return;
            case 1:
                if (GameContext.getInstance().listReady && itemNames != null) {
                    if (cursorIndex > 0) {
                        cursorIndex--;
                    } else if (scrollOffset2 > 0) {
                        scrollOffset2--;
                    }
                    initTextScroll(itemNames[absoluteIndex()], (short) (GameConfig2.screenWidth - 38));
                }
                return;
            case 9:
                // At the top of the visible rows, the view steps back one mode2 level instead of
                // moving further.
                if (cursorIndex <= 0) {
                    if (mode2 > 0) {
                        mode2--;
                    }
                    cursorIndex = 0;
                }
                if (scrollOffset2 == 0 && cursorIndex == 0) {
                    activePanel = 0;
                    enabled = false;
                    cursorIndex = 0;
                }
                if (mode2 == 2) {
                    moveColumn((byte) 1);
                    return;
                } else if (mode2 == 1) {
                    direction = (byte) -1;
                    applyTabSelection();
                    return;
                } else {
                    direction = (byte) 0;
                    return;
                }
            case 10:
                if (itemType == 0) {
                    if (cursor.hovered) {
                        cursor.hovered = false;
                        mode2 = (byte) 0;
                        frame.setVisible(true);
                        selectEntry(GameContext.getInstance().tabTable, frame.getSelectedIndex());
                        return;
                    } else if (GameContext.getInstance().mainList.isActive()) {
                        if (GameContext.getInstance().mainList.getSelectedRow() == 0) {
                            GameContext.getInstance().mainList.setActive(false);
                            cursor.hovered = true;
                            mode2 = (byte) 2;
                            selectEntry(null, 0);
                            return;
                        }
                        GameContext.getInstance().mainList.moveUp();
                        // Modes -35 and -72 read altItemTable. Every other mode reads itemTable.
                        selectEntry((mode == -35 || mode == -72) ? GameContext.getInstance().altItemTable : GameContext.getInstance().itemTable, GameContext.getInstance().mainList.getSelectedId());
                        return;
                    } else if (frame.isVisible()) {
                        frame.moveUp();
                        selectEntry(GameContext.getInstance().tabTable, frame.getSelectedIndex());
                        return;
                    } else {
                        return;
                    }
                } else if (itemType == 1) {
                    advanceCursor((byte) 1);
                    return;
                } else {
                    return;
                }
            case 11:
                if (infoPanel.getSelectedRow() > 0) {
                    infoPanel.moveUp();
                    infoPanel.showStatusTip();
                    return;
                }
                return;
            case 21:
            case 22:
            case 33:
            case 36:
            case 37:
            case 38:
            case 39:
                // A locked screen never hands focus back to the cursor or leaves the main list at
                // row 0.
                if (cursor.hovered && !locked) {
                    cursor.hovered = false;
                    mode2 = (byte) 0;
                    frame.setVisible(true);
                    if (altPage) {
                        selectEntry(GameConfig.player.altItems, frame.getSelectedIndex());
                        return;
                    } else {
                        runCommand((byte) 10, categoryNames[0]);
                        selectEntry(GameContext.getInstance().tabTable, frame.getSelectedIndex());
                        return;
                    }
                } else if (GameContext.getInstance().mainList.isActive()) {
                    if (GameContext.getInstance().mainList.getSelectedRow() == 0 && !locked) {
                        GameContext.getInstance().mainList.setActive(false);
                        cursor.hovered = true;
                        mode2 = (byte) 2;
                        selectEntry(null, 0);
                        return;
                    }
                    GameContext.getInstance().mainList.moveUp();
                    selectEntry((mode == -35 || mode == -72) ? GameContext.getInstance().altItemTable : GameContext.getInstance().itemTable, GameContext.getInstance().mainList.getSelectedId());
                    return;
                } else if (frame.isVisible()) {
                    frame.moveUp();
                    selectEntry(GameContext.getInstance().tabTable, frame.getSelectedIndex());
                    return;
                } else {
                    return;
                }
            case 31:
                if (tabIndex2 != 3) {
                    if (hintMode == 1) {
                        if (GameContext.getInstance().mainList.getSelectedRow() > 0) {
                            GameContext.getInstance().mainList.moveUp();
                        } else {
                            GameContext.getInstance().mainList.setActive(false);
                            cursor.hovered = true;
                            hintMode = (byte) 0;
                        }
                    }
                    selectEntry(GameContext.getInstance().itemTable, GameContext.getInstance().mainList.getSelectedId());
                    if (cursor.hovered) {
                        setCommand(1, 100, 2);
                        return;
                    }
                    return;
                }
                return;
            case 58:
                if (mode2 == 1) {
                    if (scrollOffset2 == 0 && cursorIndex == 0) {
                        flagQ = 0;
                        mode2 = (byte) 2;
                        selectEntry(GameContext.getInstance().optionTable, flagQ);
                        return;
                    }
                    moveColumn((byte) 1);
                    return;
                }
                // flagQ goes down only within 1 to 3, so it never drops below 0. A value of 4
                // means no entry is selected.
                if (flagQ > 0 && flagQ < 4) {
                    flagQ--;
                }
                if (flagQ == 4) {
                    return;
                }
                selectEntry(GameContext.getInstance().optionTable, flagQ);
                return;
            case 60:
                // categoryIndex only moves within the channel range. tabIndex moves only when
                // gridOffset is 0, and never drops below 0.
                if (categoryIndex <= TextLabels.chatChannelNames.length - 1 && categoryIndex > 0) {
                    categoryIndex--;
                    if (gridOffset <= 0) {
                        tabIndex--;
                        if (tabIndex <= 0) {
                            tabIndex = (byte) 0;
                        }
                    }
                    if (categoryIndex < TextLabels.chatChannelNames.length - 1 && gridOffset > 0) {
                        gridOffset--;
                        return;
                    }
                    return;
                }
                return;
            case 61:
                if (dirty) {
                    return;
                } else {
                    advanceCursor((byte) 1);
                    return;
                }
            case 65:
                moveColumn((byte) 1);
                selectEntry(GameContext.getInstance().itemTable, rowY());
                return;
            default:
                return;
        }
    }

	/**
	 * Handles the "down" key for the current mode.
	 */
	private void moveDown()
	{
		switch (this.mode)
		{
		// Text-reader mode: while paging arrows are shown, the first "down" moves focus onto the
		// primary text, or else the secondary, instead of scrolling; scroll stays false so this
		// press never also scrolls.
		case -127:
		{
			boolean scroll = true;
			if (TextRenderer.showArrows)
			{
				scroll = false;
				TextRenderer.showArrows = false;
				if (GameContext.getInstance().primaryText != null)
				{
					GameContext.getInstance().primaryText.setSelected(true);
				}
				else if (GameContext.getInstance().secondaryText != null)
				{
					GameContext.getInstance().secondaryText.setSelected(true);
				}
				else
				{
					// Neither text block exists, so the arrows are put back on; focus never ends
					// up on nothing.
					TextRenderer.showArrows = true;
				}
			}
			else if (GameContext.getInstance().primaryText != null)
			{
				// When the primary text has focus, focus passes to the secondary text if there is
				// one; otherwise the primary text just loses focus.
				if (GameContext.getInstance().primaryText.isSelected())
				{
					GameContext.getInstance().primaryText.setSelected(false);
					if (GameContext.getInstance().secondaryText != null)
					{
						GameContext.getInstance().secondaryText.setSelected(true);
					}
				}
			}
			else if (GameContext.getInstance().secondaryText != null)
			{
				GameContext.getInstance().secondaryText.setSelected(true);
			}

			// scroll the text further while content remains below the view
			if (this.contentHeight3 >= this.hitH
					&& this.flashTimer - this.animStep + this.contentHeight3 > this.listY
							+ this.hitH - this.animStep
					&& scroll)
			{
				this.flashTimer -= this.animStep;
				return;
			}
			break;
		}
		// Mode 42 resets scrollOffset and then falls through to the shared cursor advance below.
		case 42:
			this.scrollOffset = 0;
			// falls through
		case -113:
		case -91:
		case -51:
		case -49:
		case -46:
		case -38:
		case -36:
		case -34:
		case -33:
		case -32:
		case -31:
		case -16:
		case -15:
		case 34:
		case 35:
		case 63:
		case 64:
			advanceCursor((byte) 2);
			break;
		case -83:
		case -80:
		case -10:
			// Windowed list: when there are more names than the columnCount visible rows, the
			// cursor moves down to the last visible row and then scrollOffset2 grows instead. For
			// example, with 8 names and 5 rows the cursor stops at 4 and scrollOffset2 can reach
			// 3, since 4 + 3 = 7 is the last name.
			if (this.columnCount < this.itemNames.length)
			{
				if (this.cursorIndex < this.columnCount - 1)
					this.cursorIndex++;
				else if (this.cursorIndex + this.scrollOffset2 < this.itemNames.length - 1)
					this.scrollOffset2++;
			}
			else if (this.cursorIndex < this.itemNames.length - 1)
				this.cursorIndex++;
			break;
		case -82:
			advanceCursor((byte) 2);
			refreshPage();
			break;
		case -81:
			// The first press moves focus from the category cursor to the action list; after that
			// it advances the list, but never past its last entry.
			if (this.cursor.hovered)
			{
				this.actionList.setSelected(true);
				this.cursor.hovered = false;
			}
			else if (this.actionList.isSelected() && this.actionList.getIndex() != this.actionList.getCount() - 1)
				this.actionList.next();
			break;
		case -72:
		case -35:
			handleKeyPress((byte) 2);
			break;
		case -70:
			moveColumn((byte) 2);
			break;
		case -50:
		case -7:
			// When busy is 3, "down" moves the main cursor; in any other state it moves the action
			// popup.
			if (this.busy == 3)
				advanceCursor((byte) 2);
			else
				this.actionPopup.next();
			break;
		case -48:
			if (this.pendingCount == 0)
				advanceCursor((byte) 2);
			break;
		case -47:
			advanceCursor((byte) 2);
			resetScrollState();
			break;
		case -44:
			advanceCursor((byte) 2);
			break;
		case -43:
			// Focus runs from the side list to the category cursor, then to the main list. Leaving
			// the last side-list entry hands focus to the cursor and calls selectTab with -1.
			if (GameContext.getInstance().sideList.isSelected())
			{
				if (GameContext.getInstance().sideList.getIndex() == GameContext.getInstance().sideList.getCount() - 1)
				{
					GameContext.getInstance().sideList.setSelected(false);
					this.cursor.hovered = true;
					selectTab((byte) -1);
				}
				else
					GameContext.getInstance().sideList.next();
			}
			else if (this.cursor.hovered)
			{
				this.cursor.hovered = false;
				GameContext.getInstance().mainList.setSelected(true);
				GameContext.getInstance().mainList.select((byte) 0, true);
			}
			else if (GameContext.getInstance().mainList.isSelected())
				GameContext.getInstance().mainList.next();

			// Runs after every branch, so the mode and info tab follow the new focus even when
			// nothing moved.
			updateMode();
			selectItem(GameConfig2.shopMode);
			break;
		case -39:
			// Same focus chain as above, but each step also calls selectTab with 2 for the side
			// list or 3 for the main list, so the tab shown matches the focused list.
			if (GameContext.getInstance().sideCursor.hovered)
			{
				GameContext.getInstance().sideCursor.hovered = false;
				GameContext.getInstance().sideList.setSelected(true);
				GameContext.getInstance().sideList.select((byte) 0, true);
				selectTab((byte) 2);
			}
			else if (GameContext.getInstance().sideList.isSelected())
			{
				if (GameContext.getInstance().sideList.getIndex() == GameContext.getInstance().sideList.getCount() - 1)
				{
					GameContext.getInstance().sideList.setSelected(false);
					this.cursor.hovered = true;
					selectTab((byte) -1);
				}
				else
				{
					GameContext.getInstance().sideList.next();
					selectTab((byte) 2);
				}
			}
			else if (this.cursor.hovered)
			{
				this.cursor.hovered = false;
				GameContext.getInstance().mainList.setSelected(true);
				GameContext.getInstance().mainList.select((byte) 0, true);
				selectTab((byte) 3);
			}
			else if (GameContext.getInstance().mainList.isSelected())
			{
				GameContext.getInstance().mainList.next();
				selectTab((byte) 3);
			}
			break;
		case -37:
			advanceCursor((byte) 2);
			refreshSelection();
			break;
		case -26:
		case -25:
			this.actionPopup.next();
			break;
		case -19:
			// detailLevel only rises while it stays at or below 1, so repeated presses cap it at
			// 1.
			if (GameContext.getInstance().detailLevel + 1 <= 1)
				GameContext.getInstance().detailLevel++;
			break;
		case -11:
			if (this.cursor.hovered)
			{
				GameContext.getInstance().mainList.setSelected(true);
				this.cursor.hovered = false;
			}
			else if (GameContext.getInstance().mainList.isSelected()
					&& GameContext.getInstance().mainList.getIndex() != GameContext.getInstance().mainList.getCount() - 1)
				GameContext.getInstance().mainList.next();
			// The category table is looked up with the cursor index boxed as an Integer key. Both
			// the selection and the shared instance's display are updated from the same entry.
			selectEntry((Hashtable) GameContext.getInstance().categoryTables.get(new Integer(this.cursor.getIndex())),
					GameContext.getInstance().mainList.getSelectedItem());
			getInstance().selectEntry((Hashtable) GameContext.getInstance().categoryTables.get(new Integer(this.cursor.getIndex())),
					GameContext.getInstance().mainList.getSelectedItem());
			break;
		case -6:
			this.frame.next();
			break;
		case -5:
			moveSelection(2);
			break;
		case 1:
			// Same windowed stepping as above, but only when the item list is enabled and names
			// exist. The scrolling text is then restarted for the newly absolute-indexed name,
			// with 38 pixels of margin taken off the screen width.
			if (GameContext.getInstance().itemListEnabled && this.itemNames != null)
			{
				if (this.columnCount < this.itemNames.length)
				{
					if (this.cursorIndex < this.columnCount - 1)
						this.cursorIndex++;
					else if (this.cursorIndex + this.scrollOffset2 < this.itemNames.length - 1)
						this.scrollOffset2++;
				}
				else if (this.cursorIndex < this.itemNames.length - 1)
					this.cursorIndex++;

				initTextScroll(this.itemNames[absoluteIndex()], (short) (GameConfig2.screenWidth - 38));
			}
			break;
		case 9:
			// mode2 climbs 0 → 1 → 2 and then stays at 2. The cursor is reset to -1 on each climb,
			// and at 2 the column movement takes over the key.
			if (this.mode2 != 2)
			{
				this.mode2++;
				this.cursorIndex = -1;
			}
			if (this.mode2 == 2)
			{
				this.enabled = true;
				moveColumn((byte) 2);
			}
			else if (this.mode2 == 1)
			{
				this.direction = -1;
			}
			else
			{
				this.direction = 0;
				this.enabled = false;
			}
			break;
		case 10:
			// The first press leaves the category cursor for the main list. Cursor categories 1–4
			// then queue commands 36–39 with their headings; category 0 queues nothing. Modes -35
			// and -72 read equipTable, every other mode reads itemTable.
			if (this.cursor.hovered)
			{
				GameContext.getInstance().mainList.setSelected(true);
				this.mode2 = 1;
				this.cursor.hovered = false;
				selectEntry(
						this.mode != -35 && this.mode != -72 ? GameContext.getInstance().itemTable
								: GameContext.getInstance().equipTable,
						GameContext.getInstance().mainList.getSelectedItem());
				byte category = this.cursor.getIndex();
				switch (category)
				{
				case 1:
					this.runCommand((byte) 36, categoryNames[4]);
					break;
				case 2:
					this.runCommand((byte) 37, categoryNames[3]);
					break;
				case 3:
					this.runCommand((byte) 38, categoryNames[1]);
					break;
				case 4:
					this.runCommand((byte) 39, "\u7279\u6b8a\u7269\u54c1");
					break;
				default:
					break;
				}
			}
			else if (GameContext.getInstance().mainList.isSelected())
			{
				if (GameContext.getInstance().mainList.getIndex() != GameContext.getInstance().mainList.getCount() - 1)
				{
					GameContext.getInstance().mainList.next();
					selectEntry(
							this.mode != -35 && this.mode != -72 ? GameContext.getInstance().itemTable
									: GameContext.getInstance().equipTable,
							GameContext.getInstance().mainList.getSelectedItem());
				}
			}
			else if (this.frame.isActive())
			{
				// If frame.next() leaves the index unchanged, the frame is at its end, so focus
				// wraps back to the category cursor and the selection is cleared.
				final byte previous = this.frame.getIndex();
				this.frame.next();
				if (previous == this.frame.getIndex())
				{
					this.cursor.hovered = true;
					this.frame.setActive(false);
					this.mode2 = 2;
					selectEntry(null, 0);
				}
				else
					selectEntry(GameContext.getInstance().tabTable, this.frame.getIndex());
			}
			break;
		case 11:
			// Advances only while not on the last entry, so the info panel never goes past its
			// end.
			if (this.infoPanel.getIndex() < this.infoPanel.getCount() - 1)
			{
				this.infoPanel.next();
				this.infoPanel.refresh();
			}
			break;
		case 21:
		case 22:
		case 33:
		case 36:
		case 37:
		case 38:
		case 39:
			if (this.cursor.hovered)
			{
				GameContext.getInstance().mainList.setSelected(true);
				this.mode2 = 1;
				this.cursor.hovered = false;
				selectEntry(
						this.mode != -35 && this.mode != -72 ? GameContext.getInstance().itemTable
								: GameContext.getInstance().equipTable,
						GameContext.getInstance().mainList.getSelectedItem());
			}
			else if (GameContext.getInstance().mainList.isSelected())
			{
				if (GameContext.getInstance().mainList.getIndex() != GameContext.getInstance().mainList.getCount() - 1)
				{
					GameContext.getInstance().mainList.next();
					selectEntry(
							this.mode != -35 && this.mode != -72 ? GameContext.getInstance().itemTable
									: GameContext.getInstance().equipTable,
							GameContext.getInstance().mainList.getSelectedItem());
				}
			}
			else if (this.frame.isActive())
			{
				final byte previous = this.frame.getIndex();
				this.frame.next();
				if (previous == this.frame.getIndex())
				{
					this.cursor.hovered = true;
					this.frame.setActive(false);
					this.mode2 = 2;
					selectEntry(null, 0);
				}
				else
					selectEntry(GameContext.getInstance().tabTable, this.frame.getIndex());
			}
			break;
		case 31:
			if (this.tabIndex2 != 3)
			{
				// The first press in hintMode 0 moves focus into the main list without advancing
				// it; later presses advance it. Nothing happens while tabIndex2 is 3.
				if (this.hintMode == 0)
				{
					this.cursor.hovered = false;
					GameContext.getInstance().mainList.setSelected(true);
					this.hintMode = 1;
				}
				else
					GameContext.getInstance().mainList.next();

				selectEntry(GameContext.getInstance().itemTable, GameContext.getInstance().mainList.getSelectedItem());
			}
			break;
		case 58:
			// Outside column mode this resets the action, cursor and scroll, switches mode2 to 1,
			// and shows the entry for the current row.
			if (this.mode2 == 1)
				moveColumn((byte) 2);
			else
			{
				this.actionIndex = 0;
				this.cursorIndex = 0;
				this.scrollOffset2 = 0;
				this.mode2 = 1;
				selectEntry(GameContext.getInstance().itemTable, rowY());
			}
			break;
		case 60:
			if (this.categoryIndex < TextLabels.categoryTitles.length - 1)
			{
				this.categoryIndex++;
				this.categoryRow++;
				// at most six categories are visible; scroll the rest
				if (this.categoryRow >= 5)
					this.categoryRow = 5;
				if (this.categoryIndex > 5 && this.categoryRow == 5)
					this.gridOffset = (byte) (this.categoryIndex - 6 + 1);
			}
			// categoryIndex is clamped to the last title.
			if (this.categoryIndex >= TextLabels.categoryTitles.length - 1)
				this.categoryIndex = (byte) (TextLabels.categoryTitles.length - 1);
			break;
		case 61:
			if (!this.dirty)
				advanceCursor((byte) 2);
			break;
		case 65:
			moveColumn((byte) 2);
			selectEntry(GameContext.getInstance().itemTable, rowY());
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the "left" key for the current mode.
	 */
	private void moveLeft()
	{
		switch (this.mode)
		{
		case -127:
			if (TextRenderer.showArrows)
			{
				// Page index never drops below 0.
				if (TextRenderer.pageIndex - 1 >= 0)
					TextRenderer.pageIndex--;
			}
			else if (GameContext.getInstance().primaryText != null && GameContext.getInstance().primaryText.isSelected())
				GameContext.getInstance().primaryText.previous();
			else if (GameContext.getInstance().secondaryText != null && GameContext.getInstance().secondaryText.isSelected())
				GameContext.getInstance().secondaryText.previous();
			break;
		case -113:
			// busy counts down to 0, and each step reloads the category and then its items.
			if (this.busy > 0)
			{
				this.busy--;
				resetList();
				filterByCategory();
			}
			break;
		case -81:
			if (this.cursor.hovered)
			{
				this.cursor.moveUp();
				this.rebuildSlots();
			}
			else if (this.actionList.isSelected())
				this.actionList.previous();
			break;
		case -72:
		case -35:
			this.handleKeyPress((byte) 3);
			break;
		case -48:
			this.resetState2();
			this.cursor.moveUp();
			break;
		case -43:
			if (this.cursor.hovered)
			{
				this.cursor.moveUp();
				this.updateMode();
			}
			if (GameContext.getInstance().sideList.isSelected())
				GameContext.getInstance().sideList.previous();
			if (GameContext.getInstance().mainList.isSelected())
				GameContext.getInstance().mainList.previous();
			this.updateMode();
			this.selectItem(GameConfig2.shopMode);
			break;
		case -39:
			if (GameContext.getInstance().sideCursor.hovered)
				GameContext.getInstance().sideCursor.moveUp();
			if (this.cursor.hovered)
				this.cursor.moveUp();
			if (GameContext.getInstance().sideList.isSelected())
			{
				GameContext.getInstance().sideList.previous();
				selectTab((byte) 2);
			}
			if (GameContext.getInstance().mainList.isSelected())
			{
				GameContext.getInstance().mainList.previous();
				selectTab((byte) 3);
			}
			break;
		case -33:
		case -32:
		case -31:
			this.cursor.moveUp();
			this.onTabChanged();
			break;
		case -11:
			if (this.cursor.hovered)
			{
				this.cursor.moveUp();
				byte category = this.cursor.getIndex();
				// The main list is resized only for categories that have items, so an empty
				// category keeps the previous count.
				if (GameContext.categoryCounts[category] > 0)
					GameContext.getInstance().mainList.setItemCount(GameContext.categoryCounts[category]);
				refreshProperties((int) category);
				selectEntry(null, 0);
			}
			else if (GameContext.getInstance().mainList.isSelected())
			{
				GameContext.getInstance().mainList.previous();
				selectEntry((Hashtable) GameContext.getInstance().categoryTables.get(new Integer(this.cursor.getIndex())),
						GameContext.getInstance().mainList.getSelectedItem());
				getInstance().selectEntry((Hashtable) GameContext.getInstance().categoryTables.get(new Integer(this.cursor.getIndex())),
						GameContext.getInstance().mainList.getSelectedItem());
			}
			break;
		case -7:
			this.cursor.moveUp();
			this.busy = this.cursor.getIndex();
			this.refreshPage();
			getInstance().prepareTab();
			break;
		case -6:
			this.frame.previous();
			break;
		case -5:
			moveSelection(3);
			break;
		case 9:
			if (this.mode2 == 1)
			{
				// Steps the sidebar panel backwards, wrapping from 0 to 4; the selection is
				// applied straight away, which can change the sound mode.
				this.activePanel--;
				this.enabled = false;
				if (this.activePanel < 0)
				{
					this.activePanel = 4;
				}
				this.applyTabSelection();
			}
			else if (this.mode2 == 0)
			{
				if (this.direction > 0)
					this.direction--;
			}
			else
			{
				this.moveColumn((byte) 3);
			}
			break;
		case 10:
		case 33:
			// Up navigation is ignored while itemType is non-zero.
			if (this.itemType != 0)
				break;

			if (this.cursor.hovered)
			{
				final byte previous = this.cursor.getIndex();
				this.cursor.moveUp();
				byte current;
				// The panel is committed only when the cursor actually moved, so pressing at the
				// top does nothing extra.
				if ((current = this.cursor.getIndex()) != previous)
				{
					this.activePanel = (byte) current;
					this.loadPanel();
					this.selectEntry(null, 0);
				}
			}
			else if (GameContext.getInstance().mainList.isSelected())
			{
				GameContext.getInstance().mainList.previous();
				this.selectEntry(
						this.mode != -35 && this.mode != -72 ? GameContext.getInstance().itemTable
								: GameContext.getInstance().equipTable,
						GameContext.getInstance().mainList.getSelectedItem());
			}
			else if (this.frame.isActive())
			{
				this.frame.previous();
				this.selectEntry(GameContext.getInstance().tabTable, this.frame.getIndex());
			}
			break;
		case 11:
			this.infoPanel.previous();
			this.infoPanel.refresh();
			break;
		case 21:
		case 22:
		case 36:
		case 37:
		case 38:
			if (this.cursor.hovered)
			{
				this.cursor.moveUp();
				this.activePanel = (byte) this.cursor.getIndex();
				this.loadPanel();
				this.selectEntry(null, 0);
			}
			else if (GameContext.getInstance().mainList.isSelected())
			{
				GameContext.getInstance().mainList.previous();
				this.selectEntry(
						this.mode != -35 && this.mode != -72 ? GameContext.getInstance().itemTable
								: GameContext.getInstance().equipTable,
						GameContext.getInstance().mainList.getSelectedItem());
			}
			else if (this.frame.isActive())
			{
				this.frame.previous();
				this.selectEntry(GameContext.getInstance().tabTable, this.frame.getIndex());
			}
			break;
		case 31:
			this.cursor.moveUp();
			if (this.hintMode == 0)
			{
				if (this.tabIndex2 > 0)
				{
					this.tabIndex2--;
					// Going back a tab pops tabHistory, except when landing on tab 2. This assumes
					// the history holds an entry for each such step.
					if (this.tabIndex2 != 2)
						GameContext.getInstance().tabHistory.removeElementAt(GameContext.getInstance().tabHistory.size() - 1);
					this.loadTab(this.tabIndex2);
				}
			}
			else
				GameContext.getInstance().mainList.previous();
			this.selectEntry(GameContext.getInstance().itemTable, GameContext.getInstance().mainList.getSelectedItem());
			break;
		case 35:
			this.resetState2();
			this.cursor.moveUp();
			break;
		case 39:
			// While locked, the category cursor does not move, and the key falls to the list or
			// frame.
			if (this.cursor.hovered && !this.locked)
			{
				this.cursor.moveUp();
				this.activePanel = (byte) this.cursor.getIndex();
				this.loadPanel();
				this.selectEntry(null, 0);
			}
			else if (GameContext.getInstance().mainList.isSelected())
			{
				GameContext.getInstance().mainList.previous();
				this.selectEntry(
						this.mode != -35 && this.mode != -72 ? GameContext.getInstance().itemTable
								: GameContext.getInstance().equipTable,
						GameContext.getInstance().mainList.getSelectedItem());
			}
			else if (this.frame.isActive())
			{
				this.frame.previous();
				this.selectEntry(GameContext.getInstance().tabTable, this.frame.getIndex());
			}
			break;
		case 42:
			this.cursor.moveUp();
			this.busy = this.cursor.getIndex();
			GameContext.getInstance().lastCategory = this.busy;
			this.scrollOffset = 0;
			this.resetState2();
			this.cursorIndex = 0; // the new channel's log from its first row
			this.active2 = true;
			this.updateItemCount();
			break;
		case 58:
			if (this.itemType != 0)
				break;

			if (this.mode2 == 1)
				this.moveColumn((byte) 3);
			else
			{
				// flagQ steps down but is clamped at 0. A negative flagQ is left as it is and
				// shown unchanged.
				if (this.flagQ >= 0)
				{
					this.flagQ--;
					if (this.flagQ < 0)
						this.flagQ = 0;
				}
				this.selectEntry(GameContext.getInstance().flagTable, this.flagQ);
			}
			break;
		case 60:
			this.setCommand(1, 0, 2);
			// rows 1, 6 and 8 go under the names below here; they are handed back after the step
			styleIndex = anim; anim = cursorPos; stepValue = actionIndex;
			// step the option of the selected category backwards, wrapping around
			switch (this.categoryIndex)
			{
			case 0:
				if (this.animB > 0)
					this.animB--;
				else
					this.animB = (byte) (TextLabels.gradeNames.length - 1);
				break;
			case 1:
				if (this.anim > 0)
					this.anim--;
				else
					this.anim = (byte) (TextLabels.switchOptions.length - 1);
				break;
			case 2:
				if (this.bodyIndex > 0)
					this.bodyIndex--;
				else
					this.bodyIndex = (byte) (TextLabels.switchOptions.length - 1);
				break;
			case 3:
				if (this.hoverIndex > 0)
					this.hoverIndex--;
				else
					this.hoverIndex = (byte) (TextLabels.switchOptions.length - 1);
				break;
			case 4:
				if (this.animA > 0)
					this.animA--;
				else
					this.animA = (byte) (TextLabels.switchOptions.length - 1);
				break;
			case 5:
				if (this.amuletIndex > 0)
					this.amuletIndex--;
				else
					this.amuletIndex = (byte) (TextLabels.roleAttributeNames.length - 1);
				break;
			case 6:
				if (this.styleIndex > 0)
					this.styleIndex--;
				else
					this.styleIndex = (byte) (TextLabels.switchOptions.length - 1);
				break;
			case 7:
				if (this.evaluationMode > 0)
					this.evaluationMode--;
				else
					this.evaluationMode = (byte) (TextLabels.switchOptions.length - 1);
				break;
			case 8:
				if (this.stepValue > 2)
					this.stepValue -= 2;
				else
					this.stepValue = 2;
				break;
			case 9:
				if (this.columnIndex > 0)
					this.columnIndex--;
				else
					this.columnIndex = (byte) (TextLabels.switchOptions.length - 1);
				break;
			default:
				break;
			}
			cursorPos = anim; anim = styleIndex; actionIndex = stepValue;
			this.refreshSlotCounts();
			break;
		case 61:
			if (!this.dirty)
			{
				this.cursor.hovered = true;
				this.cursor.moveUp();
				// The mode is reapplied only when the cursor index differs from busy, so staying
				// on the same entry skips the reload.
				if (this.busy != this.cursor.getIndex())
				{
					this.busy = this.cursor.getIndex();
					this.reloadTab();
				}
			}
			break;
		case 63:
			this.cursor.moveUp();
			this.openTaskList();
			break;
		case 64:
			this.cursor.moveUp();
			break;
		case 65:
			this.moveColumn((byte) 3);
			break;
		default:
			break;
		}
	}

	/**
	 * Applies the logic associated with the currently highlighted sidebar entry.
	 */
	private void applyTabSelection()
	{
		switch (this.activePanel)
		{
		case 0:
			GameContext.getInstance().soundMode = 0;
			MessageManager.play(GameContext.getInstance().currentSound, GameContext.getInstance().soundMode);
			break;
		case 1:
			GameContext.getInstance().soundMode = 3;
			MessageManager.play(GameContext.getInstance().currentSound, GameContext.getInstance().soundMode);
			break;
		case 2:
			GameContext.getInstance().soundMode = 2;
			MessageManager.play(GameContext.getInstance().currentSound, GameContext.getInstance().soundMode);
			break;
		case 3:
			getInstance().loadEntry();
			MessageManager.playEffect((byte) 10, 0);
			break;
		case 4:
			GameContext.getInstance().soundMode = 1;
			MessageManager.play(GameContext.getInstance().currentSound, GameContext.getInstance().soundMode);
			break;
		default:
			break;
		}
	}

   /**
    * Routes one key event by the current mode. Each case only moves the cursor, closes whichever
    * popup is open, or applies the chosen entries.
    */
   private void moveRight() {
      switch(this.mode) {
      case -127:
         // While text is scrolling, the page only advances up to pageCount. Otherwise at most one
         // box is closed per call, the shop box before the status box.
         if (TextRenderer.showArrows) {
            if (TextRenderer.pageIndex + 1 <= TextRenderer.pageCount) {
               ++TextRenderer.pageIndex;
            }
         } else if (GameContext.getInstance().shopBox != null && GameContext.getInstance().shopBox.isActive()) {
            GameContext.getInstance().shopBox.close();
         } else if (GameContext.getInstance().statusBox != null && GameContext.getInstance().statusBox.isActive()) {
            GameContext.getInstance().statusBox.close();
         }
         break;
      case -113:
         // busy stops at the last of the barCount categories. The list is reset before it is
         // filtered again, so the old rows do not carry over to the new category.
         if (this.busy < this.barCount - 1) {
            ++this.busy;
            this.resetList();
            this.filterByCategory();
         }
         break;
      case -81:
         if (this.cursor.hovered) {
            this.cursor.selectNext();
            this.rebuildSlots();
         } else if (this.actionList.isActive()) {
            this.actionList.close();
         }
         break;
      case -72:
      case -35:
         this.handleKeyPress((byte)4);
         break;
      case -70:
         this.moveColumn((byte)4);
         break;
      case -48:
         this.resetState2();
         this.cursor.selectNext();
         break;
      case -43:
         if (this.cursor.hovered) {
            this.cursor.selectNext();
         }

         if (GameContext.getInstance().infoBox.isActive()) {
            GameContext.getInstance().infoBox.close();
         }

         if (GameContext.getInstance().listPanel.isActive()) {
            GameContext.getInstance().listPanel.close();
         }

         this.hideOverlays();
         this.updateMode(); // the grid under the cursor picks 存入 or 取出, as the other keys do
         this.selectItem(GameConfig2.shopMode);
         break;
      case -39:
         if (GameContext.getInstance().hintPanel.hovered) {
            GameContext.getInstance().hintPanel.selectNext();
         }

         if (this.cursor.hovered) {
            this.cursor.selectNext();
         }

         if (GameContext.getInstance().infoBox.isActive()) {
            GameContext.getInstance().infoBox.close();
            this.selectTab((byte)2);
         }

         if (GameContext.getInstance().listPanel.isActive()) {
            GameContext.getInstance().listPanel.close();
            this.selectTab((byte)3);
         }
         break;
      case -33:
      case -32:
      case -31:
         this.cursor.selectNext();
         this.onTabChanged();
         break;
      case -11:
         byte selected;
         byte chosen;
         // Leaving the hovered cursor clears the entries. The saved list index is restored only
         // when it is positive, because zero means nothing was stored for that choice.
         if (this.cursor.hovered) {
            this.cursor.selectNext();
            this.selectEntry((Hashtable)null, 0);
            chosen = this.cursor.getSelected();
            if (GameContext.savedSelections[chosen] > 0) {
               GameContext.getInstance().listPanel.setIndex(GameContext.savedSelections[chosen]);
            }

            refreshProperties(chosen);
         } else if (GameContext.getInstance().listPanel.isActive()) {
            GameContext.getInstance().listPanel.close();
            // Entries are looked up by the cursor choice boxed as an Integer. The same table and
            // selection are then handed to the shared instance's selectEntry.
            this.selectEntry((Hashtable)GameContext.getInstance().entriesById.get(new Integer(this.cursor.getSelected())), GameContext.getInstance().listPanel.getSelection());
            getInstance().selectEntry((Hashtable)GameContext.getInstance().entriesById.get(new Integer(this.cursor.getSelected())), GameContext.getInstance().listPanel.getSelection());
         }
         break;
      case -7:
         this.cursor.selectNext();
         this.busy = this.cursor.getSelected();
         this.prepareTab();
         getInstance().refreshPage();
         break;
      case -6:
         this.frame.dismiss();
         break;
      case -5:
         this.moveSelection(4);
         break;
      case 9:
         // In mode2 1, activePanel is capped at 4 and focus is switched off before the tab is
         // applied. In mode2 0, direction stops at 5.
         if (this.mode2 == 1) {
            ++this.activePanel;
            this.enabled = false;
            if (this.activePanel > 4) {
               this.activePanel = 4;
            }

            this.applyTabSelection();
         } else if (this.mode2 == 0) {
            if (this.direction < 5) {
               ++this.direction;
            }
         } else if (this.mode2 == 2) {
            this.moveColumn((byte)4);
         }
         break;
      case 10:
      case 33:
         // Only itemType 0 reacts to this key. The return also skips the break.
         if (this.itemType != 0) {
            return;
         }

         if (this.cursor.hovered) {
            this.cursor.selectNext();
            selected = this.cursor.getSelected();
            // The selection is cleared and the entries are reset only when the panel actually
            // changed, so a repeated choice keeps the current state.
            if (this.activePanel != selected) {
               this.activePanel = selected;
               this.loadPanel();
               this.selectEntry((Hashtable)null, 0);
            }
         } else if (GameContext.getInstance().listPanel.isActive()) {
            GameContext.getInstance().listPanel.close();
            // Modes -35 and -72 read secondaryEntries, and every other mode reads primaryEntries.
            this.selectEntry(this.mode != -35 && this.mode != -72 ? GameContext.getInstance().itemTable : GameContext.getInstance().equipTable, GameContext.getInstance().listPanel.getSelection());
         } else if (this.frame.isShowing()) {
            this.frame.dismiss();
            this.selectEntry(GameContext.getInstance().tabTable, this.frame.getChoice());
         }
         break;
      case 11:
         this.infoPanel.close();
         this.infoPanel.refresh();
         break;
      case 21:
      case 22:
      case 36:
      case 37:
      case 38:
         if (this.cursor.hovered) {
            selected = this.cursor.getSelected();
            this.cursor.selectNext();
            chosen = this.cursor.getSelected();
            if (selected != chosen) {
               this.activePanel = chosen;
               this.loadPanel();
               this.selectEntry((Hashtable)null, 0);
            }
         } else if (GameContext.getInstance().listPanel.isActive()) {
            GameContext.getInstance().listPanel.close();
            this.selectEntry(this.mode != -35 && this.mode != -72 ? GameContext.getInstance().itemTable : GameContext.getInstance().equipTable, GameContext.getInstance().listPanel.getSelection());
         } else if (this.frame.isShowing()) {
            this.frame.dismiss();
            this.selectEntry(GameContext.getInstance().tabTable, this.frame.getChoice());
         }
         break;
      case 31:
         if (this.cursor.hovered) {
            selected = this.cursor.getSelected();
            this.cursor.selectNext();
            // A change to choice 3 neither removes a pending entry nor leaves the screen. The
            // removeElementAt call is guarded so that an index past the end of the list is
            // skipped.
            if ((chosen = this.cursor.getSelected()) != selected && chosen != 3) {
               if (GameContext.getInstance().pendingList != null && GameContext.getInstance().pendingList.size() > selected) {
                  GameContext.getInstance().pendingList.removeElementAt(selected);
               }

               this.leaveScreen(chosen);
            }
         } else {
            GameContext.getInstance().listPanel.close();
         }

         this.selectEntry(GameContext.getInstance().primaryEntries, GameContext.getInstance().listPanel.getSelection());
         // tabIndex2 is capped at 4. Each step below 4 drops the last pending entry, and the step
         // that reaches 4 keeps it.
         if (this.hintMode == 0) {
            if (this.tabIndex2 < 4) {
               ++this.tabIndex2;
               if (this.tabIndex2 != 4) {
                  GameContext.getInstance().pendingList.removeElementAt(GameContext.getInstance().pendingList.size() - 1);
               }

               this.leaveScreen(this.tabIndex2);
            }
         } else {
            GameContext.getInstance().listPanel.close();
         }

         this.selectEntry(GameContext.getInstance().itemTable, GameContext.getInstance().listPanel.getSelection()); // the bag item under the cursor, as the other keys show it
         break;
      case 35:
         this.resetState2();
         this.cursor.selectNext();
         break;
      case 39:
         if (this.cursor.hovered && !this.locked) {
            this.cursor.selectNext();
            this.activePanel = (byte)this.cursor.getSelected();
            this.loadPanel();
            this.selectEntry((Hashtable)null, 0);
         } else if (GameContext.getInstance().listPanel.isActive()) {
            GameContext.getInstance().listPanel.close();
            this.selectEntry(this.mode != -35 && this.mode != -72 ? GameContext.getInstance().primaryEntries : GameContext.getInstance().secondaryEntries, GameContext.getInstance().listPanel.getSelection());
         } else if (this.frame.isShowing()) {
            this.frame.dismiss();
            this.selectEntry(GameContext.getInstance().frameEntries, this.frame.getChoice());
         }
         break;
      case 42:
         this.cursor.selectNext();
         this.busy = this.cursor.getSelected();
         GameContext.getInstance().selectedTab = this.busy;
         this.scrollOffset = 0;
         this.resetState2();
         this.cursorIndex = 0; // the new channel's log from its first row
         this.closing3 = true;
         this.updateItemCount();
         break;
      case 58:
         if (this.itemType != 0) {
            return;
         }

         if (this.mode2 == 1) {
            this.moveColumn((byte)4);
         } else if (this.mode2 == 0) {
            // flagQ stays within 0..3 before it picks a dialog option.
            if (this.flagQ <= 3) {
               ++this.flagQ;
               if (this.flagQ > 3) {
                  this.flagQ = 3;
               }
            }

            this.selectEntry(GameContext.getInstance().optionTable, this.flagQ);
         }
         break;
      case 60:
         // Categories 2 to 4 step backwards and wrap to the last option. Category 8 steps by 2 and
         // stops at 6 without wrapping. Category 0 walks primaryOptions, category 5 walks
         // extendedOptions, and the rest walk commonOptions.
         this.setCommand(1, 0, 2);
         // step the option of the current category, wrapping around its list
         switch(this.categoryIndex) {
         case 0:
            ++this.animB;
            if (this.animB > TextLabels.primaryOptions.length - 1) {
               this.animB = 0;
            }
            break;
         case 1:
            ++this.cursorPos;
            if (this.cursorPos > TextLabels.commonOptions.length - 1) {
               this.cursorPos = 0;
            }
            break;
         case 2:
            if (this.bodyIndex > 0) {
               --this.bodyIndex;
            } else {
               this.bodyIndex = (byte)(TextLabels.commonOptions.length - 1);
            }
            break;
         case 3:
            if (this.hoverIndex > 0) {
               --this.hoverIndex;
            } else {
               this.hoverIndex = (byte)(TextLabels.commonOptions.length - 1);
            }
            break;
         case 4:
            if (this.animA > 0) {
               --this.animA;
            } else {
               this.animA = (byte)(TextLabels.commonOptions.length - 1);
            }
            break;
         case 5:
            ++this.amuletIndex;
            if (this.amuletIndex > TextLabels.extendedOptions.length - 1) {
               this.amuletIndex = 0;
            }
            break;
         case 6:
            ++this.anim;
            if (this.anim > TextLabels.commonOptions.length - 1) {
               this.anim = 0;
            }
            break;
         case 7:
            ++this.evaluationMode;
            if (this.evaluationMode > TextLabels.commonOptions.length - 1) {
               this.evaluationMode = 0;
            }
            break;
         case 8:
            this.actionIndex = (byte)(this.actionIndex + 2);
            if (this.actionIndex > 6) {
               this.actionIndex = 6;
            }
            break;
         case 9:
            ++this.columnIndex;
            if (this.columnIndex > TextLabels.commonOptions.length - 1) {
               this.columnIndex = 0;
            }
            break;
         default:
            break;
         }

         // The stored slot values are rebuilt after every change so that byteBuffer matches the
         // indices.
         this.refreshSlotCounts();
         break;
      case 61:
         // Nothing happens while the screen is dirty. The tab is reloaded only when the choice
         // differs from busy.
         if (!this.dirty) {
            this.cursor.hovered = true;
            this.cursor.selectNext();
            if (this.busy != this.cursor.getSelected()) {
               this.busy = this.cursor.getSelected();
               this.reloadTab();
            }
         }
         break;
      case 63:
         this.cursor.selectNext();
         this.openTaskList();
         break;
      case 64:
         this.cursor.selectNext();
         break;
      case 65:
         this.moveColumn((byte)4);
      }

   }

   /**
    * Left turn, mapped from facing to spacing: 1 to 4, 2 to 3, 3 to 1, 4 to 2. Any other facing
    * keeps the previous spacing and still applies it.
    */
   public final void updateFocusLeft() {
      switch(this.mode) {
      case 10:
      case 36:
      case 37:
      case 38:
      case 39:
         if (GameContext.getInstance().choice != null) {
            switch(GameContext.getInstance().choice.direction) {
            case 1:
               HotbarPanel.spacing = 4;
               break;
            case 2:
               HotbarPanel.spacing = 3;
               break;
            case 3:
               HotbarPanel.spacing = 1;
               break;
            case 4:
               HotbarPanel.spacing = 2;
               break;
            default:
               break;
            }

            GameContext.getInstance().choice.setAnimation((byte)0, (byte)HotbarPanel.spacing, (byte)1);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Right turn, mapped from facing to spacing: 1 to 3, 2 to 4, 3 to 2, 4 to 1. Any other facing
    * keeps the previous spacing.
    */
   public final void updateFocusRight() {
      switch(this.mode) {
      case 10:
      case 36:
      case 37:
      case 38:
      case 39:
         if (GameContext.getInstance().choice != null && GameContext.getInstance().choice != null) {
            switch(GameContext.getInstance().choice.direction) {
            case 1:
               HotbarPanel.spacing = 3;
               break;
            case 2:
               HotbarPanel.spacing = 4;
               break;
            case 3:
               HotbarPanel.spacing = 2;
               break;
            case 4:
               HotbarPanel.spacing = 1;
               break;
            default:
               break;
            }

            GameContext.getInstance().choice.setAnimation((byte)0, (byte)HotbarPanel.spacing, (byte)1);
         }
         break;
      default:
         break;
      }
   }

   // stores the chosen option of each category, one-based
   private void refreshSlotCounts() {
      // The buffer order does not follow categoryIndex. Slot 0 holds category 1, slot 6 holds
      // category 0, and slot 4 holds category 6.
      this.byteBuffer[0] = (byte)(this.cursorPos + 1);
      this.byteBuffer[1] = (byte)(this.bodyIndex + 1);
      this.byteBuffer[2] = (byte)(this.hoverIndex + 1);
      this.byteBuffer[3] = (byte)(this.animA + 1);
      this.byteBuffer[4] = (byte)(this.anim + 1);
      this.byteBuffer[5] = (byte)(this.evaluationMode + 1);
      this.byteBuffer[6] = (byte)(this.animB + 1);
      this.byteBuffer[7] = (byte)(this.amuletIndex + 1);
      this.byteBuffer[8] = (byte)(this.actionIndex + 1);
      this.byteBuffer[9] = (byte)(this.columnIndex + 1);
   }

   /**
    * gridGap of 1 or less wins first and gives tier 1. Then gridH of 1 or less gives 2. For
    * example, gridGap 3 with gridH 2 gives 4, and gridGap 3 with gridH 3 gives 3.
    */
   private static byte computeLevelTier() {
      byte tier;
      if (GameContext.getInstance().gridGap <= 1) {
         tier = 1;
      } else if (GameContext.getInstance().gridH <= 1) {
         tier = 2;
      } else if (GameContext.getInstance().gridH < GameContext.getInstance().gridGap) {
         tier = 4;
      } else {
         tier = 3;
      }

      return tier;
   }

   private void layoutListView() {
      this.resetState2();
      // Screens shorter than 290 pixels switch to the compact layout, which puts a side text list
      // beside the banner.
      if (GameConfig2.screenHeight < 290) {
         this.paused = true;
      }

      this.buildInfoText(0);
      int boxTopY = this.cursor.contentHeight;
      int availableHeight = GameConfig2.screenHeight - boxTopY - 31;
      // boxTopY cancels out, so this is sideInset + 112. With sideInset 4 it is 116.
      int headerHeight = boxTopY + GameConfig2.sideInset + 110 + 2 - boxTopY;
      // Example with screenHeight 320, contentHeight 40, sideInset 4 and lineHeight 20:
      // availableHeight 249, typeRowY 249-116-8 = 125, which gives (125-4)/20 = 6 rows.
      int typeRowY = availableHeight - headerHeight - 6 - 2;
      int rows;
      if (this.paused) {
         rows = (GameConfig2.screenHeight - boxTopY - 31 - GameConfig2.lineHeight) / GameConfig2.lineHeight;
      } else {
         rows = (typeRowY - 4) / GameConfig2.lineHeight;
      }

      this.visibleRows = (byte)rows;
      this.itemCount2 = (short)this.wrappedLines.length;
      this.bannerX = 16;
      this.bannerY = (short)(this.cursor.contentHeight + 8);
      this.bannerWidth = (short)((GameConfig2.screenWidth >> 1) - GameConfig2.sideInset - this.bannerX - 4);
      // The banner is at least 113 pixels tall. Once the caption height reaches 105, the banner is
      // that height plus 8.
      this.bannerHeight = (short)(105 > MenuPanel.getInstance().totalHeight ? 113 : MenuPanel.getInstance().totalHeight + 8);
      MenuPanel.getInstance().setLabels(GameUiConfig.captionStyle, this.captionLines, this.bannerX + this.bannerWidth + 2, this.bannerY + 2);
      // The values are recomputed from contentHeight after the captions are laid out. This is the
      // state the text list below is sized from.
      boxTopY = this.cursor.contentHeight;
      availableHeight = GameConfig2.screenHeight - boxTopY - 31;
      headerHeight = boxTopY + GameConfig2.sideInset + 110 + 2 - boxTopY;
      typeRowY = availableHeight - headerHeight - 6 - 2;
      int textBoxY = this.bannerY + this.bannerHeight;
      if (this.paused) {
         // In the compact layout, the text list sits right of the banner and is visibleRows lines
         // tall.
         this.actionPopup = new ScrollableTextList(this.titleText, this.bannerX + this.bannerWidth, this.bannerY, GameConfig2.screenWidth - this.bannerX - this.bannerWidth - 10, this.visibleRows * GameConfig2.lineHeight, 8142636, (byte)0);
      } else {
         CellRect selectedCell = this.layout.cellAt(2, 1);
         int selectedX = selectedCell.x;
         selectedCell = this.layout.cellAt(2, 1);
         int cellWidth = selectedCell.width;
         this.actionPopup = new ScrollableTextList(this.titleText, selectedX + 12 + 2, textBoxY + 2, cellWidth - 24, typeRowY, 8142636, (byte)0);
      }

   }

   private void buildEntries() {
      GameContext.getInstance().menuItems = new Vector();
      // Column 0 supplies the name and column 1 the description. The index comes from column 1 of
      // the values table. The count is stored as a byte.
      if (GameConfig.instance.itemNamesA != null && !GameConfig.instance.itemNamesA.equals("") && GameConfig.instance.itemValuesA != null) {
         this.customCount = (byte)GameConfig.instance.itemNamesA.length;

         for(int entry = 0; entry < this.customCount; ++entry) {
            ItemData item = new ItemData();
            item.name = GameConfig.instance.itemNamesA[entry][0];
            item.description = GameConfig.instance.itemNamesA[entry][1];
            item.index = GameConfig.instance.itemValuesA[entry][1];
            item.type = 1;
            GameContext.getInstance().menuItems.addElement(item);
         }
      }

      if (GameConfig.instance.itemNamesB != null && !GameConfig.instance.itemNamesB.equals("") && GameConfig.instance.itemValuesB != null) {
         this.extraCount = (byte)GameConfig.instance.itemNamesB.length;

         for(int entry = 0; entry < this.extraCount; ++entry) {
            ItemData item = new ItemData();
            item.name = GameConfig.instance.itemNamesB[entry][0];
            item.description = GameConfig.instance.itemNamesB[entry][1];
            item.index = GameConfig.instance.itemValuesB[entry][1];
            item.type = 2;
            GameContext.getInstance().menuItems.addElement(item);
         }
      }

      // The experience entry is added only for a positive menuIndex. Type 1, 2 or 3 records which
      // source each item came from.
      if (GameContext.getInstance().menuIndex > 0) {
         ItemData item = new ItemData();
         item.name = GameContext.getInstance().expText;
         item.description = new StringBuffer(String.valueOf(GameContext.getInstance().expText)).append(GameContext.getInstance().menuIndex).toString();
         item.index = GameContext.getInstance().menuIndex;
         item.type = 3;
         GameContext.getInstance().menuItems.addElement(item);
      }

   }

   private void drawAttributes(Graphics graphics) {
      GameMain.drawTitled(graphics, "\u4eba\u7269\u5c5e\u6027");
      // Painting re-reads busy from the cursor, so the page drawn always follows the current
      // cursor choice.
      this.busy = this.cursor.getSelected();
      CellRect selectedCell = this.layout.cellAt(2, 1);
      int textAreaX = selectedCell.x + 12;
      selectedCell = this.layout.cellAt(2, 1);
      int textAreaWidth = selectedCell.width - 24;
      this.scrollOffset2 = 0;
      if (this.busy == 0) {
         selectedCell = this.layout.cellAt(2, 1);
         int boxTopX = selectedCell.x;
         int boxTopY = this.cursor.contentHeight;
         selectedCell = this.layout.cellAt(2, 1);
         int boxWidth = selectedCell.width;
         int boxHeight = GameConfig2.screenHeight - this.cursor.contentHeight - 31;
         MenuPanel.getInstance().drawFramedBox(boxTopX, boxTopY, boxWidth, boxHeight, new int[]{8142636, 14995858, 16314576});
         Draw.fillBox(this.bannerX, this.bannerY, this.bannerWidth, this.bannerHeight, new int[]{11301955, 14995858}, true);
         if (GameConfig.instance.showPortrait) {
            GameContext.getInstance().choice.drawAt(graphics, this.bannerX + (this.bannerWidth >> 1), this.bannerY + ((this.bannerHeight >> 1) + (this.bannerHeight >> 2)));
         }

         if (this.paused) {
            // Rows alternate between two fill colours, starting at row 0, to match the compact
            // text list.
            for(int row = 0; row < this.visibleRows; ++row) {
               int rowColor = row % 2 == 0 ? 16314576 : 15195580;
               Draw.fillBox(this.bannerX + this.bannerWidth, this.bannerY + row * GameConfig2.lineHeight, GameConfig2.screenWidth - this.bannerX - this.bannerWidth - 10, GameConfig2.lineHeight, new int[]{rowColor}, true);
            }

            this.actionPopup.paint(graphics);
         } else {
            MenuPanel.getInstance().drawRows();
            Draw.fillBox(textAreaX, this.bannerY + this.bannerHeight, textAreaWidth, GameConfig2.screenHeight - this.cursor.contentHeight - 31 - (this.cursor.contentHeight + GameConfig2.sideInset + 110 + 2 - this.cursor.contentHeight) - 6 - 2, new int[]{12026667, 14995858, 14995858, 16642234}, true);
            this.actionPopup.paint(graphics);
         }
      } else if (this.busy == 1) {
         int boxTopY = this.cursor.contentHeight + 6 - 2;
         selectedCell = this.layout.cellAt(2, 1);
         int boxWidth = selectedCell.width - 24;
         selectedCell = this.layout.cellAt(2, 1);
         int frameX = selectedCell.x;
         int frameY = this.cursor.contentHeight;
         selectedCell = this.layout.cellAt(2, 1);
         int frameWidth = selectedCell.width;
         int frameHeight = GameConfig2.screenHeight - this.cursor.contentHeight - 31;
         MenuPanel.getInstance().drawFramedBox(frameX, frameY, frameWidth, frameHeight, new int[]{8142636, 14995858, 16314576});
         // The rows are clipped to the text area, then the clip is reset to the full screen before
         // the popup paints.
         Draw.setClip(textAreaX, boxTopY, boxWidth, GameConfig2.screenHeight - this.cursor.contentHeight - 31 - 2);

         for(int row = 0; row < this.visibleRows; ++row) {
            int rowColor = row % 2 == 0 ? 16314576 : 15195580;
            Draw.fillBox(textAreaX, boxTopY + row * GameConfig2.lineHeight, boxWidth, GameConfig2.lineHeight, new int[]{rowColor}, true);
         }

         Draw.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
         this.actionPopup.paint(graphics);
      } else if (this.busy == 2) {
         this.actionPopup.paint(graphics);
      } else if (this.busy == 3) {
         int entryY = this.cursor.contentHeight + GameConfig2.lineHeight + 4;
         if (GameContext.getInstance().menuItems != null && !GameContext.getInstance().menuItems.isEmpty()) {
            Draw.fillBox(6, this.cursor.contentHeight + 1, GameConfig2.screenWidth - 12, GameConfig2.lineHeight + 4, new int[]{15195580}, true);
            Draw.drawText("\u540d\u79f0", 12, this.cursor.contentHeight + 3, 0, 20);
            // Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT, so the second header is right-aligned to
            // the inner edge of the bar.
            Draw.drawText("\u6301\u7eed\u65f6\u95f4", 6 + (GameConfig2.screenWidth - 12) - 6, this.cursor.contentHeight + 3, 0, 24);
            this.listViewRenderer(graphics, this.mode, GameContext.getInstance().menuItems, (short)12, (short)entryY, this.cursorIndex, this.scrollOffset2, this.visibleRows);
         }
      }

   }

   public final void setItems(Vector items, int selectedIndex) {
      this.resetState2();
      this.itemCount2 = 0;
      if (items != null) {
         this.itemCount2 = (short)items.size();
      }

      // Here the list top is a fixed 38 pixels, not contentHeight. With screenHeight 320 and
      // lineHeight 20: listHeight 62 and (320-62-31)/20 = 11 rows.
      this.listHeight = 38 + GameConfig2.lineHeight + 4;
      this.visibleRows = (byte)((GameConfig2.screenHeight - this.listHeight - 31) / GameConfig2.lineHeight);
   }

   public final void refreshPage() {
      if (this.busy == 0) {
         this.layoutListView();
      } else if (this.busy == 1) {
         this.resetState2();
         this.buildInfoText(1);
         // The info page uses the whole height below the cursor, minus the 31-pixel bottom bar.
         this.visibleRows = (byte)((GameConfig2.screenHeight - this.cursor.contentHeight - 31) / GameConfig2.lineHeight);
         this.itemCount2 = (short)this.wrappedLines.length;
         CellRect selectedCell = this.layout.cellAt(2, 1);
         int textAreaX = selectedCell.x + 12;
         int panelY = this.cursor.contentHeight + 6 - 2;
         selectedCell = this.layout.cellAt(2, 1);
         int textAreaWidth = selectedCell.width - 24;
         int panelHeight = GameConfig2.screenHeight - this.cursor.contentHeight - 31;
         this.actionPopup = new ScrollableTextList(this.titleText, textAreaX, panelY, textAreaWidth, panelHeight, 8142636, (byte)0);
         this.setCommand(1, 100, 2);
      } else if (this.busy == 2) {
         this.buildInfoText(3);
         CellRect selectedCell = this.layout.cellAt(2, 1);
         int textAreaX = selectedCell.x + 12;
         int panelY = this.cursor.contentHeight + 6 - 2;
         selectedCell = this.layout.cellAt(2, 1);
         int textAreaWidth = selectedCell.width - 24;
         int panelHeight = GameConfig2.screenHeight - this.cursor.contentHeight - 31;
         this.actionPopup = new ScrollableTextList(this.titleText, textAreaX, panelY, textAreaWidth, panelHeight, 8142636, (byte)0);
      } else if (this.busy == 3) {
         this.resetState2();
         this.itemCount2 = 0;
         this.buildEntries();
         if (GameContext.getInstance().menuItems != null && !GameContext.getInstance().menuItems.isEmpty()) {
            // The count is narrowed to a byte before it is stored in the short.
            this.itemCount2 = (byte)GameContext.getInstance().menuItems.size();
         }

         this.listHeight = this.cursor.contentHeight + GameConfig2.lineHeight + 4;
         this.visibleRows = (byte)((GameConfig2.screenHeight - this.listHeight - 31) / GameConfig2.lineHeight);
         // The command is set only when there is at least one entry to show.
         if (this.itemCount2 > 0) {
            this.setCommand(1, 7, 2);
         }
      }

   }

   private void layoutButtons() {
      this.boxWidth2 = 60;
      this.cellHeight = 23;
      // The value 90 replaces the 60 above and is the one used from here on.
      this.boxWidth2 = 90;
      // Example with lineHeight 20 and screenHeight 320: 40 + 90 + 31 = 161, so boxY2 is 159.
      this.boxY2 = (short)(GameConfig2.screenHeight - ((GameConfig2.lineHeight << 1) + this.boxWidth2 + 31));
      this.cellW = (short)((GameConfig2.screenWidth - 46) / 2);
      // With boxWidth2 at 90 this is lineHeight + 3 + 18. cellY adds a further 3.
      this.cellH = (short)(GameConfig2.lineHeight + 3 + (this.boxWidth2 - 54) / 2);
      this.cellX = (short)((GameConfig2.screenWidth - 36) / 2 - 50);
      this.cellY = (short)(GameConfig2.lineHeight + 3 + (this.boxWidth2 - 84) / 2);
      this.setPosition((short)((GameConfig2.lineHeight << 1) + 3 + this.boxWidth2 + 36), this.boxY2);
   }

    /**
     * 根据选中的分类打开对应的物品列表。
     */
    private void loadPanel() {
        // Each tab opens its own page (36 to 39) under the tab's name. Every panel except 0 also
        // resets selectedIndex to -1 first.
        switch (this.activePanel) {
            case 0: {
                // 装备
                GameMain.getInstance().setInMenu(true);
                MessageManager.requestEquipment((byte)1, (byte)0, 0);
                this.runCommand((byte)10, CharacterScreen.categoryNames[0]);
                break;
            }
            case 1: {
                // 药水
                GameContext.getInstance().selectedIndex = -1;
                GameMain.getInstance().setInMenu(true);
                MessageManager.requestTreasures((byte)1, (byte)0, 0);
                this.runCommand((byte)36, CharacterScreen.categoryNames[1]);
                break;
            }
            case 2: {
                // 材料
                GameContext.getInstance().selectedIndex = -1;
                GameMain.getInstance().setInMenu(true);
                MessageManager.requestQuestItems((byte)1, (byte)0, 0);
                this.runCommand((byte)37, CharacterScreen.categoryNames[2]);
                break;
            }
            case 3: {
                // 任务
                GameContext.getInstance().selectedIndex = -1;
                GameMain.getInstance().setInMenu(true);
                MessageManager.requestPotions((byte)1, (byte)0, 0);
                this.runCommand((byte)38, CharacterScreen.categoryNames[3]);
                break;
            }
            case 4: {
                // 特殊物品
                GameContext.getInstance().selectedIndex = -1;
                GameMain.getInstance().setInMenu(true);
                MessageManager.requestSpecialItems((byte)1, (byte)0, 0, -1, (byte)0);
                this.runCommand((byte)39, "特殊物品");
                break;
            }
            default:
                break;
        }
    }

    /**
     * 根据表中是否有该键设置命令参数。
     */
    public final void markEntry(Hashtable table, int key) {
        // Hashtable keys are objects, so the int is boxed before the lookup. The codes are: key
        // present with locked set on panel 4 gives 0, key present otherwise gives 4, and a null
        // table or missing key gives 100.
        if (table != null && table.get(new Integer(key)) != null) {
            if (this.locked && this.activePanel == 4) {
                this.setCommand(1, 0, 2);
            } else {
                this.setCommand(1, 4, 2);
            }
        } else {
            this.setCommand(1, 100, 2);
        }
    }

    /**
     * 画装备界面的四个格子
     */
    private void drawSlots(Graphics graphics, byte focusState, byte selectedSlot) {
        for(byte slot = 0; slot < 4; ++slot) {
            //画格子边框
            int x = this.listX * (slot + 1) + slot * 19 + slot * 9;
            int y = this.cursorRow + 2 + this.lineLimit;
            int left = x;
            Graphics target = graphics;
            graphics.setColor(9986604);
            target.drawLine(left + 1, y, left + 18, y);
            target.drawLine(left + 1, y + 19, left + 18, y + 19);
            target.drawLine(left, y + 1, left, y + 18);
            target.drawLine(left + 19, y + 1, left + 19, y + 18);
            target.setColor(6298376);
            target.drawRect(left + 1, y + 1, 17, 17);
            //该位置有装备时画出图标
            if (GameContext.getInstance().equippedItems != null && GameContext.getInstance().equippedItems.containsKey(new Integer(slot))) {
                SaveData item = (SaveData)GameContext.getInstance().equippedItems.get(new Integer(slot));
                Image image = GameScreen.findImage((int)item.iconId);
                Draw.drawImage(image, this.listX * (slot + 1) + slot * 19 + slot * 9 + 2, this.cursorRow + 4 + this.lineLimit, 20);
            }
        }

        // selectedSlot 4 means no slot is selected. The frame shows only when focusState is 0.
        if (selectedSlot != 4 && focusState == 0) {
            MenuPanel.getInstance().drawCornerFrames(graphics, 0 + this.listX * (selectedSlot + 1) + selectedSlot * 22 + selectedSlot * 9 + 1, this.cursorRow + 1 + this.lineLimit, 22, 22);
        }

    }

    /**
     * 列表为空时清除它并返回 false
     */
    public final boolean clearIfEmpty() {
        // itemList must not be null here. It is set to null when empty, so later code sees that no
        // list is open.
        if (GameContext.getInstance().itemList.isEmpty()) {
            this.itemCount2 = 0;
            GameContext.getInstance().itemList = null;
            GameContext.getInstance().entries = GameContext.getInstance().listEntries = GameContext.getInstance().bagList = null; // the same rows under the pages' names
            this.setCommand(1, 100, 2);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 在屏幕底部居中画两个数，中间用分隔图隔开
     */
    private static void drawStatPair(Graphics graphics, short first, short second) {
        short half = (short)(GameConfig2.screenWidth / 2);
        // The first number ends 3 pixels left of centre, at 7 pixels per digit. For example, 250
        // starts at half - 24, and the second number starts at half + 3.
        GameScreen.drawDigits(first, half - Integer.toString(first).length() * 7 - 3, GameConfig2.screenHeight - 12);
        Draw.drawRegion(GameContext.getInstance().separatorImage, half - 4, GameConfig2.screenHeight - 12, 55, 0, 5, 8, 0, 20);
        GameScreen.drawDigits(second, half + 3, GameConfig2.screenHeight - 12);
    }

    /**
     * 画带底框的数值，x 为 -1 时水平居中
     */
    public static void drawTitleValue(Graphics graphics, int value, int x, int y, boolean digitStyle) {
        graphics.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
        int left = x;
        if (x == -1) {
            // The banner width is 7 pixels per digit plus 17. For example, 1234 gives 45, so left
            // = (screenWidth - 45) / 2.
            left = (GameConfig2.screenWidth - (Integer.toString(value).length() * 7 + 17)) / 2;
        }

        GameScreen.drawBanner(graphics, left, y);
        if (digitStyle) {
            GameScreen.drawDigits(value, left + 20, y - 2);
        } else {
            GameScreen.drawNumber(value, left + 20, y - 2);
        }

        // The clip was widened to the full screen above, so it is restored here after drawing.
        GameMain.restoreClip();
    }

    /**
     * 画居中的点数
     */
    private static void drawPointsDialog(Graphics graphics, int value, int x, int y, boolean digitStyle) {
        graphics.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
        // The x argument is not used. The value is always centred, using 7 pixels per digit plus
        // 12.
        int left = (GameConfig2.screenWidth - (Integer.toString(value).length() * 7 + 12)) / 2;
        // The label sits 25 pixels left of the number and is raised by half a line height.
        Draw.drawOutlinedString("点数", left - 25, y - (GameConfig2.lineHeight >> 1), 16711680, 16774239, 20);
        GameScreen.drawNumber(value, left + 13, y - 1);
        GameMain.restoreClip();
    }

    /**
     * 设置物品网格的位置
     */
    private void setPosition(short top, short listTop) {
        // This centres a grid of 24-pixel columns. For example, a width of 240 with 5 columns
        // gives x = 60.
        this.priceX = (short)((GameConfig2.screenWidth - GameConfig2.gridColumns * 24) / 2);
        this.priceY = top;
        GameConfig2.listTop = listTop;
    }

    /**
     * 画物品网格、选中框、数值提示框和滚动条
     */
    private void drawItemGrid(Graphics graphics, Hashtable items, short top, short height, byte column, short row, short pageRow, byte focus) {
        // Each grid cell is 24 pixels tall, so this is the number of whole rows that fit. For
        // example, a height of 100 gives 4 visible rows.
        this.columnCount = (byte)(height / 24);
        // This counts only the full rows of the bag. For example, 22 items in 5 columns gives 4
        // full rows, and the 2 leftover items are not counted here.
        this.bagPage = (byte)(GameContext.getInstance().bagItemCount / GameConfig2.gridColumns);
        byte firstSlot = (byte)(pageRow * GameConfig2.gridColumns);
        //计算要画几行
        byte rowsShown;
        // When there are more full rows than fit, only the visible rows are drawn. bagPage is
        // raised by one before it goes to the scroll bar as the row total.
        if (this.bagPage > this.columnCount) {
            rowsShown = this.columnCount;
            this.bagPage++;
        } else {
            // A partly filled last row counts as one more row. For example, 22 items in 5 columns
            // gives 4 + 1 = 5 rows.
            rowsShown = (byte)(this.bagPage + (GameContext.getInstance().bagItemCount % GameConfig2.gridColumns != 0? 1 : 0));
            if (rowsShown > this.columnCount) {
                rowsShown = this.columnCount;
                this.bagPage++;
            }
        }
        for(byte gridRow = 0; gridRow < rowsShown; ++gridRow) {
            // Stops at the last bag item, so the final row may be drawn partly filled. The item
            // index includes scrollOffset2.
            for(byte gridColumn = 0; gridColumn < GameConfig2.gridColumns && (gridRow + this.scrollOffset2) * GameConfig2.gridColumns + gridColumn < GameContext.getInstance().bagItemCount; ++gridColumn) {
                int cellX = this.priceX + gridColumn * 24;
                int cellY = this.priceY + gridRow * 24;
                //画方框
                Draw.drawBox(cellX, cellY, 22, 22, GameUiConfig.panelColors, true);
                if (items != null) {
                    // The slot key is offset by firstSlot, which comes from pageRow, so the icons
                    // follow the scrolled page.
                    byte slot = (byte)(gridRow * GameConfig2.gridColumns + gridColumn + firstSlot);
                    if (items.containsKey(new Integer(slot))) {
                        int iconX = cellX + 3;
                        int iconY = cellY + 3;
                        SaveData item = (SaveData)items.get(new Integer(slot));
                        ImageLoader.getInstance();
                        ImageLoader.drawItemIcon(graphics, item.iconId, item.count, iconX, iconY);
                    }
                }
            }
        }
        //有物品时画选中框
        if (GameContext.getInstance().bagItemCount != 0 && focus == 1 && this.enabled) {
            MenuPanel.getInstance().drawCornerFrames(graphics, this.priceX + column * 24, this.priceY + row * 24, 24, 24);
        }

        if (this.elapsed != 0) {
            // 在选中格子旁画数值提示框，放不下时移到左边或贴着右边
            int boxWidth = Integer.toString(this.elapsed).length() * 7 + 17 + 8;
            int cellRight = this.priceX + (column + 1) * 19;
            int boxX = cellRight - 8;
            int boxY = this.priceY + (row + 1) * 19 - 2;
            // If the box would pass the right margin of 12 pixels, it moves to the left of the
            // cell when there is room there. Otherwise it is pinned against the right margin.
            if (cellRight + boxWidth > GameConfig2.screenWidth - 12) {
                if (cellRight - 19 - 12 >= boxWidth) {
                    boxX = cellRight - 19 - boxWidth + 8;
                } else {
                    boxX = GameConfig2.screenWidth - 12 - boxWidth;
                }
            }

            // On the last visible row the box goes above the cell so it stays inside the grid
            // area.
            if (row == this.columnCount - 1) {
                boxY = this.priceY + (row - 1) * 19 - 1;
            }

            GameScreen.drawPanelBackground(graphics, boxX - 1, boxY + 1, boxWidth, 18);
        }

        // The current row passed to the scroll bar is the on-screen row plus the page offset.
        GameMain.getInstance().drawScrollBar(GameConfig2.screenWidth - 13 - 3, top, top + height, this.columnCount, this.bagPage, row + pageRow);
    }

    /**
     * 按默认行高画列表
     */
    private void listViewRenderer(Graphics graphics, byte listType, Vector items, short x, short y, short selected, short offset, byte rows) {
        this.drawVectorRowsH(graphics, listType, items, x, y, selected, offset, rows, GameConfig2.lineHeight);
    }

    /**
     * 按列表类型画各行
     */
    private void drawVectorRowsH(Graphics graphics, byte listType, Vector items, short x, short y, short selected, short offset, byte rows, int lineH) {
        if (items == null) return;
        if (items.isEmpty()) return;

        short start = offset;
        // infoWidth is worked out again in several cases because row drawing reads it. It is 0
        // when no scroll bar is shown.
        this.infoWidth = GameMain.getInstance().scrollBarShown ? (int)ScrollableTextList.scrollBarWidth : 0;
        // The selection bar is made narrower by the scroll bar width when the scroll bar is shown.
        MenuPanel.getInstance().drawSelectionBar(x, y + selected * lineH, TextRenderer.getListWidth() - this.infoWidth + 4, lineH);
        short textX = (short)(x + 2);
        int rowCount = rows;
        byte rowHeight = GameConfig2.lineHeight;
        // With fewer items than rows, every item is drawn starting from index 0, and rowHeight 0
        // marks this case. The cases that use rowHeight set it back to lineHeight before drawing.
        if (rows > items.size()) {
            rowCount = items.size();
            start = 0;
            rowHeight = 0;
        }

        for(short row = 0; row < rowCount; ++row) {
            switch (listType){
                case -113:
                case -46:
                    this.drawLevelRow(graphics, (LevelInfo)items.elementAt(row + start), textX, (short)(y + row * GameConfig2.lineHeight), (byte)20, false, row, selected);
                    break;
                case -91:
                    graphics.setColor(0);
                    graphics.drawString((String)items.elementAt(row + start), textX, y + row * GameConfig2.lineHeight, 20);
                    break;
                case -51: {
                    // 四列表格
                    if (rowHeight == 0) {
                        rowHeight = GameConfig2.lineHeight;
                    }
                    Record record = (Record)items.elementAt(row + start);
                    short rowY = (short)(y + row * rowHeight);
                    this.infoWidth = GameMain.getInstance().scrollBarShown ? (int)ScrollableTextList.scrollBarWidth : 0;
                    int color = record.online ? 0 : GameConfig2.grayColors[0];
                    byte order = record.order;
                    String name = record.name;
                    String info = record.info;
                    int score = record.score;
                    TextRenderer.drawText(order + "", textX - 2, rowY, this.colWidthA - 1, color, 0, selected == row);
                    TextRenderer.drawText(name, textX + this.colWidthA - 1, rowY, this.colWidthB - 4, color, 1, selected == row);
                    TextRenderer.drawText(info, textX + this.colWidthA + this.colWidthB - 2, rowY, this.colWidthC - 2, color, 1, selected == row);
                    TextRenderer.drawText(score + "", textX + this.colWidthA + this.colWidthB + this.colWidthC - 2 + this.colWidthD, rowY, this.colWidthD - 1, color, 2, selected == row);
                    break;
                }
                case -48: {
                    if (rowHeight == 0) {
                        rowHeight = GameConfig2.lineHeight;
                    }
                    Record record = (Record)items.elementAt(row + start);
                    // count picks which side is listed: 0 draws side 1 and 1 draws side 2.
                    // Matching rows keep their own row position, so skipped records leave gaps.
                    if (this.count == 0 && record.side == 1) {
                        this.drawRow((Record)items.elementAt(row + start), textX, (short)(y + row * rowHeight), row, selected);
                        ++pendingCommand;
                    }

                    if (this.count == 1 && record.side == 2) {
                        this.drawRow((Record)items.elementAt(row + start), textX, (short)(y + row * rowHeight), row, selected);
                        ++pendingArg;
                    }
                    break;
                }
                case -44:
                case -36: {
                    MessageInfo message = (MessageInfo)items.elementAt(row + start);
                    short rowY = (short)(y + row * GameConfig2.lineHeight);
                    this.infoWidth = GameMain.getInstance().scrollBarShown ? (int)ScrollableTextList.scrollBarWidth : 0;
                    int color;
                    if (message.kind == 0) {
                        color = message.done ? 10841710 : 16711680;
                    } else {
                        color = message.done ? GameConfig2.grayColors[0] : 0;
                    }
                    int titleWidth = (GameConfig2.screenWidth >> 1) - 12;
                    if (message.kind == 0 && GameContext.getInstance().systemMessageIcon != null) {
                        GameScreen.drawCenteredImage(GameContext.getInstance().systemMessageIcon, (short)(textX + 16), rowY, (byte)24);
                    }

                    TextRenderer.drawText("标题：" + message.title, message.kind == 0 ? textX + 16 : (int)textX, rowY, titleWidth, color, 1, selected == row);
                    Draw.drawColoredString(message.note, 6 + (GameConfig2.screenWidth - 12) - 6 - this.infoWidth, rowY, color, 24);
                    break;
                }
                case -38:
                case 35: {
                    // 按分组画两组成员，各自连续排列
                    if (rowHeight == 0) {
                        rowHeight = GameConfig2.lineHeight;
                    }
                    Record record = (Record)items.elementAt(row + start);
                    if (this.arrowIndex == 0 && record.group == 1) {
                        GameScreen.getInstance().drawMemberRow(graphics, record, textX, (short)(y + this.levelKind * rowHeight));
                        ++this.levelKind;
                    }

                    if (this.arrowIndex == 1 && record.group == 2) {
                        GameScreen.getInstance().drawMemberRow(graphics, record, textX, (short)(y + this.releaseKey * rowHeight));
                        ++this.releaseKey;
                    }
                    break;
                }
                case -34:
                    graphics.setColor(0);
                    graphics.drawString(((String[])items.elementAt(row + start))[0], textX, y + row * GameConfig2.lineHeight, 20);
                    break;
                case -33:
                case -32:
                case -31:
                    if (rowHeight == 0) {
                        rowHeight = GameConfig2.lineHeight;
                    }
                    this.drawRow((Record)items.elementAt(row + start), textX, (short)(y + row * rowHeight), row, selected);
                    break;
                case -16:
                    graphics.setColor(0);
                    TextRenderer.drawText(((String[])items.elementAt(row + start))[3], textX, y + row * GameConfig2.lineHeight, GameConfig2.screenWidth - 24, 0, 1, true);
                    break;
                case -15:
                    graphics.setColor(0);
                    TextRenderer.drawText(((String[])items.elementAt(row + start))[0], textX, y + row * GameConfig2.lineHeight, GameConfig2.screenWidth - 24, 0, 1, true);
                    break;
                case -7:
                    if (this.busy == 3) {
                        if (rowHeight == 0) {
                            rowHeight = GameConfig2.lineHeight;
                        }
                        ItemData data = (ItemData)GameContext.getInstance().recordList.elementAt(row + start);
                        short rowY = (short)(y + row * rowHeight);
                        this.infoWidth = GameMain.getInstance().scrollBarShown ? (int)ScrollableTextList.scrollBarWidth : 0;
                        int nameWidth = GameConfig2.screenWidth - 12 >> 1;
                        int valueX = 6 + (GameConfig2.screenWidth - 12) - 6 - this.infoWidth;
                        String name = data.name;
                        byte unit = data.unit;
                        int value = data.value;
                        // 单位为 1、2、3 时数值按毫秒换算成秒
                        int shown = unit != 1 && unit != 2 && unit != 3 ? value : value / 1000;
                        TextRenderer.drawText(name, textX, rowY, nameWidth, 9263661, 1, selected == row);
                        Draw.drawColoredString(String.valueOf(shown) + (unit != 1 && unit != 2 && unit != 3 ? "" : "秒"), valueX, rowY, 9263661, 24);
                    }
                    break;
                case 34: {
                    if (rowHeight == 0) {
                        rowHeight = GameConfig2.lineHeight;
                    }
                    Record record = (Record)items.elementAt(row + start);
                    short rowY = (short)(y + row * rowHeight);
                    this.infoWidth = GameMain.getInstance().scrollBarShown ? (int)ScrollableTextList.scrollBarWidth : 0;
                    int rightX = 6 + (GameConfig2.screenWidth - 12) - 6 - this.infoWidth;
                    int nameWidth = (GameConfig2.screenWidth >> 1) - 12 - GameConfig2.columnMargin;
                    String guildTitle = getInstance().getGuildTitle(record);
                    int color;
                    if (record.grade == 3) {
                        color = record.online ? 15550986 : GameConfig2.grayColors[0];
                    } else if (record.grade == 2) {
                        color = record.online ? 15571968 : GameConfig2.grayColors[0];
                    } else {
                        color = record.online ? 0 : GameConfig2.grayColors[0];
                    }
                    TextRenderer.drawText(record.name, textX, rowY, nameWidth, color, 1, selected == row);
                    Draw.drawColoredString((record.online ? record.level + "" : "-- "), GameConfig2.screenWidth >> 1, rowY, color, 17);
                    Draw.drawColoredString(guildTitle, rightX, rowY, color, 24);
                    break;
                }
                case 61:
                    // For busy 0 or 1, level rows are drawn with status shown. For busy 2, inlay
                    // slots are drawn. Any other busy value draws nothing.
                    if (this.busy != 0 && this.busy != 1) {
                        if (this.busy == 2) {
                            SaveData item = (SaveData)items.elementAt(row + start);
                            short rowY = (short)(y + row * lineH);
                            Draw.drawBox(textX, rowY, GameUiConfig.contentWidth, 25, GameUiConfig.gradientColors, false);
                            // State 0 is an empty inlay slot. Only its label is drawn, and the
                            // rest of the row is skipped.
                            if (item.state == 0) {
                                Draw.setFont(GameConfig2.smallFont);
                                Draw.drawAlignedString("可镶嵌", textX, rowY, GameUiConfig.contentWidth, 25, (short)3, 0);
                                break;
                            }
                            Image image;
                            if ((image = GameScreen.findImage((int)item.iconId)) != null) {
                                GameScreen.drawCenteredImage(image, textX, rowY, (byte)20);
                            }

                            Draw.drawAlignedString(item.name, (short)(textX + GameUiConfig.column4Width), rowY, GameUiConfig.contentWidth - GameUiConfig.column4Width, 25, (short)6, 0);
                            Draw.drawAlignedString("品质:" + item.quality, (short)(textX + GameUiConfig.column5Width), rowY, GameUiConfig.contentWidth - GameUiConfig.column5Width, 25, (short)6, 0);
                            Draw.drawAlignedString("+" + item.plusLevel, textX, rowY, GameUiConfig.contentWidth, 25, (short)10, 0);
                        }
                        break;
                    }
                    this.drawLevelRow(graphics, (LevelInfo)items.elementAt(row + start), textX, (short)(y + row * GameConfig2.lineHeight), (byte)20, true, row, selected);
                    break;
                case 63: {
                    if (this.taskTab == 0) {
                        TitleEntry entry = (TitleEntry)items.elementAt(row + start);
                        short rowY = (short)(y + row * GameConfig2.lineHeight);
                        this.infoWidth = GameMain.getInstance().scrollBarShown ? (int)ScrollableTextList.scrollBarWidth : 0;
                        int textWidth = GameConfig2.screenWidth - 24 - this.infoWidth - GameContext.getInstance().markIcon.getWidth() - 4;
                        int color = gradeColor(entry.grade);
                        TextRenderer.drawText(entry.name, textX, rowY, textWidth, color, 1, selected == row);
                        if (entry.marked && GameContext.getInstance().markIcon != null) {
                            GameScreen.drawCenteredImage(GameContext.getInstance().markIcon, (short)(GameConfig2.screenWidth - 12 - this.infoWidth), rowY, (byte)24);
                        }
                        break;
                    }
                    TitleEntry entry = (TitleEntry)items.elementAt(row + start);
                    short rowY = (short)(y + row * GameConfig2.lineHeight);
                    this.infoWidth = GameMain.getInstance().scrollBarShown ? (int)ScrollableTextList.scrollBarWidth : 0;
                    int textWidth = (GameConfig2.screenWidth >> 1) - 12 - GameConfig2.columnMargin;
                    int color = gradeColor(entry.grade);
                    TextRenderer.drawText(entry.name, textX, rowY, textWidth, color, 1, selected == row);
                    graphics.setColor(0);
                    graphics.drawString(entry.detail, GameConfig2.screenWidth - 12 - this.infoWidth, rowY, 24);
                    break;
                }
                case 64:
                    break;
                default: {
                    SaveData item = (SaveData)items.elementAt(row + start);
                    short rowY = (short)(y + row * GameConfig2.lineHeight);
                    Image image;
                    if ((image = GameScreen.findImage((int)item.iconId)) != null) {
                        GameScreen.drawCenteredImage(image, textX, rowY, (byte)20);
                    }
                    if (item.count > 1) {
                        GameScreen.drawNumber(graphics, item.count, textX, rowY + 11);
                    }
                    graphics.setColor(item.color);
                    graphics.drawString(item.name, textX + 20, rowY, 20);
                    break;
                }
            }
        }

        // These counters build up during one call. They are reset here so the next draw starts
        // again from the top.
        this.levelKind = 0;
        this.releaseKey = 0;
        pendingCommand = 0;
        pendingArg = 0;
    }

    /**
     * 画一行带图标、名称和三列信息的条目
     */
    private void drawLevelRow(Graphics graphics, LevelInfo entry, short x, short y, byte anchor, boolean showStatus, short row, short selected) {
        this.infoWidth = GameMain.getInstance().scrollBarShown ? (int)ScrollableTextList.scrollBarWidth : 0;
        Image image;
        if ((image = GameScreen.findImage((int)entry.iconId)) != null) {
            Draw.drawImage(image, x, y, 20);
        }
        graphics.setColor(0);
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(entry.name);
        int nameWidth = (GameConfig2.screenWidth >> 1) - 12 - GameConfig2.columnMargin - 20;
        TextRenderer.drawText(buffer.toString(), (short)(x + 20), y, nameWidth, 0, 1, selected == row);
        // roleFlag picks label 1 when true and label 0 when false. The columns move left by the
        // scroll bar width.
        Draw.drawAlignedString(GameUiConfig.roleLabels[entry.roleFlag?1:0], (short)(x + GameUiConfig.column1Width - this.infoWidth), y, GameUiConfig.contentWidth - GameUiConfig.column1Width, 25, (short)20, 0);
        Draw.drawAlignedString(entry.value + "", (short)(x + GameUiConfig.column3Width - this.infoWidth), y, GameUiConfig.contentWidth - GameUiConfig.column3Width, 25, (short)20, 0);
        String status = "";
        if (showStatus) {
            // With statusId -1, "未" is shown only when the value is 0 or less. Otherwise the
            // status is left blank.
            if (entry.statusId == -1) {
                if (entry.value <= 0) {
                    status = "未";
                }
            } else {
                status = GameScreen.describeSlotPosition(entry.statusId);
            }
        }

        Draw.drawAlignedString(status, (short)(x + GameUiConfig.inset - this.infoWidth), y, GameUiConfig.contentWidth - GameUiConfig.inset, 25, (short)17, 0);
        graphics.setColor(5190917);
        graphics.drawRect(x, y, 15, 15);
    }


    /**
     * Picks a text colour from the level gap between an actor and the player: more than 5 levels
     * below gets GameConfig2.colors[0], more than 3 above gets red (16711680), anything between gets
     * the third colour.
     */
    public static int statusColor(short actorLevel) {
        int levelDiff;
        // The difference is cast to short before comparing, so the gap wraps if the two levels are
        // far enough apart to leave the short range.
        if ((levelDiff = (short) (actorLevel - GameMap.player.level)) < -5) {
            return GameConfig2.colors[0];
        } else if (levelDiff > 3) {
            return 16711680;
        } else {
            return 623372;
        }
    }

    /**
     * Measures the text against the available width; bagFull marks text wider than uiW so the
     * selected row can slide its label horizontally from slideOffset 0.
     */
    private void initTextScroll(String text, short uiW) {
        slideMin = (short) GameConfig2.font.stringWidth(text);
        slideRange = uiW;
        if (slideMin > slideRange) {
            bagFull = true;
        } else {
            bagFull = false;
        }
        slideOffset = 0;
    }

    /**
     * Draws one list row: an optional icon, then the amount text clipped to the slide width, then
     * an optional name right-aligned 15 pixels from the screen edge. The flag named startX only
     * controls whether the name is drawn.
     */
    private void drawRow(Graphics g, short itemId, String name, short iconSkill, String amount,
                         int level, short lineIndex, short colW, boolean startX) {
        Image icon;
        short startX2 = (short) (lineIndex + 1);
        // Only a positive iconSkill with a loaded image moves the text start; the image is centred
        // to the left of lineIndex + 1 and the text shifts 10 pixels right.
        if (iconSkill > 0 && (icon = GameScreen.findImage((int) iconSkill)) != null) {
            GameScreen.drawCenteredImage(icon, (short) (startX2 - icon.getWidth()), colW, (byte) 20);
            startX2 += 10;
        }
        // The clip keeps a sliding label inside the column; it is 6 pixels narrower than
        // slideRange and must be restored afterwards or later drawing on this Graphics stays
        // clipped.
        g.setClip(startX2, 0, slideRange - 6, GameConfig2.screenHeight);
        g.setColor(level);
        // Only the row whose id matches the current absolute index gets the slide offset; all
        // other rows draw at their fixed x.
        g.drawString(amount, startX2 + (itemId == this.absoluteIndex() ? slideOffset : (short) 0), colW, 20);
        GameMain.restoreClip();
        if (startX && name != null) {
            g.drawString(name, (GameConfig2.screenWidth - GameConfig2.font.stringWidth(name)) - 15, colW, 20);
        }
    }

    /**
     * Draws the list frame sized by total, selected and visible, then the title bar; the width
     * check on text has no effect on what is drawn.
     */
    private static void drawHeader(Graphics graphics, String text, int total, int selected, int visible) {
        GameMain.getInstance().drawFrame(graphics, total, GameConfig2.lineHeight, selected, visible);
        if (70 < GameConfig2.font.stringWidth(text)) {
            GameConfig2.font.stringWidth(text);
        }

        MenuPanel.getInstance().drawTitleBar(text, 9263661, GameUiConfig.titleX, 0, GameUiConfig.titleWidth);

    }

    /**
     * Records slotIndex once in registeredSlots, growing the array by one for a new value, then
     * stores data in the lowest free storage key up to storageCapacity.
     */
    public final void addToStall(SaveData data, byte slotIndex) {
        if (GameState.getInstance().registeredSlots != null) {
            int slotIndex1 = -1;
            byte[] targetArr;
            for (byte i = 0; i < GameState.getInstance().registeredSlots.length; i++) {
                // Any match sets the flag to 1, which just means "already present"; the array is
                // then left unchanged, so duplicates are never appended.
                if (GameState.getInstance().registeredSlots[i] == slotIndex) {
                    slotIndex1 = 1;
                    break;
                }
            }

            if (slotIndex1 == -1) {
                targetArr = GameState.getInstance().registeredSlots;
                // The array is replaced by a copy one longer with the new slot at the end, so
                // order of registration is kept.
                GameState.getInstance().registeredSlots = new byte[targetArr.length + 1];
                System.arraycopy(targetArr, 0, GameState.getInstance().registeredSlots, 0, targetArr.length);
                GameState.getInstance().registeredSlots[targetArr.length] = slotIndex;
            }
        } else {
            GameState.getInstance().registeredSlots = new byte[1];
            GameState.getInstance().registeredSlots[0] = slotIndex;
        }

        if (GameState.getInstance().storageItems == null)
        {
            // Creating the table resets activeSet to 0 so that the increment below starts counting
            // from 1 for a fresh storage.
            GameState.getInstance().storageItems = new Hashtable();
            activeSet = 0;
            // the page's other names for the stall goods (as 11281 sets them)
            GameState.getInstance().equipItems = GameState.getInstance().equipTable = GameState.getInstance().shopTable = GameState.getInstance().stallItems = GameState.getInstance().shopItems = GameState.getInstance().storageItems;
        }

        activeSet ++;
        // Put the item into the first free storage slot
        for (byte i = 0; i < GameState.getInstance().storageCapacity; i++) {
            // Keys are Integer slot numbers 0 to storageCapacity - 1. If every slot is taken, data
            // is not stored and its slot field is left as it was, yet activeSet has still been
            // incremented.
            if (!GameState.getInstance().storageItems.containsKey( Integer.valueOf(i) ) )
            {
                data.slot = i;
                GameState.getInstance().storageItems.put( Integer.valueOf(i), data);
                return;
            }
        }
    }

    /**
     * Builds the gold-price purchase prompt for the storage item selected in the current menu,
     * then sends message 7 and shows dialog 121. The selected key must exist in storageItems or
     * the name lookup throws.
     */
    public static void confirmPurchase() {
        String itemInfo;
        StringBuffer sb = new StringBuffer();
        itemInfo = ((SaveData) GameState.getInstance().storageItems.get( Integer.valueOf(getInstance().currentMenu.getSelectedIndex()))).name;
        GameState.getInstance().storageItems.get( Integer.valueOf(getInstance().currentMenu.getSelectedIndex()));
        int price = ((SaveData) GameState.getInstance().storageItems.get( Integer.valueOf(getInstance().currentMenu.getSelectedIndex()))).price;
        short num = ((SaveData) GameState.getInstance().storageItems.get( Integer.valueOf(getInstance().currentMenu.getSelectedIndex()))).quantity;
        sb.append("\u60a8\u771f\u7684\u60f3\u82b1\u8d39");
        sb.append(price);
        sb.append("\u91d1\u6765\u8d2d\u4e70");
        // The count is only spelled out for items with a positive quantity; zero or negative
        // quantities leave it out of the sentence.
        if (num > 0)
        {
            sb.append(num);
            sb.append("\u4e2a");
        }
        sb.append(itemInfo);
        sb.append("\u5417\uff1f");
        ChatPanel.getInstance().pushState((byte) 7);
        DialogManager.instance.show((byte) 121, sb.toString(), (byte) 2);
    }

    /**
     * Builds the point-shop purchase prompt. The total shown is unit price times buyQuantity, for
     * example 30 points × 4 = 120, and the count shown is buyQuantity rather than the item's own
     * quantity.
     */
    public final void confirmPointPurchase() {
        SaveData data;
        Hashtable table;
        String itemInfo;
        StringBuffer sb = new StringBuffer();
        // pointShopItems maps the selected tab to a table of items keyed by grid index; a missing
        // tab or item makes table or data null and throws here.
        table = ((Hashtable)GameState.getInstance().pointShopItems.get( Integer.valueOf(cursor.getSelected())));
        data = (SaveData) table.get( Integer.valueOf(GameState.getInstance().shopGrid.getSelectedIndex()));
        itemInfo = data.name;
        int price = data.price;
        short num = data.quantity;

        sb.append("\u60a8\u771f\u7684\u60f3\u82b1\u8d39");
        sb.append(price * GameState.getInstance().buyQuantity );
        sb.append("\u70b9\u6765\u8d2d\u4e70");
        if (num > 0)
        {
            sb.append(GameState.getInstance().buyQuantity );
            sb.append("\u4e2a");
        }
        sb.append(itemInfo);
        sb.append("\u5417\uff1f");
        ChatPanel.getInstance().pushState((byte) 7);
        DialogManager.instance.show((byte) 109, sb.toString(), (byte) 2);
    }

    /**
     * Builds a confirmation prompt from GameConfig2.shopMode: mode 2 is a gold-shop purchase using
     * goldPrice × buyQuantity, mode 3 is a sale of the selected category item. Any other mode
     * shows nothing.
     */
    public static void confirmSell(){
        StringBuffer sb;
        String itemInfo;
        short num;
        Hashtable table;
        switch (GameConfig2.shopMode)
        {
            case 2:
            {
                byte clsIndex = GameState.getInstance().goldShopTabs.getSelected();
                table = (Hashtable) GameState.getInstance().goldShopItems.get( Integer.valueOf(clsIndex) );
                byte itemIndex = GameState.getInstance().goldShopGrid.getSelectedIndex();
                // The prompt is only shown when the selected grid cell really holds an item; an
                // empty cell falls through silently.
                if (table != null && table.containsKey( Integer.valueOf(itemIndex) ) )
                {
                    SaveData data = (SaveData) table.get( Integer.valueOf(itemIndex));
                    itemInfo = data.name;
                    int cost = data.goldPrice;
                    sb = new StringBuffer();
                    sb.append("\u60a8\u771f\u7684\u60f3\u82b1\u8d39");
                    // Total cost scales with buyQuantity, for example a goldPrice of 50 with
                    // buyQuantity 3 shows 150.
                    sb.append(cost * GameState.getInstance().buyQuantity );
                    sb.append("\u91d1\u94b1\u6765\u8d2d\u4e70");
                    sb.append( GameState.getInstance().buyQuantity );
                    sb.append("\u4e2a");
                    sb.append(itemInfo);
                    sb.append("\u5417\uff1f");
                    ChatPanel.getInstance().pushState((byte) 7);
                    DialogManager.instance.show((byte) 114, sb.toString(), (byte) 2);
                    return;
                }
                break;
            }
            case 3:
            {
                String categoryName = GameState.getInstance().shopCategoryNames[getInstance().cursor.getSelected()];
                int cost;
                table = (Hashtable) GameState.getInstance().categoryItems.get(categoryName);
                byte itemIndex = GameState.getInstance().shopGrid.getSelectedIndex();
                if (table != null && table.containsKey( Integer.valueOf(itemIndex) ) )
                {
                    SaveData data = (SaveData) table.get( Integer.valueOf(itemIndex));
                    itemInfo = data.name;
                    cost = data.goldPrice;
                    num = data.quantity;

                    sb = new StringBuffer();
                    sb.append("\u60a8\u771f\u60f3\u5356\u51fa");
                    // As with purchases, the count appears only for positive quantities; the price
                    // shown is the unit goldPrice, not multiplied.
                    if (num > 0)
                    {
                        sb.append(num);
                        sb.append("\u4e2a");
                    }
                    sb.append(cost);
                    sb.append("\u91d1\u94b1\u7684");
                    sb.append(itemInfo);
                    sb.append("\u5417\uff1f");
                    ChatPanel.getInstance().pushState((byte) 7);
                    DialogManager.instance.show((byte) 114, sb.toString(), (byte) 2);
                }
                break;
            }
            default:
                break;
        }

    }



    /**
     * Loads the two arrow sprites once, then copies current settings into byteBuffer and the
     * per-option cursors. This part runs every time, so the screen reflects settings changed
     * elsewhere.
     */
    private void initAssets() {
        if (arrowImages == null) {
            arrowImages = new AnimatedSprite[2];
            for (int i = 0; i < arrowImages.length; i++) {
                arrowImages[i] = ImageLoader.loadSprite(1, ImageLoader.buildName(
                        "littlearrow", (new StringBuffer(String.valueOf(i)).toString())),
                        "littlearrow", "littlearrow", "loading");
            }
            // The two arrows use different animation sequences, 1 and 3, from the same sprite
            // sheet.
            arrowImages[0].setSequence(1);
            arrowImages[1].setSequence(3);
        }
        arrowSprites = arrowImages; // the settings page draws them under this name
        // Settings are stored 1-based: 1 = on, 2 = off for flags
        byteBuffer = new byte[10];
        byteBuffer[0] = (byte) (Settings.soundOn ? 1 : 2);
        byteBuffer[1] = (byte) (Settings.musicOn ? 1 : 2);
        byteBuffer[2] = (byte) (Settings.vibrationOn ? 1 : 2);
        byteBuffer[3] = (byte) (Settings.showNames ? 1 : 2);
        byteBuffer[4] = (byte) (Settings.showEffects ? 1 : 2);
        // This flag is stored inverted compared with the others: hideChat true becomes 2, so
        // option 1 means chat shown.
        byteBuffer[5] = (byte) (Settings.hideChat ? 2 : 1);
        // Numeric settings are stored 1-based too, for example frameSkip 0 becomes 1 here and
        // cursor 0 below.
        byteBuffer[6] = (byte) (Settings.frameSkip + 1);
        byteBuffer[7] = (byte) (Settings.textSpeed  + 1);
        byteBuffer[8] = (byte) (Settings.brightness  + 1);
        byteBuffer[9] = (byte) (Settings.autoPickup ? 1 : 2);

        // Each cursor is the stored value minus one, so boolean options map to 0 for on and 1 for
        // off.
        cursorPos = (byte) (byteBuffer[0] - 1);
        bodyIndex = (byte) (byteBuffer[1] - 1);
        hoverIndex = (byte) (byteBuffer[2] - 1);
        animA = (byte) (byteBuffer[3] - 1);
        anim = (byte) (byteBuffer[4] - 1);
        evaluationMode = (byte) (byteBuffer[5] - 1);
        animB = (byte) (byteBuffer[6] - 1);
        amuletIndex = (byte) (byteBuffer[7] - 1);
        actionIndex = (byte) (byteBuffer[8] - 1);
        columnIndex = (byte) (byteBuffer[9] - 1);
        FontManager.getInstance();
        new StringBuffer("blnBusiness:").append(Settings.business).toString();
        settingValues = byteBuffer; // the confirm key applies them under this name
        actionIndex = (byte) Math.max(2, actionIndex); // the chat line count: 2, 4 or 6 lines
        showChoices();
    }

    /**
     * The settings page (60) draws each row's choice, the row and the scroll under other names
     * than the keys change: the drawn names follow those of moveRight, initAssets and
     * refreshSlotCounts (moveLeft steps rows 1, 6 and 8 as anim, styleIndex, stepValue and hands them back).
     */
    private void showChoices() {
        gradeChoice = animB;
        switchRow1 = cursorPos;
        switchRow2 = bodyIndex;
        switchRow3 = hoverIndex;
        switchRow4 = animA;
        attributeChoice = amuletIndex;
        switchRow6 = anim;
        switchRow7 = evaluationMode;
        lineCountChoice = actionIndex;
        switchRow9 = columnIndex;
        settingsIndex = (byte) (categoryIndex - gridOffset); // the frame's row on screen: the rows above it scrolled away
        settingsTop = gridOffset;
    }

    /**
     * Fills names with five pairs of display label and phrase text; saved phrases take the first
     * slots and the rest get a numbered placeholder label with empty text.
     */
    private void loadPhraseList() {
        byte i;
        byte count = 0;
        itemCount2 = (short) (5);

        // names holds two entries per row, label at 2i and text at 2i + 1, so it is twice
        // itemCount2 long.
        names = new String[itemCount2 << 1];
        if (Settings.phrases != null) {
            // Settings.phrases is also stored as label/text pairs; more than five pairs would
            // index past names and throw.
            for (i = 0; i < (Settings.phrases.length >> 1); i++) {
                names[i << 1] = new StringBuffer(
                        String.valueOf((count + 1))).append(".").append(
                        Settings.phrases[(i << 1)]).toString();
                names[(i << 1) + 1] = Settings.phrases[(i << 1) + 1];
                count++;
            }

        }
        // Fill the remaining slots with the "unused" placeholder
        for ( i = (byte) (itemCount2 - 1); i > count - 1; i--) {
            names[i << 1] = new StringBuffer(String.valueOf((i + 1))).append(
                    ".常用语句(未使用)").toString();
            names[(i << 1) + 1] = "";
        }
        setCommand(1, 9, 2);

        GameContext.getInstance().phraseHighlight = Draw.createHighlight(TextRenderer.lineWidth(), (short) GameConfig2.lineHeight, 1144385017);


    }
    /**
     * Overwrites the pair for the current absolute row, keeping the 1-based number prefix on the
     * label.
     */
    public final void setPhrase(String key, String val) {
        names[absoluteIndex() << 1] = (new StringBuffer(String.valueOf((absoluteIndex() + 1)))).append(".").append(key).toString();
        names[(absoluteIndex() << 1) + 1] = val;
    }

    /**
     * Draws the phrase labels only (even indices in names), either a scrolled window of
     * visibleRows or all rows when they fit.
     */
    private void paintPhrasePage(Graphics graphics)
    {
        byte v2, i = 0;
        drawHeader(graphics, title, itemCount2, absoluteIndex(), visibleRows);
        MenuPanel.getInstance().drawPanel(12, GameConfig2.lineHeight + 16 + (cursorIndex) * GameConfig2.lineHeight, TextRenderer.lineWidth(), GameConfig2.lineHeight);
        graphics.setColor(0);
        if (itemCount2 > visibleRows) {
            while (i < visibleRows) {
                // The shift binds after the addition, so this is (i + scrollOffset2) × 2, the
                // label entry of the scrolled row.
                v2 = (byte) (i + scrollOffset2 << 1);
                graphics.drawString(names[v2], 12, GameConfig2.lineHeight + 16 + i * GameConfig2.lineHeight, 20);
                i++;
            }
        } else {
            while (i < itemCount2) {
                v2 = (byte) (i << 1);
                graphics.drawString(names[v2], 12, GameConfig2.lineHeight + 16 + i * GameConfig2.lineHeight, 20);
                i++;
            }

        }
    }

    /**
     * Draws the help list with two gradient boxes; unlike the phrase page, names here is read one
     * entry per row, so it must hold plain lines rather than pairs.
     */
    private void paintHelpPage(Graphics graphics) {
        drawHeader(graphics, title, itemCount2, absoluteIndex(), visibleRows);
        MenuPanel.getInstance().drawGradientFrame(4, 38, GameUiConfig.panelWidth, GameConfig2.screenHeight - 38 - 30,
                new int[]{8142636, 14995858, 16314576});
        Draw.fillGradient(14, 43, TextRenderer.lineWidth() - 4, (GameConfig2.lineHeight << 1) + 10,
                new int[]{14995858, 16642234}, true);
        Draw.fillGradient(14, 43 + (GameConfig2.lineHeight << 1) + 20, TextRenderer.lineWidth() - 4,
                GameConfig2.screenHeight - 38 - 5 - (GameConfig2.lineHeight << 1) - 20 - 34,
                new int[]{14995858, 16642234}, true);
        MenuPanel.getInstance().drawPanel(12, 43 + cursorIndex * GameConfig2.lineHeight, TextRenderer.lineWidth(), GameConfig2.lineHeight);
        // The hint position is centred on the width of a fixed hint string, although the list of
        // lines drawn there is empty.
        short hintX = (short) ((GameConfig2.screenWidth - GameConfig2.font.stringWidth("\u5411\u4e0a\u884c\u8d70\uff1a\u4e0a\u952e")) / 2);
        short hintY = (short) (GameConfig2.screenHeight / 2);
        graphics.setColor(0);
        if (itemCount2 > visibleRows) {
            for (byte i = 0; i < visibleRows; i++) {
                int y = 43 + i * GameConfig2.lineHeight;
                graphics.drawString(names[i + scrollOffset2], 17, y, 20);
            }
        } else {
            for (byte i = 0; i < itemCount2; i++) {
                int y = 43 + i * GameConfig2.lineHeight;
                graphics.drawString(names[i], 17, y, 20);
            }
        }
        GameScreen.drawLines(graphics, new String[0], hintX, hintY, (byte) 20);
        GameMain.getInstance().drawScrollBar(GameConfig2.screenWidth - 12, GameConfig2.lineHeight + 16, GameConfig2.listHeight,
                visibleRows, itemCount2, absoluteIndex());
    }

    private static byte[] emptyBytes() {
        return new byte[0];
    }

    private void clearPhrases() {
        names = null;
        GameState.getInstance().phraseHighlight = null;
        GameState.getInstance().listCache = null;
    }

    /**
     * Returns a rank tag for guild lists (mode 34, ranks 1 to 3) or a team-number tag for team
     * lists (mode 35, non-zero team); anything else gives an empty string.
     */
    public final String getGuildTitle(Record record) {
        String tag = "";
        if (mode == 34) {
            switch (record.rank) {
                case 1:
                    tag = "\u5e2e\u4f17";
                    break;
                case 2:
                    tag = "\u526f\u5e2e\u4e3b";
                    break;
                case 3:
                    tag = "\u5e2e\u4e3b";
                    break;
                default:
                    break;
            }
        } else if (mode == 35 && record.teamNumber != 0) {
            tag = new StringBuffer(String.valueOf(record.teamNumber)).append("\u961f").toString();
        }
        return tag;
    }

    /**
     * Moves focus between the hotbar frame (0), the item grid (1), the tab picker (2) and none
     * (3), keeping mode2 equal to the target. Only target 0 also changes mode.
     */
    public final void setFocus(int target) {
        switch (target) {
            case 0:
                frame.setFocused(true);
                GameState.getInstance().shopGrid.setFocused(false);
                cursor.hovered = false;
                mode2 = 0;
                mode = 10;
                return;
            case 1:
                frame.setFocused(false);
                GameState.getInstance().shopGrid.setFocused(true);
                cursor.hovered = false;
                mode2 = 1;
                // Modes -35 and -72 show details from storage; every other mode shows the bag item
                // at the grid selection.
                selectEntry(mode != -35 && mode != -72 ? GameContext.getInstance().bagItems : GameContext.getInstance().storageItems,
                        GameState.getInstance().shopGrid.getSelectedIndex());
                return;
            case 2:
                frame.setFocused(false);
                GameState.getInstance().shopGrid.setFocused(false);
                cursor.hovered = true;
                mode2 = 2;
                return;
            case 3:
                frame.setFocused(false);
                GameState.getInstance().shopGrid.setFocused(false);
                cursor.hovered = false;
                mode2 = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Reacts only when the picker selection differs from currentTab; tabs 1 and 4 request their
     * item list from the server and show loading before the layout is rebuilt.
     */
    private void rebuildSlots() {
        byte selected = cursor.getSelected();
        if (currentTab != selected) {
            currentTab = selected;

            switch (selected) {

                case 1:
                    GameMain.getInstance().setLoading(true);
                    MessageManager.requestItems((byte) 1, (byte) 0, 0);
                    break;
                case 4:
                    GameMain.getInstance().setLoading(true);
                    MessageManager.requestItemsFiltered((byte) 1, (byte) 0, 0, -1, (byte) 0);
                    break;
                default:
                    break;
            }
            initLayout3();
        }
    }

    /**
     * Binds the selected entry of the current tab to the pressed slot key, only while the
     * connection is open. The key combines the slot's key code with the action row offset times
     * 13.
     */
    private void pickSlot(int index) {
        if (GameState.connection.isOpen()) {
            byte key = (byte) (GameMain.getInstance().slotKeys[index] + GameScreen.getInstance().rowOffset * 13);
            int propIndex;
            byte s;
            switch (currentTab) {
                case 0:
                    s = actionList.getSelectedIndex();
                    LevelInfo si;

                    // Tab 0 entries come from iconCache; an entry whose id is no longer in
                    // propList is left unbound.
                    if ((si = (LevelInfo)iconCache.get( Integer.valueOf(s))) != null) {
                        if ((propIndex = findIndex(GameState.getInstance().propList, si.id)) != -1) {
                            GameScreen.getInstance().equipSkill(propIndex, key);
                            return;
                        }
                    } else {
                        FontManager.getInstance();
                        return;
                    }
                    break;
                case 1:
                    s = actionList.getSelectedIndex();
                    GameScreen.getInstance().assignSlot(new Integer(s), key);
                    return;
                case 4:
                    s = actionList.getSelectedIndex();
                    GameScreen.getInstance().assignSlot(new Integer(s), key);
                    return;
                case 2:
                    s = actionList.getSelectedIndex();
                    // Tab 2 swaps a system shortcut, then reloads the shortcut names so the list
                    // shows the new binding.
                    GameScreen.getInstance().swapSlot(key, bytes[s]);
                    loadPhrases();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Copies the shortcut labels and icons into names and stashItems; bytes shares the
     * TextLabels.shortcutIds array and stays aligned with both by index.
     */
    public final void loadPhrases() {
        bytes = TextLabels.shortcutIds;
        stashItems = new byte[bytes.length];
        names = new String[bytes.length];
        for (byte i = 0; i < bytes.length; i++) {
            names[i] = TextLabels.shortcutNames[i];
            stashItems[i] = TextLabels.shortcutIcons[i];
        }

    }

    /**
     * Rebuilds the tab picker and item grid for currentTab. Tab 0 lists props with a positive
     * count, 3 the player's items, 1 and 4 server slots, and any other tab the system shortcuts in
     * bytes.
     */
    private void initLayout3() {
        int startY;
        int i2;
        int itemsPerRow;
        anchorX = GameScreen.getInstance().barX;
        resetScroll();
        // The grid starts below the header, a title row and the picker: 44 + (23 + lineHeight + 4)
        // + lineHeight + 2.
        startY = (short) (44 + (23 + GameConfig2.lineHeight + 4) + GameConfig2.lineHeight + 2);
        cursor.setup((short) 6, (short) startY, (short) (GameConfig2.screenWidth - 12), (short) 32, GameUiConfig.tabLabels, currentTab);
        cursor.hovered = true;

        if (currentTab == 0) {

            if (GameState.getInstance().propList != null) {
                iconCache = new Hashtable();
                int index;
                for ( i2 = index = 0; i2 < GameState.getInstance().propList.size(); i2++) {
                    LevelInfo entry;
                    if ((entry = (LevelInfo)GameState.getInstance().propList.elementAt(i2)).count > 0) {
                        // Only props with a positive count get consecutive keys, so grid index and
                        // propList index can differ; handleSelect maps back by id.
                        iconCache.put( Integer.valueOf(index++), entry);
                        GameScreen.cacheImage(entry.iconId, "prop");
                    }
                }
                // itemTotal still counts every prop, including those with zero count; without a
                // prop list a default of 24 cells is used.
                itemTotal = GameState.getInstance().propList.size();
            } else {
                itemTotal = 24;
            }
        } else if (currentTab == 3) {
            if (GameMap.player.items != null) {
                itemTotal = GameMap.player.items.size();
            }
        } else if (currentTab == 1 || currentTab == 4) {
            itemTotal = GameState.getInstance().slotCount;
        } else if (bytes != null) {
            secondaryMap = new Hashtable();
            for (itemsPerRow = 0; itemsPerRow < bytes.length; itemsPerRow++) {
                SaveData entry1;
                (entry1 = new SaveData()).slot = (byte) itemsPerRow;
                entry1.name = names[itemsPerRow];
                entry1.iconId = stashItems[itemsPerRow];
                GameScreen.cacheImage(entry1.iconId, "sys");
                secondaryMap.put( Integer.valueOf(entry1.slot), entry1);
            }
            itemTotal = bytes.length;
        }

        // Round the grid up to whole rows of 8, at least 3 rows
        if (itemTotal <= 3 * 8) {
            contentHeight2 = 3 * 8;
        } else {
            contentHeight2 = itemTotal + (8 - itemTotal % 8);
        }
        boxTextX = 12;
        boxTop = startY + 32 + 2;
        // These are passed to ItemGrid as width and height despite their names: width is the
        // screen width less 24, height runs from boxTop to above the bottom bar.
        boxBottom = GameConfig2.screenWidth - 24;
        boxRight = GameConfig2.screenHeight - boxTop - 31 - GameConfig2.lineHeight;
        actionList = new ItemGrid(boxTextX, boxTop, boxBottom, boxRight, contentHeight2, false);
        setCommand(1, 0, 2);

    }

    /**
     * Returns to tab 0 and drops all per-screen tables and cached list graphics so they are
     * rebuilt on next entry.
     */
    private void resetState() {
        GameState.getInstance().listCache = null;


        currentTab = 0;


        iconCache = null;
        secondaryMap = null;
        actionList = null;
        names = null;
        GameState.getInstance().phraseHighlight = null;
        GameState.getInstance().listCache = null;
    }

    /**
     * The shop (-39) and warehouse (-43) pages' paint and keys read the goods grid, its tab strip
     * and the bag grid under these names.
     */
    private static void shareShopGrids() {
        GameContext c = GameContext.getInstance();
        c.storeGrid = c.goldShopGrid = c.storageCursor = c.subList = c.sideList = c.infoBox = c.cancelButton = c.upperGrid; // cancelButton, confirmButton: the taps'
        c.storeTabs = c.goldShopTabs = c.shopPicker = c.sideCursor = c.hintPanel = c.sideTabs = c.upperTabs;
        c.bagGrid = c.shopGrid = c.bagCursor = c.mainList = c.listPanel = c.confirmButton = c.mainMenuMapAlt;
    }

    /**
     * Sets the command for the selected shop tab: 4 when the selected cell holds an item, 100
     * otherwise. Shop mode is set to tab in every case.
     */
    private void selectTab(byte tab) {
        Hashtable table;
        byte item, classIndex;

        switch (tab) {
            case 3:
                if (GameState.getInstance().shopGrid != null && GameState.getInstance().shopGrid.hasSelection()) {
                    item = cursor.getSelected();
                    String key = GameState.getInstance().shopCategoryNames[item];
                    table = (Hashtable) GameState.getInstance().categoryItems.get(key);
                    byte selectedIndex = GameState.getInstance().shopGrid.getSelectedIndex();
                    if (table != null && table.containsKey( Integer.valueOf(selectedIndex) ) )
                    {
                        setCommand(1, 4, 2);
                    }
                    else
                    {
                        setCommand(1, 100, 2);
                    }

                }
                break;
            case 2:
                if (GameState.getInstance().goldShopGrid != null && GameState.getInstance().goldShopGrid.hasSelection()) {
                    classIndex = GameState.getInstance().goldShopTabs.getSelected();
                    Hashtable categoryTable = (Hashtable) GameState.getInstance().goldShopItems.get( Integer.valueOf(classIndex));
                    byte itemIndex = GameState.getInstance().goldShopGrid.getSelectedIndex();
                    if (categoryTable != null && categoryTable.containsKey( Integer.valueOf(itemIndex) ) )
                    {
                        SaveData info = (SaveData) categoryTable .get( Integer.valueOf(itemIndex));
                        // A maxCount of 0 or -1 means no limit here: hasPending stays false and
                        // the quantity picker is held at 1.
                        if (info.maxCount == 0 || info.maxCount == -1) {
                            hasPending = false;
                            contentOffset = 1;
                        } else {
                            hasPending = true;
                            contentOffset = info.maxCount;
                        }

                        setCommand(1, 4, 2);
                    } else {
                        setCommand(1, 100, 2);
                    }

                }
                break;
            default:
                setCommand(1, 100, 2);
                hasPending = false;
                break;
        }
        GameConfig2.shopMode = tab;

    }

    /**
     * Sets the command and default quantity for buyback (10) or category shop modes 21 to 25; a
     * quantity of 0 or -1 counts as one.
     */
    private void selectItem(byte tab) {
        Hashtable table;
        byte item;
        SaveData data;

        switch (tab) {
            case 10:
                byte itemIndex = GameState.getInstance().goldShopGrid.getSelectedIndex();
                if (GameState.getInstance().buybackItems != null && GameState.getInstance().buybackItems.containsKey( Integer.valueOf(itemIndex)) )
                {
                    data = (SaveData) GameState.getInstance().buybackItems.get( Integer.valueOf(itemIndex));
                    if (data.quantity == 0 || data.quantity == -1) {
                        contentOffset = 1;
                    } else {
                        contentOffset = data.quantity;
                    }

                    setCommand(1, 4, 2);
                }
                else
                {
                    setCommand(1, 100, 2);
                }
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                item = cursor.getSelected();
                String categoryName = GameState.getInstance().shopCategoryNames[item];
                table = (Hashtable) GameState.getInstance().categoryItems.get(categoryName);
                byte selectedIndex = GameState.getInstance().shopGrid.getSelectedIndex();
                if (table != null && table.containsKey( Integer.valueOf(selectedIndex)))
                {
                    data = (SaveData) table.get( Integer.valueOf(selectedIndex));
                    if (data.quantity == 0 || data.quantity == -1) {
                        contentOffset = 1;
                    } else {
                        contentOffset = data.quantity;
                    }

                    setCommand(1, 4, 2);
                }
                else
                {
                    setCommand(1, 100, 2);
                }
                break;
            default:
                setCommand(1, 100, 2);
                break;
        }


    }

    /**
     * Maps the selected category tab 0 to 4 onto shop modes 21 to 25 when the category grid has a
     * selection. Otherwise mode 10 is set only if the gold grid has one, and that grid must not be
     * null here.
     */
    private void updateMode() {
        if (GameState.getInstance().goldShopGrid.isActive() && GameState.getInstance().goldShopGrid.hasSelection()) {
            GameConfig2.shopMode = 10; // the cursor on a stored item: 取出, whatever the bag grid's first cell holds
            return;
        }
        if (GameState.getInstance().shopGrid != null && GameState.getInstance().shopGrid.hasSelection()) {
            byte index = cursor.getSelected();
            switch (index) {
                case 0:
                    GameConfig2.shopMode = 21;
                    break;
                case 1:
                    GameConfig2.shopMode = 22;
                    break;
                case 2:
                    GameConfig2.shopMode = 23;
                    break;
                case 3:
                    GameConfig2.shopMode = 24;
                    break;
                case 4:
                    GameConfig2.shopMode = 25;
                    break;
                default:
                    break;
            }
        } else {
            if (GameState.getInstance().goldShopGrid.hasSelection())
                GameConfig2.shopMode = 10;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Helpers that the pieces call and that no piece had; written from their call sites.
    // ---------------------------------------------------------------------------------------

    /**
     * Position of the selected row in the whole list for the pages that scroll with scrollOffset:
     * the row on screen plus the rows scrolled past it.
     */
    private short getSelectedRow() {
        return (short) (cursorIndex + scrollOffset);
    }

    /**
     * Id of the entry under the cursor: tab 0 lists primaryEntries and the other tab
     * secondaryEntries. Returns -1 when the row holds no entry.
     */
    private int getEntryId() {
        Vector list = tabIndex == 0 ? GameContext.getInstance().primaryEntries : GameContext.getInstance().secondaryEntries;
        int row = getSelectedRow();
        if (list == null || row < 0 || row >= list.size()) {
            return -1;
        }
        return ((ItemEntry) list.elementAt(row)).id;
    }

    /**
     * Draws the soft-key bar whose top edge is y: the first label at the left, the last at the
     * right and any middle label centred. The label at index selected is drawn in red; -1 marks
     * none. With framed set the bar gets the panel background first.
     */
    private void drawCommands(Graphics g, String[] labels, int selected, int y, boolean framed) {
        if (labels == null) {
            return;
        }
        g.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
        if (framed) {
            g.setColor(13866046);
            g.fillRect(0, y, GameConfig2.screenWidth, GameConfig2.screenHeight - y);
        }
        int last = labels.length - 1;
        for (int i = 0; i <= last; i++) {
            if (labels[i] == null) {
                continue;
            }
            int x;
            int anchor;
            if (i == 0) {
                x = 4;
                anchor = Graphics.LEFT;
            } else if (i == last) {
                x = GameConfig2.screenWidth - 4;
                anchor = Graphics.RIGHT;
            } else {
                x = GameConfig2.screenWidth >> 1;
                anchor = Graphics.HCENTER;
            }
            g.setColor(i == selected ? 16711680 : 9263661);
            g.drawString(labels[i], x, y + 2, Graphics.TOP | anchor);
        }
    }

    /** Draws a tabbed page: the title bar with text, then the tab picker below it. */
    private void drawTabPage(Graphics g, String text) {
        GameMain.drawTitled(g, text);
        cursor.paint(g);
    }

    /**
     * Draws the notice page: the title, then the notice text, which runCommand puts in textView
     * and the hint page in actionPopup, and the back key.
     */
    private void drawNoticePanel(Graphics g) {
        GameMain.drawTitled(g, title);
        if (textView != null) {
            textView.paintList(g);
        } else if (actionPopup != null) {
            actionPopup.paintList(g);
        }
        drawCommands(g, GameConfig2.backLabel, -1, clipHeight, false);
    }

    /**
     * Draws the option rows of the current option list (currentOptions) under the detail panel,
     * one line each, with the row at index highlighted. Type 0 lists sit at the top of the lower
     * half, other types one line lower.
     */
    private void drawOptions(Graphics g, byte type, byte index) {
        if (currentOptions == null) {
            return;
        }
        int top = (GameConfig2.screenHeight >> 1) + (type == 0 ? 0 : GameConfig2.lineHeight);
        for (int i = 0; i < currentOptions.length; i++) {
            int rowY = top + i * GameConfig2.lineHeight;
            if (i == index) {
                MenuPanel.getInstance().drawHighlight(12, rowY, TextRenderer.getLineWidth(), GameConfig2.lineHeight);
            }
            g.setColor(0);
            g.drawString(currentOptions[i], GameConfig2.screenWidth >> 1, rowY + 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Draws the NPC page: its title, the NPC's words and the entries of its menu (drawList). */
    private void drawRolePanel(Graphics g) {
        drawList(g);
        if (actionPopup != null) {
            actionPopup.paintList(g);
        }
        drawCommands(g, GameConfig2.backLabel, -1, clipHeight, false);
    }

    /** Draws the bag grid with the bag's items under the bag title. */
    private void drawBagDetail(Graphics g) {
        if (GameContext.getInstance().bagGrid != null) {
            GameContext.getInstance().bagGrid.drawItems(GameContext.getInstance().bagItems);
        }
    }

    /** Draws a chat channel's log: one row per message, newest first, as drawList does. */
    private void drawChatLines(Graphics g, Vector lines, int top) {
        if (lines == null) {
            return;
        }
        itemCount2 = (short) lines.size(); // the cursor's (advanceCursor) count
        drawList(g, lines, top);
    }

    /** Builds profileText, the text under the viewed player's card: guild and score. */
    private void buildProfileText() {
        StringBuffer buf = new StringBuffer();
        String guild = GameContext.getInstance().viewedPlayer.guildName;
        buf.append("\u5e2e\u6d3e\uff1a");
        buf.append(guild == null || guild.equals("") ? "\u6682\u65e0" : guild);
        buf.append("\n");
        buf.append("\u79ef\u5206\uff1a");
        buf.append(GameContext.getInstance().viewedPlayer.score);
        buf.append("\n");
        profileText = buf.toString();
    }

    /** Skills of one category among the entries the server sent, or null when there are none. */
    private static Vector collectSkills(int category) {
        Vector found = null;
        Vector all = GameContext.getInstance().entries;
        if (all != null) {
            for (int i = 0; i < all.size(); i++) {
                if (all.elementAt(i) instanceof Skill && ((Skill) all.elementAt(i)).category == category) {
                    if (found == null) {
                        found = new Vector(1, 1);
                    }
                    found.addElement(all.elementAt(i));
                }
            }
        }
        return found;
    }

    /** Fills combatSkills (skillsA to the confirm key), the first tab of the skill page, with the active skills (3586). */
    private void collectTypeOneItems() {
        GameContext.getInstance().combatSkills = GameContext.getInstance().skillsA = GameContext.getInstance().activeSkills;
        GameContext.getInstance().skills = GameContext.getInstance().activeSkills; // the item menu's 设快捷键
        GameContext.getInstance().primarySkills = GameContext.getInstance().activeSkills; // and the shortcut popup's
        GameContext.getInstance().skillList = GameContext.getInstance().skillSlots = GameContext.getInstance().activeSkills; // equipSkill's, as the hotbar's itemSlots
    }

    /** Fills assistSkills, the second tab of the skill page, with the passive skills (3586). */
    private void collectTypeTwoItems() {
        GameContext.getInstance().assistSkills = GameContext.getInstance().skillsB = GameContext.getInstance().passiveSkills;
        GameContext.getInstance().secondarySkills = GameContext.getInstance().passiveSkills;
    }

    /** Fills lifeSkills, the third tab of the skill page, with the category 3 skills. */
    private void collectTypeThreeItems() {
        GameContext.getInstance().lifeSkills = collectSkills(3);
    }

    /**
     * Starts the pending list page empty, with the cursor at the top and no confirm key; the
     * caller then counts the pending list and sets the key when it has entries.
     */
    private void loadPending() {
        resetState2();
        itemCount2 = 0;
        setCommand(1, 100, 2);
    }

    /** Shows the skill page's list (filteredItems, filled when the server's list arrives) from the top. */
    public final void loadSkills() {
        resetState2();
        itemCount2 = (short) (filteredItems == null ? 0 : filteredItems.size());
        setCommand(1, itemCount2 > 0 ? 4 : 100, 2);
    }

    /** Sets how many rows of the lower list are shown at once. */
    private void selectRow(byte rows) {
        visibleRows = rows;
    }

    /** Records which dialog the page opens on confirm. */
    private void setDialogType(int type) {
        dialogType = (byte) type;
    }

    /** Records how many tabs the page's tab picker holds. */
    private void setTabCount(byte count) {
        tabCount = count;
    }

    /** Opens the quick-phrase page (-49): five rows of label and text, saved ones first. */
    private void showDetails() {
        resetState2();
        visibleRows = (byte) ((GameConfig2.listHeight - 20) / GameConfig2.lineHeight);
        loadPhraseList();
        // the phrase editor reads the rows as pairs, the page's leave as entries
        pairs = entries = names;
    }

    /** Shows page page of the list with the cursor on its first row. */
    private void showPage(int page) {
        pageIndex = (byte) page;
        cursorIndex = 0;
        scrollOffset2 = 0;
        setCommand(1, 4, 2);
    }

    /**
     * Closes the text view overlay. Like every exit from the reward dialog, it resets the chat
     * panel to state 3 and drops the reward references.
     */
    private void closeOverlay() {
        ChatPanel.getInstance().setState(3);
        buffProps = null;
        bagEntries = null;
        gameObject = null;
        GameContext.getInstance().rewardChoice = null;
        GameContext.getInstance().rewardTarget = null;
    }

    /** Goes to page page of the reward view (0 is list A) with no row selected. */
    private void openPage(short page) {
        scrollOffset2 = page;
        cursorIndex = -1;
        resetScrollState();
    }

    /**
     * Opens tab tab of the mail page with the cursor at the top; every tab other than 3 is pushed
     * on screenStack, which the caller pops when that tab is left.
     */
    private void loadTab(byte tab) {
        mailTab = tab;
        cursorIndex = 0;
        scrollOffset2 = 0;
        resetScrollState();
        if (tab != 3) {
            GameContext.getInstance().screenStack.addElement(new Integer(tab));
        }
    }

    /** Scrolls the list back one page of visibleRows; the cursor stays on its screen row. */
    private void previousPage() {
        scrollOffset2 = (short) (scrollOffset2 > visibleRows ? scrollOffset2 - visibleRows : 0);
        resetScrollState();
    }

    /** Scrolls the list on one page of visibleRows, stopping when the last page is shown. */
    private void nextPage() {
        int last = itemCount2 - visibleRows;
        if (last > 0) {
            scrollOffset2 = (short) (scrollOffset2 + visibleRows < last ? scrollOffset2 + visibleRows : last);
        }
        resetScrollState();
    }

    /**
     * Called before an entry is added to or removed from the shared list: moves the cursor up
     * one row when it sits on the last row, so it stays on a row that still exists.
     */
    private void prepareListUpdate() {
        if (GameContext.getInstance().entries != null && absoluteIndex() >= GameContext.getInstance().entries.size() - 1 && cursorIndex > 0) {
            cursorIndex--;
        }
    }

    /** Resets the text scroll of the page, as refreshing the shown entry does. */
    private void refreshFrame() {
        resetScrollState();
    }

    /** Starts the hotkey grid at its first row. */
    private void resetScroll() {
        scrollOffset2 = 0;
        cursorIndex = 0;
    }

    /** Records the entry that the detail of mode 39 is showing. */
    private void showEntryDetail(Hashtable panel, int target) {
        if (panel != null && panel.containsKey(new Integer(target))) {
            selectedId = target;
        } else {
            selectedId = -1;
        }
    }

    /** Slides the long text of the entry list one step while the scroll delay has run out. */
    private void updateScrolling() {
        if (scrollDelay <= 0) {
            scrollOffset -= slideSpeed;
        }
    }

    /** Fills the filtered list with the entries of the category shown by the bar (busy), the marker on it and the cursor on its first row. */
    private void filterByCategory() {
        category = tabIndex = busy;
        cursorIndex = 0;
        applyFilter(busy);
    }

    /**
     * Builds the partner text of the relation page once, in the box under the partner's
     * picture.
     */
    private void buildInfoText() {
        if (actionPopup == null) {
            StringBuffer buf = new StringBuffer();
            appendMentorInfo(buf, GameConfig.player);
            actionPopup = new ScrollableTextList(buf.toString(), layout.cellAt(2, 1).x + 12, partnerY + partnerHeight + 2,
                    layout.cellAt(2, 1).width - 24, relationHeight, 8142636, (byte) 0);
        }
    }

    /** Text colour of a title of the given grade, from the quality colours. */
    private static int gradeColor(int grade) {
        return GameConfig2.qualityColors[grade];
    }

    /** Registers the icons of the table's entries, then shows the entry at index. */
    public final void showMap(Hashtable table, int index) {
        showMap(table);
        selectEntry(table, index);
    }

    /** Index in list of the prop with this id, or -1 when it is not there. */
    private static int findIndex(Vector list, int id) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (((LevelInfo) list.elementAt(i)).id == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Closes the item tooltip that may be open over the store. */
    private void hideOverlays() {
        if (ItemTooltip.getInstance() != null) {
            ItemTooltip.getInstance().reset();
        }
    }

    /** Puts the cursor back on the first row when the panel changes. */
    private void clearSelection() {
        cursorIndex = 0;
        scrollOffset2 = 0;
        resetScrollState();
    }

    /**
     * The four slot indices of the key plan under the cursor, for GameScreen.syncBindings; they
     * are kept in byteBuffer, four to a plan.
     */
    private byte[] collectBindings() {
        byte[] bindings = new byte[4];
        int start = absoluteIndex() * 4;
        if (byteBuffer != null) {
            for (int i = 0; i < 4 && start + i < byteBuffer.length; i++) {
                bindings[i] = byteBuffer[start + i];
            }
        }
        return bindings;
    }

    /** Starts a new page of the character info: cursor and scroll back at the top. */
    private void prepareTab() {
        cursorIndex = 0;
        scrollOffset2 = 0;
        resetScrollState();
    }

    /**
     * Shows the skill tab picked in the bar (busy): combat, assist or life skills, with the
     * cursor at the top.
     */
    public final void reloadTab() {
        tabIndex = busy;
        cursorIndex = 0;
        scrollOffset2 = 0;
        Vector list = busy == 0 ? GameContext.getInstance().combatSkills
                : busy == 1 ? GameContext.getInstance().assistSkills : GameContext.getInstance().lifeSkills;
        itemTotal = list == null ? 0 : list.size();
        itemCount2 = (short) itemTotal; // the cursor's (advanceCursor) length of the tab's list
        setCommand(1, itemTotal > 0 ? 4 : 100, 2);
    }

    /** Id of the item in the selected hotbar slot, or the shortcut-key page's grid cell; item tables are keyed by slot index. */
    public final int selectedItemId() {
        if (mode == -81) {
            return actionList.getSelectedIndex();
        }
        return frame.getSelectedIndex();
    }

    // ---------------------------------------------------------------------------------------
    // Members that other screens and the packet readers call on this screen.
    // ---------------------------------------------------------------------------------------

    /** Slot names that GameScreen maps slot keys to (it fills this before reading it). */
    public String[] labelNames;

    /** Index of the first skill in slots with the id id, or -1 when there is none. */
    public static int indexOf(Vector slots, int id) {
        if (slots != null) {
            for (int i = 0; i < slots.size(); i++) {
                if (((Skill) slots.elementAt(i)).id == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Binds the life skill in row row of the skill page (busy 2) to the shortcut key key; the
     * skill is found by id in the skill slot table, as the other two skill tabs do.
     */
    public static void assignFromGrid(byte key, byte row) {
        Vector skills = GameContext.getInstance().lifeSkills;
        if (skills != null && row >= 0 && row < skills.size()) {
            int slot = indexOf(GameContext.getInstance().skillSlots, ((Skill) skills.elementAt(row)).id);
            if (slot != -1) {
                GameScreen.getInstance().equipSkill(slot, key);
            }
        }
    }

    /** Rebuilds the hotkey grid, so a pet shortcut that was just bound shows in it. */
    public final void refreshPets() {
        initLayout3();
    }

    /**
     * A chat message arrived on channel while the chat log is open: when it is the channel on
     * show, the log goes back to its newest lines.
     */
    public final void onMessage(byte channel) {
        if (channel == GameContext.getInstance().chatChannel) {
            scrollOffset2 = 0;
        }
    }

    /**
     * Recounts the stall list after an item was taken off it; the cursor moves up when it was on
     * the last row, and the confirm key stays only while items are left.
     */
    public final void refreshShopList() {
        listCount = (short) (filteredItems == null ? 0 : filteredItems.size());
        if (absoluteIndex() >= listCount && cursorIndex > 0) {
            cursorIndex--;
        }
        setCommand(1, listCount > 0 ? 4 : 100, 2);
    }

    /** Opens shop page mode (-72 is an NPC's shop) for the NPC npcId. */
    public final void openShop(byte mode, int npcId) {
        targetId = npcId;
        // The panel layer (3) opens first, as for the other panels (GameScreen.openPrompt).
        GameScreen.openPrompt(mode, "\u5546\u5e97");
    }

    /** Shows the guild member list that just arrived, from the top. */
    public final void showGuildMembers(Vector members) {
        resetState2();
        cursorIndex = 0;
        itemCount2 = (short) (members == null ? 0 : members.size());
        // the page (34) draws them as listEntries, a member's post (2564: role) as rank and grade
        GameContext.getInstance().entryList = GameContext.getInstance().listEntries = members;
        // the player's post (2564: state) is the rank the menus test; the two arrays before it are
        // the upgrade costs (int) and the member caps (short) that 帮派升级 shows
        GameConfig.player.guildRank = (byte) GameConfig.player.guildState;
        GameConfig.player.guildUpgradeCosts = GameConfig.player.guildIds;
        GameConfig.player.guildMemberCaps = GameConfig.player.guildIcons;
        for (int i = 0; i < itemCount2; i++) {
            Record record = (Record) members.elementAt(i);
            record.rank = record.grade = record.role;
        }
        setCommand(1, itemCount2 > 0 ? 4 : 100, 2);
    }

    /** Shows the ranking that just arrived, from the top. */
    public final void showRanking() {
        // the ranking page draws them as columnTitles and rankList
        GameContext.getInstance().columnTitles = GameContext.getInstance().rankTitles;
        GameContext.getInstance().rankList = GameContext.getInstance().chargeTargets = GameContext.getInstance().rankEntries; // and the 操作 menu as chargeTargets
        cursorIndex = 0;
        scrollOffset2 = 0;
        itemTotal = GameContext.getInstance().rankEntries == null ? 0 : GameContext.getInstance().rankEntries.size();
        itemCount2 = (short) itemTotal; // the cursor's (advanceCursor) count
        setCommand(1, itemTotal > 0 ? 4 : 100, 2);
    }

    /**
     * Shows a relation list that just arrived (friends, or master and apprentices): it becomes
     * the filtered list, drawn once loaded is set.
     */
    public final void showRelations(Vector relations, boolean loaded) {
        filteredItems = relations;
        // the list's menu (OptionMenu -31) reads it as listEntries, by pages of 20 from page 1
        GameContext.getInstance().entryList = GameContext.getInstance().listEntries = GameContext.getInstance().listData = relations; // the key menu as entryList, a friend added (24323) to listData
        GameContext.getInstance().page = 1;
        GameContext.getInstance().pageCount = (short) (relations == null ? 0 : (relations.size() + 19) / 20);
        listLoaded = loaded || mode == -48;
        cursorIndex = 0;
        scrollOffset2 = 0;
        itemTotal = relations == null ? 0 : relations.size();
        itemCount2 = (short) Math.min(itemTotal, 20); // the cursor's (advanceCursor) count: the first page's rows
        for (int i = 0; i < itemTotal; i++) {
            Record record = (Record) relations.elementAt(i);
            // the row draws online as enabled, the level as count and the profession as value
            record.enabled = record.online;
            record.count = record.level;
            if (mode != -48) {
                record.value = record.profession;
            }
        }
        if (mode == -48) {
            // master and apprentices (11299): a record's relation is its tab (1 master, 2 apprentice),
            // which the page reads as side and slotType, counted per tab
            GameContext.relationCounts[0] = GameContext.relationCounts[1] = 0;
            for (int i = 0; i < itemTotal; i++) {
                Record record = (Record) relations.elementAt(i);
                record.side = record.slotType = record.relation;
                GameContext.relationCounts[record.relation - 1]++;
            }
            for (int t = 0; t < 2; t++) {
                GameContext.categorySizes[t] = GameContext.slotLimits[t] = (short) GameContext.relationCounts[t];
                GameContext.levelFlags[t] = (byte) (GameContext.relationCounts[t] > 0 ? 1 : 0);
            }
        }
        // the friends, blacklist and enemies pages offer 添加 on an empty list too
        setCommand(1, itemTotal > 0 || mode != -48 ? 4 : 100, 2);
    }

    /** Shows the task detail at index of the detail list (listData) that just arrived. */
    public final void showTaskDetail(short index) {
        cursorIndex = index;
        scrollOffset2 = 0;
        itemCount2 = (short) (GameContext.getInstance().listData == null ? 0 : GameContext.getInstance().listData.size());
    }

    /**
     * Restarts the scroll of the task detail text and lays the detail (3856: listData, which the
     * page reads as questList) out as the task page does, with its keys.
     */
    public final void refreshTaskDetail() {
        resetScrollState();
        GameContext.getInstance().questList = GameContext.getInstance().listData;
        if (itemCount2 > 0) {
            setupDisplay((short) 0);
        } else {
            setCommand(1, 100, 2);
        }
    }

    /** Shows a list of location names (the NPC and map list) with its rows starting at top. */
    public final void setLocationList(Vector names, int top) {
        filteredItems = names;
        // The ids of the listed places (10777), which the -91 action reads as skillList.
        GameContext.getInstance().skillList = GameContext.getInstance().locationIds;
        itemCount2 = (short) (names == null ? 0 : names.size());
        visibleRows = (byte) ((clipHeight - top) / GameConfig2.lineHeight);
        cursorIndex = 0;
        scrollOffset2 = 0;
    }

    /**
     * Whether this screen is open and showing page id (a runCommand code). Packet readers ask it
     * before they refresh a page with data that just arrived.
     */
    public static boolean isScreen(int id) {
        return instance != null && GameMain.getInstance().activeScreen != null && instance.mode == id;
    }

    /** Records the NPC that the page being opened serves: its name becomes the title. */
    public final void setNpcTarget(String name, int kind) {
        title = name;
        selection = kind;
    }

    /** Shows the store items that just arrived, with the confirm key only when there are some. */
    public final void showStore(Hashtable table) {
        itemCount2 = (short) (table == null ? 0 : table.size());
        setCommand(1, itemCount2 > 0 ? 4 : 100, 2);
    }
}
