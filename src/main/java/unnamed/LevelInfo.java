package unnamed;

/**
 * A skill of the hero with its level data (3586, 3588), also used for hotbar and status slots:
 * level and maximum, the texts of this level and the next, costs and cooldown, targeting and
 * effect, icon and animation, and the slot it sits in. Id, kind, value and texts are Skill's; the
 * name here is the skill's text name.
 */
public class LevelInfo extends Skill
{
	public String name;
	public String label;
	public byte level;
	public byte maxLevel;
	public short levelCode;
	public short requiredLevel;
	/** Upgrade price, paid in the currency costType (0 skill points, 1 gold). */
	public int cost;
	public byte costType;
	/** Cooldown in ms. */
	public int cooldownTotal;
	public int cooldownRemaining;
	/** Uses left (potions, limited skills). */
	public short amount;
	public int count;
	public byte targetType;
	public byte range;
	public short duration;
	public short effectValue;
	/** 0 value, 1 percentage, 2 special. */
	public int effectKind;
	/** Hotbar slot, -1 for none. */
	public int slotIndex = -1;
	public byte slot;
	public short iconId;
	public short animId;
	public byte actorAction;
	/** 1 over the actor, 2 under it. */
	public byte layer;
	public byte offsetType;
	public boolean active;
	public boolean locked;
	public byte attribute;
	public short linkKey;
	public int baseValue;
	public int skillPointCost;
	public int goldCost;
	public boolean maxed;
	public int remaining;
	public boolean roleFlag;
	public byte statusId;
	public int hp;
	public int maxHp;

	/** Works out the upgrade data from the level, the cost and the uses left. */
	public static void updateTier(LevelInfo skill)
	{
		// Also true when level has passed maxLevel; both costs then fall to 0.
		skill.maxed = skill.level >= skill.maxLevel;
		skill.count = skill.remaining = skill.amount; // count: the shortcut-key page lists those with uses left
		// Example: level 3, costType 1, cost 200 gives 4 skill points (level + 1) and 200 gold.
		// costType 0 with cost 2 gives 2 points and no gold.
		skill.skillPointCost = skill.maxed ? 0 : skill.costType == 0 ? skill.cost : skill.level + 1;
		skill.goldCost = skill.maxed ? 0 : skill.costType == 1 ? skill.cost : 0;
	}
}
