/**
 * An obstacle that drifts in a repeating seven-step pattern and shoves the player sideways on
 * contact. Every second update moves frame on (0 to 6, wrapping) and adds moveDeltas[frame] to x;
 * the pattern sums to -1, so it creeps left one pixel per cycle. onCollide adds heartDeltas[frame]
 * to Level.posX, clamps it at zero and vibrates, but never asks for removal. update removes it
 * once its right edge is left of the camera. torSprite must be set first.
 */
public class TornadoItem extends Entity
{
	public int					frame;
	public static int[]			heartDeltas	= {
	                                       -3,
	                                       2,
	                                       4,
	                                       -7,
	                                       -2,
	                                       5,
	                                       -3
											};				// Push applied to the player on contact
	public int					tickCounter;
	public static int[]			moveDeltas	= {
	                                       -1,
	                                       -2,
	                                       -3,
	                                       -1,
	                                       2,
	                                       3,
	                                       1
											};
	public static AnimatedSprite	torSprite;
	
	public TornadoItem()
	{
		width = torSprite.frameWidth;
		height = torSprite.frameHeight;
		sprite = new AnimatedSprite( torSprite );
	}
	
	public boolean onCollide()
	{
		Level.posX += heartDeltas[frame];
		if ( Level.posX < 0 )
			Level.posX = 0;
		
		Game.vibrate( 10 );
		return false;
	}
	
	public boolean update()
	{
		
		if ( ++tickCounter == 2 )
		{
			tickCounter = 0;
			if ( ++frame == 7 )
				frame = 0;
			x += moveDeltas[frame];
		}
		
		if ( x + width < Game.cameraX )
			return true;
		
		return false;
	}
}
