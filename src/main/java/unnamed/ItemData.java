package unnamed;

/**
 * Plain holder for an item record.
 */
public final class ItemData {
    public int index;
    public String name;
    public byte type;
    public String description;
}
