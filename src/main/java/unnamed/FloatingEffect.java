/*
 * Moves a short-lived floating marker, either a numbered sprite chosen by the type or a text
 * string, along an arc from a fixed start offset. Each update adds the horizontal speed, lifts the
 * marker by the vertical speed and then lets a negative gravity slow it, returning false once the
 * effect should be removed. paint draws it at the caller's position plus the start offset and the
 * accumulated drift. The numbers shown beside sprite markers are read from GameContext at paint
 * time, not stored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FloatingEffect
{
	private byte type;//漂移字符类型

	private byte variant;//文字类型

	private int imageId;//道具ID

	private int offsetX;

	private int offsetY;//坐标

	private int driftX = 0;

	private int driftY = 0;

	private int maxDriftY;

	private int speedX;

	private int verticalSpeed;

	private byte style;//样式

	private byte phase;//阶段

	private String text;

	private static int horizontalSpeedRange = 8;

	private static int initialVerticalSpeed = 15;

	private int textInitialSpeed = 12;

	private int gravity = -5;

	private int textGravity = -2;

	public FloatingEffect(byte type, byte phase, byte style, int imageId, int offsetX, int offsetY)
	{
		this.type = type;
		this.imageId = imageId;		
		this.offsetX = offsetX;		
		this.offsetY = offsetY;
		this.style = style;
		this.phase = phase;
		
		if (this.style == 3)
		{
			this.phase = 13;
		}
		
		// phaseType is 13 when style 3 forced the phase, 2 for phase 3 and 1 otherwise; 1 drifts
		// left and 2 drifts right, while 13 keeps speedX at 0 so the marker rises straight.
		int phaseType = (this.phase == 13) ? 13 : ((phase == 3) ? 2 : 1);
		
		if (phaseType != 13)
		{
			if (style == 2)
			{
				// Style 2 moves at the full 8 per update; other styles take a random magnitude
				// instead.
				this.speedX = (phaseType == 1) ? (-horizontalSpeedRange) : horizontalSpeedRange;
			}
			else
			{
				this.speedX = (phaseType == 1) ? (-ArrayUtil.randomRange(0, horizontalSpeedRange + 1)) : ArrayUtil.randomRange(0, horizontalSpeedRange + 1);
			}
		}
		this.verticalSpeed = initialVerticalSpeed;
		
		// maxDriftY is the starting drift of 0, so update ends the effect once the marker falls
		// back below its start.
		this.maxDriftY = this.driftY;
		if (this.style != 3)
		{
			// variant picks the drawNumberSprite case in paint; style 3 and types other than 2, 3,
			// 11 and 21 leave it at 0, which draws no number.
			if (this.type == 2)
			{
				this.variant = 2;
				return;
			}
			if (this.type == 3)
			{
				this.variant = 1;
				return;
			}
			if (this.type == 11)
			{
				this.variant = 3;
				return;
			}
			if (this.type == 21)
			{
				this.variant = 4;
			}
		}

	}

	public FloatingEffect(byte type, byte style, String text, int offsetX, int offsetY)
	{
		// Text effects always get type 5 and phase 13, which select the lighter text gravity in
		// update and the text branch in paint.
		this.type = 5;
		this.phase = 13;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
		this.verticalSpeed = this.textInitialSpeed;
		this.text = text;
	}
	
	public final boolean update()
	{
		this.driftX += this.speedX;
		this.driftY -= this.verticalSpeed;
		// Sprite trace with speed 15 and gravity -5: driftY goes -15, -25, -30, -30, -25, -15, 0,
		// 20, so the call returns true seven times and false on the eighth.
		this.verticalSpeed += (this.type == 5 && this.phase == 13) ? this.textGravity : this.gravity;
		if (this.type == 5 && this.phase == 13)
		{
			// Text trace with speed 12 and gravity -2: the speed reaches 0 on the sixth call,
			// after a rise of 42, and that call returns false.
			if (this.verticalSpeed <= 0)
				return false;
		}
		return this.driftY <= this.maxDriftY;
	}

	public final void paint(Graphics graphics, int motionOffsetX, int motionOffsetY, int strokeColor)
	{
		if (this.type == 5)
		{
			// Text returns early, so it never gets the style badges below.
			TextRenderer.drawOutlinedText(graphics, this.text, motionOffsetX + this.offsetX + this.driftX, motionOffsetY + this.offsetY + this.driftY, 16719432, 6029586, strokeColor);
			return;
		}
		switch (this.variant)
		{
		case 1:
			GameScreen.drawNumberSprite(graphics, this.imageId, motionOffsetX + this.offsetX + this.driftX, motionOffsetY + this.driftY, (byte)1, GameContext.getInstance().coinCount);
			break;

		case 2:
			GameScreen.drawNumberSprite(graphics, this.imageId, motionOffsetX + this.offsetX + this.driftX, motionOffsetY + this.driftY, (byte)2, GameContext.getInstance().speedLevel);
			break;

		case 3:
			GameScreen.drawNumberSprite(graphics, this.imageId, motionOffsetX + this.offsetX + this.driftX, motionOffsetY + this.driftY, (byte)3, GameContext.getInstance().hitPoints);
			break;

		case 4:
			GameScreen.drawNumberSprite(graphics, this.imageId, motionOffsetX + this.offsetX + this.driftX, motionOffsetY + this.driftY, (byte)4, GameContext.getInstance().difficulty);
			break;
		}
		// Styles 2 and 3 add a badge sprite, id 1 or 0, after any number.
		if (this.style == 2)
		{
			GameScreen.drawSpriteAt(graphics, 1, motionOffsetX + this.offsetX + this.driftX, motionOffsetY + this.driftY, GameContext.getInstance().shieldCount);
			return;
		}
		if (this.style == 3)
		{
			GameScreen.drawSpriteAt(graphics, 0, motionOffsetX + this.offsetX + this.driftX, motionOffsetY + this.driftY, GameContext.getInstance().shieldCount);
		}
	}
}
