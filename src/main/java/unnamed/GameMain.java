package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.CMidlet;

/**
 * The game canvas and its loop (one instance). It keeps the stack of Widget layers (the last added
 * is on top and alone gets the input of the frame), runs them at a modest frame rate with the
 * elapsed milliseconds, draws them in order, and turns the phone's keys and pointer into per-frame
 * bit sets: 4096 up, 8192 down, 16384 left, 32768 right, 65536 left soft, 131072 right soft,
 * 262144 fire, 1 << n digit n, 2048 star, 1024 pound, 524288 clear. Over the layers it draws the
 * short tips, the scrolling system line and the "please wait" box shown while a request is out.
 * The other names that the screens use for one value (the frame's Graphics, the soft-key tap
 * tests, the waiting flag...) are kept as one-line aliases.
 */
public final class GameMain extends Canvas implements Runnable {

    /** Milliseconds one frame should take (about 16 frames a second). */
    private static final int FRAME_MS = 60;
    /** Longest wait for a server reply before the waiting box closes by itself. */
    private static final int BUSY_TIMEOUT_MS = 6000;
    /** How long one tip stays on the screen. */
    private static final int TIP_MS = 2000;
    /** Height of the soft-key areas at the bottom corners, and their width. */
    private static final int SOFT_AREA_HEIGHT = 30;
    /**
     * Both soft-key areas are 60 wide and 30 high. On a 240x320 screen the left one covers x
     * 0..59, y 290..319 and the right one x 180..239 of the same rows.
     */
    private static final int SOFT_AREA_WIDTH = 60;
    /** The arrow bits in the order of directionKeys: up, left, right, down. */
    private static final int[] ARROWS = {4096, 16384, 32768, 8192};
    /**
     * The keypad as takeKey numbers it: 1..9, 0, star, pound. The system menu swaps 9 and 10 in
     * its main menu (MenuScreen2.mapKey), so there star picks "*设置" and 0 picks "0离开".
     */
    private static final int[] KEYPAD = {2, 4, 8, 16, 32, 64, 128, 256, 512, 1, 2048, 1024};

    /**
     * Made on the first getInstance; isFirePressed reads false while it is still null.
     */
    private static GameMain instance;

    // ---- the frame's Graphics under the names the screens use ----
    public static Graphics gameGraphics;
    public static Graphics screenGraphics;
    public static Graphics graphics;
    public static Graphics selectionFrame;
    public static Graphics screenBuffer;

    /** Milliseconds counted by the loop; the text scrollers read it modulo their height. */
    public static long animationTime;
    /** The ring drawn over a hotbar slot that cannot be used yet. */
    public static Image ringImage;
    /** Whether the actors of other teams are drawn too, or only those of the hero's team: 屏蔽玩家
     * off (Settings.showAllPlayers); the other players are of no team of the hero's (teamId -1). */
    public static boolean showAllTeams = true;
    /** Name display mode handed to the actors' label drawing. */
    public static byte touchKey;
    /** Title of the scrolling text window. */
    public static String titleText = "";
    /** The two lists of the role-data packet (738). */
    public static String[] areaNames = new String[0];
    public static String[] zoneNames = new String[0];

    // ---- layers ----
    private final Vector layers = new Vector(4, 4);
    /** Layer slots named by the screens; the layer manager fills them, removeLayer clears them. */
    public Object mainView;
    public Object activeScreen;
    public Object currentScreen;
    public Object pendingScreen;
    public Object activeDialog;
    public Object characterPanel;
    public Object characterScreen;
    public Object currentPopup;
    public Object popup;
    public Object dialog;
    public Object openMenu;
    public Object inputForm;
    public Object connection;
    public Object pendingAction;
    public Object pendingKeys;

    // ---- loop ----
    private Thread thread;
    private volatile boolean running;
    private long lastTime;
    private boolean started;

    // ---- keys: raw codes the front end feeds to keyReleased for a touch ----
    public int softLeftKey = -6;
    public int softRightKey = -7;
    /** Fed for a touch on the title or on a left arrow of role creation: the left key. */
    public int centerKey = -3;
    public int upKey = -1;
    public int downKey = -2;
    public int releaseKey = -5;
    public int pressKeyA = -5;
    public int pressKeyC = -4;

    // ---- keys: state ----
    private int pendingPressed;
    private int pendingReleased;
    private int pendingLastKey;
    private boolean pendingLastRelease;
    /** Keys down now (event side) and the copy this frame's queries read. */
    private int downKeys;
    private int heldKeys;
    private int pressedKeys;
    private int releasedKeys;
    private int lastKey;
    private boolean lastRelease;
    private boolean keyWait;
    /** Keys down when the screen changed: the press acted on the old screen, so the release acts on none. */
    private int staleKeys;
    /** Direction masks: arrows plus the digit keys bound to each direction. */
    public int[] directionKeys = {4096, 16384, 32768, 8192};
    /** Key bits bound to the four move actions (0 when none). */
    public int[] bindings = new int[4];
    /** Hotbar position -> slot in a row of 13 (one array under its four names). */
    public int[] skillBarSlots = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    /**
     * The same array as skillBarSlots, not a copy: a write through any of the four names shows
     * under all of them.
     */
    public int[] slotIndexes = skillBarSlots;
    public int[] shortcutOrder = skillBarSlots;
    public int[] slotKeys = skillBarSlots;
    public int[] stateFlags = new int[4];

    // ---- soft keys drawn pressed while a screen has one armed (1) ----
    public int leftSoftKeyState;
    public int leftSoftState;
    public int fireState;
    public int keyState;
    public int selectionMode;
    public int focus;
    public int pointerState;
    public int softKey;
    public int rightSoftKeyState;
    public int rightSoftState;
    public int softKeyState;
    public int actionState;
    public int keyMode;
    public int mode;
    public int menuState;

    // ---- values the screens reset ----
    public int refreshFlag;
    public int tabIndex;
    public int scrollDelay;
    public int scrollIndex;
    public int scrollPos;
    public int scrollX;
    public int scrollY;

    // ---- pointer ----
    private boolean pendingPointerPress;
    private boolean pendingPointerRelease;
    private boolean pointerIsDown;
    private int pendingX;
    private int pendingY;
    private int releaseX;
    private int releaseY;
    private boolean pointerPressedNow;
    private boolean pointerReleasedNow;
    private boolean pointerHeldNow;
    /** Pointer position of this frame. */
    public int x;
    public int y;
    public short pointerX;
    public short pointerY;
    public short touchX;
    public short touchY;
    /** The device has a pointer (touch screen): taps, scroll bars and touch hints are used. */
    public boolean hasPointer;
    public boolean pointerInput;
    public boolean touchMode;
    public boolean pointerEnabled;
    public boolean pointerValid;
    public boolean touchDown;
    public boolean touched;
    public boolean keysEnabled;
    public boolean altHints;
    public boolean showScrollBar;
    public boolean scrollBarShown;
    public boolean scrollBarVisible;
    public boolean state2;
    /** A press of the pointer came this frame. */
    public boolean pointerDown;
    /** The pointer was let go this frame (a tap). */
    public boolean pointerReleased;
    public boolean touchActive;
    public boolean pressed;
    public boolean holdEnabled;
    public boolean ready;
    /** A scroll bar was drawn in the last frame and the pointer acts this frame. */
    public boolean dragActive;
    public boolean dragging;
    public boolean enabled;
    /** Set by a screen that took the pointer this frame. */
    public boolean touchHandled;
    public boolean dragHandled;
    public boolean pointerHandled;
    public boolean consumed;

    // ---- the last scroll bar drawn (pointer code hit-tests its halves) ----
    private boolean barDrawn;
    private boolean barShown;
    public short scrollBarX;
    public short scrollBarTop;
    public int scrollBarBottom;
    public short dragX;
    public short dragTop;
    public int dragBottom;
    public int tapX;
    public int tapY;
    public int tapBottom;

    // ---- waiting, pause and input ----
    private boolean busy;
    private int busyTime;
    private boolean paused;
    private boolean inputDisabled;
    public boolean inputLocked;

    // ---- tips and the scrolling line ----
    private final Vector tips = new Vector(2, 2);
    private String tipText;
    private int tipColor;
    private int tipTime;
    private final Vector scrollLines = new Vector(2, 2);
    private String scrollText;
    private int scrollColor;
    private int scrollTextX;

    private GameMain() {
        // Full-screen mode goes first, so the width and height read next are those of the whole
        // display and not the smaller normal canvas.
        setFullScreenMode(true);
        // GameUiConfig's constants read the screen size when first touched, so it is set here
        // before any other game class is used.
        GameConfig2.screenWidth = (short) getWidth();
        GameConfig2.screenHeight = (short) getHeight();
        // Every pointer flag below starts as this one value. Without a touch screen all of them
        // are false from the start.
        hasPointer = hasPointerEvents();
        touchMode = hasPointer;
        pointerInput = hasPointer;
        pointerEnabled = hasPointer;
        pointerValid = hasPointer;
        touchDown = hasPointer;
        touched = hasPointer;
        keysEnabled = hasPointer;
        altHints = hasPointer;
        showScrollBar = hasPointer;
        scrollBarShown = hasPointer;
        scrollBarVisible = hasPointer;
        state2 = hasPointer;
        ringImage = makeRing();
    }

    public static GameMain getInstance() {
        if (instance == null) {
            instance = new GameMain();
        }
        return instance;
    }

    /** Starts the loop thread once; later calls (a resume) only let it run on. */
    public synchronized void start() {
        // A dead thread is replaced. running is set before start, so the new loop does not fall
        // out at once.
        if (thread == null || !thread.isAlive()) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    /** Ends the loop after the current frame. */
    public void stop() {
        // running is volatile, so the loop thread sees this at its next check; the frame in
        // progress still runs to its end.
        running = false;
    }

    // ======================================================================================
    // layers
    // ======================================================================================

    /** Puts w on top of the stack; a layer already there is moved to the top. */
    public void addLayer(Widget w) {
        if (w == null) {
            return;
        }
        synchronized (layers) {
            // Removing first keeps a layer on the stack at most once; adding it again moves it to
            // the top.
            layers.removeElement(w);
            layers.addElement(w);
        }
    }

    /** Takes w off the stack and out of any named slot; the loading pause ends with it. */
    public void removeLayer(Widget w) {
        synchronized (layers) {
            layers.removeElement(w);
        }
        if (mainView == w) { mainView = null; }
        if (activeScreen == w) { activeScreen = null; }
        if (currentScreen == w) { currentScreen = null; }
        if (pendingScreen == w) { pendingScreen = null; }
        if (activeDialog == w) { activeDialog = null; }
        if (characterPanel == w) { characterPanel = null; }
        if (characterScreen == w) { characterScreen = null; }
        if (currentPopup == w) { currentPopup = null; }
        if (popup == w) { popup = null; }
        if (dialog == w) { dialog = null; }
        if (openMenu == w) { openMenu = null; }
        if (pendingAction == w) { pendingAction = null; }
        // Any call clears the pause and the input block, even for a layer that was not on the
        // stack.
        paused = false;
        inputDisabled = false;
    }

    public boolean hasLayer(Widget w) {
        return layers.contains(w);
    }

    public Widget topLayer() {
        synchronized (layers) {
            // Null when the stack is empty.
            return layers.isEmpty() ? null : (Widget) layers.lastElement();
        }
    }

    private Widget[] snapshot() {
        synchronized (layers) {
            // Callers get a copy made under the lock, so update and paint may add or remove
            // layers. A layer added during a frame is first run in the next one.
            Widget[] list = new Widget[layers.size()];
            layers.copyInto(list);
            return list;
        }
    }

    // ======================================================================================
    // loop
    // ======================================================================================

    public void run() {
        // The first screen: the front end (MenuScreen, state 0) through the layer manager.
        try {
            // The first screen opens here. If it throws, the error is printed and the loop still
            // starts.
            ChatPanel.getInstance().openPanel((byte) 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        lastTime = System.currentTimeMillis();
        while (running) {
            long start = System.currentTimeMillis();
            // Elapsed time is held to 0..1000 ms. A clock that steps back gives 0, and a long
            // stall counts as one second, so timers never jump further than that.
            int elapsed = (int) (start - lastTime);
            if (elapsed < 0) {
                elapsed = 0;
            } else if (elapsed > 1000) {
                elapsed = 1000;
            }
            lastTime = start;
            frame(elapsed);
            long spent = System.currentTimeMillis() - start;
            try {
                // A frame that took under 55 ms sleeps the rest of 60 (20 ms spent sleeps 40). A
                // longer frame still sleeps 5 ms so other threads get time.
                Thread.sleep(spent < FRAME_MS - 5 ? FRAME_MS - spent : 5);
            } catch (InterruptedException e) {
                // An interrupt ends the loop. The thread is then dead, so a later start() makes a
                // new one.
                return;
            }
        }
    }

    /** One frame: network, input, the layers' update, the tips, then the drawing. */
    private void frame(int elapsed) {
        animationTime += elapsed;
        try {
            // Packets are handled before the input, so the layers act on this frame's server
            // state. A failing packet is printed and the frame goes on.
            NetworkManager.pollPackets();
        } catch (Exception e) {
            e.printStackTrace();
        }
        latchInput();
        if (busy) {
            busyTime += elapsed;
            // After 6000 ms, about 100 frames at 60 ms, the waiting box closes even if no reply
            // came.
            if (busyTime > BUSY_TIMEOUT_MS) {
                setBusy(false);
            }
        }
        if (busy || paused || inputDisabled) {
            // Muting comes after the latch, so events that arrive while waiting are dropped, not
            // held back for later.
            muteInput();
        }
        Widget[] list = snapshot();
        for (int i = 0; i < list.length; i++) {
            boolean top = i == list.length - 1;
            // Layers run bottom first. Each lower layer updates with muted input, and the saved
            // sets are restored after it, so the top layer, which runs last, still gets the
            // frame's input.
            int savedPressed = pressedKeys;
            int savedReleased = releasedKeys;
            int savedHeld = heldKeys;
            int savedLast = lastKey;
            boolean savedPointerPress = pointerPressedNow;
            boolean savedPointerRelease = pointerReleasedNow;
            boolean savedPointerHeld = pointerHeldNow;
            if (!top) {
                muteInput();
            }
            try {
                list[i].update(elapsed);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!top) {
                pressedKeys = savedPressed;
                releasedKeys = savedReleased;
                heldKeys = savedHeld;
                lastKey = savedLast;
                pointerPressedNow = savedPointerPress;
                pointerReleasedNow = savedPointerRelease;
                pointerHeldNow = savedPointerHeld;
                // The public pointer flags are rebuilt from the restored values.
                setPointerFlags();
            }
        }
        updateTips(elapsed);
        repaint();
        // The paint is forced to finish before the next frame starts, so a frame never updates
        // while the last one is still being drawn.
        serviceRepaints();
    }

    /** Takes the keys and pointer events that came since the last frame into this frame's sets. */
    private synchronized void latchInput() {
        pressedKeys = pendingPressed;
        releasedKeys = pendingReleased;
        heldKeys = downKeys;
        lastKey = pendingLastKey;
        lastRelease = pendingLastRelease;
        pendingPressed = 0;
        pendingReleased = 0;
        pendingLastKey = 0;
        pendingLastRelease = false;
        pointerPressedNow = pendingPointerPress;
        pointerReleasedNow = pendingPointerRelease;
        pointerHeldNow = pointerIsDown;
        pendingPointerPress = false;
        pendingPointerRelease = false;
        // For a release the tap point is where the pointer was let go, even if a newer press has
        // already moved the pending position.
        x = pointerReleasedNow ? releaseX : pendingX;
        y = pointerReleasedNow ? releaseY : pendingY;
        pointerX = (short) x;
        pointerY = (short) y;
        touchX = (short) x;
        touchY = (short) y;
        touchHandled = false;
        dragHandled = false;
        pointerHandled = false;
        // Pointer tests in this frame use the scroll bar drawn in the last paint; paint clears
        // barDrawn before it draws again.
        barShown = barDrawn;
        setPointerFlags();
        // A soft key no longer down is drawn released, whichever screen armed it.
        if ((heldKeys & (65536 | 262144)) == 0 && (pressedKeys & (65536 | 262144)) == 0) {
            leftSoftKeyState = leftSoftState = fireState = keyState = 0;
            selectionMode = focus = pointerState = softKey = 0;
        }
        if ((heldKeys & 131072) == 0 && (pressedKeys & 131072) == 0) {
            rightSoftKeyState = rightSoftState = softKeyState = actionState = 0;
            keyMode = mode = menuState = 0;
        }
    }

    private void setPointerFlags() {
        pointerDown = pointerPressedNow;
        pointerReleased = pointerReleasedNow;
        touchActive = pointerReleasedNow;
        pressed = pointerReleasedNow;
        holdEnabled = pointerReleasedNow;
        ready = pointerReleasedNow;
        // There is only a drag when a bar was drawn in the last frame, whatever the pointer did.
        dragActive = barShown && (pointerPressedNow || pointerReleasedNow || pointerHeldNow);
        dragging = dragActive;
        enabled = dragActive;
    }

    /** Empties this frame's keys and pointer events (held keys included). */
    private void muteInput() {
        pressedKeys = 0;
        releasedKeys = 0;
        heldKeys = 0;
        lastKey = 0;
        lastRelease = false;
        pointerPressedNow = false;
        pointerReleasedNow = false;
        pointerHeldNow = false;
        setPointerFlags();
    }

    // ======================================================================================
    // painting
    // ======================================================================================

    protected void paint(Graphics g) {
        gameGraphics = g;
        screenGraphics = g;
        graphics = g;
        selectionFrame = g;
        screenBuffer = g;
        barDrawn = false;
        int w = GameConfig2.screenWidth;
        int h = GameConfig2.screenHeight;
        g.setClip(0, 0, w, h);
        Widget[] list = snapshot();
        // With no layers the screen is cleared to black.
        if (list.length == 0) {
            g.setColor(0);
            g.fillRect(0, 0, w, h);
        }
        for (int i = 0; i < list.length; i++) {
            // Each layer starts with the whole-screen clip and no translation, so its changes do
            // not carry into the next layer.
            g.setClip(0, 0, w, h);
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            try {
                list[i].paint(g);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The overlays are drawn after all layers, so they always sit on top.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, w, h);
        g.setFont(GameConfig2.defaultFont);
        paintScrollLine(g);
        paintTip(g);
        if (busy) {
            paintBusy(g);
        }
    }

    private void paintBusy(Graphics g) {
        String text = "\u8bf7\u7a0d\u5019...";
        // The box is 24 px wider and 12 px taller than its text and centred. Text 48 wide on a 240
        // screen gives w 72 and left 84.
        int w = GameConfig2.defaultFont.stringWidth(text) + 24;
        int h = GameConfig2.fontHeight + 12;
        int left = (GameConfig2.screenWidth - w) >> 1;
        int top = (GameConfig2.screenHeight - h) >> 1;
        g.setColor(0x2a1a0a);
        g.fillRect(left, top, w, h);
        g.setColor(0xc8a050);
        g.drawRect(left, top, w - 1, h - 1);
        g.setColor(0xffffff);
        g.drawString(text, GameConfig2.screenWidth >> 1, top + 6, Graphics.TOP | Graphics.HCENTER);
    }

    private void paintTip(Graphics g) {
        if (tipText == null) {
            return;
        }
        int w = GameConfig2.defaultFont.stringWidth(tipText) + 16;
        // Text wider than the screen is not wrapped; only the box is held to the screen width.
        if (w > GameConfig2.screenWidth) {
            w = GameConfig2.screenWidth;
        }
        int h = GameConfig2.fontHeight + 8;
        int left = (GameConfig2.screenWidth - w) >> 1;
        // Tips sit at a third of the screen height: y 106 on a 320 screen.
        int top = GameConfig2.screenHeight / 3;
        g.setColor(0x201008);
        g.fillRect(left, top, w, h);
        g.setColor(0x8c5a2d);
        g.drawRect(left, top, w - 1, h - 1);
        g.setColor(tipColor);
        g.drawString(tipText, GameConfig2.screenWidth >> 1, top + 4, Graphics.TOP | Graphics.HCENTER);
    }

    private void paintScrollLine(Graphics g) {
        if (scrollText == null) {
            return;
        }
        int h = GameConfig2.fontHeight + 4;
        g.setColor(0x301810);
        g.fillRect(0, 0, GameConfig2.screenWidth, h);
        g.setColor(scrollColor);
        g.drawString(scrollText, scrollTextX, 2, Graphics.TOP | Graphics.LEFT);
    }

    private void updateTips(int elapsed) {
        if (tipText != null) {
            tipTime -= elapsed;
            if (tipTime <= 0) {
                tipText = null;
            }
        }
        // Tips come one at a time, first in first out, and the next starts only when the current
        // one has expired.
        if (tipText == null && !tips.isEmpty()) {
            Object[] tip = (Object[]) tips.elementAt(0);
            tips.removeElementAt(0);
            tipText = (String) tip[0];
            tipColor = ((Integer) tip[1]).intValue();
            tipTime = TIP_MS;
        }
        if (scrollText != null) {
            // About 40 pixels a second.
            scrollTextX -= (elapsed * 40 + 500) / 1000 > 0 ? (elapsed * 40 + 500) / 1000 : 1;
            // The line ends once it has wholly left the left edge, and the next queued line starts
            // at the right edge.
            if (scrollTextX < -GameConfig2.defaultFont.stringWidth(scrollText)) {
                scrollText = null;
            }
        }
        if (scrollText == null && !scrollLines.isEmpty()) {
            Object[] line = (Object[]) scrollLines.elementAt(0);
            scrollLines.removeElementAt(0);
            scrollText = (String) line[0];
            scrollColor = ((Integer) line[1]).intValue();
            scrollTextX = GameConfig2.screenWidth;
        }
    }

    /** A 16x16 translucent ring. */
    private static Image makeRing() {
        int[] argb = new int[256];
        for (int i = 0; i < 256; i++) {
            // Pixel centres on a doubled grid: d is four times the squared distance from the
            // centre. The 144..225 band is a ring 6 to 7.5 px out; inside it is a dark translucent
            // fill, and outside it is transparent.
            int dx = (i & 15) * 2 - 15;
            int dy = (i >> 4) * 2 - 15;
            int d = dx * dx + dy * dy;
            argb[i] = d >= 144 && d <= 225 ? 0xc0e8d8a0 : (d < 144 ? 0x60000000 : 0);
        }
        // With processAlpha true the alpha bytes of the array are kept.
        return Image.createRGBImage(argb, 16, 16, true);
    }

    // ---- drawing helpers the screens call ----

    /** A window: the dark background and the 38 pixel title bar with the title in its middle. */
    public static void drawTitleBar(Graphics g, String title) {
        int w = GameConfig2.screenWidth;
        g.setClip(0, 0, w, GameConfig2.screenHeight);
        g.setColor(0x3c2814);
        g.fillRect(0, 0, w, GameConfig2.screenHeight);
        g.setColor(0x7a4a1e);
        g.fillRect(0, 0, w, 38);
        g.setColor(0xd8b060);
        g.drawLine(0, 37, w, 37);
        if (title != null) {
            g.setFont(GameConfig2.defaultFont);
            g.setColor(0xfdefba);
            // The title is centred in the 38 px bar: with a 16 px font y is 11.
            g.drawString(title, w >> 1, (38 - GameConfig2.fontHeight) >> 1, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public static void drawTitled(Graphics g, String title) {
        drawTitleBar(g, title);
    }

    public static void drawTitle(Graphics g, String title) {
        drawTitleBar(g, title);
    }

    /** A list window: the title bar, and "row/total" at its right when the list is longer. */
    public void drawCountHeader(Graphics g, String title, int color, int total, int selected, int visible) {
        drawTitleBar(g, title);
        // Drawn for any non-empty list, not only a long one; selected counts from 0 and is shown
        // from 1.
        if (total > 0) {
            g.setColor(color);
            g.drawString((selected + 1) + "/" + total, GameConfig2.screenWidth - 6, (38 - GameConfig2.fontHeight) >> 1,
                    Graphics.TOP | Graphics.RIGHT);
        }
    }

    public void drawListFrame(Graphics g, String title, int color, int total, int selected, int visible) {
        drawCountHeader(g, title, color, total, selected, visible);
    }

    /** A text window: title bar, body panel and, when longer than it shows, its scroll bar. */
    public void drawFrame(Graphics g, String title, int style, int total, int first, int visible) {
        drawTitleBar(g, title);
        int top = 38;
        // The body runs from below the title bar to 30 px above the bottom, leaving room for the
        // soft-key labels.
        int bottom = GameConfig2.screenHeight - 30;
        g.setColor(style == 0 ? 0x5a3a1a : 0x4a2e12);
        g.fillRect(6, top + 2, GameConfig2.screenWidth - 12, bottom - top - 4);
        if (total > visible) {
            // Scroll positions are passed as total - visible + 1: 20 lines with 8 shown give 13
            // positions, first 0..12.
            drawScrollBar(GameConfig2.screenWidth - 12, top + 4, bottom - 4, visible, total - visible + 1, first);
        }
    }

    public void drawText(Graphics g, String title, int style, int total, int first, int visible) {
        drawFrame(g, title, style, total, first, visible);
    }

    /** The background of a list of total rows; "row/total" at the bottom when it is longer. */
    public void drawFrame(Graphics g, int total, int rowHeight, int selected, int visible) {
        g.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
        g.setColor(0x3c2814);
        g.fillRect(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
        if (total > visible && rowHeight > 0) {
            g.setFont(GameConfig2.defaultFont);
            g.setColor(0xfdefba);
            g.drawString((selected + 1) + "/" + total, GameConfig2.screenWidth >> 1, GameConfig2.screenHeight - 28,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void drawScrollBar(Graphics g, int total, int rowHeight, int selected, int visible) {
        drawFrame(g, total, rowHeight, selected, visible);
    }

    /**
     * A vertical scroll bar from top to bottom at x; the thumb shows position selected of total
     * (visible rows at a time). The bar is remembered for the pointer tests of the next frame.
     */
    public void drawScrollBar(int x, int top, int bottom, int visible, int total, int selected) {
        Graphics g = gameGraphics;
        if (bottom <= top) {
            // A span of at least 1 keeps the bar drawable and the thumb sums valid.
            bottom = top + 1;
        }
        scrollBarX = (short) x;
        scrollBarTop = (short) top;
        scrollBarBottom = bottom;
        dragX = (short) x;
        dragTop = (short) top;
        dragBottom = bottom;
        tapX = x;
        tapY = top;
        tapBottom = bottom;
        // The bar is recorded even when nothing can be drawn, so the next frame's pointer tests
        // see it.
        barDrawn = true;
        if (g == null) {
            return;
        }
        int span = bottom - top;
        g.setColor(0x2a1a0a);
        g.fillRect(x - 3, top, 6, span);
        g.setColor(0x8c5a2d);
        g.drawRect(x - 3, top, 5, span - 1);
        if (total <= 0) {
            return;
        }
        // The thumb is sized by visible / total and held to 8..span: span 100, visible 5, total 20
        // gives 25.
        int thumb = total > visible && visible > 0 ? span * visible / total : span;
        if (thumb < 8) {
            thumb = 8;
        }
        if (thumb > span) {
            thumb = span;
        }
        // steps is at least 1, so the division never uses 0. With span 100, thumb 25 and steps 19,
        // pos 19 puts the thumb at top + 75.
        int steps = total > 1 ? total - 1 : 1;
        int pos = selected < 0 ? 0 : (selected > steps ? steps : selected);
        int thumbTop = top + (span - thumb) * pos / steps;
        g.setColor(0xe0b050);
        g.fillRect(x - 2, thumbTop, 4, thumb);
    }

    /** Lines first .. first + visible - 1 of lines, one per line height from x, y. */
    public static void drawLines(Graphics g, String[] lines, int x, int y, int first, int visible, byte anchor) {
        if (lines == null) {
            return;
        }
        g.setFont(GameConfig2.defaultFont);
        g.setColor(0xfdefba);
        int rowHeight = GameConfig2.fontHeight + 4;
        // Drawing stops at the array's end; negative indices and null lines are skipped but still
        // take their row.
        for (int i = 0; i < visible && first + i < lines.length; i++) {
            if (first + i >= 0 && lines[first + i] != null) {
                g.drawString(lines[first + i], x, y + i * rowHeight, anchor);
            }
        }
    }

    /** A panel of width x height centred across the screen with its top at y. */
    public static void drawPanel(int y, int width, int height) {
        Graphics g = gameGraphics;
        if (g == null) {
            return;
        }
        // Centred with a shift; a panel wider than the screen gets a negative left.
        int left = (GameConfig2.screenWidth - width) >> 1;
        g.setColor(0x4a2e12);
        g.fillRect(left, y, width, height);
        g.setColor(0xc8a050);
        g.drawRect(left, y, width - 1, height - 1);
    }

    /**
     * Frame part of sprite (its sequence, or the current one for -1); drawn one pixel lower while
     * the keypad key with that number, or its arrow, is down.
     */
    public void drawSprite(Graphics g, AnimatedSprite sprite, int sequence, int key, int x, int y) {
        if (sprite == null) {
            return;
        }
        if (sequence >= 0 && sprite.getSequence() != sequence) {
            sprite.setSequence(sequence);
        }
        // Digit n is bit 1 << n. Keys 2, 8, 4 and 6 also match their arrow, as on the keypad: key
        // 2 tests 4 | 4096.
        int bit = key >= 0 && key <= 9 ? 1 << key : 0;
        if (key == 2) { bit |= 4096; }
        if (key == 8) { bit |= 8192; }
        if (key == 4) { bit |= 16384; }
        if (key == 6) { bit |= 32768; }
        sprite.paint(g, x, (heldKeys & bit) != 0 ? y + 1 : y);
    }

    /** The soft-key bar: the labels of the two commands, drawn pressed while armed. */
    public void drawCommandBar(byte left, byte right, boolean active) {
        Graphics g = gameGraphics;
        if (g == null) {
            return;
        }
        int h = GameConfig2.screenHeight;
        g.setClip(0, 0, GameConfig2.screenWidth, h);
        g.setFont(GameConfig2.defaultFont);
        // Any alias set to 1 draws the key pressed; latchInput resets them all once the key is up.
        boolean leftDown = leftSoftKeyState == 1 || leftSoftState == 1 || fireState == 1 || keyState == 1
                || selectionMode == 1 || focus == 1 || pointerState == 1 || softKey == 1;
        boolean rightDown = rightSoftKeyState == 1 || rightSoftState == 1 || softKeyState == 1 || actionState == 1
                || keyMode == 1 || mode == 1 || menuState == 1;
        drawSoftLabel(g, left, 2, leftDown, active, Graphics.LEFT);
        drawSoftLabel(g, right, GameConfig2.screenWidth - 2, rightDown, active, Graphics.RIGHT);
    }

    private static void drawSoftLabel(Graphics g, byte label, int x, boolean down, boolean active, int align) {
        // A label outside the table draws nothing; a negative byte is how no command is passed.
        if (label < 0 || label >= TextLabels.dialogButtonNames.length) {
            return;
        }
        String text = TextLabels.dialogButtonNames[label];
        // A pressed label is drawn one pixel lower.
        int y = GameConfig2.screenHeight - GameConfig2.fontHeight - 4 + (down ? 1 : 0);
        g.setColor(down ? 0xffffff : (active ? 0xfdefba : 0x9c8c6c));
        g.drawString(text, x, y, Graphics.TOP | align);
    }

    public void setFrame(byte left, byte right, boolean active) {
        drawCommandBar(left, right, active);
    }

    public void setColorState(byte left, byte right, boolean active) {
        drawCommandBar(left, right, active);
    }

    public void setTouchState(byte left, byte right, boolean active) {
        drawCommandBar(left, right, active);
    }

    public void drawOverlay(byte left, byte right, boolean active) {
        drawCommandBar(left, right, active);
    }

    /** Clip back to the whole screen. */
    public static void restoreClip() {
        if (gameGraphics != null) {
            gameGraphics.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
        }
    }

    public static void resetClip() {
        restoreClip();
    }

    public static void clearClip() {
        restoreClip();
    }

    public static void finishPaint() {
        restoreClip();
    }

    // ======================================================================================
    // keys
    // ======================================================================================

    /** The bit of a MIDP key code, 0 for a key the game does not use. */
    public int keyBit(int keyCode) {
        // KEY_NUM0..KEY_NUM9 are consecutive codes in MIDP, so digit n maps to 1 << n.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
            case KEY_STAR:
                return 2048;
            case KEY_POUND:
                return 1024;
            // Each soft key takes two raw codes, since devices differ; -5 is fire and -8 is clear.
            case -6:
            case -21:
                return 65536;
            case -7:
            case -22:
                return 131072;
            case -5:
                return 262144;
            case -8:
                return 524288;
            default:
                break;
        }
        int action;
        try {
            // getGameAction throws for a code that is not a valid key; such a key counts as
            // unused.
            action = getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
        switch (action) {
            case UP:
                return 4096;
            case DOWN:
                return 8192;
            case LEFT:
                return 16384;
            case RIGHT:
                return 32768;
            case FIRE:
                return 262144;
            default:
                return 0;
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        if (bit == 0) {
            return;
        }
        pendingPressed |= bit;
        downKeys |= bit;
        // Pressing a stale key again makes it live, so its next release counts.
        staleKeys &= ~bit;
        pendingLastKey = bit;
        pendingLastRelease = false;
    }

    /**
     * A key let go. A key that was not down (the front end feeds these for a touch, on the loop's
     * thread) counts as pressed and let go in the same frame. The release is reported by getPressedKey only while
     * a screen waits for it (setKeyWait(true)) or for such a tap.
     */
    public synchronized void keyReleased(int keyCode) {
        int bit = keyBit(keyCode);
        if (bit == 0) {
            return;
        }
        // The release of a key that was down when the screen changed is swallowed: no event and no
        // tap.
        if ((staleKeys & bit) != 0) {
            staleKeys &= ~bit;
            downKeys &= ~bit;
            return;
        }
        boolean tap = (downKeys & bit) == 0;
        // A release with no press, coming from any thread but the loop's, is dropped and not taken
        // as a tap.
        if (tap && Thread.currentThread() != thread) {
            // The host's release of a key pressed on another screen (the form): not this canvas's.
            return;
        }
        if (tap) {
            // A tap is reported as pressed and released in the same frame.
            pendingPressed |= bit;
        }
        pendingReleased |= bit;
        downKeys &= ~bit;
        // keyWait covers one release only and is cleared by it.
        if (tap || keyWait) {
            pendingLastKey = bit;
            pendingLastRelease = true;
            keyWait = false;
        }
    }

    /** Another screen (the text-entry form) is shown: keys down are forgotten, the form is kept. */
    protected synchronized void hideNotify() {
        // Releases that happen while hidden never reach the canvas, so everything down is cleared
        // here.
        downKeys = 0;
        pointerIsDown = false;
        Object shown = CMidlet.display != null ? CMidlet.display.getCurrent() : null;
        if (shown != null && shown != this) {
            inputForm = shown;
        }
    }

    protected void showNotify() {
        inputForm = null;
    }

    protected void sizeChanged(int w, int h) {
        GameConfig2.screenWidth = (short) w;
        GameConfig2.screenHeight = (short) h;
    }

    /** Pressed this frame. */
    public boolean isKeyPressed(int bit) {
        return (pressedKeys & bit) != 0;
    }

    /** Let go this frame. */
    public boolean isKeyReleased(int bit) {
        return (releasedKeys & bit) != 0;
    }

    /** Down now (or pressed this frame). */
    public boolean isKeyHeld(int bit) {
        // Pressed counts as held, so a key pressed and let go within one frame still reads as held
        // in that frame.
        return ((heldKeys | pressedKeys) & bit) != 0;
    }

    public boolean isPressed(int bit) {
        return isKeyPressed(bit);
    }

    public boolean wasPressed(int bit) {
        return isKeyPressed(bit);
    }

    public boolean hasKey(int bit) {
        return isKeyPressed(bit);
    }

    /** The acting event of the soft keys in the B-named screens: the release. */
    /** key is still down and is the key the hero's last step was taken with (GameScreen: hold to walk on). */
    public boolean isHeld(int key, int last) {
        // True only while the same key is still held; a different key returns false even when it
        // is down.
        return key == last && isKeyHeld(key);
    }

    public boolean isHeld(int bit) {
        return isKeyReleased(bit);
    }

    public boolean isReleased(int bit) {
        return isKeyReleased(bit);
    }

    public boolean wasKeyTapped(int bit) {
        return isKeyReleased(bit);
    }

    /** Any key let go this frame (the title screen goes on with any key). */
    public boolean isLeftSoftHeld() {
        return releasedKeys != 0;
    }

    /** The key of this frame's event: a press, or a release that a screen waits for. */
    public int getPressedKey() {
        return lastKey;
    }

    /** This frame's key event is the release (the confirm of a soft key). */
    public static boolean isFirePressed() {
        return instance != null && instance.lastRelease;
    }

    /** With true, getPressedKey reports the next release of a key too. */
    public void setKeyWait(boolean wait) {
        keyWait = wait;
    }

    public void setKeyRepeat(boolean wait) {
        setKeyWait(wait);
    }

    /** The digit (0..9) pressed this frame, or -1. */
    public byte getPendingDigit() {
        for (int d = 0; d <= 9; d++) {
            // With several digits pressed, the lowest wins.
            if ((pressedKeys & (1 << d)) != 0) {
                return (byte) d;
            }
        }
        return -1;
    }

    public long getDigit() {
        return getPendingDigit();
    }

    /** The keypad key pressed this frame in grid order (1..9 are 0..8, star 9, 0 10, pound 11), or -1. */
    public byte takeKey() {
        for (int i = 0; i < KEYPAD.length; i++) {
            // With several keys pressed, the first in grid order wins: 1 before 0, star before
            // pound.
            if ((pressedKeys & KEYPAD[i]) != 0) {
                return (byte) i;
            }
        }
        return -1;
    }

    /** The option picked by a digit key this frame (1 is the first), or -1; consume clears it. */
    public byte pollSelection(boolean consume) {
        for (int d = 1; d <= 9; d++) {
            if ((pressedKeys & (1 << d)) != 0) {
                if (consume) {
                    clearInput();
                }
                // Digit 0 selects nothing; keys 1..9 give options 0..8.
                return (byte) (d - 1);
            }
        }
        return -1;
    }

    /** The hotbar slot of the digit key (1..8) pressed this frame, or -1. */
    public int getCommandKey() {
        for (int d = 1; d <= 8; d++) {
            if ((pressedKeys & (1 << d)) != 0) {
                return d - 1;
            }
        }
        return -1;
    }

    public long getDirectionKey() {
        return getCommandKey();
    }

    /** The keys of this frame: those down and those pressed. */
    public int getKeyCode() {
        return heldKeys | pressedKeys;
    }

    /** The key bit of hotbar slot (digit slot + 1), 0 for a slot without a key. */
    public static int bindingFor(byte slot) {
        // 2 << slot is the bit of digit slot + 1: slot 0 gives 2 (key 1) and slot 7 gives 256 (key
        // 8), the same range getCommandKey reads.
        return slot >= 0 && slot < 8 ? 2 << slot : 0;
    }

    /** Rebuilds the direction masks from the arrows and the bound digit keys. */
    public void resetBindings() {
        for (int i = 0; i < 4; i++) {
            // A binding of 0 leaves just the arrow in the mask.
            directionKeys[i] = ARROWS[i] | bindings[i];
        }
    }

    /** Forgets this frame's key events (a digit is taken only once). */
    public void clearInput() {
        // Held keys are left alone, so isKeyHeld still answers for this frame.
        pressedKeys = 0;
        releasedKeys = 0;
        lastKey = 0;
        lastRelease = false;
    }

    public void clearLastKey() {
        clearInput();
    }

    /** A layer opened or closed, or the front end changed state: the keys down now are spent. */
    public synchronized void screenChanged() {
        // Keys down now are marked stale: a new press makes them live again, and their release is
        // swallowed.
        staleKeys |= downKeys;
    }

    /** Forgets all key and pointer input, this frame's and what came since (keys still down stay down). */
    public synchronized void clearKeys() {
        pendingPressed = 0;
        pendingReleased = 0;
        pendingLastKey = 0;
        pendingLastRelease = false;
        pendingPointerPress = false;
        pendingPointerRelease = false;
        keyWait = false;
        // Held keys read as up for the rest of this frame only; downKeys is kept, so the next
        // latch sees them down again.
        muteInput();
    }

    /** After a clipped part of a screen: the clip goes back to the whole screen. */
    public static void flushInput() {
        restoreClip();
    }

    public static void flush() {
        restoreClip();
    }

    public static void flushPending() {
        restoreClip();
    }

    // ======================================================================================
    // pointer
    // ======================================================================================

    protected synchronized void pointerPressed(int px, int py) {
        pendingPointerPress = true;
        pointerIsDown = true;
        pendingX = px;
        pendingY = py;
    }

    protected synchronized void pointerDragged(int px, int py) {
        pendingX = px;
        pendingY = py;
    }

    protected synchronized void pointerReleased(int px, int py) {
        pendingPointerRelease = true;
        pointerIsDown = false;
        pendingX = px;
        pendingY = py;
        releaseX = px;
        releaseY = py;
    }

    private boolean inside(int left, int top, int w, int h) {
        // Left and top edges are inside, right and bottom edges are not.
        return x >= left && x < left + w && y >= top && y < top + h;
    }

    /** The pointer is pressed or let go this frame inside the rectangle. */
    public boolean isPointerIn(int left, int top, int w, int h) {
        return (pointerPressedNow || pointerReleasedNow) && inside(left, top, w, h);
    }

    public boolean contains(int left, int top, int w, int h) {
        return isPointerIn(left, top, w, h);
    }

    public boolean isInArea(int left, int top, int w, int h) {
        return isPointerIn(left, top, w, h);
    }

    /** A tap (the pointer let go this frame) inside the rectangle. */
    public boolean isTappedIn(int left, int top, int w, int h) {
        return pointerReleasedNow && inside(left, top, w, h);
    }

    public boolean isTouchIn(int left, int top, int w, int h) {
        return isTappedIn(left, top, w, h);
    }

    public boolean hitTest(int left, int top, int w, int h) {
        return isTappedIn(left, top, w, h);
    }

    public boolean hitBottomHalf(int left, int top, int w, int h) {
        return isTappedIn(left, top, w, h);
    }

    public boolean isTapped(int left, int top, int w, int h) {
        return isTappedIn(left, top, w, h);
    }

    public boolean isTouchArea(int left, int top, int w, int h) {
        return isTappedIn(left, top, w, h);
    }

    public boolean tapped(int left, int top, int w, int h) {
        return isTappedIn(left, top, w, h);
    }

    public boolean isTouchAnywhere(int left, int top, int w, int h) {
        return isTappedIn(left, top, w, h);
    }

    /** A tap outside the rectangle (closes the menu it bounds). */
    public boolean hitRect(int left, int top, int w, int h) {
        return pointerReleasedNow && !inside(left, top, w, h);
    }

    public boolean isTapOutside(int left, int top, int w, int h) {
        return hitRect(left, top, w, h);
    }

    /** The pointer is down (held or pressed this frame) inside the rectangle. */
    public boolean isHeldIn(int left, int top, int w, int h) {
        return (pointerHeldNow || pointerPressedNow) && inside(left, top, w, h);
    }

    public boolean isHeld(int left, int top, int w, int h) {
        return isHeldIn(left, top, w, h);
    }

    public boolean isDragIn(int left, int top, int w, int h) {
        return isHeldIn(left, top, w, h);
    }

    public boolean hitTestStrict(int left, int top, int w, int h) {
        return isHeldIn(left, top, w, h);
    }

    public boolean hitTopHalf(int left, int top, int w, int h) {
        return isHeldIn(left, top, w, h);
    }

    public boolean isPointerPressedIn(int left, int top, int w, int h) {
        return isHeldIn(left, top, w, h);
    }

    /** The pointer acts this frame on the left soft-key area (bottom left corner). */
    public boolean isLeftSoftTapped() {
        return isPointerIn(0, GameConfig2.screenHeight - SOFT_AREA_HEIGHT, SOFT_AREA_WIDTH, SOFT_AREA_HEIGHT);
    }

    /** The pointer acts this frame on the right soft-key area (bottom right corner). */
    public boolean isRightSoftTapped() {
        return isPointerIn(GameConfig2.screenWidth - SOFT_AREA_WIDTH, GameConfig2.screenHeight - SOFT_AREA_HEIGHT,
                SOFT_AREA_WIDTH, SOFT_AREA_HEIGHT);
    }

    public boolean isTouchLeftSide() {
        return isLeftSoftTapped();
    }

    public boolean isTouchRightSide() {
        return isRightSoftTapped();
    }

    public boolean isLeftSoftKey() {
        return isLeftSoftTapped();
    }

    public boolean isRightSoftKey() {
        return isRightSoftTapped();
    }

    public boolean isLeftPressed() {
        return isLeftSoftTapped();
    }

    public boolean isRightPressed() {
        return isRightSoftTapped();
    }

    public boolean isCancelPressed() {
        return isLeftSoftTapped();
    }

    public boolean isConfirmPressed() {
        return isRightSoftTapped();
    }

    public boolean isCancel() {
        return isLeftSoftTapped();
    }

    public boolean isBack() {
        return isRightSoftTapped();
    }

    /** The map tile (column, row) under the pointer, pressed (true) or let go this frame; else null. */
    public byte[] getTouchedTile(boolean onPress) {
        if (!(onPress ? pointerPressedNow : pointerReleasedNow)) {
            return null;
        }
        // Tiles are 16 px: screen point plus the view offset, shifted by 4. x 100 with posX 300
        // gives column 25.
        int col = (x + GameContext.getInstance().posX) >> 4;
        int row = (y + GameContext.getInstance().posY) >> 4;
        // Only columns and rows 0..127 are returned, so both fit a signed byte.
        if (col < 0 || row < 0 || col > 127 || row > 127) {
            return null;
        }
        return new byte[] {(byte) col, (byte) row};
    }

    // ======================================================================================
    // waiting, pause, input
    // ======================================================================================

    /** While a request is out: the "please wait" box, and the keys go nowhere until it clears. */
    public void setBusy(boolean on) {
        busy = on;
        busyTime = 0;
        // inputLocked always mirrors busy; the timer starts over on every call.
        inputLocked = on;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setWaiting(boolean on) {
        setBusy(on);
    }

    public void setLoading(boolean on) {
        setBusy(on);
    }

    public void setBlocked(boolean on) {
        setBusy(on);
    }

    public void setInputLocked(boolean on) {
        setBusy(on);
    }

    public void setInMenu(boolean on) {
        setBusy(on);
    }

    /** An in-game panel (CharacterScreen) took the screen: it only notes it, nothing waits. */
    public void setMenuOpen(boolean on) {
        // Only the flag is set: input, the busy state and the layers are untouched.
        menuOpen = on;
    }

    public boolean menuOpen;

    public void setEnabled(boolean on) {
        setBusy(on);
    }

    /** Pauses the input to the layers until a layer leaves the stack (the loading screen's end). */
    public void setPaused(boolean on) {
        paused = on;
    }

    public boolean isPaused() {
        return paused;
    }

    /** With false the keys and the pointer are ignored until a layer leaves the stack. */
    public void setInputEnabled(boolean on) {
        inputDisabled = !on;
    }

    /** Hides the text-entry form and shows the canvas again. */
    public void setInputVisible(boolean visible) {
        if (!visible && inputForm != null) {
            inputForm = null;
            if (CMidlet.display != null) {
                // The display goes back to the canvas; showNotify then clears inputForm too.
                CMidlet.display.setCurrent(this);
            }
        }
    }

    // ======================================================================================
    // tips and messages
    // ======================================================================================

    /** A short tip in the given colour, shown for two seconds after those before it. */
    public void showColoredTip(String text, int color) {
        // Null or empty text is never queued.
        if (text == null || text.length() == 0) {
            return;
        }
        tips.addElement(new Object[] {text, new Integer(color)});
    }

    public void showTip(String text) {
        showColoredTip(text, 0xffffff);
    }

    public void showNotice(String text) {
        showColoredTip(text, 0xffffff);
    }

    public void showMessage(String text) {
        showColoredTip(text, 0xffffff);
    }

    public void showText(String text) {
        showColoredTip(text, 0xffffff);
    }

    public void showHint(String text) {
        showColoredTip(text, 0xffffff);
    }

    public void setStatus(String text) {
        showColoredTip(text, 0xffffff);
    }

    public void showColoredHint(String text, int color) {
        showColoredTip(text, color);
    }

    public void addMessage(String text, int color) {
        showColoredTip(text, color);
    }

    /** A line that scrolls across the top of the screen once, after those before it. */
    public void showScrollMessage(String text) {
        if (text != null && text.length() > 0) {
            // Queued lines scroll one at a time in the order they came.
            scrollLines.addElement(new Object[] {text, new Integer(0xfdefba)});
        }
    }

    /** A system line, scrolled like showScrollMessage in the system colour. */
    public void showSystemMessage(String text) {
        if (text != null && text.length() > 0) {
            scrollLines.addElement(new Object[] {text, new Integer(0xff6040)});
        }
    }

    // ======================================================================================
    // role data (738) and the role preview
    // ======================================================================================

    public static void resetAreas() {
        areaNames = new String[0];
    }

    /** A short count, then that many UTF names. */
    public static void readAreas(DataInputStream in) throws IOException {
        areaNames = readNames(in);
    }

    public static void resetZones() {
        zoneNames = new String[0];
    }

    /** A short count, then that many UTF names. */
    public static void readZones(DataInputStream in) throws IOException {
        zoneNames = readNames(in);
    }

    /** A preview role (role creation) takes the clothes and weapon of its class. */
    public static void initActorLook(Actor actor) {
        short[] clothes = ActorLook.defaultClothes(actor.classType - 1);
        short[] weapon = ActorLook.defaultWeapon(actor.classType);
        actor.setPart(2, clothes[0], clothes[1]);
        actor.setPart(4, weapon[0], weapon[1]);
    }

    /** A preview role stands facing the player, its animation from the first frame. */
    public static void loadActorSprites(Actor actor) {
        actor.setAnimation((byte) 0, (byte) 2, (byte) 1);
        actor.setFrame(0);
    }

    private static String[] readNames(DataInputStream in) throws IOException {
        // The count is a signed short: a negative count reads as no names, and the largest is
        // 32767.
        int count = in.readShort();
        String[] names = new String[count < 0 ? 0 : count];
        for (int i = 0; i < names.length; i++) {
            names[i] = in.readUTF();
        }
        return names;
    }
}
