package unnamed;

/**
 * A prop offered in a text window; name is the prop's icon id.
 */
public final class CharEntry
{
	/**
	 * The prop's icon id; the entry holds nothing else.
	 */
	public short name;
}
