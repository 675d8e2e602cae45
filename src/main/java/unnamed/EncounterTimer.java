/*
 * Counts steps for a singleton held by the last constructed instance: every seventh advance bumps
 * threshold, and once threshold reaches limit it restarts at 0 and limit is redrawn as |r % 3 +
 * 1|, from 0 to 3.
 */
package unnamed;

import java.util.Random;

public final class EncounterTimer
{
	private int  stepCount;
	private byte threshold;
	private byte limit;
	private static EncounterTimer instance;

	public EncounterTimer()
	{
		super();
		instance = this;
	}

	public static EncounterTimer getInstance()
	{
		return instance;
	}

	public static void clear()
	{
		instance = null;
	}

	public final void advance()
	{
		stepCount++;

		if (stepCount > 6)
		{
			stepCount = 0;
			threshold++;

			if (threshold >= limit)
			{
				threshold = 0;
				limit = (byte) Math.abs((new Random()).nextInt() % 3 + 1);
				Math.abs((new Random()).nextInt() % 3);
				Math.abs((new Random()).nextInt() % 4);
			}
		}
	}
}
