/*
 * A pop-up numbered list menu kept as one shared instance: open() prefixes each label with its
 * 1-based number, measures the widest one and centres a column of rows, paint() draws the box and
 * the visible rows, and update() turns key masks and touch taps into highlight moves, a cancel, or
 * a call to executeCommand. executeCommand switches on menuType and, in most branches, on
 * substrings of the chosen label, then calls other screens or MessageManager. At its end it sends
 * resultCode to ChatPanel unless a branch reopened the menu with new items. The call order the
 * code needs is constructor or getInstance, then activate (which allocates the arrays open writes
 * into), then open, then paint and update each frame; deactivate drops the shared instance. The
 * highlight is a row slot plus a scroll offset, and their sum is the item index wherever the
 * highlighted item is run.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 通用选项菜单
public final class OptionMenu implements Widget {
	/**
	 * Handed to GameMain.setTouchState on every paint; the constructor starts it false and
	 * setVisible is the only other writer in this class.
	 */
	private boolean active;
	/**
	 * Selects the switch branch in executeCommand and the touch coordinates chosen in open, and
	 * decides whether update tests the two corner buttons (only -1 does). It is public, so other
	 * code can read or set it between open and the next selection.
	 */
	public byte menuType;
	/**
	 * Row slot of the highlight inside the visible window, from 0 to the number of drawn rows
	 * minus 1, not an item index; the item it marks is selectedIndex + scrollOffset.
	 */
	private byte selectedIndex;
	/**
	 * Index of the item drawn in the first row; it stays 0 unless there are more items than
	 * maxVisibleItems.
	 */
	private byte scrollOffset;
	/**
	 * Row cap copied once from GameConfig2.menuRows in the constructor; when items outnumber it,
	 * paint draws exactly this many rows and the arrow masks scroll.
	 */
	private byte maxVisibleItems;
	/**
	 * After open it holds four values: [0] the box height, [1] the widest numbered label in
	 * pixels, [2] the y of the first row and [3] the x of the row text. activate allocates only
	 * three, so open must run before anything reads [3].
	 */
	private short[] layout;
	/**
	 * Outer box as x, y, width, height from computeBounds, stored by open and used by the hitRect
	 * test in update.
	 */
	private short[] bounds;
	/**
	 * Numbered labels built by open; executeCommand reads the one at the chosen item index and
	 * matches text inside it.
	 */
	private String[] items;
	/**
	 * Three bytes written by setCoords in open; paint passes [1] and [2] to GameMain.setTouchState
	 * each frame. activate must allocate it before open, since setCoords writes into the existing
	 * array.
	 */
	private byte[] coords;
	/**
	 * Code sent through ChatPanel.sendCommand on every cancel and after executeCommand unless a
	 * branch clears shouldClose; the sub menus opened from executeCommand use 5.
	 */
	private byte resultCode;
	/**
	 * The shared menu; the constructor sets it and deactivate clears it, so a later getInstance
	 * builds a fresh object and costsCame does nothing while it is null.
	 */
	private static OptionMenu instance = null;

	/**
	 * Lazily creates the menu when none exists; the result is whatever the constructor stored in
	 * instance.
	 */
	public static OptionMenu getInstance() {
		if (instance == null) {
			// The new object is not kept here because the constructor itself assigns instance.
			new OptionMenu();
		}
		return instance;
	}

	/**
	 * Each construction replaces the shared instance with the new object, so getInstance returns
	 * the newest menu.
	 */
	public OptionMenu() {
		this.active = false;
		instance = this;
		maxVisibleItems = GameConfig2.menuRows;
	}

	/**
	 * Resets the highlight to the first row with no scroll and allocates fresh coords, layout and
	 * bounds arrays. It must run before open, because setCoords writes into coords; the sub-menu
	 * branches of executeCommand call it right before reopening.
	 */
	public final void activate() {
		selectedIndex = scrollOffset = 0;
		coords = new byte[3];
		layout = new short[3];
		bounds = new short[4];
	}

	/**
	 * Clears the shared instance and drops coords, layout and items; bounds and the row position
	 * are left as they are. paint and update read these arrays, so neither should run on this
	 * object afterwards.
	 */
	public final void deactivate() {
		instance = null;
		coords = null;
		layout = null;
		items = null;
	}

	/**
	 * Stores three values narrowed to bytes; the values open passes (0, 1, 2 and 100) all fit in
	 * the byte range.
	 */
	private void setCoords(int i, int i2, int i3) {
		coords[0] = (byte) i;
		coords[1] = (byte) i2;
		coords[2] = (byte) i3;
	}

	/**
	 * Fills the menu for one use: records the result code, numbers and measures the labels, lays
	 * out a centred column, stores the bounds and picks the touch coordinates from menuType.
	 * Expects activate to have run first; a null labels array fails at the length read.
	 */
	public final void open(byte resultCode, byte menuType, String[] labels) {
		this.resultCode = resultCode;
		OptionMenu menu = this;
		String[] labels1 = labels;
		// One numbered label per input label, in the same order, so item index i shows labels[i].
		items = new String[labels1.length];
		int maxWidth = 0;
		for (byte index = 0; index < menu.items.length; index++) {
			// Numbering starts at 1: labels {"A", "B"} become "1.A" and "2.B". executeCommand
			// matches with indexOf, so the prefix does not stop a label text from being found.
			menu.items[index] = new StringBuffer(String.valueOf(index + 1)).append(".").append(labels1[index]).toString();
			// Width is measured with the number prefix included, so the box and the row
			// backgrounds are sized to what is actually drawn.
			int stringWidth = GameConfig2.defaultFont.stringWidth(menu.items[index]);
			if (maxWidth < stringWidth) {
				maxWidth = stringWidth;
			}
		}
		short[] newLayout;
		(newLayout = new short[4])[0] = (short) ((menu.items.length + 1) * (GameConfig2.fontHeight + 5));
		newLayout[1] = (short) maxWidth;
		// First row y centres the item rows alone on the screen and adds 5. With screenHeight 320,
		// 3 items and fontHeight 12: (320 - 51) / 2 + 5 = 134 + 5 = 139.
		newLayout[2] = (short) ((GameConfig2.screenHeight - (short) (menu.items.length * (GameConfig2.fontHeight + 5))) / 2 + 5);
		// Text x centres the widest label: screenWidth 240 and maxWidth 100 give 70.
		newLayout[3] = (short) ((GameConfig2.screenWidth - newLayout[1]) / 2);
		menu.layout = newLayout;
		// Bounds must be computed after layout is replaced, since computeBounds reads layout[0]
		// and layout[1].
		menu.bounds = menu.computeBounds();
		this.menuType = menuType;
		// Touch coordinates depend on the menu type: -3 and -4 give (0, 0, 2), -1 gives (1, 100,
		// 100), any other type (1, 0, 2); the returns keep the later calls from overwriting these.
		if (menuType == -3 || menuType == -4) {
			setCoords(0, 0, 2);
			return;
		}
		if (menuType == -1) {
			setCoords(1, 100, 100);
			return;
		}
		setCoords(1, 0, 2);
	}

	/**
	 * Draws the outer box, then one background box and one string per visible row, then reports
	 * the touch state. The outer box is recomputed from layout each frame rather than taken from
	 * the bounds field.
	 */
	public final void paint(Graphics graphics) {
		OptionMenu menu = this;
		short[] box;
		short width = (box = computeBounds())[2];
		short height = box[3];
		// Drawn before the rows, so the row boxes and the text sit on top of it.
		Draw.drawBox(box[0], box[1], width, height, new int[]{6494722, 16777215, 16763066, 11370322}, true);
		Graphics graphics1 = graphics;
		OptionMenu menu2 = this;
		GameMain.flushInput();
		// With no items only the frame is drawn, but coords is still read at the end, so paint
		// still needs activate to have run.
		if (menu2.items != null) {
			byte yOffset;
			// When items outnumber the row cap, exactly maxVisibleItems rows are drawn starting at
			// scrollOffset; otherwise every item gets its own row and scrollOffset is not used.
			if (menu2.items.length > menu2.maxVisibleItems) {
				for (yOffset = 0; yOffset < menu2.maxVisibleItems; yOffset = (byte) (yOffset + 1)) {
					// Row background: 5 pixels left of the text, 3 pixels above it, label width +
					// 10 wide and chineseCharWidth + 8 tall. In this scrolling branch every row
					// gets the same two colours, so only the text colour marks the highlight.
					// update tests taps against the same rectangle.
					Draw.drawBox(menu2.layout[3] - 5,
							menu2.layout[2] + yOffset * (GameConfig2.fontHeight + 5) - 3,
							menu2.layout[1] + 10,
							GameConfig2.chineseCharWidth + 6 + 2,
							new int[]{9263661, 14995858},
							true);
					// The highlighted slot gets the first colour, every other row 0 (black).
					graphics1.setColor(yOffset == menu2.selectedIndex ? 10944554 : 0);
					// Slot yOffset shows item yOffset + scrollOffset; anchor 20 is Graphics.TOP |
					// Graphics.LEFT (16 + 4), so the text's top-left corner sits at the row
					// position.
					graphics1.drawString(menu2.items[yOffset + menu2.scrollOffset],
							menu2.layout[3],
							menu2.layout[2] + yOffset * (GameConfig2.fontHeight + 5),
							20);
				}
			} else {
				// All items fit, so the slot index and the item index are the same here.
				for (yOffset = 0; yOffset < menu2.items.length; yOffset = (byte) (yOffset + 1)) {
					// Unlike the scrolling branch, the fill colour also changes for the
					// highlighted row.
					Draw.drawBox(menu2.layout[3] - 5,
							menu2.layout[2] + yOffset * (GameConfig2.fontHeight + 5) - 3,
							menu2.layout[1] + 10,
							GameConfig2.chineseCharWidth + 6 + 2,
							new int[]{9263661, (yOffset == menu2.selectedIndex ? 16753705 : 16762219)},
							true);
					graphics1.setColor(yOffset == menu2.selectedIndex ? 10944554 : 0);
					graphics1.drawString(menu2.items[yOffset],
							menu2.layout[3],
							menu2.layout[2] + yOffset * (GameConfig2.fontHeight + 5),
							20);
				}
			}
		}
		GameMain.flushInput();
		// Sends coords[1], coords[2] and the active flag to GameMain once per frame, after
		// drawing.
		GameMain.getInstance().setTouchState(coords[1], coords[2], this.active);
	}

	/**
	 * The value reaches GameMain on the next paint through setTouchState.
	 */
	public final void setVisible(boolean bool) {
		this.active = bool;
	}

	/**
	 * Handles one frame of input in a fixed priority: a press of the 65536 or 262144 mask runs the
	 * highlighted item; holding either sets focus 1; otherwise a press of 131072 cancels, holding
	 * it sets mode 1, holding 8192 or 4096 moves the highlight down or up, and failing all those
	 * pollSelection may pick an item directly. Touch handling then runs separately, and only when
	 * the screen is both touched and pressed.
	 */
	public final void update(int frame) {
		if (!GameMain.getInstance().wasPressed(65536)
				&& !GameMain.getInstance().wasPressed(262144)) {
			if (!GameMain.getInstance().isHeld(65536)
					&& !GameMain.getInstance().isHeld(262144)) {
				if (GameMain.getInstance().wasPressed(131072)) {
					// Cancel: mode 0 and the result code go out without any item being run.
					GameMain.getInstance().mode = 0;
					ChatPanel.getInstance().sendCommand(resultCode);
				} else if (GameMain.getInstance().isHeld(131072)) {
					// While the cancel mask is only held, mode is set to 1; the cancel itself
					// needs a fresh press.
					GameMain.getInstance().mode = 1;
				} else if (GameMain.getInstance().isHeld(8192)) {
					// limit is the rows drawn: past the last one the menu scrolls, and past the
					// last item both values wrap to 0.
					final byte limit = maxVisibleItems;
					final byte itemCount = (byte) items.length;
					// Worked case with 5 rows and 8 items: the slot steps from 0 to 4, then each
					// further step keeps slot 4 and raises the offset to 1, 2 and 3 (items 5 to
					// 7); the next step makes the offset 4, which reaches 8 - 5 + 1, so both reset
					// and item 0 is highlighted. With 3 items and 5 rows the bound is 2, and a
					// step from slot 2 raises the offset to 1, which already reaches 3 - 5 + 1, so
					// both reset at once.
					if (selectedIndex < ((limit < itemCount) ? (limit - 1) : (itemCount - 1))) {
						++selectedIndex;
					} else {
						selectedIndex = (byte)(limit - 1);
						scrollOffset++;
						if (scrollOffset >= itemCount - limit + 1) {
							scrollOffset = 0;
							selectedIndex = 0;
						}
					}
				} else if (GameMain.getInstance().isHeld(4096)) {
					final byte limit = maxVisibleItems;
					final byte itemCount = (byte)items.length;
					// Moving up from slot 0 first decrements the scroll offset. Only when it goes
					// below 0 does the selection wrap to the last item, in the last row.
					if (selectedIndex <= 0) {
						selectedIndex = 0;
						scrollOffset--;
						if (scrollOffset < 0) {
							// With 5 rows and 8 items, going up from item 0 sets offset 3 and slot
							// 4, which is item 7; with 3 items the offset is 0 and the slot 2.
							// Going up from slot 0 at offset 2 only lowers the offset to 1.
							scrollOffset = ((limit < itemCount) ? (byte)(itemCount - limit) : 0);
							selectedIndex = (byte)((limit < itemCount) ? (limit - 1) : (itemCount - 1));
						}
					} else {
						--selectedIndex;
					}
				} else {
					byte selectedItem;
					// A non-negative result below items.length is taken as an item index; anything
					// else leaves the menu unchanged.
					if ((selectedItem = GameMain.getInstance().pollSelection(false)) >= 0
							&& selectedItem < items.length) {
						GameMain.getInstance().focus = 0;
						// The slot and offset are set from the picked index so the highlight
						// follows it, while executeCommand receives the picked index itself rather
						// than slot + offset.
						if (selectedItem > maxVisibleItems) {
							selectedIndex = (byte)(maxVisibleItems - 1);
							scrollOffset = (byte)(selectedItem - maxVisibleItems);
						} else {
							selectedIndex = selectedItem;
							scrollOffset = 0;
						}
						executeCommand(selectedItem);
					}
				}
			} else {
				// The run mask is held without a fresh press: focus is set to 1 and nothing runs.
				GameMain.getInstance().focus = 1;
			}
		} else {
			// Fresh press of the run mask: focus returns to 0 and the item under the highlight
			// runs.
			GameMain.getInstance().focus = 0;
			executeCommand((byte)(selectedIndex + scrollOffset));
		}
		// Touch handling is skipped unless both flags are set; when they are, it runs in the same
		// call as the key handling above.
		if (!GameMain.getInstance().touched || !GameMain.getInstance().pressed) {
			return;
		}
		// Only type -1 has two 54 x 24 buttons in the bottom corners, 53 pixels above the bottom
		// bar: with screenHeight 320 and bottomBar 20 their top is 247. The left one runs the
		// highlighted item, the right one cancels; the checks below still run afterwards in the
		// same call.
		if (menuType == -1) {
			final int buttonY = GameConfig2.screenHeight - GameConfig2.bottomBar - 27 - 26;
			if (GameMain.getInstance().tapped(0, buttonY, 54, 24)) {
				GameMain.getInstance().focus = 0;
				executeCommand((byte)(selectedIndex + scrollOffset));
			} else if (GameMain.getInstance().tapped(GameConfig2.screenWidth - 54, buttonY, 54, 24)) {
				GameMain.getInstance().mode = 0;
				ChatPanel.getInstance().sendCommand(resultCode);
			}
		}
		// The left soft area runs the selected item; the right one, or a tap outside the menu
		// bounds, cancels, so row taps below are only reached when both checks fail.
		if (GameMain.getInstance().isCancel()) {
			GameMain.getInstance().focus = 0;
			executeCommand((byte)(selectedIndex + scrollOffset));
		} else if (GameMain.getInstance().isBack()
				|| GameMain.getInstance().hitRect(bounds[0], bounds[1], bounds[2], bounds[3])) {
			GameMain.getInstance().mode = 0;
			ChatPanel.getInstance().sendCommand(resultCode);
		} else {
			OptionMenu menu = this;
			// items is null before the first open and after deactivate; the guard stops the row
			// loop from reading it.
			if (items == null) {
				return;
			}
			// Same row count paint draws: the smaller of the item count and the row cap.
			byte visible = (byte)((menu.items.length > menu.maxVisibleItems) ?
					menu.maxVisibleItems :
					menu.items.length);
			for (int i = 0; i < visible; ++i) {
				// Each tap rectangle equals the background box paint draws for that row, so the
				// row that is hit is the row that is shown.
				if (GameMain.getInstance().tapped(menu.layout[3] - 5,
						menu.layout[2] + i * (GameConfig2.fontHeight + 5) - 3,
						menu.layout[1] + 10,
						GameConfig2.chineseCharWidth + 6 + 2)) {
					// a second tap on the highlighted row runs it
					if (menu.selectedIndex == i) {
						// The slot plus the scroll offset is the item drawn in that row.
						menu.executeCommand((byte)(i + menu.scrollOffset));
						return;
					}
					// A tap on any other row only moves the highlight to it; the loop goes on
					// checking the later rows.
					menu.selectedIndex = (byte)i;
				}
			}
		}
	}

	/**
	 * Runs the item at the given index into items: records the index, picks a branch by menuType,
	 * usually matches substrings of the label, acts through other screens and MessageManager, and
	 * at the end sends resultCode unless a branch cleared shouldClose. Because most branches match
	 * by label text, the same index can mean different actions for different label sets.
	 */
	private void executeCommand(byte index) {
		// cleared when a sub menu replaces this one
		int shouldClose = 1;
		// The label still carries its number prefix; the indexOf tests below search the whole
		// string, so the prefix does not matter.
		String label = items[index];
		// Stored before the switch so costsCame can find and rerun this same item later.
		GameContext.getInstance().selectedItemIndex = index;
		switch (menuType) {
			// Only a label containing 接受任务 acts: the selected entry is removed from the character
			// screen first, then command 3 goes to ChatPanel.
			case -127:
				if (label.indexOf("接受任务") != -1) {
					CharacterScreen.getInstance().removeSelectedItem((byte) 0, (byte) 0);
					ChatPanel.getInstance().sendCommand(3);
				}
				break;

			case -113:
				// For this type, the option chosen and the page's row under the cursor are sent, and
				// the server resolves the item from them.
				MessageManager.getInstance().sendListAction(index, CharacterScreen.getInstance().nodeRow(), 0);
				break;

			// The first match breaks at once, so a label containing both texts only opens the
			// key-change dialog.
			case -82:
				if (label.indexOf("更改键位") != -1) {
					CharacterScreen.getInstance().openDialog("更改键位", 0xFF0000, (short) 1, (byte) 30, -1);
					break;
				}
				if (label.indexOf("恢复默认") != -1) {
					CharacterScreen.getInstance().openDialog("是否恢复成系统默认键位？", 0xFF0000, (short) 1, (byte) 1, -1);
				}
				break;


			// Shop menu shared by two types. 购买物品 is tested on its own, outside the else-if chain,
			// so after confirmPurchase the chain below still runs. Hints found in the chain are
			// kept in message and shown once at the end.
			case -72:
			case -35: {
				if (label.indexOf("购买物品") != -1) {
					CharacterScreen.getInstance();
					CharacterScreen.confirmPurchase();
				}
				String message = null;
				if (label.indexOf("开启商店") != -1) {
					// Opening needs a non-empty shopItems table and a player that is not already
					// stalling; only then is the busy flag set and the open request sent.
					if (GameState.getInstance().shopItems != null && !GameState.getInstance().shopItems.isEmpty()) {
						if (GameMap.player.stalling) {
							message = "您的商店已开启";
						} else {
							GameMain.getInstance().setBusy(true);
							MessageManager.sendOpenShop();
						}
					} else {
						message = "您的摊位没有商品";
					}
				} else if (label.indexOf("关闭商店") != -1) {
					// Closing goes through GameScreen confirm 17 and only while the player is
					// stalling.
					if (GameMap.player.stalling) {
						GameScreen.getInstance().showConfirm((byte) 17);
					} else {
						message = "您的商店未开启";
					}
				} else if (label.indexOf("更改店名") != -1) {
					ChatInputForm.getInstance().buildScreen((byte) -101);
				} else if (label.indexOf("查看属性") != -1) {
					// Category 0 reads the shop table at the current menu's index, category 2
					// reads the bag at the bag cursor; any other category does nothing.
					if (CharacterScreen.getInstance().category == 0) {
						String info = GameContext.getInstance().shopItems.get(new Integer(CharacterScreen.getInstance().currentMenu.getSelectedIndex())).info;
						String name = GameContext.getInstance().shopItems.get(new Integer(CharacterScreen.getInstance().currentMenu.getSelectedIndex())).name;
						int color = GameContext.getInstance().shopItems.get(new Integer(CharacterScreen.getInstance().currentMenu.getSelectedIndex())).color;
						// An item with empty info has its details fetched through showResultById
						// and the panel opened with countItems; an item that already has info
						// shows that text directly. The same pattern recurs in the item-viewing
						// branches below.
						if (info.equals("")) {
							GameScreen.getInstance().showResultById(GameContext.getInstance().shopItems, CharacterScreen.getInstance().currentMenu.getSelectedIndex());
							new ItemListPanel(name, color, menuType);
							ItemListPanel.getInstance().countItems();
						} else {
							new ItemListPanel(name, color, menuType);
							ItemListPanel.getInstance().setText(info);
						}
					} else if (CharacterScreen.getInstance().category == 2) {
						String info = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).info;
						String name = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).name;
						int color = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).color;
						if (info.equals("")) {
							GameScreen.getInstance().showResultById(GameContext.getInstance().bagItems, GameContext.getInstance().bagCursor.getSelectedIndex());
							new ItemListPanel(name, color, menuType);
							ItemListPanel.getInstance().countItems();
						} else {
							new ItemListPanel(name, color, menuType);
							ItemListPanel.getInstance().setText(info);
						}
					}
				} else if (label.indexOf("更改价格") != -1) {
					String name = GameContext.getInstance().shopItems.get(new Integer(CharacterScreen.getInstance().currentMenu.getSelectedIndex())).name;
					StringBuffer buffer = new StringBuffer();
					buffer.append("请输入");
					buffer.append(name);
					buffer.append("的变更价格：");
					// inputMode and step are both set to 3 before the price dialog opens, and the
					// menu index is passed as its last argument.
					GameState.getInstance().inputMode = GameState.getInstance().step = 3;
					CharacterScreen.getInstance().openNumberDialog(buffer.toString(), 999999999, -1, index);
				} else if (label.indexOf("撤销商品") != -1) {
					Item2 item;
					// An item flagged newlyAdded is only removed locally: it leaves the table,
					// activeSet drops by one, an emptied table becomes null and the list is reset.
					// Any other item is removed through the server with the busy flag set. Both
					// ways the cursor goes to -1 and the list is refreshed.
					if ((item = GameContext.getInstance().shopItems.get(new Integer(CharacterScreen.getInstance().currentMenu.getSelectedIndex()))).newlyAdded) {
						GameContext.getInstance().shopItems.remove(new Integer(CharacterScreen.getInstance().currentMenu.getSelectedIndex()));
						CharacterScreen.getInstance().activeSet--;
						if (GameContext.getInstance().shopItems.isEmpty()) {
							GameContext.getInstance().shopItems = null;
						}
						CharacterScreen.getInstance().setItems(GameContext.getInstance().shopItems, CharacterScreen.getInstance().currentMenu.getSelectedIndex());
					} else {
						GameMain.getInstance().setBusy(true);
						MessageManager.removeShopItem(CharacterScreen.getInstance().currentMenu.getSelectedIndex());
					}
					CharacterScreen.getInstance().cursorIndex = -1;
					CharacterScreen.getInstance().refreshShopList();
				} else if (label.indexOf("商品上架") != -1) {
					// activeSet counts the items on the stall; at shopCapacity no more can be
					// added.
					if (CharacterScreen.getInstance().activeSet >= GameContext.getInstance().shopCapacity) {
						GameMain.getInstance().showHint("无法再添加物品");
					} else {
						Item2 item;
						// Only items with bound 0 can be listed. A stack (count above 1) first
						// asks how many to add, capped at the stack size, with step 0; a single
						// item goes straight to the total price prompt with step 2.
						if ((item = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex()))).bound == 0) {
							short max;
							if ((max = item.count) > 1) {
								GameState.getInstance().inputMode = GameState.getInstance().step = 0;
								CharacterScreen.getInstance().openNumberDialog("输入添加数量：", max, -1, (byte) 0);
							} else {
								GameState.getInstance().inputMode = GameState.getInstance().step = 2;
								CharacterScreen.getInstance().openNumberDialog("输入出售物品总价：", 999999999, -1, (byte) -1);
							}
						} else {
							GameMain.getInstance().showHint("该物品无法交易");
						}
					}
				}
				if (message != null) {
					GameMain.getInstance().showHint(message);
				}
				break;
			}


			case -51:
				// Two-stage menu driven by CharacterScreen.confirmed: while true, index points
				// into chargeOptions; while false, into chargeSubOptions. Option rows are String
				// arrays whose fields [0], [2] and [3] are parsed as bytes, so a non-numeric field
				// throws NumberFormatException.
				if (GameState.getInstance().chargeTargets != null && GameState.getInstance().chargeOptions != null) {
					if (CharacterScreen.getInstance().confirmed) {
						final byte chargeId = Byte.parseByte(GameState.getInstance().chargeOptions.elementAt(index)[2]);
						final byte chargeType = Byte.parseByte(GameState.getInstance().chargeOptions.elementAt(index)[0]);
						// The chosen type is saved so the second stage can send it back together
						// with the sub-option.
						CharacterScreen.getInstance().rankSubType = chargeType;
						byte chargeMode;
						// Mode 0 with type 1 sends a friend request for the selected target,
						// refusing the player's own name; mode 0 with any other type sends the
						// charge at once; mode 1 opens a second list of sub-options.
						if ((chargeMode = Byte.parseByte(GameState.getInstance().chargeOptions.elementAt(index)[3])) == 0 && chargeType == 1) {
							ItemSlot slot;
							if ((slot = GameContext.getInstance().chargeTargets.elementAt(CharacterScreen.getInstance().absoluteIndex())).name.equals(GameConfig.player.playerName)) {
								GameMain.getInstance().showHint("不能加自己为好友");
								break;
							}
							MessageManager.sendFriendRequest((byte)2, (byte)1, slot.name);
							break;
						} else if (chargeMode == 0 && chargeType != 1) {
							GameMain.getInstance().setBusy(true);
							MessageManager.sendCharge((byte) 1, chargeId, CharacterScreen.getInstance().rankCategory, chargeType, (byte) 0);
							break;
						} else if (chargeMode == 1) {
							CharacterScreen.getInstance().confirmed = false;
							if (GameState.getInstance().chargeSubOptions != null) {
								// The sub-option names are element [1] of each row stored in
								// chargeSubTable under the chosen type.
								final Vector<String[]> vector = GameState.getInstance().chargeSubTable.get(new Integer(chargeType));
								String[] names = new String[GameState.getInstance().chargeSubOptions.size()];
								for (int i = 0; i < names.length; ++i) {
									names[i] = vector.elementAt(i)[1];
								}
								shouldClose = 0;
								// This same object is reused: activate resets the highlight, open
								// loads the sub-option names with result code 5, and shouldClose 0
								// keeps the end of this method from closing it. confirmed is now
								// false, so the next pick takes the else branch.
								activate();
								open((byte)5, menuType, names);
							}
						}
					} else {
						// Second stage: confirmed goes back to true and the charge is sent with
						// the type saved in rankSubType and the sub-option's own type.
						CharacterScreen.getInstance().confirmed = true;
						final byte chargeId = Byte.parseByte(GameState.getInstance().chargeSubOptions.elementAt(index)[2]);
						final byte chargeType = Byte.parseByte(GameState.getInstance().chargeSubOptions.elementAt(index)[0]);
						GameMain.getInstance().setBusy(true);
						MessageManager.sendCharge((byte) 1, chargeId, CharacterScreen.getInstance().rankCategory, CharacterScreen.getInstance().rankSubType, chargeType);
					}
				}
				break;

			// Partner actions, each picked by its label; the ones aimed at the partner use its
			// playerName from the shared game state.
			case -50:
				if (label.indexOf("设置恋人") != -1) {
					ChatInputForm.getInstance().subject = "添　　加";
					ChatInputForm.getInstance().buildScreen((byte) 20);
				} else if (label.indexOf("结婚说明") != -1) {
					new ItemListPanel("婚姻关系", 0, menuType);
					ItemListPanel.getInstance().setText("婚姻提示：你好，在爱情值到达3000后，你可以携带结婚戒指和你的恋人组队去找月老登记结婚。");
				} else if (label.indexOf("私　　聊") != -1) {
					ChatInputForm.getInstance().openChatInput(GameContext.getInstance().partner.playerName);
				} else if (label.indexOf("分　　手") != -1) {
					ChatPanel.getInstance().sendPacket((byte) 7);
					// As before each DialogManager.showConfirm call in this method,
					// ChatPanel.sendPacket(7) is sent first, and the confirm carries the menu
					// type.
					DialogManager.getInstance().showConfirm(menuType, new StringBuffer("你确定于").append(GameState.getInstance().partner.playerName).append("分手吗？").toString(), (byte) 2);
				} else if (label.indexOf("邀请组队") != -1) {
					MessageManager.sendTeamInvite(GameState.getInstance().partner.playerName);
				} else if (label.indexOf("传　　送") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendTeleport((byte) 4);
				} else if (label.indexOf("强制离婚") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendTeleport((byte) 3);
				}
				break;


			// Runs only when filteredItems exists; the record is found through
			// findExtraRecordIndex with CharacterScreen.count.
			case -48:
				if (CharacterScreen.getInstance().filteredItems != null) {
					final Record slot = (Record) CharacterScreen.getInstance().filteredItems.elementAt(CharacterScreen.getInstance().findExtraRecordIndex((byte) CharacterScreen.getInstance().count));
					if (label.indexOf("查　　看") != -1) {
						new ItemListPanel("人物资料", 0, menuType);
						GameMain.getInstance().setBusy(true);
						// Online players are looked up by id, offline ones by name; the same split
						// recurs in the friend-list and guild branches.
						if (slot.online) {
							MessageManager.requestPlayerInfo((byte) 1, slot.id, "");
						} else {
							MessageManager.sendViewPlayer(slot.name);
						}
					} else if (label.indexOf("私　　聊") != -1) {
						ChatInputForm.getInstance().openChatInput(slot.name);
					} else if (label.indexOf("邀请组队") != -1) {
						MessageManager.sendTeamInvite(slot.name);
					} else if (label.indexOf("遗        弃") != -1) {
						ChatPanel.getInstance().sendPacket((byte) 7);
						DialogManager.getInstance().showConfirm(menuType, new StringBuffer("是否要与").append(slot.name).append("脱离师徒关系？").toString(), (byte) 2);
					} else if (label.indexOf("脱        离") != -1) {
						new StringBuffer();
						ChatPanel.getInstance().sendPacket((byte) 7);
						DialogManager.getInstance().showConfirm(menuType, new StringBuffer("是否要与").append(slot.name).append("脱离师徒关系？").toString(), (byte) 2);
					}
				}
				break;

			// mail list: view, page, delete, reply and take attachment
			case -47: {
				// Every field is read before the branches; each read recomputes absoluteIndex and
				// looks the entry up again.
				final String name = ((Item2) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).name;
				final int color = ((Item2) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).color;
				final String info = ((Item2) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).info;
				final String subject = ((Item2) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).subject;
				final String body = ((Item2) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).body;
				final String date = ((Item2) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).date;
				final short icon = ((Item2) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).icon;
				final short count = ((Item2) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).count;
				if (label.indexOf("查　　看") != -1) {
					final byte level = ((Item2) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).enhanceLevel;
					// A mail whose info is empty is fetched with showMailDetail and titled with
					// its name plus " +level" when level is above 0: name X at level 3 gives "X
					// +3". A mail with info shows its details and sends list action 4.
					if (info.equals("")) {
						GameScreen.getInstance().showMailDetail((Item2) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex()));
						new ItemListPanel(new StringBuffer(String.valueOf(name)).append((level > 0) ? new StringBuffer(" +").append(level).toString() : "").toString(), color, menuType);
						ItemListPanel.getInstance().countItems();
					} else {
						new ItemListPanel("我的邮件", color, menuType);
						ItemListPanel.getInstance().setDetails(name, info, subject, body, icon, count, date);
						MessageManager.getInstance().sendListAction((short) 4, (short) 0, 0);
					}
				} else if (label.indexOf("上　　页") != -1) {
					MessageManager.getInstance().sendListAction((short) 1, CharacterScreen.getInstance().nodeRow(), 0);
				} else if (label.indexOf("下　　页") != -1) {
					MessageManager.getInstance().sendListAction((short) 2, CharacterScreen.getInstance().nodeRow(), 0);
				} else if (label.indexOf("删　　除") != -1) {
					// icon -1 is deleted at once: list action 3 goes out, the entry is removed
					// locally, the selection returns to 0 and a delayed send to the mail NPC is
					// queued with 800000. Any other icon asks for confirmation first.
					if (icon == -1) {
						MessageManager.getInstance().sendListAction((short) 3, CharacterScreen.getInstance().nodeRow(), 0);
						GameContext.getInstance().listEntries.removeElementAt(CharacterScreen.getInstance().absoluteIndex());
						CharacterScreen.getInstance().selectedIndex = 0;
						MessageManager.getInstance().sendDelayed(GameState.getInstance().mailNpc.id, (byte) 1, 800000);
					} else {
						ChatPanel.getInstance().sendPacket((byte) 7);
						DialogManager.getInstance().showConfirm((byte) -47, "邮件内或许含有道具，确定删除？", (byte) 2);
					}
				} else if (label.indexOf("回　　复") != -1) {
					ChatInputForm.getInstance().openMailToRecipient(info, subject);
				} else if (label.indexOf("收　　取") != -1) {
					// icon -1 or 0 means there is nothing to take. Otherwise list action 0 is sent
					// and the entry's name, icon and count are cleared, so a second take hits this
					// first check; the panel still shows the values read before clearing.
					if (icon == -1 || icon == 0) {
						GameMain.getInstance().showHint("附件已提取");
					} else {
						MessageManager.getInstance().sendListAction((short) 0, CharacterScreen.getInstance().nodeRow(), 0);
						((Item2) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).name = null;
						((Item2) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).icon = 0;
						((Item2) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).count = 0;
						new ItemListPanel("我的邮件", color, menuType);
						ItemListPanel.getInstance().setDetails(name, info, subject, body, icon, count, date);
					}
				}
				break;
			}

			// Without a subtitle, the entry's title and description are shown with colour 0; with
			// one, the subtitle, the description and the entry's colour.
			case -46:
				if (label.indexOf("查　　看") != -1) {
					String title, text;
					int color = 0;

					if (((InfoEntry) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).subtitle == null) {
						title = ((InfoEntry) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).title;
						text = ((InfoEntry) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).description;
					} else {
						title = ((InfoEntry) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).subtitle;
						text = ((InfoEntry) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).description;
						color = ((InfoEntry) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).color;
					}

					new ItemListPanel(title, color, menuType);
					ItemListPanel.getInstance().setText(text);
				} else {
					// Any other label sends the item index and the current node row.
					MessageManager.getInstance().sendListAction(index, CharacterScreen.getInstance().nodeRow(), 0);
				}
				break;


			// Whatever the label, the exchange NPC's trade list is requested.
			case -45:
				MessageManager.sendTradeList(GameState.getInstance().exchangeNpc.id);
				break;

			case -44:
				if (label.indexOf("查　　看") != -1) {
					String title = ((MessageInfo) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).title;
					int color = ((MessageInfo) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).color;
					String text = ((MessageInfo) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).description;

					new ItemListPanel(title, color, menuType);
					ItemListPanel.getInstance().setText(text);
				} else if (label.indexOf("兑　　换") != -1) {
					// Exchange is refused when materialCount is 0 or less; otherwise the index
					// goes to the server like the other labels.
					short materials = ((MessageInfo) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).materialCount;
					if (materials <= 0) {
						GameMain.getInstance().showHint("材料不足");
					} else {
						MessageManager.getInstance().sendListAction(index, CharacterScreen.getInstance().nodeRow(), 0);
					}
				} else {
					MessageManager.getInstance().sendListAction(index, CharacterScreen.getInstance().nodeRow(), 0);
				}
				break;

			// shopMode picks where the item lives: 10 reads storage at the storage cursor, 21 to
			// 25 read the shop table named by the current tab at the bag cursor. Other modes leave
			// table and item null, so 查看属性 does nothing.
			case -43: {
				Hashtable<Integer, Item2> table = null;
				Item2 item = null;
				byte key = 0;

				switch (GameConfig2.shopMode) {
					case 10:
						table = GameState.getInstance().storageItems;
						key = GameState.getInstance().storageCursor.getSelectedIndex();
						if (table != null && table.containsKey(new Integer(key))) {
							item = table.get(new Integer(key));
						}
						break;

					case 21:
					case 22:
					case 23:
					case 24:
					case 25: {
						String tabName = GameContext.getInstance().tabNames[CharacterScreen.getInstance().tabBar.getIndex()];
						table = GameState.getInstance().shopTables.get(tabName);
						key = GameState.getInstance().bagCursor.getSelectedIndex();
						if (table != null && table.containsKey(new Integer(key))) {
							item = table.get(new Integer(key));
						}
						break;
					}
				}

				if (label.indexOf("查看属性") != -1) {
					if (item != null) {
						String name = item.name;
						// Quality 0 items are shown in the grey 0x646464 instead of their own
						// colour; the same rule recurs in the bag branches.
						int color = (item.quality == 0) ? 0x646464 : item.color;
						String info = item.info;
						byte level = item.enhanceLevel;

						if (info.equals("")) {
							GameScreen.getInstance().showResultById(table, key);
							new ItemListPanel(new StringBuffer(String.valueOf(name)).append(level > 0 ? new StringBuffer(" +").append(level).toString() : "").toString(), color, menuType);
							ItemListPanel.getInstance().countItems();
						} else {
							new ItemListPanel(name, color, menuType);
							ItemListPanel.getInstance().setText(info);
						}
					}
				} else if (label.indexOf("取　　出") != -1) {
					// Take-out and store behave alike: a stack opens a number dialog capped at
					// contentOffset, a single item is sent at once with quantity 1 and the shop
					// mode.
					if (item.count > 1) {
						CharacterScreen.getInstance().openNumberDialog("输入数量", CharacterScreen.getInstance().contentOffset, 0, key);
					} else {
						MessageManager.getInstance().sendListAction(key, GameConfig2.shopMode, 1);
					}
				} else if (label.indexOf("存　　入") != -1) {
					if (item.count > 1) {
						CharacterScreen.getInstance().openNumberDialog("输入数量", CharacterScreen.getInstance().contentOffset, 0, key);
					} else {
						MessageManager.getInstance().sendListAction(key, GameConfig2.shopMode, 1);
					}
				}
				break;
			}

			// Same lookup as -43 with other modes: 2 reads the NPC shop table for the store tab at
			// the storage cursor, 3 the named shop table at the bag cursor.
			case -39:
				if (label.indexOf("查看属性") != -1) {
					Hashtable<Integer, Item2> table = null;
					Item2 item = null;
					byte key = 0;

					switch (GameConfig2.shopMode) {
						case 2: {
							byte tabIndex = GameState.getInstance().storeTabs.getIndex();
							table = GameState.getInstance().npcShopTables.get(new Integer(tabIndex));
							key = GameState.getInstance().storageCursor.getSelectedIndex();
							if (table != null && table.containsKey(new Integer(key))) {
								item = table.get(new Integer(key));
							}
							break;
						}

						case 3: {
							String tabName = GameContext.getInstance().tabNames[CharacterScreen.getInstance().tabBar.getIndex()];
							table = GameState.getInstance().shopTables.get(tabName);
							key = GameState.getInstance().bagCursor.getSelectedIndex();
							if (table != null && table.containsKey(new Integer(key))) {
								item = table.get(new Integer(key));
							}
							break;
						}
					}

					if (item != null) {
						String name = item.name;
						int color = (item.quality == 0) ? 0x646464 : item.color;
						String info = item.info;
						byte level = item.enhanceLevel;

						if (info.equals("")) {
							GameScreen.getInstance().showResultById(table, key);
							new ItemListPanel(new StringBuffer(String.valueOf(name)).append((level > 0) ? new StringBuffer(" +").append(level).toString() : "").toString(), color, menuType);
							ItemListPanel.getInstance().countItems();
						} else {
							new ItemListPanel(name, color, menuType);
							ItemListPanel.getInstance().setText(info);
						}
					}
				} else if (label.indexOf("出　　售") != -1) {
					// 出售 and 购买 both call confirmSell, and their 多个 variants open the same
					// quantity dialog.
					CharacterScreen.getInstance();
					CharacterScreen.confirmSell();
				} else if (label.indexOf("出售多个") != -1) {
					CharacterScreen.getInstance().openNumberDialog("输入数量", CharacterScreen.getInstance().contentOffset, 0, (byte) 0);
				} else if (label.indexOf("购　　买") != -1) {
					CharacterScreen.getInstance();
					CharacterScreen.confirmSell();
				} else if (label.indexOf("购买多个") != -1) {
					CharacterScreen.getInstance().openNumberDialog("输入数量", CharacterScreen.getInstance().contentOffset, 0, (byte) 0);
				}
				// The side panel is deactivated after any item of this type, matched or not.
				GameState.sidePanel.setActive(false);
				break;

			case -38: {
				// The player name is read once and used by every label in this branch.
				final String playerName = ((ItemSlot) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).name;
				if (label.indexOf("查　　看") != -1) {
					final StringBuffer text = new StringBuffer();
					// 查看 builds a three-line text: 昵称, 职业 through Actor.describe, and 等级.
					text.append(new StringBuffer("昵称：").append(playerName).append("\n").toString());
					text.append(new StringBuffer("职业：").append(Actor.describe(((Record) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).profession)).append("\n").toString());
					text.append(new StringBuffer("等级：").append(((ItemSlot) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).level).toString());
					new ItemListPanel(playerName, 0, menuType);
					ItemListPanel.getInstance().setText(text.toString());
				} else if (label.indexOf("加为好友") != -1) {
					MessageManager.sendFriendRequest((byte)2, (byte)1, playerName);
				} else if (label.indexOf("邀请组队") != -1) {
					MessageManager.sendTeamInvite(playerName);
				} else if (label.indexOf("添加成员") != -1) {
					MessageManager.sendAddMember(playerName);
				}
				break;
			}

			case -36:
				if (label.indexOf("查　　看") != -1) {
					CharacterScreen.getInstance().showMailDetail(CharacterScreen.getInstance().absoluteIndex());
				} else if (label.indexOf("写  邮   件") != -1) {
					ChatInputForm.getInstance().openMailDraft("", "");
				} else if (label.indexOf("删　　除") != -1) {
					ChatPanel.getInstance().sendPacket((byte) 7);
					DialogManager.getInstance().showConfirm(menuType, "你确定删除这封邮件吗？", (byte) 2);
				} else if (label.indexOf("回　　复") != -1) {
					final String sender = ((MessageInfo) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex())).sender;
					final StringBuffer replyTitle = new StringBuffer();
					replyTitle.append(GameMap.player.playerName);
					replyTitle.append("回　　复".substring(0, 1));
					replyTitle.append("回　　复".substring(3));
					ChatInputForm.getInstance().openMailDraft(sender, replyTitle.toString());
				}
				break;

			case -33:
			case -32:
			case -31: {
				// Lists are paged 20 per page: page 2, row 3 gives entry 23. The index is narrowed
				// to a byte.
				final byte entryIndex = (byte) ((GameContext.getInstance().page - 1) * 20 + CharacterScreen.getInstance().absoluteIndex());
				if (label.indexOf("查　　看") != -1) {
					boolean online;
					new ItemListPanel("人物资料", 0, menuType);
					GameMain.getInstance().setBusy(true);
					if (online = ((ItemSlot) GameState.getInstance().listEntries.elementAt(entryIndex)).online) {
						MessageManager.requestPlayerInfo((byte)1, ((ItemSlot) GameState.getInstance().listEntries.elementAt(entryIndex)).id, "");
					} else {
						MessageManager.sendViewPlayer(((ItemSlot) GameState.getInstance().listEntries.elementAt(entryIndex)).name);
					}
				} else if (label.indexOf("私　　聊") != -1) {
					ChatInputForm.getInstance().openChatInput(((ItemSlot) GameContext.getInstance().listEntries.elementAt(entryIndex)).name);
				} else if (label.indexOf("发送邮件") != -1) {
					String recipient = ((ItemSlot) GameState.getInstance().listEntries.elementAt(entryIndex)).name;
					ChatInputForm.getInstance().openMailDraft(recipient, "");
				} else if (label.indexOf("添加好友") != -1 || label.indexOf("添加仇人") != -1 || label.indexOf("添加黑名") != -1) {
					ChatInputForm.getInstance().subject = "添　　加";
					ChatInputForm.getInstance().buildScreen((byte) 20);
				} else if (label.indexOf("删　　除") != -1) {
					final String playerName = ((ItemSlot) GameState.getInstance().listEntries.elementAt(entryIndex)).name;
					final StringBuffer question = new StringBuffer();
					question.append(new StringBuffer("是否将").append(playerName).append("删除？").toString());
					ChatPanel.getInstance().sendPacket((byte) 7);
					DialogManager.getInstance().showConfirm(menuType, question.toString(), (byte) 2);
				} else if (label.indexOf("邀请组队") != -1) {
					MessageManager.sendTeamInvite(((ItemSlot) GameState.getInstance().listEntries.elementAt(entryIndex)).name);
				} else if (label.indexOf("上　　页") != -1) {
					// Paging only changes the page and the row count and resets the screen; no
					// request is sent from here.
					GameState.getInstance().page--;
					CharacterScreen.getInstance().itemCount2 = 20;
					CharacterScreen.getInstance().resetState2();
				} else if (label.indexOf("下　　页") != -1) {
					GameState.getInstance().page++;
					// On the last page the row count is what remains, capped at 20: 45 entries on
					// page 3 leave 45 - 40 = 5.
					if (GameState.getInstance().page >= GameState.getInstance().pageCount) {
						final byte remaining = (byte)(GameState.getInstance().listEntries.size() - (GameState.getInstance().page - 1) * 20);
						CharacterScreen.getInstance().itemCount2 = (short) ((remaining > 20) ? (byte) 20 : remaining);
					}
					CharacterScreen.getInstance().resetState2();
				} else if (label.indexOf("添加昵称") != -1) {
					final String playerName = ((ItemSlot) GameState.getInstance().listEntries.elementAt(entryIndex)).name;
					// With remark names loaded, the name input opens and the lists refresh, and
					// the break skips the mail draft below.
					if (GameState.getInstance().remarkNames != null) {
						ChatInputForm.getInstance().openNameInput(playerName);
						CharacterScreen.getInstance().refreshEntryLists();
						break;
					}
					ChatInputForm.getInstance().openMailDraft(playerName, "");
				}
				break;
			}

			case -11: {
				// Mall items come from the table for the current tab and are keyed by the bag
				// cursor.
				final Hashtable<Integer, Item2> mallTable = GameContext.getInstance().mallTables.get(new Integer(CharacterScreen.getInstance().tabBar.getIndex()));
				if (label.indexOf("购买单个") != -1) {
					// buyCount and buyQuantity are both set to 1 before the points check.
					GameState.getInstance().buyCount = 1;
					GameState.getInstance().buyQuantity = 1; // the prompt's name for it
					final int price = mallTable.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).price;
					// Points must cover the unit price before the purchase is confirmed.
					if (GameConfig2.points >= price) {
						CharacterScreen.getInstance().confirmPointPurchase();
					} else {
						GameMain.getInstance().showHint("点数不足");
					}
				} else if (label.indexOf("购买多个") != -1) {
					final byte maxBuy = mallTable.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).maxBuyCount;
					// The quantity dialog is capped at the item's maxBuyCount and carries the menu
					// index.
					CharacterScreen.getInstance().openNumberDialog("输入购买数量", maxBuy, 0, index);
				}
				break;
			}

			case -6:
				if (label.indexOf("查看属性") != -1) {
					final Item2 item;
					// Equipment of the viewed player, keyed by the frame's selected index.
					if ((item = GameContext.getInstance().otherEquipment.get(new Integer(CharacterScreen.getInstance().frame.getSelectedIndex()))).info.equals("")) {
						GameScreen.getInstance().showResultById(GameContext.getInstance().otherEquipment, CharacterScreen.getInstance().frame.getSelectedIndex());
						new ItemListPanel(new StringBuffer(String.valueOf(item.name)).append((item.enhanceLevel > 0) ? new StringBuffer(" +").append(item.enhanceLevel).toString() : "").toString(), item.color, menuType);
						ItemListPanel.getInstance().countItems();
					} else {
						new ItemListPanel(item.name, item.color, menuType);
						ItemListPanel.getInstance().setText(item.info);
					}
				}
				break;

			// Map menu. Labels are tested in this order, so one containing 查看 is handled as a view
			// even if it also contains another text.
			case -4:
				if (label.indexOf("查看") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendMove((byte)1, GameScreen.getInstance().cellX, WorldMap.getInstance().worldNodeId, 0);
					ChatPanel.getInstance().sendPacket((byte)3);
					final CharacterScreen manager = CharacterScreen.getInstance();
					manager.runCommand((byte)(-90), "地图");
				} else if (label.indexOf("进入") != -1) {
					// Entering is refused when cellX equals tileCount; after the request, cellY
					// takes the value of cellX.
					if (GameScreen.getInstance().cellX != WorldMap.getInstance().tileCount) {
						GameMain.getInstance().setBusy(true);
						MessageManager.sendMove((byte)2, GameScreen.getInstance().cellX, WorldMap.getInstance().worldNodeId, 0);
						GameScreen.getInstance().cellY = GameScreen.getInstance().cellX;
					} else {
						GameMain.getInstance().showHint("已处于当前场景");
					}
				} else if (label.indexOf("查找NPC") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendMove((byte)3, GameScreen.getInstance().cellX, WorldMap.getInstance().worldNodeId, 0);
					ChatPanel.getInstance().sendPacket((byte)3);
					final CharacterScreen manager = CharacterScreen.getInstance();
					manager.runCommand((byte)(-91), "地图");
				} else if (label.indexOf("返回") != -1) {
					ChatPanel.getInstance().sendCommand(5);
				} else if (label.indexOf("世界地图") != -1) {
					GameScreen.getInstance().layerMode = 2;
					// layerMode is set to 2 first; canTravel then decides between loading the map
					// locally and asking the server with move action 4 and GameScreen confirm 4.
					if (GameScreen.canTravel((byte) 2, WorldMap.getInstance().worldNodeId)) {
						GameScreen.getInstance().loadMap();
					} else {
						GameMain.getInstance().setBusy(true);
						MessageManager.sendMove((byte) 4, GameScreen.getInstance().cellX, WorldMap.getInstance().worldNodeId, 0);
						GameScreen.getInstance().showConfirm((byte) 4);
					}
				}
				break;


			// Accept is 1 for a label containing the dialog's first option (with the busy flag
			// set) and 0 for the second option or no match; the answer is sent for the request at
			// the dialog's selection, which is then passed to addEntry.
			case -3: {
				byte accept = 0;
				if (label.indexOf(DialogManager.getInstance().options[0]) != -1) {
					accept = 1;
					GameMain.getInstance().setBusy(true);
				} else if (label.indexOf(DialogManager.getInstance().options[1]) != -1) {
					accept = 0;
				}
				MessageManager.sendPetAction((short) GameState.getInstance().requestItems.elementAt(DialogManager.getInstance().getSelected()).itemId, accept);
				DialogManager.getInstance().addEntry(DialogManager.getInstance().getSelected());
				break;
			}

			// Actions on the targeted player.
			case -1:
				if (label.indexOf("打开商店") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.requestShop();
					MessageManager.sendShopState((byte) 1);
				} else if (label.indexOf("查　　看") != -1) {
					ChatPanel.getInstance().sendPacket((byte) 3);
					final CharacterScreen manager = CharacterScreen.getInstance();
					manager.runCommand((byte)(-6), GameState.getInstance().targetPlayer.playerName);
					GameMain.getInstance().setBusy(true);
					MessageManager.sendViewItem(GameState.getInstance().targetPlayer.id);
				} else if (label.indexOf("私　　聊") != -1) {
					ChatInputForm.getInstance().openChatInput(GameContext.getInstance().targetPlayer.playerName);
				} else if (label.indexOf("交　　易") != -1) {
					// Trade needs canTrade to pass for the target's tile and layer with 6; on
					// success the hint reads 已发出交易邀请, the request goes out and the target's name
					// is kept in tradePartnerName.
					if (GameConfig.player.canTrade(GameContext.getInstance().targetPlayer.tileX, GameContext.getInstance().targetPlayer.tileY, (byte) 6, GameContext.getInstance().targetPlayer.layer)) {
						final StringBuffer notice = new StringBuffer();
						notice.append("已发出").append("交　　易".substring(0, 1)).append("交　　易".substring(3)).append("邀请");
						GameMain.getInstance().showHint(notice.toString());
						GameMain.getInstance().setBusy(true);
						MessageManager.sendTradeRequest((byte) 1, GameState.getInstance().targetPlayer.id);
						GameContext.getInstance().tradePartnerName = GameContext.getInstance().targetPlayer.playerName; // the trade window's title
					} else {
						GameMain.getInstance().showHint("距离太远了");
					}
				} else if (label.indexOf("决　　斗") != -1) {
					// Duels are offered only on map types 1 and 3, with the same distance test as
					// trade.
					if (WorldMap.getInstance().mapType == 1 || WorldMap.getInstance().mapType == 3) {
						if (GameConfig.player.canTrade(GameContext.getInstance().targetPlayer.tileX, GameContext.getInstance().targetPlayer.tileY, (byte) 6, GameContext.getInstance().targetPlayer.layer)) {
							final StringBuffer notice = new StringBuffer();
							notice.append("已发出").append("决　　斗".substring(0, 1)).append("决　　斗".substring(3)).append("邀请");
							GameMain.getInstance().showHint(notice.toString());
							MessageManager.sendDuel(GameState.getInstance().targetPlayer.id, (byte) 1);
						} else {
							GameMain.getInstance().showHint("距离太远了");
						}
					} else {
						GameMain.getInstance().showHint("该地图不可决斗");
					}
				} else if (label.indexOf("加为好友") != -1) {
					MessageManager.sendFriendRequest((byte)2, (byte)1, GameState.getInstance().targetPlayer.playerName);
				} else if (label.indexOf("队伍邀请") != -1) {
					MessageManager.sendTeamInvite(GameState.getInstance().targetPlayer.playerName);
				} else if (label.indexOf("拜　　师") != -1) {
					GameMain.getInstance().showColoredHint(new StringBuffer("已向").append(GameContext.getInstance().targetPlayer.playerName).append("发出拜师请求").toString(), 16642234);
					MessageManager.sendMasterRequest((byte) 2, GameState.getInstance().targetPlayer.id);
				} else if (label.indexOf("收　　徒") != -1) {
					GameMain.getInstance().showColoredHint(new StringBuffer("已向").append(GameContext.getInstance().targetPlayer.playerName).append("发出收徒邀请").toString(), 16642234);
					MessageManager.sendMasterRequest((byte) 1, GameState.getInstance().targetPlayer.id);
				} else if (label.indexOf("邀请入帮") != -1) {
					MessageManager.sendAddMember(GameState.getInstance().targetPlayer.playerName);
				} else if (label.indexOf("加黑名单") != -1) {
					MessageManager.sendFriendRequest((byte)2, (byte)2, GameState.getInstance().targetPlayer.playerName);
				}
				break;

			// Trade window actions. 查看属性 reads my offered items at the cursor for DialogManager
			// mode 0, the partner's items at field for mode 1 and the bag for mode 4; other modes
			// show nothing.
			case 9:
				if (label.indexOf("查看属性") != -1) {
					final byte mode = DialogManager.getInstance().mode;
					if (mode == 0) {
						final String info = GameState.getInstance().myTradeItems.get(new Integer(DialogManager.getInstance().cursor.getSelectedIndex())).info;
						final String name = GameState.getInstance().myTradeItems.get(new Integer(DialogManager.getInstance().cursor.getSelectedIndex())).name;
						final int color = GameState.getInstance().myTradeItems.get(new Integer(DialogManager.getInstance().cursor.getSelectedIndex())).color;
						if (info.equals("")) {
							GameScreen.getInstance().showResultById(GameContext.getInstance().myTradeItems, DialogManager.getInstance().cursor.getSelectedIndex());
							new ItemListPanel(name, color, menuType);
							ItemListPanel.getInstance().countItems();
						} else {
							new ItemListPanel(name, color, menuType);
							ItemListPanel.getInstance().setText(info);
						}
					} else if (DialogManager.getInstance().mode == 1) {
						final String info = GameState.getInstance().otherTradeItems.get(new Integer(DialogManager.getInstance().field.getSelectedIndex())).info;
						final String name = GameState.getInstance().otherTradeItems.get(new Integer(DialogManager.getInstance().field.getSelectedIndex())).name;
						final int color = GameState.getInstance().otherTradeItems.get(new Integer(DialogManager.getInstance().field.getSelectedIndex())).color;
						if (info.equals("")) {
							GameScreen.getInstance().showResultById(GameContext.getInstance().otherTradeItems, DialogManager.getInstance().field.getSelectedIndex());
							new ItemListPanel(name, color, menuType);
							ItemListPanel.getInstance().countItems();
						} else {
							new ItemListPanel(name, color, menuType);
							ItemListPanel.getInstance().setText(info);
						}
					} else if (DialogManager.getInstance().mode == 4) {
						final String info = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).info;
						final String name = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).name;
						final int color = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).color;
						if (info.equals("")) {
							GameScreen.getInstance().showResultById(GameContext.getInstance().bagItems, GameContext.getInstance().bagCursor.getSelectedIndex());
							new ItemListPanel(name, color, menuType);
							ItemListPanel.getInstance().countItems();
						} else {
							new ItemListPanel(name, color, menuType);
							ItemListPanel.getInstance().setText(info);
						}
					}
				} else if (label.indexOf("添加物品") != -1) {
					final Item2 item = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex()));
					int tradable;
					// Trade type 0 accepts only items with bound 0; any other trade type accepts
					// only bindType 1.
					if (GameState.getInstance().tradeType == 0) {
						tradable = ((item.bound == 0) ? 1 : 0);
					} else {
						tradable = ((item.bindType == 1) ? 1 : 0);
					}
					if (tradable != 0) {
						// A stack opens a quantity dialog capped at its count. A single item is
						// added directly while fewer than 6 items are offered; the offer table is
						// created on first use.
						if (item.count > 1) {
							DialogManager.getInstance().openNumberDialog("输入交易数量", item.count, 1, (byte) 0);
						} else {
							if (GameState.getInstance().myTradeItems == null) {
								GameState.getInstance().myTradeItems = new Hashtable<>();
							}
							if (GameState.getInstance().myTradeItems.size() < 6) {
								MessageManager.sendTradeItem(GameState.getInstance().tradeType, item.itemId, (short)item.position, (short) 1);
								DialogManager.putItem(GameState.getInstance().myTradeItems, item, (short) 1);
								DialogManager.getInstance().highlight = -1;
								DialogManager.getInstance().refresh();
							} else {
								GameMain.getInstance().showHint("无法再添加物品");
							}
						}
					} else {
						GameMain.getInstance().showHint("该物品无法交易");
					}
				} else if (label.indexOf("撤销物品") != -1) {
					// Removal runs only if the cursor's key is in the offer: the server is told,
					// the entry removed, and an emptied table set back to null so the null checks
					// elsewhere still hold.
					if (GameState.getInstance().myTradeItems != null && GameState.getInstance().myTradeItems.containsKey(new Integer(DialogManager.getInstance().cursor.getSelectedIndex()))) {
						final Item2 item = GameState.getInstance().myTradeItems.get(new Integer(DialogManager.getInstance().cursor.getSelectedIndex()));
						MessageManager.sendTradeRemove(item.itemId, (short) DialogManager.getInstance().cursor.getSelectedIndex());
						GameState.getInstance().myTradeItems.remove(new Integer(DialogManager.getInstance().cursor.getSelectedIndex()));
						if (GameState.getInstance().myTradeItems.isEmpty()) {
							GameState.getInstance().myTradeItems = null;
						}
						DialogManager.getInstance().highlight = -1;
						DialogManager.getInstance().refresh();
					}
				} else if (label.indexOf("输入金币") != -1) {
					// No dialog when money is 0; otherwise the amount is capped at the current
					// money.
					if (GameConfig.money == 0) {
						GameMain.getInstance().showHint("金钱为0");
					} else {
						DialogManager.getInstance().openNumberDialog("输入交易金额", GameConfig.money, 1, (byte) 0);
					}
				} else if (label.indexOf("锁定交易") != -1) {
					DialogManager.getInstance().locked = true;
					MessageManager.sendTradeLock();
				} else if (label.indexOf("确定交易") != -1) {
					// Confirming needs this side locked and the partner locked; only then is trade
					// request 5 sent to the trade target.
					if (!DialogManager.getInstance().locked) {
						GameMain.getInstance().showHint("请先锁定交易");
					} else if (!DialogManager.getInstance().partnerLocked) {
						GameMain.getInstance().showHint("对方未锁定交易，请等待");
					} else {
						MessageManager.sendTradeRequest((byte)5, GameState.getInstance().tradeTargetId);
					}
				}
				break;

			case 10:
				// mode2 1 acts on the bag item at the bag cursor; any other mode acts on the
				// equipped item at the frame index.
				if (CharacterScreen.getInstance().mode2 == 1) {
					if (label.indexOf("查看属性") == -1 && label.indexOf("查看详情") == -1) {
						if (label.indexOf("装　　备") != -1) {
							final Item2 item = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex()));
							// Items with sealed 1 cannot be equipped.
							if (item.sealed == 1) {
								GameMain.getInstance().showHint("无法装备封印物品");
							} else {
								DebugLog.getInstance();
								new StringBuffer("byteEquipType:").append(item.equipType).toString();
								// wearable starts false; armorType above 0 checks the armour
								// against the profession, then equipType 10 or more replaces that
								// result with a job match. An item with armorType 0 and equipType
								// below 10 stays unwearable.
								boolean wearable = false;
								if (item.armorType > 0) {
									wearable = Actor.matchesJobForType(GameConfig.player.profession, item.armorType);
								}
								if (item.equipType >= 10) {
									wearable = Actor.matchesJob(GameConfig.player.profession, item.equipType);
								}
								if (wearable) {
									// Level is checked first; then an item with bindType 2 that is
									// not yet bound asks for confirmation (code 127) before
									// equipping; otherwise equip action 4 is sent.
									if (item.requiredLevel > GameMap.player.level) {
										GameMain.getInstance().showHint("你的等级不够");
									} else if (item.bindType == 2 && item.bound == 0) {
										ChatPanel.getInstance().sendPacket((byte) 7);
										DialogManager.getInstance().showConfirm((byte) 127, "装备后绑定，确定装备吗？", (byte) 2);
									} else {
										GameMain.getInstance().setBusy(true);
										MessageManager.sendEquipAction((byte) 4, GameState.getInstance().bagCursor.getSelectedIndex(), item.itemId);
									}
								} else {
									// The refusal text names the armour by armorType 1 to 3, else
									// the weapon by equipType 1 to 5; any other value leaves just
									// 无法装备.
									final StringBuffer reason = new StringBuffer();
									reason.append("无法装备");
									if (item.armorType == 1) {
										reason.append("布甲");
									} else if (item.armorType == 2) {
										reason.append("轻甲");
									} else if (item.armorType == 3) {
										reason.append("重甲");
									} else if (item.equipType == 1) {
										reason.append("匕首");
									} else if (item.equipType == 2) {
										reason.append("锤子");
									} else if (item.equipType == 3) {
										reason.append("法杖");
									} else if (item.equipType == 4) {
										reason.append("弓箭");
									} else if (item.equipType == 5) {
										reason.append("剑");
									}
									GameMain.getInstance().showHint(reason.toString());
								}
							}
						} else if (label.indexOf("丢　　弃") != -1) {
							final StringBuffer question = new StringBuffer();
							question.append("丢　　弃".substring(0, 1)).append("丢　　弃".substring(3)).append(" ").append(GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).name).append(" ").append("？");
							ChatPanel.getInstance().sendPacket((byte) 7);
							DialogManager.getInstance().showConfirm((byte) 122, question.toString(), (byte) 2);
						} else if (label.indexOf("整　　理") != -1) {
							GameMain.getInstance().setBusy(true);
							MessageManager.sendEquipAction((byte) 5, GameState.getInstance().bagCursor.getSelectedIndex(), 0);
						} else if (label.indexOf("升级背包") != -1) {
							final StringBuffer question = new StringBuffer();
							question.append("升级将花费");
							// Cost is ((bagCapacity - 16) / 8 + 1) squared times 200: capacity 16
							// costs 200, 24 costs 800, 32 costs 1800. The same formula recurs in
							// the other bag branches.
							question.append(((GameState.getInstance().bagCapacity - 16) / 8 + 1) * ((GameState.getInstance().bagCapacity - 16) / 8 + 1) * 200);
							question.append("点，增加8格");
							CharacterScreen.getInstance().openDialog(question.toString(), 0, index, (byte) 1, 1);
						} else if (label.indexOf("添　　加") != -1 || label.indexOf("添加物品") != -1) {
							ChatInputForm.getInstance().insertItemTag(CharacterScreen.getInstance().mode2, GameContext.getInstance().bagCursor.getSelectedIndex());
						} else if (label.indexOf("打　　孔") != -1) {
							// With costs loaded, holes counts the non-zero gem slots and the cost
							// is gemCosts[holes]: slots {5, 0, 0} give holes 1 and ask about hole
							// 2. From hole 10 on, the text warns that the item may be lost.
							if (GameState.costsReady) {
								final byte[] gemSlots = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).gemSlots;
								int holes = 0;
								for (int i = 0; i < gemSlots.length; ++i) {
									if (gemSlots[i] != 0) {
										++holes;
									}
								}
								GameContext.getInstance();
								final int cost = GameState.getInstance().gemCosts[holes];
								ChatPanel.getInstance().sendPacket((byte) 7);
								if (holes + 1 < 10) {
									DialogManager.getInstance().showConfirm((byte) 103, new StringBuffer("当前可打孔位为第").append(holes + 1).append("孔，需要打孔石1个，需要金钱").append(cost).append(",打孔成功率100%，确定继续吗？").toString(), (byte) 2);
								} else {
									DialogManager.getInstance().showConfirm((byte) 103, new StringBuffer("当前可打孔位为第").append(holes + 1).append("孔，需要打孔石1个，需要金钱").append(cost).append(",打孔有失败几率，如失败会失去当前装备，确定继续吗？").toString(), (byte) 2);
								}
							} else {
								GameMain.getInstance().setBusy(true);
								MessageManager.sendGemPrompt();
								shouldClose = 0; // the menu waits for the costs (7577), then 打孔 runs again: costsCame
							}
						} else if (label.indexOf("镶　　嵌") != -1) {
							// 镶嵌 and 剥离 differ only in inlayFilter, 1 or 2; both record the bag
							// cursor as the target and open screen 11.
							GameState.getInstance().inlayTarget = GameState.getInstance().bagCursor.getSelectedIndex();
							CharacterScreen.inlayFilter = 1;
							CharacterScreen.joinInlayTarget();
							CharacterScreen.getInstance().runCommand((byte)11, "镶嵌宝石");
						} else if (label.indexOf("剥　　离") != -1) {
							GameState.getInstance().inlayTarget = GameState.getInstance().bagCursor.getSelectedIndex();
							CharacterScreen.inlayFilter = 2;
							CharacterScreen.joinInlayTarget();
							CharacterScreen.getInstance().runCommand((byte)11, "镶嵌宝石");
						} else if (label.indexOf("移　　动") != -1) {
							GameMain.getInstance().showHint("暂未开放，敬请期待");
						}
					} else {
						final String name = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).name;
						int color;
						if (GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).quality == 0) {
							color = 0x646464;
						} else {
							color = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).color;
						}
						final String info = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).info;
						final byte level = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).enhanceLevel;
						if (info.equals("")) {
							GameScreen.getInstance().showResultById(GameContext.getInstance().bagItems, GameContext.getInstance().bagCursor.getSelectedIndex());
							new ItemListPanel(new StringBuffer(String.valueOf(name)).append((level > 0) ? new StringBuffer(" +").append(level).toString() : "").toString(), color, menuType);
							ItemListPanel.getInstance().countItems();
						} else {
							new ItemListPanel(name, color, menuType);
							ItemListPanel.getInstance().setText(info);
						}
					}
				} else {
					final SaveData item = GameContext.getInstance().equipment.get(new Integer(CharacterScreen.getInstance().frame.getSelectedIndex()));
					if (label.indexOf("查看属性") != -1) {
						if (item.info.equals("")) {
							GameScreen.getInstance().showResultById(GameContext.getInstance().equipment, CharacterScreen.getInstance().frame.getSelectedIndex());
							new ItemListPanel(new StringBuffer(String.valueOf(item.name)).append((item.enhanceLevel > 0) ? new StringBuffer(" +").append(item.enhanceLevel).toString() : "").toString(), item.color, menuType);
							ItemListPanel.getInstance().countItems();
						} else {
							new ItemListPanel(item.name, item.color, menuType);
							ItemListPanel.getInstance().setText(item.info);
						}
					} else if (label.indexOf("卸　　下") != -1) {
						// Unequipping needs room: a null or empty bag, or one holding fewer than
						// bagCapacity items.
						if (GameState.getInstance().bagItems == null || GameState.getInstance().bagItems.isEmpty() || GameState.getInstance().bagItems.size() < GameState.getInstance().bagCapacity) {
							GameMain.getInstance().setBusy(true);
							MessageManager.sendEquipAction((byte) 2, CharacterScreen.getInstance().frame.getSelectedIndex(), item.itemId);
						} else {
							GameMain.getInstance().showHint("你的背包满了");
						}
					} else if (label.indexOf("添　　加") != -1 || label.indexOf("添加物品") != -1) {
						ChatInputForm.getInstance().insertItemTag(CharacterScreen.getInstance().mode2, CharacterScreen.getInstance().frame.getSelectedIndex());
					}
				}
				break;

			case 31:
				// Any label other than 邮寄 sets up the mail attachment.
				if (label.indexOf("邮       寄") != -1) {
					MessageManager.getInstance().sendListAction((short) 3, (short) 0, 0);
				} else {
					GameState.getInstance().inputMode = 0;
					// what the mail form (ChatInputForm -102) attaches: the item in the slot picked, or money
					GameContext.getInstance().selectedItem = new ItemSlot();
					GameContext.getInstance().selectedItem.value = GameContext.getInstance().selectedEntry.getSelectedIndex();
					final boolean money = label.indexOf("\u91d1\u94b1") != -1;
					// Money leaves itemMap null, an item sets it to itemTable; attachAmount starts
					// at 0 either way.
					GameContext.getInstance().itemMap = money ? null : GameContext.getInstance().itemTable;
					GameContext.getInstance().attachAmount = 0;
					if (money) {
						// the amount first (Popup.submitNumber sends the choice)
						CharacterScreen.getInstance().openNumberDialog("\u8bf7\u8f93\u5165\u91d1\u989d\uff1a", 999999999, 0, (byte) index);
						break;
					}
					// An item attachment sends the menu index right away.
					MessageManager.getInstance().sendListAction(index, (short) 0, 0);
				}
				break;

			case 33: {
				// Returns without sending resultCode when bagItems is null, so this call does not
				// close the menu.
				if (GameContext.getInstance().bagItems == null) {
					return;
				}
				int petId;
				short petFlag;
				short petStatus;
				// mode2 1 reads the pet from the bag at rowY; otherwise from the player's pets at
				// the frame index minus 8, so frame index 9 is pet key 1.
				if (CharacterScreen.getInstance().mode2 == 1) {
					petId = GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY())).petId;
					GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY()));
					petFlag = GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY())).petFlag;
					petStatus = GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY())).petStatus;
					GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY()));
				} else {
					petId = GameConfig.player.pets.get(new Integer(CharacterScreen.getInstance().frame.getSelectedIndex() - 8)).petId;
					GameConfig.player.pets.get(new Integer(CharacterScreen.getInstance().frame.getSelectedIndex() - 8));
					petFlag = GameConfig.player.pets.get(new Integer(CharacterScreen.getInstance().frame.getSelectedIndex() - 8)).petFlag;
					petStatus = GameConfig.player.pets.get(new Integer(CharacterScreen.getInstance().frame.getSelectedIndex() - 8)).petStatus;
					GameConfig.player.pets.get(new Integer(CharacterScreen.getInstance().frame.getSelectedIndex() - 8));
				}
				// The chosen pet id is stored before any branch, so later menus (pet item use in
				// type 39, pet gear in type 58) send this pet's id.
				Monster.selectedPetId = petId;
				if (label.indexOf("宠物属性") != -1) {
					CharacterScreen.getInstance().runCommand((byte)(-1), "宠物");
					GameMain.getInstance().setBusy(true);
					MessageManager.sendPetInfo(petId);
				} else if (label.indexOf("宠物物品") != -1) {
					CharacterScreen.getInstance().runCommand((byte)58, " ");
					GameMain.getInstance().setBusy(true);
					MessageManager.sendPetItems((byte)1, petId, (byte)1, 1956);
				} else if (label.indexOf("宠物技能") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendPetSkills(petId);
				} else if (label.indexOf("召唤宠物") != -1) {
					// Summoning records activePetId locally before telling the server; recalling
					// dismisses the pet and clears it to 0 first.
					GameMap.player.activePetId = petId;
					CharacterScreen.getInstance().refreshCurrentList();
					MessageManager.sendPetCall((byte)2, petId);
				} else if (label.indexOf("收回宠物") != -1) {
					GameMap.player.dismissPet();
					GameMap.player.activePetId = 0;
					CharacterScreen.getInstance().refreshCurrentList();
					MessageManager.sendPetCall((byte)3, petId);
				} else if (label.indexOf("修改名字") != -1) {
					ChatInputForm.getInstance().buildScreen((byte) -66);
				} else if (label.indexOf("放生宠物") != -1) {
					final String petName = GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY())).name;
					final StringBuffer question = new StringBuffer();
					question.append("确定放生 ").append(petName).append(" ").append("？");
					GameMain.getInstance().setBusy(true);
					MessageManager.sendPetCall((byte) 4, petId);
					// Release sends pet action 4 and then opens the confirmation dialog with the
					// menu index.
					CharacterScreen.getInstance().openDialog(question.toString(), -1, index, (byte) 1, -1);
				} else if (label.indexOf("物品贩卖") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendStallAction((byte) 6);
					GameMap.player.sprite.setState((byte)3, (byte)3);
				} else if (label.indexOf("贩卖设置") != -1) {
					// The list cursor and scroll are saved into maxEnergyA and subMode before the
					// settings screen opens; quest viewing in type 63 saves them the same way.
					CharacterScreen.getInstance().maxEnergyA = (byte)CharacterScreen.getInstance().cursorIndex;
					CharacterScreen.getInstance().subMode = (byte)CharacterScreen.getInstance().scrollOffset2;
					CharacterScreen.getInstance().runCommand((byte)(-37), "贩卖设置");
				} else if (label.indexOf("槽进化点") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendPetEvolve(petId, (byte)3, 2);
				} else if (label.indexOf("进        化") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendPetEvolveNow(petId, (byte)2);
				} else if (label.indexOf("宠物收起") != -1) {
					GameMap.player.dismissPet();
					GameMap.player.activePetId = 0;
					CharacterScreen.getInstance().refreshCurrentList();
					MessageManager.sendPetCall((byte)3, petId);
				} else if (label.indexOf("宠物战斗") != -1 && petFlag != 0 && petStatus == 2) {
					MessageManager.sendPetCall((byte)9, petId);
				}
				break;
			}

			case 34:
				// Guild member list; nothing runs when listEntries is null.
				if (GameContext.getInstance().listEntries != null) {
					final ItemSlot member = (ItemSlot) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex());
					if (label.indexOf("查　　看") != -1) {
						new ItemListPanel("人物资料", 0, menuType);
						boolean online;
						if (online = member.online) {
							MessageManager.requestPlayerInfo((byte)1, member.id, "");
						} else {
							MessageManager.sendViewPlayer(member.name);
						}
					} else if (label.indexOf("添加成员") != -1) {
						ChatInputForm.getInstance().subject = "添加成员";
						ChatInputForm.getInstance().buildScreen((byte) 20);
					} else if (label.indexOf("私　　聊") != -1) {
						ChatInputForm.getInstance().openChatInput(member.name);
					} else if (label.indexOf("邀请组队") != -1) {
						MessageManager.sendTeamInvite(member.name);
					} else if (label.indexOf("加为好友") != -1) {
						MessageManager.sendFriendRequest((byte)2, (byte)1, member.name);
					} else if (label.indexOf("加为黑名") != -1) {
						MessageManager.sendFriendRequest((byte)2, (byte)2, member.name);
					} else if (label.indexOf("帮派管理") != -1) {
						// Rank 1 cannot manage. Rank 3 gets 提升职位 for rank-1 members, 降低职位 for
						// rank-2 members and 踢出帮派, unless the target is the player, plus 帮派升级;
						// rank 2 gets only 踢出帮派. Any other rank builds an empty list.
						if (GameMap.player.guildRank == 1) {
							GameMain.getInstance().showHint("你没有权限");
						} else {
							final Vector<String> vector = new Vector<String>();
							if (GameMap.player.guildRank == 3) {
								if (!member.name.equals(GameMap.player.playerName)) {
									if (member.rank == 1) {
										vector.addElement("提升职位");
									}
									if (member.rank == 2) {
										vector.addElement("降低职位");
									}
									vector.addElement("踢出帮派");
								}
								vector.addElement("帮派升级");
							} else if (GameMap.player.guildRank == 2) {
								vector.addElement("踢出帮派");
							}
							final String[] options = new String[vector.size()];
							for (short i = 0; i < vector.size(); ++i) {
								options[i] = vector.elementAt(i);
							}
							// The options reopen this menu with result code 5 and the same type,
							// so the pick lands on the 提升职位 to 帮派升级 branches below.
							shouldClose = 0;
							activate();
							this.open((byte)5, this.menuType, options);
						}
					} else if (label.indexOf("帮派信息") != -1) {
						GameMain.getInstance().setBusy(true);
						MessageManager.sendGuildInfo((byte)8, (byte)0, 0);
					} else if (label.indexOf("退出帮派") != -1) {
						ChatPanel.getInstance().sendPacket((byte) 7);
						DialogManager.getInstance().showConfirm(menuType, new StringBuffer("你确定要退出").append(GameMap.player.guildName).append("吗？").toString(), (byte) 2);
						// guildAction records which confirm was shown: 0 for 退出帮派, 1 提升职位, 2 降低职位,
						// 3 踢出帮派, 4 帮派升级.
						GameState.getInstance().guildAction = 0;
					} else if (label.indexOf("提升职位") != -1) {
						ChatPanel.getInstance().sendPacket((byte) 7);
						DialogManager.getInstance().showConfirm(menuType, new StringBuffer("你确定要把").append(member.name).append("设为副帮主吗？").toString(), (byte) 2);
						GameState.getInstance().guildAction = 1;
					} else if (label.indexOf("降低职位") != -1) {
						ChatPanel.getInstance().sendPacket((byte) 7);
						DialogManager.getInstance().showConfirm(menuType, new StringBuffer("你确定要把").append(member.name).append("设为帮众吗？").toString(), (byte) 2);
						GameState.getInstance().guildAction = 2;
					} else if (label.indexOf("踢出帮派") != -1) {
						ChatPanel.getInstance().sendPacket((byte) 7);
						DialogManager.getInstance().showConfirm(menuType, new StringBuffer("你确定要把").append(member.name).append("踢出帮派吗？").toString(), (byte) 2);
						GameState.getInstance().guildAction = 3;
					} else if (label.indexOf("帮派升级") != -1) {
						// Level 3 is the cap. The member cap and cost are indexed by guildLevel -
						// 1: at level 1 the question names level 2 with guildMemberCaps[0] and
						// guildUpgradeCosts[0].
						if (GameMap.player.guildLevel >= 3) {
							GameMain.getInstance().showHint("已到达帮派最高等级");
						} else {
							ChatPanel.getInstance().sendPacket((byte) 7);
							DialogManager.getInstance().showConfirm(menuType, new StringBuffer("你确定要升级帮派为").append(GameMap.player.guildLevel + 1).append("级（").append(GameMap.player.guildMemberCaps[GameMap.player.guildLevel - 1]).append("人）").append("花费").append(GameMap.player.guildUpgradeCosts[GameMap.player.guildLevel - 1]).append("金币吗？").toString(), (byte) 2);
							GameState.getInstance().guildAction = 4;
						}
					}
				}
				break;

			case 35: {
				ItemSlot teammate = null;
				// The teammate is found with findRecordIndex on arrowIndex; it stays null when
				// there is no team list.
				if (GameContext.getInstance().teamMembers != null) {
					teammate = GameContext.getInstance().teamMembers.elementAt(CharacterScreen.getInstance().findRecordIndex(CharacterScreen.getInstance().arrowIndex));
				}
				if (label.indexOf("查　　看") != -1) {
					new ItemListPanel("人物资料", 0, menuType);
					GameMain.getInstance().setBusy(true);
					MessageManager.requestPlayerInfo((byte)1, teammate.id, "");
				} else if (label.indexOf("邀请组队") != -1) {
					ChatInputForm.getInstance().subject = "邀请组队";
					ChatInputForm.getInstance().buildScreen((byte) 20);
				} else if (label.indexOf("转让队长") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendTeamAction((byte)5, teammate.id);
				} else if (label.indexOf("删除队员") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendTeamAction((byte)7, teammate.id);
				} else if (label.indexOf("离开队伍") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendLeaveTeam();
				} else if (label.indexOf("任命助手") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendTeamAction((byte)3, teammate.id);
				} else if (label.indexOf("取消助手") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendTeamAction((byte)4, teammate.id);
				} else if (label.indexOf("队员位置") != -1) {
					final StringBuffer question = new StringBuffer();
					question.append("变更当前玩家小队？");
					ChatPanel.getInstance().sendPacket((byte) 7);
					DialogManager.getInstance().showConfirm(menuType, question.toString(), (byte) 2);
				} else if (label.indexOf("加为好友") != -1) {
					MessageManager.sendFriendRequest((byte) 2, (byte) 1, teammate.name);
				} else if (label.indexOf("私　　聊") != -1) {
					ChatInputForm.getInstance().openChatInput(teammate.name);
				}
				break;
			}

			// Bag items of this type use sendItemAction and drop confirm code 123; types 37, 38
			// and 39 repeat the pattern with their own send methods and codes 124, 125 and 126,
			// and type 10 uses 122.
			case 36:
				if (label.indexOf("查看属性") != -1 || label.indexOf("查看详情") != -1) {
					final String name = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).name;
					int color;
					if (GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).quality == 0) {
						color = 0x646464;
					} else {
						color = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).color;
					}
					final String info = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).info;
					final byte level = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).enhanceLevel;
					if (info.equals("")) {
						GameScreen.getInstance().showResultById(GameContext.getInstance().bagItems, GameContext.getInstance().bagCursor.getSelectedIndex());
						new ItemListPanel(new StringBuffer(String.valueOf(name)).append((level > 0) ? new StringBuffer(" +").append(level).toString() : "").toString(), color, menuType);
						ItemListPanel.getInstance().countItems();
					} else {
						new ItemListPanel(name, color, menuType);
						ItemListPanel.getInstance().setText(info);
					}
				} else if (label.indexOf("整　　理") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendItemAction((byte) 5, GameState.getInstance().bagCursor.getSelectedIndex(), 0);
				} else if (label.indexOf("使　　用") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendItemAction((byte) 2, GameState.getInstance().bagCursor.getSelectedIndex(), GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).itemId);
				} else if (label.indexOf("设快捷键") != -1) {
					CharacterScreen.getInstance().openItemDialog(GameContext.getInstance().bagItems.get(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex())).name, GameContext.getInstance().bagItems.get(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex())).icon, GameContext.getInstance().bagItems.get(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex())).color);
				} else if (label.indexOf("丢　　弃") != -1) {
					final StringBuffer question = new StringBuffer();
					question.append("丢　　弃".substring(0, 1)).append("丢　　弃".substring(3)).append(" ").append(GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).name).append(" ").append("？");
					ChatPanel.getInstance().sendPacket((byte) 7);
					DialogManager.getInstance().showConfirm((byte) 123, question.toString(), (byte) 2);
				} else if (label.indexOf("升级背包") != -1) {
					final StringBuffer question = new StringBuffer();
					question.append("升级将花费");
					question.append(((GameState.getInstance().bagCapacity - 16) / 8 + 1) * ((GameState.getInstance().bagCapacity - 16) / 8 + 1) * 200);
					question.append("点，增加8格");
					CharacterScreen.getInstance().openDialog(question.toString(), 0, index, (byte) 1, 1);
				} else if (label.indexOf("添加物品") != -1) {
					ChatInputForm.getInstance().insertEmoji(menuType, GameContext.getInstance().bagCursor.getSelectedIndex());
				}
				break;

			case 37:
				if (label.indexOf("查看属性") != -1 || label.indexOf("查看详情") != -1) {
					final String name = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).name;
					int color;
					if (GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).quality == 0) {
						color = 0x646464;
					} else {
						color = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).color;
					}
					final String info = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).info;
					final byte level = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).enhanceLevel;
					if (info.equals("")) {
						GameScreen.getInstance().showResultById(GameContext.getInstance().bagItems, GameContext.getInstance().bagCursor.getSelectedIndex());
						new ItemListPanel(new StringBuffer(String.valueOf(name)).append((level > 0) ? new StringBuffer(" +").append(level).toString() : "").toString(), color, menuType);
						ItemListPanel.getInstance().countItems();
					} else {
						new ItemListPanel(name, color, menuType);
						ItemListPanel.getInstance().setText(info);
					}
				} else if (label.indexOf("整　　理") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendMaterialAction((byte) 3, GameState.getInstance().bagCursor.getSelectedIndex(), 0);
				} else if (label.indexOf("丢　　弃") != -1) {
					final StringBuffer question = new StringBuffer();
					question.append("丢　　弃".substring(0, 1)).append("丢　　弃".substring(3)).append(" ").append(GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).name).append(" ").append("？");
					ChatPanel.getInstance().sendPacket((byte) 7);
					DialogManager.getInstance().showConfirm((byte) 124, question.toString(), (byte) 2);
				} else if (label.indexOf("升级背包") != -1) {
					final StringBuffer question = new StringBuffer();
					question.append("升级将花费");
					question.append(((GameState.getInstance().bagCapacity - 16) / 8 + 1) * ((GameState.getInstance().bagCapacity - 16) / 8 + 1) * 200);
					question.append("点，增加8格");
					CharacterScreen.getInstance().openDialog(question.toString(), 0, index, (byte) 1, 1);
				} else if (label.indexOf("添加物品") != -1) {
					ChatInputForm.getInstance().insertEmoji(menuType, GameContext.getInstance().bagCursor.getSelectedIndex());
				}
				break;

			case 38: {
				// The item is read once up front and reused by most labels of this type.
				final Item2 item = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex()));
				if (label.indexOf("查看属性") != -1 || label.indexOf("查看详情") != -1) {
					final String name = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).name;
					int color;
					if (GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).quality == 0) {
						color = 0x646464;
					} else {
						color = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).color;
					}
					final String info = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).info;
					final byte level = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).enhanceLevel;
					if (info.equals("")) {
						GameScreen.getInstance().showResultById(GameContext.getInstance().bagItems, GameContext.getInstance().bagCursor.getSelectedIndex());
						new ItemListPanel(new StringBuffer(String.valueOf(name)).append((level > 0) ? new StringBuffer(" +").append(level).toString() : "").toString(), color, menuType);
						ItemListPanel.getInstance().countItems();
					} else {
						new ItemListPanel(name, color, menuType);
						ItemListPanel.getInstance().setText(info);
					}
				} else if (label.indexOf("整　　理") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendConsumableAction((byte) 5, GameState.getInstance().bagCursor.getSelectedIndex(), 0);
				} else if (label.indexOf("使　　用") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendConsumableAction((byte) 2, GameState.getInstance().bagCursor.getSelectedIndex(), item.itemId);
				} else if (label.indexOf("设快捷键") != -1) {
					CharacterScreen.getInstance().openItemDialog(item.name, item.icon, item.color);
				} else if (label.indexOf("丢　　弃") != -1) {
					final StringBuffer question = new StringBuffer();
					question.append("丢　　弃".substring(0, 1)).append("丢　　弃".substring(3)).append(" ").append(item.name).append(" ").append("？");
					ChatPanel.getInstance().sendPacket((byte) 7);
					DialogManager.getInstance().showConfirm((byte) 125, question.toString(), (byte) 2);
				} else if (label.indexOf("添加物品") != -1) {
					ChatInputForm.getInstance().insertEmoji(menuType, GameContext.getInstance().bagCursor.getSelectedIndex());
				}
				break;
			}

			case 39:
				if (label.indexOf("查看属性") != -1 || label.indexOf("查看详情") != -1) {
					final String name = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).name;
					int color;
					if (GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).quality == 0) {
						color = 0x646464;
					} else {
						color = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).color;
					}
					final String info = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).info;
					final byte level = GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).enhanceLevel;
					if (info.equals("")) {
						GameScreen.getInstance().showResultById(GameContext.getInstance().bagItems, GameContext.getInstance().bagCursor.getSelectedIndex());
						new ItemListPanel(new StringBuffer(String.valueOf(name)).append((level > 0) ? new StringBuffer(" +").append(level).toString() : "").toString(), color, menuType);
						ItemListPanel.getInstance().countItems();
					} else {
						new ItemListPanel(name, color, menuType);
						ItemListPanel.getInstance().setText(info);
					}
				} else if (label.indexOf("整　　理") != -1) {
					GameMain.getInstance().setBusy(true);
					// Pet item actions pass -1 as the pet when sorting and Monster.selectedPetId
					// when using.
					MessageManager.sendPetItemAction((byte) 5, GameState.getInstance().bagCursor.getSelectedIndex(), 0, -1, (byte) 0);
				} else if (label.indexOf("使　　用") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendPetItemAction((byte) 2, GameState.getInstance().bagCursor.getSelectedIndex(), GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).itemId, Monster.selectedPetId, (byte) 3);
				} else if (label.indexOf("设快捷键") != -1) {
					CharacterScreen.getInstance().openItemDialog(GameContext.getInstance().bagItems.get(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex())).name, GameContext.getInstance().bagItems.get(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex())).icon, GameContext.getInstance().bagItems.get(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex())).color);
				} else if (label.indexOf("丢　　弃") != -1) {
					final StringBuffer question = new StringBuffer();
					question.append("丢　　弃".substring(0, 1)).append("丢　　弃".substring(3)).append(" ").append(GameState.getInstance().bagItems.get(new Integer(GameState.getInstance().bagCursor.getSelectedIndex())).name).append(" ").append("？");
					ChatPanel.getInstance().sendPacket((byte) 7);
					DialogManager.getInstance().showConfirm((byte) 126, question.toString(), (byte) 2);
				} else if (label.indexOf("升级背包") != -1) {
					final StringBuffer question = new StringBuffer();
					question.append("升级将花费");
					question.append(((GameState.getInstance().bagCapacity - 16) / 8 + 1) * ((GameState.getInstance().bagCapacity - 16) / 8 + 1) * 200);
					question.append("点，增加8格");
					CharacterScreen.getInstance().openDialog(question.toString(), 0, index, (byte) 1, 1);
				} else if (label.indexOf("添加物品") != -1) {
					ChatInputForm.getInstance().insertEmoji(menuType, GameContext.getInstance().bagCursor.getSelectedIndex());
				}
				break;

			// Chat log menu. The target is the sender of the first message in the entry at
			// absoluteIndex, taken from the log for the current channel: 0 private, 1 team, 2
			// system, 3 guild, 4 map, 5 trade, 6 world. Another channel leaves the target empty.
			case 42:
				if (label.indexOf("聊　　天") != -1) {
					ChatInputForm.getInstance().buildScreen((byte) 40);
				} else if (label.indexOf("私　　聊") != -1) {
					String target = "";
					if (GameState.getInstance().chatChannel == 0) {
						target = GameContext.getInstance().privateLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 2) {
						target = GameContext.getInstance().systemLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 6) {
						target = GameContext.getInstance().worldLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 4) {
						target = GameContext.getInstance().mapLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 5) {
						target = GameContext.getInstance().tradeLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 3) {
						target = GameContext.getInstance().guildLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 1) {
						target = GameContext.getInstance().teamLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					}
					ChatInputForm.getInstance().openChatInput(target);
				} else if (label.indexOf("频道发言") != -1) {
					// Speaking maps the viewed channel to a send channel: 6 to 0, 4 to 4, 2 to 10,
					// 5 to 3, 3 to 2, 1 to 1, anything else to 0.
					int channel = 0;
					if (GameContext.getInstance().chatChannel == 6) {
						channel = 0;
					} else if (GameState.getInstance().chatChannel == 4) {
						channel = 4;
					} else if (GameState.getInstance().chatChannel == 2) {
						channel = 10;
					} else if (GameState.getInstance().chatChannel == 5) {
						channel = 3;
					} else if (GameState.getInstance().chatChannel == 3) {
						channel = 2;
					} else if (GameState.getInstance().chatChannel == 1) {
						channel = 1;
					}
					GameState.getInstance().sendChannel = (byte)channel;
					ChatInputForm.getInstance().buildScreen((byte) 40);
				} else if (label.indexOf("加为好友") != -1) {
					String target = "";
					if (GameState.getInstance().chatChannel == 0) {
						target = GameContext.getInstance().privateLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 2) {
						target = GameContext.getInstance().systemLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 6) {
						target = GameContext.getInstance().worldLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 4) {
						target = GameContext.getInstance().mapLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 5) {
						target = GameContext.getInstance().tradeLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 3) {
						target = GameContext.getInstance().guildLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 1) {
						target = GameContext.getInstance().teamLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					}
					MessageManager.sendFriendRequest((byte)2, (byte)1, target);
				} else if (label.indexOf("加为黑名") != -1) {
					String target = "";
					if (GameState.getInstance().chatChannel == 0) {
						target = GameContext.getInstance().privateLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 2) {
						target = GameContext.getInstance().systemLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 6) {
						target = GameContext.getInstance().worldLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 4) {
						target = GameContext.getInstance().mapLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 5) {
						target = GameContext.getInstance().tradeLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 3) {
						target = GameContext.getInstance().guildLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 1) {
						target = GameContext.getInstance().teamLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					}
					MessageManager.sendFriendRequest((byte)2, (byte)2, target);
				} else if (label.indexOf("加为仇人") != -1) {
					String target = "";
					if (GameState.getInstance().chatChannel == 0) {
						target = GameContext.getInstance().privateLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 2) {
						target = GameContext.getInstance().systemLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 6) {
						target = GameContext.getInstance().worldLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 4) {
						target = GameContext.getInstance().mapLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 5) {
						target = GameContext.getInstance().tradeLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 3) {
						target = GameContext.getInstance().guildLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 1) {
						target = GameContext.getInstance().teamLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					}
					MessageManager.sendFriendRequest((byte)2, (byte)3, target);
				} else if (label.indexOf("邀请组队") != -1) {
					String target = "";
					if (GameState.getInstance().chatChannel == 0) {
						target = GameContext.getInstance().privateLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 2) {
						target = GameContext.getInstance().systemLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 6) {
						target = GameContext.getInstance().worldLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 4) {
						target = GameContext.getInstance().mapLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 3) {
						target = GameContext.getInstance().guildLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 1) {
						target = GameContext.getInstance().teamLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					}
					MessageManager.sendTeamInvite(target);
				} else if (label.indexOf("添加成员") != -1) {
					String target = "";
					if (GameState.getInstance().chatChannel == 0) {
						target = GameContext.getInstance().privateLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 2) {
						target = GameContext.getInstance().systemLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 6) {
						target = GameContext.getInstance().worldLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 4) {
						target = GameContext.getInstance().mapLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 5) {
						target = GameContext.getInstance().tradeLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 3) {
						target = GameContext.getInstance().guildLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 1) {
						target = GameContext.getInstance().teamLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					}
					MessageManager.sendAddMember(target);
				} else if (label.indexOf("查看物品") != -1) {
					String link = "";
					if (GameState.getInstance().chatChannel == 0) {
						link = GameContext.getInstance().privateLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).link;
					} else if (GameState.getInstance().chatChannel == 2) {
						link = GameContext.getInstance().systemLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).link;
					} else if (GameState.getInstance().chatChannel == 6) {
						link = GameContext.getInstance().worldLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).link;
					} else if (GameState.getInstance().chatChannel == 4) {
						link = GameContext.getInstance().mapLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).link;
					} else if (GameState.getInstance().chatChannel == 5) {
						link = GameContext.getInstance().tradeLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).link;
					} else if (GameState.getInstance().chatChannel == 3) {
						link = GameContext.getInstance().guildLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).link;
					} else if (GameState.getInstance().chatChannel == 1) {
						link = GameContext.getInstance().teamLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).link;
					}
					// A link whose first character parses to 1 or less requests the item whose
					// number lies between the first "F" and the first "["; a link such as "1F123["
					// asks for 123. Other links go into the chat input. parseInt throws on
					// non-digits.
					if (Integer.parseInt(link.substring(0, 1)) <= 1) {
						GameMain.getInstance().setBusy(true);
						final int linkedId = Integer.parseInt(link.substring(link.indexOf("F") + 1, link.indexOf("[")));
						MessageManager.requestItemLink(linkedId);
					} else {
						ChatInputForm.getInstance().setText(link);
					}
				} else if (label.indexOf("发送邮件") != -1) {
					String mailTarget = "";
					if (GameState.getInstance().chatChannel == 0) {
						mailTarget = GameContext.getInstance().privateLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 2) {
						mailTarget = GameContext.getInstance().systemLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 6) {
						mailTarget = GameContext.getInstance().worldLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 4) {
						mailTarget = GameContext.getInstance().mapLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 5) {
						mailTarget = GameContext.getInstance().tradeLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 3) {
						mailTarget = GameContext.getInstance().guildLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 1) {
						mailTarget = GameContext.getInstance().teamLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					}
					ChatInputForm.getInstance().openMailDraft(mailTarget, "");
				} else if (label.indexOf("回          复") != -1) {
					String replyTarget;
					// Reply reads the private log on channel 0 and the world log on any other
					// channel.
					if (GameState.getInstance().chatChannel == 0) {
						replyTarget = GameContext.getInstance().privateLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else {
						replyTarget = GameContext.getInstance().worldLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					}
					ChatInputForm.getInstance().openGmHelpReply(replyTarget);
				} else if (label.indexOf("查　　看") != -1) {
					String lookupTarget = "";
					if (GameState.getInstance().chatChannel == 0) {
						lookupTarget = GameContext.getInstance().privateLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 2) {
						lookupTarget = GameContext.getInstance().systemLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 6) {
						lookupTarget = GameContext.getInstance().worldLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 4) {
						lookupTarget = GameContext.getInstance().mapLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 5) {
						lookupTarget = GameContext.getInstance().tradeLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 3) {
						lookupTarget = GameContext.getInstance().guildLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					} else if (GameState.getInstance().chatChannel == 1) {
						lookupTarget = GameContext.getInstance().teamLog.elementAt(CharacterScreen.getInstance().absoluteIndex()).elementAt(0).sender;
					}
					new ItemListPanel("人物资料", 0, menuType);
					GameMain.getInstance().setBusy(true);
					MessageManager.requestPlayerInfo((byte)2, 0, lookupTarget);
				} else if (label.indexOf("发送消息") != -1) {
					ChatInputForm.getInstance().buildScreen((byte) 40);
				} else if (label.indexOf("清除信息") != -1) {
					// Clearing nulls the log of the current channel, channels 7 and 8 included,
					// and shareChatLogs runs afterwards whatever the channel.
					if (GameContext.getInstance().chatChannel == 0) {
						if (GameState.getInstance().privateLog != null) {
							GameState.getInstance().privateLog = null;
						}
					} else if (GameState.getInstance().chatChannel == 2) {
						if (GameState.getInstance().systemLog != null) {
							GameState.getInstance().systemLog = null;
						}
					} else if (GameState.getInstance().chatChannel == 6) {
						if (GameState.getInstance().worldLog != null) {
							GameState.getInstance().worldLog = null;
						}
					} else if (GameState.getInstance().chatChannel == 5) {
						if (GameState.getInstance().tradeLog != null) {
							GameState.getInstance().tradeLog = null;
						}
					} else if (GameState.getInstance().chatChannel == 4) {
						if (GameState.getInstance().mapLog != null) {
							GameState.getInstance().mapLog = null;
						}
					} else if (GameState.getInstance().chatChannel == 1) {
						if (GameState.getInstance().teamLog != null) {
							GameState.getInstance().teamLog = null;
						}
					} else if (GameState.getInstance().chatChannel == 3) {
						if (GameState.getInstance().guildLog != null) {
							GameState.getInstance().guildLog = null;
						}
					} else if (GameState.getInstance().chatChannel == 8) {
						if (GameState.getInstance().combatLog != null) {
							GameState.getInstance().combatLog = null;
						}
					} else if (GameState.getInstance().chatChannel == 7 && GameState.getInstance().noticeLog != null) {
						GameState.getInstance().noticeLog = null;
					}
					GameContext.getInstance().shareChatLogs();
				}
				break;

			case 58: {
				// The equipped piece is looked up at flagQ for every label, while only 卸下 reads
				// it.
				final SaveData equipped = GameContext.getInstance().petEquipment.get(new Integer(CharacterScreen.getInstance().flagQ));
				if (label.indexOf("使        用") != -1) {
					final int itemId = GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY())).itemId;
					final int slot = GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY())).position;
					GameMain.getInstance().setBusy(true);
					// Using and dropping send the bag item's position and id with actions 4 and 6;
					// unequipping sends action 2 with the flagQ slot. Use and unequip reopen
					// screen 58 afterwards.
					MessageManager.sendPetItems((byte) 4, Monster.selectedPetId, (byte) slot, itemId);
					final CharacterScreen manager = CharacterScreen.getInstance();
					manager.runCommand((byte)58, " ");
				} else if (label.indexOf("卸        下") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.sendPetItems((byte) 2, Monster.selectedPetId, CharacterScreen.getInstance().flagQ, equipped.itemId);
					final CharacterScreen manager = CharacterScreen.getInstance();
					manager.runCommand((byte)58, " ");
				} else if (label.indexOf("装备丢弃") != -1) {
					final int itemId = GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY())).itemId;
					final int slot = GameContext.getInstance().bagItems.get(new Integer(CharacterScreen.getInstance().rowY())).position;
					GameMain.getInstance().setBusy(true);
					MessageManager.sendPetItems((byte) 6, Monster.selectedPetId, (byte) slot, itemId);
				}
				break;
			}

			case 61:
				// An open skill detail is released first, so each pick replaces it.
				if (CharacterScreen.getInstance().showSkillDetail) {
					CharacterScreen.getInstance().showSkillDetail = false;
					if (ItemListPanel.getInstance() != null) ItemListPanel.getInstance().release();
				}
				if (label.indexOf("查　　看") != -1) {
					// skillTab 0 shows an active skill, 1 a passive one, 2 a skill book, the last
					// only when absoluteIndex lies inside skillBooks.
					if (CharacterScreen.getInstance().skillTab == 0) {
						new ItemListPanel(GameContext.getInstance().skills.elementAt(CharacterScreen.getInstance().absoluteIndex()).name, 0, menuType);
						ItemListPanel.getInstance().setText(GameContext.getInstance().skills.elementAt(CharacterScreen.getInstance().absoluteIndex()).description);
						ItemListPanel.getInstance().setLayout(1, 4, 2);
						CharacterScreen.getInstance().showSkillDetail = true;
					} else if (CharacterScreen.getInstance().skillTab == 1) {
						new ItemListPanel(GameContext.getInstance().passiveSkills.elementAt(CharacterScreen.getInstance().absoluteIndex()).name, 0, menuType);
						ItemListPanel.getInstance().setText(GameContext.getInstance().passiveSkills.elementAt(CharacterScreen.getInstance().absoluteIndex()).description);
						ItemListPanel.getInstance().setLayout(1, 4, 2);
						CharacterScreen.getInstance().showSkillDetail = true;
					} else if (CharacterScreen.getInstance().skillTab == 2) {
						new ItemListPanel("天书说明", 0, menuType);
						ItemListPanel.getInstance().setLayout(1, 100, 2);
						final short absoluteIndex = CharacterScreen.getInstance().absoluteIndex();
						if (GameState.getInstance().skillBooks != null && GameState.getInstance().skillBooks.size() > absoluteIndex) {
							final Item2 book = GameState.getInstance().skillBooks.elementAt(absoluteIndex);
							ItemListPanel.getInstance().setText(book.info);
						}
					}
				} else if (label.indexOf("设快捷键") != -1) {
					if (CharacterScreen.getInstance().skillTab == 0) {
						CharacterScreen.getInstance().openItemDialog(GameContext.getInstance().skills.elementAt(CharacterScreen.getInstance().absoluteIndex()).name, GameContext.getInstance().skills.elementAt(CharacterScreen.getInstance().absoluteIndex()).iconId, 0);
					} else {
						CharacterScreen.getInstance().openItemDialog(GameContext.getInstance().passiveSkills.elementAt(CharacterScreen.getInstance().absoluteIndex()).name, GameContext.getInstance().passiveSkills.elementAt(CharacterScreen.getInstance().absoluteIndex()).iconId, 0);
					}
				} else if (label.indexOf("使　　用") != -1) {
					// Casting is refused while stalling and otherwise needs canUse for the row
					// before entryId is sent.
					if (GameMap.player.stalling) {
						GameMain.getInstance().showHint("当前状态不能施法");
					} else if (GameConfig.player.canUse((int)CharacterScreen.getInstance().absoluteIndex())) {
						ChatPanel.getInstance().sendCommand((int)CharacterScreen.getInstance().entryId);
					}
				} else if (label.indexOf("技能升级") != -1) {
					CharacterScreen.getInstance().upgradeMode = true;
					Decor.prepareUpgrade();
					CharacterScreen.getInstance().setCommand(1, 0, 2);
				} else if (label.indexOf("洗　　点") != -1) {
					ChatPanel.getInstance().sendPacket((byte) 7);
					DialogManager.getInstance().showConfirm(menuType, "确定要使用吗？", (byte) 2);
				} else if (label.indexOf("镶嵌天书") != -1) {
					GameMain.getInstance().setBusy(true);
					MessageManager.inlaySkillBook(0, (byte)CharacterScreen.getInstance().absoluteIndex());
				}
				break;

			case 63:
				if (label.indexOf("查　　看") != -1) {
					// Before the detail request, the quest dialog is cleared, the cursor and
					// scroll saved, both info requests (1 and 2) sent and screen -127 opened with
					// the quest name.
					GameState.getInstance().questDialog = null;
					CharacterScreen.getInstance().maxEnergyA = (byte)CharacterScreen.getInstance().cursorIndex;
					CharacterScreen.getInstance().subMode = (byte)CharacterScreen.getInstance().scrollOffset2;
					GameState.getInstance().questDetailPending = true;
					GameState.getInstance().reopenQuests = true; // the name the detail's way back reads
					GameMain.getInstance().setBusy(true);
					MessageManager.requestQuestInfo((byte)1, GameContext.getInstance().quests.elementAt(CharacterScreen.getInstance().absoluteIndex()).id);
					MessageManager.requestQuestInfo((byte)2, GameContext.getInstance().quests.elementAt(CharacterScreen.getInstance().absoluteIndex()).id);
					CharacterScreen.getInstance().runCommand((byte)(-127), GameContext.getInstance().quests.elementAt(CharacterScreen.getInstance().absoluteIndex()).name);
				} else if (label.indexOf("放　　弃") != -1) {
					final StringBuffer question = new StringBuffer();
					question.append("放弃");
					question.append(" ").append(GameContext.getInstance().quests.elementAt(CharacterScreen.getInstance().absoluteIndex()).name).append(" ").append("？");
					CharacterScreen.getInstance().openDialog(question.toString(), CharacterScreen.statusColor(GameContext.getInstance().quests.elementAt(CharacterScreen.getInstance().absoluteIndex()).level), index, (byte) 1, -1);
				} else if (label.indexOf("传　　送") != -1) {
					// Teleport is refused while GameScreen is paused; the request is wrapped
					// between beginTransition and endTransition.
					if (GameScreen.getInstance().paused) {
						GameMain.getInstance().showHint("战斗中无法传送");
					} else {
						GameMain.getInstance().setBusy(true);
						PacketReaders.beginTransition();
						MessageManager.sendTeleportTo((byte)1, GameContext.getInstance().quests.elementAt(CharacterScreen.getInstance().absoluteIndex()).id);
						PacketReaders.endTransition();
					}
				}
				break;

			case 64:
				// Only 使用 and 物品属性 open panels; any other label does nothing here.
				if (label.indexOf("使　　用") != -1) {
					new ItemListPanel("生活技能", 0, menuType);
					ItemListPanel.getInstance().setText("使用");
				} else if (label.indexOf("物品属性") != -1) {
					new ItemListPanel("生活技能", 0, menuType);
					ItemListPanel.getInstance().setText("爱对方的发生大幅度上升幅度是十分");
				} else {
					label.indexOf("返　　回");
				}
				break;

			default:
				break;
		}
		// Closes the menu by sending resultCode; branches that reopened this menu, or that are
		// waiting on gem costs, cleared shouldClose.
		if (shouldClose != 0) {
			ChatPanel.getInstance().sendCommand((int) this.resultCode);
		}
	}

	/** 7577: the costs that an open menu's 打孔 waited for came; 打孔 runs again and asks. */
	static void costsCame() {
		if (instance != null && instance.items != null && instance.items[GameContext.getInstance().selectedItemIndex].indexOf("打　　孔") != -1) {
			instance.executeCommand(GameContext.getInstance().selectedItemIndex);
		}
	}

	/**
	 * Box centred on screen: width is 1.5 times the widest label and height is layout[0]. With
	 * layout[1] 100, layout[0] 68 and a 240 x 320 screen: width 150, height 68, x 45, y 126.
	 */
	private short[] computeBounds() {
		// Integer arithmetic truncates: a label width of 101 gives 101 * 3 / 2 = 151.
		final short width = (short) (this.layout[1] * 3 / 2);
		final short height = this.layout[0];
		final short x = (short)((GameConfig2.screenWidth - width) / 2);
		final short y = (short)((GameConfig2.screenHeight - height) / 2);
		return new short[] {x, y, width, height };
	}
}
