/**
 * Extra-life pickup: a collision shows man state 3 for one second, adds a life while there are
 * fewer than three, plays the life sound and returns true. Each animation frame change seen while
 * painting moves it down by Coin.yStep.
 */
public class Bonus extends Entity
{
    public int lastFrame;
    public static AnimatedSprite bonusSprite;

    public Bonus()
    {
        width = bonusSprite.frameWidth;
        height = bonusSprite.frameHeight;
        sprite = new AnimatedSprite(bonusSprite);

        sprite.frameDelay = 3;
    }
    public boolean onCollide()
    {
        GameView.manState = 3;
        GameView.nextManTime = System.currentTimeMillis() + 1000;
        if (Level.lives < 3)
        {
            Level.lives++;
        }
        Game.playSound(Game.lifeSound);
        return true;
    }
    
    public void paint()
    {
        super.paint();
        if(lastFrame!= sprite.frameIndex){
            y+=Coin.yStep;
            lastFrame = sprite.frameIndex;
        }
    }

}
