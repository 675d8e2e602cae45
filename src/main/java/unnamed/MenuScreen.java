/*
 * Runs the pre-game front end as a state machine held in the byte `state`. The screens are the
 * splash, the animated title, a four-by-two main menu, the server list, login and registration
 * forms with multi-tap entry, account options, two scrollable info pages, role selection and role
 * creation. setState switches screens: it resets shared fields, loads or frees what the new screen
 * needs and sets the softkeys. update(elapsed) runs once per frame: it turns pending flags and
 * touches into state changes and key releases, then dispatches key handling by state.
 * paint(Graphics) draws the current screen, then any Popup dialog, then the three softkeys. The
 * constructor stores the object in a static field that getInstance returns.
 */
package unnamed;

import game.CMidlet;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Widget {
    /**
     * Gate for update: while false, update returns at once, so no input is read and no state
     * advances until setVisible(true).
     */
    private boolean ready = false;
    /**
     * setState resets it to 0. During the slide-in it grows by 1 + slideSpeed each frame, and both
     * columns move by its value, so the columns speed up frame after frame.
     */
    private int counter;
    /**
     * Set by updateItemSelection to Building.describe(classType + 1). The four class intros splice
     * it in, and the class row of the create screen shows the same lookup.
     */
    private String className;
    /**
     * Reassigned only when classType is 1. Camp 0 then picks describe(classType) and any other
     * camp picks describe(classType + 1). scoutIntro embeds it.
     */
    private String altClassName;
    /**
     * The four intros are rebuilt on every updateItemSelection call. When the class row has focus,
     * the intro matching classType 0, 1, 2 or 3 is wrapped into wrappedLines.
     */
    private String warriorIntro;
    private String scoutIntro;
    private String mageIntro;
    private String priestIntro;
    /**
     * Set true when entering states 3 and 10, and false in activate and when entering states 2, 4
     * and 5. setState leaves it as it was for the other states.
     */
    public boolean busy;
    /**
     * Current screen, -1 until the first setState. setState writes it last, after the per-state
     * set-up; paint and update both switch on it.
     */
    public byte state = -1;
    /**
     * Number of server rows that fit in the list, computed by initServerList. The server-list keys
     * use it as the size of the visible window.
     */
    private byte visibleRows;
    /**
     * On the server list, the highlighted row inside the visible window; on role selection, the
     * slot 0..2. setState zeroes it unless keepSelection is set.
     */
    private short selectedIndex;
    /**
     * Its meaning depends on the state. On the server list it is the first visible row, so the
     * server picked is serverAddresses[selectedIndex + cursor]. On login it is the focused item
     * 0..6, on the security screen 0..2 and on registration 0..1.
     */
    public short cursor;
    /**
     * Lines from TextRenderer.wrapText for whichever text panel the current screen shows;
     * drawScrollingLines paints them.
     */
    private String[] wrappedLines;
    private Image accountIcon;
    private Image softkeyImage;
    /**
     * Set by showMessage and by entering the info screens. Cleared by a menu confirm, initSlots
     * and selectDefaultRole. While it is set, paint calls GameMain.flushInput whenever it draws
     * the middle softkey as text.
     */
    private boolean dirty;
    /**
     * Four bytes allocated once by initSlots. Byte 0 carries the role slot used by role creation
     * (sent with createRole) and by deletion; initCreateRole zeroes bytes 1 to 3.
     */
    public byte[] slotData;
    /**
     * First account field, edited when cursor is 0; on registration, multi-tap builds it through
     * inputBuffer.
     */
    public String userName = "";
    /**
     * Copied from the saved settings on the login screen. It is set true when the save-password
     * box is toggled with a valid password.
     */
    public boolean autoLogin;
    /**
     * State of the save-password checkbox; drawAccountScreen draws the check icon while it is set.
     */
    public boolean savePassword;
    /**
     * Second account field, edited when cursor is 1. setState(4) blanks it unless passwords are
     * remembered.
     */
    public String password = "";
    /**
     * Third text target for multi-tap, commit and delete, used when cursor is neither 0 nor 1.
     */
    private String reserveText = "";
    /**
     * Frames for the left, middle and right softkeys. Each value picks a 24-pixel-high row of
     * softkeyImage, and -1 hides that key. activate allocates the array, so setSoftkeys and paint
     * need activate to have run first.
     */
    private byte[] softkeyFlags;
    /**
     * Maps a role slot (Integer 0..2) to its role object; initSlots makes a fresh table. Values
     * are read as Actor for drawing and entering the game, and as Building for the per-frame
     * update.
     */
    public Hashtable roles;
    /**
     * Popup drawn over any screen by paint. showMessage reuses it, while setState and the back
     * keys drop it. Many key handlers branch on whether it is non-null.
     */
    public Popup dialog;
    /**
     * selectRole sets 2 after an empty slot is picked and 3 when an occupied slot is picked right
     * after that. selectDefaultRole resets it to 0.
     */
    private byte slotFocusState;
    /**
     * Three x,y pairs filled by selectRole the first time it moves from an empty slot to an
     * occupied one.
     */
    private int[] slotPositions;
    /**
     * Vertical text scroll on role creation. It is decremented each frame once blinkTimer has run
     * out, and reset to 0 after travelling the full height of wrappedLines.
     */
    private short scrollOffset;
    /**
     * Focused row of role creation: 0 name, 1 camp, 2 gender, 3 class. focusRows maps it to layout
     * rows 2, 4, 6 and 8.
     */
    public byte roleIndex;
    /**
     * Zero-based picks on role creation, which createRole sends as they are; the preview role
     * stores each one plus one. camp and gender cycle 0..1, classType 0..3.
     */
    private byte camp;
    private byte gender;
    private byte classType;
    public String roleName = "";
    /**
     * Milliseconds left in the multi-tap window. inputDigit sets it to multiTapDelay, and
     * registration subtracts elapsed each frame; while it is positive, repeated presses of one key
     * cycle through its letters. Role creation also uses it as the pause before its text starts
     * scrolling.
     */
    private int blinkTimer;
    /**
     * Copy of serverCount, used to limit the drawn rows and to size the scroll bar.
     */
    private short serverTotal;
    private static MenuScreen instance = null;
    private Image logoImage;
    private Image loadingImage;
    /**
     * Whole seconds since the splash began. updateLogo refreshes it, and paintLoadingScreen reads
     * it to swap images at 3 seconds.
     */
    private long elapsedSeconds;
    private long loadStartTime;
    private String[] hintLines;
    private AnimatedSprite loadingBar;
    /**
     * Resource name of the title hint animation that is loaded into loadingBar.
     */
    private String anyKeyHint = "pressanykey";
    private AnimatedSprite[] logoAnims;
    private AnimatedSprite[] bannerAnims;
    private AnimatedSprite titleOverlay;
    private AnimatedSprite[] menuButtons;
    private AnimatedSprite logoAnim;
    /**
     * Chooses how the main menu draws the selected button. 0 paints the highlighted frame from
     * highlightFrames; any other value paints menuButtons[selectedSlot]. Key moves set it to 2 *
     * row + column, and a tap or touch puts it back to 0.
     */
    private int selectedSlot;
    /**
     * Amount added to counter each frame of the slide-in, on top of the 1 added before it.
     */
    private int slideSpeed = 15;
    /**
     * x of the right and left button columns during the slide-in (state 14); the menu itself
     * places the columns at rightX and leftX.
     */
    private int rightColumnX;
    private int leftColumnX;
    /**
     * Main menu cursor: row 0..3 and column 0..1, both wrapping at the ends.
     */
    private byte selectedRow;
    private byte selectedCol;
    /**
     * Maps row and column to a menu entry id. Each id equals 2 * row + column, and
     * handleLoginInput acts on that id.
     */
    private final byte[][] menuGrid;
    /**
     * Plain button sequences for the left and right columns, one per row; highlightFrames holds
     * the highlighted sequence for each entry id 0..7.
     */
    private int[] leftFrames;
    private int[] rightFrames;
    private int[] highlightFrames;
    /**
     * Per-row offsets used by paint. Row i's plain button is skipped when the selected id minus i
     * matches the offset, which happens for id 2i on the left and 2i + 1 on the right, so the
     * selected button is not drawn twice. For id 5, right row 2 gives 5 - 2 = 3 = rightIndices[2].
     */
    private int[] leftIndices;
    private int[] rightIndices;
    /**
     * Column spacing unit. The columns sit at the screen centre minus and plus columnUnit << 2 (56
     * pixels), and the highlight moves columnUnit << 3 (112 pixels) between columns.
     */
    private byte columnUnit;
    private byte rowHeight;
    /**
     * y of the first menu row, set to 9/19 of the screen height.
     */
    private int menuTop;
    private int leftX;
    private int rightX;
    private AnimatedSprite accountSprites;
    private String accountsResource;
    /**
     * Size of the label boxes drawn left of the two input fields.
     */
    private int buttonWidth;
    private int buttonHeight;
    /**
     * Top-left of the save-password checkbox: 4 pixels below the 58-pixel field grid, at the
     * centre x of the first label cell.
     */
    private int accountRowY;
    private int accountRowX;
    /**
     * Shared panel geometry of the login, registration and security screens. panelTop is the
     * height of the top box drawn from y 38, panelBottom is where the lower box starts, and
     * panelHeight is that box's height.
     */
    private short marginX;
    private short contentWidth;
    private short panelTop;
    private short panelBottom;
    private short panelHeight;
    /**
     * One-column grid of option rows under the account panel; its cells give both the positions
     * for drawing and the touch targets.
     */
    private GridLayout optionLayout;
    /**
     * accountSprites sequences drawn on the option rows: four on login, three on the security
     * screen.
     */
    private short[] optionFrames;
    /**
     * Highlight bar for the focused option row: it starts at the first row's centre minus 10, is
     * 20 pixels high and moves down by rowSpacing per row.
     */
    private short highlightX;
    private short highlightY;
    private short highlightWidth;
    private short highlightHeight;
    private short rowSpacing;
    /**
     * Maps the login cursor to an option row: cursors 3..6 give rows 0..3. The highlight is drawn
     * only for a cursor above 2.
     */
    private short[] optionRowMap;
    /**
     * Where drawNumber starts the user and password text: 2 pixels inside the field, centred
     * vertically for 15-pixel glyphs.
     */
    private int digitX;
    private int userDigitY;
    private int passDigitY;
    /**
     * Field rectangles used for touch hits and for the focus outline.
     */
    private short userFieldX;
    private short userFieldY;
    private short passFieldX;
    private short passFieldY;
    private short fieldWidth;
    private short fieldHeight;
    private Image checkIcon;
    private Image roleIconSelected;
    private Image roleIconNormal;
    /**
     * Eight equal row weights for the create-role grid.
     */
    private short[] createRowHeights;
    private AnimatedSprite createIcons;
    /**
     * Indexed by layout row; odd rows 1, 3, 5 and 7 use icon frames 0, 1, 2 and 3.
     */
    private short[] rowIconFrames;
    private String charScriptResource;
    /**
     * Layout rows for roleIndex 0..3. classRowIds lists the three rows that take left and right
     * touches.
     */
    private short[] focusRows;
    /**
     * Role preview box, left of the create grid. Its height runs from the centre of the first row
     * to the centre of the last.
     */
    private int previewX;
    private short previewY;
    private short previewWidth;
    private short previewHeight;
    /**
     * When true, the arrow keys on role creation edit the form. It is cleared while the prompt for
     * a missing name is shown and restored when that prompt closes.
     */
    private boolean optionsActive;
    /**
     * Text box under the create grid that shows wrappedLines.
     */
    private int infoY;
    private int infoHeight;
    private int infoWidth;
    /**
     * Two arrow sprites. Sequences 0 and 2 of the first give the static arrows; both sprites are
     * painted animated around the focused row.
     */
    private AnimatedSprite[] arrowAnims;
    private String arrowResource;
    private short arrowInset;
    private short arrowHeight;
    /**
     * Size of one create-row cell; the touch zones split its width into quarters.
     */
    private short faceWidth;
    private short faceHeight;
    private short[] classRowIds;
    /**
     * When set, setState leaves selectedIndex alone, so the slot chosen on the role list carries
     * into role creation and back again.
     */
    private boolean keepSelection;
    /**
     * Role shown on the creation screen, built by initCreateRole and restyled by
     * updateItemSelection; being static, it outlives the screen object.
     */
    private static Actor previewRole = null;
    /**
     * Reused grid that holds whichever of the account, server-list or create-row layouts was built
     * last; touch tests read it too.
     */
    private GridLayout layout;
    /**
     * Scrollable text for the two info screens, rebuilt by buildInfoText each time one opens.
     */
    private ScrollableTextList colorInfoBox;
    /**
     * Row weights of the server list, each 100 / serverCount truncated: three servers give 33
     * each.
     */
    private short[] serverWidths;
    private short serverCount;
    private int statusColor;
    private short serverListHeight;
    /**
     * Raised outside this class. At the start of a frame, update handles them in the order menu,
     * server list, role list; setState clears all three, so one frame acts on one flag.
     */
    public boolean pendingServerList;
    public boolean pendingLogin;
    public boolean pendingMenu;
    /**
     * Background animators drawn on the title and menu, rebuilt by initAnimators.
     */
    private Animator topAnimator;
    private Animator bottomAnimator;
    /**
     * Set on the first menu entry, so the animators are restarted only on later returns.
     */
    private boolean menuShownBefore;
    private boolean logoDone;
    /**
     * Multi-tap state. lastDigitKey is the key whose letter is pending, charCycleIndex is the
     * position in that key's letter list, and pendingChar is the letter picked but not yet
     * committed.
     */
    private int lastDigitKey;
    private byte charCycleIndex;
    private int multiTapDelay;
    private String pendingChar;
    /**
     * Text being built by multi-tap; callers load a field into it before inputDigit and read it
     * back afterwards.
     */
    private String inputBuffer;
    /**
     * Bounce of the picked role slot, stepped once per frame on role selection by shakeStep.
     */
    private boolean bouncing;
    private short bounceFrame;
    private short bounceOffset;
    private byte shakeStep;
    /**
     * Grids for role selection, rebuilt on every paint. The touch code reads the slot cells of
     * listLayout, so a paint has to come before the first touch.
     */
    private GridLayout listLayout;
    private GridLayout detailLayout;
    private GridLayout screenLayout;

    /**
     * Returns the last constructed screen, or null after deactivate.
     */
    public static MenuScreen getInstance() {
        return instance;
    }

    /**
     * Sets the layout constants and resource names and stores this object as the shared instance.
     * softkeyFlags is still null here, so activate must come before setState.
     */
    public MenuScreen() {
        // menu entries laid out in four rows of two columns
        menuGrid = new byte[][]{{0, 1}, {2, 3}, {4, 5}, {6, 7}};
        columnUnit = 14;
        rowHeight = 20;
        accountsResource = "accounts";
        charScriptResource = "char_script";
        arrowResource = "littlearrow";
        arrowInset = 9;
        arrowHeight = 15;
        layout = null;
        // Milliseconds a multi-tap letter stays pending before a new press starts fresh.
        multiTapDelay = 1000;
        pendingChar = "";
        inputBuffer = "";
        instance = this;
    }

    /**
     * Clears the static reference only; the object keeps its own fields.
     */
    public final void deactivate() {
        instance = null;
    }

    public final void setVisible(boolean visible) {
        ready = visible;
    }

    /**
     * Allocates the softkey array, loads the softkey strip and hides all keys. Credentials load
     * first so that rememberPassword can seed savePassword; defaults then load and flags reset.
     */
    public final void activate() {
        busy = false;
        softkeyFlags = new byte[3];
        softkeyImage = ImageLoader.loadImage("softkey", "loading");
        setSoftkeys((byte) -1, (byte) -1, (byte) -1);
        Settings.loadCredentials();
        savePassword = Settings.rememberPassword;
        Settings.loadDefaults();
        Settings.resetFlags();
    }

    /**
     * Switches screens. The common resets run first, so each screen starts with no pending flags,
     * cursor 0, hidden softkeys, a fresh scroll timer and no dialog unless its case opens one.
     * state is written at the very end, so code inside a case, such as showMessage, still sees the
     * previous state.
     */
    public final void setState(byte newState) {
        pendingLogin = false;
        pendingServerList = false;
        pendingMenu = false;
        counter = 0;
        // Role selection sets keepSelection so the slot chosen by selectDefaultRole or by the
        // player survives this reset.
        if (!keepSelection) {
            selectedIndex = 0;
        }
        cursor = 0;
        // Clears tab and scroll positions held by GameMain and tells it the screen changed.
        GameMain.getInstance().tabIndex = 0;
        GameMain.getInstance().scrollDelay = 0;
        GameMain.getInstance().screenChanged();
        dialog = null;
        setSoftkeys((byte) -1, (byte) -1, (byte) -1);
        TextRenderer.resetScrollTimer();
        switch (newState) {
            case 0:
                // The splash images load once and stay cached until clearLoadingImages drops them.
                if (loadingImage == null) {
                    loadingImage = ImageLoader.loadImage(GameConfig2.splashName, GameConfig2.splashGroup);
                }
                if (logoImage == null) {
                    logoImage = ImageLoader.loadImage("17game", "logo");
                }
                Draw.transparencyImage = ImageLoader.loadAnimation(0, ImageLoader.resourceName("Transparency", "Transparency"), "Transparency", "Transparency", "ui");
                // Start of the splash clock that updateLogo measures against.
                loadStartTime = System.currentTimeMillis();
                break;
            case 1:
                // Entering the title frees the splash images and resets the splash clock, then
                // builds the animators and the title sprites.
                clearLoadingImages();
                initAnimators();
                loadTitleAssets();
                // If no device id is stored, the current time in milliseconds becomes the identity
                // and GameContext.emptyString, and timestampSet is raised; a stored id clears
                // both. startGameLoad then repeats the same check after resetting MessageManager.
                Settings.loadDeviceId();
                if (Settings.deviceId == null) {
                    long now = System.currentTimeMillis();
                    Settings.setIdentity(new StringBuffer().append(now).toString());
                    GameContext.emptyString = new StringBuffer(String.valueOf(now)).toString();
                    GameContext.timestampSet = true;
                } else {
                    GameContext.timestampSet = false;
                    GameContext.emptyString = null;
                }
                MessageManager.getInstance().setMode((byte) 1);
                state = newState;
                startGameLoad();
                break;
            case 2:
                busy = false;
                // The first menu visit reuses the animators made for the title; later returns
                // restart them.
                if (menuShownBefore) {
                    initAnimators();
                }
                menuShownBefore = true;
                loadGridAssets();
                break;
            case 3:
                // Builds the server list and switches the message manager to mode 4 while the list
                // is shown.
                busy = true;
                initServerList();
                MessageManager.getInstance().setMode((byte) 4);
                break;
            case 4:
                busy = false;
                // Seeds the fields. With remembering on and a name saved, all saved values are
                // copied. With remembering on but nothing saved, the fields are blank and the box
                // is checked. With remembering off, only a saved name is kept, autoLogin is off
                // and the box is checked.
                Settings.loadCredentials();
                if (Settings.rememberPassword) {
                    if (Settings.savedUserName != null) {
                        userName = Settings.savedUserName;
                        password = Settings.savedPassword;
                        autoLogin = Settings.savedAutoLogin;
                        savePassword = Settings.rememberPassword;
                    } else {
                        userName = "";
                        password = "";
                        autoLogin = false;
                        savePassword = true;
                    }
                } else {
                    if (Settings.savedUserName != null) {
                        userName = Settings.savedUserName;
                        password = "";
                    } else {
                        userName = "";
                        password = "";
                    }
                    autoLogin = false;
                    savePassword = true;
                }
                layoutAccountFields();
                // loadSavedCredentials copies the saved name and password again whenever a name is
                // saved, so the password has to be blanked a second time when remembering is off.
                loadSavedCredentials();
                if (!Settings.rememberPassword) {
                    password = "";
                }
                // Focus starts on option row 0 (cursor 3); confirming it sends the credentials.
                cursor = 3;
                setSoftkeys((byte) 0, (byte) -1, (byte) 1);
                break;
            case 5: {
                busy = false;
                layoutAccountFields();
                // Three option rows for the security screen, drawn from these accountSprites
                // sequences.
                optionFrames = new short[]{6, 7, 3};
                StringBuffer buffer;
                (buffer = new StringBuffer())
                        .append("\u5f53\u4f60\u7684\u8d26\u53f7\u7ed1\u5b9a\u624b\u673a\u540e\uff0c\u53ef\u4ee5\u4f7f\u7528\u5bc6\u7801\u627e\u56de\u529f\u80fd\u627e\u56de\u4f60\u7684\u8d26\u53f7\u548c\u5bc6\u7801\u3002");
                // The explanatory text wraps one font width narrower than the panel, which leaves
                // room for the inset used when drawing.
                wrappedLines = TextRenderer.wrapText(buffer.toString(), contentWidth - GameConfig2.fontWidth);
                cursor = 0;
                setSoftkeys((byte) 0, (byte) -1, (byte) 1);
                break;
            }
            // Help and about share buildInfoText; the argument selects which header text goes
            // first.
            case 6:
                buildInfoText(newState);
                dirty = true;
                break;
            // Prompts with left softkey 0 and right softkey 1. The answers are handled by
            // confirmBackToMenu in state 7 and by handleExitConfirm in state 8.
            case 7:
                showMessage("\u60a8\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", (byte) 0, (byte) 1);
                break;
            case 8:
                showMessage("\u4f60\u662f\u5426\u79bb\u5f00\u6e38\u620f\u5e76\u8fdb\u5165\u6e38\u620f\u5b98\u7f51", (byte) 0, (byte) 1);
                break;
            case 9: {
                // Registration starts with empty fields and wraps its instructions to the full
                // panel width.
                userName = "";
                password = "";
                layoutAccountFields();
                StringBuffer buffer;
                (buffer = new StringBuffer())
                        .append("\u8bf7\u8f93\u5165\u4f60\u7684\u8d26\u53f7\u548c\u5bc6\u7801\n\u8d26\u53f7\u548c\u5bc6\u7801\u53ea\u80fd\u75316-11\u4f4d\u5b57\u6bcd\u548c\u6570\u5b57\u7ec4\u6210");
                wrappedLines = TextRenderer.wrapText(buffer.toString(), contentWidth);
                setSoftkeys((byte) 0, (byte) -1, (byte) 1);
                break;
            }
            case 10:
                // Role selection clears the stored credentials through Settings, drops every
                // create-role and title asset, and loads the two empty-slot icons once.
                busy = true;
                Settings.clearCredentials();
                createIcons = null;
                arrowAnims = null;
                rowIconFrames = null;
                focusRows = null;
                classRowIds = null;
                createRowHeights = null;
                wrappedLines = null;
                previewX = 0;
                previewY = 0;
                previewHeight = 0;
                previewWidth = 0;
                infoHeight = 0;
                infoWidth = 0;
                infoY = 0;
                // instance is this object while it is the registered screen, so this clears the
                // name typed on a previous creation.
                instance.roleName = "";
                if (roleIconSelected == null) {
                    roleIconSelected = ImageLoader.loadImage("role_land1", "loading");
                }
                if (roleIconNormal == null) {
                    roleIconNormal = ImageLoader.loadImage("role_land2", "loading");
                }
                MessageManager.getInstance().setMode((byte) 5);
                loadingBar = null;
                logoImage = null;
                logoAnims = null;
                bannerAnims = null;
                titleOverlay = null;
                menuButtons = null;
                leftFrames = null;
                rightFrames = null;
                highlightFrames = null;
                logoAnim = null;
                bottomAnimator = null;
                topAnimator = null;
                leftIndices = null;
                rightIndices = null;
                // Clears the override texts that drawAccountScreen would otherwise show on the
                // login fields.
                GameContext.getInstance().dialogTitle = null;
                GameContext.getInstance().dialogBody = null;
                break;
            case 11:
                initCreateRole();
                break;
            case 13:
                buildInfoText(newState);
                dirty = true;
                break;
            case 14:
                // Clears the chat panel, then starts the slide-in with the columns at the screen
                // edges, aimed at the same targets the menu uses.
                ChatPanel.getInstance();
                ChatPanel.clear();
                loadGridAssets();
                leftColumnX = 0;
                rightColumnX = GameConfig2.screenWidth;
                leftX = (GameConfig2.screenWidth >> 1) - (columnUnit << 2);
                rightX = (GameConfig2.screenWidth >> 1) + (columnUnit << 2);
                break;
            case 15:
                // The quality screen frees the splash images and wraps its hint to the screen
                // width minus two font widths.
                clearLoadingImages();
                ChatPanel.getInstance();
                ChatPanel.clear();
                hintLines = TextRenderer.wrapText("\u8bf7\u6839\u636e\u60a8\u7684\u624b\u673a\u6027\u80fd\u9009\u62e9\u663e\u793a\u6548\u679c\u63d0\u793a\uff1a\u5728\u8fdb\u5165\u6e38\u620f\u540e\u60a8\u53ef\u5728\u201c\u4e3b\u83dc\u5355-\u8bbe\u7f6e-\u7cfb\u7edf\u201d\u4e2d\u518d\u6b21\u4fee\u6539\u663e\u793a\u6548\u679c",
                        GameConfig2.screenWidth - (GameConfig2.fontWidth << 1));
                break;
            default:
                break;
        }
        // Written after the switch, so the per-state code above runs before the new screen becomes
        // current.
        state = newState;
    }

    /**
     * Resets the message manager and reruns the device-id check from state 1. update calls it
     * before returning to the menu when pendingMenu is raised.
     */
    private static void startGameLoad() {
        MessageManager.getInstance().reset();
        Settings.loadDeviceId();
        if (Settings.deviceId == null) {
            long now = System.currentTimeMillis();
            Settings.setIdentity(new StringBuffer().append(now).toString());
            GameContext.emptyString = new StringBuffer(String.valueOf(now)).toString();
            GameContext.timestampSet = true;
        } else {
            GameContext.timestampSet = false;
            GameContext.emptyString = null;
        }
        MessageManager.getInstance().setMode((byte) 1);
    }

    /**
     * Frees the splash images and clears the splash clock.
     */
    private void clearLoadingImages() {
        logoImage = null;
        loadingImage = null;
        elapsedSeconds = 0L;
    }

    /**
     * Moves to the title once the splash has shown long enough: 6 seconds when a splash image was
     * loaded, otherwise 3. For example, with a start at 1000 ms and now 7500 ms, 6500 / 1000 gives
     * 6 seconds, so a screen with a splash image moves on.
     */
    private void updateLogo() {
        elapsedSeconds = (System.currentTimeMillis() - loadStartTime) / 1000L;
        int minSeconds = 6;
        if (loadingImage == null) {
            minSeconds = 3;
        }
        if (elapsedSeconds >= minSeconds) {
            setState((byte) 1);
        }
    }

    /**
     * Quality choice. 65536 or 262144 set graphicsLevel to 1, and 131072 sets it to 0; either way
     * the settings are applied and the title opens. Any other key leaves the screen waiting. paint
     * labels the two bottom corners for these keys.
     */
    private void handleQualityChoice() {
        int key;
        if ((key = GameMain.getInstance().getPressedKey()) != 262144 && key != 65536) {
            if (key == 131072) {
                Settings.graphicsLevel = 0;
                ChatPanel.getInstance();
                ChatPanel.applySettings();
                setState((byte) 1);
            }
            return;
        }
        Settings.graphicsLevel = 1;
        ChatPanel.getInstance();
        ChatPanel.applySettings();
        setState((byte) 1);
    }

    /**
     * Resets the shared view to the origin with a width 50 pixels wider than the screen. It then
     * starts the top and bottom animators with fixed first arguments and a random second one.
     */
    private void initAnimators() {
        GameContext.getInstance().posX = 0;
        GameContext.getInstance().posY = 0;
        GameContext.getInstance().viewWidth = (short) (GameConfig2.screenWidth + 50);
        GameContext.getInstance().viewHeight = GameConfig2.screenHeight;
        topAnimator = new Animator();
        bottomAnimator = new Animator();
        topAnimator.start((byte) 3, (byte) ArrayUtil.randomInt(0, 2));
        bottomAnimator.start((byte) 6, (byte) ArrayUtil.randomInt(0, 2));
    }

    /**
     * Loads the title sprites lazily. Each one stays until setState(10) nulls it, so repeated
     * calls cost nothing.
     */
    private void loadTitleAssets() {
        if (loadingBar == null) {
            loadingBar = ImageLoader.loadAnimation(1, ImageLoader.resourceName(anyKeyHint, anyKeyHint), anyKeyHint, anyKeyHint, "loading");
            loadingBar.setSequence(0);
        }
        if (logoAnims == null) {
            logoAnims = new AnimatedSprite[2];
            for (int idx = 0; idx < logoAnims.length; idx++) {
                logoAnims[idx] = ImageLoader.loadAnimation(1, ImageLoader.resourceName(ChatPanel.titleBackgroundName(), new StringBuffer(String.valueOf(idx)).toString()), ChatPanel.titleBackgroundName(), ChatPanel.titleBackgroundName(), "loading");
            }
            // The two background layers play sequences 1 and 2 of the same animation set.
            logoAnims[0].setSequence(1);
            logoAnims[1].setSequence(2);
        }
        if (logoAnim == null) {
            logoAnim = ImageLoader.loadAnimation(1, ImageLoader.resourceName("logo", "logo"), "logo", "logo", "loading");
            // The logo plays its intro once; when it finishes, updateTitle and updateAnimations
            // switch it to sequence 1.
            logoAnim.setRepeat(1);
            logoAnim.setSequence(0);
        }
        if (titleOverlay == null) {
            titleOverlay = ImageLoader.loadAnimation(1, ImageLoader.resourceName("title_he", "title_he"), "title_he", "title_he", "loading");
            titleOverlay.setSequence(0);
        }
    }

    /**
     * Paints the title: a solid fill, background layers centred, the overlay at the bottom-right
     * point and the logo at one-sixth of the height. The hint bar shows only on the title itself
     * (state 1), and the animators draw last, bottom before top.
     */
    private void renderTitle() {
        Draw.fillRectColored(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight, 4574703);
        logoAnims[0].paintSequence(GameMain.gameGraphics, 0, 0, GameConfig2.screenWidth >> 1, GameConfig2.screenHeight >> 1);
        logoAnims[0].paint(GameMain.gameGraphics, GameConfig2.screenWidth >> 1, GameConfig2.screenHeight >> 1);
        logoAnims[1].paint(GameMain.gameGraphics, GameConfig2.screenWidth >> 1, GameConfig2.screenHeight >> 1);
        titleOverlay.paint(GameMain.gameGraphics, GameConfig2.screenWidth, GameConfig2.screenHeight);
        logoAnim.paint(GameMain.gameGraphics, GameConfig2.screenWidth >> 1, GameConfig2.screenHeight / 6);
        if (state == 1) {
            loadingBar.paint(GameMain.gameGraphics, 0, GameConfig2.screenHeight);
        }
        if (bottomAnimator != null) {
            bottomAnimator.draw(GameMain.gameGraphics);
        }
        if (topAnimator != null) {
            topAnimator.draw(GameMain.gameGraphics);
        }
    }

    /**
     * Title frame. Holding the left softkey starts the slide-in (state 14) and drops the hint bar;
     * the sprites then advance.
     */
    private void updateTitle() {
        if (GameMain.getInstance().isLeftSoftHeld()) {
            setState((byte) 14);
            loadingBar = null;
        }
        if (loadingBar != null) {
            loadingBar.update();
        }
        if (logoAnims != null) {
            logoAnims[0].update();
            logoAnims[1].update();
        }
        if (titleOverlay != null) {
            titleOverlay.update();
        }
        if (logoAnim != null) {
            logoAnim.update();
            // logoDone carries isFinished over to the switch to sequence 1 and is cleared straight
            // away, so the switch happens on the frame the intro ends.
            if (logoAnim.isFinished()) {
                logoDone = true;
            }
            if (logoDone) {
                logoAnim.setSequence(1);
                logoDone = false;
            }
        }
    }

    /**
     * Slide-in. counter grows by 1 + slideSpeed each frame and both columns move by it. On a
     * 240-pixel screen leftX is 64 and rightX is 176: the left column goes 16, 48, 96 and the
     * right goes 224, 192, 144, so on the third frame both snap into place and the menu opens.
     */
    private void updateTransition() {
        updateAnimations();
        counter++;
        counter += slideSpeed;
        leftColumnX += counter;
        rightColumnX -= counter;
        if (leftColumnX >= leftX && rightColumnX <= rightX) {
            leftColumnX = leftX;
            rightColumnX = rightX;
            setState((byte) 2);
            // The column positions are read only during state 14, so they are parked at 0 for the
            // next slide-in.
            leftColumnX = 0;
            rightColumnX = 0;
        }
    }

    /**
     * Prepares the main menu grid: the title sprites, the frame tables, eight buttons each looping
     * its entry's highlighted sequence, two banner sprites and the column positions.
     */
    private void loadGridAssets() {
        loadTitleAssets();
        leftFrames = new int[]{3, 9, 12, 18};
        rightFrames = new int[]{0, 6, 15, 21};
        highlightFrames = new int[]{4, 1, 10, 7, 13, 16, 19, 22};
        leftIndices = new int[]{0, 1, 2, 3};
        rightIndices = new int[]{1, 2, 3, 4};
        if (menuButtons == null) {
            menuButtons = new AnimatedSprite[8];
            for (int j = 0; j < menuButtons.length; j++) {
                menuButtons[j] = ImageLoader.loadAnimation(1, ImageLoader.resourceName("title_front", new StringBuffer(String.valueOf(j)).toString()), "title_front",
                        "title_front", "loading");
            }
            for (int j = 0; j < menuButtons.length; j++) {
                menuButtons[j].setSequence(highlightFrames[j]);
            }
        }
        if (bannerAnims == null) {
            bannerAnims = new AnimatedSprite[2];
            for (int j = 0; j < bannerAnims.length; j++) {
                bannerAnims[j] = ImageLoader.loadAnimation(1, ImageLoader.resourceName("title_effect", new StringBuffer(String.valueOf(j)).toString()), "title_effect",
                        "title_effect", "loading");
            }
            bannerAnims[0].setSequence(0);
            bannerAnims[1].setSequence(1);
        }
        // For example, a 320-pixel-high screen gives 320 * 9 / 19 = 151.
        menuTop = GameConfig2.screenHeight * 9 / 19;
        leftX = (GameConfig2.screenWidth >> 1) - (columnUnit << 2);
        rightX = (GameConfig2.screenWidth >> 1) + (columnUnit << 2);
    }

    /**
     * Advances every loaded title and menu sprite once per frame; a null group is skipped.
     */
    private void updateAnimations() {
        if (logoAnims != null) {
            logoAnims[0].update();
            logoAnims[1].update();
        }
        if (titleOverlay != null) {
            titleOverlay.update();
        }
        if (bannerAnims != null) {
            bannerAnims[0].update();
            bannerAnims[1].update();
        }
        if (menuButtons != null) {
            for (int i = 0; i < menuButtons.length; i++) {
                menuButtons[i].update();
            }
        }
        if (logoAnim != null) {
            logoAnim.update();
            if (logoAnim.isFinished()) {
                logoDone = true;
            }
            if (logoDone) {
                logoAnim.setSequence(1);
                logoDone = false;
            }
        }
    }

    /**
     * Menu input. Confirm acts on the selected entry id: 0 starts play, and ids 1 to 7 open states
     * 4, 9, 5, 13, 6, 8 and 7. Back closes an open dialog. Then one direction per frame moves the
     * cursor with wrap-around, with up taking priority.
     */
    private void handleLoginInput() {
        updateAnimations();
        switch (GameMain.getInstance().getPressedKey()) {
            case 65536:
            case 262144:
                dirty = false;
                switch (menuGrid[selectedRow][selectedCol]) {
                    case 0:
                        // Play. The saved credentials are reloaded, and the test reads as (name
                        // non-empty) or (password non-empty). If something is filled and a name is
                        // saved, the credentials go out at once; if something is filled but no
                        // name is saved, only a message with a back softkey appears.
                        loadSavedCredentials();
                        if (userName != null && !userName.equals("") || password != null && !password.equals("")) {
                            if (Settings.savedUserName != null) {
                                GameMain.getInstance().setBusy(true);
                                showMessage("\u6b63\u5728\u767b\u9646", (byte) -1, (byte) -1);
                                MessageManager.getInstance().setMode((byte) 3);
                                MessageManager.getInstance().sendCredentials(userName, password, (byte) 1);
                                break;
                            }
                            showMessage("\u6b63\u5728\u767b\u9646", (byte) -1, (byte) 1);
                            break;
                        }
                        // Nothing filled: packet 667 goes out carrying the version, the channel id
                        // and the sub-channel id as text, and the screen waits busy.
                        showMessage("\u6b63\u5728\u767b\u9646", (byte) -1, (byte) -1);
                        GameMain.getInstance().setBusy(true);
                        try {
                            DataOutputStream stream;
                            (stream = NetworkManager.beginPacket((short) 667)).writeUTF(GameConfig2.version);
                            stream.writeInt(GameConfig2.channelId);
                            stream.writeUTF(new StringBuffer(String.valueOf(GameConfig2.subChannelId)).toString());
                            NetworkManager.getInstance().flushBuffer();
                            break;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            break;
                        }
                    case 1:
                        setState((byte) 4);
                        break;
                    case 2:
                        setState((byte) 9);
                        break;
                    case 3:
                        setState((byte) 5);
                        break;
                    case 4:
                        setState((byte) 13);
                        break;
                    case 5:
                        setState((byte) 6);
                        break;
                    case 6:
                        setState((byte) 8);
                        break;
                    case 7:
                        setState((byte) 7);
                        break;
                    default:
                        break;
                }
                break;
            case 131072:
                // Back only closes the dialog here and restores a left softkey.
                if (dialog != null) {
                    dialog = null;
                    setSoftkeys((byte) 0, (byte) -1, (byte) -1);
                }
                break;
            default:
                break;
        }
        // Up, down, left and right wrap within the 4x2 grid; only the first direction found is
        // used this frame.
        if (GameMain.getInstance().hasKey(4096)) {
            selectedRow--;
            if (selectedRow < 0) {
                selectedRow = 3;
            }
            selectedSlot = 2 * selectedRow + selectedCol;
        } else if (GameMain.getInstance().hasKey(8192)) {
            selectedRow++;
            if (selectedRow > 3) {
                selectedRow = 0;
            }
            selectedSlot = 2 * selectedRow + selectedCol;
        } else if (GameMain.getInstance().hasKey(16384)) {
            selectedCol--;
            if (selectedCol < 0) {
                selectedCol = 1;
            }
            selectedSlot = 2 * selectedRow + selectedCol;
        } else if (GameMain.getInstance().hasKey(32768)) {
            selectedCol++;
            if (selectedCol > 1) {
                selectedCol = 0;
            }
            selectedSlot = 2 * selectedRow + selectedCol;
        }
        // A tap on any direction returns selectedSlot to 0, overriding the value set above in the
        // same frame.
        if (GameMain.getInstance().wasKeyTapped(4096) || GameMain.getInstance().wasKeyTapped(8192) || GameMain.getInstance().wasKeyTapped(16384) || GameMain.getInstance().wasKeyTapped(32768)) {
            selectedSlot = 0;
        }
    }

    /**
     * Builds the scrollable text for state 6 or 13: a header specific to the screen, followed by a
     * shared section that ends with the version. The box sits at (12, 44), is screenWidth - 24
     * wide and screenHeight - 69 high, and only the back softkey shows.
     */
    private void buildInfoText(byte screen) {
        StringBuffer buffer = new StringBuffer();
        if (screen == 13) {
            buffer.append("\u5f00\u53d1\u5546\uff1a\u793a\u4f8b\u5de5\u574a\n\u5ba2\u670d\u7535\u8bdd\uff1a400-000-0000 \nQQ\uff1a000000000\n\u5ba2\u670d\u90ae\u7bb1\uff1asupport@studio.example");
        } else if (screen == 6) {
            buffer.append("\u64cd\u4f5c\u8bf4\u660e\n------\n\u3010\u5de6\u8f6f\u4ef6\u3011\u3010\u4e2d\u952e\u3011\u786e\u5b9a\u3001\u653b\u51fb\u3001\u62fe\u53d6\u7269\u54c1\u3001\u9501\u5b9anpc\u6216\u5176\u4ed6\u4ea4\u4e92\u529f\u80fd;\n\u3010\u53f3\u8f6f\u4ef6\u3011\u83dc\u5355\u3001\u53d6\u6d88\u4ee5\u53ca\u8fd4\u56de;\n\u3010\u65b9\u5411\u5bfc\u822a\u952e\u3011\u63a7\u5236\u89d2\u8272\u4ee5\u53ca\u5149\u6807\u65b9\u5411;\n\u30101-8\u952e\u3011\u5feb\u6377\u680f\u5bf9\u5e94\u529f\u80fd\u6309\u952e;\n\u30109\u952e\u3011\u5207\u6362\u5feb\u6377\u680f.\n\u30100\u952e\u3011\u804a\u5929\u529f\u80fd;\n\u3010#\u952e\u3011\u5207\u6362\u5168\u90e8\u76ee\u6807;\n\u3010*\u952e\u3011\u5207\u6362\u53cb\u65b9\u76ee\u6807");
        }
        buffer.append("\n");
        buffer.append("\n");
        buffer.append("\u670d\u52a1\u4fe1\u606f");
        buffer.append("\n");
        buffer.append("------");
        buffer.append("\n");
        buffer.append("\u7248\u672c\u53f7\uff1a");
        buffer.append(GameConfig2.version);
        buffer.append("\n");
        buffer.append("");
        // Leaves 38 pixels for the header above and 31 for the softkeys below.
        int textHeight = GameConfig2.screenHeight - 38 - 31;
        colorInfoBox = new ScrollableTextList(buffer.toString(), 12, 44, GameConfig2.screenWidth - 24, textHeight, 8142636, (byte) 0);
        setSoftkeys((byte) -1, (byte) -1, (byte) 1);
    }

    /**
     * Draws the header bar, then the text box built by buildInfoText.
     */
    private void paintInfoScreen(Graphics graphics, String title) {
        GameMain.drawTitleBar(graphics, title);
        colorInfoBox.paintList(graphics);
    }

    /**
     * Info screens: up and down scroll the box by one step, and back returns to the menu.
     */
    private void statusUpdate() {
        switch (GameMain.getInstance().getPressedKey()) {
            case 4096:
                colorInfoBox.scrollUp();
                return;
            case 8192:
                colorInfoBox.scrollDown();
                break;
            case 131072:
                setState((byte) 2);
                return;
            default:
                break;
        }
    }

    /**
     * Answer in state 7. Confirm hides the softkeys and hands over to DialogManager prompt 15;
     * back returns to the menu.
     */
    private void confirmBackToMenu() {
        if (GameMain.getInstance().wasKeyTapped(65536) || GameMain.getInstance().wasKeyTapped(262144)) {
            setSoftkeys((byte) -1, (byte) -1, (byte) -1);
            ChatPanel.getInstance().setMode((byte) 7);
            DialogManager.instance.show((byte) 15, "\u662f\u5426\u8fdb\u5165\u5b98\u7f51\uff1f", (byte) 2);
        } else if (GameMain.getInstance().wasKeyTapped(131072)) {
            setState((byte) 2);
        }
    }

    /**
     * Answer in state 8. Confirm opens the configured homepage and then ends the MIDlet; back
     * returns to the menu.
     */
    private void handleExitConfirm() {
        if (GameMain.getInstance().wasKeyTapped(65536) || GameMain.getInstance().wasKeyTapped(262144)) {
            ItemGrid.openUrl(CMidlet.getInstance(), GameConfig2.homepageUrl);
            CMidlet.getInstance().notifyDestroyed();
        } else if (GameMain.getInstance().wasKeyTapped(131072)) {
            setState((byte) 2);
        }
    }

    /**
     * Clears to black and draws the screen for the state, then any dialog, then the softkeys on
     * top so they stay visible. Each softkey is a 54x24 cut of softkeyImage at y = frame * 24: the
     * left one at x 0, the right one at screenWidth - 55, and the middle one centred in touch mode
     * or drawn as red text otherwise.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
        switch (state) {
            case 0:
                paintLoadingScreen();
                break;
            case 1:
                renderTitle();
                break;
            case 2:
            case 7:
            case 8: {
                renderTitle();
                // Plain buttons for each row, except the selected entry, which is drawn below with
                // its highlight.
                for (int i = 0; i < leftFrames.length; i++) {
                    if (menuGrid[selectedRow][selectedCol] - i != leftIndices[i]) {
                        menuButtons[0].paintSequence(GameMain.gameGraphics, leftFrames[i], 0, leftX, menuTop + i * rowHeight);
                    }
                }
                for (int i = 0; i < rightFrames.length; i++) {
                    if (menuGrid[selectedRow][selectedCol] - i != rightIndices[i]) {
                        menuButtons[0].paintSequence(GameMain.gameGraphics, rightFrames[i], 0, rightX, menuTop + i * rowHeight);
                    }
                }
                // The highlight sits row * rowHeight below menuTop and column * 112 to the right
                // of the left column.
                int rowOffset = selectedRow * rowHeight;
                int colOffset = selectedCol * (columnUnit << 3);
                // selectedSlot 0 draws the highlight frame for the entry; otherwise that entry's
                // looping button sprite is drawn.
                if (selectedSlot == 0) {
                    menuButtons[0].paintSequence(GameMain.gameGraphics, highlightFrames[2 * selectedRow + selectedCol], 0, leftX + colOffset, menuTop + rowOffset);
                } else {
                    menuButtons[selectedSlot].paint(GameMain.gameGraphics, leftX + colOffset, menuTop + rowOffset);
                }
                // The banners follow the highlight: one sits columnUnit * 3 + 4 to its left, the
                // other 2 pixels lower on it.
                bannerAnims[0].paint(GameMain.gameGraphics, leftX - columnUnit * 3 - 4 + colOffset, menuTop + rowOffset);
                bannerAnims[1].paint(GameMain.gameGraphics, leftX + colOffset, menuTop + 2 + rowOffset);
                Draw.drawText(new StringBuffer("\u7248\u672c:").append(GameConfig2.version).toString(), GameConfig2.screenWidth >> 1, GameConfig2.screenHeight, 16777215, 33);
                break;
            }
            case 3:
                drawServerList(graphics);
                break;
            case 4:
                drawAccountScreen(graphics);
                break;
            case 5:
                drawSecurityScreen(graphics);
                break;
            case 6:
                paintInfoScreen(graphics, "\u6e38\u620f\u5e2e\u52a9");
                break;
            case 9:
                drawAccountScreen(graphics);
                break;
            case 10:
                drawSelectRole(graphics);
                break;
            case 11:
                drawCreateRole(graphics);
                break;
            case 13:
                paintInfoScreen(graphics, "\u6e38\u620f\u5173\u4e8e");
                break;
            case 14:
                renderTransition();
                break;
            case 15:
                Draw.fillRectColored(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight, 0);
                // Quality hint, starting two font heights above the middle of the screen, with the
                // two answer labels in the bottom corners.
                TextRenderer.drawScrollingLines(hintLines, GameConfig2.fontWidth, (GameConfig2.screenHeight >> 1) - (GameConfig2.fontHeight << 1), (GameConfig2.screenHeight >> 1) - (GameConfig2.fontHeight << 1), 16777215, 20);
                Draw.drawText("\u8c6a\u534e", 2, GameConfig2.screenHeight, 16777215, 36);
                Draw.drawText("\u666e\u901a", GameConfig2.screenWidth - 2, GameConfig2.screenHeight, 16777215, 40);
                break;
            default:
                break;
        }
        if (dialog != null) {
            dialog.paint(graphics);
        }
        // Softkeys are drawn with a full-screen clip, whatever clip the screen code left behind.
        byte[] flags = softkeyFlags;
        Draw.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
        if (flags[0] != -1) {
            Draw.drawRegion(softkeyImage, 0, GameConfig2.screenHeight - 24, 0, flags[0] * 24, 54, 24, 0, 20);
        }
        if (flags[1] != -1) {
            if (GameMain.getInstance().touchMode) {
                Draw.drawRegion(softkeyImage, (GameConfig2.screenWidth - 55) / 2, GameConfig2.screenHeight - 24, 0, flags[1] * 24, 54, 24, 0, 20);
            } else {
                // Keyboard mode draws the middle key as a delete hint; while dirty is set, the
                // queued input is flushed on each such paint.
                if (dirty) {
                    GameMain.flushInput();
                }
                Draw.setColor(16711680);
                Draw.drawText("* \u952e\u5220\u9664", GameConfig2.screenWidth / 2, GameConfig2.screenHeight - 3, 16711680, 33);
            }
        }
        if (flags[2] != -1) {
            Draw.drawRegion(softkeyImage, GameConfig2.screenWidth - 55, GameConfig2.screenHeight - 24, 0, flags[2] * 24, 54, 24, 0, 20);
        }
    }

    /**
     * Splash: a white fill, the splash image for the first 3 seconds when one is loaded, and then
     * the logo image, centred.
     */
    private void paintLoadingScreen() {
        Draw.setColor(16777215);
        Draw.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
        Draw.fillRectColored(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight, 16777215);
        if (elapsedSeconds < 3L && loadingImage != null) {
            Draw.drawImage(loadingImage, GameUiConfig.centerX, GameUiConfig.centerY, 3);
            return;
        }
        Draw.drawImage(logoImage, GameUiConfig.centerX, GameUiConfig.centerY, 3);
    }

    /**
     * Slide-in frame: the title plus both columns of plain buttons at their current x.
     */
    private void renderTransition() {
        renderTitle();
        for (int i = 0; i < leftFrames.length; i++) {
            menuButtons[0].paintSequence(GameMain.gameGraphics, leftFrames[i], 0, leftColumnX, menuTop + i * rowHeight);
        }
        for (int i = 0; i < rightFrames.length; i++) {
            menuButtons[0].paintSequence(GameMain.gameGraphics, rightFrames[i], 0, rightColumnX, menuTop + i * rowHeight);
        }
    }

    /**
     * Title bar drawn through MenuPanel at the configured title position and height.
     */
    private static void drawHeader(Graphics graphics, String title) {
        MenuPanel.getInstance().drawTitleBar(title, 9263661, GameUiConfig.titleTop, 0, GameUiConfig.titleHeight);
    }

    /**
     * Shows text in the shared Popup, creating it on first use. -1 hides a softkey, so passing
     * (-1, -1) leaves a dialog with no keys; this pairs with setBusy(true) while a reply is
     * awaited.
     */
    public final void showMessage(String text, byte leftKey, byte rightKey) {
        if (dialog == null) {
            dialog = new Popup();
        }
        dialog.layoutDialog(text, -1, (short) 0, state, (byte) 1, -1);
        dirty = true;
        setSoftkeys(leftKey, (byte) -1, rightKey);
    }

    /**
     * One frame, in this order: pending flags, touch turned into key releases, scroll-bar drags,
     * then handling for the state. Nothing happens until setVisible(true).
     */
    public final void update(int elapsed) {
        if (!ready) {
            return;
        }
        // Only one flag is acted on per frame, because each setState call clears all three.
        if (pendingMenu) {
            startGameLoad();
            setState((byte) 2);
        } else if (pendingServerList) {
            setState((byte) 3);
        } else if (pendingLogin) {
            setState((byte) 10);
        }
        // A touch on the left or right side acts as the matching softkey. Elsewhere, a touch on an
        // item that is already selected is released as the left softkey (confirm), while a touch
        // on another item only selects it.
        if (GameMain.getInstance().touchMode && GameMain.getInstance().touchActive) {
            if (GameMain.getInstance().isTouchLeftSide()) {
                GameMain.getInstance().keyReleased(GameMain.getInstance().softLeftKey);
            } else if (GameMain.getInstance().isTouchRightSide()) {
                GameMain.getInstance().keyReleased(GameMain.getInstance().softRightKey);
            } else {
                switch (state) {
                    case 1:
                        // On the title, any touch on the screen acts as the centre key.
                        if (GameMain.getInstance().isTouchIn(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight)) {
                            GameMain.getInstance().keyReleased(GameMain.getInstance().centerKey);
                        }
                        break;
                    case 2:
                        // Each menu cell's hit box is 56 pixels wide (columnUnit << 2), starting
                        // 28 pixels left of the column x, and rowHeight tall, starting half a row
                        // above menuTop + row * rowHeight. With leftX 64 and menuTop 151, row 0 on
                        // the left covers x 36..91 and y 141..160.
                        if (GameMain.getInstance().isTouchIn(leftX - (columnUnit << 1), menuTop - (rowHeight >> 1), columnUnit << 2, rowHeight)) {
                            if (menuGrid[selectedRow][selectedCol] == 0) {
                                GameMain.getInstance().keyReleased(GameMain.getInstance().softLeftKey);
                            } else {
                                selectedRow = 0;
                                selectedCol = 0;
                            }
                            selectedSlot = 2 * selectedRow + selectedCol;
                        } else if (GameMain.getInstance().isTouchIn(leftX - (columnUnit << 1), menuTop - (rowHeight >> 1) + rowHeight, columnUnit << 2, rowHeight)) {
                            if (menuGrid[selectedRow][selectedCol] == 2) {
                                GameMain.getInstance().keyReleased(GameMain.getInstance().softLeftKey);
                            } else {
                                selectedRow = 1;
                                selectedCol = 0;
                            }
                            selectedSlot = 2 * selectedRow + selectedCol;
                        } else if (GameMain.getInstance().isTouchIn(leftX - (columnUnit << 1), menuTop - (rowHeight >> 1) + 2 * rowHeight, columnUnit << 2, rowHeight)) {
                            if (menuGrid[selectedRow][selectedCol] == 4) {
                                GameMain.getInstance().keyReleased(GameMain.getInstance().softLeftKey);
                            } else {
                                selectedRow = 2;
                                selectedCol = 0;
                            }
                            selectedSlot = 2 * selectedRow + selectedCol;
                        } else if (GameMain.getInstance().isTouchIn(leftX - (columnUnit << 1), menuTop - (rowHeight >> 1) + 3 * rowHeight, columnUnit << 2, rowHeight)) {
                            if (menuGrid[selectedRow][selectedCol] == 6) {
                                GameMain.getInstance().keyReleased(GameMain.getInstance().softLeftKey);
                            } else {
                                selectedRow = 3;
                                selectedCol = 0;
                            }
                            selectedSlot = 2 * selectedRow + selectedCol;
                        } else if (GameMain.getInstance().isTouchIn(rightX - (columnUnit << 1), menuTop - (rowHeight >> 1), columnUnit << 2, rowHeight)) {
                            if (menuGrid[selectedRow][selectedCol] == 1) {
                                GameMain.getInstance().keyReleased(GameMain.getInstance().softLeftKey);
                            } else {
                                selectedRow = 0;
                                selectedCol = 1;
                            }
                            selectedSlot = 2 * selectedRow + selectedCol;
                        } else if (GameMain.getInstance().isTouchIn(rightX - (columnUnit << 1), menuTop - (rowHeight >> 1) + rowHeight, columnUnit << 2, rowHeight)) {
                            if (menuGrid[selectedRow][selectedCol] == 3) {
                                GameMain.getInstance().keyReleased(GameMain.getInstance().softLeftKey);
                            } else {
                                selectedRow = 1;
                                selectedCol = 1;
                            }
                            selectedSlot = 2 * selectedRow + selectedCol;
                        } else if (GameMain.getInstance().isTouchIn(rightX - (columnUnit << 1), menuTop - (rowHeight >> 1) + 2 * rowHeight, columnUnit << 2, rowHeight)) {
                            if (menuGrid[selectedRow][selectedCol] == 5) {
                                GameMain.getInstance().keyReleased(GameMain.getInstance().softLeftKey);
                            } else {
                                selectedRow = 2;
                                selectedCol = 1;
                            }
                            selectedSlot = 2 * selectedRow + selectedCol;
                        } else if (GameMain.getInstance().isTouchIn(rightX - (columnUnit << 1), menuTop - (rowHeight >> 1) + 3 * rowHeight, columnUnit << 2, rowHeight)) {
                            if (menuGrid[selectedRow][selectedCol] == 7) {
                                GameMain.getInstance().keyReleased(GameMain.getInstance().softLeftKey);
                            } else {
                                selectedRow = 3;
                                selectedCol = 1;
                            }
                            selectedSlot = 2 * selectedRow + selectedCol;
                        }
                        // Any touch on the screen returns the menu to the plain highlight frame.
                        if (GameMain.getInstance().isTouchAnywhere(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight)) {
                            selectedSlot = 0;
                        }
                        break;
                    case 3:
                        // Server row i + 1 of the layout is tested, and i is compared directly
                        // with selectedIndex.
                        for (int i = 0; i < serverCount; i++) {
                            if (GameMain.getInstance().isTouchIn(layout.getCell(i + 1, 1).x, layout.getCell(i + 1, 1).y, layout.getCell(i + 1, 1).width, layout.getCell(i + 1, 1).height)) {
                                if (selectedIndex == i) {
                                    GameMain.getInstance().keyReleased(GameMain.getInstance().softLeftKey);
                                } else {
                                    selectedIndex = (short) i;
                                }
                            }
                        }
                        break;
                    case 4:
                    case 9:
                        // A pending multi-tap letter is committed before focus can move, so it
                        // lands in the field it was typed for.
                        commitInput();
                        if (GameMain.getInstance().isTouchIn(userFieldX, userFieldY, fieldWidth, fieldHeight)) {
                            if (cursor == 0) {
                                GameMain.getInstance().keyReleased(GameMain.getInstance().softLeftKey);
                            } else {
                                cursor = 0;
                            }
                        } else if (GameMain.getInstance().isTouchIn(passFieldX, passFieldY, fieldWidth, fieldHeight)) {
                            if (cursor == 1) {
                                GameMain.getInstance().keyReleased(GameMain.getInstance().softLeftKey);
                            } else {
                                cursor = 1;
                            }
                        } else if (GameMain.getInstance().isTouchIn(accountRowX, accountRowY, GameConfig2.fontWidth, GameConfig2.fontHeight)) {
                            cursor = 2;
                            GameMain.getInstance().keyReleased(GameMain.getInstance().softLeftKey);
                        }
                        if (state == 4) {
                            // Option rows 1..4 map to login cursor values 3..6.
                            for (int j = 1; j <= 4; j++) {
                                if (GameMain.getInstance().isTouchIn(optionLayout.getCell(j, 1).x, optionLayout.getCell(j, 1).y, optionLayout.getCell(j, 1).width, optionLayout.getCell(j, 1).height)) {
                                    int option;
                                    if ((option = j + 2) == cursor) {
                                        GameMain.getInstance().keyReleased(GameMain.getInstance().softLeftKey);
                                    } else {
                                        cursor = (short) option;
                                    }
                                }
                            }
                        }
                        break;
                    case 5:
                        // Security rows 1..3 map to cursor values 0..2.
                        for (int k = 1; k <= 3; k++) {
                            if (GameMain.getInstance().isTouchIn(optionLayout.getCell(k, 1).x, optionLayout.getCell(k, 1).y, optionLayout.getCell(k, 1).width, optionLayout.getCell(k, 1).height)) {
                                int option;
                                if ((option = k - 1) == cursor) {
                                    GameMain.getInstance().keyReleased(GameMain.getInstance().softLeftKey);
                                } else {
                                    cursor = (short) option;
                                }
                            }
                        }
                        break;
                    case 6:
                    case 13:
                        colorInfoBox.onPointerPressed();
                        break;
                    case 10:
                        // Columns 2..4 of listLayout hold slots 0..2.
                        for (int col = 2; col < 5; col++) {
                            if (GameMain.getInstance().isTouchIn(listLayout.getCell(1, col).x, listLayout.getCell(1, col).y, listLayout.getCell(1, col).width, listLayout.getCell(1, col).height)) {
                                selectRole((short) (byte) (col - 2));
                            }
                        }
                        // The middle softkey zone enters the game only while the middle key shows
                        // and the selected slot holds a role.
                        if (GameMain.getInstance().isTouchIn((GameConfig2.screenWidth - 55) / 2, GameConfig2.screenHeight - 24, 55, 24) && softkeyFlags[1] != -1
                                && roles.containsKey(new Integer(selectedIndex))) {
                            GameMain.getInstance().keyReleased(GameMain.getInstance().releaseKey);
                        }
                        break;
                    case 11:
                        // Create-role touches. The name row focuses row 0 and sends pressKeyA. On
                        // the class rows 4, 6 and 8 (roleIndex 1..3), the left quarter sends
                        // centerKey, the right quarter sends pressKeyC and the middle half only
                        // moves focus.
                        if (GameMain.getInstance().isTouchIn(layout.getCell(2, 1).x, layout.getCell(2, 1).y, faceWidth, faceHeight)) {
                            roleIndex = 0;
                            GameMain.getInstance().keyReleased(GameMain.getInstance().pressKeyA);
                        }
                        for (int n = 0; n < 3; n++) {
                            if (GameMain.getInstance().isTouchIn(layout.getCell(classRowIds[n], 1).x, layout.getCell(classRowIds[n], 1).y, faceWidth >> 2, faceHeight)) {
                                roleIndex = (byte) (n + 1);
                                GameMain.getInstance().keyReleased(GameMain.getInstance().centerKey);
                            }
                        }
                        for (int n = 0; n < 3; n++) {
                            if (GameMain.getInstance().isTouchIn(layout.getCell(classRowIds[n], 1).x + faceWidth - (faceWidth >> 2), layout.getCell(classRowIds[n], 1).y, faceWidth >> 2, faceHeight)) {
                                roleIndex = (byte) (n + 1);
                                GameMain.getInstance().keyReleased(GameMain.getInstance().pressKeyC);
                            }
                        }
                        for (int n = 0; n < 3; n++) {
                            if (GameMain.getInstance().isTouchIn(layout.getCell(classRowIds[n], 1).x + (faceWidth >> 2), layout.getCell(classRowIds[n], 1).y, faceWidth >> 1, faceHeight)) {
                                roleIndex = (byte) (n + 1);
                            }
                        }
                        updateItemSelection();
                        break;
                    default:
                        break;
                }
            }
        }
        // Scroll-bar drag. A zone three bar-widths wide, centred on the bar, is split at its
        // vertical middle: the upper half releases the up key and the lower half the down key,
        // each half extended by barPadding. Drag tests come before plain touch tests.
        if (GameMain.getInstance().dragActive) {
            byte barWidth = ScrollableTextList.scrollBarWidth;
            byte barPadding = ScrollableTextList.scrollBarPadding;
            short touchX = GameMain.getInstance().scrollBarX;
            short touchY = GameMain.getInstance().scrollBarTop;
            int dragHeight = GameMain.getInstance().scrollBarBottom - GameMain.getInstance().scrollBarTop;
            int areaWidth = barWidth * 3;
            if (GameMain.getInstance().isDragIn(touchX - barWidth, touchY - barPadding, areaWidth, (dragHeight >> 1) + barPadding)) {
                GameMain.getInstance().keyReleased(GameMain.getInstance().upKey);
            } else if (GameMain.getInstance().isDragIn(touchX - barWidth, touchY + (dragHeight >> 1) - barPadding, areaWidth, (dragHeight >> 1) + barPadding)) {
                GameMain.getInstance().keyReleased(GameMain.getInstance().downKey);
            } else if (GameMain.getInstance().isTouchIn(touchX - barWidth, touchY - barPadding, areaWidth, (dragHeight >> 1) + barPadding)) {
                GameMain.getInstance().keyReleased(GameMain.getInstance().upKey);
            } else if (GameMain.getInstance().isTouchIn(touchX - barWidth, touchY + (dragHeight >> 1) - barPadding, areaWidth, (dragHeight >> 1) + barPadding)) {
                GameMain.getInstance().keyReleased(GameMain.getInstance().downKey);
            }
        }
        // Cleared here so that each touch is handled by one frame only.
        GameMain.getInstance().touchActive = false;
        switch (state) {
            case 0:
                updateLogo();
                break;
            case 1:
                updateTitle();
                if (bottomAnimator != null) {
                    bottomAnimator.update(elapsed);
                }
                if (topAnimator != null) {
                    topAnimator.update(elapsed);
                }
                break;
            case 2:
                if (!GameMain.getInstance().inputLocked) {
                    handleLoginInput();
                }
                if (bottomAnimator != null) {
                    bottomAnimator.update(elapsed);
                }
                if (topAnimator != null) {
                    topAnimator.update(elapsed);
                }
                break;
            case 3:
                if (!GameMain.getInstance().inputLocked) {
                    switch (GameMain.getInstance().getPressedKey()) {
                        // Key 1 toggles the proxy flag and reports the new value in the status
                        // line.
                        case 1:
                            ProxyState.getInstance().proxyEnabled = !ProxyState.getInstance().proxyEnabled;
                            GameMain.getInstance().setStatus(new StringBuffer("\u4ee3\u7406\u8fde\u63a5\u72b6\u6001").append(ProxyState.getInstance().proxyEnabled)
                                    .toString());
                            break;
                        // Up moves the highlight inside the window first, and scrolls the window
                        // only when the highlight is on its top row.
                        case 4096:
                            if (selectedIndex > 0) {
                                selectedIndex--;
                            } else if (cursor > 0) {
                                cursor--;
                            }
                            break;
                        case 8192:
                            // Down moves the highlight to the last visible row, min(visibleRows,
                            // servers) - 1, and then scrolls until the last server is in view.
                            // With 10 servers and 6 rows, the highlight runs 0..5 and cursor runs
                            // 0..4.
                            if (selectedIndex < (GameConfig2.serverOpen.length > visibleRows ? (int) visibleRows : GameConfig2.serverOpen.length) - 1) {
                                selectedIndex++;
                            } else if (cursor < serverCount - visibleRows) {
                                cursor++;
                            }
                            break;
                        case 65536:
                        case 262144:
                            // Only open servers connect. The window position is saved in
                            // lastServerSelection, the address becomes currentServer and the
                            // identity, and the connection starts while the screen waits busy.
                            if (GameConfig2.serverOpen[selectedIndex + cursor]) {
                                GameMain.getInstance().setBusy(true);
                                showMessage("\u6b63\u5728\u767b\u9646\u670d\u52a1\u5668", (byte) -1, (byte) -1);
                                if (GameConfig2.lastServerSelection == null) {
                                    GameConfig2.lastServerSelection = new byte[2];
                                }
                                GameConfig2.lastServerSelection[0] = (byte) selectedIndex;
                                GameConfig2.lastServerSelection[1] = (byte) cursor;
                                Settings.setIdentity(GameConfig2.currentServer = GameConfig2.serverAddresses[selectedIndex + cursor]);
                                MessageManager.connectServer(GameConfig2.serverAddresses[selectedIndex + cursor]);
                                break;
                            }
                            showMessage("\u8be5\u670d\u52a1\u5668\u76ee\u524d\u662f\u5173\u95ed\u7684", (byte) -1, (byte) 1);
                            setSoftkeys((byte) 0, (byte) -1, (byte) 1);
                            break;
                        case 131072:
                            // Back leaves for the menu and closes the chat panel when no dialog is
                            // open; otherwise it only closes the dialog.
                            if (dialog == null) {
                                setState((byte) 2);
                                ChatPanel.getInstance();
                                ChatPanel.close();
                                break;
                            }
                            dialog = null;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                if (!GameMain.getInstance().inputLocked) {
                    switch (GameMain.getInstance().getPressedKey()) {
                        // Delete removes the last committed character, then drops any pending
                        // letter.
                        case 2048:
                        case 524288:
                            deleteChar();
                            clearInputBuffer();
                            break;
                        // Up wraps 0 to 6. Pending text is committed first so that it lands in the
                        // field being left.
                        case 4096:
                            commitInput();
                            if (cursor >= 0) {
                                cursor--;
                                if (cursor < 0) {
                                    cursor = 6;
                                }
                            }
                            clearInputBuffer();
                            break;
                        // Down wraps 6 to 0, also committing first.
                        case 8192:
                            commitInput();
                            if (cursor < 7) {
                                cursor++;
                                if (cursor > 6) {
                                    cursor = 0;
                                }
                            }
                            clearInputBuffer();
                            break;
                        // Left and right walk along option rows 3..6 without wrapping: left acts
                        // only above 3, and right only from 3 upwards, capped at 6.
                        case 16384:
                            if (cursor > 3) {
                                cursor--;
                            }
                            break;
                        case 32768:
                            if (cursor > 2) {
                                cursor++;
                                if (cursor > 6) {
                                    cursor = 6;
                                }
                            }
                            break;
                        case 65536:
                        case 262144:
                            // The action runs only when isFirePressed reports true; otherwise the
                            // key is parked with setKeyWait(true) and nothing else happens this
                            // frame.
                            if (GameMain.isFirePressed()) {
                                commitInput();
                                switch (cursor) {
                                    case 0:
                                    // Both fields open the same account form, type 0, with key
                                    // waiting off.
                                    case 1:
                                        GameMain.getInstance().setKeyWait(false);
                                        ChatInputForm.getInstance().openAccountForm("\u767b\u9646\u6e38\u620f", (byte) 0);
                                        break;
                                    // The checkbox toggles only when the password has 6 to 11
                                    // characters; toggling also turns autoLogin on.
                                    case 2:
                                        if (password.length() >= 6 && password.length() <= 11) {
                                            autoLogin = true;
                                            savePassword = !savePassword;
                                            break;
                                        }
                                        showMessage("\u5bc6\u7801\u4e0d\u6ee16-11\u4f4d", (byte) -1, (byte) 1);
                                        break;
                                    case 3:
                                        // Login needs both the name and the password to have 6 to
                                        // 11 characters.
                                        if (userName.length() >= 6 && userName.length() <= 11 && password.length() >= 6
                                                && password.length() <= 11) {
                                            GameMain.getInstance().setBusy(true);
                                            showMessage("\u6b63\u5728\u767b\u9646", (byte) -1, (byte) -1);
                                            MessageManager.getInstance().setMode((byte) 3);
                                            MessageManager.getInstance().sendCredentials(userName, password, (byte) 1);
                                            break;
                                        }
                                        showMessage("\u8d26\u53f7\u5bc6\u7801\u4e0d\u6ee16-11\u4f4d", (byte) -1, (byte) 1);
                                        break;
                                    // Form type 4 is also reachable from the security screen's
                                    // third row.
                                    case 4:
                                        GameMain.getInstance().setKeyWait(false);
                                        ChatInputForm.getInstance().openAccountForm("\u4fee\u6539\u5bc6\u7801", (byte) 4);
                                        break;
                                    case 5:
                                        setState((byte) 9);
                                        break;
                                    case 6:
                                        // Hands the confirmation to DialogManager prompt 104 with
                                        // the chat panel in mode 7.
                                        ChatPanel.getInstance().setMode((byte) 7);
                                        DialogManager.instance.show((byte) 104,
                                                "\u60a8\u662f\u5426\u4fee\u590d\u6e38\u620f\u5e76\u9000\u51fa\u6e38\u620f\uff1f",
                                                (byte) 2);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            GameMain.getInstance().setKeyWait(true);
                            break;
                        case 131072:
                            // Back is also gated by isFirePressed: with no dialog it returns to
                            // the menu, otherwise it closes the dialog and restores the softkeys.
                            if (GameMain.isFirePressed()) {
                                if (dialog == null) {
                                    setState((byte) 2);
                                    break;
                                }
                                dialog = null;
                                setSoftkeys((byte) 0, (byte) -1, (byte) 1);
                                break;
                            }
                            GameMain.getInstance().setKeyWait(true);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 5:
                if (!GameMain.getInstance().inputLocked) {
                    switch (GameMain.getInstance().getPressedKey()) {
                        // Up and down wrap the cursor over the three security rows.
                        case 4096:
                            cursor--;
                            if (cursor < 0) {
                                cursor = 2;
                            }
                            break;
                        case 8192:
                            cursor++;
                            if (cursor > 2) {
                                cursor = 0;
                            }
                            break;
                        case 65536:
                        case 262144:
                            // Each row opens its own account form type, 2, 3 or 4, with key
                            // waiting off.
                            if (GameMain.isFirePressed()) {
                                switch (cursor) {
                                    case 0:
                                        GameMain.getInstance().setKeyWait(false);
                                        ChatInputForm.getInstance().openAccountForm("\u624b\u673a\u7ed1\u5b9a", (byte) 2);
                                        break;
                                    case 1:
                                        GameMain.getInstance().setKeyWait(false);
                                        ChatInputForm.getInstance().openAccountForm("\u5bc6\u7801\u627e\u56de", (byte) 3);
                                        break;
                                    case 2:
                                        GameMain.getInstance().setKeyWait(false);
                                        ChatInputForm.getInstance().openAccountForm("\u4fee\u6539\u5bc6\u7801", (byte) 4);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            GameMain.getInstance().setKeyWait(true);
                            break;
                        case 131072:
                            if (GameMain.isFirePressed()) {
                                setState((byte) 2);
                                break;
                            }
                            GameMain.getInstance().setKeyWait(true);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 6:
            case 13:
                statusUpdate();
                break;
            case 7:
                confirmBackToMenu();
                break;
            case 8:
                handleExitConfirm();
                break;
            case 9:
                // Registration counts the multi-tap window down by the frame time.
                if (blinkTimer > 0) {
                    blinkTimer -= elapsed;
                }
                if (!GameMain.getInstance().inputLocked) {
                    switch (GameMain.getInstance().getPressedKey()) {
                        case 2048:
                        case 524288:
                            deleteChar();
                            clearInputBuffer();
                            break;
                        case 4096:
                            commitInput();
                            cursor--;
                            if (cursor < 0) {
                                cursor = 1;
                            }
                            clearInputBuffer();
                            break;
                        case 8192:
                            commitInput();
                            cursor++;
                            if (cursor > 1) {
                                cursor = 0;
                            }
                            clearInputBuffer();
                            break;
                        case 65536:
                        case 262144:
                            if (GameMain.isFirePressed()) {
                                // Confirm opens the registration form, type 1.
                                GameMain.getInstance().setKeyWait(false);
                                ChatInputForm.getInstance().openAccountForm("\u6ce8\u518c\u6e38\u620f", (byte) 1);
                                break;
                            }
                            GameMain.getInstance().setKeyWait(true);
                            break;
                        case 131072:
                            if (GameMain.isFirePressed()) {
                                if (dialog == null) {
                                    setState((byte) 2);
                                    break;
                                }
                                dialog = null;
                                setSoftkeys((byte) 0, (byte) -1, (byte) 1);
                                break;
                            }
                            GameMain.getInstance().setKeyWait(true);
                            break;
                        default:
                            break;
                    }
                    byte pendingDigit;
                    // A digit 0..9 with no dialog open goes to the field under the cursor. The
                    // field text is loaded into inputBuffer, inputDigit edits it, and the result
                    // is written back. clearLastKey stops the same press from being read again
                    // next frame.
                    if (dialog == null && (pendingDigit = GameMain.getInstance().getPendingDigit()) != -1 && pendingDigit <= 9) {
                        if (cursor == 0) {
                            inputBuffer = userName;
                            inputDigit(pendingDigit, (byte) 11);
                            userName = inputBuffer;
                        } else if (cursor == 1) {
                            inputBuffer = password;
                            inputDigit(pendingDigit, (byte) 11);
                            password = inputBuffer;
                        } else {
                            inputBuffer = reserveText;
                            inputDigit(pendingDigit, (byte) 11);
                            reserveText = inputBuffer;
                        }
                        GameMain.getInstance().clearLastKey();
                    }
                }
                break;
            case 10:
                // Each stored role advances its animation every frame.
                if (roles != null) {
                    Enumeration enumeration = roles.elements();
                    while (enumeration.hasMoreElements()) {
                        Building role;
                        if ((role = (Building) enumeration.nextElement()) != null) {
                            role.update();
                            role.tick();
                        }
                    }
                }
                // short bounce of the selected role slot
                if (bouncing) {
                    // Bounce trace from rest: step 0 gives offsets 2, 3 and 4 over three frames,
                    // steps 1 to 4 give 1, 0, -1 and 0, and step 5 resets everything and stops.
                    if (shakeStep == 5) {
                        shakeStep = 0;
                        bounceFrame = 0;
                        bounceOffset = 0;
                        bouncing = false;
                    } else if (shakeStep == 0) {
                        bounceFrame++;
                        bounceOffset++;
                        if (bounceFrame == 1) {
                            bounceOffset++;
                        }
                        if (bounceFrame == 3) {
                            shakeStep = 1;
                        }
                    } else if (shakeStep == 1) {
                        shakeStep = 2;
                        bounceFrame -= 4;
                        bounceOffset -= 3;
                    } else if (shakeStep == 2) {
                        shakeStep = 3;
                        bounceFrame--;
                        bounceOffset--;
                    } else if (shakeStep == 3) {
                        shakeStep = 4;
                        bounceOffset--;
                    } else if (shakeStep == 4) {
                        shakeStep = 5;
                        bounceFrame++;
                        bounceOffset++;
                    }
                }
                if (!GameMain.getInstance().inputLocked) {
                    switch (GameMain.getInstance().getPressedKey()) {
                        case 2048:
                        case 524288:
                            // Delete asks first, through DialogManager prompt 100, with a question
                            // that includes the role's nickname; an empty slot is ignored.
                            if (roles.containsKey(new Integer(selectedIndex))) {
                                ChatPanel.getInstance().setMode((byte) 7);
                                DialogManager.instance.show((byte) 100,
                                        new StringBuffer("\u662f\u5426\u5220\u9664 ")
                                        .append(((Actor) roles.get(new Integer(selectedIndex))).nickname).append(" \uff1f").toString(),
                                        (byte) 2);
                            }
                            break;
                        // Up and down switch the connection mode flag between HTTP and socket and
                        // report the choice in the status line.
                        case 4096:
                            Settings.useHttp = true;
                            GameMain.getInstance().setStatus("HTTP\u8fde\u63a5");
                            break;
                        case 8192:
                            Settings.useHttp = false;
                            GameMain.getInstance().setStatus("SOCKET\u8fde\u63a5");
                            break;
                        // Left and right cycle slots 0..2 with wrap-around; selectRole updates the
                        // softkeys and may start a bounce.
                        case 16384:
                            selectedIndex--;
                            if (selectedIndex < 0) {
                                selectedIndex = 2;
                            }
                            selectRole(selectedIndex);
                            break;
                        case 32768:
                            selectedIndex++;
                            if (selectedIndex > 2) {
                                selectedIndex = 0;
                            }
                            selectRole(selectedIndex);
                            break;
                        case 65536:
                        case 262144:
                            if (dialog == null) {
                                // An occupied slot enters the game: the screen waits busy, a
                                // linked send of the role id goes out in mode 7, and the slot is
                                // stored in Settings if it differs from the stored one.
                                if (roles != null && roles.containsKey(new Integer(selectedIndex))) {
                                    GameMain.getInstance().setBusy(true);
                                    showMessage("\u6b63\u5728\u8fdb\u5165\u6e38\u620f", (byte) -1, (byte) -1);
                                    ServerLinker.beginLink();
                                    MessageManager.getInstance().setMode((byte) 7);
                                    MessageManager.enterGame(((Actor) roles.get(new Integer(selectedIndex))).id);
                                    ServerLinker.endLink();
                                    keepSelection = false;
                                    if (selectedIndex != Settings.selectedServer) {
                                        Settings.selectServer((byte) selectedIndex);
                                    }
                                    break;
                                }
                                // An empty slot opens role creation; slotData[0] records the slot
                                // and keepSelection keeps it across the switch.
                                slotData[0] = (byte) selectedIndex;
                                keepSelection = true;
                                instance.setState((byte) 11);
                            }
                            break;
                        case 131072:
                            // Back with no dialog returns to the server list and drops the role
                            // table; initSlots must run again before the role list is used.
                            if (dialog == null) {
                                keepSelection = false;
                                setState((byte) 3);
                                roles = null;
                                break;
                            }
                            dialog = null;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 11:
                // Text scroll. While blinkTimer runs, the text holds; after that, scrollOffset
                // falls by 1 each frame and resets once it has travelled lines * fontHeight
                // pixels, so 5 lines at 12 pixels take 60 frames.
                if (wrappedLines != null && wrappedLines.length * GameConfig2.fontHeight > 0) {
                    if (blinkTimer > 0) {
                        blinkTimer -= elapsed;
                    } else {
                        scrollOffset--;
                        if (-scrollOffset >= 0 + wrappedLines.length * GameConfig2.fontHeight) {
                            scrollOffset = 0;
                        }
                    }
                }
                if (!GameMain.getInstance().inputLocked) {
                    if (previewRole != null) {
                        previewRole.update();
                    }
                    // With options active, the arrows edit the form. Up and down move focus over
                    // 0..3 without wrapping; left and right cycle the value of the focused row
                    // (camp and gender 0..1, class 0..3). Each change refreshes the preview and
                    // the text.
                    if (optionsActive) {
                        switch (GameMain.getInstance().getPressedKey()) {
                            case 1:
                                GameMain.getInstance().setKeyWait(false);
                                ChatInputForm.getInstance().buildScreen((byte) 19);
                                break;
                            case 4096:
                                if (roleIndex > 0) {
                                    roleIndex--;
                                }
                                updateItemSelection();
                                break;
                            case 8192:
                                if (roleIndex < 3) {
                                    roleIndex++;
                                }
                                updateItemSelection();
                                break;
                            case 16384:
                                if (roleIndex == 1) {
                                    camp--;
                                    if (camp < 0) {
                                        camp = 1;
                                    }
                                } else if (roleIndex == 2) {
                                    gender--;
                                    if (gender < 0) {
                                        gender = 1;
                                    }
                                } else if (roleIndex == 3) {
                                    classType--;
                                    if (classType < 0) {
                                        classType = 3;
                                    }
                                }
                                updateItemSelection();
                                break;
                            case 32768:
                                if (roleIndex == 1) {
                                    camp++;
                                    if (camp > 1) {
                                        camp = 0;
                                    }
                                } else if (roleIndex == 2) {
                                    gender++;
                                    if (gender > 1) {
                                        gender = 0;
                                    }
                                } else if (roleIndex == 3) {
                                    classType++;
                                    if (classType > 3) {
                                        classType = 0;
                                    }
                                }
                                updateItemSelection();
                                break;
                            default:
                                break;
                        }
                    }
                    // This second switch reads the key again, so confirm and back are handled
                    // whether or not options are active.
                    switch (GameMain.getInstance().getPressedKey()) {
                        case 65536:
                            // Confirm with no dialog. On row 0 an empty name opens the name form
                            // and a filled name submits; rows 1..3 submit when a name exists and
                            // otherwise disable options and prompt. Submitting sends createRole
                            // with the zero-based picks and the slot in slotData[0].
                            if (dialog == null) {
                                if (GameMain.isFirePressed()) {
                                    if (roleIndex == 0) {
                                        if (roleName.equals("")) {
                                            GameMain.getInstance().setKeyWait(false);
                                            ChatInputForm.getInstance().buildScreen((byte) 19);
                                            break;
                                        }
                                        MessageManager.getInstance().setMode((byte) 6);
                                        MessageManager.createRole(roleName, camp, classType, gender, instance.slotData[0]);
                                        GameMain.getInstance().setBusy(true);
                                        showMessage("\u6b63\u5728\u521b\u5efa\u4eba\u7269", (byte) -1, (byte) -1);
                                        break;
                                    }
                                    if (roleIndex != 1 && roleIndex != 2 && roleIndex != 3) {
                                        break;
                                    }
                                    if (roleName.equals("")) {
                                        optionsActive = false;
                                        showMessage("\u8bf7\u8f93\u5165\u6635\u79f0", (byte) 0, (byte) 1);
                                        break;
                                    }
                                    MessageManager.getInstance().setMode((byte) 6);
                                    MessageManager.createRole(roleName, camp, classType, gender, instance.slotData[0]);
                                    GameMain.getInstance().setBusy(true);
                                    showMessage("\u6b63\u5728\u521b\u5efa\u4eba\u7269", (byte) -1, (byte) -1);
                                    break;
                                }
                                GameMain.getInstance().setKeyWait(true);
                                break;
                            }
                            // Confirm with a dialog open closes it, restores the options, ends the
                            // busy state and rebuilds the name form with message segments 1, 4, 5
                            // and 6 added.
                            if (GameMain.isFirePressed()) {
                                optionsActive = true;
                                dialog = null;
                                GameMain.getInstance().setBusy(false);
                                GameMain.getInstance().setKeyWait(false);
                                ChatInputForm.getInstance().buildScreen((byte) 19);
                                MessageBox.getInstance().addSegment(1);
                                MessageBox.getInstance().addSegment(4);
                                MessageBox.getInstance().addSegment(5);
                                MessageBox.getInstance().addSegment(6);
                                setSoftkeys((byte) 2, (byte) -1, (byte) 1);
                                break;
                            }
                            GameMain.getInstance().setKeyWait(true);
                            break;
                        case 131072:
                            // Back with no dialog returns to the role list; with a dialog it
                            // closes the dialog and restores the options.
                            if (GameMain.isFirePressed()) {
                                if (dialog == null) {
                                    setState((byte) 10);
                                    break;
                                }
                                optionsActive = true;
                                dialog = null;
                                setSoftkeys((byte) 2, (byte) -1, (byte) 1);
                                break;
                            }
                            GameMain.getInstance().setKeyWait(true);
                            break;
                        case 262144:
                            // The other confirm code only opens the name form, and only on row 0.
                            if (roleIndex == 0) {
                                GameMain.getInstance().setKeyWait(false);
                                ChatInputForm.getInstance().buildScreen((byte) 19);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The arrows animate even while input is locked.
                if (arrowAnims != null) {
                    arrowAnims[0].update();
                    arrowAnims[1].update();
                }
                break;
            case 14:
                updateTransition();
                if (bottomAnimator != null) {
                    bottomAnimator.update(elapsed);
                }
                if (topAnimator != null) {
                    topAnimator.update(elapsed);
                }
                break;
            case 15:
                handleQualityChoice();
                break;
            default:
                break;
        }
    }

    // multi-tap text entry: repeated presses of one digit key cycle through its letters
    private void inputDigit(int key, byte limit) {
        // Edits inputBuffer with an 11-character cap: a full buffer drops the pending letter and
        // ignores the key. Keys 0 and 1 commit any pending letter and append their digit at once.
        // Keys 2..9 cycle through a list that starts with the digit itself.
        visibleRows = 11;
        if (inputBuffer.length() >= 11) {
            clearInputBuffer();
            return;
        }
        String[] letters = {""};
        switch (key) {
            case 0:
                if (pendingChar.length() > 0) {
                    appendInput(pendingChar, (byte) 11);
                }
                appendInput("0", (byte) 11);
                return;
            case 1:
                if (pendingChar.length() > 0) {
                    appendInput(pendingChar, (byte) 11);
                }
                appendInput("1", (byte) 11);
                return;
            case 2:
                letters = new String[]{"2", "a", "b", "c"};
                break;
            case 3:
                letters = new String[]{"3", "d", "e", "f"};
                break;
            case 4:
                letters = new String[]{"4", "g", "h", "i"};
                break;
            case 5:
                letters = new String[]{"5", "j", "k", "l"};
                break;
            case 6:
                letters = new String[]{"6", "m", "n", "o"};
                break;
            case 7:
                letters = new String[]{"7", "p", "q", "r", "s"};
                break;
            case 8:
                letters = new String[]{"8", "t", "u", "v"};
                break;
            case 9:
                letters = new String[]{"9", "w", "x", "y", "z"};
                break;
            default:
                break;
        }
        // Inside the window, a different key commits the old letter and starts the new cycle at
        // its digit, while the same key steps to the next entry, wrapping. Outside the window, the
        // pending letter is committed and the cycle restarts. Pressing 2 three times quickly
        // leaves 'b' pending; pressing 3 next commits 'b' and leaves '3' pending.
        if (blinkTimer > 0) {
            if (lastDigitKey != key) {
                charCycleIndex = 0;
                appendInput(pendingChar, (byte) 11);
            } else {
                charCycleIndex++;
                if (charCycleIndex > letters.length - 1) {
                    charCycleIndex = 0;
                }
            }
        } else {
            charCycleIndex = 0;
            if (pendingChar.length() > 0) {
                appendInput(pendingChar, (byte) 11);
            }
        }
        // The new letter stays pending for multiTapDelay unless the commit above filled the
        // buffer, in which case it is dropped.
        if (inputBuffer.length() < 11) {
            lastDigitKey = key;
            pendingChar = letters[charCycleIndex];
            blinkTimer = multiTapDelay;
            return;
        }
        clearInputBuffer();
    }

    /**
     * Appends only while the buffer is under the limit, and in every case ends the multi-tap
     * window, so any commit clears the pending letter.
     */
    private void appendInput(String text, byte limit) {
        if (inputBuffer.length() < limit) {
            inputBuffer = new StringBuffer(String.valueOf(inputBuffer)).append(text).toString();
        }
        clearInputBuffer();
    }

    /**
     * Commits the pending letter into the field under the cursor. It builds on inputBuffer, which
     * holds the field last edited through inputDigit, so callers commit before moving the cursor.
     */
    private void commitInput() {
        if (pendingChar.length() > 0) {
            if (cursor == 0) {
                appendInput(pendingChar, (byte) 11);
                userName = inputBuffer;
                return;
            }
            if (cursor == 1) {
                appendInput(pendingChar, (byte) 11);
                password = inputBuffer;
                return;
            }
            appendInput(pendingChar, (byte) 11);
            reserveText = inputBuffer;
        }
    }

    /**
     * Ends the multi-tap window without touching inputBuffer or the fields.
     */
    private void clearInputBuffer() {
        blinkTimer = 0;
        lastDigitKey = 0;
        pendingChar = "";
    }

    /**
     * Removes the last committed character of the field under the cursor; an empty field stays
     * empty. Callers then drop the pending letter, so with 'ab' committed and 'c' pending, one
     * delete leaves 'a'.
     */
    private void deleteChar() {
        if (cursor == 0 && userName.length() > 0) {
            userName = userName.substring(0, userName.length() - 1);
            return;
        }
        if (cursor == 1 && password.length() > 0) {
            password = password.substring(0, password.length() - 1);
            return;
        }
        if (cursor == 2 && reserveText.length() > 0) {
            reserveText = reserveText.substring(0, reserveText.length() - 1);
        }
    }

    /**
     * Copies the given values into actor; initCreateRole uses it to seed the preview role.
     */
    public static void fillRole(Actor actor, int id, String nickname, byte classType, short level, byte gender, byte camp) {
        actor.id = id;
        actor.gender = gender;
        actor.nickname = nickname;
        actor.classType = classType;
        actor.level = level;
        actor.camp = camp;
    }

    /**
     * Prepares role storage before a role list arrives: slotData is allocated once, and each call
     * makes a new three-entry role table.
     */
    public final void initSlots() {
        if (slotData == null) {
            slotData = new byte[4];
        }
        dirty = false;
        roles = new Hashtable(3);
    }

    /**
     * Fills the background in a fixed colour for the account, security and role screens.
     */
    private static void setupPaint() {
        MenuPanel.getInstance();
        MenuPanel.drawBackground(13866046);
    }

    /**
     * Copies the saved name and password only when a name is saved; otherwise the fields keep
     * their current text.
     */
    public final void loadSavedCredentials() {
        Settings.loadCredentials();
        if (Settings.savedUserName != null) {
            userName = Settings.savedUserName;
            password = Settings.savedPassword;
        }
    }

    /**
     * Lays out the account screens. It loads the digit, check and label sprites once, then derives
     * every field, panel, checkbox and option-row position from a two-by-two grid at (12, 44), 58
     * pixels tall, so that grid is built first.
     */
    private void layoutAccountFields() {
        if (accountIcon == null) {
            accountIcon = ImageLoader.loadImage("accountNum", "loading");
        }
        if (checkIcon == null) {
            checkIcon = ImageLoader.loadImage("gou", "loading");
        }
        if (accountSprites == null) {
            accountSprites = ImageLoader.loadAnimation(1, ImageLoader.resourceName(accountsResource, accountsResource), accountsResource, accountsResource, "loading");
        }
        short width = (short) (GameConfig2.screenWidth - 24);
        layout = new GridLayout((short) 12, (short) 44, width, (short) 58, (short) 2, (short) 2, GameUiConfig.accountRowHeights, GameUiConfig.accountColumnWidths);
        buttonWidth = 56;
        buttonHeight = 22;
        accountRowY = layout.getCell(1, 1).y + 58 + 4;
        // Adding back half the width puts the checkbox at the centre x of the first label cell.
        accountRowX = layout.getCell(1, 1).centerX - (buttonWidth >> 1) + (buttonWidth >> 1);
        marginX = 6;
        contentWidth = (short) (GameConfig2.screenWidth - (marginX << 1));
        // panelTop is a height: the top box, drawn from y 38, ends 4 pixels under the checkbox
        // text. The lower box starts 4 pixels further down and runs to 31 pixels above the bottom.
        panelTop = (short) (accountRowY + GameConfig2.fontHeight + 4 - 38);
        panelBottom = (short) (38 + panelTop + 4);
        panelHeight = (short) (GameConfig2.screenHeight - panelBottom - 31);
        short listY = (short) (panelBottom + 4);
        short listWidth = (short) (GameConfig2.screenWidth - 24);
        short listHeight;
        // The option list keeps at least 20 pixels, even on short screens.
        if ((listHeight = (short) (panelHeight - 8)) < 20) {
            listHeight = 20;
        }
        optionLayout = new GridLayout((short) 12, listY, listWidth, listHeight, (short) 4, (short) 1, GameUiConfig.menuRowHeights, new short[]{100});
        optionFrames = new short[]{2, 3, 4, 5};
        highlightX = 12;
        highlightY = (short) (optionLayout.getCell(1, 1).centerY - 10);
        highlightWidth = listWidth;
        highlightHeight = 20;
        // Distance between the centres of the first two option rows, used as the step for the
        // highlight bar.
        rowSpacing = (short) (optionLayout.getCell(2, 1).centerY - optionLayout.getCell(1, 1).centerY);
        optionRowMap = new short[]{0, 0, 0, 0, 1, 2, 3};
        digitX = layout.getCell(1, 2).x + 2;
        // Digits are 15 pixels high, so centreY - 7 + 1 centres them in the field.
        userDigitY = layout.getCell(1, 2).centerY - 7 + 1;
        passDigitY = layout.getCell(2, 2).centerY - 7 + 1;
        userFieldX = layout.getCell(1, 2).x;
        userFieldY = layout.getCell(1, 2).y;
        passFieldX = layout.getCell(2, 2).x;
        passFieldY = layout.getCell(2, 2).y;
        fieldWidth = layout.getCell(1, 2).width;
        fieldHeight = layout.getCell(1, 2).height;
    }

    /**
     * Draws login (state 4) or registration (state 9): label and field boxes, the field text in
     * the digit font, a lower panel, then either the checkbox and option rows or the wrapped
     * instructions, and finally an outline on the focused field.
     */
    private void drawAccountScreen(Graphics graphics) {
        setupPaint();
        drawHeader(graphics, state == 4 ? "\u767b\u5f55" : "\u6ce8\u518c");
        Draw.drawGradientBox(marginX, 38, contentWidth, panelTop, new int[]{9263661, 14995858}, true);
        for (int i = 0; i < 2; i++) {
            Draw.drawGradientBox(layout.getCell(i + 1, 1).centerX - (buttonWidth >> 1), layout.getCell(i + 1, 1).centerY - (buttonHeight >> 1), buttonWidth, buttonHeight,
                    i == 0 ? GameUiConfig.userLabelColors : GameUiConfig.passLabelColors, true);
            Draw.drawGradientBox(layout.getCell(i + 1, 2).x, layout.getCell(i + 1, 2).y + 4, layout.getCell(i + 1, 2).width,
                    layout.getCell(i + 1, 2).height - 8, GameUiConfig.inputBoxColors, true);
            accountSprites.paintSequence(graphics, i, 0, layout.getCell(i + 1, 1).centerX, layout.getCell(i + 1, 1).centerY);
        }
        String savedName;
        String savedPass;
        // On login, dialogTitle and dialogBody replace the shown field text when both are set.
        if (GameContext.getInstance().dialogTitle != null && GameContext.getInstance().dialogBody != null) {
            savedName = GameContext.getInstance().dialogTitle;
            savedPass = GameContext.getInstance().dialogBody;
        } else {
            savedName = instance.userName;
            savedPass = instance.password;
        }
        // Registration shows what is typed on it (multi-tap into userName and password).
        GameContext.getInstance().dialogFooter = instance.userName;
        GameContext.getInstance().dialogHint = instance.password;
        String nameText = state == 4 ? savedName : GameContext.getInstance().dialogFooter;
        String passText = state == 4 ? savedPass : GameContext.getInstance().dialogHint;
        if (nameText != null && !nameText.equals("")) {
            drawNumber(nameText, digitX, userDigitY);
        }
        if (passText != null && !passText.equals("")) {
            drawNumber(passText, digitX, passDigitY);
        }
        Draw.drawGradientBox(marginX, panelBottom, contentWidth, panelHeight, new int[]{9263661, 14995858, 14995858, 15768897, 16314576}, true);
        if (state == 4) {
            Draw.drawText("\u4fdd\u5b58\u7528\u6237\u5bc6\u7801", GameConfig2.screenWidth >> 1, accountRowY, 9263661, 17);
            int[] boxColors = new int[2];
            // The checkbox turns a highlight colour while it has focus (cursor 2).
            boxColors[0] = cursor == 2 ? 15864081 : 16777215;
            Draw.drawGradientBox(accountRowX, accountRowY, 15, 15, boxColors, true);
            if (savePassword && checkIcon != null) {
                Draw.drawImage(checkIcon, accountRowX + 2, accountRowY + 2, 20);
            }
            // The highlight bar appears only when an option row has focus, cursor 3..6.
            if (cursor > 2) {
                MenuPanel.getInstance().drawPanel(highlightX, highlightY + rowSpacing * optionRowMap[cursor], highlightWidth, highlightHeight);
            }
            for (int i = 1; i <= 4; i++) {
                accountSprites.paintSequence(graphics, optionFrames[i - 1], 0, optionLayout.getCell(i, 1).centerX, optionLayout.getCell(i, 1).centerY);
            }
        } else if (state == 9) {
            TextRenderer.drawScrollingLines(wrappedLines, marginX + 4, panelBottom + 4, panelHeight - (GameConfig2.fontHeight >> 1), 9263661, 20);
        }
        // The outline marks the focused field when the cursor is on one of the two fields.
        if (cursor == 0 || cursor == 1) {
            for (int i = 0; i < 2; i++) {
                if (cursor == i) {
                    Draw.drawGradientBox(layout.getCell(i + 1, 2).x, layout.getCell(i + 1, 2).y + 4, layout.getCell(i + 1, 2).width,
                            layout.getCell(i + 1, 2).height - 8, new int[]{3947763}, false);
                }
            }
        }
    }

    /**
     * Draws the security screen: its text in the top box, and three option rows with a highlight
     * at cursor * rowSpacing.
     */
    private void drawSecurityScreen(Graphics graphics) {
        setupPaint();
        drawHeader(graphics, "\u8d26\u53f7\u5b89\u5168");
        Draw.drawGradientBox(marginX, 38, contentWidth, panelTop, new int[]{9263661, 14995858}, true);
        TextRenderer.drawScrollingLines(wrappedLines, marginX + 4, 38 + GameConfig2.fontHeight, panelTop - (GameConfig2.fontHeight >> 1), 9263661, 20);
        Draw.drawGradientBox(marginX, panelBottom, contentWidth, panelHeight, new int[]{9263661, 14995858, 14995858, 15768897, 16314576}, true);
        MenuPanel.getInstance().drawPanel(highlightX, highlightY + rowSpacing * cursor, highlightWidth, highlightHeight);
        for (int i = 1; i <= 3; i++) {
            accountSprites.paintSequence(graphics, optionFrames[i - 1], 0, optionLayout.getCell(i, 1).centerX, optionLayout.getCell(i, 1).centerY);
        }
    }

    /**
     * Sets up the server list: one row per server name, each fontHeight + 6 pixels high, in a grid
     * at (28, 50). visibleRows is how many rows fit between the header and the softkeys; a
     * 320-pixel screen with a 12-pixel font gives 239 / 18 = 13.
     */
    private void initServerList() {
        GameConfig2.serverStatusLabels = GameUiConfig.serverStatusLabels;
        serverCount = (short) GameConfig2.serverNames.length;
        short width = (short) (GameConfig2.screenWidth - 56);
        serverListHeight = (short) (serverCount * (GameConfig2.fontHeight + 6));
        serverWidths = new short[serverCount];
        for (short n = 0; n < serverCount; n++) {
            serverWidths[n] = (short) (100 / serverCount);
        }
        layout = new GridLayout((short) 28, (short) 50, width, serverListHeight, serverCount, (short) 1, serverWidths, new short[]{100});
        serverTotal = serverCount;
        cursor = 0;
        visibleRows = (byte) ((GameConfig2.screenHeight - 38 - 12 - 31) / (GameConfig2.fontHeight + 6));
        setSoftkeys((byte) 0, (byte) -1, (byte) 1);
    }

    /**
     * Draws the visible window of servers, clipped to the list area. When all servers fit, the
     * window starts at 0 whatever cursor holds.
     */
    private void drawServerList(Graphics graphics) {
        GameMain.drawTitleBar(graphics, "\u9009\u62e9\u670d\u52a1\u5668");
        Draw.setClip(12, 44, GameConfig2.screenWidth - 24, GameConfig2.screenHeight - 38 - 31 - 12);
        short rows = visibleRows;
        short first = cursor;
        if (rows > serverTotal) {
            rows = serverTotal;
            first = 0;
        }
        for (int i = 0; i < rows; i++) {
            Draw.drawGradientBox(layout.getCell(i + 1, 1).x, layout.getCell(i + 1, 1).y, layout.getCell(i + 1, 1).width,
                    layout.getCell(i + 1, 1).height - 2, new int[]{9263661, i == selectedIndex ? 16753705 : 16642234}, true);
            int edgeColor;
            int fillColor;
            // Open servers get the first colour pair for their names and closed ones the second.
            if (GameConfig2.serverOpen[i + first]) {
                edgeColor = 5006916;
                fillColor = 4642587;
            } else {
                edgeColor = 8288376;
                fillColor = 13092807;
            }
            TextRenderer.drawOutlinedText(graphics, GameConfig2.serverNames[i + first], layout.getCell(i + 1, 1).x, layout.getCell(i + 1, 1).y, fillColor, edgeColor, 20);
            // Status labels 1..3 appear right-aligned at the right edge of each row, and only for
            // open servers.
            if (GameConfig2.serverStatus[i + first] == 1 && GameConfig2.serverOpen[i + first]) {
                statusColor = GameUiConfig.serverStatusColors[0];
                Draw.drawText(GameConfig2.serverStatusLabels[0], layout.getCell(i + 1, 1).x + layout.getCell(i + 1, 1).width, layout.getCell(i + 1, 1).y, statusColor,
                        24);
            } else if (GameConfig2.serverStatus[i + first] == 2 && GameConfig2.serverOpen[i + first]) {
                statusColor = GameUiConfig.serverStatusColors[1];
                Draw.drawText(GameConfig2.serverStatusLabels[1], layout.getCell(i + 1, 1).x + layout.getCell(i + 1, 1).width, layout.getCell(i + 1, 1).y, statusColor,
                        24);
            } else if (GameConfig2.serverStatus[i + first] == 3 && GameConfig2.serverOpen[i + first]) {
                statusColor = GameUiConfig.serverStatusColors[2];
                Draw.drawText(GameConfig2.serverStatusLabels[2], layout.getCell(i + 1, 1).x + layout.getCell(i + 1, 1).width, layout.getCell(i + 1, 1).y, statusColor,
                        24);
            }
        }
        int barX = 12 + GameConfig2.screenWidth - 24 - 8;
        int barHeight = GameConfig2.screenHeight - 38 - 31 - 12;
        // The scroll bar runs over serverTotal - visibleRows + 1 positions, at the current cursor.
        GameMain.getInstance().drawScrollBar(barX, 44, barHeight + 44, 1, serverTotal - visibleRows + 1, cursor);
        Draw.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
    }

    // draws the text with glyphs cut from the digit image, 8 pixels per glyph
    private void drawNumber(String text, int x, int y) {
        // The glyph index is the character code minus 48, less a further 39 from 49 upwards: '5'
        // gives 5, 'a' gives 10 and 'z' gives 35. Each glyph is drawn 9 pixels after the last.
        StringBuffer buffer = new StringBuffer(text);
        for (int i = 0; i < buffer.length(); i++) {
            int glyph;
            if ((glyph = buffer.charAt(i) - 48) >= 49) {
                glyph -= 39;
            }
            Draw.drawRegion(accountIcon, x, y, glyph << 3, 0, 8, 15, 0, 20);
            x += 9;
        }
    }

    /** The name form has set roleName: the create screen's texts are built again. */
    public final void buildStoryTexts() {
        updateItemSelection();
    }

    /**
     * Syncs the preview role with the picks, stored plus one, and reloads its look. It then
     * rebuilds the class texts and wraps the one for the focused row. infoWidth must already be
     * set, which initCreateRole does before calling here.
     */
    public final void updateItemSelection() {
        if (previewRole != null) {
            previewRole.camp = (byte) (camp + 1);
            previewRole.gender = (byte) (gender + 1);
            previewRole.classType = (byte) (classType + 1);
            GameMain.initActorLook(previewRole);
            GameMain.loadActorSprites(previewRole);
            previewRole.setVisible(true);
        }
        className = Building.describe((byte) (classType + 1));
        if (classType == 1) {
            altClassName = camp == 0 ? Building.describe(classType) : Building.describe((byte) (classType + 1));
        }
        warriorIntro = new StringBuffer("\u4ed6\u4eec\u901a\u8fc7\u624b\u4e2d\u7684\u6218\u9524\u4e0e\u5229\u5203\u6765\u8be0\u91ca\u8fd1\u8eab\u640f\u51fb\u7684\u81f3\u4e0a\u7f8e\u5b66\u3002\u4ed6\u4eec\u6c38\u8fdc\u51b2\u950b\u5728\u6218\u573a\u7684\u6700\u524d\u7ebf\uff0c\u65e0\u754f\uff0c\u65e0\u60e7\u3002\u7528\u81ea\u5df1\u7684\u8eab\u4f53\u53bb\u62b5\u6321\u654c\u4eba\u7684\u5200\u5149\u5251\u5f71\u548c\u70c8\u7130\u96f7\u9e23\u3002\u4ed6\u4eec\u5728\u62e5\u6709\u94dc\u5899\u94c1\u58c1\u822c\u8eab\u8eaf\u7684\u540c\u65f6\u4e5f\u62e5\u6709\u4ee4\u654c\u4eba\u9b42\u98de\u80c6\u4e27\u7684\u653b\u51fb\u529b\uff0c\u51b2\u5165\u654c\u9635\u7684")
                .append(className)
                .append("\u5c31\u5982\u540c\u72c2\u5316\u6218\u795e\u4e00\u822c\u5730\u6536\u5272\u654c\u4eba\u7684\u751f\u547d\u3002")
                .append("\u4ed6\u4eec\u662f\u5386\u6765\u82f1\u96c4\u7684\u6700\u6709\u529b\u540e\u9009\u8005\uff0c\u6c38\u8fdc\u662f\u6218\u573a\u4e0a\u6700\u663e\u773c\u7684\u4eba\u7269\u3002")
                .toString();
        scoutIntro = new StringBuffer("\u8ddf\u8ffd\u6c42\u521a\u731b\u548c\u66b4\u529b\u7684").append(altClassName)
                .append("\u4e0d\u540c\uff0c")
                .append("\u65a5\u5019\u4e0d\u5c51\u4e8e\u7528\u81ea\u5df1\u7684\u8eab\u8eaf\u53bb\u62b5\u6321\u654c\u4eba\u7684\u653b\u51fb\uff0c")
                .append("\u4ed6\u4eec\u8ba4\u4e3a\u8fd9\u79cd\u770b\u4f3c\u5f88\u82f1\u52c7\u7684\u505a\u6cd5\u5176\u5b9e\u662f\u53ca\u5176\u611a\u8822\u7684\u3002")
                .append("\u4ed6\u4eec\u5584\u4e8e\u5229\u7528\u5468\u906d\u4e00\u5207\u5bf9\u4ed6\u4eec\u6709\u5229\u7684\u6761\u4ef6\u3002")
                .append("\u4ed6\u4eec\u7684\u7f8e\u5b66\u662f\u5bfb\u627e\u673a\u4f1a\uff0c\u51fa\u624b\u5219\u6b7b\u654c\u3002")
                .append("\u4ed6\u4eec\u662f\u5f71\u7684\u4ee3\u8a00\u8bcd\uff0c\u654c\u4eba\u6700\u75db\u6068\u7684\u6740\u624b\u3002")
                .append("\u4f4e\u8c03\u4e0d\u5931\u534e\u4e3d\uff0c\u5185\u655b\u4e0d\u5931\u98d8\u9038\uff0c\u8fd9\u5c31\u662f\u5bf9")
                .append(className).append("\u6700\u5199\u5b9e\u7684\u6027\u683c\u8bc4\u4ef7\u3002")
                .append("\u4ed6\u4eec\u603b\u662f\u5728\u6218\u573a\u7684\u89d2\u843d\u9ed8\u9ed8\u4ece\u4e8b\u7740\u6781\u5176\u5371\u9669\u53c8\u4e0d\u53ef\u5f20\u626c\u7684\u4efb\u52a1\uff0c")
                .append("\u6218\u6597\u80dc\u5229\u540e\u4ed6\u4eec\u4e5f\u4ece\u4e0d\u628a\u529f\u52b3\u5212\u5230\u81ea\u5df1\u5934\u4e0a\uff0c\u6c38\u8fdc\u7684\u5e55\u540e\u82f1\u96c4\u3002")
                .toString();
        mageIntro = new StringBuffer("\u795e\u79d8\u3001\u9ad8\u8d35\u3001\u98d8\u9038\u3001\u534e\u4e3d\u3002\u53ea\u6709\u62e5\u6709\u5f3a\u5927\u7cbe\u795e\u529b\u7684\u4eba\u624d\u80fd\u591f\u6210\u4e3a\u8fd9\u4e9b\u5f62\u5bb9\u8bcd\u7684\u62e5\u6709\u8005-----")
                .append(className).append("\u3002")
                .append("\u4ee5\u5b8c\u5168\u653e\u5f03\u8089\u4f53\u4fee\u884c\u4e3a\u4ee3\u4ef7\uff0c\u4ed6\u4eec\u7ec8\u4e8e\u80fd\u591f\u548c\u81ea\u7136\u4e2d\u7684\u5143\u7d20\u7cbe\u7075\u52a0\u4ee5\u6c9f\u901a\uff0c\u5e76\u8ba2\u7acb\u5951\u7ea6\uff0c\u4f7f\u81ea\u5df1\u62e5\u6709\u5f3a\u5927\u7684\u6cd5\u672f\u653b\u51fb\u529b")
                .append("\u3002\u968f\u7740\u4ed6\u4eec\u4e0e\u7cbe\u7075\u7684\u6c9f\u901a\u8fdb\u4e00\u6b65\u7684\u52a0\u6df1\uff0c\u4ed6\u4eec\u83b7\u5f97\u7684\u529b\u91cf\u751a\u81f3\u80fd\u6bc1\u5929\u706d\u5730\u3002")
                .append("\u6218\u573a\u4e0a\uff0c\u4ed6\u4eec\u6c38\u8fdc\u662f\u654c\u4eba\u6700\u4e3a\u5fcc\u60ee\u548c\u5bb3\u6015\u7684\u4eba\u7269\uff0c\u51e0\u4f4d")
                .append(className)
                .append("\u80fd\u5728\u4e00\u77ac\u95f4\u5185\u8ba9\u4e00\u652f\u767e\u4eba\u961f\u5168\u519b\u8986\u6ca1\u3002")
                .append(className)
                .append("\u662f\u9f99\u65cf\u4e0e\u9b54\u65cf\u4e2d\u6700\u9ad8\u8d35\u7684\u5b58\u5728\uff0c\u8106\u5f31\u548c\u5f3a\u5927\uff0c\u795e\u79d8\u4e0e\u5f20\u626c\u6c38\u8fdc\u4f34\u7740\u4ed6\u4eec\u59cb\u7ec8\u3002")
                .toString();
        priestIntro = new StringBuffer("\u4fe1\u4ef0\u662f\u5b58\u5728\u4efb\u4f55\u5730\u65b9\u7684\uff0c\u54ea\u6015\u662f\u77e5\u9053\u4e86\u521b\u4e16\u795e\u660e\u5351\u9119\u610f\u56fe\u7684\u9f99\u4e4b\u4f20\u4eba\u548c\u6076\u9b54\u4e4b\u5b50\u4e5f\u4e0d\u5916\u5982\u662f\uff0c\u4e24\u65cf\u4e2d\u6709\u4e00\u90e8\u5206\u4eba\u900f\u8fc7\u4ed6\u4eec\u5404\u81ea\u7684\u4fe1\u4ef0\u609f\u5230\u4e86\u751f\u547d\u7684\u672c\u8d28\uff0c\u4ece\u800c\u4ed6\u4eec\u83b7\u5f97\u4e86\u7528\u9b54\u6cd5\u589e\u5f3a\u548c\u6539\u53d8\u751f\u547d\u4f53\u7684\u80fd\u529b\u3002\u751a\u81f3\u80fd\u5c06\u5944\u5944\u4e00\u606f\u7684\u4eba\u4ece\u6b7b\u4ea1\u8fb9\u7f18\u4e0a\u62c9\u56de\u6765\u3002\u4ed6\u4eec\u80fd\u5c06\u8fd9\u79cd\u529b\u91cf\u9006\u4f7f\u7528\uff0c\u4f7f\u4e4b\u53d8\u4e3a\u5f3a\u5927\u65e0\u6bd4\u7684\u4f24\u5bb3\u6280\u80fd\u3002\u4f5c\u4e3a\u540c\u65f6\u62e5\u6709\u5f3a\u5927\u52a0\u6301\u80fd\u529b\u548c\u6062\u590d\u80fd\u529b\u7684")
                .append(className)
                .append("\u5e38\u5e38\u662f\u6574\u4e2a\u56e2\u961f\u751a\u81f3\u6218\u9635\u7684\u6838\u5fc3\uff0c\u4e3a\u5b88\u62a4\u6574\u4e2a\u79cd\u65cf\uff0c\u65e0\u79c1\u5730\u5949\u732e\u7740\u81ea\u5df1\u7684\u4fe1\u4ef0\u4e4b\u529b\u3002")
                .toString();
        // Row 0 wraps a short hint, row 1 a text chosen by camp, row 2 a gender prompt and row 3
        // the intro for the class; the wrap widths differ slightly per row.
        if (roleIndex == 0) {
            wrappedLines = TextRenderer.wrapText("\u63090\u952e\u6216\u4e2d\u952e\u8fdb\u884c\u6635\u79f0\u7f16\u8f91", infoWidth - 6);
        } else if (roleIndex == 1) {
            if (camp == 0) {
                wrappedLines = TextRenderer.wrapText("\u9f99\u7684\u4f20\u4eba\u662f\u751f\u6d3b\u5728\u795e\u9f99\u5927\u9646\u4e0a\u7684\u4eba\u7c7b\uff0c\u4ed6\u4eec\u662f\u4e00\u4e2a\u540c\u65f6\u5177\u5907\u5584\u826f\u548c\u597d\u80dc\u6027\u683c\u7684\u7fa4\u843d\u3002\u81ea\u79f0\u4e3a\u9f99\u65cf\u7684\u540e\u88d4\uff0c\u5728\u4e0a\u53e4\u65f6\u4ee3\u66fe\u548c\u5929\u4e0a\u7684\u795e\u65cf\u8054\u624b\u6253\u8d25\u4e86\u9b54\u65cf\uff0c\u7136\u540e\u51ed\u501f\u7740\u65cf\u4eba\u7684\u667a\u6167\u5728\u795e\u9f99\u5927\u9646\u4e0a\u4ee3\u4ee3\u7e41\u884d\u4e86\u4e0b\u6765\uff0c\u6210\u4e3a\u4e86\u5927\u9646\u7684\u4e3b\u4eba\u3002",
                        infoWidth - 3);
            } else {
                wrappedLines = TextRenderer.wrapText("\u5728\u4e0a\u53e4\u65f6\u4ee3\u88ab\u795e\u65cf\u4e0e\u4eba\u65cf\u7684\u9b54\u65cf\u540e\u88d4\uff0c\u4ed6\u4eec\u4ece\u51fa\u751f\u5c31\u88ab\u704c\u8f93\u7740\u4eba\u65cf\u548c\u9b54\u65cf\u662f\u4ec7\u4eba\u7684\u89c2\u5ff5\uff0c\u8fd9\u79cd\u89c2\u5ff5\u4ee3\u4ee3\u76f8\u4f20\uff0c\u4ee5\u81f4\u4e8e\u73b0\u5728\u7684\u9b54\u65cf\u5bf9\u6574\u4e2a\u6781\u4e50\u754c\u548c\u795e\u9f99\u5927\u9646\u5904\u4e8e\u6781\u7aef\u7684\u4ec7\u89c6\u72b6\u6001\u3002\u4ed6\u4eec\u51ed\u501f\u60ca\u4eba\u7684\u751f\u5b58\u80fd\u529b\u5728\u5de8\u4eba\u5927\u9646\u6076\u52a3\u7684\u73af\u5883\u4e0b\u751f\u5b58\u4e86\u4e0b\u6765\uff0c\u65f6\u523b\u6ca1\u6709\u5fd8\u8bb0\u590d\u4ec7",
                        infoWidth - 3);
            }
        } else if (roleIndex == 2) {
            wrappedLines = TextRenderer.wrapText("\u8bf7\u9009\u62e9\u6240\u521b\u5efa\u89d2\u8272\u7684\u6027\u522b", infoWidth);
        } else if (roleIndex == 3) {
            if (classType == 0) {
                wrappedLines = TextRenderer.wrapText(warriorIntro, infoWidth);
            } else if (classType == 1) {
                wrappedLines = TextRenderer.wrapText(scoutIntro, infoWidth);
            } else if (classType == 2) {
                wrappedLines = TextRenderer.wrapText(mageIntro, infoWidth);
            } else if (classType == 3) {
                wrappedLines = TextRenderer.wrapText(priestIntro, infoWidth);
            }
        }
        // Restarts the scroll timer so new text starts from its top.
        if (wrappedLines != null) {
            TextRenderer.resetScrollTimer();
        }
    }

    /**
     * Sets up role creation: a random preview role, the create-row sprites, an eight-row grid
     * right of the preview box and the info box below. The picks are then randomised again,
     * zero-based, and updateItemSelection brings the preview in line with them.
     */
    private void initCreateRole() {
        String emptyName = "";
        byte randomGender = (byte) ArrayUtil.randomInt(1, 2);
        byte randomClass = (byte) ArrayUtil.randomInt(1, 4);
        byte randomCamp = (byte) ArrayUtil.randomInt(1, 2);
        fillRole(previewRole = new Actor(), 0, emptyName, randomClass, (short) 0, randomGender, randomCamp);
        GameMain.initActorLook(previewRole);
        GameMain.loadActorSprites(previewRole);
        wrappedLines = null;
        roleIndex = 0;
        slotData[1] = 0;
        slotData[2] = 0;
        slotData[3] = 0;
        camp = (byte) (previewRole.camp - 1);
        gender = (byte) (previewRole.gender - 1);
        classType = (byte) (previewRole.classType - 1);
        setSoftkeys((byte) 2, (byte) -1, (byte) 1);
        previewRole.setAnimation((byte) 0, (byte) 2, (byte) 1);
        previewRole.resetState(0);
        optionsActive = true;
        createIcons = ImageLoader.loadAnimation(1, ImageLoader.resourceName(charScriptResource, charScriptResource), charScriptResource, charScriptResource, "loading");
        arrowAnims = new AnimatedSprite[2];
        for (int i = 0; i < arrowAnims.length; i++) {
            arrowAnims[i] = ImageLoader.loadAnimation(1, ImageLoader.resourceName(arrowResource, new StringBuffer(String.valueOf(i)).toString()), arrowResource, arrowResource, "loading");
        }
        arrowAnims[0].setSequence(1);
        arrowAnims[1].setSequence(3);
        rowIconFrames = new short[]{0, 0, 0, 1, 0, 2, 0, 3};
        focusRows = new short[]{2, 4, 6, 8};
        classRowIds = new short[]{4, 6, 8};
        roleIndex = 0;
        createRowHeights = new short[8];
        for (int i = 0; i < 8; i++) {
            createRowHeights[i] = 12;
        }
        // The grid starts one font width left of the screen centre and reaches 14 pixels short of
        // the right edge.
        short gridX = (short) ((GameConfig2.screenWidth >> 1) - GameConfig2.fontWidth);
        short gridWidth = (short) (GameConfig2.screenWidth - ((GameConfig2.screenWidth >> 1) - GameConfig2.fontWidth) - 12 - 2);
        short gridHeight = (short) (GameConfig2.fontHeight << 3);
        layout = new GridLayout(gridX, (short) 44, gridWidth, gridHeight, (short) 8, (short) 1, createRowHeights, new short[]{100});
        faceWidth = layout.getCell(1, 1).width;
        faceHeight = layout.getCell(1, 1).height;
        previewX = 16;
        previewY = layout.getCell(1, 1).centerY;
        previewWidth = (short) (GameConfig2.screenWidth - gridWidth - 24 - previewX);
        previewHeight = (short) (layout.getCell(8, 1).centerY - previewY);
        // The info box starts 8 pixels under the last grid row and stops 39 pixels above the
        // bottom.
        infoHeight = GameConfig2.screenHeight - 31 - 8 - (layout.getCell(8, 1).y + layout.getCell(8, 1).height + 8);
        infoWidth = layout.getCell(8, 1).x + layout.getCell(8, 1).width - 12 - 4;
        infoY = layout.getCell(8, 1).y + layout.getCell(8, 1).height + 8;
        camp = (byte) ArrayUtil.randomInt(0, 2);
        gender = (byte) ArrayUtil.randomInt(0, 2);
        classType = (byte) ArrayUtil.randomInt(0, 4);
        updateItemSelection();
    }

    /**
     * Draws role creation: a backing box over all eight rows, even rows as value bars with static
     * arrows, odd rows with icons, the focus box with animated arrows, the preview role and the
     * scrolling info text.
     */
    private void drawCreateRole(Graphics graphics) {
        GameMain.drawTitleBar(graphics, "\u521b\u5efa\u89d2\u8272");
        Draw.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight - 38);
        Draw.drawGradientBox(layout.getCell(1, 1).x, layout.getCell(1, 1).y, layout.getCell(1, 1).width, (layout.getCell(1, 1).height << 3) + 4,
                new int[]{14799766, 16772796}, true);
        for (int row = 1; row <= 8; row++) {
            if (row % 2 == 0) {
                Draw.drawGradientBox(layout.getCell(row, 1).x + 2, layout.getCell(row, 1).y, layout.getCell(row, 1).width - 4,
                        layout.getCell(row, 1).height, new int[]{15768897, 14995858}, true);
                // The name row, row 2, has no arrows because nothing cycles there.
                if (row != 2) {
                    arrowAnims[0].paintSequence(graphics, 0, 0, layout.getCell(row, 1).x + 2 + arrowInset, layout.getCell(row, 1).y + (arrowHeight >> 1));
                    arrowAnims[0].paintSequence(graphics, 2, 0, layout.getCell(row, 1).x + layout.getCell(row, 1).width - arrowInset - 2,
                            layout.getCell(row, 1).y + (arrowHeight >> 1));
                }
            } else if (row % 2 == 1) {
                createIcons.paintSequence(graphics, rowIconFrames[row], 0, layout.getCell(row, 1).x + 2, layout.getCell(row, 1).y + 1);
            }
            String text;
            if (row == 2) {
                text = roleName;
            } else {
                if (row == 4) {
                    // Each value row also shows an 'n/total' counter right-aligned on the row
                    // above it.
                    Draw.drawText(new StringBuffer(String.valueOf(camp + 1)).append("/2").toString(),
                            layout.getCell(row - 1, 1).x + layout.getCell(row - 1, 1).width, layout.getCell(row - 1, 1).y,
                            8142636, 24);
                    Draw.drawTextBox(camp == 0 ? "\u9f99\u4e4b\u4f20\u4eba" : "\u6076\u9b54\u4e4b\u5b50", layout.getCell(row, 1).x,
                            layout.getCell(row, 1).y, layout.getCell(row, 1).centerX, layout.getCell(row, 1).centerY,
                            layout.getCell(row, 1).width, layout.getCell(row, 1).height, (short) 0, 8142636);
                    continue;
                }
                if (row == 6) {
                    Draw.drawText(new StringBuffer(String.valueOf(gender + 1)).append("/2").toString(),
                            layout.getCell(row - 1, 1).x + layout.getCell(row - 1, 1).width, layout.getCell(row - 1, 1).y,
                            8142636, 24);
                    Draw.drawTextBox(gender == 0 ? "\u7537" : "\u5973", layout.getCell(row, 1).x, layout.getCell(row, 1).y,
                            layout.getCell(row, 1).centerX, layout.getCell(row, 1).centerY, layout.getCell(row, 1).width,
                            layout.getCell(row, 1).height, (short) 0, 8142636);
                    continue;
                }
                // Odd rows draw only their icon; rows 2 and 8 fall through to the shared text box.
                if (row != 8) {
                    continue;
                }
                Draw.drawText(new StringBuffer(String.valueOf(classType + 1)).append("/4").toString(),
                        layout.getCell(row - 1, 1).x + layout.getCell(row - 1, 1).width, layout.getCell(row - 1, 1).y, 8142636,
                        24);
                text = Building.describe((byte) (classType + 1));
            }
            Draw.drawTextBox(text, layout.getCell(row, 1).x, layout.getCell(row, 1).y, layout.getCell(row, 1).centerX, layout.getCell(row, 1).centerY,
                    layout.getCell(row, 1).width, layout.getCell(row, 1).height, (short) 0, 8142636);
        }
        // Only the row at focusRows[roleIndex] gets the outline, and rows other than the name also
        // get the animated arrows.
        for (int i = 0; i < 4; i++) {
            if (roleIndex == i) {
                Draw.drawGradientBox(layout.getCell(focusRows[roleIndex], 1).x + 2, layout.getCell(focusRows[roleIndex], 1).y, layout.getCell(focusRows[roleIndex], 1).width - 4,
                        layout.getCell(focusRows[roleIndex], 1).height, new int[]{3947763}, false);
                if (i != 0) {
                    arrowAnims[0].paint(graphics, layout.getCell(focusRows[roleIndex], 1).x + 2 + arrowInset, layout.getCell(focusRows[roleIndex], 1).y + (arrowHeight >> 1));
                    arrowAnims[1].paint(graphics, layout.getCell(focusRows[roleIndex], 1).x + layout.getCell(focusRows[roleIndex], 1).width - arrowInset - 2,
                            layout.getCell(focusRows[roleIndex], 1).y + (arrowHeight >> 1));
                }
            }
        }
        Draw.drawGradientBox(previewX, previewY, previewWidth, previewHeight, new int[]{11301955, 14995858}, true);
        if (previewRole != null) {
            // The preview stands at the box's horizontal centre, three quarters of the way down.
            previewRole.drawAt(graphics, previewX + (previewWidth >> 1), previewY + ((previewHeight >> 1) + (previewHeight >> 2)));
        }
        Draw.drawGradientBox(previewX - 1, infoY, infoWidth, infoHeight, new int[]{15768897, 16642234}, true);
        TextRenderer.drawScrollingLines(wrappedLines, previewX + 2, infoY, infoHeight - 8, 9263661, 20);
        Draw.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
    }

    /** The role list has arrived (738): the slot to show first. */
    public final void refreshRoleList() {
        selectDefaultRole();
        // setState(10), which pendingLogin brings next, keeps this slot.
        keepSelection = true;
    }

    /**
     * Picks the first slot to show: the slot stored in Settings.selectedServer if it holds a role,
     * else the lower occupied slot of the other two, else 0. For example, stored 1 with slot 1
     * empty and slots 0 and 2 taken gives 0. It also stops any bounce, and roles must be non-null.
     */
    public final void selectDefaultRole() {
        slotFocusState = 0;
        bouncing = false;
        bounceFrame = 0;
        bounceOffset = 0;
        shakeStep = 0;
        dirty = false;
        if (roles.get(new Integer(Settings.selectedServer)) != null) {
            selectedIndex = Settings.selectedServer;
            return;
        }
        byte[] fallback;
        if (Settings.selectedServer == 0) {
            fallback = new byte[]{1, 2};
        } else if (Settings.selectedServer == 1) {
            fallback = new byte[]{0, 2};
        } else {
            fallback = new byte[]{0, 1};
        }
        int found = 0;
        for (byte idx = 0; idx < fallback.length; idx++) {
            if (roles.containsKey(new Integer(fallback[idx]))) {
                selectedIndex = fallback[idx];
                found = -1;
                break;
            }
        }
        if (found == 0) {
            selectedIndex = 0;
        }
    }

    /**
     * Draws role selection, rebuilding its grids each frame: three slot boxes (the selected one in
     * warm colours), icons in empty slots, roles at their slot centre + 20, and the selected
     * role's details. It then refreshes the softkeys for the selected slot and flushes input.
     */
    private void drawSelectRole(Graphics graphics) {
        setupPaint();
        drawHeader(graphics, "\u9009\u62e9\u89d2\u8272");
        screenLayout = new GridLayout((short) 0, (short) 0, GameConfig2.screenWidth, GameConfig2.screenHeight, (short) 3, (short) 1, new short[]{14, 76, 10}, new short[]{100});
        short boxX = (short) (screenLayout.getCell(2, 1).x + 8);
        short boxY = screenLayout.getCell(2, 1).y;
        short boxWidth = (short) (screenLayout.getCell(2, 1).width - 16);
        short boxHeight = screenLayout.getCell(2, 1).height;
        Draw.drawGradientBox(boxX, boxY, boxWidth, boxHeight, new int[]{14995858, 14995858, 14995858, 16314576}, true);
        listLayout = new GridLayout(boxX, boxY, boxWidth, boxHeight, (short) 2, (short) 5, new short[]{50, 50}, new short[]{2, 32, 32, 32, 2});
        // Each slot box is 90% of its cell's width and 70% of its height, centred in the cell.
        short slot1Width = (short) (listLayout.getCell(1, 2).width * 90 / 100);
        short slot1Height = (short) (listLayout.getCell(1, 2).height * 70 / 100);
        Draw.drawGradientBox((short) (listLayout.getCell(1, 2).x + (listLayout.getCell(1, 2).width - slot1Width) / 2),
                (short) (listLayout.getCell(1, 2).y + (listLayout.getCell(1, 2).height - slot1Height) / 2), slot1Width, slot1Height,
                new int[]{selectedIndex == 0 ? 16215570 : 11301955, selectedIndex == 0 ? 16033125 : 14995858}, true);
        short slot2Width = (short) (listLayout.getCell(1, 3).width * 90 / 100);
        short slot2Height = (short) (listLayout.getCell(1, 3).height * 70 / 100);
        Draw.drawGradientBox((short) (listLayout.getCell(1, 3).x + (listLayout.getCell(1, 3).width - slot2Width) / 2),
                (short) (listLayout.getCell(1, 3).y + (listLayout.getCell(1, 3).height - slot2Height) / 2), slot2Width, slot2Height,
                new int[]{selectedIndex == 1 ? 16215570 : 11301955, selectedIndex == 1 ? 16033125 : 14995858}, true);
        short slot3Width = (short) (listLayout.getCell(1, 4).width * 90 / 100);
        short slot3Height = (short) (listLayout.getCell(1, 4).height * 70 / 100);
        Draw.drawGradientBox((short) (listLayout.getCell(1, 4).x + (listLayout.getCell(1, 4).width - slot3Width) / 2),
                (short) (listLayout.getCell(1, 4).y + (listLayout.getCell(1, 4).height - slot3Height) / 2), slot3Width, slot3Height,
                new int[]{selectedIndex == 2 ? 16215570 : 11301955, selectedIndex == 2 ? 16033125 : 14995858}, true);
        for (byte slot = 0; slot < 3; slot++) {
            if (roles.get(new Integer(slot)) == null) {
                short iconX = listLayout.getCell(1, slot + 2).centerX;
                short iconY = (short) (listLayout.getCell(1, slot + 2).centerY + 20);
                if (selectedIndex == slot) {
                    Draw.drawImage(roleIconSelected, iconX - (roleIconSelected.getWidth() >> 1), iconY - (slot3Height >> 1) + (roleIconSelected.getHeight() >> 1), 0);
                } else {
                    Draw.drawImage(roleIconNormal, iconX - (roleIconNormal.getWidth() >> 1), iconY - (slot3Height >> 1) + (roleIconNormal.getHeight() >> 1), 0);
                }
            }
        }
        // The details box spans the whole second grid row, less 8 pixels at each side.
        short infoBoxX = (short) (listLayout.getCell(2, 1).x + 8);
        short infoBoxY = listLayout.getCell(2, 1).y;
        short infoBoxWidth = (short) (listLayout.getCell(2, 1).width + listLayout.getCell(2, 2).width + listLayout.getCell(2, 3).width + listLayout.getCell(2, 4).width
                + listLayout.getCell(2, 5).width - 16);
        short infoBoxHeight = (short) (listLayout.getCell(2, 1).height - 16);
        Draw.drawGradientBox(infoBoxX, infoBoxY, infoBoxWidth, infoBoxHeight, new int[]{12026667, 16442771}, true);
        for (byte slot = 0; slot < 3; slot++) {
            Actor role;
            if ((role = (Actor) roles.get(new Integer(slot))) != null) {
                // The drawing position is stored on the role as well as used here.
                role.screenX = listLayout.getCell(1, slot + 2).centerX;
                role.screenY = (short) (listLayout.getCell(1, slot + 2).centerY + 20);
                role.drawAt(graphics, (int) role.screenX, (int) role.screenY);
            }
        }
        Building selected;
        if ((selected = (Actor) roles.get(new Integer(selectedIndex))) != null) {
            graphics.setColor(8142636);
            String nickname = selected.nickname;
            short level = selected.level;
            String classLabel = Building.describe(selected.classType);
            // Camp 1 picks the first label and any other value the second.
            String campLabel = selected.camp == 1 ? "\u9f99\u4e4b\u4f20\u4eba" : "\u6076\u9b54\u4e4b\u5b50";
            String[] labels = {"\u6635\u79f0\uff1a", "\u7b49\u7ea7\uff1a", "\u804c\u4e1a\uff1a", "\u79cd\u65cf\uff1a"};
            String[] values = {nickname, new StringBuffer().append(level).toString(), classLabel, campLabel};
            detailLayout = new GridLayout(infoBoxX, infoBoxY, infoBoxWidth, infoBoxHeight, (short) 4, (short) 2, new short[]{25, 25, 25, 25}, new short[]{30, 70});
            for (int row = 0; row < labels.length; row++) {
                Draw.drawTextBox(labels[row], detailLayout.getCell(row + 1, 1).x, detailLayout.getCell(row + 1, 1).y, detailLayout.getCell(row + 1, 1).centerX,
                        detailLayout.getCell(row + 1, 1).centerY, detailLayout.getCell(row + 1, 1).width, detailLayout.getCell(row + 1, 1).height, (short) 0,
                        8142636);
                Draw.drawGradientBox(detailLayout.getCell(row + 1, 2).x, detailLayout.getCell(row + 1, 2).y + 2, detailLayout.getCell(1, 2).width,
                        detailLayout.getCell(1, 2).height - 4, new int[]{14995858, 16642234}, true);
                Draw.drawTextBox(values[row], detailLayout.getCell(row + 1, 2).x, detailLayout.getCell(row + 1, 2).y, detailLayout.getCell(row + 1, 2).centerX,
                        detailLayout.getCell(row + 1, 2).centerY, detailLayout.getCell(row + 1, 2).width, detailLayout.getCell(row + 1, 2).height, (short) 0,
                        8142636);
            }
            if (!GameMain.getInstance().touchMode) {
                Draw.drawText("\u6309*\u952e\u5220\u9664", GameConfig2.screenWidth / 2, detailLayout.getCell(4, 1).height + detailLayout.getCell(4, 1).y, 16711680, 17);
            }
        }
        // Refreshing the selection each paint keeps the softkeys matched to whether the slot is
        // occupied.
        setSelectedRole(selectedIndex);
        GameMain.flushInput();
    }

    /**
     * Deletion request: shows a waiting message, records the slot and sends packet 611 with the
     * role id. The selected slot must hold a role, because its entry is read without a null check.
     */
    public final void deleteSelectedRole() {
        GameMain.getInstance().setBusy(true);
        showMessage("\u6b63\u5728\u5220\u9664", (byte) -1, (byte) -1);
        slotData[0] = (byte) selectedIndex;
        int roleId = ((Actor) roles.get(new Integer(selectedIndex))).id;
        try {
            DataOutputStream stream;
            (stream = NetworkManager.beginPacket((short) 611)).writeInt(roleId);
            NetworkManager.getInstance().flushBuffer();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Selects a slot and updates the softkeys. An occupied slot starts a fresh bounce, and so does
     * one picked right after an empty slot (state 2 to 3); an empty slot sets state 2.
     */
    public final void selectRole(short index) {
        setSelectedRole(index);
        if (roles != null && roles.containsKey(new Integer(index))) {
            if (slotFocusState == 2) {
                slotFocusState = 3;
                if (slotPositions == null) {
                    // Lazily built x,y pairs for the three slots. On a 240-pixel screen, (240 -
                    // 43) / 2 = 98 gives (105, 50), (45, 65) and (165, 65).
                    slotPositions = new int[]{(GameConfig2.screenWidth - 43) / 2 + 7, 50, (GameConfig2.screenWidth - 43) / 2 - 60 + 7, 65, (GameConfig2.screenWidth - 43) / 2 + 60 + 7, 65};
                }
            }
            bouncing = true;
            bounceFrame = 0;
            bounceOffset = 0;
            shakeStep = 0;
            return;
        }
        slotFocusState = 2;
    }

    /**
     * An occupied slot shows softkeys 0, 3 and 1, including the middle key used to enter; an empty
     * slot shows 2 and 1 with no middle key.
     */
    private void setSelectedRole(short index) {
        selectedIndex = index;
        if (roles != null && !roles.isEmpty() && roles.containsKey(new Integer(index))) {
            setSoftkeys((byte) 0, (byte) 3, (byte) 1);
            return;
        }
        setSoftkeys((byte) 2, (byte) -1, (byte) 1);
    }

    /**
     * Writes all three softkey frames at once; -1 hides a key.
     */
    public final void setSoftkeys(byte left, byte middle, byte right) {
        softkeyFlags[0] = left;
        softkeyFlags[1] = middle;
        softkeyFlags[2] = right;
    }
}
