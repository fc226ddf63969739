/**
 * Thread whose run only calls Game.startGame, so the game loop runs off the caller's thread.
 */
public class GameThread extends Thread {
	public void run() {
		Game.startGame();
	}
	
}
