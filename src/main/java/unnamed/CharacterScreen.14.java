package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Character screen driven by a mode code. Key handling, focus changes, page layout and drawing all
 * branch on mode, busy (the active page) and mode2.
 */
public final class CharacterScreen implements Widget {
   public boolean dirty;
   public boolean active2;
   public short cursorIndex;
   public short scrollOffset2;
   public byte visibleRows;
   private boolean paused = false;
   private byte columnCount;
   private byte itemCount;
   public byte itemType;
   public byte subMode;
   public byte mode;
   private short clipHeight;
   private short scrollOffset;
   private byte categoryIndex;
   private byte tabIndex;
   private byte[] commandBuffer;
   public String title = "";
   private String description = "";
   private int accentColor;
   private String[] itemNames;
   private String footer;
   private int elementCount;
   private byte hintMode;
   public byte tabIndex2;
   private static String[] cachedLabels = null;
   private String[] wrappedLines;
   public short itemCount2;
   private byte[] byteBuffer;
   private byte cursorPos;
   private byte anim;
   private byte evaluationMode;
   private byte bodyIndex;
   private byte hoverIndex;
   private byte animA;
   private byte animB;
   private byte amuletIndex;
   private byte actionIndex;
   private byte columnIndex;
   public byte mode2;
   private String titleText;
   private byte activePanel;
   public byte flagQ;
   private byte direction;
   private short barX;
   private boolean enabled = true;
   public boolean closing3;
   public OptionPicker cursor = new OptionPicker();
   private GridLayout dialog = null;
   public ScrollableTextList actionPopup;
   private TextWrapper gameObject;
   private byte[] altBuffer;
   private Image background;
   private short contentX;
   private short columnWidth;
   private short gapX;
   private short panelWidth;
   private short barHeight;
   private byte barCount;
   public byte busy;
   public HotbarPanel frame;
   public AnimatedSprite[] slots;
   public ItemGrid infoPanel;
   private boolean locked;
   private GridLayout layout;
   public byte confirmState;
   public byte chargeIndex;
   private short cellW;
   private short cellH;
   private short cellX;
   private short cellY;
   private short cellHeight;
   private short boxWidth2;
   private short boxY2;
   private String[] captionLines;
   private short bannerX;
   private short bannerY;
   private short bannerWidth;
   private short bannerHeight;
   private byte customCount;
   private byte extraCount;
   private int listHeight;
   private Hashtable iconCache;
   private ItemGrid actionList;

   /**
    * Routes one key event by the current mode. Each case only moves the cursor, closes whichever
    * popup is open, or applies the chosen entries.
    */
   private void dispatchKey() {
      switch(this.mode) {
      case -127:
         // While text is scrolling, the page only advances up to pageCount. Otherwise at most one
         // box is closed per call, the shop box before the status box.
         if (TextRenderer.scrolling) {
            if (TextRenderer.currentPage + 1 <= TextRenderer.pageCount) {
               ++TextRenderer.currentPage;
            }
         } else if (GameContext.getInstance().shopBox != null && GameContext.getInstance().shopBox.isActive()) {
            GameContext.getInstance().shopBox.close();
         } else if (GameContext.getInstance().statusBox != null && GameContext.getInstance().statusBox.isActive()) {
            GameContext.getInstance().statusBox.close();
         }
         break;
      case -113:
         // busy never goes past barCount. The list is reset before it is filtered again, so the
         // old rows do not carry over to the new category.
         if (this.busy < this.barCount) {
            ++this.busy;
            this.resetList();
            this.filterByCategory();
         }
         break;
      case -81:
         if (this.cursor.hovered) {
            this.cursor.selectNext();
            this.reloadList();
         } else if (this.actionList.isActive()) {
            this.actionList.close();
         }
         break;
      case -72:
      case -35:
         this.handleKeyPress((byte)4);
         break;
      case -70:
         this.moveColumn((byte)4);
         break;
      case -48:
         this.resetState2();
         this.cursor.selectNext();
         break;
      case -43:
         if (this.cursor.hovered) {
            this.cursor.selectNext();
         }

         if (GameContext.getInstance().infoBox.isActive()) {
            GameContext.getInstance().infoBox.close();
         }

         if (GameContext.getInstance().listPanel.isActive()) {
            GameContext.getInstance().listPanel.close();
         }

         this.hideOverlays();
         this.selectItem(GameConfig2.CMD_ACTION);
         break;
      case -39:
         if (GameContext.getInstance().hintPanel.hovered) {
            GameContext.getInstance().hintPanel.selectNext();
         }

         if (this.cursor.hovered) {
            this.cursor.selectNext();
         }

         if (GameContext.getInstance().infoBox.isActive()) {
            GameContext.getInstance().infoBox.close();
            this.selectTab((byte)2);
         }

         if (GameContext.getInstance().listPanel.isActive()) {
            GameContext.getInstance().listPanel.close();
            this.selectTab((byte)3);
         }
         break;
      case -33:
      case -32:
      case -31:
         this.cursor.selectNext();
         this.onTabChanged();
         break;
      case -11:
         byte selected;
         byte chosen;
         // Leaving the hovered cursor clears the entries. The saved list index is restored only
         // when it is positive, because zero means nothing was stored for that choice.
         if (this.cursor.hovered) {
            this.cursor.selectNext();
            this.applyEntries((Hashtable)null, 0);
            chosen = this.cursor.getSelected();
            if (GameContext.savedSelections[chosen] > 0) {
               GameContext.getInstance().listPanel.setIndex(GameContext.savedSelections[chosen]);
            }

            refreshProperties(chosen);
         } else if (GameContext.getInstance().listPanel.isActive()) {
            GameContext.getInstance().listPanel.close();
            // Entries are looked up by the cursor choice boxed as an Integer. The same table and
            // selection are then handed to the shared instance's selectEntry.
            this.applyEntries((Hashtable)GameContext.getInstance().entriesById.get(new Integer(this.cursor.getSelected())), GameContext.getInstance().listPanel.getSelection());
            getInstance().selectEntry((Hashtable)GameContext.getInstance().entriesById.get(new Integer(this.cursor.getSelected())), GameContext.getInstance().listPanel.getSelection());
         }
         break;
      case -7:
         this.cursor.selectNext();
         this.busy = this.cursor.getSelected();
         this.prepareTab();
         getInstance().refreshPage();
         break;
      case -6:
         this.frame.dismiss();
         break;
      case -5:
         this.moveSelection(4);
         break;
      case 9:
         // In mode2 1, activePanel is capped at 4 and focus is switched off before the tab is
         // applied. In mode2 0, direction stops at 5.
         if (this.mode2 == 1) {
            ++this.activePanel;
            this.enabled = false;
            if (this.activePanel > 4) {
               this.activePanel = 4;
            }

            this.applyTabSelection();
         } else if (this.mode2 == 0) {
            if (this.direction < 5) {
               ++this.direction;
            }
         } else if (this.mode2 == 2) {
            this.moveColumn((byte)4);
         }
         break;
      case 10:
      case 33:
         // Only itemType 0 reacts to this key. The return also skips the break.
         if (this.itemType != 0) {
            return;
         }

         if (this.cursor.hovered) {
            this.cursor.selectNext();
            selected = this.cursor.getSelected();
            // The selection is cleared and the entries are reset only when the panel actually
            // changed, so a repeated choice keeps the current state.
            if (this.activePanel != selected) {
               this.activePanel = selected;
               this.clearSelection();
               this.applyEntries((Hashtable)null, 0);
            }
         } else if (GameContext.getInstance().listPanel.isActive()) {
            GameContext.getInstance().listPanel.close();
            // Modes -35 and -72 read secondaryEntries, and every other mode reads primaryEntries.
            this.applyEntries(this.mode != -35 && this.mode != -72 ? GameContext.getInstance().primaryEntries : GameContext.getInstance().secondaryEntries, GameContext.getInstance().listPanel.getSelection());
         } else if (this.frame.isShowing()) {
            this.frame.dismiss();
            this.applyEntries(GameContext.getInstance().frameEntries, this.frame.getChoice());
         }
         break;
      case 11:
         this.infoPanel.close();
         this.infoPanel.refresh();
         break;
      case 21:
      case 22:
      case 36:
      case 37:
      case 38:
         if (this.cursor.hovered) {
            selected = this.cursor.getSelected();
            this.cursor.selectNext();
            chosen = this.cursor.getSelected();
            if (selected != chosen) {
               this.activePanel = chosen;
               this.clearSelection();
               this.applyEntries((Hashtable)null, 0);
            }
         } else if (GameContext.getInstance().listPanel.isActive()) {
            GameContext.getInstance().listPanel.close();
            this.applyEntries(this.mode != -35 && this.mode != -72 ? GameContext.getInstance().primaryEntries : GameContext.getInstance().secondaryEntries, GameContext.getInstance().listPanel.getSelection());
         } else if (this.frame.isShowing()) {
            this.frame.dismiss();
            this.applyEntries(GameContext.getInstance().frameEntries, this.frame.getChoice());
         }
         break;
      case 31:
         if (this.cursor.hovered) {
            selected = this.cursor.getSelected();
            this.cursor.selectNext();
            // A change to choice 3 neither removes a pending entry nor leaves the screen. The
            // removeElementAt call is guarded so that an index past the end of the list is
            // skipped.
            if ((chosen = this.cursor.getSelected()) != selected && chosen != 3) {
               if (GameContext.getInstance().pendingList != null && GameContext.getInstance().pendingList.size() > selected) {
                  GameContext.getInstance().pendingList.removeElementAt(selected);
               }

               this.leaveScreen(chosen);
            }
         } else {
            GameContext.getInstance().listPanel.close();
         }

         this.selectEntry(GameContext.getInstance().primaryEntries, GameContext.getInstance().listPanel.getSelection());
         // tabIndex2 is capped at 4. Each step below 4 drops the last pending entry, and the step
         // that reaches 4 keeps it.
         if (this.hintMode == 0) {
            if (this.tabIndex2 < 4) {
               ++this.tabIndex2;
               if (this.tabIndex2 != 4) {
                  GameContext.getInstance().pendingList.removeElementAt(GameContext.getInstance().pendingList.size() - 1);
               }

               this.leaveScreen(this.tabIndex2);
            }
         } else {
            GameContext.getInstance().listPanel.close();
         }

         this.selectEntry(GameContext.getInstance().primaryEntries, GameContext.getInstance().listPanel.getSelection());
         break;
      case 35:
         this.resetState2();
         this.cursor.selectNext();
         break;
      case 39:
         if (this.cursor.hovered && !this.locked) {
            this.cursor.selectNext();
            this.activePanel = (byte)this.cursor.getSelected();
            this.clearSelection();
            this.applyEntries((Hashtable)null, 0);
         } else if (GameContext.getInstance().listPanel.isActive()) {
            GameContext.getInstance().listPanel.close();
            this.applyEntries(this.mode != -35 && this.mode != -72 ? GameContext.getInstance().primaryEntries : GameContext.getInstance().secondaryEntries, GameContext.getInstance().listPanel.getSelection());
         } else if (this.frame.isShowing()) {
            this.frame.dismiss();
            this.applyEntries(GameContext.getInstance().frameEntries, this.frame.getChoice());
         }
         break;
      case 42:
         this.cursor.selectNext();
         this.busy = this.cursor.getSelected();
         GameContext.getInstance().selectedTab = this.busy;
         this.scrollOffset = 0;
         this.resetState2();
         this.closing3 = true;
         this.updateItemCount();
         break;
      case 58:
         if (this.itemType != 0) {
            return;
         }

         if (this.mode2 == 1) {
            this.moveColumn((byte)4);
         } else if (this.mode2 == 0) {
            // flagQ stays within 0..3 before it picks a dialog option.
            if (this.flagQ <= 3) {
               ++this.flagQ;
               if (this.flagQ > 3) {
                  this.flagQ = 3;
               }
            }

            this.selectEntry(GameContext.getInstance().dialogOptions, this.flagQ);
         }
         break;
      case 60:
         // Categories 2 to 4 step backwards and wrap to the last option. Category 8 steps by 2 and
         // stops at 6 without wrapping. Category 0 walks primaryOptions, category 5 walks
         // extendedOptions, and the rest walk commonOptions.
         this.setCommand(1, 0, 2);
         // step the option of the current category, wrapping around its list
         switch(this.categoryIndex) {
         case 0:
            ++this.animB;
            if (this.animB > TextLabels.primaryOptions.length - 1) {
               this.animB = 0;
            }
            break;
         case 1:
            ++this.cursorPos;
            if (this.cursorPos > TextLabels.commonOptions.length - 1) {
               this.cursorPos = 0;
            }
            break;
         case 2:
            if (this.bodyIndex > 0) {
               --this.bodyIndex;
            } else {
               this.bodyIndex = (byte)(TextLabels.commonOptions.length - 1);
            }
            break;
         case 3:
            if (this.hoverIndex > 0) {
               --this.hoverIndex;
            } else {
               this.hoverIndex = (byte)(TextLabels.commonOptions.length - 1);
            }
            break;
         case 4:
            if (this.animA > 0) {
               --this.animA;
            } else {
               this.animA = (byte)(TextLabels.commonOptions.length - 1);
            }
            break;
         case 5:
            ++this.amuletIndex;
            if (this.amuletIndex > TextLabels.extendedOptions.length - 1) {
               this.amuletIndex = 0;
            }
            break;
         case 6:
            ++this.anim;
            if (this.anim > TextLabels.commonOptions.length - 1) {
               this.anim = 0;
            }
            break;
         case 7:
            ++this.evaluationMode;
            if (this.evaluationMode > TextLabels.commonOptions.length - 1) {
               this.evaluationMode = 0;
            }
            break;
         case 8:
            this.actionIndex = (byte)(this.actionIndex + 2);
            if (this.actionIndex > 6) {
               this.actionIndex = 6;
            }
            break;
         case 9:
            ++this.columnIndex;
            if (this.columnIndex > TextLabels.commonOptions.length - 1) {
               this.columnIndex = 0;
            }
            break;
         default:
            break;
         }

         // The stored slot values are rebuilt after every change so that byteBuffer matches the
         // indices.
         this.refreshSlotCounts();
         break;
      case 61:
         // Nothing happens while the screen is dirty. The tab is reloaded only when the choice
         // differs from busy.
         if (!this.dirty) {
            this.cursor.hovered = true;
            this.cursor.selectNext();
            if (this.busy != this.cursor.getSelected()) {
               this.busy = this.cursor.getSelected();
               this.reloadTab();
            }
         }
         break;
      case 63:
         this.cursor.selectNext();
         this.openTaskList();
         break;
      case 64:
         this.cursor.selectNext();
         break;
      case 65:
         this.moveColumn((byte)4);
      }

   }

   /**
    * Left turn, mapped from facing to spacing: 1 to 4, 2 to 3, 3 to 1, 4 to 2. Any other facing
    * keeps the previous spacing and still applies it.
    */
   public final void updateFocusLeft() {
      switch(this.mode) {
      case 10:
      case 36:
      case 37:
      case 38:
      case 39:
         if (GameContext.getInstance().choice != null) {
            switch(GameContext.getInstance().choice.facing) {
            case 1:
               HotbarPanel.spacing = 4;
               break;
            case 2:
               HotbarPanel.spacing = 3;
               break;
            case 3:
               HotbarPanel.spacing = 1;
               break;
            case 4:
               HotbarPanel.spacing = 2;
               break;
            default:
               break;
            }

            GameContext.getInstance().choice.applyOption((byte)0, (byte)HotbarPanel.spacing, (byte)1);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Right turn, mapped from facing to spacing: 1 to 3, 2 to 4, 3 to 2, 4 to 1. Any other facing
    * keeps the previous spacing.
    */
   public final void updateFocusRight() {
      switch(this.mode) {
      case 10:
      case 36:
      case 37:
      case 38:
      case 39:
         if (GameContext.getInstance().choice != null && GameContext.getInstance().choice != null) {
            switch(GameContext.getInstance().choice.facing) {
            case 1:
               HotbarPanel.spacing = 3;
               break;
            case 2:
               HotbarPanel.spacing = 4;
               break;
            case 3:
               HotbarPanel.spacing = 2;
               break;
            case 4:
               HotbarPanel.spacing = 1;
               break;
            default:
               break;
            }

            GameContext.getInstance().choice.applyOption((byte)0, (byte)HotbarPanel.spacing, (byte)1);
         }
         break;
      default:
         break;
      }
   }

   // stores the chosen option of each category, one-based
   private void refreshSlotCounts() {
      // The buffer order does not follow categoryIndex. Slot 0 holds category 1, slot 6 holds
      // category 0, and slot 4 holds category 6.
      this.byteBuffer[0] = (byte)(this.cursorPos + 1);
      this.byteBuffer[1] = (byte)(this.bodyIndex + 1);
      this.byteBuffer[2] = (byte)(this.hoverIndex + 1);
      this.byteBuffer[3] = (byte)(this.animA + 1);
      this.byteBuffer[4] = (byte)(this.anim + 1);
      this.byteBuffer[5] = (byte)(this.evaluationMode + 1);
      this.byteBuffer[6] = (byte)(this.animB + 1);
      this.byteBuffer[7] = (byte)(this.amuletIndex + 1);
      this.byteBuffer[8] = (byte)(this.actionIndex + 1);
      this.byteBuffer[9] = (byte)(this.columnIndex + 1);
   }

   /**
    * gridGap of 1 or less wins first and gives tier 1. Then gridH of 1 or less gives 2. For
    * example, gridGap 3 with gridH 2 gives 4, and gridGap 3 with gridH 3 gives 3.
    */
   private static byte computeLevelTier() {
      byte tier;
      if (GameContext.getInstance().gridGap <= 1) {
         tier = 1;
      } else if (GameContext.getInstance().gridH <= 1) {
         tier = 2;
      } else if (GameContext.getInstance().gridH < GameContext.getInstance().gridGap) {
         tier = 4;
      } else {
         tier = 3;
      }

      return tier;
   }

   private void layoutListView() {
      this.resetState2();
      // Screens shorter than 290 pixels switch to the compact layout, which puts a side text list
      // beside the banner.
      if (GameConfig2.screenHeight < 290) {
         this.paused = true;
      }

      this.buildInfoText(0);
      int boxTopY = this.cursor.contentHeight;
      int availableHeight = GameConfig2.screenHeight - boxTopY - 31;
      // boxTopY cancels out, so this is sideInset + 112. With sideInset 4 it is 116.
      int headerHeight = boxTopY + GameConfig2.sideInset + 110 + 2 - boxTopY;
      // Example with screenHeight 320, contentHeight 40, sideInset 4 and lineHeight 20:
      // availableHeight 249, typeRowY 249-116-8 = 125, which gives (125-4)/20 = 6 rows.
      int typeRowY = availableHeight - headerHeight - 6 - 2;
      int rows;
      if (this.paused) {
         rows = (GameConfig2.screenHeight - boxTopY - 31 - GameConfig2.lineHeight) / GameConfig2.lineHeight;
      } else {
         rows = (typeRowY - 4) / GameConfig2.lineHeight;
      }

      this.visibleRows = (byte)rows;
      this.itemCount2 = (short)this.wrappedLines.length;
      this.bannerX = 16;
      this.bannerY = (short)(this.cursor.contentHeight + 8);
      this.bannerWidth = (short)((GameConfig2.screenWidth >> 1) - GameConfig2.sideInset - this.bannerX - 4);
      // The banner is at least 113 pixels tall. Once the caption height reaches 105, the banner is
      // that height plus 8.
      this.bannerHeight = (short)(105 > MenuPanel.getInstance().totalHeight ? 113 : MenuPanel.getInstance().totalHeight + 8);
      MenuPanel.getInstance().setLabels(GameUiConfig.captionStyle, this.captionLines, this.bannerX + this.bannerWidth + 2, this.bannerY + 2);
      // The values are recomputed from contentHeight after the captions are laid out. This is the
      // state the text list below is sized from.
      boxTopY = this.cursor.contentHeight;
      availableHeight = GameConfig2.screenHeight - boxTopY - 31;
      headerHeight = boxTopY + GameConfig2.sideInset + 110 + 2 - boxTopY;
      typeRowY = availableHeight - headerHeight - 6 - 2;
      int textBoxY = this.bannerY + this.bannerHeight;
      if (this.paused) {
         // In the compact layout, the text list sits right of the banner and is visibleRows lines
         // tall.
         this.actionPopup = new ScrollableTextList(this.titleText, this.bannerX + this.bannerWidth, this.bannerY, GameConfig2.screenWidth - this.bannerX - this.bannerWidth - 10, this.visibleRows * GameConfig2.lineHeight, 8142636, (byte)0);
      } else {
         CellRect selectedCell = this.layout.cellAt(2, 1);
         int selectedX = selectedCell.x;
         selectedCell = this.layout.cellAt(2, 1);
         int cellWidth = selectedCell.width;
         this.actionPopup = new ScrollableTextList(this.titleText, selectedX + 12 + 2, textBoxY + 2, cellWidth - 24, typeRowY, 8142636, (byte)0);
      }

   }

   private void buildEntries() {
      GameContext.getInstance().menuItems = new Vector();
      // Column 0 supplies the name and column 1 the description. The index comes from column 1 of
      // the values table. The count is stored as a byte.
      if (GameConfig.instance.itemNamesA != null && !GameConfig.instance.itemNamesA.equals("") && GameConfig.instance.itemValuesA != null) {
         this.customCount = (byte)GameConfig.instance.itemNamesA.length;

         for(int entry = 0; entry < this.customCount; ++entry) {
            ItemData item = new ItemData();
            item.name = GameConfig.instance.itemNamesA[entry][0];
            item.description = GameConfig.instance.itemNamesA[entry][1];
            item.index = GameConfig.instance.itemValuesA[entry][1];
            item.type = 1;
            GameContext.getInstance().menuItems.addElement(item);
         }
      }

      if (GameConfig.instance.itemNamesB != null && !GameConfig.instance.itemNamesB.equals("") && GameConfig.instance.itemValuesB != null) {
         this.extraCount = (byte)GameConfig.instance.itemNamesB.length;

         for(int entry = 0; entry < this.extraCount; ++entry) {
            ItemData item = new ItemData();
            item.name = GameConfig.instance.itemNamesB[entry][0];
            item.description = GameConfig.instance.itemNamesB[entry][1];
            item.index = GameConfig.instance.itemValuesB[entry][1];
            item.type = 2;
            GameContext.getInstance().menuItems.addElement(item);
         }
      }

      // The experience entry is added only for a positive menuIndex. Type 1, 2 or 3 records which
      // source each item came from.
      if (GameContext.getInstance().menuIndex > 0) {
         ItemData item = new ItemData();
         item.name = GameContext.getInstance().expText;
         item.description = new StringBuffer(String.valueOf(GameContext.getInstance().expText)).append(GameContext.getInstance().menuIndex).toString();
         item.index = GameContext.getInstance().menuIndex;
         item.type = 3;
         GameContext.getInstance().menuItems.addElement(item);
      }

   }

   private void drawAttributes(Graphics graphics) {
      this.drawTitled(graphics, "\u4eba\u7269\u5c5e\u6027");
      // Painting re-reads busy from the cursor, so the page drawn always follows the current
      // cursor choice.
      this.busy = this.cursor.getSelected();
      CellRect selectedCell = this.layout.cellAt(2, 1);
      int textAreaX = selectedCell.x + 12;
      selectedCell = this.layout.cellAt(2, 1);
      int textAreaWidth = selectedCell.width - 24;
      this.scrollOffset2 = 0;
      if (this.busy == 0) {
         selectedCell = this.layout.cellAt(2, 1);
         int boxTopX = selectedCell.x;
         int boxTopY = this.cursor.contentHeight;
         selectedCell = this.layout.cellAt(2, 1);
         int boxWidth = selectedCell.width;
         int boxHeight = GameConfig2.screenHeight - this.cursor.contentHeight - 31;
         MenuPanel.getInstance().drawFramedBox(boxTopX, boxTopY, boxWidth, boxHeight, new int[]{8142636, 14995858, 16314576});
         Draw.fillBox(this.bannerX, this.bannerY, this.bannerWidth, this.bannerHeight, new int[]{11301955, 14995858}, true);
         if (GameConfig.instance.showPortrait) {
            GameContext.getInstance().choice.drawCursor(graphics, this.bannerX + (this.bannerWidth >> 1), this.bannerY + ((this.bannerHeight >> 1) + (this.bannerHeight >> 2)));
         }

         if (this.paused) {
            // Rows alternate between two fill colours, starting at row 0, to match the compact
            // text list.
            for(int row = 0; row < this.visibleRows; ++row) {
               int rowColor = row % 2 == 0 ? 16314576 : 15195580;
               Draw.fillBox(this.bannerX + this.bannerWidth, this.bannerY + row * GameConfig2.lineHeight, GameConfig2.screenWidth - this.bannerX - this.bannerWidth - 10, GameConfig2.lineHeight, new int[]{rowColor}, true);
            }

            this.actionPopup.paint(graphics);
         } else {
            MenuPanel.getInstance().drawRows();
            Draw.fillBox(textAreaX, this.bannerY + this.bannerHeight, textAreaWidth, GameConfig2.screenHeight - this.cursor.contentHeight - 31 - (this.cursor.contentHeight + GameConfig2.sideInset + 110 + 2 - this.cursor.contentHeight) - 6 - 2, new int[]{12026667, 14995858, 14995858, 16642234}, true);
            this.actionPopup.paint(graphics);
         }
      } else if (this.busy == 1) {
         int boxTopY = this.cursor.contentHeight + 6 - 2;
         selectedCell = this.layout.cellAt(2, 1);
         int boxWidth = selectedCell.width - 24;
         selectedCell = this.layout.cellAt(2, 1);
         int frameX = selectedCell.x;
         int frameY = this.cursor.contentHeight;
         selectedCell = this.layout.cellAt(2, 1);
         int frameWidth = selectedCell.width;
         int frameHeight = GameConfig2.screenHeight - this.cursor.contentHeight - 31;
         MenuPanel.getInstance().drawFramedBox(frameX, frameY, frameWidth, frameHeight, new int[]{8142636, 14995858, 16314576});
         // The rows are clipped to the text area, then the clip is reset to the full screen before
         // the popup paints.
         Draw.setClip(textAreaX, boxTopY, boxWidth, GameConfig2.screenHeight - this.cursor.contentHeight - 31 - 2);

         for(int row = 0; row < this.visibleRows; ++row) {
            int rowColor = row % 2 == 0 ? 16314576 : 15195580;
            Draw.fillBox(textAreaX, boxTopY + row * GameConfig2.lineHeight, boxWidth, GameConfig2.lineHeight, new int[]{rowColor}, true);
         }

         Draw.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
         this.actionPopup.paint(graphics);
      } else if (this.busy == 2) {
         this.actionPopup.paint(graphics);
      } else if (this.busy == 3) {
         int entryY = this.cursor.contentHeight + GameConfig2.lineHeight + 4;
         if (GameContext.getInstance().menuItems != null && !GameContext.getInstance().menuItems.isEmpty()) {
            Draw.fillBox(6, this.cursor.contentHeight + 1, GameConfig2.screenWidth - 12, GameConfig2.lineHeight + 4, new int[]{15195580}, true);
            Draw.drawText("\u540d\u79f0", 12, this.cursor.contentHeight + 3, 0, 20);
            // Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT, so the second header is right-aligned to
            // the inner edge of the bar.
            Draw.drawText("\u6301\u7eed\u65f6\u95f4", 6 + (GameConfig2.screenWidth - 12) - 6, this.cursor.contentHeight + 3, 0, 24);
            this.drawEntryRows(graphics, this.mode, GameContext.getInstance().menuItems, (short)12, (short)entryY, this.cursorIndex, this.scrollOffset2, this.visibleRows);
         }
      }

   }

   public final void setItems(Vector items, int selectedIndex) {
      this.resetState2();
      this.itemCount2 = 0;
      if (items != null) {
         this.itemCount2 = (short)items.size();
      }

      // Here the list top is a fixed 38 pixels, not contentHeight. With screenHeight 320 and
      // lineHeight 20: listHeight 62 and (320-62-31)/20 = 11 rows.
      this.listHeight = 38 + GameConfig2.lineHeight + 4;
      this.visibleRows = (byte)((GameConfig2.screenHeight - this.listHeight - 31) / GameConfig2.lineHeight);
   }

   public final void refreshPage() {
      if (this.busy == 0) {
         this.layoutListView();
      } else if (this.busy == 1) {
         this.resetState2();
         this.buildInfoText(1);
         // The info page uses the whole height below the cursor, minus the 31-pixel bottom bar.
         this.visibleRows = (byte)((GameConfig2.screenHeight - this.cursor.contentHeight - 31) / GameConfig2.lineHeight);
         this.itemCount2 = (short)this.wrappedLines.length;
         CellRect selectedCell = this.layout.cellAt(2, 1);
         int textAreaX = selectedCell.x + 12;
         int panelY = this.cursor.contentHeight + 6 - 2;
         selectedCell = this.layout.cellAt(2, 1);
         int textAreaWidth = selectedCell.width - 24;
         int panelHeight = GameConfig2.screenHeight - this.cursor.contentHeight - 31;
         this.actionPopup = new ScrollableTextList(this.titleText, textAreaX, panelY, textAreaWidth, panelHeight, 8142636, (byte)0);
         this.setCommand(1, 100, 2);
      } else if (this.busy == 2) {
         this.buildInfoText(3);
         CellRect selectedCell = this.layout.cellAt(2, 1);
         int textAreaX = selectedCell.x + 12;
         int panelY = this.cursor.contentHeight + 6 - 2;
         selectedCell = this.layout.cellAt(2, 1);
         int textAreaWidth = selectedCell.width - 24;
         int panelHeight = GameConfig2.screenHeight - this.cursor.contentHeight - 31;
         this.actionPopup = new ScrollableTextList(this.titleText, textAreaX, panelY, textAreaWidth, panelHeight, 8142636, (byte)0);
      } else if (this.busy == 3) {
         this.resetState2();
         this.itemCount2 = 0;
         this.buildEntries();
         if (GameContext.getInstance().menuItems != null && !GameContext.getInstance().menuItems.isEmpty()) {
            // The count is narrowed to a byte before it is stored in the short.
            this.itemCount2 = (byte)GameContext.getInstance().menuItems.size();
         }

         this.listHeight = this.cursor.contentHeight + GameConfig2.lineHeight + 4;
         this.visibleRows = (byte)((GameConfig2.screenHeight - this.listHeight - 31) / GameConfig2.lineHeight);
         // The command is set only when there is at least one entry to show.
         if (this.itemCount2 > 0) {
            this.setCommand(1, 7, 2);
         }
      }

   }

   private void layoutButtons() {
      this.boxWidth2 = 60;
      this.cellHeight = 23;
      // The value 90 replaces the 60 above and is the one used from here on.
      this.boxWidth2 = 90;
      // Example with lineHeight 20 and screenHeight 320: 40 + 90 + 31 = 161, so boxY2 is 159.
      this.boxY2 = (short)(GameConfig2.screenHeight - ((GameConfig2.lineHeight << 1) + this.boxWidth2 + 31));
      this.cellW = (short)((GameConfig2.screenWidth - 46) / 2);
      // With boxWidth2 at 90 this is lineHeight + 3 + 18. cellY adds a further 3.
      this.cellH = (short)(GameConfig2.lineHeight + 3 + (this.boxWidth2 - 54) / 2);
      this.cellX = (short)((GameConfig2.screenWidth - 36) / 2 - 50);
      this.cellY = (short)(GameConfig2.lineHeight + 3 + (this.boxWidth2 - 84) / 2);
      this.setupDisplay((short)((GameConfig2.lineHeight << 1) + 3 + this.boxWidth2 + 36), this.boxY2);
   }
}
