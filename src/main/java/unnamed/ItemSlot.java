package unnamed;

/**
 * A row of a player list (friends, guild members, candidates) or of a slot list (charge targets):
 * the player's name, id, online flag, profession, level and rank, or the slot's enabled flag,
 * count and value. Every row is a Record.
 */
public class ItemSlot
{
	/** The item a selected slot holds (0 or less for none). */
	public int itemId;

	/** The row's value as a key: for an attached item, its index in GameContext.itemMap (ChatInputForm). */
	public int getInteger64Value()
	{
		// Returns value unchanged, so setting value also changes the row's key.
		return value;
	}

	public String name;
	public int id;
	public boolean online;
	public byte profession;
	public short level;
	public int rank;
	public boolean enabled;
	public int count;
	public int value;
}
