package unnamed;

/**
 * A level of GameContext.menuStack: per row of the menu a status value and a status label.
 */
public final class MenuEntry
{
	public short[] values;
	/**
	 * Paired with values by row index, so both arrays need one entry per menu row.
	 */
	public String[] labels;
}
