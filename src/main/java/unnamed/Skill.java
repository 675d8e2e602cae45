package unnamed;

/**
 * A skill of the hero as listed in the skill screens: id, icon (name), kind, its current rank value and
 * the texts of this level and the next. The skill readers build LevelInfo, which is this record with
 * its level data, so the skill screens' casts to Skill hold.
 */
public class Skill
{
	/**
	 * Server id of the skill; the icon id is held apart, in name.
	 */
	public int id;
	/** Icon id of the skill. */
	public short name;
	public int category;
	/** Current rank, 0 when not learnt. */
	public int value;
	/**
	 * Text of the current level; nextDescription holds the text of the next one.
	 */
	public String description;
	public String nextDescription;
}
