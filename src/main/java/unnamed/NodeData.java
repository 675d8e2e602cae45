package unnamed;

/**
 * Plain record of public fields, with no behaviour of its own.
 */
public final class NodeData
{
	/** A node of the shop navigation stack: its action (14 buys the selected slot's item) and price. */
	public byte action;
	public int value;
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
	/** A node handed to GameScreen.onPacket: its code (200000 and 700000 keep the frame count), subtype,
	 * and for type 23 the caption and length limit of the input form (width: its shortest length). */
	public int code;
	public byte subType;
	public String caption;
	public int limit;

	/** The node this one leads to (targetId), as the chat target of a selected node. */
	public int getNodeId()
	{
		return targetId;
	}
}
