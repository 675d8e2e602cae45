package unnamed;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

public final class CharacterScreen implements Widget {
    public boolean dirty;
    public boolean active2;
    public short cursorIndex;
    public short scrollOffset2;
    private boolean paused = false;
    public byte itemType;
    public byte maxEnergyA;
    public byte subMode;
    public byte mode;
    private short scrollOffset;
    private byte cursorPos;
    private byte categoryIndex;
    private byte tabIndex;
    private byte gridOffset;
    public int selectedIndex;
    private byte[] commandBuffer;
    public String title2 = "";
    private int footerHeight;
    private String[] itemNames;
    private String footer;
    private byte hintMode;
    public byte tabIndex2;
    private String[] wrappedLines;
    private byte arrowIndex;
    private byte animA;
    private byte animB;
    private byte extraCount;
    public byte mode2;
    private byte activePanel;
    public byte flagQ;
    private byte direction;
    public byte counter2;
    private short columns;
    public Popup confirmDialog;
    private boolean closing = false;
    private boolean enabled = true;
    private boolean altPage = false;
    public byte entryId;
    private int elapsed;
    private boolean busy2;
    public OptionPicker cursor = new OptionPicker();
    private GridLayout dialog = null;
    public PopupMenu actionPopup;
    private TextWrapper gameObject;
    public static CharacterScreen instance = null;
    private byte[] altBuffer;
    private Image background;
    private short contentX;
    private short contentY;
    private short layoutW;
    private short columnWidth;
    private short gapX;
    private short panelWidth;
    private short footerHeight2;
    public ItemGrid currentMenu;
    private short barX;
    private short barHeight;
    private byte barCount;
    private String[] currentOptions;
    private int[] barPixels;
    public byte busy;
    private static String[] categoryNames = {"\u88c5\u5907", "\u836f\u6c34", "\u6750\u6599", "\u4efb\u52a1", "\u5b9d\u7269"};
    private short barLeft = 6;
    private short fullEnergy = 1;
    public HotbarPanel frame;
    public ItemGrid infoPanel;
    private boolean locked;
    public byte activeSet;
    private int accentColor;
    public byte chargeIndex;
    private AnimatedSprite[] arrowImages;
    private int listY;
    private int hitH;
    private int animStep;
    private int flashTimer;
    private int contentHeight3;
    private byte returnStep;
    public byte selectedPage;
    public String[] entries;
    public byte[] bytes;
    private ItemGrid actionList;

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
                        Settings.slotLabels = new String[type0 << 1];
                        for (byte m0 = 0; m0 < type0; m0++) {
                            // The first two characters of each kept name are dropped before it is
                            // stored. A name shorter than two characters would throw here.
                            Settings.slotLabels[m0 << 1] = nfntemp[m0 << 1].substring(2);
                            Settings.slotLabels[(m0 << 1) + 1] = nfntemp[(m0 << 1) + 1];
                        }
                    } else {
                        // When no pair survives, the labels become null rather than an empty
                        // array, so readers have to check for null.
                        Settings.slotLabels = null;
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
                        ((MonsterData) GameContext.getInstance().listEntries.elementAt(absoluteIndex())).detailName = null;
                        ((MonsterData) GameContext.getInstance().listEntries.elementAt(absoluteIndex())).detailDesc = null;
                        ((MonsterData) GameContext.getInstance().listEntries.elementAt(absoluteIndex())).detailStats = null;
                        ((MonsterData) GameContext.getInstance().listEntries.elementAt(absoluteIndex())).detailDrops = null;
                        ((MonsterData) GameContext.getInstance().listEntries.elementAt(absoluteIndex())).detailIcon = null;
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
                    GameContext.getInstance().exchangeData = null;
                    GameContext.getInstance().mainList = null;
                    GameContext.getInstance().subList = null;
                    // Going back twice leaves both the shop list and the screen beneath it.
                    onBackPressed();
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
                        GameContext.getInstance().isActive = false;
                    }
                    flushCommands();
                    return;
                case -5:
                    if (GameScreen.getInstance().buttonGroups != null) {
                        GameScreen.getInstance().buttonGroups = null;
                        GameContext.getInstance().isActive = false;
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
                    int itemId = GameContext.getInstance().selectedSlot.itemId;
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
                            runCommand((byte) 11, "\u9576\u5d4c\u5b9d\u77f3");
                            locked = false;
                        }
                    } else {
                        ChatPanel.getInstance().open((int) entryId);
                        ChatInputForm.getInstance().showForm();
                        GameContext.getInstance().returnTarget = 0;
                    }
                    return;
                case 43:
                    ChatInputForm.getInstance().showForm();
                    GameMain.getInstance().pendingAction = 0;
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
            if (GameContext.getInstance().listEntries != null) {
                // The status is only cleared once every entry is done.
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
    private void tickState() {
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
                refreshList();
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
                confirmSelection();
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
                        selectItem((byte) 10);
                        return;
                    }
                } else if (cursor.hovered) {
                    cursor.hovered = false;
                    GameContext.getInstance().subList.setActive(true);
                    GameContext.getInstance().subList.selectRow((byte) 0, true);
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
                    selectItem(GameConfig2.focusTab);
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
                    showEntry(null, 0);
                    return;
                }
                GameContext.getInstance().mainList.moveUp();
                showEntry((Hashtable) GameContext.getInstance().groupTables.get(new Integer(cursor.getSelected())), GameContext.getInstance().mainList.getSelectedId());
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
                        showEntry(GameContext.getInstance().equipTable, frame.getSelectedIndex());
                        return;
                    } else if (GameContext.getInstance().mainList.isActive()) {
                        if (GameContext.getInstance().mainList.getSelectedRow() == 0) {
                            GameContext.getInstance().mainList.setActive(false);
                            cursor.hovered = true;
                            mode2 = (byte) 2;
                            showEntry(null, 0);
                            return;
                        }
                        GameContext.getInstance().mainList.moveUp();
                        // Modes -35 and -72 read altItemTable. Every other mode reads itemTable.
                        showEntry((mode == -35 || mode == -72) ? GameContext.getInstance().altItemTable : GameContext.getInstance().itemTable, GameContext.getInstance().mainList.getSelectedId());
                        return;
                    } else if (frame.isVisible()) {
                        frame.moveUp();
                        showEntry(GameContext.getInstance().equipTable, frame.getSelectedIndex());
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
                        showEntry(GameConfig.current.altItems, frame.getSelectedIndex());
                        return;
                    } else {
                        runCommand((byte) 10, categoryNames[0]);
                        showEntry(GameContext.getInstance().equipTable, frame.getSelectedIndex());
                        return;
                    }
                } else if (GameContext.getInstance().mainList.isActive()) {
                    if (GameContext.getInstance().mainList.getSelectedRow() == 0 && !locked) {
                        GameContext.getInstance().mainList.setActive(false);
                        cursor.hovered = true;
                        mode2 = (byte) 2;
                        showEntry(null, 0);
                        return;
                    }
                    GameContext.getInstance().mainList.moveUp();
                    showEntry((mode == -35 || mode == -72) ? GameContext.getInstance().altItemTable : GameContext.getInstance().itemTable, GameContext.getInstance().mainList.getSelectedId());
                    return;
                } else if (frame.isVisible()) {
                    frame.moveUp();
                    showEntry(GameContext.getInstance().equipTable, frame.getSelectedIndex());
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
}
