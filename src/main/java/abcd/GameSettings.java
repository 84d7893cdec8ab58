/*
 * Holds game-wide settings as static fields that other classes read and write directly; GameCanvas
 * pauses or resumes sound only when soundEnabled is true and sound is non-null.
 */
package abcd;

import tools.SoundPlayer;

public final class GameSettings
{
	public static int screenMode = 1;

	public static int level = 0;
	public static int scale = 1;
	public static SoundPlayer sound = null;

	public static boolean soundEnabled = false;
	public static boolean ready = false;

	public static int saveSlot = 0;

	public static int selected = 0;

	public static boolean dirty = false;

	public static int[] colorPalette =
	{ 12686955, 5723992, 2368570, 9496212, 7843324, 16417673, 3417119, 9462620, 2497048, 920843, 10535643,
			3974143, 1458586, 2780568, 5066628, 4413540, 536831, 4176895, 16174165, 15178007 };

	public static int viewHeight = 280;

	static
	{
		final byte[] reserved =
		{ 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	}
}
