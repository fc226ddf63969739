/**
 * Bonus pickup that adds 819200 energy on touch, sets the scene's man state 5 for 150 ms and plays
 * a sound; while drawn it shifts vertically by CoinPickup.riseStep.
 */
public class BoostPickup extends GameObject {
	public int lastFrame;
	public static AnimatedSprite template;
	
	public BoostPickup() {
		width = template.frameWidth;
		height = template.frameHeight;
		image = new AnimatedSprite(template);
		image.ticksPerFrame = 3;
	}

	public boolean onTouch() {
		PlayerState.energy += 819200;
		GameScene.manState = 5;
		GameScene.manStateEndTime = 150L + System.currentTimeMillis();
		// The add happens before the clamp, so energy never stays above 3276800; for example
		// 3000000 + 819200 becomes 3276800.
		if (PlayerState.energy > 3276800)
			PlayerState.energy = 3276800;
		Game.playSound(Game.sndIntro);
		return true;
	}

	public void paint() {
		super.paint();
		if (lastFrame != image.currentFrame) {
			posY = posY + CoinPickup.riseStep;
			lastFrame = image.currentFrame;
		}
	}
}
