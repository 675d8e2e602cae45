package unnamed;

import java.util.Hashtable;

/**
 * The first element of GameContext.entries on the grouped list pages: three tables of rows, the
 * kind of group they form and the label shown as the page's subtitle.
 */
public final class ListGroup
{
	/**
	 * Raw Hashtables: keys and values are untyped, so every reader has to cast each row.
	 */
	public Hashtable listA;
	public Hashtable listB;
	public Hashtable listC;
	public byte kind;
	public String label;
}
