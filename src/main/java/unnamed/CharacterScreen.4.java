package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen character and inventory UI: paint() switches on mode and draws one page, then the
 * shared command bar, alert icon and confirm dialog on top.
 */
public final class CharacterScreen implements Widget {
    private boolean active = false;
    public boolean showSkillDetail;
    public boolean visible;
    public short cursorIndex;
    public short scrollTop;
    public byte visibleCount;
    private boolean pending = false;
    private byte stage;
    public byte itemType;
    public byte subMode;
    public byte mode;
    private short clipHeight;
    private int scrollDelay;
    private short scrollOffset;
    private byte scrollStep;
    private byte pageIndex;
    public int scrollBarSpace;
    private byte[] commandBuffer;
    public String title = "";
    private String message = "";
    private int listSize;
    private String[] entries;
    private int panelTop;
    private byte detailMode;
    public byte inputState;
    private String[] wrappedLines;
    public short itemTotal;
    private byte frameIndex;
    private byte frameDelay;
    private byte blinkTimer;
    public byte optionType;
    public byte optionIndex;
    private byte altOptionIndex;
    public byte tabCount;
    public ConfirmDialog confirmDialog;
    private boolean closing = false;
    private boolean firstPaint = true;
    private boolean altPage = false;
    public byte screenType;
    private boolean listLoaded;
    public Vector filteredItems;
    public TabBar cursor = new TabBar();
    public ScrollableTextList actionPopup;
    private Animation animation;
    public static CharacterScreen instance = null;
    private byte[] keyMap;
    private Image background;
    private short topMargin;
    private short contentX;
    private short contentY;
    private short contentWidth;
    private short contentHeight;
    private short sideMargin;
    private short lowerWidth;
    private short lowerTop;
    public byte page;
    public ItemGrid currentMenu;
    private short barWidth;
    private short barHeight;
    private short barLeft;
    private byte totalSteps;
    private String[] barLabels;
    private int[] barPixels;
    public byte tabIndex;
    // bag category tabs
    private static String[] bagTabNames = {"\u88c5\u5907", "\u836f\u6c34", "\u6750\u6599", "\u4efb\u52a1", "\u5b9d\u7269"};
    private Layout bagLayout;
    private short rowGap = 6;
    public HotbarPanel frame;
    public AnimatedSprite[] slots;
    private int titleY;
    public int selectedId;
    private int gridLeft;
    private int detailX;
    private int detailY;
    private int detailWidth;
    private int detailHeight;
    private int hintX;
    private int gridTop;
    private int gridColumns;
    private int gridRows;
    private static byte lifeSkillTab;
    private int infoHeight;
    public byte teamTab;
    private byte moveSource;
    private byte moveTarget;
    private int holdTime;
    public int relationTab;
    private String relationTitle;
    private int relationHeight;
    private Layout layout;
    private int colWidthC;
    private int colWidthA;
    private int colWidthD;
    private int colWidthB;
    private short infoX;
    private short infoY;
    private short partnerX;
    private short partnerY;
    private short partnerWidth;
    private short partnerHeight;
    public String notice;
    private int hotkeyX;
    private int hotkeyY;
    private Hashtable iconCache;
    private Hashtable secondaryMap;
    public static byte currentTab;
    private ItemGrid actionList;
    public int contentOffset;

    /**
     * Paint order matters: the page body is drawn first, then the command bar and alert icon, and
     * last the confirm dialog, so each later layer overlays the earlier ones.
     */
    public final void paint(Graphics graphics) {
        // While an ItemListPanel exists it takes over the whole frame, and none of this screen's
        // layers are drawn.
        if (ItemListPanel.getInstance() != null) {
            ItemListPanel.getInstance().paint(graphics);
            return;
        }
        // When itemType is 2 nothing is painted here, including the command bar and the confirm
        // dialog.
        if (itemType != 2) {
            switch (mode) {
                case -127:
                    paintInfo(graphics);
                    break;
                case -113:
                    drawHeader(graphics, title, itemTotal, absoluteIndex(), visibleCount);
                    if (barLabels != null) {
                        // mark the selected bar segment on both sides
                        int left = barLeft + tabIndex * (barWidth / totalSteps);
                        if (barPixels != null) {
                            graphics.drawRGB(barPixels, 0, left - 2, 2, Screen.fontHeight + 5, left - 2, barHeight, true);
                            // This is the mirror of the previous strip, measured from the right
                            // edge, so the marker is symmetric about the screen centre.
                            graphics.drawRGB(barPixels, 0, Screen.width - left - barWidth / totalSteps - 2, left + barWidth / totalSteps,
                                    Screen.fontHeight + 5, Screen.width - left - barWidth / totalSteps - 2, barHeight, true);
                        }
                        renderBars(graphics);
                    }
                    // The list starts below two text rows plus 16 px, which leaves room for the
                    // header and the bar.
                    listViewRenderer(graphics, mode, filteredItems, (short) 12, (short) ((Screen.fontHeight << 1) + 16), cursorIndex, scrollTop, visibleCount);
                    break;
                case -91:
                    drawListTitle(graphics, "NPC\u5217\u8868");
                    listViewRenderer(graphics, mode, GameContext.getInstance().npcList, (short) 12, (short) (Screen.fontHeight / 2 + 38), cursorIndex, scrollTop, visibleCount);
                    break;
                case -84:
                    drawHeader(graphics, title, itemTotal, absoluteIndex(), visibleCount);
                    MenuPanel.getInstance().drawFrame(4, 38, GameUiConfig.panelWidth, Screen.height - 38 - 30, new int[]{8142636, 14995858, 16314576});
                    graphics.setColor(0);
                    graphics.drawString(TextLabels.noticeLines[0], 19, 43, 20);
                    graphics.drawString(String.valueOf(TextLabels.noticeLines[1]) + Screen.unitText, 19,
                            43 + Screen.fontHeight, 20);
                    graphics.drawString(TextLabels.noticeLines[2], 19, 43 + (Screen.fontHeight << 1), 20);
                    graphics.drawString(TextLabels.noticeLines[3], 19, 43 + Screen.fontHeight * 3, 20);
                    break;
                case -83:
                case -80:
                    drawEmptyList(graphics);
                    break;
                case -82:
                    paintPhrases(graphics);
                    break;
                case -81: {
                    GameMain.drawTitled(graphics, "\u5feb\u6377\u952e\u8bbe\u7f6e");
                    int panelWidth = Screen.width - 24;
                    // The panel holds one 23 px hotkey row, one text line and 4 px padding.
                    int panelHeight = 23 + Screen.fontHeight + 4;
                    hotkeyY = 46;
                    Draw.fillPanel(12, 44, panelWidth, panelHeight, new int[]{12026667, 14995858, 14995858, 16642234}, true);
                    // In touch mode the key-9 hint is replaced by an empty string, so nothing
                    // visible is drawn.
                    String switchHint = GameMain.getInstance().touchMode ? "" : "\u6309\u4e0b\u201c9\u952e\u201d\u5207\u6362\u5feb\u6377\u680f";
                    Draw.drawTextBlock(switchHint, Screen.width >> 1, hotkeyY + 23 + 1, 9263661, 17);
                    String setHint = GameMain.getInstance().touchMode
                            ? "\u70b9\u51fb\u5bf9\u5e94\u7684\u5feb\u6377\u952e\u533a\u57df\u8bbe\u7f6e\u5feb\u6377\u952e"
                            : "\u6309\u4e0b\u5bf9\u5e94\u7684\u6570\u5b57\u952e\u8bbe\u7f6e\u5feb\u6377\u952e";
                    TextRenderer.drawScrollingLabel(setHint, hintX, Screen.height - 31 - Screen.fontHeight - 4, Screen.width - 24, 9263661, 0, true);
                    GameScreen.getInstance().drawActiveSkill(graphics, hotkeyX, hotkeyY + 23);
                    GameScreen.getInstance().drawNumber(graphics, hotkeyX, hotkeyY + 23, GameScreen.getInstance().rowOffset);
                    cursor.paint(graphics);
                    // The shortcut tab picks the table the action list draws from. Tabs 1 and 4
                    // share the bag items, tab 2 uses secondaryMap, and any other tab value draws
                    // no items.
                    if (currentTab == 0) {
                        actionList.drawItems(iconCache);
                        break;
                    }
                    if (currentTab == 3) {
                        actionList.drawItems(GameConfig.current.shortcutItems);
                        break;
                    }
                    if (currentTab != 1 && currentTab != 4) {
                        if (currentTab == 2) {
                            actionList.drawItems(secondaryMap);
                        }
                        break;
                    }
                    actionList.drawItems(GameContext.getInstance().bagItems);
                    break;
                }
                case -72:
                case -35:
                    GameMain.drawTitled(GameMain.screenGraphics, title);
                    Draw.fillPanel(contentX, contentY, contentWidth, contentHeight, GameUiConfig.altColors, true);
                    currentMenu.drawItems(GameContext.getInstance().equipItems);
                    cursor.paint(GameMain.screenGraphics);
                    // The lower bag panel stretches from lowerTop to 40 px above the bottom edge,
                    // which keeps the command bar clear.
                    Draw.fillPanel(contentX, lowerTop, lowerWidth, Screen.height - lowerTop - 40, GameUiConfig.gradeColors, true);
                    GameContext.getInstance().bagGrid.drawItems(GameContext.getInstance().bagItems);
                    drawCommands(GameMain.screenGraphics, GameConfig.confirmCommands, -1, clipHeight, true);
                    break;
                case -70:
                case 10:
                case 21:
                case 22:
                case 33:
                case 36:
                case 37:
                case 38:
                case 39:
                    MenuPanel.fillBackground(13866046);
                    MenuPanel.getInstance().drawTitle("\u80cc\u5305", 9263661, GameUiConfig.titleShadow, 0, GameUiConfig.titleY);
                    // The frame height is the sum of layout rows 2 to 5, so it spans the whole bag
                    // area below the title.
                    MenuPanel.getInstance().drawFrame(bagLayout.cell(2, 1).x(), bagLayout.cell(2, 1).y(), Screen.width,
                            bagLayout.cell(2, 1).height() + bagLayout.cell(3, 1).height() + bagLayout.cell(4, 1).height() + bagLayout.cell(5, 1).height(),
                            new int[]{8142636, 14995858, 16314576});
                    cursor.paint(graphics);
                    // The alternate page shows the stat list in place of the equipment slots. The
                    // points value is written into statValues only while points are enabled, so
                    // otherwise the previous text stays.
                    if (altPage) {
                        if (GameConfig.current.pointsEnabled) {
                            GameUiConfig.statValues[2] = String.valueOf(GameConfig.current.points);
                        }
                        MenuPanel.getInstance().drawStats(GameUiConfig.statNames, GameUiConfig.statValues, (Screen.width >> 1) + 12, (short) (bagLayout.cell(2, 1).y() + 7 + 8));
                        MenuPanel.getInstance().paintOverlay();
                    } else {
                        frame.drawSlots(graphics);
                    }
                    frame.paint(graphics, GameContext.getInstance().player);
                    // Capacity is re-applied every frame before drawing, so a change to
                    // bagCapacity shows up on the next paint.
                    GameContext.getInstance().bagGrid.setCapacity(GameContext.getInstance().bagCapacity);
                    // None of the modes in this branch is -35 or -72, so here the bag items are
                    // always the ones drawn.
                    GameContext.getInstance().bagGrid.drawItems(mode != -35 && mode != -72 ? GameContext.getInstance().bagItems : GameContext.getInstance().equipItems);
                    // The dragged item is drawn after the grid so it floats above the cells.
                    if (GameContext.getInstance().bagGrid.isDragging()) {
                        GameContext.getInstance().bagGrid.drawDragged();
                    }
                    drawCommands(graphics, GameConfig.confirmCommands, -1, clipHeight, true);
                    // The detail overlay comes after the commands so it covers them. It is
                    // suppressed while closing.
                    if (altPage && !closing) {
                        drawDetail(graphics);
                    }
                    break;
                case -51: {
                    drawListTitle(graphics, title);
                    scrollBarSpace = GameMain.getInstance().showScrollBar ? ScrollableTextList.scrollBarWidth : 0;
                    // Columns split the list width 1/8, 3/8, 1/4 and 1/4. For example, width 240
                    // with no scroll bar leaves 220, giving 27, 82, 55 and 55. Integer division
                    // drops the remainder, so the total is 219.
                    int columnsWidth = Screen.width - 12 - 4 - scrollBarSpace - 4;
                    colWidthC = columnsWidth / 8;
                    colWidthA = columnsWidth * 3 / 8;
                    colWidthD = columnsWidth / 4;
                    colWidthB = columnsWidth / 4;
                    int listTop = 38 + Screen.fontHeight + 4;
                    if (GameContext.getInstance().columnTitles != null) {
                        Draw.fillPanel(8, 39, Screen.width - 12 - 4 - scrollBarSpace, Screen.fontHeight + 4, new int[]{15195580}, true);
                        Draw.drawTextBlock(GameContext.getInstance().columnTitles[0], 12 + (colWidthC >> 1), 41, 0, 17);
                        Draw.drawTextBlock(GameContext.getInstance().columnTitles[1], 12 + colWidthC + 1, 41, 0, 20);
                        Draw.drawTextBlock(GameContext.getInstance().columnTitles[2], 12 + colWidthC + colWidthA, 41, 0, 20);
                        // Anchor 24 is right-aligned, so the last title ends at the right edge of
                        // the fourth column.
                        Draw.drawTextBlock(GameContext.getInstance().columnTitles[3], 12 + colWidthC + colWidthA + colWidthD + colWidthB, 41, 0, 24);
                    }
                    if (GameContext.getInstance().rankList != null) {
                        listViewRenderer(graphics, mode, GameContext.getInstance().rankList, (short) 12, (short) (listTop + 1), cursorIndex, scrollTop, visibleCount);
                    }
                    break;
                }
                case -50:
                    if (GameContext.getInstance().relationType == 1) {
                        relationTitle = "\u7231\u60c5\u4fe1\u606f";
                    } else {
                        relationTitle = "\u5a5a\u59fb\u5173\u7cfb";
                    }
                    GameMain.drawTitled(graphics, relationTitle);
                    if (GameContext.getInstance().relationType > 0) {
                        // The partner panel is drawn only when relationType is positive. The title
                        // above is still drawn for zero.
                        Draw.fillPanel(partnerX, partnerY, partnerWidth, partnerHeight, new int[]{11301955, 14995858}, true);
                        GameContext.getInstance().partnerSprite.paint(graphics, partnerX + (partnerWidth >> 1), partnerY + ((partnerHeight >> 1) + (partnerHeight >> 2)));
                        MenuPanel.getInstance().paintOverlay();
                        int infoLeft = layout.cell(2, 1).x() + 12;
                        int infoWidth = layout.cell(2, 1).width() - 24;
                        Draw.fillPanel(infoLeft, partnerY + partnerHeight + 2, infoWidth, relationHeight, new int[]{12026667, 14995858, 14995858, 16642234},
                                true);
                        buildInfoText();
                        actionPopup.paintList(graphics);
                    }
                    break;
                case -49:
                    drawRelationPanel(graphics);
                    break;
                case -48: {
                    drawTabPage(graphics, "\u5e08\u5f92\u5173\u7cfb");
                    relationTab = cursor.selectedIndex();
                    int listTop = cursor.bottom + 8;
                    // The list is drawn only after it has loaded and the selected tab has entries.
                    // relationTab must be a valid index into relationCounts.
                    if (listLoaded && GameContext.relationCounts[relationTab] != 0) {
                        listViewRenderer(graphics, mode, filteredItems, (short) 12, (short) listTop, cursorIndex, scrollTop, visibleCount);
                    }
                    break;
                }
                case -47:
                    drawEntryList(GameContext.getInstance().listEntries, graphics);
                    break;
                case -46:
                case -44:
                case -38:
                    drawEntryTable(GameContext.getInstance().listEntries, graphics);
                    break;
                case -43:
                    GameMain.getInstance().drawCountHeader(graphics, title, 9263661, entries == null ? 0 : entries.length, absoluteIndex(), visibleCount);
                    GameContext.getInstance().storeGrid.setCapacity(GameContext.getInstance().storeCapacity);
                    GameContext.getInstance().storeGrid.drawItems(GameContext.getInstance().storeItems);
                    if (cursor != null && GameContext.getInstance().bagGrid != null) {
                        cursor.paint(graphics);
                        // The selected tab index is used directly into categoryFilters and
                        // categoryKeys, so those arrays must have at least as many entries as the
                        // cursor has tabs.
                        byte filter = GameContext.getInstance().categoryFilters[cursor.selectedIndex()];
                        GameContext.getInstance().bagGrid.setFilter(filter);
                        String key = GameContext.getInstance().categoryKeys[cursor.selectedIndex()];
                        Hashtable categoryItems;
                        if ((categoryItems = (Hashtable) GameContext.getInstance().categoryItems.get(key)) != null) {
                            GameContext.getInstance().bagGrid.drawItems(categoryItems);
                        }
                    }
                    // Only one dragged item is drawn, and the store grid takes precedence over the
                    // bag grid.
                    if (GameContext.getInstance().storeGrid.isDragging()) {
                        GameContext.getInstance().storeGrid.drawDragged();
                    } else if (GameContext.getInstance().bagGrid.isDragging()) {
                        GameContext.getInstance().bagGrid.drawDragged();
                    }
                    drawCommands(graphics, GameConfig.confirmCommands, -1, clipHeight + 1, true);
                    break;
                case -40:
                    drawTabPage(graphics, "\u641c\u7d22\u73a9\u5bb6");
                    break;
                case -39: {
                    GameMain.getInstance().drawCountHeader(graphics, title, 9263661, entries == null ? 0 : entries.length, absoluteIndex(), visibleCount);
                    GameContext.getInstance().storeTabs.paint(graphics);
                    Hashtable pageItems = (Hashtable) GameContext.getInstance().storePages.get(new Integer(GameContext.getInstance().storeTabs.selectedIndex()));
                    int size = pageItems == null ? 0 : pageItems.size();
                    // at least 16 cells, otherwise rounded up to whole rows of 8
                    int capacity;
                    if (size < 16) {
                        capacity = 16;
                    } else {
                        capacity = (size / 8 << 3) + (size % 8 == 0 ? 0 : 8);
                    }
                    GameContext.getInstance().storeGrid.setCapacity(capacity);
                    if (pageItems != null) {
                        GameContext.getInstance().storeGrid.drawItems(pageItems);
                    }
                    cursor.paint(graphics);
                    byte filter = GameContext.getInstance().categoryFilters[cursor.selectedIndex()];
                    GameContext.getInstance().bagGrid.setFilter(filter);
                    String key = GameContext.getInstance().categoryKeys[cursor.selectedIndex()];
                    Hashtable categoryItems;
                    if ((categoryItems = (Hashtable) GameContext.getInstance().categoryItems.get(key)) != null) {
                        GameContext.getInstance().bagGrid.drawItems(categoryItems);
                    }
                    if (GameContext.getInstance().storeGrid.isDragging()) {
                        GameContext.getInstance().storeGrid.drawDragged();
                    } else if (GameContext.getInstance().bagGrid.isDragging()) {
                        GameContext.getInstance().bagGrid.drawDragged();
                    }
                    drawCommands(graphics, GameConfig.confirmCommands, -1, clipHeight + 1, true);
                    if (altPage && !closing) {
                        drawDetail(graphics);
                    }
                    break;
                }
                case -36: {
                    Vector mails = GameContext.getInstance().listEntries;
                    drawListTitle(graphics, "\u90ae\u4ef6");
                    int listTop = 38 + Screen.fontHeight + 4;
                    scrollBarSpace = GameMain.getInstance().showScrollBar ? ScrollableTextList.scrollBarWidth : 0;
                    Draw.fillPanel(8, 39, Screen.width - 12 - 4 - scrollBarSpace, Screen.fontHeight + 4, new int[]{15195580}, true);
                    Draw.drawTextBlock(GameUiConfig.mailColumns[0], 12, 41, 0, 20);
                    Draw.drawTextBlock(GameUiConfig.mailColumns[1], 6 + (Screen.width - 12) - 6 - scrollBarSpace, 41, 0, 24);
                    listViewRenderer(graphics, mode, mails, (short) 12, (short) listTop, cursorIndex, scrollTop, visibleCount);
                    break;
                }
                case -34:
                    drawEntryTable(GameContext.getInstance().friendEntries, graphics);
                    break;
                case -33:
                case -32:
                    drawSimplePanel(graphics);
                    break;
                case -31:
                    drawSimplePanel(graphics);
                    break;
                case -26:
                    drawNoticePanel(graphics);
                    break;
                case -25:
                    if (Screen.noticeParts != null && Screen.noticeParts.size() != 0) {
                        String text = "";
                        // Parts are read by Integer keys 0 to size-1 in order, so the keys must be
                        // contiguous from 0 for the text to join correctly.
                        for (int part = 0; part < Screen.noticeParts.size(); part++) {
                            Screen.noticeParts.get(new Integer(part));
                            text = String.valueOf(text) + (String) Screen.noticeParts.get(new Integer(part));
                        }
                        // The text is re-wrapped every frame, 12 px narrower than the wrap width
                        // to leave a margin.
                        this.wrappedLines = TextRenderer.wrapText(text, TextRenderer.getWrapWidth() - 12);
                        actionPopup.setLines(this.wrappedLines);
                    }
                    drawNoticePanel(graphics);
                    break;
                case -24:
                case -22:
                case -20:
                case -18:
                    GameMain.drawTitled(graphics, title);
                    TextRenderer.drawScrollingLines(wrappedLines, 18, 42, Screen.height - 28 - 38, 6896918, 20);
                    drawCommandsPlain(graphics, Screen.commandLabels, -1, clipHeight, false);
                    break;
                case -16:
                    drawMainPanel(graphics, (byte) -16);
                    break;
                case -15:
                    drawMainPanel(graphics, (byte) -15);
                    break;
                case -11: {
                    drawTabPage(graphics, "\u70b9\u6570\u5546\u5e97");
                    // The area between the tabs and the command bar is split into two halves: the
                    // item grid on top and the description below, with the points label between
                    // them.
                    int areaHeight = Screen.height - 31 - (cursor.bottom + 2) - 2;
                    int descTop = cursor.bottom + 2 + (areaHeight >> 1) + 2 + (Screen.fontHeight >> 1);
                    Draw.fillPanel(14, cursor.bottom + 2 + 4, layout.cell(2, 1).width() - 12 - 16, (areaHeight >> 1) - 4 - (Screen.fontHeight >> 1),
                            new int[]{12026667, 14995858, 16642234}, true);
                    GameContext.getInstance().bagGrid.drawItems((Hashtable) GameContext.getInstance().pointShopItems.get(new Integer(cursor.selectedIndex())));
                    Draw.fillPanel(14, descTop, layout.cell(2, 1).width() - 12 - 16, (areaHeight >> 1) - 6 - (Screen.fontHeight >> 1),
                            new int[]{12026667, 14995858, 16642234}, true);
                    TextRenderer.drawScrollingLabel(GameContext.pointsText, 14, cursor.bottom + 2 + (areaHeight >> 1) + 2 - (Screen.fontHeight >> 1), layout.cell(2, 1).width() - 12 - 16,
                            16711680, 0, true);
                    TextRenderer.drawScrollingLines(wrappedLines, 22, descTop + 4, (areaHeight >> 1) - 6 - Screen.fontHeight, 6896918, 20);
                    drawCommandsPlain(graphics, Screen.commandLabels, -1, clipHeight, false);
                    break;
                }
                case -7:
                    drawSystemMenu(graphics);
                    break;
                case -6: {
                    MenuPanel.fillBackground(13866046);
                    GameMain.drawTitled(graphics, GameContext.getInstance().player.name);
                    frame.paint(graphics, GameContext.getInstance().player);
                    int panelWidth = Screen.width - 24;
                    int panelHeight = Screen.height - 31 - 157;
                    Draw.fillPanel(12, 157, panelWidth, panelHeight - 12, new int[]{12026667, 14995858, 14995858, 16642234}, true);
                    String[] lines = wrappedLines;
                    short viewHeight = (short) (panelHeight - 24);
                    if (lines != null) {
                        // scroll the text upward when it is taller than the view, wrapping around at the end
                        if (scrollDelay <= 0 && lines.length * Screen.fontHeight > viewHeight) {
                            scrollOffset -= scrollStep;
                            if (scrollOffset < -(lines.length * Screen.fontHeight)) {
                                scrollOffset = viewHeight;
                            }
                        }
                        // The clip limits the scrolling text to the panel. It is then widened
                        // again to clipHeight + 18 so later layers can draw.
                        graphics.setClip(0, 163, Screen.width, viewHeight + 2);
                        GameScreen.drawTextLines(graphics, lines, 24, 163 + scrollOffset, (byte) 20);
                        graphics.setClip(0, 0, Screen.width, clipHeight + 18);
                    }
                    // With no pending role or data this page switches to screen 3 and returns, so
                    // the command bar and dialog are not drawn this frame.
                    if (GameContext.getInstance().pendingRole == null && GameContext.getInstance().pendingData == null) {
                        ChatInputForm.getInstance().switchTo(3);
                        return;
                    }
                    break;
                }
                case -1:
                    graphics.setColor(13808780);
                    graphics.fillRect(0, 0, Screen.width, Screen.height);
                    break;
                case 1:
                    drawRolePanel(graphics);
                    break;
                case 11:
                    GameMain.drawTitled(graphics, "\u80cc\u5305");
                    Draw.drawTextBlock(title, Screen.width >> 1, titleY, 9263661, 17);
                    drawBagDetail(graphics);
                    if (GameContext.getInstance().itemDescription != null && !GameContext.getInstance().itemDescription.equals("")) {
                        int textHeight = Screen.height - 31 - 12 - (detailY + detailHeight + Screen.fontHeight);
                        GameContext.getInstance().itemDescription = TextRenderer.normalize(GameContext.getInstance().itemDescription);
                        TextRenderer.drawWrapped(graphics, GameContext.getInstance().itemDescription, detailX + Screen.padding, detailY + detailHeight + Screen.fontHeight,
                                detailWidth - (Screen.padding << 1), textHeight, 9263661, 20);
                    }
                    break;
                case 31: {
                    drawHeader(graphics, title, entries == null ? 0 : entries.length, absoluteIndex(), visibleCount);
                    graphics.setColor(0);
                    cursor.paint(graphics);
                    GameContext.getInstance().bagGrid.drawItems(GameContext.getInstance().bagItems);
                    // The info box begins 8 px below the grid, whose rows are 22 px tall.
                    short boxTop = (short) (panelTop + GameContext.getInstance().bagGrid.rowCount() * 22 + 8);
                    short boxHeight = (short) (Screen.height - boxTop - 35);
                    MenuPanel.getInstance().drawFrame(4, boxTop, GameUiConfig.panelWidth, boxHeight, new int[]{8142636, 14995858, 16314576});
                    if (detailMode == 1) {
                        if (GameContext.getInstance().viewingPlayer) {
                            drawPlayerSummary(graphics, (short) (boxTop + Screen.fontHeight * 3 / 2), (short) (boxHeight - 2 * Screen.fontHeight));
                        } else if (wrappedLines != null) {
                            drawTextLines(graphics, wrappedLines, (short) (boxTop + Screen.fontHeight * 3 / 2), (short) (boxHeight - 2 * Screen.fontHeight));
                        }
                        // The message is centred by taking each character as half a font height
                        // wide.
                        graphics.drawString(message, Screen.width / 2 - message.length() * Screen.fontHeight / 2, boxTop + 5, 20);
                    }
                    if (inputState == 3) {
                        drawCommands(graphics, GameConfig.confirmCommands, 19, boxTop + 10, true);
                    }
                    break;
                }
                case 34: {
                    drawListTitle(graphics, "\u5e2e\u6d3e");
                    int listTop = 38 + Screen.fontHeight + 4;
                    scrollBarSpace = GameMain.getInstance().showScrollBar ? ScrollableTextList.scrollBarWidth : 0;
                    Draw.fillPanel(8, 39, Screen.width - 12 - 4 - scrollBarSpace, Screen.fontHeight + 4, new int[]{15195580}, true);
                    Draw.drawTextBlock("\u89d2\u8272", 12, 41, 0, 20);
                    Draw.drawTextBlock("\u7b49\u7ea7", Screen.width >> 1, 41, 0, 17);
                    Draw.drawTextBlock("\u804c\u52a1", 6 + (Screen.width - 12) - 6 - scrollBarSpace, 41, 0, 24);
                    listViewRenderer(graphics, mode, GameContext.getInstance().listEntries, (short) 12, (short) (listTop + 1), cursorIndex, scrollTop, visibleCount);
                    break;
                }
                case 35:
                    drawTabPage(graphics, "\u961f\u4f0d");
                    // The team tab is read from the cursor on every paint and must be a valid
                    // index into teamCounts.
                    teamTab = cursor.selectedIndex();
                    if (GameContext.teamCounts[teamTab] != 0) {
                        listViewRenderer(graphics, mode, GameContext.getInstance().teamMembers, (short) 12, (short) (cursor.bottom + 8), cursorIndex, scrollTop,
                                visibleCount);
                    }
                    break;
                case 42:
                    drawTabPage(graphics, "\u804a  \u5929");
                    // The selected tab doubles as the chat channel number. Channels 0 to 8 each
                    // map to one stored stream, and a channel whose stream is null draws nothing.
                    GameContext.getInstance().chatChannel = cursor.selectedIndex();
                    tabIndex = cursor.selectedIndex();
                    if (GameContext.getInstance().chatChannel == 0) {
                        if (GameContext.getInstance().worldChat != null) {
                            drawChatLines(graphics, GameContext.getInstance().worldChat, cursor.bottom + 8);
                        }
                        break;
                    }
                    if (GameContext.getInstance().chatChannel == 2) {
                        if (GameContext.getInstance().privateChat != null) {
                            drawChatLines(graphics, GameContext.getInstance().privateChat, cursor.bottom + 8);
                        }
                        break;
                    }
                    if (GameContext.getInstance().chatChannel == 6) {
                        if (GameContext.getInstance().allianceChat != null) {
                            drawChatLines(graphics, GameContext.getInstance().allianceChat, cursor.bottom + 8);
                        }
                        break;
                    }
                    if (GameContext.getInstance().chatChannel == 5) {
                        if (GameContext.getInstance().systemChat != null) {
                            drawChatLines(graphics, GameContext.getInstance().systemChat, cursor.bottom + 8);
                        }
                        break;
                    }
                    if (GameContext.getInstance().chatChannel == 4) {
                        if (GameContext.getInstance().guildChat != null) {
                            drawChatLines(graphics, GameContext.getInstance().guildChat, cursor.bottom + 8);
                        }
                        break;
                    }
                    if (GameContext.getInstance().chatChannel == 1) {
                        if (GameContext.getInstance().nearbyChat != null) {
                            drawChatLines(graphics, GameContext.getInstance().nearbyChat, cursor.bottom + 8);
                        }
                        break;
                    }
                    if (GameContext.getInstance().chatChannel == 3) {
                        if (GameContext.getInstance().teamChat != null) {
                            drawChatLines(graphics, GameContext.getInstance().teamChat, cursor.bottom + 8);
                        }
                        break;
                    }
                    if (GameContext.getInstance().chatChannel == 8) {
                        if (GameContext.getInstance().rumorChat != null) {
                            drawChatLines(graphics, GameContext.getInstance().rumorChat, cursor.bottom + 8);
                        }
                        break;
                    }
                    if (GameContext.getInstance().chatChannel == 7 && GameContext.getInstance().tradeChat != null) {
                        drawChatLines(graphics, GameContext.getInstance().tradeChat, cursor.bottom + 8);
                    }
                    break;
                case 58:
                    drawDetail(graphics);
                    // Option type 0 uses optionIndex, and every other type uses altOptionIndex.
                    if (optionType == 0) {
                        drawOptions(graphics, optionType, optionIndex);
                        break;
                    }
                    drawOptions(graphics, optionType, altOptionIndex);
                    break;
                case 60:
                    drawCraftPanel(graphics);
                    break;
                case 61: {
                    drawTabPage(graphics, title);
                    scrollBarSpace = GameMain.getInstance().showScrollBar ? ScrollableTextList.scrollBarWidth : 0;
                    Draw.fillPanel(8, cursor.bottom + 1, Screen.width - 12 - 4 - scrollBarSpace, Screen.fontHeight + 4, new int[]{15195580}, true);
                    if (tabIndex == 0) {
                        short tabTop = cursor.bounds()[1];
                        short headerY = (short) (tabTop + 5);
                        // Tabs 0 and 1 share this header layout and differ only in how the fourth
                        // column is anchored (17 here, 10 for tab 1). Column x positions shift
                        // left by the scroll bar width.
                        Draw.drawCell(GameUiConfig.skillColumns[0], (short) (32 - scrollBarSpace), headerY, GameUiConfig.columnSpan - 20, 20, (short) 6, 0);
                        Draw.drawCell(GameUiConfig.skillColumns[1], (short) (12 + GameUiConfig.levelX - scrollBarSpace), headerY, GameUiConfig.columnSpan - GameUiConfig.levelX, 20, (short) 6, 0);
                        Draw.drawCell(GameUiConfig.skillColumns[2], (short) (12 + GameUiConfig.costX - scrollBarSpace), headerY, GameUiConfig.columnSpan - GameUiConfig.costX, 20, (short) 6, 0);
                        Draw.drawCell(GameUiConfig.skillColumns[3], (short) (12 + GameUiConfig.stateX - scrollBarSpace), headerY, GameUiConfig.columnSpan - GameUiConfig.stateX, 20, (short) 17, 0);
                        listViewRenderer(graphics, mode, GameContext.getInstance().combatSkills, (short) 12, (short) (tabTop + 25), cursorIndex, scrollTop, visibleCount);
                    } else if (tabIndex == 1) {
                        short tabTop = cursor.bounds()[1];
                        short headerY = (short) (tabTop + 5);
                        Draw.drawCell(GameUiConfig.skillColumns[0], (short) (32 - scrollBarSpace), headerY, GameUiConfig.columnSpan - 20, 20, (short) 6, 0);
                        Draw.drawCell(GameUiConfig.skillColumns[1], (short) (12 + GameUiConfig.levelX - scrollBarSpace), headerY, GameUiConfig.columnSpan - GameUiConfig.levelX, 20, (short) 6, 0);
                        Draw.drawCell(GameUiConfig.skillColumns[2], (short) (12 + GameUiConfig.costX - scrollBarSpace), headerY, GameUiConfig.columnSpan - GameUiConfig.costX, 20, (short) 6, 0);
                        Draw.drawCell(GameUiConfig.skillColumns[3], (short) (12 + GameUiConfig.stateX - scrollBarSpace), headerY, GameUiConfig.columnSpan - GameUiConfig.stateX, 20, (short) 10, 0);
                        listViewRenderer(graphics, mode, GameContext.getInstance().assistSkills, (short) 12, (short) (tabTop + 25), cursorIndex, scrollTop, visibleCount);
                    } else if (tabIndex == 2) {
                        short tabTop = cursor.bounds()[1];
                        short headerY = (short) (tabTop + 5);
                        Draw.drawCell(GameUiConfig.lifeSkillColumns[0], 12, headerY, GameUiConfig.columnSpan, 20, (short) 6, 0);
                        Draw.drawCell(GameUiConfig.lifeSkillColumns[1], (short) (12 + GameUiConfig.lifeLevelX), headerY, GameUiConfig.columnSpan - GameUiConfig.lifeLevelX, 20, (short) 6, 0);
                        Draw.drawCell(GameUiConfig.lifeSkillColumns[2], 12, headerY, GameUiConfig.columnSpan, 20, (short) 10, 0);
                        // Life skills use a fixed 25 px row height with 3 rows visible, not the
                        // shared visibleCount.
                        drawListWithRowHeight(graphics, mode, GameContext.getInstance().lifeSkills, (short) 12, (short) (tabTop + 25), cursorIndex, scrollTop, (byte) 3,
                                25);
                    }
                    if (showSkillDetail) {
                        // current and next level descriptions, one box each
                        GameMain.drawTitled(graphics, "\u6280\u80fd\u5b66\u4e60");
                        // For example, a screen height of 320 gives an area of 239. Subtraction
                        // binds before the shift, so the box height is (239 - 8) >> 1 = 115.
                        int areaHeight = Screen.height - 38 - 31 - 12;
                        int boxWidth = Screen.width - 24 - 12;
                        int boxHeight = areaHeight - 8 >> 1;
                        Draw.fillPanel(18, 46, boxWidth, boxHeight, new int[]{14995858, 16642234}, true);
                        // absoluteIndex() must be a valid index into the skill list of the current
                        // tab. Any tab other than 0 reads from assistSkills.
                        String[] currentLines = TextRenderer.wrapText(tabIndex == 0 ? TextRenderer.normalize(((Skill) GameContext.getInstance().combatSkills.elementAt(getInstance().absoluteIndex())).currentLevelInfo)
                                : TextRenderer.normalize(((Skill) GameContext.getInstance().assistSkills.elementAt(getInstance().absoluteIndex())).currentLevelInfo), boxWidth);
                        Draw.drawTextBlock("\u5f53\u524d\u7b49\u7ea7", Screen.width >> 1, 46, 9263661, 17);
                        TextRenderer.drawLines(currentLines, 18, 46 + Screen.fontHeight, boxHeight - (Screen.fontHeight >> 1) + 2 - Screen.fontHeight, 9263661, 20);
                        // The second box sits 4 px below the first, at the same width and height.
                        Draw.fillPanel(18, boxHeight + 46 + 4, boxWidth, boxHeight, new int[]{14995858, 16642234}, true);
                        String[] nextLines = TextRenderer.wrapText(tabIndex == 0 ? TextRenderer.normalize(((Skill) GameContext.getInstance().combatSkills.elementAt(getInstance().absoluteIndex())).nextLevelInfo)
                                : TextRenderer.normalize(((Skill) GameContext.getInstance().assistSkills.elementAt(getInstance().absoluteIndex())).nextLevelInfo), boxWidth);
                        Draw.drawTextBlock("\u4e0b\u4e00\u7b49\u7ea7", Screen.width >> 1, boxHeight + 46 + 4, 9263661, 17);
                        TextRenderer.drawLines(nextLines, 18, boxHeight + 46 + 4 + Screen.fontHeight, boxHeight - (Screen.fontHeight >> 1) + 2 - Screen.fontHeight, 9263661, 20);
                    }
                    graphics.setColor(0);
                    graphics.drawString("\u6280\u80fd\u70b9:" + GameConfig.current.skillPoints,
                            Screen.width / 2, Screen.height - Screen.fontHeight - 4, 17);
                    break;
                }
                case 63: {
                    drawTabPage(graphics, "\u4efb\u52a1");
                    tabIndex = cursor.selectedIndex();
                    int listTop = cursor.bottom + Screen.fontHeight + 4;
                    int headerHeight = Screen.fontHeight + 2;
                    scrollBarSpace = GameMain.getInstance().showScrollBar ? ScrollableTextList.scrollBarWidth : 0;
                    Draw.fillPanel(10, cursor.bottom + 2, layout.cell(2, 1).width() - 12 - 8 - scrollBarSpace, headerHeight, new int[]{15195580}, true);
                    Draw.drawTextBlock("\u4efb\u52a1\u540d\u79f0", 12, cursor.bottom + 2, 0, 20);
                    if (tabIndex == 1) {
                        Draw.drawTextBlock("\u4efb\u52a1\u5730\u70b9", Screen.width - 12 - scrollBarSpace, cursor.bottom + 2, 0, 24);
                    }
                    listViewRenderer(graphics, mode, tabIndex == 0 ? GameContext.getInstance().acceptedQuests : filteredItems, (short) 12, (short) listTop, cursorIndex,
                            scrollTop, visibleCount);
                    Draw.drawTextBlock("\u5faa\u73af\u4efb\u52a1" + GameContext.getInstance().loopQuestDone + "/" + GameContext.getInstance().loopQuestTotal,
                            Screen.width >> 1, Screen.height - Screen.fontHeight - 4, 0, 17);
                    break;
                }
                case 64: {
                    drawTabPage(graphics, "\u751f\u6d3b\u6280\u80fd");
                    lifeSkillTab = cursor.selectedIndex();
                    int listTop = cursor.bottom + 5;
                    listViewRenderer(graphics, mode, filteredItems, (short) 12, (byte) listTop, cursorIndex, scrollTop, visibleCount);
                    break;
                }
                case 65:
                    GameMain.drawTitled(graphics, "\u63d0\u7eaf");
                    drawItemGrid(graphics, GameContext.getInstance().bagItems, (short) (Screen.fontHeight + 3), Screen.gridTop, altOptionIndex, cursorIndex, scrollTop, (byte) 1);
                    Draw.fillPanel(((Layout) null).cell(2, 1).x + 12 + 2, ((Layout) null).cell(2, 1).y + Screen.fontHeight, ((Layout) null).cell(2, 1).width - 24 - 4,
                            infoHeight, new int[]{16049801, 15768897, 14995858}, true);
                    Draw.drawTextBlock(message, Screen.width / 2, ((Layout) null).cell(2, 1).y + Screen.fontHeight + 2, 9263661, 17);
                    setCursorRange(1, 0, 2);
                    break;
                default:
                    break;
            }
            // The command bar and alert icon are drawn only when no popup is showing.
            if (GameMain.getInstance().popup == null) {
                // With a dialog open, the command bar is still drawn for screen type 9, provided
                // commandBuffer exists.
                if (GameMain.getInstance().dialog == null || GameMain.getInstance().dialog != null && screenType == 9 && commandBuffer != null) {
                    GameMain.getInstance().drawCommandBar(commandBuffer[1], commandBuffer[2], active);
                }
                if (GameContext.alertIcon.isVisible() && (mode == 1 || mode == 10 || mode == 39 || mode == -70 || mode == 36 || mode == 38 || mode == 37 || mode == -72
                        || mode == -35 || mode == 37 || mode == 11 || mode == -11 || mode == -127 || mode == -81 || mode == -39 || mode == -43
                        || mode == -6)) {
                    GameContext.alertIcon.paint();
                }
            }
            // The confirm dialog is painted last, even when a popup is showing, so it always ends
            // up on top.
            if (confirmDialog != null) {
                confirmDialog.paint(graphics);
            }
        }
    }
}
