package unnamed;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class CharacterScreen implements Widget {
    private boolean active = false;
    public boolean dirty;
    public boolean active2;
    public short cursorIndex;
    public short scrollOffset2;
    public byte visibleRows;
    private boolean paused = false;
    private byte columnCount;
    private byte itemCount;
    public byte itemType;
    public byte maxEnergyA;
    public byte subMode;
    public byte mode;
    private short clipHeight;
    private int scrollDelay;
    private short rowOffset;
    private byte frameIndex;
    private byte frameCount;
    private byte frameDelay;
    private byte frameTimer;
    public int infoWidth;
    private byte[] commandBuffer;
    public String title = "";
    private String[] iconNames;
    private String deadEnemies = "";
    private String description = "";
    private int counter;
    private String[] itemNames;
    private String selectedName;
    private int textX;
    private int textY;
    private int textWidth;
    private byte textLines;
    public boolean closing2 = false;
    public byte tabIndex2;
    private static String[] sharedLabels = null;
    private String[] healAmounts;
    public short itemCount2;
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
    private boolean enabled = true;
    private boolean altPage = false;
    public byte entryId;
    private int elapsed;
    public boolean closing3;
    private boolean busy2;
    public Vector filteredItems;
    public OptionPicker cursor = new OptionPicker();
    private GridLayout dialog = null;
    public ScrollableTextList actionPopup;
    private TextWrapper gameObject;
    public static CharacterScreen instance = null;
    private byte[] altBuffer;
    private Image background;
    private short contentX;
    private short contentY;
    private short contentWidth;
    private short contentHeight;
    private short headerHeight;
    private short footerY;
    private short rowHeight;
    private short columnWidth;
    private short listTop;
    public byte category;
    public int coins;
    public ItemGrid detailGrid;
    private short barLength;
    private short barHeight;
    private short barLeft;
    private byte barCount;
    private String[] currentOptions;
    private int[] barPixels;
    public byte busy;
    private static String[] categoryNames = {"\u88c5\u5907", "\u836f\u6c34", "\u6750\u6599", "\u4efb\u52a1", "\u5b9d\u7269"};
    private GridLayout bagGrid;
    private short fullEnergy = 6;
    private short columns = 1;
    private short[] subtitleLines;
    private short[] iconDistances;
    public HotbarPanel frame;
    private short barSpacing;
    private short barTop;
    public Cell[] slots;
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
    private Cell[] gameImage;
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
    private short boxY;
    private short boxWidth;
    private short boxHeight;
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
        this.commandBuffer = new byte[3];
    }

    /**
     * Drops this screen and the images and data it loaded, so they can be collected and the next
     * getInstance starts over.
     */
    public final void deactivate() {
        instance = null;
        this.background = null;
        this.commandBuffer = null;
        this.healAmounts = null;
        this.layout = null;
        this.captionLines = null;
        if ((ItemTooltip.getInstance() != null)) {
            ItemTooltip.getInstance().close();
        }
        GameContext.getInstance().panelImage = null;
        GameContext.getInstance().iconImage = null;
        GameContext.getInstance().frameImage = null;
        GameScreen.getInstance().focusIndex = -1;
        GameContext.getInstance().listData = null;
        GameContext.getInstance().itemIcons = null;
        GameContext.getInstance().tabImages = null;
        GameContext.getInstance().cursorImage = null;
        GameContext.getInstance().slotImages = null;
        GameContext.getInstance().backgroundImage = null;
        GameContext.getInstance().detailData = null;
        // In mode 9 sharedImages are kept; every other mode releases them along with the rest.
        if (this.mode != 9) {
            GameContext.getInstance().sharedImages = null;
        }
        if (this.gameObject != null) {
            this.gameObject = null;
        }
        GameContext.getInstance().effectImages = null;
        GameMain.getInstance().setKeyRepeat(false);
        this.cursor.reset();
        Animator.current = null;
        if (GameContext.getInstance().popupImage != null) {
            GameContext.getInstance().popupImage = null;
        }
        if (GameContext.getInstance().popupFrame != null) {
            GameContext.getInstance().popupFrame = null;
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
        if ((this.mode == 42) || (this.mode == -22)) {
            GameScreen.showGrid = false;
            ChatPanel.getInstance().sendRequest(9);
            ChatPanel.getInstance().sendRequest(3);
        } else {
            ChatPanel.getInstance().sendRequest((int) this.entryId);
        }

        // The code 4 message and the ActionManager flush go out only when pendingMessages exists
        // and holds at least one entry, so a null or empty queue sends nothing extra.
        if (GameContext.getInstance().pendingMessages != null) {
            if (!GameContext.getInstance().pendingMessages.isEmpty()) {
                ChatPanel.getInstance().sendCode((byte) 4);
                ActionManager.getInstance().flush();
            }
        }

        // The message index and action state are reset only when no key action is pending, so a
        // queued action keeps its progress.
        if (GameMain.getInstance().pendingAction == null) {
            GameContext.getInstance().messageIndex = 0;
            GameMain.getInstance().actionState = 0;
        }
    }

}
