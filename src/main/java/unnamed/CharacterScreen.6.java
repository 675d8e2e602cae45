package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CharacterScreen implements Widget {

   public boolean active2;
   public short gridRow;
   public short current;
   public byte visibleRows;
   private boolean paused = false;
   private byte mode4;
   private byte state2;
   public byte mode3;
   public byte pageMode;
   public byte menuType;
   private short listBottom;
   private byte settingsScroll;
   private byte settingsTop;
   private byte settingsIndex;
   public int scrollBarWidth;
   public String title = "";
   private String detailTitle = "";
   private String hintText = "";
   private int detailColor;
   private static String[] mailCategoryNames = null;
   private String[] detailLines;
   public short totalRows;
   private byte[] pageIndex;
   private byte switchRow1;
   private byte switchRow6;
   private byte switchRow7;
   private byte switchRow2;
   private byte switchRow3;
   private byte switchRow4;
   private byte gradeChoice;
   private byte attributeChoice;
   private byte lineCountChoice;
   private byte switchRow9;
   public OptionPicker screen;
   public Vector filteredItems;
   public TabBar tabBar = new TabBar();
   private byte state4;
   private String[] entryLabels;
   public byte category;
   private short current2;
   private int charY;
   private int charX;
   private int currentTabIndex2;
   private GridLayout layout;
   public byte state6;
   private byte groupId;
   private byte entryIndex;
   private boolean popupAbove;
   private short leftArrowX;
   private short rightArrowX;
   private short rowStartY;
   private short itemSpacing;
   private AnimatedSprite[] arrowSprites;
   private short arrowOffset;
   private short arrowHeight;
   
   private void drawHeader(Graphics g, String title) {
      Cursor.getInstance();
      Cursor.fillBackground(13866046);
      short frameWidth = GameConfig2.screenWidth;
      // 38 pixels of title bar on top and 31 of footer on the bottom are taken from the frame
      // height.
      int frameHeight = GameConfig2.screenHeight - 38 - 31;
      
      Cursor.getInstance().drawTitleBar(title, 9263661, InputField.panelCenterX, 0, InputField.panelWidth);
      
      Cursor.getInstance().drawFramedBox(
            0, 
            38, 
            frameWidth, 
            frameHeight, 
            new int[] { 8142636, 14995858, 16314576 }
      );
      
      // Centres the scroll bar on the frame's inner right edge, 6 pixels in from the screen edge.
      int scrollX = 6 + (GameConfig2.screenWidth - 12) - (ScrollBar.width >> 1);
      int scrollHeight = GameConfig2.screenHeight - 38 - 31;

      GameMain.getInstance().drawScrollBar(
            scrollX,
            38,
            scrollHeight + 38,
            visibleRows,
            totalRows,
            absoluteIndex()
      );
   }
   
   private void initLayout2() {
        this.layout = new GridLayout(
            (short)0,
            (short)0,
            GameConfig2.screenWidth,
            GameConfig2.screenHeight,
            (short)4,
            (short)1,
            new short[] { 10, 12, 66, 12 },
            new short[] { 100 }
        );
    }
   
   private void onTabChanged() {
        byte newTab = this.tabBar.getSelected();
        // Only a tab change triggers a request and a sound; selecting the same tab again does
        // nothing.
        if (this.currentTabIndex2 != newTab) {
            // only react when the tab really changed
            this.currentTabIndex2 = newTab;
            
            switch (this.currentTabIndex2) {
                case 0:
                    GameMain.getInstance().setBusy(true);
                    MessageManager.play((byte)1, (byte)1, "");
                    runCommand((byte)-31, "\u597d\u53cb\u5217\u8868");
                    return;
                case 1:
                    GameMain.getInstance().setBusy(true);
                    MessageManager.play((byte)1, (byte)2, "");
                    runCommand((byte)-32, "\u9ed1\u540d\u5355");
                    return;
                case 2:
                    GameMain.getInstance().setBusy(true);
                    MessageManager.play((byte)1, (byte)3, "");
                    runCommand((byte)-33, "\u901a\u7f09");
                    break;
                default:
                    break;
            }
        }
    }
    
   private void drawRow(ItemSlot item, short x, short y, short index, short selectedIndex) {
       // The name is limited to the left half minus the margin and one character width so it does
       // not run into the centred count.
       int maxWidth = (GameConfig2.screenWidth >> 1) - 12 - GameConfig2.chineseCharWidth;
       // The value column moves left by the scroll bar width only when the key map shows the bar.
       this.scrollBarWidth = GameMain.getInstance().state2 ? (int) ScrollBar.width : 0;
       TextRenderer.drawScrollingLabel(item.name, x, y, maxWidth, item.enabled ? 0 : 12697792, 1, selectedIndex == index);
       
       if (menuType == -48) {
           String countText = item.enabled ? "" + item.count : "-- ";
           Draw.drawText(countText, (GameConfig2.screenWidth >> 1), y, item.enabled ? 0 : 12697792, Graphics.HCENTER | Graphics.TOP);
           
           String valueText = "";
           if (item.enabled) {
               valueText = Actor.formatValue(item.value);
           }
           Draw.drawText(
                  item.enabled ? valueText : "--",                          
                  GameConfig2.screenWidth - 12 - this.scrollBarWidth, 
                  y,                             
                  item.enabled ? 0 : 12697792, 
                  Graphics.TOP | Graphics.RIGHT                  
           );
           return;
       }
       String countText = item.enabled ? "" + item.count : "-- ";
       Draw.drawText(
              countText,
              (GameConfig2.screenWidth >> 1),
              y,
              item.enabled ? 0 : 12697792,
              Graphics.HCENTER | Graphics.TOP
       );
       
       String valueText = "";
       if (item.enabled) {
           valueText = Actor.formatValue(item.value);
       }
       Draw.drawText(
              item.enabled ? valueText : "--",
              GameConfig2.screenWidth - 12 - this.scrollBarWidth,
              y,
              item.enabled ? 0 : 12697792,
              Graphics.TOP | Graphics.RIGHT
       );
   }
   
   private void drawMailList(Vector mainDataModel, Graphics g) {
      drawListHeader(g, this.title, mainDataModel != null ? mainDataModel.size() : 0, absoluteIndex(), this.visibleRows);
      tabBar.paint(g);
      
      if (mainDataModel == null) {
         return;
      }
      if (mainDataModel.isEmpty()) {
         return;
      }
      
      short firstVisibleIndex = this.current;
      // The first data row sits one line below the column headings, which are drawn at baseY minus
      // one font height.
      short baseY = (short)(70 + GameConfig2.fontHeight);
      short highlightY = (short)(70 + GameConfig2.fontHeight);
      short selectedRow = this.gridRow;
      
      g.setColor(0);
      g.drawString("\u6240    \u5c5e", 16, baseY - GameConfig2.fontHeight, Graphics.LEFT | Graphics.TOP);
      g.drawString("\u4e3b    \u9898", GameConfig2.screenWidth / 2, baseY - GameConfig2.fontHeight, Graphics.HCENTER | Graphics.TOP);
      g.drawString("\u53d1\u4ef6\u4eba", GameConfig2.screenWidth - 12 - 3 * GameConfig2.fontHeight, baseY - GameConfig2.fontHeight, Graphics.LEFT | Graphics.TOP);
      
      Cursor.getInstance().drawHighlight(12, highlightY + selectedRow * GameConfig2.fontHeight, TextRenderer.getPanelWidth(), GameConfig2.fontHeight);

      // When every entry fits on screen the window is forced to start at 0, so a stale scroll
      // offset cannot index past the end.
      int numLines = this.visibleRows;
      if (numLines > mainDataModel.size()) {
         numLines = mainDataModel.size();
         firstVisibleIndex = 0;
      }
      MessageInfo mailItem;
      for (short index = 0; index < numLines; index++) {
         mailItem = (MessageInfo)mainDataModel.elementAt(index + firstVisibleIndex);
         // senderWidth includes the 12-pixel margin, so the sender text ends flush at the right
         // margin.
         short senderWidth = (short)(GameConfig2.defaultFont.stringWidth(mailItem.title) + 12);
         
         g.setColor(mailItem.color);
         // mailCategoryNames must be filled before this list is drawn; typeIndex selects into it
         // and must stay within its length.
         g.drawString(mailCategoryNames[mailItem.typeIndex], 16, (short)(baseY + index * GameConfig2.fontHeight), Graphics.LEFT | Graphics.TOP);
         g.drawString(mailItem.detail, GameConfig2.screenWidth / 2, (short)(baseY + index * GameConfig2.fontHeight), Graphics.HCENTER | Graphics.TOP);
         g.drawString(mailItem.title, GameConfig2.screenWidth - 12 - senderWidth, (short)(baseY + index * GameConfig2.fontHeight), Graphics.LEFT | Graphics.TOP);
      }

      // The footer goes 4 pixels below listBottom.
      drawFooter(g, GameMap.footerText, -1, this.listBottom + 4, true);
   }
   
   private void drawDetail(Vector mainDataModel, Graphics g) {
      drawListHeader(g, this.title, mainDataModel != null ? mainDataModel.size() : 0, absoluteIndex(), this.visibleRows);
      
      drawContent(
            g, 
            this.menuType, 
            mainDataModel, 
            (short)12, 
            (short)(GameConfig2.fontHeight + 16),
            this.gridRow, 
            this.current, 
            this.visibleRows
      );   
      
      switch (GameContext.getInstance().screenMode) {
         case 1:
            // Reads the entry at the absolute index, which must be inside the list; the value box
            // is skipped when the value is zero.
            if (mainDataModel != null && ((Skill)mainDataModel.elementAt(absoluteIndex())).value != 0) {
               this.drawLabelValue(g, "" + ((Skill)mainDataModel.elementAt(absoluteIndex())).value, "", true);
            }
            drawFooter(g, GameMap.footerText, -1, this.listBottom + 6, true);
            return;
         case 2: {
            StringBuffer hpText = new StringBuffer();
            // A currentHp of -1 is shown as "-" instead of a number.
            if (GameMap.player.currentHp == -1) {
               hpText.append("-");
            } else {
               hpText.append(GameMap.player.currentHp);
            }
            hpText.append("/");
            hpText.append(GameMap.player.maxHp);
            
            // The HP text's right edge is placed past the centred player name by the width of a
            // sample "200/200" plus 5, so it sits beside the name.
            short f = (short)(GameConfig2.screenWidth / 2 + GameConfig2.defaultFont.stringWidth(GameMap.player.name) / 2 + GameConfig2.defaultFont.stringWidth("200/200") + 5);
            TextRenderer.drawWrappedText(
                  g, 
                  hpText.toString(), 
                  f, 
                  2, 
                  GameConfig2.colorTable[1], 
                  GameConfig2.colorTable[0], 
                  Graphics.TOP | Graphics.RIGHT
            );
            this.drawSettingsScreen2(g, GameContext.getInstance().statX, GameContext.getInstance().statY);
            return;
         }
         case 3:
            if (this.mode3 == 3) {
               GameScreen.drawScreenHeader(g, " ", "\u67e5\u3000\u3000\u770b", 0, "");
               g.setColor(this.detailColor);
               g.drawString(this.detailTitle, GameConfig2.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
               mainDataModel.elementAt(absoluteIndex());
               short textTop = (short)(GameConfig2.fontHeight + 3 + 13);
               short textHeight = (short)(GameConfig2.listHeight - 26);
               this.drawClippedText(g, this.detailLines, textTop, textHeight);
               short navTop = (short)(GameConfig2.fontHeight + 3 + GameConfig2.listHeight + 3 + GameConfig2.fontHeight + 2 + 3 + 13);
               this.drawItemList(
                     g, 
                     (MonsterData)mainDataModel.elementAt(absoluteIndex()), 
                     navTop, 
                     (short)(this.listBottom - 3 - 13 - navTop)
               );
            }
            drawFooter(g, GameMap.footerText, -1, this.listBottom + 6, true);
            return;
         case 4:
            if (mainDataModel != null) {
               int amount = ((MessageInfo)mainDataModel.elementAt(absoluteIndex())).amount;
               short level = ((MessageInfo)mainDataModel.elementAt(absoluteIndex())).level;
               this.drawLabelValue(g, "" + amount, "" + level, true);
            }
            drawFooter(g, GameMap.footerText, -1, this.listBottom + 6, true);
            return;
         case 5:
         case 6:
            if (GameContext.getInstance().entries != null && !this.hintText.equals("")) {
               this.drawLabelValue(g, this.hintText, "", false);
            }
            drawFooter(g, GameMap.footerText, -1, this.listBottom + 6, true);
            return;
         case 7:
            this.drawSettingsScreen2(g, GameContext.getInstance().statX, GameContext.getInstance().statY);
            return;
         case 8:
            if (mainDataModel != null) {
               this.drawLabelValue(g, ((MessageInfo)mainDataModel.elementAt(absoluteIndex())).description, "", false);
            }
            drawFooter(g, GameMap.footerText, -1, this.listBottom + 6, true);
            return;
         case 9:
            if (mainDataModel != null) {
               this.drawInfoBox(g, (String[])mainDataModel.elementAt(absoluteIndex()));
            }
            break;
         default:
            break;
      }
   }

   public final void updateItemCount2() {
      if (GameContext.getInstance().tabKeys != null && GameContext.getInstance().friendList != null) {
         this.totalRows = (short)GameContext.getInstance().friendList.size();
         // Rows that fit: the frame height minus 12 and one font line for the header, plus 4 of
         // slack, divided by the line height.
         this.visibleRows = (byte)((GameConfig2.screenHeight - 38 - 31 - 12 - GameConfig2.fontHeight + 4) / GameConfig2.fontHeight);
         Vector vector = (Vector)GameContext.getInstance().guildTable.get(new Integer(this.groupId));
         // The fourth field of the chosen guild entry, parsed as a byte, selects which command set
         // is shown; a value other than a number throws NumberFormatException.
         if (Byte.parseByte(((String[])vector.elementAt(this.entryIndex))[3]) == 1) {
            this.setCommand(1, 4, 2);
            return;
         }
         this.setCommand(1, 100, 2);
         return;
      }
      this.totalRows = 0;
      this.setCommand(1, 100, 2);
   }
    
   public static void clearCache() {
      GameContext.getInstance().tabLabels = null;
      GameContext.getInstance().tabKeys = null;
      GameContext.getInstance().tabItems = null;
      GameContext.getInstance().messageList = null;
      GameContext.getInstance().mailList = null;
      GameContext.getInstance().friendList = null;
      GameContext.getInstance().friendTable = null;
      GameContext.getInstance().guildTable = null;
   }

   public final void setLines(String[] labels) {
      this.category = 0;
      this.entryLabels = labels;
      // The label count is cast to byte, so more than 127 labels would wrap to a negative count.
      this.layoutRows((byte)this.entryLabels.length);
   }
	 
   public final void applyFilter(byte category3) {
      if (GameContext.getInstance().entries != null && !GameContext.getInstance().entries.isEmpty()) {
         this.categoryOrSearch2();
         return;
      }
      this.totalRows = 0;
      this.setCommand(1, 100, 2);
   }
	 
   private void resetList() {
      this.filteredItems = null;
      this.totalRows = 0;
      GameContext.getInstance().pendingTexts = null;
      this.setCommand(1, 100, 2);
      this.resetState2();
   }

   /**
    * Collects the entries of the current category into the filtered list.
    */
   private void categoryOrSearch2() {   
      if (GameContext.getInstance().entries != null) { 
         if (GameContext.getInstance().cachedImage == null) { 
            GameContext.getInstance().cachedImage = Draw.createImage(
                  TextRenderer.getPanelWidth(),
                  (short)GameConfig2.fontHeight,
                  1144385017
            );
         } 
         Skill skill;
         // The loop index is a byte, so it only reaches the first 127 entries.
         for (byte index = 0; index < GameContext.getInstance().entries.size(); ++index) {
            skill = (Skill)GameContext.getInstance().entries.elementAt(index);
            // Filtered items are appended without clearing, so repeated calls add the same entries
            // again unless filteredItems is reset first.
            if (this.category == skill.category) {
               // The list is created lazily, so it stays null when no entry matches the category
               // and totalRows and the command are then left unchanged.
               if (this.filteredItems == null) {
                  this.filteredItems = new Vector(1, 1);
               }
               GameScreen.markProperty(skill.name, "prop");
               this.filteredItems.addElement(skill);
            }
         } 
         if (this.filteredItems != null) {
            this.totalRows = (short)this.filteredItems.size();
            this.setCommand(1, 4, 2);
         }
      } 
   }
	   
   public final void openDetail(short index) {
      GameContext.getInstance().screenMode = 3;
      this.mode3 = 3;
      // The index is used directly; entries must be non-null and the element must be a
      // MonsterData.
      MonsterData bo = (MonsterData)GameContext.getInstance().entries.elementAt(index);

      this.detailColor = bo.titleColor;
      this.detailTitle = bo.name;
      // The description is wrapped once here to the panel width, so drawing later only walks the
      // stored lines.
      this.detailLines = TextRenderer.wrapText(bo.description, TextRenderer.getPanelWidth());  
      this.resetScrollState();
      this.setCommand(1, 100, 2);
   }
    
   public final void selectItem(short currentAbsoluteIndex) {
      if (GameContext.getInstance().entries != null && !GameContext.getInstance().entries.isEmpty()) {
         this.totalRows = (short)GameContext.getInstance().entries.size();
         // Clamping runs before the entry is read, so the index used just below is kept within the
         // new size.
         this.clampScroll(this.totalRows, currentAbsoluteIndex, this.visibleRows);
         this.hintText = ((MailInfo)GameContext.getInstance().entries.elementAt(absoluteIndex())).sender;
         ChatInputForm.getInstance();
      } else {
         this.hintText = "";
         this.totalRows = 0;
      }
      this.setCommand(1, 4, 2);
   }
	
   public final void showMailDetail(short absoluteIndex) {
      if (GameContext.getInstance().entries != null && !GameContext.getInstance().entries.isEmpty()) {
         MailInfo mailInfo = (MailInfo)GameContext.getInstance().entries.elementAt(absoluteIndex);
         this.detailTitle = mailInfo.title;
         
         StringBuffer content = new StringBuffer();
         content.append("\u65e5\u671f\uff1a" + mailInfo.date);
         content.append("\n");
         content.append("\u6807\u9898\uff1a" + this.detailTitle);
         content.append("\n");
         content.append("\u53d1\u4ef6\u4eba\uff1a" + mailInfo.sender);
         content.append("\n");
         content.append("\u90ae\u4ef6\u5185\u5bb9\uff1a" + mailInfo.content);
         
         // The popup is constructed before getInstance is called, so the instance used on the next
         // line is this new window.
         new ItemListPanel("\u90ae\u4ef6", 0, this.menuType);
         ItemListPanel.getInstance().setText(content.toString());
         return;
      }
      this.setCommand(1, 100, 2);
   }
	   
   /**
    * Adjusts current and gridRow after the list size changes; each branch moves by one row only,
    * so a shrink of several entries needs several calls.
    */
   public final void clampScroll(int size, short currentAbsoluteIndex, short visibleRows) {
      // A selection past the new end, after entries were removed, steps back by one: the window
      // scrolls up first, and only when it is already at the top does the highlight row move up.
      if (currentAbsoluteIndex > size - 1) {
         if (this.current > 0) {
            this.current--;
         } else if (this.gridRow > 0) {
            this.gridRow--;
         }
      }

      // When the list is longer than the window and the window runs past the end, it slides up one
      // row while the highlight moves down one, so the absolute index stays put and the last page
      // stays full.
      if (size > visibleRows && this.current + visibleRows > size) {
         this.current--;
         this.gridRow++;
      }
   }
	
   public final void selectEntry() {
      if (GameContext.getInstance().entries != null && !GameContext.getInstance().entries.isEmpty()) {
         this.totalRows = (short)GameContext.getInstance().entries.size();
         if (GameContext.getInstance().cachedImage == null) {
            GameContext.getInstance().cachedImage = Draw.createImage(
                  TextRenderer.getPanelWidth(), 
                  GameConfig2.fontHeight, 
                  1144385017);
         }
         
         this.clampScroll(this.totalRows, this.absoluteIndex(), this.visibleRows);
         MessageInfo entry;
         // Clamping runs first so absoluteIndex stays inside the list after it shrinks.
         if ((entry = (MessageInfo)GameContext.getInstance().entries.elementAt(absoluteIndex())) != null) {
            this.hintText = entry.title;
         }
         this.setCommand(1, 4, 2);
         return;
      }
      this.hintText = "";
      this.totalRows = 0;
      this.setCommand(1, 100, 2);
   }
	
   private void drawLabelValue(Graphics g, String text, String levelText, boolean withLevel) {
      short rowY = (short)(GameConfig2.fontHeight + 16 + this.gridRow * GameConfig2.fontHeight);
      
      // the popup flips above the row at the bottom edge and below it at the top edge
      if (this.gridRow == 0) {
         this.popupAbove = false;
      } else if (this.gridRow == this.visibleRows - 1) {
         this.popupAbove = true;
      }
      boolean above = this.popupAbove;
      boolean noLevel = levelText.equals("");
      short boxHeight;
      short boxWidth;
      if (withLevel) {
         // The box is at least 8 pixels of content tall, the height of the digit glyphs, plus 8 of
         // padding.
         boxHeight = (short)((GameConfig2.fontHeight > 8 ? GameConfig2.fontHeight : (byte)8) + 8);
         // Width reserves 7 pixels per digit of the value plus the level label when present;
         // anything under 40 is widened to 40 below.
         boxWidth = (short)((noLevel ? 0 : GameConfig2.defaultFont.stringWidth("\u7b49\u7ea7" + levelText) + 8)
               + text.length() * 7 + 18 + 12);
      } else {
         boxHeight = GameConfig2.fontHeight;
         boxWidth = (short)(GameConfig2.defaultFont.stringWidth(text) + 12);
      }
      if (boxWidth < 40) {
         boxWidth = 40;
      }
      
      short boxY = (short)(rowY + GameConfig2.fontHeight);
      if (above) {
         boxY = (short)(rowY - boxHeight - 2);
      }
      short boxX = (short)(GameConfig2.screenWidth - 12 - boxWidth);
      
      GameScreen.drawPanelBackground(g, boxX, boxY, boxWidth, boxHeight);
      
      g.setColor(16777215);
      if (withLevel) {
         if (!noLevel) {
            g.drawString("\u7b49\u7ea7", boxX + 6, boxY + 4, Graphics.TOP | Graphics.LEFT);
            GameScreen.drawDigits(
               Integer.parseInt(levelText),
               boxX + 6 + GameConfig2.defaultFont.stringWidth("\u7b49\u7ea7") + 3,
               boxY + (boxHeight - 8) / 2
            );
         }
         // With a level, text must parse as an integer, or Integer.parseInt throws
         // NumberFormatException.
         drawLevelValue(g, Integer.parseInt(text),
               boxX + 6 + (noLevel ? 0 : GameConfig2.defaultFont.stringWidth("\u7b49\u7ea7" + levelText) + 6 + 5),
               boxY + (boxHeight - 8) / 2, false);
         return;
      }
      g.drawString(text, (short)(boxX + (boxWidth - GameConfig2.defaultFont.stringWidth(text)) / 2), boxY + 1, Graphics.LEFT | Graphics.TOP);
   }
	   
   private void drawInfoBox(Graphics g, String[] entry) {
      // Wraps the second field into the width left after the first field's text; lines[0] sets the
      // bubble width, so the first wrapped line decides it.
      String[] lines = TextRenderer.wrapText(entry[1], TextRenderer.getPanelWidth() - GameConfig2.defaultFont.stringWidth(entry[0]));
      short bubbleWidth = (short)(GameConfig2.defaultFont.stringWidth(lines[0]) + 12);
      short bubbleX = (short)(GameConfig2.screenWidth - 12 - bubbleWidth);
      short bubbleHeight = (short)(GameConfig2.fontHeight * lines.length + 4);
      short rowY = (short)(GameConfig2.fontHeight + 16 + this.gridRow * GameConfig2.fontHeight);
      short bubbleY;
      // The bubble goes below the row when there is room before listBottom, otherwise above it;
      // unlike drawLabelValue this is decided on every draw.
      if (this.listBottom - rowY >= bubbleHeight) {
         bubbleY = (short)(rowY + GameConfig2.fontHeight);
         this.popupAbove = false;
      } else {
         this.popupAbove = true;
         bubbleY = (short)(rowY - GameConfig2.fontHeight - bubbleHeight);
      }
      GameScreen.drawPanelBackground(g, bubbleX, bubbleY, bubbleWidth, bubbleHeight);
      g.setColor(0xFFFFFF);
      for (short i = 0; i < lines.length; i++) {
         g.drawString(
               lines[i], 
               bubbleX + 6, 
               bubbleY + i * GameConfig2.fontHeight + 2, 
               Graphics.LEFT | Graphics.TOP
         );
      }
   }
	
   private void drawSettingsScreen(Graphics g) {
      GameMain.getInstance().drawScrollBar(
            g,
            this.totalRows,
            17,
            this.absoluteIndex(),
            this.visibleRows
      );
      
      Cursor.getInstance().drawTitleBar("\u8bbe\u7f6e", 9263661, InputField.panelCenterX, 0, InputField.panelWidth);
      Cursor.getInstance().drawFramedBox(
            2, 
            36, 
            InputField.frameWidth, 
            GameConfig2.screenHeight - 38 - 30 - 2, 
            new int[]{8142636, 14995858, 16314576}
      );
      
      GameMain.getInstance().drawScrollBar(
            GameConfig2.screenWidth - 12,
            33,
            GameConfig2.screenHeight - 30,
            5,
            TextLabels.chatChannelNames.length,
            this.settingsScroll
      );
      
      short column1X = (short)(30 + GameConfig2.defaultFont.stringWidth("\u5c4f\u853d\u73a9\u5bb6") + 20);
      short column2X = (short)(GameConfig2.screenWidth - column1X - 40);
      short itemH = (short)(GameConfig2.fontHeight + 5);
      // Spacing splits the height left after six rows evenly; for a screen height of 320 and itemH
      // of 17, that is (320 - 80 - 102) / 6 = 23.
      this.itemSpacing = (short)((GameConfig2.screenHeight - 50 - 30 - itemH * 6) / 6);
      this.leftArrowX = (short)(column1X - this.arrowOffset - 2);
      this.rightArrowX = (short)(column1X + column2X + this.arrowOffset + 2);
      this.rowStartY = 52;
      
      // keep the rows inside the frame
      g.setClip(30, 50, GameConfig2.screenWidth, GameConfig2.screenHeight - 40 - 50);
      
      for (int i = 0; i < TextLabels.chatChannelNames.length; i++) {
         Draw.drawPanel(
               column1X,
               50 + (itemH + this.itemSpacing) * i,
               column2X,
               itemH,
               new int[] { 16777215, 14995858 },
               true
         );
         
         Draw.drawBorder(
               column1X,
               50 + (itemH + this.itemSpacing) * this.settingsIndex,
               column2X - 1,
               itemH - 1,
               2,
               2,
               16711680
         );
         
         if (this.settingsIndex == i) {
            this.arrowSprites[0].paint(
                  g, 
                  this.leftArrowX + this.arrowOffset, 
                  50 + (itemH + this.itemSpacing) * i + 2 + (this.arrowHeight >> 1)
            );
            this.arrowSprites[1].paint(
                  g, 
                  this.rightArrowX - this.arrowOffset, 
                  50 + (itemH + this.itemSpacing) * i + 2 + (this.arrowHeight >> 1)
            );
         } else {
            this.arrowSprites[0].paintFrame(
                  g, 
                  0,
                  0,
                  this.leftArrowX + this.arrowOffset, 
                  50 + (itemH + this.itemSpacing) * i + 2 + (this.arrowHeight >> 1)
            );
            this.arrowSprites[0].paintFrame(
                  g, 
                  2,
                  0,
                  this.rightArrowX - this.arrowOffset, 
                  50 + (itemH + this.itemSpacing) * i + 2 + (this.arrowHeight >> 1)
            );
         }
         
         Draw.drawLabel(
               TextLabels.chatChannelNames[i],
               30,
               50 + (itemH + this.itemSpacing) * (i - this.settingsTop),
               16766720,
               0,
               20
         );
      }
      Draw.drawSelectable(TextLabels.gradeNames[this.gradeChoice], column1X, 50 + (itemH + this.itemSpacing) * (0 - this.settingsTop), column2X, itemH, (short)3, 0);
      Draw.drawSelectable(TextLabels.switchOptions[this.switchRow1], column1X, 50 + (itemH + this.itemSpacing) * (1 - this.settingsTop), column2X, itemH, (short)3, 0);
      Draw.drawSelectable(TextLabels.switchOptions[this.switchRow2], column1X, 50 + (itemH + this.itemSpacing) * (2 - this.settingsTop), column2X, itemH, (short)3, 0);
      Draw.drawSelectable(TextLabels.switchOptions[this.switchRow3], column1X, 50 + (itemH + this.itemSpacing) * (3 - this.settingsTop), column2X, itemH, (short)3, 0);
      Draw.drawSelectable(TextLabels.switchOptions[this.switchRow4], column1X, 50 + (itemH + this.itemSpacing) * (4 - this.settingsTop), column2X, itemH, (short)3, 0);
      Draw.drawSelectable(TextLabels.roleAttributeNames[this.attributeChoice], column1X, 50 + (itemH + this.itemSpacing) * (5 - this.settingsTop), column2X, itemH, (short)3, 0);
      Draw.drawSelectable(TextLabels.switchOptions[this.switchRow6], column1X, 50 + (itemH + this.itemSpacing) * (6 - this.settingsTop), column2X, itemH, (short)3, 0);
      Draw.drawSelectable(TextLabels.switchOptions[this.switchRow7], column1X, 50 + (itemH + this.itemSpacing) * (7 - this.settingsTop), column2X, itemH, (short)3, 0);
      // lineCountChoice is halved and then reduced by one to index the options, so a value of 2
      // picks entry 0 and 4 picks entry 1; values below 2 give a negative index.
      Draw.drawSelectable(TextLabels.lineCountOptions[(this.lineCountChoice >> 1) - 1], column1X, 50 + (itemH + this.itemSpacing) * (8 - this.settingsTop), column2X, itemH, (short)3, 0);
      Draw.drawSelectable(TextLabels.switchOptions[this.switchRow9], column1X, 50 + (itemH + this.itemSpacing) * (9 - this.settingsTop), column2X, itemH, (short)3, 0);
      
      g.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);        
   }
    
   public final void reloadList() {
      if (GameContext.getInstance().entries != null && !GameContext.getInstance().entries.isEmpty()) { 
         this.totalRows = (short)GameContext.getInstance().entries.size(); 
         this.setCommand(1, 4, 2); 
         // The row image is recreated on every reload, not only when missing, unlike the other
         // list loaders.
         GameContext.getInstance().cachedImage = Draw.createImage(
               TextRenderer.getPanelWidth(), 
               (short)GameConfig2.fontHeight, 
               1144385017
         );
         this.clampScroll(this.totalRows, this.absoluteIndex(), this.visibleRows);
      } else { 
         this.totalRows = 0;
         this.setCommand(1, 100, 2);
      } 
      // Mode and visible rows are set on both branches, so an empty reload still switches to the
      // list view.
      GameContext.getInstance().screenMode = 1;
      this.visibleRows = GameConfig2.menuLines;
   }
}
