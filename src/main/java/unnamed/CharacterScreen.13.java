package unnamed;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

public final class CharacterScreen implements Widget
{
	public boolean dirty;
	public boolean paused;
	public short cursorIndex;
	public short scrollOffset2;
	private boolean closing = false;
	private byte columnCount;
	private byte tabIndex;
	public byte itemType;
	public byte subMode;
	public byte mode;
	private short clipHeight;
	private short scrollOffset;
	private byte categoryIndex;
	private byte gridOffset;
	private byte categoryRow;
	public int accentColor;
	private byte[] commandBuffer;
	public String title = "";
	private int elementCount;
	private String[] itemNames;
	private int scrollPosition;
	private byte hintMode;
	public byte tabIndex2;
	private static String[] labelCache = null;
	private byte anim;
	private byte styleIndex;
	private byte evaluationMode;
	private byte bodyIndex;
	private byte hoverIndex;
	private byte animA;
	private byte animB;
	private byte amuletIndex;
	private byte stepValue;
	private byte columnIndex;
	public byte mode2;
	private byte activePanel;
	public byte flagQ;
	private byte actionIndex;
	private byte direction;
	private short boxY2;
	public GridLayout confirmDialog;
	private boolean enabled = true;
	public byte entryId;
	public boolean active2;
	public SelectionCursor cursor = new SelectionCursor();
	private MessageBanner messageBanner = null;
	public ScrollableTextList actionPopup;
	private PopupPanel popupPanel;
	private byte[] altBuffer;
	private Image background;
	private short contentX2;
	private short columnWidth;
	private short gapX;
	private short panelWidth;
	private short barHeight;
	public byte busy;
	private static String[] categoryNames = {"\u88c5\u5907", "\u836f\u6c34", "\u6750\u6599", "\u4efb\u52a1", "\u5b9d\u7269"};
	public TabFrame frame;
	public AnimatedSprite[] slots;
	public ItemGrid infoPanel;
	private boolean locked;
	private int pendingCount;
	public byte itemIndex2;
	public byte chargeIndex;
	private int listY;
	private int hitH;
	private int animStep;
	private int flashTimer;
	private int contentHeight3;
	private short barX;
	public byte confirmState;
	public byte[] bytes;
	private Hashtable iconCache;
	private ItemGrid actionList;

	/**
	 * Handles the "down" key for the current mode.
	 */
	private void handleKeyDown()
	{
		switch (this.mode)
		{
		// Text-reader mode: while paging arrows are shown, the first "down" moves focus onto the
		// primary text, or else the secondary, instead of scrolling; scroll stays false so this
		// press never also scrolls.
		case -127:
		{
			boolean scroll = true;
			if (TextRenderer.showArrows)
			{
				scroll = false;
				TextRenderer.showArrows = false;
				if (GameContext.getInstance().primaryText != null)
				{
					GameContext.getInstance().primaryText.setSelected(true);
				}
				else if (GameContext.getInstance().secondaryText != null)
				{
					GameContext.getInstance().secondaryText.setSelected(true);
				}
				else
				{
					// Neither text block exists, so the arrows are put back on; focus never ends
					// up on nothing.
					TextRenderer.showArrows = true;
				}
			}
			else if (GameContext.getInstance().primaryText != null)
			{
				// When the primary text has focus, focus passes to the secondary text if there is
				// one; otherwise the primary text just loses focus.
				if (GameContext.getInstance().primaryText.isSelected())
				{
					GameContext.getInstance().primaryText.setSelected(false);
					if (GameContext.getInstance().secondaryText != null)
					{
						GameContext.getInstance().secondaryText.setSelected(true);
					}
				}
			}
			else if (GameContext.getInstance().secondaryText != null)
			{
				GameContext.getInstance().secondaryText.setSelected(true);
			}

			// scroll the text further while content remains below the view
			if (this.contentHeight3 >= this.hitH
					&& this.flashTimer - this.animStep + this.contentHeight3 > this.listY
							+ this.hitH - this.animStep
					&& scroll)
			{
				this.flashTimer -= this.animStep;
				return;
			}
			break;
		}
		// Mode 42 resets scrollOffset and then falls through to the shared cursor advance below.
		case 42:
			this.scrollOffset = 0;
			// falls through
		case -113:
		case -91:
		case -51:
		case -49:
		case -46:
		case -38:
		case -36:
		case -34:
		case -33:
		case -32:
		case -31:
		case -16:
		case -15:
		case 34:
		case 35:
		case 63:
		case 64:
			advanceCursor((byte) 2);
			break;
		case -83:
		case -80:
		case -10:
			// Windowed list: when there are more names than the columnCount visible rows, the
			// cursor moves down to the last visible row and then scrollOffset2 grows instead. For
			// example, with 8 names and 5 rows the cursor stops at 4 and scrollOffset2 can reach
			// 3, since 4 + 3 = 7 is the last name.
			if (this.columnCount < this.itemNames.length)
			{
				if (this.cursorIndex < this.columnCount - 1)
					this.cursorIndex++;
				else if (this.cursorIndex + this.scrollOffset2 < this.itemNames.length - 1)
					this.scrollOffset2++;
			}
			else if (this.cursorIndex < this.itemNames.length - 1)
				this.cursorIndex++;
			break;
		case -82:
			advanceCursor((byte) 2);
			refreshPage();
			break;
		case -81:
			// The first press moves focus from the category cursor to the action list; after that
			// it advances the list, but never past its last entry.
			if (this.cursor.active)
			{
				this.actionList.setSelected(true);
				this.cursor.active = false;
			}
			else if (this.actionList.isSelected() && this.actionList.getIndex() != this.actionList.getCount() - 1)
				this.actionList.next();
			break;
		case -72:
		case -35:
			handleKeyPress((byte) 2);
			break;
		case -70:
			moveColumn((byte) 2);
			break;
		case -50:
		case -7:
			// When busy is 3, "down" moves the main cursor; in any other state it moves the action
			// popup.
			if (this.busy == 3)
				advanceCursor((byte) 2);
			else
				this.actionPopup.next();
			break;
		case -48:
			if (this.pendingCount == 0)
				advanceCursor((byte) 2);
			break;
		case -47:
			advanceCursor((byte) 2);
			resetScrollState();
			break;
		case -44:
			advanceCursor((byte) 2);
			break;
		case -43:
			// Focus runs from the side list to the category cursor, then to the main list. Leaving
			// the last side-list entry hands focus to the cursor and calls selectTab with -1.
			if (GameContext.getInstance().sideList.isSelected())
			{
				if (GameContext.getInstance().sideList.getIndex() == GameContext.getInstance().sideList.getCount() - 1)
				{
					GameContext.getInstance().sideList.setSelected(false);
					this.cursor.active = true;
					selectTab((byte) -1);
				}
				else
					GameContext.getInstance().sideList.next();
			}
			else if (this.cursor.active)
			{
				this.cursor.active = false;
				GameContext.getInstance().mainList.setSelected(true);
				GameContext.getInstance().mainList.select((byte) 0, true);
			}
			else if (GameContext.getInstance().mainList.isSelected())
				GameContext.getInstance().mainList.next();

			// Runs after every branch, so the mode and info tab follow the new focus even when
			// nothing moved.
			updateMode();
			selectItem(GameConfig2.infoTab);
			break;
		case -39:
			// Same focus chain as above, but each step also calls selectTab with 2 for the side
			// list or 3 for the main list, so the tab shown matches the focused list.
			if (GameContext.getInstance().sideCursor.active)
			{
				GameContext.getInstance().sideCursor.active = false;
				GameContext.getInstance().sideList.setSelected(true);
				GameContext.getInstance().sideList.select((byte) 0, true);
				selectTab((byte) 2);
			}
			else if (GameContext.getInstance().sideList.isSelected())
			{
				if (GameContext.getInstance().sideList.getIndex() == GameContext.getInstance().sideList.getCount() - 1)
				{
					GameContext.getInstance().sideList.setSelected(false);
					this.cursor.active = true;
					selectTab((byte) -1);
				}
				else
				{
					GameContext.getInstance().sideList.next();
					selectTab((byte) 2);
				}
			}
			else if (this.cursor.active)
			{
				this.cursor.active = false;
				GameContext.getInstance().mainList.setSelected(true);
				GameContext.getInstance().mainList.select((byte) 0, true);
				selectTab((byte) 3);
			}
			else if (GameContext.getInstance().mainList.isSelected())
			{
				GameContext.getInstance().mainList.next();
				selectTab((byte) 3);
			}
			break;
		case -37:
			advanceCursor((byte) 2);
			refreshSelection();
			break;
		case -26:
		case -25:
			this.actionPopup.next();
			break;
		case -19:
			// detailLevel only rises while it stays at or below 1, so repeated presses cap it at
			// 1.
			if (GameContext.getInstance().detailLevel + 1 <= 1)
				GameContext.getInstance().detailLevel++;
			break;
		case -11:
			if (this.cursor.active)
			{
				GameContext.getInstance().mainList.setSelected(true);
				this.cursor.active = false;
			}
			else if (GameContext.getInstance().mainList.isSelected()
					&& GameContext.getInstance().mainList.getIndex() != GameContext.getInstance().mainList.getCount() - 1)
				GameContext.getInstance().mainList.next();
			// The category table is looked up with the cursor index boxed as an Integer key. Both
			// the selection and the shared instance's display are updated from the same entry.
			selectEntry((Hashtable) GameContext.getInstance().categoryTables.get(new Integer(this.cursor.getIndex())),
					GameContext.getInstance().mainList.getSelectedItem());
			getInstance().showEntry((Hashtable) GameContext.getInstance().categoryTables.get(new Integer(this.cursor.getIndex())),
					GameContext.getInstance().mainList.getSelectedItem());
			break;
		case -6:
			this.frame.next();
			break;
		case -5:
			moveSelection(2);
			break;
		case 1:
			// Same windowed stepping as above, but only when the item list is enabled and names
			// exist. The scrolling text is then restarted for the newly absolute-indexed name,
			// with 38 pixels of margin taken off the screen width.
			if (GameContext.getInstance().itemListEnabled && this.itemNames != null)
			{
				if (this.columnCount < this.itemNames.length)
				{
					if (this.cursorIndex < this.columnCount - 1)
						this.cursorIndex++;
					else if (this.cursorIndex + this.scrollOffset2 < this.itemNames.length - 1)
						this.scrollOffset2++;
				}
				else if (this.cursorIndex < this.itemNames.length - 1)
					this.cursorIndex++;

				initTextScroll(this.itemNames[absoluteIndex()], (short) (GameConfig2.screenWidth - 38));
			}
			break;
		case 9:
			// mode2 climbs 0 → 1 → 2 and then stays at 2. The cursor is reset to -1 on each climb,
			// and at 2 the column movement takes over the key.
			if (this.mode2 != 2)
			{
				this.mode2++;
				this.cursorIndex = -1;
			}
			if (this.mode2 == 2)
			{
				this.enabled = true;
				moveColumn((byte) 2);
			}
			else if (this.mode2 == 1)
			{
				this.direction = -1;
			}
			else
			{
				this.direction = 0;
				this.enabled = false;
			}
			break;
		case 10:
			// The first press leaves the category cursor for the main list. Cursor categories 1–4
			// then queue commands 36–39 with their headings; category 0 queues nothing. Modes -35
			// and -72 read equipTable, every other mode reads itemTable.
			if (this.cursor.active)
			{
				GameContext.getInstance().mainList.setSelected(true);
				this.mode2 = 1;
				this.cursor.active = false;
				selectEntry(
						this.mode != -35 && this.mode != -72 ? GameContext.getInstance().itemTable
								: GameContext.getInstance().equipTable,
						GameContext.getInstance().mainList.getSelectedItem());
				byte category = this.cursor.getIndex();
				switch (category)
				{
				case 1:
					this.runCommand((byte) 36, categoryNames[4]);
					break;
				case 2:
					this.runCommand((byte) 37, categoryNames[3]);
					break;
				case 3:
					this.runCommand((byte) 38, categoryNames[1]);
					break;
				case 4:
					this.runCommand((byte) 39, "\u7279\u6b8a\u7269\u54c1");
					break;
				default:
					break;
				}
			}
			else if (GameContext.getInstance().mainList.isSelected())
			{
				if (GameContext.getInstance().mainList.getIndex() != GameContext.getInstance().mainList.getCount() - 1)
				{
					GameContext.getInstance().mainList.next();
					selectEntry(
							this.mode != -35 && this.mode != -72 ? GameContext.getInstance().itemTable
									: GameContext.getInstance().equipTable,
							GameContext.getInstance().mainList.getSelectedItem());
				}
			}
			else if (this.frame.isActive())
			{
				// If frame.next() leaves the index unchanged, the frame is at its end, so focus
				// wraps back to the category cursor and the selection is cleared.
				final byte previous = this.frame.getIndex();
				this.frame.next();
				if (previous == this.frame.getIndex())
				{
					this.cursor.active = true;
					this.frame.setActive(false);
					this.mode2 = 2;
					selectEntry(null, 0);
				}
				else
					selectEntry(GameContext.getInstance().tabTable, this.frame.getIndex());
			}
			break;
		case 11:
			// Advances only while not on the last entry, so the info panel never goes past its
			// end.
			if (this.infoPanel.getIndex() < this.infoPanel.getCount() - 1)
			{
				this.infoPanel.next();
				this.infoPanel.refresh();
			}
			break;
		case 21:
		case 22:
		case 33:
		case 36:
		case 37:
		case 38:
		case 39:
			if (this.cursor.active)
			{
				GameContext.getInstance().mainList.setSelected(true);
				this.mode2 = 1;
				this.cursor.active = false;
				selectEntry(
						this.mode != -35 && this.mode != -72 ? GameContext.getInstance().itemTable
								: GameContext.getInstance().equipTable,
						GameContext.getInstance().mainList.getSelectedItem());
			}
			else if (GameContext.getInstance().mainList.isSelected())
			{
				if (GameContext.getInstance().mainList.getIndex() != GameContext.getInstance().mainList.getCount() - 1)
				{
					GameContext.getInstance().mainList.next();
					selectEntry(
							this.mode != -35 && this.mode != -72 ? GameContext.getInstance().itemTable
									: GameContext.getInstance().equipTable,
							GameContext.getInstance().mainList.getSelectedItem());
				}
			}
			else if (this.frame.isActive())
			{
				final byte previous = this.frame.getIndex();
				this.frame.next();
				if (previous == this.frame.getIndex())
				{
					this.cursor.active = true;
					this.frame.setActive(false);
					this.mode2 = 2;
					selectEntry(null, 0);
				}
				else
					selectEntry(GameContext.getInstance().tabTable, this.frame.getIndex());
			}
			break;
		case 31:
			if (this.tabIndex2 != 3)
			{
				// The first press in hintMode 0 moves focus into the main list without advancing
				// it; later presses advance it. Nothing happens while tabIndex2 is 3.
				if (this.hintMode == 0)
				{
					this.cursor.active = false;
					GameContext.getInstance().mainList.setSelected(true);
					this.hintMode = 1;
				}
				else
					GameContext.getInstance().mainList.next();

				showEntry(GameContext.getInstance().itemTable, GameContext.getInstance().mainList.getSelectedItem());
			}
			break;
		case 58:
			// Outside column mode this resets the action, cursor and scroll, switches mode2 to 1,
			// and shows the entry for the current row.
			if (this.mode2 == 1)
				moveColumn((byte) 2);
			else
			{
				this.actionIndex = 0;
				this.cursorIndex = 0;
				this.scrollOffset2 = 0;
				this.mode2 = 1;
				showEntry(GameContext.getInstance().itemTable, rowY());
			}
			break;
		case 60:
			if (this.categoryIndex < TextLabels.categoryTitles.length - 1)
			{
				this.categoryIndex++;
				this.categoryRow++;
				// at most six categories are visible; scroll the rest
				if (this.categoryRow >= 5)
					this.categoryRow = 5;
				if (this.categoryIndex > 5 && this.categoryRow == 5)
					this.gridOffset = (byte) (this.categoryIndex - 6 + 1);
			}
			// categoryIndex is clamped to the last title.
			if (this.categoryIndex >= TextLabels.categoryTitles.length - 1)
				this.categoryIndex = (byte) (TextLabels.categoryTitles.length - 1);
			break;
		case 61:
			if (!this.dirty)
				advanceCursor((byte) 2);
			break;
		case 65:
			moveColumn((byte) 2);
			showEntry(GameContext.getInstance().itemTable, rowY());
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the "up" key for the current mode.
	 */
	private void handleKeyUp()
	{
		switch (this.mode)
		{
		case -127:
			if (TextRenderer.showArrows)
			{
				// Page index never drops below 0.
				if (TextRenderer.pageIndex - 1 >= 0)
					TextRenderer.pageIndex--;
			}
			else if (GameContext.getInstance().primaryText != null && GameContext.getInstance().primaryText.isSelected())
				GameContext.getInstance().primaryText.previous();
			else if (GameContext.getInstance().secondaryText != null && GameContext.getInstance().secondaryText.isSelected())
				GameContext.getInstance().secondaryText.previous();
			break;
		case -113:
			// busy counts down to 0, and each step reloads the category and then its items.
			if (this.busy > 0)
			{
				this.busy--;
				reloadCategory();
				reloadItems();
			}
			break;
		case -81:
			if (this.cursor.active)
			{
				this.cursor.moveUp();
				this.onActionChanged();
			}
			else if (this.actionList.isSelected())
				this.actionList.previous();
			break;
		case -72:
		case -35:
			this.handleKeyPress((byte) 3);
			break;
		case -48:
			this.resetState2();
			this.cursor.moveUp();
			break;
		case -43:
			if (this.cursor.active)
			{
				this.cursor.moveUp();
				this.updateMode();
			}
			if (GameContext.getInstance().sideList.isSelected())
				GameContext.getInstance().sideList.previous();
			if (GameContext.getInstance().mainList.isSelected())
				GameContext.getInstance().mainList.previous();
			this.updateMode();
			this.selectItem(GameConfig2.infoTab);
			break;
		case -39:
			if (GameContext.getInstance().sideCursor.active)
				GameContext.getInstance().sideCursor.moveUp();
			if (this.cursor.active)
				this.cursor.moveUp();
			if (GameContext.getInstance().sideList.isSelected())
			{
				GameContext.getInstance().sideList.previous();
				selectTab((byte) 2);
			}
			if (GameContext.getInstance().mainList.isSelected())
			{
				GameContext.getInstance().mainList.previous();
				selectTab((byte) 3);
			}
			break;
		case -33:
		case -32:
		case -31:
			this.cursor.moveUp();
			this.onTabChanged();
			break;
		case -11:
			if (this.cursor.active)
			{
				this.cursor.moveUp();
				byte category = this.cursor.getIndex();
				// The main list is resized only for categories that have items, so an empty
				// category keeps the previous count.
				if (GameContext.categoryCounts[category] > 0)
					GameContext.getInstance().mainList.setItemCount(GameContext.categoryCounts[category]);
				refreshProperties((int) category);
				selectEntry(null, 0);
			}
			else if (GameContext.getInstance().mainList.isSelected())
			{
				GameContext.getInstance().mainList.previous();
				selectEntry((Hashtable) GameContext.getInstance().categoryTables.get(new Integer(this.cursor.getIndex())),
						GameContext.getInstance().mainList.getSelectedItem());
				getInstance().showEntry((Hashtable) GameContext.getInstance().categoryTables.get(new Integer(this.cursor.getIndex())),
						GameContext.getInstance().mainList.getSelectedItem());
			}
			break;
		case -7:
			this.cursor.moveUp();
			this.busy = this.cursor.getIndex();
			this.refreshPage();
			getInstance().refreshAll();
			break;
		case -6:
			this.frame.previous();
			break;
		case -5:
			moveSelection(3);
			break;
		case 9:
			if (this.mode2 == 1)
			{
				// Steps the sidebar panel backwards, wrapping from 0 to 4; the selection is
				// applied straight away, which can change the sound mode.
				this.activePanel--;
				this.enabled = false;
				if (this.activePanel < 0)
				{
					this.activePanel = 4;
				}
				this.applyTabSelection();
			}
			else if (this.mode2 == 0)
			{
				if (this.direction > 0)
					this.direction--;
			}
			else
			{
				this.moveColumn((byte) 3);
			}
			break;
		case 10:
		case 33:
			// Up navigation is ignored while itemType is non-zero.
			if (this.itemType != 0)
				break;

			if (this.cursor.active)
			{
				final byte previous = this.cursor.getIndex();
				this.cursor.moveUp();
				byte current;
				// The panel is committed only when the cursor actually moved, so pressing at the
				// top does nothing extra.
				if ((current = this.cursor.getIndex()) != previous)
				{
					this.activePanel = (byte) current;
					this.commitChoices();
					this.selectEntry(null, 0);
				}
			}
			else if (GameContext.getInstance().mainList.isSelected())
			{
				GameContext.getInstance().mainList.previous();
				this.selectEntry(
						this.mode != -35 && this.mode != -72 ? GameContext.getInstance().itemTable
								: GameContext.getInstance().equipTable,
						GameContext.getInstance().mainList.getSelectedItem());
			}
			else if (this.frame.isActive())
			{
				this.frame.previous();
				this.selectEntry(GameContext.getInstance().tabTable, this.frame.getIndex());
			}
			break;
		case 11:
			this.infoPanel.previous();
			this.infoPanel.refresh();
			break;
		case 21:
		case 22:
		case 36:
		case 37:
		case 38:
			if (this.cursor.active)
			{
				this.cursor.moveUp();
				this.activePanel = (byte) this.cursor.getIndex();
				this.commitChoices();
				this.selectEntry(null, 0);
			}
			else if (GameContext.getInstance().mainList.isSelected())
			{
				GameContext.getInstance().mainList.previous();
				this.selectEntry(
						this.mode != -35 && this.mode != -72 ? GameContext.getInstance().itemTable
								: GameContext.getInstance().equipTable,
						GameContext.getInstance().mainList.getSelectedItem());
			}
			else if (this.frame.isActive())
			{
				this.frame.previous();
				this.selectEntry(GameContext.getInstance().tabTable, this.frame.getIndex());
			}
			break;
		case 31:
			this.cursor.moveUp();
			if (this.hintMode == 0)
			{
				if (this.tabIndex2 > 0)
				{
					this.tabIndex2--;
					// Going back a tab pops tabHistory, except when landing on tab 2. This assumes
					// the history holds an entry for each such step.
					if (this.tabIndex2 != 2)
						GameContext.getInstance().tabHistory.removeElementAt(GameContext.getInstance().tabHistory.size() - 1);
					this.openTab(this.tabIndex2);
				}
			}
			else
				GameContext.getInstance().mainList.previous();
			this.showEntry(GameContext.getInstance().itemTable, GameContext.getInstance().mainList.getSelectedItem());
			break;
		case 35:
			this.resetState2();
			this.cursor.moveUp();
			break;
		case 39:
			// While locked, the category cursor does not move, and the key falls to the list or
			// frame.
			if (this.cursor.active && !this.locked)
			{
				this.cursor.moveUp();
				this.activePanel = (byte) this.cursor.getIndex();
				this.commitChoices();
				this.selectEntry(null, 0);
			}
			else if (GameContext.getInstance().mainList.isSelected())
			{
				GameContext.getInstance().mainList.previous();
				this.selectEntry(
						this.mode != -35 && this.mode != -72 ? GameContext.getInstance().itemTable
								: GameContext.getInstance().equipTable,
						GameContext.getInstance().mainList.getSelectedItem());
			}
			else if (this.frame.isActive())
			{
				this.frame.previous();
				this.selectEntry(GameContext.getInstance().tabTable, this.frame.getIndex());
			}
			break;
		case 42:
			this.cursor.moveUp();
			this.busy = this.cursor.getIndex();
			GameContext.getInstance().lastCategory = this.busy;
			this.scrollOffset = 0;
			this.resetState2();
			this.active2 = true;
			this.updateItemCount();
			break;
		case 58:
			if (this.itemType != 0)
				break;

			if (this.mode2 == 1)
				this.moveColumn((byte) 3);
			else
			{
				// flagQ steps down but is clamped at 0. A negative flagQ is left as it is and
				// shown unchanged.
				if (this.flagQ >= 0)
				{
					this.flagQ--;
					if (this.flagQ < 0)
						this.flagQ = 0;
				}
				this.showEntry(GameContext.getInstance().flagTable, this.flagQ);
			}
			break;
		case 60:
			this.setCommand(1, 0, 2);
			// step the option of the selected category backwards, wrapping around
			switch (this.categoryIndex)
			{
			case 0:
				if (this.animB > 0)
					this.animB--;
				else
					this.animB = (byte) (TextLabels.gradeNames.length - 1);
				break;
			case 1:
				if (this.anim > 0)
					this.anim--;
				else
					this.anim = (byte) (TextLabels.switchOptions.length - 1);
				break;
			case 2:
				if (this.bodyIndex > 0)
					this.bodyIndex--;
				else
					this.bodyIndex = (byte) (TextLabels.switchOptions.length - 1);
				break;
			case 3:
				if (this.hoverIndex > 0)
					this.hoverIndex--;
				else
					this.hoverIndex = (byte) (TextLabels.switchOptions.length - 1);
				break;
			case 4:
				if (this.animA > 0)
					this.animA--;
				else
					this.animA = (byte) (TextLabels.switchOptions.length - 1);
				break;
			case 5:
				if (this.amuletIndex > 0)
					this.amuletIndex--;
				else
					this.amuletIndex = (byte) (TextLabels.roleAttributeNames.length - 1);
				break;
			case 6:
				if (this.styleIndex > 0)
					this.styleIndex--;
				else
					this.styleIndex = (byte) (TextLabels.switchOptions.length - 1);
				break;
			case 7:
				if (this.evaluationMode > 0)
					this.evaluationMode--;
				else
					this.evaluationMode = (byte) (TextLabels.switchOptions.length - 1);
				break;
			case 8:
				if (this.stepValue > 2)
					this.stepValue -= 2;
				else
					this.stepValue = 2;
				break;
			case 9:
				if (this.columnIndex > 0)
					this.columnIndex--;
				else
					this.columnIndex = (byte) (TextLabels.switchOptions.length - 1);
				break;
			default:
				break;
			}
			this.refreshSlotCounts();
			break;
		case 61:
			if (!this.dirty)
			{
				this.cursor.active = true;
				this.cursor.moveUp();
				// The mode is reapplied only when the cursor index differs from busy, so staying
				// on the same entry skips the reload.
				if (this.busy != this.cursor.getIndex())
				{
					this.busy = this.cursor.getIndex();
					this.applyMode();
				}
			}
			break;
		case 63:
			this.cursor.moveUp();
			this.onOptionChanged();
			break;
		case 64:
			this.cursor.moveUp();
			break;
		case 65:
			this.moveColumn((byte) 3);
			break;
		default:
			break;
		}
	}

	/**
	 * Applies the logic associated with the currently highlighted sidebar entry.
	 */
	private void applyTabSelection()
	{
		switch (this.activePanel)
		{
		case 0:
			GameContext.getInstance().soundMode = 0;
			MessageManager.play(GameContext.getInstance().currentSound, GameContext.getInstance().soundMode);
			break;
		case 1:
			GameContext.getInstance().soundMode = 3;
			MessageManager.play(GameContext.getInstance().currentSound, GameContext.getInstance().soundMode);
			break;
		case 2:
			GameContext.getInstance().soundMode = 2;
			MessageManager.play(GameContext.getInstance().currentSound, GameContext.getInstance().soundMode);
			break;
		case 3:
			getInstance().loadEntry();
			MessageManager.playEffect((byte) 10, 0);
			break;
		case 4:
			GameContext.getInstance().soundMode = 1;
			MessageManager.play(GameContext.getInstance().currentSound, GameContext.getInstance().soundMode);
			break;
		default:
			break;
		}
	}
}
