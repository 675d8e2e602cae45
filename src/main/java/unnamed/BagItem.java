package unnamed;

/**
 * An entry of GameContext.entryList/cellList: an id (a map id for transfers), one value per row
 * of the list (a point id), the kind of cell and whether it may be transferred.
 */
public final class BagItem
{
	public int id;
	public int[] values;
	public byte kind;
	public boolean transferable;
}
