package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen figures and the map's ground.
 * - width, height, fontHeight and defaultFont are GameConfig2's, read when the class is first
 *   used (in the game, after the canvas has set the screen size);
 * - the layout of the NPC talk page (portrait and text box), set by CharacterScreen;
 * - the ground of the map (WorldMap.rawTiles over the tile set WorldMap.mapImage, 16 x 16 cells),
 *   drawn through an off-screen view that is redrawn only when the camera crosses a cell or
 *   fullRedraw is set.
 */
public final class Screen {
    /**
     * These copy GameConfig2's values once, when the class is initialized; later changes there are
     * not seen here.
     */
    public static int width = GameConfig2.screenWidth;
    public static int height = GameConfig2.screenHeight;
    public static int fontHeight = GameConfig2.fontHeight;
    public static Font defaultFont = GameConfig2.defaultFont;
    /** Inner margin of text boxes. */
    public static int padding = 4;

    // ---- NPC talk page ----
    public static short portraitX;
    public static short portraitY;
    public static int portraitWidth;
    public static int portraitHeight;
    public static short textX;
    public static int textY;
    public static int textWidth;
    public static int textHeight;
    /** Height of a list row. */
    public static int rowStride = GameConfig2.lineHeight;
    /** Which table the monster/character view (-39) lists: 2 monsters, 3 characters. */
    public static int viewMode;
    /** Top of the bag grid under the title bar. */
    public static short gridTop = 40;
    /** Parts of a long notice, by Integer index. */
    public static Hashtable noticeParts;
    /** Unit written after the notice's amount. */
    public static String unitText = "";
    /** Soft keys of the read-only text pages: only back. */
    public static String[] commandLabels = {"", "\u8fd4\u56de"};

    // ---- the map's ground ----
    /** The off-screen view of the ground, one cell larger than the screen each way. */
    public static Image cache;
    public static boolean fullRedraw = true;
    /** How far the camera stays from the map's right and bottom edges. */
    public static int scrollMarginX = GameConfig2.screenWidth;
    public static int scrollMarginY = GameConfig2.screenHeight;
    private static int cacheCol = -1;
    private static int cacheRow = -1;

    private Screen() {
    }

    /** A new map: the view is built again at the next draw. */
    public static void reset() {
        // Forgetting the cell the view was drawn from forces a repaint even at the same camera
        // position.
        cache = null;
        fullRedraw = true;
        cacheCol = -1;
        cacheRow = -1;
    }

    /** Draws the ground seen from the camera (cameraX, cameraY) on g. */
    public static void drawMap(Graphics g, int cameraX, int cameraY) {
        WorldMap map = WorldMap.getInstance();
        if (g == null || map == null || map.mapImage == null || map.rawTiles == null) {
            return;
        }
        // Cells are 16 pixels (>> 4 divides by 16); two extra columns and rows cover partly shown
        // cells at both edges, e.g. a 240-pixel width gives 17 columns, 272 pixels.
        int viewCols = (GameConfig2.screenWidth >> 4) + 2;
        int viewRows = (GameConfig2.screenHeight >> 4) + 2;
        // The view's size follows the screen, so a size change builds a new image and repaints it.
        if (cache == null || cache.getWidth() != viewCols << 4 || cache.getHeight() != viewRows << 4) {
            cache = Image.createImage(viewCols << 4, viewRows << 4);
            fullRedraw = true;
        }
        // The arithmetic shift floors, so a camera at -1 starts at cell -1, which is drawn black.
        int firstCol = cameraX >> 4;
        int firstRow = cameraY >> 4;
        if (fullRedraw || firstCol != cacheCol || firstRow != cacheRow) {
            drawCells(cache.getGraphics(), map, firstCol, firstRow, viewCols, viewRows);
            cacheCol = firstCol;
            cacheRow = firstRow;
            fullRedraw = false;
        }
        // Offsets the view by the camera's position inside its first cell: camera x 37 is cell 2,
        // drawn at 32 - 37 = -5.
        g.drawImage(cache, (firstCol << 4) - cameraX, (firstRow << 4) - cameraY, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the cells from (firstCol, firstRow) into the view; cells off the map stay black. */
    private static void drawCells(Graphics g, WorldMap map, int firstCol, int firstRow, int cols, int rows) {
        // Clearing first makes cells off the map or past the tile set black instead of leaving old
        // ground.
        g.setColor(0);
        g.fillRect(0, 0, cols << 4, rows << 4);
        int mapCols = map.tileColsCount;
        int mapRows = map.tileRowsCount;
        // Tile set cells are numbered row by row: with 8 per row, tile 10 is at column 2, row 1.
        int setCols = map.mapImage.getWidth() >> 4;
        int setCells = setCols * (map.mapImage.getHeight() >> 4);
        for (int row = 0; row < rows; row++) {
            int mapRow = firstRow + row;
            if (mapRow < 0 || mapRow >= mapRows) {
                continue;
            }
            for (int col = 0; col < cols; col++) {
                int mapCol = firstCol + col;
                int index = mapRow * mapCols + mapCol;
                // A rawTiles array shorter than the map leaves the remaining cells black.
                if (mapCol < 0 || mapCol >= mapCols || index >= map.rawTiles.length) {
                    continue;
                }
                // Tile bytes are read unsigned, 0..255; numbers past the tile set's last cell draw
                // nothing.
                int tile = map.rawTiles[index] & 0xff;
                if (tile < setCells) {
                    g.drawRegion(map.mapImage, (tile % setCols) << 4, (tile / setCols) << 4, 16, 16, 0, col << 4, row << 4, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
