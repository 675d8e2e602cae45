package unnamed;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Widget, GameConfig2 {

    private static GameScreen instance;

    public byte state, layerMode; //layerMode: 1:AreaMap 2:WorldMap
    public String caption;
    public byte subIndex;
    public short cellX;
    private byte auxState;
    public byte rowOffset;

    //Area Map Screen
    private byte currentNode, homeNode;
    private short[][] nodePoints;
    private short[] nodeIds, anchor;
    private String[] labels;
    private static Animator assets;

    private AnimatedSprite cursorSprite;

    public static void drawNumber(Graphics p_g, int p_num, int p_x, int p_y) {
        StringBuffer t_num = new StringBuffer(Integer.toString(p_num));
        // The loop writes each decimal digit 4 pixels apart, a 3x5 glyph on a 4x6 background; 305
        // starts its digits at x, x+4 and x+8. A negative number yields '-' whose value (-3) would
        // give a negative source column, so callers pass values of zero or more.
        for(int j = 0, t_drawX = p_x, t_digit; j < t_num.length(); j++) {
            t_digit = t_num.charAt(j) - '0';
            // The background goes down first, one pixel higher than the glyph, so the glyph is
            // drawn on top of it and the previous digit never shows through.
            p_g.drawRGB(GameContext.getInstance().digitBackground, 0, 4, t_drawX, p_y-1, 4, 6, true);
            // Each glyph is 3 pixels wide in the strip, so digit 7 is read from source x = 21.
            Draw.drawRegion(GameContext.getInstance().digitImage, t_drawX, p_y, t_digit*3, 0, 3, 5, 0, 20);
            t_drawX += 4;
        }
    }

    private boolean dirty = false;

    private boolean refreshRequested = false;

    private AnimatedSprite activeSprite;

    public final void drawRenderer(Graphics graphics, int x, int y, int z) {
        activeSprite.draw(graphics, x + 1, 0, y, z);
    }

    /**
     * Splits the decimal text into digit values, so 305 gives {3, 0, 5}. For a negative value the
     * '-' becomes -3 in the first byte.
     */
    public static byte[] toDigits(int value) {
        StringBuffer buffer = new StringBuffer(Integer.toString(value));
        byte[] digits = new byte[buffer.length()];

        for (int i = 0; i < digits.length; i++) {
            digits[i] = (byte) (buffer.charAt(i) - '0');
        }

        return digits;
    }

    public byte selectedSlot = -1;

    // Slots 0-19 belong to the player, 20-39 to the target; an odd tens digit marks the bottom row
    public final int moveCursor(byte p_dir) {
        switch(p_dir) {
            case 1: {
                // Going up from the player's bottom row: if the top row is shorter than the
                // column, the cursor clamps to the last top slot. With 3 top slots, slot 15
                // becomes 2.
                if(selectedSlot >= 10 && selectedSlot < 20) {
                    if(GameMap.player.topSlots != null) {
                        if(selectedSlot - 10 > GameMap.player.topSlots.length - 1) {
                            selectedSlot = (byte)(GameMap.player.topSlots.length - 1);
                        } else {
                            selectedSlot -= 10;
                        }
                    } else if(GameContext.getInstance().target != null && GameContext.getInstance().target.topSlots != null) {
                        // The player has no top row, so the cursor jumps to the last slot of the
                        // target's top row.
                        selectedSlot = (byte)(GameContext.getInstance().target.topSlots.length - 1 + 20);
                    }
                } else if(selectedSlot >= 30) {
                    if(GameContext.getInstance().target != null && GameContext.getInstance().target.topSlots != null) {
                        if(selectedSlot - 30 > GameContext.getInstance().target.topSlots.length - 1) {
                            selectedSlot = (byte)(GameContext.getInstance().target.topSlots.length - 1 + 20);
                        } else {
                            selectedSlot -= 10;
                        }
                    } else if(GameMap.player.topSlots != null) {
                        selectedSlot = (byte)(GameMap.player.topSlots.length - 1);
                    }
                }
                break;
            }
            case 2: {
                // Going down from the player's top row keeps the column, so slot 4 becomes 14,
                // clamped to the last bottom slot when the bottom row is shorter.
                if(selectedSlot < 10) {
                    if(GameMap.player.bottomSlots != null) {
                        if(selectedSlot > GameMap.player.bottomSlots.length - 1) {
                            selectedSlot = (byte)(GameMap.player.bottomSlots.length - 1 + 10);
                        } else {
                            selectedSlot += 10;
                        }
                    } else if(GameContext.getInstance().target != null && GameContext.getInstance().target.bottomSlots != null) {
                        selectedSlot = (byte)(GameContext.getInstance().target.bottomSlots.length - 1 + 30);
                    }
                } else if (selectedSlot >= 20 && selectedSlot < 30) {
                    if(GameContext.getInstance().target != null && GameContext.getInstance().target.bottomSlots != null) {
                        if(selectedSlot - 20 > GameContext.getInstance().target.bottomSlots.length - 1) {
                            selectedSlot = (byte)(GameContext.getInstance().target.bottomSlots.length - 1 + 30);
                        } else {
                            selectedSlot += 10;
                        }
                    } else if(GameMap.player.bottomSlots != null) {
                        selectedSlot = (byte)(GameMap.player.bottomSlots.length - 1 + 10);
                    }
                }
                break;
            }
            case 3: {
                if(selectedSlot < 10) {
                    if(GameMap.player.topSlots != null) {
                        if(selectedSlot > 0) {
                            selectedSlot --;
                        }
                    }
                } else if(selectedSlot < 20) {
                    if(GameMap.player.bottomSlots != null) {
                        if(selectedSlot % 10 > 0) {
                            selectedSlot --;
                        }
                    }
                } else if(selectedSlot < 30) {
                    if(GameContext.getInstance().target != null && GameContext.getInstance().target.topSlots != null) {
                        // The target's slots count toward the centre, so "left" raises the index
                        // until the row's end, then crosses to the last player slot.
                        if(selectedSlot - 20 < GameContext.getInstance().target.topSlots.length - 1) {
                            selectedSlot ++;
                        } else if(GameMap.player.topSlots != null) {
                            selectedSlot = (byte)(GameMap.player.topSlots.length - 1);
                        } else if(GameMap.player.bottomSlots != null) {
                            selectedSlot = (byte)(GameMap.player.bottomSlots.length - 1 + 10);
                        }
                    } else if(GameMap.player.topSlots != null) {
                        selectedSlot = (byte)(GameMap.player.topSlots.length - 1);
                    } else if(GameMap.player.bottomSlots != null) {
                        selectedSlot = (byte)(GameMap.player.bottomSlots.length - 1 + 10);
                    }
                } else if(selectedSlot < 40) {
                    if(GameContext.getInstance().target != null && GameContext.getInstance().target.bottomSlots != null) {
                        if(selectedSlot - 30 < GameContext.getInstance().target.bottomSlots.length - 1) {
                            selectedSlot ++;
                        } else if(GameMap.player.bottomSlots != null) {
                            selectedSlot = (byte)(GameMap.player.bottomSlots.length - 1 + 10);
                        } else if(GameMap.player.topSlots != null) {
                            selectedSlot = (byte)(GameMap.player.topSlots.length - 1);
                        }
                    } else if(GameMap.player.bottomSlots != null) {
                        selectedSlot = (byte)(GameMap.player.bottomSlots.length - 1 + 10);
                    } else if(GameMap.player.topSlots != null) {
                        selectedSlot = (byte)(GameMap.player.topSlots.length - 1);
                    }
                }
                break;
            }
            case 4: {
                if(selectedSlot < 10) {
                    // Moving right past the player's last slot crosses to the target's last slot,
                    // the one nearest the player side, preferring the same row.
                    if(GameMap.player.topSlots != null && selectedSlot < GameMap.player.topSlots.length - 1) {
                        selectedSlot ++;
                    } else if(GameContext.getInstance().target != null) {
                        if(GameContext.getInstance().target.topSlots != null) {
                            selectedSlot = (byte)(GameContext.getInstance().target.topSlots.length - 1 + 20);
                        } else if(GameContext.getInstance().target.bottomSlots != null) {
                            selectedSlot = (byte)(GameContext.getInstance().target.bottomSlots.length - 1 + 30);
                        }
                    }
                } else if(selectedSlot < 20) {
                    if(GameMap.player.bottomSlots != null && selectedSlot - 10 < GameMap.player.bottomSlots.length - 1) {
                        selectedSlot ++;
                    } else if(GameContext.getInstance().target != null) {
                        if(GameContext.getInstance().target.bottomSlots != null) {
                            selectedSlot = (byte)(GameContext.getInstance().target.bottomSlots.length - 1 + 30);
                        } else if(GameContext.getInstance().target.topSlots != null) {
                            selectedSlot = (byte)(GameContext.getInstance().target.topSlots.length - 1 + 20);
                        }
                    }
                } else if(selectedSlot < 30) {
                    if(GameContext.getInstance().target != null && GameContext.getInstance().target.topSlots != null) {
                        // On the target side, "right" moves toward index 0 and stops there.
                        if(selectedSlot % 10 > 0) {
                            selectedSlot --;
                        }
                    }
                } else if(selectedSlot < 40) {
                    if(GameContext.getInstance().target != null && GameContext.getInstance().target.bottomSlots != null) {
                        if(selectedSlot % 10 > 0) {
                            selectedSlot --;
                        }
                    }
                }
                break;
            }
        }
        return selectedSlot;
    }

    /**
     * True only when the slot index maps to an existing entry: 0-9 the player's top row, 10-19 the
     * player's bottom row, 20-29 the target's top row, 30-39 the target's bottom row. A null
     * target or null row gives false.
     */
    private static boolean hasEntry(byte p_index) {
        if(p_index < 10) {
            if(GameMap.player.topSlots != null && p_index < GameMap.player.topSlots.length) {
                return true;
            }
        } else if(p_index < 20) {
            if(GameMap.player.bottomSlots != null && p_index - 10 < GameMap.player.bottomSlots.length) {
                return true;
            }
        } else if(p_index < 30) {
            if(GameContext.getInstance().target != null && GameContext.getInstance().target.topSlots != null && p_index - 20 < GameContext.getInstance().target.topSlots.length) {
                return true;
            }
        } else if(p_index < 40) {
            if(GameContext.getInstance().target != null && GameContext.getInstance().target.bottomSlots != null && p_index - 30 < GameContext.getInstance().target.bottomSlots.length) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1 or 2 when the vertical difference dominates, otherwise 4 or 3.
     */
    public static byte computeDirection(byte p_sourceX, byte p_sourceY, byte p_sourceRange, byte p_destX, byte p_destY, byte p_destRange) {
        int t_diffX = 0, t_diffY = 0;
        byte t_sourceRange = Actor.sizeOf(p_sourceRange), t_destRange = Actor.sizeOf(p_destRange);
        // the inner loop advances the outer counter as well
        byte j = 0;
        // Both loops share j, so the outer body runs once when the inner loop uses up j. The x
        // offsets over the two footprints are then summed only partly.
        for(byte t_sourceOffset = (byte)(- t_sourceRange / 2); j < t_sourceRange; j++, t_sourceOffset++) {
            for(byte k = (byte)(- t_destRange / 2); j < t_destRange; j++, k++) {
                if(p_sourceX + t_sourceOffset < p_destX + k) {
                    t_diffX += p_destX + k - (p_sourceX + t_sourceOffset);
                } else if(p_sourceX + t_sourceOffset > p_destX + j) {
                    t_diffX += p_destX + k - (p_sourceX + t_sourceOffset);
                }
            }
            if(p_sourceY < p_destY) {
                // The y difference is set, not added, so only the last pass counts. It is scaled
                // by the destination size: source y 5, destination y 2, size 3 gives 9, which
                // returns 1.
                t_diffY = t_destRange * (p_sourceY - p_destY);
            } else if(p_sourceY > p_destY) {
                t_diffY = t_destRange * (p_sourceY - p_destY);
            }
        }
        if(Math.abs(t_diffY) > Math.abs(t_diffX)) {
            if(t_diffY > 0) {
                return 1;
            } else {
                return 2;
            }
        } else {
            if(t_diffX >= 0) {
                return 4;
            } else {
                return 3;
            }
        }
    }

    private boolean handleDirection(int key) {
        // reduce the key state to a single direction key, -1 if none is pressed
        for (int i = 0; i < GameMain.getInstance().directionKeys.length; i++) {
            if ((key & GameMain.getInstance().directionKeys[i]) != 0) {
                key = GameMain.getInstance().directionKeys[i];
                break;
            }
            // The -1 is set only on the final pass with no match. An empty key array leaves key
            // unchanged.
            if (i == GameMain.getInstance().directionKeys.length - 1) {
                key = -1;
            }
        }
        if (!GameMap.player.locked) {
            if (Settings.autoMove && key >= 0) {
                if (GameMap.player.autoMoving && GameMap.player.autoDirection != -1) {
                    // a key opposite to the auto-move direction stops auto-moving
                    int t_pressed = key;
                    int t_current = GameMap.player.autoDirection;
                    int t_opposite = -1;
                    if (GameMain.getInstance().directionKeys != null) {
                        // Entries 0 and 3 are treated as opposite, as are 1 and 2. This matches
                        // the move codes below: 0 up (1), 3 down (2), 1 left (3), 2 right (4).
                        if (t_current == GameMain.getInstance().directionKeys[0]) {
                            t_opposite = GameMain.getInstance().directionKeys[3];
                        } else if (t_current == GameMain.getInstance().directionKeys[1]) {
                            t_opposite = GameMain.getInstance().directionKeys[2];
                        } else if (t_current == GameMain.getInstance().directionKeys[2]) {
                            t_opposite = GameMain.getInstance().directionKeys[1];
                        } else if (t_current == GameMain.getInstance().directionKeys[3]) {
                            t_opposite = GameMain.getInstance().directionKeys[0];
                        }
                    }
                    if ((t_pressed & t_opposite) != 0) {
                        GameMap.player.autoMoving = false;
                        GameMap.player.autoDirection = -1;
                        return true;
                    }
                }
                // While auto-moving, any other direction key just changes the auto direction.
                // Auto-moving only starts when the player is in move state 1 and the same key is
                // still held.
                if (GameMap.player.autoMoving && GameMap.player.autoDirection != -1) {
                    GameMap.player.autoDirection = key;
                } else if (GameMap.player.moveState == 1 && GameMain.getInstance().isHeld(key, GameMap.player.lastKey)) {
                    GameMap.player.autoMoving = true;
                    GameMap.player.autoDirection = key;
                }
            }
            // && binds tighter than ||, so each test reads as (a manual key) or (the current auto
            // direction).
            if (!GameMap.player.autoMoving && key == GameMain.getInstance().directionKeys[0] || GameMap.player.autoMoving && GameMap.player.autoDirection == GameMain.getInstance().directionKeys[0]) {
                moveTo((byte) 1);
                return true;
            }
            if (!GameMap.player.autoMoving && key == GameMain.getInstance().directionKeys[1] || GameMap.player.autoMoving && GameMap.player.autoDirection == GameMain.getInstance().directionKeys[1]) {
                moveTo((byte) 3);
                return true;
            }
            if (!GameMap.player.autoMoving && key == GameMain.getInstance().directionKeys[2] || GameMap.player.autoMoving && GameMap.player.autoDirection == GameMain.getInstance().directionKeys[2]) {
                moveTo((byte) 4);
                return true;
            }
            if (!GameMap.player.autoMoving && key == GameMain.getInstance().directionKeys[3] || GameMap.player.autoMoving && GameMap.player.autoDirection == GameMain.getInstance().directionKeys[3]) {
                moveTo((byte) 2);
                return true;
            }
        }
        return false;
    }

    private void triggerMoveEntry(int slot) {
        if (slot == -1) {
            return;
        }
        if (!GameMap.player.locked) {
            // Each tab holds 13 menu entries, so slot 2 on tab 1 is entry 15. Column 4 of an entry
            // gives its kind: 1 is an action, and 2 and 3 are shortcuts. Column 0 is the action
            // id.
            byte t_index = (byte) (rowOffset * 13 + slot);
            if (GameContext.getInstance().menuEntries[t_index][4] == 1) {
                switch (GameContext.getInstance().menuEntries[t_index][0]) {
                    case 1:
                        // Action ids 1-4 pass a fixed key bit to handleDirection as if that key
                        // had been pressed.
                        handleDirection(4096);
                        break;
                    case 2:
                        handleDirection(16384);
                        break;
                    case 3:
                        handleDirection(32768);
                        break;
                    case 4:
                        handleDirection(8192);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public final void activate(int slot) {

        if (slot == -1) {
            return;
        } else {
            // From here on, slot holds the entry index, not the on-screen slot, and that index is
            // what is passed to useShortcut.
            final int t_slot = slot = (byte) (rowOffset * 13 + slot);

            if (GameContext.getInstance().menuEntries[t_slot][4] == 1) {
                switch (GameContext.getInstance().menuEntries[slot][0]) {
                    case 23:
                        Settings.autoMove = !Settings.autoMove;
                        break;
                    case 19:
                        if (GameMap.player.guildName != null && !GameMap.player.guildName.equals("")) {
                            GameMain.getInstance().setWaiting(true);
                            MessageManager.requestGuild((byte) 1, (byte) 1, 1);
                        } else {
                            GameMain.getInstance().showMessage("\u4F60\u6CA1\u6709\u52A0\u5165\u4EFB\u4F55\u5E2E\u6D3E");
                        }
                        break;
                    case 16:
                        openWindow((byte) -7, "\u4EBA\u7269\u4FE1\u606F");
                        break;
                    case 18:
                        GameContext.getInstance().listMode = 1;
                        openWindow((byte) -31, "\u4EB2\u53CB\u540D\u5355");
                        break;
                    case 15:
                        GameContext.getInstance().activeList = GameContext.getInstance().equipList;
                        openWindow((byte) 10, "\u88C5\u3000\u3000\u5907");
                        GameMain.getInstance().setWaiting(true);
                        MessageManager.requestEquipment((byte) 1, (byte) 0, 0);
                        break;
                    case 22:
                        GameMain.getInstance().setWaiting(true);
                        MessageManager.requestMail();
                        openWindow((byte) -36, "\u4FE1\u3000\u3000\u7BB1");
                        break;
                    case 17:
                        openWindow((byte) 35, "\u961F\u3000\u3000\u4F0D");
                        break;
                    case 14:
                        openWindow((byte) 63, "\u4EFB\u52A1");
                        break;
                    case 5:
                        ChatInputForm.getInstance().show((byte) 40);
                        break;
                    case 9:
                        // Cycles the view mode through 0 to 4, so 4 wraps to 0.
                        Settings.viewMode = ++Settings.viewMode >= 5 ? (byte) 0 : Settings.viewMode;
                        break;
                    case 24:
                        // The assignment flips the flag and its new value picks the branch.
                        // Turning the panel off also clears any current target first.
                        if (Settings.panelVisible = !Settings.panelVisible) {
                            openPanel((short) 3);
                        } else {
                            if (GameContext.getInstance().target != null) {
                                GameMap.player.clearTarget();
                            }
                            closePanel((short) 3);
                        }
                        break;
                    case 6:
                        ChatPanel.getInstance().open((byte) 3);
                        CharacterScreen.getInstance().open((byte) 42, "\u804A\u5929\u8BB0\u5F55");
                        CharacterScreen.getInstance().logMode = true;
                        CharacterScreen.getInstance().refresh();
                        break;
                    case 8:
                        startAreaMap();
                        break;
                    case 25:
                        dirty = true;
                        break;
                    case 26:
                        refreshRequested = true;
                        break;
                }
            } else if (GameContext.getInstance().menuEntries[t_slot][4] == 2) {
                GameMap.player.useShortcut(true, (byte) slot);
            } else if (GameContext.getInstance().menuEntries[t_slot][4] == 3) {
                GameMap.player.useShortcut(false, (byte) slot);
            }
        }
    }

    public final void startAreaMap() {
        state = 1;
        layerMode = 1;
        // The locally held map data is used when it already matches the world node. Otherwise it
        // is requested, and the screen waits in state 4 until the reply comes.
        if (canTravel((byte) 1, WorldMap.getInstance().worldNodeId)) {
            loadMap();
        } else {
            GameMain.getInstance().setWaiting(true);
            MessageManager.requestMapData((byte) 0, WorldMap.getInstance().areaNodeId, WorldMap.getInstance().worldNodeId, 0);
            GameScreen.instance.changeState((byte) 4);
        }
    }

    public static boolean startRoute(byte p_destX, byte p_destY) {
        // Routing is refused while locked, or when neither routing nor move state 1 allows it.
        // Both refusals show the same tip.
        if((GameMap.player.canRoute || GameMap.player.moveState == 1) && !GameMap.player.locked) {
            if(GameMap.player.movable) {
                // Old moves are cleared before the path is found, so a failed search still leaves
                // the player with no queued moves, and false is returned without a tip.
                GameMap.player.clearMoves((byte)1);
                PathFinder t_finder = new PathFinder(GameMap.player.tileX, GameMap.player.tileY, p_destX, p_destY, (byte)0, (byte)0);
                byte[] t_pathNode = t_finder.findPath();
                if(t_pathNode != null) {
                    GameMap.player.routing = true;
                    GameMap.player.routeX = p_destX;
                    GameMap.player.routeY = p_destY;
                    for(int i = 0; i < t_pathNode.length; i++) {
                        GameMap.player.queueMove((byte)1, t_pathNode[i]);
                    }
                    return true;
                }
            } else {
                GameScreen.instance.showTip("\u65E0\u6CD5\u5BFB\u8DEF");
            }
        } else {
            GameScreen.instance.showTip("\u65E0\u6CD5\u5BFB\u8DEF");
        }
        return false;
    }

    public final void toggleTab() {
        // Only two tabs exist, so rowOffset alternates between 0 and 1.
        rowOffset++;
        if (rowOffset > 1) {
            rowOffset = 0;
        }
    }

    private void handleKey(int key) {
        // In the area map this key opens the map menu for the selected node. In the world map it
        // enters the chosen area, loading it locally or requesting it.
        if (key == 65536) {
            if (layerMode == 1 && currentNode != -1) {
                ChatPanel.getInstance().open((byte) 8);
                openDialog((byte) -4, GameConfig2.MAP_MENU_TITLE, (byte) 8);
                return;
            } else if (layerMode == 2 && currentNode != -1) {
                state = 1;
                layerMode = 1;
                if (canTravel((byte) 1, (byte) cellX)) {
                    loadMap();
                    return;
                } else {
                    GameMain.getInstance().setWaiting(true);
                    MessageManager.requestMapData((byte) 5, WorldMap.getInstance().areaNodeId, (byte) (currentNode + 1), 0);
                    GameScreen.instance.changeState((byte) 4);
                    return;
                }
            }
        } else if (key == 131072) {
            if (layerMode == 1) {
                unloadMap();
                return;
            } else if (layerMode == 2) {
                layerMode = 1;
                loadMap();
                return;
            }
        } else if (layerMode == 1 || layerMode == 2) {
            short t_limitX = 0, t_limitY = 0;
            if (layerMode == 1) {
                t_limitX = WorldMap.getInstance().areaWidth;
                t_limitY = WorldMap.getInstance().areaHeight;
            } else if (layerMode == 2) {
                t_limitX = WorldMap.getInstance().worldWidth;
                t_limitY = WorldMap.getInstance().worldHeight;
            }
            short[] a_anchor = anchor;
            short l_limitY = t_limitY;
            short l_limitX = t_limitX;
            short[] anchor = a_anchor;
            boolean t_valid = false;
            int t_stepX = 0;
            int t_stepY = 0;
            int l_moveAmplitude = 10;
            switch (key) {
                case 1:
                    t_stepY -= l_moveAmplitude;
                    break;
                case 2:
                    t_stepY += l_moveAmplitude;
                    break;
                case 3:
                    t_stepX -= l_moveAmplitude;
                    break;
                case 4:
                    t_stepX += l_moveAmplitude;
                    break;
            }
            // Each axis moves 10 units, and only when the result stays inside 0..limit. A step
            // that would leave the map is dropped, and the view scrolls only when something moved.
            if (anchor[0] + t_stepX >= 0 && anchor[0] + t_stepX <= l_limitX) {
                anchor[0] += t_stepX;
                t_valid = true;
            }
            if (anchor[1] + t_stepY >= 0 && anchor[1] + t_stepY <= l_limitY) {
                anchor[1] += t_stepY;
                t_valid = true;
            }
            if (t_valid) {
                WorldMap.getInstance().scrollTo(anchor[0], anchor[1], l_limitX, l_limitY);
            }
            byte t_selected;
            // A node within 25 units of the anchor becomes selected. The label is rebuilt only
            // when the selection changes, and the command changes whenever a node is or isn't in
            // range.
            if ((t_selected = (byte) GameConfig.findNode(nodePoints, anchor, (byte) 25)) != -1) {
                if (t_selected != currentNode) {
                    //set new node index
                    currentNode = t_selected;
                    cellX = nodeIds[currentNode];
                    //update navigation label's location
                    int t_targetX = nodePoints[currentNode][0] - GameContext.getInstance().offsetX;
                    int t_targetY = nodePoints[currentNode][1] - GameContext.getInstance().offsetY;
                    // The label is removed when no node is in range, so it may have to be
                    // recreated here.
                    if (assets == null) {
                        (assets = new Animator()).setVisible(true);
                    }
                    assets.show(new String[]{labels[currentNode]}, (short) t_targetX, (short) t_targetY);
                }
                setCommand(0, 4, 2);
            } else {
                if (assets != null) {
                    assets.setVisible(false);
                    assets = null;
                }
                currentNode = -1;
                cellX = -1;
                setCommand(0, 100, 2);
            }
        }
    }

    public final void loadMap() {
        //Load flag sprite
        if (cursorSprite == null) {
            cursorSprite = ImageLoader.loadSprite(3, "flag", "flag", "flag", "ingame");
        }
        byte t_buttonIndex;
        if (WorldMap.getInstance().nodeIcons == null) {
            WorldMap.getInstance().nodeIcons = new Image[4];
            for (t_buttonIndex = 0; t_buttonIndex < WorldMap.getInstance().nodeIcons.length; t_buttonIndex++) {
                WorldMap.getInstance().nodeIcons[t_buttonIndex] = ImageLoader.loadImage(ICON_TABLE[t_buttonIndex][5] + "", "sys");
            }
        }
        if (layerMode == 1) {//Load Area Map
            //Load Layout Image
            WorldMap.getInstance().areaMap = ImageLoader.loadSprite(3, "AreaMap/" + WorldMap.getInstance().areaMapName, WorldMap.getInstance().areaMapName + "", WorldMap.getInstance().areaMapData + "", "ingame");
            //Set Navigation Point Info
            nodePoints = WorldMap.getInstance().areaPoints;
            nodeIds = WorldMap.getInstance().areaIds;
            //Set Navigation Point Name
            labels = WorldMap.getInstance().areaLabels;
            // Starts on the node matching the current area. If there is none, node 0 is used and
            // homeNode is -1, meaning the player's node isn't on this map. An empty id list makes
            // the nodePoints[0] access fail.
            currentNode = -1;
            for(int j = 0; j < nodeIds.length; ++j) {
                if(nodeIds[j] == WorldMap.getInstance().areaNodeId) {
                    currentNode = (byte)j;
                    homeNode = currentNode;
                    cellX = nodeIds[j];
                    anchor = new short[] {nodePoints[currentNode][0], nodePoints[currentNode][1]};
                    break;
                }
            }
            if(currentNode == -1) {
                currentNode = 0;
                homeNode = -1;
                cellX = nodeIds[currentNode];
                anchor = new short[] {nodePoints[currentNode][0], nodePoints[currentNode][1]};
            }
            // The scroll has to happen before the label position is worked out, because the label
            // is placed relative to the new offset.
            WorldMap.getInstance().scrollTo(nodePoints[currentNode][0], nodePoints[currentNode][1], WorldMap.getInstance().areaWidth, WorldMap.getInstance().areaHeight);
            int t_targetX = nodePoints[currentNode][0] - GameContext.getInstance().offsetX;
            int t_targetY = nodePoints[currentNode][1] - GameContext.getInstance().offsetY;
            (assets = new Animator()).show(new String[] {labels[currentNode]}, (short) t_targetX, (short) t_targetY);
            assets.setVisible(true);
            if (cursorSprite != null) {
                cursorSprite.setFrame(0);
            }
            setCommand(0, 4, 2);
        } else if (layerMode == 2) {//Load World Map
            //Load Layout Image
            WorldMap.getInstance().worldMap = ImageLoader.loadSprite(3, "WorldMap/" + WorldMap.getInstance().worldMapName, WorldMap.getInstance().worldMapName + "", WorldMap.getInstance().worldMapData + "", "ingame");
            //Set Navigation Point Info
            nodePoints = WorldMap.getInstance().worldPoints;
            nodeIds = WorldMap.getInstance().worldIds;
            //Set Navigation Point Name
            labels = WorldMap.getInstance().worldLabels;
            currentNode = -1;
            for (int j = 0; j < nodeIds.length; j++) {
                if (nodeIds[j] == WorldMap.getInstance().worldNodeId) {
                    currentNode = (byte) j;
                    homeNode = currentNode;
                    cellX = nodeIds[j];
                    anchor = new short[]{nodePoints[currentNode][0], nodePoints[currentNode][1]};
                    break;
                }
            }
            if (currentNode == -1) {
                currentNode = 0;
                homeNode = -1;
                cellX = nodeIds[currentNode];
                anchor = new short[]{nodePoints[currentNode][0], nodePoints[currentNode][1]};
            }
            WorldMap.getInstance().scrollTo(nodePoints[currentNode][0], nodePoints[currentNode][1], WorldMap.getInstance().worldWidth, WorldMap.getInstance().worldHeight);
            int t_targetX = nodePoints[currentNode][0] - GameContext.getInstance().offsetX;
            int t_targetY = nodePoints[currentNode][1] - GameContext.getInstance().offsetY;
            (assets = new Animator()).show(new String[]{labels[currentNode]}, (short) t_targetX, (short) t_targetY);
            assets.setVisible(true);
            if (cursorSprite != null) {
                cursorSprite.setFrame(0);
            }
            setCommand(0, 27, 2);
        }
    }

    private static void moveTo(byte p_dir) {
        if(GameMap.player.movable) {
            // While moves are queued, a key only replaces a routed path with the single step.
            // Manual steps already queued are left as they are, so holding a key doesn't stack
            // moves.
            if(GameMap.player.moveQueue.size() > 0) {
                if(GameMap.player.routing) {
                    GameMap.player.routing = false;
                    GameMap.player.clearMoves((byte)1);//Clear current move data
                    GameMap.player.queueMove((byte)1, p_dir);//(re-)Set move data from current direction
                }
            } else {
                GameMap.player.queueMove((byte)1, p_dir);
            }
        } else {
            GameScreen.instance.showTip("\u65E0\u6CD5\u79FB\u52A8");
        }
    }

    public final void unloadMap() {
        //Release Frame Image
        if(GameMain.getInstance().activeDialog != null) {
            ChatPanel.getInstance().close(3);
        }
        if(WorldMap.getInstance().areaMap != null) {
            WorldMap.getInstance().areaMap = null;
        }
        if (WorldMap.getInstance().worldMap != null) {
            WorldMap.getInstance().worldMap = null;
        }
        if (WorldMap.getInstance().nodeIcons != null) {
            for (int t_buttonIndex = 0; t_buttonIndex < WorldMap.getInstance().nodeIcons.length; t_buttonIndex++) {
                WorldMap.getInstance().nodeIcons[t_buttonIndex] = null;
            }
            WorldMap.getInstance().nodeIcons = null;
        }
        if (assets != null) {
            assets.setVisible(false);
            assets = null;
        }
        // state and layerMode go back to 0 before chooseAction, so it sees the map as closed.
        state = 0;
        layerMode = 0;
        nodePoints = null;
        labels = null;
        nodeIds = null;
        chooseAction();
    }

    /**
     * Type 1 allows travel only when the area data is ready and belongs to the target world node
     * (id 0 means none). Type 2 needs only the world data to be ready. Any other type gives false.
     */
    public static boolean canTravel(byte p_type, byte p_target) {
        boolean t_allowed = false;
        if(p_type == 1) {
            if(p_target == WorldMap.getInstance().worldNodeId) {
                if(WorldMap.getInstance().areaDataReady) {
                    if(WorldMap.getInstance().areaDataWorldId != 0) {
                        if(p_target == WorldMap.getInstance().areaDataWorldId) {
                            t_allowed = true;
                        }
                    }
                }
            }
        } else if(p_type == 2) {
            if(WorldMap.getInstance().worldDataReady) {
                t_allowed = true;
            }
        }
        return t_allowed;
    }

    /**
     * Loads an image once per id. A failed load stores nothing, so the next call tries again.
     */
    public static void cacheImage(short p_increase, String p_addition) {
        if(GameContext.getInstance().imageCache == null) {
            GameContext.getInstance().imageCache = new Hashtable<Integer, Image>();
        } else {//to know if has key
            if(GameContext.getInstance().imageCache.containsKey(new Integer(p_increase))) {
                return;
            }
        }
        Image g_npcImage = ImageLoader.loadImage(p_increase + "", p_addition);
        if(g_npcImage != null) {
            GameContext.getInstance().imageCache.put(new Integer(p_increase), g_npcImage);
        }
    }

}
