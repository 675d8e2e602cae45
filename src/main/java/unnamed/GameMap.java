package unnamed;

/**
 * Other names of the local hero, set together with GameConfig.player by GameConfig.setPlayer, and
 * the soft-key label sets of the list and command bars.
 */
public final class GameMap {

    /**
     * Nothing in this class keeps these four actors in step; whoever sets the hero has to assign
     * each one.
     */
    public static Actor player;
    public static Actor hero;
    public static Actor playerInfo;
    public static Actor current;
    /** Soft-key labels under lists: left confirms, right goes back. */
    public static String[] footerText = {"确定", "返回"};
    /** Soft-key labels of command bars. */
    public static String[] commandLabels = {"确定", "返回"};
    /** The hero again, as the stall page reads it: shopOpen while the hero's stall is open. */
    public static Actor currentMap;
}
