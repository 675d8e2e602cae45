package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.CMidlet;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Graphics;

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

    /** The bag page shows what the server holds; putting on the sword takes it out of the bag. */
    @Test
    public void theBagListsTheRolesItemsAndEquippingTakesOneOut() throws Exception {
        enterTheWorld();
        GameScreen.openPrompt((byte) 10, "bag");
        MessageManager.requestBagPage(0, 0, 0);
        await("the bag (7426)", new Condition() {
            public boolean holds() {
                return bagItemNamed("Iron Sword") != null;
            }
        });
        assertNotNull(bagItemNamed("Herb"));
        Item2 sword = bagItemNamed("Iron Sword");
        MessageManager.sendEquipAction(1, sword.slot, sword.id);
        await("the sword put on (7434)", new Condition() {
            public boolean holds() {
                return bagItemNamed("Iron Sword") == null;
            }
        });
    }

    /** World chat goes through the server and lands in the chat history. */
    @Test
    public void worldChatComesBackIntoTheHistory() throws Exception {
        enterTheWorld();
        MessageManager.sendChat("hello there", 1, "");
        await("the chat line (7681)", new Condition() {
            public boolean holds() {
                java.util.Vector all = GameContext.getInstance().historyAll;
                for (int i = 0; all != null && i < all.size(); i++) {
                    java.util.Vector line = (java.util.Vector) all.elementAt(i);
                    for (int j = 0; j < line.size(); j++) {
                        String text = ((TextSegment) line.elementAt(j)).text;
                        if (text != null && text.indexOf("hello") >= 0) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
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
}
