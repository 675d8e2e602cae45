package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A player on the map, a role on the select screen, or the local hero (GameConfig.player). The
 * look is made of parts, each an AnimatedSprite playing the same sequence: 0 body, 1 hair or hat,
 * 2 clothes, 4 weapon, 5 mount, 6 and 7 clothes effects, 8 weapon attack, 9 weapon effect; part
 * -1 is the head (1). A part of part p is read from the folder GameConfig2.weaponTypeNames[p].
 */
public final class Actor extends Building
{
	/** The score shown on a viewed player's profile card and info text. */
	public int score;
	/** Name of the player a pending list request (open or close) is about. */
	public String targetName;
	/** Part drawing order: mount first, effects last. */
	private static final int[] DRAW_ORDER = { 5, 0, 2, 1, 6, 4, 7, 8, 9 };

	/** Part slots. */
	public static final int PARTS = 10;

	/** Pet called out by the hero (0 none). */
	public static int currentPetId;
	/** Role template of the last create screen. */
	public static int lastTemplateId;
	/** Index of the role shown in the role list. */
	public static int current;

	/**
	 * Indexed by part slot. Slot 3 is not in DRAW_ORDER, so a sprite there is updated but never
	 * drawn.
	 */
	public AnimatedSprite[] parts = new AnimatedSprite[PARTS];
	/** Image and animation id of each part, -1 when off. */
	private short[] partImages = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * These hold the ids of the sprite that actually loaded, so copyForPreview can load the same
	 * files again.
	 */
	private short[] partAnimations = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

	// ------------------------------------------------------------------ look
	public byte gender;
	public byte bodyType;
	public int weaponType = -1;
	public short clothesItemId;
	public int weaponItemId;
	public int equipImageId = -1;
	public int equipAnimId = -1;
	public int weaponImageId = -1;
	public int weaponAnimId = -1;
	public boolean riding;
	/** Mounted but standing: the mount plays its idle sequence. */
	public boolean ridingIdle;
	/** Dead and waiting for revival. */
	public boolean ghost;
	/** Draw position on the role select screen. */
	public short screenX;
	public short screenY;

	// ------------------------------------------------------------------ map state
	public boolean updated;
	public int targetId;
	public int teamId;
	public boolean highlighted;
	public AnimatedSprite highlightSprite;
	public boolean selected;
	/** Team bars: hp (left) and mp (right). */
	public int leftValue;
	public int leftMax;
	public int rightValue;
	public int rightMax;
	public int displayState;
	public int unitId;
	public boolean inDuel;
	/** What the unit does in a duel; 5 hides the attack key (GameScreen.chooseAction). */
	public int actionType;
	public int typeId;
	public int spriteId;
	public boolean bubbleBelow;
	public int cellSize;
	public String key;

	// ------------------------------------------------------------------ the hero
	/*
	 * The screens read some values under other names than the packets write them: profession and
	 * jobType are classType, race and faction are camp, playerName is nickname, experience,
	 * experienceMax and maxExp are exp and expNext, partyRole is teamRole (hpMax and mpMax, see
	 * Building).
	 * syncNames copies them at every update.
	 */
	public byte profession;
	public byte jobType;
	public byte race;
	public byte faction;
	public String playerName = "";
	public int experience;
	public int experienceMax;
	public int maxExp;
	public int partyRole;
	public int exp;
	public int expNext;
	public int expBase;
	public int expBonus;
	public int currentHp = -1;
	public short skillPoints;
	public int points;
	public boolean pointsEnabled;
	public short attack;
	public short defense;
	public short magicAttack;
	public short magicDefense;
	public short hitRate;
	public short dodgeRate;
	public int critRate;
	public int critDamage;
	public int fireResist;
	public int iceResist;
	public int thunderResist;
	public int poisonResist;
	public int frostResist;
	public int holyResist;
	public int shadowResist;
	public int natureResist;
	public int spirit;
	public int luck;
	public int attackSpeed;
	public int physicalAttackMin;
	public int physicalAttackMax;
	public int physicalDefense;
	public int physicalHit;
	public int physicalDodge;
	public int physicalCrit;
	public int magicHit;
	public int magicCrit;
	public int killCount;
	public int deathCount;
	public int duelCount;
	public int duelWins;
	public int moveSpeed;
	public int powerScore;
	public int achievement;
	public int charm;
	public int contribution;
	public int honor;
	public int reputation;
	public int pkValue;
	public byte vipLevel;
	public short titleId;
	public String titleName;
	public String countryName;
	public String homeName;
	public String spouseName;
	public String masterName;
	public byte masterState;
	public int guildState;
	public byte guildLevel;
	public short guildMemberCount;
	public short guildMaxMembers;
	public String guildNotice;
	public String guildLeader;
	public String guildTitle;
	public int[] guildIds;
	public short[] guildIcons;
	public short[] guildMemberCaps;
	public int[] guildUpgradeCosts;
	public int teamPosition;
	public int teamRole;
	public int nameMode;
	public String shopName;
	public boolean stalling;
	/** stalling under the name the stall page reads (GameMap.currentMap.shopOpen). */
	public boolean shopOpen;
	public int activePetId;
	public Hashtable petTable;
	public int petState;
	public int teamState;
	public String chatDraft = "";
	public Hashtable shortcutItems;
	public Object[] topSlots;
	public Object[] bottomSlots;
	public Vector items;
	public Hashtable altItems;
	public boolean inBattle;
	/** The hero's target is outlined (GameScreen) while 显示效果 is 豪华 (ChatPanel.highlightEnabled). */
	public boolean showHighlight = true;
	public boolean casting;
	public int castTime;
	public int castRemaining;
	public boolean busy;
	public boolean movable = true;
	public boolean canMove = true;
	public boolean canRoute = true;
	public boolean locked;
	public boolean standing = true;
	public boolean routing;
	public byte routeX;
	public byte routeY;
	public byte[] pathTarget;
	public boolean autoMoving;
	public int autoDirection = -1;
	public boolean autoFight;
	public int autoTarget = -1;
	public int actionDelay;
	public int actionPoints;
	public int lastKey;
	public int mapMode;
	public boolean pointerMoving;
	public int targetMapIndex;
	public Actor followTarget;
	public short modelId;
	public Object escortTask;
	public Object guideTask;
	public int linkedItemId;
	public Object slotA;
	public Object slotB;
	public Hashtable pendingEntries;
	public int currentId;

	public Actor()
	{
		kind = 2;
		spriteOffset = 32;
		spriteHeight = 64;
		labelOffsetY = -64;
		speed = 4;
		atlas = GameContext.getInstance().sharedAtlas;
		spriteFrame = 0;
	}

	// ------------------------------------------------------------------ statics

	/** A large value shortened: 12345 gives "1.2万", 123456789 "1.2亿". */
	public static String formatValue(int value)
	{
		if (value >= 100000000)
		{
			// One decimal, cut off and not rounded: 123456789 gives 1 and 12 % 10 = 2, so "1.2亿".
			// 199999999 gives "1.9亿".
			return value / 100000000 + "." + value / 10000000 % 10 + "\u4ebf";
		}
		if (value >= 10000)
		{
			// 12345 gives 1 and 12 % 10 = 2, so "1.2万". Values below 10000, including negatives,
			// are returned as plain digits.
			return value / 10000 + "." + value / 1000 % 10 + "\u4e07";
		}
		return String.valueOf(value);
	}

	/** Tiles a body size covers (1 small, 2 normal, 3 large). */
	public static byte sizeOf(byte size)
	{
		// 0 or less gives 1, and 3 or more gives 3.
		return (byte) (size <= 1 ? 1 : size >= 3 ? 3 : 2);
	}

	// ------------------------------------------------------------------ look

	/**
	 * Loads a part from /folder/imageId.png and /folder/animationId; an id of -1 takes the part
	 * off. Returns the part, or null when it is off or cannot be found (then it stays off).
	 */
	public AnimatedSprite setPart(int part, short imageId, short animationId)
	{
		// Any negative part, which is the head, uses slot 1 and replaces the hair or hat there.
		if (part < 0)
		{
			part = 1;
		}
		// The ids are recorded before loading, so equipImageId and weaponImageId can name files
		// that failed to load.
		if (part == 2)
		{
			equipImageId = imageId;
			equipAnimId = animationId;
		}
		else if (part == 4)
		{
			weaponImageId = imageId;
			weaponAnimId = animationId;
		}
		AnimatedSprite sprite = null;
		if (imageId >= 0 && animationId >= 0)
		{
			String folder = GameConfig2.weaponTypeNames[part];
			// Clothes and their effects load in group 5, weapon parts in group 6, and the body,
			// head and mount in group 4.
			int group = part == 2 || part == 6 || part == 7 ? 5 : part == 4 || part == 8 || part == 9 ? 6 : 4;
			sprite = ImageLoader.loadSprite(group, ImageLoader.buildPath(folder, String.valueOf(imageId)),
					String.valueOf(imageId), String.valueOf(animationId), folder);
			// Both the animation and the image must load. If either is missing, the part is left
			// off.
			if (sprite.loadAnimation() == null || sprite.loadImage() == null)
			{
				sprite = null;
			}
		}
		parts[part] = sprite;
		// An off part stores -1, and copyForPreview skips it.
		partImages[part] = sprite != null ? imageId : -1;
		partAnimations[part] = sprite != null ? animationId : -1;
		// A new part joins the sequence the others are already playing.
		if (sprite != null && frameIndex >= 0)
		{
			sprite.setSequence(frameIndex);
		}
		return sprite;
	}

	/**
	 * Reads the role's look (roles of 750 and 753), in this order:
	 * byte bodyType, short clothes image, short clothes animation, short weapon item type,
	 * short weapon image, short weapon animation.
	 * The ids are kept even when a file is missing, so the caller can put default clothes on.
	 */
	public void readData(DataInputStream stream) throws IOException
	{
		bodyType = stream.readByte();
		short clothesImage = stream.readShort();
		short clothesAnimation = stream.readShort();
		weaponType = weaponTypeOf(stream.readShort());
		short weaponImage = stream.readShort();
		short weaponAnimation = stream.readShort();
		setPart(2, clothesImage, clothesAnimation);
		setPart(4, weaponImage, weaponAnimation);
		syncNames();
		equipImageId = clothesImage;
		equipAnimId = clothesAnimation;
		weaponImageId = weaponImage;
		weaponAnimId = weaponAnimation;
	}

	/** A copy with its own sprites, for the equipment and character screens. */
	public Actor copyForPreview()
	{
		Actor copy = new Actor();
		copy.id = id;
		copy.name = name;
		copy.nickname = nickname;
		copy.level = level;
		copy.classType = classType;
		copy.gender = gender;
		copy.camp = camp;
		copy.bodyType = bodyType;
		copy.weaponType = weaponType;
		copy.riding = riding;
		copy.ridingIdle = ridingIdle;
		copy.direction = direction;
		// Only parts that loaded are copied. setPart loads fresh sprites from the saved ids
		// instead of sharing this actor's sprites.
		for (int i = 0; i < PARTS; i++)
		{
			if (parts[i] != null)
			{
				copy.setPart(i, partImages[i], partAnimations[i]);
			}
		}
		// Set after the parts, so the copy keeps the ids even of clothes or a weapon that did not
		// load.
		copy.equipImageId = equipImageId;
		copy.equipAnimId = equipAnimId;
		copy.weaponImageId = weaponImageId;
		copy.weaponAnimId = weaponAnimId;
		// Puts every copied part on the copy's own sequence.
		copy.refreshFrame();
		return copy;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/** Restarts the current sequence and moves every part to the given frame. */
	public void setFrame(int frame)
	{
		// The parts restart, then each pass updates every part once. Frame 0 leaves them at the
		// restart.
		refreshFrame();
		for (int step = 0; step < frame; step++)
		{
			for (int i = 0; i < PARTS; i++)
			{
				if (parts[i] != null)
				{
					parts[i].update();
				}
			}
		}
	}

	/** Mounted actors use the riding sequences, 24 on. */
	public int getSequenceIndex(int forPhase, int dir)
	{
		// Four directions per phase: phase 2, dir 1 gives 9. Riding gives 33, or 25 when riding
		// idle, since idle ignores the phase.
		int sequence = (forPhase << 2) + dir;
		return riding ? 24 + (ridingIdle ? dir : sequence) : sequence;
	}

	public void refreshFrame()
	{
		frameIndex = getSequenceIndex(phase, directionOffset(direction));
		for (int i = 0; i < PARTS; i++)
		{
			// A frameIndex of -1 leaves the parts on their old sequence.
			if (parts[i] != null && frameIndex != -1)
			{
				parts[i].setSequence(frameIndex);
			}
		}
	}

	/** Copies the written values to the names the screens read (see the hero fields). */
	public void syncNames()
	{
		// Runs on every update, refresh and read, so a value written under one name is seen under
		// the other by the next frame. camp is cut to a byte.
		profession = jobType = classType;
		race = faction = (byte) camp;
		playerName = nickname;
		experience = exp;
		experienceMax = maxExp = expNext;
		partyRole = teamRole;
		hpMax = maxHp;
		mpMax = maxMp;
	}

	public void update()
	{
		syncNames();
		// Only the hero moves the camera.
		if (this == GameConfig.player)
		{
			followCamera();
		}
		super.update();
		for (int i = 0; i < PARTS; i++)
		{
			if (parts[i] != null)
			{
				parts[i].update();
			}
		}
	}

	public void drawAt(Graphics g, int x, int y)
	{
		if (!visible)
		{
			return;
		}
		// The shared atlas draws a base under the parts. The constructor starts it at frame 0, and
		// -1 hides it.
		if (atlas != null && spriteFrame != -1)
		{
			atlas.paintSequence(g, spriteFrame, 0, x, y);
		}
		for (int i = 0; i < DRAW_ORDER.length; i++)
		{
			AnimatedSprite part = parts[DRAW_ORDER[i]];
			// The mount (part 5) stays loaded and updated, but it is drawn only while riding.
			if (part != null && (DRAW_ORDER[i] != 5 || riding))
			{
				part.paint(g, x, y);
			}
		}
	}

	// ------------------------------------------------------------------ map state

	/** Revived or moved by the server: stands on the tile, alive. */
	public void moveTo(byte xTile, byte yTile)
	{
		// ghost is cleared first: a revived hero is alive again.
		ghost = false;
		resetState(0);
		setTile(xTile, yTile);
	}

	/** The hero's status icons changed: the bars take the new values. */
	public void refreshStatus()
	{
		syncNames();
		// Team bars: left is hp and right is mp.
		leftValue = hp;
		leftMax = maxHp;
		rightValue = mp;
		rightMax = maxMp;
		currentHp = hp;
	}

	/** Closes the actor's stall. */
	public void close()
	{
		stalling = shopOpen = false;
		shopName = null;
		chatBubble = null;
	}

	/** Opens the actor's stall (11283): its name stays above the head until close. */
	public void setLines(String text)
	{
		stalling = shopOpen = true;
		shopName = text;
		wrapText(text);
		// A timer of -1 keeps the bubble from wrapText up until close clears chatBubble.
		bubbleTimer = -1;
	}

	/** Statuses of the buffs, drawn in a row from x at y. */
	public void drawStatusIcons(Graphics g, short x, int y)
	{
		if (buffs == null)
		{
			return;
		}
		for (int i = 0; i < buffs.size(); i++)
		{
			// Each buff is an Object[] whose element 0 is an int[]. Value 5 is its icon, and icons
			// sit 10 pixels apart, so the fourth is drawn at x + 30.
			int[] values = (int[]) ((Object[]) buffs.elementAt(i))[0];
			ImageLoader.drawIcon(g, values[5], 0, x + i * 10, y);
		}
	}

	// ------------------------------------------------------------------ the hero's target

	/** Targets an object on the map: Npc 1, Actor 2, Monster 3, BagActor 4, Trap 5. */
	public void setTarget(Building target)
	{
		if (target == null)
		{
			clearTarget();
			return;
		}
		// Tested in this order. Any other Building counts as 5.
		GameContext.getInstance().targetType = target instanceof Npc ? 1 : target instanceof Actor ? 2
				: target instanceof Monster ? 3 : target instanceof BagActor ? 4 : 5;
		GameContext.getInstance().targetId = target.id;
		targetId = target.id;
		showTarget(target);
	}

	public void clearTarget()
	{
		GameScreen.selectedCandidate = -1; // no target of the player's choosing: auto-select may lock one
		GameContext.getInstance().targetType = 0;
		GameContext.getInstance().targetId = -1;
		targetId = -1;
		showTarget(null);
	}

	/**
	 * The names the world screen reads the target under: its marker and panel (targetState,
	 * selectedNpc, selectedBuilding for players and monsters, selectedBag, selectedTrap), the view
	 * check (targetPlayer, targetNpc, targetMonster), the player menu's 查看 page (-6: playerActor,
	 * pendingRole) and the action key (activeUnitId and activeMode 1 an NPC (skill), 2 a player
	 * (activeUnit), 5 a trap (unitState); a monster or a bag leaves the key on its default).
	 */
	private static void showTarget(Building target)
	{
		GameContext c = GameContext.getInstance();
		c.targetState = target == null ? 0 : 1;
		c.selectedNpc = c.targetNpc = c.skill = target instanceof Npc ? (Npc) target : null;
		c.selectedBuilding = target instanceof Actor || target instanceof Monster ? target : null;
		c.pendingRole = c.playerActor = c.targetPlayer = c.activeUnit = target instanceof Actor ? (Actor) target : null;
		c.targetMonster = target instanceof Monster ? (Monster) target : null;
		c.selectedBag = target instanceof BagActor ? (BagActor) target : null;
		c.selectedTrap = c.unitState = target instanceof Trap ? (Trap) target : null;
		c.activeMode = target instanceof Npc ? 1 : target instanceof Actor ? 2 : target instanceof Trap ? 5 : 0;
		// activeMode is 0 for a null target, so target is never read when there is none. A monster
		// or a bag also gets -1.
		c.activeUnitId = c.activeMode == 0 ? -1 : target.id;
		// An NPC locked gives the action key (LSK, "talk") something to do: the hero is busy with it.
		if (GameConfig.player != null)
		{
			GameConfig.player.busy = target instanceof Npc || target instanceof Actor;
		}
		if (GameScreen.getInstance() != null)
		{
			GameScreen.getInstance().chooseAction();
		}
	}

	/**
	 * The action key of the world screen while the hero is busy with a target (LSK, GameScreen):
	 * it talks to the NPC locked; otherwise (and from the panels) it stops the current route and
	 * the automatic actions.
	 */
	/** What can be done with a player locked (OptionMenu -1). */
	private static final String[] PLAYER_MENU = {"\u67e5\u3000\u3000\u770b", "\u79c1\u3000\u3000\u804a",
			"\u4ea4\u3000\u3000\u6613", "\u51b3\u3000\u3000\u6597", "\u52a0\u4e3a\u597d\u53cb",
			"\u961f\u4f0d\u9080\u8bf7", "\u62dc\u3000\u3000\u5e08", "\u6536\u3000\u3000\u5f92", "\u9080\u8bf7\u5165\u5e2e",
			"\u52a0\u9ed1\u540d\u5355"};
	/** The same with 打开商店 first, for a player whose stall is open. */
	private static final String[] STALL_MENU = new String[PLAYER_MENU.length + 1];
	static
	{
		STALL_MENU[0] = "\u6253\u5f00\u5546\u5e97";
		System.arraycopy(PLAYER_MENU, 0, STALL_MENU, 1, PLAYER_MENU.length);
	}

	public void stopAction()
	{
		Npc npc = GameContext.getInstance().targetNpc;
		// Only while the world screen is on top. From a panel the key falls through to stopRoute.
		if (busy && npc != null && GameMain.getInstance().topLayer() == GameScreen.getInstance())
		{
			talkTo(npc);
			return;
		}
		// a player locked: the player menu (OptionMenu -1) over the world
		if (busy && GameContext.getInstance().targetPlayer != null && GameMain.getInstance().topLayer() == GameScreen.getInstance())
		{
			GameScreen.updateDisplay((byte) -1, GameContext.getInstance().targetPlayer.stalling ? STALL_MENU : PLAYER_MENU, (byte) 8);
			return;
		}
		stopRoute();
	}

	/**
	 * Talks to an NPC: the server answers with its function (11533: a shop, 6657) or its dialogue
	 * (11521: a task it offers or takes back).
	 */
	public void talkTo(Npc npc)
	{
		GameContext.getInstance().player = npc; // the talk partner (Popup's talk replies, the shop's number entry)
		MessageManager.requestBag(npc.id, 0, 0, false);
	}

	/** Stops the current route and the automatic actions. */
	public void stopRoute()
	{
		// Clears the route and the automatic actions together, so neither restarts the other.
		routing = false;
		autoMoving = false;
		autoFight = false;
		clearPath();
	}

	/** Back to standing with nothing to do (map change, revival). */
	public void resetState()
	{
		stopRoute();
		followTarget = null;
		// The overload with a state argument resets the Building side to state 0.
		resetState(0);
	}

	/**
	 * The camera keeps the hero in the middle of the view (WorldMap.scrollBy clamps it to the map,
	 * one axis a call); posX and posY are the camera under the names the screen's hit tests and
	 * markers read.
	 */
	private void followCamera()
	{
		WorldMap map = WorldMap.getInstance();
		GameContext c = GameContext.getInstance();
		// The camera aims half the view left of the hero. With viewTileW 240, pixelX 500 and
		// cameraX 300, it scrolls by 500 - 120 - 300 = 80. A camera already centred moves by 0.
		map.scrollBy(pixelX - (map.viewTileW >> 1) - c.cameraX, 0);
		map.scrollBy(0, pixelY - (map.viewTileH >> 1) - c.cameraY);
		// posX is kept as a short, posY as read.
		c.posX = (short) c.cameraX;
		c.posY = c.cameraY;
	}

	/** A hero struck down (no hit points left) is asked whether to revive at the nearest point (dialog 8). */
	protected void startHit(byte dir)
	{
		super.startHit(dir);
		// Only the hero is asked. Other actors just play the hit.
		if (this == GameConfig.player && hp <= 0)
		{
			GameScreen.getInstance().showConfirm((byte) 8);
		}
	}

	/** The hero steps only onto a walkable tile (WorldMap.isWalkable); against a wall it turns. */
	protected void moveStep(byte dir)
	{
		// dir 1 checks the tile above, 2 below, 3 to the left and 4 to the right. From (5,5), dir
		// 3 checks (4,5). A blocked hero only turns and sends no step.
		if (this == GameConfig.player && !WorldMap.getInstance().isWalkable(tileX + (dir == 3 ? -1 : dir == 4 ? 1 : 0), tileY + (dir == 1 ? -1 : dir == 2 ? 1 : 0)))
		{
			startWalk(dir);
			return;
		}
		super.moveStep(dir);
		if (this == GameConfig.player)
		{
			// The step is sent only after the local move.
			MessageManager.sendStep(dir);
		}
	}

	/** Routes to a tile with PathFinder; false when there is no way. */
	public boolean findPath(byte xTile, byte yTile, boolean route, boolean exact, byte range)
	{
		// The old path is cleared even when no new one is found, so a failed route leaves the hero
		// without a path.
		clearPath();
		byte[] path = new PathFinder(tileX, tileY, xTile, yTile, range, (byte) (exact ? 1 : 0)).findPath();
		if (path == null)
		{
			return false;
		}
		routing = route;
		routeX = xTile;
		routeY = yTile;
		pathTarget = new byte[] { xTile, yTile };
		for (int i = 0; i < path.length; i++)
		{
			// Every path byte goes to setState with state 1, first step first.
			setState((byte) 1, path[i]);
		}
		return true;
	}

	/** The hero may trade with whoever stands within range tiles on the same layer. */
	public boolean canTrade(byte xTile, byte yTile, byte range, byte otherLayer)
	{
		// Distance counts columns plus rows: from (3,3) to (5,4) is 3, which is within range 3.
		return otherLayer == layer && Math.abs(tileX - xTile) + Math.abs(tileY - yTile) <= range;
	}

	/** Sends the pet back. */
	public void dismissPet()
	{
		currentPetId = 0;
		activePetId = 0;
		if (pets != null)
		{
			// Hashtable.remove ignores a key that is not there.
			pets.remove(new Integer(selectedPetId));
		}
	}

	public void setPetState(int petId, short appearance, short mood, short power)
	{
		activePetId = petId;
		petState = mood;
		// The pet walking on the map (its actor, by id), not the entry of the pet list.
		Hashtable mapPets = GameContext.getInstance().pets;
		Pet pet = mapPets != null ? (Pet) mapPets.get(new Integer(petId)) : null;
		if (pet != null)
		{
			pet.power = power;
			pet.mode = appearance;
		}
	}

	public void setFollowTarget(int followId, short followModel, short unused, short followDirection)
	{
		// With no player table, or an unknown id, followTarget becomes null and the hero follows
		// no one.
		followTarget = (Actor) (GameContext.getInstance().players != null
				? GameContext.getInstance().players.get(new Integer(followId)) : null);
		if (followTarget != null)
		{
			followTarget.modelId = followModel;
			// The direction is cut to a byte.
			followTarget.direction = (byte) followDirection;
		}
	}

	/**
	 * The right soft key: with a target locked it lets go of it ("返回"), else the system menu (type 0) over the map.
	 * A dead hero is asked the death question again (its 取消 only puts the answer off).
	 */
	public void openMenu()
	{
		// The death check comes first, so a dead hero can neither clear a target nor open the
		// menu.
		if (hp <= 0)
		{
			GameScreen.getInstance().showConfirm((byte) 8);
			return;
		}
		// a target that auto-select locked (none chosen by Return) leaves the key to the menu
		if (GameContext.getInstance().targetState > 0 && (GameScreen.selectedCandidate >= 0 || !Settings.autoTarget))
		{
			clearTarget();
			return;
		}
		ChatPanel.getInstance().openPanel((byte) 4);
		MenuScreen2.getInstance().open((byte) 0);
	}

	/** Uses the skill in a slot of the upper or lower shortcut bar. */
	public void useShortcut(boolean top, byte slot)
	{
		// A bag item of the hotbar (kind 3, its entry's id) is used as the bag's 使用 uses it (7432 2).
		if (!top)
		{
			MessageManager.sendConsumableAction(2, -1, GameContext.getInstance().menuEntries[slot][0]);
			return;
		}
		// A skill of the hotbar (its entry's id) strikes the monster targeted, or the player fought in a duel.
		if (GameContext.getInstance().targetMonster != null || GameContext.getInstance().targetPlayer != null && GameContext.getInstance().targetPlayer.inDuel)
		{
			attack(GameContext.getInstance().menuEntries[slot][0]);
			return;
		}
		// Reached only for the upper bar, when no monster or duelling player is targeted.
		Object[] slots = top ? topSlots : bottomSlots;
		if (slots != null && slot >= 0 && slot < slots.length && slots[slot] instanceof LevelInfo && canUse(slot))
		{
			ChatPanel.getInstance().sendCommand(((LevelInfo) slots[slot]).id);
		}
	}

	/**
	 * Strikes the monster targeted, or the player fought in a duel, with a skill: the hero turns to
	 * it and plays the attack, the server answers with the blow (7190), the hit points (7186) and a
	 * death (7185) or the duel's end (24834 3). A target out of reach (more than 2 tiles) is walked
	 * up to first; a dead hero does nothing.
	 */
	public void attack(int skillId)
	{
		// A targeted monster is struck before a targeted player.
		Building target = GameContext.getInstance().targetMonster != null ? (Building) GameContext.getInstance().targetMonster : GameContext.getInstance().targetPlayer;
		// Phase 5 is handled as dead here, as in canUse.
		if (target == null || phase == 5 || ghost)
		{
			return;
		}
		// 2 across and 1 down is 3 tiles, so the hero walks there with routing on and does not
		// strike yet.
		if (Math.abs(target.tileX - tileX) + Math.abs(target.tileY - tileY) > 2)
		{
			findPath(target.tileX, target.tileY, true, false, (byte) 0);
			return;
		}
		clearPath();
		setState((byte) 2, GameScreen.computeDirection(tileX, tileY, height, target.tileX, target.tileY, target.height));
		// 3 for a monster, 2 for a player, the same codes as setTarget.
		MessageManager.sendAttack(skillId, target instanceof Monster ? 3 : 2, target.id);
	}

	/** The quest log (panel 63), as the system menu opens it. */
	public void openQuestList()
	{
		GameScreen.openPrompt((byte) 63, "\u4efb\u52a1");
	}

	/** The mall submenu (-16) of the system menu. */
	public void openShop()
	{
		ChatPanel.getInstance().openPanel((byte) 4);
		MenuScreen2.getInstance().open((byte) -16);
	}

	/** The active skill at index can be cast: the hero is alive and its cooldown is over. */
	public boolean canUse(int index)
	{
		Vector skills = GameContext.getInstance().activeSkills;
		// An index outside the active skills, or a missing list, cannot be used.
		if (phase == 5 || skills == null || index < 0 || index >= skills.size())
		{
			return false;
		}
		return ((LevelInfo) skills.elementAt(index)).cooldownRemaining <= 0;
	}

	/** A pending entry is carried out: its owner (the hero or a player on the map) stands on the tile. */
	public void applyEntry(int ownerId, byte xTile, byte yTile, int status)
	{
		// The hero's own id resolves to itself without a table lookup.
		Building owner = ownerId == id ? this : GameContext.getInstance().players != null
				? (Building) GameContext.getInstance().players.get(new Integer(ownerId)) : null;
		if (owner != null)
		{
			owner.setTile(xTile, yTile);
		}
	}

	public void unlink()
	{
		linkedItemId = 0;
	}
}
