package unnamed;

/**
 * Steps of the skill upgrade screen.
 */
public final class Decor
{
	/** Entering upgrade mode: the player is told to pick the skill to raise. */
	public static void prepareUpgrade()
	{
		// Only a tip; the upgrade itself waits for the player's pick.
		GameMain.getInstance().showTip("\u8bf7\u9009\u62e9\u8981\u5347\u7ea7\u7684\u6280\u80fd");
	}
}
