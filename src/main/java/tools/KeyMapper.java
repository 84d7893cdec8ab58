package tools;

/**
 * Maps the digit keys 2/8/4/6/5 to the arrow and select codes; every other code, -1..-7
 * included, comes out unchanged, so mapping twice gives the same code.
 */
public final class KeyMapper
{
	/** The key held down now, 0 when none. */
	public static int held = 0;

	public static int mapKey(final int code)
	{
		switch (code)
		{
		case 50:
			return -1;
		case 56:
			return -2;
		case 52:
			return -3;
		case 54:
			return -4;
		case 53:
			return -5;
		}
		return code;
	}

	public static void press(final int code)
	{
		held = code;
	}

	public static void release(final int code)
	{
		held = 0;
	}
}
