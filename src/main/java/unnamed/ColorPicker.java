/*
 * Runs a modal widget in one of three modes chosen by the show methods: a popup message, a
 * scrolling list of wrapped text, or a 4 by 4 grid of icons that inserts a color tag into the chat
 * draft. The constructor publishes the single live instance through a static field, and deactivate
 * clears it. activate must run before any show method, because each show method writes into the
 * three-byte array that activate allocates. paint draws the current mode and forwards two of those
 * bytes to setColorState, while update turns keys and taps into cursor moves, confirm or cancel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorPicker implements Widget {
   private static ColorPicker instance;
   private boolean active = false;
   /**
    * Three bytes set per mode; 100 in slot 1 blocks confirm and 100 in slot 2 blocks cancel, and
    * both slots go to setColorState on every paint.
    */
   private byte[] colorBytes;
   private Popup message;
   private byte cursorRow;
   /**
    * Grid column 0 to 3 in palette mode; in list mode it is reused as the index of the first shown
    * line.
    */
   private byte cursorCol;
   private String title;
   private String[] items;
   /**
    * 1 message, 2 list, 3 palette; it stays 0 until a show method runs, and then paint only
    * forwards the bytes.
    */
   private byte mode;
   /**
    * Set by updateCursor; cellSize is the side of the whole grid panel, not of one cell.
    */
   private short cellSize;
   private short gridX;
   private short gridY;
   private short selX;
   private short selY;

   public ColorPicker() {
      instance = this;
   }

   public static ColorPicker getInstance() {
      return instance;
   }

   public final void activate() {
      this.colorBytes = new byte[3];
   }

   public final void deactivate() {
      instance = null;
      this.colorBytes = null;
      this.message = null;
   }

   public final void setVisible(boolean visible) {
      this.active = visible;
   }

   private void setColorBytes(int r, int g, int b) {
      this.colorBytes[0] = (byte)r;
      this.colorBytes[1] = (byte)g;
      this.colorBytes[2] = (byte)b;
   }

   public final void showMessage(String text) {
      this.message = new Popup();
      this.message.layoutDialog(text, -1, (short)-1, (byte)-1, (byte)1, -1);
      // Slot 2 is 100, so cancel does nothing while a message is shown; confirm still works.
      this.setColorBytes(0, 0, 100);
      this.mode = 1;
   }

   public final void showList(String title, String text) {
      this.title = title;
      this.items = TextRenderer.wrapText(text, TextRenderer.lineWidth());
      // Slot 1 is 100, so only cancel can close the list.
      this.setColorBytes(1, 100, 2);
      this.mode = 2;
   }

   public final void showPalette() {
      // Shares the loaded icon set with GameState, and paint draws the 16 palette icons from
      // there.
      GameState.getInstance().itemIcons = GameContext.getInstance().icons;
      this.updateCursor();
      this.setColorBytes(0, 0, 2);
      this.mode = 3;
   }

   public final void paint(Graphics g) {
      if(this.mode == 1) {
         this.message.paint(g);
      } else if(this.mode == 2) {
         // cursorCol is passed to both calls as the scroll position, together with visibleRows.
         GameMain.getInstance().drawText(g, this.title, 0, this.items.length, this.cursorCol, GameConfig2.visibleRows);
         GameMain.drawLines(g, this.items, 12, GameConfig2.fontHeight + 16, this.cursorCol, GameConfig2.visibleRows, (byte)20);
      } else if(this.mode == 3) {
         g.setColor(0);
         g.fillRect(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
         g.setColor(16777215);
         g.fillRect(this.gridX, this.gridY, this.cellSize - 2, this.cellSize - 2);
         g.setColor(5660182);
         g.drawRect(this.gridX, this.gridY, this.cellSize - 2, this.cellSize - 2);
         g.setColor(8492619);
         g.drawRect(this.gridX + 1, this.gridY + 1, 84, 84);

         for(byte row = 0; row < 4; ++row) {
            for(byte col = 0; col < 4; ++col) {
               // Icon index is row * 4 + col, so icons 0 to 15 fill the grid row by row, each
               // placed 12 px inside the panel plus 21 px per step.
               GameState.getInstance().itemIcons.drawIcon(g, (row << 2) + col, 0, this.gridX + 5 + col * 21 + 7, this.gridY + 5 + row * 21 + 7);
            }
         }

         g.setColor(11253897);
         // Two nested frames around the selected cell; the outer one is 1 px larger on every side.
         g.drawRect(this.selX - 1, this.selY - 1, 19, 19);
         g.setColor(8492619);
         g.drawRect(this.selX, this.selY, 17, 17);
      }

      GameMain.getInstance().setColorState(this.colorBytes[1], this.colorBytes[2], this.active);
   }

   public final void update(int dt) {
      // Only the first matching branch runs each update, so a held 65536 or 262144 wins over any
      // other code checked in the same frame.
      if(GameMain.getInstance().isHeld(65536) || GameMain.getInstance().isHeld(262144)) {
         this.confirmColor();
         GameMain.getInstance().selectionMode = 0;
      } else if(GameMain.getInstance().wasPressed(65536) || GameMain.getInstance().isHeld(262144)) {
         GameMain.getInstance().selectionMode = 1;
      } else if(GameMain.getInstance().isHeld(131072)) {
         this.cancel();
         GameMain.getInstance().keyMode = 0;
      } else if(GameMain.getInstance().wasPressed(131072)) {
         GameMain.getInstance().keyMode = 1;
      } else if(GameMain.getInstance().wasPressed(16384)) {
         // Stepping the column back wraps to column 3 of the previous row, and row 0 wraps to row
         // 3, so the cursor cycles through all 16 cells.
         if(this.mode == 3) {
            --this.cursorCol;
            if(this.cursorCol < 0) {
               this.cursorCol = 3;
               --this.cursorRow;
               if(this.cursorRow < 0) {
                  this.cursorRow = 3;
               }
            }

            this.updateCursor();
         }
      } else if(GameMain.getInstance().wasPressed(32768)) {
         if(this.mode == 3) {
            ++this.cursorCol;
            if(this.cursorCol > 3) {
               this.cursorCol = 0;
               ++this.cursorRow;
               if(this.cursorRow > 3) {
                  this.cursorRow = 0;
               }
            }

            this.updateCursor();
         }
      } else if(GameMain.getInstance().wasPressed(4096)) {
         if(this.mode == 3) {
            // Row steps wrap the same way but carry into the column, so the cursor walks the grid
            // column by column.
            --this.cursorRow;
            if(this.cursorRow < 0) {
               this.cursorRow = 3;
               --this.cursorCol;
               if(this.cursorCol < 0) {
                  this.cursorCol = 3;
               }
            }

            this.updateCursor();
         } else if(this.mode == 2 && GameConfig2.visibleRows <= this.items.length) {
            --this.cursorCol;
            if(this.cursorCol <= 0) {
               this.cursorCol = 0;
            }
         }
      } else if(GameMain.getInstance().wasPressed(8192)) {
         if(this.mode == 3) {
            ++this.cursorRow;
            if(this.cursorRow > 3) {
               this.cursorRow = 0;
               ++this.cursorCol;
               if(this.cursorCol > 3) {
                  this.cursorCol = 0;
               }
            }

            this.updateCursor();
         } else if(this.mode == 2 && GameConfig2.visibleRows <= this.items.length) {
            if(this.cursorCol < this.items.length - GameConfig2.visibleRows) {
               ++this.cursorCol;
            }
         }
      }

      // Left and right presses are checked before grid taps and obey the same 100 gates as the
      // keys.
      if(GameMain.getInstance().pointerDown && GameMain.getInstance().pointerValid) {
         if(GameMain.getInstance().isLeftPressed()) {
            if(this.colorBytes[1] != 100) {
               this.confirmColor();
            }
         } else if(GameMain.getInstance().isRightPressed()) {
            if(this.colorBytes[2] != 100) {
               this.cancel();
            }
         } else if(this.mode == 3) {
            if(GameMain.getInstance().isInArea(this.gridX + 2, this.gridY + 2, this.cellSize - 5, this.cellSize - 5)) {
               // A tap maps to a cell by dividing by 22; for example a tap at gridX + 50 gives
               // column 2.
               byte col = (byte)((GameMain.getInstance().pointerX - this.gridX) / 22);
               byte row = (byte)((GameMain.getInstance().pointerY - this.gridY) / 22);
               // tapping the already selected cell confirms it
               if(this.cursorCol == col && this.cursorRow == row) {
                  this.confirmColor();
                  return;
               }

               this.cursorCol = col;
               this.cursorRow = row;
               this.updateCursor();
            }
         }
      }

   }

   private void confirmColor() {
      // In list mode slot 1 is 100, so confirm does nothing, and the send is skipped too.
      if(this.colorBytes[1] == 100) {
         return;
      }

      if(this.mode == 3) {
         if(ChatInputForm.getInstance().draftText != null) {
            // insert the color tag at the caret
            if(ChatInputForm.getInstance().draftText.length() < 21) {
               String before = ChatInputForm.getInstance().draftText.substring(0, ChatInputForm.getInstance().caretPos);
               String after = ChatInputForm.getInstance().draftText.substring(ChatInputForm.getInstance().caretPos);
               // The tag value is col + row * 4 + 10, so the 16 cells give 10 to 25; row 2, column
               // 1 gives #C19. caretPos must lie within the draft or substring throws.
               ChatInputForm.getInstance().draftText = before + "#C" + (this.cursorCol + (this.cursorRow << 2) + 10) + after;
            }

            // A draft of 21 or more characters is shown again unchanged.
            ChatInputForm.getInstance().setContentAndShow(ChatInputForm.getInstance().draftText);
         } else {
            // With no draft, the tag alone becomes the new draft.
            ChatInputForm.getInstance().draftText = "#C" + (this.cursorCol + (this.cursorRow << 2) + 10);
            ChatInputForm.getInstance().setContentAndShow(ChatInputForm.getInstance().draftText);
         }
      }

      // Sent in every mode that passes the gate, after the draft has been handed to the form.
      ChatPanel.getInstance().send(11);
   }

   private void cancel() {
      if(this.colorBytes[2] != 100) {
         if(this.mode == 3) {
            // Palette mode reopens the chat form without changing the draft.
            ChatInputForm.getInstance().showForm();
         }

         ChatPanel.getInstance().send(11);
      }

   }

   private void updateCursor() {
      // 18 px at the bottom are left out of the vertical centering; on a 240 by 320 screen the
      // panel sits at (76, 107), and column 2, row 1 puts the frame at (121, 131).
      this.cellSize = 88;
      this.gridX = (short)((GameConfig2.screenWidth - this.cellSize) / 2);
      this.gridY = (short)((GameConfig2.screenHeight - 18 - this.cellSize) / 2);
      this.selX = (short)((GameConfig2.screenWidth - this.cellSize) / 2 + 3 + this.cursorCol * 21);
      this.selY = (short)((GameConfig2.screenHeight - 18 - this.cellSize) / 2 + 3 + this.cursorRow * 21);
   }
}
