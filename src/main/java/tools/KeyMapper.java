package tools;

import javax.microedition.lcdui.Canvas;

/**
 * Maps the digit keys 2/8/4/6/5 to the arrow and select codes; every other code, -1..-7
 * included, comes out unchanged, so mapping twice gives the same code.
 */
public final class KeyMapper
{
	/** The key held down now, 0 when none. */
	public static int held = 0;

	public static int mapKey(final int keyCode)
	{
		switch (keyCode)
		{
		case Canvas.KEY_NUM2:
			return -1;
		case Canvas.KEY_NUM8:
			return -2;
		case Canvas.KEY_NUM4:
			return -3;
		case Canvas.KEY_NUM6:
			return -4;
		case Canvas.KEY_NUM5:
			return -5;
		}
		return keyCode;
	}

	public static void press(final int keyCode)
	{
		held = keyCode;
	}

	public static void release(final int keyCode)
	{
		held = 0;
	}
}
