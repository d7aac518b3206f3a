/*
 * Reads a list of named rectangular zones, each with a type byte and four short values.
 * Construction builds index lists for the zones of types 1 and 3. Type lookups scan zoneTypes from
 * a start index, and the hit tests compare a zone's rectangle with another area through
 * MathUtil.intersects.
 */
package unnamed;

import java.io.DataInputStream;

public final class Zones
{

	public String[] names;
	public Rect[] zoneRects;
	public byte[] zoneTypes;
	public short[] zoneFlagsA;
	public short[] zoneFlagsB;
	public short[] zoneFlagsC;
	public short[] zoneFlagsD;
	public int zoneCount;
	public int[] indicesOfTypeOne;
	public int[] indicesOfTypeThree;

	public Zones(DataInputStream in)
	{
		readZones(in);
		// Each field is null when no zone has that type.
		indicesOfTypeOne = indicesOfType(0, (byte) 1);
		indicesOfType(0, (byte) 2);
		indicesOfTypeThree = indicesOfType(0, (byte) 3);
	}

	/**
	 * Returns the first matching index at or after start, or -1 if there is none. Passing the last
	 * result plus one continues the search.
	 */
	public final int indexOfType(int start, byte type)
	{
		for (int i = start; i < zoneCount; i++)
		{
			if (zoneTypes[i] == type)
			{
				return i;
			}
		}
		return -1;
	}

	private int countOfType(int start, byte type)
	{
		int c = 0;
		for (int i = start; i < zoneCount; i++)
		{
			if (zoneTypes[i] == type)
			{
				c++;
			}
		}
		return c;
	}

	/**
	 * Works in two passes: it counts first to size the array exactly, then fills it in zone order.
	 * For example, types 1, 3, 1 give {0, 2} for type 1.
	 */
	private int[] indicesOfType(int start, byte type)
	{
		int c = countOfType(start, type);
		if (c <= 0)
			return null;
		int[] out = new int[c];
		int j = 0;
		for (int i = start; i < zoneCount; i++)
		{
			if (zoneTypes[i] == type)
			{
				out[j++] = i;
			}
		}
		return out;
	}

	/**
	 * zoneIndex is used directly, so an index outside 0 to zoneCount - 1 throws.
	 */
	public final boolean hitTest(int zoneIndex, int testX, int testY, int testW, int testH)
	{
		return MathUtil.intersects(
							   zoneRects[zoneIndex].x, zoneRects[zoneIndex].y,
							   zoneRects[zoneIndex].width, zoneRects[zoneIndex].height,
							   testX, testY, testW, testH
				);
	}

	public final boolean hitTestRect(int zoneIndex, Rect rect)
	{
		return MathUtil.intersects(
							   zoneRects[zoneIndex].x, zoneRects[zoneIndex].y,
							   zoneRects[zoneIndex].width, zoneRects[zoneIndex].height,
							   rect.x, rect.y, rect.width, rect.height
				);
	}

	public final void clear()
	{
		names = null;
		zoneRects = null;
		zoneFlagsA = null;
		zoneFlagsB = null;
		zoneFlagsC = null;
		zoneFlagsD = null;
		indicesOfTypeOne = null;
		indicesOfTypeThree = null;
	}

	private void readZones(DataInputStream in)
	{
		try
		{
			// Each zone record is a name string, a four-short rectangle, a type byte, then four
			// shorts. A read error leaves the later entries null or zero while zoneCount keeps the
			// full count.
			zoneCount = in.readShort();
			names = new String[zoneCount];
			zoneRects = new Rect[zoneCount];
			zoneTypes = new byte[zoneCount];
			zoneFlagsA = new short[zoneCount];
			zoneFlagsB = new short[zoneCount];
			zoneFlagsC = new short[zoneCount];
			zoneFlagsD = new short[zoneCount];
			for (int i = 0; i < zoneCount; i++)
			{
				names[i] = StreamUtil.readString(in);
				zoneRects[i] = new Rect(in.readShort(), in.readShort(), in.readShort(), in.readShort());
				zoneTypes[i] = in.readByte();
				zoneFlagsA[i] = in.readShort();
				zoneFlagsB[i] = in.readShort();
				zoneFlagsC[i] = in.readShort();
				zoneFlagsD[i] = in.readShort();
			}
		}
		catch (Exception e)
		{
		}
	}

}
