package unnamed;

/**
 * Something flying across the map (GameContext.projectiles): each tick it moves speed pixels
 * towards its target point, and once there it is finished. The world's frame loop ticks and
 * updates it while it is visible, and takes a finished one among the target candidates.
 */
public final class Projectile extends Building
{
	/** It has reached its target point. */
	public boolean finished;
	/** Target point in map pixels. */
	public short targetX;
	public short targetY;

	/** One step of the flight, then the draw box. */
	public void tick()
	{
		if (!finished)
		{
			int dx = targetX - pixelX;
			int dy = targetY - pixelY;
			// Chebyshev distance, the larger axis gap, so one step moves at most step pixels on
			// either axis.
			int dist = Math.max(Math.abs(dx), Math.abs(dy));
			// A zero or negative speed would never arrive, so one pixel per tick is the floor.
			int step = speed > 0 ? speed : 1;
			if (dist <= step)
			{
				pixelX = targetX;
				pixelY = targetY;
				finished = true;
			}
			else
			{
				// Here dist is above step, so it is never zero; e.g. dx 30, dy 10, step 5 moves 5
				// and 1.
				pixelX += dx * step / dist;
				pixelY += dy * step / dist;
			}
			tileX = (byte) (pixelX / TILE);
			tileY = (byte) (pixelY / TILE - 1);
		}
		refreshBox();
	}
}
