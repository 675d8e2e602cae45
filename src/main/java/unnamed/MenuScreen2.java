/*
 * Builds and runs a grid-style system menu. open(type) picks a title and label set for a menu
 * type, and layout sizes the option cells, the panel around them and the title bar. paint draws
 * the panel, two bottom buttons and the grid, while update turns key presses and touches into
 * selection moves or selectItem calls. selectItem passes the choice to GameScreen.enqueueRecord,
 * then acts on menuType and the chosen index: it reopens this menu with another type, opens a
 * prompt or sends a request. goBack reads the last record of GameState's backStack to reopen an
 * earlier menu with its selection restored. activate must run before any open that lays out,
 * because layout writes into the state array that activate allocates and sizes the panel with the
 * screen size activate copies.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * 系统菜单：主菜单及其下的人物、社交、商城、设置、排行榜等子菜单
 */
public final class MenuScreen2 implements Widget {
    /**
     * Panel frame in screen pixels, set by layout from the grid position; paint draws it, and
     * update uses it to detect taps outside the menu.
     */
    private short panelX;
    private short panelY;
    private short panelWidth;
    private short panelHeight;
    /**
     * Horizontal inset and vertical gap between the panel edge and the first grid cell, fixed at
     * 14 and 30 by layout.
     */
    private short marginX;
    private short headerOffset;
    /**
     * Top-left corner of the first option cell; every other cell is offset from here by whole cell
     * strides.
     */
    private short itemsStartX;
    private short itemsStartY;
    /**
     * Size shared by every option cell and by the confirm and back buttons drawn at the panel's
     * bottom corners.
     */
    private short itemWidth;
    private short itemHeight;
    private short itemGapX;
    private short itemGapY;
    /**
     * Layout sets this to 1 for menu types -16 to -19 and to 3 for all other types; rows is the
     * rounded-up count of options per column.
     */
    private byte columns = 3;
    private byte rows;
    /**
     * Title bar rectangle, placed by layout 50 px in from the panel's left edge and 17 px above
     * its top.
     */
    private short titleX;
    private short titleY;
    private short titleWidth;
    private short titleHeight;
    private String title;
    /**
     * Gates update only; paint does not check it, so a hidden menu still draws if paint is called.
     */
    private boolean active = false;
    /**
     * Last type passed to open; selectItem and the key-shortcut mapping branch on it, and layout
     * reads it to choose the column count.
     */
    public byte menuType;
    /**
     * Null until layout runs; paint draws nothing while it is null, and types that do not lay out
     * leave it null.
     */
    private String[] options;
    /**
     * Cell index into options in row-major order, so row = selected / columns and column =
     * selected % columns.
     */
    private byte selected;
    /**
     * Added to selected in selectItem to form the acted-on index; open and key shortcuts reset it
     * to 0, and only goBack sets it to other values.
     */
    private byte scrollRow;
    /**
     * Row count that fits on screen, computed in activate and used by goBack to clamp a restored
     * selection.
     */
    private byte visibleRows;
    private short screenWidth;
    private short screenHeight;
    /**
     * Allocated by activate with three entries; layout resets them to 0, 0 and 2.
     */
    private byte[] state;
    /**
     * Set by the constructor and cleared by deactivate, so getInstance returns null before
     * construction and after deactivation.
     */
    private static MenuScreen2 instance = null;//单例模式

    public static MenuScreen2 getInstance() {
        return instance;
    }

    public MenuScreen2() {
        // A later construction replaces the earlier instance here.
        instance = this;
    }

    /**
     * Must run before layout, since layout writes state[0..2] and derives panelWidth and
     * panelHeight from the copied screen size. Example: screenHeight 320 and FONT_HEIGHT 16 give
     * (320 - 55) / 18 = 14, minus 2, so 12 visible rows.
     */
    public final void activate() {
        this.state = new byte[3];
        screenWidth = GameConfig2.screenWidth;
        screenHeight = GameConfig2.screenHeight;
        visibleRows = (byte) ((screenHeight - 55) / (GameConfig2.FONT_HEIGHT + 2) - 2);
    }

    /**
     * Only toggles the flag that update checks; the layout and selection are kept.
     */
    public final void setVisible(boolean visible) {
        this.active = visible;
    }

    /**
     * The singleton is cleared before GameScreen.chooseAction runs, so code reached from that call
     * sees getInstance() return null.
     */
    public final void deactivate() {
        instance = null;
        GameScreen.getInstance().chooseAction();
    }

    /**
     * Each type either fills options through layout, or hands off to a prompt or request and
     * leaves options null. After the switch, selected and scrollRow are reset and menuType takes
     * the new type in every case, including unlisted types.
     */
    public final void open(byte type) {
        // Pointer, key mode and consumed state on GameMain are reset before the new menu is built.
        GameMain.getInstance().consumed = false;
        // Cleared first so that a type which does not call layout leaves nothing for paint to
        // draw.
        this.options = null;
        GameMain.getInstance().pointerState = 0;
        GameMain.getInstance().keyMode = 0;
        switch (type) {
            case -30: //快捷菜单
                this.title = "快捷";
                this.layout(TextLabels.shopTabNames);
                break;
            case -25: //网测菜单
                // Opens a prompt instead of a grid; options stays null.
                GameScreen.openPrompt((byte) -25, "网测");
                break;
            case -19: { //充值类型菜单
                this.title = "充值类型";
                // menuType is set before layout here, as in cases -16 to -18, because layout reads
                // menuType to choose the single-column grid; the remaining cases are laid out with
                // whatever menuType was before.
                this.menuType = type;
                // Each charge entry is a String[] whose element 3 is used as the label. The array
                // is also stored in TextLabels.mobileRechargeNames, so the -19 check in selectItem
                // compares each option against the same strings.
                int size = GameState.getInstance().chargeEntries.size();
                String[] chargeNames = TextLabels.mobileRechargeNames = new String[size];
                for (int i = 0; i < size; ++i) {
                    chargeNames[i] = ((String[]) GameState.getInstance().chargeEntries.elementAt(i))[3];
                }
                this.layout(TextLabels.mobileRechargeNames);
                break;
            }
            case -18: //充值菜单
                this.title = "点数充值";
                this.menuType = type;
                this.layout(TextLabels.rechargeNames);
                break;
            case -17: //其它服务菜单
                this.title = "其它服务";
                this.menuType = type;
                this.layout(TextLabels.packageNames);
                break;
            case -16: //商城菜单
                this.title = "商城";
                this.menuType = type;
                this.layout(TextLabels.pointShopNames);
                break;
            case -15: //排行榜菜单 这里开启对应排行版的信息 具体点击排行版菜单实现在此menutype的selectitem()中
                // With no tabItems, layout is skipped and options stays null. Otherwise element 1
                // of each String[] entry becomes a label, and the result is kept in
                // GameState.tabLabels for the -15 check in selectItem.
                if (GameState.getInstance().tabItems != null) {
                    GameState.getInstance().tabLabels = new String[GameState.getInstance().tabItems.size()];
                    for (int i = 0; i < GameState.getInstance().tabLabels.length; ++i) {
                        GameState.getInstance().tabLabels[i] = ((String[]) GameState.getInstance().tabItems.elementAt(i))[1];
                    }
                    this.layout(GameState.getInstance().tabLabels);
                    this.title = "排行榜";
                }
                break;
            case -14:
                // Leaves the menu without a grid: ChatPanel.send(4) is called, backStack is
                // cleared and GameScreen starts the area map.
                ChatPanel.getInstance().send(4);
                GameState.getInstance().backStack = null;
                GameScreen.getInstance().startAreaMap();
                break;
            case -13: //战斗生活菜单
                this.title = "技能";
                this.layout(TextLabels.battleLifeNames);
                break;
            case -12: //服务菜单
                this.layout(TextLabels.serviceNames);
                this.title = "服务";
                break;
            case -9: //离开菜单
                this.layout(TextLabels.exitNames);
                this.title = "离开";
                break;
            case -8: //帮助菜单
                this.layout(TextLabels.treasureTabNames);
                this.title = "帮助";
                break;
            case -6:
                // The prompt title reads menuNames[selected] before open resets selected, so it
                // names the option chosen in the previous menu. The input is blocked while the
                // settings request is outstanding.
                GameState.getInstance().currentData = GameState.getInstance().mainData;
                GameScreen.openPrompt((byte) 10, TextLabels.menuNames[this.selected]);
                GameMain.getInstance().setBlocked(true);
                MessageManager.requestSettings((byte) 1, (byte) 0, 0);
                break;
            case -5: { //人物菜单
                // Fetches the CharacterScreen instance before clearing its cache.
                CharacterScreen.getInstance();
                CharacterScreen.clearCache();
                // extra is 1 when viewMode is non-zero. Example: 4 panelTabNames and viewMode 2
                // give 5 labels, with labels[4] = herbNames[1].
                int extra = 0;
                if (GameScreen.getInstance().viewMode != 0) {
                    extra = 1;
                }

                String[] labels = new String[TextLabels.panelTabNames.length + extra];
                for (byte i = 0; i < labels.length - extra; i++) {
                    labels[i] = TextLabels.panelTabNames[i];
                }
                if (GameScreen.getInstance().viewMode != 0) {
                    // labels.length - extra + 0 is the last index, the one slot the copy loop left
                    // empty.
                    labels[labels.length - extra + 0] = TextLabels.herbNames[GameScreen.getInstance().viewMode - 1];
                }
                this.layout(labels);
                this.title = "人物";
                break;
            }
            case -4: //聊天菜单
                this.title = "聊天";
                this.layout(TextLabels.inputRecordNames);
                break;
            case -1: //社交菜单
                this.layout(TextLabels.socialTabNames);
                this.title = "社交";
                break;
            case 0: //主菜单
                this.title = "主菜单";
                this.layout(TextLabels.menuNames);
                break;
            case 60: //设置菜单
                this.layout(TextLabels.shortcutSystemNames);
                this.title = "设置";
                break;
        }

        // Runs after every case, so even a hand-off type such as -25 or -14 becomes the current
        // menuType with selection 0.
        this.scrollRow = 0;
        this.selected = 0;
        this.menuType = type;
    }

    // 按列数排布选项网格，并计算外框和标题栏的位置与大小
    private void layout(String[] labels) {
        // A null array leaves options, the grid geometry and state unchanged.
        if (labels == null) {
            return;
        }

        this.options = labels;
        // Reads menuType as it is at call time, which is why open sets menuType before layout only
        // for types -16 to -19.
        byte columnCount = -16 == this.menuType || this.menuType == -17 || this.menuType == -18 || this.menuType == -19 ? (byte) 1 : (byte) 3;
        this.columns = columnCount;
        // Rounds up. Example: 8 options in 3 columns give 2 full rows plus 1, so 3 rows.
        byte rowCount = (byte) (this.options.length / this.columns + (this.options.length % this.columns == 0 ? 0 : 1));
        this.rows = rowCount;
        // Every cell gets the width of the first label with a "5 " prefix, plus 5 px.
        short size = (short) (GameConfig2.FONT.stringWidth("5 " + labels[0]) + 5);
        this.itemWidth = size;
        size = (short) (GameConfig2.FONT_HEIGHT + 6);
        this.itemHeight = size;
        this.itemGapX = 7;
        this.itemGapY = 4;
        // Centres the grid horizontally. Example: screenWidth 240, itemWidth 60, gap 7 and 3
        // columns give (240 - 201) / 2 + 3 = 22.
        this.itemsStartX = (short) ((GameConfig2.screenWidth - (this.itemWidth + this.itemGapX) * this.columns) / 2 + this.itemGapX / 2);
        // Centres vertically. Example: screenHeight 320, itemHeight 22, gap 4 and 3 rows give (320
        // - 78) / 2 = 121.
        this.itemsStartY = (short) ((GameConfig2.screenHeight - (this.itemHeight + this.itemGapY) * this.rows) / 2);
        this.marginX = 14;
        this.headerOffset = 30;
        // Single-column menus shift the panel a further half cell left. Example: 22 - 14 = 8 for
        // three columns; with one column, itemsStartX = (240 - 67) / 2 + 3 = 89, so 89 - 14 - 30 =
        // 45. Negative results are clamped to 0.
        this.panelX = (short) (this.itemsStartX - this.marginX - (-16 == this.menuType || this.menuType == -17 || this.menuType == -18 || this.menuType == -19 ? (byte) (this.itemWidth >> 1) : 0));
        if (this.panelX <= 0) {
            this.panelX = 0;
        }
        // Example: 121 - 30 = 91.
        this.panelY = (short) (this.itemsStartY - this.headerOffset);
        // Symmetric about the centre, e.g. 240 - 2 * 8 = 224. A panelX of 0 gives 240, which is
        // above 240 - 10 and so becomes the full screen width.
        this.panelWidth = (short) (this.screenWidth - 2 * this.panelX);
        if (this.panelWidth > GameConfig2.screenWidth - 10) {
            this.panelWidth = GameConfig2.screenWidth;
        }
        // The panel height is also symmetric. It uses the screen size from activate(), while the
        // grid uses GameConfig2 values directly.
        this.panelHeight = (short) (this.screenHeight - 2 * this.panelY);
        // The title width mirrors titleX on both sides. Example: panelX 8 gives titleX 58 and
        // titleWidth 240 - 116 = 124.
        this.titleX = (short) (this.panelX + 50);
        this.titleY = (short) (this.panelY - 17);
        this.titleWidth = (short) (GameConfig2.screenWidth - 2 * this.titleX);
        this.titleHeight = 27;

        // Every successful layout resets the three state bytes.
        this.state[0] = 0;
        this.state[1] = 0;
        this.state[2] = 2;
    }

    public final void paint(Graphics graphics) {
        // Types that never ran layout draw nothing at all, not even the panel.
        if (this.options == null) {
            return;
        }

        Draw.drawPanel(this.panelX, this.panelY, this.panelWidth, this.panelHeight, new int[]{6179098, 6179098, 14020057, 6179098, 12818766, 12818766, 12818766, 12818766}, true, (byte) 3);
        MenuPanel.getInstance().drawTitleBar("", 9263661, this.titleX, this.titleY, this.titleWidth);
        // The text is centred on the title bar's midpoint, with a 4 px downward nudge.
        Draw.drawText(this.title, this.titleX, this.titleY, this.titleX + this.titleWidth / 2, this.titleY + this.titleHeight / 2 + 4, this.titleWidth, this.titleHeight, (short) 0, 6430994);
        // Button 0 is the confirm button in the bottom-left corner and button 1 is the back button
        // in the bottom-right. Both are cell-sized and sit 4 px in from the panel edges; update's
        // touch code targets these same corners.
        for (int button = 0; button < 2; ++button) {
            Draw.drawBox(button == 0 ? this.panelX + 4 : this.panelX + this.panelWidth - this.itemWidth - 4, this.panelY + this.panelHeight - this.itemHeight - 4, this.itemWidth, this.itemHeight, new int[]{16314576, 16753705, 16753705}, true);
            // Anchor 17 is Graphics.HCENTER | Graphics.TOP. The left label is centred on its box.
            // The right label's x is set back from the panel's right edge by the width of one
            // glyph, half the spare width of the cell and 3 px.
            Draw.drawString(button == 0 ? "确定" : "返回", button == 0 ?
                    this.panelX + 4 + this.itemWidth / 2 : this.panelX + this.panelWidth - (GameConfig2.FONT.stringWidth("返") + (this.itemWidth - GameConfig2.FONT.stringWidth("返回")) / 2 + 3), this.panelY + this.panelHeight - this.itemHeight - 4 + (this.itemHeight - GameConfig2.FONT_HEIGHT) / 2, 8399402, 17);
        }

        // Row-major walk over rows x columns cells; cells past the last option in a partial final
        // row are skipped.
        int row = 0;
        while (row < this.rows) {
            byte column = 0;
            while (column < this.columns) {
                int index = row * this.columns + column;
                if (index < this.options.length) {
                    // GameState.defaultColor is set for each option: a fixed group of labels gets
                    // one value and all other labels get another.
                    if (this.options[index].equals("宠物")) {
                        GameState.defaultColor = 12632256;
                    } else if (this.options[index].equals("宠物")) {
                        GameState.defaultColor = 12632256;
                    } else if (this.options[index].equals("搜索")) {
                        GameState.defaultColor = 12632256;
                    } else if (this.options[index].equals("生活")) {
                        GameState.defaultColor = 12632256;
                    } else if (this.options[index].equals("邮箱服务")) {
                        GameState.defaultColor = 12632256;
                    } else if (this.options[index].equals("兽栏扩容")) {
                        GameState.defaultColor = 12632256;
                    } else {
                        GameState.defaultColor = 16762219;
                    }
                }
                // Same bound as the check above, so the last row draws only the options that
                // exist.
                if (row * this.columns + column <= this.options.length - 1) {
                    // The selected cell is filled with a two-colour array; the others use three
                    // colours, the last taken from GameContext.defaultColor.
                    Draw.drawBox(this.itemsStartX + column * (this.itemWidth + this.itemGapX), this.itemsStartY + row * (this.itemHeight + this.itemGapY), this.itemWidth, this.itemHeight, this.selected == row * this.columns + column ? new int[]{10176054, 16739958} : new int[]{10176054, 11370066, GameContext.defaultColor}, true);
                    // Each label is prefixed with the dialKeys entry at the same index, so
                    // dialKeys needs at least as many entries as options. The selected cell's text
                    // also switches colour.
                    Draw.drawText(TextLabels.dialKeys[row * this.columns + column] + this.options[row * this.columns + column], this.itemsStartX + column * (this.itemWidth + this.itemGapX), this.itemsStartY + row * (this.itemHeight + this.itemGapY), this.itemsStartX + column * (this.itemWidth + this.itemGapX) + this.itemWidth / 2, this.itemsStartY + row * (this.itemHeight + this.itemGapY) + this.itemHeight / 2, this.itemWidth, this.itemHeight, (short) 0, this.selected == row * this.columns + column ? 16777214 : 8399402);
                }
                ++column;
            }
            ++row;
        }

    }

    /**
     * Keys are tested as one else-if chain, so at most one key action runs per call, in the order
     * listed. Touch handling below runs on its own after the key chain.
     */
    public final void update(int keyCode) {
        if (!this.active) {
            return;
        }

        // A hold on either key confirms the current selection with the stored scrollRow and viaKey
        // 0.
        if (GameMain.getInstance().isHeld(65536) || GameMain.getInstance().isHeld(262144)) {
            GameMain.getInstance().pointerState = 0;
            this.selectItem(this.selected, this.scrollRow, (byte) 0);
        } else if (GameMain.getInstance().isPressed(65536) || GameMain.getInstance().isHeld(262144)) {
            GameMain.getInstance().pointerState = 1;
        } else if (GameMain.getInstance().isHeld(131072)) {
            GameMain.getInstance().keyMode = 0;
            if (this.menuType == 0) {
                ChatPanel.getInstance().send(4);
                GameState.getInstance().backStack = null;
            } else {
                this.goBack();
            }
        } else if (GameMain.getInstance().isPressed(131072)) {
            GameMain.getInstance().keyMode = 1;
        } else if (GameMain.getInstance().isPressed(8192)) {
            // Down moves one row. It is blocked on the last row and when the cell below has no
            // option, as in a partial last row.
            if (this.selected / this.columns < this.rows - 1 && this.selected + this.columns < this.options.length) {
                this.selected = (byte) (this.selected + this.columns);
            }
        } else if (GameMain.getInstance().isPressed(4096)) {
            // Up requires that the selection is not on the first row. Example with 3 columns: 4
            // becomes 1, while 2 stays put.
            if (this.selected / this.columns > 0 && this.selected > 0) {
                this.selected = (byte) (this.selected - this.columns);
            }
        } else if (GameMain.getInstance().isPressed(16384)) {
            // Left and right step through the linear index and wrap across rows. Example: with 3
            // columns, right from 2 moves to 3, the first cell of row 1.
            if (this.selected > 0) {
                this.selected = (byte) (this.selected - 1);
            }
        } else if (GameMain.getInstance().isPressed(32768)) {
            if (this.selected < this.options.length - 1) {
                this.selected = (byte) (this.selected + 1);
            }
        } else {
            // Any other input is read as a direct shortcut key. For the listed menu types it first
            // passes through mapKey. Negative or out-of-range keys are ignored; a valid key
            // selects that index and confirms it with viaKey 1.
            byte key = GameMain.getInstance().takeKey();
            switch (this.menuType) {
                case 0:
                case -12:
                case -8:
                case -5:
                case -1:
                case -30:
                    key = MenuScreen2.mapKey(key);
                    break;
            }

            if (key >= 0 && key < this.options.length) {
                this.selected = key;
                this.scrollRow = 0;
                this.selectItem(key, (byte) 0, (byte) 1);
            }
        }

        // Touches are handled only while both touchDown and touchActive are set.
        if (GameMain.getInstance().touchDown) {
            if (GameMain.getInstance().touchActive) {
                if (GameMain.getInstance().isCancel()) {
                    GameMain.getInstance().pointerState = 0;
                    this.selectItem(this.selected, this.scrollRow, (byte) 0);
                } else if (GameMain.getInstance().isBack() || GameMain.getInstance().isTapOutside(this.panelX, this.panelY, this.panelWidth, this.panelHeight)) {
                    GameMain.getInstance().keyMode = 0;
                    if (this.menuType == 0) {
                        ChatPanel.getInstance().send(4);
                        GameState.getInstance().backStack = null;
                    } else {
                        this.goBack();
                    }
                } else if (this.options != null) {
                    // The hit box starts at the grid origin and its width spans every column, gaps
                    // included. Its height argument is the panel bottom minus one cell and 14 px.
                    short gridX = this.itemsStartX;
                    short gridY = this.itemsStartY;
                    int gridWidth = this.columns * (this.itemWidth + this.itemGapX);
                    int gridHeight = this.panelY + this.panelHeight - this.itemHeight - 14;
                    int okX = this.panelX + 4;
                    // The button row starts 5 px above the drawn button boxes, so touches just
                    // above them still count as button taps.
                    int buttonY = this.panelY + this.panelHeight - this.itemHeight - 4 - 5;
                    short buttonWidth = this.itemWidth;
                    short buttonHeight = this.itemHeight;
                    int backX = this.panelX + this.panelWidth - this.itemWidth - 4;
                    // Touches above the button row go to the grid; all lower touches are tested
                    // against the two buttons.
                    if (GameMain.getInstance().touchY < buttonY) {
                        if (GameMain.getInstance().isTouchArea(gridX, gridY, gridWidth, gridHeight)) {
                            // Integer division maps a touch to a cell, with each gap counted with
                            // the cell to its left or above. Example: gridX 22, touchX 100 and
                            // stride 67 give column 1; gridY 121, touchY 150 and stride 26 give
                            // row 1, so index 1 * 3 + 1 = 4.
                            byte column = (byte) ((GameMain.getInstance().touchX - gridX) / (this.itemWidth + this.itemGapX));
                            byte row = (byte) ((GameMain.getInstance().touchY - gridY) / (this.itemHeight + this.itemGapY));
                            byte index = (byte) (row * this.columns + column);
                            // A tap on an empty cell returns at once, which also skips the check
                            // on the square below.
                            if (index > this.options.length - 1) {
                                return;
                            }
                            // The first tap on a cell selects it, and a second tap on the same
                            // cell confirms it.
                            if (this.selected != index) {
                                this.selected = index;
                            } else {
                                this.selectItem(index, this.scrollRow, (byte) 0);
                            }
                        }
                    } else {
                        if (GameMain.getInstance().isTouchArea(okX, buttonY, buttonWidth, buttonHeight)) {
                            // pointerState ends as 0 before the selection is confirmed.
                            GameMain.getInstance().pointerState = 1;
                            GameMain.getInstance().pointerState = 0;
                            this.selectItem(this.selected, this.scrollRow, (byte) 0);
                        }
                        if (GameMain.getInstance().isTouchArea(backX, buttonY, buttonWidth, buttonHeight)) {
                            GameMain.getInstance().keyMode = 0;
                            if (this.menuType == 0) {
                                ChatPanel.getInstance().send(4);
                                GameState.getInstance().backStack = null;
                            } else {
                                this.goBack();
                            }
                        }
                    }

                    // On the main menu only, a tap in the 32 x 32 square centred on GameScreen's
                    // (goldAmount, bottomY) also closes the menu.
                    if (GameMain.getInstance().isTouchArea(GameScreen.getInstance().goldAmount - 16, GameScreen.getInstance().bottomY - 16, 32, 32)
                            && this.menuType == 0) {
                        ChatPanel.getInstance().send(4);
                        GameState.getInstance().backStack = null;
                    }

                }
            }
        }
    }

    /**
     * Swaps 9 and 10 and leaves 11 and every other value as it is. Example: key 9 selects option
     * 10.
     */
    private static byte mapKey(byte keyCode) {
        switch (keyCode) {
            case 9:
                keyCode = 10;
                break;
            case 10:
                keyCode = 9;
                break;
            case 11:
                keyCode = 11;
                break;
        }

        return keyCode;
    }

    /**
     * When a record exists, the last one is read as menu type, index, row offset and mode, the
     * same argument order selectItem passes to GameScreen.enqueueRecord. That menu is reopened and
     * the record is removed. With no stack, or an empty one, the menu is closed through
     * ChatPanel.send(4).
     */
    public final void goBack() {
        if (GameContext.getInstance().backStack != null) {
            if (!GameContext.getInstance().backStack.isEmpty()) {
                byte stepsBack = (byte) (GameState.getInstance().backStack.size() - 1);
                byte[] record = (byte[]) GameState.getInstance().backStack.elementAt(stepsBack);
                // menuType is reset to 0 before open, so layout sees a three-column type unless
                // the reopened type sets its own value first.
                this.menuType = 0;
                this.open(record[0]);
                // Mode 1 restores the selection within the visible rows, with the excess held in
                // scrollRow. Example: visibleRows 12 and a stored index 15 give selected 11 and
                // scrollRow 4, and 11 + 4 = 15 again in selectItem.
                if (record[3] == 1) {
                    if (record[1] > this.visibleRows - 1) {
                        this.selected = (byte) (this.visibleRows - 1);
                        this.scrollRow = (byte) (record[1] - this.visibleRows + 1);
                    } else {
                        this.selected = record[1];
                        this.scrollRow = 0;
                    }
                } else {
                    // Any other mode restores the stored index and row offset as they were.
                    this.selected = record[1];
                    this.scrollRow = record[2];
                }
                // The stack is set to null once its last record is removed, so the null check
                // above also covers the fully unwound case.
                GameState.getInstance().backStack.removeElementAt(stepsBack);
                if (GameState.getInstance().backStack.isEmpty()) {
                    GameState.getInstance().backStack = null;
                }
            } else {
                ChatPanel.getInstance().send(4);
                GameState.getInstance().backStack = null;
            }
        } else {
            ChatPanel.getInstance().send(4);
            GameState.getInstance().backStack = null;
        }
    }

    /**
     * The record is queued before any branch runs, even for items that do nothing. The acted-on
     * index is index + rowOffset. Most branches first check that options[item] contains the label
     * expected at that position, so an action runs only when the shown list matches the table it
     * was built from.
     */
    private void selectItem(byte index, byte rowOffset, byte viaKey) {
        GameScreen.enqueueRecord(this.menuType, index, rowOffset, viaKey);
        byte item = (byte) (index + rowOffset);
        switch (this.menuType) {
            case -30:
                switch (item) {
                    case 0:
                        GameMain.getInstance().setBlocked(true);
                        MessageManager.requestHome();
                        break;
                    case 1:
                        GameScreen.openPrompt((byte) -15, this.options[item]);
                        break;
                    case 2:
                        this.open((byte) -6);
                        break;
                    case 3:
                        GameScreen.openPrompt((byte) 61, this.options[item]);
                        break;
                    case 4:
                        GameScreen.openPrompt((byte) -7, this.options[item]);
                        break;
                    case 5:
                        ChatPanel.getInstance().send(4);
                        ChatInputForm.getInstance().open((byte) 40);
                        break;
                    case 6:
                        GameContext.getInstance().pendingFlag = true;
                        GameScreen.openPrompt((byte) -31, this.options[item]);
                        break;
                    case 7:
                        GameScreen.openPrompt((byte) 35, this.options[item]);
                        break;
                    case 8:
                        // A null or empty guild name goes back one level and shows a message
                        // instead of sending the guild request.
                        if (GameMap.player.guildName != null && !GameMap.player.guildName.equals("")) {
                            GameMain.getInstance().setBlocked(true);
                            MessageManager.requestGuild((byte) 1, (byte) 1, 1);
                            return;
                        } else {
                            this.goBack();
                            GameMain.getInstance().showMessage("你没有加入任何帮派");
                            return;
                        }
                    case 9:
                        this.goBack();
                        // Questions have a 1,800,000 ms (30 minute) cooldown, and a
                        // lastQuestionTime of 0 means no wait. Example: 600,000 ms elapsed leaves
                        // 1,200,000 / 60,000 = 20 minutes.
                        int elapsed = (int) (System.currentTimeMillis() - GameState.getInstance().lastQuestionTime);
                        if (GameState.getInstance().lastQuestionTime != 0 && elapsed < 1800000) {
                            int minutes = (1800000 - elapsed) / 60000;
                            GameMain.getInstance().showMessage(new StringBuffer(String.valueOf(minutes)).append("分钟后可再次提问").toString());
                            break;
                        }

                        ChatInputForm.getInstance().open((byte) -70);
                        break;
                    case 10:
                        GameScreen.openPrompt((byte) 60, this.options[item]);
                        break;
                    case 11:
                        ChatPanel.getInstance().send(4);
                        ChatPanel.getInstance().sendState((byte) 7);
                        // Shows a loading dialog, blocks input, resets and reloads PacketReaders
                        // and then requests a load.
                        DialogManager.instance.show((byte) 10, "加载资源请稍候...", (byte) 2);
                        GameMain.getInstance().setBlocked(true);
                        PacketReaders.reset();
                        PacketReaders.reload();
                        MessageManager.requestLoad();
                        break;
                }
                break;
            case -19:
                // The chosen position is sent to the prompt as a decimal string.
                if (this.options[item].indexOf(TextLabels.mobileRechargeNames[item]) != -1) {
                    GameScreen.openPrompt((byte) -16, item + "");
                    return;
                }
                break;
            case -18:

                if (this.options[item].indexOf(TextLabels.rechargeNames[item]) != -1) {
                    switch (item) {
                        case 0:
                            // selectedTarget is cleared before the charge-type menu is opened.
                            GameState.getInstance().selectedTarget = null;
                            this.open((byte) -19);
                            return;
                        case 1:
                            ChatInputForm.getInstance().open((byte) -23);
                            return;
                        case 2:
                            GameMain.getInstance().setBlocked(true);
                            MessageManager.requestRecharge((byte) 1);
                            return;
                        case 3:
                            GameMain.getInstance().setBlocked(true);
                            MessageManager.requestRecharge((byte) 2);
                    }
                }
                break;
            case -17:
                if (this.options[item].indexOf(TextLabels.packageNames[item]) != -1) {
                    switch (item) {
                        case 0:
                            GameScreen.openPrompt((byte) -15, this.options[item]);
                            return;
                        case 1:
                            GameMain.getInstance().showMessage("暂未开放，敬请期待");
                            return;
                        case 2:
                            GameMain.getInstance().showMessage("暂未开放，敬请期待");
                            return;
                        case 3:
                            this.back();
                    }
                }
                break;
            case -16:
                if (this.options[item].indexOf(TextLabels.pointShopNames[item]) != -1) {
                    switch (item) {
                        case 0:
                            DebugLog.log();
                            new StringBuffer("8026打开商城：").append(System.currentTimeMillis()).toString();
                            // With no shopData only a message is shown. Otherwise the prompt opens
                            // and CharacterScreen gets the Hashtable stored under key 0, the
                            // current shopCursor index and a command setting.
                            if (GameContext.getInstance().shopData != null) {
                                GameScreen.openPrompt((byte) -11, TextLabels.pointShopNames[0]);
                                CharacterScreen.getInstance().selectEntry((Hashtable) GameContext.getInstance().shopData.get(new Integer(0)), GameContext.getInstance().shopCursor.getIndex());
                                CharacterScreen.getInstance().setCommand(1, 100, 2);
                            } else {
                                GameMain.getInstance().showMessage("无商品出售");
                            }

                            return;
                        case 1:
                            GameMain.getInstance().setBlocked(true);
                            MessageManager.requestHome();
                            return;
                        case 2:
                            this.open((byte) -17);
                            return;
                        case 3:
                            this.back();

                    }
                }

                break;
            case -15: //所选序号即要打开的排行榜
                // The position is passed as a string and chooses which ranking list the prompt
                // opens.
                if (this.options[item].indexOf(GameState.getInstance().tabLabels[item]) != -1) {
                    GameScreen.openPrompt((byte) -51, item + "");
                }
                break;
            case -13:
                if (this.options[item].indexOf(TextLabels.battleLifeNames[item]) != -1) {
                    switch (item) {
                        case 0:
                            GameScreen.openPrompt((byte) 61, "战斗技能");
                            return;
                        case 1:
                            GameMain.getInstance().showMessage("暂未开放，敬请期待");

                    }
                }
                break;
            case -12:
                // Item 1 goes back one level before applying the same 30-minute question cooldown
                // as the quick menu.
                switch (item) {
                    case 0:
                        ChatPanel.getInstance().send(4);
                        ChatPanel.getInstance().sendState((byte) 7);
                        DialogManager.instance.show((byte) 10, "加载资源请稍候...", (byte) 2);
                        GameMain.getInstance().setBlocked(true);
                        PacketReaders.reset();
                        PacketReaders.reload();
                        MessageManager.requestLoad();
                        return;
                    case 1:
                        this.back();
                        int elapsed = (int) (System.currentTimeMillis() - GameState.getInstance().lastQuestionTime);
                        if (GameState.getInstance().lastQuestionTime != 0 && elapsed < 1800000) {
                            int minutes = (1800000 - elapsed) / 60000;
                            GameMain.getInstance().showMessage(new StringBuffer(String.valueOf(minutes)).append("分钟后可再次提问").toString());
                            return;
                        }

                        ChatInputForm.getInstance().open((byte) -70);
                        return;
                    case 2:
                        GameScreen.openPrompt((byte) -84, this.options[item]);
                }
                break;
            case -9:
                // exitNames[1] is checked before exitNames[0]. Both are refused while GameScreen
                // is paused. The first asks for confirmation; the second resets the question
                // timer, reloads resources and sends packet 1041 with an immediate flush.
                if (this.options[item].indexOf(TextLabels.exitNames[1]) != -1) {
                    if (GameScreen.getInstance().paused) {
                        GameMain.getInstance().showMessage("战斗状态中不能退出游戏");
                    } else {
                        GameScreen.getInstance().showConfirm((byte) 14);
                    }
                } else if (this.options[item].indexOf(TextLabels.exitNames[0]) != -1) {
                    if (GameScreen.getInstance().paused) {
                        GameMain.getInstance().showMessage("战斗状态中不能退出游戏");
                    } else {
                        GameState.getInstance().lastQuestionTime = 0;
                        ChatPanel.getInstance().sendState((byte) 7);
                        DialogManager.instance.show((byte) 10, "加载资源请稍候...", (byte) 2);
                        GameMain.getInstance().setBlocked(true);
                        PacketReaders.reset();
                        PacketReaders.reload();
                        NetworkManager.beginPacket((short) 1041);
                        NetworkManager.getInstance().forceFlush();
                    }
                }

                // Reached for every -9 choice, whether or not an exit branch ran.
                ChatPanel.getInstance().send(4);
                break;
            case -8:
                break;
            case -6:
                // pendingCount is reset, then each case sets a different GameState data set as
                // currentData, opens its prompt and blocks input until its request completes.
                GameState.getInstance().pendingCount = 0;
                switch (item) {
                    case 0:
                        GameState.getInstance().currentData = GameState.getInstance().mainData;
                        GameScreen.openPrompt((byte) 10, this.options[item]);
                        GameMain.getInstance().setBlocked(true);
                        MessageManager.requestSettings((byte) 1, (byte) 0, 0);
                        return;
                    case 1:
                        GameState.getInstance().currentData = GameState.getInstance().bagData;
                        GameScreen.openPrompt((byte) 37, this.options[item]);
                        GameMain.getInstance().setBlocked(true);
                        MessageManager.requestRank((byte) 1, (byte) 0, 0);
                        return;
                    case 2:
                        GameState.getInstance().currentData = GameState.getInstance().equipData;
                        GameScreen.openPrompt((byte) 36, this.options[item]);
                        GameMain.getInstance().setBlocked(true);
                        MessageManager.requestStore((byte) 1, (byte) 0, 0);
                        return;
                    case 3:
                        GameState.getInstance().currentData = GameState.getInstance().petData;
                        GameScreen.openPrompt((byte) 38, this.options[item]);
                        GameMain.getInstance().setBlocked(true);
                        MessageManager.requestMail((byte) 1, (byte) 0, 0);
                        return;
                    case 4:
                        GameState.getInstance().currentData = GameState.getInstance().skillData;
                        GameScreen.openPrompt((byte) 39, this.options[item]);
                        GameMain.getInstance().setBlocked(true);
                        MessageManager.requestSkills((byte) 1, (byte) 0, 0, -1, (byte) 0);
                        return;
                    case 5:
                        GameState.getInstance().currentData = GameState.getInstance().otherData;
                        GameScreen.openPrompt((byte) 33, this.options[item]);
                        GameMain.getInstance().setBlocked(true);
                        MessageManager.requestOtherData((byte) 1, 0);
                }
                break;
            case -5:
                if (this.options[item].indexOf(TextLabels.panelTabNames[item]) != -1) {
                    switch (item) {
                        case 0:
                            GameScreen.openPrompt((byte) -7, this.options[item]);
                            return;
                        case 1:
                            GameState.getInstance().currentData = GameState.getInstance().mainData;
                            // The title reads panelTabNames[selected]; selected and item are equal
                            // only while rowOffset is 0.
                            GameScreen.openPrompt((byte) 10, TextLabels.panelTabNames[this.selected]);
                            GameMain.getInstance().setBlocked(true);
                            MessageManager.requestSettings((byte) 1, (byte) 0, 0);
                            return;
                        case 2:
                            GameMain.getInstance().setBlocked(true);
                            MessageManager.requestFriends((byte) 1);
                            return;
                        case 3:
                            GameMain.getInstance().setBlocked(true);
                            MessageManager.requestClear((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                    }
                }
                break;
            case -4:
                switch (item) {
                    case 0:
                        ChatPanel.getInstance().send(4);
                        ChatInputForm.getInstance().open((byte) 40);
                        return;
                    case 1:
                        GameScreen.openPrompt((byte) 42, this.options[item]);
                        CharacterScreen.getInstance().closing3 = true;
                        CharacterScreen.getInstance().updateItemCount();
                        return;
                    case 2:
                        GameScreen.openPrompt((byte) -49, this.options[item]);
                }
                break;
            case -3:
                this.back();
                break;
            case -1:
                if (this.options[item].indexOf(TextLabels.socialTabNames[item]) != -1) {
                    switch (item) {
                        case 0:
                            this.open((byte) -4);
                            return;
                        case 1:
                            GameContext.getInstance().pendingFlag = true;
                            GameScreen.openPrompt((byte) -31, this.options[item]);
                            return;
                        case 2:
                            GameScreen.openPrompt((byte) 35, this.options[item]);
                            return;
                        case 3:
                            GameContext.getInstance().pendingFlag = true;
                            GameScreen.openPrompt((byte) -48, this.options[item]);
                            return;
                        case 4:
                            GameMain.getInstance().setBlocked(true);
                            MessageManager.requestList();
                            GameScreen.openPrompt((byte) -36, this.options[item]);
                            return;
                        case 5:
                            if (GameMap.player.guildName != null && !GameMap.player.guildName.equals("")) {
                                GameMain.getInstance().setBlocked(true);
                                MessageManager.requestGuild((byte) 1, (byte) 1, 1);
                                return;
                            }

                            this.back();
                            GameMain.getInstance().showMessage("你没有加入任何帮派");
                            return;
                        case 6:
                            GameContext.getInstance().pendingFlag = true;
                            GameMain.getInstance().setBlocked(true);
                            MessageManager.requestTask((byte) 1);
                            return;
                        case 7:
                            GameMain.getInstance().showMessage("暂未开放，敬请期待");
                    }
                }
                break;
            case 0:
                // Most main-menu entries reopen this menu with a submenu type, so they nest;
                // goBack later uses the queued records to return.
                switch (item) {
                    case 0:
                        this.open((byte) -5);
                        return;
                    case 1:
                        GameMain.getInstance().showMessage("暂未开放，敬请期待");
                        return;
                    case 2:
                        this.open((byte) -6);
                        return;
                    case 3:
                        this.open((byte) -1);
                        return;
                    case 4:
                        this.open((byte) -16);
                        return;
                    case 5:
                        this.open((byte) -14);
                        return;
                    case 6:
                        GameScreen.openPrompt((byte) 63, this.options[item]);
                        return;
                    case 7:
                        this.open((byte) -13);
                        return;
                    case 8:
                        this.open((byte) -12);
                        return;
                    case 9:
                        this.open((byte) 60);
                        return;
                    case 10:
                        this.open((byte) -9);
                        return;
                    case 11:
                        // autoAccept is set before input is blocked and the exit request is sent.
                        GameState.getInstance().autoAccept = true;
                        GameMain.getInstance().setBlocked(true);
                        MessageManager.requestExit((byte) 0);
                }
                break;
            case 60:
                // Settings entries are matched by label content in a fixed order, not by position,
                // so reordering shortcutSystemNames changes which action runs.
                if (this.options[item].indexOf(TextLabels.shortcutSystemNames[0]) != -1) {
                    GameScreen.openPrompt((byte) -81, this.options[item]);
                } else if (this.options[item].indexOf(TextLabels.shortcutSystemNames[1]) != -1) {
                    GameScreen.openPrompt((byte) 60, this.options[item]);
                } else if (this.options[item].indexOf(TextLabels.shortcutSystemNames[2]) != -1) {
                    this.open((byte) -25);
                }
                break;
        }

    }

    /**
     * Delegates to goBack, so the submenu branches that call it step back one level like the back
     * key.
     */
    private void back() {
        this.goBack();
    }
}
