package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Full-screen character panel whose field values depend on the command last passed to runCommand;
 * many fields only mean something for particular commands.
 */
public final class CharacterScreen implements Widget {
    private boolean active2 = false;
    public boolean dirty;
    public boolean closing3;
    public short cursorIndex;
    public short scrollOffset;
    public byte visibleRows;
    private boolean active = false;
    private byte cursorIndex2;
    public byte flag;
    public byte subMode;
    public byte mode;
    private short listOffset;
    private byte pageIndex;
    private byte pageCount;
    public String title = "";
    private String[] iconNames;
    private String inputText = "";
    private int inputCursor;
    private String[] storageTabs;
    private String statusText;
    private int gridX;
    private int gridY;
    private int gridWidth;
    private byte hintMode;
    public byte mailTab;
    private static String[] senderTags = null;
    private String[] textLines;
    public short itemCount2;
    private byte[] slotStates;
    private byte slotCount;
    private byte slotIndex;
    private byte menuDepth;
    public byte mode2;
    private String profileText;
    public byte direction2;
    public byte flagQ;
    private byte baseY;
    private byte hoverIndex;
    public int counter;
    public byte tabIndex2;
    private short textScroll;
    public Popup popup;
    private boolean opened = false;
    private boolean closing = true;
    private boolean altPage = false;
    public byte counter2;
    public boolean needsRepaint;
    private boolean listReady;
    public OptionPicker cursor = new OptionPicker();
    public ScrollableTextList textView;
    private Effect effect;
    private byte[] optionFlags;
    private short fontHeight;
    private short contentX;
    private short contentY;
    private short layoutW;
    private short columnWidth;
    private short gapX;
    private short panelWidth;
    private short cursorWidth;
    private short footerHeight2;
    public byte category;
    public ItemGrid currentMenu;
    private short detailX;
    private short detailY;
    private byte detailIndex;
    private String[] tabLabels;
    public byte selectedTab;
    private static String[] categoryNames = {"\u88c5\u5907", "\u836f\u6c34", "\u6750\u6599", "\u4efb\u52a1", "\u5b9d\u7269"};
    private short rowLimit = 6;
    private short rowStep = 1;
    public HotbarPanel frame;
    public Slot[] slots;
    private int panelTop;
    public int targetId;
    public ItemGrid infoPanel;
    private int boxY;
    private boolean locked;
    public static byte defaultTab;
    private static byte skillTab;
    private int offsetY;
    public byte arrowIndex;
    private int friendTab;
    public int relationTabIndex;
    private String targetName;
    private int textHeight;
    private GridLayout layout;
    public byte rankCategory;
    public byte dialogType;
    private byte rankGroup;
    private byte rankIndex;
    public boolean confirmed;
    private boolean refreshPending;
    private short markX;
    private short markY;
    private int timer;
    private short cellW;
    private short cellH;
    private short cellX;
    private short cellY;
    private short cellHeight;
    private short boxWidth2;
    private short boxY2;
    private int textWidth;
    private short profileX;
    private short profileY;
    private short profileWidth;
    private short profileHeight;
    public byte listType;
    public String message;
    private int messageColor;
    public String[] planNames;
    private Hashtable cache;
    private byte[] buffer;
    private int frameIndex;
    private int frameCount;
    public static byte lastAction;
    private ItemGrid extraGrid;
    private int extraIndex;
    private boolean extraVisible;

    /**
     * Resets the shared screen state, then configures fields for one command code and records that
     * code in mode at the end. Codes that match no case only get the common reset before mode is
     * set. Any parsing of arg can throw NumberFormatException before mode is updated.
     */
    public final void runCommand(byte command, String arg) {
        title = arg;
        // Each command starts from the default row count, so a value left by an earlier command
        // never carries over; some cases override it further down.
        visibleRows = GameConfig2.defaultRows;
        GameMain.getInstance().inputLocked = false;
        flag = 0;
        fontHeight = 0;
        // Scroll position and index on the game instance are cleared together so a new list never
        // opens scrolled past its end.
        GameMain.getInstance().scrollPos = 0;
        GameMain.getInstance().scrollIndex = 0;
        TextRenderer.reset();
        // Default soft-key layout; most cases replace it with their own setCommand call further
        // down.
        setCommand(1, 100, 2);
        switch (command) {
            case -113:
                // One row fewer than the default.
                visibleRows = (byte) (GameConfig2.defaultRows - 1);
                break;
            case -91:
                // The mark list and its backup are created together and only when the list is
                // missing, so an existing list and backup are kept between openings.
                if (GameContext.getInstance().markList == null) {
                    GameContext.getInstance().markList = new Vector<>(1);
                    GameContext.getInstance().markBackup = new Vector<>(1);
                }
                setItems(GameContext.getInstance().markList, 38);
                // The alternate soft-key layout is used only when at least one mark exists.
                if (GameContext.getInstance().markList.size() > 0) {
                    setCommand(1, 26, 2);
                }
                break;
            case -90:
                // The panel is built by its constructor and then reached through getInstance, so
                // this construction has to come before the two calls after it.
                new ItemListPanel("\u5730\u56fe", 0, command);
                ItemListPanel.getInstance().setText(GameConfig2.mapText);
                ItemListPanel.getInstance().setLayout(1, 100, 2);
                break;
            case -82: {
                planNames = new String[]{"\u65b9\u6848\u4e00", "\u65b9\u6848\u4e8c"};
                itemCount2 = (short) planNames.length;
                // Rows that fit in the list area after 20 pixels are reserved; e.g. listHeight 180
                // and lineHeight 20 give (180-20)/20 = 8 rows.
                visibleRows = (byte) ((GameConfig2.listHeight - 20) / GameConfig2.lineHeight);
                int planIndex;
                // Maps the single set bit in stateFlags[1] to a plan position. The positions go up
                // to 5, but planNames holds only two entries.
                switch (GameMain.getInstance().stateFlags[1]) {
                    case 4:
                        planIndex = 3;
                        break;
                    case 16:
                        planIndex = 1;
                        break;
                    case 256:
                        planIndex = 5;
                        break;
                    case 4096:
                        planIndex = 2;
                        break;
                    case 8192:
                        planIndex = 4;
                        break;
                    case 16384:
                        planIndex = 0;
                        break;
                    default:
                        planIndex = -1;
                        break;
                }
                // mark the plan that is currently in use
                planNames[planIndex] = new StringBuffer(String.valueOf(planNames[planIndex])).append("(\u542f\u7528)").toString();
                // When the active plan lies below the first page, the cursor goes to the last
                // visible row and the list scrolls by the remainder; otherwise the cursor sits
                // directly on the plan with no scroll.
                if (planIndex > visibleRows) {
                    cursorIndex = (short) (visibleRows - 1);
                    scrollOffset = (short) (planIndex - visibleRows - 1);
                } else {
                    cursorIndex = (short) planIndex;
                    scrollOffset = 0;
                }
                setCommand(1, 10, 2);
                // The icon image is one line high and as wide as the text panel.
                GameContext.getInstance().iconImage = Draw.createImage(TextRenderer.getPanelWidth(), (short) GameConfig2.lineHeight, 1144385017);
                break;
            }
            case -81:
                loadEntries();
                layoutEntries();
                break;
            case -72:
            case -35: {
                // Layout of four rows (15, 22, 37 and 64 units) in one column. Row 2 holds the bag
                // grid and row 3 holds the tab strip and the warehouse grid.
                GridLayout grid = new GridLayout((short) 0, (short) 0, GameConfig2.screenWidth, GameConfig2.screenHeight, (short) 4, (short) 1, new short[]{15, 22, 37, 64},
                        new short[]{100});
                // Bag area is inset 13 + 3 pixels from the left of row 2, and its width loses 26 +
                // 6 pixels, which covers both sides.
                contentX = (short) (grid.cellAt(2, 1).x + 13 + 3);
                contentY = grid.cellAt(2, 1).y;
                layoutW = (short) (grid.cellAt(2, 1).width - 26 - 6);
                columnWidth = grid.cellAt(2, 1).height;
                // gapX is used as the y coordinate of the tab strip: 10 pixels below the top of
                // row 3.
                gapX = (short) (grid.cellAt(3, 1).y + 10);
                panelWidth = (short) (grid.cellAt(3, 1).width - 26 - 6);
                cursorWidth = 32;
                cursor.setup(contentX, gapX, panelWidth, cursorWidth, UiConfig.packTabs, (byte) 0);
                // The warehouse grid starts right below the 32-pixel tab strip.
                footerHeight2 = (short) (gapX + cursorWidth);
                // The grid has an 8-pixel margin on each side (width minus 16) and sits 2 pixels
                // below the area top.
                int gridLeft = contentX + 8;
                int gridTop = contentY + 2;
                int innerWidth = layoutW - 16;
                currentMenu = new ItemGrid(gridLeft, gridTop, innerWidth, columnWidth, GameContext.getInstance().bagCapacity, false);
                // The warehouse grid is created inactive; only command -72 also activates the bag
                // grid.
                GameContext.getInstance().mainMenuMapAlt = new ItemGrid(gridLeft, footerHeight2, innerWidth, GameConfig2.screenHeight - 32 - cursor.contentHeight,
                        GameContext.getInstance().warehouseCapacity, true);
                TextRenderer.wrapText("\u6309\u201c # \u53f7\u952e\u5207\u6362\u9875\u5361", panelWidth);
                category = 2;
                // For -72 focus starts on the bag (category 0). For -35 both grids keep their
                // construction state and category stays 2.
                if (command == -72) {
                    currentMenu.setActive(true);
                    GameContext.getInstance().mainMenuMapAlt.setActive(false);
                    category = 0;
                }
                break;
            }
            case -51: {
                resetState2();
                // arg is an index into rankCategories: field 1 gives the title text and field 0
                // gives the group whose table is read below.
                title = new StringBuffer(String.valueOf(((String[]) GameContext.getInstance().rankCategories.elementAt(Integer.parseInt(arg)))[1]))
                        .append("\u6392\u884c\u699c").toString();
                byte group = Byte.parseByte(((String[]) GameContext.getInstance().rankCategories.elementAt(Integer.parseInt(arg)))[0]);
                rankGroup = group;
                rankIndex = Byte.parseByte(arg);
                // The same arg index is reused inside the group's table, whose field 2 gives the
                // request type and field 0 the rank category. A group with no table makes this
                // lookup null and the next line fails.
                Vector table = (Vector) GameContext.getInstance().rankTables.get(new Integer(group));
                byte requestType = Byte.parseByte(((String[]) table.elementAt(Integer.parseInt(arg)))[2]);
                byte rankType = Byte.parseByte(((String[]) table.elementAt(Integer.parseInt(arg)))[0]);
                rankCategory = rankType;
                // The screen is marked busy before the ranking request is sent, so input waits for
                // the reply.
                GameMain.getInstance().setBusy(true);
                MessageManager.sendRequest((byte) 1, requestType, rankType, (byte) 0, (byte) 0);
                break;
            }
            case -50: {
                initLayout2();
                // Profile content is built only when a player has been viewed; otherwise only the
                // soft keys are set.
                if (GameContext.getInstance().viewedCount > 0) {
                    String[] values = {GameContext.getInstance().viewedPlayer.name,
                            new StringBuffer().append(GameContext.getInstance().viewedPlayer.level).toString(),
                            TextUtil.formatNumber(GameContext.getInstance().viewedPlayer.score),
                            GameContext.getInstance().viewedPlayer.faction == 1 ? "\u9f99\u4e4b\u4f20\u4eba" : "\u6076\u9b54\u4e4b\u5b50",
                            GameContext.getInstance().viewedPlayer.guildName};
                    profileX = 16;
                    profileY = 46;
                    // Profile box width is half the screen minus the avatar, the left margin and 4
                    // pixels.
                    profileWidth = (short) ((GameConfig2.screenWidth >> 1) - GameConfig2.avatarWidth - profileX - 4);
                    // Box height is at least 113: e.g. a card height of 90 gives 113, while a card
                    // height of 120 gives 128.
                    profileHeight = (short) (105 > ProfileCard.getInstance().height ? 113 : ProfileCard.getInstance().height + 8);
                    ProfileCard.getInstance().setup(UiConfig.profileLabels, values, profileX + profileWidth + 2, profileY + 2);
                    // The text area gets the screen height left after the header (38), footer
                    // (31), a 12-pixel margin, the profile box and a 4-pixel gap.
                    textHeight = GameConfig2.screenHeight - 38 - 31 - 12 - profileHeight - 4;
                    int textTop = profileY + profileHeight + 4;
                    // profileText has to be built before it is passed to the ScrollableTextList
                    // below.
                    buildProfileText();
                    textView = new ScrollableTextList(profileText, layout.cellAt(2, 1).x + 12 + 4, textTop, layout.cellAt(2, 1).width - 24,
                            textHeight, 8142636, (byte) 0);
                }
                setCommand(1, 4, 2);
                break;
            }
            case -49:
                showDetails();
                break;
            case -48:
                resetState2();
                listReady = false;
                selectedTab = 0;
                GameMain.getInstance().setBusy(true);
                MessageManager.sendQuery((byte) 1, -1);
                // The alternate tab labels are used only for camp 1; every other camp, including
                // 0, gets the standard labels.
                if (GameConfig.player.camp != 0 && GameConfig.player.camp == 1) {
                    tabLabels = UiConfig.relationTabsAlt;
                } else {
                    tabLabels = UiConfig.relationTabs;
                }
                // The cursor opens on the relation tab last remembered in relationTabIndex.
                cursor.setup((short) 4, (short) 38, (short) UiConfig.contentWidth, (short) 32, tabLabels, (byte) relationTabIndex);
                cursor.cyclic = true;
                initLayout2();
                break;
            case -47:
                tabLabels = new String[]{"\u6536\u4ef6\u7bb1"};
                senderTags = new String[]{"\u53cb", "\u4f1a", "\u7cfb", "\u964c"};
                cursor.setup((short) 8, (short) 38, (short) (UiConfig.contentWidth - 8), (short) 32, tabLabels, mailTab);
                break;
            case -44:
                loadPending();
                // The item count and soft keys are set only for a non-empty pending list; listMode
                // is set to 3 in every case.
                if (GameContext.getInstance().pendingList != null && !GameContext.getInstance().pendingList.isEmpty()) {
                    itemCount2 = (short) GameContext.getInstance().pendingList.size();
                    setCommand(1, 4, 2);
                }
                GameContext.getInstance().listMode = 3;
                break;
            case -43:
                // The upper grid is created once and reused on later openings, which keeps its
                // selection. The busy indicator covers the refresh and is cleared at the end of
                // the case.
                if (GameContext.getInstance().upperGrid == null) {
                    GameContext.getInstance().upperGrid = new ItemGrid(4, 50, UiConfig.contentWidth,
                            (GameConfig2.screenHeight >> 1) - GameContext.getInstance().upperTabs.contentHeight - 24, 16, true);
                    GameContext.getInstance().upperGrid.selectIndex(GameContext.getInstance().upperSelection, true);
                    GameContext.busyIndicator.setActive(true);
                    GameContext.getInstance().upperGrid.refresh();
                }
                // The lower tab strip and its grid are set up only when the first lower label
                // exists.
                if (GameContext.getInstance().lowerTabLabels != null && GameContext.getInstance().lowerTabLabels[0] != null) {
                    cursor.setup((short) 12, (short) (GameConfig2.screenHeight >> 1), (short) (GameConfig2.screenWidth - 24), (short) 32,
                            GameContext.getInstance().lowerTabLabels, (byte) 0);
                    cursor.cyclic = false;
                    cursor.setSelected((byte) GameContext.getInstance().lowerTabIndex);
                    selectRow((byte) 10);
                    if (GameContext.getInstance().mainMenuMapAlt == null) {
                        GameContext.getInstance().mainMenuMapAlt = new ItemGrid(4, cursor.contentHeight, UiConfig.contentWidth,
                                GameConfig2.screenHeight - 38 - cursor.contentHeight - 6, 16, !GameContext.getInstance().upperGrid.isActive());
                    }
                }
                updateMode();
                GameContext.busyIndicator.setActive(false);
                break;
            case -39:
                // The upper tab strip and grid are created once, on first entry; later entries
                // reuse them.
                if (GameContext.getInstance().upperGrid == null) {
                    GameContext.getInstance().upperTabs.setup((short) 12, (short) 38, (short) (GameConfig2.screenWidth - 24), (short) 32,
                            GameContext.getInstance().upperTabLabels, (byte) 0);
                    GameContext.getInstance().upperTabs.cyclic = false;
                    GameContext.getInstance().upperGrid = new ItemGrid(4, GameContext.getInstance().upperTabs.contentHeight, UiConfig.contentWidth,
                            (GameConfig2.screenHeight >> 1) - GameContext.getInstance().upperTabs.contentHeight, 16, true);
                    GameContext.getInstance().upperGrid.selectIndex(GameContext.getInstance().upperSelection, true);
                    GameContext.busyIndicator.setActive(true);
                    GameContext.getInstance().upperGrid.refresh();
                }
                cursor.setup((short) 12, (short) (GameConfig2.screenHeight >> 1), (short) (GameConfig2.screenWidth - 24), (short) 32,
                        GameContext.getInstance().lowerTabLabels, (byte) 0);
                cursor.cyclic = false;
                cursor.setSelected((byte) GameContext.getInstance().lowerTabIndex);
                if (GameContext.getInstance().mainMenuMapAlt == null) {
                    GameContext.getInstance().mainMenuMapAlt = new ItemGrid(4, (GameConfig2.screenHeight >> 1) + 32, UiConfig.contentWidth,
                            GameConfig2.screenHeight - 38 - cursor.contentHeight, 16, !GameContext.getInstance().upperGrid.isActive());
                } else {
                    GameContext.getInstance().mainMenuMapAlt.setActive(!GameContext.getInstance().upperGrid.isActive());
                    if (GameContext.getInstance().mainMenuMapAlt.isActive()) {
                        selectTab((byte) 3);
                    } else if (GameContext.getInstance().upperGrid.isActive()) {
                        selectTab((byte) 2);
                    }
                }
                GameContext.busyIndicator.setActive(false);
                break;
            case -38:
                GameContext.getInstance().iconImage = Draw.createImage(TextRenderer.getPanelWidth(), (short) GameConfig2.lineHeight, 1144385017);
                buildPlayerList();
                if (GameContext.getInstance().pendingList != null) {
                    setCommand(1, 4, 2);
                }
                break;
            case -36:
                if (GameContext.getInstance().buildingIcon == null) {
                    GameContext state = GameContext.getInstance();
                    ImageLoader.getInstance();
                    state.buildingIcon = ImageLoader.loadImage("sys_icon", "ui");
                }
                selectItem((short) 0);
                // Rows fitting between the 38-pixel header, the 31-pixel footer and a 12-pixel
                // margin, less one line plus 4 pixels; e.g. height 320 and lineHeight 20 give
                // (320-38-31-12-20+4)/20 = 11.
                visibleRows = (byte) ((GameConfig2.screenHeight - 38 - 31 - 12 - GameConfig2.lineHeight + 4) / GameConfig2.lineHeight);
                break;
            case -34:
                // The cached resource is cleared before the recipe UI is built, so stale data is
                // not shown.
                GameContext.getInstance().cachedResource = null;
                addRecipeUI();
                break;
            case -33:
            case -32:
                resetState2();
                listReady = false;
                tabLabels = new String[]{"\u5217\u8868", "\u9ed1\u540d", "\u4ec7\u4eba"};
                // -32 and -33 differ only in the starting tab (1 or 2) and the request code (2 or
                // 3). Both mark the screen busy before the request is sent.
                if (command == -32) {
                    friendTab = 1;
                    cursor.setup((short) 4, (short) 38, (short) UiConfig.contentWidth, (short) 32, tabLabels, (byte) friendTab);
                    GameMain.getInstance().setBusy(true);
                    initLayout2();
                    MessageManager.sendRequest((byte) 1, (byte) 2, "");
                }
                if (command == -33) {
                    friendTab = 2;
                    cursor.setup((short) 4, (short) 38, (short) UiConfig.contentWidth, (short) 32, tabLabels, (byte) friendTab);
                    initLayout2();
                    GameMain.getInstance().setBusy(true);
                    MessageManager.sendRequest((byte) 1, (byte) 3, "");
                }
                cursor.cyclic = true;
                setCommand(1, 4, 2);
                break;
            case -31:
                resetState2();
                listReady = false;
                friendTab = 0;
                selectedTab = 0;
                tabLabels = UiConfig.friendTabs;
                cursor.setup((short) 4, (short) 38, (short) UiConfig.contentWidth, (short) 32, tabLabels, (byte) friendTab);
                cursor.cyclic = true;
                initLayout2();
                GameMain.getInstance().setBusy(true);
                MessageManager.sendRequest((byte) 1, (byte) 1, "");
                setCommand(1, 4, 2);
                break;
            case -26: {
                String text = TextRenderer.expandPlaceholders(GameContext.getInstance().pendingText);
                textLines = TextRenderer.wrapText(text, TextRenderer.getPanelWidth() - 12);
                initLayout2();
                textView = new ScrollableTextList(text, layout.cellAt(2, 1).x + 12, 42, layout.cellAt(2, 1).width - 24, GameConfig2.screenHeight - 36 - 38, 6896918,
                        (byte) 0);
                setCommand(1, 100, 2);
                break;
            }
            case -25: {
                // A fresh table is installed before the network test starts.
                GameConfig2.hashtable = new Hashtable<>();
                String text = new StringBuffer("\u70b9\u51fb\u786e\u5b9a\u5f00\u59cb\u6d4b\u8bd5\u7f51\u7edc\u8fde\u63a5\n")
                        .append(Settings.useHttp ? "\nHTTP\u8fde\u63a5\n" : "\nSOCKET \u8fde\u63a5\n").toString();
                textLines = TextRenderer.wrapText(text, TextRenderer.getPanelWidth() - 12);
                initLayout2();
                textView = new ScrollableTextList(text, layout.cellAt(2, 1).x + 12, 42, layout.cellAt(2, 1).width - 24, GameConfig2.screenHeight - 36 - 38, 255,
                        (byte) 0);
                setCommand(1, 0, 2);
                break;
            }
            case -24:
                textLines = TextRenderer.wrapText(new StringBuffer("\u6ce8\u610f\uff1a\u53ea\u80fd\u4e3a\u540c\u670d\u52a1\u5668\u7684\u8d26\u6237\u5145\u503c\uff0c\u786e\u5b9a\u4e3a")
                        .append(GameContext.getInstance().chargeAccount).append("\u5145\u503c\u5417\uff1f").toString(), TextRenderer.getPanelWidth() - 12);
                initLayout2();
                setCommand(1, 0, 2);
                break;
            case -22:
                textLines = TextRenderer.wrapText("\u7531\u4e8e\u7f51\u7edc\u4f20\u8f93\u95ee\u9898\uff0c\u60a8\u7684\u5145\u503c\u4fe1\u606f\u9a8c\u8bc1\u4f1a\u6709\u51e0\u5206\u949f\u7684\u5ef6\u8fdf\uff0c\u60a8\u53ef\u4ee5\u5148\u884c\u8fd4\u56de\u6e38\u620f\u6e38\u73a9\uff0c\u5145\u503c\u5230\u8d26\u540e\u6211\u4eec\u4f1a\u4ee5\u90ae\u4ef6\u7684\u5f62\u5f0f\u53ca\u65f6\u901a\u77e5\u60a8\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536\u90ae\u4ef6\u3002\u611f\u8c22\u60a8\u7684\u7406\u89e3\u4e0e\u652f\u6301\uff0c\u795d\u60a8\u6e38\u620f\u6109\u5feb\u3002",
                        TextRenderer.getPanelWidth() - 12);
                initLayout2();
                setCommand(1, 0, 2);
                break;
            case -20: {
                // The chosen card row comes from the current list position; field 4 is shown as
                // the face value.
                String faceValue = ((String[]) GameContext.getInstance().chargeOptions.elementAt(getInstance().absoluteIndex()))[4];
                textLines = TextRenderer.wrapText(new StringBuffer("\u8bf7\u786e\u8ba4\u60a8\u7684\u5145\u503c\u4fe1\u606f\n\u9762\u503c\uff1a")
                        .append(faceValue).append("\n\u5e8f\u5217\u53f7\uff1a").append(GameContext.getInstance().cardSerial)
                        .append("\n\u5bc6\u7801\uff1a").append(GameContext.getInstance().cardPassword)
                        .append("\n\u63d0\u793a\uff1a\u82e5\u60a8\u9009\u62e9\u7684\u5145\u503c\u5361\u91d1\u989d\u4e0e\u60a8\u6301\u6709\u7684\u5145\u503c\u5361\u9762\u503c\u4e0d\u7b26\uff0c\u5c06\u5bfc\u81f4\u4ea4\u6613\u5931\u8d25\uff0c\u5145\u503c\u5361\u4e5f\u53ef\u80fd\u5931\u6548")
                        .toString(), TextRenderer.getPanelWidth() - 12);
                initLayout2();
                setCommand(1, 0, 2);
                break;
            }
            case -19:
                ChatInputForm.getInstance().buildScreen((byte) -19);
                break;
            case -18:
                textLines = TextRenderer.wrapText(((String[]) GameContext.getInstance().chargeOptions.elementAt(getInstance().absoluteIndex()))[5],
                        TextRenderer.getPanelWidth() - 12);
                initLayout2();
                setCommand(1, 0, 2);
                break;
            case -16: {
                title = "\u70b9\u6570\u5145\u503c";
                textLines = TextRenderer.wrapText(((String[]) GameContext.getInstance().chargeChannels.elementAt(Integer.parseInt(arg)))[5],
                        TextRenderer.getPanelWidth() - 12);
                initLayout2();
                GameContext.getInstance().chargeOptions = new Vector<>(2, 2);
                // arg indexes chargeChannels. Only cards whose field 2 equals the channel's field
                // 2 are kept, and the list is rebuilt on each call.
                String channel = ((String[]) GameContext.getInstance().chargeChannels.elementAt(Integer.parseInt(arg)))[2];
                // keep only the cards of the chosen channel
                for (int index = 0; index < GameContext.getInstance().chargeCards.size(); index++) {
                    if (channel.equals(((String[]) GameContext.getInstance().chargeCards.elementAt(index))[2])) {
                        GameContext.getInstance().chargeOptions.addElement(GameContext.getInstance().chargeCards.elementAt(index));
                    }
                }
                itemCount2 = (short) GameContext.getInstance().chargeOptions.size();
                setCommand(1, 0, 2);
                break;
            }
            case -15:
                textLines = TextRenderer.wrapText("\u53ef\u4ee5\u4e3a\u6bcf\u4e2a\u5355\u72ec\u5305\u88f9\u5206\u522b\u6269\u5bb9\uff0c\u591a\u6b21\u6269\u5bb9\u6536\u8d39\u4f1a\u9010\u6e10\u63d0\u9ad8",
                        TextRenderer.getPanelWidth() - 12);
                initLayout2();
                // chargeOptions is set to the shared default vector itself, not to a copy.
                GameContext.getInstance().chargeOptions = GameContext.defaultEntries;
                itemCount2 = (short) GameContext.getInstance().chargeOptions.size();
                setCommand(1, 0, 2);
                break;
            case -11: {
                tabLabels = GameContext.defaultLabels;
                cursor.setup((short) 4, (short) 38, (short) UiConfig.contentWidth, (short) 32, tabLabels, (byte) 0);
                cursor.cyclic = true;
                initLayout2();
                int listWidth = layout.cellAt(2, 1).width - 12 - 16;
                // Space below the tabs and above the 31-pixel footer is split in half, minus half
                // a line; e.g. a free height of 200 with lineHeight 20 gives 100 - 10 = 90.
                int freeHeight = GameConfig2.screenHeight - 31 - (cursor.contentHeight + 2) - 2;
                int listHeight = (freeHeight >> 1) - (GameConfig2.lineHeight >> 1);
                GameContext.getInstance().mainMenuMapAlt = new ItemGrid(14, cursor.contentHeight + 8, listWidth, listHeight, GameContext.defaultNames[0], false);
                showPage(0);
                break;
            }
            case -7:
                mode2 = 0;
                selectedTab = 0;
                tabLabels = UiConfig.shopTabs;
                setTabCount((byte) tabLabels.length);
                cursor.setup((short) 4, (short) 38, (short) UiConfig.contentWidth, (short) 32, tabLabels, selectedTab);
                cursor.cyclic = true;
                initLayout2();
                textWidth = layout.cellAt(2, 1).width - 24;
                // selectedTab was set to 0 just above, so this branch always runs.
                if (selectedTab == 0) {
                    updateFocusLeft();
                }
                GameContext.getInstance().activeStore = GameConfig.player.createStore();
                GameContext.getInstance().activeStore.setTarget((byte) 0, GameContext.getInstance().activeStore.actorId, (byte) 1);
                setCommand(1, 100, 2);
                break;
            case -6:
                GameContext.getInstance().activeStore = ((Actor) GameContext.getInstance().playerActor).createStore();
                GameContext.getInstance().activeStore.setTarget((byte) 0, GameContext.getInstance().activeStore.actorId, (byte) 1);
                setDialogType(4);
                // The hotbar is centered on a 115-pixel width; the subtraction binds tighter than
                // the shift.
                frame = new HotbarPanel((short) (GameConfig2.screenWidth - 115 >> 1), (short) 40, true, true, true, true);
                break;
            case -5: {
                showMap(GameContext.getInstance().mainMenuMap);
                mode2 = 0;
                direction2 = 0;
                boxWidth2 = 60;
                cellHeight = 23;
                int extraGap = 0;
                // Screens wider than 210 pixels get a taller box and an extra 10-pixel gap.
                if (GameConfig2.screenWidth > 210) {
                    boxWidth2 = 80;
                    extraGap = 10;
                }
                boxY2 = (short) (GameConfig2.screenHeight - (GameConfig2.lineHeight + 3 + boxWidth2 + GameConfig2.lineHeight + 28));
                // Horizontal margin centers four cells plus 50 pixels and the gap; e.g. width 240
                // gives (240-(10+50+92))/2 = 44.
                cellW = (short) ((GameConfig2.screenWidth - (extraGap + 50 + 4 * cellHeight)) / 2);
                cellH = (short) (GameConfig2.lineHeight + 3 + (boxWidth2 - 54) / 2);
                cellX = (short) (cellW + 50 + extraGap);
                cellY = cellH;
                setItems(GameContext.getInstance().mainMenuMap, direction2);
                break;
            }
            case 9:
                boxWidth2 = 60;
                cellHeight = 23;
                // This later assignment wins, so boxWidth2 is 90 for this command.
                boxWidth2 = 90;
                boxY2 = (short) (GameConfig2.screenHeight - ((GameConfig2.lineHeight << 1) + boxWidth2 + 31));
                cellW = (short) ((GameConfig2.screenWidth - 46) / 2);
                cellH = (short) (GameConfig2.lineHeight + 3 + (boxWidth2 - 54) / 2);
                cellX = (short) ((GameConfig2.screenWidth - 36) / 2 - 50);
                cellY = (short) (GameConfig2.lineHeight + 3 + (boxWidth2 - 84) / 2);
                setPosition((short) ((GameConfig2.lineHeight << 1) + 3 + boxWidth2 + 36 + 15), boxY2);
                mode2 = 1;
                cursorIndex = 0;
                closing = false;
                hoverIndex = -1;
                setCommand(1, 4, 2);
                break;
            case 10:
            case 33: {
                // Command 10 uses the main category names and map. Command 33 switches to the
                // alternate names and map and sets altPage, which is not reset for later openings.
                if (command == 10) {
                    iconNames = categoryNames;
                } else if (command == 33) {
                    iconNames = UiConfig.altCategoryNames;
                    this.altPage = true;
                }
                initLayout();
                showMap(this.altPage ? GameContext.getInstance().altMenuMap : GameContext.getInstance().mainMenuMap);
                // Mode 1 is used when a selection exists (selectedId is not -1); otherwise mode 2.
                if (GameContext.getInstance().selectedId != -1) {
                    mode2 = 1;
                } else {
                    mode2 = 2;
                }
                direction2 = 0;
                baseY = 0;
                updateFocusRight();
                opened = true;
                boolean wasAltPage = this.altPage;
                GameContext.getInstance().activeStore = GameConfig.player.createStore();
                GameContext.getInstance().activeStore.resetTarget((byte) 0, GameContext.getInstance().activeStore.actorId);
                GameContext.getInstance().activeStore.setVisible(true);
                break;
            }
            case 11:
                flushCommands();
                panelTop = 50;
                boxY = panelTop + GameConfig2.lineHeight + 2;
                openPanel(boxY, true);
                if (!locked) {
                    // The alternate map is shown only when the panel is not locked. infoPanel and
                    // slots[1..2] are assumed to exist after openPanel.
                    showMap(GameContext.getInstance().altMenuMap, GameContext.getInstance().mainMenuMapAlt.getSelectedIndex());
                }
                infoPanel.selectIndex(GameContext.getInstance().socketIndex, true);
                slots[1].setSequence(4);
                slots[2].setSequence(5);
                infoPanel.showStatusTip();
                // defaultTab 1 selects the inlay prompt; any other value selects the removal
                // prompt.
                title = defaultTab == 1 ? "\u8bf7\u9009\u62e9\u4f60\u8981\u9576\u5d4c\u7684\u5b54\u4f4d"
                        : "\u8bf7\u9009\u62e9\u4f60\u8981\u5265\u79bb\u7684\u5b54\u4f4d";
                setCommand(1, 0, 2);
                break;
            case 21:
            case 22:
            case 36:
            case 37:
            case 38:
            case 39:
                initLayout();
                break;
            case 31:
                // The grid is centered with 24 pixels per column.
                gridX = (GameConfig2.screenWidth - GameConfig2.slotColumns * 24) / 2;
                gridY = 79;
                gridWidth = 192;
                tabLabels = storageTabs;
                if (mailTab == 0) {
                    cursor.setup((short) 8, (short) 38, (short) (UiConfig.contentWidth - 8), (short) 32, tabLabels, mailTab);
                }
                cursor.cyclic = true;
                hintMode = 0;
                // Grid height allows 22 pixels per row of 8 items, plus one row; e.g. a capacity
                // of 20 gives 22*(2+1) = 66.
                GameContext.getInstance().mainMenuMapAlt = new ItemGrid(gridX, gridY, gridWidth, 22 * (GameContext.getInstance().rowCapacity / 8 + 1),
                        GameContext.getInstance().rowCapacity, false);
                break;
            case 34: {
                // The pending list is read before resetState2 runs.
                Vector pending = GameContext.getInstance().pendingList;
                resetState2();
                if (pending != null && !pending.isEmpty()) {
                    itemCount2 = (short) pending.size();
                    visibleRows = (byte) ((GameConfig2.screenHeight - 38 - 31 - 12 - GameConfig2.lineHeight + 4) / GameConfig2.lineHeight);
                    // Scroll is clamped so the current index stays within the visible rows.
                    clampScroll(itemCount2, absoluteIndex(), visibleRows);
                    setCommand(1, 4, 2);
                    break;
                }
                itemCount2 = 0;
                setCommand(1, 4, 2);
                break;
            }
            case 35:
                tabLabels = UiConfig.contactTabs;
                showMap(GameContext.getInstance().contactList);
                cursor.setup((short) 4, (short) 38, (short) UiConfig.contentWidth, (short) 32, tabLabels, arrowIndex);
                cursor.cyclic = true;
                initLayout2();
                // Rows fitting below the tab strip and above the 31-pixel footer, minus one line.
                visibleRows = (byte) ((GameConfig2.screenHeight - cursor.contentHeight - 31 - GameConfig2.lineHeight) / GameConfig2.lineHeight);
                break;
            case 42:
                resetState2();
                selectedTab = GameContext.getInstance().defaultMode;
                cursor.setup((short) 4, (short) 38, (short) UiConfig.contentWidth, (short) 32, UiConfig.modeTabs, selectedTab);
                cursor.cyclic = true;
                initLayout2();
                setCommand(1, 4, 2);
                visibleRows = (byte) ((GameConfig2.screenHeight - cursor.contentHeight - 31 - GameConfig2.lineHeight) / GameConfig2.lineHeight);
                listOffset = 0;
                setTabCount((byte) 8);
                GameContext.getInstance().iconImage = Draw.createImage(TextRenderer.getPanelWidth(), (short) GameConfig2.lineHeight, 1144385017);
                break;
            case 58:
                setPosition((short) ((GameConfig2.lineHeight << 1) + 9 + 2 + GameConfig2.listHeight), GameConfig2.listHeight);
                mode2 = 1;
                flagQ = 0;
                baseY = 0;
                break;
            case 60:
                initAssets();
                break;
            case 61:
                selectedTab = 0;
                collectTypeOneItems();
                collectTypeTwoItems();
                collectTypeThreeItems();
                tabLabels = UiConfig.commodityTabs;
                setTabCount((byte) tabLabels.length);
                buildInfoText(selectedTab);
                cursor.setup((short) 4, (short) 38, (short) UiConfig.contentWidth, (short) 32, tabLabels, selectedTab, (short) UiConfig.tabPanelHeight);
                initLayout2();
                // The row count is derived from the fixed tab panel height, with 25 pixels
                // reserved.
                visibleRows = (byte) ((UiConfig.tabPanelHeight - 25) / GameConfig2.lineHeight);
                break;
            case 63:
                clearState();
                // The icon is loaded once and kept in GameContext.
                if (GameContext.getInstance().doneIcon == null) {
                    GameContext state = GameContext.getInstance();
                    ImageLoader.getInstance();
                    state.doneIcon = ImageLoader.loadImage("done", "ui");
                }
                tabLabels = UiConfig.taskTabs;
                setTabCount((byte) tabLabels.length);
                openTaskList();
                cursor.setup((short) 4, (short) 38, (short) UiConfig.contentWidth, (short) 32, tabLabels, selectedTab);
                cursor.cyclic = true;
                initLayout2();
                visibleRows = (byte) ((GameConfig2.screenHeight - cursor.contentHeight - 31 - GameConfig2.lineHeight) / GameConfig2.lineHeight);
                listOffset = 0;
                break;
            case 64:
                clearState();
                selectedTab = 0;
                loadSkills();
                tabLabels = new String[]{"\u6280\u80fd1", "\u6280\u80fd2"};
                cursor.setup((short) 4, (short) 38, (short) UiConfig.contentWidth, (short) 32, tabLabels, skillTab);
                cursor.cyclic = true;
                initLayout2();
                visibleRows = (byte) ((GameConfig2.screenHeight - cursor.contentHeight - 31 - GameConfig2.lineHeight) / GameConfig2.lineHeight);
                break;
            case 65:
                GameMain.getInstance().setBusy(true);
                MessageManager.stopTrack((byte) 1, (byte) 0, 0);
                GameContext.getInstance().rowCapacity = 16;
                // The layout cast here is a null reference, so cellAt throws a
                // NullPointerException and mode is not updated for this command.
                setPosition((byte) (((GridLayout) null).cellAt(2, 1).y + GameConfig2.lineHeight + offsetY), boxY2);
                showMap(GameContext.getInstance().mainMenuMap);
                break;
            default:
                break;
        }
        // mode is recorded only after the command-specific setup has finished.
        mode = command;
    }
}
