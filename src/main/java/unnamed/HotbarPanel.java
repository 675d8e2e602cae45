/*
 * Draws and drives a panel of ten item slots and moves a selection among them. paint picks itemMap
 * from the game context's player or duel tables by the open menus, then draws the backdrop, slots
 * 0 to 7 (only when extended) from itemMap, and slots 8 and 9 from the settings' slotItems. While
 * visible it also frames the selected slot and shows or hides the shared tooltip. Keys, touches,
 * next and previous change selectedIndex and call refreshTooltip, which reads the itemMap left by
 * the last paint. drawSlots draws a separate list at the static offsets that setOrigin places.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HotbarPanel {

   private boolean visible;
   private short originX;
   private short originY;
   /**
    * Selected slot, 0 to 9, used as a row of GameUiConfig.layoutTable; starts at 0 when extended
    * and at 8 otherwise.
    */
   private byte selectedIndex;
   private boolean extended;
   private boolean showExtraSlots;
   /**
    * True only while the last refreshTooltip found an item under selectedIndex in itemMap; paint
    * shows the tooltip only when this holds.
    */
   private boolean hasSelection;
   private GridLayout layout;
   private static final short[] columnWidths = new short[]{22, 22, 22, 34};
   private static final short[] rowHeights = new short[]{20, 20, 20, 20, 20};
   public static int spacing = 2;
   private AnimatedSprite background;
   private String fontName;
   public static int[] slotColors;
   private static int offsetX;
   private static int offsetY;
   private static int columnCount = 1;
   /**
    * The slot table paint last chose: null until a paint picks one, and kept as it was when none
    * of paint's cases applies.
    */
   private Hashtable itemMap;


   public HotbarPanel(short x, short y, boolean extended, boolean showExtra, boolean unusedOption, boolean visible) {
      this.visible = false;
      int spriteMode = 1;
      this.background = null;
      this.fontName = "bagfont";
      boolean startVisible = visible;
      this.visible = false;
      this.extended = extended;
      // the extra slots are always enabled, regardless of the argument
      this.showExtraSlots = true;
      this.originX = x;
      this.originY = y;
      this.visible = startVisible;
      // Built once, here: every slot, the backdrop and the touch areas are measured from its
      // cells.
      this.layout = new GridLayout(x, y, (short)115, (short)105, (short)4, (short)5, columnWidths, rowHeights);
      if(this.background == null) {
         this.background = ImageLoader.load(spriteMode, this.fontName, this.fontName, this.fontName, "ui");
      }

      slotColors = new int[]{GameConfig.settings.slotX0, GameConfig.settings.slotY0, GameConfig.settings.slotX1, GameConfig.settings.slotY1, GameConfig.settings.slotX2, GameConfig.settings.slotY2};
      if(this.extended) {
         this.selectedIndex = 0;
      } else if(this.showExtraSlots) {
         this.selectedIndex = 8;
      } else {
         this.selectedIndex = -1;
      }

      // itemMap is still null here, so this call only clears hasSelection.
      this.refreshTooltip();
   }

   /** Where the slot counts are drawn (the panels' name for setOrigin). */
   public static void placeLabel(int x, int y, int columns) {
      setOrigin(x, y, columns);
   }

   /**
    * columns is not read and columnCount is set to 1, so drawSlots always lays its rows out in one
    * column.
    */
   public static void setOrigin(int x, int y, int columns) {
      offsetX = x;
      offsetY = y;
      columnCount = 1;
   }

   public final void paint(Graphics graphics, Building building) {
      Hashtable slots;
      // Any of these menus shows the player's slots; otherwise menu -6 picks the duel slots, and
      // an active unit picks player slots in mode 3 and duel slots in any other mode. With no
      // active unit, itemMap stays as it was.
      if(!GameScreen.isMenuOpen(10) && !GameScreen.isMenuOpen(36) && !GameScreen.isMenuOpen(37) && !GameScreen.isMenuOpen(38) && !GameScreen.isMenuOpen(-70) && !GameScreen.isMenuOpen(39) && !GameScreen.isMenuOpen(33) && !GameScreen.isMenuOpen(21) && !GameScreen.isMenuOpen(22)) {
         if(GameScreen.isMenuOpen(-6)) {
            slots = GameContext.getInstance().duelSlots;
            this.itemMap = slots;
         } else if(GameContext.getInstance().activeUnit != null) {
            if(GameContext.getInstance().activeMode == 3) {
               slots = GameContext.getInstance().playerSlots;
            } else {
               slots = GameContext.getInstance().duelSlots;
            }

            this.itemMap = slots;
         }
      } else {
         slots = GameContext.getInstance().playerSlots;
         this.itemMap = slots;
      }

      Graphics canvas = graphics;
      HotbarPanel panel = this;
      // The backdrop starts at cell (2, 2) and spans the widths of three cells across and the
      // heights of three cells down, less 2 pixels of width.
      Draw.fillGradient(panel.layout.getCell(2, 2).x, panel.layout.getCell(2, 2).y, panel.layout.getCell(2, 2).width + panel.layout.getCell(2, 3).width + panel.layout.getCell(2, 4).width - 2, panel.layout.getCell(2, 2).height + panel.layout.getCell(3, 2).height + panel.layout.getCell(4, 2).height, new int[]{-2911170, -1781358, -2911170}, true);
      // Sequences 6 and 7 sit at the lower left of cell (4, 2) and the lower right of cell (4, 4),
      // near the areas onPointerPressed tests for moving focus.
      panel.background.paintSequence(canvas, (int)6, 0, panel.layout.getCell(4, 2).x + 1, panel.layout.getCell(4, 2).y + panel.layout.getCell(4, 2).height - 1);
      panel.background.paintSequence(canvas, (int)7, 0, panel.layout.getCell(4, 4).x + panel.layout.getCell(4, 4).width - 1 - 2, panel.layout.getCell(4, 2).y + panel.layout.getCell(4, 2).height - 1);
      // While itemMap is null no slot is drawn, not even 8 and 9, which do not read it.
      if(panel.itemMap != null) {
         for(byte slot = 0; slot < 10; ++slot) {
            // Each slot is a 20 by 20 square at the cell layoutTable gives it, with its icon 2
            // pixels in.
            if(panel.extended && slot <= 7) {
               boolean occupied;
               if(occupied = panel.itemMap.containsKey(new Integer(slot))) {
                  SaveData item;
                  // Rarity 1 or a negative rarity is drawn with a white fill; any other rarity
                  // indexes rarityColors, so it must lie inside that table.
                  int color = (item = (SaveData)panel.itemMap.get(new Integer(slot))).rarity == 1 || item.rarity < 0?16777215:GameConfig2.rarityColors[item.rarity];
                  Draw.fillGradient(panel.layout.getCell(GameUiConfig.layoutTable[slot][0], GameUiConfig.layoutTable[slot][1]).x, panel.layout.getCell(GameUiConfig.layoutTable[slot][0], GameUiConfig.layoutTable[slot][1]).y, 20, 20, new int[]{11370322, color, color}, true);
                  Image icon;
                  if((icon = GameScreen.findImage((int)item.imageId)) != null) {
                     Draw.drawImage(icon, panel.layout.getCell(GameUiConfig.layoutTable[slot][0], GameUiConfig.layoutTable[slot][1]).x + 2, panel.layout.getCell(GameUiConfig.layoutTable[slot][0], GameUiConfig.layoutTable[slot][1]).y + 2, 20);
                  }
               } else {
                  Draw.fillGradient(panel.layout.getCell(GameUiConfig.layoutTable[slot][0], GameUiConfig.layoutTable[slot][1]).x, panel.layout.getCell(GameUiConfig.layoutTable[slot][0], GameUiConfig.layoutTable[slot][1]).y, 20, 20, GameUiConfig.gradientColorsB, true);
               }
            } else if(panel.showExtraSlots && (slot == 9 || slot == 8)) {
               // Slots 8 and 9 always get the empty gradient; their icon comes from the settings'
               // slotItems.
               Draw.fillGradient(panel.layout.getCell(GameUiConfig.layoutTable[slot][0], GameUiConfig.layoutTable[slot][1]).x, panel.layout.getCell(GameUiConfig.layoutTable[slot][0], GameUiConfig.layoutTable[slot][1]).y, 20, 20, GameUiConfig.gradientColorsB, true);
               SaveData extraItem;
               Image extraIcon;
               if(GameConfig.settings.slotItems != null && GameConfig.settings.slotItems.containsKey(new Integer(slot)) && (extraIcon = GameScreen.findImage((int)(extraItem = (SaveData)GameConfig.settings.slotItems.get(new Integer(slot))).imageId)) != null) {
                  Draw.drawImage(extraIcon, panel.layout.getCell(GameUiConfig.layoutTable[slot][0], GameUiConfig.layoutTable[slot][1]).x + 2, panel.layout.getCell(GameUiConfig.layoutTable[slot][0], GameUiConfig.layoutTable[slot][1]).y + 2, 20);
               }
            }
         }
      }

      if(building != null) {
         building.drawAt(graphics, panel.layout.getCell(2, 3).centerX, panel.layout.getCell(4, 2).y + (panel.layout.getCell(4, 2).height >> 1));
      }

      if(visible) {
         MenuPanel.getInstance().drawCornerFrames(GameMain.screenGraphics, panel.layout.getCell(GameUiConfig.layoutTable[selectedIndex][0], GameUiConfig.layoutTable[selectedIndex][1]).x, panel.layout.getCell(GameUiConfig.layoutTable[selectedIndex][0], GameUiConfig.layoutTable[selectedIndex][1]).y, 20, 20);
         // The table tested here is player slots with no active unit and duel slots otherwise; it
         // ignores the menus tested above, so it can differ from itemMap.
         if((GameContext.getInstance().activeUnit == null?GameContext.getInstance().playerSlots:GameContext.getInstance().duelSlots) != null && (GameContext.getInstance().activeUnit == null?GameContext.getInstance().playerSlots:GameContext.getInstance().duelSlots).containsKey(new Integer(selectedIndex)) && hasSelection) {
            GameContext.cacheProxy.setVisible(true);
            return;
         }

         GameContext.cacheProxy.setVisible(false);
      }

   }

   public final void drawSlots(Graphics graphics) {
      // Rows are two fewer than the sprite's sequences; with one column each row's index equals
      // its row, so rows must stay within slotColors' six entries and GameContext.slotCounts.
      int sequenceCount = this.background.getSequenceCount() - 2;
      int rowsPerColumn = sequenceCount / columnCount;
      int columns = columnCount;
      int rows = rowsPerColumn;
      int iconY = 0;
      int iconX = 0;
      int cellX = 0;
      int cellY = 0;

      for(int column = 0; column < columns; ++column) {
         for(int row = 0; row < rows; ++row) {
            cellX = offsetX - 2 + column * 96;
            cellY = offsetY + row * 18;
            iconX = offsetX + column * 96;
            iconY = offsetY + row * 18 + 9;
            int digitsX = offsetX + 25 + column * 96;
            int digitsY = offsetY + row * 18 + 4;
            // Example with one column: row 2 draws its 56 by 18 cell at offsetY + 36, the sprite
            // at offsetY + 45 and the slotColors value at offsetX + 25, offsetY + 40.
            int index = (columns - 1) * column + row;
            Draw.fillGradient(cellX, cellY, 56, 18, GameUiConfig.hoverColors, true);
            this.background.paintSequence(graphics, index, 0, iconX, iconY);
            GameScreen.drawDigits(slotColors[index], digitsX, digitsY);
            if(GameContext.slotCounts[index] != 0) {
               GameScreen.drawSignedNumber(GameContext.slotCounts[index], cellX + 56 + 6, cellY + 5);
            }
         }
      }

   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
      if(visible) {
         this.refreshTooltip();
      }

   }

   public final boolean isVisible() {
      return this.visible;
   }

   /**
    * Tests all ten squares whether or not the panel is extended or visible; there is no break, so
    * if squares overlap the last hit wins. A hit selects the slot, passes the player or duel table
    * to selectEntry and refreshes the tooltip.
    */
   public final void onPointerPressed() {
      for(int slot = 0; slot < 10; ++slot) {
         if(GameMain.getInstance().hitTest(this.layout.getCell(GameUiConfig.layoutTable[slot][0], GameUiConfig.layoutTable[slot][1]).x, this.layout.getCell(GameUiConfig.layoutTable[slot][0], GameUiConfig.layoutTable[slot][1]).y, 20, 20)) {
            // Screen mode -6 keeps its focus; any other mode moves focus to 0 first.
            if(CharacterScreen.getInstance().mode != -6) {
               CharacterScreen.getInstance().setFocus(0);
            }

            this.selectedIndex = (byte)slot;
            CharacterScreen.getInstance().selectEntry(GameContext.getInstance().activeUnit == null?GameContext.getInstance().playerSlots:GameContext.getInstance().duelSlots, this.selectedIndex);
            this.refreshTooltip();
         }
      }

      // Two 20 by 20 areas at the lower left of cell (4, 2) and the lower right of cell (4, 4)
      // step CharacterScreen's focus; one touch can also have picked a slot above.
      if(GameMain.getInstance().hitTest(this.layout.getCell(4, 2).x, this.layout.getCell(4, 2).y + this.layout.getCell(4, 2).height - 20, 20, 20)) {
         CharacterScreen.getInstance().updateFocusLeft();
      } else {
         if(GameMain.getInstance().hitTest(this.layout.getCell(4, 4).x + this.layout.getCell(4, 4).width - 20, this.layout.getCell(4, 2).y + this.layout.getCell(4, 2).height - 20, 20, 20)) {
            CharacterScreen.getInstance().updateFocusRight();
         }

      }
   }

   /**
    * Slots 0 to 3 and 4 to 7 form two columns; up stops at 0 and 4 and leaves 8 and 9. When
    * hidden, every move key is ignored and the tooltip is left alone.
    */
   public final void moveUp() {
      if(this.visible) {
         switch(this.selectedIndex) {
         case 1:
         case 2:
         case 3:
         case 5:
         case 6:
         case 7:
            --this.selectedIndex;
            break;
         case 4:
         default:
         }

         this.refreshTooltip();
      }
   }

   /**
    * Down stops at 3 and 7; from 8 and 9 it enters the top of the first and second column (0 and
    * 4), only when extended.
    */
   public final void moveDown() {
      if(this.visible) {
         switch(this.selectedIndex) {
         case 0:
         case 1:
         case 2:
         case 4:
         case 5:
         case 6:
            ++this.selectedIndex;
            break;
         case 3:
         case 7:
         default:
            break;
         case 8:
            if(this.extended) {
               this.selectedIndex = 0;
            }
            break;
         case 9:
            if(this.extended) {
               this.selectedIndex = 4;
            }
         }

         this.refreshTooltip();
      }
   }

   /**
    * 5 to 7 go to the same row of the first column (6 becomes 2), 4 jumps to 9, 9 to 8, and 8 to 0
    * only when extended; 0 to 3 stay.
    */
   public final void moveLeft() {
      if(this.visible) {
         switch(this.selectedIndex) {
         case 4:
            this.selectedIndex = 9;
            break;
         case 5:
         case 6:
         case 7:
            this.selectedIndex -= 4;
            break;
         case 8:
            if(this.extended) {
               this.selectedIndex = 0;
            }
            break;
         case 9:
            this.selectedIndex = 8;
         }

         this.refreshTooltip();
      }
   }

   /**
    * 1 to 3 move across by 4, 0 goes to 8, 8 to 9, and 9 to 4 when extended. Not extended, keys
    * alone from 8 only reach 8 and 9.
    */
   public final void moveRight() {
      if(this.visible) {
         switch(this.selectedIndex) {
         case 0:
            this.selectedIndex = 8;
            break;
         case 1:
         case 2:
         case 3:
            this.selectedIndex += 4;
            break;
         case 8:
            this.selectedIndex = 9;
            break;
         case 9:
            if(this.extended) {
               this.selectedIndex = 4;
            }
         case 4:
         case 5:
         case 6:
         case 7:
         }

         this.refreshTooltip();
      }
   }

   /**
    * Also used for slots 8 and 9, though paint draws those from slotItems. Rarity 0 or above tints
    * the tooltip with its rarityColors entry, a negative rarity turns the tint off, and the label
    * appears at the square's lower right (cell x and y plus 20).
    */
   private void refreshTooltip() {
      if(this.itemMap != null && this.itemMap.containsKey(new Integer(this.selectedIndex))) {
         SaveData item;
         if((item = (SaveData)this.itemMap.get(new Integer(this.selectedIndex))).rarity >= 0) {
            GameContext.cacheProxy.setHighlight(true, GameConfig2.rarityColors[item.rarity]);
         } else {
            GameContext.cacheProxy.setHighlight(false, 0);
         }

         GameContext.cacheProxy.show(new String[]{item.label}, (short)(this.layout.getCell(GameUiConfig.layoutTable[this.selectedIndex][0], GameUiConfig.layoutTable[this.selectedIndex][1]).x + 20), (short)(this.layout.getCell(GameUiConfig.layoutTable[this.selectedIndex][0], GameUiConfig.layoutTable[this.selectedIndex][1]).y + 20));
         this.hasSelection = true;
      } else {
         this.hasSelection = false;
      }
   }

   public final byte getSelectedIndex() {
      return this.selectedIndex;
   }

   // The panels name the same state differently: being shown is having the focus, the
   // selected slot is the index or choice, and touch input is onPointerPressed.

   public final boolean isActive() {
      return this.visible;
   }

   public final boolean isShowing() {
      return this.visible;
   }

   public final boolean isActivated() {
      return this.visible;
   }

   public final void setActive(boolean active) {
      this.setVisible(active);
   }

   public final void setFocused(boolean focused) {
      this.setVisible(focused);
   }

   public final boolean hasSelection() {
      return this.hasSelection;
   }

   public final byte getIndex() {
      return this.selectedIndex;
   }

   public final byte getChoice() {
      return this.selectedIndex;
   }

   public final byte getSelectedSlot() {
      return this.selectedIndex;
   }

   public final byte getId() {
      return this.selectedIndex;
   }

   public final void handleInput() {
      this.onPointerPressed();
   }

   /** One slot on, up to the last extra slot (9); at the end the index stays. */
   public final void next() {
      // No visibility test here, unlike the move keys.
      if(this.selectedIndex < 9) {
         ++this.selectedIndex;
         this.refreshTooltip();
      }
   }

   /** One slot back, down to the first slot shown (0, or 8 without the grid). */
   public final void previous() {
      if(this.selectedIndex > (this.extended ? 0 : 8)) {
         --this.selectedIndex;
         this.refreshTooltip();
      }
   }

   public final void dismiss() {
      this.previous();
   }

}
