import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas {
	public static int keyCount;
	public static int lastState = 0;
	
	public GameScreen() {
		super(false);
		Game.graphics = getGraphics();
		setFullScreenMode(true);
	}

	protected void keyPressed(int key) {
		// -6 and -7 are the soft key codes
		if(key == -6 || key == -7) {
			Game.pressedKey = '\b';
			Game.softKey = key;
			return;
		}
		
		int action = getGameAction(key);
		Game.pressedKey = action;
		
		if(action == Canvas.UP)
			Game.finished = true;
		else if(action == Canvas.LEFT) {
			Game.destroyed = true;
			Game.paused = false;
		} else if(action == Canvas.RIGHT) {
			Game.paused = true;
			Game.destroyed = false;
		}
		
		Game.softKey = key;
	}

	protected void keyReleased(int key) {
		Game.pressedKey = -255;
		Game.softKey = -255;
		int action = getGameAction(key);
		
		if(action == Canvas.UP)
			Game.finished = false;
		else if(action == Canvas.LEFT)
			Game.destroyed = false;
		else if(action == Canvas.RIGHT)
			Game.paused = false;
		
	}

}
