/*
 * Draws the game's menu chrome (title bars, framed boxes, gradient panels, pulsing corner frames,
 * label/value tables and text popups) through static Draw and TextRenderer calls. Some calls
 * depend on state left by earlier calls. setLabels (also reached as setup and drawStats) measures
 * the labels and builds a GridLayout that drawRows and paintOverlay read, so it must run before
 * either of them. drawTextBlock wraps and stores popup lines that draw(Graphics, int, int)
 * repaints later. drawCornerFrames advances a frame counter that persists between calls. The
 * constructor sets the shared instance, so the most recently constructed object is the one
 * getInstance returns.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 菜单面板类，用于绘制游戏中的标题栏、边框框图、背景、面板和角帧等UI元素
 * 采用单例模式，通过getInstance()获取唯一实例
 */
public final class MenuPanel {

    /**
     * Set by the constructor, not by getInstance, so any later new MenuPanel() replaces the shared
     * object.
     */
    private static MenuPanel instance = null;
    private Image earImage;
    private int earWidth;
    /**
     * Public; holds the ear image's height once drawTitleBar has run, and is 0 before that.
     */
    public int panelHeight;
    /**
     * Used as the title bar's downward offset, in the title text's y divisor, and as an argument
     * to the right ear's draw call.
     */
    private int padding = 2;
    private int borderInset = 2;
    private int highlightColor = 0xb7832b;
    private int shadowColor = 0xfae593;
    private AnimatedSprite frameAnimation = null;
    /**
     * Cycles 1, 2, 3, 4, 0 over successive drawCornerFrames calls; it is kept between calls so the
     * corners pulse.
     */
    private byte frameIndex;
    private String[] menuLabels;
    private String[] valueLabels;
    private int[] labelWidths;
    private int[] valueWidths;
    private int menuCount;
    private int valueCount;
    private short[] rowWeights;
    private short[] columnWeights;
    private int rowHeight;
    private int labelColumnWidth;
    private int valueColumnWidth;
    /**
     * Built by setLabels; its cells are 1-based (rows 1..menuCount, columns 1 and 2).
     */
    private GridLayout tableModel;
    private int originX;
    private int originY;
    public int totalHeight;
    /** The profile card's name for totalHeight (kept equal to it by setLabels). */
    public int height;
    private int textColor = 0x693d16;
    private int availableWidth;
    private int valueWidth;
    private int[] textWidths;
    private int popupWidth;
    private int popupHeight;
    private String[] popupLabels;
    private short maxWidth;

    public MenuPanel() {
        int[] defaultColors = {0x5e491a, 0x5e491a, 0xd5edd9, 0x5e491a, 0xc3994e};
        int[] altColors = {0xd7deca, 0xd7deca};
        instance = this;
    }

    public static MenuPanel getInstance() {
        if (instance == null) {
            // The new object is discarded here because the constructor has already stored itself
            // in instance.
            new MenuPanel();
        }
        return instance;
    }

    public final void drawTitleBar(String text, int reserved, int x, int y, int width) {
        // Loaded once; its size is read again on every call.
        if (earImage == null) {
            earImage = ImageLoader.load("ear", "ui");
        }
        earWidth = earImage.getWidth();
        panelHeight = earImage.getHeight();
        Draw.fillGradient(x, y + padding, width, panelHeight, new int[]{0x661518, 0x661518, 0xa62307, 0xf4e689, 0xce9466, 0xebae8f, 0xfdefb8}, true);
        // Each ear overlaps the bar by 7 pixels: the left one ends at x + 7 and the right one
        // starts at width - 7 past x.
        Draw.drawImageRegion(earImage, x - earWidth + 7, y, 0, 0, earWidth, panelHeight, 0, 0);
        Draw.drawImageRegion(earImage, x + width - 7, y, 0, 0, earWidth, panelHeight, padding, 0);
        // Text y is y plus (padding + panelHeight) divided by 4 with padding 2.
        Draw.drawString(text, x + (width >> 1), y + (padding + panelHeight) / (padding << 1), 0x8d5a2d, 17);
    }

    public final void drawFramedBox(int x, int y, int width, int height, int[] colors) {
        // Three nested fills, so colors needs at least three entries; for a 100x40 box they are
        // (x+6, y, 88x40), (x+8, y+2, 84x36) and (x+12, y+6, 76x28).
        Draw.fillGradient(x + 6, y, width - 12, height, new int[]{colors[0]}, false);
        Draw.fillGradient(x + 6 + borderInset, y + borderInset, width - 12 - (borderInset << 1), height - (borderInset << 1), new int[]{colors[1]}, true);
        Draw.fillGradient(x + 12, y + 6, width - 24, height - 12, new int[]{colors[2]}, true);
    }

    public static void drawBackground(int reserved) {
        Draw.fillGradient(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight, new int[]{0x754127, 0x754127, 0xf8f4e6, 0x653e18, 0xd3943e}, true);
    }

    public final void drawPanel(int x, int y, int width, int height) {
        int[] colors = {0xf09d41, highlightColor, shadowColor};
        Draw.fillGradient(x, y, width, height, colors, true);
    }

    public final void drawCornerFrames(Graphics graphics, int x, int y, int width, int height) {
        if (frameAnimation == null) {
            frameAnimation = ImageLoader.loadAnimation(1, "ChooseFrame", "frame", "frame", "ui");
        }
        // The increment comes before the wrap, so the visible values are 1 through 4 and then 0.
        // The offset is 1 only at 3 and 4, which pushes the corners out one pixel on two calls of
        // every five.
        frameIndex++;
        if (frameIndex > 4) {
            frameIndex = 0;
        }
        int offset = 0;
        if (frameIndex > 2) {
            offset = 1;
        }
        // Sequences 0 to 3 go to the top-left, bottom-left, top-right and bottom-right corners,
        // each drawn 1 pixel plus the offset outside the rectangle.
        frameAnimation.paintSequence(graphics, 0, 0, x - offset - 1, y - offset - 1);
        frameAnimation.paintSequence(graphics, 1, 0, x - offset - 1, y + height + offset + 1);
        frameAnimation.paintSequence(graphics, 2, 0, x + width + offset + 1, y - offset - 1);
        frameAnimation.paintSequence(graphics, 3, 0, x + width + offset + 1, y + height + offset + 1);
    }

    public final void setLabels(String[] menuLabels, String[] valueLabels, int x, int y) {
        menuCount = menuLabels.length;
        valueCount = valueLabels.length;
        this.menuLabels = menuLabels;
        this.valueLabels = valueLabels;
        this.originX = x;
        this.originY = y;
        labelWidths = new int[menuCount];
        valueWidths = new int[valueCount];
        for (int index = 0; index < menuCount; index++) {
            labelWidths[index] = GameConfig2.defaultFont.stringWidth(menuLabels[index]);
        }
        for (int index = 0; index < valueCount; index++) {
            valueWidths[index] = GameConfig2.defaultFont.stringWidth(valueLabels[index]);
        }
        labelColumnWidth = ArrayUtil.max(labelWidths);
        // The value column gets one Chinese character of slack beyond its widest value.
        valueColumnWidth = ArrayUtil.max(valueWidths) + GameConfig2.chineseCharWidth;
        rowWeights = new short[menuCount];
        columnWeights = new short[2];
        rowHeight = GameConfig2.fontHeight + 2;
        for (int index = 0; index < menuCount; index++) {
            // rowHeight cancels out, so each weight is 100 / menuCount by integer division; with 3
            // rows each is 33, summing to 99.
            rowWeights[index] = (short) (rowHeight * 100 / (rowHeight * menuCount));
        }
        availableWidth = GameConfig2.screenWidth - (this.originX + labelColumnWidth);
        // Takes the smaller of the room right of the labels less 12 and the value column less 4.
        // With a 240-pixel screen, x 10, labels 48 wide and a value column of 80, that is min(170,
        // 76) = 76.
        valueWidth = Math.min(availableWidth - 12, valueColumnWidth - 4);
        // Both percentages are truncated, so their sum can fall short of 100. With 48 and 76, the
        // weights are 38 and 61.
        columnWeights[0] = (short) (labelColumnWidth * 100 / (labelColumnWidth + valueWidth));
        columnWeights[1] = (short) (valueWidth * 100 / (labelColumnWidth + valueWidth));
        tableModel = new GridLayout((short) (this.originX + 2), (short) this.originY, (short) (labelColumnWidth + valueWidth), (short) (rowHeight * menuCount), (short) menuCount, (short) 2, rowWeights, columnWeights);
        // The extra 2 matches the background that drawRows fills from originY - 1. height mirrors
        // this value.
        totalHeight = rowHeight * menuCount + 2;
        height = totalHeight;
    }

    /** The profile card's name for setLabels. */
    public final void setup(String[] menuLabels, String[] valueLabels, int x, int y) {
        setLabels(menuLabels, valueLabels, x, y);
    }

    public final void drawRows() {
        Draw.fillGradient(originX, originY - 1, labelColumnWidth + valueWidth, rowHeight * menuCount + 2, new int[]{0xb7832b, 0xfae593}, true);
        // All label rows and their value-cell backgrounds are painted before the value loop below,
        // so the backgrounds never cover the value text.
        for (int index = 1; index < menuCount + 1; index++) {
            CellRect cellA;
            CellRect cellB;
            CellRect cellC;
            CellRect cellD;
            CellRect cellE;
            CellRect cellF;
            Draw.drawLabel(menuLabels[index - 1], (cellA = tableModel.cell(index, 1)).x, (cellB = tableModel.cell(index, 1)).y, (cellC = tableModel.cell(index, 1)).textX, (cellD = tableModel.cell(index, 1)).textY, (cellE = tableModel.cell(index, 1)).width, (cellF = tableModel.cell(index, 1)).height, (short) 0, textColor);
            CellRect cellG;
            CellRect cellH;
            CellRect cellI;
            CellRect cellJ;
            // The value background is inset 1 pixel from the top and is 2 pixels narrower and
            // shorter than its cell.
            Draw.fillGradient((cellG = tableModel.cell(index, 2)).x, (cellH = tableModel.cell(index, 2)).y + 1, (cellI = tableModel.cell(index, 2)).width - 2, (cellJ = tableModel.cell(index, 2)).height - 2, new int[]{0xe4d192, 0xfdf0ba}, true);
        }
        for (int index = 1; index < valueCount + 1; index++) {
            CellRect cellA;
            CellRect cellB;
            CellRect cellC;
            // Value rows are counted by valueCount, separately from the label rows.
            TextRenderer.drawScrollingLabel(valueLabels[index - 1], (cellA = tableModel.cell(index, 2)).x, (cellB = tableModel.cell(index, 2)).y + 1, (cellC = tableModel.cell(index, 2)).width - 3, textColor, 0, true);
        }
    }

    public final void drawTextBlock(Graphics graphics, int x, int y, String text, byte flags) {
        // Wrap width is the popup's maximum text width: the screen width less 24 and two Chinese
        // characters.
        popupLabels = TextRenderer.wrapText(text, GameConfig2.screenWidth - 24 - (GameConfig2.chineseCharWidth << 1));
        drawOptionMenu(x, y, popupLabels, (byte) 3);
    }

    /** Draws the text block last laid out by drawTextBlock again at (x, y) (the open popup menu). */
    public final void draw(Graphics graphics, int x, int y) {
        // Null until drawTextBlock has run once, and then nothing is drawn.
        if (popupLabels != null) {
            drawOptionMenu(x, y, popupLabels, (byte) 3);
        }
    }

    /**
     * The soft-key bar (GameContext.softKeyBar) under the shortcut grid popup: the confirm and
     * back labels its screen sets (CharacterScreen.openSpecialDialog: commands 0 and 2).
     */
    public final void draw() {
        GameMain.getInstance().drawCommandBar((byte) 0, (byte) 2, true);
    }

    public final void drawOptionMenu(int x, int y, String[] labels, byte flags) {
        textWidths = new int[labels.length];
        for (int index = 0; index < labels.length; index++) {
            textWidths[index] = GameConfig2.defaultFont.stringWidth(labels[index]);
        }
        // Uses the same width as drawTextBlock's wrap width; with a 240-pixel screen and 12-pixel
        // characters, it is 240 - 24 - 24 = 192.
        maxWidth = (short) (GameConfig2.screenWidth - 24 - (GameConfig2.chineseCharWidth << 1));
        // When the widest line fits it sets the width; otherwise the width is capped at maxWidth.
        if (ArrayUtil.max(textWidths) <= maxWidth) {
            popupWidth = ArrayUtil.max(textWidths);
        } else {
            popupWidth = maxWidth;
        }
        popupHeight = (short) (labels.length * GameConfig2.fontHeight);
        // The box extends half a Chinese character past each side of the text and 4 pixels above
        // and below it.
        Draw.fillGradient(x - (GameConfig2.chineseCharWidth >> 1), y - 4, popupWidth + GameConfig2.chineseCharWidth, popupHeight + 8, new int[]{0x66240f, 0xe7ac2b, 0xe7ac2b, 0xe6c9a1}, true, flags);
        for (byte row = 0; row < labels.length; row++) {
            // Each line is placed at row * fontHeight, lifted 1 pixel.
            Draw.drawString(labels[row], x, y + row * GameConfig2.fontHeight - 1, 0x8d5a2d, 20);
        }
    }

    // ---- the same operations under the names the panel pages use ----

    public final void drawHighlight(int x, int y, int width, int height) {
        // drawHighlight and drawSelectionBar both paint drawPanel's three-colour fill.
        drawPanel(x, y, width, height);
    }

    public final void drawSelectionBar(int x, int y, int width, int height) {
        drawPanel(x, y, width, height);
    }

    public final void drawTitle(String text, int reserved, int x, int y, int width) {
        drawTitleBar(text, reserved, x, y, width);
    }

    public final void drawFrame(int x, int y, int width, int height, int[] colors) {
        drawFramedBox(x, y, width, height, colors);
    }

    public final void drawGradientFrame(int x, int y, int width, int height, int[] colors) {
        drawFramedBox(x, y, width, height, colors);
    }

    public static void fillBackground(int reserved) {
        drawBackground(reserved);
    }

    public static void setBackground(int reserved) {
        drawBackground(reserved);
    }

    /** Lays out a label/value table at (x, y); paintOverlay draws it. */
    public final void drawStats(String[] labels, String[] values, int x, int y) {
        setLabels(labels, values, x, y);
    }

    public final void paintOverlay() {
        // Draws whatever table the last setLabels, setup or drawStats call laid out.
        drawRows();
    }
}
