package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A skill animation: played on a target (Building.playEffect) or standing alone on the map. It
 * runs loopCount times through its sequence and then ends. layer 1 draws it under the target, 2
 * over it (default 2); followTarget keeps it on a moving target; speed is frames per update
 * (default 1); scale 1 is the normal size.
 */
public final class SkillEffect extends Building
{
	public int loopCount = 1;
	public int scale = 1;
	public boolean followTarget;
	/** Target position when the effect was attached, for effects that do not follow. */
	private int anchorX = Integer.MIN_VALUE;
	private int anchorY;

	/** Loads /skill/imageId.png and /skill/animId; mode is the first sequence. */
	public SkillEffect(short imageId, short animId, byte mode)
	{
		sprite = ImageLoader.loadSprite(7, ImageLoader.buildPath("skill", String.valueOf(imageId)),
				String.valueOf(imageId), String.valueOf(animId), "skill");
		layer = 2;
		speed = 1;
		// The sprite repeats without end; advance() counts the loops itself, by the frame wrapping
		// back, and ends the effect after loopCount of them.
		sprite.setRepeat(-1);
		// Modes count from 1, so mode 1 is sequence 0; a mode of 0 or below also falls back to the
		// first sequence.
		sprite.setSequence(mode > 0 ? mode - 1 : 0);
		phase = 0;
	}

	/** One update; false once the last loop has ended or nothing could be loaded. */
	public final boolean advance()
	{
		if (sprite == null || sprite.loadAnimation() == null)
		{
			visible = false;
			return false;
		}
		// speed frames per update. With speed 3 a loop can end on the first step, and then the
		// other two steps are not run.
		for (int i = 0; i < speed; i++)
		{
			int frame = sprite.getFrame();
			sprite.update();
			// A frame lower than the one before means the sequence wrapped, which is one loop
			// done. With loopCount 2 the effect ends on the second wrap.
			if (sprite.getFrame() < frame && --loopCount <= 0)
			{
				visible = false;
				return false;
			}
		}
		return visible;
	}

	/** Animation of a standing effect. */
	public final void update()
	{
		if (visible)
		{
			advance();
		}
	}

	/** The sprite is chosen at construction; the phase does not change it. */
	public final void refreshFrame()
	{
	}

	/** Draws the effect on a target. */
	public final void paintOn(Graphics g, Building target)
	{
		if (!visible || sprite == null)
		{
			return;
		}
		// Integer.MIN_VALUE marks "not yet attached". The first paint fixes the position, and
		// later paints keep it unless followTarget is set.
		if (followTarget || anchorX == Integer.MIN_VALUE)
		{
			anchorX = target.pixelX;
			anchorY = target.pixelY;
		}
		// Map pixels to screen pixels: the camera offset in GameContext is subtracted.
		sprite.paint(g, anchorX - GameContext.getInstance().posX, anchorY - GameContext.getInstance().posY);
	}
}
