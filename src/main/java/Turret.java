/**
 * Two-stage enemy. While active it only shows fireSprite at the right screen edge at its own
 * height, and collisions do nothing. Once the camera brings x within 20 px of the right edge, it
 * is placed at that edge and moves left speed px per update, killing the player on contact, until
 * update returns true when it has passed the left side.
 */
public class Turret extends Entity
{
    public static AnimatedSprite bodySprite, fireSprite;
    public static int speed = 3;
    public boolean active;

    public Turret()
    {
        width = bodySprite.frameWidth;
        height = bodySprite.frameHeight;
        sprite = new AnimatedSprite(bodySprite);
        sprite.animated = false;
        // While waiting it shows its last frame without animating; on launch it restarts at frame
        // 0 with frameCount lowered by one.
        sprite.frameIndex = sprite.frameCount - 1;
        active = true;
    }

    public boolean onCollide()
    {
        if (!active)
        {
            Game.playSound(Game.eagleCollideSound);
            Level.die();
        }
        return false;
    }

    public void paint()
    {
        if (active)
        {
            // Drawn at a fixed screen column 8 px from the right edge, whatever x is.
            fireSprite.draw(Game.screenWidth - 8, y - Game.cameraY);
        }
        else
        {
            super.paint();
        }
    }

    public boolean update()
    {
        if (active)
        {
            if (x < Game.cameraX + Game.screenWidth - 20)
            {
                x = Game.cameraX + Game.screenWidth;
                sprite.animated = true;
                sprite.frameIndex = 0;
                sprite.frameCount--;
                active = false;
            }
            return false;
        }
        x -= speed;
        if (x + width < Game.cameraX)
        {
            return true;
        }
        return false;
    }
}
