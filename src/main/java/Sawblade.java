/**
 * Hazard that starts harmless, drawing a warning sprite at the right screen edge. When the view
 * comes within 20 pixels of it, it jumps to the view's right edge and moves left by speed each
 * update, killing on touch.
 */
public class Sawblade extends GameObject {
	public boolean waiting;
	public static int speed = 3;
	public static AnimatedSprite warningSprite;
	public static AnimatedSprite template;
	
	public Sawblade() {
		width = template.frameWidth;
		height = template.frameHeight;
		image = new AnimatedSprite(template);
		image.animated = false;
		image.currentFrame = image.frameCount - 1;
		waiting = true;
	}

	public boolean onTouch() {
		if (!waiting) {
			Game.playSound(Game.sndEagleCollide);
			PlayerState.die();
		}
		return false;
	}

	public void paint() {
		if (waiting)
			warningSprite.draw(Game.screenWidth - 8, posY - Game.pointerX);
		else
			super.paint();
	}

	public boolean update() {
		if (waiting) {
			if (posX < Game.pointerY + Game.screenWidth - 20) {
				posX = Game.pointerY + Game.screenWidth;
				image.animated = true;
				image.currentFrame = 0;
				// The last frame served as the still image while waiting and is dropped from the
				// animation loop.
				image.frameCount--;
				waiting = false;
			}
			return false;
		}
		posX -= speed;
		if (posX + width < Game.pointerY)
			return true;
		return false;
	}
}
