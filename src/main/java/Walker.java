/**
 * Enemy that moves left 2 px per update carrying drawSprite. When its carry point crosses the
 * middle of the screen it releases the object, which then drops 2 px per update in world space and
 * kills the player on touching its 4 by 4 box. Touching the walker itself does nothing.
 */
public class Walker extends Entity
{
    public boolean falling = true;
    public int startX, startY;
    public static AnimatedSprite templateSprite, drawSprite;

    public Walker()
    {
        width = templateSprite.frameWidth;
        height = templateSprite.frameHeight;
        sprite = new AnimatedSprite(templateSprite);
        startX = Game.screenWidth >> 1;
    }
    public boolean onCollide()
    {
        return false;
    }
    public void paint()
    {
        super.paint();
        if (falling)
        {
            drawSprite.draw(x + 9 - Game.cameraX, y + 10 - Game.cameraY);
        }
        else
        {
            drawSprite.draw(startX - Game.cameraX, startY - Game.cameraY);
        }
    }
    public boolean isVisible()
    {
        // Also stays visible after walking off the left side, for as long as the released object
        // is above 160.
        if (x < Game.cameraX + Game.screenWidth && (x + width > Game.cameraX || startY < 160))
        {
            return true;
        }
        return false;
    }
    public static final int STEP = 2;
    public int counter;
    public boolean update()
    {
        x -= STEP;
        if (falling && x + 9 < startX + Game.cameraX)
        {
            falling = false;
            startY = y + 10;
            // startX changes from a screen x to a world x here; for example, a middle of 88 with
            // cameraX 300 becomes 388.
            startX += Game.cameraX;
            Game.playSound(Game.stoneSound);
        }
        if (!falling)
        {
            startY += STEP;
            if (Hitbox.intersects(Level.getBounds(), new Hitbox(startX, startY, startX + 4, startY + 4)))
            {
                // Moving the object to 170 puts it past 160, so it no longer keeps the walker
                // visible and it allows the walker's removal.
                startY = 170;
                Game.playSound(Game.stoneCollideSound);
                Level.die();
            }
        }
        if (x + width < Game.cameraX && startY > 160)
        {
            return true;
        }
        return false;
    }
}
