package unnamed;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public final class GameScreen implements Widget, GameUiConfig {

    public String title;
    private String[] labels;
    private byte currentNode;
    public short cellX;
    private int[][] cellPoints;
    private int cols;
    private int counter;
    public byte rowOffset;
    private static Animator animator;

    private boolean dirty = false;

    private int countA = 0;
    private int countB = 0;
    private int countC = 0;

    public byte barHeight;
    public short leftX;
    public byte bottomPad;
    public byte columnIndex;
    public byte cellSize;
    public byte gridBottomY;
    public byte gameMode;
    public short barX;

    private AnimatedSprite roleSprite;
    private AnimatedSprite teamSprite;
    private AnimatedSprite monsterHeadButton;
    private AnimatedSprite[] unitSlots;
    public AnimatedSprite[] skillBars;
    private AnimatedSprite hoverTarget;
    private String touchKey = "touch";

    private int altX;
    private int altY;
    public int goldAmount;
    public int bottomY;
    private int labelX;
    private int bagX;
    private int barX2;
    private int barY;
    private int iconRightEdge;
    private int iconBottomY;

    private AnimatedSprite activeSprite;
    private String levelKey = "playerlevelnum";

    private void updateRadarIcons() {
        // Updates all five radar icons, which exist only after initButtons has run.
        if (unitSlots != null) {
            for(int i = 0; i < 5; i++) {
                unitSlots[i].update();
            }
            return;
        }
    }

    private void drawMapMarkers(Graphics graphics, int x, int y) {
        // blinking marker colour
        if (countC % 8 > 4) {
            graphics.setColor(15982228);
        } else {
            graphics.setColor(15584346);
        }

        if (WorldMap.getInstance().carryTiles != null) {
            for (byte tile = 0; tile < WorldMap.getInstance().carryTiles.length; tile++) {
                graphics.fillRect(x + WorldMap.getInstance().carryTiles[tile][0], y + WorldMap.getInstance().carryTiles[tile][1], 2, 2);
            }
        }

        if (WorldMap.getInstance().buildingsByKey != null) {
            Enumeration keys = WorldMap.getInstance().buildingsByKey.keys();

            while (keys.hasMoreElements()) {
                short key = ((Short) keys.nextElement()).shortValue();
                short[] building = (short[]) WorldMap.getInstance().buildingsByKey.get(new Short(key));
                short index = building[2];
                short tileX = WorldMap.getInstance().buildingTable[index][0];
                short tileY = WorldMap.getInstance().buildingTable[index][1];
                byte type;
                // Types 0 to 3 pick radar icons 0 to 3, and type 3 is shifted 2 pixels left; any
                // other type draws nothing.
                if ((type = WorldMap.getInstance().buildingTypes[index]) == 0) {
                    unitSlots[0].paint(graphics, x + tileX, y + tileY);
                } else if (type == 1) {
                    unitSlots[1].paint(graphics, x + tileX, y + tileY);
                } else if (type == 2) {
                    unitSlots[2].paint(graphics, x + tileX, y + tileY);
                } else if (type == 3) {
                    unitSlots[3].paint(graphics, x + tileX - 2, y + tileY);
                }
            }
            return;
        }
    }

    private void drawMiniMap(Graphics graphics, int x, int y) {
        // Each minimap pixel stands for 16 view pixels, e.g. a view 240 wide gives countA 15.
        countA = GameContext.getInstance().viewWidth / 16;
        countB = GameContext.getInstance().viewHeight / 16;

        Draw.drawFrame(x - 2, y - 2, countA + 2 + 2, countB + 2 + 2, new int[]{5845015, 15463901, 14976785}, false);
        Draw.drawPanel(graphics, (byte)1, x, y, countA, countB);
        TextRenderer.drawOutlinedText(graphics, WorldMap.getInstance().statusText, GameConfig2.screenWidth - 2, countB + 2 + 2, 16777214, 6693397, 24);

        // blocked tiles
        for(int row = 0; row < WorldMap.getInstance().tileGrid.length; ++row) {
            for(int col = 0; col < WorldMap.getInstance().tileGrid[0].length; ++col) {
                // Negative grid values mark blocked tiles; columns start at offset 1 inside the
                // panel.
                if (WorldMap.getInstance().tileGrid[row][col] < 0){
                    Draw.fillRectColor(x + col + 1, y + row, 1, 1, 7175012);
                }
            }
        }
    }

    private void drawPlayerMarkers(Graphics graphics, int x, int y) {
        int previousColor = graphics.getColor();
        graphics.setColor(16701448);
        if (GameContext.getInstance().npcList != null && !GameContext.getInstance().npcList.isEmpty()) {
            Enumeration npcs = GameContext.getInstance().npcList.elements();

            while (npcs.hasMoreElements()) {
                Npc npc = (Npc)npcs.nextElement();
                graphics.fillRect(x + npc.tileX, y + npc.tileY, 2, 2);
                // The task icon shows only for a focused npc in states 1 to 3.
                if (npc.hasFocus && npc.state > 0 && npc.state < 4) {
                    unitSlots[4].paint(graphics, npc.currentTask, 0, x + npc.tileX, y + npc.tileY);
                }
            }
        }
        graphics.setColor(previousColor);
    }

    private static void drawMonsterMarkers(Graphics graphics, int x, int y) {
        graphics.setColor(15807279);
        if (GameContext.getInstance().monsters != null && !GameContext.getInstance().monsters.isEmpty()) {
            Enumeration monsters = GameContext.getInstance().monsters.elements();

            while(monsters.hasMoreElements()) {
                Monster monster;
                if ((monster = (Monster)monsters.nextElement()) != null) {
                    graphics.fillRect(x + monster.tileX, y + monster.tileY, 2, 2);
                }
            }

        }
    }

    private void drawTeamMarkers(Graphics graphics, int x, int y)
    {
        // Walks actors; those on the local player's map, or all of them when
        // Settings.soundEnabled is false, end the inner loop and redraw the local player's
        // marker and coordinates once per actor.
        if (GameContext.getInstance().actors != null && GameContext.getInstance().actors != null) {
            if (!GameContext.getInstance().actors.isEmpty()) {
                if (GameContext.getInstance().actors != null) {
                    Enumeration actors = GameContext.getInstance().actors.elements();

                    while(true) {
                        Actor actor;
                        while(true) {
                            do {
                                if (!actors.hasMoreElements()) {
                                    return;
                                }
                            } while((actor = (Actor)actors.nextElement()) == null);

                            // Only actors on another map get a coloured dot, as long as
                            // soundEnabled is true.
                            if (actor.mapId == GameConfig.localPlayer.mapId || !Settings.soundEnabled) {
                                break;
                            }

                            // team members get their own colour
                            boolean inTeam = false;
                            if (GameContext.getInstance().records != null) {
                                Enumeration records = GameContext.getInstance().records.elements();

                                while(records.hasMoreElements()) {
                                    Record record;
                                    // An actor counts as a team member when a record's name equals
                                    // its key; a null record name throws here.
                                    if ((record = (Record)records.nextElement()).name.equals(actor.key)) {
                                        inTeam = true;
                                        break;
                                    }
                                }
                            }

                            if (inTeam) {
                                graphics.setColor(1631485);
                                graphics.fillRect(x + actor.tileX, y + actor.tileY, 2, 2);
                            } else {
                                graphics.setColor(65280);
                                graphics.fillRect(x + actor.tileX, y + actor.tileY, 2, 2);
                            }
                        }

                        graphics.setColor(9556779);
                        graphics.fillRect(x + GameConfig.localPlayer.tileX, y + GameConfig.localPlayer.tileY, 2, 2);
                        byte tileX = GameConfig.localPlayer.tileX;
                        byte tileY = GameConfig.localPlayer.tileY;
                        // The coordinate text sits one font line below the status text placed by
                        // drawMiniMap, so it uses countB from that method's last run.
                        TextRenderer.drawOutlinedText(graphics, new StringBuffer("(").append(tileX).append(",").append(tileY).append(")").toString(), GameConfig2.screenWidth - 2, countB + 2 + 2 + GameConfig2.fontHeight, 16777214, 6693397, 24);
                        unitSlots[4].paint(graphics, x + GameConfig.localPlayer.tileX, y + GameConfig.localPlayer.tileY);
                    }
                }
            }
        }
    }

    private void initButtons() {
        ImageLoader.init();
        this.skillBars = new AnimatedSprite[2];

        this.hoverTarget = ImageLoader.loadSprite(3, ImageLoader.spriteKey(touchKey, touchKey), touchKey, touchKey, ChatPanel.getTouchSpriteName());
        this.activeSprite = ImageLoader.loadSprite(3, ImageLoader.spriteKey(levelKey, levelKey), levelKey, levelKey, "ingame");

        for(int i = 0; i < this.skillBars.length; ++i) {
            skillBars[i] = ImageLoader.loadSprite(3, ImageLoader.spriteKey("skillbar", new StringBuffer(String.valueOf(i)).append("skillbar").toString()), "skillbar", "skillbar", ChatPanel.getSkillBarSpriteName());
        }

        // Both skill bar sprites share one sheet and differ only by sequence, 1 and 2.
        skillBars[0].setSequence(1);
        skillBars[1].setSequence(2);

        roleSprite = ImageLoader.loadSprite(3, ImageLoader.spriteKey("role", "role"), "role", "role", "ui");
        teamSprite = ImageLoader.loadSprite(3, ImageLoader.spriteKey("team", "team"), "team", "team", "ui");
        ImageLoader.loadSprite(3, ImageLoader.spriteKey("newmail", "newmail"), "newmail", "newmail", "ui");
        monsterHeadButton = ImageLoader.loadSprite(3, ImageLoader.spriteKey("monsterhead", "monsterhead"), "monsterhead", "monsterhead", "ui");
        // The radar icons are static-like: they are built once and kept across later initButtons
        // calls, each set to sequence i + 6.
        if (unitSlots == null) {
            unitSlots = new AnimatedSprite[5];

            for(int i = 0; i < unitSlots.length; ++i) {
                unitSlots[i] = ImageLoader.loadSprite(3, ImageLoader.spriteKey("radaricon", new StringBuffer(String.valueOf(i)).toString()), "radaricon", "radaricon", "ingame");
            }

            for(int i = 0; i < 5; ++i) {
                unitSlots[i].setSequence(i + 6);
            }
        }

        cellSize = 22;
        gridBottomY = 23;
        gameMode = 1;
        barHeight = GameConfig2.panelMargin;
        columnIndex = 0;
        leftX = 21;
        // Centres a 198-pixel-wide bar and moves it 11 pixels in, e.g. a screen 240 wide gives 21
        // + 11 = 32.
        barX = (short)((GameConfig2.screenWidth - 198 >> 1) + 11);
        altX = 26;
        goldAmount =  altX + 10;
        // Leaves room above the bottom for the panel margin, a 23-pixel bar, a 16-pixel icon and 5
        // pixels of gap.
        bottomY = GameConfig2.screenHeight - GameConfig2.panelMargin - 23 - 16 - 5;
        altY = bottomY - 32 - 5;
        barX2 = GameConfig2.screenWidth - 10 - 16;
        barY = altY;
        iconRightEdge = barX2 - 10;
        iconBottomY = bottomY;
        labelX = goldAmount + 32 + 5;
        bagX = iconRightEdge - 32 - 5;

        bottomPad = -17;
    }

    /**
     * Draws one skill bar frame; when rowOffset is 0 it uses the caller's x, otherwise it ignores
     * x and anchors at barX, in both cases 176 pixels to the right.
     */
    public final void drawActiveSkill(Graphics g, int x, int y)
    {
        if (rowOffset == 0) {
            skillBars[0].paint(g, x + 176, y);
        } else {
            skillBars[1].paint(g, barX + 176, y);
        }
    }

    public final void drawSkillBar(Graphics g, int x, int y, byte page) {
        int slotX = x;

        for(byte slot = 0; slot < 8; slot++) {
            skillBars[0].paint(g, 0, 0, slotX, y);
            slotX += cellSize;
        }

        // Moves the origin left by cellSize / 2 - 3 and up 23 pixels so the icons sit over the
        // frames drawn above; with cellSize 22 that is 8 pixels left.
        x -= cellSize / 2 - 3;
        y -= 23;

        int iconX;
        int barLength;
        for (byte slot = 0; slot < 8; slot++) {
            // Each page spans 13 grid entries, so page 1 reads slotIndexes[slot] + 13.
            int index = GameMain.getInstance().slotIndexes[slot] + page * 13;
            // Any failure in one slot (bad index, missing item, zero divisor) is caught and
            // printed so the remaining slots still draw.
            try {
                if (GameContext.getInstance().gridData[index][4] == 2) {
                    iconX = x + slot * cellSize + gameMode;
                    // Images load lazily the first time a slot with a positive image count is
                    // drawn and are cached in gridImages afterwards.
                    if (GameContext.getInstance().gridImages[index] == null && GameContext.getInstance().gridImageCounts[index] > 0) {
                        GameContext.getInstance().gridImages[index] = ImageLoader.loadImage(new StringBuffer(String.valueOf(GameContext.getInstance().gridImageCounts[index])).toString(), ChatPanel.getStateImageName());
                    }

                    Draw.drawImage(GameContext.getInstance().gridImages[index], iconX - 1, y + 3, 20);
                    LevelInfo levelInfo;
                    if ((levelInfo = (LevelInfo)GameContext.getInstance().itemSlots.elementAt(GameContext.getInstance().gridData[index][3])).hp > 0 && levelInfo.hp >= GameConfig.localPlayer.hp) {
                        // Shifting left by 4 scales the ratio to a 16-pixel icon height, e.g. hp
                        // 750 of maxHp 1500 gives a bar 12000/1500 = 8 pixels tall, drawn upward
                        // from the icon's bottom edge.
                        barLength = (levelInfo.hp << 4) / levelInfo.maxHp;
                        g.drawRGB(GameContext.getInstance().barPixels, 0, 16, iconX - 1, y + 16 - barLength + 3, 16, barLength, true);
                    } else if (GameConfig.localPlayer.hp > 0) {
                        // Falls back to the player's own hp over a fixed 1500, so 1500 or more
                        // fills the full 16 pixels and larger values overflow the icon.
                        barLength = (GameConfig.localPlayer.hp << 4) / 1500;
                        g.drawRGB(GameContext.getInstance().barPixels, 0, 16, iconX - 1, y + 16 - barLength + 3, 16, barLength, true);
                    }
                } else if (GameContext.getInstance().gridData[index][4] == 3) {
                    iconX = x + slot * cellSize + gameMode;
                    if (GameContext.getInstance().gridImages[index] == null && GameContext.getInstance().gridImageCounts[index] > 0) {
                        GameContext.getInstance().gridImages[index] = ImageLoader.loadImage(new StringBuffer(String.valueOf(GameContext.getInstance().gridImageCounts[index])).toString(), ChatPanel.getStateImageName());
                    }
                    Draw.drawImage(GameContext.getInstance().gridImages[index], iconX - 1, y + 3, 20);
                    if (GameContext.getInstance().gridData[index][1] > 0 && GameContext.getInstance().gridData[index][1] >= GameConfig.localPlayer.mp) {
                        // Same 16-pixel scaling as the hp case, but over gridData[index][2], which
                        // must be non-zero here or the division throws and the catch below skips
                        // the slot.
                        barLength = (GameContext.getInstance().gridData[index][1] << 4) / GameContext.getInstance().gridData[index][2];
                        g.drawRGB(GameContext.getInstance().barPixels, 0, 16, iconX - 1, y + 16 - barLength + 3, 16, barLength, true);
                    } else if (GameConfig.localPlayer.mp > 0) {
                        // Uses the player's mp over the fixed 1500, the same scale as the hp
                        // fallback.
                        barLength = (GameConfig.localPlayer.mp << 4) / 1500;
                        g.drawRGB(GameContext.getInstance().barPixels, 0, 16, iconX - 1, y + 16 - barLength + 3, 16, barLength, true);
                    }
                    if (GameContext.getInstance().gridData[index][5] == 0) {
                        // Overlays the ring image when gridData[index][5] is 0.
                        Draw.drawImage(GameMain.ringImage, (byte)2, iconX - 1, y + 3 + 1, 16, 16);
                    }
                } else if (GameContext.getInstance().gridData[index][4] == 1 && GameContext.getInstance().gridData[index][0] != 0) {
                    iconX = x + slot * cellSize + gameMode;
                    if (GameContext.getInstance().gridImages[index] == null && GameContext.getInstance().gridImageCounts[index] > 0) {
                        GameContext.getInstance().gridImages[index] = ImageLoader.loadImage(new StringBuffer(String.valueOf(GameContext.getInstance().gridImageCounts[index])).toString(), ChatPanel.getLevelSpriteName());
                    }
                    Draw.drawImage(GameContext.getInstance().gridImages[index], iconX - 1, y + 3, 20);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Nine slots are rendered here while the loops above use eight, so slotIndexes must hold
        // at least nine entries.
        for(byte slot = 0; slot < 9; slot++) {
            iconX = x + slot * cellSize + gameMode;
            drawRenderer(g, GameMain.getInstance().slotIndexes[slot], iconX - 1, y + 2);
        }
    }

    public static void drawPanelBar(Graphics g, int x, int y, int value, int max, int color1, int color2) {
        x -= 12;
        y -= 5;
        g.setColor(14540253);
        g.fillRect(x, y, 25, 2);
        g.setColor(7816243);
        g.drawRect(x - 1, y - 1, 26, 3);
        if (value > 0) {
            // Scales value to at most 24 pixels; max must be non-zero, e.g. 50 of 100 gives a
            // 12-pixel line.
            int barWidth = value * 24 / max;
            g.setColor(color1);
            g.drawLine(x, y, x + barWidth, y);
            g.setColor(color2);
            g.drawLine(x, y + 1, x + barWidth, y + 1);
        }
    }

    private static void drawHpBarLeft(Graphics g, int hp, int maxHp, int x, int y) {
        if (hp != 0) {
            // Bar grows leftward from x across 39 pixels; maxHp must be non-zero, e.g. hp 20 of 40
            // gives 19 pixels. The rows are fixed at 10 to 13 and y is not used.
            int barWidth = hp * 39 / maxHp;
            g.setColor(6693141);
            g.fillRect(x - 39 - 1, 9, 41, 6);
            g.setColor(16732931);
            g.drawLine(x, 10, x - barWidth, 10);
            g.setColor(16431000);
            g.drawLine(x, 11, x - barWidth, 11);
            g.setColor(16732931);
            g.drawLine(x, 12, x - barWidth, 12);
            g.setColor(16732931);
            g.drawLine(x, 13, x - barWidth, 13);
        }
    }

    private static void drawHpBarRight(Graphics g, int mp, int maxMp, int x, int y) {
        if (mp != 0) {
            // Same 39-pixel leftward scaling as the hp bar, on fixed rows 17 to 20; maxMp must be
            // non-zero.
            int barWidth = mp * 39 / maxMp;
            g.setColor(6693141);
            g.fillRect(x - 39 - 1, 16, 41, 6);
            g.setColor(1876985);
            g.drawLine(x, 17, x - barWidth, 17);
            g.setColor(10410495);
            g.drawLine(x, 18, x - barWidth, 18);
            g.setColor(1876985);
            g.drawLine(x, 19, x - barWidth, 19);
            g.setColor(1876985);
            g.drawLine(x, 20, x - barWidth, 20);
        }
    }

    /**
     * value is a pixel width already scaled by the caller and should not exceed maxWidth, because
     * the fill lines are not clamped.
     */
    public static void drawExpBar(Graphics g, int x, int y, int value, int maxWidth) {
        g.setColor(16777215);
        g.fillRect(x - 1, y - 1, maxWidth + 2, 9);
        g.setColor(12952426);
        g.fillRect(x, y, maxWidth, 6);
        g.setColor(13072133);
        g.drawLine(x, y, x + maxWidth - 1, y);
        g.setColor(8865578);
        g.drawLine(x, y + 1, x + maxWidth - 1, y + 1);
        g.setColor(16753699);
        g.drawLine(x, y + 6, x + maxWidth - 1, y + 6);
        g.setColor(556194);
        g.drawLine(x, y + 1, x + value - 1, y + 1);
        g.setColor(5830653);
        g.fillRect(x, y + 2, value, 3);
        g.setColor(1819385);
        g.drawLine(x, y + 5, x + value - 1, y + 5);
    }

    private void drawDirectionArrow(Graphics graphics, int x, int y, byte direction, boolean active) {
        // x and y arrive in world coordinates and become screen coordinates by subtracting the
        // view position.
        x -= GameContext.getInstance().posX;
        y -= GameContext.getInstance().posY;
        byte dir = direction;
        // eight directions folded into four arrow frames
        int frame;
        if (direction <= 0) {
            frame = -1;
        } else if (dir <= 2) {
            frame = 0;
        } else if (dir <= 4) {
            frame = 1;
        } else if (dir <= 6) {
            frame = 2;
        } else {
            frame = 3;
        }

        int index = frame;
        if (frame >= 0) {
            if (active) {
                // setIndex runs only when the frame changes, so an unchanged direction keeps the
                // animator's current state.
                if ((GameContext.getInstance().activeAnimator).getIndex() != index) {
                    (GameContext.getInstance().activeAnimator).setIndex(index);
                }

                (GameContext.getInstance().activeAnimator).paint(graphics, x, y);
            } else {
                if ((GameContext.getInstance().idleAnimator).getIndex() != index) {
                    (GameContext.getInstance().idleAnimator).setIndex(index);
                }

                (GameContext.getInstance().idleAnimator).paint(graphics, x, y);
            }
        }
    }

    /**
     * Outlines the building centred on x, with z raising the top edge and lengthening the height
     * by the same amount.
     */
    private static void drawSelectionBox(Building building, int x, int y, int z) {
        x -= GameContext.getInstance().posX;
        y -= GameContext.getInstance().posY;
        Draw.drawOutline(x - (building.buildingWidth >> 1), y - building.buildingHeight + z, building.buildingWidth, building.buildingHeight + z, 16711680);
    }

    /**
     * The same skillNum selects the chat channel and opens the option menu.
     */
    public static void updateDisplay(byte state, String[] language, byte skillNum) {
        ChatPanel.getInstance().setChannel(skillNum);
        OptionMenu.getInstance().open(skillNum, state, language);
    }

}
