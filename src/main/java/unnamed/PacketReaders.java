package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Packet-body readers and the small team, trade and transition helpers that
 * PacketDispatcher.dispatchPacket calls; ServerLinker is the same for PacketHandler.
 *
 * Layouts read here (big-endian, UTF = DataInput.readUTF; each body follows the packet's short
 * id; a stand-in server writes exactly these):
 *
 * | packet / block     | layout                                                                   |
 * |--------------------|--------------------------------------------------------------------------|
 * | 10754 map          | short mapId, UTF mapName, byte mapType, byte worldNode, byte cols,       |
 * |                    | byte rows,                                                               |
 * |  (readMapInfo)     | UTF tileSetName (image "/map/<tileSetName>.png", cut in 16x16 cells),    |
 * |                    | cols*rows bytes ground cell index, row-major (unsigned),                 |
 * |                    | short nBlocked, nBlocked x {byte col, byte row} (not walkable),          |
 * |                    | byte nPortals, nPortals x {byte col, byte row} (portal tiles)            |
 * | player block       | int id, UTF name, byte profession, byte gender, byte camp, short level,  |
 * |                    | role appearance block (Actor.readData), byte tileX, byte tileY,          |
 * |                    | byte direction (1 up, 2 down, 3 left, 4 right), int hp, int maxHp,       |
 * |                    | int mp, int maxMp                                                        |
 * | 10755 players      | byte n, n x player block (other players on the map)                     |
 * |  (readMapPlayers)  |                                                                          |
 * | 1029 hero          | player block (the local hero), int exp, int expNext                      |
 * |  (readPlayerInfo)  |                                                                          |
 * | trap               | int id, UTF name, byte col, byte row, short icon, byte active (1 = on)   |
 * |  (readTrap: 10766 n x, 11539)                                                                 |
 * | npc (readNpc,11554)| after short mapId: int id, byte col, byte row, UTF title                 |
 * | npc node (11521)   | byte type (11 menu, 15 task), int code, UTF title, byte flag, int taskId, |
 * |  (readNode)        | byte n, n x {int value, UTF name, short icon}; type 15 goes on: UTF name, |
 * |                    | (types -12 and 12 go on with their rows: readListRows)                  |
 * |                    | short level, UTF text, int exp, int money, byte t, t x {int id, UTF text, |
 * |                    | byte kind, byte state}, byte kind (1 on offer, 2 to hand in);            |
 * |                    | type 23 (a name to type: flag the request kind, taskId its target,       |
 * |                    | 11526) goes on: UTF caption, byte min length, byte max length            |
 * |                    | type 16 (the mailbox) goes on: byte m, m x {int id, byte tag (0 friend,  |
 * |                    | 1 guild, 2 system, 3 stranger), UTF from, UTF title, UTF body, UTF time, |
 * |                    | short item icon (-1 none, 0 taken), UTF item, short count}; type 17 (an  |
 * |                    | exchange): byte m, m x {UTF title, UTF text, UTF materials, short times} |
 * | npc tasks (11522)  | byte n, n x {int npcId, byte state (1..3 marker, 0 none)}                |
 * | monsters (11555)   | after short mapId: byte n, n x {int id, UTF name, short level,           |
 * |                    | byte col, byte row, int hp, int maxHp, short image (/npc/<image>)}       |
 * | dropped item       | int id, byte col, byte row, byte bagType (7448 n x, 7435)                |
 * | item table         | byte n, n x item entry (7425..7444, 23813, after their own header)       |
 * | item entry         | byte slot, int id, short iconId, UTF name, short count, item detail, byte equipType, byte armorType, short requiredLevel |
 * | item detail        | byte quality, short durability, UTF description (also in 23812 kind 4)   |
 * | shop (6657)        | int npcId, UTF title, byte n, n x {item entry, int price}                |
 * | shop update (6658) | byte slot, short count (0 removes the entry)                             |
 * | ranking (3600)     | 4 x UTF column title, byte n, n x {byte rank, UTF name, UTF detail,      |
 * |                    | int score, int id}                                                       |
 *
 * | 738 (GameMain.readAreas, readZones) | short n, n x UTF area name, short m, m x UTF zone name  |
 *
 * The role appearance block is read by Actor.readData; its layout is documented there.
 */
public final class PacketReaders {

	/**
	 * This is created on the first getInstance and holds the session id for the whole run.
	 */
	private static PacketReaders instance;

	/** Session id of the game connection (set from 751); copied to DataStore by 735/750/10753. */
	public int sessionId;

	private PacketReaders() {
	}

	public static PacketReaders getInstance() {
		if (instance == null) {
			instance = new PacketReaders();
		}
		return instance;
	}

	// ------------------------------------------------------------------ map and entities

	/** 10754: the map of the scene being entered. */
	public static void readMapInfo(DataInputStream stream) throws IOException {
		WorldMap map = WorldMap.getInstance();
		// The old map's state is dropped before any field is overwritten from the stream.
		map.clearState();
		map.mapId = stream.readShort();
		GameContext.mapName = stream.readUTF();
		map.mapName = GameContext.mapName;
		map.mapType = stream.readByte();
		// The scene's node on its area map (also "the current scene") and its area's node on the world map.
		map.areaNodeId = map.tileCount = map.mapId;
		map.worldNodeId = stream.readByte();
		byte cols = stream.readByte();
		byte rows = stream.readByte();
		map.setSize(cols, rows);
		map.tileSetName = stream.readUTF();
		// The ground is cols*rows bytes, row-major. For example, 20 columns by 15 rows reads 300
		// bytes, and cell (col 4, row 2) is byte 2*20+4 = 44. cols and rows are signed bytes, so a
		// map's sides stay within 0..127.
		byte[] ground = new byte[cols * rows];
		stream.readFully(ground);
		// The same array goes under both names without a copy, so a write through one shows
		// through the other.
		map.rawTiles = ground;
		map.flatBytes = ground;
		short blocked = stream.readShort();
		for (int i = 0; i < blocked; i++) {
			byte col = stream.readByte();
			byte row = stream.readByte();
			// tileGrid is indexed row first, the reverse of the wire pair. {col 3, row 5} marks
			// tileGrid[5][3]. setSize has to run before this loop, since the loop writes into the
			// grid.
			map.tileGrid[row][col] = -1;
		}
		byte portalCount = stream.readByte();
		byte[][] portals = new byte[portalCount][2];
		for (int i = 0; i < portalCount; i++) {
			portals[i][0] = stream.readByte();
			portals[i][1] = stream.readByte();
		}
		// With no portals, setCarryTiles is not called at all, and the map keeps whatever
		// clearState left.
		if (portalCount > 0) {
			map.setCarryTiles(portals);
		}
	}

	/**
	 * After readMapInfo: cuts the tile set image into cells, and ends the wait that a transition
	 * armed, since the map it waited for has come.
	 */
	public static void finishMapLoad() {
		WorldMap map = WorldMap.getInstance();
		map.buildTileIndex(ImageLoader.loadImage(3, new StringBuffer("/map/").append(map.tileSetName).append(".png").toString()));
		Screen.fullRedraw = true;
		// The map has arrived, so the wait that beginTransition armed ends here.
		NetworkManager.getInstance().pending = false;
	}

	/** 10755: the other players on the map; with clear the table is emptied first. */
	public static void readMapPlayers(DataInputStream stream, boolean clear) throws IOException {
		// Without clear, the players are added to the table already there. A player with the same
		// id replaces the old entry only if registerUnit keys by id.
		if (clear || GameContext.getInstance().actors == null) {
			GameContext.getInstance().actors = new Hashtable(1);
		}
		// This must follow any replacement of actors. Otherwise the other three names would still
		// hold the old table.
		shareActorTable();
		byte count = stream.readByte();
		for (int i = 0; i < count; i++) {
			Actor actor = readActor(stream);
			actor.teamId = -1; // of no team of the hero's: 屏蔽玩家 (GameMain.showAllTeams off) leaves it out
			GameScreen.getInstance().registerUnit(actor);
		}
	}

	/**
	 * The map's player table goes by four names: actors (GameScreen.registerUnit), players
	 * (PacketDispatcher), actorTable (GameScreen's team marks) and actorMap (PacketHandler); all
	 * four are pointed at the one table.
	 */
	static void shareActorTable() {
		GameContext context = GameContext.getInstance();
		context.players = context.actors;
		context.actorTable = context.actors;
		context.actorMap = context.actors;
	}

	/** An NPC of the map by id, placed or not (the table GameScreen.registerStructure fills). */
	public static Npc findNpc(int npcId) {
		Hashtable npcs = GameContext.getInstance().npcs;
		return npcs == null ? null : (Npc) npcs.get(new Integer(npcId));
	}

	/** 1029: the local hero, who also stands in the map's actor table. */
	public static void readPlayerInfo(DataInputStream stream) throws IOException {
		Actor hero = readActor(stream);
		hero.exp = stream.readInt();
		hero.expNext = stream.readInt();
		hero.syncNames();
		hero.mapMode = WorldMap.getInstance().mapType; // the map's type (1 a field), read as the hero's map mode
		GameConfig.setPlayer(hero);
		GameScreen.getInstance().pendingLabels = GameScreen.toDigits((int) hero.level);
		// The table is created and its aliases shared only when none exists yet. Otherwise the
		// hero joins the table that 10755 filled.
		if (GameContext.getInstance().actors == null) {
			GameContext.getInstance().actors = new Hashtable(1);
			shareActorTable();
		}
		GameScreen.getInstance().registerUnit(hero);
	}

	/** int id, UTF name, byte profession, byte gender, byte camp, short level: the head of a player
	 * block and of a companion. */
	static Actor readRoleHead(DataInputStream stream) throws IOException {
		Actor actor = new Actor();
		int id = stream.readInt();
		String name = stream.readUTF();
		byte profession = stream.readByte();
		byte gender = stream.readByte();
		byte camp = stream.readByte();
		short level = stream.readShort();
		MenuScreen.fillRole(actor, id, name, profession, level, gender, camp);
		actor.name = name;
		return actor;
	}

	/** One player block (see the table). */
	static Actor readActor(DataInputStream stream) throws IOException {
		Actor actor = readRoleHead(stream);
		int id = actor.id;
		// The target list keys an object by mapId and sorts it by type (2 a player).
		actor.mapId = id;
		actor.type = 2;
		actor.readData(stream);
		byte tileX = stream.readByte();
		byte tileY = stream.readByte();
		byte direction = stream.readByte();
		actor.hp = stream.readInt();
		actor.maxHp = stream.readInt();
		actor.mp = stream.readInt();
		actor.maxMp = stream.readInt();
		actor.initPosition(tileX, tileY);
		actor.direction = direction;
		actor.setAnimation((byte) 0, direction, (byte) 1);
		return actor;
	}

	/** One trap (10766, 11539), registered like those of 10765. */
	public static void readTrap(DataInputStream stream) throws IOException {
		Trap trap = new Trap();
		trap.id = stream.readInt();
		trap.name = stream.readUTF();
		trap.kind = 1;
		trap.setTile(stream.readByte(), stream.readByte());
		trap.setIcon(stream.readShort());
		// The flag is read here so the stream is past the whole trap. It is applied only after the
		// trap is registered.
		boolean active = stream.readByte() == 1;
		GameScreen.registerTower(trap);
		trap.setActive(active);
	}

	/** An NPC's int id, byte column, byte row and UTF title; its look is loaded by its id. */
	static Npc readNpcHead(DataInputStream stream) throws IOException {
		Npc npc = new Npc();
		int npcId = stream.readInt();
		byte column = stream.readByte();
		byte row = stream.readByte();
		npc.init(npcId, column, row);
		npc.id = npcId;
		npc.title = stream.readUTF();
		// The id is narrowed to short for the look, so only its low 16 bits pick it. For example,
		// 70000 becomes 4464.
		npc.load((short) npcId, (short) npcId, false);
		return npc;
	}

	/** One NPC (11554) put in the cell slot that ChatPanel.createNpcSlot reserved. */
	public static void readNpc(DataInputStream stream, short slot) throws IOException {
		Npc npc = readNpcHead(stream);
		byte column = npc.tileX;
		byte row = npc.tileY;
		if (GameContext.getInstance().npcs == null) {
			GameContext.getInstance().npcs = new Hashtable(1);
		}
		// The NPCs by id are also tileObjects (the "find NPC" list routes to one).
		GameContext.getInstance().tileObjects = GameContext.getInstance().npcs;
		GameContext.getInstance().npcTable = GameContext.getInstance().npcs;
		npc.type = 1;
		// blockedPairs keeps the pair row first, then column, the reverse of the wire order.
		WorldMap.getInstance().blockedPairs[slot][0] = row;
		WorldMap.getInstance().blockedPairs[slot][1] = column;
		GameScreen.getInstance().registerStructure(npc);
	}

	/**
	 * 11521: an NPC's dialogue node, shown on the panel layer by GameScreen.onPacket. A menu node
	 * (10, 11, 14, 22) starts the dialogue's stack with itself at the bottom (the root that a
	 * chosen entry is taken from, and that the way back returns to); the screens read the stack
	 * as packetStack, nodeStack, stateStack, stageStack, pendingMenus, data and dialogStack (the name
	 * form of a type 23 node), and the NPC talked to as currentNpc. A task node (15) carries the
	 * task it offers (kind 1) or takes back (kind 2): it is questList[0].
	 */
	public static void readNode(DataInputStream stream) throws IOException {
		NodeData node = new NodeData();
		node.type = stream.readByte();
		node.code = stream.readInt();
		node.title = stream.readUTF();
		node.flagC = stream.readByte();
		node.count = stream.readInt();
		int n = stream.readByte();
		node.values = new int[n];
		node.names = new String[n];
		node.ids = new short[n];
		node.children = new NodeData[n][];
		for (int i = 0; i < n; i++) {
			node.values[i] = stream.readInt();
			node.names[i] = stream.readUTF();
			node.ids[i] = stream.readShort();
			node.children[i] = new NodeData[0];
		}
		GameContext c = GameContext.getInstance();
		if (node.type == 10 || node.type == 11 || node.type == 14 || node.type == 22) {
			// Every name is bound to one new Vector, so whatever one screen pushes or pops shows
			// under all of them. A new menu node drops the previous dialogue's stack.
			c.packetStack = c.nodeStack = c.stateStack = c.stageStack = c.pendingMenus = c.data = c.dialogStack = c.eventStack = c.taskList = new Vector(1, 1);
			c.packetStack.addElement(node);
			c.currentNpc = c.mailNpc = c.targetNpc; // the mailbox (-47) asks its page again of the NPC talked to (11533 800000)
			c.menuTitle = node.title;
			// the NPC page (1) draws its entries (listVisible), steps them (listReady up,
			// itemListEnabled down) and sends the one chosen (ready, pendingBag)
			c.listVisible = c.listReady = c.itemListEnabled = c.ready = true;
			c.pendingBag = node;
		} else if (node.type == 13) {
			readShopNode(stream, node);
		} else if (node.type == -12 || node.type == 12) {
			readListRows(stream, node);
		} else if (node.type == 16 || node.type == 17) {
			readPageRows(stream, node.type);
		} else if (node.type == 23) {
			// A type 23 node reuses the flag and taskId fields as its request kind and target.
			node.opType = node.flagC;
			node.targetId = node.count;
			node.caption = stream.readUTF();
			node.width = stream.readByte();
			node.limit = stream.readByte();
		} else {
			readTask(stream, node);
		}
		// The title and the chat mode are set before onPacket, which shows the node.
		CharacterScreen.getInstance().title = node.title;
		ChatPanel.getInstance().setMode((byte) 3);
		GameScreen.getInstance().onPacket(node);
	}

	/**
	 * A skill list by category (11521 type -12, page -113: first b n, n x U category, the labels
	 * of its bar) or an entry list (type 12, page -46), then b n rows, n x {i id, U name, s icon,
	 * b category, b passive (1 被, 0 主), s level, U text}: the rows draw as skills (LevelInfo), and
	 * an entry's 查看 shows its name over its text (InfoEntry).
	 */
	private static void readListRows(DataInputStream stream, NodeData node) throws IOException {
		if (node.type == -12) {
			node.labels = new String[stream.readByte()];
			for (int i = 0; i < node.labels.length; i++) {
				node.labels[i] = stream.readUTF();
			}
		}
		Vector rows = new Vector(1, 1);
		// The count byte is signed, so a zero or negative count reads no rows.
		for (int i = stream.readByte(); i > 0; i--) {
			InfoEntry row = new InfoEntry();
			row.id = stream.readInt();
			row.title = row.name = stream.readUTF();
			((Skill) row).name = row.iconId = stream.readShort(); // the icon under the names the list caches (Skill) and draws it
			row.category = stream.readByte();
			row.roleFlag = stream.readByte() == 1;
			// The level comes as a short but is kept as a byte.
			row.value = row.level = (byte) stream.readShort();
			row.description = stream.readUTF();
			GameScreen.cacheImage(row.iconId, "prop");
			rows.addElement(row);
		}
		shareNodeRows(rows);
	}

	/**
	 * The rows of an NPC's list page (a node of type -12, 12, 16 or 17) under the names the page
	 * reads them: its loaders (entries), its drawing and menu (listEntries), and the answer that takes
	 * a row off (6662: bagList, itemList, acted on while activePlayerId is the NPC talked to); the
	 * page opens on its first row. An empty list is none. The box that the pages draw by the row
	 * (drawLabelValue) is filled with pixels, the colour their loaders make as cachedImage.
	 */
	static void shareNodeRows(Vector rows) {
		GameContext c = GameContext.getInstance();
		// An empty list is stored as null under every name, not as an empty Vector.
		c.entries = c.listEntries = c.bagList = c.itemList = rows.isEmpty() ? null : rows;
		c.pixels = Draw.createRgb(TextRenderer.getPanelWidth(), GameConfig2.fontHeight, 1144385017);
		// The id is 0 while there is no hero yet.
		c.activePlayerId = c.player == null ? 0 : c.player.id;
		CharacterScreen.getInstance().cursorIndex = 0;
	}

	/**
	 * The rows of the mailbox (11521 type 16, page -47) and of the exchange (type 17, page -44). A mail
	 * as the mailbox draws it (the sender's tag, typeIndex; subject; sender, title) and its menu takes it
	 * (Item2: the item's name, icon and count, info the sender that 回复 writes to; 6662 finds it by its
	 * id, version); an offer as the exchange draws it and its menu takes it, its loader counting them
	 * (pendingList).
	 */
	private static void readPageRows(DataInputStream stream, byte type) throws IOException {
		Vector rows = new Vector();
		for (int i = stream.readByte(); i > 0; i--) {
			if (type == 16) {
				SaveData mail = new SaveData();
				mail.version = stream.readInt();
				mail.typeIndex = stream.readByte();
				mail.title = mail.info = stream.readUTF();
				mail.subject = stream.readUTF();
				mail.body = stream.readUTF();
				mail.date = stream.readUTF();
				mail.icon = stream.readShort();
				mail.name = stream.readUTF();
				mail.count = stream.readShort();
				rows.addElement(mail);
			} else {
				MessageInfo offer = new MessageInfo();
				offer.kind = 1; // drawn as a plain row
				offer.title = stream.readUTF();
				offer.description = stream.readUTF();
				offer.note = stream.readUTF();
				offer.materialCount = stream.readShort();
				rows.addElement(offer);
			}
		}
		shareNodeRows(rows);
		// This follows listEntries, so it is null when the page has no rows.
		GameContext.getInstance().pendingList = GameContext.getInstance().listEntries;
	}

	/**
	 * The accepted tasks (3847, 3857: acceptedTasks) under the names the task panel (63) reads
	 * them: its rows (acceptedQuests, a title entry each: the name, a done mark), the entries its
	 * actions take (cellList: the kind; quests: the task), and the done mark's icon (markIcon).
	 */
	public static void shareAcceptedTasks() {
		GameContext c = GameContext.getInstance();
		// With no accepted tasks, the three lists come out empty, never null.
		Vector tasks = c.acceptedTasks == null ? new Vector(1) : c.acceptedTasks;
		c.acceptedQuests = new Vector(tasks.size());
		c.cellList = new Vector(tasks.size());
		c.quests = new Vector(tasks.size());
		for (int i = 0; i < tasks.size(); i++) {
			TaskInfo task = (TaskInfo) tasks.elementAt(i);
			TitleEntry row = new TitleEntry();
			row.name = task.name;
			row.marked = task.finished;
			row.detail = "";
			c.acceptedQuests.addElement(row);
			BagItem entry = new BagItem();
			entry.id = task.id;
			entry.kind = task.kind;
			c.cellList.addElement(entry);
			c.quests.addElement(task);
		}
		c.markIcon = c.doneIcon;
	}

	/** The tasks a search found (3843 on the task page), as the rows its second tab draws: the name, and the place at the right. */
	public static Vector foundTaskRows(Vector tasks) {
		// Null in gives null out, and an empty Vector gives an empty one.
		Vector rows = tasks == null ? null : new Vector(tasks.size());
		for (int i = 0; rows != null && i < tasks.size(); i++) {
			TitleEntry row = new TitleEntry();
			row.name = ((TaskInfo) tasks.elementAt(i)).name;
			row.detail = ((TaskInfo) tasks.elementAt(i)).description;
			rows.addElement(row);
		}
		return rows;
	}

	/**
	 * A shop or warehouse node (11521 type 13): b subType (21..25, 10 the warehouse, else the
	 * shop), the goods (b n, n x {item entry, i price}), the bag (b n, n x {item entry, i sale
	 * price}). Page -39
	 * (and -43) shows the goods on one upper tab (upperTabLabels, storePages, its grid's items)
	 * and the bag on one lower tab (lowerTabLabels, categoryKeys/categoryFilters/categoryItems).
	 */
	private static void readShopNode(DataInputStream stream, NodeData node) throws IOException {
		node.subType = stream.readByte();
		Hashtable goods = new Hashtable();
		Hashtable bag = new Hashtable();
		// Both parts share one layout. In the goods the int is the buying price, and in the bag it
		// is the price the shop pays.
		for (int part = 0; part < 2; part++) {
			for (int i = stream.readByte(); i > 0; i--) {
				SaveData item = getInstance().readItemEntry(stream);
				item.price = item.goldPrice = stream.readInt();
				if (part == 0) {
					item.maxCount = item.count; // the goods' stock: "buy several" asks up to it
				}
				(part == 0 ? goods : bag).put(new Integer(item.position), item);
				GameScreen.cacheImage(item.iconId, "prop");
			}
		}
		GameContext c = GameContext.getInstance();
		c.shopItems = c.storageItems = c.storeItems = c.buybackItems = goods;
		c.storeCapacity = 16;
		c.bagItems = c.itemTable = bag;
		// All three names are one new table, and page 0 is put into it below.
		c.storePages = c.goldShopItems = c.npcShopTables = new Hashtable();
		c.buyQuantity = 1;
		c.storePages.put(new Integer(0), goods);
		c.upperTabLabels = new String[] {node.title};
		// The one lower tab's label is also its key into categoryItems.
		c.lowerTabLabels = c.tabNames = c.categoryKeys = c.shopCategoryNames = new String[] {"\u80cc\u5305"};
		c.categoryFilters = new byte[] {-1};
		c.categoryItems = c.shopTables = new Hashtable();
		c.categoryItems.put(c.categoryKeys[0], bag);
		// The tab picker is created once and kept for later shops and warehouses.
		if (c.upperTabs == null) {
			c.upperTabs = c.storeTabs = new OptionPicker();
		}
		c.upperGrid = c.subList; // the way back drops the goods grid under this name: a shop opened again lays it out anew
		if (!CharacterScreen.isScreen(-39) && !CharacterScreen.isScreen(-43)) {
			c.mainMenuMapAlt = null; // a shop or warehouse come to anew lays its bag grid out anew, not the one another page (a stall, the inlay) left under this name
		}
	}

	/** The task of a task node (11521 type 15). */
	private static void readTask(DataInputStream stream, NodeData node) throws IOException {
		TaskInfo task = new TaskInfo();
		// A task node carries the task id in its taskId field (count).
		task.id = node.count;
		task.name = stream.readUTF();
		task.level = stream.readShort();
		task.description = stream.readUTF();
		task.expReward = stream.readInt();
		task.moneyReward = stream.readInt();
		int targets = stream.readByte();
		task.targetIds = new int[targets];
		task.targetTexts = new String[targets];
		task.targetKinds = new byte[targets];
		task.targetStates = new byte[targets];
		for (int i = 0; i < targets; i++) {
			task.targetIds[i] = stream.readInt();
			task.targetTexts[i] = stream.readUTF();
			task.targetKinds[i] = stream.readByte();
			task.targetStates[i] = stream.readByte();
		}
		task.kind = stream.readByte();
		// questList is replaced with a new list that holds only this task.
		GameContext.getInstance().questList = new Vector(1);
		GameContext.getInstance().questList.addElement(task);
	}

	/** 11522: task markers over NPCs. */
	public final void readNpcTasks(DataInputStream stream) throws IOException {
		byte count = stream.readByte();
		for (int i = 0; i < count; i++) {
			int npcId = stream.readInt();
			byte state = stream.readByte();
			Npc npc;
			// A marker for an NPC not yet known, or sent before any NPC table exists, is dropped.
			if (GameContext.getInstance().npcs != null && (npc = (Npc) GameContext.getInstance().npcs.get(new Integer(npcId))) != null) {
				npc.setState(state);
			}
		}
	}

	/** 11555: monsters of the map; with clear the table is emptied first. */
	public final void readMonsters(DataInputStream stream, boolean clear) throws IOException {
		// The table is cleared rather than replaced, so anything still holding it sees the emptied
		// table.
		if (GameContext.getInstance().monsters == null) {
			GameContext.getInstance().monsters = new Hashtable(1);
		} else if (clear) {
			GameContext.getInstance().monsters.clear();
		}
		// PacketHandler reads the same table as monsterMap.
		GameContext.getInstance().monsterMap = GameContext.getInstance().monsters;
		byte count = stream.readByte();
		for (int i = 0; i < count; i++) {
			Monster monster = new Monster();
			monster.id = stream.readInt();
			monster.name = stream.readUTF();
			monster.level = stream.readShort();
			monster.setTile(stream.readByte(), stream.readByte());
			monster.hp = stream.readInt();
			monster.maxHp = stream.readInt();
			monster.mapId = monster.id;
			monster.type = 3;
			// The look: the NPC sprite /npc/<image> (Npc's folder and sequences).
			monster.imageCode = monster.imageSize = stream.readShort();
			monster.sprite = ImageLoader.loadSprite(3, ImageLoader.buildPath("monster" + monster.id, String.valueOf(monster.imageCode)),
					String.valueOf(monster.imageCode), String.valueOf(monster.imageCode), "npc");
			monster.refreshFrame();
			GameScreen.registerEffect(monster);
			if (GameContext.getInstance().targetMonster != null && GameContext.getInstance().targetMonster.id == monster.id) {
				GameConfig.player.setTarget(monster); // a monster come back replaces the dead one the hero targets
			}
		}
	}

	/** One item bag lying on the map (7448, 7435). */
	public static void readDroppedItem(DataInputStream stream) throws IOException {
		BagActor bag = new BagActor();
		bag.id = stream.readInt();
		byte tileX = stream.readByte();
		byte tileY = stream.readByte();
		// The fourth byte, the bag type, is read inline. Java evaluates the arguments left to
		// right, so the column and row are consumed first.
		bag.initBag(bag.id, tileX, tileY, stream.readByte());
		GameScreen.registerPickup(bag);
	}

	/** The hero's status effects changed: redraw their icons. */
	public static void refreshStatusIcons() {
		GameConfig.player.refreshStatus();
	}

	// ------------------------------------------------------------------ items and shops

	/**
	 * An item table (bag, equipment, store, trade): slot -> Item. tableType is the caller's kind
	 * of table and is not part of the layout.
	 */
	public final Hashtable readItemTable(DataInputStream stream, byte tableType) throws IOException {
		byte count = stream.readByte();
		// count is a signed byte. A negative initial capacity would throw, so an empty or negative
		// count asks for 1.
		Hashtable table = new Hashtable(count > 0 ? count : 1);
		for (int i = 0; i < count; i++) {
			SaveData item = readItemEntry(stream);
			table.put(new Integer(item.position), item);
		}
		return table;
	}

	private SaveData readItemEntry(DataInputStream stream) throws IOException {
		SaveData item = new SaveData();
		// the bag slot, sent back as position (the trade's quantity entry); slot is the hotbar's (assignSlot)
		item.position = stream.readByte();
		item.id = stream.readInt();
		// The hotbar has 26 rows. A row with kind 3 in column 4 and this item's id in column 0
		// places the item there. If several rows match, the last one wins. If none match, or there
		// is no hotbar, slot stays -1.
		item.slot = -1;
		int[][] hotbar = GameContext.getInstance().slots;
		for (byte k = 0; hotbar != null && k < 26; k++) {
			if (hotbar[k][4] == 3 && hotbar[k][0] == item.id) {
				item.slot = k;
			}
		}
		item.iconId = stream.readShort();
		item.name = stream.readUTF();
		item.count = stream.readShort();
		item.quantity = item.count; // the warehouse's name for the stack's size (the count asked is up to it)
		readItemDetail(stream, item);
		// The id is narrowed to short, so only its low 16 bits go out under itemId.
		item.itemId = (short) item.id; // the item menu sends the id under this name
		item.info = item.description; // and shows the details (查看属性) under this one
		item.equipType = stream.readByte();
		item.armorType = stream.readByte();
		item.requiredLevel = stream.readShort();
		// the holes of arms and armour: 0 none, 1 open and empty, 2..4 a gem in it (打孔, 镶嵌, 剥离)
		item.sockets = item.slotTypes = item.gemSlots = new byte[stream.readByte()]; // ItemGrid paint, isAllowed, the item menu
		item.label = item.itemName = item.name; // panel 11's caption, 7475's gem name
		stream.readFully(item.gemSlots);
		return item;
	}

	/** The detail part of an item (see the table). */
	public final void readItemDetail(DataInputStream stream, Item item) throws IOException {
		item.quality = stream.readByte();
		// quality is used as an index, so it must lie within qualityColors' bounds.
		item.color = GameConfig2.qualityColors[item.quality];
		item.durability = stream.readShort();
		item.description = stream.readUTF();
		item.text = item.description; // the panels' selectEntry reads it under this name
	}

	/** 6657: an NPC shop's goods; opens the shop panel. */
	public final void readShopData(DataInputStream stream) throws IOException {
		int npcId = stream.readInt();
		String title = stream.readUTF();
		byte count = stream.readByte();
		Hashtable items = new Hashtable(count > 0 ? count : 1);
		for (int i = 0; i < count; i++) {
			SaveData item = readItemEntry(stream);
			item.price = stream.readInt();
			items.put(new Integer(item.position), item);
			GameScreen.cacheImage(item.iconId, "prop");
		}
		closePopups();
		GameContext.getInstance().shopItems = items;
		// the page's goods under the names its paint, keys, entry text and purchase prompt read
		GameContext c = GameContext.getInstance();
		c.equipItems = c.itemCounts = c.equipTable = c.storageItems = items;
		c.warehouseCapacity = c.bagCapacity; // the lower grid is the bag
		GameContext.getInstance().shopTitle = title;
		CharacterScreen.getInstance().openShop((byte) -72, npcId);
		CharacterScreen.getInstance().selectEntry(items, 0);
	}

	/** 6658: the stock of one shop slot changed. */
	public final void readShopUpdate(DataInputStream stream) throws IOException {
		byte slot = stream.readByte();
		short count = stream.readShort();
		Hashtable items = GameContext.getInstance().shopItems;
		// No shop table means no shop is open, so the update is dropped.
		if (items == null) {
			return;
		}
		// A count of 0 removes the slot. A non-zero count for a slot the table lacks is ignored.
		if (count == 0) {
			items.remove(new Integer(slot));
		} else if (items.containsKey(new Integer(slot))) {
			((SaveData) items.get(new Integer(slot))).count = count;
		}
	}

	/** 3600: a ranking list with its four column titles. */
	public static void readRanking(DataInputStream stream) throws IOException {
		String[] titles = new String[4];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = stream.readUTF();
		}
		byte count = stream.readByte();
		Vector list = new Vector(1, 1);
		for (int i = 0; i < count; i++) {
			Record record = new Record();
			record.rank = stream.readByte();
			record.name = stream.readUTF();
			record.detail = stream.readUTF();
			record.score = stream.readInt();
			record.id = stream.readInt();
			list.addElement(record);
		}
		closePopups();
		GameContext.getInstance().columnTitles = titles;
		GameContext.getInstance().rankList = list;
	}

	/**
	 * Reward values (3591, or held back during auto-fight): id 0 is experience, other ids money,
	 * shown floating beside the hero.
	 */
	public static void showIdValues(int[] ids, int[] values) {
		// During auto-fight only the latest rewards are held. A second call before they are shown
		// overwrites the first.
		if (GameConfig.player.autoFight) {
			GameContext.getInstance().pendingIds = ids;
			GameContext.getInstance().pendingValues = values;
			return;
		}
		// ids and values are parallel arrays. values must be at least as long as ids.
		for (int i = 0; i < ids.length; i++) {
			GameScreen.getInstance().addReward(values[i], ids[i]);
		}
	}

	// ------------------------------------------------------------------ lists

	/** Guild members: higher role first, then online before offline. */
	public final void addSorted(Vector members, Record record) {
		int index = 0;
		while (index < members.size()) {
			Record other = (Record) members.elementAt(index);
			// The new record goes before the first lower-ranked one, after all its equals. Equal
			// records therefore keep their arrival order.
			if (record.role > other.role || record.role == other.role && record.online && !other.online) {
				break;
			}
			index++;
		}
		members.insertElementAt(record, index);
	}

	/** Friends, blacklist, enemies: online first, then higher level first. */
	public static void insertSorted(Vector relations, Record record) {
		int index = 0;
		while (index < relations.size()) {
			Record other = (Record) relations.elementAt(index);
			// Online before offline, then by level. A level-30 online friend goes ahead of a
			// level-40 offline one.
			if (record.online && !other.online || record.online == other.online && record.level > other.level) {
				break;
			}
			index++;
		}
		relations.insertElementAt(record, index);
	}

	/** Apprentices: online ones first, each group keeping its order. */
	public static void sortApprentices(Vector apprentices) {
		Vector offline = new Vector(1, 1);
		// The walk runs backwards so each removal leaves the unvisited part unshifted. Inserting
		// at 0 keeps the offline members in their original order.
		for (int i = apprentices.size() - 1; i >= 0; i--) {
			if (!((Record) apprentices.elementAt(i)).online) {
				offline.insertElementAt(apprentices.elementAt(i), 0);
				apprentices.removeElementAt(i);
			}
		}
		for (int i = 0; i < offline.size(); i++) {
			apprentices.addElement(offline.elementAt(i));
		}
	}

	/** Orders the team by position. */
	public static void sortTeam() {
		Vector members = GameContext.getInstance().teamMembers;
		if (members == null) {
			return;
		}
		for (int i = 1; i < members.size(); i++) {
			Record record = (Record) members.elementAt(i);
			int j = i;
			// The comparison is strict, so members with equal positions keep their order. This is
			// a stable insertion sort.
			while (j > 0 && ((Record) members.elementAt(j - 1)).position > record.position) {
				j--;
			}
			members.removeElementAt(i);
			members.insertElementAt(record, j);
		}
	}

	/** Rebuilds teamOrder, the rows of the team bars: every member but the hero; counts the members. */
	public static void updateTeamView() {
		Vector members = GameContext.getInstance().teamMembers;
		// the team panel (35): tab 队1 lists positions 1..5 (group 1), tab 队2 the rest (group 2),
		// each while its count is not 0
		GameContext.teamCounts[0] = GameContext.teamCounts[1] = 0;
		for (int i = 0; members != null && i < members.size(); i++) {
			Record record = (Record) members.elementAt(i);
			// Positions 1..5 form group 1 and the rest form group 2. For example, position 3 gives
			// group 1 and position 7 gives group 2.
			record.type = record.group = record.position > 5 ? 2 : 1;
			GameContext.teamCounts[record.group - 1]++;
		}
		// the chat form's team channel reads teamId, the team page's menu teamState (the role)
		GameConfig.player.teamState = GameConfig.player.teamRole;
		GameContext.getInstance().records = members; // the team list under the name the menu's lookup reads
		// The team's id is the first member's id, and 0 when there is no team.
		GameConfig.player.teamId = members == null ? 0 : ((Record) members.elementAt(0)).id;
		if (members == null) {
			GameContext.getInstance().teamOrder = null;
			return;
		}
		byte count = 0;
		byte[] order = new byte[members.size()];
		for (byte i = 0; i < members.size(); i++) {
			// The hero is recognised by name. The order holds indices into teamMembers, read as
			// bytes.
			if (!((Record) members.elementAt(i)).name.equals(GameConfig.player.name)) {
				order[count++] = i;
			}
		}
		byte[] rows = new byte[count];
		System.arraycopy(order, 0, rows, 0, count);
		GameContext.getInstance().teamOrder = rows;
	}

	/** Before a member changes (3078): keeps the hero's own position from the team list. */
	public static void saveTeamSelection() {
		Vector members = GameContext.getInstance().teamMembers;
		// If several records carry the hero's name, the last one sets the position.
		for (int i = 0; i < members.size(); i++) {
			Record record = (Record) members.elementAt(i);
			if (record.name.equals(GameConfig.player.name)) {
				GameConfig.player.teamPosition = record.position;
			}
		}
	}

	// ------------------------------------------------------------------ dialogs and session

	/** Ends the wait that a request showed (busy state) before its answer is displayed. */
	public static void closePopups() {
		GameMain.getInstance().setBusy(false);
	}

	/** The trade has ended: forgets both sides' offered items. */
	public static void closeTrade() {
		GameContext.getInstance().tradeSlots = null;
		GameContext.getInstance().tradeItems = null;
	}

	/** 1030: the game server dropped the session. */
	public final void disconnect() {
		sessionId = 0;
		DataStore.sessionId = 0;
		DataStore.clear();
	}

	/**
	 * Before a request that moves the hero to another map (teleport): arms LoadingScreen's wait,
	 * after which NetworkManager.processPending reconnects or reports the drop.
	 */
	public static void beginTransition() {
		NetworkManager.getInstance().pending = true;
	}

	/** After the request went out: the wait counts from now. */
	public static void endTransition() {
		NetworkManager.getInstance().lastTimestamp = System.currentTimeMillis();
	}

	/** Before reloading the scene: releases the map's cached images (as 10754 does). */
	public static void reset() {
		// Group 3 holds the tile set and monster sprites loaded with that group here.
		ResourceCache.getInstance().release(3);
		ResourceCache.getInstance().release(4);
		ResourceCache.getInstance().release(7);
		ResourceCache.getInstance().release(5);
		ResourceCache.getInstance().release(6);
		ActorLook.resetCache();
	}

	/** Reload of the scene: waits for the map like a transition. */
	public static void reload() {
		// The wait is armed first and its start time taken second. The same order holds when a
		// teleport request is sent between the two calls.
		beginTransition();
		endTransition();
	}

	// ------------------------------------------------------------------ scene helpers of the dispatcher

	/**
	 * 10754 while already in the world (a map change): empties the old map's players, NPCs,
	 * monsters, bags, traps, objects and pets and drops the selection; the tables keep their
	 * identity (cleared, not replaced) and the lazily built ones are rebuilt by GameScreen's
	 * register methods. The hero comes back with 1029.
	 */
	public static void clearScene() {
		GameContext context = GameContext.getInstance();
		Cursor.current.reset();
		// All four names are cleared even though they usually point at one table. Any name that
		// points elsewhere is emptied too.
		clear(context.players);
		clear(context.actors);
		clear(context.actorMap);
		clear(context.actorTable);
		clear(context.npcs);
		clear(context.npcMap);
		clear(context.npcTable);
		clear(context.monsters);
		context.specialNpcs = null;
		context.bags = null;
		context.traps = null;
		context.worldObjects = null;
		context.npcActors = null;
		context.pets = null;
		WorldMap.getInstance().activeNpcCount = 0;
	}

	private static void clear(Hashtable table) {
		if (table != null) {
			table.clear();
		}
	}

	/** 10758: an entity's state changed; its name label is rebuilt on the next draw. */
	public static void refreshEntity(Building entity) {
		if (entity != null) {
			// -1 makes the next draw rebuild the label.
			entity.labelMode = -1;
		}
	}

	/** 3076: a member joined the team; sortTeam puts the list in order afterwards. */
	public static void addTeamMember(Record record) {
		if (GameContext.getInstance().teamMembers == null) {
			GameContext.getInstance().teamMembers = new Vector(1, 1);
		}
		GameContext.getInstance().teamMembers.addElement(record);
	}

	/** 7437: a dropped item bag is gone; found by id alone, then released like 7436 does. */
	public static void removeItemDrop(int dropId) {
		if (GameContext.getInstance().bags == null) {
			return;
		}
		BagActor bag = (BagActor) GameContext.getInstance().bags.get(new Integer(dropId));
		if (bag != null) {
			// The drop is found by id only. Its row and kind come from the stored bag.
			GameScreen.removePickupAt(dropId, bag.row, (byte) bag.kind);
		}
	}

	/**
	 * 3589: a task's goals are all met: the accepted task is marked finished, its name shows as a
	 * banner over the hero, and an open task list (screen 63) is rebuilt.
	 */
	public static void showTaskDone(int taskId) {
		Vector tasks = GameContext.getInstance().acceptedTasks;
		if (tasks != null) {
			for (int i = 0; i < tasks.size(); i++) {
				TaskInfo task = (TaskInfo) tasks.elementAt(i);
				// Only the first accepted task with this id is marked.
				if (task.id == taskId) {
					task.finished = true;
					// The banner is skipped when no game screen exists, and the task is still
					// marked.
					if (GameScreen.getInstance() != null) {
						GameScreen.getInstance().addLabel(new StringBuffer(String.valueOf(task.name)).append(" \u5b8c\u6210").toString());
					}
					break;
				}
			}
		}
		if (CharacterScreen.isScreen(63)) {
			CharacterScreen.getInstance().openTaskList();
		}
	}

	/** 7425, 7431: the hero's equipment changed; the open character page (-7, its stats and paper doll) is rebuilt. */
	public static void refreshEquipment() {
		if (CharacterScreen.isScreen(-7)) {
			CharacterScreen.getInstance().refreshPage();
		}
	}

	/**
	 * 15363: the horn count came; the world-horn input form (44) is built and shown (once filled,
	 * so its text field takes the keys), and no panel is left behind it for its way back.
	 */
	public static void showSpeaker() {
		// The form opens first, then layer 9 is closed, so no panel is left behind the form.
		ChatInputForm.getInstance().open((byte) 44);
		ChatPanel.getInstance().closeLayer(9);
	}

	/** Sound resource id of an incoming chat line (/sound/0.mid). */
	public static final int CHAT_SOUND = 0;

	/** 7681, 15362: a chat line came in; plays the chat sound. */
	public static void playChatSound() {
		MessageManager.playSound(CHAT_SOUND);
	}
}
