/**
 * Obstacle that follows a repeating seven-step wave. Every third update it advances wavePhase,
 * adds that phase's waveDx and waveDy to its position, and steps its non-animated frame on phases
 * 2 to 4. It reports itself gone once fully left of the view.
 */
public class Floater extends GameObject {
	public int wavePhase;
	public static final int FRAMES_PER_STEP = 3;
	public static final int WAVE_LENGTH = 7;
	public int frameCounter;
	public static int[] waveDx;
	public static int[] waveDy;
	public static AnimatedSprite template;
	
	static {
		Floater.waveDx = new int[] { 0, 0, -4, -5, -5, -4, 0 };
		Floater.waveDy = new int[] { 0, -6, -5, -4, 4, 5, 6 };
	}

	public Floater() {
		width = template.frameWidth;
		height = template.frameHeight;
		image = new AnimatedSprite(template);
		image.animated = false;
	}

	public boolean update() {
		frameCounter++;
		if (frameCounter == 3) {
			frameCounter = 0;
			wavePhase++;
			// Phase 0 adds 0 to both axes, so one cycle moves it by a net -18 in x and 0 in y.
			if (wavePhase == 7) {
				wavePhase = 0;
				image.currentFrame = 0;
			}
			posX += Floater.waveDx[wavePhase];
			posY += Floater.waveDy[wavePhase];
			if (wavePhase > 1 && wavePhase < 5)
				image.currentFrame++;
		}
		if (posX + width < Game.pointerY)
			return true;
		return false;
	}

}
