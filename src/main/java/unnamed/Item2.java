package unnamed;

/**
 * An item as the shops, stalls, mall and mail show it: prices and limits, its place in the
 * seller's bag, and the mail texts.
 */
public class Item2 extends Item
{
	public int       linkId;
	public String    info = ""; // "" until the details are loaded (查看属性 asks for them)
	public String    expireTime;
	public String    subject;
	public String    body;
	public String    date;
	public int       stackLimit;
	public byte      maxBuyCount;
	public int       pointPrice;
	/**
	 * Marks goods to list on the stall. sendOpenShop writes sourcePosition, count and price for
	 * each marked item, then clears this flag and newlyAdded.
	 */
	public boolean   onSale;
	public boolean   newlyAdded;
	public byte      position;
	public byte      sourcePosition;
}
