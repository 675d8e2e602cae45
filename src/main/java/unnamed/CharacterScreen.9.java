package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Screen state for the character, bag, task and party lists. One instance is kept in the static
 * field instance. It implements Widget, and most of its fields are public so other screens can
 * set the current mode and cursor directly.
 */
public final class CharacterScreen implements Widget {

    public boolean opened;

    public short cursorIndex;

    public short scrollOffset2;

    public byte visibleRows;

    private boolean paused = false;

    private byte columnCount;

    public byte itemType;

    public byte viewMode;

    public byte mode;

    private int scrollDelay;

    private short scrollOffset;

    private byte tabIndex;

    public int infoWidth;

    private byte[] commandBuffer;

    public String title = "";
    private String subtitle = "";
    private String description = "";

    private int accentColor;

    public byte busy;

    private String[] wrappedLines;

    public short itemCount2;

    public byte chargeIndex;

    private String titleText;

    public byte arrowIndex;

    private byte lockedSlot;

    private byte baseY;

    public byte counter2;

    public Popup confirmDialog;

    public byte mode2;

    private int elapsed;

    private boolean active2;

    public Vector filteredItems;

    public OptionPicker cursor = new OptionPicker();

    private TextWrapper gameObject;

    public static CharacterScreen instance = null;

    private byte[] altBuffer;

    private short cursorRow;

    public byte subMode;

    public int contentHeight;

    public ItemGrid infoPanel;

    public byte taskTab;

    private static String[] categoryNames = {

        "\u88c5\u5907", "\u836f\u6c34", "\u6750\u6599", "\u4efb\u52a1", "\u5b9d\u7269"
    };

    private short contentX;

    public int hp;

    public ItemGrid hints;

    private int hintY;

    private int contentOffset;

    private boolean locked;

    public static byte defaultTab;

    public byte slotGroup;

    public int count;

    public byte category;

    private Hashtable buffProps;

    private Hashtable bagEntries;

    private byte extraCount;

    public int coins;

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
                selectedIndex = GameContext.slotCounts[slotGroup];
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
                        GameScreen.addProperty(item.icon, "prop");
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
                GameScreen.addProperty(item.icon, "prop");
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
     * Updates the description, wrapped text, duration and soft-key command for the entry under
     * target in panel. A missing key or a null panel only sets the command.
     */
    public final void selectEntry(Hashtable panel, int target) {
        SaveData data;

        // Resets shared UI state first, so a previous selection's buttons and text never show for
        // the new one.
        GameContext.getInstance().isActive = false;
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
                GameScreen.activate(data.activeId);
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
                                if (GameContext.getInstance().skillTable.containsKey(new Integer(infoPanel.getSelectedIndex()))) {
                                    setCommand(1, 4, 2);
                                } else {
                                    setCommand(1, 100, 2);
                                }
                            }
                            break;
                        }
                        case 2: {
                            if (GameContext.getInstance().itemTable != null) {
                                if (GameContext.getInstance().itemTable.containsKey(new Integer(GameContext.getInstance().selectedSkill.getId()))) {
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
        taskTab = cursor.getSelected();

        if (taskTab == 0) {
            if (GameContext.getInstance().pendingItems != null && !GameContext.getInstance().pendingItems.isEmpty()) {
                itemCount2 = ((short) GameContext.getInstance().pendingItems.size());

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

}
