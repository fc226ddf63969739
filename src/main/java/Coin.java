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
        // Every constructed coin counts toward totalItems. collectedCount counts pickups.
        LevelScene.totalItems++;
    }

    public boolean onCollide()
    {
        Level.score += scoreGain;
        LevelScene.manState = 5;
        LevelScene.manChangeTime = System.currentTimeMillis() + 150;
        LevelScene.collectedCount++;
        Game.playSound(Game.bonusSound);
        return true;
    }

    public void paint()
    {
        super.paint();
        // Moves by yStep on each animation frame change, so the drift follows the paint rate.
        if (lastFrame != sprite.frameIndex)
        {
            y += yStep;
            lastFrame = sprite.frameIndex;
        }
    }
}
