package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class ItemGrid
{
    // Page background bounds
    public int originX;
    public int originY;
    public int width;
    public int height;

    // Inventory data
    private int itemCount;
    private int columns = 8;
    private int contentWidth;
    private int rows;
    private int visibleRows;

    // Pointer state
    private byte scrollTop;
    private byte selectedRow;
    private byte selectedCol;
    public boolean active;
    private Hashtable items;

    // Indicator
    private ScrollBar tooltip;

    // Repeated tap on the same slot
    private int lastIndex;
    private boolean hovered = false;
    private boolean wasActive = false;

    // Tip
    private Vector lines = new Vector(1, 1);
    private String[] lineArray;

    public static byte rowOffset;

    /** Box corner the callers test taps against and move; relayout puts the grid there. */
    public int x;
    public int y;
    // How far constructor centring put the grid right of the box corner.
    private int offsetX;
    // While locked the list calls next/previous/select leave the cursor where it is.
    private boolean locked;
    /** Item kind the bag page shows (-1 for every kind), set by setFilter. */
    public byte filter = -1;

    public ItemGrid(int x, int y, int splitX, int splitY, int itemCount, boolean active)
    {
    	originX = x;
    	originY = y;
    	width = splitX;
    	height = splitY;
    	setItemCount(itemCount);
    	// Centre the grid horizontally inside its bounds.
    	originX += width - (columns * 24 - 2) >> 1;
        setActive( active );
        tooltip = new ScrollBar();
        this.x = x;
        this.y = y;
        offsetX = originX - x;
    }
    
    
    public ItemGrid() {}

    // Establishes active area management.
    public final void setItemCount(int itemCount)
    {
    	if(this.itemCount == itemCount)
    		return;

        this.itemCount = itemCount;
        columns = 8;
        if(this.itemCount < columns)
        {
        	columns = this.itemCount > 0 ? this.itemCount : 1;
        }
        
        // Each cell is 22 px wide with a 2 px gap and no gap after the last, hence columns * 24 -
        // 2.
        this.contentWidth = columns * 24 - 2;
        if(this.contentWidth > this.width)
        {
        	this.contentWidth -= width;
        	columns -= contentWidth / 24;
        	if(this.contentWidth % 24 != 0)
        	{
        		columns--;
        	}
        }
        // visibleRows is the total number of item rows, rounded up. Example: 19 items in 8 columns
        // give 3.
        visibleRows = this.itemCount / columns;
        if(this.itemCount % columns != 0)
        {
        	visibleRows++;
        }
        
        // rows is the number of rows that fit on one page. It divides by 22 while cells are laid
        // out on a 24 px pitch.
        rows = height / 22;
    }

    // Render inventory item icons
    public final void drawItems(Hashtable dialogItems)
    {
    	int row;
    	
        items = dialogItems;
       
		// Draws one page of rows starting at scrollTop. The loop row is absolute, so scrollTop *
		// 24 is subtracted to put the top page row at originY.
		for(row = scrollTop; row < rows + scrollTop; row++)
		{
		    for(int col = 0; col < columns; col++)
		    {
		    	int itemIdx = toIndex(row, col);
		    	// The last row may be partly filled, so drawing stops at itemCount.
		    	if(itemIdx >= itemCount)
		    	{
		    		break;
		    	}
				int cellX = originX + col * 24;
				int cellY = originY + row * 24 - scrollTop * 24;
				Draw.drawBox(cellX, cellY, 22, 22, GameUiConfig.panelColors, true);
				
				if(dialogItems != null)
				{
					if(dialogItems.containsKey(new Integer(itemIdx)))
					{
						
						// Recomputes row and column from the flat index; this matches row and col
						// because toIndex uses the same column count.
						int cell[] = {
								itemIdx / columns, itemIdx % columns
						};
						int x = originX + cell[1] * 24 + 3;
						int y = originY + cell[0] * 24 + 3 - scrollTop * 24;
						// Mode -81 on tab 0 treats the table values as LevelInfo; every other mode
						// casts them to SaveData.
						if(CharacterScreen.getInstance().getMode() == -81 && CharacterScreen.currentTab == 0)
						{
							LevelInfo builds = (LevelInfo)dialogItems.get(new Integer(itemIdx));
							ImageLoader.getInstance();
							ImageLoader.drawIcon(GameMain.graphics, builds.iconId, (short)0, x, y);
							
						} else
						{
							SaveData item = (SaveData)dialogItems.get(new Integer(itemIdx));
							// Quality 1 always gets white (16777215) instead of its table colour.
							int bgColor = item.quality == 1 ? 16777215 : GameConfig2.qualityColors[item.quality];
							
							int rectColors[] = {
									11370322, bgColor, bgColor
							};
							  
							Draw.drawBox(cellX, cellY, 22, 22, rectColors, true);
							
							ImageLoader.getInstance();
							ImageLoader.drawIcon(GameMain.graphics, item.iconId, item.iconFrame, x, y);
						}
					}else
					{
						Draw.drawBox(cellX, cellY, 22, 22, GameUiConfig.panelColors, true);
					}
				}else
				{
					Draw.drawBox(cellX, cellY, 22, 22, GameUiConfig.panelColors, true);
				}
			}
		}

        // selectedRow is relative to the page, so the frame needs no scrollTop offset.
        int selectedX = originX + selectedCol * 24;
        int selectedY = originY + selectedRow * 24;
        
        if(active)
        {
        	MenuPanel.getInstance().drawCornerFrames(GameMain.graphics, selectedX, selectedY, 22, 22 );
        	
        	if(dialogItems != null && dialogItems.containsKey(new Integer(getSelectedIndex())))
        	{
        		if (lineArray != null)
        		{
                    GameContext.cacheProxy.setVisible( true);
        		}
        		else
        		{
                    GameContext.cacheProxy.setVisible( false);
        		}
        	} else
        	{
                GameContext.cacheProxy.setVisible( false);
        	}
        }
        
        // The bar gets the absolute selected row so its thumb follows scrolling. The (byte) cast
        // on columns matches the getters.
        tooltip.layoutScrollBar(originX + (byte)columns * 24 + (ScrollableTextList.scrollBarWidth >> 1), originY - 4, originY + rows * 22 + 6, rows, visibleRows, selectedRow + scrollTop);
    }

    // Cursor up: scroll the page if at top row.
    public final void moveUp()
    {
        if(!active){return;}

        // Moves the cursor within the page first and scrolls only when the cursor is already on
        // the top page row.
        if(selectedRow > 0)
        {
            selectedRow--;
        }
        else
        if(scrollTop != 0)
        {
            scrollTop--;
        }
        refresh();
    }

    // Cursor down: scroll the page if at bottom row. Bounded by visible rows.
    public final void moveDown()
    {
        if(!active){return;}

        // On the last page row the view scrolls instead. The inner check keeps the cursor from
        // passing the last item row when there are fewer rows than a page.
        if(selectedRow < rows - 1)
        {
            if(selectedRow < visibleRows - 1)
            {
                selectedRow++;
            }
        }
        else
        if(getSelectedRow() < visibleRows - 1)
        {
            scrollTop++;
        }
        
        refresh();
    }

    // Cursor left.
    public final void moveLeft()
    {
        if(!active){return;}

        if(selectedCol > 0)
        {
            selectedCol--;
            refresh();
        }
    }

    // Cursor right. Bounded by itemCount.
    public final void moveRight()
    {
        // Unlike the other moves this does not check active. It stops at the last item, so the
        // cursor can't land on an empty cell in a partial row.
        if(!(getSelectedIndex() < itemCount - 1)){return;}

        if(selectedCol < columns - 1)
        {
            selectedCol++;
        }
        
        refresh();
    }

    
    public final boolean isHovered()
    {
    	return hovered;
    }
    
    // Touch hit testing for grid and page-arrow buttons.
    public final void handleTouch()
    {
        GameMain.getInstance().touchHandled = true;

        // Remembers the focused index before the tap, so a second tap on the same slot sets
        // hovered.
        if(active){
	        lastIndex = getSelectedIndex();
	        wasActive = true;
        }
        else
        {
        	wasActive = false;
        	hovered = false;
        }
        if(GameMain.getInstance().isPointerIn(originX, originY, getContentWidth(), getRowsHeight()) )
        {
            // The division truncates toward zero and the width comes from getContentWidth, so taps
            // in the trailing gap or past the columns fail the bounds check below.
            byte row = (byte)((GameMain.getInstance().y - originY) / 24);
            byte col = (byte)((GameMain.getInstance().x - originX) / 24);
            if(row < rows && col < columns && row < visibleRows)
            {
            	
            	// setActive(true) runs before the row and column are assigned. Its refresh shows
            	// the tooltip for the old position, and the second refresh below corrects it.
            	setActive(true);
            	selectedRow = row;
            	selectedCol = col;
            	if(wasActive && lastIndex == getSelectedIndex())
            	{
            		hovered = true;
            	} else
            	{
            		hovered = false;
            	}
            	refresh();
                return;
            }
	    }
        else
        {
        	wasActive = false;
        	hovered = false;
        }

        if(tooltip.active)
        {
        	GameMain.getInstance().touchHandled = true;
        	
	        byte scrollBarWidth = ScrollableTextList.scrollBarWidth;
	        byte scrollBarPadding = ScrollableTextList.scrollBarPadding;
	        
	        short left = tooltip.originX;
	        short top = tooltip.originY;
	        int h = tooltip.bottomY - tooltip.originY;
	        int w = scrollBarWidth * 3;
	        int mid = h >> 1;
	        
	        // Upper half of the scroll bar scrolls up, lower half scrolls down.
	        if(GameMain.getInstance().isPointerPressedIn(left - scrollBarWidth, top - scrollBarPadding, w, mid + scrollBarPadding))
			{
				 moveUp();
			        return;
			}
	
	        if(GameMain.getInstance().isPointerPressedIn(left - scrollBarWidth, top + mid - scrollBarPadding,w, mid + scrollBarPadding ))
			{
			    moveDown();
			    return;
			}
	
			if(GameMain.getInstance().isPointerIn(left - scrollBarWidth, top - scrollBarPadding, w, mid + scrollBarPadding ))
			{
			    moveUp();
			    return;
			}
	
			if(GameMain.getInstance().isPointerIn(left - scrollBarWidth, top + mid - scrollBarPadding,w,mid + scrollBarPadding ))
			{
			    moveDown();
			    return;
			}
       }
    }

    // Selected row and column.
    public final byte getSelectedRow()
    {
        // Converts the page-relative row into an absolute row.
        return (byte)(selectedRow + scrollTop);
    }

    public final byte getSelectedCol()
    {
        return selectedCol;
    }

    // Flat selected index used for menu logic.
    /** GameScreen.beginSale's name of getSelectedIndex: the cell whose entry the sale list shows. */
    public final int getEntries()
    {
        return getSelectedIndex();
    }

    public final byte getSelectedIndex()
    {
        // The result is cast to byte, so indexes above 127 wrap negative.
        return (byte)toIndex(getSelectedRow(), selectedCol);
    }

    // toIndex.
    private int toIndex(int i, int j)
    {
        return i * columns + j;
    }
    
    public final byte getVisibleRows()
    {
        return (byte)visibleRows;
    }

    public final byte getColumns()
    {
        return (byte)columns;
    }

    // Rendered grid width/height in pixels for bounds checks and scroll UI.
    public final int getContentWidth()
    {
        // Never smaller than the page width, so hit testing covers the full bounds.
        return contentWidth < width ? width : contentWidth;
    }

    public final int getRowsHeight()
    {
        // Page height on the 24 px pitch, without the gap after the last row.
        return rows * 24 - 2;
    }

    // Toggles grid focus and current menu section.
    public final void setActive(boolean active)
    {
        this.active = active;

        // Deactivating resets the cursor and scroll and clears the six stat deltas, so no stale
        // comparison stays shown.
        if(!active)
        {
            selectedCol = 0;
            selectedRow = 0;
            scrollTop = 0;
        }
        
        if(active)
        {
        	refresh();            
        } else
        {
            GameContext.cacheProxy.setVisible( false);
            
            if(GameContext.statDeltas != null)
            {
                GameContext.statDeltas[0] = 0;
                GameContext.statDeltas[1] = 0;
                GameContext.statDeltas[2] = 0;
                GameContext.statDeltas[3] = 0;
                GameContext.statDeltas[4] = 0;
                GameContext.statDeltas[5] = 0;
            }
          
        }
        
    }
    
    // Moves the cursor to an exact flat index and refreshes its tooltip.
    public final void selectIndex(byte index, boolean alternate)
    {
        active = true;
        // scrollTop moves only as far as needed to bring the index's row onto the page. The
        // alternate flag is unused.
        selectedCol = (byte)(index % columns);
        int row = index / columns;
        if(row < scrollTop)
        {
            scrollTop = (byte)row;
        } else if(row >= scrollTop + rows)
        {
            scrollTop = (byte)(row - rows + 1);
        }
        selectedRow = (byte)(row - scrollTop);
        refresh();
    }

    // Cursor focus.
    public final boolean isActive()
    {
        return active;
    }

    // Popup's names for drawItems, getSelectedIndex and handleTouch.

    public final void draw(Hashtable dialogItems)
    {
        drawItems(dialogItems);
    }

    public final byte getSelected()
    {
        return getSelectedIndex();
    }

    public final void handlePointer()
    {
        handleTouch();
    }

    /** The slot items the grid draws and describes (Popup's shortcut grid). */
    public final void setData(Hashtable dialogItems)
    {
        items = dialogItems;
    }

    // Whether cursor sits on a dialog slot carrying an item.
    public final boolean hasItemAt(Hashtable dialogItems)
    {
        int i = toIndex(getSelectedRow(), selectedCol);
        boolean haveIt = false;
        if(dialogItems != null && dialogItems.containsKey(new Integer(i)))
        {
        	haveIt = true;
        }
        return haveIt;
    }

    // Rebuilds the tooltip for the selected slot.
    public final void refresh()
    {
        showTooltip(items);
    }

    public final void showTooltip(Hashtable dialogItems)
    {
        // Hides the tooltip first; it is shown again only if a selected entry produces lines.
        GameContext.cacheProxy.setVisible( false);

        if(CharacterScreen.getInstance().getMode() == -81 && CharacterScreen.currentTab == 0)
        {
            if(dialogItems != null && dialogItems.containsKey(new Integer(getSelectedIndex())))
            {
                LevelInfo builds = (LevelInfo)dialogItems.get(new Integer(getSelectedIndex()));

                lines.removeAllElements();
                lines.addElement(builds.description);

                int x = originX + selectedCol * 24;
                int y = originY + selectedRow * 24;

                if(lines != null && lines.size() != 0)
                {
                    lineArray = new String[lines.size()];
                    for(int j = 0; j < lineArray.length; j++)
                    {
                        lineArray[j] = lines.elementAt(j).toString();
                    }

                    GameContext.cacheProxy.show( lineArray, (short)(x + 22), (short)(y + 22));
                    GameContext.cacheProxy.setVisible( true);
                }
            }
        } else
        {
            if(dialogItems != null && dialogItems.containsKey(new Integer(getSelectedIndex())))
            {
                SaveData item = (SaveData)dialogItems.get(new Integer(getSelectedIndex()));
                int attack = 0;
                int maxHp = 0;
                int defense = 0;
                int strength = 0;
                int skill = 0;
                int fire = 0;
                int thunder = 0;
                int na = 0;
                int ice = 0;

                // Compare against the item currently equipped in the same slot.
                if(GameContext.getInstance().equippedItems != null && (CharacterScreen.getInstance().getMode() == 39 || CharacterScreen.getInstance().getMode() == 38 || CharacterScreen.getInstance().getMode() == 37 || CharacterScreen.getInstance().getMode() == 36 || CharacterScreen.getInstance().getMode() == 10 || CharacterScreen.getInstance().getMode() == -127 || CharacterScreen.getInstance().getMode() == -81))
                {
                    // The lookup runs before containsKey. originItem is used only when the key
                    // exists; otherwise the item's own values are shown as gains.
                    SaveData originItem = (SaveData)GameContext.getInstance().equippedItems.get(new Integer(item.equipSlot));
                    if(GameContext.getInstance().equippedItems.containsKey(new Integer(item.equipSlot)))
                    {
                        attack = GameScreen.lookupShortValue((byte)26, item.attrTypes, item.attrValues) - GameScreen.lookupShortValue((byte)26, originItem.attrTypes, originItem.attrValues);
                        maxHp = GameScreen.lookupShortValue((byte)13, item.attrTypes, item.attrValues) - GameScreen.lookupShortValue((byte)13, originItem.attrTypes, originItem.attrValues);
                        defense = GameScreen.lookupShortValue((byte)19, item.attrTypes, item.attrValues) - GameScreen.lookupShortValue((byte)19, originItem.attrTypes, originItem.attrValues);
                        strength = GameScreen.lookupShortValue((byte)9, item.attrTypes, item.attrValues) - GameScreen.lookupShortValue((byte)9, originItem.attrTypes, originItem.attrValues);
                        skill = GameScreen.lookupShortValue((byte)11, item.attrTypes, item.attrValues) - GameScreen.lookupShortValue((byte)11, originItem.attrTypes, originItem.attrValues);
                        fire = GameScreen.lookupShortValue((byte)7, item.attrTypes, item.attrValues) - GameScreen.lookupShortValue((byte)7, originItem.attrTypes, originItem.attrValues);
                        thunder = GameScreen.lookupShortValue((byte)8, item.attrTypes, item.attrValues) - GameScreen.lookupShortValue((byte)8, originItem.attrTypes, originItem.attrValues);
                        na = GameScreen.lookupShortValue((byte)10, item.attrTypes, item.attrValues) - GameScreen.lookupShortValue((byte)10, originItem.attrTypes, originItem.attrValues);
                        ice = GameScreen.lookupShortValue((byte)12, item.attrTypes, item.attrValues) - GameScreen.lookupShortValue((byte)12, originItem.attrTypes, originItem.attrValues);
                    } else
                    {
                        attack = GameScreen.lookupShortValue((byte)26, item.attrTypes, item.attrValues);
                        maxHp = GameScreen.lookupShortValue((byte)13, item.attrTypes, item.attrValues);
                        defense = GameScreen.lookupShortValue((byte)19, item.attrTypes, item.attrValues);
                        strength = GameScreen.lookupShortValue((byte)9, item.attrTypes, item.attrValues);
                        skill = GameScreen.lookupShortValue((byte)11, item.attrTypes, item.attrValues);
                        fire = GameScreen.lookupShortValue((byte)7, item.attrTypes, item.attrValues);
                        thunder = GameScreen.lookupShortValue((byte)8, item.attrTypes, item.attrValues);
                        na = GameScreen.lookupShortValue((byte)10, item.attrTypes, item.attrValues);
                        ice = GameScreen.lookupShortValue((byte)12, item.attrTypes, item.attrValues);
                    }
                    // Only the last six stats go to statDeltas. Attack, max HP and defense appear
                    // only as tooltip lines.
                    GameContext.statDeltas[0] = strength;
                    GameContext.statDeltas[1] = skill;
                    GameContext.statDeltas[2] = fire;
                    GameContext.statDeltas[3] = thunder;
                    GameContext.statDeltas[4] = na;
                    GameContext.statDeltas[5] = ice;
                }

                lines.removeAllElements();
                lines.addElement(item.name);
                
                // A negative quality turns off the title highlight. Quality is not range-checked
                // against qualityColors.
                if(item.quality >= 0)
                {
                    GameContext.cacheProxy.setHighlight( true, GameConfig2.qualityColors[item.quality]);
                } else
                {
                    GameContext.cacheProxy.setHighlight( false, 0);
                }

                // A positive price takes precedence over basePrice; the price line is left out
                // when neither is positive.
                if(item.price > 0)
                {
                    lines.addElement(new StringBuffer("价格:").append(item.price).toString());
                } else
                if(item.basePrice > 0)
                {
                    lines.addElement(new StringBuffer("价格:").append(item.basePrice).toString());
                }
                
                if(attack != 0)
                {
                	// Positive values get an explicit "+" and negatives keep their own sign. Zero
                	// lines were already skipped.
                	lines.addElement((new StringBuffer()).append("攻击上限").append(" ").append(attack <= 0 ? (new StringBuffer()).append(attack).toString() : (new StringBuffer()).append("+").append(attack).append("").toString()).toString());
                }

                if(maxHp != 0)
                {
                    lines.addElement((new StringBuffer()).append("生命值").append(" ").append(maxHp <= 0 ? (new StringBuffer()).append(maxHp).toString() : (new StringBuffer()).append("+").append(maxHp).append("").toString()).toString());
                }

                if(defense != 0)
                {
                    lines.addElement((new StringBuffer()).append("物理防御").append(" ").append(defense <= 0 ? (new StringBuffer()).append(defense).toString() : (new StringBuffer()).append("+").append(defense).append("").toString()).toString());
                }

                lines.addElement(new StringBuffer("需要等级：").append(item.requiredLevel).append("级").toString());
                int x = originX + selectedCol * 24;
                int y = originY + selectedRow * 24;
                if(lines != null && lines.size() != 0)
                {
                    lineArray = new String[lines.size()];
                    for(int j = 0; j < lineArray.length; j++)
                    {
                        lineArray[j] = lines.elementAt(j).toString();
                    }

                    GameContext.cacheProxy.show( lineArray, (short)(x + 22), (short)(y + 22));
                    GameContext.cacheProxy.setVisible( true);
                }
            } else
            {

                GameContext.statDeltas[0] = 0;
                GameContext.statDeltas[1] = 0;
                GameContext.statDeltas[2] = 0;
                GameContext.statDeltas[3] = 0;
                GameContext.statDeltas[4] = 0;
                GameContext.statDeltas[5] = 0;

                GameContext.cacheProxy.setVisible( false);
            }
       }
    }

    public final void paint(Graphics g)
    {
        items = GameContext.getInstance().dialogTable;

        if(items.containsKey(new Integer(GameContext.getInstance().selectedItemId)))
        {
            SaveData item = (SaveData)items.get(new Integer(GameContext.getInstance().selectedItemId));
            // When an item has no sockets, 12 zero bytes stand in, so a 2 x 6 grid of empty slots
            // is drawn.
            byte[] slotArray = item.sockets == null ? new byte[12] : item.sockets;
            for(int i = 0; i < 2; i++)
            {
                for(int j = 0; j < 6; j++)
                {
                    int x = originX + j * 24;
                    int y = originY + i * 24 - rowOffset * GameConfig2.fontHeight;

                    // Draw Node
                    if(slotArray[i * 6 + j] == 2 || slotArray[i * 6 + j] == 3 || slotArray[i * 6 + j] == 4)
                    {
                    	CharacterScreen.getInstance().slots[0].drawFrame(g, 1, 0, x, y);
                    }

                    if(slotArray[i * 6 + j] == 4)
                    {
                    	CharacterScreen.getInstance().slots[1].draw(g, x, y);
                    } else
                    {
                    	CharacterScreen.getInstance().slots[0].drawFrame(g, slotArray[i * 6 + j], 0, x, y);
                    }
               }
            }
        }
        int x = originX + selectedCol * 24 - 11;
        int y = originY + selectedRow * 24 - 11;

        // hintY is used as a cell size here to centre the marker.
        int width = CharacterScreen.getInstance().hintY;

        int i;
        
        i = CharacterScreen.defaultTab;
        CharacterScreen.getInstance();
        if( i == 1 )
        {
            i = GameContext.getInstance().showSlotMarker ? 1 : 0;
            if(i == 0)
            {
            } else
            {	
            	CharacterScreen.getInstance().slots[2].draw( g, x + (width >> 1), y + (width >> 1));
            }
        }        

        if(active)
        {
            MenuPanel.getInstance().drawCornerFrames( g, x, y, 22, 22 );

	        if(lineArray != null)
	        {
	            GameContext.cacheProxy.setVisible( true);
	        } else
	        {
	            GameContext.cacheProxy.setVisible( false);
	        }
        }
    }

    // Shows the state label of the selected socket.
    public final void showStatusTip()
    {
        GameContext.cacheProxy.setVisible( false);
        
        items = GameContext.getInstance().dialogTable;

        if(items.containsKey(new Integer(GameContext.getInstance().selectedItemId)))
        {
            SaveData item = (SaveData)items.get(new Integer(GameContext.getInstance().selectedItemId));
            byte[] slotArray = item.sockets == null ? new byte[12] : item.sockets;

            lines.removeAllElements();

            // States outside 0 to 4 add no line, so no tooltip is shown. Like paint, missing
            // sockets read as 12 empty slots.
            if(slotArray[getSelectedIndex()] == 0)
            {
                lines.addElement(GameUiConfig.gemStatusLabels[0]);
            } else
            if(slotArray[getSelectedIndex()] == 1)
            {
                lines.addElement(GameUiConfig.gemStatusLabels[1]);
            } else
            if(slotArray[getSelectedIndex()] == 2)
            {
                lines.addElement(GameUiConfig.gemStatusLabels[2]);
            } else
            if(slotArray[getSelectedIndex()] == 3)
            {
                lines.addElement(GameUiConfig.gemStatusLabels[3]);
            } else
            if(slotArray[getSelectedIndex()] == 4)
            {
                lines.addElement(GameUiConfig.gemStatusLabels[4]);
            }

            int x = originX + selectedCol * 24 - 11;
            int y = originY + selectedRow * 24 - 11;

            if(lines != null && lines.size() != 0)
            {
                lineArray = new String[lines.size()];
                for(int j = 0; j < lineArray.length; j++)
                {
                    lineArray[j] = lines.elementAt(j).toString();
                }

                GameContext.cacheProxy.show( lineArray, (short)(x + 22), (short)(y + 22));
                GameContext.cacheProxy.setVisible( true);
            }	
        }
    }

    // Touch hit testing for equipment slots.
    public final void handleClick()
    {
        GameMain.getInstance().touchHandled = true;

        int width = CharacterScreen.getInstance().hintY;

        if(GameMain.getInstance().isPointerIn(originX - (width >> 1), originY - (width >> 1), this.width - 8, height - 3))
        {
            // The tap grid uses a 25 x 26 px pitch, measured from a corner shifted back by half of
            // hintY.
            byte row = (byte)(((GameMain.getInstance().y - (this.originY - (width >> 1))) / 26));
            byte col = (byte)((GameMain.getInstance().x - (this.originX - (width >> 1))) / 25);
            if(row < rows && col < columns && row < visibleRows)
            {
                setActive(true);
                selectedRow = row;
                selectedCol = col;
                
                return;
            }
        }        
        if(active)
        {
	        GameMain.getInstance().touchHandled = true;
	        
	        // Small arrow zones to the right of the grid: the top one scrolls up and the one at
	        // the bottom of the bounds scrolls down.
	        if(GameMain.getInstance().isPointerIn(originX + (byte)columns * 24 + 2,originY - 2, 7, 11))
	        {
	            moveUp();
	        } else if(GameMain.getInstance().isPointerIn(originX + (byte)columns * 24 + 2,originY - 2 + height - 11, 7, 11))
	        {
	            moveDown();                             
	        }
        }
    }
    // The character screen drives the grid as a list, a slot and a button under these names.

    /** Another name of isActive: the list holds the focus. */
    public final boolean isSelected()
    {
        return isActive();
    }

    /** Another name of isActive (button focus). */
    public final boolean isFocused()
    {
        return isActive();
    }

    /** Another name of setActive. */
    public final void setSelected(boolean selected)
    {
        setActive(selected);
    }

    /** Another name of setActive (button focus). */
    public final void setFocused(boolean focused)
    {
        setActive(focused);
    }

    /** Another name of selectIndex. */
    public final void select(byte index, boolean alternate)
    {
        if(locked){return;}
        selectIndex(index, alternate);
    }

    /** selectIndex for an int index. */
    public final void select(int index, boolean alternate)
    {
        select((byte)index, alternate);
    }

    /** Another name of selectIndex (the sub list's name). */
    public final void selectRow(byte index, boolean alternate)
    {
        select(index, alternate);
    }

    /** Focuses the grid on the flat index (setFocus(0) goes back to the first slot). */
    public final void setFocus(int index)
    {
        select(index, false);
    }

    /** The button's value: the flat index it points at. */
    public final int getValue()
    {
        return getSelectedIndex();
    }

    /** Points the button at the flat index value. */
    public final void setValue(byte value)
    {
        selectIndex(value, false);
    }

    /** Another name of moveDown (the down key on a list). */
    public final void next()
    {
        if(locked){return;}
        moveDown();
    }

    /** Another name of moveLeft (the left key on a list). */
    public final void previous()
    {
        if(locked){return;}
        moveLeft();
    }

    /** Another name of getSelectedIndex. */
    public final byte getIndex()
    {
        return getSelectedIndex();
    }

    /** The number of slots (list entries). */
    public final int getCount()
    {
        return itemCount;
    }

    /** The key of the selected entry in the caller's table: its flat index. */
    public final int getSelectedId()
    {
        return getSelectedIndex();
    }

    /** The selected slot's key in the grid's table (the stall's name for getSelectedIndex). */
    public final byte getSelectedKey()
    {
        return getSelectedIndex();
    }

    /** Another name of getSelectedId (the list panel's name). */
    public final int getSelection()
    {
        return getSelectedIndex();
    }

    /** Another name of selectIndex (the list panel puts back a saved choice). */
    public final void setIndex(byte index)
    {
        select(index, false);
    }

    /** Another name of getSelectedId. */
    public final int getSelectedItem()
    {
        return getSelectedIndex();
    }

    /** Another name of getSelectedId (the slot's id). */
    public final byte getId()
    {
        return getSelectedIndex();
    }

    /** The selected slot carries an item of the grid's table. */
    public final boolean isOccupied()
    {
        return hasItemAt(items);
    }

    /** Another name of isOccupied. */
    public final boolean hasSelection()
    {
        return hasItemAt(items);
    }

    /** A second tap on the focused slot (isHovered): the button was pressed. */
    public final boolean isPressed()
    {
        return isHovered();
    }

    /** Another name of handleTouch. */
    public final void updateInput()
    {
        handleTouch();
    }

    /** Another name of moveRight (the right key on a list). */
    public final void close()
    {
        moveRight();
    }

    /** Back to the first page with the cursor on the first slot. */
    public final void scrollToTop()
    {
        scrollTop = 0;
        selectedRow = 0;
        selectedCol = 0;
    }

    /** Moves the grid to the box corner last put in x and y, keeping its centring. */
    public final void relayout()
    {
        originX = x + offsetX;
        originY = y;
        if(active)
        {
            refresh();
        }
    }

    /** Slots for capacity items; the bag and store grow as the server grants room. */
    public final void setCapacity(int capacity)
    {
        setItemCount(capacity);
    }

    /** Rows the grid shows on its page (its drawn height is rowCount() * 22 and gaps). */
    public final int rowCount()
    {
        return visibleRows < rows ? visibleRows : rows;
    }

    /** Keeps the list cursor still (true) or lets it move again (false). */
    public final void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    /** The item kind the bag page shows (-1 for all). */
    public final void setFilter(byte filter)
    {
        this.filter = filter;
    }

    /** The pointer holds the selected item outside its slot (dragging it to another grid). */
    public final boolean isDragging()
    {
        if(!active || !hasItemAt(items))
        {
            return false;
        }
        GameMain main = GameMain.getInstance();
        return main.isHeldIn(0, 0, Screen.width, Screen.height)
                && !main.isHeldIn(originX + selectedCol * 24, originY + selectedRow * 24, 22, 22);
    }

    /** Draws the dragged item's icon under the pointer. */
    public final void drawDragged()
    {
        Object entry = items == null ? null : items.get(new Integer(getSelectedIndex()));
        if(entry instanceof SaveData)
        {
            SaveData item = (SaveData)entry;
            ImageLoader.drawIcon(GameMain.graphics, item.iconId, item.iconFrame, GameMain.getInstance().x - 8, GameMain.getInstance().y - 8);
        }
    }

	public static void openUrl(MIDlet midlet, String url) 
	{
		try 
		{
			// Connection failures are only printed, and the caller gets no signal.
			midlet.platformRequest(url);
		} catch (ConnectionNotFoundException ex) 
		{
			ex.printStackTrace();
		}
	}
}
