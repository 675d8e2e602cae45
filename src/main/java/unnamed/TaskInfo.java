package unnamed;

import java.util.Hashtable;

/**
 * A task (quest) of the task lists and the task detail: name, level and text, its targets with
 * their kinds and states, the money and experience rewards and the reward item tables (slot ->
 * SaveData).
 */
public final class TaskInfo
{
	public int id;
	public String name;
	public String description;
	public short level;
	public boolean finished;
	public byte kind;
	public int page;
	public String[] targetTexts;
	/**
	 * targetIds, targetKinds and targetStates hold one entry per target, alongside targetTexts.
	 */
	public int[] targetIds;
	public byte[] targetKinds;
	public byte[] targetStates;
	public int expReward;
	public int moneyReward;
	/**
	 * Keyed slot -> SaveData, as are choiceItems and bonusItems.
	 */
	public Hashtable rewardItems;
	public Hashtable choiceItems;
	public Hashtable bonusItems;
}
