/*
 * Lays out and at once draws a vertical scroll bar onto GameMain.screenGraphics, with
 * ScrollableTextList's arrow sprite and sizes; when everything fits it only clears active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar {

   /** The bar's width, ScrollableTextList's. */
   public static byte width = ScrollableTextList.scrollBarWidth;
   public boolean active;
   public short originX;
   public short bottomY;
   public short originY;
   private short trackLength;
   private short thumbOffset;
   private short thumbStep;


   /**
    * Example: top 0, bottom 120, 5 of 20 visible, position 10: track 100, visible part 25, free
    * 75, maxStep 19 * 75 / 20 = 71, thumbOffset 100 - 71 - 1 = 28, thumbStep 10 * 75 / 20 = 37.
    * Division happens only when totalCount exceeds visibleCount.
    */
   public final void layoutScrollBar(int x, int top, int bottom, int visibleCount, int totalCount, int position) {
      if(visibleCount >= totalCount) {
         this.active = false;
      } else {
         this.active = true;
         this.originX = (short)x;
         this.originY = (short)top;
         this.bottomY = (short)bottom;
         this.trackLength = (short)(bottom - top - 20);
         short visibleLength = (short)(this.trackLength * visibleCount / totalCount);
         short freeLength = (short)(this.trackLength - visibleLength);
         short maxStep = (short)((totalCount - 1) * freeLength / totalCount);
         this.thumbOffset = (short)(this.trackLength - maxStep - 1);
         this.thumbStep = (short)(position * freeLength / totalCount);
         this.drawVerticalScrollBar(GameMain.screenGraphics, this.originX, this.originY, this.bottomY, this.thumbOffset, this.thumbStep);
      }
   }

   private void drawVerticalScrollBar(Graphics graphics, int x, int top, int bottom, int thumbSize, int thumbPosition) {
      int barWidth = ScrollableTextList.scrollBarWidth;
      byte padding = ScrollableTextList.scrollBarPadding;
      int trackHeight = bottom - top;
      int baseY = top - 2;
      ScrollableTextList.scrollImages.paintSequence(graphics, 0, 0, x, baseY + (padding >> 1) + padding);
      ScrollableTextList.scrollImages.paintSequence(graphics, 0, 1, x, baseY + trackHeight - padding);
      Draw.fillGradient(x - (barWidth - 4 >> 1) - 1, baseY + (padding >> 1) + padding, barWidth - 2, trackHeight - (padding >> 1) - (padding << 1), new int[]{14716968, 12877088, 13876596}, true);
      // Thumb height is thumbSize - 2 * padding + barWidth; with width 15 and padding 10, a size
      // of 28 gives 23.
      Draw.fillGradient(x - (barWidth - 4 >> 1), baseY + 6 + thumbPosition + padding, barWidth - 4, thumbSize - (padding << 1) + barWidth, new int[]{12279846, 13876596, 16641976}, true);
   }
}
