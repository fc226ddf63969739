/**
 * Base game object: draws its sprite relative to the camera, kills the player on collision by
 * default, and update never asks for removal.
 */
public class Entity
{
    public int x, y, width, height;
    AnimatedSprite sprite;
    public void paint()
    {
        sprite.draw(x - Game.cameraX, y - Game.cameraY);
    }
    public Hitbox getBounds()
    {
        return new Hitbox(x, y, x + width, y + height);
    }
    public boolean onCollide()
    {
        Level.die();
        return false;
    }
    public boolean isVisible()
    {
        // Only the horizontal span is tested; y is ignored.
        if (x + width > Game.cameraX && x < Game.cameraX + Game.screenWidth)
        {
            return true;
        }
        return false;
    }
    public boolean update()
    {
        return false;
    }
}
