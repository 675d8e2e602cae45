package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterScreen implements Widget {
    public boolean active2;
    public short frameIndex;
    public short scrollOffset2;
    public byte itemType;
    public byte subMode;
    public byte mode;
    private short clipHeight;            // 裁剪高度
    private int scrollDelay;         // 滚动延迟，小于等于0时开始滚动
    private short scrollOffset;            // 文本滚动偏移
    private byte slideSpeed;     // 滑动速度
    private byte evaluationMode;
    public int coversX;
    private int boxTextX;
    private String[] itemNames;           // 选项名称
    private int accentColor;
    private String[] wrappedLines;         // 折行文本
    public short itemCount2;           // 项数量
    private byte tabIndex;
    private String statusText;
    private byte baseY;
    private boolean homeAfterLoad;
    public OptionPicker cursor = new OptionPicker();    // 标签光标
    private TextWrapper gameObject;
    private byte[] altBuffer;
    private short itemScrollOffset;      // 物品列表滚动偏移
    private short contentY;             // 标签栏点击区域X
    private short panelWidth;            // 标签栏点击区域Y
    private short cursorWidth;             // 标签栏点击区域宽
    private short cursorHeight;             // 标签栏点击区域高
    public byte category;                   // 当前焦点区域：0=上方列表，1=标签栏，2=下方列表
    public int coins;                 // 上次选中的标签
    public GridPanel currentMenu;        // 上方列表
    private String[] currentOptions;
    public byte busy;              // 列表类型：0/1=物品列表，2=存档列表
    private short windowStartY;
    private int infoWidth;
    public byte busy2;
    public byte chargeIndex;
    public boolean confirmed;
    public int coversY;

    /**
     * Caches the "prop" image for every SaveData stored under listenerId in propertyTable; a
     * missing table, an empty table or an absent key does nothing.
     */
    private static void refreshProperties(int listenerId) {
        Hashtable selected = null;
        if (GameContext.getInstance().propertyTable != null && GameContext.getInstance().propertyTable.size() > 0) {
            selected = (Hashtable)GameContext.getInstance().propertyTable.get(new Integer(listenerId));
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
            if (GameContext.getInstance().levelEntries == null) {
                itemCount2 = 0;
                setCommand(1, 100, 2);
                return;
            }
            if (GameContext.getInstance().levelEntries.isEmpty()) {
                itemCount2 = 0;
                setCommand(1, 100, 2);
                return;
            }
            itemCount2 = (short)GameContext.getInstance().levelEntries.size();
        } else {
            if (GameContext.getInstance().skillEntries == null) {
                itemCount2 = 0;
                setCommand(1, 100, 2);
                return;
            }
            if (GameContext.getInstance().skillEntries.isEmpty()) {
                itemCount2 = 0;
                setCommand(1, 100, 2);
                return;
            }
            itemCount2 = (short)GameContext.getInstance().skillEntries.size();
        }

        // The bound is re-read from the list on every pass, so it follows the live size rather
        // than the itemCount2 captured above.
        for (short i = 0; i < (listIndex == 0 ? GameContext.getInstance().levelEntries.size() : GameContext.getInstance().skillEntries.size()); i++) {
            LevelInfo si = (LevelInfo)(listIndex == 0 ? GameContext.getInstance().levelEntries.elementAt(i) : GameContext.getInstance().skillEntries.elementAt(i));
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
        itemCount2 = (short)GameContext.getInstance().saveEntries.size();
        for (int i = 0; i < itemCount2; i++) {
            SaveData tenureRecord = (SaveData)GameContext.getInstance().saveEntries.elementAt(i);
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
        GameContext.getInstance().resultStatus = 0;
        GameScreen.getInstance().removeStatus((short)4);
        if (GameContext.getInstance().pendingImage == null) {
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
                            selectEntry(GameContext.getInstance().shopTable, currentMenu.getSelectedIndex());
                        }
                        break;

                    // Moving down past the last visible row hands focus to the tab bar.
                    case 2:
                        if (currentMenu.getSelectedRow() < currentMenu.getVisibleRows() - 1) {
                            currentMenu.moveDown();
                            selectEntry(GameContext.getInstance().shopTable, currentMenu.getSelectedIndex());
                        } else {
                            currentMenu.setActive(false);
                            cursor.hovered = true;
                            category = 1;
                        }
                        break;

                    case 3:
                        currentMenu.moveLeft();
                        selectEntry(GameContext.getInstance().shopTable, currentMenu.getSelectedIndex());
                        break;

                    case 4:
                        currentMenu.moveRight();
                        selectEntry(GameContext.getInstance().shopTable, currentMenu.getSelectedIndex());
                        break;

                    // The options depend on the shop state: an open shop offers only closing, and
                    // item actions appear only when the selected cell has an entry in shopTable.
                    case 5: // choose
                        if (GameMap.currentMap.shopOpen) {
                            buttons = new String[]{"关闭商店"};
                        } else if (GameContext.getInstance().shopTable != null && GameContext.getInstance().shopTable.containsKey(new Integer(currentMenu.getSelectedIndex()))) {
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
                        selectEntry(GameContext.getInstance().shopTable, currentMenu.getSelectedIndex());
                        break;

                    case 2:
                        cursor.hovered = false;
                        GameContext.getInstance().activeGrid.setActive(true);
                        category = 2;
                        selectEntry(GameContext.getInstance().recipeTable, GameContext.getInstance().activeGrid.getSelectedIndex());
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
                        if (GameContext.getInstance().activeGrid.getSelectedRow() > 0) {
                            GameContext.getInstance().activeGrid.moveUp();
                            selectEntry(GameContext.getInstance().recipeTable, GameContext.getInstance().activeGrid.getSelectedIndex());
                        } else {
                            GameContext.getInstance().activeGrid.setActive(false);
                            cursor.hovered = true;
                            category = 1;
                        }
                        break;

                    case 2:
                        if (GameContext.getInstance().activeGrid.getSelectedRow() < GameContext.getInstance().activeGrid.getVisibleRows() - 1) {
                            GameContext.getInstance().activeGrid.moveDown();
                            selectEntry(GameContext.getInstance().recipeTable, GameContext.getInstance().activeGrid.getSelectedIndex());
                        }
                        break;

                    case 3:
                        GameContext.getInstance().activeGrid.moveLeft();
                        selectEntry(GameContext.getInstance().recipeTable, GameContext.getInstance().activeGrid.getSelectedIndex());
                        break;

                    case 4:
                        GameContext.getInstance().activeGrid.moveRight();
                        selectEntry(GameContext.getInstance().recipeTable, GameContext.getInstance().activeGrid.getSelectedIndex());
                        break;

                    case 5:
                        if (GameMap.currentMap.shopOpen) {
                            buttons = new String[]{"关闭商店"};
                        } else if (GameContext.getInstance().recipeTable != null && GameContext.getInstance().recipeTable.containsKey(new Integer(GameContext.getInstance().activeGrid.getSelectedIndex()))) {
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
                GameContext.getInstance().overlayOpen = false;
            }
            GameContext.getInstance().selectedId = -1;

            // With a sub-view open (itemType != 0), back only returns to the list. Otherwise it
            // closes the panel and drops the shop tables and both grids, so later input must not
            // touch currentMenu or activeGrid.
            if (itemType != 0) {
                itemType = 0;
                setCommand(1, 4, 2);
            } else {
                flushCommands();
                GameContext.getInstance().shopTable = null;
                GameContext.getInstance().shopPanel = null;
                currentMenu = null;
                GameContext.getInstance().activeGrid = null;
            }
        }
    }

    /**
     * Touch focus is decided in priority order: upper list, then tab bar, then lower list. Touches
     * outside all three keep the current focus.
     */
    private void updateCursorFocus() {
        if (GameMain.getInstance().hitTest(currentMenu.originX, currentMenu.originY, currentMenu.getContentWidth(), currentMenu.getRowsHeight())) {
            if (category != 0) {
                cursor.hovered = false;
                GameContext.getInstance().activeGrid.setActive(false);
                currentMenu.setActive(true);
                category = 0;
            }
        } else if (GameMain.getInstance().hitTest(contentY, panelWidth, cursorWidth, cursorHeight)) {
            if (category != 1) {
                cursor.hovered = true;
                currentMenu.setActive(false);
                GameContext.getInstance().activeGrid.setActive(false);
                category = 1;
            }
        } else if (GameMain.getInstance().hitTest(GameContext.getInstance().activeGrid.originX, GameContext.getInstance().activeGrid.originY, GameContext.getInstance().activeGrid.getContentWidth(),
                                                GameContext.getInstance().activeGrid.getRowsHeight())) {
            if (category != 2) {
                cursor.hovered = false;
                currentMenu.setActive(false);
                GameContext.getInstance().activeGrid.setActive(true);
                category = 2;
            }
        }

        // Every component still gets the touch after focus is set, and the tab change is checked
        // between the cursor and the lower grid.
        currentMenu.handleTouch();
        cursor.handleInput();
        handleTabChange();
        GameContext.getInstance().activeGrid.handleTouch();
    }

}
