package unnamed;

/**
 * Check values; GameScene works only while each entry equals its checksum field.
 */
public final class Guard
{
	public static int[] values =
	{ 7332, 19168, 10950, 3268, 4289, 14369, 35675, 21154 };
}
