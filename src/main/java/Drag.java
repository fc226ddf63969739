/**
 * Hazard whose collision, unless the player is invulnerable, cuts Level.slide by 24576 (0.375
 * units) and never returns true.
 */
public class Drag extends Entity
{
    public static AnimatedSprite shrinkSprite;

    public Drag()
    {
        width = shrinkSprite.frameWidth;
        height = shrinkSprite.frameHeight;
        sprite = new AnimatedSprite(shrinkSprite);
    }
    public boolean onCollide()
    {
        if (Level.invulnTimer == 0)
        {
            Level.slide -= 24576;
        }
        return false;
    }
}
