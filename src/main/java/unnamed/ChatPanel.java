package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import game.CMidlet;

/**
 * The layer manager. The screens are numbered layers drawn by GameMain in number order (a higher
 * number on top): 1 front end (MenuScreen), 2 the world (GameScreen over WorldMap), 3 the in-game
 * panel (CharacterScreen), 4 the system menu (MenuScreen2), 5 and 8 the context menu (OptionMenu,
 * over a panel or over the map), 6 loading (LoadingScreen), 7 the dialog (DialogManager), 9 the
 * in-game panel over a dialog (CharacterScreen again, with its text window ItemListPanel) and 11
 * the colour palette (ColorPicker). Opening a layer builds its screen (constructor, activate,
 * setVisible) and hands it to GameMain; closing one hides it, deactivates it and takes it back.
 * The files call the two operations under several names: setState, setMode, openPanel,
 * pushState, sendPacket, sendState, setChannel and sendCode open a layer; closeLayer,
 * closePanel, close, open, send, sendCommand, sendRequest, setMenu and setStep close one (each
 * file keeps to one meaning per name; the few calls written with the other meaning were pointed
 * at closeLayer, openPanel, pushState or sendPacket). The class also names the resource folders
 * that the screens load from.
 */
public final class ChatPanel {
    private static ChatPanel instance;

    /** The screen of each open layer, by layer number. */
    private final Widget[] layers = new Widget[12];

    /** Report pings to the server-given report URL (735, 780). */
    public boolean reportEnabled;
    /** Carrier user-id lookup (UserIdFetchThread). */
    public boolean userIdEnabled;
    /** The touch pointer of the world (tap to walk marker). */
    public boolean touchEnabled;
    /** The selection highlight of the world; on with the rich graphics level. */
    public boolean highlightEnabled;

    public static ChatPanel getInstance() {
        if (instance == null) {
            instance = new ChatPanel();
        }
        return instance;
    }

    private ChatPanel() {
        touchEnabled = GameMain.getInstance().hasPointerEvents();
        highlightEnabled = Settings.graphicsLevel != 0;
    }

    // ---- opening ----

    public final void setState(int id) {
        show(id);
    }

    public final void setMode(byte id) {
        show(id);
    }

    public final void openPanel(byte id) {
        show(id);
    }

    public final void pushState(byte id) {
        show(id);
    }

    public final void sendPacket(byte id) {
        show(id);
    }

    public final void sendState(byte id) {
        show(id);
    }

    public final void setChannel(byte id) {
        show(id);
    }

    /** CharacterScreen.flushCommands: the system menu comes back when a panel left it closes. */
    public final void sendCode(byte id) {
        show(id);
    }

    // ---- closing ----

    public final void closeLayer(int id) {
        hide(id);
    }

    public final void closePanel(int id) {
        hide(id);
    }

    public final void close(int id) {
        hide(id);
    }

    /** CharacterScreen's back key: the panel's layer closes. */
    public final void open(int id) {
        hide(id);
    }

    public final void send(int id) {
        hide(id);
    }

    public final void sendCommand(int id) {
        hide(id);
    }

    public final void sendRequest(int id) {
        hide(id);
    }

    public final void setMenu(int id) {
        hide(id);
    }

    /** ChatInputForm: the step back from a form closes the system menu. */
    public final void setStep(int id) {
        hide(id);
    }

    /** The screen on layer id, or null when the layer is closed. */
    public final Widget getLayer(int id) {
        return id > 0 && id < layers.length ? layers[id] : null;
    }

    /**
     * Opens layer id unless it is open. The screen is created and activated, made visible and
     * put in GameMain's stack; the layers above it are put back on top so the number order holds.
     */
    private synchronized void show(int id) {
        if (id <= 0 || id >= layers.length || layers[id] != null) {
            return;
        }
        Widget w = create(id);
        if (w == null) {
            return;
        }
        layers[id] = w;
        if (!shared(id, w)) {
            w.activate();
            w.setVisible(true);
            if (id == 1) {
                ((MenuScreen) w).setState((byte) 0);
            }
        }
        if (id == 3 || id == 9) {
            CharacterScreen.getInstance().entryId = (byte) id;
        }
        GameMain main = GameMain.getInstance();
        main.screenChanged();
        main.addLayer(w);
        for (int i = id + 1; i < layers.length; i++) {
            if (layers[i] != null) {
                main.addLayer(layers[i]);
            }
        }
        fillSlots();
    }

    /** Closes layer id: the screen is hidden and deactivated unless another layer shows it. */
    private synchronized void hide(int id) {
        if (id <= 0 || id >= layers.length || layers[id] == null) {
            return;
        }
        Widget w = layers[id];
        layers[id] = null;
        GameMain.getInstance().screenChanged();
        if (!shared(id, w)) {
            w.setVisible(false);
            GameMain.getInstance().removeLayer(w);
            w.deactivate();
            if (id == 2 && WorldMap.getInstance() != null) {
                WorldMap.resetInstance();
            }
        } else if (id == 3 || id == 9) {
            CharacterScreen.getInstance().entryId = (byte) (id == 3 ? 9 : 3);
        }
        fillSlots();
    }

    /** True when another layer shows the same screen (3 and 9, 5 and 8). */
    private boolean shared(int id, Widget w) {
        for (int i = 1; i < layers.length; i++) {
            if (i != id && layers[i] == w) {
                return true;
            }
        }
        return false;
    }

    private Widget create(int id) {
        switch (id) {
            case 1:
                return MenuScreen.getInstance() != null ? MenuScreen.getInstance() : new MenuScreen();
            case 2:
                if (WorldMap.getInstance() == null) {
                    new WorldMap();
                }
                return GameScreen.getInstance() != null ? GameScreen.getInstance() : new GameScreen();
            case 3:
            case 9:
                return CharacterScreen.getInstance();
            case 4:
                return MenuScreen2.getInstance() != null ? MenuScreen2.getInstance() : new MenuScreen2();
            case 5:
            case 8:
                return OptionMenu.getInstance();
            case 6:
                return LoadingScreen.getInstance() != null ? LoadingScreen.getInstance() : new LoadingScreen();
            case 7:
                if (DialogManager.instance == null) {
                    new DialogManager();
                }
                return DialogManager.instance;
            case 11:
                return ColorPicker.getInstance() != null ? ColorPicker.getInstance() : new ColorPicker();
            default:
                return null;
        }
    }

    /** Points GameMain's named slots (read by the screens as "is that layer open") at the layers. */
    private void fillSlots() {
        GameMain main = GameMain.getInstance();
        Widget panel = layers[3] != null ? layers[3] : layers[9];
        main.mainView = layers[2];
        main.activeScreen = panel;
        main.currentScreen = panel;
        main.characterPanel = panel;
        main.characterScreen = panel;
        main.openMenu = panel;
        main.pendingKeys = panel;
        main.connection = panel;
        main.popup = layers[5] != null ? layers[5] : layers[8];
        main.currentPopup = layers[6];
        main.activeDialog = layers[7];
        main.dialog = layers[7];
        main.pendingScreen = layers[7];
    }

    /**
     * Every layer but the front end is closed (the front end's transitions, 14 and 15). Coming
     * back from the world (change of character 1041, a lost connection) the game connection is
     * dropped and the front end starts again from its first state, so the player logs in anew.
     */
    public static void clear() {
        ChatPanel panel = getInstance();
        for (int i = panel.layers.length - 1; i > 1; i--) {
            panel.hide(i);
        }
        if (panel.layers[1] == null) {
            if (MessageManager.getInstance().active) {
                MessageManager.getInstance().active = false;
                NetworkManager.getInstance().close();
            }
            GameConfig2.gameState = 0;
            GameConfig2.mode = 0;
            panel.show(1);
        }
    }

    /** Map entry: the menus over the old map are closed. */
    public static void resetAll() {
        ChatPanel panel = getInstance();
        panel.hide(5);
        panel.hide(8);
        panel.hide(11);
    }

    /** After entering the world: no key pressed before it acts in the world. */
    public final void resetInput() {
        GameMain.getInstance().clearKeys();
    }

    /** The front end's graphics choice (MenuScreen state 15) switches the highlight. */
    public static void applySettings() {
        getInstance().highlightEnabled = Settings.graphicsLevel != 0;
    }

    /**
     * Back from the server list: the login connection is dropped (the account is logged out) and
     * a new one opens in the title's phase, as on the way back to the menu (startGameLoad), for
     * the menu's requests that name no phase (667, register, the account forms).
     */
    public static void close() {
        if (MessageManager.getInstance().active) {
            MessageManager.getInstance().active = false;
            NetworkManager.getInstance().close();
        }
        MessageManager.reset();
        MessageManager.setMode(1);
    }

    /** Shows a form or the canvas. */
    public static void setCurrent(Displayable d) {
        CMidlet.display.setCurrent(d);
    }

    /**
     * A server notice as a dialog (23809). buttons lists the button kinds; none gives a one-button
     * notice. The title is the dialog's and is not drawn separately.
     */
    public static void showConfirm(String title, String text, byte type, byte[] buttons) {
        getInstance().show(7);
        DialogManager.getInstance().show(type, text, (byte) (buttons.length == 0 ? 1 : 2));
    }

    /**
     * Reserves count rows in WorldMap.blockedPairs (tile of each map sign or NPC) and returns the first.
     */
    public static short nextSlotIndex(short count) {
        WorldMap map = WorldMap.getInstance();
        int first = map.blockedPairs == null ? 0 : map.blockedPairs.length;
        byte[][] grown = new byte[first + count][2];
        if (map.blockedPairs != null) {
            System.arraycopy(map.blockedPairs, 0, grown, 0, first);
        }
        map.blockedPairs = grown;
        return (short) first;
    }

    /** One row of WorldMap.blockedPairs for a single NPC (11554). */
    public static short createNpcSlot(short count) {
        return nextSlotIndex(count);
    }

    /** The tap-to-walk marker at (x, y): sequence seq, frame frame of the pointer sprite. */
    public final void drawPointer(Graphics g, AnimatedSprite sprite, int seq, int frame, int x, int y) {
        if (sprite != null) {
            sprite.paintSequence(g, seq < 0 ? 0 : seq, frame, x, y);
        }
    }

    // ---- resource folders ----

    /** The title background animation (pic and anu name). */
    public static String titleBackgroundName() {
        return "title_bg";
    }

    /** Hotbar skill icons. */
    public static String iconFolder() {
        return "skill";
    }

    public static String itemImageSource() {
        return "prop";
    }

    public static String skillImageSource() {
        return "skill";
    }

    /** Hotbar potion icons with the hp/mp bar. */
    public static String getStateImageName() {
        return "prop";
    }

    /** Hotbar skill icons of the skill bar. */
    public static String getLevelSpriteName() {
        return "skill";
    }

    public static String getTouchSpriteName() {
        return "ingame";
    }

    public static String getSkillBarSpriteName() {
        return "ingame";
    }
}
