package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Central registry for world entities (actors, NPCs, pets, traps, bags, monsters) plus scene
 * painting; the constructor publishes itself as the shared instance, so the last one built wins.
 */
public final class ActionController implements Widget, GameConfig2 {
   public int tickCount;
   public byte state;
   public byte selectedSlot = -1;
   public byte[] colorBuffer;
   private short pressTimer = 0;
   public byte viewMode;
   public boolean paused;
   public String caption;
   public byte phase;
   public byte subPhase;
   public int activeIndex;
   public int hitPoints;
   private boolean fighting;
   private int duelId;
   private int durationMs;
   private int anchorId;
   private int cameraZoom;
   private static ActionController INSTANCE;
   private boolean isLocked = false;
   private short barWidth;
   private Vector listeners;
   public boolean isActive;
   private int idleDelay;
   private boolean idleFlag = false;
   public byte bonusType = 0;
   public byte minLevel = 3;
   public byte maxLevel = 5;
   private short cooldown;
   public byte layerMode;
   private AnimatedSprite cursorSprite;
   private short[][] nodePoints;
   private short[] nodeIds;
   private String[] labels;
   private byte currentNode;
   private byte homeNode;
   private short[] anchor;
   public short cellX;
   public short cellY;
   private int[][] cellPoints;
   public byte dropChance;
   private int cols;
   private int pendingItemId;
   public boolean finished;
   private int counter;
   private short[] iconIds;
   private Hashtable duelsById;
   private byte hoverCol;
   private byte hoverRow;
   private byte clickedArea;
   private static long moveTick;
   private byte overlayAlpha = 0;
   private Image atlasImage;
   public byte[] pendingBytes;
   public byte[] stackDigits;
   public byte columnPad;
   private static Animator assets;
   private int lastTapTime;
   private boolean touchMoved = false;
   private boolean dirty = false;
   private boolean pendingRedraw = false;
   private boolean scrolling = false;
   public static boolean saleActive = false;
   public static boolean showGrid = false;
   private static byte[] pendingAction;
   private int countA = 0;
   private int countB = 0;
   private int countC = 0;
   public byte barHeight;
   public short leftX;
   public byte edgePad;
   public byte columnIndex;
   public byte cellSize;
   public byte gridBottomY;
   public byte gameMode;
   public short barX;
   private AnimatedSprite selectedSprite;
   private AnimatedSprite barSprite;
   private AnimatedSprite detailSprite;
   private AnimatedSprite activeUnit = null;
   private int lastSelectedIndex = -1;
   private int cursorTile;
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
   private int mapOffset;
   private boolean expanded;
   private AnimatedSprite activeSprite;
   private String levelKey = "playerlevelnum";
   private byte jobType = 38;
   private byte keyDown = 33;
   private byte keyFire = 34;
   private int elapsedFrames = 0;
   private float fadeAmount;
   private Vector floatingLabels;
   private int shakeTicks = 0;
   private int labelYOffset = -20;
   private boolean debugOverlay;
   private byte alignLeft = 1;
   private byte alignCenter = 2;
   private byte alignMode;
   public Vector[] buttonGroups;
   private byte clockHour;
   private byte clockMinute;
   private byte clockSecond;
   private short bootStep;
   private static Vector pendingEvents = new Vector(1);
   private static Vector pendingRemovals = new Vector(1);
   public static int noSelection = -1;

   public ActionController() {
      int[] palette = {6494722, 16777215, 16763066, 16753705};
      this.clockHour = 0;
      this.clockMinute = 0;
      this.clockSecond = 0;
      this.bootStep = 0;
      // getInstance returns null until a constructor has run, and afterwards always returns the
      // most recently constructed controller.
      INSTANCE = this;
   }

   public static ActionController getInstance() {
      return INSTANCE;
   }

   /**
    * Requires colorBuffer to exist, which only activate allocates; calling this earlier throws.
    * Each int is truncated to its low 8 bits, so 300 is stored as 44.
    */
   public final void setColorBytes(int first, int second, int third) {
      this.colorBuffer[0] = (byte)first;
      this.colorBuffer[1] = (byte)second;
      this.colorBuffer[2] = (byte)third;
   }

   public final void activate() {
      GameContext.getInstance().displayMode = 2;
      this.barWidth = (short)(GameConfig2.width / 3);
      // Only levels 2 through 6 are taken from Settings; anything outside that range falls back to
      // 4, so minLevel is always within 2..6 after activation.
      if (Settings.level >= 2 && Settings.level <= 6) {
         this.minLevel = Settings.level;
      } else {
         this.minLevel = 4;
      }

      new MessageBox();
      // colorBuffer is created here with exactly three entries, matching the three writes in
      // setColorBytes and the reads of indexes 1 and 2 in paint.
      this.colorBuffer = new byte[3];
      GameScreen.getInstance().scrollX = 0;
      GameScreen.getInstance().scrollY = 0;
      this.atlasImage = ImageLoader.loadImage("num9", "ingame");
      // -1 in both hover fields means no cell is hovered.
      this.hoverCol = -1;
      this.hoverRow = -1;
      // The mouse pointer sprite is only loaded when the screen reports pointer input; otherwise
      // activeUnit stays null.
      if (GameScreen.getInstance().pointerInput) {
         this.activeUnit = ImageLoader.loadSprite(3, ImageLoader.loadFrames("mousepoint", "mousepoint"), "mousepoint", "mousepoint", "ingame");
      }

      ActionController self = this;
      Date now = new Date();
      Calendar calendar;
      (calendar = Calendar.getInstance()).setTime(now);
      // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, so the hour is in 0..23
      // and fits in a byte.
      self.clockHour = (byte)calendar.get(11);
      self.clockMinute = (byte)calendar.get(12);
      self.clockSecond = (byte)calendar.get(13);
      ActionController clock = self;
      StringBuffer time;
      (time = new StringBuffer()).append(clock.clockHour < 10 ? new StringBuffer().append("0").append(clock.clockHour).toString() : new StringBuffer().append(clock.clockHour).toString());
      time.append(" : ");
      time.append(clock.clockMinute < 10 ? new StringBuffer().append("0").append(clock.clockMinute).toString() : new StringBuffer().append(clock.clockMinute).toString());
      time.append(" : ");
      time.append(clock.clockSecond < 10 ? new StringBuffer().append("0").append(clock.clockSecond).toString() : new StringBuffer().append(clock.clockSecond).toString());
      this.state = 0;
      // -1 marks that no duel is in progress.
      this.duelId = -1;
      this.initButtons();
      this.floatingLabels = new Vector();
   }

   public final void startIdleTimer() {
      // Ten thousand, presumably milliseconds given the Ms-style timing fields; the flag arms the
      // countdown.
      this.idleDelay = 10000;
      this.idleFlag = true;
   }

   public final void registerUnit(Actor actor) {
      // Re-registering an id first runs the full unregister path on the incoming actor (cursor
      // reset, dispose, menu removal) before it is put back, so callers should not expect its
      // prior state to survive.
      if (GameContext.getInstance().actors.containsKey(new Integer(actor.id))) {
         Actor existing;
         if ((existing = (Actor)GameContext.getInstance().actors.get(new Integer(actor.id))) != null) {
            unregisterUnit(actor);
         }
      }

      GameContext.getInstance().actors.put(new Integer(actor.id), actor);
      // Menu id -38 keeps its own actor list, so it is told about each registration while it is
      // open.
      if (GameScreen.getInstance().openMenu != null && CharacterScreen.getInstance().getMenuId() == -38) {
         CharacterScreen.getInstance().addActor(actor);
      }

   }

   public final void registerStructure(Npc npc) {
      GameContext.getInstance().npcs.put(new Integer(npc.id), npc);
      // Only visible, placed, non-special NPCs are activated, counted in activeNpcCount and have
      // their reserved cell freed; all others are just stored by id.
      if (!npc.hidden) {
         if (npc.placed) {
            if (!npc.special) {
               npc.activate();
               WorldMap.getInstance().activeNpcCount++;
               clearStructureSlot(npc);
            }
         }
      }

   }

   public static void registerMonster(Pet pet) {
      if (GameContext.getInstance().pets == null) {
         GameContext.getInstance().pets = new Hashtable();
      }

      GameContext.getInstance().pets.put(new Integer(pet.id), pet);
   }

   public static void registerTrap(NpcActor npcActor) {
      if (GameContext.getInstance().npcActors == null) {
         GameContext.getInstance().npcActors = new Hashtable();
      }

      GameContext.getInstance().npcActors.put(new Integer(npcActor.id), npcActor);
   }

   public static void registerItem(WorldObject worldObject) {
      if (GameContext.getInstance().worldObjects == null) {
         GameContext.getInstance().worldObjects = new Hashtable();
      }

      GameContext.getInstance().worldObjects.put(new Integer(worldObject.id), worldObject);
   }

   public static void registerTower(Trap trap) {
      if (GameContext.getInstance().traps == null) {
         GameContext.getInstance().traps = new Hashtable();
         // The trap grid is created together with the trap table, sized rows by cols, so it must
         // only be built after the map dimensions are known.
         WorldMap.getInstance().trapGrid = new byte[WorldMap.getInstance().rows][WorldMap.getInstance().cols];
         GameContext.getInstance();
      }

      GameContext.getInstance().traps.put(new Integer(trap.id), trap);
      // Cell value 2 marks a trap; removeTowerAt resets it to 0.
      WorldMap.getInstance().trapGrid[trap.row][trap.col] = 2;
   }

   public static void registerPickup(BagActor bag) {
      if (GameContext.getInstance().bagActors == null) {
         // bagGrid counts blocking bags per cell rather than flagging them, so several bags can
         // share one cell.
         WorldMap.getInstance().bagGrid = new byte[WorldMap.getInstance().rows][WorldMap.getInstance().cols];
         GameContext.getInstance().bagActors = new Hashtable();
      }

      if (GameContext.getInstance().bagActors != null && !GameContext.getInstance().bagActors.isEmpty()) {
         Enumeration elements = GameContext.getInstance().bagActors.elements();

         while(true) {
            if (!elements.hasMoreElements()) {
               break;
            }

            BagActor existing;
            // A bag with the same kind and id replaces the old entry; the old one's block count is
            // undone first, using the new bag's blocking flag and cell.
            if (bag.kind == (existing = (BagActor)elements.nextElement()).kind && bag.id == existing.id) {
               if (bag.blocking) {
                  WorldMap.getInstance().bagGrid[bag.row][bag.col]--;
               }

               GameContext.getInstance().bagActors.remove(new Integer(existing.id));
               break;
            }
         }
      }

      // A blocking bag only counts toward the grid when it belongs to no monster (monsterId 0) or
      // its monster is no longer in the monster table.
      if ((bag.monsterId == 0 || GameContext.getInstance().monsters != null && !GameContext.getInstance().monsters.containsKey(new Integer(bag.monsterId))) && bag.blocking) {
         WorldMap.getInstance().bagGrid[bag.row][bag.col]++;
      }

      GameContext.getInstance().bagActors.put(new Integer(bag.id), bag);
   }

   public static void registerEffect(Monster monster) {
      if (monster != null) {
         // Assumes the monster table already exists; unlike the other register methods this one
         // does not create it.
         GameContext.getInstance().monsters.put(new Integer(monster.id), monster);
      }
   }

   /**
    * The match has to agree on row, kind and id together; when nothing matches the method returns
    * without changing anything.
    */
   public static void removePickupAt(int id, int row, byte kind) {
      if (GameContext.getInstance().bagActors != null) {
         if (GameContext.getInstance().bagActors != null && !GameContext.getInstance().bagActors.isEmpty()) {
            Enumeration elements = GameContext.getInstance().bagActors.elements();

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

            // Selection type 4 is a bag; clearing the cursor stops it pointing at a bag that is
            // being released.
            if (GameContext.getInstance().selectedType == 4 && GameContext.getInstance().selectedId == id) {
               Cursor.current.reset();
            }

            if (bag.blocking) {
               WorldMap.getInstance().bagGrid[bag.row][bag.col]--;
            }

            int unused = 0;
            BagActor removed;
            (removed = bag).state = 3;
            removed.release();
         }

      }
   }

   public static void unregisterUnit(Actor actor) {
      if (actor != null) {
         // Removing the actor behind menu type -72 or -6 closes that menu by switching to state 3,
         // so the menu never shows a missing actor.
         if (GameContext.getInstance().focusedActor != null && GameContext.getInstance().focusedActor == actor && GameScreen.getInstance().openMenu != null) {
            switch(CharacterScreen.getInstance().menuType) {
            case -72:
            case -6:
               ChatPanel.getInstance().setState(3);
            }
         }

         GameContext.getInstance().actors.remove(new Integer(actor.id));
         if (GameContext.getInstance().selectedType == 2 && GameContext.getInstance().selectedId == actor.id) {
            Cursor.current.reset();
         }

         // dispose runs after the table removal and cursor reset, so nothing looks the actor up
         // once it has been torn down.
         actor.dispose();
         if (GameScreen.getInstance().openMenu != null && CharacterScreen.getInstance().getMenuId() == -38) {
            CharacterScreen.getInstance().removeActor(actor);
         }

      }
   }

   public static void unregisterEffect(Monster monster) {
      if (monster != null) {
         monster.dispose();
         if (GameContext.getInstance().selectedType == 3 && GameContext.getInstance().selectedId == monster.id) {
            Cursor.current.reset();
         }

         GameContext.getInstance().monsters.remove(new Integer(monster.id));
      }
   }

   public static void unregisterStructure(Npc npc) {
      if (npc != null) {
         if (GameContext.getInstance().selectedType == 1 && GameContext.getInstance().selectedId == npc.id) {
            Cursor.current.reset();
         }

         // activeNpcCount is only lowered while it is above zero; an emptied specialNpcs table is
         // set to null, so readers must check for null.
         if (npc.special && WorldMap.getInstance().activeNpcCount > 0) {
            WorldMap.getInstance().activeNpcCount--;
            if (GameContext.getInstance().specialNpcs.containsKey(new Integer(npc.id))) {
               GameContext.getInstance().specialNpcs.remove(new Integer(npc.id));
               if (GameContext.getInstance().specialNpcs.isEmpty()) {
                  GameContext.getInstance().specialNpcs = null;
               }
            }
         }

         GameContext.getInstance().npcs.remove(new Integer(npc.id));
         if (WorldMap.getInstance().npcCells != null) {
            if (!npc.special) {
               // With a single entry left the array is set to null instead of becoming
               // zero-length. Otherwise it is rebuilt one entry shorter without the matching row
               // and col; e.g. removing index 1 of 3 keeps entries 0 and 2.
               if (WorldMap.getInstance().npcCells.length == 1) {
                  WorldMap.getInstance().npcCells = null;
               } else {
                  int found = -1;

                  for(int i = 0; i < WorldMap.getInstance().npcCells.length; ++i) {
                     if (WorldMap.getInstance().npcCells[i][0] == npc.row && WorldMap.getInstance().npcCells[i][1] == npc.col) {
                        found = i;
                        break;
                     }
                  }

                  if (found != -1) {
                     byte[][] cells = WorldMap.getInstance().npcCells;
                     WorldMap.getInstance().npcCells = new byte[cells.length - 1][2];
                     if (found != 0) {
                        System.arraycopy(cells, 0, WorldMap.getInstance().npcCells, 0, found);
                     }

                     if (found != cells.length - 1) {
                        System.arraycopy(cells, found + 1, WorldMap.getInstance().npcCells, found, cells.length - found - 1);
                     }
                  }
               }

            }
         }
      }
   }

   public static void removeTowerAt(int id, byte row) {
      if (GameContext.getInstance().traps != null) {
         if (GameContext.getInstance().traps != null && !GameContext.getInstance().traps.isEmpty()) {
            Enumeration elements = GameContext.getInstance().traps.elements();

            while(elements.hasMoreElements()) {
               Trap trap = (Trap)elements.nextElement();
               if (trap.row == row && id == trap.id) {
                  if (GameContext.getInstance().selectedType == 5 && GameContext.getInstance().selectedId == id) {
                     if (CharacterScreen.getInstance().getMenuId() == 1) {
                        ChatPanel.getInstance().setState((int)CharacterScreen.getInstance().returnState);
                     }

                     Cursor.current.reset();
                  }

                  // Writes the grid cell back to 0 and detaches effect and target before dropping
                  // the trap from the table.
                  WorldMap.getInstance().trapGrid[trap.row][trap.col] = 0;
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

         // Assumes traps is still non-null at this point; once the last trap is gone the table is
         // set to null so registerTower builds it again.
         if (GameContext.getInstance().traps.isEmpty()) {
            GameContext.getInstance().traps = null;
         }

      }
   }

   public static void clearStructureSlot(Npc npc) {
      if (GameContext.getInstance().selectedType == 1 && GameContext.getInstance().selectedId == npc.id) {
         Cursor.current.reset();
      }

      // npcCells must be non-null here; registerStructure calls this for every placed NPC.
      if (WorldMap.getInstance().npcCells.length == 1) {
         WorldMap.getInstance().npcCells = null;
      } else {
         int found = -1;

         for(int i = 0; i < WorldMap.getInstance().npcCells.length; ++i) {
            if (WorldMap.getInstance().npcCells[i][0] == npc.row && WorldMap.getInstance().npcCells[i][1] == npc.col) {
               found = i;
               break;
            }
         }

         if (found != -1) {
            byte[][] cells = WorldMap.getInstance().npcCells;
            WorldMap.getInstance().npcCells = new byte[cells.length - 1][2];
            if (found != 0) {
               System.arraycopy(cells, 0, WorldMap.getInstance().npcCells, 0, found);
            }

            if (found != cells.length - 1) {
               System.arraycopy(cells, found + 1, WorldMap.getInstance().npcCells, found, cells.length - found - 1);
            }
         }

      }
   }

   public static void unregisterMonster(Pet pet) {
      // contains checks values, so the removal only happens when this exact pet object is stored.
      if (GameContext.getInstance().pets != null && GameContext.getInstance().pets.contains(pet)) {
         GameContext.getInstance().pets.remove(new Integer(pet.id));
      }

      if (GameContext.getInstance().pets != null && GameContext.getInstance().pets.size() == 0) {
         GameContext.getInstance().pets = null;
      }

   }

   public static void showMessage(String text, int type, byte channel, String sender, int senderId) {
      MessageBox.getInstance().addMessage(text, type, channel, sender);
      if (GameScreen.getInstance().openMenu != null && CharacterScreen.getInstance().getMenuId() == 42) {
         CharacterScreen.getInstance().onMessage(channel);
      }

   }

   public final void paint(Graphics graphics) {
      switch(this.state) {
      case 0:
         this.paintScene2(graphics);
         break;
      case 1:
         {
            this.paintScene2(graphics);
            Graphics canvas = graphics;
            ActionController self = this;
            // The layer and markers are drawn only when the chosen layer exists and a cursor
            // sprite is set; layerMode 1 is the ground layer and 2 the overlay layer.
            if ((this.layerMode == 1 && WorldMap.getInstance().groundLayer != null || self.layerMode == 2 && WorldMap.getInstance().overlayLayer != null) && self.cursorSprite != null) {
               if (self.layerMode == 1) {
                  WorldMap.getInstance().groundLayer.draw(canvas, 0, 0, -GameContext.getInstance().cameraX, -GameContext.getInstance().cameraY);
               } else if (self.layerMode == 2) {
                  WorldMap.getInstance().overlayLayer.draw(canvas, 0, 0, -GameContext.getInstance().cameraX, -GameContext.getInstance().cameraY);
               }

               if (self.nodePoints != null && (self.layerMode == 1 || self.layerMode == 2)) {
                  // Points are stored in world coordinates, so subtracting the camera offset gives
                  // screen positions.
                  int anchorX = self.anchor[0] - GameContext.getInstance().cameraX;
                  int anchorY = self.anchor[1] - GameContext.getInstance().cameraY;
                  if (self.cursorSprite != null && self.cursorSprite.getFrame() != -1) {
                     self.cursorSprite.draw(canvas, anchorX, anchorY);
                  }

                  if (self.currentNode != -1 && assets != null) {
                     assets.update();
                  }

                  // A negative homeNode means no home marker is drawn.
                  if (self.homeNode >= 0) {
                     int homeX = self.nodePoints[self.homeNode][0] - GameContext.getInstance().cameraX;
                     int homeY = self.nodePoints[self.homeNode][1] - GameContext.getInstance().cameraY;
                     if (GameContext.getInstance().markerSheet != null && Cursor.current.frame >= 0) {
                        GameContext.getInstance().markerSheet.drawFrame(canvas, Cursor.current.frame, 0, homeX, homeY);
                     }
                  }
               }

               GameScreen.getInstance().drawOverlay(self.colorBuffer[1], self.colorBuffer[2], self.isLocked);
            }

            if (this.state == 1) {
               if (this.layerMode != 2 && this.layerMode != 1) {
                  break;
               }

               for(int i = 0; i < GameConfig2.panelRects.length; ++i) {
                  // Panels are only drawn when the map has exactly one panel per entry in
                  // panelRects, so indexes always line up.
                  if (WorldMap.getInstance().panels != null && WorldMap.getInstance().panels.length == GameConfig2.panelRects.length && WorldMap.getInstance().panels[i] != null) {
                     Draw.drawPanel(WorldMap.getInstance().panels[i], GameConfig2.panelRects[i][0], GameConfig2.panelRects[i][1], GameConfig2.panelRects[i][2], GameConfig2.panelRects[i][3], (short)3);
                  }
               }
            }
            break;
         }
      default:
         break;
      }

   }
}
