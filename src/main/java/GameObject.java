/**
 * Base for world objects. Positions are world pixels, drawn shifted by Game.pointerY horizontally
 * and Game.pointerX vertically. By default a touch kills the player, update never asks for
 * removal, and the hit box is the full sprite rectangle.
 */
public class GameObject {
	AnimatedSprite image;
	public int height;
	public int width;
	public int posX;
	public int posY;

	public boolean onTouch() {
		PlayerState.die();
		return false;
	}

	public void paint() {
		image.draw(posX - Game.pointerY, posY - Game.pointerX);
	}

	public Rect getHitBox() {
		return new Rect(posX, posY, posX + width, posY + height);
	}

	public boolean isOnScreen() {
		if(posX + width > Game.pointerY && posX < Game.pointerY + Game.screenWidth)
			return true;
		return false;
			
	}

	public boolean update() {
		return false;
	}
}
