/**
 * Pickup that grants one life up to a cap of 3, sets man state 3 for one second and plays the life
 * sound. It shifts by CoinPickup.riseStep whenever its frame changes.
 */
public class LifePickup extends GameObject {
	public int lastFrame;
	public static AnimatedSprite template;
	
	public LifePickup() {
	    width = template.frameWidth;
	    height = template.frameHeight;
	    image = new AnimatedSprite(template);
	    image.ticksPerFrame = 3;
	  }

	  public boolean onTouch() {
	    GameScene.manState = 3;
	    GameScene.manStateEndTime = 1000L + System.currentTimeMillis();
	    // At 3 lives a touch still sets the state and plays the sound but adds no life.
	    if (PlayerState.lives < 3)
	      PlayerState.lives += 1;
	    Game.playSound(Game.sndLife);
	    return true;
	  }

	  public void paint() {
	    super.paint();
	    if (lastFrame != image.currentFrame)
	    {
	      posY += CoinPickup.riseStep;
	      lastFrame = image.currentFrame;
	    }
	  }
}
