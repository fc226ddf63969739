/**
 * A level entity that drifts sideways in a seven-step pattern, taking one step every second
 * update, for a net -1 pixel per 14 updates. It is removed once its right edge passes the camera's
 * left edge. Touching it shifts the player by the current bob offset and vibrates, but never
 * removes it.
 */
public class Ship extends Entity {

	public int tickCount;

	public static AnimatedSprite shipTemplate;

	public static int[] bobOffsets = { -3, 2, 4, -7, -2, 5, -3 };

	public static int[] driftSteps = { -1, -2, -3, -1, 2, 3, 1 };

	public Ship() {
		width = shipTemplate.frameWidth;
		height = shipTemplate.frameHeight;
		sprite = new AnimatedSprite(Ship.shipTemplate);
	}

	public boolean onCollide() {
		// Each contact shifts Level.posX by the current bob offset, never below 0. The ship is
		// never consumed.
		Level.posX += bobOffsets[waveIndex];
		if (Level.posX < 0) {
			Level.posX = 0;
		}
		Game.vibrate(10);
		return false;
	}

	public boolean update() {
		if (++tickCount == 2) {
			tickCount = 0;
			if (++waveIndex == 7) {
				waveIndex = 0;
			}
			x += driftSteps[waveIndex];
		}
		if (x + width < Game.cameraX) {
			return true;
		}
		return false;
	}

	public int waveIndex;

}
