package unnamed;

import java.util.Hashtable;

/**
 * Loaded images and animations (Resource), kept per cache group and path. Groups 0..2 hold the
 * front end and the interface, 3..7 the map's things; the map change releases 3..7.
 */
public final class ResourceCache {
    private static ResourceCache instance;

    private final Hashtable[] groups = new Hashtable[8];

    private ResourceCache() {
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new Hashtable();
        }
    }

    public static synchronized ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    private Hashtable group(int index) {
        // An index outside 0..7 falls back to group 0 rather than throwing.
        return groups[index >= 0 && index < groups.length ? index : 0];
    }

    /** The cached resource, or null when it has not been loaded (or was released). */
    public synchronized Resource get(int index, String path) {
        // A null path always reads as not cached.
        return path == null ? null : (Resource) group(index).get(path);
    }

    public synchronized void put(int index, String path, Resource resource) {
        // Hashtable rejects null keys and values, so such puts are ignored instead.
        if (path != null && resource != null) {
            group(index).put(path, resource);
        }
    }

    /** Forgets a path in every group, so that its next use reads it again. */
    public synchronized void remove(String path) {
        for (int i = 0; i < groups.length; i++) {
            // The same path may be cached in several groups; every copy goes.
            groups[i].remove(path);
        }
    }

    /** Drops a whole group. */
    public synchronized void release(int index) {
        group(index).clear();
    }
}
