package unnamed;

/**
 * Holds the local hero and its purse as statics, plus a few shared label sets and the optional
 * item-name tables of the menu built by CharacterScreen.buildEntries. The hero is set by setPlayer
 * when its record (packet 1029) arrives; until then it is null. Screens name the same hero
 * player, game, localPlayer, session or current (here) and GameMap.player, hero, playerInfo or
 * current: setPlayer sets them all, so every name reaches the one object.
 */
public final class GameConfig {

    /** The local hero. */
    public static Actor player;
    /**
     * Other names of player; setPlayer assigns all five in one chain, and all are null until the
     * hero record arrives.
     */
    public static Actor game;
    public static Actor localPlayer;
    public static Actor session;
    public static Actor current;
    /** Only reaches GameScreen's static members. */
    public static GameScreen gameScreen;
    /** The hero's money; packet 1028 adds a change and keeps it at 0 or more. */
    public static int money;
    /** The hero's gold (paid currency). */
    public static int gold;
    /** Soft-key labels of confirm prompts: left confirms, right goes back. */
    public static String[] confirmCommands = {"确定", "返回"};
    /** Hotbar slot settings. */
    public static Settings settings = new Settings();
    /** The shared tables below; they stay null unless something fills them. */
    public static GameConfig instance = new GameConfig();

    /** Per entry: [0] name, [1] description. */
    public String[][] itemNamesA;
    public String[][] itemNamesB;
    /** Per entry: [1] the item's index. */
    public int[][] itemValuesA;
    public int[][] itemValuesB;
    public boolean showPortrait;

    /** Makes hero the local hero under each of its names. */
    public static void setPlayer(Actor hero) {
        // Chained assignment: one reference reaches every name here and in GameMap, so a null hero
        // clears them all alike.
        player = game = localPlayer = session = current = hero;
        GameMap.player = GameMap.hero = GameMap.playerInfo = GameMap.current = GameMap.currentMap = hero;
        GameContext.getInstance().targetActor = hero; // 11285 opens the stall of the hero's target (targetId)
        // the dialogs' name of the hero (CharacterScreen: localPlayer.id); GameContext.player is the
        // actor a page or a talk is about, set where that page or talk opens
        GameContext.getInstance().localPlayer = hero;
    }

    /** Index of the point nearest to center within size, see WorldMap.findNearestIndex. */
    public static int findNode(short[][] points, short[] center, byte size) {
        // Arguments go through unchanged, so the result, and what an empty points array gives, are
        // those of WorldMap.findNearestIndex.
        return WorldMap.findNearestIndex(points, center, size);
    }
}
