package unnamed;

/**
 * The three lines of the hero's mount/power box: two labels and the power score, rewritten when
 * the mount changes.
 */
public final class InfoPanel {
    /**
     * Placeholders until the first mount update: two labels, then the power score held as text
     * rather than a number.
     */
    public static String[] lines = {"--", "--", "0"};

    private InfoPanel() {
    }
}
