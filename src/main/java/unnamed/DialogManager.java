package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.CMidlet;

/**
 * The modal dialog, layer 7 (ChatPanel opens it, then the caller fills it with show). It is one
 * of three things:
 * - a message or a question: type (the request it answers), wrapped text and one button
 *   ("确定") or two ("确定", "取消"); the answer runs the action of the type and closes the layer;
 * - a list or a number entry, a Popup shown over the dialog (showList, openNumberDialog);
 * - the trade window (type 9, buttons 9): the partner's six slots (field), my six (cursor) and
 *   the bag (GameContext.bagCursor), with my money and the two locks; mode tells which grid has
 *   the cursor (1 the partner's, 0 mine, 4 the bag; 2 while money is entered), up and down change
 *   grids, and the fire key opens the trade options (OptionMenu, menu 9).
 * mode is also the button kind that GameScreen.requestDialog keeps while the dialog is open.
 */
public final class DialogManager implements Widget {
    /**
     * The constructor and activate set instance and current together; deactivate clears only
     * current and currentDialog.
     */
    public static DialogManager instance;
    /** The dialog that hosts the open popup (the same object). */
    public static DialogManager current;
    /** The dialog while one is shown, else null. */
    public static DialogManager currentDialog;

    /**
     * Index 0 is drawn bottom left and answers to fire; index 1 is drawn bottom right and answers
     * to back.
     */
    private static final String[] BUTTONS = {"\u786e\u5b9a", "\u53d6\u6d88"};

    /**
     * The trade options that OptionMenu's menu 9 acts on, for the grid with the cursor: my slots
     * (view, take back, money, lock, confirm), the partner's (view, lock, confirm), the bag (view,
     * add).
     */
    private static final String[] MY_TRADE_OPTIONS = {"\u67e5\u770b\u5c5e\u6027", "\u64a4\u9500\u7269\u54c1",
            "\u8f93\u5165\u91d1\u5e01", "\u9501\u5b9a\u4ea4\u6613", "\u786e\u5b9a\u4ea4\u6613"};
    private static final String[] PARTNER_TRADE_OPTIONS = {"\u67e5\u770b\u5c5e\u6027", "\u9501\u5b9a\u4ea4\u6613",
            "\u786e\u5b9a\u4ea4\u6613"};
    private static final String[] BAG_TRADE_OPTIONS = {"\u67e5\u770b\u5c5e\u6027", "\u6dfb\u52a0\u7269\u54c1"};

    /** Button kind (requestDialog) or, in the trade window, what the cursor is on. */
    public byte mode;
    /** The type of the dialog shown (the request it answers). */
    public byte state;
    public int type;
    public int currentType;
    /** The option the server attached to a question (showWithOption). */
    public byte option;
    public int selectedIndex = -1;
    /** The two answer labels of a server request shown as options. */
    public String[] options = {"\u540c\u610f", "\u62d2\u7edd"};
    /** Rows of a server request list already answered. */
    private final Vector answered = new Vector();

    // ---- trade window ----
    /** My trade slots. */
    public ItemGrid cursor;
    /** The partner's trade slots. */
    public ItemGrid field;
    /** The slot whose details were read; -1 once the trade tables change, until refresh. */
    public int highlight = -1;
    public boolean locked;
    public boolean partnerLocked;
    public boolean confirmed;

    private int ownerId = -1;
    private String[] lines;
    private byte buttons;
    private Popup popup;
    private boolean visible;

    /**
     * Constructing registers the object, so a bare new DialogManager() is enough for
     * ChatPanel.create.
     */
    public DialogManager() {
        instance = this;
        current = this;
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            new DialogManager();
        }
        return instance;
    }

    // ---- showing ----

    /** Shows text with buttons (1 one button, 2 two, 9 the trade window) as dialog type. */
    public void show(byte type, String text, byte buttons) {
        // state, type and currentType always hold the same value after show. option is untouched,
        // so showWithOption sets it after this call.
        this.state = type;
        this.type = type;
        this.currentType = type;
        this.buttons = buttons;
        // Any list or number popup over the previous content is dropped.
        this.popup = null;
        // The box is screenWidth - 24 wide at x 12, with 12 more padding each side: a 240-pixel
        // screen gives a 216 box and 192 of text.
        this.lines = TextRenderer.wrapText(text, GameConfig2.screenWidth - 48);
        currentDialog = this;
        if (buttons == 9) {
            int width = GameConfig2.screenWidth - 24;
            int lineHeight = GameConfig2.fontHeight;
            // The active grid draws the cursor frame and the details of the slot under it.
            this.field = new ItemGrid(12, 12 + lineHeight, width, 22, 6, false);
            this.cursor = new ItemGrid(12, 40 + 3 * lineHeight, width, 22, 6, true);
            int bagTop = 68 + 5 * lineHeight;
            // The bag grid runs down to 30 pixels above the bottom, where the buttons are drawn.
            GameContext.getInstance().bagCursor = new ItemGrid(12, bagTop, width, GameConfig2.screenHeight - bagTop - 30,
                    GameContext.getInstance().bagSize, false);
            // A new trade always starts with the cursor on my slots, nothing locked and zero money
            // on both sides.
            this.mode = 0;
            this.locked = false;
            this.partnerLocked = false;
            this.confirmed = false;
            this.highlight = -1;
            GameContext.getInstance().tradeMoney = 0;
            GameContext.getInstance().tradePartnerMoney = 0;
            // the partner's offer comes in tradeSlots (23812 4) and is shown and read as otherTradeItems
            Hashtable offer = new Hashtable();
            // One table under two names, so writes through either are seen by both; replacing one
            // field alone would split them.
            GameContext.getInstance().tradeSlots = offer;
            GameContext.getInstance().otherTradeItems = offer;
            // my offer: put by the options (myTradeItems) and by the quantity entry (tradeItems)
            Hashtable mine = new Hashtable();
            GameContext.getInstance().myTradeItems = mine;
            GameContext.getInstance().tradeItems = mine;
        }
    }

    public void showConfirm(byte type, String text, byte buttons) {
        show(type, text, buttons);
    }

    public void showDialog(byte type, String text, byte buttons) {
        show(type, text, buttons);
    }

    public void showWithOption(byte type, byte option, String text, byte buttons) {
        show(type, text, buttons);
        this.option = option;
    }

    /** A list over the dialog (kind -53 lists entries with a text and a colour). */
    public void showList(byte kind, String title, Vector entries, byte listType, boolean fullScreen) {
        // The title becomes the dialog text; the list sits over a one-button dialog.
        show(kind, title, (byte) 1);
        this.popup = new Popup();
        // the list draws rows of text and colour: the activities (23845) come as ListEntry
        // {id, name, value}, whose value is the row's colour
        Vector rows = entries;
        // Only the first element's class is checked. A null or empty vector is passed on as it is.
        if (entries != null && !entries.isEmpty() && entries.elementAt(0) instanceof ListEntry) {
            rows = new Vector(entries.size());
            for (int i = 0; i < entries.size(); i++) {
                CellRect row = new CellRect();
                row.text = ((ListEntry) entries.elementAt(i)).name;
                row.color = ((ListEntry) entries.elementAt(i)).value;
                row.id = ((ListEntry) entries.elementAt(i)).id;
                rows.addElement(row);
            }
        }
        // a row chosen is read back as activities, the list reopened from eventList
        GameContext.getInstance().activities = GameContext.getInstance().eventList = rows;
        this.popup.openList(kind, rows, title, listType, fullScreen);
    }

    public void openDialog(byte kind, String title, Vector entries, byte listType, boolean fullScreen) {
        showList(kind, title, entries, listType, fullScreen);
    }

    /**
     * A number entry over the dialog; its confirm acts by the dialog's type (9 trade). In the
     * trade window it is the quantity of a bag item (mode 4) or else the money (mode 2).
     */
    public void openNumberDialog(String text, int limit, int step, byte cursorStart) {
        // Mode 4 (a bag quantity) is kept; any other trade mode becomes 2, the money entry, which
        // close() turns back to 0.
        if (this.buttons == 9 && this.mode != 4) {
            this.mode = 2;
        }
        this.popup = new Popup();
        // The popup gets the dialog type so its confirm acts as the dialog would; the type is cut
        // to a byte.
        this.popup.openNumberInput(text, limit, (byte) this.type, cursorStart);
    }

    /** The death question: revive at the nearest point (type 8). */
    public void showDeathMenu() {
        // A death text from the server takes the place of the built-in question.
        show((byte) 8, GameContext.deathMessage != null ? GameContext.deathMessage
                : "\u4f60\u5df2\u6b7b\u4ea1\uff0c\u662f\u5426\u5728\u6700\u8fd1\u7684\u590d\u6d3b\u70b9\u91cd\u751f\uff1f", (byte) 2);
    }

    /**
     * The dialog of a task slot (type 3): slot 0 or 10 is the hero's escort or guide task, 20 or
     * 30 the target's. Its text is not in the client; the slot is kept for the answer.
     */
    public void showTutorial(int slot) {
        // Set before show, which does not touch selectedIndex, so the answer can read the slot.
        this.selectedIndex = slot;
        show((byte) 3, "", (byte) 1);
    }

    /** The help page of a hovered task slot. */
    public void useSlot(int slot) {
        showTutorial(slot);
    }

    /** The row picked in the server request list. */
    public int getSelected() {
        // Negative, as the initial -1, reads as row 0.
        return this.selectedIndex < 0 ? 0 : this.selectedIndex;
    }

    /** Marks a request row as answered. */
    public void addEntry(int row) {
        // Each row is kept once; marking an answered row again changes nothing.
        Integer key = new Integer(row);
        if (!this.answered.contains(key)) {
            this.answered.addElement(key);
        }
    }

    /**
     * A monster is hit or goes away: the dialog closes if it is about that monster (ownerId, -1
     * for the dialogs that are about none, which are all those the client opens now).
     */
    public void dismiss(int id) {
        // A hidden dialog is left alone even when the id matches.
        if (this.ownerId == id && this.visible) {
            currentDialog = null;
            ChatPanel.getInstance().closeLayer(7);
        }
    }

    /** Closes the popup over the dialog; after the money entry the cursor is on my slots again. */
    public void close() {
        this.popup = null;
        // Only the money entry resets the cursor; after a bag quantity (mode 4) it stays on the
        // bag.
        if (this.mode == 2) {
            this.mode = 0;
        }
    }

    /** The trade tables changed: the details of the slot under the cursor are read again. */
    public void refresh() {
        ItemGrid grid = grid();
        if (grid != null) {
            grid.refresh();
            this.highlight = grid.getSelectedIndex();
        }
    }

    /** The grid that has the cursor. */
    private ItemGrid grid() {
        // Any mode but 1 or 4, including 2 during the money entry, means my grid.
        return this.mode == 1 ? this.field : this.mode == 4 ? GameContext.getInstance().bagCursor : this.cursor;
    }

    /** Moves the cursor to another grid (0 mine, 1 the partner's, 4 the bag). */
    private void focus(byte newMode) {
        // Only the grid with the cursor is active, so one grid at a time draws the cursor frame.
        ItemGrid old = grid();
        if (old != null) {
            old.setActive(false);
        }
        this.mode = newMode;
        ItemGrid grid = grid();
        if (grid != null) {
            grid.setActive(true);
        }
    }

    /** Puts an item in the first free of the six trade slots; the quantity goes with the request. */
    public static void putItem(Hashtable table, Object item, short count) {
        if (table == null || item == null) {
            return;
        }
        // Slots are keys 0 to 5. A full table leaves the item out without telling the caller, and
        // count is not stored.
        for (int slot = 0; slot < 6; slot++) {
            Integer key = new Integer(slot);
            if (!table.containsKey(key)) {
                table.put(key, item);
                return;
            }
        }
    }

    public static void addTradeItem(Hashtable table, Object item, short count) {
        putItem(table, item, count);
    }

    // ---- answering ----

    /** The answer to a question: the type's action, then the layer closes. */
    private void answer(boolean yes) {
        // Read before closing: closing deactivates the dialog, and an action that opens layer 7
        // again must not be closed afterwards.
        byte answeredType = this.state;
        currentDialog = null;
        ChatPanel.getInstance().closeLayer(7);
        switch (answeredType) {
            case 7:
                // Disconnected: back to the front end.
                if (yes) {
                    ChatPanel.clear();
                }
                break;
            case 14:
                // A yes ends the application; a no only closes the dialog.
                if (yes) {
                    CMidlet.getInstance().notifyDestroyed();
                }
                break;
            case 15:
                // The exit is confirmed already (front end state 7): this only asks about the site.
                if (yes) {
                    ItemGrid.openUrl(CMidlet.getInstance(), GameConfig2.homepageUrl);
                }
                // Ends the application whatever the answer.
                CMidlet.getInstance().notifyDestroyed();
                break;
            case 22:
                // Quick start made an account (783, saved): confirming logs in with it, as the
                // menu's first entry does.
                if (yes) {
                    MenuScreen menu = MenuScreen.getInstance();
                    menu.loadSavedCredentials();
                    GameMain.getInstance().setBusy(true);
                    menu.showMessage("\u6b63\u5728\u767b\u9646", (byte) -1, (byte) -1);
                    MessageManager.getInstance().setMode((byte) 3);
                    MessageManager.getInstance().sendCredentials(menu.userName, menu.password, (byte) 1);
                }
                break;
            case 8:
                // The death question: revive at the nearest point (1040 answers); 取消 leaves the
                // hero lying where he fell until he asks again (the right soft key, Actor.openMenu).
                if (yes) {
                    MessageManager.sendTeleport((byte) 1);
                }
                break;
            case 11:
                // A team invite (3074): joining answers 1; declining is the world's answer.
                if (yes) {
                    MessageManager.sendDialogReply((byte) 1);
                } else {
                    GameScreen.send_action_by_optype(answeredType, false);
                }
                break;
            case 13:
                // A duel invite (24834 1): accepting answers 2 to the challenger (the invite is 1).
                if (yes && GameContext.getInstance().duelRequesterId != 0) {
                    MessageManager.sendDuel(GameContext.getInstance().duelRequesterId, (byte) 2);
                    // Cleared after use, so a later yes does not go to the same challenger again.
                    GameContext.getInstance().duelRequesterId = 0;
                } else {
                    GameScreen.send_action_by_optype(answeredType, yes);
                }
                break;
            case 63:
                // The task page's 搜索 tab: 传送 to the found task under the cursor (3850, as the
                // 已接 tab's 操作 传送), which spends a 传送符.
                if (yes) {
                    // Reads questData at the panel's cursor row, so that row must still exist when
                    // the answer comes.
                    MessageManager.sendTeleportTo((byte) 1, ((TaskInfo) ((Vector) GameContext.getInstance().questData).elementAt(CharacterScreen.getInstance().absoluteIndex())).id);
                }
                break;
            case 114:
                // The NPC shop's 购买 (shopMode 2: the goods under the upper grid, in the count asked)
                // and 出售 (3: the bag item under the lower grid) (6659: slot, 0 buy / 1 sell, count).
                if (yes) {
                    // Shop mode 2 buys buyQuantity; any other mode sells exactly one.
                    if (GameConfig2.shopMode == 2) {
                        MessageManager.getInstance().request(GameContext.getInstance().goldShopGrid.getSelectedIndex(), 0, GameContext.getInstance().buyQuantity);
                    } else {
                        MessageManager.getInstance().request(GameContext.getInstance().shopGrid.getSelectedIndex(), 1, 1);
                    }
                }
                break;
            case 34:
                // The guild page's questions (OptionMenu: guildAction 0 leave, 1 promote, 2 demote,
                // 3 kick, 4 upgrade) about the member under the cursor (2567).
                if (yes) {
                    ItemSlot member = (ItemSlot) GameContext.getInstance().listEntries.elementAt(CharacterScreen.getInstance().absoluteIndex());
                    GameMain.getInstance().setBusy(true);
                    MessageManager.sendGuildAction(GameContext.getInstance().guildAction, member.id);
                }
                break;
            case -33:
            case -32:
            case -31:
                // The friends, blacklist and enemies pages' 删除: the name under the cursor leaves
                // that list (24323 op 3; the list 24322 answers).
                if (yes) {
                    GameMain.getInstance().setBusy(true);
                    // -30 - type maps -31 to list 1 and -33 to list 3. Rows are paged by 20: page
                    // 2, row 4 is entry 24.
                    MessageManager.sendFriendRequest((byte) 3, (byte) (-30 - answeredType), ((ItemSlot) GameContext.getInstance().listEntries
                            .elementAt((GameContext.getInstance().page - 1) * 20 + CharacterScreen.getInstance().absoluteIndex())).name);
                }
                break;
            case -36:
                // The mail page's 删除: the mail under the cursor (23818; the list 23817 answers).
                if (yes) {
                    GameMain.getInstance().setBusy(true);
                    MessageManager.deleteMail(((MessageInfo) GameContext.getInstance().entries.elementAt(CharacterScreen.getInstance().absoluteIndex())).id);
                }
                break;
            case -47:
                // The mailbox's 删除 of a mail that may hold an item: the mail under the cursor (6659
                // kind 3; 6662 takes it off the list).
                if (yes) {
                    MessageManager.getInstance().sendListAction((short) 3, CharacterScreen.getInstance().nodeRow(), 0);
                }
                break;
            case 61: // 洗点 (OptionMenu 61): the skill's points come back (3588 2 answers with it)
            case 19:
                // 技能升级 (CharacterScreen 61 in upgradeMode): the skill under the cursor of the tab shown
                // (busy 0 active, 1 passive) goes up a level (3588 1 answers with it); the page's keys are its own again.
                CharacterScreen.getInstance().upgradeMode = false;
                if (yes) {
                    GameMain.getInstance().setBusy(true);
                    // Type 19 sends op 1 and 61 sends op 2; busy 0 reads skillsA, any other value
                    // skillsB.
                    MessageManager.sendSkillRequest(answeredType == 19 ? 1 : 2, ((Skill) (CharacterScreen.getInstance().busy == 0 ? GameContext.getInstance().skillsA
                            : GameContext.getInstance().skillsB).elementAt(CharacterScreen.getInstance().absoluteIndex())).id);
                }
                break;
            case -48:
                // The 师徒 page's 遗弃 and 脱离: the relation with the role of the row ends (11299 3).
                if (yes) {
                    CharacterScreen page = CharacterScreen.getInstance();
                    MessageManager.sendQuery((byte) 3, ((Record) page.filteredItems.elementAt(page.findExtraRecordIndex((byte) page.count))).id);
                }
                break;
            case -50:
                // The 婚姻 page's 分手 (24324 2).
                if (yes) {
                    MessageManager.sendNameRequest((byte) 2, GameContext.getInstance().partner.playerName);
                }
                break;
            case 17:
                // 关闭商店 (OptionMenu -35): the stall closes (11283 0 answers).
                if (yes) {
                    MessageManager.sendStallAction((byte) 6);
                }
                break;
            case 121:
                // 购买物品 of a player's stall (-72, CharacterScreen.confirmPurchase): the goods under the
                // upper grid, from the stall of CharacterScreen.targetId (11284 answers).
                if (yes) {
                    GameMain.getInstance().setBusy(true);
                    MessageManager.buyStallItem(CharacterScreen.getInstance().currentMenu.getSelectedIndex(), CharacterScreen.getInstance().targetId);
                }
                break;
            case 100:
                if (yes) {
                    MenuScreen.getInstance().deleteSelectedRole();
                }
                break;
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
                // The bag's 丢弃 (OptionMenu, 122 and each tab's 123 to 126): the item under the bag cursor is thrown away (7450).
                if (yes) {
                    GameMain.getInstance().setBusy(true);
                    MessageManager.sendItemRemove(1, GameContext.getInstance().bagItems.get(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex())).itemId);
                }
                break;
            case 127:
                // 装备 of an item that binds when worn, once confirmed: as the unbound item is put on.
                if (yes) {
                    GameMain.getInstance().setBusy(true);
                    MessageManager.sendEquipAction((byte) 4, GameContext.getInstance().bagCursor.getSelectedIndex(),
                            GameContext.getInstance().bagItems.get(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex())).itemId);
                }
                break;
            case 109:
                // The point shop's purchase (CharacterScreen.confirmPointPurchase): the item under
                // the page's grid, in the count asked (15107: its id, the count).
                if (yes) {
                    Hashtable page = (Hashtable) GameContext.getInstance().pointShopItems.get(new Integer(CharacterScreen.getInstance().cursor.getSelected()));
                    GameMain.getInstance().setBusy(true);
                    MessageManager.sendAction(((SaveData) page.get(new Integer(GameContext.getInstance().shopGrid.getSelectedIndex()))).version,
                            GameContext.getInstance().buyQuantity);
                }
                break;
            case 103:
                // 打孔 of the bag item under the cursor (OptionMenu): the next hole, as the question counted it
                if (yes) {
                    Item item = (Item) GameContext.getInstance().bagItems.get(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex()));
                    // Holes are the gemSlots that are not 0: slots {5, 0, 7, 0} give 2, which is
                    // sent as the next hole.
                    int holes = 0;
                    for (int i = 0; i < item.gemSlots.length; i++) {
                        if (item.gemSlots[i] != 0) {
                            holes++;
                        }
                    }
                    GameMain.getInstance().setBusy(true);
                    MessageManager.requestSocket(GameContext.getInstance().selectedStorage, 1, item.itemId, holes);
                }
                break;
            case 101:
                // 镶嵌 asked (7475 1): the gem under the page's cursor into the hole chosen on panel 11 (op 4 does it)
                if (yes) {
                    GameContext c = GameContext.getInstance();
                    GameMain.getInstance().setBusy(true);
                    MessageManager.requestSocket(c.selectedStorage, 4,
                            ((Item) c.itemTable.get(new Integer(c.selectedEntry.getSelectedIndex()))).id, c.selectedSlot);
                }
                break;
            case 112:
            case 113:
                // 7476, the outcome of 打孔, 镶嵌 or 剥离: the bag again, as the server now holds it
                CharacterScreen.getInstance().endInlay();
                GameScreen.openPrompt((byte) 10, "\u80cc\u5305");
                GameMain.getInstance().setBusy(true);
                MessageManager.requestBagPage(1, 0, 0);
                break;
            case -20:
                // 请选择副本模式 (10499): 确定 enters the dungeon in the mode offered (the NPC's dialogue
                // closes, the dungeon's map loads), 取消 stays
                if (yes) {
                    ChatPanel.getInstance().closeLayer(CharacterScreen.getInstance().entryId);
                    GameConfig.player.clearTarget();
                }
                // The mode answer goes out either way, 1 for yes and 0 for no.
                MessageManager.sendDungeonMode(yes ? 1 : 0, GameConfig2.copyMode);
                break;
            case 104:
                if (yes) {
                    // Every record store is deleted before quitting.
                    deleteSavedData();
                    CMidlet.getInstance().notifyDestroyed();
                }
                break;
            default:
                // Every type without its own case goes to the world's handler with the answer.
                GameScreen.send_action_by_optype(answeredType, yes);
                break;
        }
    }

    /** "Repair": drops every record store of the game. */
    private static void deleteSavedData() {
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        // listRecordStores gives null when there are no stores. A failed delete is printed and the
        // rest still go.
        for (int i = 0; names != null && i < names.length; i++) {
            try {
                javax.microedition.rms.RecordStore.deleteRecordStore(names[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ---- Widget ----

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void activate() {
        instance = this;
        current = this;
    }

    public void deactivate() {
        // The popup is dropped on close, so a reopened dialog never shows an old list.
        this.popup = null;
        this.visible = false;
        // no dialog is open now: the trade bag (23813) opens the trade window again
        current = null;
        if (currentDialog == this) {
            currentDialog = null;
        }
    }

    public void update(int delta) {
        if (!this.visible) {
            return;
        }
        GameMain main = GameMain.getInstance();
        // An open popup takes all input; the dialog's own keys wait until it closes.
        if (this.popup != null) {
            this.popup.update();
            return;
        }
        boolean fire = main.wasKeyTapped(65536) || main.wasKeyTapped(262144) || main.isLeftSoftTapped();
        boolean back = main.wasKeyTapped(131072) || main.isRightSoftTapped();
        if (this.buttons == 9) {
            updateTrade(main, fire, back);
            return;
        }
        if (fire) {
            answer(true);
        } else if (back) {
            // Back on a one-button dialog counts as yes: with one button shown, either key
            // confirms.
            answer(this.buttons < 2);
        }
    }

    /**
     * Left and right move along a grid; up and down move between the grids (the partner's, mine,
     * the bag), inside the bag only from its top row.
     */
    private void updateTrade(GameMain main, boolean fire, boolean back) {
        ItemGrid grid = grid();
        if (grid == null) {
            focus((byte) 0);
            return;
        }
        if (main.isKeyPressed(4096)) {
            // Up moves a row inside the bag until its top row. From there, or from my slots, it
            // changes grid: bag to mine, mine to the partner's. On the partner's grid it does
            // nothing.
            if (this.mode == 4 && grid.getSelectedRow() > 0) {
                grid.moveUp();
            } else if (this.mode != 1) {
                focus((byte) (this.mode == 4 ? 0 : 1));
            }
        } else if (main.isKeyPressed(8192)) {
            // Down in the bag always stays in the bag; elsewhere it goes from the partner's grid
            // to mine, and from mine to the bag.
            if (this.mode == 4) {
                grid.moveDown();
            } else {
                focus((byte) (this.mode == 1 ? 0 : 4));
            }
        } else if (main.isKeyPressed(16384)) {
            grid.moveLeft();
        } else if (main.isKeyPressed(32768)) {
            grid.moveRight();
        } else if (fire) {
            // The options follow the grid with the cursor; mode 2 gets my list.
            GameScreen.updateDisplay((byte) 9, this.mode == 4 ? BAG_TRADE_OPTIONS
                    : this.mode == 1 ? PARTNER_TRADE_OPTIONS : MY_TRADE_OPTIONS, (byte) 8);
        } else if (back) {
            // Back cancels the trade in this order: the world's handler hears no, the layer
            // closes, then the trade state is dropped.
            GameScreen.send_action_by_optype((byte) 9, false);
            ChatPanel.getInstance().closeLayer(7);
            PacketReaders.closeTrade();
        }
    }

    public void paint(Graphics g) {
        if (!this.visible) {
            return;
        }
        if (this.buttons == 9) {
            paintTrade(g);
        } else {
            paintMessage(g);
        }
        if (this.popup != null) {
            this.popup.paint(g);
        }
    }

    private void paintMessage(Graphics g) {
        int lineHeight = GameConfig2.fontHeight;
        int count = this.lines == null ? 0 : this.lines.length;
        int width = GameConfig2.screenWidth - 24;
        int height = count * lineHeight + 24;
        int x = 12;
        // Centred vertically: 3 lines of 16 pixels give height 72, so y is (320 - 72) / 2 = 124 on
        // a 320-pixel screen.
        int y = (GameConfig2.screenHeight - height) >> 1;
        Draw.fillGradient(x, y, width, height, new int[]{6179098, 14020057, 16314576}, true, (byte) 3);
        for (int i = 0; i < count; i++) {
            Draw.drawString(this.lines[i], GameConfig2.screenWidth >> 1, y + 12 + i * lineHeight, 8142636, Graphics.TOP | Graphics.HCENTER);
        }
        // buttons 0 or 1 draw one label, any other value two.
        paintButtons(g, this.buttons < 2 ? 1 : 2);
    }

    private void paintButtons(Graphics g, int count) {
        int y = GameConfig2.screenHeight - 2;
        Draw.drawOutlinedString(BUTTONS[0], 4, y, 16777215, 0, Graphics.BOTTOM | Graphics.LEFT);
        if (count > 1) {
            Draw.drawOutlinedString(BUTTONS[1], GameConfig2.screenWidth - 4, y, 16777215, 0, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private void paintTrade(Graphics g) {
        int w = GameConfig2.screenWidth;
        int h = GameConfig2.screenHeight;
        int lineHeight = GameConfig2.fontHeight;
        GameContext context = GameContext.getInstance();
        Draw.fillGradient(0, 0, w, h, new int[]{7684647, 7684647, 16315622, 6635032, 13866046}, true);
        String partner = context.tradePartnerName != null ? context.tradePartnerName : "\u5bf9\u65b9";
        Draw.drawString(partner + (this.partnerLocked ? " (\u5df2\u9501\u5b9a)" : ""), 12, 10, 8142636, Graphics.TOP | Graphics.LEFT);
        if (this.field != null) {
            this.field.drawItems(context.otherTradeItems);
        }
        // These label positions match the grid offsets set in show; change both together.
        Draw.drawString("\u91d1\u94b1: " + context.tradePartnerMoney, 12, 36 + lineHeight, 8142636, Graphics.TOP | Graphics.LEFT);
        int mineTop = 38 + 2 * lineHeight;
        Draw.drawString("\u6211\u65b9" + (this.locked ? " (\u5df2\u9501\u5b9a)" : ""), 12, mineTop, 8142636, Graphics.TOP | Graphics.LEFT);
        if (this.cursor != null) {
            this.cursor.drawItems(context.myTradeItems);
        }
        Draw.drawString("\u91d1\u94b1: " + context.tradeMoney, 12, 66 + 3 * lineHeight, 8142636, Graphics.TOP | Graphics.LEFT);
        if (context.bagCursor != null) {
            context.bagCursor.drawItems(context.bagItems);
        }
        paintButtons(g, 2);
    }
}
