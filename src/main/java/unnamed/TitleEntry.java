package unnamed;

/**
 * A row of the titles page: its grade (picks the text colour), name, whether it is the marked
 * (worn) title, and the detail text drawn at the right.
 */
public final class TitleEntry
{
	public byte grade;
	public String name;
	public boolean marked;
	public String detail;
}
