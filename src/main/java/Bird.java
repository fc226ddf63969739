/**
 * Moves a bird along a seven-step path, taking one step every TICKS_PER_STEP update calls; one
 * full cycle of 21 updates shifts it 18 px left and, since dyTable sums to zero, brings it back to
 * its starting height. update returns true once the bird lies wholly left of the camera.
 */
public class Bird extends Entity
{
    public static AnimatedSprite birdSprite;
    public static int dxTable[] = new int[]
    { 0, 0, -4, -5, -5, -4, 0 };
    public static int dyTable[] = new int[]
    { 0, -6, -5, -4, 4, 5, 6 };

    public int tick;
    public int phase;

    public Bird()
    {
        width = birdSprite.frameWidth;
        height = birdSprite.frameHeight;
        sprite = new AnimatedSprite(birdSprite);
        sprite.animated = false;
    }
    public static final int TICKS_PER_STEP = 3;
    public static final int PATTERN_LENGTH = 7;

    public boolean update()
    {
        tick++;
        if (tick == TICKS_PER_STEP)
        {
            tick = 0;
            phase++;
            if (phase == PATTERN_LENGTH)
            {
                phase = 0;
                sprite.frameIndex = 0;
            }
            x += dxTable[phase];
            y += dyTable[phase];

            // Because of the reset at wraparound, the frame index over phases 0 to 6 runs 0, 0, 1,
            // 2, 3, 3, 3.
            if (phase > 1 && phase < 5)
            {
                sprite.frameIndex++;
            }
        }

        if (x + width < Game.cameraX)
        {
            return true;
        }
        return false;
    }
}
