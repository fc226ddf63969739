/**
 * Hazard that scrolls left 2 pixels per update carrying a second sprite; once past half the screen
 * width it releases that sprite, which falls 2 pixels per update and kills the player on contact.
 */
public class Crusher extends GameObject {
	public int phase;
	public boolean waiting = true;
	public static final int MOVE_SPEED = 2;
	public static AnimatedSprite template;
	public static AnimatedSprite sprite;
	public int homeX;
	public int dropY;
	
	public Crusher() {
		width = template.frameWidth;
		height = template.frameHeight;
		image = new AnimatedSprite(template);
		homeX = Game.screenWidth >> 1;
	}

	public boolean onTouch() {
		return false;
	}

	public void paint() {
		super.paint();
		if (waiting)
			sprite.draw(posX + 9 - Game.pointerY, posY + 10 - Game.pointerX);
		else
			sprite.draw(homeX - Game.pointerY, dropY - Game.pointerX);
	}

	public boolean isOnScreen() {
		if(posX < Game.pointerY + Game.screenWidth && (posX + width > Game.pointerY || dropY < 160))
			return true;
		return false;
	}

	public boolean update() {
		posX -= 2;
		// homeX starts as a screen x and becomes a world x by adding Game.pointerY at release, so
		// the drop keeps its world column while the view scrolls.
		if (waiting && posX + 9 < homeX + Game.pointerY) {
			waiting = false;
			dropY = posY + 10;
			homeX += Game.pointerY;
			Game.playSound(Game.sndStone);
		}
		if (!waiting) {
			dropY += 2;
			// The falling part's hit box is 4 by 4 pixels; on a hit dropY jumps to 170, past the
			// 160 limit that update and isOnScreen test.
			if (Rect.intersects(PlayerState.getHitBox(), new Rect(homeX, dropY, homeX + 4, dropY + 4))) {
				dropY = 170;
				Game.playSound(Game.sndStoneCollide);
				PlayerState.die();
			}
		}
		if (posX + width < Game.pointerY && dropY > 160)
			return true;
		return false;
	}
}
