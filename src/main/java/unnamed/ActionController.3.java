package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActionController implements Widget, GameUiConfig {

    public byte state;
    public byte selectedSlot = -1;
    public byte[] colorBuffer;
    public String title;
    private boolean fighting;
    private int duelId;
    private int durationMs;
    private int anchorId;
    private int cameraZoom;
    public short cellX;
    public short cellY;
    public byte dropChance;
    private int counter;
    private Hashtable duelsById;
    private byte clickedArea;
    private static Animator assets;
    private boolean dirty = false;
    private AnimatedSprite detailView;
    private byte jobType = 38;
    private byte keyDown = 33;
    private int elapsedFrames = 0;
    private byte frameIndex;
    public Vector[] buttonGroups;

    /**
     * Clears the timer (column 1) of the first type-3 grid entry whose column 0 equals
     * {@code id}. If that entry has a non-zero group key (column 3), every type-3 entry
     * with the same group key is cleared as well.
     */
    public static void resetCooldown(int id) {
        for (int i = 0; i < 26; ++i) {
            if (GameContext.getInstance().gridData[i][4] == 3
                    && GameContext.getInstance().gridData[i][0] == id) {
                GameContext.getInstance().gridData[i][1] = 0;
                // A group key of 0 means the entry stands alone, so only its own timer is cleared.
                if (GameContext.getInstance().gridData[i][3] != 0) {
                    // clear the whole group
                    for (int j = 0; j < 26; ++j) {
                        if (GameContext.getInstance().gridData[j][4] == 3
                                && GameContext.getInstance().gridData[j][3] == GameContext.getInstance().gridData[i][3]) {
                            GameContext.getInstance().gridData[j][1] = 0;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Restores the value of the level entry with the given id to its base value; when the
     * entry has a non-zero link key, every entry sharing that key is restored too.
     */
    public static void restoreSlot(int id) {
        short linkedKey = 0;
        for (int i = 0; i < GameContext.getInstance().levels.size(); ++i) {
            final LevelInfo entry = (LevelInfo) GameContext.getInstance().levels.elementAt(i);
            if (entry.id == id) {
                linkedKey = entry.linkKey;
                entry.value = entry.baseValue;
                break;
            }
        }
        // Zero means no link, so only the matched entry is restored; an unknown id changes
        // nothing.
        if (linkedKey != 0) {
            // restore every entry of the same linked group
            for (int i = 0; i < GameContext.getInstance().levels.size(); ++i) {
                final LevelInfo entry = (LevelInfo) GameContext.getInstance().levels.elementAt(i);
                if (entry.linkKey == linkedKey) {
                    entry.value = entry.baseValue;
                }
            }
        }
    }

    /**
     * Zeroes the value of the level entry with the given id; when the entry has a non-zero
     * link key, every entry sharing that key is zeroed too.
     */
    public static void clearSlot(int id) {
        short linkedKey = 0;
        for (int i = 0; i < GameContext.getInstance().levels.size(); ++i) {
            final LevelInfo entry = (LevelInfo) GameContext.getInstance().levels.elementAt(i);
            if (entry.id == id) {
                linkedKey = entry.linkKey;
                entry.value = 0;
                break;
            }
        }
        if (linkedKey != 0) {
            // zero every entry of the same linked group
            for (int i = 0; i < GameContext.getInstance().levels.size(); ++i) {
                final LevelInfo entry = (LevelInfo) GameContext.getInstance().levels.elementAt(i);
                if (entry.linkKey == linkedKey) {
                    entry.value = 0;
                }
            }
        }
    }

    /**
     * Keeps records ordered by ascending kind; does nothing while the records vector is null.
     */
    public static void insertSorted(final Record record) {
        if (GameContext.getInstance().records == null) {
            return;
        }
        byte insertAt = 0;
        // Walks past every record whose kind is less than or equal to the new one, so equal kinds
        // keep arrival order; for kinds 1,2,2,3 a new kind 2 lands at index 3.
        for (byte i = 0; i < GameContext.getInstance().records.size(); ++i) {
            final byte priority = ((Record) GameContext.getInstance().records.elementAt(i)).kind;
            if (priority > record.kind) {
                break;
            }
            ++insertAt;
        }
        GameContext.getInstance().records.insertElementAt(record, insertAt);
    }

    public static void setSelected(final String name, final boolean selected) {
        final Enumeration e = GameContext.getInstance().actorTable.elements();
        while (e.hasMoreElements()) {
            final Actor actor = (Actor) e.nextElement();
            if (name.equals(actor.name)) {
                actor.selected = selected;
                break;
            }
        }
    }

    /**
     * Rebuilds recordIndexes from records and copies each tracked record's bar values from the
     * actor of the same name; depends on records being in place before it runs.
     */
    public static void refreshTrackedIndexes() {
        byte count = 0;
        final byte[] tmp = new byte[4];
        if (GameContext.getInstance().records != null) {
            for (byte i = 0; i < GameContext.getInstance().records.size(); ++i) {
                final String name = ((Record) GameContext.getInstance().records.elementAt(i)).name;
                final byte kind = ((Record) GameContext.getInstance().records.elementAt(i)).kind;
                // Collects records of the player's own kind, skipping the player by name; the
                // indexes are bytes, so records past index 127 cannot be tracked.
                if (!name.equals(GameConfig.player.name) && kind == GameConfig.player.kind) {
                    // tmp holds only four indexes; a fifth record of the player's kind under
                    // another name throws ArrayIndexOutOfBoundsException.
                    tmp[count++] = i;
                }
            }
        }
        // count is never negative here, so this branch always runs; with no matching records
        // recordIndexes becomes an empty array, not null.
        if (count != -1) {
            GameContext.getInstance().recordIndexes = new byte[count];
            for (byte i = 0; i < count; ++i) {
                GameContext.getInstance().recordIndexes[i] = tmp[i];
            }
            for (byte i = 0; i < GameContext.getInstance().recordIndexes.length; ++i) {
                final Record record = (Record) GameContext.getInstance().records.elementAt(GameContext
                        .getInstance().recordIndexes[i]);
                final Enumeration e = GameContext.getInstance().actorTable.elements();
                while (e.hasMoreElements()) {
                    final Actor actor = (Actor) e.nextElement();
                    if (actor.name.equals(record.name)) {
                        // leftEmpty mirrors a zero left value so the member row can draw that name
                        // in red.
                        if (actor.leftValue == 0) {
                            record.leftEmpty = true;
                        } else {
                            record.leftEmpty = false;
                        }
                        record.leftValue = actor.leftValue;
                        record.leftMax = actor.leftMax;
                        record.rightValue = actor.rightValue;
                        record.rightMax = actor.rightMax;
                    }
                }
            }
        } else {
            GameContext.getInstance().recordIndexes = null;
        }
    }

    public static void setLeftBar(final Actor actor, final int leftValue, final int leftMax) {
        if (actor == null) {
            return;
        }
        if (GameContext.getInstance().recordIndexes == null) {
            return;
        }
        for (byte i = 0; i < GameContext.getInstance().recordIndexes.length; ++i) {
            final byte index = GameContext.getInstance().recordIndexes[i];
            final Record record = (Record) GameContext.getInstance().records.elementAt(index);
            // The kind check keeps a same-named record of another kind from being updated; the
            // first match wins.
            if (record.name.equals(actor.name) && record.kind == GameConfig.player.kind) {
                if (leftValue == 0) {
                    record.leftEmpty = true;
                } else {
                    record.leftEmpty = false;
                }
                record.leftValue = leftValue;
                // A max of -1 means keep the stored max; a stored max of -1 means no clamp, so the
                // value is only capped by a known max.
                if (leftMax != -1) {
                    record.leftMax = leftMax;
                }
                if (record.leftMax != -1 && record.leftValue > record.leftMax) {
                    record.leftValue = record.leftMax;
                }
                // Marking the actor selected happens only when a tracked record matched.
                actor.selected = true;
                break;
            }
        }
    }

    public static void setRightBar(final Actor actor, final int rightValue, final int rightMax) {
        if (actor == null) {
            return;
        }
        if (GameContext.getInstance().recordIndexes == null) {
            return;
        }
        for (byte i = 0; i < GameContext.getInstance().recordIndexes.length; ++i) {
            final byte index = GameContext.getInstance().recordIndexes[i];
            final Record record = (Record) GameContext.getInstance().records.elementAt(index);
            if (record.name.equals(actor.name) && record.kind == GameConfig.player.kind) {
                record.rightValue = rightValue;
                if (rightMax != -1) {
                    record.rightMax = rightMax;
                }
                if (record.rightMax != -1 && record.rightValue > record.rightMax) {
                    record.rightValue = record.rightMax;
                }
                actor.selected = true;
                break;
            }
        }
    }

    public static void setLeftBarById(final int playerId, final int leftValue, final int leftMax) {
        // Unlike setLeftBar, this assumes recordIndexes is set; a null array throws
        // NullPointerException here.
        for (byte i = 0; i < GameContext.getInstance().recordIndexes.length; ++i) {
            final byte index = GameContext.getInstance().recordIndexes[i];
            final Record record = (Record) GameContext.getInstance().records.elementAt(index);
            if (record.playerId == playerId) {
                if (leftValue == 0) {
                    record.leftEmpty = true;
                } else {
                    record.leftEmpty = false;
                }
                record.leftValue = leftValue;
                if (leftMax != -1) {
                    record.leftMax = leftMax;
                }
                if (record.leftMax != -1 && record.leftValue > record.leftMax) {
                    record.leftValue = record.leftMax;
                }
                break;
            }
        }
    }

    public static void setRightBarById(final int playerId, final int rightValue, final int rightMax) {
        // Like setLeftBarById, this needs a non-null recordIndexes; the first record with the
        // playerId wins.
        for (byte i = 0; i < GameContext.getInstance().recordIndexes.length; ++i) {
            final byte index = GameContext.getInstance().recordIndexes[i];
            final Record record = (Record) GameContext.getInstance().records.elementAt(index);
            if (record.playerId == playerId) {
                record.rightValue = rightValue;
                if (rightMax != -1) {
                    record.rightMax = rightMax;
                }
                if (record.rightMax != -1 && record.rightValue > record.rightMax) {
                    record.rightValue = record.rightMax;
                }
                break;
            }
        }
    }

    public final void checkRoundEnd() {
        final Enumeration elements = GameContext.getInstance().saves.elements();
        while (elements.hasMoreElements()) {
            final SaveData data = (SaveData) elements.nextElement();
            // Integer percent of hp, 20 or below counts as low; a maxHp of 0 throws
            // ArithmeticException. One low save is enough to add status 0, otherwise it is
            // removed.
            if (data.hp * 100 / data.maxHp <= 20) {
                this.addStatus((short) 0);
                return;
            }
        }
        this.removeStatus((short) 0);
    }

    public final void chooseAction() {
        if (this.state != 0) {
            return;
        }
        if (GameContext.getInstance().activeUnitId < 0) {
            if (!GameConfig.player.ready) {
                this.setColor(this.colorBuffer[0], 100, 3);
            } else {
                this.setColor(this.colorBuffer[0], 1, 3);
            }
        } else if (GameContext.getInstance().activeMode == 1) {
            if (GameContext.getInstance().skill.charged) {
                if (GameContext.getInstance().skill.ready && GameContext.getInstance().skill.enabled) {
                    GameContext.getInstance();
                    this.setColor(0, 17, 2);
                } else {
                    this.setColor(0, 100, 2);
                }
            } else {
                this.setColor(0, 7, 2);
            }
        } else if (GameContext.getInstance().activeMode == 4) {
            if (GameContext.getInstance().tileCursor.highlighted) {
                this.setColor(0, 14, 2);
            } else {
                this.setColor(0, 100, 2);
            }
        } else if (GameContext.getInstance().activeMode == 5) {
            if (GameContext.getInstance().unitState.ready) {
                if (GameContext.getInstance().unitState.count != 0) {
                    this.setColor(0, 14, 2);
                } else {
                    this.setColor(0, 4, 2);
                }
            }
        } else if (GameContext.getInstance().activeUnit.inDuel) {
            if (GameConfig.player.actionPoints > 0 && GameConfig.player.canMove) {
                this.setColor(0, 100, 2);
            } else if (GameContext.getInstance().activeUnit.actionType == 5) {
                this.setColor(0, 100, 2);
            } else {
                this.setColor(0, 5, 2);
            }
        } else if (GameContext.getInstance().activeMode == 3) {
            this.setColor(0, 100, 2);
        } else if (GameContext.getInstance().activeUnit.faction == GameConfig.player.faction) {
            this.setColor(0, 4, 2);
        } else {
            this.setColor(0, 100, 2);
        }
    }

    public static void markActive(final Actor actor) {
        actor.displayState = 2;
        if (actor.unitId == GameConfig.player.unitId) {
            if (GameContext.getInstance().concealImage == null) {
                GameContext.getInstance().concealImage = ImageLoader.load("conceal", "ingame");
            }
            actor.displayState = 1;
        } else if (GameContext.getInstance().activeUnitId == actor.unitId) {
            GameConfig.player.deselect();
        }
    }

    public static void unmarkActive(final Actor actor) {
        if (actor.unitId != GameConfig.player.unitId) {
            actor.displayState = 0;
        }
    }

    /**
     * Returns the slot under the pointer: the player's bar yields indexes from 0, the active
     * unit's bar indexes from 20; -1 when no filled slot is hit.
     */
    public final byte pickHoveredSlot() {
        byte displaySlot = -1;
        if ((GameConfig.player.slotA != null && GameMain.getInstance().contains(
                GameContext.barWidth + this.elapsedFrames, GameContext.barHeight, 72, 9))
                || (GameConfig.player.slotB != null && GameMain.getInstance().contains(
                        GameContext.barWidth + this.elapsedFrames, GameContext.barHeight + 9, 72, 9))) {
            final int relX = GameMain.getInstance().x - GameContext.barWidth
                    - this.elapsedFrames;
            final int relY = GameMain.getInstance().y - GameContext.barHeight;
            // Slots are 9px cells, ten to a row: a hit at relX 30, relY 12 gives 3 + 1*10 = slot
            // 13.
            displaySlot = (byte) (relX / 9 + relY / 9 * 10);
            if (hasEntry(displaySlot)) {
                this.selectedSlot = displaySlot;
            } else {
                displaySlot = -1;
            }
        }
        // Checked after the player's bar, so a hit here overrides the earlier result.
        if (GameContext.getInstance().activeUnit != null
                && ((GameContext.getInstance().activeUnit.slotA != null && GameMain.getInstance()
                        .contains(GameContext.barSpacing - 72, GameContext.barOffset, 72, 9)) || (
                        GameContext.getInstance().activeUnit.slotB != null && GameMain.getInstance()
                                .contains(GameContext.barSpacing - 72, GameContext.barOffset + 9, 72, 9)))) {
            // The active unit's bar is measured from its right edge, so slot numbers grow
            // leftward; 20 is added to keep them apart from the player's 0–19.
            final int relX = GameContext.barSpacing - GameMain.getInstance().x;
            final int relY = GameMain.getInstance().y - GameContext.barOffset;
            displaySlot = (byte) (relX / 9 + relY / 9 * 10 + 20);
            if (hasEntry(displaySlot)) {
                this.selectedSlot = displaySlot;
            } else {
                displaySlot = -1;
            }
        }
        return displaySlot;
    }

    public static void drawPanelBackground(final Graphics g, final int x, final int y,
            final int w, final int h) {
        final int tileH = GameConfig2.fontHeight;
        // tile the interior with the pixel strip, leaving a 1px margin left and right
        for (int row = 0; row < h; row += tileH) {
            // The last row is cut short so tiling never draws past h; with h 30 and tileH 12 the
            // rows are 12, 12 and 6.
            final int rowH = (row + tileH > h) ? h - row : tileH;
            int col = 0;
            // Whole 16px strips are drawn while a full strip still fits inside w-2; the remainder
            // is drawn narrower after the loop.
            while (col < w - 2 - 16) {
                g.drawRGB(GameContext.getInstance().pixels, 0, 16, x + col + 1, y + row, 16, rowH, true);
                col += 16;
            }
            if (col < w - 2) {
                g.drawRGB(GameContext.getInstance().pixels, 0, 16, x + col + 1, y + row, w - 2 - col, rowH, true);
            }
        }
        // inner frame
        g.setColor(12298871);
        g.drawLine(x + 1, y + 1, x - 1 + w, y + 1);
        g.drawLine(x + 1, y + h - 1, x - 1 + w, y + h - 1);
        g.drawLine(x + 1, y + 1, x + 1, y + h - 1);
        g.drawLine(x - 1 + w, y + 1, x - 1 + w, y + h - 1);
        // outer frame with cut corners
        g.setColor(7816243);
        g.drawLine(x + 1, y, x + w - 2, y);
        g.drawLine(x + 1, y + h, x + w - 2, y + h);
        g.drawLine(x, y + 1, x, y + h - 2);
        g.drawLine(x + w, y + 1, x + w, y + h - 2);
    }

    public final void scheduleCountdown(final int playerId, final byte seconds, final byte anchor,
            final short total) {
        if (GameContext.getInstance().actorTable == null) {
            return;
        }
        final Actor actor = (Actor) GameContext.getInstance().actorTable.get(new Integer(playerId));
        if (actor == null) {
            return;
        }
        // Nothing is scheduled unless the actor table exists and holds the player id.
        this.duelId = playerId;
        this.fighting = false;
        // Seconds arrive as counts and are kept in milliseconds; a total of 30 gives 30000.
        this.durationMs = total * 1000;
        this.anchorId = anchor * 1000;
        this.cameraZoom = seconds * 1000;
        // anchorId was multiplied by 1000 just above, so dividing gives back the seconds in the
        // message.
        GameMain.getInstance().showText(this.anchorId / 1000 + "秒后开始决斗");
    }

    /**
     * Clears the duel flag on the tracked actor and, if that actor is the active unit, reselects
     * it for the player; duelId is reset to -1 last.
     */
    public final void endDuel(final boolean showMessage) {
        this.fighting = false;
        this.durationMs = 0;
        if (showMessage) {
            GameMain.getInstance().showText("决斗结束");
        }
        if (GameContext.getInstance().actorTable != null) {
            final Actor actor = (Actor) GameContext.getInstance().actorTable.get(new Integer(
                    this.duelId));
            if (actor != null) {
                actor.inDuel = false;
                if (this.duelId == GameContext.getInstance().activeUnitId) {
                    GameConfig.player.selectActor(GameContext.getInstance().activeUnit);
                }
            }
        }
        this.duelId = -1;
    }

    public final void advanceFrame() {
        ++this.frameIndex;
        // frameIndex cycles through 0 to 12, thirteen frames.
        if (this.frameIndex > 12) {
            this.frameIndex = 0;
        }
    }

    public static void drawBanner(final Graphics g, final int x, final int y) {
        GameContext.getInstance().numpad.drawAt(g, 0, 0, x, y);
    }

    /**
     * Negative numbers give a minus sign, which maps to a negative source offset; the catch skips
     * any glyph that fails to draw.
     */
    public static void drawDigits(final int n, final int x, final int y) {
        final StringBuffer sb = new StringBuffer(Integer.toString(n));
        for (int i = 0; i < sb.length(); ++i) {
            // Subtracting 48 turns an ASCII digit into 0–9; each glyph is 5px wide in the strip
            // and drawn 7px apart.
            final int digit = sb.charAt(i) - 48;
            try {
                Draw.drawRegion(GameContext.getInstance().digitsSmall, x + i * 7, y, digit * 5, 0,
                        5, 8, 0, 20);
            } catch (Exception ex) {}
        }
    }

    public static void drawSignedNumber(final int n, final int x, final int y) {
        final boolean positive = n >= 0;
        // The sign glyph takes the first 7px cell, so digits start one cell to the right.
        final StringBuffer sb = new StringBuffer(Integer.toString(positive ? n : (-n)));
        if (positive) {
            if (GameContext.getInstance().plusImage != null) {
                Draw.drawRegion(GameContext.getInstance().plusImage, x, y, 60, 0, 5, 8, 0, 20);
            }
        } else if (GameContext.getInstance().minusImage != null) {
            Draw.drawRegion(GameContext.getInstance().minusImage, x, y, 55, 0, 5, 8, 0, 20);
        }
        for (int i = 0; i < sb.length(); ++i) {
            final int digit = sb.charAt(i) - 48;
            try {
                if (positive) {
                    if (GameContext.getInstance().plusImage != null) {
                        Draw.drawRegion(GameContext.getInstance().plusImage, x + (i + 1) * 7, y,
                                digit * 5, 0, 5, 8, 0, 20);
                    }
                } else if (GameContext.getInstance().minusImage != null) {
                    Draw.drawRegion(GameContext.getInstance().minusImage, x + (i + 1) * 7, y,
                            digit * 5, 0, 5, 8, 0, 20);
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * Unlike drawDigits, a failing glyph is not caught here, so n must be non-negative.
     */
    public static void drawNumber(final int n, final int x, final int y) {
        final StringBuffer sb = new StringBuffer(Integer.toString(n));
        for (int i = 0; i < sb.length(); ++i) {
            final int digit = sb.charAt(i) - 48;
            Draw.drawRegion(GameContext.getInstance().digitsLarge, x + i * 7, y, digit * 5, 0, 5, 8,
                    0, 20);
        }
    }

    public static void drawCenteredImage(final Image img, final short x, final short y,
            final byte anchor) {
        if (img != null) {
            // Centres the image vertically on one text line; taller images rise above y.
            final short dy = (short) (y + (GameConfig2.fontHeight - img.getHeight()) / 2);
            Draw.drawImage(img, x, dy, anchor);
        }
    }

    public final void drawFramedRow(final Graphics g, final int value, final int x,
            final int y, final int w, final int h, final boolean highlight) {
        // The first 19px are kept for the banner icon drawn left of the frame.
        final short ox = (short) (x + 19);
        final int bw = w - 19;
        final int bh = h;
        // fill background
        g.setColor(11440201);
        g.fillRect(ox, y, bw, bh);
        // bevelled frame
        g.setColor(8740692);
        g.drawLine(ox, y, ox + bw - 1, y);
        g.drawLine(ox, y, ox, y + bh - 1);
        g.setColor(6298376);
        g.drawLine(ox + 1, y + 1, ox + 1 + bw - 2, y + 1);
        g.drawLine(ox + 1, y + 2, ox + 1, y + bh - 2);
        g.setColor(11967068);
        g.drawLine(ox + bw - 2, y + 1, ox + bw - 2, y + 1 + bh - 2);
        g.drawLine(ox + 1, y + bh - 2, ox + 1 + bw - 2, y + bh - 2);
        g.setColor(16777164);
        g.drawLine(ox, y + bh - 1, ox + bw - 1, y + bh - 1);
        g.drawLine(ox + bw - 1, y, ox + bw - 1, y + bh - 1);
        // draw number inside
        if (value >= 0) {
            drawDigits(value, (short) (ox + 4), y + 4);
        }
        // icon left of the frame
        drawBanner(g, ox - 19, y + 7);
    }

    public final void drawMemberRow(final Graphics g, final Record r, final short x, final short y) {
        if (GameMain.getInstance().activeDialog != null) {
            if (GameMain.getInstance().showScrollBar) {
                CharacterScreen.getInstance().infoWidth = (int) ScrollableTextList.scrollBarWidth;
            } else {
                CharacterScreen.getInstance().infoWidth = 0;
            }
            final String roleLabel = CharacterScreen.getInstance().getGuildTitle(r);
            final short roleX = (short) (GameConfig2.screenWidth
                    - GameConfig2.defaultFont.stringWidth(roleLabel) - 18 - 3);
            int nameColor;
            if (r.role == 3) {
                nameColor = r.highlighted ? 12912648 : GameConfig2.defaultColors[0];
            } else if (r.role == 2) {
                nameColor = r.highlighted ? 15621517 : GameConfig2.defaultColors[0];
            } else {
                nameColor = r.highlighted ? 0 : GameConfig2.defaultColors[0];
            }
            g.setColor(nameColor);
            g.drawString(r.name, x, y, 20);
            if (r.role == 1) {
                g.drawString("队员", roleX - CharacterScreen.getInstance().infoWidth, y, 20);
            } else if (r.role == 2) {
                g.drawString("助手", roleX - CharacterScreen.getInstance().infoWidth, y, 20);
            } else if (r.role == 3) {
                g.drawString("队长", roleX - CharacterScreen.getInstance().infoWidth, y, 20);
            }
        } else {
            final String name = r.name;
            final short tx = (short) (x + this.jobType);
            final short ty = (short) (y + this.keyDown / 2 + 4);
            final int textColor = r.leftEmpty ? 16711680 : 16777215;
            TextRenderer.drawOutlinedText(g, name, tx, ty - 16, textColor, 0, 20);
            this.detailView.paintSequence(g, 0, 0, 0, y);
            if (r.leftValue >= 0) {
                // Fills from the bottom of a 24px gauge in proportion to value over max: 6 of 24
                // fills 6px; a leftMax of 0 throws ArithmeticException.
                Draw.fillRect(0, y + (24 - r.leftValue * 24 / r.leftMax), 11, 24);
                this.detailView.paintSequence(g, 1, 0, 0, y);
                // The clip is reset to the full screen after each gauge.
                g.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
            }
            // Unlike the left gauge, a right value of 0 draws nothing.
            if (r.rightValue > 0) {
                Draw.fillRect(24, y + (24 - r.rightValue * 24 / r.rightMax), 11, 24);
                this.detailView.paintSequence(g, 2, 0, 0, y);
                g.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
            }
            final int jobIconY = (y + (this.keyDown >> 1) - 4);
            GameContext.getInstance().animator.drawFrame(g, r.jobIcon, 0, 19, jobIconY);
            if (r.highlighted) {
                final String lv = Integer.toString(r.level);
                // Shifts the level text left by 4px per digit so it stays centred near x+18.
                final int lvX = (x + 18) - (lv.length() << 2);
                final int lvY = (y + this.keyDown - 9);
                drawLevelNumber(g, r.level, lvX + 4, lvY);
            }
        }
    }

    public static void drawLines(final Graphics g, final String[] lines, final int x, final int y,
            final byte color) {
        if (lines == null) {
            return;
        }
        g.setColor(0);
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], x, y + i * GameConfig2.fontHeight, 20);
        }
    }

    public static void drawHeader(final Graphics g, final String title, final String subtitle,
            final int color, final String suffix) {
        MenuPanel.getInstance();
        MenuPanel.drawBackground(13866046);
        if (title != null && !title.equals("")) {
            final int cx = GameConfig2.screenWidth / 2;
            TextRenderer.drawOutlinedText(g, title, cx, 7, GameConfig2.colorTable[1],
                    GameConfig2.colorTable[0], 17);
        }
        g.setColor(color);
        g.drawString(subtitle, GameConfig2.screenWidth / 2,
                GameConfig2.fontHeight + GameConfig2.rowGap + 8, 17);
        if (suffix != null && !suffix.equals("")) {
            // The suffix starts just right of the centred subtitle, one Chinese character width
            // further on.
            final short sx = (short) ((GameConfig2.screenWidth
                    + GameConfig2.defaultFont.stringWidth(subtitle) + GameConfig2.chineseCharWidth) / 2);
            g.setColor(0);
            g.drawString(suffix, sx, GameConfig2.fontHeight + GameConfig2.rowGap + 8, 20);
        }
    }

    /**
     * Clears earlier button groups before adding lines for the save under playerId.
     */
    public final void showResultById(final Hashtable saves, final int playerId) {
        this.buttonGroups = null;
        GameContext.getInstance().isActive = true;
        if (CharacterScreen.getInstance() != null) {
            CharacterScreen.getInstance().setItems(saves, playerId);
        }
        this.addItemLines((SaveData) saves.get(new Integer(playerId)));
    }

    public final void showResult(final SaveData saveData) {
        this.buttonGroups = null;
        GameContext.getInstance().isActive = true;
        this.addItemLines(saveData);
    }

    /**
     * Grows buttonGroups by one, copying into a new array each time; a null array becomes a
     * one-element array.
     */
    private void appendList(final Vector v) {
        Vector[] result;
        if (this.buttonGroups == null) {
            result = new Vector[1];
            result[0] = v;
        } else {
            final Vector[] old = this.buttonGroups;
            result = new Vector[this.buttonGroups.length + 1];
            System.arraycopy(old, 0, result, 0, old.length);
            result[old.length] = v;
        }
        this.buttonGroups = result;
    }
}
