/**
 * Hazard drawn as the shrink sprite with a copy of the platform sprite below it. Only the lower
 * part collides, and while the player is not invulnerable each collision pushes posY down one
 * pixel.
 */
public class Platform extends Entity
{
    public int yOffset;
    public static AnimatedSprite platformSprite;
    public AnimatedSprite overlaySprite;

    public Platform()
    {
        // The same object as Drag.shrinkSprite, so its fields are shared with every Drag and every
        // Platform.
        sprite = Drag.shrinkSprite;
        overlaySprite = new AnimatedSprite(platformSprite);
        overlaySprite.frameDelay = 1;
        width = platformSprite.frameWidth;
        height = platformSprite.frameHeight;
        yOffset = sprite.frameHeight;
    }
    public boolean onCollide()
    {
        if (Level.invulnTimer == 0)
        {
            Level.posY += 65536;
        }
        return false;
    }
    public void paint()
    {
        super.paint();
        overlaySprite.draw(x - Game.cameraX, y + yOffset - Game.cameraY);
    }
    public Hitbox getBounds()
    {
        return new Hitbox(x, y + yOffset, x + width, y + yOffset + height);
    }
}
