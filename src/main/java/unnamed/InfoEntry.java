package unnamed;

/**
 * A row of an information list (an NPC's entry list, 11521 type 12): a skill's row as the list
 * draws it (LevelInfo), with the title, subtitle and colour that 查看 shows over its text
 * (description).
 */
public final class InfoEntry extends LevelInfo
{
	/**
	 * No defaults here: title and subtitle stay null until the reader sets them, and color stays
	 * 0.
	 */
	public String title;
	public String subtitle;
	public int color;
}
