package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every object standing on the map (players, NPCs, monsters, pets, bags, traps, scenery,
 * skill effects). It keeps the tile and pixel position, a queue of commands (state, direction)
 * worked off one at a time, the sprite with its shadow, the label and bubble, and the stats that
 * players and monsters share.
 *
 * Directions are 1 up, 2 down, 3 left, 4 right. Phases (states) are 0 stand, 1 walk, 2 and 4
 * attack or cast, 3 a timed action, 5 hit or dying. A tile is 16 pixels; the pixel position is
 * the bottom centre of the tile.
 */
public abstract class Building
{
	/** Pixels in a tile. */
	public static final int TILE = 16;

	/** Updates a speech bubble stays up. */
	public static final int BUBBLE_TICKS = 60;

	/** Job names by job code 1..4. */
	private static final String[] JOB_NAMES = { "", "\u6218\u58eb", "\u65a5\u5019", "\u6cd5\u5e08", "\u7267\u5e08" };

	/** Job of each weapon kind, by weapon type - 10 (dagger, hammer, staff, bow, sword). */
	private static final byte[] WEAPON_JOBS = { 2, 1, 3, 2, 1 };

	/** Job of each armour kind, by armour type - 1 (cloth, light, heavy); 0 fits every job. */
	private static final byte[] ARMOR_JOBS = { 3, 2, 1 };

	/** Pet whose window is open (rename, feed, release). */
	public static int selectedPetId;

	// ------------------------------------------------------------------ identity
	public int id;
	/** Resource and table key (NPC id, monster template, pet id, object index). */
	public int mapId;
	/** 1 NPC or sign trap, 2 teleport trap, 3 monster or map actor, 4 pet. */
	public int kind;
	public byte type;
	public String name = "";
	/** The base attributes (a player's; CharacterScreen reads them through GameContext.player). */
	public int strength;
	public int agility;
	public int intellect;
	public int stamina;
	public String nickname = "";
	public String label;
	public String signText;
	public short level;
	public int typeCode;
	public int state;
	public int pendingId;

	// ------------------------------------------------------------------ position
	public byte tileX;
	public byte tileY;
	/** Altitude layer, used with the tile for directions between two objects. */
	public byte height;
	public byte layer;
	public short pixelX;
	public short pixelY;
	public int row;
	public int col;
	/**
	 * The draw box the scene reads, taken at each tick: posX/posY the pixel position, width and
	 * pendingItemId its pixel width and height, currentNode the tile row it is drawn with.
	 */
	public short posX;
	public short posY;
	public short width;
	public int pendingItemId;
	public int currentNode;
	/** It is drawn this frame (actors: active, bags and traps: shown). */
	public boolean active = true;
	public boolean shown = true;
	/** Direction of the target marker drawn under it. */
	public byte markerType;
	/** Its picture in the target panel. */
	public AnimatedSprite iconSprite;
	/** 2 or more hides the object from the row drawing. */
	public int alignCenter;

	// ------------------------------------------------------------------ movement
	/** Queued commands, each a byte[] {state, direction}. */
	public Vector pathQueue = new Vector(1, 1);
	/** True when the next queued command may start. */
	public boolean ready = true;
	/** True while a walking step is being animated. */
	public boolean moving;
	public byte direction = 2;
	public byte phase;
	/** The phase, under the name the packet handlers and panels read it by; setPhase keeps it equal. */
	public int actionState;
	public int speed = 4;
	public int pendingSpeed;
	public int stepTimer;
	/** Pixels left in the current step. */
	public int stepSize;
	public int waitTicks;
	public byte waitLimit;
	public Object pathA;
	public Object pathB;
	public Object pathC;
	public Object pathD;
	public Object tempA;
	public Object tempB;
	public Object tempC;
	public Object tempD;
	/** Current and full bar value of a monster label (mode 4). */
	public int boxX;
	public int boxY;
	public int prevBoxX;
	public int prevBoxY;
	public int cooldownBase;

	// ------------------------------------------------------------------ sprite
	public AnimatedSprite sprite;
	/** Shared shadow atlas; spriteFrame is its sequence, -1 for none. */
	public AnimatedSprite atlas;
	public byte spriteFrame = -1;
	/** Sequence chosen by refreshFrame, -1 for none. */
	public int frameIndex;
	public String spriteKey;
	public int spriteMode;
	/** Pixel width of the object. */
	public short spriteOffset = TILE;
	/** Pixel height of the object. */
	public int spriteHeight = TILE * 2;
	public int frameOffset;
	public int imageCode;
	public int imageSize;
	public boolean fallbackSprite;
	public short sizeX;
	public short sizeY;
	public int widthTiles = 1;
	public int heightTiles = 1;
	public int power;

	// ------------------------------------------------------------------ label and bubble
	public boolean visible = true;
	public boolean focused;
	public boolean useAltColors;
	public short labelOffsetY = (short) (-TILE * 2);
	/** Label mode last built into labelText, -1 to rebuild. */
	public int labelMode = -1;
	public String labelText;
	public int labelCache = -1;
	public String[] tipLines;
	/** Updates the bubble has been up, -1 for no bubble. */
	public int bubbleTimer = -1;
	public String[] chatBubble;
	public AnimatedSprite emotion;
	public SkillEffect effect;
	/** Floating damage and heal numbers. */
	private Vector floaters;

	// ------------------------------------------------------------------ stats
	public int hp;
	public int maxHp;
	public int mp;
	public int maxMp;
	/** maxHp and maxMp as the target panel reads them, taken at each tick. */
	public int hpMax;
	public int mpMax;
	public byte classType;
	public int camp;
	/** The player's rank in the guild (1 to 3; 0 none), which the guild pages test. */
	public byte guildRank;
	/** The rank's title as the role-info packet sends it. */
	public String guildRankName;
	public String guildName;
	public String spouse;
	public String master;
	public String apprentice;
	public Hashtable equipmentTable;
	/** The player's pets as the pet list packets send them (SaveData), by list slot. */
	public Hashtable<Integer, SaveData> pets;
	/** The object has a mana bar (1033). */
	public boolean hasTarget;
	/** A level-up also sets the mana maximum (1026). */
	public boolean syncMaxMp;
	public boolean elite;
	/** The target marker under it is the hostile one. */
	public boolean hostile;
	/** Frame of the portrait shown when it is the target. */
	public int portraitFrame;
	/** Portrait of a dead target, by species. */
	public int petSpecies;
	/** The target panel shows its mana as a gauge rather than a percentage. */
	public boolean usesGauge;
	public byte behavior;
	public byte behaviorArg;
	public byte taskState;
	public boolean spawned;
	public boolean enabled = true;
	public boolean special;
	public boolean placed;
	public boolean hidden;
	public int marked;
	public boolean blocking;
	public int ownerType;
	public int monsterId;
	/** Status effects shown on the object, by code. */
	public Vector statusEffects;
	/** Buffs and debuffs: Object[] {int[] {id, casterId, value, endTime, stack, iconId}, name, description}. */
	public Vector buffs;
	public Vector debuffs;

	// ------------------------------------------------------------------ statics

	/** Ticks a timed action lasts: base plus one per level of the modifier. */
	public static int calcDelay(int base, int modifier)
	{
		// The result is base times modifier, or 10 times modifier when base is 0 or less. For
		// example, base 5 and modifier 3 give 15.
		return base > 0 ? base * modifier : 10 * modifier;
	}

	/** Class name of a class code 1..4. */
	public static String describe(byte classType)
	{
		// Codes outside 1..4 give an empty string.
		return classType > 0 && classType < JOB_NAMES.length ? JOB_NAMES[classType] : "";
	}

	/**
	 * Job name of a job code (1..4), of a weapon type (10 and up) or of an armour type; null when
	 * the type fits every job.
	 */
	public static String getJobName(int code)
	{
		int job = jobOf(code);
		return job > 0 ? JOB_NAMES[job] : null;
	}

	/** The weapon type fits the job. */
	public static boolean matchesJob(int jobType, int weaponType)
	{
		int job = jobOf(weaponType);
		// A type with no job fits everyone. Weapon type 12, whose job is 3, is also allowed for
		// job 4.
		return job == 0 || job == jobType || weaponType == 12 && jobType == 4;
	}

	/** The armour type fits the job; cloth is worn by mages and priests. */
	public static boolean matchesJobForType(int jobType, int armorType)
	{
		// Armour types outside 1..3 fit every job. Type 1, whose job is 3, is also allowed for job
		// 4.
		int job = armorType >= 1 && armorType <= ARMOR_JOBS.length ? ARMOR_JOBS[armorType - 1] : 0;
		return job == 0 || job == jobType || armorType == 1 && jobType == 4;
	}

	private static int jobOf(int code)
	{
		// Codes 1 to 4 are read as job codes, so ARMOR_JOBS is never consulted here.
		if (code >= 1 && code <= 4)
		{
			return code;
		}
		if (code >= 10 && code < 10 + WEAPON_JOBS.length)
		{
			return WEAPON_JOBS[code - 10];
		}
		return 0;
	}

	/** Animation weapon kind (0..4) of a weapon item type, -1 for none. */
	public static int weaponTypeOf(short itemType)
	{
		if (itemType >= 10 && itemType < 10 + WEAPON_JOBS.length)
		{
			return itemType - 10;
		}
		// Values 0..4 are taken as already being a weapon kind.
		return itemType >= 0 && itemType < WEAPON_JOBS.length ? itemType : -1;
	}

	// ------------------------------------------------------------------ position

	public short pixelXFromTile()
	{
		// This is the horizontal centre of the tile: tileX 3 gives 3 * 16 + 8 = 56.
		return (short) ((tileX << 4) + 8);
	}

	public short pixelYFromTile()
	{
		// This is the bottom edge of the tile: tileY 3 gives 4 * 16 = 64.
		return (short) ((tileY + 1) << 4);
	}

	/** Places the object on a tile, visible, with pixels at the tile. */
	public void initPosition(byte xTile, byte yTile)
	{
		tileX = xTile;
		tileY = yTile;
		pixelX = pixelXFromTile();
		pixelY = pixelYFromTile();
		visible = true;
		// Unlike setTile, this also refreshes the draw box at once.
		refreshBox();
	}

	/** Moves the object to a tile at once. */
	public void setTile(byte xTile, byte yTile)
	{
		tileX = xTile;
		tileY = yTile;
		// The draw box is not refreshed here; it catches up on the next tick.
		pixelX = pixelXFromTile();
		pixelY = pixelYFromTile();
	}

	/** Changes the tile only; the pixels follow during the step. */
	public final void shiftTile(int dx, int dy)
	{
		// While a step is under way, the tile is already the destination and only the pixels lag
		// behind.
		tileX = (byte) (tileX + dx);
		tileY = (byte) (tileY + dy);
	}

	/** Pixels back on the tile. */
	public final void refreshBounds()
	{
		pixelX = pixelXFromTile();
		pixelY = pixelYFromTile();
	}

	/** Tiles covered by a pixel size. */
	public final int tilesFor(byte pixels)
	{
		// Sizes round up: 17 pixels give 2 tiles, and 16 or less give 1.
		return pixels <= TILE ? 1 : (pixels + TILE - 1) / TILE;
	}

	/** Shadow sequence of an object so many tiles tall. */
	public final byte frameForHeight(int tiles)
	{
		// One tile gives sequence 0 and three tiles give sequence 2.
		return (byte) (tiles <= 1 ? 0 : tiles - 1);
	}

	/** Type label of a monster (name mode 3): the class its type code stands for. */
	public final String labelFor(int code)
	{
		return describe((byte) code);
	}

	/** Sprite column of a direction: up 0, down 1, left 2, right 3. */
	public final int directionOffset(byte dir)
	{
		// Any direction outside 1..4 draws with column 0.
		return dir >= 1 && dir <= 4 ? dir - 1 : 0;
	}

	// ------------------------------------------------------------------ commands

	/**
	 * A command: -1 turns to dir at once; any other state is queued and started once the
	 * previous one is done (0 stand, 1 step towards dir, 2/4 attack, 3 action dir, 5 hit).
	 */
	public void setState(byte newState, byte dir)
	{
		if (newState == -1)
		{
			// The turn does not refresh the frame; the new direction shows at the next
			// refreshFrame.
			direction = dir;
			return;
		}
		pathQueue.addElement(new byte[] { newState, dir });
	}

	/** Drops the queue and stands in the given phase. */
	public void resetState(int newPhase)
	{
		clearPath();
		stepTimer = 0;
		waitTicks = 0;
		moving = false;
		ready = true;
		setPhase((byte) newPhase);
		refreshFrame();
	}

	/** The animation of a state at once; state 7 queues the pose (phase, direction) that ends a path. */
	public void setAnimation(int newState, byte dir, byte loop)
	{
		if (newState == 7)
		{
			// The pair is queued as {dir, loop} and later run as {state, direction}, so here dir
			// carries the state and loop the direction.
			pathQueue.addElement(new byte[] { dir, loop });
			return;
		}
		clearPath();
		moving = false;
		// Any state but 0 keeps the queue waiting until that phase ends on its own.
		ready = newState == 0;
		stepTimer = 0;
		direction = dir;
		setPhase((byte) newState);
		if (sprite != null)
		{
			// A loop of 1 is passed to the sprite as -1; other values pass through as they are.
			sprite.setRepeat(loop == 1 ? -1 : loop);
		}
		refreshFrame();
	}

	/** Turns without changing the phase. */
	public final void setFacing(byte dir)
	{
		direction = dir;
		refreshFrame();
	}

	/** setPhase for an int phase (the panels pass literals). */
	public final void setPhase(int newPhase)
	{
		setPhase((byte) newPhase);
	}

	public final void setPhase(byte newPhase)
	{
		phase = newPhase;
		// The two fields stay equal only when every phase change goes through here.
		actionState = newPhase;
	}

	public final void clearPath()
	{
		pathQueue.removeAllElements();
	}

	/** A step has just ended with nothing more to do. */
	public final boolean hasArrived()
	{
		return phase == 1 && !moving && pathQueue.isEmpty();
	}

	/** Updates left for the current bubble. */
	public final int getRemaining()
	{
		// With bubbleTimer at 45 this gives 15; with no bubble it gives 0.
		return bubbleTimer < 0 ? 0 : Math.max(0, BUBBLE_TICKS - bubbleTimer);
	}

	/** Starts the next queued command. */
	private void runState(byte newState, byte dir)
	{
		ready = false;
		switch (newState)
		{
		case 1:
			moveStep(dir);
			break;
		case 2:
		case 4:
			direction = dir;
			stepTimer = 0;
			setPhase(newState);
			refreshFrame();
			break;
		case 3:
			setAction(dir);
			break;
		case 5:
			startHit(dir);
			break;
		default:
			// State 0 and any unknown state simply stand.
			startWalk(dir);
			break;
		}
	}

	/** One command step: pixels follow the tile, the queue moves on. */
	public void refreshMotion()
	{
		if (moving)
		{
			// The last move never overshoots the tile. With speed 5, a 16-pixel step moves 5, 5,
			// 5, then 1. A speed of 0 or less moves 1 pixel per tick.
			int d = Math.min(speed > 0 ? speed : 1, stepSize);
			if (direction == 1)
			{
				pixelY -= d;
			}
			else if (direction == 2)
			{
				pixelY += d;
			}
			else if (direction == 3)
			{
				pixelX -= d;
			}
			else if (direction == 4)
			{
				pixelX += d;
			}
			stepSize -= d;
			if (stepSize <= 0)
			{
				moving = false;
				// Snapping to the tile's pixels ends the step exactly on the grid.
				refreshBounds();
				ready = true;
			}
		}
		else if (phase == 1)
		{
			ready = true;
		}
		else if (phase == 2 || phase == 4)
		{
			stepTimer++;
			int length = sprite != null ? sprite.getFrameCount() : 0;
			// An attack lasts the sprite's frame count, but at least 4 ticks.
			if (stepTimer >= Math.max(length, 4))
			{
				startWalk(direction);
			}
		}

		// At most one command starts per tick, and it can start on the same tick the previous one
		// finished.
		if (ready && !pathQueue.isEmpty())
		{
			byte[] command = (byte[]) pathQueue.elementAt(0);
			pathQueue.removeElementAt(0);
			runState(command[0], command[1]);
		}
		else if (hasArrived())
		{
			// A finished walk with nothing queued turns into standing.
			startWalk(direction);
		}
	}

	/** Starts a step of one tile towards dir. */
	protected void moveStep(byte dir)
	{
		direction = dir;
		setPhase((byte) 1);
		stepTimer = 0;
		stepSize = TILE;
		if (pendingSpeed != 0)
		{
			// A new speed takes effect only at the start of a step, so each step keeps one speed.
			speed = pendingSpeed;
			pendingSpeed = 0;
		}
		shiftTile(dir == 3 ? -1 : dir == 4 ? 1 : 0, dir == 1 ? -1 : dir == 2 ? 1 : 0);
		moving = true;
		refreshFrame();
	}

	/** Stands facing dir. */
	protected void startWalk(byte dir)
	{
		setPhase((byte) 0);
		ready = true;
		stepTimer = 0;
		moving = false;
		direction = dir;
		refreshFrame();
	}

	/** Enters the hit phase. */
	protected void startHit(byte dir)
	{
		setPhase((byte) 5);
		stepTimer = 0;
		direction = dir;
		waitTicks = 0;
		refreshFrame();
	}

	/** Each update in the hit phase. */
	protected void hitTick()
	{
		stepTimer++;
		waitTicks++;
		int length = sprite != null ? sprite.getFrameCount() : 0;
		// A hit lasts the sprite's frame count, but at least 4 ticks.
		if (stepTimer >= Math.max(length, 4))
		{
			startWalk(direction);
		}
	}

	/** Enters a timed action (phase 3). */
	protected void setAction(byte action)
	{
		setPhase((byte) 3);
		ready = false;
		stepTimer = 0;
		refreshFrame();
	}

	/** Each update of a timed action; it ends after calcDelay ticks. */
	protected void updateAction()
	{
		stepTimer++;
		// The test is strict, so an action lasts one tick more than the delay. With cooldownBase
		// 0, the object stands again on the 11th tick.
		if (stepTimer > calcDelay(cooldownBase, 1))
		{
			startWalk(direction);
		}
	}

	/** After each update, with the sprite frame before it. */
	protected void onFrame(int prevFrame)
	{
	}

	/** The object came back into view or was touched: it shows again. */
	public void onWake()
	{
		visible = true;
		ready = true;
	}

	/** The object left the map: queue, effect and bubble dropped, hidden. */
	public void dispose()
	{
		// Buffs, status effects and floating numbers are kept. active and shown follow at the next
		// refreshBox.
		clearPath();
		effect = null;
		chatBubble = null;
		bubbleTimer = -1;
		visible = false;
	}

	/** Switched on or off by the server; an object switched off is not drawn. */
	public void setActive(boolean active)
	{
		enabled = active;
		// The queue is left as it is.
		visible = active;
	}

	public void setSpeed(byte newSpeed)
	{
		// 0 means no pending change, so a speed of 0 cannot be set through here.
		pendingSpeed = newSpeed;
	}

	// ------------------------------------------------------------------ frame

	/** Sequence of a phase and a direction column. */
	public int getSequenceIndex(int forPhase, int dir)
	{
		// The phase picks a block of four columns. For example, walking (phase 1) to the right
		// (column 3) gives 7.
		return (forPhase << 2) + dir;
	}

	/** Puts the sprite on the sequence of the phase and direction. */
	public void refreshFrame()
	{
		frameIndex = getSequenceIndex(phase, directionOffset(direction));
		if (sprite != null && frameIndex != -1)
		{
			sprite.setSequence(frameIndex);
		}
	}

	/** One logic step: the command queue, the walking pixels and the phase hooks. */
	public void tick()
	{
		// The command runs first, so a phase it starts gets its first update on the same tick. The
		// box is taken last, from the positions of this tick.
		refreshMotion();
		if (phase == 3)
		{
			updateAction();
		}
		else if (phase == 5)
		{
			hitTick();
		}
		refreshBox();
	}

	/** Takes the draw box, draw row, shown flags, bars, marker and portrait from the object's state. */
	public final void refreshBox()
	{
		active = visible;
		shown = visible;
		posX = pixelX;
		posY = pixelY;
		width = spriteOffset;
		pendingItemId = spriteHeight;
		currentNode = tileY;
		hpMax = maxHp;
		mpMax = maxMp;
		markerType = direction;
		iconSprite = sprite;
	}

	/** One animation step: the sprite, the played effect, the bubble and the floating numbers. */
	public void update()
	{
		// The frame is read before the sprite advances, so onFrame can tell whether it changed.
		int prevFrame = sprite != null ? sprite.getFrame() : 0;
		if (sprite != null)
		{
			sprite.update();
		}
		if (effect != null && !effect.advance())
		{
			effect = null;
		}
		// The timer stops at BUBBLE_TICKS; while tipLines is set, the bubble stays up.
		if (bubbleTimer >= 0 && bubbleTimer < BUBBLE_TICKS)
		{
			bubbleTimer++;
		}
		onFrame(prevFrame);
		if (bubbleTimer >= BUBBLE_TICKS && tipLines == null)
		{
			bubbleTimer = -1;
			chatBubble = null;
		}
		if (floaters != null)
		{
			// Walking backwards lets finished numbers be removed without skipping the next one.
			for (int i = floaters.size() - 1; i >= 0; i--)
			{
				if (!((FloatingEffect) floaters.elementAt(i)).update())
				{
					floaters.removeElementAt(i);
				}
			}
		}
	}

	/** Game-loop animation step (the loop calls tick() for the logic): timed buffs run out, then update(). */
	public void update(int elapsed)
	{
		long now = System.currentTimeMillis();
		expire(buffs, now);
		expire(debuffs, now);
		update();
	}

	private static void expire(Vector list, long now)
	{
		if (list == null)
		{
			return;
		}
		for (int i = list.size() - 1; i >= 0; i--)
		{
			int[] values = (int[]) ((Object[]) list.elementAt(i))[0];
			// End times are stored as truncated ints, and the difference stays correct across the
			// int wrap. An end time of 0 means the buff never expires.
			if (values[3] != 0 && values[3] - (int) now <= 0)
			{
				list.removeElementAt(i);
			}
		}
	}

	// ------------------------------------------------------------------ drawing

	public void draw(Graphics g)
	{
		// The screen position is the pixel position minus the camera position.
		int x = pixelX - GameContext.getInstance().posX;
		int y = pixelY - GameContext.getInstance().posY;
		drawAt(g, x, y);
		// Floating numbers are drawn even when drawAt has skipped a hidden object.
		if (floaters != null)
		{
			for (int i = 0; i < floaters.size(); i++)
			{
				((FloatingEffect) floaters.elementAt(i)).paint(g, x, y + labelOffsetY, 33);
			}
		}
	}

	/** Shadow, then sprite, at a screen position. */
	public void drawAt(Graphics g, int x, int y)
	{
		if (!visible)
		{
			return;
		}
		// The shadow is painted first so the sprite lies over it.
		if (atlas != null && spriteFrame != -1)
		{
			atlas.paintSequence(g, spriteFrame, 0, x, y);
		}
		if (sprite != null)
		{
			sprite.paint(g, x, y);
		}
	}

	/** Above the object what the label setting (玩家信息) names: 0 the name, 1 the level, 2 the
	 * guild, 3 the profession, 4 a hit-point bar (as Monster's). */
	public void drawLabel(Graphics g, byte mode)
	{
		if (!visible || mode == Settings.noLabelMode)
		{
			return;
		}
		int x = pixelX - GameContext.getInstance().posX;
		int y = pixelY + labelOffsetY - GameContext.getInstance().posY;
		if (mode == 4)
		{
			GameScreen.drawPanelBar(g, x + 1, y + 1, hp, maxHp, 41445, 20114);
			return;
		}
		String text = mode == 1 ? "LV " + level : mode == 2 ? guildName : mode == 3 ? labelFor(classType)
				: nickname != null && nickname.length() > 0 ? nickname : name;
		// A null guild name, or an empty one, draws nothing.
		if (text != null && text.length() > 0)
		{
			TextRenderer.drawOutlinedText(g, text, x, y, 16777215, 0, 33);
		}
	}

	/** Speech bubble above the label. */
	public void drawBubble(Graphics g)
	{
		if (chatBubble == null)
		{
			return;
		}
		// The bubble sits one font line above the label.
		MenuPanel.getInstance().drawOptionMenu(pixelX - GameContext.getInstance().posX,
				pixelY + labelOffsetY - GameConfig2.fontHeight - GameContext.getInstance().posY, chatBubble, (byte) 3);
	}

	public void drawEmote(Graphics g)
	{
		if (emotion != null)
		{
			emotion.paint(g, pixelX - GameContext.getInstance().posX, pixelY + labelOffsetY - GameContext.getInstance().posY);
			// The emote advances once per drawn frame and is dropped when it finishes.
			emotion.update();
			if (emotion.isFinished())
			{
				emotion = null;
			}
		}
	}

	public void drawEffect(Graphics g)
	{
		if (effect != null)
		{
			effect.paintOn(g, this);
		}
	}

	/** Wraps a line of speech into the bubble. */
	public void wrapText(String text)
	{
		// The bubble is half the screen wide. Restarting the timer gives it a full BUBBLE_TICKS
		// updates.
		chatBubble = TextRenderer.wrapText(text, GameConfig2.screenWidth / 2);
		bubbleTimer = 0;
	}

	/** Speech: by default the same bubble as wrapText. */
	public void setLines(String text)
	{
		wrapText(text);
	}

	// ------------------------------------------------------------------ effects and status

	public void playEffect(SkillEffect skill)
	{
		effect = skill;
	}

	private void addFloater(String text)
	{
		if (floaters == null)
		{
			floaters = new Vector(1, 1);
		}
		floaters.addElement(new FloatingEffect((byte) 5, (byte) 13, text, 0, 0));
	}

	/** Damage number; kind 1 normal, 2 critical, 3 miss. */
	public void showDamage(int amount, byte damageKind)
	{
		// A miss ignores the amount. Any kind other than 2 or 3 is drawn as normal damage.
		if (damageKind == 3)
		{
			addFloater("MISS");
		}
		else if (damageKind == 2)
		{
			addFloater("-" + amount + "!");
		}
		else
		{
			addFloater("-" + amount);
		}
	}

	public void showHeal(int amount)
	{
		addFloater("+" + amount);
	}

	public void showManaGain(int amount)
	{
		addFloater("MP+" + amount);
	}

	public void addStatusEffect(byte code)
	{
		if (statusEffects == null)
		{
			statusEffects = new Vector(1, 1);
		}
		Byte key = new Byte(code);
		// Byte compares by value, so a new wrapper finds an existing code and duplicates are never
		// added.
		if (!statusEffects.contains(key))
		{
			statusEffects.addElement(key);
		}
	}

	public void removeStatusEffect(byte code)
	{
		if (statusEffects != null)
		{
			statusEffects.removeElement(new Byte(code));
		}
	}

	public final boolean hasState(byte code)
	{
		return statusEffects != null && statusEffects.contains(new Byte(code));
	}

	public void addBuff(int buffId, int duration, short iconId, String buffName, String description, int casterId, int stack)
	{
		// New buffs carry value 0; updateBuff sets the value.
		buffs = putBuff(buffs, buffId, casterId, 0, duration, stack, iconId, buffName, description);
	}

	public void addDebuff(int buffId, int duration, short iconId, String buffName, String description, int casterId, int stack)
	{
		debuffs = putBuff(debuffs, buffId, casterId, 0, duration, stack, iconId, buffName, description);
	}

	public void updateBuff(int buffId, int casterId, int value, int duration, short stack, short iconId, String buffName)
	{
		buffs = putBuff(buffs, buffId, casterId, value, duration, stack, iconId, buffName, null);
	}

	public void updateDebuff(int buffId, int casterId, int value, int duration, short stack, short iconId, String buffName)
	{
		debuffs = putBuff(debuffs, buffId, casterId, value, duration, stack, iconId, buffName, null);
	}

	public void removeBuff(int buffId, int casterId)
	{
		removeBuff(buffs, buffId, casterId);
	}

	public void removeDebuff(int buffId, int casterId)
	{
		removeBuff(debuffs, buffId, casterId);
	}

	private static int findBuff(Vector list, int buffId, int casterId)
	{
		if (list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				int[] values = (int[]) ((Object[]) list.elementAt(i))[0];
				// A buff is keyed by id and caster together, so the same buff from two casters is
				// two entries.
				if (values[0] == buffId && values[1] == casterId)
				{
					return i;
				}
			}
		}
		return -1;
	}

	/** Adds or replaces a buff; a description of null keeps the old one. duration is in ms, 0 forever. */
	private static Vector putBuff(Vector list, int buffId, int casterId, int value, int duration, int stack, short iconId, String buffName, String description)
	{
		if (list == null)
		{
			list = new Vector(1, 1);
		}
		// For example, a duration of 5000 makes it end 5000 ms from now.
		int end = duration > 0 ? (int) System.currentTimeMillis() + duration : 0;
		int[] values = { buffId, casterId, value, end, stack, iconId };
		int i = findBuff(list, buffId, casterId);
		if (i >= 0)
		{
			Object[] old = (Object[]) list.elementAt(i);
			// Replacing keeps the entry's place in the list.
			list.setElementAt(new Object[] { values, buffName, description != null ? description : old[2] }, i);
		}
		else
		{
			list.addElement(new Object[] { values, buffName, description });
		}
		return list;
	}

	private static void removeBuff(Vector list, int buffId, int casterId)
	{
		// A missing buff, or a list that was never made, is ignored.
		int i = findBuff(list, buffId, casterId);
		if (i >= 0)
		{
			list.removeElementAt(i);
		}
	}
}
