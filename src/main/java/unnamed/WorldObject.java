/*
 * A static decoration placed by tile: setTile positions it with a row offset and init loads its
 * decorate sprite, whose sequence is always power. Pixel x is tileX × 16 + 8, and pixel y is
 * (tileY + 1 − rowOffset) × 16, so tile y 3 with offset 1 gives 48.
 */
package unnamed;

import java.util.Vector;

public final class WorldObject extends Building
{
	private byte rowOffset;

	public final void setTile(byte xTile, byte yTile, byte mode)
	{
		super.tileX = xTile;
		super.tileY = yTile;
		rowOffset = mode;
		super.pixelX = pixelXFromTile();
		super.pixelY = pixelYFromTile();
		visible = true;
		pathQueue = new Vector(1, 1);
		ready = true;
	}

	public final void init(int metaData, short typeId, short subTypeId, int power)
	{
		super.mapId = metaData;
		super.sizeX = typeId;
		super.sizeY = subTypeId;
		super.power = power;
		super.sprite = ImageLoader.loadSprite(3, ImageLoader.buildPath(String.valueOf(metaData), String.valueOf(typeId)), String.valueOf(subTypeId), String.valueOf(typeId), "decorate");
		setState((byte) -1, direction);
		resetState(0);
	}

	public final short pixelXFromTile()
	{
		return (short) ((tileX << 4) + 8);
	}

	public final short pixelYFromTile()
	{
		return (short) (tileY + 1 - rowOffset << 4);
	}

	public final int getSequenceIndex(int xTile, int yTile)
	{
		return super.power;
	}
}
