package unnamed;

/**
 * A rectangle cut into rows and columns whose sizes are percentages of its height and width.
 * Cells are addressed from 1: getCell(row, column).
 */
public final class GridLayout {
    private final CellRect[][] cells;

    public GridLayout(int x, int y, int width, int height, int rows, int columns, short[] rowPercents, short[] columnPercents) {
        this.cells = new CellRect[rows][columns];
        int top = y;
        for (int row = 0; row < rows; row++) {
            // Integer division truncates. With height 100 and three rows of 100 / 3 = 33 percent
            // each, the rows are 33 pixels high and the bottom pixel is never covered.
            int cellHeight = height * percent(rowPercents, row, rows) / 100;
            int left = x;
            for (int column = 0; column < columns; column++) {
                int cellWidth = width * percent(columnPercents, column, columns) / 100;
                this.cells[row][column] = new CellRect(left, top, cellWidth, cellHeight);
                left += cellWidth;
            }
            top += cellHeight;
        }
    }

    /** The share of one row or column; missing entries share the rest equally. */
    private static int percent(short[] percents, int index, int count) {
        // Given values are taken as they are and are not checked to add up to 100.
        if (percents != null && index < percents.length) {
            return percents[index];
        }
        return 100 / count;
    }

    /** The cell at row and column, both from 1. */
    public CellRect getCell(int row, int column) {
        // Row or column 0 throws ArrayIndexOutOfBoundsException because cells are numbered from 1.
        return this.cells[row - 1][column - 1];
    }

    public CellRect cellAt(int row, int column) {
        return getCell(row, column);
    }

    public CellRect cell(int row, int column) {
        return getCell(row, column);
    }
}
