/*
 * Turns one record into a byte array with DataOutputStream and back with DataInputStream: ints,
 * shorts and bytes big-endian, strings as modified UTF-8 behind a two-byte length, and the bag
 * arrays as an int count followed by the elements. Fields inherited from Item and Item2 (level,
 * hp, mp, name, slot) are written in the middle of the sequence, so changing a superclass field's
 * width also shifts every later field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Flat save record. The constructor and toBytes must keep exactly the same field order and widths,
 * since the stream has no tags.
 * It is also the one object behind every item, pet and list entry (created as SaveData, read
 * as Item, Item2 or SaveData by the screens); its item fields are in Item and Item2.
 */
public final class SaveData extends Item2
{
	public int       mapId;
	public int       version;
	public short     flags;
	public int       seed;
	public int       rank      = -1;
	public short     exp;
	public short     str;
	public short     agi;
	private short    reserved;
	public short     gold;
	public String    nick      = "";
	public String    guild     = "";

	public byte      faction   = 0;
	public String    title     = "";
	public byte      gender    = 0;
	public String    address   = "";
	public String    phone     = "";
	public String    email     = "";
	public short     stage     = 1;
	public byte      difficulty = 1;
	public int       points    = 0;
	public byte      ticket    = 0;
	public byte      region;
	public boolean   vip;
	public byte      classId   = -1;
	public byte      jobId     = -1;
	public int       skillId   = -1;
	public byte      guildRank = -1;
	public int       coins     = 0;
	public short     mapX;
	public short     mapY;
	public byte      weather;
	public byte[]    inventoryBytes;
	public String    extraA    = "";
	public String    extraB    = "";
	public byte      extraC;
	public byte      extraD    = -1;
	public byte      extraE;
	public String    extraF    = "";
	public String    extraG    = "";
	public byte[]    bagSlots;
	public short[]   bagCounts;
	public byte      extraH    = -1;
	public short     extraI;
	/**
	 * flagBytes, inventoryBytes and tagline are not part of the stream, so a record rebuilt from
	 * toBytes has them unset.
	 */
	public byte[]    flagBytes;
	public String tagline;


	public SaveData()
	{
		super();
	}

	/**
	 * A short or broken stream is not reported to the caller: the exception is printed, fields
	 * read so far keep their values and the rest keep their initial values, such as nick "" and
	 * classId -1.
	 */
	public SaveData(byte[] data)
	{
		super();

		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream inputStream = new DataInputStream(byteStream);

		try
		{
			mapId = inputStream.readInt();
			version = inputStream.readInt();
			flags = inputStream.readShort();
			seed = inputStream.readInt();
			// rank is an int but travels as a short: toBytes keeps its low 16 bits, so 70000 comes
			// back as 4464, while the default -1 round-trips.
			rank = inputStream.readShort();
			// level, hp, mp, name and slot belong to the superclasses but are read here at their
			// fixed places in the sequence.
			level = inputStream.readShort();
			exp = inputStream.readShort();
			hp = inputStream.readShort();
			mp = inputStream.readShort();
			str = inputStream.readShort();
			agi = inputStream.readShort();
			reserved = inputStream.readShort();
			gold = inputStream.readShort();
			name = inputStream.readUTF();
			nick = inputStream.readUTF();
			guild = inputStream.readUTF();
			faction = inputStream.readByte();
			title = inputStream.readUTF();
			gender = inputStream.readByte();
			address = inputStream.readUTF();
			phone = inputStream.readUTF();
			email = inputStream.readUTF();
			stage = inputStream.readShort();
			difficulty = inputStream.readByte();
			points = inputStream.readInt();
			ticket = inputStream.readByte();
			slot = inputStream.readByte();
			region = inputStream.readByte();
			vip = inputStream.readBoolean();
			classId = inputStream.readByte();
			jobId = inputStream.readByte();
			skillId = inputStream.readInt();
			guildRank = inputStream.readByte();
			coins = inputStream.readInt();
			mapX = inputStream.readShort();
			mapY = inputStream.readShort();
			weather = inputStream.readByte();
			extraA = inputStream.readUTF();
			extraB = inputStream.readUTF();
			extraC = inputStream.readByte();
			extraD = inputStream.readByte();
			extraE = inputStream.readByte();
			extraF = inputStream.readUTF();
			extraG = inputStream.readUTF();

			// A count of 0 or less leaves the array null and reads no elements; since toBytes
			// writes a null array as 0, an empty array comes back as null.
			int size = inputStream.readInt();
			if (size > 0)
			{
				bagSlots = new byte[size];
			}
			for (int i = 0; i < size; i++)
			{
				bagSlots[i] = inputStream.readByte();
			}

			size = inputStream.readInt();
			if (size > 0)
			{
				bagCounts = new short[size];
			}

			for (int i = 0; i < size; i++)
			{
				bagCounts[i] = inputStream.readShort();
			}

			extraH = inputStream.readByte();
			extraI = inputStream.readShort();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when any write throws, e.g. a null string field (NullPointerException from
	 * writeUTF) or a string whose UTF form is over 65535 bytes.
	 */
	public final byte[] toBytes()
	{
		byte[] result = null;

		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(os);

			outputStream.writeInt(mapId);
			outputStream.writeInt(version);
			outputStream.writeShort(flags);
			outputStream.writeInt(seed);
			outputStream.writeShort(rank);
			outputStream.writeShort(level);
			outputStream.writeShort(exp);
			outputStream.writeShort(hp);
			outputStream.writeShort(mp);
			outputStream.writeShort(str);
			outputStream.writeShort(agi);
			outputStream.writeShort(reserved);
			outputStream.writeShort(gold);
			outputStream.writeUTF(name);
			outputStream.writeUTF(nick);
			outputStream.writeUTF(guild);
			outputStream.writeByte(faction);
			outputStream.writeUTF(title);
			outputStream.writeByte(gender);
			outputStream.writeUTF(address);
			outputStream.writeUTF(phone);
			outputStream.writeUTF(email);
			outputStream.writeShort(stage);
			outputStream.writeByte(difficulty);
			outputStream.writeInt(points);
			outputStream.writeByte(ticket);
			outputStream.writeByte(slot);
			outputStream.writeByte(region);
			outputStream.writeBoolean(vip);
			outputStream.writeByte(classId);
			outputStream.writeByte(jobId);
			outputStream.writeInt(skillId);
			outputStream.writeByte(guildRank);
			outputStream.writeInt(coins);
			outputStream.writeShort(mapX);
			outputStream.writeShort(mapY);
			outputStream.writeByte(weather);
			outputStream.writeUTF(extraA);
			outputStream.writeUTF(extraB);
			outputStream.writeByte(extraC);
			outputStream.writeByte(extraD);
			outputStream.writeByte(extraE);
			outputStream.writeUTF(extraF);
			outputStream.writeUTF(extraG);
			int count = 0;
			if (bagSlots != null)
			{
				count = bagSlots.length;
			}
			outputStream.writeInt(count);

			int idx;
			for (idx = 0; idx < count; ++idx)
			{
				outputStream.writeByte(bagSlots[idx]);
			}

			count = 0;
			if (bagCounts != null)
			{
				count = bagCounts.length;
			}
			outputStream.writeInt(count);

			for (idx = 0; idx < count; ++idx)
			{
				outputStream.writeShort(bagCounts[idx]);
			}

			outputStream.writeByte(extraH);
			outputStream.writeShort(extraI);
			// DataOutputStream writes straight through to os, so the bytes are complete here,
			// before either stream is closed.
			result = os.toByteArray();
			os.close();
            outputStream.close();
		}
		catch (Exception e)
		{
            e.printStackTrace();
        }
		return result;
	}
}
