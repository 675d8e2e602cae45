package unnamed;

/**
 * Plain holder for an item record.
 */
public final class ItemData {
    /** A record row's value and its unit (1 to 3 are times in milliseconds, shown in seconds). */
    public byte unit;
    public int value;
    public int index;
    public String name;
    public byte type;
    public String description;
}
