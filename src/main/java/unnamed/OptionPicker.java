/*
 * Draws and drives a horizontal bar of text tabs that scrolls when there are more labels than fit
 * in one row of cells. init measures the labels, picks how many equal cells fit the inner width
 * and builds a GridLayout, and every later paint and hit test reads its cell positions. For that
 * reason setup or init must run before paint or handleInput, and again after reset. handleInput
 * maps a tap to a tab or to the scroll strips beside the bar and raises a changed flag that
 * callers poll and clear. The selection is an absolute label index, and two offsets track which
 * labels fall in the visible cells.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionPicker {
   /**
    * Built by init; its cells in row 1 are the tab slots. reset sets it to null.
    */
   private GridLayout layout;

   /**
    * Loaded once and kept across init calls; paint uses 0 to 2 to decorate the selected tab and 4
    * and 6 as scroll arrows.
    */
   private AnimatedSprite[] icons = null;

   private short left;
   private short top;
   private short width;
   public short height;
   private String[] items;
   /**
    * Absolute index into items, not into the visible cells.
    */
   private byte selected;

   private boolean changed = false;

   /**
    * Always 1 after init; passed as the first getCell argument where other calls pass 1.
    */
   private short state;
   private short cellCount;

   private int itemCount;
   private int[] itemWidths;
   private int[] cellWidths;
   private short[] cellPercents;
   /**
    * Index of the label in the first visible cell, used for the raised cell; firstVisible does the
    * same for label text, and the select methods move both in step.
    */
   private int scrollOffset;
   private int firstVisible;
   private boolean scrollable;
   /**
    * selected minus scrollOffset, recomputed on each paint.
    */
   private int localIndex;

   /**
    * Width of one cell, so barX * cellsPerPage spans the tab row.
    */
   private int barX;
   private int baseY;
   private int cellHeight;
   /**
    * Distance between the left edges of neighbouring cells; colStep is the same for their centres.
    */
   private int itemStep;
   private int colStep;
   /**
    * Bottom of the tab row, which becomes the top of bounds.
    */
   public int contentHeight;

   private int frameColor = 0xF09D41;
   private int highlightColor = 0xFFF5A6;
   private int textColor = 0x8D5A2D;
   private int selectedTextColor = 0xFFFFFF;

   private int pad = 6;
   private int gap = 8;
   /**
    * Widened by init to absorb rounding of the cell width.
    */
   private int margin = 9;
   private int arrowSize = 7;
   /**
    * How far the selected tab and its label are lifted.
    */
   private int indicatorOffset = 3;
   private int buttonOverlap = 5;

   /**
    * Number of equal cells that fit across; when there are fewer labels, only that many cells are
    * drawn.
    */
   private short cellsPerPage;

   private String iconBase = "tab";

   public boolean hovered = false;
   // Set by the pages that let the selection wrap from the last tab to the first and back.
   public boolean cyclic;
   // While false, taps on the tabs are ignored (a page clears it while a request is pending).
   public boolean enabled = true;
   /**
    * Region below the tab row: left, contentHeight, width and the height given to init.
    */
   public short[] bounds = new short[4];
   /**
    * The bar's own rectangle as given to init.
    */
   public short[] fullBounds = new short[4];

   public final void setup(short x, short y, short w, short h, String[] items, byte selected) {
      // Same as init, with a zero height for the region below the bar.
      init(x, y, w, h, items, selected, 0);
   }

   // Full setup: loads icons, computes grid layout, populates hit regions.
   // items = selectable entries, selected = starting item index.

   public final void init(short x, short y, short w, short h, String[] items, byte selected, int modalContentH) {
      this.hovered = false;

      this.itemCount = items.length;

      this.left = x;
      this.top = y;
      this.width = w;
      this.height = h;
      this.items = items;

      this.itemWidths = new int[this.itemCount];

      for(int idx = 0; idx < this.itemCount; ++idx) {
         this.itemWidths[idx] = GameConfig2.defaultFont.stringWidth(this.items[idx]);
      }

      // Each cell must hold the widest label plus gap and pad. With width 240, margin 9 and a
      // widest label of 40 this gives 54, so 222 / 54 = 4 cells of 55 px with 2 px left over, and
      // margin becomes 10. A label too wide for the inner width gives zero cells, and the next
      // division throws ArithmeticException.
      int minCellWidth = ArrayUtil.max(this.itemWidths) + this.gap + this.pad;
      this.cellsPerPage = (short)((this.width - (this.margin << 1)) / minCellWidth);
      short cellWidth = (short)((this.width - (this.margin << 1)) / this.cellsPerPage);
      short remainder = (short)((this.width - (this.margin << 1)) % this.cellsPerPage);

      // spread the leftover space over both margins
      if(remainder != 0) {
         this.margin += remainder >> 1;
      }

      this.cellWidths = new int[this.cellsPerPage];
      this.cellPercents = new short[this.cellsPerPage];

      for(int idx = 0; idx < this.cellsPerPage; ++idx) {
         this.cellWidths[idx] = cellWidth;
      }

      this.selected = selected;

      for(int idx = 0; idx < this.cellsPerPage; ++idx) {
         // Each cell's share of the inner width in percent, measured after margin was widened; in
         // the example 55 * 100 / 220 = 25.
         this.cellPercents[idx] = (short)(this.cellWidths[idx] * 100 / (this.width - (this.margin << 1)));
      }

      this.state = 1;
      this.cellCount = this.cellsPerPage;
      this.layout = new GridLayout((short)(this.left + this.margin), this.top, (short)(this.width - (this.margin << 1)), this.height, this.state, this.cellCount, new short[]{100}, this.cellPercents);

      // With one cell there is no second cell to measure against, so the first cell's x is used as
      // the step.
      this.itemStep = this.cellCount == 1 ? this.layout.getCell(1, 1).x : this.layout.getCell(1, 2).x - this.layout.getCell(1, 1).x;
      this.baseY = this.layout.getCell(1, 1).y;
      this.colStep = this.cellCount == 1 ? this.layout.getCell(1, 1).centerX : this.layout.getCell(1, 2).centerX - this.layout.getCell(1, 1).centerX;
      this.barX = this.layout.getCell(1, 1).width;
      this.cellHeight = this.layout.getCell(1, 1).height;
      this.contentHeight = this.baseY + this.cellHeight;

      // Icons load only when the array is absent, so repeated init calls reuse them until reset
      // clears it.
      if(this.icons == null) {
         this.icons = new AnimatedSprite[7];

         for(int idx = 0; idx < this.icons.length; ++idx) {
            this.icons[idx] = ImageLoader.load(1, ImageLoader.buildPath(this.iconBase, String.valueOf(idx)), this.iconBase, this.iconBase, "ui");
         }

         if(this.icons == null) {
            DebugLog.report();
         }
      }

      // Filled last because contentHeight is only known once the layout is built.
      this.bounds[0] = (short)this.left;
      this.bounds[1] = (short)this.contentHeight;
      this.bounds[2] = (short)this.width;
      this.bounds[3] = (short)modalContentH;
      this.fullBounds[0] = (short)this.left;
      this.fullBounds[1] = (short)y;
      this.fullBounds[2] = (short)this.width;
      this.fullBounds[3] = (short)h;
   }

   /** Another name of setSelected. */
   public final void setPage(byte value) {
      this.setSelected(value);
   }

   public final void setSelected(byte value) {
      this.selected = value;
   }

   public final void paint(Graphics g) {
      Draw.drawGradient(this.left, this.top, this.width, this.height, new int[]{this.frameColor, this.highlightColor}, true);
      // If the selection lies outside the visible cells, no slot matches and no cell is raised.
      this.localIndex = this.selected - this.scrollOffset;

      for(int idx = 0; idx < Math.min(this.cellsPerPage, this.itemCount); ++idx) {
         if(this.localIndex == idx) {
            if(this.icons != null) {
               if(this.icons[0] != null) {
                  // The decorations are placed from cell 1's centre plus itemStep per slot,
                  // spanning the tab width minus buttonOverlap.
                  this.icons[0].paintSequence(g, 0, 0, this.layout.getCell(this.state, 1).centerX - (this.cellWidths[idx] - this.buttonOverlap >> 1) + this.itemStep * this.localIndex, this.top + 1);
               }

               this.icons[1].paintSequence(g, 1, 0, this.layout.getCell(this.state, 1).centerX - (this.cellWidths[idx] - this.buttonOverlap >> 1) + (this.cellWidths[idx] - this.buttonOverlap) + this.itemStep * this.localIndex, this.top + 1);
               Draw.drawRect(this.layout.getCell(this.state, 1).centerX - (this.cellWidths[idx] - this.buttonOverlap >> 1) + this.itemStep * this.localIndex, this.top - this.arrowSize, this.cellWidths[idx] - this.buttonOverlap, this.arrowSize);
               this.icons[2].paintSequence(g, 2, 0, this.layout.getCell(this.state, 1).centerX - (this.cellWidths[idx] - this.buttonOverlap >> 1) + this.itemStep * this.localIndex, this.top + 1);
            }

            GameMain.flush();
         }

         // Each cell is two gradients: a base drawn 1 px lower shows as an edge under the face,
         // and the selected cell is lifted by indicatorOffset and gets its own colours.
         Draw.drawGradient(this.layout.getCell(this.state, idx + 1).centerX - (this.cellWidths[idx] - this.buttonOverlap >> 1), this.layout.getCell(this.state, idx + 1).centerY - (GameConfig2.fontHeight + this.gap >> 1) + 1 - (idx == this.localIndex ? this.indicatorOffset : 0), this.cellWidths[idx] - this.buttonOverlap, GameConfig2.fontHeight + this.gap, new int[]{13537098, 16761705}, true);
         Draw.drawGradient(this.layout.getCell(this.state, idx + 1).centerX - (this.cellWidths[idx] - this.buttonOverlap >> 1), this.layout.getCell(this.state, idx + 1).centerY - (GameConfig2.fontHeight + this.gap >> 1) - (idx == this.localIndex ? this.indicatorOffset : 0), this.cellWidths[idx] - this.buttonOverlap, GameConfig2.fontHeight + this.gap, new int[]{idx == this.localIndex ? 14104126 : 3510965, idx == this.localIndex ? 16543607 : 5360636}, true);
         // Corner frames mark the selected tab only after a tap has set hovered.
         if(this.localIndex == idx && this.hovered) {
            MenuPanel.getInstance().drawCornerFrames(g, this.layout.getCell(this.state, 1).centerX - (this.cellWidths[idx] - this.buttonOverlap >> 1) + this.itemStep * this.localIndex, this.layout.getCell(this.state, 1).centerY - (GameConfig2.fontHeight + this.gap >> 1) - this.indicatorOffset, this.cellWidths[idx] - this.buttonOverlap, GameConfig2.fontHeight + this.gap);
         }
      }

      // Every label is drawn, shifted left by itemStep per firstVisible; with itemStep 55 and
      // firstVisible 1, label 0 starts 55 px left of cell 1, outside the tab row.
      for(int idx = 0; idx < this.itemCount; ++idx) {
         Draw.drawRect(this.left + this.margin, this.top, this.barX * this.cellsPerPage, this.height);
         Draw.drawText(this.items[idx], this.layout.getCell(this.state, 1).x + this.itemStep * idx - this.itemStep * this.firstVisible + 1, this.layout.getCell(this.state, 1).y - (idx == this.selected ? this.indicatorOffset : 0), this.layout.getCell(this.state, 1).centerX + this.colStep * idx - this.itemStep * this.firstVisible + 1, this.layout.getCell(this.state, 1).centerY - (idx == this.selected ? this.indicatorOffset : 0), this.layout.getCell(this.state, 1).width, this.layout.getCell(this.state, 1).height, (short)0, idx == this.selected ? this.selectedTextColor : this.textColor);
         GameMain.flush();
      }

      // Arrows appear only when labels outnumber cells, and each one hides when the selection
      // reaches its end of the list.
      this.scrollable = this.itemCount > this.cellsPerPage;
      if(this.scrollable) {
         if(this.selected > 0) {
            GameMain.getInstance().drawSprite(g, this.icons[4], -1, 4, this.layout.getCell(this.state, 1).centerX - (this.cellWidths[0] - this.buttonOverlap >> 1) - this.arrowSize, this.layout.getCell(this.state, 1).centerY);
         }

         if(this.selected < this.itemCount - 1) {
            GameMain.getInstance().drawSprite(g, this.icons[6], -1, 6, this.layout.getCell(this.state, 1).x + (this.width - (this.margin << 1)), this.layout.getCell(this.state, 1).centerY);
         }
      }
   }

   /**
    * Leaves the layout and arrays null, so setup or init is needed before the next paint or
    * handleInput; hovered, enabled, cyclic and margin keep their values.
    */
   public final void reset() {
      this.layout = null;
      this.icons = null;
      this.scrollOffset = 0;
      this.selected = 0;
      this.firstVisible = 0;
      this.items = null;
      this.itemWidths = null;
      this.cellWidths = null;
      this.cellPercents = null;
      this.itemStep = 0;
      this.baseY = 0;
      this.colStep = 0;
      this.barX = 0;
      this.cellHeight = 0;
      this.contentHeight = 0;
   }

   public final void handleInput() {
      if(!this.enabled) {
         return;
      }

      // The pointer is claimed whenever the picker is enabled, whether or not a tab is hit.
      GameMain.getInstance().pointerHandled = true;
      byte index = 0;

      // Only the visible cells are tested; the hit slot plus scrollOffset gives the label index,
      // and the first hit ends the loop.
      while(index < Math.min(this.cellsPerPage, this.itemCount)) {
         if(!GameMain.getInstance().isInArea(this.layout.getCell(1, index + 1).x, this.layout.getCell(1, index + 1).y, this.layout.getCell(1, index + 1).width, this.layout.getCell(1, index + 1).height)) {
            ++index;
            continue;
         }

         this.hovered = true;
         if(GameState.getInstance().activeWidget != null) {
            // Hides the widget currently shown over the page before switching tabs.
            GameState.getInstance().activeWidget.setVisible(false);
         }

         this.selected = (byte)(this.scrollOffset + index);
         this.changed = true;
         break;
      }

      // hovered is set before each step because selectPrevious and selectNext do nothing while it
      // is false.
      if(this.scrollable) {
         // Left strip: from 6 px left of the bar to the end of the left margin.
         if(GameMain.getInstance().isInArea(this.left - 6, this.top, this.margin + 6, this.height)) {
            this.hovered = true;
            this.selectPrevious();
            this.changed = true;
            return;
         }

         // Right strip starts where the cells end and is two margins wide.
         if(GameMain.getInstance().isInArea(this.layout.getCell(this.state, 1).x + (this.width - (this.margin << 1)), this.top, this.margin << 1, this.height)) {
            this.hovered = true;
            this.selectNext();
            this.changed = true;
         }
      }
   }

   public final void selectPrevious() {
      if(this.hovered) {
         --this.selected;
         // A cyclic picker wraps from the first tab to the last, scrolling the labels to the end.
         if(this.cyclic && this.selected < 0) {
            this.selected = (byte)(this.items.length - 1);
            this.firstVisible = Math.max(0, this.items.length - this.cellsPerPage);
            this.scrollOffset = this.firstVisible;
            return;
         }
         if(this.selected < 0) {
            this.selected = 0;
         }

         // Scrolls back one cell when the selection moves before the first visible one; both
         // offsets use the same test, so labels and cells stay aligned.
         if(this.selected < this.firstVisible) {
            --this.firstVisible;
            if(this.firstVisible < 0) {
               this.firstVisible = 0;
            }
         }

         if(this.selected < this.scrollOffset) {
            --this.scrollOffset;
            if(this.scrollOffset < 0) {
               this.scrollOffset = 0;
            }
         }
      }

   }

   public final void selectNext() {
      if(this.hovered) {
         ++this.selected;
         // A cyclic picker wraps from the last tab back to the first.
         if(this.cyclic && this.selected > this.items.length - 1) {
            this.selected = 0;
            this.firstVisible = 0;
            this.scrollOffset = 0;
            return;
         }
         if(this.selected > this.items.length - 1) {
            this.selected = (byte)(this.items.length - 1);
         }

         // With 4 cells, moving from 3 to 4 raises firstVisible to 1 (its cap is 4 - 4 + 1) and,
         // since 4 - 0 + 1 > 4, scrollOffset to 1; moving from 2 to 3 raises firstVisible and then
         // caps it back to 0.
         if(this.cellsPerPage <= this.selected + 1) {
            ++this.firstVisible;
            if(this.firstVisible > this.selected - this.cellsPerPage + 1) {
               this.firstVisible = this.selected - this.cellsPerPage + 1;
            }
         }

         if(this.selected - this.scrollOffset + 1 > this.cellsPerPage) {
            ++this.scrollOffset;
         }
      }

   }

   /** The selected tab (the callers' other name for getSelected). */
   public final byte getIndex() {
      return getSelected();
   }

   /** The selected tab, as an id (the callers' other name for getSelected). */
   public final byte getId() {
      return getSelected();
   }

   public final byte getSelected() {
      return this.selected;
   }

   /** Steps the selection back one tab (the callers' other name for selectPrevious). */
   public final void moveUp() {
      selectPrevious();
   }

   /** The selected tab (the callers' other name for getSelected). */
   public final byte selectedIndex() {
      return getSelected();
   }

   /**
    * Stays true from a tap until clearChanged, so callers can react once to a new selection.
    */
   public final boolean isChanged() {
      return this.changed;
   }

   public final void clearChanged() {
      this.changed = false;
   }

   /**
    * Returns the field itself, so changes made by the caller alter the picker's bounds.
    */
   public final short[] getBounds() {
      return this.bounds;
   }
}
