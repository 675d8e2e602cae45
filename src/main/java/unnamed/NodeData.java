package unnamed;

/**
 * Plain record of public fields, with no behaviour of its own.
 */
public final class NodeData
{
	public byte type;
	public byte data[];
	public byte flagA;
	public byte flagB;
	public short ids[];
	public int values[];
	public int width;
	public int height;
	public int count;
	public	NodeData[][] children;
	public String title;
	public String text;
	public String[] labels;
	public String[] options;
	public String[] names;
	public byte flagC;
	/** Script answers: the target of each branch, the target of the node, and the request kind. */
	public int[] targetIds;
	public int targetId;
	public byte opType;
}
