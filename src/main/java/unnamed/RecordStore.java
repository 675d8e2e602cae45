package unnamed;

import java.util.Hashtable;

/**
 * Named record stores of the device (RMS). A store stays open from its first use until close;
 * save appends a record, write replaces the whole store with one record. Storage errors are
 * swallowed: a store that cannot be read reads as empty.
 */
public final class RecordStore {

    /** Open stores by name. */
    private static Hashtable open = new Hashtable();

    /**
     * Opens each store at most once and keeps it; a failed open returns null and keeps nothing, so
     * the next call tries again.
     */
    private static javax.microedition.rms.RecordStore get(String name, boolean create) {
        javax.microedition.rms.RecordStore store = (javax.microedition.rms.RecordStore) open.get(name);
        if (store == null) {
            try {
                store = javax.microedition.rms.RecordStore.openRecordStore(name, create);
                open.put(name, store);
            } catch (Exception e) {
                return null;
            }
        }
        return store;
    }

    /** Appends one record to the store, creating it if needed. */
    public static void save(String name, byte[] data) {
        javax.microedition.rms.RecordStore store = get(name, true);
        if (store != null) {
            try {
                store.addRecord(data, 0, data.length);
            } catch (Exception e) {
            }
        }
    }

    /** The store's records as SaveData items, keyed 0, 1, ... in the order they were saved. */
    public static Hashtable load(String name) {
        Hashtable items = new Hashtable();
        javax.microedition.rms.RecordStore store = get(name, false);
        if (store != null) {
            try {
                // Record ids start at 1, and ids of deleted records throw InvalidRecordIDException
                // and are skipped, so every id below the next free one is tried.
                int count = store.getNextRecordID();
                int index = 0;
                for (int id = 1; id < count; id++) {
                    byte[] data;
                    try {
                        data = store.getRecord(id);
                    } catch (javax.microedition.rms.InvalidRecordIDException e) {
                        continue;
                    }
                    // index counts only records found, so keys stay 0, 1, ... without gaps even
                    // where ids are missing.
                    items.put(new Integer(index++), new SaveData(data));
                }
            } catch (Exception e) {
            }
        }
        return items;
    }

    /** Replaces the store's content with one record. */
    public static void write(String name, byte[] data) {
        // Deleting drops every old record; deleteRecordStore fails on an open store, which is why
        // delete closes it first.
        delete(name);
        save(name, data);
        // Leaves no handle open after the write.
        close(name);
    }

    /** The first record of the store, or null when there is none. */
    public static byte[] read(String name) {
        byte[] data = null;
        javax.microedition.rms.RecordStore store = get(name, false);
        if (store != null) {
            try {
                int count = store.getNextRecordID();
                for (int id = 1; id < count && data == null; id++) {
                    try {
                        data = store.getRecord(id);
                    } catch (javax.microedition.rms.InvalidRecordIDException e) {
                    }
                }
            } catch (Exception e) {
            }
            // Unlike load, read closes the store afterwards, so it is opened again on its next
            // use.
            close(name);
        }
        return data;
    }

    public static void close(String name) {
        javax.microedition.rms.RecordStore store = (javax.microedition.rms.RecordStore) open.remove(name);
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /** Closes and removes the store. */
    public static void delete(String name) {
        close(name);
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }
}
