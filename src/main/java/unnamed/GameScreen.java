package unnamed;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Widget, GameUiConfig{
   public byte   state;
   public byte   selectedSlot= -1;
   public byte[] slotFlags;
   public String statusText;
   public int    statusValue;
   private int   selectedId;
   private boolean       isLocked = false;
   private short progressBarWidth;
   private boolean dirty=false;
   private short        cooldown;
   private short[]    nodeIds;
   private byte          currentNode;
   private short[]    anchor;
   public short  cellX;
   public short  cellY;
   private int[][] rewards;
   public byte columnIndex;
   private int lastTapX;
   private int lastTapY;
   public boolean isBreeding;
   private int lastTapTime;
   private short[] iconIds;
   private byte hoverCol;
   private byte hoverRow;
   private byte overlayAlpha=0;
   private Image atlasImage;
   public byte[] pendingLabels;
   public byte[] stackDigits;
   public byte rowOffset;
   private static Tooltip assets;
   private int tooltipTimer;
   private boolean idleFlag = false;
   private static byte[] pendingAction;
   private int miniMapWidth=0;
   private int miniMapHeight=0;
   private int frameCounter=0;
   public byte menuIndex;
   public short badgeX;
   public byte menuPage;
   public byte menuRow;
   public byte menuColumn;
   public byte menuCount;
   public short barX;
   private AnimatedSprite healthBar;
   private AnimatedSprite detailView;
   private AnimatedSprite monsterHeadButton;
   private AnimatedSprite activeUnit = null;
   private int lastSelectedIndex = -1;
   private int cursorTile;
   private AnimatedSprite[] buttonSprites;
   private AnimatedSprite hoverTarget;
   private String inputMode = "touch";
   private int altX;
   private int altY;
   public int goldAmount;
   public int bottomY;
   private int labelX;
   private int barX2;
   private int buttonX;
   private int barY;
   private int iconRightEdge;
   private int iconBottomY;
   private int mapOffset;
   private AnimatedSprite activeSprite;
   private byte iconOffsetX = 33;
   private byte iconOffsetY = 34;
   private int elapsedFrames = 0;
   private float scale;
   private Vector pendingEvents;
   private boolean debugOverlay;
   private byte layerCount = 2;
   public Vector[] channels;
   private byte channelIndex;

   /**
    * Draws one full game frame: ground, target marker, row-sorted world objects, effects, bottom
    * bar, HP/MP gauges, target panel, team rows, cast bar, messages, minimap and countdown. The
    * order of the steps is the layer order, so later steps paint over earlier ones.
    */
   private void paintScene2(Graphics g) {

      {
         WorldMap.getInstance().paintGround(g);
         // The target marker is drawn on the ground before any object, so units standing on it
         // cover it. Types 2 and 3 both read selectedBuilding, 1 reads selectedNpc, 5 selectedTrap
         // and 4 selectedBag with a fixed marker type of 1.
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
                  drawUnitMarker(g,GameContext.getInstance().selectedBag.posX,GameContext.getInstance().selectedBag.posY,(byte)1,false);
               }
            }
         }
         // Shifting left by 4 turns tile coordinates into pixels at 16 per tile. The +8 centres
         // the pointer on the tile, and hoverRow + 1 puts it at the bottom edge of that row.
         if(this.hoverRow != -1) {
            ChatPanel.getInstance().drawPointer(g, this.activeUnit, this.lastSelectedIndex, this.cursorTile, (this.hoverCol << 4) - GameContext.getInstance().cameraX + 8, (this.hoverRow + 1 << 4) - GameContext.getInstance().cameraY);
         }
         // The last row is clipMaxRow + stage, kept within tileRowsCount so the row loop cannot
         // run past the map. The sum is cast to byte, so a total above 127 wraps to a negative
         // value and no rows are drawn.
         byte maxRow;if((maxRow=(byte)(WorldMap.getInstance().clipMaxRow + WorldMap.getInstance().stage)) > WorldMap.getInstance().tileRowsCount) {
            maxRow = WorldMap.getInstance().tileRowsCount;
         }

         // objects are drawn row by row so that lower rows overlap upper ones
         for(byte currentRow = WorldMap.getInstance().clipMinRow; currentRow < maxRow; ++currentRow) {
            int screenX;
            int screenY;
            // Each object list has its own try block, so an exception in one list skips the rest
            // of that list for this row but lets the other lists and rows still draw.
            try {
               if(GameContext.getInstance().actors != null && !GameContext.getInstance().actors.isEmpty()) {
                  if(GameContext.getInstance().actors != null) {
                     Enumeration i = GameContext.getInstance().actors.elements();

                     while(i.hasMoreElements()) {
                        Actor e = (Actor)i.nextElement();
                        // This pass paints only the highlight sprites of actors, and it runs
                        // before bags, pets and the other lists so the highlight lies under every
                        // object in the row. Actors of other teams are left out unless
                        // showAllTeams is set.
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
                        // NPCs with kind 0 are tested with their own width; any other kind is
                        // tested 34 pixels wider, so its label is not clipped off when the body is
                        // just outside the view.
                        if(WorldMap.getInstance().isRectVisible(e.posX, e.kind == 0?(int)e.width:e.width + 34, e.posY, e.pendingItemId)) {
                           e.drawLabel(g, GameMain.touchKey);
                           e.draw(g);
                        }
                     }
                  }
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }
            // The selection highlight is drawn after traps and NPCs but before monsters, so
            // monsters in the same row cover it. Only target types 1 and 3 set a style; all other
            // types keep style 0.
            if(GameConfig.player.showHighlight && ChatPanel.getInstance().highlightEnabled) {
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
               if(GameContext.getInstance().monsters != null && !GameContext.getInstance().monsters.isEmpty()) {
                  Enumeration i = GameContext.getInstance().monsters.elements();

                  while(i.hasMoreElements()) {
                     Monster e2 = (Monster)i.nextElement();
                     if(e2.currentNode == currentRow) {
                        if(e2 != null && e2.alignCenter < 2 && WorldMap.getInstance().isObjectVisible(e2)) {
                           e2.drawName(g, GameMain.touchKey);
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

            // The tile row is drawn after the monsters and before scenery and actors. Tiles in
            // this row therefore cover monsters, while scenery and actors stay on top of the
            // tiles.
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

               if(WorldMap.getInstance().hasBuildings) {
                  WorldMap.getInstance().drawMarkers(g, currentRow);
               }

               // Actors are drawn in full here, after scenery and markers, so they sit above
               // everything else in their row. The highlight pass above used the same team and row
               // filters.
               try {
                  if(GameContext.getInstance().actors != null && !GameContext.getInstance().actors.isEmpty()) {
                     if(GameContext.getInstance().actors != null) {
                        Enumeration i = GameContext.getInstance().actors.elements();

                        while(i.hasMoreElements()) {
                           Actor e4 = (Actor)i.nextElement();
                           if(GameMain.showAllTeams || !GameMain.showAllTeams && GameConfig.player.teamId == e4.teamId) {
                              if(e4.currentNode == currentRow && e4.active && e4.alignCenter < 2) {
                                 if(WorldMap.getInstance().isObjectVisible(e4)) {
                                    e4.drawName(g, GameMain.touchKey);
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

         if(GameContext.getInstance().effectLayer != null) {
            GameContext.getInstance().effectLayer.paint(g);
         }

         // The touch buttons are shown only while the screen is locked and there is a target, the
         // player is highlighted, or state is 1.
         if(ChatPanel.getInstance().touchEnabled && ((GameContext.getInstance().targetState > 0 || GameConfig.player.highlighted) && this.isLocked || this.state == 1 && this.isLocked)) {
            this.hoverTarget.paintSequence(g, 0, 0, this.altX, this.altY);
            this.hoverTarget.paintSequence(g, 1, 0, this.buttonX, this.barY);
         }

         int panelTop = GameConfig2.screenHeight - GameConfig2.bottomBarHeight;
         this.drawPanelBackground(g, this.barX, panelTop + 23 + this.mapOffset - GameConfig2.bottomBarInset);
         this.drawPanelOverlay(g, this.barX, panelTop + this.mapOffset, this.rowOffset);

         // experience bar along the bottom edge
         Draw.fillGradient(0, GameConfig2.screenHeight - GameConfig2.bottomBarHeight, GameConfig2.screenWidth, GameConfig2.bottomBarHeight, new int[]{7292680, 7292680}, true);
         byte i;
         // The number of full tenths of experience, capped at 10. This throws if experienceMax is
         // 0.
         if((i = (byte)(10 * GameConfig.player.experience / GameConfig.player.experienceMax)) >= 10) {
            i = 10;
         }

         // Width of one segment. With a 3-pixel gap after each of 10 segments, the total width is
         // (j + 3) * 10 - 3, and x centres that span. For example, with a 240-pixel screen j is
         // 21, the total is 237 and x is 1.
         byte j = (byte)((GameConfig2.screenWidth - 27) / 10);
         short barThickness=(short)(GameConfig2.bottomBarHeight-2);
         byte segmentCount = 10;
         short x = (short)((GameConfig2.screenWidth - ((j + 3) * segmentCount - 3)) / 2);

         g.setColor(3547651);
         short currentX = x;

         for(int segmentIndex = 0; segmentIndex < segmentCount; ++segmentIndex) {
            g.fillRect(currentX, GameConfig2.screenHeight - barThickness - 1, j, barThickness);
            currentX += j + 3;
         }

         // The fill length adds 3 pixels for every gap already passed to the proportional width.
         // When experience is full, k is set to 0 and no fill is drawn.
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

         g.setColor(7292680);
         currentX = x;
         for(int segmentIndex = 0; segmentIndex < segmentCount; ++segmentIndex) {
            g.fillRect(currentX + j, GameConfig2.screenHeight - barThickness - 1, 3, barThickness);
            currentX += j + 3;
         }

         if(ChatPanel.getInstance().touchEnabled) {
            this.hoverTarget.paintSequence(g, 2, 0, this.goldAmount, this.bottomY);
            this.hoverTarget.paintSequence(g, 5, 0, this.labelX, this.bottomY);
            this.hoverTarget.paintSequence(g, 3, 0, this.barX2, this.iconBottomY);
            this.hoverTarget.paintSequence(g, 4, 0, this.iconRightEdge, this.iconBottomY);
         }

         // elapsedFrames is set to a fixed 20 each frame and is used as the left offset of the
         // HP/MP gauge block, not as a counter.
         try {
            this.elapsedFrames = 20;
            this.healthBar.paintSequence(g, 0, 0, this.elapsedFrames, 0);
            int hp = GameConfig.player.hp;
            int hpMax = GameConfig.player.hpMax;
            int gaugeX = this.elapsedFrames;
            // The gauge is revealed from the bottom by clipping, with a top of 3 + (25 - hp * 25 /
            // hpMax). For example, hp 50 of 100 gives a clip top of 16, which shows the lower half
            // of a 25-pixel gauge. hp 0 still draws with an empty clip; mp is skipped at 0.
            if(hp >= 0) {
               Draw.setClip(gaugeX + 2, 3 + (25 - hp * 25 / hpMax), 12, 25);
               this.healthBar.paintSequence(g, 1, 0, gaugeX, 0);
               g.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
            }

            int mp = GameConfig.player.mp;
            int mpMax = GameConfig.player.mpMax;
            gaugeX = this.elapsedFrames;
            if(mp > 0) {
               Draw.setClip(gaugeX + 28, 3 + (25 - mp * 25 / mpMax), 12, 25);
               this.healthBar.paintSequence(g, 2, 0, gaugeX, 0);
               g.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
            }

            GameContext.getInstance().portraitSprite.paintSequence(g, GameConfig.player.portraitFrame, 0, 41, 15);
            int labelLeft = this.badgeX + 2 + this.elapsedFrames;
            int labelTop = this.iconOffsetY - 8;
            // One or two label frames are drawn. Any other length draws nothing, and a null array
            // throws and skips the rest of this block.
            if(this.pendingLabels.length == 1) {
               this.activeSprite.paintSequence(g, this.pendingLabels[0], 0, labelLeft - 2, labelTop + 9);
            } else if(this.pendingLabels.length == 2) {
               this.activeSprite.paintSequence(g, this.pendingLabels[0], 0, labelLeft - 4, labelTop + 9);
               this.activeSprite.paintSequence(g, this.pendingLabels[1], 0, labelLeft + 1, labelTop + 9);
            }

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
            if(GameContext.getInstance().targetState >= 0) {
               // The target panel is anchored to the right screen edge. Its width grows with
               // targetPanelWidth / 16, and the portrait and bars are placed to the left of it.
               int panelWidth = GameContext.getInstance().targetPanelWidth / 16 + 4;
               int panelX = GameConfig2.screenWidth - 3 - panelWidth;
               int portraitX = panelX - 12;
               int barRight = panelX - 25 - 3;
               // The elite head frame is used only for buildings of category 3, which are cast to
               // Monster here.
               if(GameContext.getInstance().selectedBuilding != null && GameContext.getInstance().selectedBuilding.category == 3 && ((Monster)GameContext.getInstance().selectedBuilding).elite) {
                  this.monsterHeadButton.paintSequence(g, 0, 1, panelX, 3);
               } else {
                  this.monsterHeadButton.paintSequence(g, 0, 0, panelX, 3);
               }

               if(GameContext.getInstance().selectedBuilding != null) {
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
                  if(this.stackDigits != null) {
                     int digitX = barRight;
                     // Digits are drawn from the last to the first, moving 6 pixels left each
                     // time, so the number ends at barRight. Each glyph is 7x9 and sits at index *
                     // 7 in the atlas.
                     for(int n = this.stackDigits.length - 1; n >= 0; --n) {
                        Draw.drawRegion(this.atlasImage, digitX, 20, this.stackDigits[n] * 7, 0, 7, 9, 0, 20);
                        digitX -= 6;
                     }
                  }

                  // The target icon position is stored in static fields so the slot highlight
                  // below can place its frame on these icons.
                  GameContext.targetIconsX = (short)panelX;
                  GameContext.targetIconsY = 30;
                  GameContext.getInstance().selectedBuilding.drawAt(g, GameContext.targetIconsX, GameContext.targetIconsY);
               } else if(GameContext.getInstance().selectedNpc != null && GameContext.getInstance().selectedNpc.selectable) {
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

            // Slots 0-19 are the player's status icons, in 10 columns and 9-pixel cells growing to
            // the right. Slots 20 and above are the target's icons, which grow to the left from
            // targetIconsX. For example, slot 23 is column 3, row 0 of the target icons.
            if(this.selectedSlot >= 0) {
               g.setColor(3067381);
               if(this.selectedSlot / 10 < 2) {
                  g.drawRect(GameContext.statusIconsX - 1 + this.selectedSlot % 10 * 9 + this.elapsedFrames, GameContext.statusIconsY - 1 + this.selectedSlot / 10 * 9, 9, 9);
               } else {
                  g.drawRect(GameContext.targetIconsX - this.selectedSlot % 10 * 9 - 9 + this.elapsedFrames, GameContext.targetIconsY - 1 + (this.selectedSlot - 20) / 10 * 9, 9, 9);
               }
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         if(GameContext.getInstance().teamMembers != null) {
            short rowY = 34;
            if(GameContext.getInstance().teamOrder != null) {
               // Team rows are drawn in teamOrder order, each 34 pixels below the previous one.
               // Each entry is an index into teamMembers.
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
               // The bar fills as the remaining cast time shrinks. For example, with castTime
               // 2000, castRemaining 500 and width 60, the fill is 60 - 15 = 45.
               int sx = (GameConfig2.screenWidth - this.progressBarWidth) / 2;
               int sy = GameConfig2.screenHeight * 9 / 14;
               drawProgressBar(g, sx, sy, this.progressBarWidth - GameConfig.player.castRemaining * this.progressBarWidth / GameConfig.player.castTime, this.progressBarWidth);
               int seconds = GameConfig.player.castRemaining / 1000;
               // Tenths of a second from milliseconds. For example, 1750 ms gives seconds 1 and
               // tenths 7, shown as 1.7.
               int tenths = GameConfig.player.castRemaining % 1000 / 100;
               int yOffset = sy + 9;
               StringBuffer digits = new StringBuffer(Integer.toString(seconds));
               int digitX = sx;

               for(int n = 0; n < digits.length(); ++n) {
                  // Each glyph is 3x5 at digit * 3 in the digit strip, on a 4x6 background, and
                  // the cursor moves 4 pixels per glyph.
                  int digit = digits.charAt(n) - 48;
                  g.drawRGB(GameContext.getInstance().digitBackground, 0, 4, digitX, yOffset - 1, 4, 6, true);
                  Draw.drawRegion(GameContext.getInstance().digitImage, digitX, yOffset, digit * 3, 0, 3, 5, 0, 20);
                  digitX += 4;
               }

               // The point glyph is the 1-pixel-wide column at x 30 of the digit strip, which is
               // right after the ten digit glyphs.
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

         if(rewards!=null){
            drawRewards(g);
         }
         if(debugOverlay)this.drawLabels(g);
         // While messages are shown, overlayAlpha holds the number of visible message lines;
         // otherwise it is set to 0.
         if(this.dirty){

            MessageBox.getInstance().drawMessages(g);
            overlayAlpha=MessageBox.getInstance().visibleLines;

         }
         else{
            overlayAlpha=0;
         }
         // The minimap is anchored 2 pixels from the top-right corner. The marker layers are drawn
         // after it in this order, so team markers end up on top.
         int mapX = GameConfig2.screenWidth - this.miniMapWidth - 2;
         frameCounter++;

         this.drawMiniMap(g, mapX, 2);
         this.drawMapMarkers(g, mapX, 2);
         this.drawPlayerMarkers(g, mapX, 2);
         this.drawMonsterMarkers(g, mapX, 2);
         this.drawTeamMarkers(g, mapX, 2);
         // The countdown appears only when at least one whole second remains. It is shown as mm:ss
         // below the minimap and two text lines, right-aligned with its icon to the left.
         if(GameContext.countdownMillis / 1000L > 0L) {
            int totalSeconds;
            // The long is cast to int before dividing, so a countdown longer than the int range
            // would wrap.
            short minutes = (short)((totalSeconds = (int)GameContext.countdownMillis / 1000) / 60);
            byte seconds = (byte)(totalSeconds % 60);
            if(minutes >= 0 && seconds >= 0 && GameContext.countdownIcon != null) {
               String text = new StringBuffer(String.valueOf(TimeFormat.padNumber(minutes, 2))).append(":").append(TimeFormat.padNumber(seconds, 2)).toString();
               int textWidth = GameConfig2.font.stringWidth(text);
               int textY = this.miniMapHeight + 2 + 2 + 2 * GameConfig2.lineSpacing;
               g.drawImage(GameContext.countdownIcon, GameConfig2.screenWidth - 2 - textWidth - 2, textY, 24);
               TextRenderer.drawOutlinedString(g, text, GameConfig2.screenWidth - 2, textY, 15326509, 7290894, 24);
            }
         }
      }
   }
}
