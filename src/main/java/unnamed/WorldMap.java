/*
 * Keeps the state of one map of 16-pixel tiles and moves the camera over it. setSize must run
 * first: it sizes the cell grid and the view, and the loaders after it (loadTileBytes,
 * setPixelItems, setBuildings, setCarryTiles, buildCarryPaths) write into tileGrid and related
 * tables by row and column. centerOn sets the camera in GameState and works out the view and clip
 * tile bounds. scrollBy then shifts those bounds step by step, and the drawing methods and update
 * test cells against them. update advances tile animations, the shared marker sprite and the timed
 * selection overlay, which can follow an actor chosen with setTarget, while the walkability,
 * nearby-building and visibility queries read the same grid and camera.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldMap
{
	/**
	 * Set by the constructor to the most recently built WorldMap. drawTileRow, drawMarkers,
	 * update, centerOn and scrollBy read some arrays and tile counts through it rather than
	 * through this.
	 */
	private static WorldMap	instance;
	
	public WorldMap()
	{
		instance = this;
	}
	/**
	 * Besides dropping the singleton, it clears Screen.cache so a later map does not reuse the old
	 * map's cached screen data.
	 */
	public static void resetInstance()
	{
		instance = null;
		if (Screen.cache != null) {
			Screen.cache = null;
		}
	}
	public static WorldMap getInstance()
	{
		return instance;
	}
	////////////////////////////////////////
	public short cursorX;
	public short cursorY;
	public AnimatedSprite cursorSprite;
	public boolean cursorVisible;
	public short focusX;
	public short focusY;
	public AnimatedSprite focusSprite;
	public boolean focusVisible;
	public short mapCols;
	public short mapRows;
	public short[][] tileTypes;
	public short[][] tileFlags;
	public short[] tileValues;
	public String[] tileNames;
	public String tileSetName;
	public short[][] tileOwners;
	public short[] tileImageIds;
	public String[] layerNames;
	public String mapName;
	public Image[] tileImages;
	public short tileCount;
	public byte mapType;
	public byte mapStyle;
	public int clockTicks;
	public String statusText;
	public byte zone;
	public byte mode;
	public byte subMode;
	public		Image mapImage;
	public short[] buildingIds;
	public Image[] buildingImages;
	public		Image overlayImage;
	public short scrollXOffset = 0;
	public short scrollYOffset = 0;
	public short bottomLimit = 176;
	/**
	 * True only after setPixelItems has built the per-row item tables. drawTileRow draws nothing
	 * until then, and clearState resets it.
	 */
	private boolean loaded;
	public short[][] buildingSizes;
	private AnimatedSprite markerSprite;
	public		Image cachedImage;
	public Graphics graphics;
	public short viewTileW;
	public short viewTileH;
	public byte[] rawTiles;
	/**
	 * Per-cell byte from loadTileBytes, stored by row and then column. drawTileRow passes it to
	 * Draw.drawRegion as the transform of the item in that cell.
	 */
	private byte tileBytes[][];
	public byte[] flatBytes;
	/**
	 * One entry per item from setPixelItems: {column, position of the item's key in the keys
	 * array}. Items of one row sit next to each other.
	 */
	private short indexGrid[][];
	/**
	 * Indexed by row: {number of items in that row, index of the row's first item in indexGrid}.
	 */
	private short countGrid[][];
	/**
	 * Cell codes: 0 after setSize, and negative means blocked. Carry tiles are marked from 101 up
	 * and buildings from 201 up, and a building's code gains 10000 while it is inactive.
	 */
	public short[][] tileGrid;
	public byte[][] blockedPairs;
	public byte[][] lockedTiles;
	public byte[][] restrictedTiles;
	public boolean hasBuildings;
	public byte[][] carryTiles;
	/**
	 * Rows of {column, row, key}; the key gains 10000 while the building is inactive.
	 */
	public short[][] buildingTable;
	public byte[] buildingTypes;
	public String[] buildingLabels;
	public byte tileColsCount;
	public byte tileRowsCount;
	public short selectedX;
	public short selectedY;
	public short hoverX;
	public short hoverY;
	private byte visMinRow;
	/**
	 * visMinCol and visMinRow hold how many tile columns and rows the view spans, rounded up by
	 * setSize and capped at the map size.
	 */
	private byte visMinCol;
	private short[] pixelXs;
	private short[] pixelYs;
	/**
	 * Rows of {column, row, tile code, frame count, current frame}; update advances the current
	 * frame.
	 */
	private byte[][] carryPaths;
	private boolean pathsReady;
	private byte pathTick;
	private byte viewMinCol;
	private byte viewMaxCol;
	private byte viewMinRow;
	private byte viewMaxRow;
	/**
	 * The clip bounds are the view bounds widened by one tile and capped to 0 and the tile count.
	 * Drawing and marker animation test cells against them inclusively.
	 */
	public byte clipMinRow;
	public byte clipMaxRow;
	private byte clipMinCol;
	private byte clipMaxCol; 
	public byte stage;
	public byte routeIndex;
	private int[] effectPixels;
	/**
	 * Milliseconds left for the selection overlay; drawSelection draws the overlay only while this
	 * is above zero.
	 */
	private short effectTimer;
	private boolean effectPersistent;
	private byte targetKind;// 2 or 3: which actor table targetId refers to
	private int targetId;
	private byte selMinCol;
	private byte selMinRow;
	private byte targetW;
	private byte targetH;
	private byte selMaxCol;
	private byte selMaxRow;
	/**
	 * Maps each active building key to {column, row, index} of the building chosen to carry that
	 * key's marker; sortBuildingsByType fills it.
	 */
	public Hashtable buildingsByKey;
	{ buildingsByKey = new Hashtable(1);}
	///////////////////////////////////////////
	public final void clearState()
	{
		// Drops every loaded table and image so the next map starts empty. Grid size, camera and
		// tileGrid are kept until setSize runs again.
		loaded = false;
		effectPersistent = false;
		markerSprite = null;
		graphics = null;
		rawTiles = null;
		tileBytes = null;
		flatBytes = null;
		carryPaths = null;
		indexGrid = null;
		carryTiles = null;
		buildingTable = null;
		buildingTypes = null;
		buildingLabels = null;
		buildingImages = null;
		buildingSizes = null;
		countGrid = null;
		blockedPairs = null;
		lockedTiles = null;
		restrictedTiles = null;
		effectTimer = 0;
		targetKind = 0;
		targetId = 0;
		effectPixels = null;
		buildingsByKey.clear();
		this.statusText = "";
	}
	
	/**
	 * Must run before the other loaders, which index tileGrid and the tile counts set here. A map
	 * narrower than the screen shrinks the view to fit: with 10 columns and a 240-pixel screen,
	 * visMinCol is first 15, then capped to 10, and viewTileW becomes 160.
	 */
	public final void setSize(byte width, byte height)
	{
		this.tileColsCount = width;
		this.tileRowsCount = height;
		this.viewTileW = GameConfig2.screenWidth;
		this.viewTileH = GameConfig2.screenHeight;
		// Map size in pixels is tiles times 16, so 30 columns give a width of 480.
		GameState.getInstance().mapWidth = (short) ((int) this.tileColsCount << 4);
		GameState.getInstance().mapHeight = (short) ((int) this.tileRowsCount << 4);
		// Rounds up: a 220-pixel view gives 13 full tiles plus 1 partial tile, so 14.
		this.visMinCol = (byte) (this.viewTileW / 16 + ceilTiles(this.viewTileW));
		this.visMinRow = (byte) (this.viewTileH / 16 + ceilTiles(this.viewTileH));
		if (this.visMinRow > this.tileRowsCount)
		{
			this.visMinRow = this.tileRowsCount;
			this.viewTileH = (short) ((int) this.tileRowsCount << 4);
		}
		if (this.visMinCol > this.tileColsCount)
		{
			this.visMinCol = this.tileColsCount;
			this.viewTileW = (short) ((int) this.tileColsCount << 4);
		}
		Screen.reset();
		// A fresh grid holds 0 in every cell, so every cell counts as passable until codes are
		// written.
		short[][] shortArray = new short[this.tileRowsCount][this.tileColsCount];
		this.tileGrid = shortArray;
		///////////
		GameState.getInstance().actors = new Hashtable(1);
		this.routeIndex = 0;
		this.pathsReady = false;
		this.hasBuildings = false;
		this.stage = (byte) 2;
	}
	
	/**
	 * Fills the grid row by row: with 20 columns, byte 45 lands at row 2, column 5. data must hold
	 * no more than rows × columns bytes.
	 */
	public final void loadTileBytes(byte[] data)
	{
		this.tileBytes = new byte[this.tileRowsCount][this.tileColsCount];
		for (int i = 0; i < data.length; i++)
		{
			this.tileBytes[i / this.tileColsCount][i % this.tileColsCount] = data[i];
		}
	}
	
	/**
	 * data holds {column, row, key} triples, which must be sorted by row because each row's items
	 * are read as one run. Trailing values beyond a whole triple are ignored, and empty data
	 * leaves loaded false. Example: data {3,0,7, 5,0,9, 2,1,7} with keys {7,9} gives
	 * countGrid[0]={2,0}, countGrid[1]={1,2} and indexGrid {3,0},{5,1},{2,0}.
	 */
	public final void setPixelItems(short[] data, short[] keys)
	{
		if (data.length == 0)
		{
			return;
		}
		short[][] shortArray = new short[data.length / 3][3];
		short[][] shortArray1 = shortArray;
		for (int i = 0; i < shortArray1.length; i++)
		{
			shortArray1[i][0] = data[i * 3];
			shortArray1[i][1] = data[i * 3 + 1];
			shortArray1[i][2] = data[i * 3 + 2];
		}
		this.countGrid = new short[this.tileRowsCount][2];
		this.indexGrid = new short[shortArray1.length][2];
		// Starting from the first item's row means the first row never triggers the change test,
		// and its first index correctly stays 0.
		short prevRow = shortArray1[0][1];
		for (int i = 0; i < shortArray1.length; i++)
		{
			// per row: item count and index of the row's first item
			this.countGrid[shortArray1[i][1]][0]++;
			if (prevRow != shortArray1[i][1])
			{
				this.countGrid[shortArray1[i][1]][1] = (short) i;
			}
			prevRow = shortArray1[i][1];
			this.indexGrid[i][0] = shortArray1[i][0];
			// A key not found in keys leaves index 0; if keys holds a value twice, the last match
			// wins.
			for (byte b = 0; b < keys.length; b++)
			{
				if (shortArray1[i][2] == keys[b])
				{
					this.indexGrid[i][1] = b;
				}
			}
		}
		this.loaded = true;// row items ready for drawing
	}
	
	/**
	 * Each building row is {column, row, key}, and the loop count comes from nature, so nature
	 * must not be longer than buildings or activeFlags. For example, building index 3 marked
	 * inactive with key 7 gets grid code 10204 and key 10007.
	 */
	public final void setBuildings(short[][] buildings, String[] nature, byte[] typeNature, byte[] activeFlags)
	{
		this.hasBuildings = true;
		this.buildingTable = buildings;
		this.buildingLabels = nature;
		this.buildingTypes = typeNature;
		for (byte index = 0; index < nature.length; index++)
		{
			this.tileGrid[buildings[index][1]][buildings[index][0]] = (short) (index + 201);
			if (activeFlags[index] == 0)
			{
				// inactive buildings are marked by adding 10000
				this.tileGrid[buildings[index][1]][buildings[index][0]] += 10000;
				this.buildingTable[index][2] += 10000;
			}
		}
		// The marker sprite must be loaded before sortBuildingsByType fills buildingsByKey,
		// because drawMarkers paints it for every entry.
		this.markerSprite = ImageLoader.loadSprite(3, "OutJumptransport2", "transport2", "transport2", "ingame");
		this.markerSprite.setAnimation(0);
		this.sortBuildingsByType();
	}
	
	/**
	 * Turns each building stored with key + 10000 back to active in both the table and the grid,
	 * then rebuilds the marker groups. It does nothing if no buildings were set.
	 */
	public final void removeBuilding(short key)
	{
		if (this.buildingTable != null)
		{
			for (int i = 0; i < this.buildingTable.length; i++)
			{
				if (this.buildingTable[i][2] == key + 10000)
				{
					this.tileGrid[this.buildingTable[i][1]][this.buildingTable[i][0]] -= 10000;
					this.buildingTable[i][2] -= 10000;
				}
			}
			this.sortBuildingsByType();
		}
	}
	
	/**
	 * Each row is {column, row}, and the cell code becomes index + 101 narrowed to a byte.
	 */
	public final void setCarryTiles(byte[][] tiles)
	{
		this.carryTiles = tiles;
		for (byte index = 0; index < this.carryTiles.length; index++)
		{
			this.tileGrid[tiles[index][1]][tiles[index][0]] = (byte) (index + 101);
		}
		ImageLoader.preload("carry", "ingame");
	}
	
	/**
	 * flatBytes must already hold one tile code per cell, row by row. Each animatedTiles row is
	 * {tile code, frame count}, and frame counts must be positive because they are used as a
	 * modulus. The first pass counts matching cells so that carryPaths can be sized exactly, and
	 * the second pass fills it in the same row-major order.
	 */
	public final void buildCarryPaths(byte[][] animatedTiles)
	{
		this.pathsReady = true;
		short count = 0;
		byte[][] matches = new byte[this.tileRowsCount][this.tileColsCount];
		for (byte row = 0; row < this.tileRowsCount; row++)
		{
			for (byte col = 0; col < this.tileColsCount; col++)
			{
				matches[row][col] = (byte) -1;
				for (byte k = 0; k < animatedTiles.length; k++)
				{
					if (this.flatBytes[this.tileColsCount * row + col] == animatedTiles[k][0])
					{
						matches[row][col] = animatedTiles[k][0];
						count++;
						break;
					}
				}
			}
		}
		this.carryPaths = new byte[count][5];
		Random random = new Random();
		short index = 0;
		int previousMatched = 0;
		byte frame = 0;
		for (byte row = 0; row < this.tileRowsCount; row++)
		{
			for (byte col = 0; col < this.tileColsCount; col++)
			{
				if (matches[row][col] != -1)
				{
					this.carryPaths[index][2] = matches[row][col];
					short k = 0;
					while (k < animatedTiles.length)
					{
						if (matches[row][col] != animatedTiles[k][0])
						{
							k++;
							continue;
						}
						// neighbouring tiles in a run share the same start frame
						if (previousMatched == 0)
						{
							// abs of the remainder gives a start frame from 0 to frame count − 1.
							frame = (byte) Math.abs(random.nextInt() % animatedTiles[k][1]);
						}
						this.carryPaths[index][0] = col;
						this.carryPaths[index][1] = row;
						this.carryPaths[index][3] = animatedTiles[k][1];
						this.carryPaths[index][4] = frame;
						if (this.carryPaths[index][4] > this.carryPaths[index][3])
						{
							this.carryPaths[index][4] = 0;
						}
						break;
					}
					index++;
					previousMatched = 1;
				}
				else
				{
					// previousMatched is not reset at a row's end, so a run that ends one row and
					// continues at the start of the next also shares a frame.
					previousMatched = 0;
				}
			}
		}
		pathTick = 0;
	}
	
	/**
	 * Records the pixel origin of each 16×16 cell of mapImage, row by row. A null image keeps the
	 * previous mapImage, which then must exist. Width and height must be multiples of 16 so the
	 * loop fills exactly width·height/256 entries; for a 64×32 image that is 8 entries, and entry
	 * 5 is (16,16).
	 */
	public final void buildTileIndex(Image image)
	{
		if (image != null)
		{
			mapImage = image;
		}
		int width = mapImage.getWidth();
		int height = mapImage.getHeight();
		int count = width * height / 16 / 16;
		pixelXs = new short[count];
		pixelYs = new short[count];
		int index = 0;
		short y = 0;
		while (y < height)
		{
			short x = 0;
			while (x < width)
			{
				pixelXs[index] = x;
				pixelYs[index] = y;
				index++;
				x = (short) (x + 16);
			}
			y = (short) (y + 16);
		}
	}
	
	/**
	 * Draws the map into GameMain.screenBuffer at the GameContext camera, then blends the 16×16
	 * effect pixels over each selected cell. The selection's maximum bounds are exclusive, while
	 * the clip bounds are inclusive.
	 */
	public final void drawSelection(Graphics graphics)
	{
		Screen.drawMap(GameMain.screenBuffer, GameContext.getInstance().cameraX, GameContext.getInstance().cameraY);
		if (effectTimer > 0)
		{
			byte col = this.selMinCol;
			while (col < this.selMaxCol)
			{
				byte row = this.selMinRow;
				while (row < this.selMaxRow)
				{
					if (row >= this.clipMinRow && row <= this.clipMaxRow && col >= this.clipMinCol && col <= this.clipMaxCol)
					{
						graphics.drawRGB(this.effectPixels, 0, 16, (col << 4) - GameState.getInstance().cameraX, (row << 4) - GameState.getInstance().cameraY, 16, 16, true);
					}
					row++;
				}
				col++;
			}
		}
	}
	
	/**
	 * Called once per row ptY; it draws that row's items, loading each kind's image on demand as
	 * /building/<id>.png. buildingIds, buildingSizes and buildingImages must have an entry for
	 * each key index that setPixelItems used.
	 */
	public final void drawTileRow(int ptY)
	{
		if (this.loaded && this.indexGrid != null)
		{
			for (int i = 0; i < this.countGrid[ptY][0]; i++)
			{
				short col = this.indexGrid[this.countGrid[ptY][1] + i][0];
				short kind = this.indexGrid[this.countGrid[ptY][1] + i][1];
				short buildingId = instance.buildingIds[kind];
				byte transform;
				if (this.tileBytes != null)
				{
					transform = this.tileBytes[ptY][col];
				}
				else
				{
					transform = 0;
				}
				int x = col << 4;
				short width = this.buildingSizes[kind][0];
				// Shift binds looser than addition, so this is (ptY + 1) × 16, the row's bottom
				// edge: row 3 gives 64.
				int bottom = ptY + 1 << 4;
				short height = this.buildingSizes[kind][1];
				// unknown size: use a wide margin until the image is loaded
				short margin = width == 0 ? (short) 200 : width;
				// The loose test decides whether to try loading the image, and the strict
				// zero-margin test below decides whether to draw it with its real size.
				if (overlapsStrict(x, width, bottom, height, margin))
				{
					Image image;
					if ((image = ImageLoader.loadImage(3, new StringBuffer("/building/").append(buildingId).append(".png").toString())) != null
							&& image != this.buildingImages[kind])
					{
						this.buildingImages[kind] = image;
						this.buildingSizes[kind][0] = (short) this.buildingImages[kind].getWidth();
						this.buildingSizes[kind][1] = (short) this.buildingImages[kind].getHeight();
						width = this.buildingSizes[kind][0];
						height = this.buildingSizes[kind][1];
					}
					if (this.buildingImages[kind] != null && overlapsStrict(x, width, bottom, height, 0))
					{
						// anchored bottom-left
						Draw.drawRegion(this.buildingImages[kind], (col << 4) - GameContext.getInstance().cameraX, bottom - GameContext.getInstance().cameraY, 0, 0, width, height, transform, 36);
					}
				}
			}
		}
	}
	
	/**
	 * Draws a marker only for entries whose tile row equals ptY, so calling it row by row keeps
	 * markers in step with the rows drawn by drawTileRow. Each marker sits at the tile centre, 8
	 * pixels in from the corner.
	 */
	public final void drawMarkers(Graphics graphics, int ptY)
	{
		if (instance.buildingsByKey != null)
		{
			Enumeration enumeration = instance.buildingsByKey.keys();
			while (enumeration.hasMoreElements())
			{
				short key = ((Short) enumeration.nextElement()).shortValue();
				short[] sArray = (short[]) instance.buildingsByKey.get(new Short(key));
				int markerX = (sArray[0] << 4) - GameState.getInstance().cameraX + 8;
				int markerY = (sArray[1] << 4) - GameState.getInstance().cameraY + 8;
				if (key < 10000 && sArray[1] >= this.clipMinRow && sArray[1] <= this.clipMaxRow && sArray[0] >= this.clipMinCol && sArray[0] <= this.clipMaxCol && ptY == sArray[1])
				{
					this.markerSprite.paint(graphics, markerX, markerY);
				}
			}
		}
	}
	
	/**
	 * Returns 1 when the pixel count leaves a partial tile, so callers can round up.
	 */
	private static byte ceilTiles(int pixels) {
		return (byte) (pixels % 16 == 0 ? 0 : 1);
	}
	
	/**
	 * Centres the camera on the tile's centre pixel and clamps it twice: first to the map size,
	 * then so that left + screenWidth stays at or below (columns − 1) × 16. Example: tile 20 with
	 * a 240-pixel view on 30 columns gives centre 328 and left 208. The second limit, 464 − 240 =
	 * 224, is not hit, so viewMinCol is 13, viewMaxCol is 28 and the clip columns are 12 to 29.
	 */
	public final void centerOn(int tileX, int tileY)
	{
		Screen.fullRedraw = true;
		int centerX = (tileX << 4) + 8;
		int left = centerX - this.viewTileW / 2;
		if (left < 0)
		{
			left = 0;
		}
		else if (left + this.viewTileW > GameState.getInstance().mapWidth)
		{
			left = GameState.getInstance().mapWidth - this.viewTileW;
		}
		int centerY = (tileY << 4) + 8;
		int top = centerY - this.viewTileH / 2;
		if (top < 0)
		{
			top = 0;
		}
		else if (top + this.viewTileH > GameState.getInstance().mapHeight)
		{
			top = GameState.getInstance().mapHeight - this.viewTileH;
		}
		
		if (left > ((int) instance.tileColsCount - 1 << 4) - GameConfig2.screenWidth)
		{
			left = ((int) instance.tileColsCount - 1 << 4) - GameConfig2.screenWidth;
		}
		if (left < 0)
		{
			left = 0;
		}
		GameState.getInstance().cameraX = (short) left;
		if (top > ((int) instance.tileRowsCount - 1 << 4) - GameConfig2.screenHeight)
		{
			top = ((int) instance.tileRowsCount - 1 << 4) - GameConfig2.screenHeight;
		}
		if (top < 0)
		{
			top = 0;
		}
		GameState.getInstance().cameraY = (short) top;
		this.viewMinCol = (byte) (left / 16);
		this.viewMaxCol = (byte) (this.viewMinCol + this.visMinCol);
		this.viewMinRow = (byte) (top / 16);
		this.viewMaxRow = (byte) (this.viewMinRow + this.visMinRow);
		this.clipMinRow = (byte) (this.viewMinRow - 1);
		this.clipMinRow = this.clipMinRow < 0 ? 0 : this.clipMinRow;
		this.clipMaxRow = (byte) (this.viewMaxRow + 1);
		this.clipMaxRow = this.clipMaxRow > this.tileRowsCount ? this.tileRowsCount : this.clipMaxRow;
		this.clipMinCol = (byte) (this.viewMinCol - 1);
		this.clipMinCol = this.clipMinCol < 0 ? 0 : this.clipMinCol;
		this.clipMaxCol = (byte) (this.viewMaxCol + 1);
		this.clipMaxCol = this.clipMaxCol > this.tileColsCount ? this.tileColsCount : this.clipMaxCol;
	}
	
	/**
	 * Runs the same clamping as centerOn but for an area of the given size, and writes
	 * GameState.offsetX/offsetY with no tile bounds. An area of 200 with a 240-pixel view clamps
	 * first to −40 and then to 0.
	 */
	public final void clampView(int centerX, int centerY, int areaWidth, int areaHeight)
	{
		int left = centerX - this.viewTileW / 2;
		if (left < 0)
		{
			left = 0;
		}
		else if (left + this.viewTileW > areaWidth)
		{
			left = areaWidth - this.viewTileW;
		}
		int top = centerY - this.viewTileH / 2;
		if (top < 0)
		{
			top = 0;
		}
		else if (top + this.viewTileH > areaHeight)
		{
			top = areaHeight - this.viewTileH;
		}
		if (left > areaWidth - GameConfig2.screenWidth)
		{
			left = areaWidth - GameConfig2.screenWidth;
		}
		if (left < 0)
		{
			left = 0;
		}
		GameState.getInstance().offsetX = (short) left;
		if (top > areaHeight - GameConfig2.screenHeight)
		{
			top = areaHeight - GameConfig2.screenHeight;
		}
		if (top < 0)
		{
			top = 0;
		}
		GameState.getInstance().offsetY = (short) top;
	}

	/**
	 * Carry frames advance on every second call and wrap to 0 at their frame count. The overlay
	 * timer counts down by elapsedTime unless it is persistent. For example, the 3000 ms set by
	 * setTarget lasts 60 calls of 50 ms.
	 */
	public final void update(int elapsedTime)
	{
		if (pathsReady)
		{
			pathTick++;
			if (pathTick >= 2)
			{
				pathTick = 0;
				for (int i = 0; i < carryPaths.length; i++)
				{
					carryPaths[i][4]++;
					if (carryPaths[i][4] >= carryPaths[i][3])
					{
						carryPaths[i][4] = 0;
					}
				}
			}
		}
		if (this.markerSprite != null && instance.buildingsByKey != null)
		{
			Enumeration keys = instance.buildingsByKey.keys();
			while (keys.hasMoreElements())
			{
				short keyShort = ((Short) keys.nextElement()).shortValue();
				short[] shortsArray = (short[]) instance.buildingsByKey.get(new Short(keyShort));
				if (keyShort < 10000 && shortsArray[1] >= this.clipMinRow && shortsArray[1] <= this.clipMaxRow && shortsArray[0] >= this.clipMinCol && shortsArray[0] <= this.clipMaxCol && this.markerSprite != null)
				{
					// the shared sprite is advanced once if any marker is visible
					this.markerSprite.nextFrame();
					break;
				}		
			}
		}
		if (this.effectTimer > 0 && !this.effectPersistent)
		{
			this.effectTimer -= elapsedTime;
			// While an actor is tracked, the selection is moved onto it on every call. If the
			// actor has gone, the timer drops to −1 so the overlay is cleared in this same call.
			if (this.targetKind != 0 && !this.refreshTarget())
			{
				this.effectTimer = -1;
			}
			if (this.effectTimer <= 0)
			{
				this.targetKind = 0;
				this.targetId = 0;
				this.effectPixels = null;
			}
		}
	}
	
	public final boolean isRectVisible(int x, int width, int y, int height)
	{
		return overlaps(x, width, y, height, 0);
	}
	
	/**
	 * The margin is a tenth of the view width, 24 pixels for 240, and spriteOffset is passed as
	 * the width.
	 */
	public final boolean isObjectVisible(Building actor)
	{
		return overlaps(actor.pixelX, actor.spriteOffset, actor.pixelY, actor.spriteHeight, viewTileW / 10);
	}
	
	/**
	 * Widens the camera window by half the object's size plus the margin. The left and top tests
	 * differ in strictness: with camera x 100, width 32 and a 240 view, x must be above 84 and at
	 * most 356.
	 */
	private boolean overlaps(int x, int width, int y, int height, int margin)
	{
		return x > GameState.getInstance().cameraX - width / 2 - margin
				&& x <= GameState.getInstance().cameraX + this.viewTileW + width / 2 + margin
				&& y >= GameState.getInstance().cameraY - height / 2 - margin
				&& y < GameState.getInstance().cameraY + this.viewTileH + height / 2 + margin;
	}

	/**
	 * Like overlaps but widened by the full size, with every bound inclusive.
	 */
	private boolean overlapsStrict(int x, int width, int y, int height, int margin)
	{
		return x >= GameState.getInstance().cameraX - width - margin
				&& x <= GameState.getInstance().cameraX + viewTileW + width + margin
				&& y >= GameState.getInstance().cameraY - height - margin
				&& y <= GameState.getInstance().cameraY + viewTileH + height + margin;
	}
	
	/**
	 * Out-of-range cells and negative codes are blocked. blockedPairs rows are {row, column} in
	 * that order, and a restrictedTiles value of 2 also blocks.
	 */
	public final boolean isWalkable(int x, int y)
	{
		if (x < 0 || x >= this.tileColsCount || y < 0 || y >= this.tileRowsCount)
		{
			return false;
		}
		if (this.tileGrid[y][x] < 0)
		{
			return false;
		}
		if (this.blockedPairs != null)
		{
			for (int index = 0; index < this.blockedPairs.length; index++)
			{
				if (this.blockedPairs[index][0] == y && this.blockedPairs[index][1] == x)
				{
					return false;
				}
			}
		}
		return this.restrictedTiles == null || this.restrictedTiles[y][x] != 2;
	}
	
	/**
	 * Checks only the map range and the code's sign, not blockedPairs or restrictedTiles.
	 */
	public final boolean isPassable(int x, int y)
	{
		if (x < 0 || x >= this.tileColsCount || y < 0 || y >= this.tileRowsCount)
		{
			return false;
		}
		return this.tileGrid[y][x] >= 0;
	}
	
	/**
	 * A duration of 0 only moves the rectangle and keeps the current timer and pixels;
	 * refreshTarget relies on this. A duration of −1 sets the timer to 1 and marks it persistent,
	 * so update never counts it down.
	 */
	public final void setSelection(byte col, byte row, byte width, byte height, short duration, int color)
	{
		if (duration != 0)
		{
			this.effectPersistent = false;
			this.effectPixels = Draw.createRgb(16, 16, 1144385017);
			this.effectTimer = duration;
			// -1 keeps the selection until it is cleared
			if (this.effectTimer == -1)
			{
				this.effectTimer = 1;
				this.effectPersistent = true;
			}
		}
		// Clipping a negative start shrinks the size: column −2 with width 5 becomes column 0 with
		// width 3.
		if (col < 0)
		{
			width = (byte) ((width + col));
			col = 0;
		}
		if (row < 0)
		{
			height = (byte) ((height + row));
			row = 0;
		}
		this.selMinCol = col;
		this.selMinRow = row;
		this.selMaxCol = (byte) (this.selMinCol + width);
		this.selMaxRow = (byte) (this.selMinRow + height);
		if (this.selMaxCol > this.tileColsCount)
		{
			this.selMaxCol = this.tileColsCount;
		}
		if (this.selMaxRow > this.tileRowsCount)
		{
			this.selMaxRow = this.tileRowsCount;
		}
	}
	
	/**
	 * Kind 2 looks the id up in GameState.actors and kind 3 in otherActors. When the actor is
	 * found, a 3000 ms overlay of width × height tiles follows it; any other kind or id clears the
	 * target.
	 */
	public final void setTarget(byte kind, int id, byte width, byte height, short unused)
	{
		this.targetKind = kind;
		this.targetId = id;
		this.targetW = width;
		this.targetH = height;
		Actor actor = null;
		if (this.targetKind == 2 && GameState.getInstance().actors != null)
		{
			actor = (Actor) GameState.getInstance().actors.get(new Integer(id));
		}
		else if (this.targetKind == 3 && GameState.getInstance().otherActors != null)
		{
			actor = (Actor) GameState.getInstance().otherActors.get(new Integer(id));
		}
		if (actor != null)
		{
			this.effectTimer = 3000;
			this.effectPixels = Draw.createRgb(16, 16, 1144385017);
			this.refreshTarget();
			return;
		}
		this.targetKind = 0;
		this.targetId = 0;
	}
	
	/**
	 * Centres the rectangle on the actor's tile: tileX 10 with width 3 starts at column 9 and
	 * covers 9 to 11. Returns false when the actor is gone.
	 */
	private boolean refreshTarget()
	{
		Actor actor = null;
		if (this.targetKind == 2 && GameState.getInstance().actors != null)
		{
			actor = (Actor) GameState.getInstance().actors.get(new Integer(this.targetId));
		}
		else if (this.targetKind == 3 && GameState.getInstance().otherActors != null)
		{
			actor = (Actor) GameState.getInstance().otherActors.get(new Integer(this.targetId));
		}
		if (actor == null)
		{
			return false;
		}
		this.setSelection((byte) (actor.tileX - this.targetW / 2), (byte) (actor.tileY - this.targetH / 2), this.targetW, this.targetH, (short) 0, 1144385017);
		return true;
	}
	
	/**
	 * Scans the 5×5 cells around the tile, column by column, and returns the type of the first
	 * active building (code 201 to 9999) whose type is non-zero. It returns 0 when none is found;
	 * inactive buildings carry +10000 and are skipped.
	 */
	public final byte findNearbyResource(byte tileX, byte tileY)
	{
		for (byte col = (byte) (tileX - 2); col < tileX + 3; col++)
		{
			for (byte row = (byte) (tileY - 2); row < tileY + 3; row++)
			{
				if (col >= 0 && col < this.tileColsCount && row >= 0 && row < this.tileRowsCount)
				{
					short value = this.tileGrid[row][col];
					byte type = 0;
					if (value > 0 && value >= 201 && value < 10000)
					{
						for (int i = 0; i < this.buildingTable.length; i++)
						{
							if (col == this.buildingTable[i][0] && row == this.buildingTable[i][1])
							{
								type = this.buildingTypes[i];
								break;
							}
						}
					}
					if (type != 0)
					{
						return type;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Builds a size × size square around center and returns the first index in array order that
	 * ArrayUtil.intersects reports inside it, or −1. A null array or one with a single point
	 * always gives −1.
	 */
	public static int findNearestIndex(short[][] points, short[] center, byte size)
	{
		int result = -1;
		int[] rect = new int[4];// x, y, width, height
		rect[0] = center[0] - size / 2;
		rect[1] = center[1] - size / 2;
		rect[2] = size;
		rect[3] = size;
		if (points == null || points.length <= 1)
		{
			return result;
		}
		for (int i = 0; i < points.length; i++)
		{
			if (ArrayUtil.intersects(rect, points[i][0], 1, points[i][1], 1, 0))
			{
				return i;
			}
		}
		return result;
	}

	/**
	 * Groups active buildings by key and keeps each group sorted by column + row, with ties
	 * inserted before equal sums. Each group's middle entry is stored in buildingsByKey: sums 3,
	 * 5, 8 pick the 5. Entries for keys with no active building are left unchanged.
	 */
	private void sortBuildingsByType()
	{
		Hashtable groups = new Hashtable(1);
		for (byte index = 0; index < this.buildingTable.length; index++)
		{
			if (this.buildingTable[index][2] < 10000)
			{
				short key = this.buildingTable[index][2];
				short col = this.buildingTable[index][0];
				short row = this.buildingTable[index][1];
				if (groups.containsKey(new Short(key)))
				{
					// keep each group ordered by col + row
					Vector vector = (Vector) groups.get(new Short(key));
					for (int i = 0; i < vector.size(); i++)
					{
						short[] entry = (short[]) vector.elementAt(i);
						if (col + row <= entry[0] + entry[1])
						{
							vector.insertElementAt(new short[] { col, row, index }, i);
							break;
						}
						if (i == vector.size() - 1)
						{
							vector.addElement(new short[] { col, row, index });
							break;
						}
					}
					continue;
				}
				Vector vector = new Vector(1);
				vector.addElement(new short[] { col, row, index });
				groups.put(new Short(key), vector);
			}
		}
		Enumeration enumeration = groups.keys();
		while (enumeration.hasMoreElements())
		{
			Short key = (Short) enumeration.nextElement();
			Vector vector = (Vector) groups.get(key);
			if (vector.size() > 0)
			{
				// the middle building of each group carries the marker
				short[] sArray = (short[]) vector.elementAt(vector.size() / 2);
				this.buildingsByKey.put(key, sArray);
			}
		}
		groups.clear();
	}
	
	/**
	 * Clamps the step so the camera stays inside the map, then moves along one axis only. A
	 * non-zero dx returns before dy is looked at.
	 */
	public final void scrollBy(int dx, int dy)
	{
		if (GameState.getInstance().cameraX + dx < 0)
		{
			dx = -GameState.getInstance().cameraX;
		}
		else if (GameState.getInstance().cameraX + this.viewTileW + dx > GameState.getInstance().mapWidth)
		{
			dx = GameState.getInstance().mapWidth - (GameState.getInstance().cameraX + this.viewTileW);
		}
		if (GameState.getInstance().cameraY + dy < 0)
		{
			dy = -GameState.getInstance().cameraY;
		}
		else if (GameState.getInstance().cameraY + this.viewTileH + dy > GameState.getInstance().mapHeight)
		{
			dy = GameState.getInstance().mapHeight - (GameState.getInstance().cameraY + this.viewTileH);
		}
		if (dx < 0)
		{
			GameState.getInstance().cameraX += dx;
			// Moving left realigns the window to the camera's first column: a camera at 30 gives
			// column 1, so a window starting at 2 shifts back by 1.
			byte firstCol = (byte) (GameState.getInstance().cameraX / 16);
			int shift = this.viewMinCol - firstCol;
			this.viewMinCol -= shift;
			this.viewMaxCol -= shift;
			this.clipMinCol = (byte) (this.viewMinCol - 1);
			this.clipMinCol = this.clipMinCol < 0 ? (byte) 0 : this.clipMinCol;
			this.clipMaxCol = (byte) (this.viewMaxCol + 1);
			this.clipMaxCol = this.clipMaxCol > this.tileColsCount ? this.tileColsCount : this.clipMaxCol;
			return;
		}
		if (dx > 0)
		{
			// A move right is applied only while the camera stays short of the map width minus
			// Screen.scrollMarginX. The window is realigned either way.
			if (GameState.getInstance().cameraX + dx < (instance.tileColsCount << 4) - Screen.scrollMarginX)
			{
				GameState.getInstance().cameraX += dx;
			}
			// The last column rounds up: a camera at 30 with a 240-pixel view gives 270/16 = 16,
			// plus 1 for the partial tile, so 17.
			byte lastCol = (byte) ((GameState.getInstance().cameraX + this.viewTileW) / 16 + ceilTiles(GameState.getInstance().cameraX + this.viewTileW));
			int shift = lastCol - this.viewMaxCol;
			this.viewMinCol += shift;
			this.viewMaxCol += shift;
			this.clipMinCol = (byte) (this.viewMinCol - 1);
			this.clipMinCol = this.clipMinCol < 0 ? (byte) 0 : this.clipMinCol;
			this.clipMaxCol = (byte) (this.viewMaxCol + 1);
			this.clipMaxCol = this.clipMaxCol > this.tileColsCount ? this.tileColsCount : this.clipMaxCol;
			return;
		}
		if (dy < 0)
		{
			GameState.getInstance().cameraY += dy;
			byte firstRow = (byte) (GameState.getInstance().cameraY / 16);
			int shift = this.viewMinRow - firstRow;
			this.viewMinRow -= shift;
			this.viewMaxRow -= shift;
			this.clipMinRow = (byte) (this.viewMinRow - 1);
			this.clipMinRow = this.clipMinRow < 0 ? (byte) 0 : this.clipMinRow;
			this.clipMaxRow = (byte) (this.viewMaxRow + 1);
			this.clipMaxRow = this.clipMaxRow > this.tileRowsCount ? this.tileRowsCount : this.clipMaxRow;
			return;
		}
		if (dy > 0)
		{
			if (GameState.getInstance().cameraY + dy < (instance.tileRowsCount << 4) - Screen.scrollMarginY)
			{
				GameState.getInstance().cameraY += dy;
			}
			byte lastRow = (byte) ((GameState.getInstance().cameraY + this.viewTileH) / 16 + ceilTiles(GameState.getInstance().cameraY + this.viewTileH));
			int shift = lastRow - this.viewMaxRow;
			this.viewMinRow += shift;
			this.viewMaxRow += shift;
			this.clipMinRow = (byte) (this.viewMinRow - 1);
			this.clipMinRow = this.clipMinRow < 0 ? (byte) 0 : this.clipMinRow;
			this.clipMaxRow = (byte) (this.viewMaxRow + 1);
			this.clipMaxRow = this.clipMaxRow > this.tileRowsCount ? this.tileRowsCount : this.clipMaxRow;
		}
	}

	/** Advances the map by elapsed milliseconds; the same as update. */
	public final void action(int elapsed)
	{
		update(elapsed);
	}

	/** Draws the ground and the selection overlay; the same as drawSelection. */
	public final void paintGround(Graphics graphics)
	{
		drawSelection(graphics);
	}

	/** The same as findNearestIndex. */
	public static int findNearest(short[][] points, short[] center, byte size)
	{
		return findNearestIndex(points, center, size);
	}

	// ---- Area and world map views (packets 10775 and 10784, drawn by GameScreen) ----
	/** Id of the loaded map, checked by map packets before they touch it. */
	public short mapId;
	/** Names of the maps a route can lead to, by map index. */
	public String[] mapNames;
	/** NPCs registered on the map that block a cell. */
	public int activeNpcCount;
	/** The icons of the map-view buttons, one per GameUiConfig.slotLayouts row. */
	public Image[] nodeIcons;
	/** Area map: resource name, image, size, points of interest and the world node it is in. */
	public String areaMapName;
	public AnimatedSprite areaMap;
	public short areaWidth;
	public short areaHeight;
	public short[][] areaPoints;
	public short[][] labelPositions;
	public short[] areaIds;
	public String[] areaLabels;
	public int areaDataWorldId;
	public boolean areaDataReady;
	public short portalX;
	public short portalY;
	/** The node of the area the hero stands in, highlighted first. */
	public short areaNodeId;
	/** World map: resource name, image, size and its areas. */
	public String worldMapName;
	public AnimatedSprite worldMap;
	public short worldWidth;
	public short worldHeight;
	public short[][] worldPoints;
	public short[] worldIds;
	public String[] worldLabels;
	public boolean worldDataReady;
	public short worldPortalX;
	public short worldPortalY;
	/** The world node of the hero's area. */
	public byte worldNodeId;
}
