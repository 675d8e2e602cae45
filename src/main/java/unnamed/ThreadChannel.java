package unnamed;

/**
 * What the two network channels share: the address, the active flag and a generation count, so
 * that a thread started for an earlier start() or address stops once it is no longer the
 * running one. Each channel runs loop(generation) on a thread of its own.
 */
abstract class ThreadChannel implements Transport {

	protected String url;
	protected boolean active;
	private int generation;

	public void start() {
		final int startedGeneration;
		synchronized (this) {
			// Each start takes a new generation. The thread of an earlier start then fails
			// running() and leaves its loop.
			startedGeneration = ++generation;
		}
		new Thread(new Runnable() {
			public void run() {
				loop(startedGeneration);
			}
		}).start();
	}

	public synchronized void setUrl(String url) {
		this.url = url;
	}

	public synchronized void stop() {
		active = false;
		// Raising the generation also retires the thread of the current start, even if active is
		// set again later.
		generation++;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	synchronized boolean running(int startedGeneration) {
		// Both must match. The method is synchronized so the flag and the generation are read
		// together against stop().
		return active && startedGeneration == generation;
	}

	/** Reports the drop only if this thread still belongs to the running channel. */
	void fail(int startedGeneration) {
		if (running(startedGeneration)) {
			active = false;
			DataStore.drop(this);
		}
	}

	abstract void loop(int startedGeneration);
}
