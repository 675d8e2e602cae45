/*
 * Drives a pet on the map: init loads a 2×2-tile sprite, setTileAndReset makes the first
 * placement, and moveTo turns a far target into queued steps. tickMove, called from drawAt,
 * restarts the walk each time hasArrived reports arrival, and update animates the sprite unless it
 * is missing, power is -1 or the phase is 5. In mode 0 only the shared atlas frame is painted.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Pet extends Building
{
    public short              mode;

    /**
     * Used for first placement: besides moving, it sets kind 4, faces direction 2 and gives a
     * fresh path queue, which setTile alone does not.
     */
    public final void setTileAndReset(byte xTile, byte yTile)
    {
        tileX = xTile;
        tileY = yTile;
        pixelX = pixelXFromTile();
        pixelY = pixelYFromTile();
        kind = 4;
        direction = 2;
        pathQueue = new Vector(1, 1);
        ready = true;
    }

    /**
     * The int called xTile only goes into the sprite path, before mapId; the position is set by
     * setTileAndReset or setTile.
     */
    public final void init(int metaData, short typeId, short subTypeId, int xTile, short paramShort)
    {
        mapId = metaData;
        sizeX = typeId;
        sizeY = subTypeId;
        widthTiles = 2;
        heightTiles = 2;
        sprite = ImageLoader
                .loadSpriteWithOptions(4,
                        ImageLoader.buildPath(String.valueOf(xTile) + "/" + mapId, String
                                .valueOf(typeId)), String.valueOf(typeId), String
                                .valueOf(sizeY), "pet", false, false);
        spriteFrame = (byte) frameForHeight((int) heightTiles);
        atlas = GameContext.getInstance().sharedAtlas;
        power = 0;
        mode = paramShort;
        setState((byte) -1, direction);
        resetState(0);
    }

    public final void setAction(byte paramByte)
    {
        direction = 2;
        stepTimer = 0;

        waitTicks = 0;
        moving = false;

        setPhase((byte) 3);
        refreshFrame();
    }

    public final void updateAction()
    {
        stepTimer++;
    }

    public final void setMode(byte paramByte)
    {
        setPhase((byte) 2);
        direction = paramByte;
        refreshFrame();
    }

    public final void tickMove()
    {
        waitTicks++;

        if (hasArrived())
        {
            waitTicks = 0;
            startWalk(direction);
        }
    }

    public final void update()
    {
        refreshMotion();

        if (sprite == null || power == -1 || phase == 5)
        {
            return;
        }

        sprite.update();
    }

    /**
     * A first argument of 2 yields -1 unless mode is 2; otherwise mode 0 uses sequence 0 and the
     * rest use 4 × first + second, e.g. (1, 3) gives 7.
     */
    public final int getSequenceIndex(int xTile, int yTile)
    {
        if (mode != 2 && xTile == 2)
        {
            FontManager.getInstance();
            return -1;
        }

        return mode == 0 ? 0 : (xTile << 2) + yTile;
    }

    public final void draw(Graphics g)
    {
        drawAt(g, pixelX - GameContext.getInstance().posX, pixelY
                - GameContext.getInstance().posY);
    }

    public final void drawAt(Graphics g, int xPos, int yPos)
    {
        // Movement ticks during drawing, so the pet only advances while it is drawn.
        // The flag is GameScreen.paused (set while the hero fights); this file named it moveTick,
        // a name GameScreen gives to a long, which a boolean cannot be.
        if (GameScreen.getInstance().paused)
        {
            tickMove();
        }

        if (atlas != null && spriteFrame != -1)
        {
            atlas.paintSequence(g, spriteFrame, 0, xPos, yPos);
        }

        if (sprite == null || mode == 0)
        {
            return;
        }

        sprite.paint(g, xPos, yPos);
    }

    /**
     * Targets within 3 tiles by Manhattan distance are ignored, e.g. from (5,5) to (7,6).
     * Otherwise the speed is queued, and with no path or a single-entry one the pet jumps to the
     * target; each path entry but the last is passed to setState with state 1.
     */
    public final void moveTo(byte dstX, byte dstY, byte paramByte3)
    {
        if (Math.abs(tileX - dstX) + Math.abs(tileY - dstY) <= 3)
        {
            return;
        }

        pendingSpeed = paramByte3;
        PathFinder finder;
        byte path[];

        if ((path = (finder = new PathFinder(tileX, tileY, dstX, dstY, (byte) 4, (byte) 1))
                .findPath()) == null || path.length <= 1)
        {
            setTile(dstX, dstY);
            return;
        }

        for (int i = 0; i < path.length - 1; i++)
        {
            setState((byte) 1, path[i]);
        }
    }

    public final void setTile(byte xTile, byte yTile)
    {
        tileX = xTile;
        tileY = yTile;
        pixelX = pixelXFromTile();
        pixelY = pixelYFromTile();
    }
}
