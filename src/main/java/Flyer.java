/**
 * Hazard on a 50-update cycle driven by the frame counter that update advances, which paint,
 * getBounds and onCollide all read. For frames 0 to 29 it looks and acts like a Drag, blinking
 * between two sprites over frames 20 to 29. For frames 30 to 49 it shows two stacked rings below
 * its body, and touching them kills the player.
 */
public class Flyer extends Entity
{
    public static AnimatedSprite flyerSprite, ringSprite;
    public int ringWidth, spacing;
    public int frame;
    public static int offsetX, offsetY;

    public Flyer()
    {
        ringWidth = ringSprite.frameWidth;
        spacing = ringSprite.frameHeight;

        width = flyerSprite.frameWidth;
        height = flyerSprite.frameHeight;
        sprite = new AnimatedSprite(ringSprite);
        // Centres the ring column under the body; for example, a 16 px body and 6 px rings give
        // offsetX 5. These offsets are static, so every Flyer shares them.
        offsetX = ((width - ringWidth) >> 1);
        offsetY = height;
    }
    public boolean onCollide()
    {
        if (frame < 30)
        {
            if (Level.invulnTimer == 0)
            {
                Level.slide -= 24576;
            }
        }
        else
        {
            if (!Level.dying)
            {
                Game.playSound(Game.flashSound);
                Level.die();
            }
            else
            {
                Level.die();
            }
        }

        return false;
    }

    public void paint()
    {
        if (frame < 20)
        {
            Drag.shrinkSprite.draw(x - Game.cameraX, y - Game.cameraY);
        }
        else if (frame >= 30)
        {
            Drag.shrinkSprite.draw(x - Game.cameraX, y - Game.cameraY);
            for (int i = 0; i < 2; i++)
            {
                ringSprite.draw(x + offsetX - Game.cameraX, y + offsetY + spacing * i - Game.cameraY);
            }
        }
        else if (frame - ((frame >> 1) << 1) == 0)
        {
            Drag.shrinkSprite.draw(x - Game.cameraX, y - Game.cameraY);
        }
        else
        {
            flyerSprite.draw(x - Game.cameraX, y - Game.cameraY);
        }
    }

    public Hitbox getBounds()
    {
        if (frame < 30)
        {
            return new Hitbox(x, y, x + width, y + height);
        }
        // In the ring phase only the two rings collide: a box ringWidth wide and 2 * spacing tall,
        // starting offsetY below y.
        return new Hitbox(x + offsetX, y + offsetY, x + offsetX + ringWidth, y + offsetY + spacing * 2);
    }
    public boolean update()
    {
        frame++;
        if (frame == 50)
        {
            frame = 0;
        }
        return false;
    }
}
