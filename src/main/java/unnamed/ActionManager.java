package unnamed;

/**
 * Reopens the system menu (MenuScreen2, layer 4) from the other screens: a given menu (the
 * recharge menu when its data arrives, 15112), or the menu the player left for a panel, taken
 * back from the menu's back stack when the panel closes.
 */
public final class ActionManager {
    private static ActionManager instance;

    public static ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }

    /** Opens the system menu at menu type. */
    public final void showPanel(byte type) {
        // The system menu layer is raised first, then the menu is opened at the given type.
        ChatPanel.getInstance().openPanel((byte) 4);
        MenuScreen2.getInstance().open(type);
    }

    /** The system menu is open again (CharacterScreen.flushCommands): back to the menu last left. */
    public final void flush() {
        // When MenuScreen2 has no instance there is no menu to go back to, and nothing happens.
        if (MenuScreen2.getInstance() != null) {
            MenuScreen2.getInstance().goBack();
        }
    }
}
