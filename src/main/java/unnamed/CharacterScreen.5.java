package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CharacterScreen implements Widget {
    private boolean active = false;
    public boolean shown;
    public boolean enabled;
    public short cursorIndex;
    public short scrollOffset;
    public byte visibleRows;
    private boolean waiting = false;
    private byte listRows;
    public byte subState;
    public byte tabIndex;
    public byte screenId;
    private short clipHeight;
    private byte stage;
    public int scrollBarWidth;
    public String title = "";
    private String[] tabLabels;
    private String description = "";
    private int timer;
    private String[] itemNames;
    private String footer;
    public byte mode;
    private String[] wrappedLines;
    public short itemCount;
    private byte[] flags;
    private byte pageIndex;
    public byte detailRows;
    private String titleText;
    private byte selectedTab;
    private byte detailType;
    public byte state;
    private short listTop;
    public Popup popup;
    private boolean skipLookup = false;
    private boolean hotbarLocked = false;
    public byte kind;
    public boolean resetCursor;
    private boolean friendsLoaded;
    public OptionPicker tabBar = new OptionPicker();
    public ScrollableTextList textList;
    private short panelTop;
    private short barLength;
    private short barHeight;
    private short barLeft;
    private byte columnCount;
    private String[] columnLabels;
    private int[] barPixels;
    public byte currentTab;
    private static String[] categoryNames = {"装备", "药水", "材料", "任务", "宝物"};
    private GridLayout layout;
    private short gridRows = 6;
    private short gridColumns = 1;
    private short[] rowWeights;
    private short[] columnWeights;
    public HotbarPanel frame;
    private short selectedSlot;
    public Sprite[] slots;
    public int hintY;
    private int offsetX;
    public ItemGrid infoPanel;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int boxLeft;
    private int boxTop;
    private int boxBottom;
    private int boxRight;
    private boolean inlayMode;
    public static byte inlayFilter;
    private int contentHeight;
    private int friendTab;
    private GridLayout bagGrid;
    public byte pendingAction;
    private boolean popupShown;
    public byte confirmType;
    public String confirmText;
    public String[] confirmOptions;
    public byte[] confirmValues;
    public static byte returnTab;
    public int selectedId;

    public final void refreshEntryLists() {
        collectPrimaryEntries();
        collectSecondaryEntries();
    }

    public static void sendEntryAction(byte entryId, byte action) {
        SaveData saveData;
        // The entry is sent only when the table exists, holds the key and maps to a non-null
        // record; otherwise the call does nothing.
        if (GameContext.getInstance().entryTable != null && GameContext.getInstance().entryTable.containsKey(new Integer(entryId))
                && (saveData = (SaveData) GameContext.getInstance().entryTable.get(new Integer(entryId))) != null) {
            MessageManager.sendAction(saveData.code, action);
        }
    }

    // 两个列表合并后按类型 1 筛选
    private static void collectPrimaryEntries() {
        // When entries is null the total is 0 regardless of extraEntries, so extra entries are
        // only merged if the main list exists; the loop indexes entries first, then extraEntries
        // at index minus entries.size().
        int total = GameContext.getInstance().entries == null ? 0 : GameContext.getInstance().entries.size() + (GameContext.getInstance().extraEntries == null ? 0 : GameContext.getInstance().extraEntries.size());
        // A fresh vector replaces the old one on every call, so earlier filtered results never
        // accumulate duplicates.
        GameContext.getInstance().primaryEntries = new Vector<>();
        for (int index = 0; index < total; index++) {
            // Positions below entries.size() come from the main list; e.g. 3 main and 2 extra
            // entries give indices 0–2 from entries and 3–4 from extraEntries at 0–1.
            if (index < GameContext.getInstance().entries.size()) {
                if (((ItemEntry) GameContext.getInstance().entries.elementAt(index)).type == 1) {
                    GameContext.getInstance().primaryEntries.addElement(GameContext.getInstance().entries.elementAt(index));
                }
            } else if (GameContext.getInstance().extraEntries != null && ((ItemEntry) GameContext.getInstance().extraEntries.elementAt(index - GameContext.getInstance().entries.size())).type == 1) {
                GameContext.getInstance().primaryEntries.addElement(GameContext.getInstance().extraEntries.elementAt(index - GameContext.getInstance().entries.size()));
            }
        }
    }

    // 两个列表合并后按类型 2 筛选
    private static void collectSecondaryEntries() {
        // Same merge as the type 1 collection, but keeps only entries of type 2; a null main list
        // yields an empty vector even if extraEntries has elements.
        int total = GameContext.getInstance().entries == null ? 0 : GameContext.getInstance().entries.size() + (GameContext.getInstance().extraEntries == null ? 0 : GameContext.getInstance().extraEntries.size());
        GameContext.getInstance().secondaryEntries = new Vector<>();
        for (int index = 0; index < total; index++) {
            if (index < GameContext.getInstance().entries.size()) {
                if (((ItemEntry) GameContext.getInstance().entries.elementAt(index)).type == 2) {
                    GameContext.getInstance().secondaryEntries.addElement(GameContext.getInstance().entries.elementAt(index));
                }
            } else if (GameContext.getInstance().extraEntries != null && ((ItemEntry) GameContext.getInstance().extraEntries.elementAt(index - GameContext.getInstance().entries.size())).type == 2) {
                GameContext.getInstance().secondaryEntries.addElement(GameContext.getInstance().extraEntries.elementAt(index - GameContext.getInstance().entries.size()));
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
        if (GameContext.getInstance().equipSlots == null) {
            GameContext.getInstance().equipSlots = new Vector<>(3);
            for (int index = 0; index < 3; index++) {
                GameContext.getInstance().equipSlots.insertElementAt(new SaveData(), index);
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

        if (GameContext.getInstance().category == 0) {
            if (GameContext.getInstance().equipmentItems != null) {
                itemCount = (short) GameContext.getInstance().equipmentItems.size();
            }

            setCommand(1, 4, 2);

        } else if (GameContext.getInstance().category == 6) {
            if (GameContext.getInstance().taskItems != null) {
                itemCount = (short) GameContext.getInstance().taskItems.size();
            }

            setCommand(1, 4, 2);

        } else if (GameContext.getInstance().category == 2) {
            if (GameContext.getInstance().materialItems != null) {
                itemCount = (short) GameContext.getInstance().materialItems.size();
            }

            setCommand(1, 4, 2);

        } else if (GameContext.getInstance().category == 5) {
            if (GameContext.getInstance().bookItems != null) {
                itemCount = (short) GameContext.getInstance().bookItems.size();
            }

            setCommand(1, 4, 2);

        } else if (GameContext.getInstance().category == 4) {
            if (GameContext.getInstance().treasureItems != null) {
                itemCount = (short) GameContext.getInstance().treasureItems.size();
            }

            setCommand(1, 4, 2);

        } else if (GameContext.getInstance().category == 1) {
            if (GameContext.getInstance().potionItems != null) {
                itemCount = (short) GameContext.getInstance().potionItems.size();
            }

            setCommand(1, 4, 2);

        } else if (GameContext.getInstance().category == 3) {
            if (GameContext.getInstance().questItems != null) {
                itemCount = (short) GameContext.getInstance().questItems.size();
            }

            setCommand(1, 4, 2);

        } else if (GameContext.getInstance().category == 8) {
            if (GameContext.getInstance().musicItems != null) {
                itemCount = (short) GameContext.getInstance().musicItems.size();
            }

            setCommand(1, 4, 2);

        } else if (GameContext.getInstance().category == 7) {
            if (GameContext.getInstance().letterItems != null) {
                itemCount = (short) GameContext.getInstance().letterItems.size();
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

    private void drawLabels(Graphics graphics) {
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
        if (cursorIndex == GameContext.getInstance().activeIndex) {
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

        CellRect cellA = layout.getCell(3, 1);
        tabBar.setup((short) 8, cellA.y, (short) (GameUiConfig.contentWidth - 8), (short) 32, this.tabLabels, this.selectedTab);

        CellRect cellB = layout.getCell(2, 1);
        frame = new HotbarPanel(
         (short) ((GameConfig2.screenWidth >> 1) - 115 + 12), (short) (cellB.y + 12),
                !this.hotbarLocked, true, true, false);

        CellRect cellC = layout.getCell(2, 1);
        HotbarPanel.placeLabel(
                (GameConfig2.screenWidth >> 1) + 12, (short) (cellC.y + 8), 1);

        CellRect cellD = layout.getCell(4, 1);
        GameContext.getInstance().itemGrid = new ItemGrid(
                4,
                cellD.y + 6,
                GameUiConfig.contentWidth,
                (short) (GameConfig2.screenHeight - 38 - tabBar.height - 12),
                GameContext.getInstance().gridCellSize,
                false);

        // 0xffffffff (-1) marks no pending grid selection; any other value is selected and, below,
        // keeps the tab bar disabled.
        if (GameContext.getInstance().pendingGridIndex != 0xffffffff) {
            GameContext.getInstance().itemGrid.select(GameContext.getInstance().pendingGridIndex, true);
        }

        // In inlay mode input is locked, the tab bar and grid are frozen, a request is sent and a
        // prompt popup is shown, so the player can only choose a gem.
        if (this.inlayMode) {
            GameMain.getInstance().setInputLocked(true);
            MessageManager.request((byte) 1, (byte) 0, 0, -1, (byte) 0);
            tabBar.enabled = false;
            GameContext.getInstance().itemGrid.setLocked(true);
            String prompt = "请选择你要镶嵌的宝石";
            CharacterScreen self = this;
            popupShown = true;
            self.popup = new Popup();
            self.popup.show(prompt, 0xffffffff, (short) 0, self.screenId, (byte) 1, -1);
        } else {
            tabBar.enabled = (GameContext.getInstance().pendingGridIndex == 0xffffffff);
        }
    }

    private void drawMainPanel(Graphics graphics, byte tabIndex) {
        GameMain.drawTitleBar(graphics, title);
        // A quarter of the screen height is used for the description box; the list panel starts
        // below it with a 40 pixel gap.
        int halfWidth = GameConfig2.screenHeight >> 2;
        CellRect cellA = bagGrid.getCell(2, 1);
        Draw.fillGradientBox(10, 40, cellA.width - 12 - 8, halfWidth, new int[]{12026667, 14995858, 16642234}, true);

        TextRenderer.drawLines(wrappedLines, 22, 42, halfWidth - 4, 6896918, 20);
        int panelX = halfWidth + 38 + 2;
        int panelWidth = GameConfig2.screenHeight - panelX - 38;
        // Visible rows are how many whole text lines fit in the remaining panel height.
        this.visibleRows = (byte) (panelWidth / GameConfig2.lineHeight);
        CellRect cellB = bagGrid.getCell(2, 1);
        Draw.fillGradientBox(10, panelX, cellB.width - 12 - 8, panelWidth, new int[]{12026667, 14995858, 16642234}, true);
        drawItemList(graphics, tabIndex, GameContext.getInstance().characterItems, (short) 10, (short) (panelX + 8), cursorIndex, scrollOffset, visibleRows);
        drawBottomBar(graphics, GameConfig2.backLabel, -1, clipHeight, false);
    }

    private void drawSimplePanel(Graphics graphics) {
        GameMain.drawTitleBar(graphics, title);

        if (wrappedLines != null) {
            textList.setLines(wrappedLines);
            textList.draw(graphics);
        }

        drawBottomBar(graphics, GameConfig2.backLabel, -1, clipHeight, false);
    }

    public final void loadEntry() {
        // With no pending entry for this id, the encounter timer is released, the description is
        // cleared and command 100 is shown; otherwise the timer is ensured and command 4 is shown.
        if (GameMap.current.pendingEntries == null ||
             !GameMap.current.pendingEntries.containsKey(new Integer(getEntryId()))) {

            if (EncounterTimer.getInstance() != null) {
                EncounterTimer.release();
            }

            this.timer = 0;
            this.description = "";
            setCommand(1, 100, 2);
        } else {
            int v4 = 0;
            // With skipLookup set, the owner stays 0 and the previous description is kept;
            // otherwise the entry must exist in entryTable or the cast dereference fails.
            if (!this.skipLookup) {
                GameContext.getInstance().entryTable.get(new Integer(this.getEntryId()));
                v4 = ((SaveData) GameContext.getInstance().entryTable.get(new Integer(this.getEntryId()))).ownerId;
                this.description = ((SaveData) GameContext.getInstance().entryTable.get(new Integer(this.getEntryId()))).description;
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
        if ((SaveData) GameContext.getInstance().entryTable.get(new Integer(getEntryId())) == null &&
             (SaveData) GameContext.getInstance().pendingTable.get(new Integer(getEntryId())) == null) {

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
        drawItemTable(graphics, GameContext.getInstance().entryTable, tableY, tableHeight, detailType, cursorIndex, scrollOffset, detailRows);
        drawCommandBar(graphics, GameMap.commandLabels, -1, clipHeight + 6, true);
    }

    // 根据描述行数与列表长度计算列表起始位置与可见行数
    private void computeLayout() {
        GameContext.overlay.setVisible(false);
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
        GameContext.getInstance().selectedObject = null;
        GameContext.getInstance().entryTable = null;
        if (mode == 3) {
            GameContext.getInstance().itemGrid.setFocus(0);
        }

        refreshStage();
        GameContext.getInstance().screenState = 0;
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

        if (itemNames != null && GameContext.getInstance().listVisible) {
            Draw.fillGradientBox(12, listTop, TextRenderer.getLineWidth(), GameConfig2.screenHeight - listTop - 37, new int[]{12026667, 16442771, 16642234}, true);
            MenuPanel.getInstance().drawHighlight(12, listTop + cursorIndex * GameConfig2.lineHeight, TextRenderer.getLineWidth(), GameConfig2.lineHeight);

            short[] statusValues = null;

            String[] statusLabels = null;
            if (GameContext.getInstance().activeMenu != null &&
                 GameContext.getInstance().menuStack != null) {

                statusValues = ((MenuEntry) GameContext.getInstance().menuStack.elementAt(GameContext.getInstance().menuStack.size() - 1)).values;
                statusLabels = ((MenuEntry) GameContext.getInstance().menuStack.elementAt(GameContext.getInstance().menuStack.size() - 1)).labels;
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

        if (GameContext.getInstance().activeMenu != null) {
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
        drawColumnTable(graphics, title, itemNames.length, getSelectedRow(), visibleRows);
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
            slots = new Sprite[3];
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
        GameContext.getInstance().inlayReady = false;
    }

    public final void drawPanel(Graphics graphics) {
        Draw.fillGradientBox(boxX, boxY - ItemGrid.scrollRow * GameConfig2.lineHeight, boxWidth, boxHeight, new int[]{12026667, 14995858, 16642234}, true);
        infoPanel.draw(graphics);
        int selectedItem = GameContext.getInstance().inlayKey;
        // The inlay table must hold inlayKey, or the label lookup fails on a null record.
        String label = ((SaveData) GameContext.getInstance().inlayTable.get(new Integer(selectedItem))).label;
        if (screenId == 11) {
            Draw.drawString(label, GameConfig2.screenWidth >> 1, boxY + contentHeight, 9263661, 17);
        }

        if (GameContext.getInstance().showInlayLabel) {
            Draw.drawString(label, 24, boxY + contentHeight - ItemGrid.scrollRow * GameConfig2.lineHeight - 1, 1110603, 20);
        }
    }

    private static boolean isAllowed(int itemId) {
        int selectedItem = GameContext.getInstance().inlayKey;
        if (GameContext.getInstance().inlayTable.containsKey(new Integer(selectedItem))) {
            SaveData saveData;
            byte[] slotTypes = (saveData = (SaveData) GameContext.getInstance().inlayTable.get(new Integer(selectedItem))).slotTypes;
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

    public static void setItems(Hashtable items, int index) {
        GameContext.getInstance().inlayTable = items;
        GameContext.getInstance().inlayKey = index;
    }

    private void drawFriendHeaders(Graphics graphics) {
        drawHeader(graphics, "好友");
        friendTab = tabBar.getSelected();
        int headerY = tabBar.height + GameConfig2.lineHeight + 4;
        int headerHeight = GameConfig2.lineHeight + 2;
        // The scroll bar width is reserved only while the bar is shown, so columns shift right
        // when it is hidden.
        scrollBarWidth = GameMain.getInstance().showScrollBar ? (int) ScrollableTextList.scrollBarWidth : 0;
        CellRect cellA = bagGrid.getCell(2, 1);
        Draw.fillGradientBox(10, tabBar.height + 2, cellA.width - 12 - 8 - scrollBarWidth, headerHeight, new int[]{15195580}, true);
        Draw.drawString("昵称", 12, tabBar.height + 2, 0, 20);
        Draw.drawString("等级", GameConfig2.screenWidth >> 1, tabBar.height + 2, 0, 17);
        Draw.drawString("职业", GameConfig2.screenWidth - 12 - scrollBarWidth, tabBar.height + 2, 0, 24);
        // Friend rows are drawn only after loading and only for a non-empty list.
        if (friendsLoaded && GameContext.getInstance().friendList != null && !GameContext.getInstance().friendList.isEmpty()) {
            drawItemList(graphics, screenId, GameContext.getInstance().friendList, (short) 12, (short) headerY, cursorIndex, scrollOffset, visibleRows);
        }
    }

    private boolean computeBounds() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(GameUiConfig.statLabels[0]);
        buffer.append(GameContext.getInstance().player.firstStat);
        buffer.append("\n");
        buffer.append(GameUiConfig.statLabels[1]);
        buffer.append(GameContext.getInstance().player.secondStat);
        buffer.append("\n");
        buffer.append(GameUiConfig.statLabels[2]);
        buffer.append(GameContext.getInstance().player.thirdStat);
        buffer.append("\n");
        buffer.append(GameUiConfig.statLabels[3]);
        buffer.append(GameContext.getInstance().player.fourthStat);
        buffer.append("\n");
        this.titleText = buffer.toString();
        return true;
    }

    private void drawHeader(Graphics graphics, String text) {
        MenuPanel.getInstance();
        MenuPanel.setBackground(13866046);
        MenuPanel.getInstance().drawTitle(text, 9263661, GameUiConfig.titleX, 0, GameUiConfig.titleAnchor);
        tabBar.draw(graphics);
        CellRect cell = bagGrid.getCell(2, 1);
        CellRect cell2 = bagGrid.getCell(2, 1);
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
        int cursorCol = bagGrid.getCell(2, 1).x + bagGrid.getCell(2, 1).width - ScrollableTextList.scrollBarWidth - 2;
        int barTop = tabBar.height;
        int barSpan = GameConfig2.screenHeight - tabBar.height - 31;
        GameMain.getInstance().drawScrollBar(cursorCol, barTop, barTop + barSpan, visibleRows, itemCount, getSelectedRow());
    }
}
