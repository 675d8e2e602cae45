package unnamed;

/**
 * A row of the social lists (friends, guild, team, ranking, master and apprentice) and of the
 * team bar: on top of the list row (ItemSlot), the player's role in the group, sex, ranking data,
 * and the team member's hp (left) and mp (right) bars. The rows are created as Record and read
 * under both names.
 */
public final class Record extends ItemSlot
{
	public int playerId;
	/** Place in the group (leader 1, officer 2, member 3). */
	public byte role;
	/** Frame of the profession icon (profession - 1). */
	public int jobIcon;
	public byte kind;
	public boolean male;
	public String detail;
	public String info;
	public int score;
	public byte position;
	public int colorIndex;
	public byte relation;
	public byte order;
	public int side;
	public int group;
	public int grade;
	public int teamNumber;
	public int type;
	public int slotType;
	public int spriteId;
	public int typeId;
	public byte jobType;
	public boolean bubbleBelow;
	public boolean active;
	public boolean checked;
	public boolean highlighted;
	public int rowIndex;
	public int columnIndex;
	public boolean leftEmpty;
	public int leftValue = -1;
	public int leftMax;
	public int rightValue;
	public int rightMax;

	public final void setProfession(byte profession)
	{
		// Sets the inherited profession and copies it into jobType, so both names read the same
		// value.
		this.profession = profession;
		jobType = profession;
		// Profession 0 or below gives frame 0, as profession 1 does; profession 3 shows frame 2.
		jobIcon = profession > 0 ? profession - 1 : 0;
	}
}
