package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.CMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.GameServer;

/**
 * The client as the program runs it: game.CMidlet under MicroEmulator's headless device, its app
 * properties pointing the login server at the stand-in server on this machine.
 */
public class ClientTest {

    static GameServer server;

    interface Condition {
        boolean holds();
    }

    static void await(String what, Condition c) throws InterruptedException {
        long until = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > until) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    @BeforeClass
    public static void startClient() throws Exception {
        server = new GameServer(0).start();
        server.getWorld().addAccount("hero", "secret");
        server.getWorld().addAccount("bob", "pw");
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-1: Game,,game.CMidlet\nMIDlet-Name: Game\nMIDlet-Vendor: unnamed\nMIDlet-Version: 1.0\n"
                + "login-server: 127.0.0.1:" + server.getPort() + "\nproxy: 127.0.0.1:" + server.getPort() + "\n");
        w.close();
        final String[] args = {"--appclassloader", "system", "--rms", "memory", "--device",
                "org/microemu/device/large/device.xml", "game.CMidlet", "--propertiesjad", jad.getPath()};
        Thread host = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        });
        host.setDaemon(true);
        host.start();
        await("the MIDlet", new Condition() {
            public boolean holds() {
                return CMidlet.display != null && CMidlet.display.getCurrent() != null;
            }
        });
    }

    static final class CountingLayer implements Widget {
        volatile int updates;

        public void setVisible(boolean visible) {
        }

        public void paint(Graphics g) {
        }

        public void update(int delta) {
            updates++;
        }

        public void activate() {
        }

        public void deactivate() {
        }
    }

    @Test
    public void theMidletMakesGameMainCurrentAndItsLoopUpdatesTheLayers() throws Exception {
        assertSame(GameMain.getInstance(), CMidlet.display.getCurrent());
        final CountingLayer layer = new CountingLayer();
        GameMain.getInstance().addLayer(layer);
        await("three updates", new Condition() {
            public boolean holds() {
                return layer.updates >= 3;
            }
        });
        GameMain.getInstance().removeLayer(layer);
    }

    static boolean inTheWorld;

    /** Log in over the socket, create a role and enter the world over HTTP. */
    @Test
    public void logInCreateARoleAndEnterTheWorld() throws Exception {
        enterTheWorld();
    }

    static synchronized void enterTheWorld() throws Exception {
        if (inTheWorld) {
            return;
        }
        MessageManager.setMode(3);
        MessageManager.getInstance().sendCredentials("hero", "secret", 1);
        await("the server list (735)", new Condition() {
            public boolean holds() {
                return GameConfig2.serverIds != null && GameConfig2.serverIds.length == 1;
            }
        });
        assertEquals(1, GameConfig2.serverIds[0]);
        MessageManager.connectServer("1");
        await("role select (750, 738)", new Condition() {
            public boolean holds() {
                return MenuScreen.getInstance().state == 10;
            }
        });
        MessageManager.createRole("Ann", 1, 1, 1, 0);
        await("the new role (753)", new Condition() {
            public boolean holds() {
                Actor role = (Actor) MenuScreen.getInstance().roles.get(new Integer(0));
                return role != null && "Ann".equals(role.nickname);
            }
        });
        Actor role = (Actor) MenuScreen.getInstance().roles.get(new Integer(0));
        Settings.useHttp = true;
        MessageManager.enterGame(role.id);
        await("the hero in the world (751, 780, 10753, 10754, 10755, 1029)", new Condition() {
            public boolean holds() {
                return GameConfig.player != null && WorldMap.getInstance().mapId == 1;
            }
        });
        assertEquals(role.id, GameConfig.player.id);
        assertNotNull(WorldMap.getInstance().tileGrid);
        assertTrue(NetworkManager.getInstance().channel instanceof ServerChannel);
        inTheWorld = true;
    }

    /** Auto-route, in the world the stand-in sent. */
    @Test
    public void theRouteGoesRoundTheWall() throws Exception {
        enterTheWorld();
        // Auto-route: the stand-in's map has a wall down column 12 (rows 2 to 17), so the way from
        // the hero's tile (5, 5) to (15, 5) goes round one end of it.
        byte[] path = new PathFinder((byte) 5, (byte) 5, (byte) 15, (byte) 5, (byte) 0, (byte) 0).findPath();
        assertNotNull(path);
        int x = 5, y = 5;
        for (int i = 0; i < path.length; i++) {
            x += path[i] == 3 ? -1 : path[i] == 4 ? 1 : 0;
            y += path[i] == 1 ? -1 : path[i] == 2 ? 1 : 0;
            assertTrue(WorldMap.getInstance().isWalkable(x, y));
        }
        assertEquals(15, x);
        assertEquals(5, y);
        assertTrue(path.length > 10 + 2 * 3);
        assertNull(new PathFinder((byte) 5, (byte) 5, (byte) 12, (byte) 5, (byte) 0, (byte) 0).findPath());
    }

    static Item2 bagItemNamed(String name) {
        java.util.Hashtable bag = GameContext.getInstance().bagItems;
        if (bag != null) {
            for (java.util.Enumeration e = bag.elements(); e.hasMoreElements();) {
                Item2 item = (Item2) e.nextElement();
                if (name.equals(item.name)) {
                    return item;
                }
            }
        }
        return null;
    }

    static int swordId;

    /** The bag page shows what the server holds; putting on the sword takes it out of the bag. */
    @Test
    public void theBagListsTheRolesItemsAndEquippingTakesOneOut() throws Exception {
        enterTheWorld();
        GameContext.getInstance().bagItems = null; // not the bag that a shop's page left
        GameScreen.openPrompt((byte) 10, "bag");
        MessageManager.requestBagPage(0, 0, 0);
        await("the bag (7426)", new Condition() {
            public boolean holds() {
                return bagItemNamed("Iron Sword") != null;
            }
        });
        assertNull(bagItemNamed("Herb")); // the 装备 tab holds arms and armour only
        Item2 sword = bagItemNamed("Iron Sword");
        swordId = sword.id;
        MessageManager.sendEquipAction(1, sword.position, sword.id);
        await("the sword put on (7434)", new Condition() {
            public boolean holds() {
                return bagItemNamed("Iron Sword") == null;
            }
        });
    }

    /** World chat goes through the server and lands in the chat history, also a line ending in "#C". */
    @Test
    public void worldChatComesBackIntoTheHistory() throws Exception {
        enterTheWorld();
        MessageManager.sendChat("hello there", 1, "");
        await("the chat line (7681)", chatLine("hello"));
        MessageManager.sendChat("see #C", 1, "");
        await("the line ending in #C (7681)", chatLine("see"));
    }

    static Condition chatLine(final String part) {
        return new Condition() {
            public boolean holds() {
                java.util.Vector all = GameContext.getInstance().historyAll;
                for (int i = 0; all != null && i < all.size(); i++) {
                    java.util.Vector line = (java.util.Vector) all.elementAt(i);
                    for (int j = 0; j < line.size(); j++) {
                        String text = ((TextSegment) line.elementAt(j)).text;
                        if (text != null && text.indexOf(part) >= 0) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
    }

    /** The login and the options block are kept in record stores and read back. */
    @Test
    public void settingsAreSavedAndReadBack() {
        Settings.setSavePassword(true);
        Settings.saveLogin("ann", "pw", true);
        Settings.clearCredentials();
        Settings.loadCredentials();
        assertEquals("ann", Settings.savedUserName);
        assertEquals("pw", Settings.savedPassword);
        assertTrue(Settings.savedAutoLogin);

        Settings.setSavePassword(false);
        Settings.saveLogin("bob", "secret", false);
        Settings.loadCredentials();
        assertEquals("bob", Settings.savedUserName);
        assertEquals("", Settings.savedPassword);

        // Options are stored 1 = on, 2 = off; numbers one up.
        Settings.applyLayout((byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 1, (byte) 2, (byte) 0, (byte) 3, (byte) 0);
        Settings.soundOn = true;
        Settings.hideChat = false;
        Settings.brightness = 0;
        Settings.loadDefaults();
        assertFalse(Settings.soundOn);
        assertTrue(Settings.musicOn);
        assertFalse(Settings.showEffects);
        assertTrue(Settings.hideChat);
        assertEquals(2, Settings.frameSkip);
        assertEquals(3, Settings.brightness);
    }

    /** Markup text: "#S<n>" opens a coloured run, padded with a space each side, up to "#E"; lines
     * wrap at the width. */
    @Test
    public void textWrapsAtTheWidthAndKeepsColouredRuns() {
        TextWrapper wrapper = new TextWrapper();
        wrapper.layoutText("one #S3two#E three", 0, 1000);
        String[] lines = wrapper.getLines();
        assertEquals("one  two  three", lines[lines.length - 1]);

        String word = "wordy ";
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 12; i++) {
            text.append(word);
        }
        int width = GameConfig2.defaultFont.stringWidth(word) * 4;
        wrapper.layoutText(text.toString(), 0, width);
        lines = wrapper.getLines();
        assertEquals(3, lines.length);
        for (int i = 0; i < lines.length; i++) {
            assertEquals("wordy wordy wordy wordy ", lines[i]);
        }
    }

    // ---- a second player, Bob, on a raw socket; and the keys ----

    static DataOutputStream bobOut;
    static int bobId;
    static final Vector bobHeard = new Vector();

    /** A request from Bob: id, then each field as a byte (Byte), short (Short), int (Integer) or UTF (String). */
    /** Bob sends a mail (23816, or 11529 with an item), which the stand-in tells him has gone (23809). */
    static void bobMails(int id, Object[] fields) throws Exception {
        final int heard = bobHeard.size();
        bobSends(id, fields);
        await("Bob's mail sent (23809)", new Condition() {
            public boolean holds() {
                return bobHeard.lastIndexOf(new Integer(23809)) >= heard;
            }
        });
    }

    static void bobSends(int id, Object[] fields) throws IOException {
        byte[] body = packet(id, fields);
        synchronized (bobOut) {
            bobOut.writeShort(body.length);
            bobOut.write(body);
            bobOut.flush();
        }
    }

    /** A packet's bytes: its id, then the fields (Byte, Short, Integer or String). */
    static byte[] packet(int id, Object[] fields) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeShort(id);
        for (int i = 0; i < fields.length; i++) {
            Object f = fields[i];
            if (f instanceof Byte) {
                out.writeByte(((Byte) f).intValue());
            } else if (f instanceof Short) {
                out.writeShort(((Short) f).intValue());
            } else if (f instanceof Integer) {
                out.writeInt(((Integer) f).intValue());
            } else {
                out.writeUTF((String) f);
            }
        }
        return body.toByteArray();
    }

    /** Bob logs in, creates his role and enters the world on the socket the client uses. */
    static synchronized void bobEnters() throws Exception {
        if (bobOut != null) {
            return;
        }
        Socket socket = new Socket("127.0.0.1", server.getPort());
        bobOut = new DataOutputStream(socket.getOutputStream());
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        byte[] packet = new byte[in.readUnsignedShort()];
                        in.readFully(packet);
                        int id = ((packet[0] & 255) << 8) | (packet[1] & 255);
                        if (id == 753) { // b result, i role id, ...
                            bobId = new DataInputStream(new java.io.ByteArrayInputStream(packet, 3, 4)).readInt();
                        }
                        bobHeard.addElement(new Integer(id));
                    }
                } catch (IOException e) {
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        bobSends(735, new Object[] {new Byte((byte) 1), "bob", "pw", ""});
        bobSends(750, new Object[] {"1"});
        bobSends(753, new Object[] {"Bob", new Byte((byte) 1), new Byte((byte) 1), new Byte((byte) 0), new Byte((byte) 0)});
        await("Bob's role (753)", new Condition() {
            public boolean holds() {
                return bobId != 0;
            }
        });
        bobSends(751, new Object[] {new Integer(bobId)});
        bobSends(10753, new Object[0]);
        bobSends(1025, new Object[0]);
        await("Bob in the hero's world", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().actors != null && GameContext.getInstance().actors.get(new Integer(bobId)) != null;
            }
        });
    }

    static void press(int keyCode) throws InterruptedException {
        GameMain.getInstance().keyPressed(keyCode);
        Thread.sleep(150);
        GameMain.getInstance().keyReleased(keyCode);
        Thread.sleep(300);
    }

    /** Back to the map: every page, menu and dialog layer closed. */
    static void closePages() throws InterruptedException {
        synchronized (GameMain.getInstance()) {
            for (int layer = 11; layer >= 3; layer--) {
                if (layer != 6) {
                    ChatPanel.getInstance().closeLayer(layer);
                }
            }
        }
        Thread.sleep(300);
    }

    /** A soft key pressed on the phone form and let go on the game's screen after the form closed acts on nothing. */
    @Test
    public void aKeyLetGoAfterTheFormClosedOpensNoMenu() throws Exception {
        enterTheWorld();
        closePages();
        await("the map on top", onTop(GameScreen.class));
        final Widget map = GameMain.getInstance().topLayer();
        GameMain.getInstance().keyReleased(GameMain.getInstance().softRightKey);
        Thread.sleep(500);
        assertSame(map, GameMain.getInstance().topLayer());
        press(GameMain.getInstance().softRightKey);
        await("the main menu", new Condition() {
            public boolean holds() {
                return GameMain.getInstance().topLayer() != map;
            }
        });
        closePages();
    }

    /** A layer of that class on top of the game's screen. */
    static Condition onTop(final Class<?> layer) {
        return new Condition() {
            public boolean holds() {
                return layer.isInstance(GameMain.getInstance().topLayer());
            }
        };
    }

    static Condition moneyIs(final int money) {
        return new Condition() {
            public boolean holds() {
                return GameConfig.money == money;
            }
        };
    }

    /** The Merchant's shop: 购买多个 asks a count, and that many are bought at the goods' price. */
    @Test
    public void buyingSeveralAtTheShopBuysTheCountTypedIn() throws Exception {
        openTheShop();
        press(-4);
        press(-3); // over the goods and back to the first, the cheapest
        Hashtable goods = (Hashtable) GameContext.getInstance().goldShopItems.get(new Integer(0));
        SaveData herb = (SaveData) goods.get(new Integer(GameContext.getInstance().goldShopGrid.getSelectedIndex()));
        int before = GameConfig.money;
        press(-5); // the goods' menu: 购买, 购买多个, 查看属性
        press(GameMain.KEY_NUM2);
        press(GameMain.KEY_NUM3); // three
        press(-6);
        press(-6); // yes to the price asked
        await("three bought (6658, 1027)", moneyIs(before - 3 * herb.goldPrice));
        closePages();
    }

    /** The guild page: its founder's menu reaches 帮派管理 → 帮派升级, and the upgrade is paid for; Bob leaving with the cursor on his row leaves it on the founder's, whose menu opens. */
    @Test
    public void theGuildPagesMenuUpgradesTheGuild() throws Exception {
        enterTheWorld();
        bobEnters();
        bobJoinsTheHerosGuild();
        MessageManager.requestGuild((byte) 1, (byte) 1, 1);
        await("the member list (2564)", new Condition() {
            public boolean holds() {
                Vector members = GameContext.getInstance().listEntries;
                return CharacterScreen.isScreen(34) && members != null && members.size() == 2;
            }
        });
        int before = GameConfig.money;
        press(-5); // on the hero's own row: 添加成员, 帮派管理, 帮派信息
        press(GameMain.KEY_NUM2);
        press(GameMain.KEY_NUM1); // 帮派升级
        press(-6); // yes to its cost (2567 4)
        await("the upgrade paid (1027)", moneyIs(before - 200));
        press(-2); // Down: Bob's row, and Bob leaves (2567 0)
        bobSends(2567, new Object[] {new Byte((byte) 0), new Integer(bobId)});
        bobInTheGuild = false;
        await("the list without Bob (2564), the cursor on a listed row", new Condition() {
            public boolean holds() {
                Vector members = GameContext.getInstance().listEntries;
                return members != null && members.size() == 1 && CharacterScreen.getInstance().cursorIndex == 0;
            }
        });
        press(-5);
        await("the hero's row's menu", onTop(OptionMenu.class));
        closePages();
    }

    /** A player's stall: Bob's opens over his head, the hero opens it and buys. */
    @Test
    public void theHeroBuysFromAnotherPlayersStall() throws Exception {
        enterTheWorld();
        bobEnters();
        closePages();
        // Bob lists his bag's first stack, one of it at 30, under the name "Bob's"
        bobSends(11265, new Object[] {new Byte((byte) 1), new Byte((byte) 1), new Integer(0), "Bob's",
                new Byte((byte) 0), new Short((short) 1), new Integer(30)});
        final Actor bob = (Actor) GameContext.getInstance().actors.get(new Integer(bobId));
        await("Bob's stall open (11283)", new Condition() {
            public boolean holds() {
                return bob.stalling && "Bob's".equals(bob.shopName);
            }
        });
        int before = GameConfig.money;
        synchronized (GameMain.getInstance()) {
            GameConfig.player.setTarget(bob);
            MessageManager.requestShop();
        }
        await("Bob's stall page (11285)", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(-72) && GameContext.getInstance().itemCounts != null;
            }
        });
        Thread.sleep(1000); // the page takes its first keys once it has settled
        press(-5); // the good's menu: 购买物品, 查看属性
        press(GameMain.KEY_NUM1); // 您真的想花费30金来购买…吗？ (dialog 121)
        press(-6); // yes
        await("bought (11284, 1027)", moneyIs(before - 30));
        await("the stall sold out and closed (11283)", new Condition() {
            public boolean holds() {
                return !bob.stalling;
            }
        });
        closePages();
    }

    /** The hero targets Bob and picks from the player menu (查看, 私聊, 交易, 决斗, ...). */
    static void playerMenu(Actor bob, int key) throws InterruptedException {
        synchronized (GameMain.getInstance()) {
            GameConfig.player.setTarget(bob);
        }
        press(-6);
        press(key);
    }

    /** Trade: the hero asks Bob from the player menu; each side's money offer keeps its own amount. */
    @Test
    public void bothMoneyOffersShowInTheTradeWindow() throws Exception {
        enterTheWorld();
        bobEnters();
        closePages();
        bobHeard.removeAllElements();
        playerMenu((Actor) GameContext.getInstance().actors.get(new Integer(bobId)), GameMain.KEY_NUM3); // 交易
        await("Bob asked (23812 1)", new Condition() {
            public boolean holds() {
                return bobHeard.contains(new Integer(23812));
            }
        });
        bobSends(23811, new Object[] {new Byte((byte) 9), new Integer(GameConfig.player.id), new Integer(0)}); // Bob agrees
        await("the trade window (23813)", new Condition() {
            public boolean holds() {
                return GameMain.getInstance().activeDialog != null && DialogManager.getInstance().type == 9;
            }
        });
        assertEquals("Bob", GameContext.getInstance().tradePartnerName);
        bobSends(23811, new Object[] {new Byte((byte) 2), new Integer(0), new Integer(30)}); // Bob offers 30
        press(-5); // the hero's row: 查看属性, 撤销物品, 输入金币, ...
        press(GameMain.KEY_NUM3);
        press(GameMain.KEY_NUM5);
        press(GameMain.KEY_NUM0);
        press(-6); // the hero offers 50 (23811 2)
        await("both offers", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().tradeMoney == 50 && GameContext.getInstance().tradePartnerMoney == 30;
            }
        });
        press(-7); // called off
        closePages();
    }

    /** A duel: Bob accepts the hero's challenge, both count down, and blows fall both ways until it ends. */
    @Test
    public void aDuelIsFoughtUntilTheStandInEndsIt() throws Exception {
        enterTheWorld();
        bobEnters();
        closePages();
        final Actor bob = (Actor) GameContext.getInstance().actors.get(new Integer(bobId));
        bobHeard.removeAllElements();
        playerMenu(bob, GameMain.KEY_NUM4); // 决斗
        await("Bob challenged (24834 1)", new Condition() {
            public boolean holds() {
                return bobHeard.contains(new Integer(24834));
            }
        });
        bobSends(24833, new Object[] {new Integer(GameConfig.player.id), new Byte((byte) 2)}); // Bob accepts
        await("the countdown over", new Condition() {
            public boolean holds() {
                return bob.inDuel;
            }
        });
        int heroHp = GameConfig.player.hp;
        bobSends(7190, new Object[] {new Integer(1), new Byte((byte) 2), new Integer(GameConfig.player.id)}); // Bob strikes
        await("the hero struck (7186)", new Condition() {
            public boolean holds() {
                return GameConfig.player.hp < heroHp;
            }
        });
        for (int i = 0; i < 20 && bob.inDuel; i++) {
            press(GameMain.KEY_NUM1); // the hotbar's first skill
        }
        assertFalse(bob.inDuel); // 决斗结束 (24834 3)
        assertEquals(1, bob.hp);
        closePages();
    }

    static void selectTheSword() throws InterruptedException {
        await("the bag page", new Condition() {
            public boolean holds() {
                return CharacterScreen.getInstance().mode == 10 && bagItemNamed("Iron Sword") != null;
            }
        });
        synchronized (GameMain.getInstance()) {
            GameContext.getInstance().bagCursor.select(bagItemNamed("Iron Sword").position, true);
            CharacterScreen.getInstance().mode2 = 1;
        }
        Thread.sleep(1000); // the page takes its first keys once it has settled
    }

    /** The bag item menu's 打孔 opens a hole in the sword, 镶嵌 puts a gem from the gem page in it. */
    @Test
    public void punchingAndInlayingPutsAGemInTheSword() throws Exception {
        enterTheWorld();
        closePages();
        if (swordId != 0 && bagItemNamed("Iron Sword") == null) {
            MessageManager.sendEquipAction(1, 0, swordId); // the bag test put it on
        }
        GameScreen.openPrompt((byte) 10, "bag");
        MessageManager.requestBagPage(0, 0, 0);
        await("the sword in the bag (7426)", new Condition() {
            public boolean holds() {
                return bagItemNamed("Iron Sword") != null;
            }
        });
        selectTheSword();
        press(-5); // the item's menu: 查看属性, 装备, 打孔, 镶嵌, 剥离, 丢弃, 返回
        press(GameMain.KEY_NUM3); // 打孔: the costs first (7465, 7577), then the question
        await("the hole's cost asked (7577, dialog 103)", new Condition() {
            public boolean holds() {
                return DialogManager.getInstance().state == 103;
            }
        });
        press(-6); // yes to the cost (7475 1)
        await("a hole (7476)", new Condition() {
            public boolean holds() {
                Item2 sword = bagItemNamed("Iron Sword");
                return sword != null && sword.gemSlots[0] == 1;
            }
        });
        press(-6); // past the result (dialog 112): the bag page again
        selectTheSword();
        press(-5);
        press(GameMain.KEY_NUM4); // 镶嵌: panel 11 with the sword's holes
        press(-5); // the open hole: the gem page
        await("the gems (7444)", new Condition() {
            public boolean holds() {
                return CharacterScreen.getInstance().mode == 39 && GameContext.getInstance().selectedEntry != null;
            }
        });
        synchronized (GameMain.getInstance()) {
            GameContext.getInstance().selectedEntry.select(0, true);
        }
        Thread.sleep(1000); // the page takes its first keys once it has settled
        press(-5); // this gem (7475 3)
        await("the inlay's cost asked (7475, dialog 101)", new Condition() {
            public boolean holds() {
                return DialogManager.getInstance().state == 101;
            }
        });
        press(-6); // yes (7475 4)
        await("the inlay's result (7476, dialog 112)", new Condition() {
            public boolean holds() {
                return DialogManager.getInstance().state == 112;
            }
        });
        press(-6); // past it: the bag page again
        await("the gem in the hole", new Condition() {
            public boolean holds() {
                Item2 sword = bagItemNamed("Iron Sword");
                return sword != null && sword.gemSlots[0] == 3;
            }
        });
        closePages();
    }

    /** The bag's 药水 tab lists the potions only, and 使用 from its item menu counts a potion down. */
    @Test
    public void thePotionTabListsPotionsAndUsingOneCountsItDown() throws Exception {
        enterTheWorld();
        closePages();
        GameScreen.openPrompt((byte) 10, "bag");
        MessageManager.requestBagPage(0, 0, 0);
        await("the bag page", new Condition() {
            public boolean holds() {
                return CharacterScreen.getInstance().mode == 10;
            }
        });
        Thread.sleep(1000); // the page takes its first keys once it has settled
        press(-4); // the tab strip's next tab: 药水 (7427)
        await("the potions (7427)", new Condition() {
            public boolean holds() {
                return CharacterScreen.getInstance().mode == 36 && bagItemNamed("Herb") != null && bagItemNamed("Ruby") == null;
            }
        });
        final int before = bagItemNamed("Herb").count;
        synchronized (GameMain.getInstance()) {
            GameContext.getInstance().bagCursor.select(bagItemNamed("Herb").position, true);
        }
        press(-2); // from the tab strip down to the herb
        press(-5); // the item's menu: 查看属性, 使用, 设快捷键, 丢弃, 返回
        press(GameMain.KEY_NUM2); // 使用 (7428)
        await("a herb used (7427)", new Condition() {
            public boolean holds() {
                Item2 herb = bagItemNamed("Herb");
                return before == 1 ? herb == null : herb != null && herb.count == before - 1;
            }
        });
        closePages();
    }

    /** The Elder's menu: the NPC page lists its entries, the keys step down to the last and 确定 opens it (11521). */
    @Test
    public void anNpcMenuListsItsEntriesAndOpensTheOneChosen() throws Exception {
        enterTheWorld();
        openTheWarehouse();
        closePages();
    }

    /** The task page: a task taken is abandoned from its menu (23830), and the 搜索 tab, reached by a key, finds the tasks on offer (3592). */
    @Test
    public void aTaskIsAbandonedAndTheSearchTabFindsTheTasksOnOffer() throws Exception {
        enterTheWorld();
        closePages();
        MessageManager.submitSelection(GameConfig.player.id, 15, 1, 0); // take the Elder's first task
        await("the task taken (3857)", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().acceptedTasks != null;
            }
        });
        GameConfig.player.openQuestList();
        await("the task page", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(63);
            }
        });
        Thread.sleep(1000); // the page takes its first keys once it has settled
        press(-6); // the task's menu: 查看, 放弃
        press(GameMain.KEY_NUM2);
        press(-6); // yes
        await("the task abandoned (23830, 3857 3)", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().acceptedTasks == null;
            }
        });
        press(-4); // the 搜索 tab
        press(-6); // 搜索
        await("the tasks on offer (3843)", new Condition() {
            public boolean holds() {
                Vector found = CharacterScreen.getInstance().filteredItems;
                return found != null && found.size() == 2;
            }
        });
        closePages();
    }

    /** The team page: the hero leads a team with Bob (the chat form's team channel opens), and its 删除队员 removes him. */
    @Test
    public void theLeaderRemovesAMemberFromTheTeamPage() throws Exception {
        enterTheWorld();
        bobEnters();
        closePages();
        MessageManager.sendTeamInvite("Bob");
        await("Bob asked (3074)", new Condition() {
            public boolean holds() {
                return bobHeard.contains(new Integer(3074));
            }
        });
        bobSends(3076, new Object[] {new Byte((byte) 1)});
        await("the hero leads the team (3075)", new Condition() {
            public boolean holds() {
                return GameConfig.player.teamId != 0 && GameConfig.player.teamState == 3;
            }
        });
        openPage(35, "team");
        synchronized (GameMain.getInstance()) {
            CharacterScreen.getInstance().cursorIndex = 1; // Bob's row, under the hero's
        }
        press(-5); // 查看, 私聊, 加为好友, 队员位置, 任命助手, 转让队长, 删除队员
        press(GameMain.KEY_NUM7);
        await("Bob removed and the team broken up (3078 7, 3079)", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().teamMembers == null && GameConfig.player.teamId == 0;
            }
        });
        closePages();
    }

    /** The mail page: Bob's mail is listed with its date, its view shut draws it read, and 删除 deletes it at the stand-in. */
    @Test
    public void aMailIsDeletedFromTheMailPage() throws Exception {
        enterTheWorld();
        bobEnters();
        closePages();
        bobMails(23816, new Object[] {"Ann", "Hi", "From Bob"});
        GameScreen.openPrompt((byte) -36, "mail");
        MessageManager.requestMail();
        await("the mail with its date (23817)", new Condition() {
            public boolean holds() {
                Vector mail = GameContext.getInstance().listEntries;
                return CharacterScreen.isScreen(-36) && mail != null && mail.size() == 1
                        && ((MessageInfo) mail.elementAt(0)).note.length() > 0;
            }
        });
        Thread.sleep(1000); // the page takes its first keys once it has settled
        press(-5); // 查看, 写邮件, 删除
        press(GameMain.KEY_NUM1);
        await("the mail's view", new Condition() {
            public boolean holds() {
                return ItemListPanel.getInstance() != null;
            }
        });
        press(-7); // shut: the mail read
        await("the mail drawn read", new Condition() {
            public boolean holds() {
                return ItemListPanel.getInstance() == null && ((MessageInfo) GameContext.getInstance().listEntries.elementAt(0)).done;
            }
        });
        press(-7); // 返回: the page left
        aWorldEntryReadsThePassiveSkills();
        GameScreen.openPrompt((byte) -36, "mail");
        MessageManager.requestMail();
        await("the mail again (23817)", new Condition() {
            public boolean holds() {
                Vector mail = GameContext.getInstance().listEntries;
                return CharacterScreen.isScreen(-36) && mail != null && mail.size() == 1;
            }
        });
        Thread.sleep(1000);
        press(-5);
        press(GameMain.KEY_NUM3);
        press(-6); // yes (23818)
        await("the mail gone (23817)", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().listEntries == null;
            }
        });
        closePages();
    }

    /** The shortcut-key page before any other page: each tab binds its entry under the cursor to the key pressed. */
    @Test
    public void eachTabOfTheShortcutKeyPageBindsItsEntry() throws Exception {
        enterTheWorld();
        closePages();
        openPage(-81, "\u5feb\u6377\u952e");
        press(-2); // into the 技能 tab's grid: Slash
        press(GameMain.KEY_NUM5);
        press(-1);
        press(-4); // 药水: the bag's items (7427)
        await("the 药水 tab's items (7427)", new Condition() {
            public boolean holds() {
                return CharacterScreen.currentTab == 1 && bagItemNamed("Herb") != null;
            }
        });
        Thread.sleep(500);
        press(-2);
        press(GameMain.KEY_NUM1); // the first bag item, in bag slot 0, onto key 1
        press(-1);
        press(-4); // 功能
        press(-2);
        press(GameMain.KEY_NUM7);
        int[][] slots = GameContext.getInstance().slots;
        assertEquals(2, slots[4][4]); // a skill,
        assertEquals(1, slots[4][0]); // Slash
        assertEquals(3, slots[0][4]); // a bag item,
        assertEquals(((Item2) GameContext.getInstance().itemTable.get(new Integer(0))).id, slots[0][0]);
        assertEquals(1, slots[6][4]); // a function
        closePages();
    }

    static Condition chatHas(final String text) {
        return new Condition() {
            public boolean holds() {
                Vector all = GameContext.getInstance().historyAll;
                for (int i = 0; all != null && i < all.size(); i++) {
                    Vector line = (Vector) all.elementAt(i);
                    for (int j = 0; j < line.size(); j++) {
                        String t = ((TextSegment) line.elementAt(j)).text;
                        if (t != null && t.indexOf(text) >= 0) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
    }

    /** The settings page: 世界聊天 off keeps world lines out of the chat, also as the options are read at the next start. */
    @Test
    public void worldChatOffOnTheSettingsPageKeepsWorldLinesOut() throws Exception {
        enterTheWorld();
        closePages();
        openPage(60, "\u7cfb\u7edf");
        press(-2); // 世界聊天
        press(-4); // 关闭
        press(-5); // saved (applyLayout)
        Settings.loadDefaults();
        assertFalse(Settings.worldChatOn);
        MessageManager.sendChat("muted line", 1, "");
        MessageManager.sendChat("race line", 2, "");
        await("the 种族 line", chatHas("race line"));
        assertFalse(chatHas("muted line").holds());
        openPage(60, "\u7cfb\u7edf");
        press(-2);
        press(-3); // 开启 again, for the world chat test
        press(-5);
        assertTrue(Settings.worldChatOn);
        closePages();
    }

    /** The name form's 确定 (the right soft key) with name typed in. */
    static void nameFormOk(String name) throws Exception {
        ChatInputForm form = ChatInputForm.getInstance();
        ((TextField) form.get(0)).setString(name);
        java.lang.reflect.Field ok = ChatInputForm.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        synchronized (GameMain.getInstance()) {
            form.commandAction((Command) ok.get(form), form);
        }
        Thread.sleep(500);
    }

    static int bobHeardCount(int id) {
        int n = 0;
        for (int i = 0; i < bobHeard.size(); i++) {
            n += bobHeard.elementAt(i).equals(new Integer(id)) ? 1 : 0;
        }
        return n;
    }

    static boolean bobInTheGuild;

    /**
     * The hero founds "Lions" at the guild master by the name typed into the dialogue's name form
     * (an empty name refused), then invites Bob from the player menu twice: Bob's 取消 leaves him
     * out (so he is asked again), his 确定 lets him in.
     */
    static synchronized void bobJoinsTheHerosGuild() throws Exception {
        if (bobInTheGuild) {
            return;
        }
        enterTheWorld();
        bobEnters();
        closePages();
        openTheGuildNameForm();
        nameFormOk("");
        assertSame("an empty name refused", ChatInputForm.getInstance(), CMidlet.display.getCurrent());
        nameFormOk("Lions");
        await("the guild founded (2566, 1026)", new Condition() {
            public boolean holds() {
                return "Lions".equals(GameConfig.player.guildName);
            }
        });
        closePages();
        final Actor bob = (Actor) GameContext.getInstance().actors.get(new Integer(bobId));
        for (int answer = 0; answer <= 1; answer++) {
            synchronized (GameMain.getInstance()) {
                GameConfig.player.setTarget(bob);
            }
            press(-6); // the player menu
            press(GameMain.KEY_NUM9); // 邀请入帮
            final int asked = answer + 1;
            await("Bob asked (2565) " + asked + " times", new Condition() {
                public boolean holds() {
                    return bobHeardCount(2565) == asked;
                }
            });
            bobSends(11572, new Object[] {new Byte((byte) answer)});
        }
        await("Bob in the guild (2566)", new Condition() {
            public boolean holds() {
                return "Lions".equals(bob.guildName);
            }
        });
        bobInTheGuild = true;
        closePages();
    }

    /** The guild founded at the guild master; Bob joins from the player menu's invite only on yes. */
    @Test
    public void aGuildIsFoundedAtTheGuildMasterAndBobJoinsOnYes() throws Exception {
        bobJoinsTheHerosGuild();
        assertEquals("Lions", GameConfig.player.guildName);
    }

    static int lineWith(Vector log, String text) {
        for (int i = 0; log != null && i < log.size(); i++) {
            Vector line = (Vector) log.elementAt(i);
            for (int j = 0; j < line.size(); j++) {
                String t = ((TextSegment) line.elementAt(j)).text;
                if (t != null && t.indexOf(text) >= 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The chat log: Down moves the cursor to an older line, the one its menu reads. */
    @Test
    public void downMovesThroughTheChatLog() throws Exception {
        enterTheWorld();
        bobEnters();
        closePages();
        bobSends(7681, new Object[] {new Byte((byte) 1), "", "older line"});
        bobSends(7681, new Object[] {new Byte((byte) 1), "", "newer line"});
        await("Bob's two lines (7681)", new Condition() {
            public boolean holds() {
                return lineWith(GameContext.getInstance().worldChat, "newer line") >= 0;
            }
        });
        openTheChatLog();
        int older = lineWith(GameContext.getInstance().worldChat, "older line");
        assertTrue(older > 0);
        for (int i = 0; i < older; i++) {
            press(-2);
        }
        assertEquals(older, CharacterScreen.getInstance().absoluteIndex());
        closePages();
    }

    static Actor roleInSlot(final int slot, final String name) throws InterruptedException {
        await(name + " at role select (1041, 750, 738)", new Condition() {
            public boolean holds() {
                MenuScreen menu = MenuScreen.getInstance();
                Actor role = menu == null ? null : (Actor) menu.roles.get(new Integer(slot));
                return menu != null && menu.state == 10 && role != null && name.equals(role.nickname);
            }
        });
        return (Actor) MenuScreen.getInstance().roles.get(new Integer(slot));
    }

    static void changeCharacterTo(int slot, String name) throws Exception {
        closePages();
        synchronized (GameMain.getInstance()) { // the main menu's 离开, as its 0 key opens it
            ChatPanel.getInstance().openPanel((byte) 4);
            MenuScreen2.getInstance().open((byte) -9);
        }
        Thread.sleep(1000); // the menu takes its first keys once it has settled
        press(GameMain.KEY_NUM1); // 换角色 (1041)
        if (slot == 1) {
            roleInSlot(0, "Ann");
            MessageManager.createRole(name, 1, 1, 1, 1);
        }
        final Actor role = roleInSlot(slot, name);
        MessageManager.enterGame(role.id);
        await(name + " in the world", new Condition() {
            public boolean holds() {
                return GameConfig.player != null && GameConfig.player.id == role.id && GameConfig2.gameState == 1;
            }
        });
    }

    /** 离开 → 换角色: role select on the account's connection, no login; another role enters, then Ann again. */
    @Test
    public void changeCharacterLandsOnRoleSelectAndAnotherRoleEnters() throws Exception {
        enterTheWorld();
        changeCharacterTo(1, "Cid");
        changeCharacterTo(0, "Ann");
        closePages();
    }

    /** 人物 → 排行: the rows show their rank and level, and a sub-ranking chosen from 操作 comes. */
    @Test
    public void theRankingShowsRanksAndLevelsAndASubRankingChosen() throws Exception {
        enterTheWorld();
        closePages();
        Thread.sleep(1000); // the world takes its first keys once it has settled
        press(-7); // the main menu
        press(GameMain.KEY_NUM1); // 人物
        press(GameMain.KEY_NUM4); // 排行: the rankings (23841)
        await("the rankings' menu", new Condition() {
            public boolean holds() {
                return MenuScreen2.getInstance() != null && MenuScreen2.getInstance().menuType == -15;
            }
        });
        press(GameMain.KEY_NUM1); // Roles (23840)
        await("the ranking page's rows", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(-51) && GameContext.getInstance().rankEntries != null;
            }
        });
        Record first = (Record) GameContext.getInstance().rankEntries.elementAt(0);
        assertEquals(1, first.order);
        assertTrue(first.info.startsWith("Lv "));
        final Vector before = GameContext.getInstance().rankEntries;
        press(-6); // 操作: the sub-rankings
        press(GameMain.KEY_NUM2); // Money (23840)
        await("the sub-ranking's rows", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().rankEntries != before;
            }
        });
        for (int i = 0; i < 4; i++) {
            press(-7); // back: the rankings' menu, 人物, the main menu, the world
        }
        await("the world again", onTop(GameScreen.class));
        // categories whose first has no sub-rankings: it gets no table, the second its own
        Byte none = new Byte((byte) 0), one = new Byte((byte) 1), two = new Byte((byte) 2);
        synchronized (GameMain.getInstance()) {
            PacketDispatcher.dispatchPacket(packet(23841, new Object[] {two, new Byte((byte) 5), "Guilds", none, none,
                    one, "Roles", none, one, one, two, "Level", none, one, one, two, "Level", none}));
        }
        assertNull(GameContext.getInstance().rankTables.get(new Integer(5)));
        assertEquals("Level", ((String[]) ((Vector) GameContext.getInstance().rankTables.get(new Integer(1))).elementAt(0))[1]);
        closePages(); // the rankings' menu it opened
    }

    /** The Gatekeeper asks the dungeon's mode (10499); 确定 takes the hero into the dungeon's map. */
    @Test
    public void theGatekeeperTakesTheHeroIntoTheDungeon() throws Exception {
        enterTheWorld();
        closePages();
        GameConfig.player.talkTo((Npc) GameContext.getInstance().npcs.get(new Integer(37)));
        awaitTheModeQuestion();
        press(-6); // 确定
        await("the dungeon's map", new Condition() {
            public boolean holds() {
                return WorldMap.getInstance() != null && WorldMap.getInstance().mapId == 2;
            }
        });
        MessageManager.requestLoad(); // unstuck: back to the meadow and its NPCs for the other tests
        await("the meadow", new Condition() {
            public boolean holds() {
                return WorldMap.getInstance() != null && WorldMap.getInstance().mapId == 1 && GameContext.getInstance().npcs != null
                        && GameContext.getInstance().npcs.get(new Integer(1)) != null;
            }
        });
    }

    /** The mail form's soft command named field (its 确定, 添加钱物), as the phone form runs it. */
    /** A world entry (unstuck) after a page with rows under GameContext.entries is left still reads the passive skills (3586). */
    static void aWorldEntryReadsThePassiveSkills() throws InterruptedException {
        GameContext.getInstance().passiveSkills = null;
        MessageManager.requestLoad();
        await("the passive skills read (3586)", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().passiveSkills != null;
            }
        });
    }

    static void formCommand(String field) throws Exception {
        ChatInputForm form = ChatInputForm.getInstance();
        java.lang.reflect.Field command = ChatInputForm.class.getDeclaredField(field);
        command.setAccessible(true);
        synchronized (GameMain.getInstance()) {
            form.commandAction((Command) command.get(form), form);
        }
    }

    /**
     * The Elder's mail office (a node of 800001) opens the mail form; its 添加钱物 page attaches money
     * typed in, then the item picked, and each mail takes them from the hero to Bob (11528, 11529).
     */
    @Test
    public void aMailWithMoneyAndOneWithAnItemReachBob() throws Exception {
        enterTheWorld();
        bobEnters();
        for (int kind = 0; kind < 2; kind++) {
            closePages();
            Npc elder = (Npc) GameContext.getInstance().npcs.get(new Integer(2));
            GameConfig.player.setTarget(elder); // the mail goes out at the NPC targeted and talked to
            GameConfig.player.talkTo(elder);
            await("the Elder's menu", new Condition() {
                public boolean holds() {
                    return CharacterScreen.isScreen(1) && GameContext.getInstance().pendingBag != null
                            && "Mail".equals(((NodeData) GameContext.getInstance().pendingBag).names[((NodeData) GameContext.getInstance().pendingBag).names.length - 2]);
                }
            });
            Thread.sleep(1000); // the page takes its first keys once it has settled
            for (int i = 2; i < ((NodeData) GameContext.getInstance().pendingBag).names.length; i++) {
                press(-2);
            }
            press(-6); // Mail
            await("the mail office (11521, 800001)", new Condition() {
                public boolean holds() {
                    return CharacterScreen.isScreen(1) && ((NodeData) GameContext.getInstance().pendingBag).count == 800001;
                }
            });
            Thread.sleep(1000);
            press(-6); // 写邮件
            final ChatInputForm form = ChatInputForm.getInstance();
            await("the mail form (-42)", new Condition() {
                public boolean holds() {
                    return CMidlet.display.getCurrent() == form && form.size() == 3;
                }
            });
            ((TextField) form.get(0)).setString("Bob");
            ((TextField) form.get(1)).setString("gift");
            ((TextField) form.get(2)).setString("for you");
            formCommand("itemCommand"); // 添加钱物
            await("the 邮寄钱物 page", new Condition() {
                public boolean holds() {
                    return CharacterScreen.isScreen(31) && GameContext.getInstance().itemTable != null;
                }
            });
            Thread.sleep(1000);
            press(-2); // into the bag, on its first slot
            press(-5); // 邮寄物品, 邮寄金钱
            int money = GameConfig.money;
            SaveData herb = (SaveData) GameContext.getInstance().itemTable.get(new Integer(0));
            final int heard = bobHeardCount(kind == 0 ? 1027 : 7426);
            if (kind == 0) {
                press(GameMain.KEY_NUM2);
                press(GameMain.KEY_NUM2);
                press(GameMain.KEY_NUM5); // 25
                press(-6);
            } else {
                press(GameMain.KEY_NUM1);
            }
            await("the mail form with its attachment (-102)", new Condition() {
                public boolean holds() {
                    return CMidlet.display.getCurrent() == form && form.size() == 4;
                }
            });
            assertEquals(kind == 0 ? "25\u91d1" : herb.name + "1\u4ef6", ((TextField) form.get(3)).getString());
            formCommand("okCommand");
            final int k = kind;
            await(k == 0 ? "Bob's money (1027)" : "Bob's bag with the item (7426)", new Condition() {
                public boolean holds() {
                    return bobHeardCount(k == 0 ? 1027 : 7426) > heard;
                }
            });
            if (kind == 0) {
                await("the money gone (1027)", moneyIs(money - 25));
            }
        }
        GameConfig.player.setTarget(null);
        closePages();
    }

    /** 种族聊天 off on the settings page (23825): the stand-in keeps Bob's race lines from the hero until it is on again. */
    @Test
    public void raceChatOffKeepsBobsRaceLinesOut() throws Exception {
        enterTheWorld();
        bobEnters();
        for (int on = 0; on <= 1; on++) {
            closePages();
            openPage(60, "\u7cfb\u7edf");
            press(-2);
            press(-2); // 种族聊天
            press(on == 0 ? -4 : -3); // 关闭, then 开启
            press(-5);
            Thread.sleep(1000);
            bobSends(7681, new Object[] {new Byte((byte) 10), "", "race line " + on});
            bobSends(7681, new Object[] {new Byte((byte) 2), "", "area line " + on});
            await("Bob's area line", chatHas("area line " + on));
            assertEquals(on == 1, chatHas("race line " + on).holds());
        }
        closePages();
    }

    /** 自动选择 on: the right soft key opens the main menu over the target auto-select locked, and fire steps to targets it keeps. */
    @Test
    public void withAutoSelectTheRightKeyOpensTheMenuAndFireStepsTargets() throws Exception {
        enterTheWorld();
        closePages();
        Settings.autoTarget = true;
        synchronized (GameMain.getInstance()) {
            GameConfig.player.setTarget((Npc) GameContext.getInstance().npcs.get(new Integer(2))); // the Elder
        }
        await("the map on top", onTop(GameScreen.class));
        press(-7);
        assertTrue(GameMain.getInstance().hasLayer(MenuScreen2.getInstance()));
        closePages();
        press(-5);
        int first = GameContext.getInstance().targetId;
        Thread.sleep(1000);
        assertEquals(first, GameContext.getInstance().targetId);
        press(-5);
        assertTrue(GameContext.getInstance().targetId != first);
        Settings.autoTarget = false;
        GameConfig.player.setTarget(null);
        closePages();
    }

    /** The skill page's 洗点: its 确定 sends the skill (3588 2) and the stand-in's answer puts it back to level 1. */
    @Test
    public void washingASkillsPointsSendsItAndTheAnswerResetsIt() throws Exception {
        enterTheWorld();
        closePages();
        GameScreen.openPrompt((byte) 61, "\u6218\u6597\u6280\u80fd");
        final LevelInfo slash = (LevelInfo) GameContext.getInstance().activeSkills.elementAt(0);
        slash.level = 3; // as if raised: the answer brings it back
        Thread.sleep(1000); // the page takes its first keys once it has settled
        press(-6); // 查看, 技能升级, 设快捷键, 洗点
        press(GameMain.KEY_NUM4);
        press(-6); // 确定 (dialog 61)
        await("the skill washed (3588)", new Condition() {
            public boolean holds() {
                return slash.level == 1;
            }
        });
        closePages();
    }

    /** The task page's 搜索 tab, come to again, offers 搜索 again and searches anew (3592, 3843). */
    @Test
    public void theSearchTabSearchesAgainWhenComeToAgain() throws Exception {
        enterTheWorld();
        closePages();
        GameConfig.player.openQuestList();
        await("the task page", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(63);
            }
        });
        Thread.sleep(1000); // the page takes its first keys once it has settled
        for (int search = 0; search < 2; search++) {
            if (search > 0) {
                press(-3); // to 已接
            }
            press(-4); // to 搜索
            assertNull(CharacterScreen.getInstance().filteredItems);
            press(-6); // 搜索
            await("the tasks on offer (3843)", new Condition() {
                public boolean holds() {
                    return CharacterScreen.getInstance().filteredItems != null;
                }
            });
        }
        closePages();
    }

    /** Two network tests in a row, each stopped early: the second's average counts only its own pings. */
    @Test
    public void twoNetworkTestsEachAverageTheirOwnPings() throws Exception {
        enterTheWorld();
        closePages();
        openPage(-25, "\u7f51\u6d4b");
        for (int test = 0; test < 2; test++) {
            final int replies = 3 - test; // the second test stops sooner than the first
            press(-6); // start
            await("the pings back (15366)", new Condition() {
                public boolean holds() {
                    return GameConfig2.pingReceived >= replies;
                }
            });
            press(-6); // stop: the summary
            String summary = (String) GameConfig2.pingResults.get(new Integer(GameConfig2.pingCount));
            assertTrue(summary, summary.indexOf("\u5e73\u5747\u5ef6\u8fdf:-") < 0);
        }
        closePages();
    }

    /** Bob's duel challenge refused by the hero's 取消: the refusal (11298) names Bob, whom the stand-in tells (23809). */
    @Test
    public void aRefusedDuelIsToldToTheChallenger() throws Exception {
        enterTheWorld();
        bobEnters();
        closePages();
        bobHeard.removeAllElements();
        bobSends(24833, new Object[] {new Integer(GameConfig.player.id), new Byte((byte) 1)}); // Bob challenges the hero
        await("the duel invite (24834 1)", new Condition() {
            public boolean holds() {
                return DialogManager.currentDialog != null && DialogManager.getInstance().state == 13;
            }
        });
        Thread.sleep(1000); // the dialog takes its first keys once it has settled
        press(-7); // 取消
        await("Bob told (23809)", new Condition() {
            public boolean holds() {
                return bobHeard.contains(new Integer(23809));
            }
        });
    }

    /** Opens a page as its menu entry does, and waits until it takes its first keys (once it has settled). */
    static void openPage(int mode, String title) throws InterruptedException {
        GameScreen.openPrompt((byte) mode, title);
        Thread.sleep(1000);
    }

    static void awaitTheModeQuestion() throws InterruptedException {
        await("the mode question (10499)", new Condition() {
            public boolean holds() {
                return DialogManager.currentDialog != null && DialogManager.getInstance().state == -20;
            }
        });
        Thread.sleep(1000); // the dialog takes its first keys once it has settled
    }

    /** After 取消 on the Gatekeeper's mode question, his menu's entry asks it again (10499). */
    @Test
    public void theGatekeepersEntryAsksTheModeAgainAfterCancel() throws Exception {
        enterTheWorld();
        closePages();
        GameConfig.player.talkTo((Npc) GameContext.getInstance().npcs.get(new Integer(37)));
        for (int i = 0; i < 2; i++) {
            awaitTheModeQuestion();
            press(-7); // 取消
            await("the Gatekeeper's menu", new Condition() {
                public boolean holds() {
                    return DialogManager.currentDialog == null && CharacterScreen.isScreen(1);
                }
            });
            if (i == 0) {
                Thread.sleep(1000);
                press(-6); // 确定 on "Slime cave"
            }
        }
        closePages();
    }

    /** The guild leader's sheet names his rank (1025), and the guild master's entry opens the name form again. */
    @Test
    public void theGuildMastersEntryOpensTheNameForm() throws Exception {
        bobJoinsTheHerosGuild();
        assertEquals("\u5e2e\u4e3b", GameConfig.player.guildRankName);
        Npc master = (Npc) GameContext.getInstance().npcs.get(new Integer(3));
        synchronized (GameMain.getInstance()) {
            GameConfig.player.setTarget(master);
            GameConfig.player.talkTo(master);
        }
        for (int i = 0; i < 2; i++) {
            await("the guild name form (11521 type 23)", new Condition() {
                public boolean holds() {
                    return CMidlet.display.getCurrent() == ChatInputForm.getInstance();
                }
            });
            formCommand("backCommand");
            await("the guild master's menu", new Condition() {
                public boolean holds() {
                    return CMidlet.display.getCurrent() != ChatInputForm.getInstance() && CharacterScreen.isScreen(1);
                }
            });
            if (i == 0) {
                Thread.sleep(1000);
                press(-6); // 确定 on "Found a guild"
            }
        }
        GameConfig.player.setTarget(null);
        closePages();
    }

    /** The guild master targeted and talked to: his menu, then his name form (11521 type 23). */
    static void openTheGuildNameForm() throws Exception {
        Npc master = (Npc) GameContext.getInstance().npcs.get(new Integer(3)); // the guild master
        synchronized (GameMain.getInstance()) {
            GameConfig.player.setTarget(master);
            GameConfig.player.talkTo(master);
        }
        await("the guild name form (11521 type 23)", new Condition() {
            public boolean holds() {
                return CMidlet.display.getCurrent() == ChatInputForm.getInstance() && "\u65b0\u5efa\u5e2e\u6d3e".equals(ChatInputForm.getInstance().getTitle());
            }
        });
    }

    /** The main menu, from the map with no target (its right soft key). */
    static void openTheMainMenu() throws Exception {
        GameConfig.player.setTarget(null);
        closePages();
        Thread.sleep(1000); // the world takes its first keys once it has settled
        press(-7);
    }

    /**
     * The hero's own stall page reads the bag as itemMap; the guild master's name form opened after
     * it sends the name typed (11526), and no mail of the bag's first item goes to a role of that name.
     */
    @Test
    public void theGuildNameFormAfterTheStallPageMailsNoItem() throws Exception {
        bobJoinsTheHerosGuild();
        openTheStallPage();
        closePages();
        final int heard = bobHeardCount(7426);
        openTheGuildNameForm();
        nameFormOk("Bob");
        Thread.sleep(1500);
        assertEquals("no item mailed to Bob (7426)", heard, bobHeardCount(7426));
        GameConfig.player.setTarget(null);
        closePages();
    }

    /** The chat log (42), as the world's 0 key opens it. */
    static void openTheChatLog() throws Exception {
        synchronized (GameMain.getInstance()) {
            ChatPanel.getInstance().openPanel((byte) 3);
            CharacterScreen.getInstance().runCommand((byte) 42, "\u804a\u5929\u8bb0\u5f55");
            CharacterScreen.getInstance().closing3 = true;
            CharacterScreen.getInstance().updateItemCount();
        }
        Thread.sleep(1000); // the page takes its first keys once it has settled
        await("the chat log (42)", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(42);
            }
        });
    }

    /** The chat log: a row chosen low on 综, then another channel (Right) with fewer lines: 操作 opens its menu. */
    @Test
    public void theChatLogsMenuOpensAfterAChannelChange() throws Exception {
        enterTheWorld();
        bobEnters();
        closePages();
        for (int i = 0; i < 3; i++) {
            bobSends(7681, new Object[] {new Byte((byte) 10), "", "line " + i});
        }
        bobSends(7681, new Object[] {new Byte((byte) 2), "", "one line"});
        await("Bob's lines (7681)", new Condition() {
            public boolean holds() {
                return lineWith(GameContext.getInstance().worldChat, "one line") >= 0;
            }
        });
        openTheChatLog();
        for (int i = 0; i < 3; i++) {
            press(-2);
        }
        press(-4);
        press(-4); // 族
        press(-6); // 操作
        await("the channel's menu", onTop(OptionMenu.class));
        press(-7); // the menu shut
        press(-3);
        press(-3); // 综 again: the tab is kept for the pages opened next (currentTab)
        closePages();
    }

    /** The Elder's menu: the NPC page lists its entries, the keys step down to the last (Warehouse) and 确定 opens it (11521). */
    static void openTheWarehouse() throws Exception {
        closePages();
        GameConfig.player.talkTo((Npc) GameContext.getInstance().npcs.get(new Integer(2))); // the Elder
        await("the Elder's menu (11521 type 11)", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(1) && GameContext.getInstance().pendingBag != null
                        && "Elder".equals(((NodeData) GameContext.getInstance().pendingBag).title);
            }
        });
        Thread.sleep(1000); // the page takes its first keys once it has settled
        String[] entries = ((NodeData) GameContext.getInstance().pendingBag).names;
        assertEquals("Warehouse", entries[entries.length - 1]);
        for (int i = 1; i < entries.length; i++) {
            press(-2);
        }
        press(-6); // 确定
        await("the warehouse (11521 type 13)", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(-43);
            }
        });
    }

    /** The warehouse: from the bag, Up onto a stored item; its menu's first entry, 取出, takes that item out (6659). */
    @Test
    public void upFromTheBagOntoAStoredItemTakesItOut() throws Exception {
        enterTheWorld();
        openTheWarehouse();
        final int slot = ((Integer) GameContext.getInstance().bagItems.keys().nextElement()).intValue();
        MessageManager.getInstance().sendQuantity(slot, 21, 1); // 存入 one of a bag item
        await("the item stored (11521 type 13)", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().buybackItems != null && GameContext.getInstance().buybackItems.containsKey(new Integer(0));
            }
        });
        Thread.sleep(500); // the page, laid out again, has the stored items' grid on the item
        synchronized (GameMain.getInstance()) { // the stored items' last cell, where Right and Down take it
            GameContext.getInstance().subList.select(15, false);
        }
        press(-2); // the bag's tab
        press(-2); // the bag
        press(-1); // the bag's tab
        press(-1); // the stored item
        press(-6); // 操作
        press(GameMain.KEY_NUM1); // 取出
        await("the stored item taken out (6659, 11521 type 13)", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().buybackItems != null && GameContext.getInstance().buybackItems.isEmpty();
            }
        });
        closePages();
    }

    /** The bag page (背包): Up from its tabs into the worn items' frame, to the slot worn (2): 操作 opens its menu. */
    @Test
    public void upIntoTheFrameOntoAWornItemOpensItsMenu() throws Exception {
        enterTheWorld();
        openTheMainMenu();
        press(GameMain.KEY_NUM3); // 背包
        await("the bag page and the worn items (7425)", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(10) && GameContext.getInstance().tabTable != null
                        && GameContext.getInstance().tabTable.containsKey(new Integer(2));
            }
        });
        Thread.sleep(1000); // the page takes its first keys once it has settled
        press(-1); // the frame
        for (int i = 0; i < 3; i++) {
            press(-2);
        }
        press(-1); // slot 2
        press(-6); // 操作
        await("the worn item's menu", onTop(OptionMenu.class));
        press(-7); // the menu shut
        closePages();
    }

    /** The Merchant's shop, reached by talking and then from his page: 返回 lands on his page over the same stack both ways. */
    @Test
    public void leavingTheShopEitherWayLandsOnTheMerchantsPage() throws Exception {
        enterTheWorld();
        closePages();
        Npc merchant = (Npc) GameContext.getInstance().npcs.get(new Integer(1));
        synchronized (GameMain.getInstance()) {
            GameConfig.player.setTarget(merchant);
            GameConfig.player.talkTo(merchant); // his menu, then his shop
        }
        int[] depth = new int[2];
        for (int way = 0; way < 2; way++) {
            await("the shop (11521 type 13)", new Condition() {
                public boolean holds() {
                    return CharacterScreen.isScreen(-39);
                }
            });
            Thread.sleep(1000); // the page takes its first keys once it has settled
            press(-7); // 返回
            await("the Merchant's page", new Condition() {
                public boolean holds() {
                    return CharacterScreen.isScreen(1);
                }
            });
            depth[way] = GameContext.getInstance().stateStack.size();
            for (int i = 1; way == 0 && i < ((NodeData) GameContext.getInstance().pendingBag).names.length; i++) {
                press(-2);
            }
            press(way == 0 ? -6 : -7); // Shop; then 返回 to the map
        }
        assertEquals(depth[0], depth[1]);
        GameConfig.player.setTarget(null);
        closePages();
    }

    /** The player menu's 查看 on Bob: his page (-6) with his worn armour (10779, answered by 10774); 返回 leaves it. */
    @Test
    public void thePlayerMenusViewOpensBobsPageWithHisWornItems() throws Exception {
        enterTheWorld();
        bobEnters();
        closePages();
        GameContext.getInstance().duelSlots = null;
        playerMenu((Actor) GameContext.getInstance().actors.get(new Integer(bobId)), GameMain.KEY_NUM1); // 查看
        await("Bob's page and his worn armour (10774)", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(-6) && GameContext.getInstance().duelSlots != null
                        && GameContext.getInstance().duelSlots.containsKey(new Integer(2));
            }
        });
        assertEquals("Bob", GameContext.getInstance().player.name);
        Thread.sleep(1000); // the page takes its first keys once it has settled
        press(-7); // 返回
        await("the map on top", onTop(GameScreen.class));
        GameConfig.player.setTarget(null);
        closePages();
    }

    /** The friends page's 查看 on Bob: the text panel 人物资料 is filled with his name (10774, answered by 3081). */
    @Test
    public void theFriendsPagesViewShowsTheFriendsData() throws Exception {
        enterTheWorld();
        bobEnters();
        closePages();
        MessageManager.sendFriendRequest(2, 1, "Bob");
        openPage(-31, "\u597d\u53cb");
        await("Bob on the friends page (24322)", new Condition() {
            public boolean holds() {
                Vector friends = GameContext.getInstance().listEntries;
                return CharacterScreen.isScreen(-31) && friends != null && friends.size() > 0 && "Bob".equals(((ItemSlot) friends.elementAt(0)).name);
            }
        });
        press(-6); // 操作
        press(GameMain.KEY_NUM1); // 查看
        await("Bob's data in the panel (3081)", new Condition() {
            public boolean holds() {
                return ItemListPanel.getInstance() != null && java.util.Arrays.toString(panelLines()).indexOf("Bob") >= 0;
            }
        });
        press(-7); // 返回
        closePages();
    }

    /** The friends page with Bob: Dan added on it (24323) draws beside him; Down reaches Dan, whom 删除 removes (24323 op 3). */
    @Test
    public void downReachesTheSecondFriendWhomDeleteRemoves() throws Exception {
        enterTheWorld();
        bobEnters();
        closePages();
        int bob = bobId;
        MessageManager.sendFriendRequest(2, 1, "Bob"); // before the page: the page lists him (24322)
        bobSends(753, new Object[] {"Dan", new Byte((byte) 1), new Byte((byte) 1), new Byte((byte) 0), new Byte((byte) 1)}); // Bob's second role
        Thread.sleep(500);
        bobId = bob;
        openPage(-31, "\u597d\u53cb");
        MessageManager.sendFriendRequest(2, 1, "Dan"); // added on the page: both rows drawn at once (24323)
        await("Bob and Dan on the friends page (24322)", new Condition() {
            public boolean holds() {
                Vector friends = GameContext.getInstance().listEntries;
                return CharacterScreen.isScreen(-31) && friends != null && friends.size() == 2 && CharacterScreen.getInstance().visibleRows == 2;
            }
        });
        press(-2); // Down: Dan
        press(-6); // 操作
        press(GameMain.KEY_NUM4); // 删除
        press(-6); // yes
        await("Dan removed, Bob kept", new Condition() {
            public boolean holds() {
                Vector friends = GameContext.getInstance().listEntries;
                return friends != null && friends.size() == 1 && "Bob".equals(((ItemSlot) friends.elementAt(0)).name);
            }
        });
        closePages();
    }

    /** The enemies page (仇人, the tab strip's third) with Bob alone: its menu offers no 下页, and 删除 removes him. */
    @Test
    public void aOnePageEnemiesListsMenuPagesNowhereAndDeleteRemoves() throws Exception {
        enterTheWorld();
        bobEnters();
        closePages();
        MessageManager.sendFriendRequest(2, 3, "Bob");
        openPage(-31, "\u597d\u53cb");
        press(-1); // Up: the tab strip
        press(-4);
        press(-4); // 仇人
        await("Bob on the enemies page (24322)", new Condition() {
            public boolean holds() {
                Vector enemies = GameContext.getInstance().listEntries;
                return CharacterScreen.isScreen(-33) && enemies != null && enemies.size() == 1;
            }
        });
        press(-6); // 操作: 添加仇人, 删除
        press(GameMain.KEY_NUM3); // no third entry
        assertEquals(1, GameContext.getInstance().page);
        press(GameMain.KEY_NUM2); // 删除
        press(-6); // yes
        await("Bob removed (24322)", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().listEntries == null;
            }
        });
        closePages();
    }

    /** The task page's 搜索 tab: 传送 to a found task spends the 传送符 bought from the Merchant and puts the hero at its NPC (3850), the page closing for the loading screen. */
    @Test
    public void theSearchTabsTeleportTakesTheHeroToTheTasksNpc() throws Exception {
        openTheShop();
        MessageManager.getInstance().request(3, 0, 1); // buy the Merchant's fourth good, a 传送符
        Thread.sleep(1000);
        closePages();
        GameConfig.player.openQuestList();
        Thread.sleep(1000); // the page takes its first keys once it has settled
        press(-4); // the 搜索 tab
        press(-6); // 搜索
        await("the tasks on offer (3843)", new Condition() {
            public boolean holds() {
                return CharacterScreen.getInstance().filteredItems != null;
            }
        });
        press(-6); // 传送: the question
        press(-6); // 确定
        await("the hero by the Elder, the page closed, the scene loaded", new Condition() {
            public boolean holds() {
                return GameConfig.player.tileX == 10 && GameConfig.player.tileY == 8 && GameMain.getInstance().characterPanel == null && LoadingScreen.getInstance() == null;
            }
        });
        MessageManager.requestLoad(); // unstuck: back to the meadow's start for the other tests
        await("the hero at the start", new Condition() {
            public boolean holds() {
                return GameConfig.player.tileX == 5 && GameConfig.player.tileY == 5 && LoadingScreen.getInstance() == null;
            }
        });
    }

    /**
     * The Elder's mailbox (11521 type 16, page -47): the system's gift and welcome over Bob's mail, drawn with
     * their senders' tags (系, 陌); 查看 shows the gift's text, whose 收取 takes its item (the page asked again
     * when the mail is shut shows it taken); 删除 asks for the gift and 确定 takes it off (6662), and takes
     * Bob's mail off at once; 回复's mail form, left by its 返回, leaves no rows behind for the skills' lists.
     */
    @Test
    public void theMailboxTakesTheGiftsItemAndDeletesMails() throws Exception {
        enterTheWorld();
        bobEnters();
        closePages();
        bobMails(23816, new Object[] {"Ann", "Hello", "From Bob"});
        Npc elder = (Npc) GameContext.getInstance().npcs.get(new Integer(2));
        GameConfig.player.setTarget(elder); // the mailbox goes through the NPC targeted and talked to
        GameConfig.player.talkTo(elder);
        await("the Elder's menu", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(1) && GameContext.getInstance().pendingBag != null;
            }
        });
        Thread.sleep(1000); // the page takes its first keys once it has settled
        for (int i = java.util.Arrays.asList(((NodeData) GameContext.getInstance().pendingBag).names).indexOf("Mailbox"); i > 0; i--) {
            press(-2);
        }
        press(-6); // Mailbox
        await("the mailbox (11521 type 16)", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(-47) && GameContext.getInstance().listEntries != null;
            }
        });
        final Vector mails = GameContext.getInstance().listEntries;
        assertEquals(2, ((SaveData) mails.elementAt(0)).typeIndex); // 系
        assertEquals(3, ((SaveData) mails.elementAt(2)).typeIndex); // 陌
        synchronized (GameMain.getInstance()) {
            CharacterScreen.getInstance().paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        }
        Thread.sleep(1000);
        press(-6); // 操作: 查看, 上页, 下页, 删除, 回复
        press(GameMain.KEY_NUM1); // 查看
        await("the gift", new Condition() {
            public boolean holds() {
                return ItemListPanel.getInstance() != null;
            }
        });
        assertEquals("A herb for the road.", panelLines()[1]);
        press(-6); // the mail's 操作: 收取, 删除, 回复
        press(GameMain.KEY_NUM1); // 收取 (6659 0)
        press(-7); // the mail shut: the mailbox asked again (11533 800000)
        await("the gift's item taken (11521 type 16)", new Condition() {
            public boolean holds() {
                Vector now = GameContext.getInstance().listEntries;
                return now != mails && now != null && ((SaveData) now.elementAt(0)).icon == 0;
            }
        });
        Thread.sleep(1000);
        final int count = GameContext.getInstance().listEntries.size();
        press(-6);
        press(GameMain.KEY_NUM4); // 删除
        press(-6); // 确定 (6659 3, answered by 6662)
        await("the gift deleted (6662)", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().listEntries.size() == count - 1;
            }
        });
        press(-2); // Bob's mail
        press(-6);
        press(GameMain.KEY_NUM4); // 删除, at once
        await("Bob's mail deleted", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().listEntries.size() == count - 2;
            }
        });
        press(-6);
        press(GameMain.KEY_NUM5); // 回复 to the system's welcome: the mail form
        await("the mail form", new Condition() {
            public boolean holds() {
                return CMidlet.display.getCurrent() == ChatInputForm.getInstance();
            }
        });
        formCommand("backCommand"); // 返回: the Elder's menu
        await("the Elder's menu again", new Condition() {
            public boolean holds() {
                return CMidlet.display.getCurrent() != ChatInputForm.getInstance() && CharacterScreen.isScreen(1);
            }
        });
        aWorldEntryReadsThePassiveSkills();
        GameConfig.player.setTarget(null);
        closePages();
    }

    /** The Merchant's exchange (11521 type 17, page -44): 查看 shows an offer's text, and 兑换 of the offer whose material the bag holds takes it off (6659, 6662). */
    @Test
    public void theExchangeShowsAnOfferAndTakesTheOneExchanged() throws Exception {
        enterTheWorld();
        bobEnters();
        closePages();
        bobMails(11529, new Object[] {new Integer(2), new Byte((byte) 1), new Integer(800001), new Byte((byte) 0), new Integer(0), new Integer(0),
                new Integer(1), new Integer(1), "Ann", "Herb", "For the exchange"}); // a herb from Bob's first slot
        Npc merchant = (Npc) GameContext.getInstance().npcs.get(new Integer(1));
        synchronized (GameMain.getInstance()) {
            GameConfig.player.setTarget(merchant);
            GameConfig.player.talkTo(merchant); // his menu, then his shop
        }
        await("the shop", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(-39);
            }
        });
        Thread.sleep(1000);
        press(-7); // 返回: his menu
        Thread.sleep(1000);
        for (int i = java.util.Arrays.asList(((NodeData) GameContext.getInstance().pendingBag).names).indexOf("Exchange"); i > 0; i--) {
            press(-2);
        }
        press(-6); // Exchange
        await("the exchange (11521 type 17)", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(-44) && GameContext.getInstance().listEntries != null;
            }
        });
        final int offers = GameContext.getInstance().listEntries.size();
        Thread.sleep(1000);
        press(-6); // 操作: 查看, 兑换
        press(GameMain.KEY_NUM1); // 查看
        await("the offer's text", new Condition() {
            public boolean holds() {
                return ItemListPanel.getInstance() != null;
            }
        });
        assertEquals(((MessageInfo) GameContext.getInstance().listEntries.elementAt(0)).description, panelLines()[0]);
        press(-7);
        Thread.sleep(500);
        press(-6);
        press(GameMain.KEY_NUM2); // 兑换
        await("the offer taken off (6662)", new Condition() {
            public boolean holds() {
                Vector now = GameContext.getInstance().listEntries;
                return offers == 1 ? now == null : now != null && now.size() == offers - 1;
            }
        });
        GameConfig.player.setTarget(null);
        closePages();
    }

    /** The mail page: with the cursor on the last of two or more mails, 删除 leaves it on a mail, and 操作 opens its menu. */
    @Test
    public void deletingTheLastMailLeavesTheCursorOnTheList() throws Exception {
        enterTheWorld();
        bobEnters();
        closePages();
        bobSends(23816, new Object[] {"Ann", "One", "From Bob"});
        bobSends(23816, new Object[] {"Ann", "Two", "From Bob"});
        openPage(-36, "mail");
        MessageManager.requestMail();
        await("two mails or more (23817)", new Condition() {
            public boolean holds() {
                Vector mail = GameContext.getInstance().listEntries;
                return CharacterScreen.isScreen(-36) && mail != null && mail.size() >= 2;
            }
        });
        final int count = GameContext.getInstance().listEntries.size();
        for (int i = 1; i < count; i++) {
            press(-2);
        }
        press(-5); // 查看, 写邮件, 删除
        press(GameMain.KEY_NUM3);
        press(-6); // yes (23818)
        await("one mail fewer (23817)", new Condition() {
            public boolean holds() {
                Vector mail = GameContext.getInstance().listEntries;
                return mail != null && mail.size() == count - 1;
            }
        });
        assertTrue(CharacterScreen.getInstance().absoluteIndex() < count - 1);
        press(-6); // 操作
        await("the mail's menu", onTop(OptionMenu.class));
        closePages();
    }

    /** 人物 → 摆摊: the hero's own stall page, which reads the bag as itemMap (11282). */
    static void openTheStallPage() throws Exception {
        openTheMainMenu();
        press(GameMain.KEY_NUM1); // 人物
        press(GameMain.KEY_NUM3); // 摆摊
        await("the stall page's bag (11282)", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().itemMap != null && GameScreen.isMenuOpen(-35);
            }
        });
    }

    /** The hero's own stall page: 查看属性 on the bag item under the cursor (11282) shows that item's text. */
    @Test
    public void theStallPagesItemShowsItsOwnText() throws Exception {
        enterTheWorld();
        openTheStallPage();
        Thread.sleep(1000); // the page takes its first keys once it has settled
        press(-6); // 操作 on the bag's item
        press(GameMain.KEY_NUM1); // 查看属性
        await("the item page", new Condition() {
            public boolean holds() {
                return ItemListPanel.getInstance() != null;
            }
        });
        SaveData item = (SaveData) GameContext.getInstance().bagItems.get(new Integer(GameContext.getInstance().bagCursor.getSelectedIndex()));
        assertEquals(item.description, panelLines()[0]);
        press(-7); // the item page shut
        closePages();
    }

    /** The text panel's lines (人物资料, an item's page), which it keeps to itself. */
    static String[] panelLines() {
        try {
            java.lang.reflect.Field lines = ItemListPanel.class.getDeclaredField("lines");
            lines.setAccessible(true);
            return (String[]) lines.get(ItemListPanel.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Merchant's shop, as talking to him opens it, once it takes its first keys. */
    static void openTheShop() throws Exception {
        enterTheWorld();
        closePages();
        GameConfig.player.talkTo((Npc) GameContext.getInstance().npcs.get(new Integer(1))); // the Merchant
        await("the shop page (11521 type 13)", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(-39) && GameContext.getInstance().goldShopGrid != null;
            }
        });
        Thread.sleep(1000); // the page takes its first keys once it has settled
    }

    /** A tap and a second one at (x, y), on a touch screen as the window's device has. */
    static void tapTwice(int x, int y) throws InterruptedException {
        boolean pointer = GameMain.getInstance().pointerEnabled;
        GameMain.getInstance().pointerEnabled = true;
        for (int tap = 0; tap < 2; tap++) {
            GameMain.getInstance().pointerPressed(x, y);
            Thread.sleep(200);
            GameMain.getInstance().pointerReleased(x, y);
            Thread.sleep(500);
        }
        GameMain.getInstance().pointerEnabled = pointer;
    }

    /** The Merchant's shop: a tap on a good selects it, and a second one opens its menu, as fire does. */
    @Test
    public void aTapOnAGoodInTheShopOpensItsMenu() throws Exception {
        openTheShop();
        ItemGrid goods = GameContext.getInstance().goldShopGrid;
        tapTwice(goods.originX + 29, goods.originY + 5); // the second good
        await("the good's menu", onTop(OptionMenu.class));
        closePages();
    }

    /** The Merchant's list page that his page's entry opens (0 Skills, 1 Gifts), from his shop's 返回. */
    static void openTheMerchantsList(int entry, final int mode) throws Exception {
        enterTheWorld();
        closePages();
        Settings.autoTarget = false; // no auto-select taking the target off the Merchant
        Npc merchant = (Npc) GameContext.getInstance().npcs.get(new Integer(1));
        synchronized (GameMain.getInstance()) {
            GameConfig.player.setTarget(merchant); // the page that 返回 lands on is the NPC's targeted and talked to
            GameConfig.player.talkTo(merchant);
        }
        await("the shop (11521 type 13)", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(-39);
            }
        });
        Thread.sleep(1000);
        press(-7); // 返回: his page
        await("the Merchant's page", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(1);
            }
        });
        Thread.sleep(1000); // the page takes its first keys once it has settled
        for (int i = 0; i < entry; i++) {
            press(-2);
        }
        press(-6); // 确定
        await("the list page (11521)", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(mode) && GameContext.getInstance().listEntries != null;
            }
        });
        Thread.sleep(1000);
    }

    /** The Merchant's skills (-113): Right shows the second category, and Learn on its skill (6659) takes that skill off (6662). */
    @Test
    public void aSkillLearnedFromTheMerchantsListLeavesIt() throws Exception {
        openTheMerchantsList(0, -113);
        press(-4); // Right: Spirit
        await("the Spirit skill", new Condition() {
            public boolean holds() {
                Vector shown = CharacterScreen.getInstance().filteredItems;
                return shown != null && shown.size() == 1 && "Iron will".equals(((LevelInfo) shown.elementAt(0)).name);
            }
        });
        press(-6); // 操作
        press(GameMain.KEY_NUM1); // Learn
        await("Iron will off the list (6662)", new Condition() {
            public boolean holds() {
                return CharacterScreen.getInstance().filteredItems == null && GameContext.getInstance().entries.size() == 2;
            }
        });
        press(-7); // 返回
        await("the Merchant's page", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(1);
            }
        });
        GameConfig.player.setTarget(null);
        closePages();
    }

    /** The Merchant's gifts (-46): 查看 shows the entry's own text, and Take (6659) gives the entry under the cursor, which leaves the list (6662). */
    @Test
    public void aGiftTakenFromTheMerchantsListLeavesIt() throws Exception {
        openTheMerchantsList(1, -46);
        press(-2); // the second gift
        press(-6); // 操作
        press(GameMain.KEY_NUM1); // 查看
        await("the gift's text", new Condition() {
            public boolean holds() {
                return ItemListPanel.getInstance() != null && "A gem: Attack +2.".equals(panelLines()[0]);
            }
        });
        press(-7); // the text shut
        press(-6); // 操作
        press(GameMain.KEY_NUM2); // Take
        await("the Ruby off the list (6662)", new Condition() {
            public boolean holds() {
                Vector rows = GameContext.getInstance().listEntries;
                return rows != null && rows.size() == 1 && "Herb".equals(((InfoEntry) rows.elementAt(0)).title);
            }
        });
        GameConfig.player.setTarget(null);
        closePages();
    }

    /** 社交's grid has a short last row: Down from 帮派 stays there, so Left and 确定 open 邮件. */
    @Test
    public void downAboveTheSocialMenusShortRowStaysAndLeftOpensTheMail() throws Exception {
        enterTheWorld();
        openTheMainMenu();
        press(GameMain.KEY_NUM4); // 社交
        press(-4);
        press(-4);
        press(-2); // 帮派
        press(-2); // no cell below it
        press(-3); // 邮件
        press(-6); // 确定
        await("the mail page", new Condition() {
            public boolean holds() {
                return CharacterScreen.isScreen(-36);
            }
        });
        closePages();
    }

    /** 显示效果 read back at start switches the target's highlight: off under 普通, on under 豪华. */
    @Test
    public void theHighlightFollowsTheGraphicsReadBack() {
        for (int level = 0; level < 2; level++) {
            Settings.applyLayout((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) level, (byte) 0, (byte) 4, (byte) 1); // the defaults at the end
            ChatPanel.getInstance().highlightEnabled = level == 0;
            Settings.loadDefaults();
            assertEquals(level == 1, ChatPanel.getInstance().highlightEnabled);
        }
    }

    /** The task page: 查看 shows each task's own objective, and 放弃 of the last of two leaves the cursor on the one left. */
    @Test
    public void theTaskPageShowsEachTasksObjectiveAndKeepsItsCursorAfterAnAbandon() throws Exception {
        enterTheWorld();
        closePages();
        MessageManager.submitSelection(GameConfig.player.id, 15, 1, 0); // the Elder's two tasks
        MessageManager.submitSelection(GameConfig.player.id, 15, 2, 0);
        await("both tasks taken (3857)", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().acceptedTasks != null && GameContext.getInstance().acceptedTasks.size() == 2;
            }
        });
        GameConfig.player.openQuestList();
        Thread.sleep(1000); // the page takes its first keys once it has settled
        // a tap on the second task's row (lineHeight tall, below the header) and a second one: its menu
        tapTwice(20, CharacterScreen.getInstance().cursor.contentHeight + GameConfig2.fontHeight + 4 + GameConfig2.lineHeight + 5);
        await("the second task's menu", onTop(OptionMenu.class));
        press(GameMain.KEY_NUM1); // 查看
        await("the second task's objective", objective("Carry 1 Iron Sword"));
        press(-7); // back to the list
        press(-6);
        press(GameMain.KEY_NUM2); // 放弃
        press(-6); // yes
        await("the second task abandoned (23830, 3857 3)", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().acceptedTasks.size() == 1;
            }
        });
        press(-6); // the menu of the task left
        press(GameMain.KEY_NUM1); // 查看
        await("the first task's objective", objective("Carry 1 Herb"));
        press(-7);
        press(-6);
        press(GameMain.KEY_NUM2);
        press(-6);
        await("the first task abandoned", new Condition() {
            public boolean holds() {
                return GameContext.getInstance().acceptedTasks == null;
            }
        });
        closePages();
    }

    /** The task page's first objective line, as paintInfo draws it. */
    static Condition objective(final String text) {
        return new Condition() {
            public boolean holds() {
                Vector lines = GameContext.getInstance().targets;
                return lines != null && !lines.isEmpty() && ((TextSegment) lines.elementAt(0)).text.startsWith(text);
            }
        };
    }

    /** After one's own stall page, the Elder's warehouse builds its own bag grid, and a tap and a second one on a bag item open its menu. */
    @Test
    public void afterTheStallPageATapOnTheWarehousesBagItemOpensItsMenu() throws Exception {
        enterTheWorld();
        openTheStallPage();
        ItemGrid stall = GameContext.getInstance().bagGrid;
        Thread.sleep(1000); // the page takes its first keys once it has settled
        press(-7); // 返回: the stall page left
        GameConfig.player.setTarget((Npc) GameContext.getInstance().npcs.get(new Integer(2))); // the Elder, whom the warehouse goes back to
        openTheWarehouse();
        Thread.sleep(1000);
        ItemGrid bag = GameContext.getInstance().confirmButton;
        assertTrue(bag != stall);
        tapTwice(bag.originX + 29, bag.originY + 5); // the second item
        await("the item's menu (存入, 查看属性)", onTop(OptionMenu.class));
        press(-7); // the menu shut
        Thread.sleep(1000);
        press(-7); // 返回: the warehouse left, as the next shop finds it
        await("the warehouse left", new Condition() {
            public boolean holds() {
                return !CharacterScreen.isScreen(-43);
            }
        });
        closePages();
    }
}
