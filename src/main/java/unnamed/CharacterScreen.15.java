package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterScreen implements Widget {

    private boolean active = false;

    public boolean dirty;

    public boolean active2;

    /** 物品网格的滚动行偏移 */
    public short scrollOffset2;

    private boolean paused = false;

    /** 物品网格可见行数 */
    private byte columnCount;

    public byte itemType;

    public byte subMode;

    public byte mode;

    private byte tabIndex;

    /** 列表右侧让出的滚动条宽度 */
    public int infoWidth;

    private byte[] commandBuffer;

    public String title = "";

    private int accentColor;

    private int elementCount;

    public short itemCount2;

    private byte[] byteBuffer;

    private byte cursorPos;

    private byte anim;

    /** 当前选中的物品分类 */
    private byte activePanel;

    public byte counter2;

    /** 是否画物品网格的选中框 */
    private boolean enabled = true;

    public byte entryId;

    /** 选中格子旁提示框里显示的数值，为 0 时不画 */
    private int elapsed;

    public Vector filteredItems;

    public ItemGrid currentMenu;

    private short barHeight;

    private byte barCount;

    /** 列表绘制的子模式 */
    public byte busy;

    /** 物品分类名称 */
    private static String[] categoryNames = {"装备", "药水", "材料", "任务", "宝物"};

    private short columns = 1;

    private short listX;

    private short cursorRow;

    public int hintY;

    private int boxTextX;

    private int boxBottom;

    private int boxRight;

    private boolean locked;

    public byte arrowIndex;

    /** 分组列表中第一组已画的行数 */
    private byte levelKind;

    /** 分组列表中第二组已画的行数 */
    private byte releaseKey;

    public int count;

    private static byte pendingCommand = 0;

    private static byte pendingArg = 0;

    /** 四列表格的列宽 */
    private int colWidthA;

    private int colWidthB;

    private int colWidthC;

    private int colWidthD;

    private byte lineLimit;

    /** 物品网格左上角坐标 */
    private short priceX;

    private short priceY;

    private byte bagPage;

    /**
     * 根据选中的分类打开对应的物品列表。
     */
    private void applyChoice() {
        // The panel index order differs from the order of categoryNames, so each case picks its
        // own name index. Every panel except 0 also resets selectedIndex to -1 first.
        switch (this.activePanel) {
            case 0: {
                // 装备
                GameMain.getInstance().setInMenu(true);
                MessageManager.requestEquipment((byte)1, (byte)0, 0);
                this.runCommand((byte)10, CharacterScreen.categoryNames[0]);
                break;
            }
            case 1: {
                // 宝物
                GameContext.getInstance().selectedIndex = -1;
                GameMain.getInstance().setInMenu(true);
                MessageManager.requestTreasures((byte)1, (byte)0, 0);
                this.runCommand((byte)36, CharacterScreen.categoryNames[4]);
                break;
            }
            case 2: {
                // 任务
                GameContext.getInstance().selectedIndex = -1;
                GameMain.getInstance().setInMenu(true);
                MessageManager.requestQuestItems((byte)1, (byte)0, 0);
                this.runCommand((byte)37, CharacterScreen.categoryNames[3]);
                break;
            }
            case 3: {
                // 药水
                GameContext.getInstance().selectedIndex = -1;
                GameMain.getInstance().setInMenu(true);
                MessageManager.requestPotions((byte)1, (byte)0, 0);
                this.runCommand((byte)38, CharacterScreen.categoryNames[1]);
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
    private void setOrigin(short top, short listTop) {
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
    private void drawVectorRows(Graphics graphics, byte listType, Vector items, short x, short y, short selected, short offset, byte rows) {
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
                    if (this.busy == 0) {
                        TitleEntry entry = (TitleEntry)items.elementAt(row + start);
                        short rowY = (short)(y + row * GameConfig2.lineHeight);
                        this.infoWidth = GameMain.getInstance().scrollBarShown ? (int)ScrollableTextList.scrollBarWidth : 0;
                        int textWidth = GameConfig2.screenWidth - 24 - this.infoWidth - GameContext.getInstance().markIcon.getWidth() - 4;
                        int color = buildInfoText(entry.grade);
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
                    int color = buildInfoText(entry.grade);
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
                        GameScreen.drawItemCount(graphics, item.count, textX, rowY + 11);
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
                status = GameScreen.activate(entry.statusId);
            }
        }

        Draw.drawAlignedString(status, (short)(x + GameUiConfig.inset - this.infoWidth), y, GameUiConfig.contentWidth - GameUiConfig.inset, 25, (short)17, 0);
        graphics.setColor(5190917);
        graphics.drawRect(x, y, 15, 15);
    }
}
