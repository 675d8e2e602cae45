package unnamed;

/**
 * A row of an exchange list: what is made, its colour, its description and how many materials
 * it takes.
 */
public final class ExchangeEntry
{
	public String title;
	public int color;
	public String description;
	public short materialCount;
}
