package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CharacterScreen implements Widget {

    public boolean visible;
    public short cursorIndex;
    public short scrollOffset2;
    public byte visibleRows;
    private byte columnCount;
    private byte itemCount;
    public byte state;
    public byte mode;
    private short scrollOffset;
    private byte lastCategory;
    public int infoWidth;
    public String title = "";
    private String description = "";
    private int accentColor;
    private String[] itemNames;
    private String footer;
    private int labelWidth;
    private String[] wrappedLines;
    public short itemCount2;
    private byte baseY;
    public byte chargeIndex;
    public YesNoDialog confirmDialog;
    public byte counter2;
    public Vector filteredItems;
    public OptionPicker cursor = new OptionPicker();
    private TextWrapper gameObject;
    private short targetY;
    public ItemGrid currentMenu;
    public byte busy;
    private static String[] categoryNames = {"\u88c5\u5907", "\u836f\u6c34", "\u6750\u6599", "\u4efb\u52a1", "\u5b9d\u7269"};
    private int scrollStart;
    public byte phase;
    private int boxLeft;
    private int boxTop;
    private int innerTop;
    private int boxWidth;
    private int boxHeight;
    private int lineHeight;
    private int contentTop;
    private int contentHeight;
    private String hintText;
    private String bottomText;
    private String bottomTextAlt;
    private boolean autoScroll;
    private Hashtable buffProps;
    private Hashtable bagEntries;
    public int selected;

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
        confirmDialog = new YesNoDialog();
        confirmDialog.layoutDialog(question, item1, opt1, mode, count, item2);
        setCommand(1, 0, 2);
    }

    public final void openTextDialog(String text) {
        confirmDialog = new YesNoDialog();
        confirmDialog.parseItems(text);
        setCommand(1, 0, 2);
    }

    public final void openItemDialog(String name, short icon, int cost) {
        confirmDialog = new YesNoDialog();
        confirmDialog.initSingleLine(name, icon, cost, mode);
        setCommand(1, 0, 2);
    }

    public final void openSpecialDialog(String text, short opt1, int opt2) {
        confirmDialog = new YesNoDialog();
        confirmDialog.initScrollable(text, (short) 0, 0, mode);
        setCommand(1, 0, 2);
    }

    public final void openNumberDialog(String str, int count, int maxLevel2, byte maxGold2) {
        confirmDialog = new YesNoDialog();
        confirmDialog.initWrappedText(str, count, mode, maxGold2);
        setCommand(1, 0, 2);
    }

    public final void handleBuff() {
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
                    if (GameContext.getInstance().shopData != null) {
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
                GameScreen.loadResource(stage.ids[i], "prop");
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
        // The first setCommand takes the item count and the absolute index; the second then
        // replaces the command with the fixed (1, 0, 2).
        setCommand(items.length, absoluteIndex(), columnCount);
        setCommand(1, 0, 2);
    }

    public final void refreshCounters(byte i) {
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
        int translucent = 6 + cursor.columns;
        int clipWidth = Screen.width - 24;
        int drawY = Screen.height - translucent - 31;
        // The item count is narrowed to a byte, so lists above 127 entries wrap to a negative
        // count and draw no rows.
        itemCount = (byte) items.size();
        byte visibleItems;
        if (itemCount > visibleRows) {
            visibleItems = visibleRows;
        } else {
            visibleItems = itemCount;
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
}
