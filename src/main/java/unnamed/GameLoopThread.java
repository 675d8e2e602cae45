package unnamed;

final class GameLoopThread extends Thread {
    /**
     * Calls processQueue() every tickIntervalMs while running and tickCount is below maxTicks.
     */
    GameLoopThread(CharacterScreen screen) {
    }

    /**
     * Looks at the clock every 20 ms and runs processQueue only once
     * tickIntervalMs has passed.
     */
    public final void run() {
        long t = System.currentTimeMillis();

        while (GameConfig2.pingTesting && GameConfig2.pingCount < GameConfig2.maxTicks) {
            long nowMs = System.currentTimeMillis();
            int deltaMs = (int)(nowMs - t);

            if (deltaMs >= GameConfig2.tickIntervalMs) {
                // Reads the clock again instead of reusing nowMs, so time spent in processQueue is
                // not counted toward the next interval.
                t = System.currentTimeMillis();

                MessageManager.getInstance().processQueue();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
