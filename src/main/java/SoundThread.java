/*
 * Plays sound clips on a background thread, one at a time. setNext stores the requested Player
 * under the object's lock, and run polls every 10 ms, taking the request and clearing it. If the
 * current clip is still playing, the request is dropped. Otherwise playClip prefetches a new clip,
 * or stops and rewinds the same clip if it is still running, then starts it.
 */
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundThread extends Thread
{
	private boolean	hasNext;
	private Player	currentPlayer;
	private Player	nextPlayer;
	
	public SoundThread()
	{
		hasNext = false;
	}
	
	public synchronized void setNext( final Player player )
	{
		nextPlayer = player;
		hasNext = true;
	}
	
	private void playClip( final Player newClip )
	{
		if ( newClip != currentPlayer )
		{
			stopCurrent();
			try
			{
				newClip.prefetch();
			}
			catch ( final MediaException e )
			{
			}
		}
		else
		if ( newClip.getState() == Player.STARTED )
		{
			try
			{
				newClip.stop();
				newClip.setMediaTime( 0 );
			}
			catch ( final MediaException e )
			{
			}
		}
		
		try
		{
			newClip.start();
			currentPlayer = newClip;
		}
		catch ( final MediaException e )
		{
		}
	}
	
	private void stopCurrent()
	{
	}
	
	public void run()
	{
		while ( true )
		{
			if ( hasNext )
			{
				final Player next;
				synchronized ( this )
				{
					hasNext = false;
					next = nextPlayer;
					nextPlayer = null;
				}
				// Clearing hasNext before this test means a request that arrives while a clip
				// plays is discarded, not queued.
				if ( currentPlayer != null )
					if ( currentPlayer.getState() == Player.STARTED )
						continue;
				playClip( next );
			}
			Thread.yield();
			try
			{
				Thread.sleep( 10 );
			}
			catch ( final InterruptedException e )
			{
			}
		}
	}
}
