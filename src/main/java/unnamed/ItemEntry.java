package unnamed;

/**
 * An entry of the skill/item lists the character screen merges (GameContext.entries and
 * extraEntries): its id and its type (1 primary, 2 secondary).
 */
public final class ItemEntry
{
	public int id;
	/**
	 * Held as a byte. Java's default 0 is neither of the two kinds.
	 */
	public byte type;
}
