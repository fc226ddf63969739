/**
 * Score pickup: a collision adds scoreGain, shows man state 5 for 150 ms, counts a pickup in
 * newCount, plays the bonus sound and returns true.
 */
public class Coin extends Entity
{
    public int lastFrame;
    public static AnimatedSprite coinSprite;
    public static int scoreGain, yStep;

    public Coin()
    {
        width = coinSprite.frameWidth;
        height = coinSprite.frameHeight;
        sprite = new AnimatedSprite(coinSprite);
        sprite.frameDelay = 3;
        // Every constructed coin counts toward totalCount. newCount counts pickups.
        GameView.totalCount++;
    }

    public boolean onCollide()
    {
        Level.score += scoreGain;
        GameView.manState = 5;
        GameView.nextManTime = System.currentTimeMillis() + 150;
        GameView.newCount++;
        Game.playSound(Game.bonusSound);
        return true;
    }

    public void paint()
    {
        super.paint();
        // The drift follows animation frame changes, not paint calls, so several paints of the
        // same frame move the coin only once.
        if (lastFrame != sprite.frameIndex)
        {
            y += yStep;
            lastFrame = sprite.frameIndex;
        }
    }
}
