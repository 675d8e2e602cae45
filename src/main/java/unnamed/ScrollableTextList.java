/*
 * Wraps a text into lines and paints a window of them, with a scroll bar beside them when they do
 * not all fit. paintList recomputes visibleLineCount and sets scrollable on each paint, so
 * scrollDown, activate and touch scrolling use values from the last paint; setLines clears
 * scrollable until the next one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollableTextList {

   private byte scrollOffset;
   private byte visibleLineCount;
   private String[] lines;
   private int originX;
   private int originY;
   // 1 = centered text, otherwise left aligned
   private byte alignment;
   private int width;
   private int height;
   public static AnimatedSprite scrollImages;
   static {
      // the scroll bar's two arrows: sequence 0, frame 0 up and frame 1 down
      scrollImages = ImageLoader.loadSprite(1, "scroll", "scroll", "scroll", "ui");
   }
   public static byte scrollBarWidth = 15;
   public static byte scrollBarPadding = 10;
   /** The same two figures under the names the text window uses. */
   public static byte margin = scrollBarWidth;
   public static byte gap = scrollBarPadding;
   private boolean scrollable;
   private int textColor;


   /**
    * alignment is set to 0 just above, so wrapping always reserves two character widths, and style
    * is not read.
    */
   public ScrollableTextList(String text, int x, int y, int width, int height, int color, byte style) {
      this.originX = x;
      this.originY = y;
      this.width = width;
      this.height = height;
      this.alignment = 0;
      this.textColor = color;
      if(this.alignment == 1) {
         this.lines = TextRenderer.wrapText(text, width - (GameConfig2.chineseCharWidth << 2));
      } else {
         this.lines = TextRenderer.wrapText(text, width - (GameConfig2.chineseCharWidth << 1));
      }

      this.scrollable = false;
   }

   public final void setLines(String[] lines) {
      this.lines = lines;
      this.scrollable = false;
   }

   public final void paintList(Graphics graphics) {
      byte lineHeight = GameConfig2.fontHeight;
      this.visibleLineCount = (byte)(this.height / lineHeight - 1);
      int firstLine = this.scrollOffset;
      if(this.lines == null) {
         return;
      } else {
         // firstLine is pulled back so the last page stays full, then floored at 0 for short
         // texts; scrollOffset itself is unchanged.
         if(firstLine + this.visibleLineCount > this.lines.length) {
            firstLine = this.lines.length - this.visibleLineCount;
         }

         if(firstLine < 0) {
            firstLine = 0;
         }

         for(int line = 0; line <= this.visibleLineCount && firstLine + line < this.lines.length; ++line) {
            // Anchor 17 is top and horizontal centre, 20 is top and left, as in the MIDP Graphics
            // constants.
            if(this.alignment == 1) {
               Draw.drawText(this.lines[firstLine + line], this.originX + (this.width >> 1), this.originY + line * lineHeight, this.textColor, 17);
            } else {
               Draw.drawText(this.lines[firstLine + line], this.originX, this.originY + line * lineHeight, this.textColor, 20);
            }
         }

         if(this.lines.length > this.visibleLineCount) {
            this.scrollable = true;
            int barX = this.width + this.originX - 2;
            int barY = this.originY;
            int thumbInset = scrollBarWidth - 4;
            int trackHeight = this.height - lineHeight;
            int linesBelow = this.lines.length - firstLine - this.visibleLineCount;
            byte visibleCount = this.visibleLineCount;
            // Equals trackHeight * visible / lines.length. Example: 20 lines, 7 visible, height
            // 100, font 12: track 88, thumb 30; at the end (firstLine 13, none below) it sits (88
            // - 5 - 30) * 13 / 13 + 5 = 58 below the top.
            int thumbHeight = trackHeight * visibleCount / (linesBelow + firstLine + visibleCount);
            scrollImages.paintSequence(graphics, 0, 0, barX, barY + (scrollBarPadding >> 1));
            scrollImages.paintSequence(graphics, 0, 1, barX, barY + trackHeight);
            Draw.fillGradient(barX - (thumbInset >> 1), barY + (scrollBarPadding >> 1), scrollBarWidth - 2, trackHeight - (scrollBarPadding >> 1), new int[]{14716968, 12877088, 13876596}, true);
            Draw.fillGradient(barX - (thumbInset >> 1), barY + (trackHeight - (scrollBarPadding >> 1) - thumbHeight) * firstLine / (firstLine + linesBelow) + (scrollBarPadding >> 1), scrollBarWidth - 4, thumbHeight, new int[]{12279846, 13876596, 16641976}, true);
         }

      }
   }

   public final void scrollUp() {
      if(this.scrollOffset > 0) {
         --this.scrollOffset;
      }

   }

   public final void scrollDown() {
      // The limit uses visibleLineCount from the last paint (0 before any), and lines must be set.
      if(this.scrollOffset < this.lines.length - this.visibleLineCount) {
         ++this.scrollOffset;
      }

   }

   public final void onPointerPressed() {
      if(this.scrollable) {
         int barX = this.width + this.originX - scrollBarWidth;
         int barY = this.originY;
         int hitWidth = scrollBarWidth * 3;
         // Up and down each take half the height widened by the padding, three bar widths wide,
         // overlapping by twice the padding, where up wins as it is tested first. Example: height
         // 100, padding 10: up covers originY - 10 to originY + 50, down originY + 40 to originY +
         // 100.
         if(GameMain.getInstance().hitTest(barX - scrollBarWidth, barY - scrollBarPadding, hitWidth, (this.height >> 1) + scrollBarPadding)) {
            this.scrollUp();
            return;
         }

         if(GameMain.getInstance().hitTest(barX - scrollBarWidth, barY + (this.height >> 1) - scrollBarPadding, hitWidth, (this.height >> 1) + scrollBarPadding)) {
            this.scrollDown();
            return;
         }
      }

   }

   public final void paint(Graphics graphics) {
      this.paintList(graphics);
   }

   public final void draw(Graphics graphics) {
      this.paintList(graphics);
   }

   public final void next() {
      this.scrollDown();
   }

   public final void handleTouch() {
      this.onPointerPressed();
   }

   /** Shows the last page, where lines added since the last paint are. */
   public final void activate() {
      if(this.lines != null && this.lines.length > this.visibleLineCount) {
         this.scrollOffset = (byte)(this.lines.length - this.visibleLineCount);
      }
   }
}
