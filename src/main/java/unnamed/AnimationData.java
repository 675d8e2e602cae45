/*
 * Holds one animation file decoded into flat arrays: per-sequence frame ranges, per-frame timing
 * rows, per-frame part lists, image regions and four shape tables. load reads the whole file
 * through ImageLoader, and readData then parses the sections strictly in file order, since each
 * count is read just before the records it sizes. AnimatedSprite walks these arrays by index
 * arithmetic, so the record widths set here (2, 4, 4, 4, 5, 3, 3, 5 values) must match its reads.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 图形信息
 */
public final class AnimationData extends Resource
{
	public short[] animationRanges;

	public short[] frameInfo;

	public short[] frameRanges;

	public short[] partData;

	private short[] sequenceStarts;

	public short[] sequenceParts;

	private short[] regions;

	public int[] arcs;

	public int[] lines;

	public int[] rects;

	public int[] roundRects;

	private int version;

	public AnimationData()
	{
		// Type 2 marks an animation; ImageResource uses 1.
		type = 2;
	}

	public static AnimationData load(int index, String path)
	{
		AnimationData animation = new AnimationData();
		try
		{
			animation.path = path;
			animation.version = 1;
			byte[] data;
			// A missing file yields null rather than an empty object.
			if((data = ImageLoader.readBytes(path)) == null)
			{
				return null;
			}
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(byteStream);
			if (animation.version == 1)
			{
				// readData swallows IOException, so a truncated file returns an object whose later
				// arrays stay null.
				readData(dataStream, animation);
			}
			return animation;
		}
		catch (Exception e)
		{
			// Other failures while parsing, such as a negative count sizing an array, also give
			// null.
			return null;
		}
	}

	private static void readData(DataInputStream in, AnimationData data)
	{
		try
		{
			// The header short and string are read only to move past them.
			in.readShort();
			in.readUTF();

			// The count is a signed byte, so a value above 127 turns negative and makes the array
			// allocation throw.
			byte animationCount = in.readByte();
			data.animationRanges = new short[animationCount << 1];

			for (int i = 0; i < animationCount; i++)
			{
				data.animationRanges[i * 2] = in.readShort();
				data.animationRanges[i * 2 + 1] = in.readShort();
			}

			int frameCount = in.readShort();
			data.frameInfo = new short[frameCount << 2];
			for (int i = 0; i < frameCount; i++)
			{
				data.frameInfo[i * 4] = in.readShort();
				// The duration is stored in the file as a single byte.
				data.frameInfo[i * 4 + 1] = in.readByte();
				data.frameInfo[i * 4 + 2] = in.readShort();
				data.frameInfo[i * 4 + 3] = in.readShort();
			}
			// partData is sized up front from a total count of shorts; each part then fills four
			// slots: index, x, y and a byte of flags.
			data.partData = new short[in.readShort()];

			short partIndex = 0;
			int frameRangeCount = in.readShort();
			data.frameRanges = new short[frameRangeCount << 1];
			for (int i = 0; i < frameRangeCount; i++)
			{
				data.frameRanges[i * 2] = partIndex;

				int partCount = in.readShort();
				for (int j = 0; j < partCount; j++)
				{
					data.partData[partIndex++] = in.readShort();
					data.partData[partIndex++] = in.readShort();
					data.partData[partIndex++] = in.readShort();
					data.partData[partIndex++] = in.readByte();
				}
				// Each frameRanges pair records the first slot and the last slot written for that
				// frame.
				data.frameRanges[i * 2 + 1] = (short) (partIndex - 1);
			}

			int regionCount = in.readShort();
			int sequenceCount = in.readByte();

			// Sized from regionCount but filled group by group, so the group part counts must add
			// up to regionCount or the fill runs past the end.
			data.sequenceParts = new short[regionCount << 2];
			short position = 0;
			data.sequenceStarts = new short[sequenceCount];
			short sequenceStart = 0;

			for (int i = 0; i < sequenceCount; i++)
			{
				data.sequenceStarts[i] = sequenceStart;
				int partCount = in.readShort();
				for (int j = 0; j < partCount; j++)
				{
					data.sequenceParts[position++] = in.readShort();
					data.sequenceParts[position++] = in.readShort();
					data.sequenceParts[position++] = in.readShort();
					data.sequenceParts[position++] = in.readShort();
				}
				// Group starts are counted in regions, not in shorts.
				sequenceStart = (short) (sequenceStart + partCount);
			}
			
			short arcCount = in.readShort();
			data.arcs = new int[arcCount * 5];
			for (int i = 0; i < arcCount; i++)
			{
				data.arcs[i * 5] = in.readShort();
				data.arcs[i * 5 + 1] = in.readShort();
				data.arcs[i * 5 + 2] = in.readShort();
				data.arcs[i * 5 + 3] = in.readShort();
				// Color is read as a full int, while the geometry fields are shorts widened to
				// int.
				data.arcs[i * 5 + 4] = in.readInt();
			}
			short lineCount = in.readShort();
			data.lines = new int[lineCount * 3];
			for (int i = 0; i < lineCount; i++)
			{
				data.lines[i * 3] = in.readShort();
				data.lines[i * 3 + 1] = in.readShort();
				data.lines[i * 3 + 2] = in.readInt();
			}
			short rectCount = in.readShort();
			data.rects = new int[rectCount * 3];
			for (int i = 0; i < rectCount; i++)
			{
				data.rects[i * 3] = in.readShort();
				data.rects[i * 3 + 1] = in.readShort();
				data.rects[i * 3 + 2] = in.readInt();
			}
			short roundRectCount = in.readShort();
			data.roundRects = new int[roundRectCount * 5];
			for (int i = 0; i < roundRectCount; i++)
			{
				data.roundRects[i * 5] = in.readShort();
				data.roundRects[i * 5 + 1] = in.readShort();
				data.roundRects[i * 5 + 2] = in.readShort();
				data.roundRects[i * 5 + 3] = in.readShort();
				data.roundRects[i * 5 + 4] = in.readInt();
			}

			int regionDataCount = in.readShort();
			// Two shorts per entry, read as the last section.
			data.regions = new short[regionDataCount << 1];

			for (int i = 0; i < regionDataCount; i++)
			{
				data.regions[i * 2] = in.readShort();
				data.regions[i * 2 + 1] = in.readShort();
			}
		}
		catch (IOException ex)
		{
		}
	}
}
