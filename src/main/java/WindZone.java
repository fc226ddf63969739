/**
 * Zone that never kills; unless the player is blinking, each touch cuts velocity by 24576, pushing
 * the player down.
 */
public class WindZone extends GameObject {
	public  static AnimatedSprite template;

	public WindZone() {
		width = template.frameWidth;
		height = template.frameHeight;
		image = new AnimatedSprite(template);
	}

	public boolean onTouch() {
		if (PlayerState.blinkTimer == 0) {
			PlayerState.velocity -= 24576;
		}
		return false;
	}
}
