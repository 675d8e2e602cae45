package unnamed;

/**
 * A row of an information list: title, subtitle, description and the title colour.
 */
public final class InfoEntry
{
	public String title;
	public String subtitle;
	public String description;
	public int color;
}
