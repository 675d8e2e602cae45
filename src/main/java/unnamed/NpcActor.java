/*
 * An NPC actor. init loads its sprite from paths built from mapId and the two sizes, and setTile
 * places it on a tile, visible and facing direction 2. refreshFrame picks sequence state * 4 plus
 * the direction offset, and leaves the sprite alone while phase is 5.
 */
package unnamed;

import java.util.Vector;

public final class NpcActor extends Building {
    public final void init(int mapId, short sizeY, short sizeX) {
        this.mapId = mapId;
        this.sizeY = sizeY;
        this.sizeX = sizeX;
        this.kind = 3;
        this.sprite = ImageLoader.loadSprite(3, ImageLoader.buildPath(String.valueOf(this.mapId), String.valueOf(this.sizeX)), String.valueOf(this.sizeY), String.valueOf(this.sizeX), "npc", false, false);
        this.setState((byte) -1, this.direction);
        this.resetState(0);
    }

    public final void setTile(byte tileX, byte tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.pixelX = this.pixelXFromTile();
        this.pixelY = this.pixelYFromTile();
        this.direction = 2;
        this.visible = true;
        this.pathQueue = new Vector(1, 1);
        this.ready = true;
    }

    public final void refreshFrame() {
        byte state = this.phase;
        int direction = directionOffset(this.direction);
        this.frameIndex = this.getSequenceIndex(state, direction);
        if (this.sprite != null && this.frameIndex != -1 && this.phase != 5) {
            this.sprite.setSequence(this.frameIndex);
        }

    }

    public final int getSequenceIndex(int state, int direction) {
        // There are four sequences per state, one per direction: state 2 with direction offset 1
        // gives sequence 9.
        return (state << 2) + direction;
    }
}
