package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen state for character, shortcut, phrase, settings and shop menus; many fields are shared
 * between modes, so which ones are meaningful depends on mode and currentTab.
 */
public final class CharacterScreen implements Widget {

    public boolean active2;
    public short cursorIndex;
    public short scrollOffset2;
    public byte visibleRows;
    public byte itemType;
    public byte subMode;
    public byte mode;

    private byte pendingTab;

    public String title = "";

    private int accentColor;
    private int fontHeight;
    private int itemW;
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
    public Popup confirmDialog;
    public byte entryId;
    public OptionPicker cursor = new OptionPicker();
    public HotbarPanel frame;
    private short cursorRow;
    public ItemGrid infoPanel;
    private int boxTextX;
    private int boxTop;
    private int boxBottom;
    private int boxRight;
    public static byte defaultTab;
    public byte arrowIndex;
    public int count;
    private AnimatedSprite[] arrowImages;
    private boolean bagFull;
    private short slideOffset;
    private short slideMin;
    private short slideRange;
    public byte activeSet;
    private int anchorX;
    public String[] names;
    public byte[] bytes;
    private Hashtable iconCache;
    private Hashtable secondaryMap;
    private byte[] stashItems;
    private int contentHeight2;
    private int itemTotal;
    public static byte currentTab;
    private ItemGrid actionList;

    private boolean hasPending;

    public int contentOffset;


    /**
     * Picks a text colour from the level gap between an actor and the player: more than 5 levels
     * below gets GameConfig2.colors[0], more than 3 above gets red (16711680), anything between gets
     * the third colour.
     */
    public static int statusColor(short actorLevel) {
        int levelDiff;
        // The difference is cast to short before comparing, so the gap wraps if the two levels are
        // far enough apart to leave the short range.
        if ((levelDiff = (short) (actorLevel - GameMap.player.level)) < -5) {
            return GameConfig2.colors[0];
        } else if (levelDiff > 3) {
            return 16711680;
        } else {
            return 623372;
        }
    }

    /**
     * Measures the text against the available width; bagFull marks text wider than uiW so the
     * selected row can slide its label horizontally from slideOffset 0.
     */
    private void initTextScroll(String text, short uiW) {
        slideMin = (short) GameConfig2.font.stringWidth(text);
        slideRange = uiW;
        if (slideMin > slideRange) {
            bagFull = true;
        } else {
            bagFull = false;
        }
        slideOffset = 0;
    }

    /**
     * Draws one list row: an optional icon, then the amount text clipped to the slide width, then
     * an optional name right-aligned 15 pixels from the screen edge. The flag named startX only
     * controls whether the name is drawn.
     */
    private void drawRow(Graphics g, short itemId, String name, short iconSkill, String amount,
                         int level, short lineIndex, short colW, boolean startX) {
        Image icon;
        short startX2 = (short) (lineIndex + 1);
        // Only a positive iconSkill with a loaded image moves the text start; the image is centred
        // to the left of lineIndex + 1 and the text shifts 10 pixels right.
        if (iconSkill > 0 && (icon = GameScreen.findImage((int) iconSkill)) != null) {
            GameScreen.drawCenteredImage(icon, (short) (startX2 - icon.getWidth()), colW, (byte) 20);
            startX2 += 10;
        }
        // The clip keeps a sliding label inside the column; it is 6 pixels narrower than
        // slideRange and must be restored afterwards or later drawing on this Graphics stays
        // clipped.
        g.setClip(startX2, 0, slideRange - 6, GameConfig2.screenHeight);
        g.setColor(level);
        // Only the row whose id matches the current absolute index gets the slide offset; all
        // other rows draw at their fixed x.
        g.drawString(amount, startX2 + (itemId == this.absoluteIndex() ? slideOffset : (short) 0), colW, 20);
        GameMain.restoreClip();
        if (startX && name != null) {
            g.drawString(name, (GameConfig2.screenWidth - GameConfig2.font.stringWidth(name)) - 15, colW, 20);
        }
    }

    /**
     * Draws the list frame sized by total, selected and visible, then the title bar; the width
     * check on text has no effect on what is drawn.
     */
    private static void drawHeader(Graphics graphics, String text, int total, int selected, int visible) {
        GameMain.getInstance().drawFrame(graphics, total, GameConfig2.lineHeight, selected, visible);
        if (70 < GameConfig2.font.stringWidth(text)) {
            GameConfig2.font.stringWidth(text);
        }

        MenuPanel.getInstance().drawTitleBar(text, 9263661, GameUiConfig.titleX, 0, GameUiConfig.titleWidth);

    }

    /**
     * Records slotIndex once in registeredSlots, growing the array by one for a new value, then
     * stores data in the lowest free storage key up to storageCapacity.
     */
    public final void registerItem(SaveData data, byte slotIndex) {
        if (GameContext.getInstance().registeredSlots != null) {
            int slotIndex1 = -1;
            byte[] targetArr;
            for (byte i = 0; i < GameContext.getInstance().registeredSlots.length; i++) {
                // Any match sets the flag to 1, which just means "already present"; the array is
                // then left unchanged, so duplicates are never appended.
                if (GameContext.getInstance().registeredSlots[i] == slotIndex) {
                    slotIndex1 = 1;
                    break;
                }
            }

            if (slotIndex1 == -1) {
                targetArr = GameContext.getInstance().registeredSlots;
                // The array is replaced by a copy one longer with the new slot at the end, so
                // order of registration is kept.
                GameContext.getInstance().registeredSlots = new byte[targetArr.length + 1];
                System.arraycopy(targetArr, 0, GameContext.getInstance().registeredSlots, 0, targetArr.length);
                GameContext.getInstance().registeredSlots[targetArr.length] = slotIndex;
            }
        } else {
            GameContext.getInstance().registeredSlots = new byte[1];
            GameContext.getInstance().registeredSlots[0] = slotIndex;
        }

        if (GameContext.getInstance().storageItems == null)
        {
            // Creating the table resets activeSet to 0 so that the increment below starts counting
            // from 1 for a fresh storage.
            GameContext.getInstance().storageItems = new Hashtable();
            activeSet = 0;
        }

        activeSet ++;
        // Put the item into the first free storage slot
        for (byte i = 0; i < GameContext.getInstance().storageCapacity; i++) {
            // Keys are Integer slot numbers 0 to storageCapacity - 1. If every slot is taken, data
            // is not stored and its slot field is left as it was, yet activeSet has still been
            // incremented.
            if (!GameContext.getInstance().storageItems.containsKey( Integer.valueOf(i) ) )
            {
                data.slot = i;
                GameContext.getInstance().storageItems.put( Integer.valueOf(i), data);
                return;
            }
        }
    }

    /**
     * Builds the gold-price purchase prompt for the storage item selected in the current menu,
     * then sends message 7 and shows dialog 121. The selected key must exist in storageItems or
     * the name lookup throws.
     */
    public static void confirmPurchase() {
        String itemInfo;
        StringBuffer sb = new StringBuffer();
        itemInfo = ((SaveData) GameContext.getInstance().storageItems.get( Integer.valueOf(getInstance().currentMenu.getSelectedIndex()))).name;
        GameContext.getInstance().storageItems.get( Integer.valueOf(getInstance().currentMenu.getSelectedIndex()));
        int price = ((SaveData) GameContext.getInstance().storageItems.get( Integer.valueOf(getInstance().currentMenu.getSelectedIndex()))).price;
        short num = ((SaveData) GameContext.getInstance().storageItems.get( Integer.valueOf(getInstance().currentMenu.getSelectedIndex()))).quantity;
        sb.append("\u60a8\u771f\u7684\u60f3\u82b1\u8d39");
        sb.append(price);
        sb.append("\u91d1\u6765\u8d2d\u4e70");
        // The count is only spelled out for items with a positive quantity; zero or negative
        // quantities leave it out of the sentence.
        if (num > 0)
        {
            sb.append(num);
            sb.append("\u4e2a");
        }
        sb.append(itemInfo);
        sb.append("\u5417\uff1f");
        ChatPanel.getInstance().send((byte) 7);
        DialogManager.instance.show((byte) 121, sb.toString(), (byte) 2);
    }

    /**
     * Builds the point-shop purchase prompt. The total shown is unit price times buyQuantity, for
     * example 30 points × 4 = 120, and the count shown is buyQuantity rather than the item's own
     * quantity.
     */
    public final void confirmPurchase2() {
        SaveData data;
        Hashtable table;
        String itemInfo;
        StringBuffer sb = new StringBuffer();
        // pointShopItems maps the selected tab to a table of items keyed by grid index; a missing
        // tab or item makes table or data null and throws here.
        table = ((Hashtable)GameContext.getInstance().pointShopItems.get( Integer.valueOf(cursor.getSelected())));
        data = (SaveData) table.get( Integer.valueOf(GameContext.getInstance().shopGrid.getSelectedIndex()));
        itemInfo = data.name;
        int price = data.price;
        short num = data.quantity;

        sb.append("\u60a8\u771f\u7684\u60f3\u82b1\u8d39");
        sb.append(price * GameContext.getInstance().buyQuantity );
        sb.append("\u70b9\u6765\u8d2d\u4e70");
        if (num > 0)
        {
            sb.append(GameContext.getInstance().buyQuantity );
            sb.append("\u4e2a");
        }
        sb.append(itemInfo);
        sb.append("\u5417\uff1f");
        ChatPanel.getInstance().send((byte) 7);
        DialogManager.instance.show((byte) 109, sb.toString(), (byte) 2);
    }

    /**
     * Builds a confirmation prompt from GameConfig2.shopMode: mode 2 is a gold-shop purchase using
     * goldPrice × buyQuantity, mode 3 is a sale of the selected category item. Any other mode
     * shows nothing.
     */
    public static void confirmSell(){
        StringBuffer sb;
        String itemInfo;
        short num;
        Hashtable table;
        switch (GameConfig2.shopMode)
        {
            case 2:
            {
                byte clsIndex = GameContext.getInstance().goldShopTabs.getSelected();
                table = (Hashtable) GameContext.getInstance().goldShopItems.get( Integer.valueOf(clsIndex) );
                byte itemIndex = GameContext.getInstance().goldShopGrid.getSelectedIndex();
                // The prompt is only shown when the selected grid cell really holds an item; an
                // empty cell falls through silently.
                if (table != null && table.containsKey( Integer.valueOf(itemIndex) ) )
                {
                    SaveData data = (SaveData) table.get( Integer.valueOf(itemIndex));
                    itemInfo = data.name;
                    int cost = data.goldPrice;
                    sb = new StringBuffer();
                    sb.append("\u60a8\u771f\u7684\u60f3\u82b1\u8d39");
                    // Total cost scales with buyQuantity, for example a goldPrice of 50 with
                    // buyQuantity 3 shows 150.
                    sb.append(cost * GameContext.getInstance().buyQuantity );
                    sb.append("\u91d1\u94b1\u6765\u8d2d\u4e70");
                    sb.append( GameContext.getInstance().buyQuantity );
                    sb.append("\u4e2a");
                    sb.append(itemInfo);
                    sb.append("\u5417\uff1f");
                    ChatPanel.getInstance().send((byte) 7);
                    DialogManager.instance.show((byte) 114, sb.toString(), (byte) 2);
                    return;
                }
                break;
            }
            case 3:
            {
                String categoryName = GameContext.getInstance().shopCategoryNames[getInstance().cursor.getSelected()];
                int cost;
                table = (Hashtable) GameContext.getInstance().categoryItems.get(categoryName);
                byte itemIndex = GameContext.getInstance().shopGrid.getSelectedIndex();
                if (table != null && table.containsKey( Integer.valueOf(itemIndex) ) )
                {
                    SaveData data = (SaveData) table.get( Integer.valueOf(itemIndex));
                    itemInfo = data.name;
                    cost = data.goldPrice;
                    num = data.quantity;

                    sb = new StringBuffer();
                    sb.append("\u60a8\u771f\u60f3\u5356\u51fa");
                    // As with purchases, the count appears only for positive quantities; the price
                    // shown is the unit goldPrice, not multiplied.
                    if (num > 0)
                    {
                        sb.append(num);
                        sb.append("\u4e2a");
                    }
                    sb.append(cost);
                    sb.append("\u91d1\u94b1\u7684");
                    sb.append(itemInfo);
                    sb.append("\u5417\uff1f");
                    ChatPanel.getInstance().send((byte) 7);
                    DialogManager.instance.show((byte) 114, sb.toString(), (byte) 2);
                }
                break;
            }
            default:
                break;
        }

    }



    /**
     * Loads the two arrow sprites once, then copies current settings into byteBuffer and the
     * per-option cursors. This part runs every time, so the screen reflects settings changed
     * elsewhere.
     */
    private void initAssets() {
        if (arrowImages == null) {
            arrowImages = new AnimatedSprite[2];
            for (int i = 0; i < arrowImages.length; i++) {
                arrowImages[i] = ImageLoader.loadSprite(1, ImageLoader.buildName(
                        "littlearrow", (new StringBuffer(String.valueOf(i)).toString())),
                        "littlearrow", "littlearrow", "loading");
            }
            // The two arrows use different animation sequences, 1 and 3, from the same sprite
            // sheet.
            arrowImages[0].setSequence(1);
            arrowImages[1].setSequence(3);
        }
        // Settings are stored 1-based: 1 = on, 2 = off for flags
        byteBuffer = new byte[10];
        byteBuffer[0] = (byte) (Settings.soundOn ? 1 : 2);
        byteBuffer[1] = (byte) (Settings.musicOn ? 1 : 2);
        byteBuffer[2] = (byte) (Settings.vibrationOn ? 1 : 2);
        byteBuffer[3] = (byte) (Settings.showNames ? 1 : 2);
        byteBuffer[4] = (byte) (Settings.showEffects ? 1 : 2);
        // This flag is stored inverted compared with the others: hideChat true becomes 2, so
        // option 1 means chat shown.
        byteBuffer[5] = (byte) (Settings.hideChat ? 2 : 1);
        // Numeric settings are stored 1-based too, for example frameSkip 0 becomes 1 here and
        // cursor 0 below.
        byteBuffer[6] = (byte) (Settings.frameSkip + 1);
        byteBuffer[7] = (byte) (Settings.textSpeed  + 1);
        byteBuffer[8] = (byte) (Settings.brightness  + 1);
        byteBuffer[9] = (byte) (Settings.autoPickup ? 1 : 2);

        // Each cursor is the stored value minus one, so boolean options map to 0 for on and 1 for
        // off.
        cursorPos = (byte) (byteBuffer[0] - 1);
        bodyIndex = (byte) (byteBuffer[1] - 1);
        hoverIndex = (byte) (byteBuffer[2] - 1);
        animA = (byte) (byteBuffer[3] - 1);
        anim = (byte) (byteBuffer[4] - 1);
        evaluationMode = (byte) (byteBuffer[5] - 1);
        animB = (byte) (byteBuffer[6] - 1);
        amuletIndex = (byte) (byteBuffer[7] - 1);
        actionIndex = (byte) (byteBuffer[8] - 1);
        columnIndex = (byte) (byteBuffer[9] - 1);
        FontManager.getInstance();
        new StringBuffer("blnBusiness:").append(Settings.business).toString();
    }

    /**
     * Fills names with five pairs of display label and phrase text; saved phrases take the first
     * slots and the rest get a numbered placeholder label with empty text.
     */
    private void loadPhraseList() {
        byte i;
        byte count = 0;
        itemCount2 = (short) (5);

        // names holds two entries per row, label at 2i and text at 2i + 1, so it is twice
        // itemCount2 long.
        names = new String[itemCount2 << 1];
        if (Settings.phrases != null) {
            // Settings.phrases is also stored as label/text pairs; more than five pairs would
            // index past names and throw.
            for (i = 0; i < (Settings.phrases.length >> 1); i++) {
                names[i << 1] = new StringBuffer(
                        String.valueOf((count + 1))).append(".").append(
                        Settings.phrases[(i << 1)]).toString();
                names[(i << 1) + 1] = Settings.phrases[(i << 1) + 1];
                count++;
            }

        }
        // Fill the remaining slots with the "unused" placeholder
        for ( i = (byte) (itemCount2 - 1); i > count - 1; i--) {
            names[i << 1] = new StringBuffer(String.valueOf((i + 1))).append(
                    ".常用语句(未使用)").toString();
            names[(i << 1) + 1] = "";
        }
        setCommand(1, 9, 2);

        GameContext.getInstance().phraseHighlight = Draw.createHighlight(TextRenderer.lineWidth(), (short) GameConfig2.lineHeight, 1144385017);


    }
    /**
     * Overwrites the pair for the current absolute row, keeping the 1-based number prefix on the
     * label.
     */
    public final void setPhrase(String key, String val) {
        names[absoluteIndex() << 1] = (new StringBuffer(String.valueOf((absoluteIndex() + 1)))).append(".").append(key).toString();
        names[(absoluteIndex() << 1) + 1] = val;
    }

    /**
     * Draws the phrase labels only (even indices in names), either a scrolled window of
     * visibleRows or all rows when they fit.
     */
    private void paintPhrasePage(Graphics graphics)
    {
        byte v2, i = 0;
        drawHeader(graphics, title, itemCount2, absoluteIndex(), visibleRows);
        MenuPanel.getInstance().drawPanel(12, GameConfig2.lineHeight + 16 + (cursorIndex) * GameConfig2.lineHeight, TextRenderer.lineWidth(), GameConfig2.lineHeight);
        graphics.setColor(0);
        if (itemCount2 > visibleRows) {
            while (i < visibleRows) {
                // The shift binds after the addition, so this is (i + scrollOffset2) × 2, the
                // label entry of the scrolled row.
                v2 = (byte) (i + scrollOffset2 << 1);
                graphics.drawString(names[v2], 12, GameConfig2.lineHeight + 16 + i * GameConfig2.lineHeight, 20);
                i++;
            }
        } else {
            while (i < itemCount2) {
                v2 = (byte) (i << 1);
                graphics.drawString(names[v2], 12, GameConfig2.lineHeight + 16 + i * GameConfig2.lineHeight, 20);
                i++;
            }

        }
    }

    /**
     * Draws the help list with two gradient boxes; unlike the phrase page, names here is read one
     * entry per row, so it must hold plain lines rather than pairs.
     */
    private void paintHelpPage(Graphics graphics) {
        drawHeader(graphics, title, itemCount2, absoluteIndex(), visibleRows);
        MenuPanel.getInstance().drawGradientFrame(4, 38, GameUiConfig.panelWidth, GameConfig2.screenHeight - 38 - 30,
                new int[]{8142636, 14995858, 16314576});
        Draw.fillGradient(14, 43, TextRenderer.lineWidth() - 4, (GameConfig2.lineHeight << 1) + 10,
                new int[]{14995858, 16642234}, true);
        Draw.fillGradient(14, 43 + (GameConfig2.lineHeight << 1) + 20, TextRenderer.lineWidth() - 4,
                GameConfig2.screenHeight - 38 - 5 - (GameConfig2.lineHeight << 1) - 20 - 34,
                new int[]{14995858, 16642234}, true);
        MenuPanel.getInstance().drawPanel(12, 43 + cursorIndex * GameConfig2.lineHeight, TextRenderer.lineWidth(), GameConfig2.lineHeight);
        // The hint position is centred on the width of a fixed hint string, although the list of
        // lines drawn there is empty.
        short hintX = (short) ((GameConfig2.screenWidth - GameConfig2.font.stringWidth("\u5411\u4e0a\u884c\u8d70\uff1a\u4e0a\u952e")) / 2);
        short hintY = (short) (GameConfig2.screenHeight / 2);
        graphics.setColor(0);
        if (itemCount2 > visibleRows) {
            for (byte i = 0; i < visibleRows; i++) {
                int y = 43 + i * GameConfig2.lineHeight;
                graphics.drawString(names[i + scrollOffset2], 17, y, 20);
            }
        } else {
            for (byte i = 0; i < itemCount2; i++) {
                int y = 43 + i * GameConfig2.lineHeight;
                graphics.drawString(names[i], 17, y, 20);
            }
        }
        GameScreen.drawLines(graphics, new String[0], hintX, hintY, (byte) 20);
        GameMain.getInstance().drawScrollBar(GameConfig2.screenWidth - 12, GameConfig2.lineHeight + 16, GameConfig2.listHeight,
                visibleRows, itemCount2, absoluteIndex());
    }

    private static byte[] emptyBytes() {
        return new byte[0];
    }

    private void clearPhrases() {
        names = null;
        GameContext.getInstance().phraseHighlight = null;
        GameContext.getInstance().listCache = null;
    }

    /**
     * Returns a rank tag for guild lists (mode 34, ranks 1 to 3) or a team-number tag for team
     * lists (mode 35, non-zero team); anything else gives an empty string.
     */
    public final String memberTag(Record record) {
        String tag = "";
        if (mode == 34) {
            switch (record.rank) {
                case 1:
                    tag = "\u5e2e\u4f17";
                    break;
                case 2:
                    tag = "\u526f\u5e2e\u4e3b";
                    break;
                case 3:
                    tag = "\u5e2e\u4e3b";
                    break;
                default:
                    break;
            }
        } else if (mode == 35 && record.teamNumber != 0) {
            tag = new StringBuffer(String.valueOf(record.teamNumber)).append("\u961f").toString();
        }
        return tag;
    }

    /**
     * Moves focus between the hotbar frame (0), the item grid (1), the tab picker (2) and none
     * (3), keeping mode2 equal to the target. Only target 0 also changes mode.
     */
    public final void setFocus(int target) {
        switch (target) {
            case 0:
                frame.setFocused(true);
                GameContext.getInstance().shopGrid.setFocused(false);
                cursor.hovered = false;
                mode2 = 0;
                mode = 10;
                return;
            case 1:
                frame.setFocused(false);
                GameContext.getInstance().shopGrid.setFocused(true);
                cursor.hovered = false;
                mode2 = 1;
                // Modes -35 and -72 show details from storage; every other mode shows the bag item
                // at the grid selection.
                showItemDetails(mode != -35 && mode != -72 ? GameContext.getInstance().bagItems : GameContext.getInstance().storageItems,
                        GameContext.getInstance().shopGrid.getSelectedIndex());
                return;
            case 2:
                frame.setFocused(false);
                GameContext.getInstance().shopGrid.setFocused(false);
                cursor.hovered = true;
                mode2 = 2;
                return;
            case 3:
                frame.setFocused(false);
                GameContext.getInstance().shopGrid.setFocused(false);
                cursor.hovered = false;
                mode2 = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Reacts only when the picker selection differs from currentTab; tabs 1 and 4 request their
     * item list from the server and show loading before the layout is rebuilt.
     */
    private void onTabChanged2() {
        byte selected = cursor.getSelected();
        if (currentTab != selected) {
            currentTab = selected;

            switch (selected) {

                case 1:
                    GameMain.getInstance().setLoading(true);
                    MessageManager.requestItems((byte) 1, (byte) 0, 0);
                    break;
                case 4:
                    GameMain.getInstance().setLoading(true);
                    MessageManager.requestItemsFiltered((byte) 1, (byte) 0, 0, -1, (byte) 0);
                    break;
                default:
                    break;
            }
            initLayout3();
        }
    }

    /**
     * Binds the selected entry of the current tab to the pressed slot key, only while the
     * connection is open. The key combines the slot's key code with the action row offset times
     * 13.
     */
    private void handleSelect(int index) {
        if (GameContext.connection.isOpen()) {
            byte key = (byte) (GameMain.getInstance().slotKeys[index] + GameScreen.getInstance().rowOffset * 13);
            int propIndex;
            byte s;
            switch (currentTab) {
                case 0:
                    s = actionList.getSelectedIndex();
                    LevelInfo si;

                    // Tab 0 entries come from iconCache; an entry whose id is no longer in
                    // propList is left unbound.
                    if ((si = (LevelInfo)iconCache.get( Integer.valueOf(s))) != null) {
                        if ((propIndex = findIndex(GameContext.getInstance().propList, si.id)) != -1) {
                            GameScreen.getInstance().equipSkill(propIndex, key);
                            return;
                        }
                    } else {
                        FontManager.getInstance();
                        return;
                    }
                    break;
                case 1:
                    s = actionList.getSelectedIndex();
                    GameScreen.getInstance().assignSlot(new Integer(s), key);
                    return;
                case 4:
                    s = actionList.getSelectedIndex();
                    GameScreen.getInstance().assignSlot(new Integer(s), key);
                    return;
                case 2:
                    s = actionList.getSelectedIndex();
                    // Tab 2 swaps a system shortcut, then reloads the shortcut names so the list
                    // shows the new binding.
                    GameScreen.getInstance().swapSlot(key, bytes[s]);
                    loadPhrases();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Copies the shortcut labels and icons into names and stashItems; bytes shares the
     * TextLabels.shortcutIds array and stays aligned with both by index.
     */
    public final void loadPhrases() {
        bytes = TextLabels.shortcutIds;
        stashItems = new byte[bytes.length];
        names = new String[bytes.length];
        for (byte i = 0; i < bytes.length; i++) {
            names[i] = TextLabels.shortcutNames[i];
            stashItems[i] = TextLabels.shortcutIcons[i];
        }

    }

    /**
     * Rebuilds the tab picker and item grid for currentTab. Tab 0 lists props with a positive
     * count, 3 the player's items, 1 and 4 server slots, and any other tab the system shortcuts in
     * bytes.
     */
    private void initLayout3() {
        int startY;
        int i2;
        int itemsPerRow;
        anchorX = GameScreen.getInstance().anchorX;
        resetScroll();
        // The grid starts below the header, a title row and the picker: 44 + (23 + lineHeight + 4)
        // + lineHeight + 2.
        startY = (short) (44 + (23 + GameConfig2.lineHeight + 4) + GameConfig2.lineHeight + 2);
        cursor.setup((short) 6, (short) startY, (short) (GameConfig2.screenWidth - 12), (short) 32, GameUiConfig.tabLabels, currentTab);
        cursor.hovered = true;

        if (currentTab == 0) {

            if (GameContext.getInstance().propList != null) {
                iconCache = new Hashtable();
                int index;
                for ( i2 = index = 0; i2 < GameContext.getInstance().propList.size(); i2++) {
                    LevelInfo entry;
                    if ((entry = (LevelInfo)GameContext.getInstance().propList.elementAt(i2)).count > 0) {
                        // Only props with a positive count get consecutive keys, so grid index and
                        // propList index can differ; handleSelect maps back by id.
                        iconCache.put( Integer.valueOf(index++), entry);
                        GameScreen.setSelected(entry.iconId, "prop");
                    }
                }
                // itemTotal still counts every prop, including those with zero count; without a
                // prop list a default of 24 cells is used.
                itemTotal = GameContext.getInstance().propList.size();
            } else {
                itemTotal = 24;
            }
        } else if (currentTab == 3) {
            if (GameMap.player.items != null) {
                itemTotal = GameMap.player.items.size();
            }
        } else if (currentTab == 1 || currentTab == 4) {
            itemTotal = GameContext.getInstance().slotCount;
        } else if (bytes != null) {
            secondaryMap = new Hashtable();
            for (itemsPerRow = 0; itemsPerRow < bytes.length; itemsPerRow++) {
                SaveData entry1;
                (entry1 = new SaveData()).slot = itemsPerRow;
                entry1.name = names[itemsPerRow];
                entry1.iconId = stashItems[itemsPerRow];
                GameScreen.setSelected(entry1.iconId, "sys");
                secondaryMap.put( Integer.valueOf(entry1.slot), entry1);
            }
            itemTotal = bytes.length;
        }

        // Round the grid up to whole rows of 8, at least 3 rows
        if (itemTotal <= 3 * 8) {
            contentHeight2 = 3 * 8;
        } else {
            contentHeight2 = itemTotal + (8 - itemTotal % 8);
        }
        boxTextX = 12;
        boxTop = startY + 32 + 2;
        // These are passed to ItemGrid as width and height despite their names: width is the
        // screen width less 24, height runs from boxTop to above the bottom bar.
        boxBottom = GameConfig2.screenWidth - 24;
        boxRight = GameConfig2.screenHeight - boxTop - 31 - GameConfig2.lineHeight;
        actionList = new ItemGrid(boxTextX, boxTop, boxBottom, boxRight, contentHeight2, false);
        setCommand(1, 0, 2);

    }

    /**
     * Returns to tab 0 and drops all per-screen tables and cached list graphics so they are
     * rebuilt on next entry.
     */
    private void resetState() {
        GameContext.getInstance().listCache = null;


        currentTab = 0;


        iconCache = null;
        secondaryMap = null;
        actionList = null;
        names = null;
        GameContext.getInstance().phraseHighlight = null;
        GameContext.getInstance().listCache = null;
    }

    /**
     * Sets the command for the selected shop tab: 4 when the selected cell holds an item, 100
     * otherwise. Shop mode is set to tab in every case.
     */
    private void selectTab(byte tab) {
        Hashtable table;
        byte item, classIndex;

        switch (tab) {
            case 3:
                if (GameContext.getInstance().shopGrid != null && GameContext.getInstance().shopGrid.hasSelection()) {
                    item = cursor.getSelected();
                    String key = GameContext.getInstance().shopCategoryNames[item];
                    table = (Hashtable) GameContext.getInstance().categoryItems.get(key);
                    byte selectedIndex = GameContext.getInstance().shopGrid.getSelectedIndex();
                    if (table != null && table.containsKey( Integer.valueOf(selectedIndex) ) )
                    {
                        setCommand(1, 4, 2);
                    }
                    else
                    {
                        setCommand(1, 100, 2);
                    }

                }
                break;
            case 2:
                if (GameContext.getInstance().goldShopGrid != null && GameContext.getInstance().goldShopGrid.hasSelection()) {
                    classIndex = GameContext.getInstance().goldShopTabs.getSelected();
                    Hashtable categoryTable = (Hashtable) GameContext.getInstance().goldShopItems.get( Integer.valueOf(classIndex));
                    byte itemIndex = GameContext.getInstance().goldShopGrid.getSelectedIndex();
                    if (categoryTable != null && categoryTable.containsKey( Integer.valueOf(itemIndex) ) )
                    {
                        SaveData info = (SaveData) categoryTable .get( Integer.valueOf(itemIndex));
                        // A maxCount of 0 or -1 means no limit here: hasPending stays false and
                        // the quantity picker is held at 1.
                        if (info.maxCount == 0 || info.maxCount == -1) {
                            hasPending = false;
                            contentOffset = 1;
                        } else {
                            hasPending = true;
                            contentOffset = info.maxCount;
                        }

                        setCommand(1, 4, 2);
                    } else {
                        setCommand(1, 100, 2);
                    }

                }
                break;
            default:
                setCommand(1, 100, 2);
                hasPending = false;
                break;
        }
        GameConfig2.shopMode = tab;

    }

    /**
     * Sets the command and default quantity for buyback (10) or category shop modes 21 to 25; a
     * quantity of 0 or -1 counts as one.
     */
    private void selectItem(byte tab) {
        Hashtable table;
        byte item;
        SaveData data;

        switch (tab) {
            case 10:
                byte itemIndex = GameContext.getInstance().goldShopGrid.getSelectedIndex();
                if (GameContext.getInstance().buybackItems != null && GameContext.getInstance().buybackItems.containsKey( Integer.valueOf(itemIndex)) )
                {
                    data = (SaveData) GameContext.getInstance().buybackItems.get( Integer.valueOf(itemIndex));
                    if (data.quantity == 0 || data.quantity == -1) {
                        contentOffset = 1;
                    } else {
                        contentOffset = data.quantity;
                    }

                    setCommand(1, 4, 2);
                }
                else
                {
                    setCommand(1, 100, 2);
                }
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                item = cursor.getSelected();
                String categoryName = GameContext.getInstance().shopCategoryNames[item];
                table = (Hashtable) GameContext.getInstance().categoryItems.get(categoryName);
                byte selectedIndex = GameContext.getInstance().shopGrid.getSelectedIndex();
                if (table != null && table.containsKey( Integer.valueOf(selectedIndex)))
                {
                    data = (SaveData) table.get( Integer.valueOf(selectedIndex));
                    if (data.quantity == 0 || data.quantity == -1) {
                        contentOffset = 1;
                    } else {
                        contentOffset = data.quantity;
                    }

                    setCommand(1, 4, 2);
                }
                else
                {
                    setCommand(1, 100, 2);
                }
                break;
            default:
                setCommand(1, 100, 2);
                break;
        }


    }

    /**
     * Maps the selected category tab 0 to 4 onto shop modes 21 to 25 when the category grid has a
     * selection. Otherwise mode 10 is set only if the gold grid has one, and that grid must not be
     * null here.
     */
    private void updateMode() {
        if (GameContext.getInstance().shopGrid != null && GameContext.getInstance().shopGrid.hasSelection()) {
            byte index = cursor.getSelected();
            switch (index) {
                case 0:
                    GameConfig2.shopMode = 21;
                    break;
                case 1:
                    GameConfig2.shopMode = 22;
                    break;
                case 2:
                    GameConfig2.shopMode = 23;
                    break;
                case 3:
                    GameConfig2.shopMode = 24;
                    break;
                case 4:
                    GameConfig2.shopMode = 25;
                    break;
                default:
                    break;
            }
        } else {
            if (GameContext.getInstance().goldShopGrid.hasSelection())
                GameConfig2.shopMode = 10;
        }
    }

}
