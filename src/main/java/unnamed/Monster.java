/*
 * Drives a hostile map creature (kind 3) on top of Building's movement and drawing. moveStep,
 * startWalk, startHit and setAction each set a phase and zero stepTimer; hitTick and updateAction
 * then carry that phase on tick by tick, and both can end in reset, which drops the four paths,
 * dismisses any open dialog for this mapId and unregisters the effect. drawLabel rebuilds its
 * cached label only when the label mode changes, then draws any speech bubble above it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Building
{
	public byte dirX;
	public byte dirY;
	public byte stepCount;
	public byte actionArg;
	public boolean highlighted;
	private String[] lines;
	private boolean hasLines;
	public boolean flag;
	public byte rankIndex;
	private boolean awake;
	private byte action;

	public Monster()
	{
		super.kind = 3;
		super.hostile = true;
		super.speed = 4;
		super.pathQueue = new Vector<Object>(1, 1);
		super.ready = true;
		super.imageCode = 280;
		super.imageSize = 280;
	}

	public final void setLines(String res)
	{
		lines = TextRenderer.wrapText(res, GameConfig2.screenWidth / 2);
		hasLines = true;
		bubbleTimer = 0;
	}

	protected final void moveStep(byte direction)
	{
		moving = false;
		this.direction = direction;
		setPhase((byte) 1);
		stepTimer = 0;
		stepSize = 16;

		if (pendingSpeed != 0)
		{
			speed = pendingSpeed;
			pendingSpeed = 0;
		}

		if (this.direction == 1)// 向上
		{
			if (WorldMap.getInstance().isPassable(tileX, tileY - 1))
			{
				shiftTile(0, -1);
				moving = true;
			}
		}
		else if (this.direction == 2) // 向下
		{
			if (WorldMap.getInstance().isPassable(tileX, tileY + 1))
			{
				shiftTile(0, 1);
				moving = true;
			}
		}
		else if (this.direction == 3) // 向左
		{
			if (WorldMap.getInstance().isPassable(tileX - 1, tileY))
			{
				shiftTile(-1, 0);
				moving = true;
			}
		}
		else if (this.direction == 4) // 向右
		{
			if (WorldMap.getInstance().isPassable(tileX + 1, tileY))
			{
				shiftTile(1, 0);
				moving = true;
			}
		}

		// When the sprite's rectangle is not on screen, the pixel position is moved by the whole
		// stepSize here, the path is cleared and the monster goes back to phase 0 with ready set
		// and moving false.
		if (!WorldMap.getInstance().isRectVisible(pixelX, spriteOffset, pixelY, spriteHeight))
		{
			ready = true;

			if (this.direction == 1) // 向上
			{
				pixelY -= stepSize;
			}
			else if (this.direction == 2) // 向下
			{
				pixelY += stepSize;
			}
			else if (this.direction == 4) // 向右
			{
				pixelX += stepSize;
			}
			else if (this.direction == 3) // 向左
			{
				pixelX -= stepSize;
			}

			clearPath();
			refreshBounds();
			moving = false;
			setPhase((byte) 0);
		}

		refreshFrame();
	}

	protected final void startWalk(byte direction)
	{
		setPhase((byte) 0);
		ready = true;
		stepTimer = 0;
		moving = false;
		this.direction = direction;

		if (sprite.name.equals("1712/207"))
		{
			FontManager.getInstance();
			new StringBuffer().append("Stand").append(sprite.getSequence()).append("/").append(sprite.getFrame()).toString();
		}

		refreshFrame();
	}

	protected final void startHit(byte direction)
	{
		// Entering the hit phase (5) cancels what is in flight: the wait counter restarts for
		// hitTick, the temp and path references are dropped, and a dialog or a pending type-3
		// interaction aimed at this mapId is closed.
		setPhase((byte) 5);
		stepTimer = 0;
		this.direction = direction;
		waitTicks = 0;
		tempD = null;
		pathC = null;
		pathD = null;
		pathA = null;
		pathB = null;

		if (DialogManager.currentDialog != null)
		{
			DialogManager.currentDialog.dismiss(mapId);
		}

		if (GameContext.getInstance().interactType == 3 && GameContext.getInstance().interactId == mapId)
		{
			GameConfig.gameScreen.flushPendingAction();
		}

		if (!awake)
		{
			awake = true;
		}

		if (!WorldMap.getInstance().isRectVisible(pixelX, spriteOffset, pixelY, spriteHeight))
		{
			reset();
		}

		refreshFrame();
		// waitLimit is the cooldown delay plus the 5 blink ticks, cast to a byte, so the sum must
		// stay below 128. With a delay of 10 it is 15: ticks 1 to 4 toggle visibility, tick 5
		// shows the monster, and tick 16 hides it and runs reset.
		waitLimit = (byte) (Building.calcDelay(cooldownBase, 1) + 5);
	}

	protected final void hitTick()
	{
		stepTimer++;
		waitTicks++;

		if (waitTicks < 5)
		{
			visible = !visible;
			return;
		}
		else if (waitTicks == 5)
		{
			visible = true;
			return;
		}
		else if (waitTicks > waitLimit)
		{
			ready = true;
			visible = false;
			reset();
		}
	}

	private void reset()
	{
		pathC = null;
		pathD = null;
		pathA = null;
		pathB = null;
		if (DialogManager.currentDialog != null)
		{
			DialogManager.currentDialog.dismiss(mapId);
		}
		GameScreen.unregisterEffect(this);
	}

	/**
	 * startWalk first puts the monster back into a standing state; then ready is cleared and phase
	 * 3 keeps it busy until updateAction, driven by the stored action code, sets ready again.
	 */
	protected final void setAction(byte action)
	{
		startWalk(direction);
		ready = false;
		setPhase((byte) 3);
		this.action = action;
		stepTimer = 0;
	}

	protected final void updateAction()
	{
		// Codes 1, 3, 4 and 5 set ready and stand on their first call: 1 clears every temp and
		// path reference and places the monster on the tile in dirX and dirY, 4 first flushes a
		// pending type-3 interaction on this mapId and hides it if visible, and 5 moves to the
		// tile in stepCount and actionArg.
		if (action == 1)
		{
			boxX = boxY;
			prevBoxX = prevBoxY;
			tempA = null;
			tempB = null;
			tempC = null;
			pathC = null;
			pathD = null;
			pathA = null;
			pathB = null;
			visible = true;
			tempD = null;
			action = 0;
			ready = true;
			setTile(dirX, dirY);
			startWalk(direction);
		}
		else if (action == 2)
		{
			stepTimer++;

			// Action 2 keeps ready false for 11 calls: stepTimer counts 1 to 11 and the first
			// value above 10 runs reset.
			if (stepTimer > 10)
			{
				stepTimer = 0;
				reset();
				ready = true;
			}
		}
		else if (action == 3)
		{
			ready = true;
			startWalk(direction);
		}
		else if (action == 4)
		{
			if (visible)
			{
				if (GameContext.getInstance().interactType == 3 && GameContext.getInstance().interactId == mapId)
				{
					GameConfig.gameScreen.flushPendingAction();
				}

				visible = false;
			}

			ready = true;
			startWalk(direction);
		}
		else if (action == 5)
		{
			if (visible)
			{
				visible = false;
			}

			setTile(stepCount, actionArg);

			if (!visible)
			{
				visible = true;
			}

			ready = true;
			startWalk(direction);
		}
	}

	/**
	 * Phase 5 always uses sequence 0 and phase 4 borrows phase 2's pair; otherwise each phase owns
	 * two sequences from 1 + 2 × phase, with facings 2 and 3 folded onto 0 and 1. Phase 1 facing 3
	 * gives 1 + 2 + 1 = 4.
	 */
	public final int getSequenceIndex(int phase, int facing)
	{
		int i = 0;

		if (phase == 4)
		{
			phase = 2;
		}

		if (phase == 5)
		{
			i = 0;
		}
		else if (facing == 0 || facing == 1)
		{
			i = 1 + (phase << 1) + facing;
		}
		else
		{
			i = 1 + (phase << 1) + (facing - 2);
		}

		return i;
	}

	public final void drawLabel(Graphics g, byte nameMode)
	{
		int xPos = pixelX - GameContext.getInstance().posX;
		int i0 = pixelY + labelOffsetY - GameContext.getInstance().posY;

		// labelText is cached and rebuilt only when nameMode differs from the last mode used, so a
		// changed nickname or level shows only after a mode change. Mode 2 indexes rankNames by
		// rankIndex, which must be in range.
		if (labelMode != nameMode)
		{
			labelMode = nameMode;
			switch (labelMode)
			{
			case 0:
				labelText = nickname;
				break;

			case 1:
				labelText = "LV " + level;
				break;

			case 2:
				labelText = GameConfig2.rankNames[rankIndex];
				break;

			case 3:
				labelText = labelFor(typeCode);
				break;

			case 4:
				labelText = null;
				break;
			}
		}

		if (nameMode == 4)
		{
			if (!focused)
			{
				GameScreen.drawPanelBar(g, xPos + 1, i0 + 1, boxX, boxY, 41445, 20114);
			}
			else
			{
				GameScreen.drawPanelBar(g, xPos + 1, i0 + 1, boxX, boxY, 15007783, 9568256);
			}
		}
		else if (nameMode != Settings.noLabelMode)
		{
			if (!focused)
			{
				TextRenderer.drawOutlinedText(g, labelText, xPos, i0, 2424772, 682828, 33);
			}
			else if (highlighted)
			{
				TextRenderer.drawOutlinedText(g, labelText, xPos + 1, i0 + 1, 16777147, 15623697, 33);
			}
			else
			{
				TextRenderer.drawOutlinedText(g, labelText, xPos + 1, i0 + 1, 13762595, 16429489, 33);
			}
		}

		if (bubbleTimer > 0)
		{
			if (hasLines)
			{
				drawBubble(g, xPos, i0 - GameConfig2.fontHeight, lines);
			}
			else
			{
				drawBubble(g, xPos, i0 - GameConfig2.fontHeight, tipLines);
			}
		}
	}

	private static void drawBubble(Graphics g, int x, int y, String[] lines)
	{
		MenuPanel.getInstance().drawOptionMenu(x, y, lines, (byte) 3);
	}

	protected final void onFrame(int prevFrame)
	{
		if (hasLines && getRemaining() == 0)
		{
			hasLines = false;
			lines = null;
		}
	}

	public final void onWake()
	{
		super.onWake();

		if (!awake)
		{
			awake = true;
		}
	}

	/**
	 * Clamps index into SpeedTable.speeds and queues that speed, which moveStep applies at the
	 * start of its next step; with four entries, 9 becomes 3 and -2 becomes 0.
	 */
	public final void setSpeed(byte index)
	{
		if (index >= SpeedTable.speeds.length)
		{
			index = (byte) (SpeedTable.speeds.length - 1);
		}
		else if (index < 0)
		{
			index = 0;
		}

		pendingSpeed = SpeedTable.speeds[index];
	}

	public final void setTile(byte tx, byte ty)
	{
		tileX = tx;
		tileY = ty;
		pixelX = pixelXFromTile();
		pixelY = pixelYFromTile();
	}
}
