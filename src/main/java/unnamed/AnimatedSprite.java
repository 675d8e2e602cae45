/*
 * Plays a frame animation from an AnimationData resource and draws it with a companion Image. Both
 * are fetched through ResourceCache by an index and path pair and are loaded through ImageLoader
 * on a miss. setSequence or setState picks a sequence and resets playback. update is called once
 * per game tick: it counts frame durations and steps or loops frames under the repeat count. paint
 * or paintSequence draws a frame by walking from the sequence table to the frame table to a list
 * of parts, each either an image region drawn with an optional mirror or rotation, or an arc,
 * line, rectangle or rounded rectangle from the shape tables.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite
{
	public String name = "";

	private String animationPath = "";

	private String imagePath = "";

	/**
	 * Cache slot paired with the two paths; -1 until the constructor sets it.
	 */
	private int index = -1;

	/**
	 * frameRanges entry of the frame update last moved to, read only by paintSprite; 0 until the
	 * first frame step.
	 */
	private int spriteIndex;

	/**
	 * -1 means no sequence is chosen: getFrameCount returns 0, update returns early and
	 * paintSequence draws nothing.
	 */
	private int sequence = -1;

	/**
	 * Position within the current sequence, counted from 0; update briefly sets it to -1 when
	 * wrapping so the shared increment lands on 0.
	 */
	private int frame;

	/**
	 * Updates counted against the current frame's duration, kept in slot 1 of its frameInfo row.
	 */
	private int tick;

	private int offsetX;

	private int offsetY;

	/**
	 * Frame count of the current sequence, refreshed in update each time a frame's duration runs
	 * out.
	 */
	private int frameLength;

	/**
	 * -1 loops forever, 0 stops at the end of the current pass, and a positive value counts
	 * further passes; setSequence and every wrap in update each consume one.
	 */
	private int repeat = -1;

	private static int stride = 2;

	/**
	 * active, running and finished are set together by setSequence and by stop; only running gates
	 * update.
	 */
	private boolean active = false;

	private boolean running = false;

	private boolean finished = false;

	/**
	 * Reloaded on every update call, so a setResource switch takes effect at the next update.
	 */
	private AnimationData data;

	private Image image;

	public AnimatedSprite(String name, String animationPath, String imagePath, String label, int index)
	{
		this.name = name;
		this.animationPath = animationPath;
		this.imagePath = imagePath;
		this.index = index;
		// Either may come back null when its file is absent; update then does nothing and image
		// parts are skipped when drawing.
		this.data = this.loadAnimation();
		this.image = this.loadImage();
	}

	public final AnimationData loadAnimation()
	{
		return findAnimation(this.index, this.animationPath);
	}

	public static AnimationData findAnimation(int index, String path)
	{
		AnimationData animation;
		// Lookups are keyed by index and path together; on a miss ImageLoader is prepared and,
		// only if the file exists, fills the cache before a second lookup, so an absent file
		// yields null.
		if ((animation = (AnimationData) ResourceCache.getInstance().get(index, path)) == null)
		{
			ImageLoader.prepare();
			if (ImageLoader.exists(path))
			{
				ImageLoader.cacheAnimation(index, path);
				animation = (AnimationData) ResourceCache.getInstance().get(index, path);
			}
		}

		return animation;
	}

	public final Image loadImage()
	{
		return findImage(this.index, this.imagePath);
	}

	public static Image findImage(int index, String path)
	{
		ImageResource resource;
		Image image = null;
		// Same cache-then-load route as findAnimation; the cached ImageResource is unwrapped to
		// its Image, and null is returned when neither lookup finds one.
		if ((resource = (ImageResource) ResourceCache.getInstance().get(index, path)) == null)
		{
			ImageLoader.prepare();
			if (ImageLoader.exists(path))
			{
				ImageLoader.cacheImage(index, path);
				resource = (ImageResource) ResourceCache.getInstance().get(index, path);
			}
		}
		if (resource != null)
		{
			image = resource.getImage();
		}

		return image;
	}

	public final boolean setResource(String animationPath, String imagePath, String label, int index)
	{
		boolean loaded = false;
		AnimationData animation = findAnimation(index, animationPath);
		Image image = findImage(index, imagePath);
		// Paths and index change only when both resources resolve, so a failed switch keeps the
		// old ones; the data and image fields are left alone here and are refreshed by the next
		// update.
		if (animation != null && image != null)
		{
			this.animationPath = animationPath;
			this.imagePath = imagePath;
			this.index = index;
			loaded = true;
		}

		return loaded;
	}

	public final void setSequence(int sequence)
	{
		this.sequence = sequence;
		this.frame = 0;
		this.tick = 0;
		this.running = true;
		this.active = true;
		this.finished = false;
		// Each call consumes one pending repeat, so setRepeat must come first: setRepeat(2) then
		// setSequence leaves 1, and update then plays the sequence twice before stopping.
		if (this.repeat > 0)
		{
			--this.repeat;
		}
		else
		{
			// Values below -1 are left unchanged and only lead to a DebugLog call.
			if (this.repeat < -1)
			{
				DebugLog.log();
			}
		}
	}

	public final int getSequence()
	{
		return this.sequence;
	}

	/** Another name of setSequence. */
	/**
	 * Puts the sprite on the sequence of a state (phase) facing dir, as the map objects number
	 * them: four sequences per state, directions 1..4 (anything else faces the first).
	 */
	public final void setState(byte state, byte dir)
	{
		// State 3 facing dir 2 gives (3 << 2) + 1 = 13; dir 0 or 5 gives 12.
		setSequence((state << 2) + (dir >= 1 && dir <= 4 ? dir - 1 : 0));
	}

	public final void setAnimation(int sequence)
	{
		setSequence(sequence);
	}

	/** Another name of update: one frame on. */
	public final void nextFrame()
	{
		update();
	}

	/** Other names of paintSequence: frame `frame` of a sequence. */
	public final void drawFrame(Graphics graphics, int sequence, int frame, int x, int y)
	{
		paintSequence(graphics, sequence, frame, x, y);
	}

	public final void paintFrame(Graphics graphics, int sequence, int frame, int x, int y)
	{
		paintSequence(graphics, sequence, frame, x, y);
	}

	public final void draw(Graphics graphics, int sequence, int frame, int x, int y)
	{
		paintSequence(graphics, sequence, frame, x, y);
	}

	/** Another name of paint: the current frame. */
	public final void draw(Graphics graphics, int x, int y)
	{
		paint(graphics, x, y);
	}

	public final void drawIcon(Graphics graphics, int sequence, int frame, int x, int y)
	{
		paintSequence(graphics, sequence, frame, x, y);
	}

	/** Another name of paintSequence (GameScreen.drawBanner). */
	public final void drawAt(Graphics graphics, int sequence, int frame, int x, int y)
	{
		paintSequence(graphics, sequence, frame, x, y);
	}

	public final void drawImage(Graphics graphics, int sequence, int frame, int x, int y)
	{
		paintSequence(graphics, sequence, frame, x, y);
	}

	/** Other names of getSequence and setSequence. */
	public final int getCurrentAction()
	{
		return getSequence();
	}

	public final int getIndex()
	{
		return getSequence();
	}

	public final void setIndex(int sequence)
	{
		setSequence(sequence);
	}

	/** Another name of setSequence. */
	public final void setTransform(int sequence)
	{
		setSequence(sequence);
	}

	/** Restarts the current sequence at a frame. */
	public final void setFrame(int frame)
	{
		this.frame = frame;
		this.tick = 0;
	}

	/**
	 * 获取序列的帧数
	 */
	public final int getFrameCount()
	{
		int count = 0;
		int rangeIndex;
		// animationRanges holds an inclusive start and end frame index per sequence, two shorts
		// each; start 4 and end 7 yield 7 - 4 + 1 = 4 frames.
		if (this.sequence >= 0 && this.data != null && ((rangeIndex = this.sequence << 1) + 1) < this.data.animationRanges.length)
		{
			count = this.data.animationRanges[rangeIndex + 1] - this.data.animationRanges[rangeIndex] + 1;
		}

		return count;
	}

	public final int getFrame()
	{
		return this.frame;
	}

	public final void setRepeat(int repeat)
	{
		this.repeat = repeat;
	}

	public final int getSequenceCount()
	{
		// Two entries per sequence, so a table of 10 shorts gives 5 sequences.
		return (this.data != null) ? (this.data.animationRanges.length >>> 1) : 0;
	}

	/**
	 * 更新帧
	 */
	public final void update()
	{
		// Once loaded these are cache hits, and reloading here is what makes a setResource switch
		// visible.
		this.data = this.loadAnimation();
		this.image = this.loadImage();
		
		if (this.data != null && this.image != null && this.data.animationRanges != null)
		{
			if (!this.running)
			{
				return;
			}
			try
			{

				// 序列超出范围则返回
				int rangeIndex;
				if ((rangeIndex = this.sequence << 1) < 0 || rangeIndex >= this.data.animationRanges.length) {
					return;
				}

				// 当前帧的持续时间未到则继续计时
				int frameIndex = this.data.animationRanges[rangeIndex] + this.frame;
				// frameInfo has four shorts per frame: slot 0 is the frameRanges entry to draw and
				// slot 1 the duration in ticks. With duration 3 the first frame advances on the
				// fourth call and later frames on the third, because the advancing call leaves
				// tick at 1.
				if (this.tick < this.data.frameInfo[(frameIndex << 2) + 1])
				{
					++this.tick;
					return;
				}

				// If the sequence's end entry is missing, frameLength keeps its previous value.
				if ((rangeIndex = this.sequence << 1) + 1 < this.data.animationRanges.length)
				{
					this.frameLength = this.data.animationRanges[rangeIndex + 1] - this.data.animationRanges[rangeIndex] + 1;
				}

				// 若帧数大于最大帧数
				if (this.frame >= this.frameLength - 1)
				{
					// 重复次数为0
					if (this.repeat == 0)
					{
						// At the last frame, repeat decides: 0 stops and leaves the last frame
						// showing, -1 wraps, and a positive count is decremented and wraps.
						stop();
						return;
					}
					// 若为无限循环
					if (this.repeat == -1)
					{
						// -1 rather than 0 because the shared step below adds one.
						this.frame = -1;
						//处理多次循环
					}
					else if (this.repeat > 0)
					{
						--this.repeat;
						this.frame = -1;
					}
				}
				int nextFrame = this.frame + 1;
				if (this.data != null)
				{
					this.frame = nextFrame;
					this.tick = 0;
					int nextIndex = this.data.animationRanges[this.sequence << 1] + nextFrame;
					// Records the frameRanges entry of the new frame for paintSprite.
					this.spriteIndex = this.data.frameInfo[nextIndex << 2];
				}
				// The advancing call counts as the first tick of the new frame.
				++this.tick;
			}
			catch (Exception e)
			{
				// An index outside the tables is caught and printed here; fields already changed
				// during this call keep their new values.
				e.printStackTrace();
				System.out.println();
			}
		}
	}

	public final void paint(Graphics graphics, int x, int y)
	{
		paintSequence(graphics, this.sequence, this.frame, x, y);
	}

	public final void paintSequence(Graphics graphics, int sequence, int frame, int x, int y)
	{
		if (this.data != null && this.data.animationRanges != null)
		{
			int rangeIndex;
			// The test keeps both entries of the sequence's pair inside the table; the frame
			// offset is not checked, so callers must pass a frame within the sequence.
			if ((rangeIndex = sequence << 1) < this.data.animationRanges.length - 1 && rangeIndex >= 0)
			{
				int frameIndex = this.data.animationRanges[rangeIndex] + frame;
				// Sequence start plus frame gives a frameInfo row, whose slot 0 picks a
				// frameRanges pair bounding this frame's parts in partData.
				int spriteFrame = this.data.frameInfo[frameIndex << 2];
				int part = this.data.frameRanges[spriteFrame << 1];
				int end = this.data.frameRanges[(spriteFrame << 1) + 1];
				while (part < end)
				{
					int cursor = part;
					if (this.data != null)
					{
						// The clip is saved before each part and restored after it, because image
						// parts narrow it with clipRect.
						int clipX = graphics.getClipX();
						int clipY = graphics.getClipY();
						int clipWidth = graphics.getClipWidth();
						int clipHeight = graphics.getClipHeight();
						// Each part takes four shorts: part index, x and y offsets from the sprite
						// origin, and a flags value cast to byte.
						short partIndex = this.data.partData[cursor++];
						this.paintPart(graphics, this.data.partData[cursor++] + x, this.data.partData[cursor++] + y, partIndex, (byte)this.data.partData[cursor]);
						graphics.setClip(clipX, clipY, clipWidth, clipHeight);
					}

					part += 4;
				}
			}
		}
		else
		{
			return;
		}
	}

	public final void paintSprite(Graphics g, int x, int y)
	{
		if (this.data != null)
		{
			// Draws the entry chosen by the last frame step in update, not the current sequence
			// and frame; the clip is saved once and restored after every part.
			int part = this.data.frameRanges[this.spriteIndex << 1];
			int end = this.data.frameRanges[(this.spriteIndex << 1) + 1];
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			while (part < end)
			{
				int partIndex = this.data.partData[part++];
				paintPart(g, this.data.partData[part++] + x, this.data.partData[part++] + y, partIndex, (byte)this.data.partData[part++]);
				g.setClip(clipX, clipY, clipWidth, clipHeight);
			}
		}
	}

	/**
	 * 绘制部分图像
	 * 
	 * @param graphics
	 * @param x
	 * @param y
	 * @param partIndex
	 * @param flags
	 */
	private void paintPart(Graphics graphics, int x, int y, int partIndex, byte flags)
	{
		if (data == null)
		{
			return;
		}

		/**
		 * 奇数标记为几何图形
		 */
		if ((flags & 1) != 0)
		{
			// Odd flags pick a shape table: 1 and 3 arcs, 5 lines, 7 and 9 rectangles, 11 and 13
			// rounded rectangles, the second of each pair filled; any other odd value draws
			// nothing.
			if (flags == 1 || flags == 3)
			{
				// Five ints per arc: width, height, start angle, arc angle and RGB color.
				int index = partIndex * 5;
				int width = data.arcs[index];
				int height = data.arcs[index + 1];
				int startAngle = data.arcs[index + 2];
				int arcAngle = data.arcs[index + 3];
				int color = data.arcs[index + 4];
				int fill = flags == 3 ? 1 : 0;

				int left = x;
				int top = y;
				int flip = 0;
				if (flip == 1)
				{
					left = -left - width;
				}
				else if (flip == 2)
				{
					top = -top - height;
				}

				// The offset from setOffset shifts every part, shapes and image regions alike.
				int drawX = left + this.offsetX;
				int drawY = top + this.offsetY;

				graphics.setColor(color);
				if (fill == 0)
				{
					graphics.drawArc(drawX, drawY, width, height, startAngle, arcAngle);
				}
				else
				{
					graphics.fillArc(drawX, drawY, width, height, startAngle, arcAngle);
				}
				return;
			}
			else if (flags == 5)
			{
				int index = partIndex * 3;
				// Three ints per line: end x, end y and color; the start point is the part
				// position.
				int x2 = data.lines[index];
				int y2 = data.lines[index + 1];
				int color = data.lines[index + 2];
				int y2Copy = y2;
				int x2Copy = x2;
				int y1 = y;
				int x1 = x;
				byte flip = 0;

				if (flip == 1)
				{
					x1 = -x1;
					x2Copy = -x2Copy;
				}
				else if (flip == 2)
				{
					y1 = -y1;
					y2Copy = -y2Copy;
				}

				int startX = x1 + this.offsetX;
				int endX = x2Copy + this.offsetX;
				int startY = y1 + this.offsetY;
				int endY = y2Copy + this.offsetY;

				graphics.setColor(color);
				graphics.drawLine(startX, startY, endX, endY);
				return;
			}
			else if (flags == 7 || flags == 9)
			{
				// Three ints per rectangle: width, height and color.
				int index = partIndex * 3;
				int width = data.rects[index];
				int height = data.rects[index + 1];
				int color = data.rects[index + 2];
				int fill = flags == 9 ? 1 : 0;

				int left = x;
				int top = y;

				graphics.setColor(color);
				int flip = 0;

				if (flip == 1)
				{
					left = -left - width;
				}
				else if (flip == 2)
				{
					top = -top - height;
				}

				int drawX = left + this.offsetX;
				int drawY = top + this.offsetY;

				if (fill == 0)
				{
					graphics.drawRect(drawX, drawY, width, height);
				}
				else
				{
					graphics.fillRect(drawX, drawY, width, height);
				}
				return;
			}
			else if (flags == 11 || flags == 13)
			{
				// Five ints per rounded rectangle: width, height, corner arc width, corner arc
				// height and color.
				int index = partIndex * 5;
				int width = data.roundRects[index];
				int height = data.roundRects[index + 1];
				int arcWidth = data.roundRects[index + 2];
				int arcHeight = data.roundRects[index + 3];
				int color = data.roundRects[index + 4];
				int fill = flags == 13 ? 1 : 0;

				int left = x;
				int top = y;
				int flip = 0;

				if (flip == 1)
				{
					left = -left - width;
				}
				else if (flip == 2)
				{
					top = -top - height;
				}

				int drawX = left + this.offsetX;
				int drawY = top + this.offsetY;

				graphics.setColor(color);
				if (fill != 0)
					graphics.fillRoundRect(drawX, drawY, width, height, arcWidth, arcHeight);
				else
					graphics.drawRoundRect(drawX, drawY, width, height, arcWidth, arcHeight);
			}
			return;
		}

		if (data == null || image == null) {
			return;
		}
		
		// Image regions use four shorts each in sequenceParts: source x, source y, width and
		// height.
		int index = partIndex << 2;
		int srcX = data.sequenceParts[index++];
		int srcY = data.sequenceParts[index++];
		int width = data.sequenceParts[index++];
		int height = data.sequenceParts[index];

		byte rawType = (byte) (flags & 7);
		// Bits 1 and 2 of the flags choose a transform, with values 1 and 2 swapped to match the
		// MIDP Sprite transform numbers: flags 2 gives 2 (mirror), flags 4 gives 1 (mirror then
		// rotate 180), flags 6 gives 3 (rotate 180).
		byte rotation = (byte) (rawType >> 1);

		if (rotation == 2)
		{
			rotation = 1;
		}
		else if (rotation == 1)
		{
			rotation = 2;
		}

		int flip = 0;
		/**
		 *         0:1:2:3  1:0:3:2  
                   2:3:0:1  3:2:1:0
		 */
		byte mode;
		// With flip at 0, mode ends up equal to the rotation value.
		if (rotation == flip)
		{
			mode = 0;
		}
		else if (rotation == 0 || flip == 0)
		{
			mode = (byte) (rotation + flip);
		}
		else
		{
			mode = (byte) (rotation ^ flip);
		}

		int left = x + offsetX;
		int top = y + offsetY;
		
		// Narrowing the clip to the destination box lets the untransformed case draw the whole
		// image shifted by the source corner so that only the region shows; the callers restore
		// the clip.
		graphics.clipRect(left, top, width, height);
		if (mode == 0)
		{
			graphics.drawImage(image, left - srcX, top - srcY, 0);
		}
		else if (srcX + width <= image.getWidth() && srcY + height <= image.getHeight())
		{
			// drawRegion throws when the region extends past the source image, so such a region is
			// skipped.
			graphics.drawRegion(image, srcX, srcY, width, height, mode, left, top, 0);
		}
	}

	public final void setOffset(int x, int y)
	{
		// Stays in force for every later draw until set again.
		this.offsetX = x;
		this.offsetY = y;
	}

	public final void stop()
	{
		// Clearing running halts update; only setSequence restarts playback.
		this.finished = true;
		this.active = false;
		this.running = false;
	}

	public final boolean isFinished()
	{
		// True only after stop and before the next setSequence.
		return !this.running && !this.active && this.finished;
	}
}
