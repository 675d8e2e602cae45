package unnamed;

/**
 * A row of a server list: id, name and a value (a count or a state).
 */
public final class ListEntry
{
	/**
	 * Every field is unset until the list reader fills it; name stays null until then.
	 */
	public int id;
	public String name;
	public int value;
}
