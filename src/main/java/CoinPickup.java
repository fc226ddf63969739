/**
 * Scoring pickup: each one built raises GameScene.levelTotal, and each touch adds scoreGain to the
 * score, raises levelCollected, sets man state 5 for 150 ms and plays a sound.
 */
public class CoinPickup extends GameObject {
	public int lastFrame;
	public static int scoreGain;
	public static int riseStep;
	public static AnimatedSprite template;
	
	public CoinPickup() {
		width = template.frameWidth;
		height = template.frameHeight;
		image = new AnimatedSprite(template);
		image.ticksPerFrame = 3;
		++GameScene.levelTotal;
	}

	public boolean onTouch() {
		PlayerState.score += scoreGain;
		GameScene.manState = 5;
		GameScene.manStateEndTime = 150L + System.currentTimeMillis();
		++GameScene.levelCollected;
		Game.playSound(Game.sndIntro);
		return true;
	}

	public void paint() {
		super.paint();
		// Moves only when the animation frame has changed since the last paint, so the shift
		// follows the animation rate, not the paint rate.
		if (lastFrame != image.currentFrame) {
			posY = posY + riseStep;
			lastFrame = image.currentFrame;
		}
	}
}
