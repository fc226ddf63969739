/*
 * Loads a PNG from /data/ and wraps it in an MIDP Sprite, either as one image or as a vertical
 * strip split into equal frames, and draw paints the current frame and advances it every
 * frameDelay calls. The two loading constructors record each sprite and its name in a shared
 * 35-slot registry, while the copy constructor shares an existing Sprite and does not register.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite {

	public Sprite sprite;

	public int frameWidth;

	public int frameHeight;

	public static AnimatedSprite[] allSprites;

	public static String[] allNames;

	public int frameDelay;

	public int tickCounter;

	public int frameCount;

	public int frameIndex;

	public boolean animated;

	static {
		AnimatedSprite.allSprites = new AnimatedSprite[35];
		AnimatedSprite.allNames = new String[35];
	}

	public AnimatedSprite(String name) {
		frameDelay = 2;
		animated = true;
		Game.tick();
		// Once all 35 slots are taken, later sprites still load but are no longer recorded.
		if ( AnimatedSprite.spriteCount < AnimatedSprite.allSprites.length) {
			AnimatedSprite.allSprites[ AnimatedSprite.spriteCount] = this;
			AnimatedSprite.allNames[ AnimatedSprite.spriteCount] = name;
			AnimatedSprite.spriteCount++;
		}
		frameCount = 1;
		animated = false;
		try {
			Image image = Image.createImage(new StringBuffer().append("/data/").append(name).append(".png").toString());
			frameWidth = image.getWidth();
			frameHeight = image.getHeight();
			sprite = new Sprite(image);
		} catch (IOException ioException) {
		}
		System.gc();
	}

	public AnimatedSprite(String name, int frameCount) {
		frameDelay = 2;
		animated = true;
		Game.tick();
		if ( AnimatedSprite.spriteCount < AnimatedSprite.allSprites.length) {
			AnimatedSprite.allSprites[ AnimatedSprite.spriteCount] = this;
			AnimatedSprite.allNames[ AnimatedSprite.spriteCount] = name;
			AnimatedSprite.spriteCount++;
		}
		this.frameCount = frameCount;
		try {
			Image image = Image.createImage(new StringBuffer().append("/data/").append(name).append(".png").toString());
			frameWidth = image.getWidth();
			// The frames are stacked vertically, so a 32x64 image with 4 frames gives 32x16
			// frames.
			frameHeight = image.getHeight() / this.frameCount;
			sprite = new Sprite(image, frameWidth, frameHeight);
		} catch (IOException ioException) {
		}
		System.gc();
		if (this.frameCount == 1) {
			animated = false;
		}
	}

	/**
	 * The copy shares the Sprite but keeps its own frameIndex and tickCounter. This works because
	 * draw sets the frame and position before every paint.
	 */
	public AnimatedSprite(AnimatedSprite animatedSprite) {
		frameDelay = 2;
		animated = true;
		sprite = animatedSprite.sprite;
		frameCount = animatedSprite.frameCount;
		frameWidth = animatedSprite.frameWidth;
		frameHeight = animatedSprite.frameHeight;
	}

	public void draw(int x, int y) {
		sprite.setFrame(frameIndex);
		sprite.setPosition(x, y);
		sprite.paint(Game.graphics);
		// The frame shown is the one before advancing. With frameDelay 2 and frameCount 3, the
		// calls show 0,0,1,1,2,2 and then wrap to 0.
		if (animated && ++tickCounter == frameDelay) {
			tickCounter = 0;
			++frameIndex;
			if (frameIndex == frameCount) {
				frameIndex = 0;
			}
		}
	}

	public String toString() {
		return null;
	}

	public static int spriteCount = 0;

}
