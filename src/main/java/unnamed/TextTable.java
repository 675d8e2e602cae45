package unnamed;

/**
 * A table of server texts, three columns a row; 11007 and 11574 rewrite it when the server sends
 * as many rows as it has.
 */
public final class TextTable {
    /**
     * Starts with no rows, so readers see an empty table until the server's table arrives.
     */
    public static String[][] rows = new String[0][3];

    private TextTable() {
    }
}
