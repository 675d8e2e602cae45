package unnamed;

/**
 * An item record: a bag, equipment, shop, trade, reward or mail item, also a pet in the pet
 * tables. Every one is created as a SaveData (its last subclass), so the three names reach the
 * same object.
 */
public class Item
{
	public short     level;
	public short     hp;
	public short     mp;
	/**
	 * These three strings start as "" and are never null from construction; every other String
	 * field here starts null.
	 */
	public String    name      = "";
	/**
	 * Starts at 1, not Java's default 0.
	 */
	public int       slot      = 1;
	public int       id;
	public short     itemId;
	public int       sourceId;
	public int       templateId;
	public int       ownerId;
	/**
	 * A byte, so it holds only -128..127.
	 */
	public byte      activeId;
	public int       petId;
	public int       code;
	public int       itemCode;
	public String    itemName  = "";
	public String    typeName  = "";
	public String    label;
	public String    text = ""; // "" until the details are loaded (selectEntry asks for them by id)
	public String    description;
	public String    lore;
	public String    primaryText;
	public String    secondaryText;
	public String    killText;
	public String    killTextAlt;
	/**
	 * count and quantity are shorts: above 32767 they cannot be stored.
	 */
	public short     count;
	public short     quantity;
	public int       maxCount;
	public short     imageId;
	public short     iconId;
	public short     icon;
	public int       iconFrame;
	public byte      typeIndex;
	public int       itemType;
	public byte      category;
	public int       quality;
	public int       rarity;
	public int       color;
	public int       nameColor;
	public short     durability;
	public short     maxDurability;
	public short     requiredLevel;
	public byte      requiredJob;
	public int       requiredPoints;
	public int       requirement;
	public byte      sex;
	public byte      equipSlot;
	public int       equipType;
	public int       armorType;
	public int       weaponType;
	public int       bound;
	public int       bindType;
	public int       sealed;
	public int       tradeLock;
	public byte      lockFlag;
	public boolean   usable;
	public byte      enhanceLevel;
	public int       plusLevel;
	public int       attack;
	public int       defense;
	public int       magicAttack;
	public int       magicDefense;
	public int       strength;
	public int       agility;
	public int       intellect;
	public int       stamina;
	public short     attackBonus;
	public short     defenseBonus;
	public short     hpBonus;
	public short     mpBonus;
	public int       maxHp;
	/**
	 * Attribute kinds and their values, pairwise. The screens read the same two arrays under
	 * three names (item grid, item text, tooltip); the reader stores one array under all of them.
	 */
	public byte[]    attrTypes;
	/**
	 * Entry k here goes with entry k of attrTypes, so both arrays need the same length.
	 */
	public short[]   attrValues;
	public byte[]    attrIds;
	public byte[]    attributeIds;
	public short[]   attributeValues;
	public byte[]    resistances;
	public byte[]    sockets;
	public byte[]    gemSlots;
	public byte[]    slotTypes;
	public byte[]    slotLevels;
	public byte[]    killLevels;
	public byte[]    extraBytes;
	public int       price;
	public int       basePrice;
	/**
	 * salePrice, slotIndex and owner start at -1 instead of 0, so an unset value can be told from
	 * a real 0.
	 */
	public int       salePrice = -1;
	public int       goldPrice;
	public int       goldCost;
	public int       tradeIndex;
	public int       slotIndex = -1;
	public int       slotType;
	public byte      owner = -1;
	public int       value;
	public int       variant;
	public int       state;
	public int       status;
	public int       duration;
	public byte      tileX;
	public byte      tileY;
	public short     mood;
	public int       power;
	public int       feedValue;
	public short     petFlag;
	public short     petStatus;
	public byte      alive;
}
