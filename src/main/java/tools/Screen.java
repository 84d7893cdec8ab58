package tools;

/**
 * Screen size, filled by GameMIDlet.readScreenInfo before the canvas is built.
 */
public final class Screen
{
	public static int width = 240;
	public static int height = 320;
	public static int centerX = 120;
	public static int centerY = 160;

	/**
	 * True when (px, py) lies in the rectangle from corner (x1, y1) up to, not including, corner (x2, y2).
	 */
	public static boolean contains(final int px, final int py, final int x1, final int y1, final int x2, final int y2)
	{
		return px >= x1 && px < x2 && py >= y1 && py < y2;
	}
}
