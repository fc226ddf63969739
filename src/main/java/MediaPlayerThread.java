import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MediaPlayerThread extends Thread {

	public Player player;

	private Player pendingPlayer;

	private boolean playRequested = false;

	public MediaPlayerThread() {
	}

	public synchronized void setPendingPlayer(Player p) {
		pendingPlayer = p;
		playRequested = true;
	}

	/**
	 * Returns true only when playback started. On any failure the player is adopted and released,
	 * so no half-prefetched player remains.
	 */
	private boolean startPlayer(Player p) {
		if (p != player) {
			stopAndRelease();
			try {
				p.prefetch();
			} catch (MediaException mediaException) {
				player = p;
				stopAndRelease();
				return false;
			}
		} else {
			// The same player, if started, is rewound so it plays from the start.
			if (p.getState() == Player.STARTED) {
				try {
					p.stop();
					p.setMediaTime(0L);
				} catch (MediaException mediaException) {
					player = p;
					stopAndRelease();
					return false;
				}
			}
		}
		try {
			p.start();
			player = p;
			return true;
		} catch (MediaException e) {
			player = p;
			stopAndRelease();
			return false;
		}
	}

	public void stopAndRelease() {
		if (player != null) {
			// Stopping leaves the player PREFETCHED, which deallocate then frees.
			if (player.getState() == Player.STARTED) {
				try {
					player.stop();
				} catch (MediaException mediaException) {
				}
			}
			if (player.getState() == Player.PREFETCHED) {
				player.deallocate();
			}
			player = null;
			System.gc();
		}
	}

	public void run() {
		while (true) {
			if (playRequested) {
				Player p = pendingPlayer;
				// A failed start leaves the request pending, so it is retried every 10 ms. So does
				// a newer request made while p was starting.
				if (startPlayer(p)) {
					synchronized (this) {
						if (pendingPlayer == p) {
							playRequested = false;
							pendingPlayer = null;
						}
					}
				}
			}
			Thread.yield();
			try {
				Thread.sleep(10L);
			} catch (InterruptedException interruptedException) {
			}
		}
	}

}
