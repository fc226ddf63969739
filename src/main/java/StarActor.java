/**
 * Star actor that takes its size from the shared starSprite and draws through its own copy of it.
 */
public class StarActor extends GameObject {
	
	public static AnimatedSprite starSprite;
	
	public StarActor() {
		width = starSprite.frameWidth;
		height = starSprite.frameHeight;
		image = new AnimatedSprite(starSprite);
	}
	
}
