/*
 * Places a non-player character, loads its sprite and draws its name, speech panel and task
 * marker. init must come before load, which builds the sprite path from the mapId set in init, and
 * before setState, setMark and update, which use the six-slot marker array init allocates.
 * register files the NPC in GameContext.npcTable under its mapId; setTile places it on a tile,
 * leaves it out of that table and appends its tile to WorldMap.blockedPairs before registering it
 * as a structure with GameScreen.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Npc extends Building
{
	/** The NPC answers the talk key; otherwise the action key only views it (GameScreen.chooseAction). */
	public boolean   charged;
	public byte      state;
	public boolean   hasFocus;
	public boolean   isTalking;
	public String    name      = "";
	public String    title;
	public String[]  lines;
	public byte      lineCount;
	public boolean   bubbleVisible;
	public boolean   registered;
	private AnimatedSprite[] tasks;
	public int       currentTask;
	/** Set aside by the map: not activated when registered. */
	public boolean   hidden;
	public boolean   placed    = true;
	/** Counted among the special NPCs of the map instead of the active ones. */
	public boolean   special;

	public final void init(int metaData, byte xTile, byte yTile)
	{
		super.initPosition(xTile, yTile);
		super.mapId = metaData;
		super.kind = 1;
		tasks = new AnimatedSprite[6];
		super.direction = 2;
		registered = false;
		bubbleVisible = true;
		super.speed = 4;
		super.pathQueue = new Vector(1, 1);
		super.ready = true;
		super.imageCode = 37;
		super.imageSize = 37;
	}

	public final void setLines(String source)
	{
		lines = TextRenderer.wrapText(source, GameConfig2.screenWidth / 2);
	}

	/**
	 * Sprite metrics come from ImageLoader's table: sizeX from typeId column 0, sizeY from
	 * subTypeId column 1, tile width via tilesFor of column 3, pixel height from column 4 and tile
	 * height from column 5; spriteOffset is tile width × 16, so two tiles give 32.
	 */
	public final void load(short typeId, short subTypeId, boolean playerProgress)
	{
		isTalking = playerProgress;
		super.sizeX = ImageLoader.tableValue(typeId, 0);
		super.sizeY = ImageLoader.tableValue(subTypeId, 1);

		super.spriteKey = "npc";
		super.spriteMode = 3;
		super.widthTiles = tilesFor((byte) ImageLoader.tableValue(typeId, 3));
		super.heightTiles = tilesFor((byte) ImageLoader.tableValue(typeId, 5));
		super.spriteOffset = (short) (super.widthTiles << 4);
		super.spriteHeight = ImageLoader.tableValue(typeId, 4);
		super.sprite = ImageLoader.loadSpriteWithOptions(super.spriteMode,
				ImageLoader.buildPath(String.valueOf(super.mapId), String.valueOf(super.sizeX)),
				String.valueOf(super.sizeY), String.valueOf(super.sizeX),
				super.spriteKey, false, false);
		// If the animation or image is missing, the generic sprite named by imageSize and
		// imageCode (37 from init) is loaded instead and fallbackSprite is set, which
		// getSequenceIndex reads.
		if (super.sprite.loadAnimation() == null || super.sprite.loadImage() == null)
		{
			super.fallbackSprite = true;
			super.sprite = ImageLoader.loadSprite(super.spriteMode,
					ImageLoader.buildPath(String.valueOf(super.mapId), String.valueOf(super.sizeX)),
					String.valueOf(super.imageSize),
					String.valueOf(super.imageCode),
					super.spriteKey);
		}
		super.spriteFrame = (byte) frameForHeight((int) super.heightTiles);
		super.atlas = GameContext.getInstance().sharedAtlas;
		super.frameOffset = 0;
		super.labelOffsetY = (short) -super.spriteHeight;

		setState((byte) -1, super.direction);
		resetState(0);
	}

	/**
	 * Only states 1 to 3 load a marker, into slots 0, 1 and 3; any other value is just stored and
	 * shows nothing. Each call loads the sprite again.
	 */
	public final void setState(byte state)
	{
		this.state = state;

		if (this.state <= 0 || this.state >= 4)
		{
			return;
		}

		if (state == 1)
		{
			currentTask = 0;
		}
		else if (state == 2)
		{
			currentTask = 1;
		}
		else if (state == 3)
		{
			currentTask = 3;
		}

		tasks[currentTask] = ImageLoader.loadSprite(3,
				ImageLoader.buildPath("npctask" + currentTask, "npctask"),
				"npctask", "npctask", "ingame");
		tasks[currentTask].setSequence(currentTask);
	}

	/**
	 * Shows marker mark (a slot of the six task markers) in state markState; state 0 hides the
	 * markers.
	 */
	public final void setMark(byte mark, byte markState)
	{
		if (mark < 0 || mark >= tasks.length)
		{
			return;
		}
		state = markState;
		currentTask = mark;
		if (markState > 0)
		{
			tasks[mark] = ImageLoader.loadSprite(3,
					ImageLoader.buildPath("npctask" + mark, "npctask"),
					"npctask", "npctask", "ingame");
			tasks[mark].setSequence(mark);
		}
	}

	public final void update()
	{
		super.update();
		if (tasks[currentTask] != null)
		{
			tasks[currentTask].update();
		}
	}

	/**
	 * Talking or fallback sprites get four sequences per first argument, offset by one, so (2, 1)
	 * gives 8 + 1 + 1 = 10; otherwise sequence 1.
	 */
	public final int getSequenceIndex(int xTile, int yTile)
	{
		return (isTalking || fallbackSprite) ? (xTile << 2) + yTile + 1 : 1;
	}

	public final void draw(Graphics g)
	{
		drawAt(g, pixelX - GameContext.getInstance().posX, pixelY - GameContext.getInstance().posY);
	}

	public final void drawAt(Graphics g, int xPos, int yPos)
	{
		super.drawAt(g, xPos, yPos);

		// The marker needs the NPC visible and focused, a state of 1 to 3 and a loaded slot; it
		// sits 15 px right of the position and half the sprite height plus 20 px above it.
		if (!visible || !hasFocus)
		{
			return;
		}

		if (state <= 0 || state >= 4)
		{
			return;
		}

		if (tasks[currentTask] == null)
		{
			return;
		}

		tasks[currentTask].paint(g, xPos + 15, yPos - (spriteHeight / 2) - 20);
	}

	public final void drawLabel(Graphics g, byte labelType)
	{
		if (!bubbleVisible)
		{
			return;
		}

		int xPos = pixelX - GameContext.getInstance().posX;
		int yPos = pixelY + labelOffsetY - GameContext.getInstance().posY;

		if (labelType != Settings.noLabelMode)
		{
			int lineOffset = 0;
			// Anchor 33 is Graphics.HCENTER | BOTTOM, so text is centred on xPos; when a name is
			// drawn, the nickname goes one font height above it. useAltColors picks the other
			// colour pairs.
			if (useAltColors)
			{
				if (!name.equals(""))
				{
					TextRenderer.drawOutlinedText(g, "<" + name + ">", xPos, yPos, 898303, 19529, 33);
					lineOffset = 0 - GameConfig2.fontHeight;
				}

				if (!nickname.equals(""))
				{
					TextRenderer.drawOutlinedText(g, nickname, xPos, lineOffset + yPos, 2424772, 682828, 33);
				}
			}
			else
			{
				if (!name.equals(""))
				{
					TextRenderer.drawOutlinedText(g, "<" + name + ">", xPos, yPos, 13762595, 16429489, 33);
					lineOffset = 0 - GameConfig2.fontHeight;
				}

				if (!nickname.equals(""))
				{
					TextRenderer.drawOutlinedText(g, nickname, xPos, lineOffset + yPos, 13762595, 16429489, 33);
				}
			}
		}

		// The speech panel is raised by 4 px plus one font height per line, e.g. 28 px for two 12
		// px lines, and sized from the first line's width plus 12, so lines must be set whenever
		// lineCount is positive.
		if (lineCount > 0)
		{
			yPos -= (4 + (GameConfig2.fontHeight * lines.length));
			int lineWidth;
			int panelWidth;
			lineWidth = GameConfig2.defaultFont.stringWidth(lines[0]);
			panelWidth = lineWidth + 12;
			GameScreen.drawPanelBackground(g, xPos - (panelWidth / 2), yPos, panelWidth, GameConfig2.fontHeight * lines.length);
			g.setColor(16777215);
			for (int i = 0; i < lines.length; i++)
			{
				g.drawString(lines[i], xPos - (panelWidth / 2) + 4, yPos + (i * GameConfig2.fontHeight), 20);
			}
		}
	}

	public final String getDisplayName()
	{
		if (nickname.length() > 0)
		{
			return nickname;
		}

		return name;
	}

	/**
	 * A pending type-1 interaction aimed at this NPC is flushed first. The table is created on
	 * first use, and Hashtable.put replaces any earlier NPC with the same mapId.
	 */
	public final void register()
	{
		if (GameContext.getInstance().interactType == 1 && GameContext.getInstance().interactId == super.mapId)
		{
			GameConfig.gameScreen.flushPendingAction();
		}

		registered = true;

		if (GameContext.getInstance().npcTable == null)
		{
			GameContext.getInstance().npcTable = new Hashtable(1);
		}

		GameContext.getInstance().npcTable.put(new Integer(super.mapId), this);
	}

	public final void setTile(byte xTile, byte yTile)
	{
		if (!registered)
		{
			register();
			WorldMap.getInstance().routeIndex++;
			GameScreen.clearStructureSlot(this);
		}

		// Removing the entry lowers routeIndex again and sets npcTable back to null once it is
		// empty, so null means no NPC is filed.
		if (registered && GameContext.getInstance().npcTable.containsKey(new Integer(super.mapId)))
		{
			WorldMap.getInstance().routeIndex--;
			GameContext.getInstance().npcTable.remove(new Integer(super.mapId));

			if (GameContext.getInstance().npcTable.isEmpty())
			{
				GameContext.getInstance().npcTable = null;
			}
		}

		registered = false;
		tileX = xTile;
		tileY = yTile;
		pixelX = pixelXFromTile();
		pixelY = pixelYFromTile();
		setState((byte) 0, (byte) 2);

		// blockedPairs grows by one row per call, copying the old rows, and each row holds tileY
		// then tileX.
		if (WorldMap.getInstance().blockedPairs == null)
		{
			WorldMap.getInstance().blockedPairs = new byte[1][2];
		}
		else
		{
			byte[][] tmp = WorldMap.getInstance().blockedPairs;
			WorldMap.getInstance().blockedPairs = new byte[tmp.length + 1][2];
			System.arraycopy(tmp, 0, WorldMap.getInstance().blockedPairs, 0, tmp.length);
		}

		WorldMap.getInstance().blockedPairs[WorldMap.getInstance().blockedPairs.length - 1][0] = tileY;
		WorldMap.getInstance().blockedPairs[WorldMap.getInstance().blockedPairs.length - 1][1] = tileX;
		GameScreen.getInstance().registerStructure(this);
	}
}
