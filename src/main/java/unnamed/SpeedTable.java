package unnamed;

/**
 * Walking speeds in pixels per update, by the speed index the server sends (0 slowest). A
 * step is 16 pixels, so index 2 walks a tile in four updates.
 */
public final class SpeedTable
{
	/**
	 * Index 4 moves a whole 16-pixel tile each update; index 0 needs eight updates for it.
	 */
	public static final int[] speeds = { 2, 3, 4, 8, 16 };
}
