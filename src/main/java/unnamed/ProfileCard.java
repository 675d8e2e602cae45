package unnamed;

/**
 * The profile card beside the viewed player's portrait. It is MenuPanel's label/value table
 * (setup lays it out, paintOverlay draws it), so getInstance hands out MenuPanel's instance.
 */
public final class ProfileCard
{
	/**
	 * Gives out MenuPanel's single instance; no separate ProfileCard object ever exists.
	 */
	public static MenuPanel getInstance()
	{
		return MenuPanel.getInstance();
	}
}
