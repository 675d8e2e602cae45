/*
 * A bag lying on the map. initBag places it on a tile, hidden, with the bag sprite. setOpen shows
 * it with sprite sequence 2 or hides it with sequence 1, and release plays sequence 3 once.
 * removeIfDepleted must be called each tick to advance the sprite; when sequence 3 finishes, it
 * drops the sprite, the bag's name entry and any player target on it. draw places it on screen
 * relative to the camera.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BagActor extends Building {
    public boolean open;
    public boolean marked;
    public int slotCount;
    public byte bagType;

    public final void initBag(int mapId, byte tileX, byte tileY, byte bagType) {
        this.mapId = mapId;
        this.layer = 4;
        this.bagType = bagType;
        this.visible = false;
        this.tileX = tileX;
        this.tileY = tileY;
        this.state = 1;
        // The pixel position is derived from the tile, so tileX and tileY must be set before these
        // calls.
        this.pixelX = this.pixelXFromTile();
        this.pixelY = this.pixelYFromTile();
        this.sprite = ImageLoader.loadSprite(3, ImageLoader.buildPath("bag", "bag"), "bag", "bag", "ingame", false, false);
        this.stepTimer = 0;
        this.pendingId = 0;
        this.pathQueue = new Vector(1, 1);
        this.ready = true;
        this.setState((byte) -1, this.direction);
        this.resetState(0);
    }

    public final void setOpen(boolean open) {
        // Only a real change picks a frame; passing the current value leaves frameIndex and
        // visibility alone.
        if (this.open && !open) {
            this.frameIndex = 1;
            this.visible = false;
        } else if (!this.open && open) {
            this.frameIndex = 2;
            this.visible = true;
        }

        this.open = open;
    }

    public final void refreshFrame() {
        byte state = this.phase;
        directionOffset(this.direction);
        // getSequenceIndex returns frameIndex unchanged, so the sequence shown is whichever one
        // setOpen or release chose.
        this.frameIndex = this.getSequenceIndex(state, 0);
        if (this.sprite != null && this.frameIndex != -1) {
            if (this.frameIndex == 3) {
                // Sequence 3 plays only once, so isFinished can become true and removeIfDepleted
                // can drop the bag.
                this.sprite.setRepeat(1);
            }

            this.sprite.setSequence(this.frameIndex);
        }

    }

    public final int getSequenceIndex(int state, int direction) {
        return this.frameIndex;
    }

    /**
     * The bag was taken: its closing sequence 3 plays once, then removeIfDepleted drops it.
     */
    public final void release() {
        this.frameIndex = 3;
        this.visible = true;
        this.refreshFrame();
    }

    public final void removeIfDepleted() {
        if (this.sprite != null && this.frameIndex != -1) {
            this.sprite.update();
            // Only the finished closing sequence removes the bag; sequences 1 and 2 keep it alive.
            if (this.sprite.getSequence() == 3 && this.sprite.isFinished()) {
                // frameIndex -1 and a null sprite make later ticks and draws skip this bag.
                this.frameIndex = -1;
                this.sprite = null;
                this.visible = false;
                GameContext.getInstance().nameTable.remove(new Integer(this.mapId));
                if (GameContext.getInstance().targetType == 4 && GameContext.getInstance().targetId == this.mapId) {
                    GameMap.player.clearTarget();
                }
            }
        }

    }

    public final void draw(Graphics graphics) {
        // The screen position is the map pixel position minus the camera offset held in
        // GameContext.
        this.drawAt(graphics, this.pixelX - GameContext.getInstance().posX, this.pixelY - GameContext.getInstance().posY);
    }

    public final void drawAt(Graphics graphics, int x, int y) {
        if (this.visible && this.sprite != null && this.frameIndex != -1) {
            this.sprite.paint(graphics, x, y);
        }

    }
}
