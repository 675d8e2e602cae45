/*
 * Runs the in-game screen. update(elapsed) advances the world, the key and touch input, the
 * timers, the auto-targeting and the duel clock, and paint(g) draws the world frame through
 * paintScene2; in state 1 paint also draws the area or world map overlay. Most of the state lives
 * in shared singletons (GameContext, WorldMap, GameConfig.player), which this class reads and
 * writes directly. The hotbar is one 26-row, 6-column table, two pages of 13 rows, kept in
 * GameContext under several names. initSlots, rebindSlots, assignSlot, equipSkill and clearSlot
 * keep it and its icon, name and id arrays in step. The constructor must run first to set
 * instance, then activate, which creates colorBuffer, the sprites and the empty hotbar that paint
 * and update rely on.
 */
package unnamed;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one live screen is reached through getInstance. The constructor stores it and deactivate
 * clears it, so static helpers that dereference instance (flushPendingAction, getStateImage,
 * update's auto-target test) need a constructed, not yet deactivated screen.
 */
public final class GameScreen implements Widget, GameUiConfig{
   /**
    * The mail list's view of an attached item: lays out the item's description lines (as
    * showResult does) for the panel that countItems then measures.
    */
   public final void showMailDetail(Item2 item) {
      // The cast needs the mail item to be a SaveData at run time; any other Item2 raises
      // ClassCastException before showResult clears and rebuilds buttonGroups.
      this.showResult((SaveData) item);
   }

   /**
    * Binds the system shortcut id (TextLabels.shortcutIds, picked in the shortcut setup screen)
    * to hotbar slot, as a state-1 slot, and tells the server (1042 kind 1).
    */
   public final void setPetShortcut(byte slot, byte shortcutId) {
      // Updates the local hotbar table first, so that the slot and the old holder of the same id
      // are already cleared before the server is told about the new binding.
      this.assignSlot(slot, shortcutId);
      // Kind 1 marks a system shortcut binding, the same kind value assignSlot writes into column
      // 4 of the slot row.
      MessageManager.syncSlot((byte) 1, shortcutId, slot);
   }

   /**
    * Drops the recorded menu path (the back stack the menus return through), as
    * flushPendingAction does when it leaves the menus; called once the stall is opened.
    */
   public final void clearShortcuts() {
      // pendingRecords and backStack name one Vector (see enqueueRecord), so both fields must be
      // nulled; clearing only one would leave the stack reachable through the other name.
      GameContext.getInstance().pendingRecords = null;
      GameContext.getInstance().backStack = null;
   }

   /** Focused entry of the screen's lists; -1 for none (the character screen clears it on leaving). */
   public int focusIndex = -1;
   /**
    * Screen mode: 0 is the normal world view and 1 is the map overlay. Both update and paint
    * switch on it. showConfirm resets it to 0, while showConfirm(4) and startAreaMap set it to 1,
    * and unloadMap puts it back to 0.
    */
   public byte   state;
   /**
    * Highlighted status icon, -1 for none. Values 0-19 address the hero's two icon rows and 20-39
    * the target's; the tens digit gives the row and the units digit the column, as moveCursor and
    * pickHoveredSlot build it.
    */
   public byte   selectedSlot= -1;
   public byte[] slotFlags;
   public String statusText;
   public int    statusValue;
   private int   selectedId;
   private boolean       isLocked = false;
   /**
    * Width of the cast bar. activate sets it to a third of the screen width, and paintScene2
    * centres the bar with it.
    */
   private short progressBarWidth;
   /**
    * Counted down by elapsed milliseconds in update while it is positive; it may go below zero by
    * the size of the last frame.
    */
   private short        cooldown;
   private short[] nodeIds; // 各节点对应的 id
   /**
    * Index into nodePoints, nodeIds and labels of the node the map cursor is on, or -1 when the
    * cursor is near none.
    */
   private byte          currentNode;
   private short[] anchor; // 点击位置的地图坐标
   /**
    * Holds the id of the selected map node (nodeIds[currentNode]), or -1 when none is selected.
    * handleKey passes it to canTravel when a world node is confirmed.
    */
   public short  cellX;
   public short  cellY;
   public byte columnIndex;
   private int lastTapX;
   private int lastTapY;
   public boolean isBreeding;
   private int lastTapTime;
   private short[] iconIds; // 当前显示的状态图标 id
   /**
    * Tile column and row of the last tap-to-move target. A row of -1 means no pointer is drawn;
    * activate sets both to -1.
    */
   private byte hoverCol;
   private byte hoverRow;
   /**
    * Mirrors MessageBox.visibleLines while the warning messages are shown, and drops to 0
    * otherwise.
    */
   private byte overlayAlpha=0;
   /**
    * The "num9" digit strip. paintScene2 cuts it into 7-pixel-wide, 9-pixel-high cells to draw
    * stackDigits beside the target's bars.
    */
   private Image atlasImage;
   /**
    * Frame numbers of the hero's level digits, drawn with activeSprite. Only lengths 1 and 2 are
    * laid out.
    */
   public byte[] pendingLabels;
   /**
    * Digits drawn right to left from the target bars' right edge, one atlasImage cell each, when
    * not null.
    */
   public byte[] stackDigits;
   /**
    * Hotbar page, 0 or 1, which toggleTab flips. Each page is 13 rows of the slot table, so a
    * page-1 slot index is the page-0 index plus 13.
    */
   public byte rowOffset;
   private static Tooltip assets; // 节点标签提示框
   private int tooltipTimer;
   private boolean idleFlag = false;
   private static byte[] pendingAction;
   // The hero's attack, defence, magic attack and defence, hit and dodge rates, set by
   // PacketDispatcher while the attribute panel is open.
   public static int[] attributeValues;
   // Facing of the preview actors in the character screens (PacketDispatcher); 0 until set.
   public static byte previewDirection;
   public byte menuIndex;
   public byte menuPage;
   public byte menuRow;
   public byte menuColumn;
   public byte menuCount;
   public short barX;
   /**
    * The "role" sprite: sequence 0 is the frame of the hero's gauges, 1 the hit-point fill and 2
    * the magic fill. The fills are clipped to show the current share.
    */
   private AnimatedSprite healthBar;
   /**
    * The "team" sprite used by drawMemberRow: sequence 0 is the frame, and 1 and 2 are the left
    * and right gauge fills.
    */
   private AnimatedSprite detailView;
   /**
    * Frame of the target panel; frame 1 is used for an elite monster target and frame 0 otherwise.
    */
   private AnimatedSprite monsterHeadButton;
   /**
    * Pointer sprite drawn at the tap-to-move target. activate loads it only when the device has
    * pointer input, so it stays null otherwise.
    */
   private AnimatedSprite activeUnit = null;
   private int lastSelectedIndex = -1;
   private int cursorTile; // 点击移动光标帧
   /**
    * Declared sprite array; initButtons loads the touch buttons into hoverTarget instead.
    */
   private AnimatedSprite[] buttonSprites;
   /**
    * The touch-button sprite. Sequences 0 and 1 are the two target buttons, and 2 to 5 are the
    * four bottom buttons positioned by initButtons.
    */
   private AnimatedSprite hoverTarget;
   private String inputMode = "touch";
   /**
    * Centre of the left target button. handleInput hit-tests a 32x32 box around it and opens the
    * shop from there.
    */
   private int altX;
   private int altY;
   /**
    * Despite the name, the x centre of the bottom-left touch button; initButtons sets it to altX +
    * 10.
    */
   public int goldAmount;
   /**
    * Y centre of the bottom touch buttons, 44 pixels plus panelMargin above the screen bottom.
    */
   public int bottomY;
   /**
    * X centre of the expand button, 37 pixels right of the quest-list button.
    */
   private int labelX;
   /**
    * X centre of the right target button, 26 pixels in from the right edge.
    */
   private int barX2;
   private int barY;
   /**
    * X centre of the chat-log button, 10 pixels left of barX2.
    */
   private int iconRightEdge;
   /**
    * Y centre of the two right-hand bottom buttons, equal to bottomY.
    */
   private int iconBottomY;
   /**
    * Vertical shift added to the skill bar position in paintScene2; it is never written in this
    * class, so it stays at its default of 0.
    */
   private int mapOffset;
   /**
    * The "playerlevelnum" sprite: it draws the level digits in paintScene2 and the hotbar overlay
    * through drawRenderer.
    */
   private AnimatedSprite activeSprite;
   /**
    * Horizontal offset set to 33 and not read here.
    */
   private byte iconOffsetX = 33;
   /**
    * Used by paintScene2 to place the level digits 8 pixels above it plus 9.
    */
   private byte iconOffsetY = 34;
   /**
    * paintScene2 sets it to 20 on every frame and uses it as the x offset of the hero's HUD block:
    * gauges, status icons and the selection box.
    */
   private int elapsedFrames = 0;
   private float scale;
   /**
    * True while a floating label from addLabel is alive. removeExpiredLabels clears it, and
    * paintScene2 draws the labels only while it is set.
    */
   private boolean debugOverlay;
   private byte layerCount = 2;
   public Vector[] channels;
   private byte channelIndex;

   /**
    * Draws one frame in layers: ground, target marker, tap pointer, map objects row by row,
    * effects, HUD bars, target panel, team rows, cast bar, rewards, labels, messages, minimap and
    * countdown. Later draws cover earlier ones, so the order of the blocks sets what overlaps
    * what.
    */
   private void paintScene2(Graphics g) {

      {
         // The ground goes first so every object and marker drawn below lands on top of it.
         WorldMap.getInstance().paintGround(g);
         // The marker is drawn only while something is targeted. targetType picks the selection
         // field: 1 the NPC, 2 and 3 the building, 4 the bag and 5 the trap; drawUnitMarker turns
         // the entity's markerType into an arrow frame.
         if(GameContext.getInstance().targetState>0){
            if(GameContext.getInstance().targetType==2){

               if(GameContext.getInstance().selectedBuilding!=null){
                  drawUnitMarker(g,GameContext.getInstance().selectedBuilding.posX,GameContext.getInstance().selectedBuilding.posY,GameContext.getInstance().selectedBuilding.markerType,GameContext.getInstance().selectedBuilding.hostile);
               }
            }
            else if(GameContext.getInstance().targetType==3){

               if(GameContext.getInstance().selectedBuilding!=null){
                  drawUnitMarker(g,GameContext.getInstance().selectedBuilding.posX,GameContext.getInstance().selectedBuilding.posY,GameContext.getInstance().selectedBuilding.markerType,GameContext.getInstance().selectedBuilding.hostile);
               }
            }
            else if(GameContext.getInstance().targetType==1){

               if(GameContext.getInstance().selectedNpc!=null){
                  drawUnitMarker(g,GameContext.getInstance().selectedNpc.posX,GameContext.getInstance().selectedNpc.posY,GameContext.getInstance().selectedNpc.markerType,false);
               }
            }
            else if(GameContext.getInstance().targetType==5){

               if(GameContext.getInstance().selectedTrap!=null){
                  drawUnitMarker(g,GameContext.getInstance().selectedTrap.posX,GameContext.getInstance().selectedTrap.posY,GameContext.getInstance().selectedTrap.markerType,false);
               }
            }
            else if(GameContext.getInstance().targetType==4){

               if(GameContext.getInstance().selectedBag!=null){
                  // Bags have no markerType, so they always get frame 0 of the friendly marker
                  // (type 1 folds to frame 0).
                  drawUnitMarker(g,GameContext.getInstance().selectedBag.posX,GameContext.getInstance().selectedBag.posY,(byte)1,false);
               }
            }
         }
         // Tiles are 16 pixels, so a shift by 4 turns a tile into pixels. For hoverCol 5 and
         // cameraX 40 the x is 80 - 40 + 8 = 48, the tile's horizontal middle; the row + 1 puts y
         // at the tile's bottom edge.
         if(this.hoverRow != -1) {
            ChatPanel.getInstance().drawPointer(g, this.activeUnit, this.lastSelectedIndex, this.cursorTile, (this.hoverCol << 4) - GameContext.getInstance().cameraX + 8, (this.hoverRow + 1 << 4) - GameContext.getInstance().cameraY);
         }
         // The last row drawn is the clip bottom plus WorldMap.stage, clamped to the map's row
         // count so the loop never passes the last tile row.
         byte maxRow;if((maxRow=(byte)(WorldMap.getInstance().clipMaxRow + WorldMap.getInstance().stage)) > WorldMap.getInstance().tileRowsCount) {
            maxRow = WorldMap.getInstance().tileRowsCount;
         }

         // objects are drawn row by row so that lower rows overlap upper ones
         for(byte currentRow = WorldMap.getInstance().clipMinRow; currentRow < maxRow; ++currentRow) {
            int screenX;
            int screenY;
            try {
               // Highlight sprites of the player actors come first in each row, so the actor
               // bodies drawn later in the same row sit on top of them.
               if(GameContext.getInstance().actors != null && !GameContext.getInstance().actors.isEmpty()) {
                  if(GameContext.getInstance().actors != null) {
                     Enumeration i = GameContext.getInstance().actors.elements();

                     while(i.hasMoreElements()) {
                        Actor e = (Actor)i.nextElement();
                        // An actor is drawn only when it is in view, passes the team filter
                        // (showAllTeams, or the same teamId as the hero), stands in this row, is
                        // active and has alignCenter below 2.
                        if(WorldMap.getInstance().isObjectVisible(e) && (GameMain.showAllTeams || !GameMain.showAllTeams && GameConfig.player.teamId == e.teamId) && e.currentNode == currentRow && e.active && e.alignCenter < 2) {
                           if(WorldMap.getInstance().isRectVisible(e.posX, e.width, e.posY, e.pendingItemId) && e.highlighted) {
                              if(e.highlightSprite != null) {
                                 screenX = e.posX - GameContext.getInstance().cameraX;
                                 screenY = e.posY - GameContext.getInstance().cameraY;
                                 e.highlightSprite.paintSequence(g, 0, 0, screenX, screenY);
                              }
                           }
                        }
                     }
                  }
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            try {
               if(GameContext.getInstance().bags != null && !GameContext.getInstance().bags.isEmpty()){
                  Enumeration i = GameContext.getInstance().bags.elements();

                  while(i.hasMoreElements()) {
                     BagActor e = (BagActor)i.nextElement();
                     // Each object is drawn only in the loop pass whose row equals its
                     // currentNode; that is what gives the row-by-row overlap.
                     if(e.currentNode == currentRow) {
                        if(e.shown && WorldMap.getInstance().isObjectVisible(e)) {
                           e.draw(g);
                        }
                     }
                  }
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            try {
               if(GameContext.getInstance().pets != null && !GameContext.getInstance().pets.isEmpty()) {
                  Enumeration i = GameContext.getInstance().pets.elements();

                  while(i.hasMoreElements()) {
                     Pet e = (Pet)i.nextElement();
                     if(e.currentNode == currentRow && WorldMap.getInstance().isObjectVisible(e)) {
                        e.draw(g);
                     }
                  }
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            try {
               if(GameContext.getInstance().npcActors != null && !GameContext.getInstance().npcActors.isEmpty()) {
                  Enumeration i = GameContext.getInstance().npcActors.elements();

                  while(i.hasMoreElements()) {
                     // The NpcActor is handled through the Building type, whose draw it inherits.
                     Building e = (NpcActor)i.nextElement();
                     if(e.currentNode == currentRow && WorldMap.getInstance().isObjectVisible(e)) {
                        e.draw(g);
                     }
                  }
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            try {
               if(GameContext.getInstance().traps != null && !GameContext.getInstance().traps.isEmpty()) {
                  Enumeration i = GameContext.getInstance().traps.elements();

                  while(i.hasMoreElements()) {
                     Trap e = (Trap)i.nextElement();
                     if(e.currentNode == currentRow) {
                        if(e.shown && WorldMap.getInstance().isObjectVisible(e)) {
                           e.draw(g);
                        }
                     }
                  }
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            try {
               if(GameContext.getInstance().npcs != null && !GameContext.getInstance().npcs.isEmpty()){
                  Enumeration i = GameContext.getInstance().npcs.elements();

                  while(i.hasMoreElements()) {
                     Npc e = (Npc)i.nextElement();
                     if(e.currentNode == currentRow) {
                        // NPCs of a non-zero kind are tested with 34 more pixels of width, so a
                        // wider sprite or label half off screen still counts as visible.
                        if(WorldMap.getInstance().isRectVisible(e.posX, e.kind == 0?(int)e.width:e.width + 34, e.posY, e.pendingItemId)) {
                           // The label is drawn before the body, so the NPC sprite covers any
                           // overlap.
                           e.drawLabel(g, GameMain.touchKey);
                           e.draw(g);
                        }
                     }
                  }
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }
            // The red outline is drawn only when both the hero's showHighlight and the chat
            // panel's highlightEnabled are set.
            if(GameConfig.player.showHighlight && ChatPanel.getInstance().highlightEnabled) {
               // highlightStyle becomes drawHighlight's z: 4 for a type-3 target, which stretches
               // the outline lower, and 0 for the others.
               int highlightStyle = 0;
               if(GameContext.getInstance().targetType == 1) {
                  highlightStyle = 0;
               } else if(GameContext.getInstance().targetType == 3) {
                  highlightStyle = 4;
               }

               if(GameContext.getInstance().targetType == 1) {
                  if(GameContext.getInstance().selectedNpc != null) {
                     Npc npc = GameContext.getInstance().selectedNpc;
                     short x = GameContext.getInstance().selectedNpc.posX;
                     short y = GameContext.getInstance().selectedNpc.posY;
                     GameContext.getInstance();
                     GameContext.getInstance();
                     this.drawHighlight(npc, x, y, highlightStyle);
                  }
               } else if(GameContext.getInstance().targetType == 3) {
                  if(GameContext.getInstance().selectedBuilding != null) {
                     Building building = GameContext.getInstance().selectedBuilding;
                     short x = GameContext.getInstance().selectedBuilding.posX;
                     short y = GameContext.getInstance().selectedBuilding.posY;
                     GameContext.getInstance();
                     GameContext.getInstance();
                     this.drawHighlight(building, x, y, highlightStyle);
                  }
               } else if(GameContext.getInstance().targetType == 2) {
                  if(GameContext.getInstance().selectedBuilding != null) {
                     Building building = GameContext.getInstance().selectedBuilding;
                     short x = GameContext.getInstance().selectedBuilding.posX;
                     short y = GameContext.getInstance().selectedBuilding.posY;
                     GameContext.getInstance();
                     GameContext.getInstance();
                     this.drawHighlight(building, x, y, highlightStyle);
                  }
               } else if(GameContext.getInstance().targetType == 5) {
                  if(GameContext.getInstance().selectedTrap != null) {
                     Trap trap = GameContext.getInstance().selectedTrap;
                     short x = GameContext.getInstance().selectedTrap.posX;
                     short y = GameContext.getInstance().selectedTrap.posY;
                     GameContext.getInstance();
                     GameContext.getInstance();
                     this.drawHighlight(trap, x, y, highlightStyle);
                  }
               } else if(GameContext.getInstance().targetType == 4) {
                  if(GameContext.getInstance().selectedBag != null) {
                     BagActor bag = GameContext.getInstance().selectedBag;
                     short x = GameContext.getInstance().selectedBag.posX;
                     short y = GameContext.getInstance().selectedBag.posY;
                     GameContext.getInstance();
                     GameContext.getInstance();
                     this.drawHighlight(bag, x, y, highlightStyle);
                  }
               }
            }

            try {
               // Monsters are drawn before this row's tiles, so foreground tiles of the row can
               // cover them; the scenery and player actors drawn after the tiles stay on top.
               if(GameContext.getInstance().monsters != null && !GameContext.getInstance().monsters.isEmpty()) {
                  Enumeration i = GameContext.getInstance().monsters.elements();

                  while(i.hasMoreElements()) {
                     Monster e2 = (Monster)i.nextElement();
                     if(e2.currentNode == currentRow) {
                        // Each monster is drawn with its name label, then optional chat bubble,
                        // emote and effect, in that order, so the effect is the topmost part.
                        if(e2 != null && e2.alignCenter < 2 && WorldMap.getInstance().isObjectVisible(e2)) {
                           e2.drawLabel(g, GameMain.touchKey);
                           e2.draw(g);
                           if(e2.chatBubble != null) {
                              e2.drawBubble(g);
                           }
                           if(e2.emotion != null){
                              e2.drawEmote(g);
                           }
                           if(e2.effect != null) {
                              e2.drawEffect(g);
                           }
                        }
                     }
                  }
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            // The tile row goes between the monsters and the scenery; this is the only per-row
            // terrain draw.
            WorldMap.getInstance().drawTileRow((int)currentRow);

            try {
               if(GameContext.getInstance().sceneryObjects != null && !GameContext.getInstance().sceneryObjects.isEmpty()) {
                  Enumeration i = GameContext.getInstance().sceneryObjects.elements();

                  while(i.hasMoreElements()) {
                     Building e3 = (WorldObject)i.nextElement();
                     if(e3.currentNode == currentRow && WorldMap.getInstance().isObjectVisible(e3)) {
                        e3.draw(g);
                     }
                  }
               }

               // Map markers are added per row only on maps that flag hasBuildings.
               if(WorldMap.getInstance().hasBuildings) {
                  WorldMap.getInstance().drawMarkers(g, currentRow);
               }

               try {
                  // The player actors are drawn last in the row, after tiles and scenery, with the
                  // same team, active and alignCenter filter as their highlight pass.
                  if(GameContext.getInstance().actors != null && !GameContext.getInstance().actors.isEmpty()) {
                     if(GameContext.getInstance().actors != null) {
                        Enumeration i = GameContext.getInstance().actors.elements();

                        while(i.hasMoreElements()) {
                           Actor e4 = (Actor)i.nextElement();
                           if(GameMain.showAllTeams || !GameMain.showAllTeams && GameConfig.player.teamId == e4.teamId) {
                              if(e4.currentNode == currentRow && e4.active && e4.alignCenter < 2) {
                                 if(WorldMap.getInstance().isObjectVisible(e4)) {
                                    e4.drawLabel(g, GameMain.touchKey);
                                    e4.draw(g);
                                    if(e4.chatBubble != null) {
                                       e4.drawBubble(g);
                                    }

                                    if(e4.emotion != null) {
                                       e4.drawEmote(g);
                                    }

                                    if(e4.effect != null) {
                                       e4.drawEffect(g);
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               } catch (Exception ex) {
                  ex.printStackTrace();
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }

         // The effect layer covers every row of objects, since it is drawn after the loop.
         if(GameContext.getInstance().effectLayer != null) {
            GameContext.getInstance().effectLayer.paint(g);
         }

         // The two target touch buttons appear only on touch devices while input is unlocked and
         // either a target is active, the hero is highlighted, or the map overlay (state 1) is up.
         if(ChatPanel.getInstance().touchEnabled && ((GameContext.getInstance().targetState > 0 || GameConfig.player.highlighted) && this.isLocked || this.state == 1 && this.isLocked)) {
            this.hoverTarget.paintSequence(g, 0, 0, this.altX, this.altY);
            this.hoverTarget.paintSequence(g, 1, 0, this.barX2, this.barY);
         }

         // Top of the bottom panel; the skill bar's active indicator sits 23 pixels lower (less
         // bottomBarInset) and the slot strip at the panel top.
         int panelTop = GameConfig2.screenHeight - GameConfig2.bottomBarHeight;
         this.drawActiveSkill(g, this.barX, panelTop + 23 + this.mapOffset - GameConfig2.bottomBarInset);
         this.drawSkillBar(g, this.barX, panelTop + this.mapOffset, this.rowOffset);

         // experience bar along the bottom edge
         Draw.fillGradient(0, GameConfig2.screenHeight - GameConfig2.bottomBarHeight, GameConfig2.screenWidth, GameConfig2.bottomBarHeight, new int[]{7292680, 7292680}, true);
         byte i;
         // Number of full tenths of experience, capped at 10. For 450 of 1000 it is 10 * 450 /
         // 1000 = 4.
         if((i = (byte)(10 * GameConfig.player.experience / GameConfig.player.experienceMax)) >= 10) {
            i = 10;
         }

         // Width of one of the ten bar segments. On a 240-pixel screen it is (240 - 27) / 10 = 21.
         byte j = (byte)((GameConfig2.screenWidth - 27) / 10);
         short barThickness=(short)(GameConfig2.bottomBarHeight-2);
         byte segmentCount = 10;
         // Centres ten segments with 3-pixel gaps. With 21-pixel segments the total is 24 * 10 - 3
         // = 237, so on 240 pixels the bar starts at x = 1.
         short x = (short)((GameConfig2.screenWidth - ((j + 3) * segmentCount - 3)) / 2);

         g.setColor(3547651);
         short currentX = x;

         // Empty segment backgrounds come first; the yellow fill and then the gap strips are
         // painted over them.
         for(int segmentIndex = 0; segmentIndex < segmentCount; ++segmentIndex) {
            g.fillRect(currentX, GameConfig2.screenHeight - barThickness - 1, j, barThickness);
            currentX += j + 3;
         }

         // Fill width is three pixels per full tenth (the gaps it crosses) plus the experience
         // share of the screen width less 30. For 450 of 1000 on 240 pixels it is 12 + 210 * 450 /
         // 1000 = 12 + 94 = 106.
         int k = i * 3 + (GameConfig2.screenWidth - 30) * GameConfig.player.experience / GameConfig.player.experienceMax;
         if(GameConfig.player.experience >= GameConfig.player.experienceMax) {
            k = 0;
         }

         if(k > 0) {
            g.setColor(16770198);
            g.fillRect(x, GameConfig2.screenHeight - GameConfig2.bottomBarHeight + 1, k, barThickness);
            g.setColor(12156208);
            g.drawLine(x, GameConfig2.screenHeight - GameConfig2.bottomBarHeight + 1, k - x, GameConfig2.screenHeight - GameConfig2.bottomBarHeight + 1);
            g.setColor(16500270);
            g.drawLine(x, GameConfig2.screenHeight - GameConfig2.bottomBarHeight + 2, k - x, GameConfig2.screenHeight - GameConfig2.bottomBarHeight + 2);
         }

         // Repainting the 3-pixel gaps in the background colour after the fill cuts the fill into
         // segments again.
         g.setColor(7292680);
         currentX = x;
         for(int segmentIndex = 0; segmentIndex < segmentCount; ++segmentIndex) {
            g.fillRect(currentX + j, GameConfig2.screenHeight - barThickness - 1, 3, barThickness);
            currentX += j + 3;
         }

         // The four bottom touch buttons; their centres match the hit boxes tested in handleInput.
         if(ChatPanel.getInstance().touchEnabled) {
            this.hoverTarget.paintSequence(g, 2, 0, this.goldAmount, this.bottomY);
            this.hoverTarget.paintSequence(g, 5, 0, this.labelX, this.bottomY);
            this.hoverTarget.paintSequence(g, 3, 0, this.bagX, this.iconBottomY);
            this.hoverTarget.paintSequence(g, 4, 0, this.iconRightEdge, this.iconBottomY);
         }

         try {
            // The HUD offset is fixed at 20 here and reused below for the gauges, status icons and
            // selection box.
            this.elapsedFrames = 20;
            this.healthBar.paintSequence(g, 0, 0, this.elapsedFrames, 0);
            int hp = GameConfig.player.hp;
            int hpMax = GameConfig.player.hpMax;
            int gaugeX = this.elapsedFrames;
            if(hp >= 0) {
               // The gauge fill is 25 pixels high and clipped from the top. For hp 60 of 100 the
               // clip starts at 3 + 25 - 15 = 13, so the bottom 15 pixels show. The clip is reset
               // to the full screen right after the draw.
               Draw.setClip(gaugeX + 2, 3 + (25 - hp * 25 / hpMax), 12, 25);
               this.healthBar.paintSequence(g, 1, 0, gaugeX, 0);
               g.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
            }

            int mp = GameConfig.player.mp;
            int mpMax = GameConfig.player.mpMax;
            gaugeX = this.elapsedFrames;
            // The magic fill is drawn only above zero, while the hit-point fill is drawn at zero
            // too, where its clip starts 28 pixels down and shows nothing.
            if(mp > 0) {
               Draw.setClip(gaugeX + 28, 3 + (25 - mp * 25 / mpMax), 12, 25);
               this.healthBar.paintSequence(g, 2, 0, gaugeX, 0);
               g.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
            }

            // Hero portrait at (41, 15), picked by portraitFrame.
            GameContext.getInstance().portraitSprite.paintSequence(g, GameConfig.player.portraitFrame, 0, 41, 15);
            int labelLeft = this.leftX + 2 + this.elapsedFrames;
            int labelTop = this.iconOffsetY - 8;
            // A one-digit level is drawn 2 pixels left of labelLeft; two digits are drawn at -4
            // and +1 so they sit side by side.
            if(this.pendingLabels.length == 1) {
               this.activeSprite.paintSequence(g, this.pendingLabels[0], 0, labelLeft - 2, labelTop + 9);
            } else if(this.pendingLabels.length == 2) {
               this.activeSprite.paintSequence(g, this.pendingLabels[0], 0, labelLeft - 4, labelTop + 9);
               this.activeSprite.paintSequence(g, this.pendingLabels[1], 0, labelLeft + 1, labelTop + 9);
            }

            // State icons run from x = 70 in 10-pixel steps. An icon whose image is not cached
            // still advances x, so its place stays empty.
            int iconX = 50 + this.elapsedFrames;
            if(this.iconIds != null) {
               for(int n = 0; n < this.iconIds.length; ++n) {
                  Image icon = this.getStateImage(this.iconIds[n]);
                  if(icon != null) {
                     Draw.drawImage(icon, iconX, 6, 20);
                  }

                  iconX += 10;
               }
            }

            GameConfig.player.drawStatusIcons(g, (short)(GameContext.statusIconsX + this.elapsedFrames), GameContext.statusIconsY);
            // The target panel is anchored to the right edge. For targetPanelWidth 320 the panel
            // is 24 wide; on 240 pixels panelX is 213, the portrait is at 201 and the bars end at
            // 185.
            if(GameContext.getInstance().targetState >= 0) {
               int panelWidth = GameContext.getInstance().targetPanelWidth / 16 + 4;
               int panelX = GameConfig2.screenWidth - 3 - panelWidth;
               int portraitX = panelX - 12;
               int barRight = panelX - 25 - 3;
               if(GameContext.getInstance().selectedBuilding != null && GameContext.getInstance().selectedBuilding.kind == 3 && ((Monster)GameContext.getInstance().selectedBuilding).elite) {
                  this.monsterHeadButton.paintSequence(g, 0, 1, panelX, 3);
               } else {
                  this.monsterHeadButton.paintSequence(g, 0, 0, panelX, 3);
               }

               if(GameContext.getInstance().selectedBuilding != null) {
                  // A type-3 target shows its own icon sprite and a gauge bar. Other targets show
                  // a portrait, or, with actionState 5, a 12x23 cut from petPortraits chosen by
                  // petSpecies.
                  if(GameContext.getInstance().targetType == 3) {
                     GameContext.getInstance().selectedBuilding.iconSprite.paintSequence(g, 0, 0, portraitX, 15);
                     this.drawHpBarRight(g, GameContext.getInstance().selectedBuilding.mp, GameContext.getInstance().selectedBuilding.mpMax, barRight, 17);
                  } else {
                     if(GameContext.getInstance().selectedBuilding.actionState != 5) {
                        GameContext.getInstance().portraitSprite.paintSequence(g, GameContext.getInstance().selectedBuilding.portraitFrame, 0, portraitX, 15);
                     } else {
                        Draw.drawRegion(GameContext.getInstance().petPortraits, portraitX, 15, GameContext.getInstance().selectedBuilding.petSpecies * 12, 0, 12, 23, 0, 3);
                     }

                     if(GameContext.getInstance().selectedBuilding.usesGauge) {
                        drawHpBarRight(g, GameContext.getInstance().selectedBuilding.mp, GameContext.getInstance().selectedBuilding.mpMax, barRight, 17);
                     } else {
                        // percentage bar: filled part from the right, empty part to the left
                        int percent = GameContext.getInstance().selectedBuilding.mp;
                        int barTop = 17;
                        int right = barRight;
                        // The coloured share of the 30-pixel percentage bar. For 50 percent it is
                        // 50 * 30 / 100 - 1 = 14, drawn leftward from the right end.
                        int filled = percent * 30 / 100 - 1;
                        g.setColor(14702615);
                        g.drawLine(right + 1, barTop + 1, right + 1, barTop + 2);
                        if(percent != 0) {
                           g.drawLine(right, barTop + 2, right - filled, barTop + 2);
                           g.setColor(14702615);
                           g.drawLine(right, barTop, right - filled, barTop);
                           g.setColor(16775016);
                           g.drawLine(right, barTop + 1, right - filled, barTop + 1);
                           g.setColor(16736258);
                           g.drawLine(right, barTop + 3, right - filled, barTop + 3);
                        }

                        g.setColor(424284);
                        g.drawLine(right - 30, barTop + 1, right - 30, barTop + 2);
                        // The dark remainder is drawn from just left of the fill to the bar's left
                        // end; at exactly 100 percent it is skipped.
                        if(percent != 100) {
                           g.drawLine(right - filled - 1, barTop + 2, right - 30 + 1, barTop + 2);
                           g.setColor(424284);
                           g.drawLine(right - filled - 1, barTop, right - 30 + 1, barTop);
                           g.setColor(4325002);
                           g.drawLine(right - filled - 1, barTop + 1, right - 30 + 1, barTop + 1);
                           g.setColor(428112);
                           g.drawLine(right - filled - 1, barTop + 3, right - 30 + 1, barTop + 3);
                        }
                     }
                  }

                  this.drawHpBarLeft(g, GameContext.getInstance().selectedBuilding.hp, GameContext.getInstance().selectedBuilding.hpMax, barRight, 10);
                  // The digits run right to left in 6-pixel steps from barRight, each a 7x9 cell
                  // of atlasImage picked by its value.
                  if(this.stackDigits != null) {
                     int digitX = barRight;
                     for(int n = this.stackDigits.length - 1; n >= 0; --n) {
                        Draw.drawRegion(this.atlasImage, digitX, 20, this.stackDigits[n] * 7, 0, 7, 9, 0, 20);
                        digitX -= 6;
                     }
                  }

                  // Stores where the target's status icons go. The icons are drawn there now, and
                  // the selection box below reuses the stored position.
                  GameContext.targetIconsX = (short)panelX;
                  GameContext.targetIconsY = 30;
                  GameContext.getInstance().selectedBuilding.drawAt(g, GameContext.targetIconsX, GameContext.targetIconsY);
               } else if(GameContext.getInstance().selectedNpc != null && GameContext.getInstance().selectedNpc.hasFocus) {
                  GameContext.getInstance().selectedNpc.iconSprite.paintSequence(g, 0, 0, portraitX, 15);
                  this.drawHpBarRight(g, 1, 1, barRight, 17);
                  this.drawHpBarLeft(g, 1, 1, barRight, 10);
               } else if(GameContext.getInstance().selectedBag != null) {
                  this.drawHpBarRight(g, 1, 1, barRight, 17);
                  this.drawHpBarLeft(g, 1, 1, barRight, 10);
                  GameContext.getInstance().selectedBag.iconSprite.paintSequence(g, 0, 0, portraitX, 15);
               } else if(GameContext.getInstance().selectedTrap != null) {
                  GameContext.getInstance().selectedTrap.iconSprite.paintSequence(g, 0, 0, portraitX, 15);
               }
            }

            if(this.selectedSlot >= 0) {
               g.setColor(3067381);
               // Slots 0-19 frame a hero icon, 9 pixels per column and row. Slot 13, for example,
               // is column 3 of row 1, so the box is 47 pixels right of and 8 pixels below
               // statusIconsX-1 and statusIconsY-1.
               if(this.selectedSlot / 10 < 2) {
                  g.drawRect(GameContext.statusIconsX - 1 + this.selectedSlot % 10 * 9 + this.elapsedFrames, GameContext.statusIconsY - 1 + this.selectedSlot / 10 * 9, 9, 9);
               } else {
                  // Target icons run leftward from targetIconsX. Slot 24 is column 4 of row 0, so
                  // its box sits 36 + 9 - 20 = 25 pixels left of targetIconsX.
                  g.drawRect(GameContext.targetIconsX - this.selectedSlot % 10 * 9 - 9 + this.elapsedFrames, GameContext.targetIconsY - 1 + (this.selectedSlot - 20) / 10 * 9, 9, 9);
               }
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         // Team bars are stacked 34 pixels apart from y = 34, in the order given by teamOrder,
         // whose entries index teamMembers.
         if(GameContext.getInstance().teamMembers != null) {
            short rowY = 34;
            if(GameContext.getInstance().teamOrder != null) {
               for(byte n = 0; n < GameContext.getInstance().teamOrder.length; ++n) {
                  byte member = GameContext.getInstance().teamOrder[n];
                  this.drawMemberRow(g, (Record) GameContext.getInstance().teamMembers.elementAt(member), (short)1, rowY);
                  rowY += 34;
               }
            }
         }

         if(GameConfig.player.actionState == 4 && GameConfig.player.casting) {
            // cast progress bar with the remaining time below it
            if(GameConfig.player.castTime > 0) {
               int sx = (GameConfig2.screenWidth - this.progressBarWidth) / 2;
               int sy = GameConfig2.screenHeight * 9 / 14;
               // The fill grows as the cast runs down. For an 80-pixel bar, castTime 2000 and 500
               // left it is 80 - 20 = 60.
               drawExpBar(g, sx, sy, this.progressBarWidth - GameConfig.player.castRemaining * this.progressBarWidth / GameConfig.player.castTime, this.progressBarWidth);
               // The remaining time is shown as seconds and one decimal. For 1750 ms that is 1 and
               // 7; each digit is a 3x5 glyph on a 4x6 backing, 4 pixels apart.
               int seconds = GameConfig.player.castRemaining / 1000;
               int tenths = GameConfig.player.castRemaining % 1000 / 100;
               int yOffset = sy + 9;
               StringBuffer digits = new StringBuffer(Integer.toString(seconds));
               int digitX = sx;

               for(int n = 0; n < digits.length(); ++n) {
                  // Subtracting 48, the code of '0', turns each character of the number into its
                  // value, which picks the glyph column at three pixels per digit.
                  int digit = digits.charAt(n) - 48;
                  g.drawRGB(GameContext.getInstance().digitBackground, 0, 4, digitX, yOffset - 1, 4, 6, true);
                  Draw.drawRegion(GameContext.getInstance().digitImage, digitX, yOffset, digit * 3, 0, 3, 5, 0, 20);
                  digitX += 4;
               }

               if(tenths >= 0) {
                  // decimal point
                  g.drawRGB(GameContext.getInstance().digitBackground, 0, 4, digitX, yOffset - 1, 1, 6, true);
                  Draw.drawRegion(GameContext.getInstance().digitImage, digitX, yOffset, 30, 0, 1, 5, 0, 20);
                  ++digitX;
                  StringBuffer tenthDigits = new StringBuffer(Integer.toString(tenths));

                  for(int n = 0; n < tenthDigits.length(); ++n) {
                     int digit = tenthDigits.charAt(n) - 48;
                     g.drawRGB(GameContext.getInstance().digitBackground, 0, 4, digitX, yOffset - 1, 4, 6, true);
                     Draw.drawRegion(GameContext.getInstance().digitImage, digitX, yOffset, digit * 3, 0, 3, 5, 0, 20);
                     digitX += 4;
                  }
               }
            } else {
               FontManager.getInstance();
            }
         }

         // cellPoints holds the floating rewards from addReward; update moves them and drops the
         // array once the last has risen away.
         if(cellPoints!=null){
            drawRewards(g);
         }
         if(debugOverlay)this.drawLabels(g);
         // warningActive stays on for 10 seconds after startIdleTimer, so new messages are drawn
         // that long and then hidden.
         if(this.warningActive){

            MessageBox.getInstance().drawMessages(g);
            overlayAlpha=MessageBox.getInstance().visibleLines;

         }
         else{
            overlayAlpha=0;
         }
         // countA is set inside drawMiniMap, which runs just below, so this position uses the
         // minimap width from the previous frame; on the first frame it is 0.
         int mapX = GameConfig2.screenWidth - this.countA - 2;
         // Frame counter for the blinking colour in drawMapMarkers.
         countC++;

         // The minimap goes first; building, NPC, monster and team markers are then dotted over it
         // at the same origin.
         this.drawMiniMap(g, mapX, 2);
         this.drawMapMarkers(g, mapX, 2);
         this.drawPlayerMarkers(g, mapX, 2);
         this.drawMonsterMarkers(g, mapX, 2);
         this.drawTeamMarkers(g, mapX, 2);
         if(GameContext.countdownMillis / 1000L > 0L) {
            int totalSeconds;
            // Splits the countdown into minutes and seconds. For 125000 ms the text is "02:05",
            // drawn right-aligned (anchor 24) below the minimap with its icon to its left.
            short minutes = (short)((totalSeconds = (int)GameContext.countdownMillis / 1000) / 60);
            byte seconds = (byte)(totalSeconds % 60);
            if(minutes >= 0 && seconds >= 0 && GameContext.countdownIcon != null) {
               String text = new StringBuffer(String.valueOf(ArrayUtil.padNumber(minutes, 2))).append(":").append(ArrayUtil.padNumber(seconds, 2)).toString();
               int textWidth = GameConfig2.font.stringWidth(text);
               int textY = this.countB + 2 + 2 + 2 * GameConfig2.lineSpacing;
               g.drawImage(GameContext.countdownIcon, GameConfig2.screenWidth - 2 - textWidth - 2, textY, 24);
               TextRenderer.drawOutlinedString(g, text, GameConfig2.screenWidth - 2, textY, 15326509, 7290894, 24);
            }
         }
      }
   }

    public String title;
    private String[] labels; // 各节点的标签
    private int[][] cellPoints; // 飘字：数值、类型（0 经验 / 其他 金钱）、上浮偏移
    /**
     * Declared and not used by the code in this class.
     */
    private int cols;
    private int counter;


    /**
     * Minimap width in tiles (view width / 16). drawMiniMap sets it each frame; paintScene2 reads
     * it to place the map.
     */
    private int countA = 0;
    /**
     * Minimap height in tiles. The map name, the hero's coordinates and the countdown are placed
     * below it.
     */
    private int countB = 0;
    /**
     * Frame count incremented once per paint; drawMapMarkers blinks from it.
     */
    private int countC = 0;

    public byte barHeight;
    public short leftX;
    public byte bottomPad;
    /**
     * Pixel pitch of a hotbar slot; the skill bar hit test and icon positions step by it.
     */
    public byte cellSize;
    public byte gridBottomY;
    /**
     * One-pixel nudge added to every hotbar icon x in drawSkillBar.
     */
    public byte gameMode;

    /**
     * The five radar icons: 0 to 3 are the building types on the minimap, and 4 marks NPC tasks
     * and the hero. initButtons loads them once with sequences 6 to 10.
     */
    private AnimatedSprite[] unitSlots;
    public AnimatedSprite[] skillBars;
    private String touchKey = "touch";

    /**
     * X centre of the bottom button that starts target cycling (selectPrevious), 37 pixels left of
     * the chat-log button.
     */
    private int bagX;

    private String levelKey = "playerlevelnum";

    /**
     * Advances the animation of each radar icon once per update. The loop reads exactly five
     * entries, which initButtons guarantees by creating the array with five.
     */
    private void updateRadarIcons() {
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
                // Each carry tile is a 2x2 dot at its minimap position.
                graphics.fillRect(x + WorldMap.getInstance().carryTiles[tile][0], y + WorldMap.getInstance().carryTiles[tile][1], 2, 2);
            }
        }

        if (WorldMap.getInstance().buildingsByKey != null) {
            Enumeration keys = WorldMap.getInstance().buildingsByKey.keys();

            while (keys.hasMoreElements()) {
                short key = ((Short) keys.nextElement()).shortValue();
                // Each entry's short[] holds at index 2 the row of buildingTable (the tile) and of
                // buildingTypes (the icon) to use.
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
        // The minimap uses one pixel per 16-pixel tile of the view, so its size in pixels equals
        // the view size in tiles.
        countA = GameContext.getInstance().viewWidth / 16;
        countB = GameContext.getInstance().viewHeight / 16;

        // A 2-pixel frame surrounds the map, so the frame box is 4 pixels larger in each
        // direction.
        Draw.drawFrame(x - 2, y - 2, countA + 2 + 2, countB + 2 + 2, new int[]{5845015, 15463901, 14976785}, false);
        Draw.drawPanel(graphics, (byte)1, x, y, countA, countB);
        // The map's status text goes right-aligned at the screen edge just below the minimap.
        TextRenderer.drawOutlinedText(graphics, WorldMap.getInstance().statusText, GameConfig2.screenWidth - 2, countB + 2 + 2, 16777214, 6693397, 24);

        // blocked tiles
        for(int row = 0; row < WorldMap.getInstance().tileGrid.length; ++row) {
            for(int col = 0; col < WorldMap.getInstance().tileGrid[0].length; ++col) {
                // Tiles with a negative grid value are blocked and get one dark pixel; the column
                // is shifted by one to fit inside the frame.
                if (WorldMap.getInstance().tileGrid[row][col] < 0){
                    Draw.fillRectColor(x + col + 1, y + row, 1, 1, 7175012);
                }
            }
        }
    }

    private void drawPlayerMarkers(Graphics graphics, int x, int y) {
        // Saves the caller's colour and restores it at the end, so the monster markers drawn next
        // set their own colour from a known state.
        int previousColor = graphics.getColor();
        graphics.setColor(16701448);
        if (GameContext.getInstance().npcList != null && !GameContext.getInstance().npcList.isEmpty()) {
            Enumeration npcs = GameContext.getInstance().npcList.elements();

            while (npcs.hasMoreElements()) {
                Npc npc = (Npc)npcs.nextElement();
                graphics.fillRect(x + npc.tileX, y + npc.tileY, 2, 2);
                // A focused NPC in states 1 to 3 also gets radar icon 4, whose sequence is chosen
                // by the NPC's currentTask.
                if (npc.hasFocus && npc.state > 0 && npc.state < 4) {
                    unitSlots[4].paintSequence(graphics, npc.currentTask, 0, x + npc.tileX, y + npc.tileY);
                }
            }
        }
        graphics.setColor(previousColor);
    }

    private static void drawMonsterMarkers(Graphics graphics, int x, int y) {
        // Monster dots are 2x2 in a fixed colour; null entries are skipped.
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
        // Settings.soundOn is false, end the inner loop and redraw the local player's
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

                            if (actor.mapId == GameConfig.player.mapId || !Settings.soundOn) {
                                break;
                            }

                            // team members get their own colour
                            boolean inTeam = false;
                            // An actor counts as a team member when a team record's name matches
                            // the actor's key; the loop stops at the first match.
                            if (GameContext.getInstance().records != null) {
                                Enumeration records = GameContext.getInstance().records.elements();

                                while(records.hasMoreElements()) {
                                    Record record;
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

                        // The hero's own dot and a "(x,y)" tile label, the label one font line
                        // below the map name.
                        graphics.setColor(9556779);
                        graphics.fillRect(x + GameConfig.localPlayer.tileX, y + GameConfig.localPlayer.tileY, 2, 2);
                        byte tileX = GameConfig.localPlayer.tileX;
                        byte tileY = GameConfig.localPlayer.tileY;
                        TextRenderer.drawOutlinedText(graphics, new StringBuffer("(").append(tileX).append(",").append(tileY).append(")").toString(), GameConfig2.screenWidth - 2, countB + 2 + 2 + GameConfig2.fontHeight, 16777214, 6693397, 24);
                        unitSlots[4].paint(graphics, x + GameConfig.localPlayer.tileX, y + GameConfig.localPlayer.tileY);
                    }
                }
            }
        }
    }

    /**
     * Loads every HUD sprite and fixes the touch and bar layout. activate calls it once before the
     * first paint. It must run before paintScene2, drawSkillBar or update touch skillBars,
     * healthBar, hoverTarget or unitSlots.
     */
    private void initButtons() {
        ImageLoader.init();
        this.skillBars = new AnimatedSprite[2];

        // The sprite name comes from ChatPanel, so touch and key devices can load different button
        // art under the same key.
        this.hoverTarget = ImageLoader.loadSprite(3, ImageLoader.spriteKey(touchKey, touchKey), touchKey, touchKey, ChatPanel.getTouchSpriteName());
        this.activeSprite = ImageLoader.loadSprite(3, ImageLoader.spriteKey(levelKey, levelKey), levelKey, levelKey, "ingame");

        for(int i = 0; i < this.skillBars.length; ++i) {
            // Each of the two skill-bar sprites is loaded under its own key ("0skillbar",
            // "1skillbar"), so each keeps its own sequence.
            skillBars[i] = ImageLoader.loadSprite(3, ImageLoader.spriteKey("skillbar", new StringBuffer(String.valueOf(i)).append("skillbar").toString()), "skillbar", "skillbar", ChatPanel.getSkillBarSpriteName());
        }

        // Sequence 1 is the page-0 indicator and sequence 2 the page-1 indicator, matching
        // drawActiveSkill's choice by rowOffset.
        skillBars[0].setSequence(1);
        skillBars[1].setSequence(2);

        healthBar = ImageLoader.loadSprite(3, ImageLoader.spriteKey("role", "role"), "role", "role", "ui");
        detailView = ImageLoader.loadSprite(3, ImageLoader.spriteKey("team", "team"), "team", "team", "ui");
        // the profession icons of the team bars (drawMemberRow: Record.jobIcon)
        GameContext.getInstance().animator = ImageLoader.loadSprite(3, ImageLoader.spriteKey("job", "job"), "job", "job", "ui");
        ImageLoader.loadSprite(3, ImageLoader.spriteKey("newmail", "newmail"), "newmail", "newmail", "ui");
        // the icon left of a number in its box (drawBanner), the money of ImageResources' table
        GameContext.getInstance().numpad = ImageLoader.loadSprite(3, ImageLoader.spriteKey("money", "money"), "money", "money", "ui");
        monsterHeadButton = ImageLoader.loadSprite(3, ImageLoader.spriteKey("monsterhead", "monsterhead"), "monsterhead", "monsterhead", "ui");
        // The hit and level-up effects: idle (sequence -1) until an effect is played, updated by update.
        GameContext.getInstance().hitEffect = ImageLoader.loadSprite(3, ImageLoader.spriteKey("hit", "hit"), "hit", "hit", "ingame");
        GameContext.getInstance().levelEffect = ImageLoader.loadSprite(3, ImageLoader.spriteKey("levelup", "levelup"), "levelup", "levelup", "ingame");
        // The portraits of the hero and of the target beside their bars, by portraitFrame.
        GameContext.getInstance().portraitSprite = ImageLoader.loadSprite(3, ImageLoader.spriteKey("head", "head"), "head", "head", "ui");
        // The shade drawn over a hotbar icon (16 pixels a row) as its cooldown or the hero's hit points.
        GameContext.getInstance().barPixels = Draw.createBarPixels(16, 16, 0x80000000);
        // The target markers under a friendly (idle) and a hostile (active) target, one sequence per size.
        GameContext.getInstance().idleAnimator = ImageLoader.loadSprite(3, ImageLoader.spriteKey("aim", "aim"), "aim", "aim", "ingame");
        GameContext.getInstance().activeAnimator = ImageLoader.loadSprite(3, ImageLoader.spriteKey("aimred", "aimred"), "aimred", "aimred", "ingame");
        // The radar icons are loaded only when absent, so a later call keeps the existing ones and
        // their animation state.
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
        // Centres the 198-pixel skill bar and adds 11. On 240 pixels that gives (42 >> 1) + 11 =
        // 32.
        barX = (short)((GameConfig2.screenWidth - 198 >> 1) + 11);
        altX = 26;
        goldAmount =  altX + 10;
        // The bottom buttons sit 44 pixels plus panelMargin above the screen bottom, and the
        // target buttons 37 pixels higher.
        bottomY = GameConfig2.screenHeight - GameConfig2.panelMargin - 23 - 16 - 5;
        altY = bottomY - 32 - 5;
        // The right-hand buttons are laid out leftward from 26 pixels inside the right edge. On
        // 240 pixels barX2 is 214, the chat button 204 and the cycle button 167.
        barX2 = GameConfig2.screenWidth - 10 - 16;
        barY = altY;
        iconRightEdge = barX2 - 10;
        iconBottomY = bottomY;
        labelX = goldAmount + 32 + 5;
        bagX = iconRightEdge - 32 - 5;

        // Negative pad that lifts the map-overlay slot bar's hit box 17 pixels above barHeight
        // from the bottom.
        bottomPad = -17;
    }

    /**
     * The page indicator sits 176 pixels (eight 22-pixel slots) right of the bar start. Page 1
     * uses barX rather than x, which is the same value when called from paintScene2.
     */
    public final void drawActiveSkill(Graphics g, int x, int y)
    {
        if (rowOffset == 0) {
            skillBars[0].paint(g, x + 176, y);
        } else {
            skillBars[1].paint(g, barX + 176, y);
        }
    }

    /**
     * Draws the eight slot backgrounds, then per slot the bound icon with a cooldown shade, then
     * the key overlays. Icons are found through GameMain.slotIndexes plus 13 per page.
     */
    public final void drawSkillBar(Graphics g, int x, int y, byte page) {
        int slotX = x;

        for(byte slot = 0; slot < 8; slot++) {
            skillBars[0].paintSequence(g, 0, 0, slotX, y);
            slotX += cellSize;
        }

        // Icons are drawn 8 pixels left of the slot frames (cellSize / 2 - 3) and 23 pixels
        // higher.
        x -= cellSize / 2 - 3;
        y -= 23;

        int iconX;
        int barLength;
        for (byte slot = 0; slot < 8; slot++) {
            // Row of the slot table for this position. On page 1 with slotIndexes[2] = 2 it is 15.
            int index = GameMain.getInstance().slotIndexes[slot] + page * 13;
            try {
                // Column 4 is the binding kind: 2 and 3 draw an icon with a cooldown shade, 1 a
                // system shortcut icon; 0 draws nothing.
                if (GameContext.getInstance().gridData[index][4] == 2) {
                    iconX = x + slot * cellSize + gameMode;
                    // Icons are loaded lazily on first draw and kept in gridImages, and only when
                    // the row has a positive image count.
                    if (GameContext.getInstance().gridImages[index] == null && GameContext.getInstance().gridImageCounts[index] > 0) {
                        GameContext.getInstance().gridImages[index] = ImageLoader.loadImage(new StringBuffer(String.valueOf(GameContext.getInstance().gridImageCounts[index])).toString(), ChatPanel.getStateImageName());
                    }

                    Draw.drawImage(GameContext.getInstance().gridImages[index], iconX - 1, y + 3, 20);
                    LevelInfo levelInfo;
                    if ((levelInfo = (LevelInfo)GameContext.getInstance().itemSlots.elementAt(GameContext.getInstance().gridData[index][3])).hp > 0 && levelInfo.hp >= GameConfig.localPlayer.hp) {
                        // The shade is 16 pixels tall at a full cooldown. A LevelInfo with hp 300
                        // of maxHp 600 shades (300 << 4) / 600 = 8 pixels from the icon's bottom.
                        barLength = (levelInfo.hp << 4) / levelInfo.maxHp;
                        g.drawRGB(GameContext.getInstance().barPixels, 0, 16, iconX - 1, y + 16 - barLength + 3, 16, barLength, true);
                    } else if (GameConfig.localPlayer.hp > 0) {
                        // Without its own cooldown the shade follows the hero's hp over a fixed
                        // 1500. For 750 that is (750 << 4) / 1500 = 8 pixels.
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
                        // Item rows keep the remaining time in column 1 and the total in column 2.
                        // For 3000 of 6000 the shade is 8 pixels.
                        barLength = (GameContext.getInstance().gridData[index][1] << 4) / GameContext.getInstance().gridData[index][2];
                        g.drawRGB(GameContext.getInstance().barPixels, 0, 16, iconX - 1, y + 16 - barLength + 3, 16, barLength, true);
                    } else if (GameConfig.localPlayer.mp > 0) {
                        barLength = (GameConfig.localPlayer.mp << 4) / 1500;
                        g.drawRGB(GameContext.getInstance().barPixels, 0, 16, iconX - 1, y + 16 - barLength + 3, 16, barLength, true);
                    }
                    // When column 5 of an item row is 0, the ring image is drawn over the icon.
                    if (GameContext.getInstance().gridData[index][5] == 0) {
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

        // This pass covers nine positions, one more than the icon passes, so slotIndexes needs at
        // least nine entries.
        for(byte slot = 0; slot < 9; slot++) {
            iconX = x + slot * cellSize + gameMode;
            drawRenderer(g, GameMain.getInstance().slotIndexes[slot], iconX - 1, y + 2);
        }
    }

    /**
     * A 25x2 bar whose centre sits 12 pixels left of and 5 above the given point. The fill is
     * value * 24 / max wide, 12 for 50 of 100, and is drawn only for a positive value.
     */
    public static void drawPanelBar(Graphics g, int x, int y, int value, int max, int color1, int color2) {
        x -= 12;
        y -= 5;
        g.setColor(14540253);
        g.fillRect(x, y, 25, 2);
        g.setColor(7816243);
        g.drawRect(x - 1, y - 1, 26, 3);
        if (value > 0) {
            int barWidth = value * 24 / max;
            g.setColor(color1);
            g.drawLine(x, y, x + barWidth, y);
            g.setColor(color2);
            g.drawLine(x, y + 1, x + barWidth, y + 1);
        }
    }

    /**
     * Hit-point bar drawn leftward from x, 39 pixels at full. For 30 of 60 it is 19 pixels;
     * nothing is drawn at 0.
     */
    private static void drawHpBarLeft(Graphics g, int hp, int maxHp, int x, int y) {
        if (hp != 0) {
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

    /**
     * Magic bar drawn leftward from x in the rows below the hit-point bar; 39 pixels at full.
     */
    private static void drawHpBarRight(Graphics g, int mp, int maxMp, int x, int y) {
        if (mp != 0) {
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
     * The frame is as wide as maxWidth; the blue fill covers the first value pixels of the three
     * middle rows and the lines just above and below.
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

    /**
     * Converts the world position by GameContext.posX and posY and picks one of four arrow frames.
     * Hostile targets use activeAnimator and friendly ones idleAnimator.
     */
    private void drawUnitMarker(Graphics graphics, int x, int y, byte direction, boolean active) {
        x -= GameContext.getInstance().posX;
        y -= GameContext.getInstance().posY;
        byte dir = direction;
        // eight directions folded into four arrow frames
        int frame;
        // Direction 0 or below means no marker. Otherwise 1-2, 3-4, 5-6 and 7 or more fold to
        // frames 0 to 3; direction 5 gives frame 2.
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
                // The index is set only when it differs, so an unchanged marker is not given a new
                // index every frame.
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
     * Draws a red box spriteOffset wide, centred on x. Its top is at y - spriteHeight + z and its
     * height spriteHeight + z, so with z = 4 the box starts 4 pixels lower and reaches 8 below y.
     */
    private static void drawHighlight(Building building, int x, int y, int z) {
        x -= GameContext.getInstance().posX;
        y -= GameContext.getInstance().posY;
        Draw.drawOutline(x - (building.spriteOffset >> 1), y - building.spriteHeight + z, building.spriteOffset, building.spriteHeight + z, 16711680);
    }

    /**
     * Sets the chat panel channel and opens the option menu with the same number, passing the
     * state and label array through.
     */
    public static void updateDisplay(byte state, String[] language, byte skillNum) {
        ChatPanel.getInstance().setChannel(skillNum);
        OptionMenu.getInstance().open(skillNum, state, language);
    }

    public boolean paused;
    public int hitPoints;
    // Set with hitPoints and coinCount by the revive offer (PacketHandler) before showConfirm(6).
    public int difficulty;
    /**
     * Set elsewhere; not read within this class.
     */
    public int speedLevel;
    private boolean duelStarted;
    /**
     * Id of the actor in the scheduled duel, -1 when there is none. activate and endDuel reset it.
     */
    private int duelPlayerId;
    /**
     * Milliseconds left in the duel. Counting down at all needs a positive value, so 0 stops both
     * the start countdown and the duel clock.
     */
    private int duelTimeLeft;
    /**
     * Milliseconds before the duel starts, cut 100 at a time; on start it is set to the duel's
     * length.
     */
    private int duelCountdown;
    /**
     * Milliseconds between remaining-time notices during the duel.
     */
    private int duelNoticeInterval;
    /** The real milliseconds not yet taken off the duel's clock (a step of 100 each 100 ms, not each frame). */
    private int duelClock;
    private static GameScreen instance;
    /**
     * Cleared by update once warningTimer falls to 5000 or less.
     */
    public boolean warningVisible;
    /**
     * Milliseconds the messages stay active. startIdleTimer sets 10000, and update counts down
     * only while blockTimer is 0.
     */
    private int warningTimer;
    private boolean warningActive = false;
    public byte minLevel = 3;
    /**
     * While positive, update counts this down instead of warningTimer, which holds the message
     * timeout paused.
     */
    private short blockTimer;
    /**
     * The flag sprite marking the map cursor in the overlay; loadMap loads it once.
     */
    private AnimatedSprite cursorSprite;
    private byte labelIndex;
    private short[] shortcutIds;
    /**
     * Working name for cellPoints inside update; both refer to the same reward array after each
     * frame.
     */
    private int[][] ripples;
    /**
     * Milliseconds since the last automatic monster lock; lockMonster runs when it reaches 15000.
     */
    private int autoSelectTimer;
    /**
     * Id of the monster auto-fight has locked, 0 for none.
     */
    private int lockedMonsterId;
    public boolean autoFightPaused;
    /**
     * Milliseconds since the last auto-fight blow; a blow is struck each time it reaches 1000.
     */
    private int autoFightCounter;
    private Hashtable duelsById; // 状态图标 id -> 图片
    /**
     * Reset to -1 once anchorPoint has counted four pointer frames.
     */
    private byte selectedIndex;
    private byte anchorPoint;
    /**
     * Milliseconds since the last one-second tick; see thresholdFlag.
     */
    private int tapMilliseconds;
    /**
     * True for a frame in which automatic targeting collects candidates into pendingEvents.
     */
    private boolean autoTargeting = false;
    /**
     * Requests for a step through the whole-view candidates, set by keys, touch or shortcut and
     * consumed in the same update.
     */
    private boolean selectPrevious = false;
    private boolean selectNext = false;
    /**
     * True only in the update where tapMilliseconds passed 1000; the out-of-view target check runs
     * then.
     */
    private boolean thresholdFlag = false;
    public byte offsetX;
    public byte offsetY;
    private AnimatedSprite monsterHeadLoading;
    private int anchorId = -1;
    /**
     * Pixel height of the expanding box, moved 8 pixels a frame toward its open or closed size.
     */
    private int mapBoxHeight;
    /**
     * Toggled by the expand touch button; it drives mapBoxHeight and disables the skill-bar hit
     * boxes while set.
     */
    private boolean expanded;
    private Vector eventQueue;
    private byte hours;
    private byte minutes;
    private byte seconds;
    /**
     * The in-game clock starts at 00:00:00 and is driven only by elapsed time; activate sets
     * clockHour and the other clock* fields from the device clock instead.
     */
    private short millis;
    /**
     * Index in pendingRemovals of the object last reached by cycling, -1 for none; automatic
     * targeting runs only while it is negative.
     */
    public static int selectedCandidate = -1;

    /**
     * Advances one frame. Unlocked input comes first, then effects, the one-second tick, candidate
     * collection while ticking entities, auto-fight, target cycling, clock, message timer,
     * rewards, labels, duel clock, cooldown, map box and helper timer. The body is in one try, so
     * an exception prints and ends the frame.
     */
    public final void update(int elapsed) {
        try {
            WorldMap.getInstance().action(elapsed);
            if (isLocked) {
                GameContext.getInstance();
                autoTargeting = false;
                selectPrevious = false;
                selectNext = false;
                // Automatic targeting is considered only with the setting on, on map mode 1, while
                // not paused, with no dialog open, and while no cycled candidate is selected.
                if (Settings.autoTarget && GameConfig.game.mapMode == 1 && !instance.paused
                        && !GameConfig2.dialogOpen && selectedCandidate < 0) {
                    autoTargeting = true;
                }
                switch (state) {
                case 0:
                    // A direction key that moved the hero ends the key handling for this frame; no
                    // soft key or command is looked at.
                    if (!handleDirection(GameMain.getInstance().getKeyCode())) {
                        if (GameMain.getInstance().isKeyReleased(131072)) {
                            GameMain.getInstance().rightSoftKeyState = 0;
                            GameConfig.game.openMenu();
                            break;
                        }
                        // A held right soft key only records the pressed state; the menu opens on
                        // release, in the branch above.
                        if (GameMain.getInstance().isKeyPressed(131072)) {
                            GameMain.getInstance().rightSoftKeyState = 1;
                            break;
                        }
                        // Release of 65536 or 262144 is handled in the block further down; this
                        // branch covers frames where neither was released.
                        if (!GameMain.getInstance().isKeyReleased(65536)
                                && !GameMain.getInstance().isKeyReleased(262144)) {
                            if (!GameMain.getInstance().isKeyPressed(2048)
                                    && (!GameMain.getInstance().isKeyReleased(262144)
                                            || GameContext.getInstance().targetId > 0)) {
                                // Here 512 flips the hotbar page, 1024 requests the next target
                                // and 1 opens the chat log. Otherwise the frame's direction key
                                // goes through the hotbar movement entries and the command key
                                // through runCommandSlot.
                                if (GameMain.getInstance().isKeyPressed(512)) {
                                    toggleTab();
                                    break;
                                }
                                if (GameMain.getInstance().isKeyPressed(1024)) {
                                    selectNext = true;
                                    break;
                                }
                                if (GameMain.getInstance().isKeyPressed(1)) {
                                    ChatPanel.getInstance().openPanel((byte) 3);
                                    CharacterScreen.getInstance().runCommand((byte) 42, "\u804a\u5929\u8bb0\u5f55");
                                    CharacterScreen.getInstance().closing3 = true;
                                    CharacterScreen.getInstance().updateItemCount();
                                    break;
                                }
                                handleMoveKey((int) GameMain.getInstance().getDirectionKey());
                                runCommandSlot(GameMain.getInstance().getCommandKey());
                                break;
                            }
                            // Reached when 2048 is pressed, or when 262144 was released with no
                            // target; either requests a step to the previous target.
                            selectPrevious = true;
                            break;
                        }
                        // While the system menu of type -30 is open, such a release only stops the
                        // hero's current action.
                        if (isQuestActive(-30)) {
                            GameMap.hero.stopAction();
                            break;
                        }
                        if (GameMain.getInstance().isKeyReleased(65536)) {
                            // On a left release in state 0 with the game not busy, the system menu
                            // -30 opens with an empty item list; otherwise the release stops the
                            // hero's action.
                            if (instance.state == 0 && !GameConfig.game.busy) {
                                GameContext.getInstance().menuItems = new Vector(1, 1);
                                ChatPanel.getInstance().openPanel((byte) 4);
                                MenuScreen2.getInstance().open((byte) -30);
                                break;
                            }
                            GameMap.hero.stopAction();
                            break;
                        }
                        if (GameMain.getInstance().isKeyReleased(262144)) {
                            // On a 262144 release, target mode 0 steps to the previous target and
                            // any other mode stops the hero's action.
                            if (GameContext.getInstance().targetMode == 0) {
                                selectPrevious = true;
                                break;
                            }
                            GameMap.hero.stopAction();
                        }
                    }
                    break;
                case 1:
                    // In the map overlay a left release confirms through handleKey(65536) and a
                    // left press only records the soft-key state.
                    if (!GameMain.getInstance().isKeyReleased(65536)
                            && !GameMain.getInstance().isKeyReleased(262144)) {
                        if (!GameMain.getInstance().isKeyPressed(65536)
                                && !GameMain.getInstance().isKeyReleased(262144)) {
                            if (GameMain.getInstance().isKeyReleased(131072)) {
                                handleKey(131072);
                                GameMain.getInstance().rightSoftKeyState = 0;
                                break;
                            }
                            if (GameMain.getInstance().isKeyPressed(131072)) {
                                GameMain.getInstance().rightSoftKeyState = 1;
                                break;
                            }
                            // Held direction keys move the map cursor: keys 0, 1, 2 and 3 of
                            // directionKeys become handleKey codes 1, 3, 4 and 2, that is up,
                            // left, right and down by 10 map pixels.
                            int direction = GameMain.getInstance().isKeyHeld(GameMain.getInstance().directionKeys[0]) ? 1
                                    : GameMain.getInstance().isKeyHeld(GameMain.getInstance().directionKeys[1]) ? 3
                                    : GameMain.getInstance().isKeyHeld(GameMain.getInstance().directionKeys[2]) ? 4
                                    : GameMain.getInstance().isKeyHeld(GameMain.getInstance().directionKeys[3]) ? 2
                                    : -1;
                            if (direction != -1) {
                                handleKey(direction);
                            }
                            break;
                        }
                        GameMain.getInstance().leftSoftKeyState = 1;
                        break;
                    }
                    handleKey(65536);
                    GameMain.getInstance().leftSoftKeyState = 0;
                    break;
                default:
                    break;
                }
                // Pointer input is handled after the keys, only while unlocked and only while the
                // pointer is down.
                if (GameMain.getInstance().hasPointer && GameMain.getInstance().pointerDown) {
                    handleInput();
                }
            } else {
                autoTargeting = false;
            }
            if (state == 1) {
                if (cursorSprite != null) {
                    cursorSprite.update();
                }
            }
            // The hit and level-up effects advance only while an action is set; at -1 they are
            // idle.
            if (GameContext.getInstance().hitEffect.getCurrentAction() != -1) {
                GameContext.getInstance().hitEffect.update();
            }
            if (GameContext.getInstance().levelEffect.getCurrentAction() != -1) {
                GameContext.getInstance().levelEffect.update();
            }
            if (!GameMain.getInstance().pointerDown) {
                GameConfig.game.pointerMoving = false;
            }
            // Yields a tick about once a second. With 60 ms frames the 17th frame reaches 1020,
            // which sets thresholdFlag for that frame and restarts the count from 0; the 20 ms
            // over is dropped.
            tapMilliseconds += elapsed;
            if (tapMilliseconds > 1000) {
                tapMilliseconds = 0;
                thresholdFlag = true;
            } else {
                thresholdFlag = false;
            }
            // The candidate lists are emptied before the entity loops refill them, so each list
            // holds only this frame's objects.
            if (autoTargeting) {
                clearVector(pendingEvents);
            }
            if (selectPrevious || selectNext) {
                clearVector(pendingRemovals);
            }
            try {
                if (GameContext.getInstance().projectiles != null
                        && !GameContext.getInstance().projectiles.isEmpty()) {
                    Enumeration enumeration = GameContext.getInstance().projectiles.elements();
                    while (enumeration.hasMoreElements()) {
                        Projectile projectile = (Projectile) enumeration.nextElement();
                        if (projectile.visible) {
                            projectile.tick();
                            projectile.update(elapsed);
                            // A projectile is offered as a target candidate only once it has
                            // finished.
                            if (projectile.finished) {
                                collectCandidates((Building) projectile);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (GameContext.getInstance().skillEffects != null
                        && !GameContext.getInstance().skillEffects.isEmpty()) {
                    Enumeration enumeration = GameContext.getInstance().skillEffects.elements();
                    while (enumeration.hasMoreElements()) {
                        SkillEffect effect = (SkillEffect) enumeration.nextElement();
                        if (effect.visible) {
                            effect.tick();
                            effect.update(elapsed);
                            collectCandidates((Building) effect);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (GameContext.getInstance().sceneEffect != null) {
                GameContext.getInstance().sceneEffect.update(elapsed);
            }
            if (GameContext.getInstance().players != null) {
                Enumeration enumeration = GameContext.getInstance().players.elements();
                while (enumeration.hasMoreElements()) {
                    Actor actor = (Actor) enumeration.nextElement();
                    if (actor != null) {
                        actor.update(elapsed);
                        actor.tick();
                        // Other players are skipped unless showAllPlayers is on or the actor's id
                        // equals GameConfig.game.id; they are still updated and ticked either way.
                        if (!Settings.showAllPlayers
                                && (Settings.showAllPlayers || GameConfig.game.id != actor.id)) {
                            continue;
                        }
                        collectCandidates((Building) actor);
                    }
                }
            }
            if (GameContext.getInstance().npcs != null) {
                Enumeration enumeration = GameContext.getInstance().npcs.elements();
                while (enumeration.hasMoreElements()) {
                    Building npc = (Npc) enumeration.nextElement();
                    if (npc != null) {
                        npc.tick();
                        npc.update(elapsed);
                        collectCandidates(npc);
                    }
                }
            }
            if (GameContext.getInstance().worldObjects != null
                    && !GameContext.getInstance().worldObjects.isEmpty()) {
                Enumeration enumeration = GameContext.getInstance().worldObjects.elements();
                while (enumeration.hasMoreElements()) {
                    WorldObject worldObject = (WorldObject) enumeration.nextElement();
                    if (worldObject != null) {
                        worldObject.tick();
                        worldObject.update(elapsed);
                    }
                }
            }
            if (GameContext.getInstance().bags != null && !GameContext.getInstance().bags.isEmpty()) {
                Enumeration enumeration = GameContext.getInstance().bags.elements();
                while (enumeration.hasMoreElements()) {
                    Building bag = (BagActor) enumeration.nextElement();
                    if (bag != null) {
                        bag.tick();
                        bag.update(elapsed);
                    }
                }
            }
            if (GameContext.getInstance().traps != null && !GameContext.getInstance().traps.isEmpty()) {
                Enumeration enumeration = GameContext.getInstance().traps.elements();
                while (enumeration.hasMoreElements()) {
                    Building trap = (Trap) enumeration.nextElement();
                    if (trap != null) {
                        trap.tick();
                        trap.update(elapsed);
                    }
                }
            }
            if (GameContext.getInstance().monsters != null && !GameContext.getInstance().monsters.isEmpty()) {
                Enumeration enumeration = GameContext.getInstance().monsters.elements();
                while (enumeration.hasMoreElements()) {
                    Monster monster = (Monster) enumeration.nextElement();
                    if (monster != null) {
                        monster.tick();
                        monster.update(elapsed);
                        collectCandidates((Building) monster);
                    }
                }
            }
            // Pets walk and animate in their own update(); refreshBox gives them the row they are drawn in.
            if (GameContext.getInstance().pets != null && !GameContext.getInstance().pets.isEmpty()) {
                Enumeration enumeration = GameContext.getInstance().pets.elements();
                while (enumeration.hasMoreElements()) {
                    Pet pet = (Pet) enumeration.nextElement();
                    if (pet != null) {
                        pet.update(elapsed);
                        pet.refreshBox();
                    }
                }
            }
            // auto fight: drop the locked monster once it is gone, otherwise pick a new one periodically
            if (dropChance > 0 && GameContext.getInstance().monsters != null) {
                if (lockedMonsterId != 0) {
                    Building locked = (Building) GameContext.getInstance().monsters.get(new Integer(lockedMonsterId));
                    if (locked != null && !locked.visible) {
                        lockedMonsterId = 0;
                    }
                    // the hero strikes the locked monster while it is his target: a blow a second with the
                    // hotbar's first skill, walking up to it first
                    if (GameContext.getInstance().targetMonster == null || GameContext.getInstance().targetMonster.id != lockedMonsterId) {
                        lockedMonsterId = 0;
                    } else if ((autoFightCounter += elapsed) >= 1000) {
                        autoFightCounter = 0;
                        GameConfig.player.useShortcut(true, (byte) 0);
                    }
                } else if (!paused) {
                    // With no monster locked and the game not paused, the nearest monster is
                    // locked every 15 seconds.
                    autoSelectTimer += elapsed;
                    if (autoSelectTimer >= 15000) {
                        lockMonster();
                        autoSelectTimer = 0;
                    }
                }
            }
            // Stepping starts one past the current candidate. selectPrevious accepts any entry, so
            // it moves to the next index; selectNext (min and max 1) stops only on entries with
            // flag 1.
            if (selectPrevious) {
                selectPrevious = false;
                selectedCandidate = pickCandidate(pendingRemovals, selectedCandidate + 1, -1, -1, true);
                DebugLog.getInstance();
                new StringBuffer("Sel: ").append(selectedCandidate).toString();
            } else if (selectNext) {
                selectNext = false;
                selectedCandidate = pickCandidate(pendingRemovals, selectedCandidate + 1, 1, 1, true);
                DebugLog.getInstance();
                new StringBuffer("Sel: ").append(selectedCandidate).toString();
            } else if (autoTargeting) {
                // Automatic targeting takes the nearest front-area candidate, ignoring the
                // priority order.
                pickCandidate(pendingEvents, 0, -1, -1, false);
            }
            // once a second, drop the current target when it is out of view
            if (thresholdFlag) {
                Actor hero = GameConfig.player;
                // The hero's current target is dropped once a second when its tile has left the
                // whole-view area of hitTestArea.
                if (GameContext.getInstance().targetId >= 0) {
                    if (GameContext.getInstance().targetPlayer != null) {
                        if (!instance.hitTestArea(GameContext.getInstance().targetPlayer.tileX,
                                GameContext.getInstance().targetPlayer.tileY, false)) {
                            hero.clearTarget();
                        }
                    } else if (GameContext.getInstance().targetNpc != null) {
                        if (!instance.hitTestArea(GameContext.getInstance().targetNpc.tileX,
                                GameContext.getInstance().targetNpc.tileY, false)) {
                            hero.clearTarget();
                        }
                    } else if (GameContext.getInstance().targetMonster != null
                            && !instance.hitTestArea(GameContext.getInstance().targetMonster.tileX,
                                    GameContext.getInstance().targetMonster.tileY, false)) {
                        hero.clearTarget();
                    }
                }
            }
            // in-game clock
            millis += elapsed;
            // Only one second is carried per frame: millis 950 plus a 100 ms frame becomes 50 with
            // one more second. Minutes and hours carry the same way, and hours wrap at 24.
            if (millis >= 1000) {
                millis -= 1000;
                seconds++;
                if (seconds >= 60) {
                    seconds -= 60;
                    minutes++;
                    if (minutes >= 60) {
                        minutes -= 60;
                        hours++;
                        if (hours >= 24) {
                            hours -= 24;
                        }
                    }
                }
            }
            // The block timer takes precedence; only once it is 0 does warningTimer run down, and
            // warningActive is cleared when both are done.
            if (blockTimer > 0) {
                blockTimer -= elapsed;
                if (blockTimer <= 0) {
                    blockTimer = 0;
                }
            } else if (warningTimer > 0) {
                warningTimer -= elapsed;
                if (warningTimer <= 5000) {
                    warningVisible = false;
                }
            } else {
                warningActive = false;
            }
            // Both skill-bar sprites advance every frame, whichever page is shown.
            if (skillBars != null) {
                skillBars[0].update();
                skillBars[1].update();
            }
            ripples = cellPoints; // the floating rewards that addReward adds and drawRewards draws
            if (ripples != null) {
                int index = 0;
                while (true) {
                    // Column 2 of each reward is its rise: 0 waiting, above 0 rising, -1 finished.
                    // The walk stops at the first waiting entry and starts it once the one before
                    // has risen past gridSize or finished.
                    if (index >= ripples.length || ripples[index][2] == 0) {
                        if (index > 0 && index < ripples.length
                                && (ripples[index - 1][2] > GameConfig2.gridSize || ripples[index - 1][2] == -1)) {
                            ripples[index][2] = 1;
                        }
                        break;
                    }
                    if (ripples[index][2] > 0) {
                        // Each rising reward climbs 6 pixels per frame. With gridSize 16 the rise
                        // goes 1, 7, 13, 19, so the next entry starts on the fourth frame; past 80
                        // an entry is finished.
                        ripples[index][2] += 6;
                        if (ripples[index][2] > 5 * GameConfig2.gridSize) {
                            if (index == ripples.length - 1) {
                                // When the last entry finishes the whole array is dropped;
                                // cellPoints then becomes null below and paintScene2 stops drawing
                                // rewards.
                                ripples = null;
                                break;
                            }
                            ripples[index][2] = -1;
                        }
                    }
                    index++;
                }
            }
            cellPoints = ripples;
            // Ticks and drops the floating labels; the last removal also clears debugOverlay.
            removeExpiredLabels();
            // duel countdown and remaining time notices
            if (duelTimeLeft > 0 && (duelClock += elapsed) >= 100) {
                duelClock -= 100;
                duelCountdown -= 100;
                if (duelStarted) {
                    duelTimeLeft -= 100;
                    // With a 60-second duel and a 10-second interval, notices come at 50, 40, 30,
                    // 20, 10 and 0 seconds left; once duelTimeLeft reaches 0 the clock stops.
                    if (duelTimeLeft % duelNoticeInterval == 0) {
                        GameMain.getInstance().showNotice(new StringBuffer("\u51b3\u6597\u5269\u4f59\u65f6\u95f4")
                                .append(duelTimeLeft / 1000).append("\u79d2").toString());
                    }
                } else if (duelCountdown <= 0) {
                    duelStarted = true;
                    duelCountdown = duelTimeLeft;
                    GameMain.getInstance().showNotice("\u51b3\u6597\u5f00\u59cb\uff01");
                    GameMain.getInstance().showNotice(new StringBuffer("\u51b3\u6597\u5269\u4f59\u65f6\u95f4")
                            .append(duelTimeLeft / 1000 + 1).append("\u79d2").toString());
                    Actor duelist;
                    if (GameContext.getInstance().players != null
                            && (duelist = (Actor) GameContext.getInstance().players
                                    .get(new Integer(duelPlayerId))) != null) {
                        duelist.inDuel = true;
                        if (duelPlayerId == GameContext.getInstance().targetId) {
                            GameConfig.player.setTarget(GameContext.getInstance().targetPlayer);
                        }
                    }
                } else if (duelCountdown > 0 && duelCountdown % 1000 == 0) {
                    GameMain.getInstance().showNotice(new StringBuffer(String.valueOf(duelCountdown / 1000))
                            .append("\u79d2\u540e\u5f00\u59cb\u51b3\u6597").toString());
                }
            }
            if (cooldown > 0) {
                cooldown -= elapsed;
            }
            if (GameMain.getInstance().hasPointer) {
                // On pointer devices selectedIndex is held for four frames, then reset to -1.
                if (anchorPoint < 4) {
                    anchorPoint++;
                } else if (selectedIndex != -1) {
                    selectedIndex = -1;
                }
            }
            if (expanded) {
                // The box opens 8 pixels a frame up to offsetY + lineHeight + 5 and closes to 0 at
                // the same pace.
                mapBoxHeight += 8;
                if (mapBoxHeight >= offsetY + GameConfig2.lineHeight + 5) {
                    mapBoxHeight = offsetY + GameConfig2.lineHeight + 5;
                }
            } else {
                mapBoxHeight -= 8;
                if (mapBoxHeight <= 0) {
                    mapBoxHeight = 0;
                }
            }
            // The helper counts down while at least a second is left. Its icon is loaded lazily
            // during that time and dropped once under a second remains.
            if (GameContext.helperTimeLeft / 1000L > 0L) {
                GameContext.helperTimeLeft -= (long) elapsed;
                if (GameContext.helperIcon == null && GameContext.helperTimeLeft / 1000L > 0L) {
                    GameContext.helperIcon = ImageLoader.load(
                            new StringBuffer(String.valueOf(GameContext.helperItemId)).toString(), "prop");
                }
                if (GameContext.helperTimeLeft / 1000L <= 0L) {
                    GameContext.helperIcon = null;
                }
            }
            if (unitSlots != null) {
                updateRadarIcons();
            }
            // The shake timer is counted down and snapped to 0 once spent.
            if (GameContext.getInstance().shakeTimer > 0) {
                GameContext.getInstance().shakeTimer -= elapsed;
                return;
            }
            GameContext.getInstance().shakeTimer = 0;
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Clears the state-image cache and the singleton; getInstance returns null until a new
     * GameScreen is constructed.
     */
    public final void deactivate() {
        if (duelsById != null) {
            duelsById.clear();
        }
        instance = null;
    }

    /**
     * determine whether the game is locked.
     * 
     * @param locked
     *            determine whether the game is locked
     */
    public final void setVisible(boolean locked) {
        // When true, update reads keys and pointer input and paintScene2 may show the target touch
        // buttons; when false, input is ignored and automatic targeting stays off.
        isLocked = locked;
    }

    /**
     * Resets per-map state on entering a map: ends any duel without a message, stops auto-fight,
     * resets the panels and soft keys, clears map state, and keeps the follow target through
     * GameConfig.game.resetState.
     */
    public final void onEnter() {
        endDuel(false);
        lockedMonsterId = 0;
        autoFightCounter = 0;
        dropChance = 0;
        autoFightPaused = false;
        // The panels are closed and panel 6 opened only when no loading screen exists.
        if (LoadingScreen.getInstance() == null) { // not loading yet: the page, dialog and menu close for the loading screen
            ChatPanel.getInstance().closePanel(7);
            if (GameMain.getInstance().characterPanel != null) {
                ChatPanel.getInstance().closePanel((int) CharacterScreen.getInstance().entryId);
            }
            ChatPanel.getInstance().closePanel(4);
            ChatPanel.getInstance().openPanel((byte) 6);
        }
        chooseAction();

        WorldMap.getInstance().clearState();

        ChatPanel.getInstance();
        ChatPanel.resetAll();
        // On map mode 5 the image loader is reset and its cache emptied.
        if (GameConfig.game.mapMode == 5) {
            ImageLoader.reset();
            ImageLoader.clearCache();
        }

        // The follow target's id, model and direction are read before resetState and reapplied
        // after it when the model id is non-zero.
        short modelId = 0;
        int followId = 0;
        short direction = 0;
        if (GameConfig.game.followTarget != null) {
            followId = GameConfig.game.followTarget.id;
            modelId = GameConfig.game.followTarget.modelId;
            direction = GameConfig.game.followTarget.direction;
        }
        GameConfig.game.resetState();
        if (modelId != 0) {
            GameConfig.game.setFollowTarget(followId, modelId, (short) 0, direction);
        }
        // The path target survives only while an escort or guide task is running.
        if ((GameConfig.game.escortTask == null) && (GameConfig.game.guideTask == null)) {
            GameContext.getInstance().pathTarget = null;
        }
        // The selected team records lose their row and column positions, -1 meaning unplaced.
        if (GameContext.getInstance().selectedIndices != null) {
            for (byte i = 0; i < GameContext.getInstance().selectedIndices.length; i += 1) {
                ((Record) GameContext.getInstance().records
                        .elementAt(GameContext.getInstance().selectedIndices[i])).rowIndex = -1;
                ((Record) GameContext.getInstance().records
                        .elementAt(GameContext.getInstance().selectedIndices[i])).columnIndex = -1;
            }
            return;
        }
    }

    /**
     * ItemListPanel's name of showConfirm: once the text window has closed and the dialog layer is
     * open, shows the dialog of a type there (8: the death menu).
     */
    public final void switchScreen(byte type) {
        // Only delegates; the type codes are those of showConfirm.
        showConfirm(type);
    }

    /**
     * show the confirm dialog of the given type.
     * 
     * @param msgType
     *            type of the dialog
     */
    public final void showConfirm(byte msgType) {
        // Each dialog type first asks requestDialog with its button priority, which may replace,
        // keep or refuse against an open dialog, and then fills DialogManager. The screen is put
        // back to state 0 first; type 4 then sets state 1.
        String message = null;
        this.state = 0;

        switch (msgType) {
        // Type -21 shows the forced-map message with priority 3.
        case -21:
            if (this.requestDialog(msgType, (byte) 3)) {
                DialogManager.instance.show(msgType, GameContext.getInstance().forcedMapMessage,
                        (byte) 2);
            }
            break;

        case 14:
            if (this.requestDialog(msgType, (byte) 3)) {
                DialogManager.instance.show(msgType, "\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f",
                        (byte) 2);
                return;
            }
            break;
        case 16:
            if (this.requestDialog(msgType, (byte) 2)) {
                // Type 16 builds its question from the soul-mark mode; in mode 1 the current map
                // name is part of it.
                if (GameContext.getInstance().soulMarkMode == 1) {
                    message = "\u786e\u5b9a\u628a\u4f60\u7684\u7075\u9b42\u6807\u8bb0\u5728"
                            + WorldMap.getInstance().mapName
                            + "\u5417\uff1f";
                } else {
                    message = "\u786e\u5b9a\u4f20\u9001\u81f3\u4f60\u7075\u9b42\u6807\u8bb0\u7684\u5730\u56fe\u5417\uff1f";
                }
                DialogManager.instance.show(msgType, message, (byte) 2);
                return;
            }
            break;
        case 17:
            if (this.requestDialog(msgType, (byte) 2)) {
                DialogManager.instance.show(msgType,
                        "\u786e\u5b9a\u53d6\u6d88\u4e2a\u4eba\u5546\u5e97\u5417\uff1f", (byte) 2);
                return;
            }
            break;
        case 8:
            if (this.requestDialog(msgType, (byte) 5)) {
                DialogManager.instance.showDeathMenu();
                return;
            }
            break;
        case 6:
            // Type 6 closes the character panel and panels 5 and 8 before showing its message, and
            // keeps the message in GameContext.deathMessage.
            if (this.requestDialog(msgType, (byte) 4)) {
                if (GameMain.getInstance().characterPanel != null) {
                    ChatPanel.getInstance().closePanel(
                            (int) CharacterScreen.getInstance().entryId);
                }
                ChatPanel.getInstance().closePanel(5);
                ChatPanel.getInstance().closePanel(8);
                message = "\u4f60\u5df2\u6b7b\u4ea1\uff0c\u662f\u5426\u5728\u6700\u8fd1\u7684\u590d\u6d3b\u70b9\u91cd\u751f\uff1f";
                GameContext.deathMessage = message;
                DialogManager.instance.show(msgType, message, (byte) 2);
                return;
            }
            break;
        case 3:
            // Type 3 picks a slot from the task state: 20 for the target's escort, 30 for its
            // guide task, 0 for the hero's escort and 10 for his guide task, the same encoding as
            // moveCursor. With none of these no dialog is shown.
            if ((GameContext.getInstance().targetPlayer != null)
                    && (GameContext.getInstance().targetPlayer.escortTask != null)) {
                this.selectedSlot = 20;
            } else if ((GameContext.getInstance().targetPlayer != null)
                    && (GameContext.getInstance().targetPlayer.guideTask != null)) {
                this.selectedSlot = 30;
            } else if (GameConfig.game.escortTask != null) {
                this.selectedSlot = 0;
            } else if (GameConfig.game.guideTask != null) {
                this.selectedSlot = 10;
            } else {
                break;
            }

            if (this.requestDialog(msgType, (byte) 1)) {
                DialogManager.instance.showTutorial(this.selectedSlot);
                return;
            }
            break;

        case 9:
            if (this.requestDialog(msgType, (byte) 3)) {
                // Type 9 shows an empty trade dialog and clears both trade slots and item lists.
                DialogManager.instance.show((byte) 9, " ", (byte) 9);
                GameContext.getInstance().tradeSlotA = -1;
                GameContext.getInstance().tradeSlotB = -1;
                GameContext.getInstance();
                GameContext.getInstance().tradeItemsA = null;
                GameContext.getInstance().tradeItemsB = null;
                return;
            }
            break;

        case 18:
            if (this.requestDialog(msgType, (byte) 2)) {
                StringBuffer sb = new StringBuffer();
                // Type 18 starts with the requester's name and adds one of two sentences chosen by
                // apprenticeRequest.
                sb.append(GameContext.getInstance().mentorName);
                if (GameContext.getInstance().apprenticeRequest) {
                    sb.append("\u5e0c\u671b\u6210\u4e3a\u4f60\u7684\u5f92\u5f1f");
                } else {
                    sb.append("\u60f3\u8981\u6536\u4f60\u4e3a\u5f92");
                }
                sb.append("\uff0c\u662f\u5426\u613f\u610f\uff1f");
                message = sb.toString();
                DialogManager.instance.show(msgType, message, (byte) 2);
                return;
            }
            break;

        case 1:
            if (this.requestDialog(msgType, (byte) 1)) {
                // Type 1 names the map at targetMapIndex.
                DialogManager.instance.show(msgType,
                        "\u662f\u5426\u524d\u5f80" + WorldMap.getInstance().mapNames[GameConfig.game.targetMapIndex]
                                + "\uff1f", (byte) 2);
                return;
            }
            break;

        case 4:
            if (this.requestDialog(msgType, (byte) 1)) {
                // Type 4 switches to the map overlay state while its message shows.
                this.state = 1;
                DialogManager.instance.show(msgType,
                        "\u6b63\u5728\u52a0\u8f7d\u5730\u56fe...", (byte) 2);
                return;
            }
            break;

        default:
            break;
        }
    }

    /**
     * A dialog with a caller's text, at priority 1, after putting the screen back to state 0.
     */
    public final void addChatMessage(byte msgType, String message) {
        this.state = 0;
        if (this.requestDialog(msgType, (byte) 1)) {
            DialogManager.instance.show(msgType, message, (byte) 2);
        }
    }

    /**
     * check whether a dialog of the given type may be shown now.
     * 
     * @param optype
     *            type of the dialog
     * @param buttonType
     *            type of the command button
     * @return true - the dialog may be shown.
     */
    public final boolean requestDialog(byte optype, byte buttonType) {
        // Decides whether a new dialog may take the dialog layer, by button priority. Trade (9),
        // type 8 and revive (6) first close the character panel and panels 5 and 8.
        if ((optype == 9) || (optype == 8) || (optype == 6)) {
            if (GameMain.getInstance().characterPanel != null) {
                ChatPanel.getInstance().closePanel(
                        (int) CharacterScreen.getInstance().entryId);
            }
            ChatPanel.getInstance().closePanel(5);
            ChatPanel.getInstance().closePanel(8);
        }

        if (GameMain.getInstance().activeDialog != null) {
            byte previousMode = DialogManager.instance.mode;
            byte previousState = DialogManager.instance.state;
            // While the open dialog is in state 10, every type but trade is refused. For
            // priorities 2, 3 and 5 the refused type's reply is sent with flag false.
            if ((DialogManager.instance.state == 10)
                    && (optype != 9)) {
                if ((buttonType == 2) || (buttonType == 3)
                        || (buttonType == 5)) {
                    GameScreen.send_action_by_optype(optype, false);
                }
                return false;
            } else {
                // A higher priority replaces the open dialog. If the old one had priority 2 or 3,
                // its reply is sent with flag true first. For example, an open priority-2 dialog
                // meets a type-8 request at 5: the old answer goes out and the mode becomes 5.
                if (buttonType > previousMode) {
                    if ((previousMode == 2) || (previousMode == 3)) {
                        GameScreen.send_action_by_optype(
                                previousState, true);
                    }
                    DialogManager.instance.mode = buttonType;
                    return true;
                } else if ((buttonType == 2) || (buttonType == 3)) {
                    GameScreen.send_action_by_optype(optype, false);
                    return false;
                } else if (buttonType == previousMode) {
                    DialogManager.instance.mode = buttonType;
                    return true;
                }
            }
        } else {
            // With no dialog open, panel 7 (the dialog layer) is opened and the request is
            // accepted.
            ChatPanel.getInstance().openPanel((byte) 7);
            DialogManager.instance.mode = buttonType;
            return true;
        }
        return false;
    }

    /**
     * send the answer for a dialog that is dismissed or replaced.
     * 
     * @param optype
     *            type of the dialog
     * @param flag
     *            flag of the operation
     */
    static void send_action_by_optype(byte optype, boolean flag) {
        // Sends the server answer for a dialog being dropped. Only types 9, 11, 12, 13 and 18 send
        // anything; other types are ignored.
        switch (optype) {
        case 9:
            // A trade answer sends code 6 when flag is set and 8 otherwise, to the trade partner.
            if (flag) {
                MessageManager.sendTradeReply((byte) 6, GameContext.getInstance().tradePartnerId);
                return;
            }
            MessageManager.sendTradeReply((byte) 8,
                    GameContext.getInstance().tradePartnerId);
            return;
        case 11:
            MessageManager.sendDialogReply((byte) 0);
            return;
        case 12:
            MessageManager.sendPromptReply((byte) (flag ? 1 : 0));
            return;
        case 13:
            MessageManager.sendRequestReply(
                    GameContext.getInstance().duelRequesterId, (byte) 4);
            return;
        case 18:
            // The mentor reply goes out only with flag set: code 6 for an apprentice request and 5
            // for the other direction.
            if (!flag) {
                return;
            }
            if (GameContext.getInstance().apprenticeRequest) {
                MessageManager.sendMentorReply((byte) 6,
                        GameContext.getInstance().mentorRequesterId);
                return;
            }
            MessageManager.sendMentorReply((byte) 5,
                    GameContext.getInstance().mentorRequesterId);
            break;
        default:
            break;
        }
    }

    /**
     * Draws a number starting 7 pixels per digit left of x. Digits advance 16 (style 2), 19 (style
     * 1) or 12 (styles 3 and 4) pixels; any other style draws every digit at the same spot. For 42
     * in style 1 the digits land at x - 14 and x + 5.
     */
    public static void drawNumberSprite(Graphics g, int num, int x, int y, byte style,
            AnimatedSprite sprite) {
        StringBuffer digits = new StringBuffer(Integer.toString(num));
        int row = 0;
        int drawX = x - digits.length() * 7;
        // Styles 3 and 4 get frame 10 as a prefix 14 pixels left of the first digit.
        if ((3 == style) || (4 == style)) {
            sprite.drawFrame(g, 10, 0, drawX - 14, y);
        }

        for (int i = 0; i < digits.length(); i++) {
            sprite.drawFrame(g, digits.charAt(i) - 48, row, drawX, y);
            if (2 == style) {
                drawX += 16;
            } else if (1 == style) {
                drawX += 19;
            } else if ((3 == style) || (4 == style)) {
                drawX += 12;
            }
        }
    }

    public static void drawSpriteAt(Graphics g, int frame, int x, int y, AnimatedSprite sprite) {
        sprite.drawFrame(g, frame, 0, x, y);
    }


    public byte layerMode; //layerMode: 1:AreaMap 2:WorldMap
    public String caption;
    public byte subIndex;
    private byte auxState;

    //Area Map Screen
    private byte homeNode;
    private short[][] nodePoints; // 地图节点坐标表


    /**
     * Small digits 4 pixels apart: each gets a 4x6 backing one pixel above and a 3x5 glyph cut at
     * value * 3.
     */
    public static void drawNumber(Graphics p_g, int p_num, int p_x, int p_y) {
        StringBuffer t_num = new StringBuffer(Integer.toString(p_num));
        for(int j = 0, t_drawX = p_x, t_digit; j < t_num.length(); j++) {
            t_digit = t_num.charAt(j) - '0';
            p_g.drawRGB(GameState.getInstance().digitBackground, 0, 4, t_drawX, p_y-1, 4, 6, true);
            Draw.drawRegion(GameContext.getInstance().digitImage, t_drawX, p_y, t_digit*3, 0, 3, 5, 0, 20);
            t_drawX += 4;
        }
    }




    /**
     * Forwards to the level-number sprite with the first coordinate plus one and 0 as the second
     * argument. drawSkillBar passes a slot index there and the icon position as y and z.
     */
    public final void drawRenderer(Graphics graphics, int x, int y, int z) {
        activeSprite.draw(graphics, x + 1, 0, y, z);
    }

    /**
     * Splits a number into its decimal digits, so 305 gives {3, 0, 5}. A negative value puts -3 in
     * the first cell for the '-' character.
     */
    public static byte[] toDigits(int value) {
        StringBuffer buffer = new StringBuffer(Integer.toString(value));
        byte[] digits = new byte[buffer.length()];

        for (int i = 0; i < digits.length; i++) {
            digits[i] = (byte) (buffer.charAt(i) - '0');
        }

        return digits;
    }


    // Slots 0-19 belong to the player, 20-39 to the target; an odd tens digit marks the bottom row
    public final int moveCursor(byte p_dir) {
        // Direction 1 moves up a row (bottom to top, -10) and 2 down (+10); 3 and 4 move sideways
        // and may cross between the hero's and the target's rows. Out-of-range moves clamp to the
        // last slot of the row. Slot 14 with three top slots moves up to 2, not 4.
        switch(p_dir) {
            case 1: {
                if(selectedSlot >= 10 && selectedSlot < 20) {
                    if(GameMap.player.topSlots != null) {
                        if(selectedSlot - 10 > GameMap.player.topSlots.length - 1) {
                            selectedSlot = (byte)(GameMap.player.topSlots.length - 1);
                        } else {
                            selectedSlot -= 10;
                        }
                    } else if(GameState.getInstance().target != null && GameState.getInstance().target.topSlots != null) {
                        // With no hero top row, moving up from the hero's bottom row jumps to the
                        // last slot of the target's top row.
                        selectedSlot = (byte)(GameState.getInstance().target.topSlots.length - 1 + 20);
                    }
                } else if(selectedSlot >= 30) {
                    if(GameState.getInstance().target != null && GameState.getInstance().target.topSlots != null) {
                        if(selectedSlot - 30 > GameState.getInstance().target.topSlots.length - 1) {
                            selectedSlot = (byte)(GameState.getInstance().target.topSlots.length - 1 + 20);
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
                if(selectedSlot < 10) {
                    if(GameMap.player.bottomSlots != null) {
                        if(selectedSlot > GameMap.player.bottomSlots.length - 1) {
                            selectedSlot = (byte)(GameMap.player.bottomSlots.length - 1 + 10);
                        } else {
                            selectedSlot += 10;
                        }
                    } else if(GameState.getInstance().target != null && GameState.getInstance().target.bottomSlots != null) {
                        selectedSlot = (byte)(GameState.getInstance().target.bottomSlots.length - 1 + 30);
                    }
                } else if (selectedSlot >= 20 && selectedSlot < 30) {
                    if(GameState.getInstance().target != null && GameState.getInstance().target.bottomSlots != null) {
                        if(selectedSlot - 20 > GameState.getInstance().target.bottomSlots.length - 1) {
                            selectedSlot = (byte)(GameState.getInstance().target.bottomSlots.length - 1 + 30);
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
                // Direction 3 moves toward index 0 on the hero's rows. On the target's rows, which
                // are drawn right to left, it moves toward the row's end, and past the end it
                // jumps back to the hero's last slot.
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
                    if(GameState.getInstance().target != null && GameState.getInstance().target.topSlots != null) {
                        if(selectedSlot - 20 < GameState.getInstance().target.topSlots.length - 1) {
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
                    if(GameState.getInstance().target != null && GameState.getInstance().target.bottomSlots != null) {
                        if(selectedSlot - 30 < GameState.getInstance().target.bottomSlots.length - 1) {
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
                // Direction 4 moves right along the hero's row and then jumps to the last slot of
                // the target's matching row. On the target's rows it moves toward column 0.
                if(selectedSlot < 10) {
                    if(GameMap.player.topSlots != null && selectedSlot < GameMap.player.topSlots.length - 1) {
                        selectedSlot ++;
                    } else if(GameState.getInstance().target != null) {
                        if(GameState.getInstance().target.topSlots != null) {
                            selectedSlot = (byte)(GameState.getInstance().target.topSlots.length - 1 + 20);
                        } else if(GameState.getInstance().target.bottomSlots != null) {
                            selectedSlot = (byte)(GameState.getInstance().target.bottomSlots.length - 1 + 30);
                        }
                    }
                } else if(selectedSlot < 20) {
                    if(GameMap.player.bottomSlots != null && selectedSlot - 10 < GameMap.player.bottomSlots.length - 1) {
                        selectedSlot ++;
                    } else if(GameState.getInstance().target != null) {
                        if(GameState.getInstance().target.bottomSlots != null) {
                            selectedSlot = (byte)(GameState.getInstance().target.bottomSlots.length - 1 + 30);
                        } else if(GameState.getInstance().target.topSlots != null) {
                            selectedSlot = (byte)(GameState.getInstance().target.topSlots.length - 1 + 20);
                        }
                    }
                } else if(selectedSlot < 30) {
                    if(GameState.getInstance().target != null && GameState.getInstance().target.topSlots != null) {
                        if(selectedSlot % 10 > 0) {
                            selectedSlot --;
                        }
                    }
                } else if(selectedSlot < 40) {
                    if(GameState.getInstance().target != null && GameState.getInstance().target.bottomSlots != null) {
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
     * True when the encoded slot falls inside its row's array: 0-9 the hero's top, 10-19 his
     * bottom, 20-29 the target's top and 30-39 its bottom. Any other value is false.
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
            if(GameState.getInstance().target != null && GameState.getInstance().target.topSlots != null && p_index - 20 < GameState.getInstance().target.topSlots.length) {
                return true;
            }
        } else if(p_index < 40) {
            if(GameState.getInstance().target != null && GameState.getInstance().target.bottomSlots != null && p_index - 30 < GameState.getInstance().target.bottomSlots.length) {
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
        for(byte t_sourceOffset = (byte)(- t_sourceRange / 2); j < t_sourceRange; j++, t_sourceOffset++) {
            for(byte k = (byte)(- t_destRange / 2); j < t_destRange; j++, k++) {
                if(p_sourceX + t_sourceOffset < p_destX + k) {
                    t_diffX += p_destX + k - (p_sourceX + t_sourceOffset);
                } else if(p_sourceX + t_sourceOffset > p_destX + j) {
                    t_diffX += p_destX + k - (p_sourceX + t_sourceOffset);
                }
            }
            if(p_sourceY < p_destY) {
                t_diffY = t_destRange * (p_sourceY - p_destY);
            } else if(p_sourceY > p_destY) {
                t_diffY = t_destRange * (p_sourceY - p_destY);
            }
        }
        // A tie in magnitude takes the horizontal branch, and a zero horizontal sum counts as
        // non-negative, giving 4.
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

    /**
     * Returns true when the frame's key produced a move or stopped auto-move, which makes update
     * skip the rest of its key handling. Returns false when the hero is locked or no move results.
     */
    private boolean handleDirection(int key) {
        // reduce the key state to a single direction key, -1 if none is pressed
        for (int i = 0; i < GameMain.getInstance().directionKeys.length; i++) {
            if ((key & GameMain.getInstance().directionKeys[i]) != 0) {
                key = GameMain.getInstance().directionKeys[i];
                break;
            }
            if (i == GameMain.getInstance().directionKeys.length - 1) {
                key = -1;
            }
        }
        if (!GameMap.player.locked) {
            if (Settings.autoMove && key >= 0) {
                // A press opposite the auto-move direction (key 0 against 3, 1 against 2) stops
                // auto-move and counts as handled without moving.
                if (GameMap.player.autoMoving && GameMap.player.autoDirection != -1) {
                    // a key opposite to the auto-move direction stops auto-moving
                    int t_pressed = key;
                    int t_current = GameMap.player.autoDirection;
                    int t_opposite = -1;
                    if (GameMain.getInstance().directionKeys != null) {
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
                // While auto-moving, any other direction key changes the direction. Auto-move
                // starts only in phase 1 when GameMain.isHeld matches this key against the one
                // from the previous call.
                if (GameMap.player.autoMoving && GameMap.player.autoDirection != -1) {
                    GameMap.player.autoDirection = key;
                } else if (GameConfig.player.phase == 1 && GameMain.getInstance().isHeld(key, GameConfig.player.lastKey)) {
                    GameMap.player.autoMoving = true;
                    GameMap.player.autoDirection = key;
                }
            }
            // The key of this step; still holding it on a later frame starts auto-moving.
            GameConfig.player.lastKey = key;
            // In auto-move the stored direction decides the step, otherwise the pressed key does.
            // Keys 0, 1, 2 and 3 map to steps 1, 3, 4 and 2.
            if (!GameConfig.player.autoMoving && key == GameMain.getInstance().directionKeys[0] || GameConfig.player.autoMoving && GameConfig.player.autoDirection == GameMain.getInstance().directionKeys[0]) {
                moveTo((byte) 1);
                return true;
            }
            if (!GameConfig.player.autoMoving && key == GameMain.getInstance().directionKeys[1] || GameConfig.player.autoMoving && GameConfig.player.autoDirection == GameMain.getInstance().directionKeys[1]) {
                moveTo((byte) 3);
                return true;
            }
            if (!GameConfig.player.autoMoving && key == GameMain.getInstance().directionKeys[2] || GameConfig.player.autoMoving && GameConfig.player.autoDirection == GameMain.getInstance().directionKeys[2]) {
                moveTo((byte) 4);
                return true;
            }
            if (!GameConfig.player.autoMoving && key == GameMain.getInstance().directionKeys[3] || GameConfig.player.autoMoving && GameConfig.player.autoDirection == GameMain.getInstance().directionKeys[3]) {
                moveTo((byte) 2);
                return true;
            }
        }
        return false;
    }

    /**
     * Hotbar entries of kind 1 with system ids 1 to 4 act as movement keys and are replayed
     * through handleDirection with fixed key codes. Other entries and -1 do nothing here.
     */
    private void handleMoveKey(int slot) {
        if (slot == -1) {
            return;
        }
        if (!GameMap.player.locked) {
            // Page offset: on page 1, slot 3 reads row 16.
            byte t_index = (byte) (rowOffset * 13 + slot);
            if (GameState.getInstance().menuEntries[t_index][4] == 1) {
                switch (GameState.getInstance().menuEntries[t_index][0]) {
                    case 1:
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

    /**
     * Runs the hotbar entry at the page-adjusted row. Kind 1 is a system command chosen by its id
     * in column 0, kind 2 uses the bound skill and kind 3 the bound item, both through useShortcut
     * with the row number.
     */
    public final void runCommandSlot(int slot) {

        if (slot == -1) {
            return;
        } else {
            final int t_slot = slot = (byte) (rowOffset * 13 + slot);

            if (GameState.getInstance().menuEntries[t_slot][4] == 1) {
                switch (GameState.getInstance().menuEntries[slot][0]) {
                    case 23:
                        Settings.autoMove = !Settings.autoMove;
                        break;
                    case 19:
                        // The guild request goes out only for a hero with a non-empty guild name;
                        // otherwise a message is shown.
                        if (GameMap.player.guildName != null && !GameMap.player.guildName.equals("")) {
                            GameMain.getInstance().setWaiting(true);
                            MessageManager.requestGuild((byte) 1, (byte) 1, 1);
                        } else {
                            GameMain.getInstance().showMessage("\u4F60\u6CA1\u6709\u52A0\u5165\u4EFB\u4F55\u5E2E\u6D3E");
                        }
                        break;
                    case 16:
                        openPrompt((byte) -7, "\u4EBA\u7269\u4FE1\u606F");
                        break;
                    case 18:
                        GameState.getInstance().listMode = 1;
                        openPrompt((byte) -31, "\u4EB2\u53CB\u540D\u5355");
                        break;
                    case 15:
                        // Points the active list at the equipment list before the page opens, then
                        // asks the server for it with the waiting indicator on.
                        GameState.getInstance().activeList = GameState.getInstance().equipList;
                        openPrompt((byte) 10, "\u88C5\u3000\u3000\u5907");
                        GameMain.getInstance().setWaiting(true);
                        MessageManager.requestEquipment((byte) 1, (byte) 0, 0);
                        break;
                    case 22:
                        GameMain.getInstance().setWaiting(true);
                        MessageManager.requestMail();
                        openPrompt((byte) -36, "\u4FE1\u3000\u3000\u7BB1");
                        break;
                    case 17:
                        openPrompt((byte) 35, "\u961F\u3000\u3000\u4F0D");
                        break;
                    case 14:
                        openPrompt((byte) 63, "\u4EFB\u52A1");
                        break;
                    case 5:
                        ChatInputForm.getInstance().show((byte) 40);
                        break;
                    case 9:
                        // The view mode cycles 0 to 4; from 4 the increment gives 5, which wraps
                        // to 0.
                        Settings.viewMode = ++Settings.viewMode >= 5 ? (byte) 0 : Settings.viewMode;
                        break;
                    case 24:
                        // Toggles the panel setting. Turning it on adds status icon 3; turning it
                        // off clears any target and removes the icon.
                        if (Settings.panelVisible = !Settings.panelVisible) {
                            addStatus((short) 3);
                        } else {
                            if (GameState.getInstance().target != null) {
                                GameConfig.player.clearTarget();
                            }
                            removeStatus((short) 3);
                        }
                        break;
                    case 6:
                        ChatPanel.getInstance().openPanel((byte) 3);
                        CharacterScreen.getInstance().runCommand((byte) 42, "\u804A\u5929\u8BB0\u5F55");
                        CharacterScreen.getInstance().closing3 = true;
                        CharacterScreen.getInstance().updateItemCount();
                        break;
                    case 8:
                        startAreaMap();
                        break;
                    case 25:
                        selectPrevious = true;
                        break;
                    case 26:
                        selectNext = true;
                        break;
                }
            } else if (GameState.getInstance().menuEntries[t_slot][4] == 2) {
                // Kind 2 goes through useShortcut(true, row) and kind 3 through useShortcut(false,
                // row).
                GameMap.player.useShortcut(true, (byte) slot);
            } else if (GameState.getInstance().menuEntries[t_slot][4] == 3) {
                GameMap.player.useShortcut(false, (byte) slot);
            }
        }
    }

    /**
     * Opens the area map. If the area data for the current world node is already held it loads at
     * once; otherwise it asks the server (request type 0) and shows the loading dialog, which also
     * keeps state 1.
     */
    public final void startAreaMap() {
        state = 1;
        layerMode = 1;
        if (canTravel((byte) 1, WorldMap.getInstance().worldNodeId)) {
            loadMap();
        } else {
            GameMain.getInstance().setWaiting(true);
            MessageManager.requestMapData((byte) 0, WorldMap.getInstance().areaNodeId, WorldMap.getInstance().worldNodeId, 0);
            GameScreen.instance.showConfirm((byte) 4);
        }
    }

    /**
     * Plans a walk to a tile. It needs route permission or phase 1, an unlocked hero and a movable
     * one. Each step of the found path is queued with setState(1, step). A null path returns false
     * without a tip.
     */
    public static boolean startRoute(byte p_destX, byte p_destY) {
        if((GameMap.player.canRoute || GameMap.player.phase == 1) && !GameMap.player.locked) {
            if(GameMap.player.movable) {
                // The old path is cleared before planning, so a failed search leaves the hero with
                // no queued steps.
                GameConfig.player.clearPath();
                PathFinder t_finder = new PathFinder(GameMap.player.tileX, GameMap.player.tileY, p_destX, p_destY, (byte)0, (byte)0);
                byte[] t_pathNode = t_finder.findPath();
                if(t_pathNode != null) {
                    GameMap.player.routing = true;
                    GameMap.player.routeX = p_destX;
                    GameMap.player.routeY = p_destY;
                    for(int i = 0; i < t_pathNode.length; i++) {
                        GameConfig.player.setState((byte)1, t_pathNode[i]);
                    }
                    return true;
                }
            } else {
                GameMain.getInstance().showTip("\u65E0\u6CD5\u5BFB\u8DEF");
            }
        } else {
            GameMain.getInstance().showTip("\u65E0\u6CD5\u5BFB\u8DEF");
        }
        return false;
    }

    /**
     * Flips between the two hotbar pages, 0 and 1.
     */
    public final void toggleTab() {
        rowOffset++;
        if (rowOffset > 1) {
            rowOffset = 0;
        }
    }

    /**
     * Map overlay input. 65536 confirms the node (an option menu on the area map, or descending
     * from the world map), 131072 goes back (area closes, world returns to area), and directions 1
     * to 4 move the cursor 10 map pixels and reselect the node under it.
     */
    private void handleKey(int key) {
        if (key == 65536) {
            if (layerMode == 1 && currentNode != -1) {
                ChatPanel.getInstance().openPanel((byte) 8);
                updateDisplay((byte) -4, actionLabels, (byte) 8);
                return;
            } else if (layerMode == 2 && currentNode != -1) {
                // Descending into a world node switches to the area layer. With its area data held
                // it loads at once; otherwise area data is requested (type 5) for node currentNode
                // + 1 with the loading dialog.
                state = 1;
                layerMode = 1;
                if (canTravel((byte) 1, (byte) cellX)) {
                    loadMap();
                    return;
                } else {
                    GameMain.getInstance().setWaiting(true);
                    MessageManager.requestMapData((byte) 5, WorldMap.getInstance().areaNodeId, (byte) (currentNode + 1), 0);
                    GameScreen.instance.showConfirm((byte) 4);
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
            // The cursor is bounded by the current layer's map size: the area's width and height,
            // or the world's.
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
            // Each axis moves only when the new value stays within 0 to the limit. At anchor y 5,
            // key 1 leaves y unchanged because 5 - 10 is negative.
            if (anchor[0] + t_stepX >= 0 && anchor[0] + t_stepX <= l_limitX) {
                anchor[0] += t_stepX;
                t_valid = true;
            }
            if (anchor[1] + t_stepY >= 0 && anchor[1] + t_stepY <= l_limitY) {
                anchor[1] += t_stepY;
                t_valid = true;
            }
            if (t_valid) {
                // The view follows the cursor only when an axis actually moved.
                WorldMap.getInstance().clampView(anchor[0], anchor[1], l_limitX, l_limitY);
            }
            byte t_selected;
            // The nearest node within 25 map pixels becomes current. A new node moves the name
            // tooltip to its screen position, and missing every node drops the tooltip and clears
            // the selection.
            if ((t_selected = (byte) GameConfig.findNode(nodePoints, anchor, (byte) 25)) != -1) {
                if (t_selected != currentNode) {
                    //set new node index
                    currentNode = t_selected;
                    cellX = nodeIds[currentNode];
                    //update navigation label's location
                    int t_targetX = nodePoints[currentNode][0] - GameState.getInstance().offsetX;
                    int t_targetY = nodePoints[currentNode][1] - GameState.getInstance().offsetY;
                    if (assets == null) {
                        (assets = new Tooltip()).setVisible(true);
                    }
                    assets.show(new String[]{labels[currentNode]}, (short) t_targetX, (short) t_targetY);
                }
                // The three bytes are soft-key codes read by paint's drawOverlay; the middle code
                // differs between a selected node (4) and none (100).
                setColor(0, 4, 2);
            } else {
                if (assets != null) {
                    assets.setVisible(false);
                    assets = null;
                }
                currentNode = -1;
                cellX = -1;
                setColor(0, 100, 2);
            }
        }
    }

    /**
     * Loads the overlay for layerMode: the flag, four panel icons, the layer's map image and node
     * tables. The cursor starts on the hero's node, or on node 0 when none matches, and the view
     * is centred there with a tooltip.
     */
    public final void loadMap() {
        //Load flag sprite
        if (cursorSprite == null) {
            cursorSprite = ImageLoader.loadSprite(3, "flag", "flag", "flag", "ingame");
        }
        byte t_buttonIndex;
        if (WorldMap.getInstance().nodeIcons == null) {
            WorldMap.getInstance().nodeIcons = new Image[4];
            for (t_buttonIndex = 0; t_buttonIndex < WorldMap.getInstance().nodeIcons.length; t_buttonIndex++) {
                // Column 5 of each slotLayouts row names the panel icon. Four icons are created,
                // and paint draws them only when slotLayouts also has four rows.
                WorldMap.getInstance().nodeIcons[t_buttonIndex] = ImageLoader.loadImage(slotLayouts[t_buttonIndex][5] + "", "sys");
            }
        }
        if (layerMode == 1) {//Load Area Map
            //Load Layout Image
            WorldMap.getInstance().areaMap = ImageLoader.loadSprite(3, "AreaMap/" + WorldMap.getInstance().areaMapName, WorldMap.getInstance().areaMapName + "", WorldMap.getInstance().areaMapName + "", "ingame");
            //Set Navigation Point Info
            nodePoints = WorldMap.getInstance().areaPoints;
            nodeIds = WorldMap.getInstance().areaIds;
            //Set Navigation Point Name
            labels = WorldMap.getInstance().areaLabels;
            currentNode = -1;
            // The node whose id matches the current area becomes both the cursor and the home
            // marker.
            for(int j = 0; j < nodeIds.length; ++j) {
                if(nodeIds[j] == WorldMap.getInstance().areaNodeId) {
                    currentNode = (byte)j;
                    homeNode = currentNode;
                    cellX = nodeIds[j];
                    anchor = new short[] {nodePoints[currentNode][0], nodePoints[currentNode][1]};
                    break;
                }
            }
            // With no match the cursor starts on node 0 and homeNode is -1, so paint draws no home
            // marker.
            if(currentNode == -1) {
                currentNode = 0;
                homeNode = -1;
                cellX = nodeIds[currentNode];
                anchor = new short[] {nodePoints[currentNode][0], nodePoints[currentNode][1]};
            }
            WorldMap.getInstance().clampView(nodePoints[currentNode][0], nodePoints[currentNode][1], WorldMap.getInstance().areaWidth, WorldMap.getInstance().areaHeight);
            int t_targetX = nodePoints[currentNode][0] - GameState.getInstance().offsetX;
            int t_targetY = nodePoints[currentNode][1] - GameState.getInstance().offsetY;
            (assets = new Tooltip()).show(new String[] {labels[currentNode]}, (short) t_targetX, (short) t_targetY);
            assets.setVisible(true);
            if (cursorSprite != null) {
                cursorSprite.setFrame(0);
            }
            setColor(0, 4, 2);
        } else if (layerMode == 2) {//Load World Map
            //Load Layout Image
            WorldMap.getInstance().worldMap = ImageLoader.loadSprite(3, "WorldMap/" + WorldMap.getInstance().worldMapName, WorldMap.getInstance().worldMapName + "", WorldMap.getInstance().worldMapName + "", "ingame");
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
            // The world layer starts the same way from worldNodeId, with its own soft-key code 27.
            WorldMap.getInstance().clampView(nodePoints[currentNode][0], nodePoints[currentNode][1], WorldMap.getInstance().worldWidth, WorldMap.getInstance().worldHeight);
            int t_targetX = nodePoints[currentNode][0] - GameState.getInstance().offsetX;
            int t_targetY = nodePoints[currentNode][1] - GameState.getInstance().offsetY;
            (assets = new Tooltip()).show(new String[]{labels[currentNode]}, (short) t_targetX, (short) t_targetY);
            assets.setVisible(true);
            if (cursorSprite != null) {
                cursorSprite.setFrame(0);
            }
            setColor(0, 27, 2);
        }
    }

    /**
     * With movement allowed, a queued route is replaced by a single step in the new direction.
     * Other queued steps are left alone, and an empty queue just takes the step; otherwise a tip
     * is shown.
     */
    private static void moveTo(byte p_dir) {
        if(GameMap.player.movable) {
            if(GameConfig.player.pathQueue.size() > 0) {
                if(GameMap.player.routing) {
                    GameMap.player.routing = false;
                    GameConfig.player.clearPath();//Clear current move data
                    GameConfig.player.setState((byte)1, p_dir);//(re-)Set move data from current direction
                }
            } else {
                GameConfig.player.setState((byte)1, p_dir);
            }
        } else {
            GameMain.getInstance().showTip("\u65E0\u6CD5\u79FB\u52A8");
        }
    }

    /**
     * Leaves the map overlay: closes the overlay page, drops the map images, panel icons, tooltip
     * and node tables, and returns to state 0. The state must be 0 before chooseAction, which does
     * nothing in any other state.
     */
    public final void unloadMap() {
        //Release Frame Image
        if(GameMain.getInstance().activeScreen != null) {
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
        state = 0;
        layerMode = 0;
        nodePoints = null;
        labels = null;
        nodeIds = null;
        chooseAction();
    }

    /**
     * Type 1 is allowed only when the target is the current world node, the area data is ready,
     * and it was loaded for that same world id (non-zero). Type 2 needs only the world data. Any
     * other type returns false.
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
     * Loads an image by id into the shared cache once. A failed load stores nothing, so the next
     * call tries again.
     */
    public static void cacheImage(short p_increase, String p_addition) {
        GameState.getInstance().imageCache = GameState.getInstance().imageTable; // one cache: the readers' name
        if(GameState.getInstance().imageCache == null) {
            GameState.getInstance().imageCache = new Hashtable<Integer, Image>();
            GameState.getInstance().imageTable = GameState.getInstance().imageCache;
        } else {//to know if has key
            if(GameState.getInstance().imageCache.containsKey(new Integer(p_increase))) {
                return;
            }
        }
        Image g_npcImage = ImageLoader.loadImage(p_increase + "", p_addition);
        if(g_npcImage != null) {
            GameState.getInstance().imageCache.put(new Integer(p_increase), g_npcImage);
        }
    }

	public byte clickedArea;
	public short mapCellX, mapCellY;
	private Hashtable cacheTable;
	private byte memberChooseIndex;
	private int tickCount;
	private byte styleId = 38;

	// 把物品的价格、封印、品质、绑定、属性和需求等信息逐行加入显示列表
	private void addItemLines(SaveData item) {
		Vector descVector = null;
		Vector descVector2 = null;
		// The shop sale price comes first, and only with a shop open and a price set; -1 means no
		// price, and the gold cost line near the end is used then.
		if (GameMain.getInstance().activeScreen != null
				&& GameContext.getInstance().activeShop != null) {
			if (item.salePrice != -1) {
				descVector2 = new Vector(1, 1);
				TextSegment element = new TextSegment();
				element.color = 0x0;
				element.text = new StringBuffer("出售价格：").append(
						item.salePrice).toString();
				element.kind = 1;
				descVector2.addElement(element);
				appendList(descVector2);
			}
		}
		if (item.sealed == 1) {
			// The seal text is split into two lines when the whole sentence is wider than the
			// panel.
			if (GameConfig2.defaultFont
					.stringWidth("已封印，可使用装备祝福之光解除") > TextRenderer
					.getPanelWidth()) {
				descVector2 = new Vector(1, 1);
				TextSegment element = new TextSegment();
				element.color = 0xff0000;
				element.text = "已封印";
				element.kind = 1;
				descVector2.addElement(element);
				appendList(descVector2);
				descVector2 = new Vector(1, 1);
				element = new TextSegment();
				element.color = 0xff0000;
				element.text = "可使用装备祝福之光解除";
				element.kind = 1;
				descVector2.addElement(element);
				appendList(descVector2);
			} else {
				descVector2 = new Vector(1, 1);
				TextSegment element = new TextSegment();
				element.color = 0xff0000;
				element.text = "已封印，可使用装备祝福之光解除";
				element.kind = 1;
				descVector2.addElement(element);
				appendList(descVector2);
			}

		}
		// 数量（品质）
		descVector2 = new Vector(1, 1);
		TextSegment element = new TextSegment();
		// The count with the quality name from itemQualityNames, in the item's own colour.
		element.text = new StringBuffer(String.valueOf(item.count)).append("(").
				append(GameConfig2.itemQualityNames[item.quality]).append(")")
				.toString();
		element.color = item.color;
		element.kind = 1;
		
		element.kind = 1;
		descVector2.addElement(element);
		appendList(descVector2);
		
		// 装备位置
		if (item.equipSlot != -1) {
			descVector2 = new Vector(1, 1);
			element = new TextSegment();
			element.color = 0x0;
			element.text = GameConfig2.equipSlotNames[item.equipSlot];
			element.kind = 1;
			descVector2.addElement(element);
			appendList(descVector2);
		}
		// 种类
		descVector2 = new Vector(1, 1);
		element = new TextSegment();
		element.color = 0x0;
		// Armour types 1 to 3 name the armour class; any other value adds no line.
		if (item.armorType > 0
				&& item.armorType <= 3) {
			element.text = GameConfig2.armorTypeNames[item.armorType - 1];
			element.kind = 0;
			descVector2.addElement(element);
			appendList(descVector2);
		}
		Vector tempVector = new Vector(1, 1);
		TextSegment space = new TextSegment();
		// Weapon types from 10 name the weapon class by their last digit, so 13 reads
		// weaponNames[3].
		if (item.weaponType >= 10) {
			space.text = GameConfig2.weaponNames[item.weaponType % 10];
			space.kind = 0;
			tempVector.addElement(space);
			appendList(tempVector);
		}
		// 绑定信息
		if (item.bindType != 1) {
			descVector2 = new Vector(1, 1);
			element = new TextSegment();
			element.color = 0x0;
			if (item.bindType == 2) {
				String bindString = "装备后绑定";
				if (item.bound == 1) {
					bindString = new StringBuffer(String.valueOf(bindString))
							.append("(已绑定)").toString();
				}
				if (item.bound != 1) {
					bindString = new StringBuffer(String.valueOf(bindString))
							.append("(未绑定)").toString();
				}
				element.text = bindString;
			} else if (item.bindType == 3) {
				String bindString = "拾取后绑定";
				if (item.bound == 1) {
					bindString = new StringBuffer(String.valueOf(bindString))
							.append("(已绑定)").toString();
				}
				if (item.bound != 1) {
					bindString = new StringBuffer(String.valueOf(bindString))
							.append("(未绑定)").toString();
				}
				element.text = bindString;
			}
			element.kind = 1;
			descVector2.addElement(element);
			appendList(descVector2);
		}
		Vector leiVector = new Vector(1, 1);
		TextSegment lei = new TextSegment();
		// The suitable-job line is red when the hero's job does not match the item's weapon or
		// armour type.
		if (item.weaponType >= 10
				&& Building.getJobName(item.weaponType) != null) {
			if (Building.matchesJob(
					GameConfig.player.jobType, item.weaponType)) {
				lei.color = 0x0;
			} else {
				lei.color = 0xff0000;
			}
			lei.text = new StringBuffer("适用职业：").append(
					Building.getJobName(item.weaponType)).toString();
			lei.kind = 0;
			leiVector.addElement(lei);
			appendList(leiVector);
		}
		if (item.armorType > 0
				&& Building.getJobName(item.armorType) != null) {
			if (Building.matchesJobForType(
					GameConfig.player.jobType, item.armorType)) {
				lei.color = 0x0;
			} else {
				lei.color = 0xff0000;
			}
			lei.text = new StringBuffer("适用职业：").append(
					Building.getJobName(item.armorType)).toString();
			lei.kind = 0;
			leiVector.addElement(lei);
			appendList(leiVector);
		}
		// 显示空行
		if (!GameContext.getInstance().hasDialog) {
			String[] lines;
			long pad = 0;
			if ((CharacterScreen.getInstance().hintY * 3) % GameConfig2.fontHeight == 0) {
			} else {
				pad = 1;
			}
			lines = new String[(CharacterScreen.getInstance().hintY * 3)
					/ GameConfig2.fontHeight + (int) pad + 1];
			for (int i = 0; i < lines.length; i++) {
				lines[i] = " ";
			}
			for (byte i = 0; i < lines.length; i++) {
				descVector2 = new Vector(1, 1);
				element = new TextSegment();
				element.color = 0x0;
				element.text = lines[i];
				element.kind = 2;
				descVector2.addElement(element);
				appendList(descVector2);
			}
			GameContext.getInstance().needsRefresh = true;
		}

		// 各项属性加成
		byte resistLayout = 0;
		// Resistance layout: four or fewer entries use flag 1, more than four use flag 2. The flag
		// picks which resistance slot scales physical defense (1 or 3) and spell damage (2 or 4)
		// below. A flag of 0 means no item resistances or fewer than three, and every scaled extra
		// is skipped.
		if (item.resistances != null) {
			resistLayout = (byte) (item.resistances.length > 4 ? 2 : item.resistances.length >= 3 ? 1 : 0);
			byte[] resist = item.resistances;
			Vector bonusLines = new Vector(1, 1);
			byte bonusLevel = 0;
			if (resist != null) {
				// Here the pool must be exactly 4 long for level 1, while resistLayout above
				// accepts 3. Level 2 reads resistance slots 2 and 5 for the extras, level 1 slots
				// 0 and 3, and level 0 shows none.
				bonusLevel = (byte) (resist.length > 4 ? 2 : resist.length == 4 ? 1 : 0);
			}
			byte attrResist = (byte) (bonusLevel == 2 ? 2 : 0);
			byte gradeResist = (byte) (bonusLevel == 2 ? 5 : bonusLevel == 1 ? 3 : 1);
			// bonusIds and bonusNames are parallel: id 7 is the first name, id 18 the last.
			byte[] bonusIds = { 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };
			String[] bonusNames = { " 耐力", " 智力", " 力量", " 精神", " 敏捷",
					" 幸运", " 生命", " 魔法", " 物理爆击等级", " 魔法爆击等级",
					" 命中等级", " 闪避等级" };
			for (byte i = 0; i < bonusIds.length; i++) {
				byte index;
				if ((index = indexOfByte(bonusIds[i], item.attrIds)) != -1) {
					// 15以后的等级类属性使用另一项加成
					byte resistIndex = bonusIds[i] < 15 ? attrResist : gradeResist;
					StringBuffer bonusBuf = new StringBuffer();
					bonusBuf.append("+");
					bonusBuf.append(item.attrValues[index]);
					if (bonusLevel != 0 && resist[resistIndex] > 0) {
						// The extra is the bonus times the resistance over 10, rounded half up.
						// Resistance 3 on +25 gives (750 + 50) / 100 = 8, shown as "+25(8)".
						int m = (resist[resistIndex] * item.attrValues[index] * 10 + 50) / 100;
						bonusBuf.append("(");
						bonusBuf.append(m);
						bonusBuf.append(")");
					}
					bonusBuf.append(bonusNames[i]);
					bonusLines.addElement(bonusBuf.toString());
				}
			}
			if (bonusLines != null && !bonusLines.isEmpty()) {
				for (byte i = 0; i < bonusLines.size(); i++) {
					descVector2 = new Vector(1, 1);
					element = new TextSegment();
					element.color = 0x0;
					element.text = (String) bonusLines.elementAt(i);
					element.kind = 1;
					descVector2.addElement(element);
					appendList(descVector2);
				}
			}
		}

		// Physical attack takes its lower bound from id 25 and its upper from id 26.
		byte attrIndex = (byte) indexOfByte((byte) 25, item.attrIds);
		byte upperIndex = (byte) indexOfByte((byte) 26, item.attrIds);

		// 物理攻击
		if (attrIndex != -1) {
			descVector = new Vector(1, 1);

			StringBuffer valueText = new StringBuffer();
			valueText.append("物理攻击：");

			valueText.append(item.attrValues[attrIndex]);
			valueText.append("-");
			valueText.append(item.attrValues[upperIndex]);

			String[] valueLines = TextRenderer.wrapText(valueText
					.toString(), TextRenderer.getPanelWidth());
			for (byte i = 0; i < valueLines.length; i++) {
				TextSegment lineSegment = new TextSegment();
				lineSegment.color = 0x0;
				lineSegment.text = valueLines[i];
				lineSegment.kind = 1;
				descVector.addElement(lineSegment);
			}
			appendList(descVector);
		}

		// Spell attack reads its lower bound from id 42 and upper from 41.
		attrIndex = (byte) indexOfByte((byte) 42, item.attrIds);
		upperIndex = (byte) indexOfByte((byte) 41, item.attrIds);

		// 法术攻击
		if (attrIndex != -1) {
			descVector = new Vector(1, 1);

			StringBuffer valueText = new StringBuffer();
			valueText.append("法术攻击：");

			valueText.append(item.attrValues[attrIndex]);
			valueText.append("-");
			valueText.append(item.attrValues[upperIndex]);

			String[] valueLines =
			TextRenderer.wrapText(valueText
					.toString(), TextRenderer.getPanelWidth());
			for (byte i = 0; i < valueLines.length; i++) {
				TextSegment lineSegment = new TextSegment();
				lineSegment.color = 0x0;
				lineSegment.text = valueLines[i];
				lineSegment.kind = 1;
				descVector.addElement(lineSegment);
			}
			appendList(descVector);
		}

		// 物理防御
		if ((attrIndex = (byte) indexOfByte((byte) 19,
				item.attrIds)) != -1) {
			descVector = new Vector(1, 1);

			StringBuffer valueText = new StringBuffer();
			valueText.append("物理防御：");

			valueText.append(item.attrValues[attrIndex]);
			


			// Layout 1 scales defence by resistance slot 1, layout 2 by slot 3. Slot value 5 on
			// defence 40 gives (2000 + 50) / 100 = 20.
			if (resistLayout != 0) {
				if (item.resistances[(resistLayout == 1 ? 1 : 3)] > 0) {
					int m = ((item.resistances[(resistLayout == 1 ? 1 : 3)]
							* item.attrValues[attrIndex] * 10 + 50) / 100);
					valueText.append("(");
					valueText.append(m);
					valueText.append(")");
				}
			}
			String[] valueLines =
			TextRenderer.wrapText(valueText
					.toString(), TextRenderer.getPanelWidth());
			for (byte i = 0; i < valueLines.length; i++) {
				TextSegment lineSegment = new TextSegment();
				lineSegment.color = 0x0;
				lineSegment.text = valueLines[i];
				lineSegment.kind = 1;
				descVector.addElement(lineSegment);
			}
			appendList(descVector);
		}

		// 生命加值
		if ((attrIndex = (byte) indexOfByte((byte) 13,
				item.attrIds)) != -1) {
			descVector = new Vector(1, 1);

			StringBuffer valueText = new StringBuffer();
			valueText.append("生命   +  ");

			valueText.append(item.attrValues[attrIndex]);

			TextSegment lineSegment = new TextSegment();
			lineSegment.color = 0x0eca6f;
			lineSegment.text = valueText.toString();
			lineSegment.kind = 1;
			descVector.addElement(lineSegment);
			appendList(descVector);
		}

		// 魔法加值
		if ((attrIndex = (byte) indexOfByte((byte) 14,
				item.attrIds)) != -1) {
			descVector = new Vector(1, 1);

			StringBuffer valueText = new StringBuffer();
			valueText.append("魔 法   +  ");

			valueText.append(item.attrValues[attrIndex]);

			TextSegment lineSegment = new TextSegment();
			lineSegment.color = 0x0eca6f;
			lineSegment.text = valueText.toString();
			lineSegment.kind = 1;
			descVector.addElement(lineSegment);
			appendList(descVector);
		}

		// 攻击距离
		if ((attrIndex = (byte) indexOfByte((byte) 39,
				item.attrIds)) != -1) {
			descVector = new Vector(1, 1);

			StringBuffer valueText = new StringBuffer();
			valueText.append("攻击距离：");

			valueText.append(item.attrValues[attrIndex]);

			TextSegment lineSegment = new TextSegment();
			lineSegment.color = 0x0;
			lineSegment.text = valueText.toString();
			lineSegment.kind = 1;
			descVector.addElement(lineSegment);
			appendList(descVector);
		}

		// 攻击速度
		if ((attrIndex = (byte) indexOfByte((byte) 40,
				item.attrIds)) != -1) {
			descVector = new Vector(1, 1);

			StringBuffer valueText = new StringBuffer();
			valueText.append("攻击速度：");

			// Attack speed is stored in milliseconds and shown as seconds with one decimal: 1500
			// reads "1.5" and 2049 reads "2.0".
			valueText.append(item.attrValues[attrIndex] / 1000);
			valueText.append(".");
			valueText.append((item.attrValues[attrIndex] % 1000) / 100);
			valueText.append("秒");

			TextSegment lineSegment = new TextSegment();
			lineSegment.color = 0x0;
			lineSegment.text = valueText.toString();
			lineSegment.kind = 1;
			descVector.addElement(lineSegment);
			appendList(descVector);
		}

		descVector = new Vector(1, 1);
		StringBuffer textBuf = new StringBuffer();
		// A durability line is added only when the item has a maximum.
		if (item.maxDurability != 0) {// 耐久度
			descVector2 = new Vector(1, 1);
			textBuf.append("物品耐久：");
			textBuf.append(item.durability);// cur value
			textBuf.append("/");
			textBuf.append(item.maxDurability);// max value

			element = new TextSegment();
			element.color = 0x0;// default color;
			element.text = textBuf.toString();
			element.kind = 1;
			descVector2.addElement(element);
			appendList(descVector2);
		}

		// 装备需要等级
		descVector2 = new Vector(1, 1);

		element = new TextSegment();
		StringBuffer levelBuf = new StringBuffer();
		levelBuf.append("需要等级：");
		levelBuf.append(item.requiredLevel);
		levelBuf.append("级");
		
		// The level line is red when the hero's level is below the requirement.
		if (item.requiredLevel > GameMap.player.level) {
			// 等级不够,红色显示
			element.color =  0xff0000;
		} else {
			// 标准字体
			element.color = 0x0;
		}
		element.text = levelBuf.toString();
		element.kind = 0;
		descVector2.addElement(element);
		appendList(descVector2);

		
		// Ids 9, 11, 7, 8, 10 and 12 each add a green line here as well; with resistances present
		// the bonus loop above has already listed the same ids once.
		if ((attrIndex = (byte) indexOfByte((byte) 9,
				item.attrIds)) != -1) {
			int power = item.attrValues[attrIndex];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "力  +  ";
			buffer.append(Strength);
			buffer.append(power);

			TextSegment lineSegment = new TextSegment();
			lineSegment.color =  0x0eca6f;
			lineSegment.text = buffer.toString();
			lineSegment.kind = 1;
			descVector2.addElement(lineSegment);
			appendList(descVector2);
		}
		if ((attrIndex = (byte) indexOfByte((byte) 11,
				item.attrIds)) != -1) {
			int power = item.attrValues[attrIndex];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "敏  +  ";
			buffer.append(Strength);
			buffer.append(power);

			TextSegment lineSegment = new TextSegment();
			lineSegment.color =  0x0eca6f;
			lineSegment.text = buffer.toString();
			lineSegment.kind = 1;
			descVector2.addElement(lineSegment);
			appendList(descVector2);
		}
		if ((attrIndex = (byte) indexOfByte((byte) 7,
				item.attrIds)) != -1) {
			int power = item.attrValues[attrIndex];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "耐  +  ";
			buffer.append(Strength);
			buffer.append(power);

			TextSegment lineSegment = new TextSegment();
			lineSegment.color = 0x0eca6f;
			lineSegment.text = buffer.toString();
			lineSegment.kind = 1;
			descVector2.addElement(lineSegment);
			appendList(descVector2);
		}
		if ((attrIndex = (byte) indexOfByte((byte) 8,
				item.attrIds)) != -1) {
			int power = item.attrValues[attrIndex];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "智  +  ";
			buffer.append(Strength);
			buffer.append(power);

			TextSegment lineSegment = new TextSegment();
			lineSegment.color =  0x0eca6f;
			lineSegment.text = buffer.toString();
			lineSegment.kind = 1;
			descVector2.addElement(lineSegment);
			appendList(descVector2);
		}
		if ((attrIndex = (byte) indexOfByte((byte) 10,
				item.attrIds)) != -1) {
			int power = item.attrValues[attrIndex];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "精  +  ";
			buffer.append(Strength);
			buffer.append(power);

			TextSegment lineSegment = new TextSegment();
			lineSegment.color = 0x0eca6f;
			lineSegment.text = buffer.toString();
			lineSegment.kind = 1;
			descVector2.addElement(lineSegment);
			appendList(descVector2);
		}
		if ((attrIndex = (byte) indexOfByte((byte) 12,
				item.attrIds)) != -1) {
			int power = item.attrValues[attrIndex];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "幸  +  ";
			buffer.append(Strength);
			buffer.append(power);

			TextSegment lineSegment = new TextSegment();
			lineSegment.color = 0x0eca6f;
			lineSegment.text = buffer.toString();
			lineSegment.kind = 1;
			descVector2.addElement(lineSegment);
			appendList(descVector2);
		}

		

		// 物理暴击－15
		if ((attrIndex = (byte) indexOfByte((byte) 15,
				item.attrIds)) != -1) {
			int power = item.attrValues[attrIndex];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "物理暴击  +  ";
			buffer.append(Strength);
			buffer.append(power);
			buffer.append("%");

			TextSegment lineSegment = new TextSegment();
			lineSegment.color =  0x0eca6f;
			lineSegment.text = buffer.toString();
			lineSegment.kind = 1;
			descVector2.addElement(lineSegment);
			appendList(descVector2);
		}
		// 魔法爆击－16
		if ((attrIndex = (byte) indexOfByte((byte) 16,
				item.attrIds)) != -1) {
			int power = item.attrValues[attrIndex];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "魔法爆击  +  ";
			buffer.append(Strength);
			buffer.append(power);
			buffer.append("%");

			TextSegment lineSegment = new TextSegment();
			lineSegment.color =  0x0eca6f;
			lineSegment.text = buffer.toString();
			lineSegment.kind = 1;
			descVector2.addElement(lineSegment);
			appendList(descVector2);
		}
		// 闪避等级－18
		if ((attrIndex = (byte) indexOfByte((byte) 18,
				item.attrIds)) != -1) {
			int power = item.attrValues[attrIndex];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "闪避等级  +  ";
			buffer.append(Strength);
			buffer.append(power);
			buffer.append("%");

			TextSegment lineSegment = new TextSegment();
			lineSegment.color =  0x0eca6f;
			lineSegment.text = buffer.toString();
			lineSegment.kind = 1;
			descVector2.addElement(lineSegment);
			appendList(descVector2);
		}

		// 法术伤害 27-31 为下限, 32-36 为上限
		attrIndex = (byte) indexOfByte((byte) 27, item.attrIds);
		upperIndex = (byte) indexOfByte((byte) 32, item.attrIds);
		if (attrIndex != -1) {
			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "法术伤害：";
			buffer.append(Strength);

			buffer.append(item.attrValues[attrIndex]);
			buffer.append("-");
			buffer.append(item.attrValues[upperIndex]);

			// 根据法防做的加成伤害
			if (resistLayout != 0) {
				if (item.resistances[(resistLayout == 1 ? 2 : 4)] > 0) {
					int m = ((item.resistances[(resistLayout == 1 ? 2 : 4)]
							* ((item.attrValues[attrIndex] + item.attrValues[upperIndex]) / 2) * 10 + 50) / 100);
					buffer.append("(");
					buffer.append(m);
					buffer.append(")");
				}
			}

			String[] valueLines = TextRenderer
					.wrapText(buffer.toString(), TextRenderer
							.getPanelWidth());
			for (byte i = 0; i < valueLines.length; i++) {
				TextSegment ele = new TextSegment();
				ele.color = 0x0;
				ele.text = valueLines[i];
				ele.kind = 1;
				descVector2.addElement(ele);
			}
			appendList(descVector2);
		}
		attrIndex = (byte) indexOfByte((byte) 28, item.attrIds);
		upperIndex = (byte) indexOfByte((byte) 33, item.attrIds);
		if (attrIndex != -1) {
			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "法术伤害：";
			buffer.append(Strength);

			buffer.append(item.attrValues[attrIndex]);
			buffer.append("-");
			buffer.append(item.attrValues[upperIndex]);

			// 根据法防做的加成伤害
			if (resistLayout != 0) {
				if (item.resistances[(resistLayout == 1 ? 2 : 4)] > 0) {
					int m = ((item.resistances[(resistLayout == 1 ? 2 : 4)]
							* ((item.attrValues[attrIndex] + item.attrValues[upperIndex]) / 2) * 10 + 50) / 100);
					buffer.append("(");
					buffer.append(m);
					buffer.append(")");
				}
			}

			String[] valueLines = TextRenderer
					.wrapText(buffer.toString(), TextRenderer
							.getPanelWidth());
			for (byte i = 0; i < valueLines.length; i++) {
				TextSegment ele = new TextSegment();
				ele.color = 0x0;
				ele.text = valueLines[i];
				ele.kind = 1;
				descVector2.addElement(ele);
			}
			appendList(descVector2);
		}
		attrIndex = (byte) indexOfByte((byte) 29, item.attrIds);
		upperIndex = (byte) indexOfByte((byte) 34, item.attrIds);
		if (attrIndex != -1) {
			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "法术伤害：";
			buffer.append(Strength);

			buffer.append(item.attrValues[attrIndex]);
			buffer.append("-");
			buffer.append(item.attrValues[upperIndex]);

			// 根据法防做的加成伤害
			if (resistLayout != 0) {
				if (item.resistances[(resistLayout == 1 ? 2 : 4)] > 0) {
					int m = ((item.resistances[(resistLayout == 1 ? 2 : 4)]
							* ((item.attrValues[attrIndex] + item.attrValues[upperIndex]) / 2) * 10 + 50) / 100);
					buffer.append("(");
					buffer.append(m);
					buffer.append(")");
				}
			}

			String[] valueLines = TextRenderer
					.wrapText(buffer.toString(), TextRenderer
							.getPanelWidth());
			for (byte i = 0; i < valueLines.length; i++) {
				TextSegment ele = new TextSegment();
				ele.color = 0x0;
				ele.text = valueLines[i];
				ele.kind = 1;
				descVector2.addElement(ele);
			}
			appendList(descVector2);
		}
		attrIndex = (byte) indexOfByte((byte) 30, item.attrIds);
		upperIndex = (byte) indexOfByte((byte) 35, item.attrIds);
		if (attrIndex != -1) {
			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "法术伤害：";
			buffer.append(Strength);

			buffer.append(item.attrValues[attrIndex]);
			buffer.append("-");
			buffer.append(item.attrValues[upperIndex]);

			// 根据法防做的加成伤害
			if (resistLayout != 0) {
				if (item.resistances[(resistLayout == 1 ? 2 : 4)] > 0) {
					int m = ((item.resistances[(resistLayout == 1 ? 2 : 4)]
							* ((item.attrValues[attrIndex] + item.attrValues[upperIndex]) / 2) * 10 + 50) / 100);
					buffer.append("(");
					buffer.append(m);
					buffer.append(")");
				}
			}

			String[] valueLines = TextRenderer
					.wrapText(buffer.toString(), TextRenderer
							.getPanelWidth());
			for (byte i = 0; i < valueLines.length; i++) {
				TextSegment ele = new TextSegment();
				ele.color = 0x0;
				ele.text = valueLines[i];
				ele.kind = 1;
				descVector2.addElement(ele);
			}
			appendList(descVector2);
		}
		attrIndex = (byte) indexOfByte((byte) 31, item.attrIds);
		upperIndex = (byte) indexOfByte((byte) 36, item.attrIds);
		if (attrIndex != -1) {
			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "法术伤害：";
			buffer.append(Strength);

			buffer.append(item.attrValues[attrIndex]);
			buffer.append("-");
			buffer.append(item.attrValues[upperIndex]);

			// 根据法防做的加成伤害
			if (resistLayout != 0) {
				if (item.resistances[(resistLayout == 1 ? 2 : 4)] > 0) {
					int m = ((item.resistances[(resistLayout == 1 ? 2 : 4)]
							* ((item.attrValues[attrIndex] + item.attrValues[upperIndex]) / 2) * 10 + 50) / 100);
					buffer.append("(");
					buffer.append(m);
					buffer.append(")");
				}
			}

			String[] valueLines = TextRenderer
					.wrapText(buffer.toString(), TextRenderer
							.getPanelWidth());
			for (byte i = 0; i < valueLines.length; i++) {
				TextSegment ele = new TextSegment();
				ele.color = 0x0;
				ele.text = valueLines[i];
				ele.kind = 1;
				descVector2.addElement(ele);
			}
			appendList(descVector2);
		}

		// Element resistances come from describeResistances, one line each, after the spell damage
		// lines.
		Vector enchantStringLists = describeResistances(
				item.resistances, item.attrIds, item.attrValues);
		if (enchantStringLists != null && !enchantStringLists.isEmpty()) {
			for (byte i = 0; i < enchantStringLists.size(); i++) {
				descVector2 = new Vector(1, 1);
				element = new TextSegment();
				element.color = 0x0;
				element.text = (String) enchantStringLists.elementAt(i);
				element.kind = 1;
				descVector2.addElement(element);
				appendList(descVector2);
			}
		}

		// 套装,描述
		if ((attrIndex = (byte) indexOfByte((byte) 81,
				item.attrIds)) != -1) {
			int power = item.attrValues[attrIndex];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "套 装：";
			buffer.append(Strength);
			buffer.append(power);

			TextSegment lineSegment = new TextSegment();
			lineSegment.color = 0x0eca6f;
			lineSegment.text = buffer.toString();
			lineSegment.kind = 1;
			descVector2.addElement(lineSegment);
			appendList(descVector2);
		}

		if ((attrIndex = (byte) indexOfByte((byte) 82,
				item.attrIds)) != -1) {
			int power = item.attrValues[attrIndex];

			descVector2 = new Vector(1, 1);
			StringBuffer buffer = new StringBuffer();
			String Strength = "描述：";
			buffer.append(Strength);
			buffer.append(power);

			TextSegment lineSegment = new TextSegment();
			lineSegment.color = 0x0eca6f;
			lineSegment.text = buffer.toString();
			lineSegment.kind = 1;
			descVector2.addElement(lineSegment);
			appendList(descVector2);
		}

		// 出售价格
		if (item.salePrice == -1) {
			descVector2 = new Vector(1, 1);
			StringBuffer priceBuf = new StringBuffer();
			priceBuf.append("出售价格：").append(item.goldCost).append("金");
			element = new TextSegment();
			element.text = priceBuf.toString();
			element.color = 0x0;
			element.kind = 1;
			descVector2.addElement(element);
			appendList(descVector2);
		}

		// 介绍
		if (item.description != null && !item.description.equals("")) {
			descVector2 = new Vector(1, 1);
			element = new TextSegment();
			element.color =  0x0;
			element.text = "";
			element.kind = 1;
			descVector2.addElement(element);
			appendList(descVector2);

			descVector2 = new Vector(1, 1);
			String[] descripts = TextRenderer
					.wrapText(item.description,
							TextRenderer.getPanelWidth());
			for (byte i = 0; i < descripts.length; i++) {
				element = new TextSegment();
				element.color =  0x4059c8;
				element.text = descripts[i];
				element.kind = 1;
				descVector2.addElement(element);
			}
			appendList(descVector2);
			return;
		}

	}
	
    private int amountInputY;
    /**
     * Declared and not used by the code in this class.
     */
    private byte commandType;
    private static byte[] pendingSale;
    private String levelRecordKey = "playerlevelnum";
    /**
     * Automatic-targeting candidates from the front scan area, refilled each frame while
     * autoTargeting is set. Static, so every screen instance shares it.
     */
    private static Vector pendingEvents = new Vector(1);
    /**
     * Whole-view candidates for manual cycling, refilled each frame while selectPrevious or
     * selectNext is set.
     */
    private static Vector pendingRemovals = new Vector(1);

    private void collectCandidates(Building building) {
        if (autoTargeting) {
            // The front area (useLOS true) bounds automatic targeting.
            addCandidate(pendingEvents, building, true);
        }
        // Both selectPrevious and selectNext feed the whole-view list, so either one alone
        // is enough to collect whole-view candidates.
        if (selectPrevious || selectNext) {
            addCandidate(pendingRemovals, building, false);
        }
    }

    /**
     * Adds one candidate to a list kept sorted by priority flag and then by distance. Only types 1
     * to 5 are taken, and an object whose mapId equals the hero's is skipped. The tile must pass
     * hitTestArea with the given flag.
     */
    private void addCandidate(Vector vector, Building building, boolean potential) {
        byte objType = building.type;
        if ((building.mapId != GameConfig.player.mapId) && ((objType == 1) || (objType == 3) || (objType == 2) || (objType == 4) || (objType == 5))) {
            StateHolder candidate = new StateHolder(this);
            // Distance is squared in tiles: 3 across and 4 down gives 25.
            candidate.size = (int) (ArrayUtil.power(building.tileX - GameConfig.player.tileX, 2) + ArrayUtil.power(building.tileY - GameConfig.player.tileY, 2));
            // The mapId kept here is the key pickCandidate later looks up in the table for the
            // candidate's type.
            candidate.value = building.mapId;
            candidate.level = building.type;
            candidate.text = building.label;
            candidate.kind = building.tileX;
            candidate.mode = building.tileY;
            candidate.enabled = building.active;
            // Priority: monsters (3) and disabled type-2 objects (3) rank first, NPCs (type 1) 2,
            // enabled type-2 objects 1, bags and traps (4, 5) 0.
            int priority = -1;

            if ((((byte)(((StateHolder) candidate).level)) == 3)) {
                priority = 3;
            }
            if ((((byte)(((StateHolder) candidate).level)) == 2)) {
                if (((boolean)(((StateHolder) candidate).enabled))) {
                    priority = 1;
                } else {
                    priority = 3;
                }
            }
            if ((((byte)(((StateHolder) candidate).level)) == 1)) {
                priority = 2;
            }
            if ((((byte)(((StateHolder) candidate).level)) == 4) || (((byte)(((StateHolder) candidate).level)) == 5)) {
                priority = 0;
            }
            candidate.flag = (byte) priority;

            building.getClass();
            building.getClass();

            if (hitTestArea(((StateHolder) candidate).kind, ((StateHolder) candidate).mode, potential)) {
                int count = vector.size();
                if (count == 0) {
                    vector.addElement(candidate);
                } else {
                    // sorted by priority first, then by distance
                    for (int i = 0; i < count; i++) {
                        StateHolder test = (StateHolder) vector.elementAt(i);
                        // The candidate goes before the first entry with a lower flag, or the same
                        // flag and a larger distance. A new monster at distance 4 goes ahead of
                        // one at 9; a bag goes at the end behind all higher flags.
                        if ((((StateHolder) candidate).flag > ((StateHolder) test).flag) || ((((StateHolder) candidate).flag == ((StateHolder) test).flag) && (((StateHolder) candidate).size < ((StateHolder) test).size))) {
                            vector.insertElementAt(candidate, i);
                            break;
                        } else if (i == count - 1) {
                            vector.addElement(candidate);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks a candidate and makes it the hero's target; returns its index or -1. Strict mode takes
     * the first entry from the start index whose flag is in range, wrapping to 0 when none
     * applies. Otherwise it takes the nearest entry under squared distance 49, that is within 7
     * tiles.
     */
    private static int pickCandidate(Vector events, int priority, int minPriority, int maxPriority, boolean strict) {
        int count = events.size();
        int i =  -1;
        if (count != 0) {
            i =  -1;
            int closest = 49;
            // A start index past the end wraps to 0, so cycling beyond the last candidate begins
            // again at the first.
            if (priority >= count) {
                priority = 0;
            }
            boolean hasApplicable = false;
            if (strict) {
                for (int j = 0; j < count; j++) {
                    StateHolder event = (StateHolder) events.elementAt(j);
                    if (((j >= priority) && (((StateHolder) event).flag >= minPriority) && (maxPriority ==  -1)) || ((maxPriority >= 0) && (((StateHolder) event).flag <= maxPriority))) {
                        hasApplicable = true;
                        break;
                    }
                }
                if (!hasApplicable) {
                    priority = 0;
                }
            }

        for (int k = 0; k < count; k++) {
        StateHolder eventB = (StateHolder) events.elementAt(k);

        if (!(k >= priority)) {
        continue;
        }
        if (!(((StateHolder) eventB).flag >= minPriority)) {
        continue;
        }
        byte priorityB = 0;

        priorityB =((StateHolder) eventB).flag;

        int distance = 49;

        distance =((StateHolder) eventB).size;

        if (strict) {
        if (((priorityB >= minPriority) && (maxPriority ==  -1)) || ((maxPriority >= 0) && (priorityB <= maxPriority))) {
        i = k;
        break;
        }
        } else if (distance < closest) {
        closest = distance;
        i = k;
        }
        }
        StateHolder found;
        // The found entry's type chooses the lookup table (actors, monsters, NPCs, bags or traps)
        // and its stored id the object to target.
        if ((i != -1) && ((found =(StateHolder) events.elementAt(i)) != null)) {
        byte objKind = found.level;
        int markerId = found.value;

        if ((objKind == 2) && (GameContext.getInstance().actorTable != null)) {
        Actor target = (Actor)GameContext.getInstance().actorTable.get(new Integer(markerId));
        GameConfig.player.setTarget((Building) target);
        } else if ((objKind == 3) && (GameContext.getInstance().monsters != null)) {
        Monster monster = (Monster)GameContext.getInstance().monsters.get(new Integer(markerId));
        GameConfig.player.setTarget((Monster) monster);
        } else if ((objKind == 1) && (GameContext.getInstance().npcTable != null)) {
        Npc sprite = (Npc)GameContext.getInstance().npcTable.get(new Integer(markerId));
        GameConfig.player.setTarget((Npc) sprite);
        } else if ((objKind == 4) && (GameContext.getInstance().nameTable != null)) {
        BagActor bag = (BagActor)GameContext.getInstance().nameTable.get(new Integer(markerId));
        GameConfig.player.setTarget((BagActor) bag);
        } else if ((objKind == 5) && (GameContext.getInstance().iconTable != null)) {
        Trap item = (Trap)GameContext.getInstance().iconTable.get(new Integer(markerId));
        GameConfig.player.setTarget((Trap) item);
        }
        }
        } else if (GameContext.getInstance().selectedIndex >= 0) {
        GameConfig.player.clearTarget();
        }
        return i;
    }

    /**
     * Lists the five element resistances (ids 20 to 24) as "+value" lines. A pool of more than
     * four adds the extra from pool slot 3, exactly four from slot 1, and fewer none. Value 10
     * with slot value 6 shows "+10(6)".
     */
    private Vector describeResistances(byte[] typePool, byte[] resistTypes, short[] resistValues) {
        byte magicIdx = 2;
        byte elemIdx = 0;

        if (typePool != null) {
            elemIdx =  (byte)((typePool.length > 4) ?  2 : (typePool.length == 4) ? 1 : 0);
        }

        if (elemIdx == 2) {
            magicIdx = 3;
        } else if (elemIdx == 1) {
            magicIdx = 1;
        }

        Vector desc = new Vector(1, 1);

        StringBuffer elementStr = null;

        byte lookUpTypeVal = indexOfByte((byte) 20, resistTypes);

                if (lookUpTypeVal != -1) {
                    elementStr = new StringBuffer();
                    elementStr.append("+");
                    elementStr.append(resistValues[lookUpTypeVal]);
                    if ((elemIdx != 0) && (typePool[magicIdx] > 0)) {
                        int bonus = (((resistValues[lookUpTypeVal] * typePool[magicIdx] * 10) + 50) / 100);
                        elementStr.append("(");
                        elementStr.append(bonus);
                        elementStr.append(")");
                    }
                    elementStr.append(" 神圣抗性");
                    desc.addElement(elementStr.toString());
                }

        lookUpTypeVal = indexOfByte((byte) 21, resistTypes);
                if (lookUpTypeVal != -1) {
                    elementStr = new StringBuffer();
                    elementStr.append("+");
                    elementStr.append(resistValues[lookUpTypeVal]);
                    if ((elemIdx != 0) && (typePool[magicIdx] > 0)) {
                        int bonus = (((resistValues[lookUpTypeVal] * typePool[magicIdx] * 10) + 50) / 100);
                        elementStr.append("(");
                        elementStr.append(bonus);
                        elementStr.append(")");
                    }
                    elementStr.append(" 暗影抗性");
                    desc.addElement(elementStr.toString());
                }

        lookUpTypeVal = indexOfByte((byte) 22, resistTypes);
                if (lookUpTypeVal != -1) {
                    elementStr = new StringBuffer();
                    elementStr.append("+");
                    elementStr.append(resistValues[lookUpTypeVal]);
                    if ((elemIdx != 0) && (typePool[magicIdx] > 0)) {
                        int bonus = (((resistValues[lookUpTypeVal] * typePool[magicIdx] * 10) + 50) / 100);
                        elementStr.append("(");
                        elementStr.append(bonus);
                        elementStr.append(")");
                    }
                    elementStr.append(" 火抗性");
                    desc.addElement(elementStr.toString());
                }

        lookUpTypeVal = indexOfByte((byte) 23, resistTypes);
                if (lookUpTypeVal != -1) {
                    elementStr = new StringBuffer();
                    elementStr.append("+");
                    elementStr.append(resistValues[lookUpTypeVal]);
                    if ((elemIdx != 0) && (typePool[magicIdx] > 0)) {
                        int bonus = (((resistValues[lookUpTypeVal] * typePool[magicIdx] * 10) + 50) / 100);
                        elementStr.append("(");
                        elementStr.append(bonus);
                        elementStr.append(")");
                    }
                    elementStr.append(" 水抗性");
                    desc.addElement(elementStr.toString());
                }

        lookUpTypeVal = indexOfByte((byte) 24, resistTypes);
                if (lookUpTypeVal != -1) {
                    elementStr = new StringBuffer();
                    elementStr.append("+");
                    elementStr.append(resistValues[lookUpTypeVal]);
                    if ((elemIdx != 0) && (typePool[magicIdx] > 0)) {
                        int bonus = (((resistValues[lookUpTypeVal] * typePool[magicIdx] * 10) + 50) / 100);
                        elementStr.append("(");
                        elementStr.append(bonus);
                        elementStr.append(")");
                    }
                    elementStr.append(" 土抗性");
                    desc.addElement(elementStr.toString());
                }
        return desc;
    }

    /**
     * Index of the first match, or -1 when the list is null or has no match.
     */
    public static byte indexOfByte(byte targetByte, byte[] list) {
        if (list != null) {
            for (byte byteIndex = 0; byteIndex < list.length; byteIndex++) {
                if (list[byteIndex] == targetByte) {
                    return byteIndex;
                }
            }
            return  -1;
        } else {
            return  -1;
        }
    }
    /**
     * The value paired with the first match in the parallel arrays, or 0 when the id is absent.
     */
    public static short lookupShortValue(byte targetByte, byte[] targetList, short[] valueList) {
        byte byteIndex = indexOfByte(targetByte, targetList);
        short shortVal = 0;
        if (byteIndex ==  -1) {
            shortVal = 0;
        } else {
            shortVal = valueList[byteIndex];
        }
        return shortVal;
    }

    /**
     * Rebuilds the 26-row hotbar from the server's rows. Row columns: 0 id, 1 and 2 cooldown left
     * and total, 3 list index or group, 4 kind, 5 flag. Kind-2 rows are kept only while
     * pendingItems exists and are rebound to it. Kind-3 rows get their icon and name, and kind-1
     * rows their label.
     */
    public final void initSlots(int[][] slotStates, short[] itemCodes, String[] itemTexts) {
        GameContext.getInstance().gridData = new int[26][6];
        GameContext.getInstance().menuEntries = GameContext.getInstance().gridData;
        GameContext.getInstance().shortcutSlots = GameContext.getInstance().gridData; // the shortcut popup's name
        GameContext.getInstance().gridImageCounts = new byte[26];
        GameContext.getInstance().gridImages = new Image[26];
        GameContext.getInstance().shortcutIcons = GameContext.getInstance().gridImages;
        GameContext.getInstance().gridNames = new String[26];
        GameContext.getInstance().gridValues = new short[26];
        // equipSkill and assignSlot bind the hotbar under the names slots, slotIconIds, slotIcons and slotNames
        GameContext.getInstance().slots = GameContext.getInstance().gridData;
        GameContext.getInstance().slotIconIds = GameContext.getInstance().gridValues;
        GameContext.getInstance().slotIcons = GameContext.getInstance().gridImages;
        GameContext.getInstance().slotNames = GameContext.getInstance().gridNames;

        boolean isSlotItem = false;
        for (byte i = 0; i < 26; i++) {
            // Without pendingItems a kind-2 row is demoted to kind 0 before the copy below, so the
            // table never holds a kind-2 row it cannot resolve.
            if (slotStates[i][4] == 2) {

                if (GameContext.getInstance().pendingItems != null) {
                    isSlotItem  = true;
                } else {
                    slotStates[i][4] = 0;
                }

            } else if (slotStates[i][4] == 3) {
                GameContext.getInstance().gridValues[i] = itemCodes[i];
                GameContext.getInstance().gridImages[i] = ImageLoader.loadImage(new StringBuffer(String.valueOf(itemCodes[i])).toString(), ChatPanel.itemImageSource());
                GameContext.getInstance().gridNames[i] = itemTexts[i];
            }
            // The caller's row values are copied, not shared, so later edits to the table leave
            // slotStates alone.
            for (byte j = 0; j < slotStates[i].length; j++) {
                GameContext.getInstance().gridData[i][j] = slotStates[i][j];
            }
        }

        if (isSlotItem) {
            rebindSlots();
        }
        refreshSlotLabels();
    }

    /**
     * Relinks kind-2 rows to pendingItems by id: column 3 gets the list index and the item records
     * its row. A row whose id is no longer listed is cleared. pendingItems must be non-null
     * whenever a kind-2 row exists.
     */
    public final void rebindSlots() {
        if (GameContext.getInstance().pendingItems != null) {
            for (int k = 0; k < GameContext.getInstance().pendingItems.size(); k++) {
                LevelInfo item = (LevelInfo) GameContext.getInstance().pendingItems.elementAt(k);
                // Each item's row link is reset first, so an item that lost its row ends unlinked.
                item.slot = -1;
            }
        }
        for (byte j = 0; j < 26; j++) {
            if (GameContext.getInstance().gridData[j][4] != 2) {
            continue;
            }
            boolean isFound = false;
            for (int l = 0; l < GameContext.getInstance().pendingItems.size(); l++) {
                LevelInfo item = (LevelInfo)GameContext.getInstance().pendingItems.elementAt(l);

            if (item.id ==((int)(GameContext.getInstance().gridData[j][0]))) {
            GameContext.getInstance().gridData[j][3] = l;  //index of item in pending list of items
            GameContext.getInstance().gridData[j][4] = 2;
            GameContext.getInstance().gridData[j][1] = 0;
            GameContext.getInstance().gridData[j][2] = 0;
            // The icon and the icon id both come from the item's amount field.
            GameContext.getInstance().gridImages[j] = ImageLoader.loadImage(new StringBuffer(String.valueOf(item.amount)).toString(), ChatPanel.itemImageSource());
            GameContext.getInstance().gridValues[j] = item.amount;
            GameContext.getInstance().gridNames[j] = item.label;
            item.slot = j;
            isFound = true;
            break;
            }
            }
            if (!isFound) {
                clearSlot(j);
            }
        }
    }

    /**
     * Kind-1 rows take their icon key and name from the system id through TextLabels.
     */
    private void refreshSlotLabels() {
        for (byte i = 0; i < 26; i++) {
            if (GameContext.getInstance().gridData[i][4] == 1) {
                GameContext.getInstance().gridValues[i] = mapSlotKey((byte)(GameContext.getInstance().gridData[i][0]));
                GameContext.getInstance().gridImages[i] = ImageLoader.loadImage(new StringBuffer(String.valueOf(mapSlotKey((byte)(GameContext.getInstance().gridData[i][0])))).toString(), ChatPanel.skillImageSource());
                GameContext.getInstance().gridNames[i] = getSlotName((byte)(GameContext.getInstance().gridData[i][0]));
            }
        }
    }

    /**
     * Empties one row and unlinks what pointed to it. A kind-2 LevelInfo is unlinked only if it
     * still carries the row's id. A kind-3 item's duel-table entries are unlinked only while
     * character screen mode 36, 38 or 39 is open. Columns 0 to 4 and the icon, id and name are
     * reset; column 5 is left as it was.
     */
    private void clearSlot(byte slot) {
        if (GameContext.getInstance().gridData[slot][4] == 2) {
            int k = GameContext.getInstance().gridData[slot][3];
            if (k < GameContext.getInstance().pendingItems.size()) {
                int i1 = GameContext.getInstance().gridData[slot][0];
                if (i1 == ((LevelInfo)GameContext.getInstance().pendingItems.elementAt(k)).id) {
                ((LevelInfo)GameContext.getInstance().pendingItems.elementAt(k)).slot =  -1;
                }
            }
        } else if (GameContext.getInstance().gridData[slot][4] == 3) {
            boolean selectingTarget = isMenuOpen(36) || isMenuOpen(38) || isMenuOpen(39);
            if (selectingTarget) {
                Enumeration duels = GameContext.getInstance().duelTable.elements();
                while (duels.hasMoreElements()) {
                    SaveData duel = (SaveData) duels.nextElement();
                    if (duel.slotIndex == slot) {
                        duel.slotIndex = -1;
                    }
                }
            }
        }
        GameContext.getInstance().gridData[slot][4] = 0;
        GameContext.getInstance().gridData[slot][0] = 0;
        GameContext.getInstance().gridData[slot][1] = 0;
        GameContext.getInstance().gridData[slot][2] = 0;
        GameContext.getInstance().gridData[slot][3] = 0;
        GameContext.getInstance().gridImages[slot] = null;
        GameContext.getInstance().gridValues[slot] = 0;
        GameContext.getInstance().gridNames[slot] = null;
    }

    /**
     * Cooldown parameters apply to item rows (kind 3) only; other rows ignore the call.
     */
    public static void setSlotParams(byte slot, int param1, int param2, int param3) {
        if (GameContext.getInstance().gridData[slot][4] == 3) {
            GameContext.getInstance().gridData[slot][1] = param1;
            GameContext.getInstance().gridData[slot][2] = param2;
            GameContext.getInstance().gridData[slot][3] = param3;
        }
    }

    /**
     * Binds a system id to a row. The first other row already holding that id as kind 1 is
     * cleared, so the id is bound in one place. The kind is written last, after the icon and name.
     */
    private void assignSlot(byte bindSlot, byte bindTypeId) {
        for (byte i1 = 0; i1 < 26; i1++) {
            if (GameContext.getInstance().gridData[i1][4] == 1) {
                if (GameContext.getInstance().gridData[i1][0] == bindTypeId) {
                    clearSlot((byte) i1);
                    break;
                }
            }
        }
        clearSlot(bindSlot);

        GameContext.getInstance().gridData[bindSlot][0] = bindTypeId;       // bound slot Id
        GameContext.getInstance().gridData[bindSlot][1] = 0;
        GameContext.getInstance().gridData[bindSlot][2] = 0;
        GameContext.getInstance().gridData[bindSlot][3] = 0;
        GameContext.getInstance().gridValues[bindSlot] = (byte) GameContext.getInstance().gridData[bindSlot][0];
        GameContext.getInstance().gridImages[bindSlot] = ImageLoader.loadImage(new StringBuffer(String.valueOf(mapSlotKey((byte)(GameContext.getInstance().gridData[bindSlot][0])))).toString(), ChatPanel.skillImageSource());
        GameContext.getInstance().gridNames[bindSlot] = getSlotName(bindTypeId);
        GameContext.getInstance().gridData[bindSlot][4] = 1;
    }

    /**
     * Applies four server-side bindings (ids 1 to 4, which handleMoveKey treats as movement) to
     * hotbar rows. Nothing changes when all four already match GameMain's. Otherwise each id is
     * moved to its row, the same row of page 1 (+13) is cleared, and all bytes are sent in packet
     * 1044.
     */
    public final void syncBindings(byte[] bindings13) {
        boolean needsUpdate = false;

        for (byte m = 0; m < 4; m++) {
            if (GameMain.getInstance().bindings[m] != GameMain.bindingFor(bindings13[m])) {
                needsUpdate = true;
                break;
            }
        }

        if (!needsUpdate) {
        return;
        }

        for (byte k1 = 0; k1 < 4; k1++) {
            byte i2 = 0;
            for (i2 = 0; i2 < 13; i2++) {
                // Only rows 0-12 (page 0) are searched for the id's old place.
                if ((GameContext.getInstance().gridData[i2][4] != 1) ||
                    (GameContext.getInstance().gridData[i2][0] != k1 + 1)) {
                    continue;
                }
                clearSlot(i2);
                break;
            }
            clearSlot(bindings13[k1]);
            clearSlot((byte) (13 + bindings13[k1]));
            assignSlot(bindings13[k1], (byte)(k1 + 1));
            GameMain.getInstance().bindings[k1] = GameMain.bindingFor(bindings13[k1]);
        }
        GameMain.getInstance().resetBindings();
        try {
            DataOutputStream dos = NetworkManager.beginPacket((short) 1044);
            for (byte i = 0; i < bindings13.length; i++) {
                dos.writeByte(bindings13[i]);
            }
            NetworkManager.getInstance().flushBuffer();
            return;
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Label for a row's key, by its position within the page: positions 9 to 12 get a single
     * character and others their number from 1, so row 15 reads "3". -1 gives "", since -1 % 13 is
     * -1 in Java.
     */
    public static String describeSlotPosition(byte slot) {
        String slotNumStr = "";
        byte hotkeyNum = 0;
        hotkeyNum = (byte)(slot % 13);
        switch (hotkeyNum) {
            case 9:
                slotNumStr = new StringBuffer("\u4e0a").append(slotNumStr).toString();
                break;
            case 10:
                slotNumStr = new StringBuffer("\u5de6").append(slotNumStr).toString();
                break;
            case 11:
                slotNumStr = new StringBuffer("\u53f3").append(slotNumStr).toString();
                break;
            case 12:
                slotNumStr = new StringBuffer("\u4e0b").append(slotNumStr).toString();
                break;
            case  -1:
                return "";
            default:
                slotNumStr = new StringBuffer(String.valueOf(hotkeyNum + 1)).append(slotNumStr).toString();
                break;
        }
        return slotNumStr;
    }
    /**
     * Leaves the system menu (layer 4) for a character screen page: mode 3, a state reset, then
     * the page command with its title.
     */
    public static void openPrompt(byte shortItemIndex, String itemName) {
        ChatPanel.getInstance().closeLayer(4);
        ChatPanel.getInstance().setMode((byte) 3);
        CharacterScreen.getInstance().resetState2();
        CharacterScreen.getInstance().runCommand(shortItemIndex, itemName);
    }

    /**
     * A label from TextLabels.teamListNames for a system id. It also sets the character screen's
     * label list to that array, so the fallback indexes the same names by the id itself.
     */
    private static String getSlotName(byte slot) {
        CharacterScreen.getInstance().labelNames = TextLabels.teamListNames;
        for (int k1 = 0; k1 < TextLabels.indexBytesB.length; k1++) {
            if (TextLabels.indexBytesB[k1] == slot) {
                return TextLabels.teamListNames[k1];
            }
        }
        return CharacterScreen.getInstance().labelNames[slot];
    }

    /**
     * The icon key for a system id, through the parallel indexBytesB and indexBytesA arrays; an
     * unlisted id is its own key.
     */
    private static byte mapSlotKey(byte slot) {
        for (int k1 = 0; k1 < TextLabels.indexBytesB.length; k1++) {
            if (TextLabels.indexBytesB[k1] == slot) {
                return TextLabels.indexBytesA[k1];
            }
        }
        return slot;
    }

    /**
     * Pushes a 4-byte record of the menu path, creating the stack on first use.
     */
    public static void enqueueRecord(byte shortItemIndex, byte shortItemId, byte shortSelectedIndex, byte aState) {
        byte[] record =  {
            shortItemIndex, shortItemId, shortSelectedIndex, aState
        };

        // pendingRecords is the back stack under the name the menus read (backStack): both name one Vector.
        GameContext.getInstance().pendingRecords = GameContext.getInstance().backStack;
        if (GameContext.getInstance().pendingRecords == null) {
            GameContext.getInstance().pendingRecords = new Vector(1, 1);
        }
        GameContext.getInstance().pendingRecords.addElement(record);
        GameContext.getInstance().backStack = GameContext.getInstance().pendingRecords;
    }

    /**
     * True from beginSale until flushPendingAction clears it.
     */
    public static boolean saleActive = false;


    /**
     * Opens the sale list page when sale data exists, or shows a message otherwise. In both cases
     * it records state and packedCount in pendingSale for flushPendingAction.
     */
    public static void beginSale(byte state, byte packedCount, byte shortItemId, byte shortItemIndex, byte pageMode) {

        if (GameContext.getInstance().saleTable != null) {
        openPrompt((byte) -11, TextLabels.saleNames[0]);
        CharacterScreen.getInstance().showShopItems((Hashtable) GameContext.getInstance().saleTable.
                                    get(new Integer(0)),
                                    GameContext.getInstance().saleView.getEntries());
                                    CharacterScreen.getInstance().setCommand(1, 100, 2);
                                } else {
                                    GameMain.getInstance().showMessage("无商品出售");
                                }
        pendingSale = new byte[5];
        pendingSale[0] = state;
        pendingSale[1] = packedCount;
        pendingSale[2] = 0;
        pendingSale[3] = 0;
        pendingSale[4] = 0;
        saleActive = true;
    }

    /**
     * Finishes the recorded sale step. State 4 returns to the system menu and drops the back
     * stack. State 7 closes the page and shows dialog packedCount. State 2 only closes the page.
     * The record and flag are always cleared.
     */
    public static void flushPendingAction() {


        if (pendingSale != null) {
            byte codeA = pendingSale[0];
            byte codeB = pendingSale[1];
            if (codeA == 4) {
                ChatPanel.getInstance().closeLayer(3);
                ChatPanel.getInstance().setMode((byte) 4);
                MenuScreen2.getInstance().open((byte) 0);
                GameContext.getInstance().pendingRecords = null;
                GameContext.getInstance().backStack = null;
            } else if (codeA == 7) {
                ChatPanel.getInstance().closeLayer(3);
                instance.showConfirm(codeB);
            } else if (codeA == 2) {
                ChatPanel.getInstance().closeLayer(3);
            }
        }
        pendingSale = null;
        saleActive = false;
    }

    /**
     * Null-tolerant; the static candidate lists are emptied in place, not replaced.
     */
    private static void clearVector(Vector vector) {
        if (vector != null) {
            vector.removeAllElements();
        }
    }

    // Tests whether the tile lies inside the scan area: in front of the player, or the whole view
    public final boolean hitTestArea(byte width, byte height, boolean useLOS) {
        // Both true and false use the clamped view box below, but false then replaces it with the
        // whole view. Only true keeps the facing box.
        boolean inRange;

        // The facing box is 7 tiles square. Facing 4 (right) from tile (10,10) it covers x 10 to
        // 17 and y 7 to 14, since 7 / 2 is 3.
        byte edgeSpan = 7;

        if (!useLOS) {
            edgeSpan = 14;
        }

        int[] coords = new int[4];
        byte baseX = (byte)GameConfig.player.tileX;
        byte baseY = (byte)GameConfig.player.tileY;
        if (GameConfig.player.direction == 1) {
            if (useLOS) {
                coords[0] = baseX - edgeSpan / 2;
                coords[1] = baseY - edgeSpan;
            } else {
                coords[0] = baseX - edgeSpan / 2;
                coords[1] = baseY - edgeSpan / 2;
            }
            coords[2] = coords[0] + edgeSpan;
            coords[3] = coords[1] + edgeSpan;
        } else
        if (GameConfig.player.direction == 2) {
            if (useLOS) {
                coords[0] = baseX - edgeSpan / 2;
                coords[1] = baseY;
            } else {
                coords[0] = baseX - edgeSpan / 2;
                coords[1] = baseY - edgeSpan / 2;
            }
            coords[2] = coords[0] + edgeSpan;
            coords[3] = coords[1] + edgeSpan;
        } else
        if (GameConfig.player.direction == 3) {
            if (useLOS) {
                coords[0] = baseX - edgeSpan;
                coords[1] = baseY - edgeSpan / 2;
            } else {
                coords[0] = baseX - edgeSpan / 2;
                coords[1] = baseY - edgeSpan / 2;
            }
            coords[2] = coords[0] + edgeSpan;
            coords[3] = coords[1] + edgeSpan;
        } else
        if (GameConfig.player.direction == 4) {
            if (useLOS) {
                coords[0] = baseX;
                coords[1] = baseY - edgeSpan / 2;
            } else {
                coords[0] = baseX - edgeSpan / 2;
                coords[1] = baseY - edgeSpan / 2;
            }
            coords[2] = coords[0] + edgeSpan;
            coords[3] = coords[1] + edgeSpan;
        }

        // The box is clipped to the view in tiles (posX / 16 and view width / 16). The last two
        // coordinates then become width and height for rectContains.
        coords[0] = Math.max(coords[0], GameContext.getInstance().posX / 16);
        coords[1] = Math.max(coords[1], GameContext.getInstance().posY / 16);
        coords[2] = Math.min(coords[2], (GameContext.getInstance().posX + WorldMap.getInstance().viewTileW) / 16);
        coords[3] = Math.min(coords[3], (GameContext.getInstance().posY + WorldMap.getInstance().viewTileH) / 16);
        if (!useLOS) {
            coords[0] = GameContext.getInstance().posX / 16;
            coords[1] = GameContext.getInstance().posY / 16;
            coords[2] = (GameContext.getInstance().posX + WorldMap.getInstance().viewTileW) / 16;
            coords[3] = (GameContext.getInstance().posY + WorldMap.getInstance().viewTileH) / 16;
        }
        coords[2] -= coords[0];
        coords[3] -= coords[1];

        inRange = ArrayUtil.rectContains(coords, width, 1, height, 1, 0);
                return inRange ;
    }

   /**
    * Three soft-key codes written by setColor. paint hands entries 1 and 2 to drawOverlay, and
    * handleInput opens the quest list from the right target button only when entry 2 is 2.
    */
   public byte[] colorBuffer;
   private short pressTimer = 0;
   public byte viewMode;
   public byte phase;
   public byte subPhase;
   public int activeIndex;
   private Vector listeners; // 聊天面板显示的行（最多 10 行）
   public boolean isActive;
   public byte bonusType = 0;
   public byte maxLevel = 5;
   /**
    * Enables auto-fight when positive. pickRandomDrop also reads it as a chance in tens of percent
    * and as the count range.
    */
   public byte dropChance;
   public boolean finished;
   private static long moveTick; // 点击移动次数，用于交替光标帧
   public byte[] pendingBytes;
   public byte columnPad;
   private boolean touchMoved = false;
   private boolean pendingRedraw = false;
   private boolean scrolling = false;
   public static boolean showGrid = false;
   public byte edgePad;
   private AnimatedSprite selectedSprite;
   private AnimatedSprite barSprite;
   private AnimatedSprite detailSprite;
   private byte jobType = 38;
   private byte keyDown = 33;
   private byte keyFire = 34;
   private float fadeAmount; // 点击点相对角色的斜率
   private Vector floatingLabels; // 角色上方的修饰横幅
   private int shakeTicks = 0;
   /**
    * Vertical offset handed to each FloatingEffect that addLabel creates.
    */
   private int labelYOffset = -20;
   /**
    * Alignment codes drawLabels chooses from the hero's facing.
    */
   private byte alignLeft = 1;
   private byte alignCenter = 2;
   private byte alignMode;
   /**
    * The item description groups built by addItemLines; null before the first appendList.
    */
   public Vector[] buttonGroups;
   private byte clockHour;
   private byte clockMinute;
   private byte clockSecond;
   private short bootStep;

   /**
    * Records itself as the singleton; activate still has to run before painting or updating.
    */
   public GameScreen() {
      int[] palette = {6494722, 16777215, 16763066, 16753705};
      this.clockHour = 0;
      this.clockMinute = 0;
      this.clockSecond = 0;
      this.bootStep = 0;
      instance = this;
   }

   public static GameScreen getInstance() {
      return instance;
   }

   /**
    * Needs colorBuffer from activate; before activate the array is null.
    */
   public final void setColor(int first, int second, int third) {
      this.colorBuffer[0] = (byte)first;
      this.colorBuffer[1] = (byte)second;
      this.colorBuffer[2] = (byte)third;
   }

   /**
    * Prepares the screen for play: display mode, cast bar width, minimum level, message box,
    * soft-key buffer, digit images, pointer sprite, clock, HUD sprites and an empty hotbar. It
    * must run before the first update or paint.
    */
   public final void activate() {
      GameContext.getInstance().displayMode = 2;
      this.progressBarWidth = (short)(GameConfig2.screenWidth / 3);
      // The minimum level comes from Settings.level when it is 2 to 6, otherwise 4.
      if (Settings.level >= 2 && Settings.level <= 6) {
         this.minLevel = Settings.level;
      } else {
         this.minLevel = 4;
      }

      new MessageBox();
      // colorBuffer is created here with exactly three entries, matching the three writes in
      // setColor and the reads of indexes 1 and 2 in paint.
      this.colorBuffer = new byte[3];
      GameMain.getInstance().scrollX = 0;
      GameMain.getInstance().scrollY = 0;
      this.atlasImage = ImageLoader.loadImage("num9", "ingame");
      // the small digits (drawNumber, the skill bar): 3x5 glyphs 0..9 and a slash, each on a 4x6 backing
      GameContext.getInstance().digitImage = ImageLoader.loadImage("digit", "ingame");
      // One int per pixel of the 4x6 backing drawn under each small digit.
      GameContext.getInstance().digitBackground = new int[24];
      // the chat emoticons, under the names of the chat lines (MessageBox) and the chat log
      GameContext.getInstance().icons = GameContext.getInstance().iconSheet = ImageLoader.loadSprite(1, "face", "face", "face", "ui");
      this.hoverCol = -1;
      this.hoverRow = -1;
      // The pointer sprite exists only for pointer input; paintScene2 draws it only after a tap
      // has set hoverRow.
      if (GameMain.getInstance().pointerInput) {
         this.activeUnit = ImageLoader.loadSprite(3, ImageLoader.loadFrames("mousepoint", "mousepoint"), "mousepoint", "mousepoint", "ingame");
      }

      GameScreen self = this;
      Date now = new Date();
      Calendar calendar;
      (calendar = Calendar.getInstance()).setTime(now);
      // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND.
      self.clockHour = (byte)calendar.get(11);
      self.clockMinute = (byte)calendar.get(12);
      self.clockSecond = (byte)calendar.get(13);
      GameScreen clock = self;
      StringBuffer time;
      (time = new StringBuffer()).append(clock.clockHour < 10 ? new StringBuffer().append("0").append(clock.clockHour).toString() : new StringBuffer().append(clock.clockHour).toString());
      time.append(" : ");
      time.append(clock.clockMinute < 10 ? new StringBuffer().append("0").append(clock.clockMinute).toString() : new StringBuffer().append(clock.clockMinute).toString());
      time.append(" : ");
      time.append(clock.clockSecond < 10 ? new StringBuffer().append("0").append(clock.clockSecond).toString() : new StringBuffer().append(clock.clockSecond).toString());
      this.state = 0;
      // No duel is scheduled at start.
      this.duelPlayerId = -1;
      this.initButtons();
      this.floatingLabels = new Vector();
      // An empty hotbar until the server's 1042 fills it.
      this.initSlots(new int[26][6], new short[26], new String[26]);
   }

   /**
    * Shows messages for 10 seconds: paintScene2 draws them while warningActive is set, and update
    * clears it when the timer runs out.
    */
   public final void startIdleTimer() {
      this.warningTimer = 10000;
      this.warningActive = true;
   }

   public final void registerUnit(Actor actor) {
      // Re-registering an id first runs the full unregister path on the actor it replaces (cursor
      // reset, dispose, menu removal) before the incoming one is put in.
      if (GameContext.getInstance().actors.containsKey(new Integer(actor.id))) {
         Actor existing;
         if ((existing = (Actor)GameContext.getInstance().actors.get(new Integer(actor.id))) != null) {
            unregisterUnit(existing);
         }
      }

      // Keyed by the actor's id, so the new actor replaces any entry with the same id.
      GameContext.getInstance().actors.put(new Integer(actor.id), actor);
      // While the character screen's list mode -38 is open, the new actor is added to it too.
      if (GameMain.getInstance().openMenu != null && CharacterScreen.getInstance().getMode() == -38) {
         CharacterScreen.getInstance().addEntry(actor);
      }

   }

   /**
    * Adds the NPC by id. A shown, placed and non-special NPC is also registered, counted in
    * activeNpcCount, and removed from WorldMap.blockedPairs, which must then be non-null.
    */
   public final void registerStructure(Npc npc) {
      GameContext.getInstance().npcs.put(new Integer(npc.id), npc);
      if (!npc.hidden) {
         if (npc.placed) {
            if (!npc.special) {
               npc.register();
               WorldMap.getInstance().activeNpcCount++;
               clearStructureSlot(npc);
            }
         }
      }

   }

   /**
    * Creates the pet table on first use and stores the pet by id.
    */
   public static void registerMonster(Pet pet) {
      if (GameContext.getInstance().pets == null) {
         GameContext.getInstance().pets = new Hashtable();
      }

      GameContext.getInstance().pets.put(new Integer(pet.id), pet);
   }

   /**
    * Creates the NPC-actor table on first use.
    */
   public static void registerTrap(NpcActor npcActor) {
      if (GameContext.getInstance().npcActors == null) {
         GameContext.getInstance().npcActors = new Hashtable();
      }

      GameContext.getInstance().npcActors.put(new Integer(npcActor.id), npcActor);
   }

   /**
    * Creates the world-object table on first use; update ticks its entries every frame.
    */
   public static void registerItem(WorldObject worldObject) {
      if (GameContext.getInstance().worldObjects == null) {
         GameContext.getInstance().worldObjects = new Hashtable();
      }

      GameContext.getInstance().worldObjects.put(new Integer(worldObject.id), worldObject);
   }

   /**
    * The first trap creates the table and a restriction grid the size of the map, and each trap
    * marks its cell with 2. The grid is rebuilt only when the table is null, as after
    * removeTowerAt empties it.
    */
   public static void registerTower(Trap trap) {
      if (GameContext.getInstance().traps == null) {
         GameContext.getInstance().traps = new Hashtable();
         WorldMap.getInstance().restrictedTiles = new byte[WorldMap.getInstance().tileRowsCount][WorldMap.getInstance().tileColsCount];
         GameContext.getInstance();
      }

      GameContext.getInstance().traps.put(new Integer(trap.id), trap);
      WorldMap.getInstance().restrictedTiles[trap.row][trap.col] = 2;
   }

   /**
    * The first bag creates the bag table and a per-cell lock counter grid. An entry with the same
    * kind and id is removed first, taking back its lock count.
    */
   public static void registerPickup(BagActor bag) {
      if (GameContext.getInstance().bags == null) {
         WorldMap.getInstance().lockedTiles = new byte[WorldMap.getInstance().tileRowsCount][WorldMap.getInstance().tileColsCount];
         GameContext.getInstance().bags = new Hashtable();
      }

      if (GameContext.getInstance().bags != null && !GameContext.getInstance().bags.isEmpty()) {
         Enumeration elements = GameContext.getInstance().bags.elements();

         while(true) {
            if (!elements.hasMoreElements()) {
               break;
            }

            BagActor existing;
            if (bag.kind == (existing = (BagActor)elements.nextElement()).kind && bag.id == existing.id) {
               if (bag.blocking) {
                  WorldMap.getInstance().lockedTiles[bag.row][bag.col]--;
               }

               GameContext.getInstance().bags.remove(new Integer(existing.id));
               break;
            }
         }
      }

      // A blocking bag adds to its cell's lock count when it has no monster, or its monster is no
      // longer present. Two such bags on one cell leave the count at 2.
      if ((bag.monsterId == 0 || GameContext.getInstance().monsters != null && !GameContext.getInstance().monsters.containsKey(new Integer(bag.monsterId))) && bag.blocking) {
         WorldMap.getInstance().lockedTiles[bag.row][bag.col]++;
      }

      GameContext.getInstance().bags.put(new Integer(bag.id), bag);
   }

   /**
    * The monster table must already exist; a null monster is ignored.
    */
   public static void registerEffect(Monster monster) {
      if (monster != null) {
         GameContext.getInstance().monsters.put(new Integer(monster.id), monster);
      }
   }

   /**
    * Finds the bag with this row, kind and id, resets the cursor if it is the bag target, takes
    * back its cell lock, and marks it state 3 before releasing it. Without a match nothing
    * changes.
    */
   public static void removePickupAt(int id, int row, byte kind) {
      if (GameContext.getInstance().bags != null) {
         if (GameContext.getInstance().bags != null && !GameContext.getInstance().bags.isEmpty()) {
            Enumeration elements = GameContext.getInstance().bags.elements();

            BagActor bag;
            while(true) {
               do {
                  do {
                     if (!elements.hasMoreElements()) {
                        return;
                     }
                  } while((bag = (BagActor)elements.nextElement()).row != row);
               } while(kind != bag.kind);

               if (id == bag.id) {
                  break;
               }
            }

            if (GameContext.getInstance().targetType == 4 && GameContext.getInstance().targetId == id) {
               Cursor.current.reset();
            }

            if (bag.blocking) {
               WorldMap.getInstance().lockedTiles[bag.row][bag.col]--;
            }

            bag.state = 3;
            bag.release();
         }

      }
   }

   /**
    * Closes character screen layer 3 when the actor is the focused one under menu -72 or -6. Then
    * it removes it by id, resets the cursor if it was the player target, disposes it and drops it
    * from the -38 list.
    */
   public static void unregisterUnit(Actor actor) {
      if (actor != null) {
         if (GameContext.getInstance().focusedActor != null && GameContext.getInstance().focusedActor == actor && GameMain.getInstance().openMenu != null) {
            switch(CharacterScreen.getInstance().menuType) {
            case -72:
            case -6:
               ChatPanel.getInstance().closeLayer(3);
            }
         }

         GameContext.getInstance().actors.remove(new Integer(actor.id));
         if (GameContext.getInstance().targetType == 2 && GameContext.getInstance().targetId == actor.id) {
            Cursor.current.reset();
         }

         actor.dispose();
         if (GameMain.getInstance().openMenu != null && CharacterScreen.getInstance().getMode() == -38) {
            CharacterScreen.getInstance().removeEntry(actor);
         }

      }
   }

   /**
    * Disposes the monster, resets the cursor if it was the monster target, and removes it by id.
    */
   public static void unregisterEffect(Monster monster) {
      if (monster != null) {
         monster.dispose();
         if (GameContext.getInstance().targetType == 3 && GameContext.getInstance().targetId == monster.id) {
            Cursor.current.reset();
         }

         GameContext.getInstance().monsters.remove(new Integer(monster.id));
      }
   }

   /**
    * Resets the cursor if the NPC was targeted, lowers activeNpcCount for a counted NPC (never
    * below 0), and drops it from the special set, which becomes null once empty.
    */
   public static void unregisterStructure(Npc npc) {
      if (npc != null) {
         if (GameContext.getInstance().targetType == 1 && GameContext.getInstance().targetId == npc.id) {
            Cursor.current.reset();
         }

         if (!npc.hidden && npc.placed && !npc.special && WorldMap.getInstance().activeNpcCount > 0) {
            WorldMap.getInstance().activeNpcCount--;
         }
         if (npc.special && GameContext.getInstance().specialNpcs != null) {
            if (GameContext.getInstance().specialNpcs.containsKey(new Integer(npc.id))) {
               GameContext.getInstance().specialNpcs.remove(new Integer(npc.id));
               if (GameContext.getInstance().specialNpcs.isEmpty()) {
                  GameContext.getInstance().specialNpcs = null;
               }
            }
         }

         GameContext.getInstance().npcs.remove(new Integer(npc.id));
         if (WorldMap.getInstance().blockedPairs != null) {
            if (!npc.special) {
               if (WorldMap.getInstance().blockedPairs.length == 1) {
                  WorldMap.getInstance().blockedPairs = null;
               } else {
                  int found = -1;

                  // The NPC's blocked cell is removed by copying the pairs before and after it
                  // into an array one shorter. With four pairs and a match at 1, pair 0 and pairs
                  // 2 to 3 become the new three.
                  for(int i = 0; i < WorldMap.getInstance().blockedPairs.length; ++i) {
                     if (WorldMap.getInstance().blockedPairs[i][0] == npc.row && WorldMap.getInstance().blockedPairs[i][1] == npc.col) {
                        found = i;
                        break;
                     }
                  }

                  if (found != -1) {
                     byte[][] cells = WorldMap.getInstance().blockedPairs;
                     WorldMap.getInstance().blockedPairs = new byte[cells.length - 1][2];
                     if (found != 0) {
                        System.arraycopy(cells, 0, WorldMap.getInstance().blockedPairs, 0, found);
                     }

                     if (found != cells.length - 1) {
                        System.arraycopy(cells, found + 1, WorldMap.getInstance().blockedPairs, found, cells.length - found - 1);
                     }
                  }
               }

            }
         }
      }
   }

   /**
    * Finds the trap by row and id. If it is the trap target, the cursor resets and, under
    * character screen mode 1, the screen closes. Its cell restriction is cleared, it is
    * deactivated, and it is removed; an empty table becomes null.
    */
   public static void removeTowerAt(int id, byte row) {
      if (GameContext.getInstance().traps != null) {
         if (GameContext.getInstance().traps != null && !GameContext.getInstance().traps.isEmpty()) {
            Enumeration elements = GameContext.getInstance().traps.elements();

            while(elements.hasMoreElements()) {
               Trap trap = (Trap)elements.nextElement();
               if (trap.row == row && id == trap.id) {
                  if (GameContext.getInstance().targetType == 5 && GameContext.getInstance().targetId == id) {
                     if (CharacterScreen.getInstance().getMode() == 1) {
                        ChatPanel.getInstance().closeLayer((int)CharacterScreen.getInstance().entryId);
                     }

                     Cursor.current.reset();
                  }

                  WorldMap.getInstance().restrictedTiles[trap.row][trap.col] = 0;
                  Trap removed;
                  (removed = trap).setActive(false);
                  removed.effect = null;
                  removed.target = null;
                  removed.triggered = false;
                  GameContext.getInstance().traps.remove(new Integer(trap.id));
                  break;
               }
            }
         }

         if (GameContext.getInstance().traps.isEmpty()) {
            GameContext.getInstance().traps = null;
         }

      }
   }

   /**
    * Resets the cursor if this NPC was targeted, then removes its cell from blockedPairs.
    * blockedPairs must be non-null here, since its length is read first.
    */
   public static void clearStructureSlot(Npc npc) {
      if (GameContext.getInstance().targetType == 1 && GameContext.getInstance().targetId == npc.id) {
         Cursor.current.reset();
      }

      if (WorldMap.getInstance().blockedPairs.length == 1) {
         WorldMap.getInstance().blockedPairs = null;
      } else {
         int found = -1;

         for(int i = 0; i < WorldMap.getInstance().blockedPairs.length; ++i) {
            if (WorldMap.getInstance().blockedPairs[i][0] == npc.row && WorldMap.getInstance().blockedPairs[i][1] == npc.col) {
               found = i;
               break;
            }
         }

         if (found != -1) {
            byte[][] cells = WorldMap.getInstance().blockedPairs;
            WorldMap.getInstance().blockedPairs = new byte[cells.length - 1][2];
            if (found != 0) {
               System.arraycopy(cells, 0, WorldMap.getInstance().blockedPairs, 0, found);
            }

            if (found != cells.length - 1) {
               System.arraycopy(cells, found + 1, WorldMap.getInstance().blockedPairs, found, cells.length - found - 1);
            }
         }

      }
   }

   /**
    * Hashtable.contains tests the values, so the pet is removed only if this same object is
    * stored; an empty table becomes null.
    */
   public static void unregisterMonster(Pet pet) {
      if (GameContext.getInstance().pets != null && GameContext.getInstance().pets.contains(pet)) {
         GameContext.getInstance().pets.remove(new Integer(pet.id));
      }

      if (GameContext.getInstance().pets != null && GameContext.getInstance().pets.size() == 0) {
         GameContext.getInstance().pets = null;
      }

   }

   /**
    * Adds to the on-screen messages, restarts their 10-second display, and passes the channel to
    * the character screen when its chat mode 42 is open.
    */
   public static void showMessage(String text, int type, byte channel, String sender, int senderId) {
      MessageBox.getInstance().addMessage(text, type, channel, sender);
      GameScreen.getInstance().startIdleTimer();
      if (GameMain.getInstance().openMenu != null && CharacterScreen.getInstance().getMode() == 42) {
         CharacterScreen.getInstance().onMessage(channel);
      }

   }

   /**
    * State 0 draws the world; state 1 draws the world and then the map overlay over it; any other
    * state draws nothing.
    */
   public final void paint(Graphics graphics) {
      switch(this.state) {
      case 0:
         this.paintScene2(graphics);
         break;
      case 1:
         {
            this.paintScene2(graphics);
            Graphics canvas = graphics;
            GameScreen self = this;
            // The overlay needs both the current layer's map image and the flag sprite; until
            // loadMap supplies them only the world shows.
            if ((this.layerMode == 1 && WorldMap.getInstance().areaMap != null || self.layerMode == 2 && WorldMap.getInstance().worldMap != null) && self.cursorSprite != null) {
               if (self.layerMode == 1) {
                  WorldMap.getInstance().areaMap.draw(canvas, 0, 0, -GameContext.getInstance().offsetX, -GameContext.getInstance().offsetY);
               } else if (self.layerMode == 2) {
                  WorldMap.getInstance().worldMap.draw(canvas, 0, 0, -GameContext.getInstance().offsetX, -GameContext.getInstance().offsetY);
               }

               if (self.nodePoints != null && (self.layerMode == 1 || self.layerMode == 2)) {
                  int anchorX = self.anchor[0] - GameContext.getInstance().offsetX;
                  int anchorY = self.anchor[1] - GameContext.getInstance().offsetY;
                  // The flag is drawn at the cursor position less the scroll offset, unless its
                  // frame is -1.
                  if (self.cursorSprite != null && self.cursorSprite.getFrame() != -1) {
                     self.cursorSprite.draw(canvas, anchorX, anchorY);
                  }

                  if (self.currentNode != -1 && assets != null) {
                     assets.paint();
                  }

                  if (self.homeNode >= 0) {
                     int homeX = self.nodePoints[self.homeNode][0] - GameContext.getInstance().offsetX;
                     int homeY = self.nodePoints[self.homeNode][1] - GameContext.getInstance().offsetY;
                     // The home marker uses the shared cursor's frame and is skipped while that
                     // frame is negative.
                     if (GameContext.getInstance().markerSheet != null && Cursor.current.frame >= 0) {
                        GameContext.getInstance().markerSheet.drawFrame(canvas, Cursor.current.frame, 0, homeX, homeY);
                     }
                  }
               }

               GameMain.getInstance().drawOverlay(self.colorBuffer[1], self.colorBuffer[2], self.isLocked);
            }

            if (this.state == 1) {
               if (this.layerMode != 2 && this.layerMode != 1) {
                  break;
               }

               // After the overlay, each slotLayouts row draws its icon panel, if four icons are
               // loaded for four rows.
               for(int i = 0; i < GameUiConfig.slotLayouts.length; ++i) {
                  // Panels are only drawn when the map has exactly one panel per entry in
                  // slotLayouts, so indexes always line up.
                  if (WorldMap.getInstance().nodeIcons != null && WorldMap.getInstance().nodeIcons.length == GameUiConfig.slotLayouts.length && WorldMap.getInstance().nodeIcons[i] != null) {
                     Draw.drawPanel(WorldMap.getInstance().nodeIcons[i], GameUiConfig.slotLayouts[i][0], GameUiConfig.slotLayouts[i][1], GameUiConfig.slotLayouts[i][2], GameUiConfig.slotLayouts[i][3], (short)3);
                  }
               }
            }
            break;
         }
      default:
         break;
      }

   }

    // 角色界面的触屏输入、经验/金钱飘字、修饰横幅、聊天消息、数据包分发、技能/物品槽位与状态图标管理。

    public int frameTicks;
    /**
     * Declared and not read in this class.
     */
    private short parent = 0;
    public int coinCount;
    public boolean enableSound;
    private boolean active = false;

    // --------------------- 图片资源管理 ---------------------

    // 获得指定 ID 的图片，找不到时返回默认图片
    public static Image findImage(int imageId) {
        Image image = null;
        if (GameContext.getInstance().imageTable != null
                && GameContext.getInstance().imageTable.containsKey(new Integer(imageId))) {
            image = (Image) GameContext.getInstance().imageTable.get(new Integer(imageId));
        }
        if (image == null) {
            image = GameContext.getInstance().defaultImage;
        }
        return image;
    }

    // --------------------- 输入事件处理 ---------------------

    // 处理触屏输入
    private void handleInput() {
        switch (state) {
            case 0:
                // The right target button reacts only when mapId is positive or the hero is busy;
                // otherwise the test falls through to the left button, which has the same
                // condition and opens the shop.
                if ((GameContext.getInstance().mapId <= 0 && !GameConfig.player.busy)
                        || !GameMain.getInstance().isPointerIn(barX2 - 16, barY - 16, 32, 32)) {
                    if ((GameContext.getInstance().mapId <= 0 && !GameConfig.player.busy)
                            || !GameMain.getInstance().isPointerIn(altX - 16, altY - 16, 32, 32)) {
                        // The bottom-left button opens the quest list, and the cycle button (bagX)
                        // requests a step to the previous target.
                        if (GameMain.getInstance().isPointerIn(goldAmount - 16, bottomY - 16, 32, 32)) {
                            GameMain.getInstance().pointerState = 1;
                            GameMain.getInstance().pointerState = 0;
                            GameConfig.player.openQuestList();
                            return;  // 提前返回，避免继续处理
                        }
                        if (GameMain.getInstance().isPointerIn(bagX - 16, iconBottomY - 16, 32, 32)) {
                        	selectPrevious = true;
                            return;
                        }
                        // 聊天记录按钮
                        if (GameMain.getInstance().isPointerIn(iconRightEdge - 16, iconBottomY - 16, 32, 32)) {
                            ChatPanel.getInstance().setChannel((byte) 3);
                            CharacterScreen.getInstance().runCommand((byte) 42, "聊天记录");
                            CharacterScreen.getInstance().closing3 = true;
                            CharacterScreen.getInstance().updateItemCount();
                            return;
                        }
                        // 扩展按钮（切换展开状态）
                        if (GameMain.getInstance().isPointerIn(labelX - 16, bottomY - 16, 32, 32)) {
                            expanded = !expanded;
                            return;
                        }
                        // 技能栏展开/折叠开关
                        if (expanded == false && GameMain.getInstance().isPointerIn(barX - 11 + 176, GameConfig2.screenHeight - GameConfig2.skillBarBottom - 27, 26, 27)) {
                        	toggleTab();
                        	return;
                        }
                        // 技能栏区域点击
                        if (expanded == false && GameMain.getInstance().isPointerIn(barX - 10, GameConfig2.screenHeight - GameConfig2.skillBarBottom - 23, 8*cellSize+22, GameConfig2.skillBarHeight)) {
                            // 解析点击的技能槽位（每个格子宽22像素，开关按钮右侧的格子需减去开关宽度）
                        	int tempX = GameMain.getInstance().x;
                        	// Slot number from the tap. Past the 26-pixel page toggle the toggle's
                        	// width is taken off first. With barX 32, a tap at 80 gives (80 - 32 +
                        	// 11) / 22 = 2, and a tap at 230 gives (204 - 21) / 22 = 8.
                        	if(GameMain.getInstance().x > barX - 11 + 176 + 26)
                        		tempX -= 26;
                        	byte slotIndex = (byte) ((tempX - barX + 11) / 22);
                            // 激活对应技能
                            handleMoveKey((int) GameMain.getInstance().skillBarSlots[slotIndex]);
                            runCommandSlot(GameMain.getInstance().skillBarSlots[slotIndex]);
                            return;
                        }
                        // 地图区域点击
                        if (GameMain.getInstance().y <= GameConfig2.mapAreaBottom) {
                            byte menuIndex;
                            // A hovered slot consumes the tap. If requestDialog refuses, control breaks
                            // out instead of falling through to movement.
                            if ((menuIndex = pickHoveredSlot()) != -1) {
                                if (requestDialog((byte) 3, (byte) 1)) {
                                    DialogManager.instance.useSlot(menuIndex);
                                    return;
                                }
                                break;
                            }

                            GameScreen gt = this;
                            byte[] mouseArea;
                            // 取得点击的地图格子
                            if ((GameConfig.player.standing || GameConfig.player.actionState == 1)
                                    && !GameConfig.player.busy
                                    && (mouseArea = GameMain.getInstance().getTouchedTile(true)) != null) {
                                boolean hasTeleported = false;
                                // A tile in view is tried with findPath first. If the path returns
                                // a substitute target, the tap is redirected there and
                                // pathRedirected is set so the redirect shows.
                                if (gt.hitTestArea(mouseArea[0], mouseArea[1], false)) {
                                    hasTeleported = GameConfig.player.findPath(mouseArea[0], mouseArea[1], true, false, (byte) 0);
                                    // 路径给出了替代目标时改为走向该目标
                                    if (GameConfig.player.pathTarget != null && hasTeleported) {
                                        mouseArea = GameConfig.player.pathTarget;
                                        hasTeleported = false;
                                        GameConfig2.pathRedirected = true;
                                    }
                                }
                                // 点击移动
                                if (!hasTeleported && GameConfig.player.movable) {
                                    if (mouseArea != null) {
                                        if (isAt(mouseArea[0], mouseArea[1])) {
                                            if (Settings.tapCancelsAuto) {
                                                // 取消自动战斗
                                                if (GameConfig.player.autoFight) {
                                                    GameConfig.player.autoFight = false;
                                                    GameConfig.player.autoTarget = -1;
                                                }
                                            }
                                            // 移动状态
                                            gt.clickedArea = 0;
                                            gt.hoverCol = mouseArea[0];
                                            gt.hoverRow = mouseArea[1];
                                            ++moveTick;
                                            // 根据点击点相对角色的方向选择光标帧
                                            GameScreen sm = this;
                                            int x = GameMain.getInstance().x;
                                            int y = GameMain.getInstance().y;
                                            int pnx = GameConfig.player.pixelX - GameContext.getInstance().cameraX;
                                            // The hero's screen point, one pixel above his pixelY
                                            // after the camera. A tap straight above or below gets
                                            // a slope of 999999, which counts as vertical.
                                            int pny = GameConfig.player.pixelY - GameContext.getInstance().cameraY - 16 + 15;
                                            if (x == pnx)
                                                sm.fadeAmount = 999999.0f;
                                            else
                                                sm.fadeAmount = ((float) y - pny) / ((float) x - pnx);

                                            // Steep taps pick frames 2/3 (below) or 0/1 (above);
                                            // shallow taps 4/5 (left) or 6/7 (right). The parity
                                            // of moveTick alternates the pair, so repeated taps
                                            // switch frames.
                                            if (sm.fadeAmount < -1.0f || sm.fadeAmount > 1.0f)
                                            {
                                                if (y > pny)
                                                {
                                                    sm.cursorTile = moveTick % 2 == 0 ? 3 : 2;
                                                } else if (y <= pny)
                                                {
                                                    sm.cursorTile = moveTick % 2 == 0 ? 1 : 0;
                                                }
                                            } else
                                            {
                                                if (x < pnx)
                                                    sm.cursorTile = moveTick % 2 == 0 ? 5 : 4;
                                                else if (x >= pnx)
                                                    sm.cursorTile = moveTick % 2 == 0 ? 7 : 6;
                                            }

                                            if (GameConfig2.pathRedirected)
                                            {
                                                GameConfig2.showRedirect = true;
                                            }
                                        }
                                        // The substitute target is cleared after every walking
                                        // tap, and the redirect flag right after.
                                        GameConfig.player.pathTarget = null;
                                    }
                                    GameConfig2.pathRedirected = false;
                                }
                            }
                            return;
                        }
                        break;
                    } else {
                        GameConfig.player.openShop();
                        return;
                    }
                } else {
                    if (instance.colorBuffer[2] == 2) {
                        GameConfig.player.openQuestList();
                        return;
                    }
                    break;  // 否则跳出
                }
            case 1:
                // On the overlay the soft keys act through handleKey like the keys.
                if (GameMain.getInstance().isLeftSoftKey()) {
                    handleKey(65536);
                    return;
                } else if (GameMain.getInstance().isRightSoftKey()) {
                    handleKey(131072);
                    return;
                }
                // 点击底部槽位条
                if (GameMain.getInstance().isPointerIn(leftX, GameConfig2.screenHeight - barHeight + bottomPad, 9 * cellSize, 22)) {
                    // Slot under the tap on the overlay's bar. With leftX 21 and cellSize 22, a
                    // tap at 70 gives slot 2. The tap confirms only when that entry is system id
                    // 8, the area-map command.
                    byte slotIndex = (byte) ((GameMain.getInstance().x - leftX)
                            / cellSize);
                    if (GameContext.getInstance().slots[GameMain.getInstance().skillBarSlots[slotIndex] + 13
                            * rowOffset][4] == 1
                            && GameContext.getInstance().slots[GameMain.getInstance().skillBarSlots[slotIndex] + 13
                                    * rowOffset][0] == 8) {
                        handleKey(65536);
                        return;
                    }
                    break;
                }
                if (nodePoints != null
                        && GameMain.getInstance().isPointerIn(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight)) {
                    // 计算点击对应的地图坐标（相对于地图滚动偏移）
                    anchor[0] = (short) (GameMain.getInstance().x + GameContext.getInstance()
                            .mapScrollX);
                    // The tap is turned into map coordinates by adding the scroll. The nearest
                    // node within 10 pixels is chosen; a tap on the node already selected confirms
                    // it.
                    anchor[1] = (short) (GameMain.getInstance().y + GameContext.getInstance().mapScrollY);
                    // 查找最近的节点（容差10）
                    byte mapX = (byte) WorldMap.findNearest(nodePoints, anchor, (byte) 10);
                    short cursorX = 0;
                    short cursorY = 0;
                    if (layerMode == 1)
                    {
                        cursorX = WorldMap.getInstance().selectedX;
                    	cursorY = WorldMap.getInstance().selectedY;
                    }
                    else if (layerMode == 2)
                    {
                        cursorX = WorldMap.getInstance().hoverX;
                    	cursorY = WorldMap.getInstance().hoverY;
                    }
                    WorldMap.getInstance().clampView(anchor[0], anchor[1], cursorX, cursorY);

                    if (mapX != -1) {
                        if (mapX != currentNode) {
                            // 首次指向不同节点：显示提示框
                            currentNode = mapX;
                            cellX = nodeIds[currentNode];
                            
                            int szx = (int) (nodePoints[currentNode][0] - GameContext.getInstance().mapScrollX);
                            int szy = (int) (nodePoints[currentNode][1] - GameContext.getInstance().mapScrollY);
                            
                            if (assets == null) {
                            	assets = new Tooltip();
                            	assets.setVisible(true);
                            }

                    		assets.show(new String[]{labels[currentNode]}, (short)szx, (short)szy);
                        } else {
                            // 再次点击已聚焦的节点
                            handleKey(65536);
                        }
                        setColor(0, 4, 2);
                    } else {
                        // 未命中任何节点：隐藏提示框
                    	assets = null;
                        currentNode = -1;
                        cellX = -1;
                        setColor(0, 100, 2);
                    }
                }
                // Each overlay button that contains the pointer sends its key code from column 4
                // of slotLayouts.
                if (layerMode == 2 || layerMode == 1) {
                    // 检查触屏按键区域
                    for (int i = 0; i < GameUiConfig.slotLayouts.length; i++) {
                        if (GameMain.getInstance().isPointerIn(GameUiConfig.slotLayouts[i][0],
                                GameUiConfig.slotLayouts[i][1], GameUiConfig.slotLayouts[i][2],
                                GameUiConfig.slotLayouts[i][3])) {
                            handleKey(GameUiConfig.slotLayouts[i][4]);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    // --------------------- 飘字显示 ---------------------

    // 添加飘字（经验/金钱）
    public final void addReward(int value, int kind) {
        if (cellPoints == null) {
            cellPoints = new int[1][3];
            cellPoints[0][2] = 1;      // 第3项为上浮偏移
        } else {
            int[][] oldArray = cellPoints;
            cellPoints = new int[oldArray.length + 1][3];
            System.arraycopy(oldArray, 0, cellPoints, 0, oldArray.length);
        }
        cellPoints[cellPoints.length - 1][0] = value;
        cellPoints[cellPoints.length - 1][1] = kind;
    }

    // 绘制飘字
    private void drawRewards(Graphics g) {
        // 默认画在角色右侧；角色位于地图右侧四分之一时改为右对齐画在左侧
        int x = GameConfig.player.pixelX - GameContext.getInstance().cameraX + 30;
        int y = GameConfig.player.pixelY - GameContext.getInstance().cameraY;
        // 20 and 24 are the Graphics anchors TOP|LEFT and TOP|RIGHT.
        int textAnchor = 20;                                      // 文字锚点
        // Beyond three quarters of the map width the text moves left of the hero and is
        // right-aligned, so it stays on screen.
        if (GameConfig.player.tileX > WorldMap.getInstance().tileColsCount * 3 / 4) {
            x = GameConfig.player.pixelX - GameContext.getInstance().cameraX - 10;
            textAnchor = 24;
        }

        for (int i = 0; i < cellPoints.length; i++) {
            // 上浮偏移大于0才绘制
            if (cellPoints[i][2] > 0) {
                if (cellPoints[i][1] == 0) {
                    // 经验
                	TextRenderer.drawText(g, new StringBuffer("经验").append(cellPoints[i][0]).toString(), x, y - cellPoints[i][2],
                            16773120, 15257595, textAnchor);
                } else {
                    // 金钱
                	TextRenderer.drawText(g, new StringBuffer("金钱").append(cellPoints[i][0]).toString(), x, y - cellPoints[i][2],
                            16747008, 15592917, textAnchor);
                }
            }
        }
    }

    // --------------------- 修饰横幅 ---------------------

    // 添加修饰横幅（仅在当前没有横幅时添加）
    public final void addLabel(String text) {
        // Only one label at a time: a call while another is alive is ignored.
        if (floatingLabels.isEmpty()) {
            floatingLabels.addElement(new FloatingEffect((byte) 5, (byte) 13, //
                    text, 0, labelYOffset));
            debugOverlay = true;
        }
    }

    // 绘制修饰横幅（角色上方）
    private void drawLabels(Graphics g) {
        // Only facing 4 gives left alignment, 20 pixels left of the hero with anchor 24; every
        // other facing uses x + 20 with anchor 20. Each label is drawn from 12 pixels below the
        // hero's pixelY.
        int x = 0;
        int y = 0;                                                         // 文字锚点
        int startY = GameConfig.player.pixelY - GameContext.getInstance().cameraY + 12;
        // 根据角色朝向决定对齐方式
        byte kind = GameConfig.player.direction;
        GameScreen self = this;
        
        byte align = this.alignCenter;

        if (kind == 3) {
            align = self.alignCenter;
        } else if (kind == 4) {
            align = self.alignLeft;
        }
        byte resolved = align;

        if (align == this.alignCenter) {
            x = GameConfig.player.pixelX - GameContext.getInstance().cameraX + 20;
            y = 20;
        } else if (resolved == alignLeft) {
            x = GameConfig.player.pixelX - GameContext.getInstance().cameraX - 20;
            y = 24;
        }
        // 依次绘制所有横幅
        for (int i = 0; i < floatingLabels.size(); i++) {
            ((FloatingEffect) floatingLabels.elementAt(i)).paint(g, //
                    x, startY, y);
        }
    }

    // 移除已结束的修饰横幅
    private void removeExpiredLabels() {
        // Removes the labels whose update reports false; a removal clears debugOverlay so drawing
        // stops.
        if (floatingLabels != null) {
            int i = 0;
            while (i < floatingLabels.size()) {
                if (((FloatingEffect) floatingLabels.elementAt(i)).update()) {
                    i++;
                    continue;
                }
                floatingLabels.removeElementAt(i);
                debugOverlay = false;
            }
        }
    }

    // --------------------- 聊天信息处理 ---------------------

    // 添加一条聊天消息：按类型着色，折行后加入聊天面板，并写入聊天历史
    public final void addChatMessage(String message, byte kind) {
        // Kinds 1 to 4 choose a colour; any other kind is black.
        int color = 0;
        switch (kind) {
            case 1:
                color = 16711680;
                break;
            case 2:
                color = 5642007;
                break;
            case 3:
                color = 91905;
                break;
            case 4:
                color = 255;
                break;
            default:
                break;
        }
        String[] lines = TextRenderer.wrapText(message, GameConfig2.screenWidth);
        if (listeners == null) {
            listeners = new Vector(1, 1);
        }
        for (byte i = 0; i < lines.length; i++) {
            ChatLine line;
            (line = new ChatLine()).color = color;
            line.text = lines[i];
            listeners.addElement(line);
        }
        // 聊天面板最多保留 10 行，移除最早的行
        byte overflow = (byte) (listeners.size() - 10);
        for (byte i = 0; i < overflow; i++) {
            listeners.removeElementAt(0);
        }
        if (GameContext.getInstance().chatHistory == null) {
            GameContext.getInstance().chatHistory = new Vector(1, 1);
        }
        ChatLine entry;
        (entry = new ChatLine()).color = color;
        entry.text = message;
        GameContext.getInstance().chatHistory.addElement(entry);
        // The history loses only one entry per message, so it stays within maxChatHistory only
        // when it held no more than the limit before.
        if (GameContext.getInstance().chatHistory.size() > GameConfig2.maxChatHistory) {
            GameContext.getInstance().chatHistory.removeElementAt(0);
        }
        // With the input form open it is hidden; under chat mode 42 the character screen reopens
        // its panel 20 to show the new line.
        if (GameMain.getInstance().inputForm != null) {
            GameMain.getInstance().setInputVisible(false);
            if (CharacterScreen.getInstance().getMode() == 42) {
                CharacterScreen.getInstance().closing3 = false;
                CharacterScreen.getInstance().updateItemCount();
                CharacterScreen.getInstance().openPanel((byte) 20);
            }
        }
    }

    // --------------------- 数据包分发 ---------------------

    // 处理收到的数据包并切换到相应界面
    public final void onPacket(NodeData packet) {
        // Pushes the page packet and opens the matching character screen page. Packets are held
        // off for the duration and re-enabled at the end, also after an exception.
        try {
            GameContext.getInstance().packetsEnabled = false;
            // Every packet except codes 200000 and 700000 resets the frame counter.
            if (packet.code != 200000 && packet.code != 700000) {
                frameTicks = 0;
            }
            if (GameContext.getInstance().packetStack == null) {
                GameContext.getInstance().packetStack = new Vector(1, 1);
            } else {
                // 栈顶为这些类型时先移除，只保留最新的一个
                if ((byte) ((NodeData) GameContext.getInstance().packetStack //
                        .elementAt(GameContext.getInstance().packetStack.size() - 1)).type == 12
                        || (byte) ((NodeData) GameContext.getInstance().packetStack
                                .elementAt(GameContext.getInstance().packetStack.size() - 1)).type == 13
                        || (byte) ((NodeData) GameContext.getInstance().packetStack
                                .elementAt(GameContext.getInstance().packetStack.size() - 1)).type == 16
                        || (byte) ((NodeData) GameContext.getInstance().packetStack
                                .elementAt(GameContext.getInstance().packetStack.size() - 1)).type == 17
                        || (byte) ((NodeData) GameContext.getInstance().packetStack
                                .elementAt(GameContext.getInstance().packetStack.size() - 1)).type == 15
                        || (byte) ((NodeData) GameContext.getInstance().packetStack
                                .elementAt(GameContext.getInstance().packetStack.size() - 1)).type == -12
                        || (byte) ((NodeData) GameContext.getInstance().packetStack
                                .elementAt(GameContext.getInstance().packetStack.size() - 1)).type == 14
                        || (byte) ((NodeData) GameContext.getInstance().packetStack
                                .elementAt(GameContext.getInstance().packetStack.size() - 1)).type == 22) {
                    GameContext.getInstance().packetStack
                            .removeElementAt(GameContext.getInstance().packetStack.size() - 1);
                }
            }
            GameContext.getInstance().packetStack.addElement(packet);

            CharacterScreen.getInstance().resetState2();
            // 根据包类型分发
            switch (packet.type) {
                case -12:
                    CharacterScreen.getInstance().runCommand((byte) -113, CharacterScreen
                            .getInstance().title);
                    CharacterScreen.getInstance().applyFilter((byte) -113);
                    break;
                case 0:
                    break;
                case 10:
                    CharacterScreen.getInstance().refreshStage();
                    break;
                case 11:
                case 14:
                case 22:
                    // Types 11, 14 and 22 either return to the mail page with a fresh request
                    // (while closing2 is set) or open page 1 with the menu title.
                    if (CharacterScreen.getInstance().closing2) {
                    	CharacterScreen.getInstance().refreshStage();
                        MessageManager sender = MessageManager.getInstance();
                        sender.request((short) 0, (short) 0, //
                                0);
                    	CharacterScreen.getInstance().runCommand((byte) 31, "邮寄钱物");
                    } else {
                    	CharacterScreen.getInstance().runCommand((byte) 1, GameContext.getInstance().menuTitle);
                    	CharacterScreen.getInstance().refreshStage();
                    }
                    
                	CharacterScreen.getInstance().resetState2();
                    break;
                case 12:
                	CharacterScreen.getInstance().runCommand((byte) -46, CharacterScreen
                            .getInstance().title);
                	CharacterScreen.getInstance().reloadList();
                    break;
                case 13:
                    if (CharacterScreen.getInstance().closing2) {
                    	CharacterScreen.getInstance().runCommand((byte) 31, "邮寄钱物");
                    } else {
                        // Type 13 chooses page -43 for subtypes 10 and 21 to 25, and -39
                        // otherwise.
                        if (packet.subType == 10
                                || (packet.subType == 21
                                        || packet.subType == 22 || packet.subType == 23
                                        || packet.subType == 24 || packet.subType == 25)) {
                        	CharacterScreen.getInstance().runCommand((byte) -43, GameContext.getInstance().menuTitle);
                        } else {
                        	CharacterScreen.getInstance().runCommand((byte) -39, //
                                GameContext.getInstance().menuTitle);
                        }
                    }
                    break;
                case 15:
                	CharacterScreen.getInstance().runCommand((byte) -127, CharacterScreen
                            .getInstance().title);
                	CharacterScreen.getInstance().setupDisplay((short) 0);
                	CharacterScreen.getInstance().itemType = 0;
                    break;
                case 16:
                    CharacterScreen.getInstance().runCommand((byte) -47, CharacterScreen
                            .getInstance().title);
                    CharacterScreen.getInstance().selectEntry();
                    break;
                case 17:
                	CharacterScreen.getInstance().runCommand((byte) -44, GameContext.getInstance().menuTitle);
                	GameContext.getInstance().screenMode = 3; // the entry table (drawEntryTable) draws the page's soft keys in this mode
                    break;
                case 23:
                	// Type 23 opens name input with the packet's title and its minimum and maximum
                	// lengths.
                	GameContext.getInstance().inputTitle = packet.caption;
                	GameContext.getInstance().minInputLength = packet.width;
                	GameContext.maxInputLength = packet.limit;
                    ChatInputForm.getInstance().openNameInput("");
                    break;
                default:
                    // Unknown types send an empty request.
                    MessageManager.getInstance().request((short) 0, (short) 0, //
                            0);
                    break;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        GameContext.getInstance().packetsEnabled = true;
    }

    // --------------------- 实体 ---------------------

    // 根据 ID 查找实体
    public static Npc findItemById(int itemId) {
        // Looks the NPC up while holding the table's monitor; null when the id is absent.
        Npc item;
        // 加锁访问全局实体表
        synchronized (GameContext.getInstance().npcTable) {
            item = (Npc) GameContext.getInstance().npcTable.get(new Integer(itemId));
        }
        return item;
    }

    /** Auto-fight: locks the monster standing nearest the hero and makes it the hero's target. */
    private void lockMonster() {
        Monster nearest = null;
        int nearestSteps = Integer.MAX_VALUE;
        for (Enumeration e = GameContext.getInstance().monsters.elements(); e.hasMoreElements();) {
            Monster monster = (Monster) e.nextElement();
            // Distance in steps is the tile Manhattan distance, so tiles 3 across and 2 down count
            // as 5. Only visible monsters with hit points qualify; the first at the smallest
            // distance wins.
            int steps = Math.abs(monster.tileX - GameConfig.player.tileX) + Math.abs(monster.tileY - GameConfig.player.tileY);
            if (monster.visible && monster.hp > 0 && steps < nearestSteps) {
                nearest = monster;
                nearestSteps = steps;
            }
        }
        if (nearest != null) {
            lockedMonsterId = nearest.id;
            GameConfig.player.setTarget(nearest);
        }
    }

    // 按概率随机标记一个有图像且未被标记的实体，并记下其 id
    private void pickRandomDrop() {
        Random rand = new Random();
        // dropChance is read as tens of percent: 3 gives a 30 percent chance.
        int chance = Math.abs(rand.nextInt()) % 100;  // 0-99
        if (chance < dropChance * 10) {
            // Picks which of the eligible NPCs to mark, counting from 0 below dropChance.
            byte target = (byte) (Math.abs(rand.nextInt()) % dropChance);
            byte current = 0;
            if (GameContext.getInstance().npcTable != null && !GameContext.getInstance().npcTable.isEmpty()) {
                Enumeration e = GameContext.getInstance().npcTable.elements();
                while (e.hasMoreElements()) {
                    Npc item = (Npc) e.nextElement();
                    if (item.sprite != null && item.marked == 0) {
                        // If fewer than target + 1 entities are eligible, nothing is marked and
                        // lockedMonsterId is unchanged.
                        if (current >= target) {
                        	item.marked = 1;
                       	 	lockedMonsterId = item.id;
                            break;
                        }
                        current++;
                    }
                }
            }
        }
    }

    // 判断当前地图与位置是否为给定值
    public final boolean isAt(int centerX, int centerY) {
        // True only when a map is loaded, its mapId equals the first value and frameTicks equals
        // the second.
        if (GameContext.getInstance().currentMap == null) {
            return false;
        }
        if (GameContext.getInstance().mapId != centerX) {
            return false;
        }
        if (frameTicks != centerY) {
            return false;
        }
        return true;
    }

    // --------------------- 界面状态 ---------------------

    // 检查当前界面是否为指定模式
    public static boolean isMenuOpen(int menuType) {
        // False while no character screen exists.
        if (CharacterScreen.instance == null) {
            return false;
        }
        if (CharacterScreen.getInstance().getMode() != menuType) {
            return false;
        }
        return true;
    }

    // 检查当前打开的菜单是否为指定类型
    public static boolean isQuestActive(int menuType) {
        if (ChatPanel.getInstance().getLayer(4) == null) { // the system menu's layer (openMenu is the panel's)
            return false;
        }
        if (MenuScreen2.getInstance().menuType != menuType) {
            return false;
        }
        return true;
    }

    // --------------------- 槽位 ---------------------

    // 将技能绑定到指定槽位（状态2）
    public final void equipSkill(int skillIndex, byte slot) {
        // Binds a skill from skillList to a row as kind 2, clearing its old row and the target row
        // first. Column 3 gets the list index and the skill records the row before the server is
        // told.
        LevelInfo levelInfo = (LevelInfo) GameContext.getInstance().skillList.elementAt(skillIndex);
        int sid = levelInfo.id;
        short imgKey = levelInfo.iconId;
        String desc = levelInfo.name;
        byte srcSlot = levelInfo.slot;
        if (srcSlot != -1) {
            clearSlot(srcSlot);
        }
        // 清空目标槽位
        clearSlot(slot);
        GameContext.getInstance().slots[slot][0] = sid;
        GameContext.getInstance().slots[slot][1] = 0;
        GameContext.getInstance().slots[slot][2] = 0;
        if (skillIndex != -1) {
            GameContext.getInstance().slots[slot][3] = skillIndex;
        }
        GameContext.getInstance().slotIconIds[slot] = imgKey;
        GameContext.getInstance().slotIcons[slot] = ImageLoader.load(new StringBuffer(String.valueOf(imgKey)).toString(), ChatPanel.iconFolder());
        GameContext.getInstance().slotNames[slot] = desc;
        GameContext.getInstance().slots[slot][4] = 2;
        levelInfo.slot = slot;
        MessageManager.syncSlot((byte) 2, levelInfo.id, slot);
    }

    // 将物品绑定到指定槽位（状态3）
    public final void assignSlot(Integer skillId, byte slot) {
        SaveData saveData;
        if ((saveData = (SaveData) GameContext.getInstance().itemTable
                .get(skillId)).slot == slot) {
            return;
        }
        int id = saveData.id;
        short imgKey = saveData.iconId;
        String desc = saveData.name;
        byte oldSlot = (byte) saveData.slot;
        if (oldSlot != -1) {
            clearSlot(oldSlot);
        }
        // 目标槽位为技能，或在这些界面中为物品时，先清空
        if (GameContext.getInstance().slots[slot][4] == 2
                || (GameContext.getInstance().slots[slot][4] == 3
                        && (isMenuOpen(36) //
                                || isMenuOpen(38) //
                                || isMenuOpen(39)))) {
            clearSlot(slot);
        }
        GameContext.getInstance().slots[slot][0] = id;
        GameContext.getInstance().slots[slot][1] = 0;
        GameContext.getInstance().slots[slot][2] = 0;
        GameContext.getInstance().slots[slot][3] = 0;
        if (imgKey != -1) {
            GameContext.getInstance().slotIconIds[slot] = imgKey;
            GameContext.getInstance().slotIcons[slot] = ImageLoader.load(new StringBuffer(String.valueOf(imgKey)).toString(), ChatPanel.iconFolder());
        }
        GameContext.getInstance().slotNames[slot] = desc;
        GameContext.getInstance().slots[slot][4] = 3;
        saveData.slot = slot;
        MessageManager.syncSlot((byte) 3, saveData.id, slot);
    }

    // 交换两个槽位的绑定
    public final void swapSlot(byte slotA, byte slotB) {
        swapSlotData(slotA, slotB);
        MessageManager.syncSlot((byte) 1, (int) slotB, slotA);
    }

    // Swaps everything the two slots hold (binding row, icon id, icon, name); a bound skill
    // (kind 2) or item (kind 3) is then told its new slot.
    private void swapSlotData(byte slotA, byte slotB) {
        GameContext ctx = GameContext.getInstance();
        // Whole row arrays are exchanged, so each row keeps its six columns together.
        int[] row = ctx.slots[slotA];
        ctx.slots[slotA] = ctx.slots[slotB];
        ctx.slots[slotB] = row;
        short iconId = ctx.slotIconIds[slotA];
        ctx.slotIconIds[slotA] = ctx.slotIconIds[slotB];
        ctx.slotIconIds[slotB] = iconId;
        Image icon = ctx.slotIcons[slotA];
        ctx.slotIcons[slotA] = ctx.slotIcons[slotB];
        ctx.slotIcons[slotB] = icon;
        String name = ctx.slotNames[slotA];
        ctx.slotNames[slotA] = ctx.slotNames[slotB];
        ctx.slotNames[slotB] = name;
        byte[] swapped = { slotA, slotB };
        for (int i = 0; i < swapped.length; i++) {
            byte slot = swapped[i];
            // After the swap each row's skill or item is told its new row, so the back-links match
            // the table.
            if (ctx.slots[slot][4] == 2) {
                ((LevelInfo) ctx.skillList.elementAt(ctx.slots[slot][3])).slot = slot;
            } else if (ctx.slots[slot][4] == 3) {
                SaveData item = (SaveData) ctx.itemTable.get(new Integer(ctx.slots[slot][0]));
                if (item != null) {
                    item.slot = slot;
                }
            }
        }
    }

    // --------------------- 状态图标 ---------------------

    // 预加载状态图片到缓存
    public final void loadStateImage(short imgKey) {
        // Loads each state image once. A failed load stores nothing, so a later call tries again.
        if (duelsById == null) {
            duelsById = new Hashtable(1);
        }
        Image img;
        if (!instance.duelsById.containsKey(new Short(imgKey))
                && (img = ImageLoader.load(new StringBuffer(String.valueOf(imgKey)).toString(), "states")) != null) {
            instance.duelsById.put(new Short(imgKey), img);
        }
    }

    // 获取状态图片
    public static Image getStateImage(short id) {
        Image img = null;
        if (instance.duelsById.containsKey(new Short(id))) {
            img = (Image) instance.duelsById.get(new Short(id));
        }
        return img;
    }

    // 添加状态
    public final void addStatus(short statusId) {
        // The status id indexes GameUiConfig.statusIcons for its image key; an icon already shown
        // is not added twice.
        short imgKey = GameUiConfig.statusIcons[statusId];
        if (iconIds != null) {
            for (int i = 0; i < iconIds.length; i++) {
                if (iconIds[i] == imgKey) {
                    return;
                }
            }
            // 状态 5 排在最前
            if (statusId == 5) {
                short[] temp = iconIds;
                iconIds = new short[temp.length + 1];
                System.arraycopy(temp, 0, iconIds, 1, temp.length);
                iconIds[0] = imgKey;
            } else {
                short[] temp = iconIds;
                iconIds = new short[temp.length + 1];
                System.arraycopy(temp, 0, iconIds, 0, temp.length);
                iconIds[iconIds.length - 1] = imgKey;
            }
        } else {
            iconIds = new short[] { imgKey };
        }
        loadStateImage(imgKey);
    }

    // 移除状态
    public final void removeStatus(short statusId) {
        short imgKey = GameUiConfig.statusIcons[statusId];
        if (iconIds == null) {
            return;
        }
        // 如果数组中只有一个，直接置空
        if (iconIds.length == 1 && iconIds[0] == imgKey) {
        	iconIds = null;
            return;
        }
        int target = -1;
        for (int i = 0; i < iconIds.length; i++) {
            if (iconIds[i] == imgKey) {
                target = i;
                break;
            }
        }
        if (target == -1) {
            return;
        }
        short[] temp = iconIds;
        iconIds = new short[iconIds.length - 1];
        if (target != 0) {
            System.arraycopy(temp, 0, iconIds, 0, target);
        }
        if (target != temp.length - 1) {
            System.arraycopy(temp, target + 1, iconIds, //
                    target, temp.length - target - 1);
        }
        short resetId = imgKey;
        GameScreen st = this;
        if (duelsById == null) {
            st.duelsById = new Hashtable(1);
        }
        if (st.duelsById != null
                && instance.duelsById
                        .containsKey(new Short(resetId))) {
            ImageLoader.load(new StringBuffer(String.valueOf(resetId)).toString()
            		, "states");
            instance.duelsById.remove(new Short(resetId));
        }
    }

    // 重置指定物品所在槽位的冷却（同组槽位一并重置）
    public static void resetSkillCooldown(int skillId) {
        for (byte slot = 0; slot < 26; slot++) {
            if (GameContext.getInstance().slots[slot][4] != 3 || GameContext.getInstance().slots[slot][0] != skillId) {
                continue;
            }
            GameContext.getInstance().slots[slot][1] = GameContext.getInstance().slots[slot][2];
            // 该槽位有分组时，同组的同一物品槽位也一并重置
            if (GameContext.getInstance().slots[slot][3] != 0) {
                for (byte subSlot = 0; subSlot < 26; subSlot++) {
                    if (GameContext.getInstance().slots[subSlot][4] == 3
                            && GameContext.getInstance().slots[subSlot][3] == GameContext.getInstance().slots[slot][3]
                            && GameContext.getInstance().slots[subSlot][0] == skillId) {
                        GameContext.getInstance().slots[subSlot][1] = GameContext.getInstance().slots[subSlot][2];
                    }
                }
            }
            break;
        }
        GameConfig.player.actionDelay = 1500;
    }

    private byte frameIndex;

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
     * Inserts after every record of the same or a lower kind. Kinds [1, 1, 2] with a new kind 1
     * put it at index 2. Nothing happens while the records list is null.
     */
    public static void insertSorted(final Record record) {
        if (GameContext.getInstance().records == null) {
            return;
        }
        byte insertAt = 0;
        for (byte i = 0; i < GameContext.getInstance().records.size(); ++i) {
            final byte priority = ((Record) GameContext.getInstance().records.elementAt(i)).kind;
            if (priority > record.kind) {
                break;
            }
            ++insertAt;
        }
        GameContext.getInstance().records.insertElementAt(record, insertAt);
    }

    /**
     * Only the first actor with the name is changed.
     */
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
     * Collects the indexes of up to four records of the hero's kind other than the hero, and
     * copies each one's two bar values from the actor of the same name. tmp has room for four
     * indexes.
     */
    public static void refreshTrackedIndexes() {
        byte count = 0;
        final byte[] tmp = new byte[4];
        if (GameContext.getInstance().records != null) {
            for (byte i = 0; i < GameContext.getInstance().records.size(); ++i) {
                final String name = ((Record) GameContext.getInstance().records.elementAt(i)).name;
                final byte kind = ((Record) GameContext.getInstance().records.elementAt(i)).kind;
                if (!name.equals(GameConfig.player.name) && kind == GameConfig.player.kind) {
                    tmp[count++] = i;
                }
            }
        }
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
                        // leftEmpty marks a zero left value; drawMemberRow paints such a name red.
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

    /**
     * Updates the left bar of the tracked record matching the actor's name and the hero's kind. A
     * max of -1 keeps the old max, and the value is clamped to it: 120 with max 100 becomes 100.
     */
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
            if (record.name.equals(actor.name) && record.kind == GameConfig.player.kind) {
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
                actor.selected = true;
                break;
            }
        }
    }

    /**
     * Right-bar twin of setLeftBar, with the same -1 and clamping rules.
     */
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

    /**
     * recordIndexes must be non-null here, as refreshTrackedIndexes leaves it; the record is found
     * by player id, not name.
     */
    public static void setLeftBarById(final int playerId, final int leftValue, final int leftMax) {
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

    /**
     * Shows status icon 0 while any save is at or below 20 percent of its hit points (19 of 100
     * gives 19), and removes it otherwise.
     */
    public final void checkRoundEnd() {
        final Enumeration elements = GameContext.getInstance().saves.elements();
        while (elements.hasMoreElements()) {
            final SaveData data = (SaveData) elements.nextElement();
            if (data.hp * 100 / data.maxHp <= 20) {
                this.addStatus((short) 0);
                return;
            }
        }
        this.removeStatus((short) 0);
    }

    /**
     * Sets the soft-key codes for the current context: no active unit, or active mode 1, 4, 5 or
     * 3, a unit in a duel, or a friendly or hostile unit. Nothing happens outside state 0.
     */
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

    /**
     * The hero's own unit is shown as 1 and gets the conceal image loaded once; any other unit is
     * shown as 2, and the target is cleared when it is the active unit.
     */
    public static void markActive(final Actor actor) {
        actor.displayState = 2;
        if (actor.unitId == GameConfig.player.unitId) {
            if (GameContext.getInstance().concealImage == null) {
                GameContext.getInstance().concealImage = ImageLoader.load("conceal", "ingame");
            }
            actor.displayState = 1;
        } else if (GameContext.getInstance().activeUnitId == actor.unitId) {
            GameConfig.player.clearTarget();
        }
    }

    /**
     * Leaves the hero's own unit in state 1 and returns others to 0.
     */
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
            // Icons are 9 pixels square, 10 per row. A tap 30 pixels right and 12 down gives 3 + 1
            // * 10 = 13.
            displaySlot = (byte) (relX / 9 + relY / 9 * 10);
            if (hasEntry(displaySlot)) {
                this.selectedSlot = displaySlot;
            } else {
                displaySlot = -1;
            }
        }
        if (GameContext.getInstance().activeUnit != null
                && ((GameContext.getInstance().activeUnit.slotA != null && GameMain.getInstance()
                        .contains(GameContext.barSpacing - 72, GameContext.barOffset, 72, 9)) || (
                        GameContext.getInstance().activeUnit.slotB != null && GameMain.getInstance()
                                .contains(GameContext.barSpacing - 72, GameContext.barOffset + 9, 72, 9)))) {
            // The active unit's bar is measured from its right end leftward, so the column counts
            // away from barSpacing and 20 is added.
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

    /**
     * Fills a panel with 16-pixel pixel strips and draws a two-line frame. The last strip of a row
     * is cut to fit: width 50 uses strips at 0 and 16, then one of 16 at 32.
     */
    public static void drawPanelBackground(final Graphics g, final int x, final int y,
            final int w, final int h) {
        final int tileH = GameConfig2.fontHeight;
        // tile the interior with the pixel strip, leaving a 1px margin left and right
        for (int row = 0; row < h; row += tileH) {
            // Rows are one font line high, the last one cut to what remains.
            final int rowH = (row + tileH > h) ? h - row : tileH;
            int col = 0;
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

    /**
     * Arms a duel against a known actor. Total 60, anchor 5 and seconds 10 give 60000 ms of duel,
     * a 5000 ms countdown and notices every 10000 ms. An unknown actor or a missing table leaves
     * the duel unarmed.
     */
    public final void scheduleCountdown(final int playerId, final byte seconds, final byte anchor,
            final short total) {
        if (GameContext.getInstance().actorTable == null) {
            return;
        }
        final Actor actor = (Actor) GameContext.getInstance().actorTable.get(new Integer(playerId));
        if (actor == null) {
            return;
        }
        this.duelPlayerId = playerId;
        this.duelStarted = false;
        this.duelClock = 0;
        this.duelTimeLeft = total * 1000;
        this.duelCountdown = anchor * 1000;
        this.duelNoticeInterval = seconds * 1000;
        // duelCountdown was multiplied by 1000 just above, so dividing gives back the seconds in the
        // message.
        GameMain.getInstance().showText(this.duelCountdown / 1000 + "秒后开始决斗");
    }

    /**
     * Clears the duel flag on the tracked actor and, if that actor is the active unit, reselects
     * it for the player; duelPlayerId is reset to -1 last.
     */
    public final void endDuel(final boolean showMessage) {
        this.duelStarted = false;
        this.duelTimeLeft = 0;
        if (showMessage) {
            GameMain.getInstance().showText("决斗结束");
        }
        if (GameContext.getInstance().actorTable != null) {
            final Actor actor = (Actor) GameContext.getInstance().actorTable.get(new Integer(
                    this.duelPlayerId));
            if (actor != null) {
                actor.inDuel = false;
                if (this.duelPlayerId == GameContext.getInstance().activeUnitId) {
                    GameConfig.player.setTarget(GameContext.getInstance().activeUnit);
                }
            }
        }
        this.duelPlayerId = -1;
    }

    /**
     * Cycles 0 to 12; the 13th call wraps to 0.
     */
    public final void advanceFrame() {
        ++this.frameIndex;
        if (this.frameIndex > 12) {
            this.frameIndex = 0;
        }
    }

    public static void drawBanner(final Graphics g, final int x, final int y) {
        // Draws the money icon used beside framed numbers.
        GameContext.getInstance().numpad.drawAt(g, 0, 0, x, y);
    }

    /**
     * Draws 5x8 digits 7 pixels apart. A digit whose draw throws is skipped and the rest still
     * draw.
     */
    public static void drawDigits(final int n, final int x, final int y) {
        final StringBuffer sb = new StringBuffer(Integer.toString(n));
        for (int i = 0; i < sb.length(); ++i) {
            final int digit = sb.charAt(i) - 48;
            try {
                Draw.drawRegion(GameContext.getInstance().digitsSmall, x + i * 7, y, digit * 5, 0,
                        5, 8, 0, 20);
            } catch (Exception ex) {}
        }
    }

    /**
     * Draws a plus or minus glyph then the absolute value one cell to the right. For -25 the minus
     * is at x and the digits 2 and 5 at x + 7 and x + 14. A missing sign image leaves out both
     * sign and digits.
     */
    public static void drawSignedNumber(final int n, final int x, final int y) {
        final boolean positive = n >= 0;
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
     * Large 5x8 digits 7 pixels apart, without per-digit exception handling.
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
            // Centres the image on one font line: a 10-pixel image on a 16-pixel line moves down
            // 3.
            final short dy = (short) (y + (GameConfig2.fontHeight - img.getHeight()) / 2);
            Draw.drawImage(img, x, dy, anchor);
        }
    }

    /**
     * Draws a bevelled box starting 19 pixels right of x with the value inside, when non-negative,
     * and the money icon in the 19 pixels left of it.
     */
    public final void drawFramedRow(final Graphics g, final int value, final int x,
            final int y, final int w, final int h, final boolean highlight) {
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

    /**
     * With a dialog open the record is a text row: name coloured by role and highlight, and a role
     * label aligned right, less the scroll bar width. Otherwise it is a HUD bar with name, gauges,
     * job icon and level.
     */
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
                // The gauges are 24 pixels high and clipped from the top: left value 30 of 120
                // starts the clip 18 pixels down and shows 6.
                Draw.setClip(0, y + (24 - r.leftValue * 24 / r.leftMax), 11, 24);
                this.detailView.paintSequence(g, 1, 0, 0, y);
                g.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
            }
            if (r.rightValue > 0) {
                Draw.setClip(24, y + (24 - r.rightValue * 24 / r.rightMax), 11, 24);
                this.detailView.paintSequence(g, 2, 0, 0, y);
                g.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
            }
            final int jobIconY = (y + (this.keyDown >> 1) - 4);
            GameContext.getInstance().animator.drawFrame(g, r.jobIcon, 0, 19, jobIconY);
            // The level number is shown only for highlighted records, right-aligned to x + 18 by
            // four pixels per digit.
            if (r.highlighted) {
                final String lv = Integer.toString(r.level);
                final int lvX = (x + 18) - (lv.length() << 2);
                final int lvY = (y + this.keyDown - 9);
                drawNumber(g, r.level, lvX + 4, lvY);
            }
        }
    }

    public static void drawLines(final Graphics g, final String[] lines, final int x, final int y,
            final byte color) {
        if (lines == null) {
            return;
        }
        // The text is drawn in black, one font line apart.
        g.setColor(0);
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], x, y + i * GameConfig2.fontHeight, 20);
        }
    }

    public static void drawHeader(final Graphics g, final String title, final String subtitle,
            final int color, final String suffix) {
        // Clears to the menu background and centres the title (anchor 17 is TOP|HCENTER). The
        // optional suffix starts just right of the centred subtitle.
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
            final short sx = (short) ((GameConfig2.screenWidth
                    + GameConfig2.defaultFont.stringWidth(subtitle) + GameConfig2.chineseCharWidth) / 2);
            g.setColor(0);
            g.drawString(suffix, sx, GameConfig2.fontHeight + GameConfig2.rowGap + 8, 20);
        }
    }

    /**
     * Selects the item by player id in the character screen when it exists, then rebuilds the
     * description from that map entry.
     */
    public final void showResultById(final Hashtable saves, final int playerId) {
        this.buttonGroups = null;
        GameContext.getInstance().isActive = true;
        if (CharacterScreen.getInstance() != null) {
            CharacterScreen.getInstance().setItems(saves, playerId);
        }
        this.addItemLines((SaveData) saves.get(new Integer(playerId)));
    }

    /**
     * Clears buttonGroups before building, so each call starts a new description rather than
     * adding to the last.
     */
    public final void showResult(final SaveData saveData) {
        this.buttonGroups = null;
        GameContext.getInstance().isActive = true;
        this.addItemLines(saveData);
    }

    /**
     * Grows buttonGroups by one slot per call, copying the old array each time; the vector is
     * stored as given, not copied.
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
