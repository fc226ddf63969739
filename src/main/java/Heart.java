/**
 * Energy pickup: a collision adds 819200 (12.5 units) to Level.boost, capped at MAX_ENERGY, shows
 * man state 5 for 150 ms, plays the bonus sound and returns true. It drifts down the same way a
 * coin does.
 */
public class Heart extends Entity
{
    public static AnimatedSprite gemSprite;
    public int lastFrame;

    public Heart()
    {
        width = gemSprite.frameWidth;
        height = gemSprite.frameHeight;
        sprite = new AnimatedSprite(gemSprite);
        sprite.frameDelay = 3;
    }
    public boolean onCollide()
    {
        // Four of these take boost from zero to the cap.
        Level.boost += 819200;
        GameView.manState = 5;
        GameView.nextManTime = System.currentTimeMillis() + 150;
        if (Level.boost > Level.MAX_ENERGY)
        {
            Level.boost = Level.MAX_ENERGY;
        }
        Game.playSound(Game.bonusSound);
        return true;
    }
    public void paint()
    {
        super.paint();
        if (lastFrame != sprite.frameIndex)
        {
            y += Coin.yStep;
            lastFrame = sprite.frameIndex;
        }
    }
}
