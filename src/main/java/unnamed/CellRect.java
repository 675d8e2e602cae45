package unnamed;

/**
 * One cell of a GridLayout: its rectangle, centre, right and bottom edges. Lists also keep
 * entries of this type with a text, an id and a colour.
 */
public final class CellRect {
    public short x;
    public short y;
    public short width;
    public short height;
    public short centerX;
    public short centerY;
    public short right;
    public short bottom;
    /** Where a label in the cell is centred (the cell's centre). */
    public short textX;
    public short textY;

    public String text;
    public int id;
    public int color;

    public CellRect() {
    }

    public CellRect(int x, int y, int width, int height) {
        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) width;
        this.height = (short) height;
        // Halves round down: x 10 with width 25 gives a centre of 22.
        this.centerX = (short) (x + (width >> 1));
        this.centerY = (short) (y + (height >> 1));
        // right and bottom lie one past the last pixel of the cell.
        this.right = (short) (x + width);
        this.bottom = (short) (y + height);
        this.textX = this.centerX;
        // The label starts centred, and callers may move it afterwards.
        this.textY = this.centerY;
    }

    public int x() {
        return this.x;
    }

    public int y() {
        return this.y;
    }

    public int width() {
        return this.width;
    }

    public int height() {
        return this.height;
    }
}
