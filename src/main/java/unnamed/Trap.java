package unnamed;

/**
 * A trap or sign on the map: kind 1 a sign or trap that the server switches on and off, kind 2 a
 * teleport point. Its icon sprite (/trap/iconId.png and /trap/iconId) shows one sequence per
 * state (state 1 the first).
 */
public final class Trap extends Building
{
	/** What is left to pick up at it: the action key picks up while non-zero, else operates it. */
	public int count;
	/** The hero stands on it and its action has been sent. */
	public boolean triggered;
	/** What the trap leads to or acts on (a map, an NPC), as the caller stored it. */
	public Object target;
	public short iconId;

	/** Loads the icon sprite. */
	public final void setIcon(short iconId)
	{
		this.iconId = iconId;
		sprite = ImageLoader.loadSprite(3, ImageLoader.buildPath("trap", String.valueOf(iconId)),
				String.valueOf(iconId), String.valueOf(iconId), "trap");
		// Refreshed at once so the new sprite shows in the sequence of the current state.
		refreshFrame();
	}

	public final void setState(short newState)
	{
		state = newState;
		// The state picks the icon's sequence, so the frame is refreshed with it.
		refreshFrame();
	}

	public final int getSequenceIndex(int forPhase, int dir)
	{
		// Only the state counts here, and phase and direction are ignored. State 1 and a state of
		// 0 or below both give the first sequence.
		return state > 0 ? state - 1 : 0;
	}
}
