package unnamed;

/**
 * The debug log. The release build keeps only the calls: getInstance() before the messages the
 * code still builds, and log(), dump() and report() where it wrote them. Nothing is written.
 */
public final class DebugLog {
    private static DebugLog instance;

    private DebugLog() {
    }

    /**
     * Synchronized so two threads calling at once still get one instance.
     */
    public static synchronized DebugLog getInstance() {
        if (instance == null) {
            instance = new DebugLog();
        }
        return instance;
    }

    /**
     * Does nothing, so calls left in the code cost nothing and change nothing.
     */
    public static void log() {
    }

    public static void dump() {
    }

    public static void report() {
    }
}
