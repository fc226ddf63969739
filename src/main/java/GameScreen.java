/*
 * Full-screen canvas that turns key events into shared Game fields: the pressed game action, the
 * raw key code, and held flags for up, left and right.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas {
	public static int keyCount;
	public static int lastState = 0;
	public static int provColor = 0xffffff;
	
	public GameScreen() {
		super(false);
		setFullScreenMode(true);
		Game.graphics = getGraphics();
	}

	protected void keyPressed(int key) {
		// -6 and -7 are the soft key codes
		if(key == -6 || key == -7) {
			Game.pressedKey = Canvas.FIRE;
			Game.keyCode = key;
			return;
		}
		
		int action = getGameAction(key);
		Game.pressedKey = action;
		
		if(action == Canvas.UP)
			Game.upHeld = true;
		else if(action == Canvas.LEFT) {
			Game.leftHeld = true;
			Game.rightHeld = false;
		} else if(action == Canvas.RIGHT) {
			Game.rightHeld = true;
			Game.leftHeld = false;
		}
		
		Game.keyCode = key;
	}

	protected void keyReleased(int key) {
		// Any release clears pressedKey and keyCode, even while another key is still down.
		Game.pressedKey = -1;
		Game.keyCode = -1;
		int action = getGameAction(key);
		
		if(action == Canvas.UP)
			Game.upHeld = false;
		else if(action == Canvas.LEFT)
			Game.leftHeld = false;
		else if(action == Canvas.RIGHT)
			Game.rightHeld = false;
		
	}

}
