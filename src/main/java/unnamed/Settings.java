/*
 * Holds global screen, font, key and game values. The constructor loads them once from a binary
 * resource and splits the screen into a 3x3 grid of panels. Key input is kept as a bit mask:
 * pressKey and releaseKey map a configured key code to one bit, and checkKey and checkAction test
 * those bits. An action passes on either of two keys, such as keyUp or keyNum2.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;

public final class Settings
{

	/**
	 * halfWidth and halfHeight are derived from the read size, not read from the resource.
	 */
	public static short screenWidth, halfWidth, screenHeight, halfHeight;
	public static byte softKeySide, spriteSize, spriteCount, keySoftLeft,
					   keySoftRight, keyFire, keyUp, keyDown, keyLeft, keyRight,
					   keyNum1, keyNum2, keyNum3, keyNum4, keyNum5,
					   keyNum6, keyNum7, keyNum8, keyNum9, keyNum0, keyStar, keyPound;
	/**
	 * Holds one bit per key, set while the key is held. pressKey shows which bit belongs to each
	 * key.
	 */
	public static int keyMask = 0;


	public static Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int fontHeight = smallFont.getHeight();
	public static int startMap = 0;
	public static int storyChat = 120;
	public static int storyStep = 0;
	public static int stepOneMap = 3,
	battleOpeningChat = 122, battleOpeningChat2 = 123, afterBattleChat = 121;

	public static int entryPlayerType = 0;
	public static int playerType = 0;
	public static int homeArea = 0;
	public static int stage = 1;

	public static int mapMenuImage = 20;
	// the top of the battle field: the player stands half its height below it
	public static int Y_START = 140;

	public static int battlePanelImage = 18;
	public static int[] skillMpNeeded = {
		23
	};
	public static int[] requiredLevels = new int[1];
	public static int[] skillDamage = new int[1];
	public static int[] foeTypes = {
		15
	};

	public static int panelCount = 7;

	public static Rect[] panels;


	/**
	 * The settings are read first because the panel rectangles are computed from screenWidth and
	 * screenHeight.
	 */
	public Settings(String path)
	{
		DataInputStream in = StreamUtil.openResource(path);
		readSettings(in);
		StreamUtil.closeStream(in);
		panels = new Rect[panelCount];

		{
			// Panels are thirds of the screen. At 240x320 each cell is 80x106, panel 0 is the
			// bottom-left cell at 0,214, and panel 2 spans the whole top row.
			panels[0] = new Rect(0, (screenHeight - (screenHeight / 3)), (screenWidth / 3), (screenHeight / 3));
			panels[1] = new Rect((screenWidth - (screenWidth / 3)), (screenHeight - (screenHeight / 3)), (screenWidth / 3), (screenHeight / 3));
			panels[2] = new Rect(0, 0, screenWidth, (screenHeight / 3));
			panels[3] = new Rect(0, (screenHeight / 3), (screenWidth / 3), (screenHeight / 3));
			panels[4] = new Rect( (screenWidth / 3), (screenHeight / 3), (screenWidth / 3), (screenHeight / 3));
			panels[5] = new Rect( (screenWidth - (screenWidth / 3)), (screenHeight / 3), (screenWidth / 3), (screenHeight / 3));
			panels[6] = new Rect((screenWidth / 3), (screenHeight - (screenHeight / 3)), (screenWidth / 3), (screenHeight / 3));
		}
	}


	/**
	 * Compares the key with each configured code in turn and sets the bit of the first match.
	 * Returns 0 when a bit was set and 1 when the key is not mapped.
	 */
	public static int pressKey(int key)
	{
		if (key == keyStar)
		{
			keyMask |= 0x80;
		}
		else
		if (key == keyNum1)
		{
			keyMask |= 0x100;
		}
		else
		if (key == keyNum2)
		{
			keyMask |= 0x200;
		}
		else
		if (key == keyUp)
		{
			keyMask |= 0x1;
		}
		else
		if (key == keyNum8)
		{
			keyMask |= 0x8000;
		}
		else
		if (key == keyDown)
		{
			keyMask |= 0x2;
		}
		else
		if (key == keyNum4)
		{
			keyMask |= 0x800;
		}
		else
		if (key == keyLeft)
		{
			keyMask |= 0x4;
		}
		else
		if (key == keyNum6)
		{
			keyMask |= 0x2000;
		}
		else
		if (key == keyRight)
		{
			keyMask |= 0x8;
		}
		else
		if (key == keySoftLeft)
		{
			keyMask |= 0x20;
		}
		else
		if (key == keyNum5)
		{
			keyMask |= 0x1000;
		}
		else
		if (key == keyFire)
		{
			keyMask |= 0x10;
		}
		else
		if (key == keyNum3)
		{
			keyMask |= 0x400;
		}
		else
		if (key == keySoftRight)
		{
			keyMask |= 0x40;
		}
		else
		if (key == keyNum0)
		{
			keyMask |= 0x20000;
		}
		else
		if (key == keyPound)
		{
			keyMask |= 0x40000;
		}
		else
		if (key == keyNum7)
		{
			keyMask |= 0x4000;
		}
		else
		if (key == keyNum9)
		{
			keyMask |= 0x10000;
		}
		else
			return 1;


		return 0;
	}

	/**
	 * Clears the same bit that pressKey sets for each key, with the same return of 0 or 1.
	 */
	public static int releaseKey(int key)
	{
		if (key == keyStar)
		{
			keyMask &= ~0x80;
		}
		else
		if (key == keyNum1)
		{
			keyMask &= ~0x100;
		}
		else
		if (key == keyNum2)
		{
			keyMask &= ~0x200;
		}
		else
		if (key == keyUp)
		{
			keyMask &= ~0x1;
		}
		else
		if (key == keyNum8)
		{
			keyMask &= ~0x8000;
		}
		else
		if (key == keyDown)
		{
			keyMask &= ~0x2;
		}
		else
		if (key == keyNum4)
		{
			keyMask &= ~0x800;
		}
		else
		if (key == keyLeft)
		{
			keyMask &= ~0x4;
		}
		else
		if (key == keyNum6)
		{
			keyMask &= ~0x2000;
		}
		else
		if (key == keyRight)
		{
			keyMask &= ~0x8;
		}
		else
		if (key == keyNum5)
		{
			keyMask &= ~0x1000;
		}
		else
		if (key == keyFire)
		{
			keyMask &= ~0x10;
		}
		else
		if (key == keySoftLeft)
		{
			keyMask &= ~0x20;
		}
		else
		if (key == keyNum3)
		{
			keyMask &= ~0x400;
		}
		else
		if (key == keySoftRight)
		{
			keyMask &= ~0x40;
		}
		else
		if (key == keyNum7)
		{
			keyMask &= ~0x4000;
		}
		else
		if (key == keyNum9)
		{
			keyMask &= ~0x10000;
		}
		else
		if (key == keyNum0)
		{
			keyMask &= ~0x20000;
		}
		else
		if (key == keyPound)
		{
			keyMask &= ~0x40000;
		}
		else
			return 1;


		return 0;
	}

	public static boolean anyKeyHeld()
	{
		return keyMask != 0;
	}

	private static boolean hasKeyMask(int mask)
	{
		// Passes only if every bit of the mask is held; a mask of 0 always passes.
		return (keyMask & mask) == mask;
	}

	/**
	 * clear wipes the whole mask, not just the tested bits, so a check with clear true consumes
	 * every held key.
	 */
	public static boolean checkKey(int mask, boolean clear)
	{
		if (hasKeyMask(mask))
		{
			if (clear)
			{
				clearKeys();
			}
			return true;
		}
		else
			return false;
	}

	/**
	 * Each action passes on either of two bits; for example, action 2 passes on keyLeft (0x4) or
	 * keyNum4 (0x800). Unlisted actions, such as 3, return false. The tests short-circuit, so with
	 * clear true the first matching key empties the mask before the second is tested.
	 */
	public static boolean checkAction(int action, boolean clear)
	{
		switch (action)
		{
			case 0:
			{
				if (checkKey(0x1, clear) || checkKey(0x200, clear))
					return true;
				break;
			}
			case 1:
			{
				if (checkKey(0x2, clear) || checkKey(0x8000, clear))
					return true;
				break;
			}
			case 2:
			{
				if (checkKey(0x4, clear) || checkKey(0x800, clear))
					return true;
				break;
			}
			case 4:
			{
				if (checkKey(0x8, clear) || checkKey(0x2000, clear))
					return true;
				break;
			}
			case 8:
			{
				if (checkKey(0x10, clear) || checkKey(0x1000, clear))
					return true;
				// For action 8 the third key depends on softKeySide: 0x20 when softKeySide is 0,
				// otherwise 0x40.
				if (softKeySide == 0)
				{
					if (checkKey(0x20, clear))
						return true;
				}
				else if (checkKey(0x40, clear))
					return true;
				break;
			}
		}
		return false;
	}

	public static void clearKeys()
	{
		keyMask = 0;
	}


	/**
	 * After the header come the width and height shorts, then softKeySide, spriteSize and
	 * spriteCount, one skipped byte, and one byte per key code from soft left to pound. A read
	 * error stops the sequence and leaves later values at their defaults.
	 */
	private static void readSettings(DataInputStream in)
	{
		try
		{
			// four header bytes and a name, all skipped
			{
				in.readByte();
			}
			{
				in.readByte();
			}
			{
				in.readByte();
			}
			{
				in.readByte();
			}
			{
				StreamUtil.readString(in);
			}
			screenWidth = in.readShort();
			screenHeight = in.readShort();
			halfWidth = (short)(screenWidth >> 1);
			halfHeight = (short)(screenHeight >> 1);
			softKeySide = in.readByte();
			spriteSize = in.readByte();
			spriteCount = in.readByte();
			{
				in.readByte();
			}
			{
				// Key codes are signed bytes, so stored codes range from -128 to 127 and can match
				// negative device key codes.
				keySoftLeft = in.readByte();
			}
			{
				keySoftRight = in.readByte();
			}
			{
				keyFire = in.readByte();
			}
			{
				keyUp = in.readByte();
			}
			{
				keyDown = in.readByte();
			}
			{
				keyLeft = in.readByte();
			}
			{
				keyRight = in.readByte();
			}
			{
				keyNum1 = in.readByte();
			}
			{
				keyNum2 = in.readByte();
			}
			{
				keyNum3 = in.readByte();
			}
			{
				keyNum4 = in.readByte();
			}
			{
				keyNum5 = in.readByte();
			}
			{
				keyNum6 = in.readByte();
			}
			{
				keyNum7 = in.readByte();
			}
			{
				keyNum8 = in.readByte();
			}
			{
				keyNum9 = in.readByte();
			}
			{
				keyNum0 = in.readByte();
			}
			{
				keyStar = in.readByte();
			}
			{
				keyPound = in.readByte();
			}
			return;
		}
		catch (Exception e)
		{
		}
	}

}
