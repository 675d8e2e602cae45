package unnamed;

/**
 * A row of a player list (friends, guild members, candidates) or of a slot list (charge targets):
 * the player's name, id, online flag, profession, level and rank, or the slot's enabled flag,
 * count and value. Every row is a Record.
 */
public class ItemSlot
{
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
