/*
 * Draws a 12-button number pad from the "numbutton" sprites on a GridLayout. init must run before
 * draw: it loads the sprites, places the grid below the given top, or above it when space is
 * short, and fills the sequence tables. draw paints every button, then the pressed look of
 * selected, and resets selected to -1, so a press shows for one frame unless set again. release
 * drops every table and the shared instance, so a fresh NumpadView needs init again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NumpadView {
    private static NumpadView instance = null;
    public int buttonCount = 12;
    public int selected;
    private short buttonWidth;
    private short buttonHeight;
    private short originX;
    private short originY;
    public GridLayout grid;
    private String imageKey;
    private short columns = 3;
    private short rows = 4;
    private short[] columnWidths;
    private short[] rowHeights;
    private AnimatedSprite buttonSprites;
    /**
     * numberIds[i] is button i's face sequence and pressIds[i] is always one more, e.g. 20 and 21
     * for button 3.
     */
    private short[] numberIds;
    private short[] pressIds;
    /**
     * Per button, the pair passed to grid.cellAt: buttons 0 to 3 have first value 1 and second
     * values 1 to 4, and so on.
     */
    public short[][] cellCoords = new short[][] {{1, 1}, {1, 2}, {1, 3}, {1, 4}, {2, 1}, {2, 2}, {2, 3}, {2, 4}, {3, 1}, {3, 2}, {3, 3}, {3, 4}};

    public static NumpadView getInstance() {
        if (instance == null) {
            new NumpadView();
        }

        return instance;
    }

    public NumpadView() {
        instance = this;
    }

    public final void release() {
        this.grid = null;
        this.buttonSprites = null;
        this.cellCoords = null;
        this.numberIds = null;
        this.pressIds = null;
        this.columnWidths = null;
        this.rowHeights = null;
        instance = null;
    }

    /** Popup's name for release, once its number pad closes. */
    public final void reset() {
        release();
    }

    public final void init(short top) {
        this.buttonWidth = 30;
        this.buttonHeight = 23;
        this.imageKey = "numbutton";
        this.buttonSprites = ImageLoader.createSprite(1, ImageLoader.resolve(this.imageKey, this.imageKey), this.imageKey, this.imageKey, "ui");
        this.originY = (short)(top + 2);
        // Centres four 30-pixel buttons plus 8 pixels: on a 176-pixel screen originX is (176 -
        // 128) / 2 = 24.
        this.originX = (short)((GameConfig2.screenWidth - 4 * this.buttonWidth - 8) / 2);
        short space;
        // With under 75 pixels below top the pad moves above it: top 200 on a 208-pixel screen
        // gives space -16 and originY 104.
        if ((space = (short)(GameConfig2.screenHeight - top - 24)) < 75) {
            this.originY = (short)(top - 18 - 75 - 3);
        }

        this.numberIds = new short[]{2, 4, 6, 20, 8, 10, 12, 0, 14, 16, 18, 22};
        this.pressIds = new short[]{3, 5, 7, 21, 9, 11, 13, 1, 15, 17, 19, 23};
        this.columnWidths = new short[]{33, 33, 33};
        this.rowHeights = new short[]{25, 25, 25, 25};
        if (GameConfig2.layoutMode == 1) {
            this.grid = new GridLayout(this.originX, this.originY, (short)((this.buttonWidth + 2) * this.rows), (short)((this.buttonHeight + 2) * this.columns), this.columns, this.rows, this.columnWidths, this.rowHeights);
        } else {
            this.grid = new GridLayout(this.originX, this.originY, (short)((this.buttonWidth + 2) * this.rows), (short)((this.buttonHeight + 4) * this.columns), this.columns, this.rows, this.columnWidths, this.rowHeights);
        }

        this.selected = -1;
    }

    public final void draw(Graphics g) {
        int drawn = 0;

        for (int index = 0; index < 12; ++index) {
            ++drawn;
            this.buttonSprites.paintSequence(g, (short)24, (byte) 0, this.grid.cellAt(this.cellCoords[index][0], this.cellCoords[index][1]).x, this.grid.cellAt(this.cellCoords[index][0], this.cellCoords[index][1]).y);
            // drawn equals index + 1, so this paints numberIds[index] over the sequence-24
            // background.
            this.buttonSprites.paintSequence(g, this.numberIds[drawn - 1], (byte) 0, this.grid.cellAt(this.cellCoords[index][0], this.cellCoords[index][1]).x, this.grid.cellAt(this.cellCoords[index][0], this.cellCoords[index][1]).y);
        }

        if (this.selected >= 0) {
            this.buttonSprites.paintSequence(g, this.pressIds[this.selected], (byte) 0, this.grid.cellAt(this.cellCoords[this.selected][0], this.cellCoords[this.selected][1]).x, this.grid.cellAt(this.cellCoords[this.selected][0], this.cellCoords[this.selected][1]).y);
        }

        this.selected = -1;
    }
}
