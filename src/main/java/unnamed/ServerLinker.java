package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Packet-body readers and helpers that PacketHandler.handle calls (PacketReaders is the same for
 * PacketDispatcher), plus the brackets that arm the map-change wait around a request.
 *
 * Layouts read here (big-endian, UTF = DataInput.readUTF):
 *
 * | block               | layout                                                                  |
 * |---------------------|-------------------------------------------------------------------------|
 * | active skill        | UTF name, int id, byte level, byte maxLevel, UTF description,           |
 * |  (3586, 3587 kind 1)| byte hasNext (1: UTF nextDescription), short requiredLevel, int cost,   |
 * |                     | byte costType, short skillPoints (hero), int cooldown (s), short amount,|
 * |                     | byte targetType, byte range, short duration, short effect, byte effect2,|
 * |                     | byte effect3, short iconId, short animId, byte actorAction, byte layer, |
 * |                     | byte offsetType, byte active (1) -- as 3588 updates one                 |
 * | passive skill       | UTF name, int id, byte level, byte maxLevel, UTF description,           |
 * |                     | byte hasNext (1: UTF nextDescription), short requiredLevel, int cost,   |
 * |                     | byte costType, short skillPoints (hero)                                 |
 * | skill group (3586)  | UTF name, byte n, n x int skillId                                       |
 * | skill slot (10765)  | int skillId, short iconId, short animId (group 0 active, 1 passive)     |
 * | item                | UTF itemName, item details, then when read with attributes:             |
 * |                     | byte n, n x {byte attrType, short attrValue}                            |
 * | item details (7462) | int mapId (instance id), short imageId, byte typeIndex, byte quality,   |
 * |                     | byte count, short durability, short requiredLevel, byte equipSlot,      |
 * |                     | UTF description                                                         |
 * | full item           | item with attributes, then byte n, n x byte socket                      |
 * | companion (23042)   | count x {int id, UTF name, byte profession, byte gender, byte camp,     |
 * |                     | short level, role appearance block (Actor.readData)}; the first is used |
 */
public final class ServerLinker {

	private static ServerLinker instance;

	private ServerLinker() {
	}

	public static ServerLinker getInstance() {
		if (instance == null) {
			instance = new ServerLinker();
		}
		return instance;
	}

	// ------------------------------------------------------------------ skills

	/** A skill's effect: short, byte, byte, of which the first that isn't 0 counts (kind 0, 1, 2). */
	static void readEffect(DataInputStream stream, LevelInfo skill) throws IOException {
		// All three are always read, four bytes in all, whichever one counts. When all three are 0
		// the skill's effect fields are left as they were.
		short shortEffect = stream.readShort();
		byte firstEffect = stream.readByte();
		byte secondEffect = stream.readByte();
		if (shortEffect != 0) {
			skill.effectValue = shortEffect;
			skill.effectKind = 0;
		} else if (firstEffect != 0) {
			skill.effectValue = firstEffect;
			skill.effectKind = 1;
		} else if (secondEffect != 0) {
			skill.effectValue = secondEffect;
			skill.effectKind = 2;
		}
	}

	public static void readActiveSkill(DataInputStream stream) throws IOException {
		LevelInfo skill = new LevelInfo();
		skill.label = skill.name = stream.readUTF(); // label: the hotbar's name of it (rebindSlots)
		readSkillHead(stream, skill);
		// Sent in seconds, kept in milliseconds: 5 becomes 5000.
		skill.cooldownTotal = stream.readInt() * 1000;
		skill.amount = stream.readShort();
		LevelInfo.updateTier(skill);
		skill.targetType = stream.readByte();
		skill.range = stream.readByte();
		skill.duration = stream.readShort();
		readEffect(stream, skill);
		skill.slotIndex = -1;
		skill.iconId = stream.readShort();
		skill.animId = stream.readShort();
		skill.actorAction = stream.readByte();
		skill.layer = stream.readByte();
		skill.offsetType = stream.readByte();
		skill.active = stream.readByte() == 1;
		GameContext.getInstance().activeSkills.addElement(skill);
		// The hotbar binds its skill slots (kind 2) to this list under the names pendingItems and itemSlots,
		// equipSkill and swapSlotData under skillList, the shortcut-key page's 技能 tab under propList.
		GameContext.getInstance().pendingItems = GameContext.getInstance().activeSkills;
		GameContext.getInstance().itemSlots = GameContext.getInstance().activeSkills;
		GameContext.getInstance().skillList = GameContext.getInstance().propList = GameContext.getInstance().activeSkills;
	}

	public static void readPassiveSkill(DataInputStream stream) throws IOException {
		LevelInfo skill = new LevelInfo();
		skill.name = stream.readUTF();
		readSkillHead(stream, skill);
		skill.slotIndex = -1;
		GameContext.getInstance().passiveSkills.addElement(skill);
	}

	/** The part that active and passive skills share, as 3588 reads it. */
	static void readSkillHead(DataInputStream stream, LevelInfo skill) throws IOException {
		skill.id = stream.readInt();
		skill.value = skill.level = stream.readByte(); // value: the skill page's level column
		skill.maxLevel = stream.readByte();
		skill.description = stream.readUTF();
		if (stream.readByte() == 1) {
			skill.nextDescription = stream.readUTF();
		} else {
			skill.nextDescription = "";
		}
		skill.requiredLevel = stream.readShort();
		skill.cost = stream.readInt();
		skill.costType = stream.readByte();
		// Each skill head overwrites the player's skill points, so the last skill read decides the
		// value.
		GameConfig.player.skillPoints = stream.readShort();
	}

	/** One tab of the skill panel: {String name, int[] skill ids}. */
	public static void readSkillGroup(DataInputStream stream) throws IOException {
		String name = stream.readUTF();
		// The count is a signed byte, so a tab holds at most 127 ids.
		int[] ids = new int[stream.readByte()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = stream.readInt();
		}
		GameContext.getInstance().skillTabs.addElement(new Object[] { name, ids });
	}

	/** The icon and effect animation of one skill (10765). */
	public static void readSkillSlot(DataInputStream stream, boolean active) throws IOException {
		int skillId = stream.readInt();
		short iconId = stream.readShort();
		short animId = stream.readShort();
		// The three fields are read before the null check, so the stream stays in step even when
		// the list is missing.
		Vector skills = active ? GameContext.getInstance().activeSkills : GameContext.getInstance().passiveSkills;
		if (skills == null) {
			return;
		}
		for (int i = 0; i < skills.size(); i++) {
			LevelInfo skill = (LevelInfo) skills.elementAt(i);
			// There is no break: every entry with this id gets the new icon and animation.
			if (skill.id == skillId) {
				skill.iconId = iconId;
				skill.animId = animId;
			}
		}
	}

	// ------------------------------------------------------------------ items

	public static SaveData readItem(DataInputStream stream, boolean withAttributes) throws IOException {
		SaveData item = new SaveData();
		item.itemName = stream.readUTF();
		readItemDetails(stream, item);
		if (withAttributes) {
			byte count = stream.readByte();
			// The three attribute-id names share one array and the two value names share another,
			// so a write through one name shows through all.
			item.attrTypes = item.attrIds = item.attributeIds = new byte[count];
			item.attrValues = item.attributeValues = new short[count];
			for (int i = 0; i < count; i++) {
				item.attrTypes[i] = stream.readByte();
				item.attrValues[i] = stream.readShort();
			}
		}
		return item;
	}

	/** Everything of an item after its name (see the table). */
	public static void readItemDetails(DataInputStream stream, SaveData item) throws IOException {
		item.mapId = stream.readInt();
		// Only the low 8 bits of mapId remain: 300 becomes 44.
		item.position = (byte) item.mapId; // the bag slot a stall good is listed from (sourcePosition)
		item.imageId = stream.readShort();
		item.typeIndex = stream.readByte();
		// typeIndex is used as an index exactly as read, so it must lie inside itemTypeNames.
		item.typeName = GameConfig2.itemTypeNames[item.typeIndex];
		byte quality = stream.readByte();
		item.quality = quality;
		item.rarity = quality;
		item.count = stream.readByte();
		item.durability = stream.readShort();
		item.requiredLevel = stream.readShort();
		item.equipSlot = stream.readByte();
		item.description = stream.readUTF();
		item.text = item.info = item.description; // the panels' selectEntry reads it under these names, 查看属性 under info
		item.name = item.itemName;
	}

	/** An equipment item: attributes and sockets too. */
	public final SaveData readItemFull(DataInputStream stream) throws IOException {
		SaveData item = readItem(stream, true);
		// The socket count is a signed byte too; readFully then takes exactly that many bytes.
		item.sockets = new byte[stream.readByte()];
		stream.readFully(item.sockets);
		return item;
	}

	/** 7446: a new item in the open item list. */
	public static void addItem(SaveData item) {
		if (GameContext.getInstance().itemMap == null) {
			GameContext.getInstance().itemMap = new Hashtable();
		}
		// Keyed by mapId: an item whose id is already in the table replaces the old one.
		GameContext.getInstance().itemMap.put(new Integer(item.mapId), item);
		GameScreen.cacheImage(item.imageId, "prop");
	}

	/** 6661: shows the item list again after its items changed. */
	public final void refreshView() {
		// Redrawn only while menu -35 is open, at the selector's current index.
		if (GameContext.getInstance().itemMap != null && GameScreen.isMenuOpen(-35)) {
			CharacterScreen.getInstance().selectEntry(GameContext.getInstance().itemMap, GameContext.getInstance().selector.getSelectedIndex());
		}
	}

	// ------------------------------------------------------------------ companion and notice

	/** 23042: the companions; the first one is returned. */
	public static Actor readCompanion(DataInputStream stream, byte count) throws IOException {
		Actor first = null;
		for (int i = 0; i < count; i++) {
			// Every companion is read in full to move the stream past it; only the first one is
			// kept.
			Actor companion = PacketReaders.readRoleHead(stream);
			companion.readData(stream);
			if (first == null) {
				first = companion;
			}
		}
		// the 婚姻 page (-50) reads the partner as these: a lover (relationMode, partyRole 1), drawn by its body
		// and shown on its card (viewedPlayer)
		GameContext c = GameContext.getInstance();
		c.partner = c.partyInfo = c.viewedPlayer = first;
		c.viewedCount = count;
		first.guildName = ""; // the card's guild line: the companion block carries none
		c.relationMode = c.relationType = first.partyRole = 1;
		c.partnerSprite = first.parts[2];
		c.companionDirty = true;
		return first;
	}

	/** 23826 outside battle: keeps the notice and shows it at once. */
	public static void saveNotice(String title, String text) {
		GameContext.getInstance().noticeTitle = title;
		GameContext.getInstance().noticeText = text;
		GameMain.getInstance().showScrollMessage(new StringBuffer(String.valueOf(title)).append(": ").append(text).toString());
	}

	// ------------------------------------------------------------------ waits

	/** The answer has come: the busy wait that its request showed ends. */
	public static void resetPending() {
		PacketReaders.closePopups();
	}

	/** Before the enter-game request: arms LoadingScreen's wait for the map. */
	public static void beginLink() {
		PacketReaders.beginTransition();
	}

	public static void endLink() {
		PacketReaders.endTransition();
	}

	/** Before a map-point transfer request: arms the wait for the map. */
	public static void beginSync() {
		PacketReaders.beginTransition();
	}

	public static void endSync() {
		PacketReaders.endTransition();
	}

	/** Leaving for the recharge pages: no map is awaited any more. */
	public static void resetSync() {
		// Only clears the pending flag; unlike endSync it does not call endTransition.
		NetworkManager.getInstance().pending = false;
	}
}
