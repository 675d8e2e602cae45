/*
 * Popup runs one modal overlay at a time, and the type byte selects it: a message dialog (1), a
 * shortcut bar (2), an activity list (3), a number prompt with an on-screen numpad (4), a shortcut
 * grid (19) or a server menu (100). An opening method fills items and the layout fields, and sets
 * type, so that paint and update pick the matching branches. Each frame, update reads keys and
 * then pointer taps. It routes a confirm or a back action to confirm, cancel, assignShortcut,
 * submitNumber, confirmMenuItem or chooseRow. Those handlers send messages through MessageManager
 * or NetworkManager, and they change shared GameContext and CharacterScreen state before they call
 * close. Several fields, such as cursor, keyState, left and columns, mean different things under
 * different types.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every mode keeps its state in the same instance fields. Opening a new mode therefore overwrites
 * the layout and cursor of the previous one; nothing is stacked.
 */
public final class Popup {
    /** The popup built last, the one on screen; PacketDispatcher closes it when the server drops. */
    private static Popup instance;

    /** The popup built last (null before any). */
    public static Popup getInstance() {
        return instance;
    }

    /**
     * The layout depends on the type. Type 100 stores triples (color index, numeric id, label).
     * Types 2 and 19 store one label in slot 0. Types 1 and 4 store wrapped lines. close sets it
     * to null, and the paint branches for types 2 and 19 test it for null.
     */
    private String[] items; //文本内容
    private String title;
    private int color;  //文本颜色
    /**
     * Holds the number typed under type 4. Under type 1 it holds the value passed to show, which
     * confirm reads as a sub-choice (-1, 1 or 2) for actions 10, 36, 37, 39 and 58.
     */
    private int inputValue;
    /**
     * Upper bound for the typed number: appendDigit clamps to it, and releasing key 32768 in type
     * 4 sets the value straight to it.
     */
    private int max;
    /**
     * Under type 100 this is the highlighted row, and under type 2 the highlighted slot, kept
     * within 0 to slotCount - 1. Under types 1 and 4 it is a caller-supplied value that is later
     * sent (sendQuantity, sendListAction, sendCount) or used to index node children in show.
     */
    private short cursor;
    /**
     * Set to 0 or 1 alongside expanded. assignShortcut multiplies it by 13 to reach the second
     * page of shortcut slots.
     */
    private short toggleState;
    private byte type; //UI类型
    /**
     * Selects the branch that confirm, cancel, assignShortcut and submitNumber take. The same code
     * can therefore lead to different messages depending on which screen opened the popup.
     */
    private byte action;
    private short iconId;
    /**
     * The unit depends on the type. Types 100 and 4 count 16-pixel cells (paint shifts left by 4).
     * Show's type 1 path stores the pixel wrap width instead, and paint adds padding and 4 to it.
     */
    public int columns;    //宽
    public short height;    //高
    /**
     * Pixel width of the widest text line. It centers text inside the box, and it is the tap width
     * of the type 100 label column.
     */
    private short maxTextWidth;
    private short textX;    //X坐标
    private short textY;    //Y坐标
    private int wrapWidth;
    private int[] textWidths;
    /**
     * Number of list options. scroll returns at once when it is 0.
     */
    private short optionCount;
    /**
     * Rows that fit in the list box after two line heights are reserved.
     */
    private byte visibleRows;
    /**
     * Highlighted row inside the visible window, not an index into options. The option index is
     * selectedRow + scrollOffset.
     */
    public short selectedRow;
    /**
     * Index of the first option shown. scroll keeps it between 0 and optionCount - visibleRows.
     */
    public short scrollOffset;
    private Vector options;
    /**
     * List kind. paint draws row text only for -53 and -54, handlePointer takes row taps only for
     * -53, and scroll treats 42 specially when it wraps upward.
     */
    private byte kind;
    /**
     * Scroll bar width while the bar is visible, else 0. Row highlights and row text are narrowed
     * by it.
     */
    private int barOffset;
    private int titleX;
    private int titleY;
    private int titleWidth;
    private int titleHeight;
    public int boxX;
    public int boxY;
    public int boxWidth;
    public int boxHeight;
    /**
     * Created lazily by show and reused afterwards. paint draws type 1 text through it when color
     * is -1.
     */
    private TextWrapper textWrapper;
    /**
     * Item grid of type 19. openShortcutGrid replaces it on every opening, setData forwards data
     * to it, and the action 61 / busy 2 path of assignShortcut reads its selection.
     */
    private ItemGrid scroller;
    /**
     * Table drawn by the shortcut grid. It is stored even when no grid exists yet, because paint
     * passes this field to the grid on every frame.
     */
    private Hashtable data;
    /**
     * Shared by two modes. For the shortcut bar and grid, 1 means the label is wider than the
     * screen and scrolls. For the numpad it holds the highlighted key index, 0 to 11.
     */
    private int keyState;
    /**
     * Left edge of the shortcut bar or grid in pixels. initNumpad reuses it as the numpad's left
     * edge.
     */
    private short left;
    private short top;
    private short height2;
    private short width2;
    /**
     * Page flag of the shortcut bar, 0 or 1. paint adds 13 slot indexes per page when it looks up
     * icons.
     */
    private byte expanded;
    /**
     * Row height of the shortcut bar. layoutShortcutBar raises it to at least 18 pixels.
     */
    private byte lineHeight;
    /**
     * Current x of the scrolling label. It starts at the right screen edge and moves left 4 pixels
     * per painted frame.
     */
    private short scrollX;
    private short textWidth;
    /**
     * Number of selectable shortcut slots. The cursor wraps within it, and the page toggle tap
     * area starts right after the last slot.
     */
    private int slotCount;

    /**
     * Each construction replaces the static instance, so getInstance returns the popup built last.
     */
    public Popup() {
        slotCount = 8;
        instance = this;
    }

    /**
     * Parses a menu of the form "&lt;count&gt;#S&lt;color&gt;F&lt;id&gt;[&lt;text&gt;]...".
     */
    public final void parseItems(String text) {
        // Both widths only grow inside the loop, so they are reset first. A menu parsed earlier
        // would otherwise widen this one.
        columns = 0;
        maxTextWidth = 0;

        // The count is a single leading character, so a menu holds at most nine options. Each
        // option takes three slots. For example, "2#S1F10[Buy]#S3F11[Sell]" gives six slots:
        // "1","10","Buy","3","11","Sell".
        items = new String[Integer.parseInt(text.substring(0, 1)) * 3];
        String rest = text.substring(1);
        // Each pass consumes one option from rest. The loop stops through the break once rest is
        // empty.
        for (byte i = 0; i < rest.length(); ++i) {
            final int startPos = rest.indexOf("#S");
            // The color index is exactly one character after "#S", so only 0 to 9 can be used to
            // index GameConfig2.colors.
            this.items[i * 3] = rest.substring(startPos + 2, startPos + 3);
            final String afterMarker = rest.substring(startPos + 3);
            final int fPos = afterMarker.indexOf("F");
            final int bracketPos = afterMarker.indexOf("[");
            // The id is the text between the first F after the color character and the first "[".
            // In "F10[Buy]" that is "10", which confirmMenuItem later parses as an int.
            this.items[i * 3 + 1] = afterMarker.substring(fPos + 1, bracketPos);
            final int closeBracket = afterMarker.indexOf("]");
            this.items[i * 3 + 2] = afterMarker.substring(bracketPos + 1, closeBracket);
            // rest moves past the closing bracket, so the next search for "#S" starts at the next
            // option.
            rest = afterMarker.substring(closeBracket + 1);

            final int measuredWidth = GameConfig2.font.stringWidth(this.items[i * 3 + 2]);
            // columns counts 16-pixel cells. When a label is wider than the current cells, it
            // becomes width / 16 + 2. A 70-pixel label gives 6 cells (96 pixels), which leaves a
            // margin on both sides.
            if (this.columns << 4 < measuredWidth) {
                this.columns = (byte)(measuredWidth / 16 + 2);
            }
            if (this.maxTextWidth < measuredWidth) {
                this.maxTextWidth = (short)measuredWidth;
            }
            if (rest.length() <= 0) {
                break;
            }
        }

        // The height allows one line per declared option plus 16 pixels. It uses the leading
        // count, not the number of options actually parsed.
        this.height = (short)(this.items.length / 3 * GameConfig2.lineHeight + 16);
        // Centers the widest label horizontally. The 8 added to textY gives an inner margin below
        // the top of the box.
        this.textX = (short)((GameConfig2.screenWidth - this.maxTextWidth) / 2);
        this.textY = (short)((GameConfig2.screenHeight - this.height) / 2 + 8);
        // Type 100 routes paint to the colored menu list, and routes update to up/down selection
        // and confirmMenuItem.
        this.type = 100;
    }

    /**
     * Opens the shortcut bar for one named entry with its icon. The selection starts at the first
     * slot of page 0, and the label starts in slot 0 of items.
     */
    public final void openShortcutBar(final String text, final short iconId, final int color, final byte action) {
        // cursor and toggleState are both reset, so a confirm without moving assigns slot
        // shortcutOrder[0] on page 0.
        this.toggleState = (this.cursor = 0);
        this.expanded = 0;
        this.iconId = iconId;
        this.color = color;

        this.items = new String[1];
        this.items[0] = text;
        // Has to follow the assignment of items[0], because the layout measures that label to
        // decide whether it scrolls.
        this.layoutShortcutBar();
        this.action = action;
        this.type = 2;
    }

    /**
     * Data shown by the shortcut grid.
     * 
     * @param data
     */
    public final void setData(final Hashtable data) {
        // The grid built by openShortcutGrid starts without data. paint draws it from this field,
        // so data set before the grid exists is still shown.
        this.data = data;
        if (scroller != null) {
        	scroller.setData(this.data);
        }
    }
    
    /**
     * Opens the shortcut grid (type 19). It is eight cells plus 2 pixels each wide and two grid
     * rows high, centered, with 52 pixels (10 + 30 + 12) kept free at the bottom. With cellSize 20
     * it is 176 pixels wide, and on a 240-pixel screen left is 32.
     */
    public final void openShortcutGrid(final String text, final short iconId, final int color, final byte action) {
        this.toggleState = (this.cursor = 0);
        this.expanded = 0;
        this.iconId = iconId;
        this.color = color;

        items = new String[1];
        items[0] = text;
        height2 = (short) (2 * (GameScreen.getInstance().gridBottomY + 2));
        width2 = (short) (8 * (GameScreen.getInstance().cellSize + 2));
        left = (short) ((GameConfig2.screenWidth - width2) / 2);
        top = (short) (GameConfig2.screenHeight - height2 - 10 - 30 - 12);
        lineHeight = GameConfig2.lineHeight;
        // The marquee test measures the plain label plus 18 pixels. The bar's version also counts
        // the surrounding frame text.
        final int tw = GameConfig2.font.stringWidth(this.items[0]) + 18;
        if (tw > GameConfig2.screenWidth) {
            textWidth = (short) tw;
            scrollX = GameConfig2.screenWidth;
            keyState = 1;
        }
        else {
            keyState = 0;
        }
        this.action = action;
        type = 19;
        // A new grid is built on every opening, so no earlier selection carries over.
        scroller = new ItemGrid(left, top, width2, height2, 16, true);
    }
    
    /**
     * Opens the numeric prompt (type 4): the text is wrapped into lines, the numpad is set up, and
     * the typed value may not exceed limit. Action and cursor are stored for submitNumber.
     */
    public final void openNumberInput(final String text, final int limit, final byte action, final short cursor) {
        this.action = action;
        this.inputValue = 0;
        this.cursor = cursor;
        this.maxTextWidth = 0;
        // Shift binds looser than minus, so the bounds are (dialogColumns - 2) * 16 and
        // (maxDialogColumns - 2) * 16 pixels. Inside that range the width becomes text plus two
        // paddings in cells, plus one. With a 150-pixel text and padding 4 that is 158 / 16 + 1 =
        // 10 cells.
        if (GameConfig2.font.stringWidth(text) > GameConfig2.dialogColumns - 2 << 4 && GameConfig2.font.stringWidth(text) < GameConfig2.maxDialogColumns - 2 << 4) {
            this.columns = (byte)((GameConfig2.font.stringWidth(text) + (GameConfig2.padding << 1)) / 16 + 1);
        }
        else {
            this.columns = GameConfig2.dialogColumns;
        }
        // The wrap width is always dialogColumns cells minus padding, whatever columns was set to
        // above.
        this.items = TextRenderer.wrapText(text, (GameConfig2.dialogColumns << 4) - GameConfig2.padding);
        for (short n2 = 0; n2 < this.items.length; ++n2) {
            if (GameConfig2.font.stringWidth(this.items[n2]) > this.maxTextWidth) {
                this.maxTextWidth = (short)GameConfig2.font.stringWidth(this.items[n2]);
            }
        }
        // Adds 30 pixels below the text lines. paint places the input field there.
        this.height = (short)(this.items.length * GameConfig2.lineHeight + 30);
        this.max = limit;
        this.type = 4;
        this.initNumpad();
        this.textY = (short)((GameConfig2.screenHeight - this.height) / 2 + 16);
        // Centers a box of columns * 16 pixels, then centers the widest line inside it. With
        // screen 240, 10 columns and a 100-pixel line, that gives 40 + 30 = 70.
        this.textX = (short)((GameConfig2.screenWidth - (this.columns << 4) >> 1) + ((this.columns << 4) - this.maxTextWidth >> 1));
    }

    /**
     * Lays out a message for the given type and returns the x just right of the widest line plus
     * 3. Types 3 and 5 close at once and hand over to ChatInputForm. type is assigned last, so the
     * lines before it run with the previous type.
     */
    public final short show(final String s, final int color, final short cursor, final byte action, final byte type, final int value) {
        this.inputValue = value;
        this.color = color;
        this.cursor = cursor;
        this.action = action;
        final String replace = s;
        // Only the first "#FNAME" is replaced with the target name. The 6 skipped after it is the
        // placeholder's length.
        final short index = (short)s.indexOf("#FNAME");
        String s2;
        if (index != -1) {
            final StringBuffer sb = new StringBuffer();
            sb.append(replace.substring(0, index));
            sb.append(GameContext.getInstance().targetName);
            sb.append(replace.substring(index + 6));
            s2 = sb.toString();
        }
        else {
            s2 = replace;
        }
        this.maxTextWidth = 0;
        Draw.setFrameStyle(2, 2, 11370322, 127);
        if (this.textWrapper == null) {
            this.textWrapper = new TextWrapper();
        }
        final int halfWidth = GameConfig2.screenWidth >> 1;
        final String text = TextRenderer.expandPlaceholders(s2);
        // This first layout at half the screen width only counts lines, to choose the final wrap
        // width.
        this.textWrapper.layoutText(text, color, halfWidth);
        this.items = this.textWrapper.getLines();
        // Half the width is kept when the lines plus 38 pixels fit in half the screen height;
        // otherwise the text is rewrapped wider. With height 320 and lineHeight 16, seven lines
        // fit (150 ≤ 160) and eight do not (166).
        if (this.items.length * GameConfig2.lineHeight + 38 <= GameConfig2.screenHeight >> 1) {
            this.wrapWidth = halfWidth;
        }
        else {
        	wrapWidth = (short) (GameConfig2.screenWidth - 24 - (GameConfig2.padding << 1));
        }
        this.textWidths = new int[s2.length()];
        this.textWrapper.layoutText(text, color, this.wrapWidth);
        this.items = this.textWrapper.getLines();
        for (int i = 0; i < this.items.length; ++i) {
            this.textWidths[i] = GameConfig2.font.stringWidth(this.items[i]);
        }
        ArrayUtil.max(this.textWidths);
        // From here columns holds a pixel width. Only the type 4 path with bag items converts it
        // to cells.
        this.columns = this.wrapWidth;
        for (byte b2 = 0; b2 < this.items.length; ++b2) {
            if (GameConfig2.font.stringWidth(this.items[b2]) > this.maxTextWidth) {
                this.maxTextWidth = (short)GameConfig2.font.stringWidth(this.items[b2]);
            }
        }
        switch (type) {
            case 1: {
                // Message box: 38 pixels beyond the text lines.
                this.height = (short)(this.items.length * GameConfig2.lineHeight + 38);
                break;
            }
            case 2: {
                this.toggleState = 0;
                this.cursor = 0;
                // layoutShortcutBar measures items[0], which at this point is the first wrapped
                // line.
                this.layoutShortcutBar();
                break;
            }
            case 3: {
                this.close();
                ChatInputForm.getInstance().open((byte)20);
                break;
            }
            case 4: {
                // Takes the last node in GameContext.data. Its child at [cursor][step] supplies
                // the numeric limit in its height field.
                final NodeData nodeData = (NodeData) GameContext.getInstance().data.elementAt(GameContext.getInstance().data.size() - 1);
                final NodeData node = nodeData.children[this.cursor][GameContext.getInstance().step];
                if (GameState.getInstance().bagItems == null) {
                    // Without GameState bag items, openNumberInput rewraps the text and sets type
                    // 4 itself. The rest of show then recomputes textX and textY.
                    this.openNumberInput(s2, node.height, this.action, cursor);
                }
                else {
                    final Item2 item2 = (Item2) GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY()));
                    if (node.height == -1) {
                        // A limit of -1 means the bag item's own quantity: its count when
                        // positive, otherwise its stackLimit. A count of 5 gives max 5; count 0
                        // and stackLimit 99 give 99.
                        this.max = ((item2.count > 0) ? item2.count : item2.stackLimit);
                    }
                    else {
                        this.max = node.height;
                    }
                }
                this.height = (short)(this.items.length * GameConfig2.lineHeight + 30);
                this.initNumpad();
                break;
            }
            case 5: {
                this.close();
                ChatInputForm.getInstance().setText("");
                break;
            }
            default: {
                this.height = (short)(this.items.length * GameConfig2.lineHeight + 16);
                break;
            }
        }
        // Centers the box vertically, with the text starting 16 pixels below its top.
        this.textY = (short)((GameConfig2.screenHeight - this.height) / 2 + 16);
        // The box is columns + padding + 4 pixels wide and centered; the widest line is centered
        // inside it. paint's type 1 branch uses the same width, so text and frame line up.
        this.textX = (short)((GameConfig2.screenWidth - (this.columns + GameConfig2.padding + 4) >> 1) + (this.columns + GameConfig2.padding + 4 - this.maxTextWidth >> 1));
        if (type == 4 && GameContext.getInstance().bagItems != null) {
            // The numpad panel counts 16-pixel cells, so the pixel width is rounded up to cells.
            this.columns = (this.columns + 15) >> 4;
        }
        this.type = type;
        return (short)(this.textX + this.maxTextWidth + 3);
    }

    /** The message dialog of the front end and the palette: show under the callers' name. */
    public final short layoutDialog(final String s, final int color, final short cursor, final byte action, final byte type, final int value) {
        return this.show(s, color, cursor, action, type, value);
    }

    public final void openList(final byte kind, final Vector options, final String title, final byte type, final boolean fullScreen) {
        // Selection and offset come back from GameContext, where chooseRow saves them, so a
        // reopened list keeps its position.
        this.selectedRow = GameContext.getInstance().activityRow;
        this.scrollOffset = GameContext.getInstance().activityOffset;
        final String replace = title;
        this.type = type;
        this.options = options;
        this.kind = kind;
        this.title = replace;
        // The title plate is the title text plus four paddings wide, centered horizontally.
        this.titleWidth = GameConfig2.font.stringWidth(replace) + (GameConfig2.padding << 2);
        this.titleHeight = 32;
        this.titleX = GameConfig2.screenWidth - this.titleWidth >> 1;
        if (!fullScreen) {
            // Every element of options has to be a CellRect. Its text is measured to size the box
            // to the widest option plus two paddings.
            final String[] array = new String[this.options.size()];
            this.textWidths = new int[this.options.size()];
            for (int i = 0; i < this.options.size(); ++i) {
                array[i] = ((CellRect) this.options.elementAt(i)).text;
            }
            for (int j = 0; j < array.length; ++j) {
                this.textWidths[j] = GameConfig2.font.stringWidth(array[j]);
            }
            this.boxWidth = ArrayUtil.max(this.textWidths) + (GameConfig2.padding << 1);
            // Room for every option plus two extra lines. With 3 options and lineHeight 16 the box
            // is 80 pixels high, and visibleRows later becomes (80 - 32) / 16 = 3.
            this.boxHeight = this.options.size() * GameConfig2.lineHeight + (GameConfig2.lineHeight << 1);
            this.boxX = GameConfig2.screenWidth - this.boxWidth >> 1;
            this.boxY = (GameConfig2.screenHeight - this.boxHeight) / 2;
        }
        else {
            // Full-screen mode takes 90% of the width and 70% of the height, with its top at 1/11
            // of the screen height.
            this.boxWidth = GameConfig2.screenWidth * 9 / 10;
            this.boxHeight = GameConfig2.screenHeight * 7 / 10;
            this.boxX = GameConfig2.screenWidth - this.boxWidth >> 1;
            this.boxY = GameConfig2.screenHeight / 11;
        }
        // The title plate is drawn 20 pixels above the box.
        titleY = boxY - 20;
        
        if (options != null) {
            this.optionCount = (short) options.size();
            // Two line heights are reserved, so visibleRows matches the rows paint actually fills.
            this.visibleRows = (byte)((boxHeight - (GameConfig2.lineHeight << 1)) / GameConfig2.lineHeight);
        }
    }

    public final void paint(final Graphics graphics) {
        // Text is drawn 5 pixels above textY, the top that show computed.
        final short n = (short)(this.textY - 5);
        // Any exception during drawing is caught and printed, so it does not leave paint.
        try {
            switch (this.type) {
                case 1: {
                    Draw.drawStyledBox(GameConfig2.screenWidth - (this.columns + GameConfig2.padding + 4) >> 1, (GameConfig2.screenHeight - this.height) / 2, this.columns + GameConfig2.padding + 4, this.height, new int[] { 6494722, 16777215, 16763066, 11370322 }, true, (byte)1);
                    // A color of -1 tells the branch to draw through textWrapper, which keeps the
                    // colors it laid out. Any other value draws every line in that one color.
                    if (this.color != -1) {
                        TextRenderer.drawLines(graphics, this.items, this.textX, n, this.color);
                        break;
                    }
                    if (this.textWrapper != null) {
                        this.textWrapper.drawLines(graphics, this.textX, n);
                        break;
                    }
                    break;
                }
                case 2: {
                    // The label line sits one lineHeight above the top of the slot row.
                    final int barY = this.top - this.lineHeight;
                    // The clip covers the bar plus one text line above it; GameMain.resetClip
                    // restores it later in this case.
                    graphics.setClip(0, barY, GameConfig2.screenWidth, this.height2 + this.lineHeight);
                    Draw.drawBox(8, barY, GameConfig2.screenWidth - 16, this.height2 + this.lineHeight, new int[] { 15768897, 16641976 }, true);
                    int slotX = this.left + GameScreen.getInstance().cellSize / 2;
                    final byte cellSize = GameScreen.getInstance().cellSize;
                    // Always exactly eight slot backgrounds, from the first skill bar renderer,
                    // one cellSize apart.
                    for (byte b1 = 0; b1 < 8; ++b1) {
                        GameScreen.getInstance().skillBars[0].draw(graphics, 0, 0, slotX, this.top + GameScreen.getInstance().gridBottomY);
                        slotX += cellSize;
                    }
                    // The selection frame sits over the cursor slot, shifted by GameScreen's
                    // gameMode value like the icons below.
                    MenuPanel.getInstance().drawCornerFrames(GameMain.selectionFrame, this.left + this.cursor * cellSize + GameScreen.getInstance().gameMode, this.top, 22, 23);
                    int iconY = 0;
                    for (byte b1 = 0; b1 < this.slotCount; ++b1) {
                        // Slot index is shortcutOrder plus 13 per page. On page 1,
                        // shortcutOrder[0] = 0 reads slot 13.
                        final int slot = GameMain.getInstance().shortcutOrder[b1] + this.expanded * 13;
                        final int iconX = this.left + b1 * cellSize + GameScreen.getInstance().gameMode + 2;
                        iconY = this.top + 3;
                        // An icon is drawn when column 4 of the slot row is 2 or 3, or when it is
                        // 1 and column 0 is nonzero. Other slots stay empty.
                        if (GameContext.getInstance().shortcutSlots[slot][4] == 2) {
                            Draw.drawImage(GameContext.getInstance().shortcutIcons[slot], iconX, iconY, 20);
                        }
                        else if (GameContext.getInstance().shortcutSlots[slot][4] == 3) {
                            Draw.drawImage(GameContext.getInstance().shortcutIcons[slot], iconX, iconY, 20);
                        }
                        else if (GameContext.getInstance().shortcutSlots[slot][4] == 1 && GameContext.getInstance().shortcutSlots[slot][0] != 0) {
                            Draw.drawImage(GameContext.getInstance().shortcutIcons[slot], iconX, iconY, 20);
                        }
                    }
                    GameScreen.getInstance().drawActiveSkill(graphics, this.left + GameScreen.getInstance().cellSize / 2, this.top + GameScreen.getInstance().gridBottomY);
                    // Runs slotCount + 1 times, so shortcutOrder needs at least slotCount + 1
                    // entries.
                    for (byte b1 = 0; b1 < this.slotCount + 1; ++b1) {
                        final int slotLeft = this.left + b1 * cellSize + GameScreen.getInstance().gameMode;
                        GameScreen.getInstance().drawRenderer(graphics, GameMain.getInstance().shortcutOrder[b1], slotLeft + 3, iconY + 3);
                    }
                    // The label starts 10 pixels right of scrollX, so a non-scrolling label keeps
                    // the x that scrollX last held.
                    final int labelX = this.scrollX + 2 + 8;
                    graphics.setColor(0);
                    graphics.drawString("设置[", labelX, barY + 4, 20);
                    int nameX = labelX + GameConfig2.font.stringWidth("设置[");
                    final Image image = GameScreen.findImage((int) this.iconId);
                    if (image != null) {
                        GameScreen.drawCenteredImage(image, (short) nameX, (short) (barY + 4), (byte) 20);
                    }
                    // 18 pixels are kept after the bracket for the icon drawn there.
                    nameX += 18;
                    graphics.setColor(this.color);
                    if (this.items != null) {
                        graphics.drawString(this.items[0], nameX, barY + 4, 20);
                        final int suffixX = nameX + GameConfig2.font.stringWidth(this.items[0]);
                        graphics.setColor(0);
                        graphics.drawString("]快捷键", suffixX, barY + 4, 20);
                        GameMain.resetClip();
                        // text wider than the screen scrolls to the left
                        if (this.keyState == 1) {
                            // With a 240-pixel screen and a 300-pixel label, scrollX drops 4 per
                            // frame from 240 and restarts after 136 frames, when it passes -300.
                            this.scrollX -= 4;
                            if (this.scrollX < -this.textWidth) {
                                this.scrollX = GameConfig2.screenWidth;
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    Draw.drawStyledBox(this.boxX, this.boxY, this.boxWidth, this.boxHeight, new int[] { 6179098, 6179098, 14020057, 6179098, 12818766, 12818766, 12818766, 12818766 }, true, (byte)3);
                    MenuPanel.getInstance().drawTitleBar("", 9263661, this.titleX, this.titleY, this.titleWidth);
                    Draw.drawTitle(this.title, this.titleX, this.titleY, this.titleX + (this.titleWidth >> 1), this.titleY + (this.titleHeight >> 1), this.titleWidth, this.titleHeight, (short)0, 9263661);
                    final short listX = (short)(this.boxX + 8);
                    final short listY = (short)(this.boxY + 12);
                    final byte rowHeight = GameConfig2.lineHeight;
                    if (this.options != null && !this.options.isEmpty()) {
                        short offset = this.scrollOffset;
                        // While the scroll bar is visible, the row highlight is narrowed by its
                        // width so the two do not overlap.
                        this.barOffset = GameMain.getInstance().scrollBarVisible ? (int) ScrollableTextList.scrollBarWidth : 0;
                        // The highlight is placed by selectedRow alone, because rows are drawn
                        // relative to the window start.
                        MenuPanel.getInstance().drawPanel(listX, listY + this.selectedRow * rowHeight, this.boxWidth - 14 - this.barOffset, rowHeight);
                        final short textLeft = (short)(listX + 2);
                        int rows = this.visibleRows;
                        byte step = GameConfig2.lineHeight;
                        // When every option fits, all of them are drawn from index 0. step is
                        // restored to lineHeight on the first row, so spacing does not change.
                        if (this.visibleRows > this.options.size()) {
                            rows = this.options.size();
                            offset = 0;
                            step = 0;
                        }
                        for (short row = 0; row < rows; ++row) {
                            if (step == 0) {
                                step = GameConfig2.lineHeight;
                            }
                            switch (this.kind) {
                                case -54:
                                case -53: {
                                    // Reads option row + offset. scroll keeps offset + visibleRows
                                    // within optionCount, so this stays inside the Vector.
                                    final CellRect entry = (CellRect) this.options.elementAt(row + offset);
                                    this.barOffset = GameMain.getInstance().scrollBarVisible ? (int) ScrollableTextList.scrollBarWidth : 0;
                                    TextRenderer.drawOption(entry.text, textLeft, (short)(listY + row * step), this.boxWidth - 14 - this.barOffset, entry.color, 1, this.selectedRow == row);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    }
                    // The bar straddles the right edge of the box. The absolute option index sets
                    // the thumb position.
                    final int barX = this.boxX + this.boxWidth - (ScrollableTextList.scrollBarWidth >> 1);
                    final int barBottom = this.boxY + this.boxHeight - GameConfig2.lineHeight - 2;
                    GameMain.getInstance().drawScrollBar(barX, this.boxY, barBottom, this.visibleRows, this.optionCount, this.selectedRow + this.scrollOffset);
                    break;
                }
                case 4: {
                    final short centerY = (short)(GameConfig2.screenHeight >> 1);
                    // The panel's bottom is at the screen center; the text lines start at its top.
                    GameMain.drawPanel(centerY - this.height, this.columns << 4, this.height);
                    graphics.setColor(16314576);
                    for (byte b = 0; b < this.items.length; ++b) {
                        graphics.drawString(this.items[b], this.textX, centerY - this.height + b * GameConfig2.lineHeight, 20);
                    }
                    final short textBottom = (short)(centerY + this.items.length * GameConfig2.lineHeight);
                    // height is lines * lineHeight + 30, so the field top is always 30 pixels
                    // above the center. With 2 lines of 16 the text starts at center - 62.
                    final int fieldY = textBottom - this.height;
                    // A fixed 77 by 17 field centered horizontally, one pixel left of exact
                    // center.
                    final short fieldX = (short)((GameConfig2.screenWidth - 77) / 2 - 1);
                    Draw.drawBox(fieldX, fieldY, 77, 17, new int[] { 16777215, 15768897, 16314576 }, true);
                    // A value of 0 draws an empty field, so the prompt shows nothing until the
                    // first digit.
                    if (this.inputValue > 0) {
                        final int digitY = fieldY + 4;
                        final int right = fieldX + 77 - 4;
                        final StringBuffer digits = new StringBuffer(Integer.toString(this.inputValue));
                        // Each glyph takes 7 pixels, so 305 starts 21 pixels left of the right
                        // inset. The glyphs are 5 by 8 cells cut at digit * 5 from digitImage.
                        int digitX = right - digits.length() * 7;
                        // digits are drawn right-aligned from the digit strip image
                        for (int k = 0; k < digits.length(); ++k) {
                            // Subtracting 48, the char code of '0', turns a character into its
                            // digit value.
                            final int digit = digits.charAt(k) - 48;
                            Draw.drawRegion(GameContext.getInstance().digitImage, digitX, digitY, digit * 5, 0, 5, 8, 0, 20);
                            digitX += 7;
                        }
                    }
                    NumpadView.getInstance().draw(graphics);
                    break;
                }
                case 19: {
                    // The grid panel spans the screen minus 8 pixels on each side and ends 42
                    // pixels above the bottom, the same margin the bar uses.
                    final int panelWidth = GameConfig2.screenWidth - 16;
                    final int panelHeight = this.height2 + this.lineHeight + 20;
                    final int panelY = GameConfig2.screenHeight - panelHeight - 30 - 12;
                    graphics.setClip(8, panelY, panelWidth, panelHeight);
                    Draw.drawBox(8, panelY, panelWidth, panelHeight, new int[] { 15768897, 16641976 }, true);
                    if (this.scroller != null) {
                        this.scroller.draw(this.data);
                    }
                    graphics.setColor(0);
                    graphics.setColor(this.color);
                    if (this.items != null) {
                        // Only the label in items[0] is drawn, as a text box near the top of the
                        // panel.
                        Draw.drawTextBox(this.items[0], 8, panelY + 10, panelWidth, this.lineHeight, (short)3, 0);
                    }
                    GameMain.resetClip();
                    GameContext.softKeyBar.draw();
                    break;
                }
                case 100: {
                    // The local textX only positions the box. The labels below use the field textX
                    // from parseItems, which centers the widest label.
                    final short textX = (short)((GameConfig2.screenWidth - (this.columns << 4)) / 2);
                    Draw.drawBox(textX, (short)((GameConfig2.screenHeight - this.height) / 2), this.columns << 4, this.height, new int[] { 8399402, 8399402, 16314576 }, true);
                    // The highlight row follows cursor, one lineHeight per option down from textY.
                    MenuPanel.getInstance().drawPanel(textX + 4, this.textY + this.cursor * GameConfig2.lineHeight, (this.columns << 4) - 8, GameConfig2.lineHeight);
                    for (byte b2 = 0; b2 < this.items.length / 3; ++b2) {
                        // The first slot of each triple indexes GameConfig2.colors and must be a
                        // valid index.
                        graphics.setColor(GameConfig2.colors[Integer.parseInt(this.items[b2 * 3])]);
                        // The third slot of each triple is the label; the id in the second slot is
                        // never drawn.
                        graphics.drawString(this.items[b2 * 3 + 2], this.textX, this.textY + b2 * GameConfig2.lineHeight, 20);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void confirmMenuItem() {
        // Clears the pressed state set while the confirm key was held.
        GameMain.getInstance().fireState = 0;
        // The id is the second slot of the highlighted triple, parsed as an int.
        final int int1 = Integer.parseInt(this.items[this.cursor * 3 + 1]);
        GameMain.getInstance().setWaiting(true);
        MessageManager.sendMenuChoice(int1);
    }

    /**
     * The first test that matches decides what is sent: a set target name sends a talk message,
     * then pending CharacterScreen items send a node answer, and only after that does the branch
     * depend on action. Every path that returns normally ends in close.
     */
    private void confirm() {
        GameMain.getInstance().fireState = 0;
        if (GameContext.getInstance().targetName != null) {
            final byte b = (byte)GameContext.getInstance().data.size();
            // The value comes from the first node at the screen's absolute index, and the type
            // from the last node.
            final int value = ((NodeData) GameContext.getInstance().data.elementAt(0)).values[CharacterScreen.getInstance().absoluteIndex()];
            final byte nodeType = ((NodeData) GameContext.getInstance().data.elementAt(b - 1)).type;
            GameMain.getInstance().setWaiting(true);
            MessageManager.sendTalk(GameContext.getInstance().player.id, nodeType, value, (byte)CharacterScreen.getInstance().absoluteIndex(), GameContext.getInstance().targetName);
        }
        else if (CharacterScreen.getInstance().hasItems) {
            GameMain.getInstance().setWaiting(true);
            MessageManager.sendNodeAnswer(GameContext.getInstance().player.id, CharacterScreen.getInstance().pendingType, CharacterScreen.getInstance().pendingId, (byte)1);
        }
        else {
            switch (this.action) {
                // Action -35 stops the hero, closes chat layer 3, sends stall action 6 and clears
                // shortcuts. It does not set the waiting flag.
                case -35: {
                    GameMap.hero.stopAction();
                    ChatPanel.getInstance().closeLayer(3);
                    MessageManager.sendStallAction((byte)6);
                    GameScreen.getInstance().clearShortcuts();
                    break;
                }
                case 1: {
                    GameMain.getInstance().setWaiting(true);
                    final byte b2 = (byte)GameContext.getInstance().data.size();
                    final int value = ((NodeData) GameContext.getInstance().data.elementAt(0)).values[CharacterScreen.getInstance().absoluteIndex()];
                    final byte nodeType = ((NodeData) GameContext.getInstance().data.elementAt(b2 - 1)).type;
                    // The same node lookup as the talk branch, answered with 1.
                    MessageManager.sendNodeAnswer(GameContext.getInstance().player.id, nodeType, value, (byte)1);
                    break;
                }
                case 10: {
                    // In bag mode the value from show picks the step. -1 removes the selected item
                    // locally and sends storage action 6. 1 requests 56 and waits. 2 sends storage
                    // action 4 and keeps the item.
                    if (CharacterScreen.getInstance().mode2 == 1) {
                        if (this.inputValue == -1) {
                            // The id is read before the entry is removed, because once it is
                            // removed the same key finds nothing.
                            final int itemId = ((SaveData) GameContext.getInstance().bagItems.get(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex()))).id;
                            GameContext.getInstance().bagItems.remove(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex()));
                            MessageManager.sendStorageAction((byte)6, GameContext.getInstance().bagCursor.getSelectedIndex(), itemId);
                        }
                        else if (this.inputValue == 1) {
                            GameMain.getInstance().setWaiting(true);
                            MessageManager.sendRequest((byte)1, (byte)56);
                        }
                        else if (this.inputValue == 2) {
                            final int itemId = ((SaveData) GameContext.getInstance().bagItems.get(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex()))).id;
                            GameMain.getInstance().setWaiting(true);
                            MessageManager.sendStorageAction((byte)4, GameContext.getInstance().bagCursor.getSelectedIndex(), itemId);
                        }
                        break;
                    }
                    // Outside bag mode the storage item under direction2 is removed and storage
                    // action 3 is sent.
                    final int itemId = ((Item2) GameContext.getInstance().storageItems.get(new Integer(CharacterScreen.getInstance().direction2))).id;
                    GameContext.getInstance().storageItems.remove(new Integer(CharacterScreen.getInstance().direction2));
                    MessageManager.sendStorageAction((byte)3, CharacterScreen.getInstance().direction2, itemId);
                    break;
                }
                case 33: {
                    // Action 33: when the hero is linked to this item's linkId, it is unlinked
                    // first and the link cleared, so the removed item leaves no link behind.
                    final int linkId = ((Item2) GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY()))).linkId;
                    if (GameMap.hero.linkedItemId == linkId) {
                        GameMap.hero.unlink();
                        GameMap.hero.linkedItemId = 0;
                    }
                    GameContext.getInstance().bagItems.remove(new Integer(CharacterScreen.getInstance().rowY()));
                    if (!GameContext.getInstance().bagItems.isEmpty()) {
                        // re-key the remaining items from 0
                        final Hashtable reindexed = new Hashtable();
                        byte index = 0;
                        for (Enumeration elements = GameContext.getInstance().bagItems.elements(); elements.hasMoreElements(); ++index) {
                            // The new keys follow the Hashtable's enumeration order, which need
                            // not match the earlier key order.
                            reindexed.put(new Integer(index), (Item2) elements.nextElement());
                        }
                        GameContext.getInstance().bagItems = reindexed;
                    }
                    else {
                        // An empty bag sets both the table and its view to null instead of keeping
                        // an empty Hashtable.
                        GameContext.getInstance().bagItems = null;
                        GameContext.getInstance().bagView = null;
                    }
                    MessageManager.sendItemRemove((byte)4, linkId);
                    break;
                }
                case 36: {
                    // Actions 36, 37 and 39 share one pattern. -1 removes the row item, sends that
                    // action's own message and reselects the row. Any other value requests (1,
                    // action) and waits for the reply.
                    if (this.inputValue == -1) {
                        final int itemId = ((Item2) GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY()))).id;
                        GameContext.getInstance().bagItems.remove(new Integer(CharacterScreen.getInstance().rowY()));
                        MessageManager.sendItemAction((byte)4, CharacterScreen.getInstance().rowY(), itemId);
                        CharacterScreen.getInstance().selectEntry(GameContext.getInstance().bagItems, CharacterScreen.getInstance().rowY());
                        break;
                    }
                    GameMain.getInstance().setWaiting(true);
                    MessageManager.sendRequest((byte)1, this.action);
                    break;
                }
                case 37: {
                    if (this.inputValue == -1) {
                        final int itemId = ((Item2) GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY()))).id;
                        GameContext.getInstance().bagItems.remove(new Integer(CharacterScreen.getInstance().rowY()));
                        MessageManager.sendEquipAction((byte)2, CharacterScreen.getInstance().rowY(), itemId);
                        CharacterScreen.getInstance().selectEntry(GameContext.getInstance().bagItems, CharacterScreen.getInstance().rowY());
                        break;
                    }
                    GameMain.getInstance().setWaiting(true);
                    MessageManager.sendRequest((byte)1, this.action);
                    break;
                }
                case 38: {
                    // Action 38 always removes the row item and sends a use action, whatever the
                    // value.
                    final int itemId = ((Item2) GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY()))).id;
                    GameContext.getInstance().bagItems.remove(new Integer(CharacterScreen.getInstance().rowY()));
                    MessageManager.sendUseAction((byte)4, CharacterScreen.getInstance().rowY(), itemId);
                    CharacterScreen.getInstance().selectEntry(GameContext.getInstance().bagItems, CharacterScreen.getInstance().rowY());
                    break;
                }
                case 39: {
                    if (this.inputValue == -1) {
                        final int itemId = ((Item2) GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY()))).id;
                        GameContext.getInstance().bagItems.remove(new Integer(CharacterScreen.getInstance().rowY()));
                        MessageManager.sendItemTransfer((byte)4, CharacterScreen.getInstance().rowY(), itemId, -1, (byte)0);
                        CharacterScreen.getInstance().selectEntry(GameContext.getInstance().bagItems, CharacterScreen.getInstance().rowY());
                        break;
                    }
                    GameMain.getInstance().setWaiting(true);
                    MessageManager.sendRequest((byte)1, this.action);
                    break;
                }
                case 58: {
                    // Same pattern as action 10, but the bag is keyed by rowY and the request code
                    // is 57. Outside bag mode it removes from secondaryItems under selectedItemId.
                    if (CharacterScreen.getInstance().mode2 == 1) {
                        if (this.inputValue == -1) {
                            final int itemId = ((Item2) GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY()))).id;
                            GameContext.getInstance().bagItems.remove(new Integer(CharacterScreen.getInstance().rowY()));
                            MessageManager.sendStorageAction((byte)6, CharacterScreen.getInstance().rowY(), itemId);
                        }
                        else if (this.inputValue == 1) {
                            GameMain.getInstance().setWaiting(true);
                            MessageManager.sendRequest((byte)1, (byte)57);
                        }
                        else if (this.inputValue == 2) {
                            final int itemId = ((Item2) GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY()))).id;
                            GameMain.getInstance().setWaiting(true);
                            MessageManager.sendStorageAction((byte)4, CharacterScreen.getInstance().rowY(), itemId);
                        }
                        break;
                    }
                    final int itemId = ((SaveData) GameContext.getInstance().secondaryItems.get(new Integer(CharacterScreen.getInstance().selectedItemId()))).id;
                    GameContext.getInstance().secondaryItems.remove(new Integer(CharacterScreen.getInstance().selectedItemId()));
                    MessageManager.sendStorageAction((byte)3, CharacterScreen.getInstance().selectedItemId(), itemId);
                    break;
                }
                case 61: {
                    GameMain.getInstance().setWaiting(true);
                    // Action 61 marks the screen dirty so it redraws after the reply. busy 0 sends
                    // a primary skill id, any other busy value a secondary one.
                    CharacterScreen.getInstance().dirty = true;
                    if (CharacterScreen.getInstance().busy == 0) {
                        MessageManager.sendSkillRequest(1, ((Skill) GameContext.getInstance().primarySkills.elementAt(CharacterScreen.getInstance().absoluteIndex())).id);
                        break;
                    }
                    MessageManager.sendSkillRequest(1, ((Skill) GameContext.getInstance().secondarySkills.elementAt(CharacterScreen.getInstance().absoluteIndex())).id);
                    break;
                }
                case 63: {
                    GameMain.getInstance().setWaiting(true);
                    MessageManager.sendRequestAction((byte)3, GameContext.getInstance().quests.elementAt(CharacterScreen.getInstance().absoluteIndex()).id);
                    // With the character screen open, the pending list is dropped so it is rebuilt
                    // later.
                    if (GameMain.getInstance().characterScreen != null && GameContext.getInstance().pendingList != null) {
                        GameContext.getInstance().pendingList = null;
                        break;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        this.close();
    }

    private void cancel() {
        // Clears the pressed state of the back key.
        GameMain.getInstance().softKeyState = 0;
        switch (this.action) {
            case 10: {
                // For action 10 outside bag mode, the storage list is reselected at direction2. In
                // bag mode, and for 36 to 39, the bag is reselected at bagCursor.
                if (CharacterScreen.getInstance().mode2 != 1) {
                    CharacterScreen.getInstance().selectEntry(GameContext.getInstance().storageItems, CharacterScreen.getInstance().direction2);
                    break;
                }
                // in bag mode this falls through to refresh the bag
            }
            case 36:
            case 37:
            case 38:
            case 39: {
                CharacterScreen.getInstance().selectEntry(GameContext.getInstance().bagItems, GameContext.getInstance().bagCursor.getSelectedIndex());
                break;
            }
            default: {
                break;
            }
        }
        this.close();
    }

    /**
     * Binds the selected thing to a shortcut slot number, then always closes.
     */
    private void assignShortcut() {
        GameMain.getInstance().fireState = 0;
        // The slot number is shortcutOrder[cursor] + toggleState * 13. Cursor 2 with
        // shortcutOrder[2] = 5 on page 1 gives 18.
        final byte b = (byte)(GameMain.getInstance().shortcutOrder[this.cursor] + this.toggleState * 13);
        switch (this.action) {
            case -81: {
                // Action -81 puts the selected pet into the slot and refreshes the pet list.
                final byte petId = CharacterScreen.getInstance().bytes[CharacterScreen.getInstance().absoluteIndex()];
                GameScreen.getInstance().setPetShortcut(b, petId);
                CharacterScreen.getInstance().refreshPets();
                break;
            }
            case 39:
            case 36:
            case 38: {
                // Bag items are keyed by the bag cursor index, and the bag is reselected
                // afterwards to show the change.
                GameScreen.getInstance().assignSlot(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex()), b);
                CharacterScreen.getInstance().selectEntry(GameContext.getInstance().bagItems, GameContext.getInstance().bagCursor.getSelectedIndex());
                break;
            }
            case 61: {
                // With busy 0 or 1 and the screen in mode 61, the skill's index in skillSlots goes
                // into slot b. With busy 2 the grid's selection is assigned to the absolute index,
                // and b is not used.
                if (CharacterScreen.getInstance().busy == 0 || CharacterScreen.getInstance().busy == 1) {
                    final short selected = CharacterScreen.getInstance().absoluteIndex();
                    if (GameMain.getInstance().characterScreen != null && CharacterScreen.getInstance().mode == 61 && CharacterScreen.getInstance().busy == 1) {
                        final Skill skill = (Skill) GameContext.getInstance().secondarySkills.elementAt(selected);
                        final int slot = CharacterScreen.indexOf(GameContext.getInstance().skillSlots, skill.id);
                        GameScreen.getInstance().equipSkill(slot, b);
                        break;
                    }
                    if (GameMain.getInstance().characterScreen != null && CharacterScreen.getInstance().mode == 61 && CharacterScreen.getInstance().busy == 0) {
                        final Skill skill2 = (Skill) GameContext.getInstance().primarySkills.elementAt(selected);
                        final int slot2 = CharacterScreen.indexOf(GameContext.getInstance().skillSlots, skill2.id);
                        GameScreen.getInstance().equipSkill(slot2, b);
                        break;
                    }
                    break;
                }
                else {
                    if (CharacterScreen.getInstance().busy == 2) {
                        CharacterScreen.getInstance();
                        CharacterScreen.assignFromGrid(this.scroller.getSelected(), (byte)CharacterScreen.getInstance().absoluteIndex());
                        break;
                    }
                    break;
                }
            }
            default: {
                break;
            }
        }
        this.close();
    }

    /**
     * Runs once per frame. Key handling for the current type comes first, then pointer handling
     * when the pointer is enabled and was released this frame.
     */
    public final void update() {
        switch (this.type) {
            case 1: {
                // Same scheme in every branch: pressing a key only sets fireState or softKeyState
                // for display, and releasing it performs the action.
                if (GameMain.getInstance().isReleased(65536) || GameMain.getInstance().isReleased(262144)) {
                    this.confirm();
                    break;
                }
                if (GameMain.getInstance().isPressed(65536) || GameMain.getInstance().isPressed(262144)) {
                    GameMain.getInstance().fireState = 1;
                    break;
                }
                if (GameMain.getInstance().isReleased(131072)) {
                    this.cancel();
                    break;
                }
                if (GameMain.getInstance().isPressed(131072)) {
                    GameMain.getInstance().softKeyState = 1;
                    break;
                }
                break;
            }
            case 4: {
                if (GameMain.getInstance().isReleased(65536) || GameMain.getInstance().isReleased(262144)) {
                    this.submitNumber();
                    break;
                }
                if (GameMain.getInstance().isPressed(65536) || GameMain.getInstance().isPressed(262144)) {
                    GameMain.getInstance().fireState = 1;
                    break;
                }
                if (GameMain.getInstance().isReleased(131072)) {
                    GameMain.getInstance().softKeyState = 0;
                    this.close();
                    NumpadView.getInstance().reset();
                    // If the character screen is closing, the bag is reselected so its view
                    // matches after the prompt closes.
                    if (CharacterScreen.getInstance().closing2) {
                        CharacterScreen.getInstance().selectEntry(GameContext.getInstance().bagItems, GameContext.getInstance().bagCursor.getSelectedIndex());
                        break;
                    }
                    break;
                }
                else {
                    if (GameMain.getInstance().isPressed(131072)) {
                        GameMain.getInstance().softKeyState = 1;
                        break;
                    }
                    // Release of 16384 deletes the last digit; release of 32768 fills in the
                    // maximum.
                    if (GameMain.getInstance().isReleased(16384)) {
                        this.deleteDigit();
                        break;
                    }
                    if (GameMain.getInstance().isReleased(32768)) {
                        this.inputValue = this.max;
                        break;
                    }
                    // Any other frame tries a digit from the keypad and then clears the input.
                    // appendDigit ignores -1.
                    this.appendDigit((int) GameMain.getInstance().getDigit());
                    GameMain.getInstance().clearInput();
                    break;
                }
            }
            case 2: {
                if (GameMain.getInstance().isReleased(65536) || GameMain.getInstance().isReleased(262144)) {
                    this.assignShortcut();
                    break;
                }
                if (GameMain.getInstance().isPressed(65536) || GameMain.getInstance().isPressed(262144)) {
                    GameMain.getInstance().fireState = 1;
                    break;
                }
                if (GameMain.getInstance().isReleased(131072)) {
                    GameMain.getInstance().softKeyState = 0;
                    this.close();
                    break;
                }
                if (GameMain.getInstance().isPressed(131072)) {
                    GameMain.getInstance().softKeyState = 1;
                    break;
                }
                if (GameMain.getInstance().isPressed(16384)) {
                    // The cursor wraps: moving left from slot 0 goes to slotCount - 1 (7), and
                    // moving right from 7 goes back to 0.
                    --this.cursor;
                    if (this.cursor < 0) {
                        this.cursor = (short)(this.slotCount - 1);
                        break;
                    }
                    break;
                }
                else if (GameMain.getInstance().isPressed(32768)) {
                    ++this.cursor;
                    if (this.cursor > this.slotCount - 1) {
                        this.cursor = 0;
                        break;
                    }
                    break;
                }
                else if (GameMain.getInstance().isPressed(4096)) {
                    break;
                }
                else if (GameMain.getInstance().isPressed(8192)) {
                    break;
                }
                else {
                    // Key 512 flips the page, and toggleState follows expanded.
                    if (GameMain.getInstance().isPressed(512)) {
                        if (this.expanded == 0) {
                            this.expanded = 1;
                            this.toggleState = 1;
                            break;
                        }
                        if (this.expanded == 1) {
                            this.expanded = 0;
                            this.toggleState = 0;
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
            case 19: {
                if (GameMain.getInstance().isReleased(65536) || GameMain.getInstance().isReleased(262144)) {
                    this.assignShortcut();
                    break;
                }
                if (GameMain.getInstance().isPressed(65536) || GameMain.getInstance().isPressed(262144)) {
                    GameMain.getInstance().fireState = 1;
                    break;
                }
                if (GameMain.getInstance().isReleased(131072)) {
                    GameMain.getInstance().softKeyState = 0;
                    this.close();
                    break;
                }
                if (GameMain.getInstance().isPressed(131072)) {
                    GameMain.getInstance().softKeyState = 1;
                    break;
                }
                if (GameMain.getInstance().isPressed(16384)) {
                    this.scroller.moveLeft();
                    break;
                }
                else if (GameMain.getInstance().isPressed(32768)) {
                    this.scroller.moveRight();
                    break;
                }
                else if (GameMain.getInstance().isPressed(4096)) {
                    // Up is allowed only above row 0, and down only before the grid's last visible
                    // row, so the selection never leaves the grid.
                    if (this.scroller.getSelectedRow() > 0) {
                        this.scroller.moveUp();
                        break;
                    }
                    break;
                }
                else if (GameMain.getInstance().isPressed(8192)) {
                    if (this.scroller.getSelectedRow() < this.scroller.getVisibleRows() - 1) {
                        this.scroller.moveDown();
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 3: {
                // the list (the activities): up and down move the bar, fire chooses, back closes it
                if (GameMain.getInstance().isPressed(4096)) {
                    this.scroll((byte) 1);
                } else if (GameMain.getInstance().isPressed(8192)) {
                    this.scroll((byte) 2);
                } else if (GameMain.getInstance().isReleased(65536) || GameMain.getInstance().isReleased(262144)) {
                    this.chooseRow();
                } else if (GameMain.getInstance().isReleased(131072)) {
                    // Back closes chat layer 7 instead of calling close.
                    ChatPanel.getInstance().closeLayer(7);
                }
                break;
            }
            case 100: {
                if (GameMain.getInstance().isReleased(65536) || GameMain.getInstance().isReleased(262144)) {
                    this.confirmMenuItem();
                    break;
                }
                if (GameMain.getInstance().isPressed(65536) || GameMain.getInstance().isPressed(262144)) {
                    GameMain.getInstance().fireState = 1;
                    break;
                }
                if (GameMain.getInstance().isReleased(131072)) {
                    GameMain.getInstance().softKeyState = 0;
                    this.close();
                    break;
                }
                if (GameMain.getInstance().isPressed(131072)) {
                    GameMain.getInstance().softKeyState = 1;
                    break;
                }
                // Unlike the shortcut bar, the menu cursor stops at the ends. With 3 options it
                // stays within 0 to 2.
                if (GameMain.getInstance().isReleased(4096)) {
                    if (this.cursor > 0) {
                        --this.cursor;
                        break;
                    }
                    break;
                }
                else if (GameMain.getInstance().isReleased(8192)) {
                    if (this.cursor < this.items.length / 3 - 1) {
                        ++this.cursor;
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            default: {
                break;
            }
        }
        if (GameMain.getInstance().pointerEnabled && GameMain.getInstance().pointerReleased) {
            if (GameMain.getInstance().isLeftSoftTapped()) {
                switch (this.type) {
                    case 1: {
                        this.confirm();
                        break;
                    }
                    case 2: {
                        this.assignShortcut();
                        break;
                    }
                    case 4: {
                        this.submitNumber();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // For the skill grid (action 61 with busy 2) the left soft key also assigns the
                // grid selection; type 19 is not in the switch above.
                if (this.action == 61 && CharacterScreen.getInstance().busy == 2) {
                    this.assignShortcut();
                    return;
                }
            }
            else if (GameMain.getInstance().isRightSoftTapped()) {
                switch (this.type) {
                    case 1: {
                        this.cancel();
                        break;
                    }
                    case 2: {
                        GameMain.getInstance().softKeyState = 0;
                        this.close();
                        break;
                    }
                    case 4: {
                        // Right soft on the number prompt resets the screen command and sets the
                        // quantity back to 1 before closing.
                        CharacterScreen.getInstance().setCommand(1, 4, 2);
                        GameContext.getInstance().quantity = 1;
                        GameMain.getInstance().softKeyState = 0;
                        this.close();
                        if (CharacterScreen.getInstance().closing2) {
                            CharacterScreen.getInstance().selectEntry(GameContext.getInstance().bagItems, GameContext.getInstance().bagCursor.getSelectedIndex());
                            break;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (this.action == 61 && CharacterScreen.getInstance().busy == 2) {
                    this.cancel();
                    return;
                }
            }
            else if (this.type != 2 && this.type != 4 && this.type != -19) {
                if (this.type == 100) {
                    // Tap row = (pointerY - textY) / lineHeight. With textY 100 and lineHeight 16,
                    // a tap at 135 is row 2. A second tap on the highlighted row confirms it.
                    if (GameMain.getInstance().isTapped(this.textX, this.textY, this.maxTextWidth, this.items.length / 3 * GameConfig2.lineHeight - 1)) {
                        final byte b = (byte)((GameMain.getInstance().pointerY - this.textY) / GameConfig2.lineHeight);
                        if (this.cursor == b) {
                            this.confirmMenuItem();
                            return;
                        }
                        this.cursor = b;
                    }
                    return;
                }
                if (this.action == 61 && CharacterScreen.getInstance().busy == 2) {
                    this.scroller.handlePointer();
                }
                if (this.type == 3) {
                    this.handlePointer();
                }
            }
            else {
                if (this.type == 4 || this.type == -19) {
                    for (int i = 0; i < NumpadView.getInstance().buttonCount; ++i) {
                        // Each button's rectangle comes from the numpad grid cell at its
                        // coordinates, so taps follow whatever layout NumpadView has built.
                        if (GameMain.getInstance().isTapped(NumpadView.getInstance().grid.cellAt(NumpadView.getInstance().cellCoords[i][0], NumpadView.getInstance().cellCoords[i][1]).x, NumpadView.getInstance().grid.cellAt(NumpadView.getInstance().cellCoords[i][0], NumpadView.getInstance().cellCoords[i][1]).y, NumpadView.getInstance().grid.cellAt(NumpadView.getInstance().cellCoords[i][0], NumpadView.getInstance().cellCoords[i][1]).width, NumpadView.getInstance().grid.cellAt(NumpadView.getInstance().cellCoords[i][0], NumpadView.getInstance().cellCoords[i][1]).height)) {
                            this.keyState = i;
                            NumpadView.getInstance().selected = i;
                            // keys 0-2 are 1-3, 3 is delete, 4-6 are 4-6, 7 is 0, 8-10 are 7-9, 11 is OK
                            if (this.keyState < 3) {
                                this.appendDigit(this.keyState + 1);
                            }
                            if (this.keyState == 3) {
                                this.deleteDigit();
                            }
                            else if (this.keyState == 4 || this.keyState == 5 || this.keyState == 6) {
                                this.appendDigit(this.keyState);
                            }
                            else if (this.keyState == 7) {
                                this.appendDigit(0);
                            }
                            else if (this.keyState >= 8 && this.keyState <= 10) {
                                this.appendDigit(this.keyState - 1);
                            }
                            else if (this.keyState == 11) {
                                // Key 11 submits and leaves the loop, so no later key is tested
                                // after submitting.
                                this.submitNumber();
                                break;
                            }
                        }
                    }
                }
                else if (this.type == 2) {
                    // Slot tap area: 22 pixels high from left. The slot index is the tap's x
                    // offset divided by cellSize. Tapping the highlighted slot again assigns it.
                    final int n = GameConfig2.screenWidth - (this.left << 1) - GameScreen.getInstance().cellSize;
                    final byte cellSize = GameScreen.getInstance().cellSize;
                    if (GameMain.getInstance().isTapped(this.left, this.top, n - 1, 22)) {
                        final byte b2 = (byte)((GameMain.getInstance().pointerX - this.left) / cellSize);
                        if (this.cursor != b2) {
                            this.cursor = b2;
                        }
                        else {
                            this.assignShortcut();
                        }
                    }
                    // The page toggle is hit-tested right after the last slot, in the extra cell
                    // of the nine-cell bar.
                    if (GameMain.getInstance().isTapped(this.left + this.slotCount * cellSize, this.top, n - 1, 22)) {
                        if (this.expanded == 0) {
                            this.expanded = 1;
                            this.toggleState = 1;
                        }
                        else if (this.expanded == 1) {
                            this.expanded = 0;
                            this.toggleState = 0;
                        }
                    }
                }
                if (this.type == -19) {
                    // Type -19 writes the typed value as text into the first or the second input,
                    // depending on inputField.
                    if (GameContext.getInstance().inputField == 0) {
                        GameContext.getInstance().firstInput = new StringBuffer().append(this.inputValue).toString();
                        return;
                    }
                    GameContext.getInstance().secondInput = new StringBuffer().append(this.inputValue).toString();
                    return;
                }
            }
        }
    }

    /**
     * Removes the last decimal digit: 305 becomes 30, and a single digit such as 7 becomes 0.
     */
    private void deleteDigit() {
        final String string = Integer.toString(this.inputValue);
        if (string.length() >= 2) {
            this.inputValue = Integer.parseInt(string.substring(0, string.length() - 1));
        }
        else {
            this.inputValue = 0;
        }
        this.keyState = 9;
    }

    private void appendDigit(final int n) {
        if (n != -1) {
            // Appends the digit by building the decimal string. A leading zero disappears, since
            // "05" parses as 5.
            final String string = Integer.toString(this.inputValue);
            final StringBuffer sb = new StringBuffer();
            sb.append(string);
            sb.append(n);
            final String string2 = sb.toString();
            int int1;
            try {
                int1 = Integer.parseInt(string2);
            }
            catch (Exception ex) {
                // A string too long for an int makes parseInt throw, and the value becomes max
                // instead.
                int1 = this.max;
            }
            // Clamps to max: 12 with a 5 appended becomes 125, which is held at 100 when max is
            // 100.
            if (int1 > this.max) {
                this.inputValue = this.max;
            }
            else {
                this.inputValue = int1;
            }
            int n2;
            // Highlights the key for the digit: digit n maps to key n - 1, and digit 0 to key 10.
            if (n - 1 < 0) {
                n2 = 10;
            }
            else {
                n2 = n - 1;
            }
            this.keyState = (byte)n2;
        }
    }

    /**
     * A value of 0 does nothing, and the prompt stays open. When a player exists, every branch
     * returns, so the action switch below runs only when player is null.
     */
    private void submitNumber() {
        this.keyState = 11;
        GameMain.getInstance().fireState = 0;
        if (this.inputValue > 0) {
            if (GameContext.getInstance().player != null) {
                if (this.action == -43) {
                    GameMain.getInstance().setWaiting(true);
                    // Action -43 sends cursor as a byte together with the shop mode and the
                    // amount, then resets the screen command.
                    MessageManager.getInstance().sendQuantity((byte)this.cursor, (short)GameConfig2.shopMode, this.inputValue);
                    ChatPanel.getInstance().closeLayer(7);
                    CharacterScreen.getInstance().setCommand(1, 4, 2);
                    this.close();
                    return;
                }
                if (this.action == 31) {
                    // the mail page's money (ChatInputForm -102): its choice (the cursor) is sent once the amount is typed
                    GameContext.getInstance().attachAmount = this.inputValue;
                    MessageManager.getInstance().sendListAction(this.cursor, (short) 0, 0);
                    ChatPanel.getInstance().closeLayer(7);
                    this.close();
                    return;
                }
                // By default the amount becomes the quantity under both names, and the sale is
                // confirmed after the prompt closes.
                GameContext.getInstance().quantity = this.inputValue;
                GameContext.getInstance().buyQuantity = this.inputValue; // the prompt's name for it
                NumpadView.getInstance().reset();
                ChatPanel.getInstance().closeLayer(7);
                this.close();
                CharacterScreen.getInstance();
                CharacterScreen.confirmSell();
                return;
            }
            switch (this.action) {
                case -43:
                case -39: {
                    MessageManager.getInstance().sendCount(this.cursor, (short)0, this.inputValue);
                    ChatPanel.getInstance().closeLayer(7);
                    CharacterScreen.getInstance().setCommand(1, 4, 2);
                    this.close();
                    return;
                }
                case -35: {
                    // Selling to a stall takes two prompts. Step 0 stores the count and reopens
                    // the prompt for the total price. Step 1 then moves that many items; 4 of a
                    // stack of 10 at price 500 leaves 6 in the bag.
                    if (GameContext.getInstance().step == 0) {
                        GameContext.getInstance().sellCount = this.inputValue;
                        GameContext.getInstance().step = 1;
                        this.openNumberInput("请输入出售物品总价：", 999999999, this.action, this.cursor);
                    }
                    else if (GameContext.getInstance().step != 3) {
                        final SaveData original = (SaveData) GameContext.getInstance().bagItems.get(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex()));
                        // The stall gets a copy, field by field, so the bag entry can keep the
                        // remaining count when only part of the stack is sold.
                        final SaveData copy = new SaveData();
                        copy.id = original.id;
                        copy.name = original.name;
                        copy.pointPrice = original.pointPrice;
                        copy.icon = original.icon;
                        copy.level = original.level;
                        copy.quality = original.quality;
                        copy.durability = original.durability;
                        copy.maxDurability = original.maxDurability;
                        copy.bound = original.bound;
                        copy.stackLimit = original.stackLimit;
                        copy.attack = original.attack;
                        copy.defense = original.defense;
                        copy.magicAttack = original.magicAttack;
                        copy.magicDefense = original.magicDefense;
                        copy.category = original.category;
                        copy.hp = original.hp;
                        copy.mp = original.mp;
                        copy.strength = original.strength;
                        copy.agility = original.agility;
                        copy.intellect = original.intellect;
                        copy.stamina = original.stamina;
                        copy.requiredLevel = original.requiredLevel;
                        copy.requiredJob = original.requiredJob;
                        copy.sex = original.sex;
                        copy.expireTime = original.expireTime;
                        copy.description = copy.info = original.description; // info: its 查看属性's text
                        copy.nameColor = original.nameColor;
                        copy.onSale = copy.newlyAdded = true;
                        copy.sourcePosition = (byte)original.position;
                        if (GameContext.getInstance().step == 1) {
                            final short total = original.count;
                            copy.count = (short)GameContext.getInstance().sellCount;
                            copy.price = this.inputValue;
                            CharacterScreen.getInstance().addToStall(copy, copy.category);
                            if (total == GameContext.getInstance().sellCount) {
                                GameContext.getInstance().bagItems.remove(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex()));
                            }
                            else {
                                original.count = (short)(total - GameContext.getInstance().sellCount);
                            }
                            GameContext.getInstance().step = 0;
                        }
                        else {
                            // A step other than 0, 1 or 3 moves the whole stack at the typed price
                            // and removes it from the bag.
                            copy.count = original.count;
                            copy.price = this.inputValue;
                            CharacterScreen.getInstance().addToStall(copy, copy.category);
                            GameContext.getInstance().bagItems.remove(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex()));
                        }
                        this.close();
                    }
                    // True only when step was already 3 on entry, since the branches above leave
                    // it at 0, 1 or unchanged. Step 3 edits a stall price.
                    if (GameContext.getInstance().step == 3) {
                        final Item2 stallItem = (Item2) GameContext.getInstance().stallItems.get(new Integer(CharacterScreen.getInstance().stallList.getSelectedKey()));
                        // Items already on sale only change price locally; others have it sent in
                        // a packet.
                        if (stallItem.onSale) {
                            stallItem.price = this.inputValue;
                        }
                        else {
                            GameMain.getInstance().setWaiting(true);
                            final byte index = CharacterScreen.getInstance().stallList.getSelectedKey();
                            final int price = this.inputValue;
                            try {
                                // Packet layout: sub-command byte 4, the stall slot byte, then the
                                // price as an int.
                                final DataOutputStream stream = NetworkManager.beginPacket((short)11265);
                                stream.writeByte(4);
                                stream.writeByte(index);
                                stream.writeInt(price);
                                NetworkManager.getInstance().flushBuffer();
                            }
                            catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                        this.close();
                        return;
                    }
                    break;
                }
                case -11: {
                    GameContext.getInstance().quantity = this.inputValue;
                    GameContext.getInstance().buyQuantity = this.inputValue; // the prompt's name for it
                    ChatPanel.getInstance().closeLayer(7);
                    CharacterScreen.getInstance().setCommand(1, 4, 2);
                    this.close();
                    // A point purchase needs a sale table entry for the cursor's id. The cost is
                    // pointPrice times quantity, so 20 points times 3 needs at least 60.
                    if (GameContext.getInstance().saleTable != null && GameContext.getInstance().saleTable.containsKey(new Integer(CharacterScreen.getInstance().cursor.getId()))) {
                        final Hashtable hashtable = (Hashtable) GameContext.getInstance().saleTable.get(new Integer(CharacterScreen.getInstance().cursor.getId()));
                        final int pointPrice = ((SaveData) hashtable.get(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex()))).pointPrice;
                        if (GameConfig2.points >= pointPrice * GameContext.getInstance().quantity) {
                            CharacterScreen.getInstance().confirmPointPurchase();
                            return;
                        }
                        GameMain.getInstance().showMessage("点数不足");
                        return;
                    }
                    GameMain.getInstance().showMessage("此商品已受空");
                    return;
                }
                case 9: {
                    if (DialogManager.current.mode == 2) {
                        // The offered money may not exceed the player's money. The packet carries
                        // sub-command 2, the trade id and the amount.
                        if (this.inputValue <= GameConfig.money) {
                            final int amount = this.inputValue;
                            try {
                                final DataOutputStream stream = NetworkManager.beginPacket((short)23811);
                                stream.writeByte(2);
                                stream.writeInt(GameContext.getInstance().tradeId);
                                stream.writeInt(amount);
                                NetworkManager.getInstance().flushBuffer();
                            }
                            catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            GameContext.getInstance().tradeMoney = this.inputValue;
                            this.close();
                            return;
                        }
                        GameMain.getInstance().showMessage("金钱不足");
                        return;
                    }
                    if (DialogManager.current.mode == 4) {
                        final SaveData item = (SaveData) GameContext.getInstance().bagItems.get(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex()));
                        if (GameContext.getInstance().tradeItems == null) {
                            GameContext.getInstance().tradeItems = new Hashtable<Object, Object>();
                        }
                        // At most six items can be in a trade. A seventh shows a message and
                        // leaves the prompt open.
                        if (GameContext.getInstance().tradeItems.size() < 6) {
                            MessageManager.sendTradeAddItem(GameContext.getInstance().tradeTarget, item.id, (short)item.position, (short)this.inputValue);
                            DialogManager.addTradeItem(GameContext.getInstance().tradeItems, item, (short)this.inputValue);
                            DialogManager.current.selectedIndex = -1;
                            DialogManager.current.refresh();
                            this.close();
                            return;
                        }
                        GameMain.getInstance().showMessage("无法再添加物品");
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Tells the owner to remove the popup: the character screen when it is open, otherwise the
     * current dialog. Only items is cleared here.
     */
    public final void close() {
        if (GameMain.getInstance().characterScreen != null) {
            CharacterScreen.getInstance().closePopup();
        }
        else if (GameMain.getInstance().dialog != null) {
            DialogManager.current.close();
        }
        this.items = null;
    }

    private void initNumpad() {
        // Centers a 65-pixel numpad. keyState 0 highlights the first key.
        this.left = (short)((GameConfig2.screenWidth - 65) / 2);
        this.keyState = 0;
        NumpadView.getInstance().init((short)(GameConfig2.screenHeight >> 1));
    }

    private void layoutShortcutBar() {
        final byte cellSize = GameScreen.getInstance().cellSize;
        // Nine cells wide and centered: eight slots plus the page toggle cell that update
        // hit-tests after the last slot.
        this.left = (short)((GameConfig2.screenWidth - cellSize * 9) / 2);
        this.lineHeight = ((GameConfig2.lineHeight > 18) ? GameConfig2.lineHeight : 18);
        // The bar's height is the grid bottom plus one text line, with the same 42-pixel bottom
        // margin as the grid.
        this.height2 = (short)(GameScreen.getInstance().gridBottomY + this.lineHeight);
        this.top = (short)(GameConfig2.screenHeight - this.height2 - 30 - 12);
        // Measures the full label including the bracket text plus 18 pixels for the icon. Anything
        // wider than the screen scrolls.
        final int tw = GameConfig2.font.stringWidth("设置[]快捷键" + this.items[0]) + 18;
        if (tw > GameConfig2.screenWidth) {
            this.textWidth = (short)tw;
            this.scrollX = (short)GameConfig2.screenWidth;
            this.keyState = 1;
        }
        else {
            this.keyState = 0;
        }
    }

    /**
     * b = 2 moves down; any other value moves up. Both directions wrap around the whole list.
     */
    public final void scroll(final byte b) {
        if (this.optionCount == 0) {
            return;
        }
        if (b == 2) {
            // Down first moves the highlight within the window. At the last visible row the window
            // scrolls instead.
            if (this.selectedRow < ((this.visibleRows < this.optionCount) ? (this.visibleRows - 1) : (this.optionCount - 1))) {
                ++this.selectedRow;
                return;
            }
            this.selectedRow = (short)(this.visibleRows - 1);
            ++this.scrollOffset;
            // Past the end it wraps to the top. With 5 options and 3 rows, offsets go 0, 1, 2, and
            // the next step back to row 0, offset 0.
            if (this.scrollOffset >= this.optionCount - this.visibleRows + 1) {
                this.scrollOffset = 0;
                this.selectedRow = 0;
                return;
            }
        }
        else {
            if (this.selectedRow <= 0) {
                this.selectedRow = 0;
                --this.scrollOffset;
                if (this.scrollOffset < 0) {
                    // Above the top it wraps to the end. With 5 options and 3 rows, row 2 and
                    // offset 2 select option 4.
                    this.scrollOffset = (short)((this.visibleRows < this.optionCount) ? (this.optionCount - this.visibleRows) : 0);
                    if (this.kind == 42) {
                        // Kind 42 leaves no row highlighted after wrapping up (row -1).
                        this.selectedRow = -1;
                    }
                    else {
                        this.selectedRow = (short)((this.visibleRows < this.optionCount) ? (this.visibleRows - 1) : (this.optionCount - 1));
                    }
                }
                return;
            }
            --this.selectedRow;
        }
    }

    /** The row under the bar is chosen (fire, or a second tap on it): its description opens and the list closes. */
    private void chooseRow() {
        if (GameContext.getInstance().activities != null) {
            // The absolute index picks the activity. Row and offset are saved so openList restores
            // this position later.
            final int n4 = this.selectedRow + this.scrollOffset;
            GameContext.getInstance().activityRow = this.selectedRow;
            GameContext.getInstance().activityOffset = this.scrollOffset;
            final int f = ((CellRect)GameContext.getInstance().activities.elementAt(n4)).id;
            ChatPanel.getInstance().pushState((byte)3);
            new ItemListPanel("\u6d3b\u52a8\u8bf4\u660e", 0, this.kind);
            GameMain.getInstance().setWaiting(true);
            MessageManager.requestActivityInfo(f);
        }
        // Layer 7 is closed whether or not the activities list exists.
        ChatPanel.getInstance().closeLayer(7);
    }

    public final void handlePointer() {
        switch (this.kind) {
            case -53: {
                // Matches paint's list origin (boxY + 12, boxX + 8). The tap height is the shown
                // rows, at most visibleRows.
                final int n = this.boxY + 12;
                final short n2 = (short)(((this.optionCount > this.visibleRows) ? (short)this.visibleRows : this.optionCount) * GameConfig2.lineHeight);
                if (GameMain.getInstance().isTapped(this.boxX + 8, n, this.boxWidth - 14, n2 - 2)) {
                    final short n3 = (short)((GameMain.getInstance().pointerY - n) / GameConfig2.lineHeight);
                    // The first tap moves the highlight, and a second tap on the same row chooses
                    // it.
                    if (this.selectedRow == n3) {
                        this.chooseRow();
                        break;
                    }
                    this.selectedRow = n3;
                    break;
                }
                else {
                    break;
                }
            }
            default: {
                break;
            }
        }
        if (GameMain.getInstance().scrollBarVisible) {
            final byte scrollBarWidth2 = ScrollableTextList.scrollBarWidth;
            final byte scrollBarPadding = ScrollableTextList.scrollBarPadding;
            final short f2 = GameMain.getInstance().scrollBarX;
            final short g = GameMain.getInstance().scrollBarTop;
            final int n5 = GameMain.getInstance().scrollBarBottom - GameMain.getInstance().scrollBarTop;
            // Hit areas are three bar widths wide. The upper half scrolls up and the lower half
            // down. Holding is tested before tapping, so a held pointer scrolls on every frame.
            // With top 50 and bottom 150 the halves split at 100.
            if (GameMain.getInstance().isHeld(f2 - scrollBarWidth2, g - scrollBarPadding, scrollBarWidth2 * 3, (n5 >> 1) + scrollBarPadding)) {
                this.scroll((byte)1);
                return;
            }
            if (GameMain.getInstance().isHeld(f2 - scrollBarWidth2, g + (n5 >> 1) - scrollBarPadding, scrollBarWidth2 * 3, (n5 >> 1) + scrollBarPadding)) {
                this.scroll((byte)2);
                return;
            }
            if (GameMain.getInstance().isTapped(f2 - scrollBarWidth2, g - scrollBarPadding, scrollBarWidth2 * 3, (n5 >> 1) + scrollBarPadding)) {
                this.scroll((byte)1);
                return;
            }
            if (GameMain.getInstance().isTapped(f2 - scrollBarWidth2, g + (n5 >> 1) - scrollBarPadding, scrollBarWidth2 * 3, (n5 >> 1) + scrollBarPadding)) {
                this.scroll((byte)2);
            }
        }
    }
}
