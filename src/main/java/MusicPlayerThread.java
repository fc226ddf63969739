/*
 * Plays audio on its own loop: callers hand a Player to schedule, and run polls every 10 ms, takes
 * the pending Player under the lock and starts it, first stopping and deallocating the one before.
 * A Player that is already started and scheduled again keeps playing.
 */
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MusicPlayerThread extends Thread {
	
	public Player player;
	private Player pendingPlayer;
	private boolean hasPending = false;

	/**
	 * Only the latest Player scheduled before run picks it up is played. Null clears the request
	 * and leaves the current track running.
	 */
	public synchronized void schedule(Player newPlayer) {
        pendingPlayer = newPlayer;
        hasPending = true;
    }

    /**
     * After any prefetch, stop or start failure, target is stored in player only so stopPlayer can
     * release it, leaving player null.
     */
    private void startPlayer(Player target) {
        if (target == null) {
        	return;
        }
        boolean prepared = true;
        if (target != player) {
            stopPlayer();
            try {
                target.prefetch();
            } catch (MediaException e) {
                prepared = false;
                player = target;
                stopPlayer();
            }
        }
        else {
            try {
                if (target.getState() == Player.STARTED) {
                    target.stop();
                    target.setMediaTime(0);
                }
            } catch (MediaException ex) {
                prepared = false;
                player = target;
                stopPlayer();
            }
        }
        if (prepared) {
            try {
                target.start();
                player = target;
            } catch (MediaException e) {
                player = target;
                stopPlayer();
            }
        }
    }

    /**
     * Stops a started player, ignoring a failed stop, deallocates a prefetched one and clears the
     * reference.
     */
    private void stopPlayer() {
    	if (player != null) {
            if (player.getState() == Player.STARTED) {
                try {
                    player.stop();
                } catch (MediaException e) { }
            }
            if (player.getState() == Player.PREFETCHED) {
            	player.deallocate();
            }
            player = null;
    	}
    }

    public void run() {
    	for (;;) {
            if (hasPending) {
                Player next;
                // Taking the request and clearing the flag under the lock keeps a schedule call
                // from being lost between them.
                synchronized (this) {
                    hasPending = false;
                    next = pendingPlayer;
                    pendingPlayer = null;
                }
                // The track that already plays goes on; another one replaces it.
                if (player != null && player == next && player.getState() == Player.STARTED) {
                    continue;
                }
                startPlayer(next);
            }
            Thread.yield();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) { }
        }
    }
    
}
