package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Image;

public final class CharacterScreen implements Widget {
    private boolean active = false;
    public boolean dirty;
    public boolean paused;
    public short cursorIndex;
    public short scrollTop;
    public byte visibleRows;
    private boolean waiting = false;
    private byte columnCount;
    private byte itemCount;
    public byte itemType;
    public byte subMode;
    public byte mode;
    private short clipHeight;
    private int scrollDelay;
    private short scrollOffset;
    private byte columnCount2;
    private byte categoryIndex;
    private byte tabIndex;
    private byte gridOffset;
    public int infoWidth;
    private byte[] softKeyStates;
    public String title = "";
    private int accentColor;
    private String[] itemNames;
    private int tabBoxX;
    private int tabBoxY;
    private int tabBoxWidth;
    private byte hintMode;
    public byte tabIndex2;
    private static String[] cachedLabels = null;
    private String[] wrappedLines;
    public short listCount;
    private byte cursorPos;
    public byte selectedSlot;
    private byte activePanel;
    private byte hoverPanel;
    public int counter;
    public byte counter2;
    private short barX;
    public Popup confirmDialog;
    private boolean enabled = true;
    private boolean altPage = false;
    public boolean closing3;
    private boolean busy2;
    public OptionPicker cursor = new OptionPicker();
    public ScrollableTextList actionPopup;
    private TextWrapper gameObject;
    public static CharacterScreen instance = null;
    private Image background;
    private short contentX;
    private short contentY;
    private short columnWidth;
    private short gapX;
    private short panelWidth;
    public byte category;
    public int coins;
    public ItemGrid currentMenu;
    private short barLength;
    private short barHeight;
    private short barLeft;
    private byte barCount;
    public byte busy;
    public HotbarPanel frame;
    public AnimatedSprite[] slots;
    public int hintY;
    public ItemGrid infoPanel;
    private boolean locked;
    public byte arrowIndex;
    public int count;
    private int footerHeight;
    public byte confirmState;
    public boolean confirmed;
    private short leftArrowX;
    private short rightArrowX;
    private short arrowY;
    private short rowGap;
    private AnimatedSprite[] arrowImages;
    private short cellSize;
    private int hitX;
    private int hitY;
    private int hitW;
    private int hitH;
    private boolean autoScroll;
    private short bagSlotX;
    private short bagSlotY;
    private short cellX;
    private short cellY;
    private short boxY2;
    private int listTopY;
    private boolean bagFull;
    private short slideOffset;
    private short slideRange;
    private short slideMin;
    public byte activeSet;
    public String message;
    private int anchorX;
    private int anchorY;
    private Hashtable iconCache;
    private ItemGrid actionList;
    private int choice;

    /**
     * Updates character screen input and animations.
     */
    public final void update(int delta) {
        // While the screen is inactive nothing here runs. scrollDelay does not count down and no
        // input is consumed, so queued key and pointer state stays for whoever handles it next.
        if (!active) {
            return;
        }

        if (scrollDelay > 0) {
            scrollDelay -= delta;
        }

        // The frame advances before any of the modal checks below. Animation keeps running even
        // while a panel, dialog or tooltip has taken the input.
        GameScreen.getInstance().advanceFrame();
        // An open ItemListPanel takes every key for this update. The return also skips the pointer
        // handling, the overlay tick and the per-mode ticks at the end.
        if (ItemListPanel.getInstance() != null) {
            ItemListPanel.getInstance().handleKeys();
            return;
        }

        // The confirm dialog only blocks input while autoScroll is off. With autoScroll on, the
        // screen keeps handling keys under an open dialog.
        if (!autoScroll && confirmDialog != null) {
            confirmDialog.update();
            return;
        }

        if (ItemTooltip.getInstance() != null) {
            ItemTooltip.getInstance().update(delta);
            return;
        }

        if (EncounterTimer.getInstance() != null) {
            EncounterTimer.getInstance().advance();
        }
        // A pending notice waits noticeTimer (in delta units) before it is shown. noticeShown is
        // set before setCommand, so the soft-key command is installed once only, not on every
        // update.
        if (GameContext.getInstance().pendingNotice != null) {
            if (!GameContext.getInstance().noticeShown) {
                if (GameContext.getInstance().noticeTimer > 0) {
                    GameContext.getInstance().noticeTimer -= delta;
                } else {
                    GameContext.getInstance().noticeShown = true;
                    setCommand(1, 0, 2);
                }
            } else if (bagFull && GameContext.getInstance().noticeTimer <= 0) {
                // After the notice is shown and the bag is full, the text slides 2 pixels per
                // update, whatever delta is. With slideRange 100 and slideMin 20, span is 80.
                // slideOffset runs down from 20 and jumps back to 20 once it reaches -100, so the
                // strip loops.
                short span = (short) (slideRange - slideMin);
                slideOffset -= 2;
                if (slideOffset <= -(span + slideMin)) {
                    slideOffset = slideMin;
                }
            }
        }
        // Only one key is handled per update, because each branch below is an else of the one
        // before. A release of either of these two keys comes first: it clears leftSoftState and
        // activates the selection before any direction, page or fire key is looked at.
        if (!GameMain.getInstance().isKeyReleased(65536) && !GameMain.getInstance().isKeyReleased(262144)) {
            // A press (not a release) of the first key only marks the left soft key as held, so
            // the screen can draw it pressed. The action waits for the release handled above.
            if (!GameMain.getInstance().isKeyPressed(65536) && !GameMain.getInstance().isKeyReleased(262144)) {
                // The right soft key works the same way: pressing it sets rightSoftState to 1, and
                // only the release resets it and calls goBack.
                if (GameMain.getInstance().isKeyReleased(131072)) {
                    GameMain.getInstance().rightSoftState = 0;
                    goBack();
                } else if (GameMain.getInstance().isKeyPressed(131072)) {
                    GameMain.getInstance().rightSoftState = 1;
                } else if (GameMain.getInstance().isKeyPressed(4096)) {
                    // Direction keys move the list cursor only for itemType 0. In mode -127 with
                    // itemType 3 they go to handleDirection as 1 up, 2 down, 3 left, 4 right. Any
                    // other combination ignores them.
                    if (itemType == 0) {
                        moveUp();
                    } else if (mode == -127 && itemType == 3) {
                        handleDirection((byte) 1);
                    }
                } else if (GameMain.getInstance().isKeyPressed(8192)) {
                    if (itemType == 0) {
                        moveDown();
                    } else if (mode == -127 && itemType == 3) {
                        handleDirection((byte) 2);
                    }
                } else if (GameMain.getInstance().isKeyPressed(16384)) {
                    if (itemType == 0) {
                        moveLeft();
                    } else if (mode == -127 && itemType == 3) {
                        handleDirection((byte) 3);
                    }
                } else if (GameMain.getInstance().isKeyPressed(32768)) {
                    if (itemType == 0) {
                        moveRight();
                    } else if (mode == -127 && itemType == 3) {
                        handleDirection((byte) 4);
                    }
                } else if (GameMain.getInstance().isKeyHeld(4)) {
                    if (itemType == 0) {
                        switch (mode) {
                            case -44:
                                if (GameContext.getInstance().currentTrade != null
                                        && (itemType == 0 || wrappedLines != null || scrollDelay <= 0)) {
                                    if (scrollOffset < 0) {
                                        columnCount2 = -4;
                                    } else if (scrollOffset >= 2) {
                                        columnCount2 = 2;
                                    } else {
                                        columnCount2 = 0;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (GameMain.getInstance().isKeyHeld(256)) {
                    if (itemType == 0) {
                        switch (mode) {
                            case -44:
                                if (GameContext.getInstance().currentTrade != null
                                        && (itemType == 0 || wrappedLines != null)) {
                                    // Holding this key sets columnCount2 to 4 and zeroes
                                    // scrollDelay, so a scroll waiting on the delay can go at
                                    // once.
                                    columnCount2 = 4;
                                    scrollDelay = 0;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (GameMain.getInstance().isKeyPressed(32)) {
                    // the key is consumed here without any action
                    if (itemType == 0) {
                    }
                } else if (GameMain.getInstance().isKeyPressed(2)) {
                    if (itemType == 0) {
                        previousPage();
                    }
                } else if (GameMain.getInstance().isKeyPressed(8)) {
                    if (itemType == 0) {
                        nextPage();
                    }
                } else if (GameMain.getInstance().isKeyPressed(1)) {
                    handleFire();
                }
            } else {
                GameMain.getInstance().leftSoftState = 1;
            }
        } else {
            GameMain.getInstance().leftSoftState = 0;
            activateSelection();
        }

        // Pointer input is looked at only on the update where the pointer is released, so each tap
        // acts once.
        if (GameMain.getInstance().pointerEnabled && GameMain.getInstance().pointerReleased) {
            if (GameMain.getInstance().isLeftSoftTapped()) {
                // A soft-key state of 100 turns off tapping that soft key. A tap on it then does
                // nothing, not even goBack or activation.
                if (softKeyStates[1] != 100) {
                    if (ItemListPanel.getInstance() != null) {
                        ItemListPanel.getInstance().handleAction();
                    } else {
                        activateSelection();
                    }
                }
            } else if (GameMain.getInstance().isRightSoftTapped()) {
                if (softKeyStates[2] != 100) {
                    if (ItemListPanel.getInstance() != null) {
                        ItemListPanel.getInstance().handleSelect();
                    } else {
                        goBack();
                    }
                }
            } else if (GameMain.getInstance().isPointerIn(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight)) {
                switch (mode) {
                    case -72:
                    case -35:
                        onScreenTapped();
                        break;
                    case -48: {
                        cursor.handleInput();
                        // Tap test for the list under the cursor tabs. The height is the shown row
                        // count, min(category size, visibleRows), times fontHeight, less 2 so a
                        // tap on the bottom edge misses. With fontHeight 14 and the top at 40, a
                        // tap at y 75 gives row (75 - 40) / 14 = 2, counted from the top of the
                        // drawn list.
                        short rowsHeight = (short) ((GameContext.categorySizes[count] > visibleRows
                                ? visibleRows : GameContext.categorySizes[count]) * GameConfig2.fontHeight);
                        if (GameMain.getInstance().isTappedIn(12, cursor.contentHeight + 8,
                                TextRenderer.getPanelWidth(), rowsHeight - 2)) {
                            short clicked = (short) ((GameMain.getInstance().y - cursor.contentHeight - 8)
                                    / GameConfig2.fontHeight);
                            // A tap on the row that is already selected activates it. A tap on any
                            // other row only moves the cursor there, so selecting takes two taps.
                            if (cursorIndex == clicked) {
                                activateSelection();
                                break;
                            }
                            cursorIndex = clicked;
                        }
                        break;
                    }
                    case -43: {
                        // fullBounds holds x, y, width and height, in that order.
                        short[] bounds = cursor.fullBounds;
                        if (GameMain.getInstance().isTappedIn(bounds[0], bounds[1], bounds[2], bounds[3])) {
                            cursor.handleInput();
                            // Only one of the tabs, cancel and confirm can hold focus. Focusing
                            // one clears the others, and updateMode then setFilter picks the
                            // filter from the new focus: -1 for the tabs, 10 for cancel,
                            // GameConfig2.defaultFilter for confirm.
                            if (cursor.hovered) {
                                cursor.hovered = true;
                                GameContext.getInstance().confirmButton.setFocused(false);
                                GameContext.getInstance().cancelButton.setFocused(false);
                                updateMode();
                                setFilter((byte) -1);
                            }
                        } else if (GameMain.getInstance().isTappedIn(GameContext.getInstance().cancelButton.x,
                                GameContext.getInstance().cancelButton.y,
                                GameContext.getInstance().cancelButton.width,
                                GameContext.getInstance().cancelButton.height)) {
                            GameContext.getInstance().cancelButton.updateInput();
                            if (GameContext.getInstance().cancelButton.isFocused()) {
                                GameContext.getInstance().cancelButton.setFocused(true);
                                GameContext.getInstance().confirmButton.setFocused(false);
                                cursor.hovered = false;
                                updateMode();
                                setFilter((byte) 10);
                                // A tap that both focuses and presses a button activates the
                                // selection at once. A tap that only gives it focus does not.
                                if (GameContext.getInstance().cancelButton.isPressed()) {
                                    activateSelection();
                                }
                            }
                        } else if (GameMain.getInstance().isTappedIn(GameContext.getInstance().confirmButton.x,
                                GameContext.getInstance().confirmButton.y,
                                GameContext.getInstance().confirmButton.width,
                                GameContext.getInstance().confirmButton.height)) {
                            GameContext.getInstance().confirmButton.updateInput();
                            if (GameContext.getInstance().confirmButton.isFocused()) {
                                GameContext.getInstance().confirmButton.setFocused(true);
                                GameContext.getInstance().cancelButton.setFocused(false);
                                cursor.hovered = false;
                                updateMode();
                                setFilter(GameConfig2.defaultFilter);
                                if (GameContext.getInstance().confirmButton.isPressed()) {
                                    activateSelection();
                                }
                            }
                        }
                        break;
                    }
                    case -39: {
                        // The same exclusive focus over four targets here: side tabs, cursor tabs,
                        // cancel and confirm. selectSection gets -1 for either tab strip, 2 for
                        // cancel and 3 for confirm.
                        short[] tabBounds = GameContext.getInstance().sideTabs.fullBounds;
                        short[] cursorBounds = cursor.fullBounds;
                        if (GameMain.getInstance().isTappedIn(tabBounds[0], tabBounds[1], tabBounds[2], tabBounds[3])) {
                            GameContext.getInstance().sideTabs.handleInput();
                            if (GameContext.getInstance().sideTabs.hovered) {
                                GameContext.getInstance().sideTabs.hovered = true;
                                GameContext.getInstance().confirmButton.setFocused(false);
                                GameContext.getInstance().cancelButton.setFocused(false);
                                cursor.hovered = false;
                                selectSection((byte) -1);
                            }
                        } else if (GameMain.getInstance().isTappedIn(cursorBounds[0], cursorBounds[1],
                                cursorBounds[2], cursorBounds[3])) {
                            cursor.handleInput();
                            if (cursor.hovered) {
                                cursor.hovered = true;
                                GameContext.getInstance().confirmButton.setFocused(false);
                                GameContext.getInstance().cancelButton.setFocused(false);
                                GameContext.getInstance().sideTabs.hovered = false;
                                selectSection((byte) -1);
                            }
                        } else if (GameMain.getInstance().isTappedIn(GameContext.getInstance().cancelButton.x,
                                GameContext.getInstance().cancelButton.y,
                                GameContext.getInstance().cancelButton.width,
                                GameContext.getInstance().cancelButton.height)) {
                            GameContext.getInstance().cancelButton.updateInput();
                            if (GameContext.getInstance().cancelButton.isFocused()) {
                                GameContext.getInstance().cancelButton.setFocused(true);
                                GameContext.getInstance().confirmButton.setFocused(false);
                                GameContext.getInstance().sideTabs.hovered = false;
                                cursor.hovered = false;
                                selectSection((byte) 2);
                                if (GameContext.getInstance().cancelButton.isPressed()) {
                                    activateSelection();
                                }
                            }
                        } else if (GameMain.getInstance().isTappedIn(GameContext.getInstance().confirmButton.x,
                                GameContext.getInstance().confirmButton.y,
                                GameContext.getInstance().confirmButton.width,
                                GameContext.getInstance().confirmButton.height)) {
                            GameContext.getInstance().confirmButton.updateInput();
                            if (GameContext.getInstance().confirmButton.isFocused()) {
                                GameContext.getInstance().confirmButton.setFocused(true);
                                GameContext.getInstance().cancelButton.setFocused(false);
                                GameContext.getInstance().sideTabs.hovered = false;
                                cursor.hovered = false;
                                selectSection((byte) 3);
                                if (GameContext.getInstance().confirmButton.isPressed()) {
                                    activateSelection();
                                }
                            }
                        }
                        break;
                    }
                    case -33:
                    case -32:
                    case -31: {
                        cursor.handleInput();
                        // isChanged is cleared after the refresh, so refreshList runs once per tab
                        // change and not on every update.
                        if (cursor.isChanged()) {
                            refreshList();
                            cursor.clearChanged();
                        }
                        // This list starts one text line plus 1 pixel below the tab strip. The hit
                        // test and the row maths must use the same top, or a tap selects the wrong
                        // row.
                        int listY = cursor.contentHeight + GameConfig2.fontHeight + 1;
                        short rowsHeight = (short) ((listCount > visibleRows ? (short) visibleRows : listCount)
                                * GameConfig2.fontHeight);
                        if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(), rowsHeight - 2)) {
                            short clicked = (short) ((GameMain.getInstance().y - listY) / GameConfig2.fontHeight);
                            if (cursorIndex == clicked) {
                                activateSelection();
                                break;
                            }
                            cursorIndex = clicked;
                        }
                        break;
                    }
                    case -26:
                    case -25:
                        if (getInstance().actionPopup != null) {
                            getInstance().actionPopup.handleTouch();
                        }
                        break;
                    case -6: {
                        // The slot is read before handleInput. If the tap leaves the same slot
                        // selected, that is a second tap on it and activates it.
                        byte selected = frame.getSelectedSlot();
                        frame.handleInput();
                        if (selected == frame.getSelectedSlot()) {
                            activateSelection();
                        }
                        break;
                    }
                    case 11:
                        infoPanel.scrollToTop();
                        infoPanel.relayout();
                        break;
                    case 31:
                        cursor.handleInput();
                        // Leaving any tab other than 3 pops the top of screenStack before the new
                        // tab loads. Leaving tab 3 pops nothing.
                        if (tabIndex2 != cursor.getSelected()) {
                            if (tabIndex2 != 3) {
                                GameContext.getInstance().screenStack.removeElementAt(
                                        GameContext.getInstance().screenStack.size() - 1);
                            }
                            tabIndex2 = cursor.getSelected();
                            loadTab(cursor.getSelected());
                        }
                        GameContext.getInstance().confirmButton.updateInput();
                        // A tap in this fixed strip gives focus back to the tabs and sets hintMode
                        // to 0.
                        if (GameMain.getInstance().isTappedIn(4, 38, GameUiConfig.panelInsetRight, 32)) {
                            cursor.hovered = true;
                            GameContext.getInstance().confirmButton.setFocused(false);
                            hintMode = 0;
                        }
                        // On tab 3 the tabs always keep focus and the details panel is not
                        // refreshed.
                        if (tabIndex2 == 3) {
                            cursor.hovered = true;
                            GameContext.getInstance().confirmButton.setFocused(false);
                            hintMode = 0;
                            break;
                        }
                        // A tap in the tab box moves focus to the confirm button and sets hintMode
                        // to 1. The details then show the value that button holds.
                        if (GameMain.getInstance().isTappedIn(tabBoxX, tabBoxY, tabBoxWidth, 48)) {
                            cursor.hovered = false;
                            GameContext.getInstance().confirmButton.setFocused(true);
                            hintMode = 1;
                        }
                        showDetails(GameContext.getInstance().altItemTable,
                                GameContext.getInstance().confirmButton.getValue());
                        break;
                    case 61:
                        // While dirty, taps in mode 61 are ignored. Otherwise items reload only
                        // when the selected tab really changes.
                        if (!dirty) {
                            cursor.hovered = true;
                            cursor.handleInput();
                            if (busy != cursor.getSelected()) {
                                busy = cursor.getSelected();
                                reloadItems();
                            }
                        }
                        break;
                    case 63: {
                        cursor.handleInput();
                        if (cursor.isChanged()) {
                            rebuildEntries();
                            cursor.clearChanged();
                        }
                        int listY = cursor.contentHeight + GameConfig2.fontHeight + 4;
                        short rowsHeight = (short) ((listCount > visibleRows ? (short) visibleRows : listCount)
                                * GameConfig2.fontHeight);
                        if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(), rowsHeight - 2)) {
                            short clicked = (short) ((GameMain.getInstance().y - listY) / GameConfig2.fontHeight);
                            if (cursorIndex == clicked) {
                                activateSelection();
                                break;
                            }
                            cursorIndex = clicked;
                        }
                        break;
                    }
                    case 64: {
                        cursor.handleInput();
                        int listY = cursor.contentHeight + 5;
                        short rowsHeight = (short) ((listCount > visibleRows ? (short) visibleRows : listCount)
                                * GameConfig2.fontHeight);
                        if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(), rowsHeight - 2)) {
                            short clicked = (short) ((GameMain.getInstance().y - listY) / GameConfig2.fontHeight);
                            if (cursorIndex == clicked) {
                                activateSelection();
                                break;
                            }
                            cursorIndex = clicked;
                        }
                        break;
                    }
                    default:
                        break;
                }

                if (itemType != 2 && ItemListPanel.getInstance() == null) {
                    // A tap on the bar picks a segment. barCount must not be 0, since it divides
                    // the bar length. With barLeft 10, barLength 120 and barCount 4, each segment
                    // is 30 pixels wide, and a tap at x 75 gives busy = 65 / 30 = 2.
                    if (barCount != 0 && GameMain.getInstance().isTappedIn(barLeft, GameConfig2.fontHeight + 2 + 3,
                            barLength, barHeight)) {
                        busy = (byte) ((GameMain.getInstance().x - barLeft) / (barLength / barCount));
                        switch (mode) {
                            case -113:
                                updateBarSelection();
                                refreshStats();
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (mode) {
                            case -127:
                                if (GameContext.getInstance().currentTrade != null) {
                                    // The hit rectangle is split in half. With hitW 100, a tap in
                                    // the left 50 pixels moves left and one starting 50 pixels in
                                    // moves right. Both clear button focus and set choiceActive,
                                    // so the choice shows as picked by tapping.
                                    if (GameMain.getInstance().isTappedIn(hitX, hitY, hitW >> 1, hitH)) {
                                        if (GameContext.getInstance().rightButton != null) {
                                            GameContext.getInstance().rightButton.setFocused(false);
                                        }
                                        if (GameContext.getInstance().leftButton != null) {
                                            GameContext.getInstance().leftButton.setFocused(false);
                                        }
                                        moveLeft();
                                        TextRenderer.choiceActive = true;
                                    } else if (GameMain.getInstance().isTappedIn(hitX + (hitW >> 1), hitY, hitW >> 1,
                                            hitH)) {
                                        if (GameContext.getInstance().rightButton != null) {
                                            GameContext.getInstance().rightButton.setFocused(false);
                                        }
                                        if (GameContext.getInstance().leftButton != null) {
                                            GameContext.getInstance().leftButton.setFocused(false);
                                        }
                                        moveRight();
                                        TextRenderer.choiceActive = true;
                                    }
                                    // A button that already has focus fires on press. An unfocused
                                    // button only takes focus on this tap. Taking focus clears the
                                    // other button and choiceActive, and in the left case also
                                    // focuses hintToggle.
                                    if (GameContext.getInstance().leftButton != null) {
                                        if (GameContext.getInstance().leftButton.isFocused()) {
                                            GameContext.getInstance().leftButton.updateInput();
                                            if (GameContext.getInstance().leftButton.isPressed()) {
                                                handleFire();
                                            }
                                        } else {
                                            GameContext.getInstance().leftButton.updateInput();
                                            if (GameContext.getInstance().leftButton.isFocused()) {
                                                if (GameContext.getInstance().rightButton != null) {
                                                    GameContext.getInstance().rightButton.setFocused(false);
                                                }
                                                TextRenderer.choiceActive = false;
                                                GameContext.hintToggle.setFocused(true);
                                            }
                                        }
                                    }
                                    if (GameContext.getInstance().rightButton != null) {
                                        GameContext.getInstance();
                                        if (GameContext.getInstance().rightButton.isFocused()) {
                                            GameContext.getInstance().rightButton.updateInput();
                                            if (GameContext.getInstance().rightButton.isPressed()) {
                                                handleFire();
                                            }
                                        } else {
                                            GameContext.getInstance().rightButton.updateInput();
                                            if (GameContext.getInstance().rightButton.isFocused()) {
                                                if (GameContext.getInstance().leftButton != null) {
                                                    GameContext.getInstance().leftButton.setFocused(false);
                                                }
                                                TextRenderer.choiceActive = false;
                                            }
                                        }
                                    }
                                }
                                break;
                            case -113:
                            case -49:
                            case -46:
                            case -44:
                            case -38:
                            case -37: {
                                int listY;
                                // When the bar is shown the list starts one more text line down.
                                // Both tops keep a 16-pixel margin.
                                if (barCount != 0) {
                                    listY = (GameConfig2.fontHeight << 1) + 16;
                                } else {
                                    listY = GameConfig2.fontHeight + 16;
                                }
                                short rowsHeight = (short) ((listCount > visibleRows ? (short) visibleRows : listCount)
                                        * GameConfig2.fontHeight);
                                if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(),
                                        rowsHeight - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - listY) / GameConfig2.fontHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                }
                                break;
                            }
                            case -91: {
                                // In this mode the list starts half a text line plus 38 pixels
                                // from the top.
                                int listY = GameConfig2.fontHeight / 2 + 38;
                                short rowsHeight = (short) ((listCount > visibleRows ? (short) visibleRows : listCount)
                                        * GameConfig2.fontHeight);
                                if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(),
                                        rowsHeight - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - listY) / GameConfig2.fontHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                }
                                break;
                            }
                            case -82: {
                                short rowsHeight = (short) ((listCount > visibleRows ? (short) visibleRows : listCount)
                                        * GameConfig2.fontHeight);
                                if (GameMain.getInstance().isTappedIn(12, 43, TextRenderer.getPanelWidth(),
                                        rowsHeight - 2)) {
                                    // The list top is 43, the same 38 + 5 used in the tap test
                                    // above, so rows are counted from where they are drawn.
                                    short clicked = (short) ((GameMain.getInstance().y - 38 - 5) / GameConfig2.fontHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                }
                                break;
                            }
                            case -81: {
                                cursor.handleInput();
                                // When the tab changes, slots are rebuilt and the action list
                                // loses focus. Otherwise the tabs lose hover and the action list
                                // takes the input.
                                if (cursor.isChanged()) {
                                    rebuildSlots();
                                    actionList.setFocused(false);
                                    cursor.clearChanged();
                                } else {
                                    cursor.hovered = false;
                                    actionList.updateInput();
                                }
                                int tapX = GameMain.getInstance().x;
                                // The tab toggle is 26 by 27 pixels at anchorX + 165. The slot
                                // strip is 22 pixels per slot.
                                if (GameMain.getInstance().isTappedIn(anchorX - 11 + 176, anchorY, 26, 27)) {
                                    GameScreen.getInstance().toggleTab();
                                    break;
                                }
                                if (GameMain.getInstance().isTappedIn(anchorX - 10, anchorY,
                                        8 * GameScreen.getInstance().slotCount + 22, GameConfig2.iconSize)) {
                                    // Taps to the right of the toggle are moved left by its
                                    // 26-pixel width, so the gap it makes does not push the slot
                                    // index up. With anchorX 20, a tap at x 250 passes 211,
                                    // becomes 224, and gives slot (224 - 20 + 11) / 22 = 9.
                                    if (GameMain.getInstance().x > anchorX - 11 + 176 + 26) {
                                        tapX -= 26;
                                    }
                                    pickSlot((tapX - anchorX + 11) / 22);
                                }
                                break;
                            }
                            case -80:
                            case -10:
                            case 1:
                                // Here barX is used as the list top. The height comes from
                                // itemNames, not listCount, and when itemNames is null the tap is
                                // ignored.
                                if (itemNames != null && GameMain.getInstance().isTappedIn(12, barX,
                                        TextRenderer.getPanelWidth(), itemNames.length * GameConfig2.fontHeight - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - barX) / GameConfig2.fontHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                    // Once the cursor moves, the new name is set up to scroll in a
                                    // width 38 pixels short of the screen.
                                    initTextScroll(itemNames[selectedIndex()], (short) (GameConfig2.screenWidth - 38));
                                }
                                break;
                            case -51:
                            case 34: {
                                int listY = 38 + GameConfig2.fontHeight + 5;
                                short rowsHeight = (short) ((listCount > visibleRows ? (short) visibleRows : listCount)
                                        * GameConfig2.fontHeight);
                                if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(),
                                        rowsHeight - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - listY) / GameConfig2.fontHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                }
                                break;
                            }
                            case -50:
                                actionPopup.handleTouch();
                                break;
                            case -47: {
                                short rowsHeight = (short) ((listCount > visibleRows ? (short) visibleRows : listCount)
                                        * GameConfig2.fontHeight + GameConfig2.fontHeight);
                                if (GameMain.getInstance().isTappedIn(12, 70 + GameConfig2.fontHeight,
                                        TextRenderer.getPanelWidth(), rowsHeight - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - 38 - 32 - GameConfig2.fontHeight)
                                            / GameConfig2.fontHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                    updatePreview();
                                }
                                break;
                            }
                            case -40:
                                cursor.handleInput();
                                break;
                            case -36: {
                                int listY = 38 + GameConfig2.fontHeight + 4;
                                short rowsHeight = (short) ((listCount > visibleRows ? (short) visibleRows : listCount)
                                        * GameConfig2.fontHeight);
                                if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(),
                                        rowsHeight - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - listY) / GameConfig2.fontHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                    select(selectedIndex());
                                }
                                break;
                            }
                            case -16:
                            case -15: {
                                short listY = (short) (38 + (GameConfig2.screenHeight >> 2) + 2 + 8);
                                byte rowHeight = GameConfig2.fontHeight;
                                // When busy is 2, rows are 25 pixels tall instead of one text
                                // line. The hit test and the row index both divide by rowHeight.
                                if (busy == 2) {
                                    rowHeight = 25;
                                }
                                short rows = listCount > visibleRows ? (short) visibleRows : listCount;
                                if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(),
                                        (short) (rows * rowHeight) - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - listY) / rowHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                }
                                break;
                            }
                            case -11: {
                                byte previous = cursor.getSelected();
                                cursor.handleInput();
                                GameContext.getInstance().confirmButton.updateInput();
                                cursor.hovered = !GameContext.getInstance().confirmButton.isFocused();
                                byte selected = cursor.getSelected();
                                // A group with a positive default sets the confirm button's value
                                // to it. Zero or less leaves the value the user set.
                                if (GameContext.groupDefaults[selected] > 0) {
                                    GameContext.getInstance().confirmButton.setValue(GameContext.groupDefaults[selected]);
                                }
                                if (previous != selected) {
                                    refreshProperties((int) selected);
                                }
                                // The group table is keyed by Integer. The same table and value go
                                // to both showProperties and showDetails so the two panels agree.
                                showProperties((Hashtable) GameContext.getInstance().itemGroups.get(
                                        new Integer(cursor.getSelected())),
                                        GameContext.getInstance().confirmButton.getValue());
                                getInstance().showDetails((Hashtable) GameContext.getInstance().itemGroups.get(
                                        new Integer(cursor.getSelected())),
                                        GameContext.getInstance().confirmButton.getValue());
                                break;
                            }
                            case -7:
                                cursor.handleInput();
                                busy = cursor.getSelected();
                                if (cursor.isChanged()) {
                                    switchCategory();
                                    cursor.clearChanged();
                                }
                                if (busy == 3) {
                                    short rowsHeight = (short) ((listCount > visibleRows ? (short) visibleRows : listCount)
                                            * GameConfig2.fontHeight);
                                    if (GameMain.getInstance().isTappedIn(12, listTopY, TextRenderer.getPanelWidth(),
                                            rowsHeight - 2)) {
                                        short clicked = (short) ((GameMain.getInstance().y - listTopY)
                                                / GameConfig2.fontHeight);
                                        if (cursorIndex == clicked) {
                                            activateSelection();
                                            break;
                                        }
                                        cursorIndex = clicked;
                                    }
                                    break;
                                }
                                actionPopup.handleTouch();
                                break;
                            case -5:
                                // The bag slot is a 48 by 55 area and counts as slot 8.
                                if (GameMain.getInstance().isTappedIn(bagSlotX, bagSlotY, 48, 55)) {
                                    if (selectedSlot == 8) {
                                        activateSelection();
                                        break;
                                    }
                                    selectedSlot = 8;
                                    if (mode == -6) {
                                        buildInfoText(4);
                                        break;
                                    }
                                    buildInfoText(0);
                                    break;
                                }
                                // The grid is 4 columns of 22 by 23 pixels, with 3 pixels of
                                // padding at the top, and slot = row * 4 + column. A tap 50 pixels
                                // right and 30 pixels down gives column 2, row 1, slot 6.
                                if (GameMain.getInstance().isTappedIn(cellX, cellY + 3, 90, 45)) {
                                    byte column = (byte) ((GameMain.getInstance().x - cellX) / 22);
                                    byte row = (byte) ((GameMain.getInstance().y - cellY - 3) / 23);
                                    if (selectedSlot == (row << 2) + column) {
                                        activateSelection();
                                        break;
                                    }
                                    selectedSlot = (byte) ((row << 2) + column);
                                    if (mode == -6) {
                                        showDetails(GameContext.getInstance().altItemTable, selectedSlot);
                                        break;
                                    }
                                    showDetails(GameContext.getInstance().itemTable, selectedSlot);
                                }
                                break;
                            case 10:
                            case 21:
                            case 22:
                            case 33:
                            case 36:
                            case 37:
                            case 38:
                            case 39: {
                                byte previous = cursor.getSelected();
                                // While locked, frame and tab input are skipped, but the confirm
                                // button still takes taps.
                                if (!locked) {
                                    frame.handleInput();
                                    cursor.handleInput();
                                }
                                GameContext.getInstance().confirmButton.updateInput();
                                if (GameContext.getInstance().confirmButton.isFocused()) {
                                    getInstance().select(1);
                                }
                                // A new panel loads only when the tabs have focus, the screen is
                                // not locked and the tab really changed.
                                if (cursor.hovered && !locked && previous != cursor.getSelected()) {
                                    getInstance().select(2);
                                    activePanel = cursor.getSelected();
                                    loadPanel();
                                }
                                // When the frame is activated, focus goes to it and activePanel
                                // goes back to 0.
                                if (frame.isActivated()) {
                                    activePanel = 0;
                                    getInstance().select(0);
                                    frame.handleInput();
                                    frame.setActive(true);
                                }
                                break;
                            }
                            case 35: {
                                cursor.handleInput();
                                short rowsHeight = (short) ((GameContext.listSizes[arrowIndex] > visibleRows
                                        ? visibleRows : GameContext.listSizes[arrowIndex]) * GameConfig2.fontHeight);
                                if (GameMain.getInstance().isTappedIn(12, cursor.contentHeight + 8,
                                        TextRenderer.getPanelWidth(), rowsHeight - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - cursor.contentHeight - 8)
                                            / GameConfig2.fontHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                }
                                break;
                            }
                            case 42: {
                                cursor.handleInput();
                                // A category change resets scrolling and the view before
                                // reloading, so the new list starts at the top.
                                if (cursor.isChanged()) {
                                    GameContext.getInstance().selectedTab = cursor.getSelected();
                                    busy = cursor.getSelected();
                                    scrollOffset = 0;
                                    resetView();
                                    closing3 = true;
                                    reloadCategory();
                                    cursor.clearChanged();
                                }
                                short rowsHeight = (short) ((listCount > visibleRows ? (short) visibleRows : listCount)
                                        * GameConfig2.fontHeight);
                                if (GameMain.getInstance().isTappedIn(12, cursor.contentHeight + 8,
                                        TextRenderer.getPanelWidth(), rowsHeight - 2)) {
                                    short clicked = (short) ((GameMain.getInstance().y - cursor.contentHeight - 8)
                                            / GameConfig2.fontHeight);
                                    if (cursorIndex == clicked) {
                                        activateSelection();
                                        break;
                                    }
                                    cursorIndex = clicked;
                                    // Moving the cursor also resets scrollOffset, so the text of
                                    // the new row starts from its beginning.
                                    scrollOffset = 0;
                                }
                                break;
                            }
                            case 60: {
                                // Channel rows are rowGap + a text line + 5 pixels tall, counted
                                // from y 36. The row found is offset by tabIndex into
                                // categoryIndex. gridOffset follows the row but never goes past 5.
                                short rowSpan = (short) (rowGap + GameConfig2.fontHeight + 5);
                                for (int row = 0; row < TextLabels.chatChannelNames.length; row++) {
                                    if (GameMain.getInstance().y - 36 > rowSpan * row
                                            && GameMain.getInstance().y - 36 < rowSpan * (row + 1)
                                            && categoryIndex != (byte) (row + tabIndex)) {
                                        categoryIndex = (byte) row;
                                        if (tabIndex > 0) {
                                            categoryIndex += tabIndex;
                                        }
                                        gridOffset = (byte) row;
                                        if (gridOffset > 5) {
                                            gridOffset = 5;
                                        }
                                    }
                                }
                                // Each arrow's tap area is four cells wide. The right one is
                                // centred two cells left of rightArrowX. The height is the screen
                                // less 80 pixels.
                                if (GameMain.getInstance().isTappedIn(leftArrowX, arrowY, cellSize << 2,
                                        GameConfig2.screenHeight - 30 - 50)) {
                                    moveLeft();
                                }
                                if (GameMain.getInstance().isTappedIn(rightArrowX - (cellSize << 1), arrowY,
                                        cellSize << 2, GameConfig2.screenHeight - 30 - 50)) {
                                    moveRight();
                                }
                                break;
                            }
                            case 61:
                                if (!dirty) {
                                    // In mode 61 the list starts 25 pixels below the tab area, and
                                    // nothing is handled while dirty.
                                    int listY = cursor.tabArea[1] + 25;
                                    byte rowHeight = GameConfig2.fontHeight;
                                    if (busy == 2) {
                                        rowHeight = 25;
                                    }
                                    short rows = listCount > visibleRows ? (short) visibleRows : listCount;
                                    if (GameMain.getInstance().isTappedIn(12, listY, TextRenderer.getPanelWidth(),
                                            (short) (rows * rowHeight) - 2)) {
                                        short clicked = (short) ((GameMain.getInstance().y - listY) / rowHeight);
                                        if (cursorIndex == clicked) {
                                            activateSelection();
                                            break;
                                        }
                                        cursorIndex = clicked;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Dragging marks the drag as handled and treats the scroll bar as two halves. The
                // hit area is three bar widths wide, starting one bar width left of dragX. Holds
                // are checked before taps, so holding keeps scrolling on every update.
                if (GameMain.getInstance().dragging) {
                    GameMain.getInstance().dragHandled = true;
                    byte barWidth = ScrollableTextList.scrollBarWidth;
                    byte barPadding = ScrollableTextList.scrollBarPadding;
                    short dragX = GameMain.getInstance().dragX;
                    short dragTop = GameMain.getInstance().dragTop;
                    int dragSpan = GameMain.getInstance().dragBottom - GameMain.getInstance().dragTop;
                    int hitWidth = barWidth * 3;
                    // upper half of the scroll bar scrolls up, lower half scrolls down
                    if (GameMain.getInstance().isHeldIn(dragX - barWidth, dragTop - barPadding, hitWidth,
                            (dragSpan >> 1) + barPadding)) {
                        moveUp();
                    } else if (GameMain.getInstance().isHeldIn(dragX - barWidth, dragTop + (dragSpan >> 1) - barPadding,
                            hitWidth, (dragSpan >> 1) + barPadding)) {
                        moveDown();
                    } else if (GameMain.getInstance().isTappedIn(dragX - barWidth, dragTop - barPadding, hitWidth,
                            (dragSpan >> 1) + barPadding)) {
                        moveUp();
                    } else if (GameMain.getInstance().isTappedIn(dragX - barWidth, dragTop + (dragSpan >> 1) - barPadding,
                            hitWidth, (dragSpan >> 1) + barPadding)) {
                        moveDown();
                    }
                }
            }
        }

        // The overlay is set to phase 0 and ticked on every update that gets this far.
        if (GameContext.getInstance().overlay != null) {
            GameContext.getInstance().overlay.setPhase(0);
            GameContext.getInstance().overlay.tick();
        }
        // Some modes tick their own state after input. Modes -81, 10, 11 and 60 return here, so
        // nothing after this switch runs for them.
        switch (mode) {
            case -81:
                // In mode -81 the keys 2 through 256 pick slots 0 to 7, in that order, and 512
                // toggles the tab. The first key found pressed wins.
                if (GameMain.getInstance().isKeyPressed(2)) {
                    choice = 0;
                    pickSlot(choice);
                    break;
                }
                if (GameMain.getInstance().isKeyPressed(4)) {
                    choice = 1;
                    pickSlot(choice);
                    break;
                }
                if (GameMain.getInstance().isKeyPressed(8)) {
                    choice = 2;
                    pickSlot(choice);
                    break;
                }
                if (GameMain.getInstance().isKeyPressed(16)) {
                    choice = 3;
                    pickSlot(choice);
                    break;
                }
                if (GameMain.getInstance().isKeyPressed(32)) {
                    choice = 4;
                    pickSlot(choice);
                    break;
                }
                if (GameMain.getInstance().isKeyPressed(64)) {
                    choice = 5;
                    pickSlot(choice);
                    break;
                }
                if (GameMain.getInstance().isKeyPressed(128)) {
                    choice = 6;
                    pickSlot(choice);
                    break;
                }
                if (GameMain.getInstance().isKeyPressed(256)) {
                    choice = 7;
                    pickSlot(choice);
                    break;
                }
                if (GameMain.getInstance().isKeyPressed(512)) {
                    GameScreen.getInstance().toggleTab();
                }
                return;
            case -50:
                // While a popup is queued it is ticked in phase 0 in place of the normal flow.
                if (GameContext.getInstance().popupCount > 0 && GameContext.getInstance().popup != null) {
                    GameContext.getInstance().popup.setPhase(0);
                    GameContext.getInstance().popup.tick();
                    return;
                }
                break;
            case -7:
                // Text scrolling runs only on category 3, the same case in which the tap handling
                // above uses the list.
                if (busy == 3) {
                    updateScrolling();
                }
                break;
            case 10:
            case 11:
                // Only slots 1 and 2 animate here, so slots must hold at least three entries
                // whenever it is not null.
                if (slots != null) {
                    slots[1].update();
                    slots[2].update();
                    return;
                }
                break;
            case 60:
                if (arrowImages != null) {
                    arrowImages[0].update();
                    arrowImages[1].update();
                    return;
                }
                break;
            default:
                break;
        }
    }
}
