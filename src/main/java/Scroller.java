/**
 * Obstacle drawn as the shared WindZone sprite plus its own shadow one sprite-height below. Only
 * the shadow area is hit-tested, and unless the player is blinking, each touch pushes the player
 * down one pixel.
 */
public class Scroller extends GameObject {
	public AnimatedSprite shadow;
	public int shadowOffset;
	public static AnimatedSprite template;
	
	public Scroller()
	  {
	    image = WindZone.template;
	    shadow = new AnimatedSprite(template);
	    shadow.ticksPerFrame = 1;
	    width = template.frameWidth;
	    height = template.frameHeight;
	    shadowOffset = image.frameHeight;
	  }

	  public boolean onTouch()
	  {
	    if (PlayerState.blinkTimer == 0)
	      PlayerState.playerY += 65536;
	    return false;
	  }

	  public void paint()
	  {
	    super.paint();
	    shadow.draw(posX - Game.pointerY, posY + shadowOffset - Game.pointerX);
	  }

	  public Rect getHitBox()
	  {
	    return new Rect(posX, posY + shadowOffset, posX + width, posY + shadowOffset + height);
	  }

}
