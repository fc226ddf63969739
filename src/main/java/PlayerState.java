/**
 * Holds all player state as statics and advances it once per update. playerY and velocity are
 * 16.16 fixed point, where 65536 is one pixel. Upward thrust spends energy, timed side steps move
 * playerX, and hitting the water costs a life or ends the run with a high-score entry. die only
 * flags death, draw shows the sprite that update chose, and reset restores start values.
 */
public class PlayerState {

	public static final int MAX_FRAMES = 3;

	/**
	 * Same 16.16 scale: reset sets 1966080 (30 units), and thrust needs more than 8192.
	 */
	public static int energy;
	/**
	 * Frames of invulnerability after reset or respawn. die does nothing while it is above 0, and
	 * draw skips every third frame so the player blinks.
	 */
	public static int blinkTimer;
	/**
	 * Pixels moved on each side-step update; jumpIndex walks this array, and -1 means no step is
	 * running.
	 */
	public static int[] jumpSteps = new int[] { 1, 2, 3, 4, 3, 3, 1, 1, 1, 0 };
	public static int jumpIndex;
	public static int[] jumpPose = new int[] { 0, 0, 1, 1, 1, 1, 2, 2, 2, 2 };
	public static boolean dead;
	public static int lives;

	public static final int MOVE_RIGHT = 2;
	public static final int MOVE_NONE = 0;
	public static final int MOVE_LEFT = 1;
	public static final int MAX_SCORE = 3276800;

	public static int moveMode;
	public static int score;
	public static int velocity;
	public static final int GRAVITY = 6144;
	public static final int STEP = 8192;
	public static int frameTicks;
	public static AnimatedSprite currentSprite;
	public static AnimatedSprite fallSprite;
	public static AnimatedSprite leftSprite;
	public static boolean autoMove;
	public static AnimatedSprite rightSprite;
	public static AnimatedSprite upSprite;
	public static int playerHeight;
	public static boolean soundPending;
	public static int playerWidth;
	public static int playerX;
	public static int playerY;

	static {
		PlayerState.jumpIndex = -1;
	}

	public static void draw() {
		if (PlayerState.blinkTimer > 0 && PlayerState.blinkTimer % 3 == 0)
			return;
		int screenX = PlayerState.playerX;
		// Only y is fixed point, so shifting right by 16 gives pixels; playerX is already a screen
		// x.
		int screenY = (PlayerState.playerY >> 16) - Game.pointerX;
		if (PlayerState.jumpIndex != -1) {
			PlayerState.currentSprite.currentFrame = PlayerState.jumpPose[PlayerState.jumpIndex];
			// During a right step, poses 0 and 1 are nudged 1 and 2 pixels right.
			if (PlayerState.moveMode == 2)
				if (PlayerState.currentSprite.currentFrame == 0)
					screenX++;
				else if (PlayerState.currentSprite.currentFrame == 1)
					screenX += 2;
		}
		if (PlayerState.autoMove) {
			PlayerState.upSprite.currentFrame = 0;
			PlayerState.upSprite.draw(screenX, screenY);
		} else {
			PlayerState.currentSprite.draw(screenX, screenY);
		}
		if (PlayerState.dead)
			PlayerState.fallSprite.draw(screenX + 5, screenY - 10);
	}

	public static Rect getHitBox() {
		// Game.pointerY is added because playerX is a screen x and other hit boxes are world
		// boxes; 3 pixels are trimmed from each side.
		return new Rect(Game.pointerY + playerX + 3, (PlayerState.playerY >> 16) + 3,
				Game.pointerY + PlayerState.playerX + PlayerState.playerWidth
						- 3, (PlayerState.playerY >> 16)
						+ PlayerState.playerHeight - 3);
	}

	/**
	 * Side sprites do not animate on their own and use 4 ticks per frame; playerWidth is fixed at
	 * 21 rather than read from a sprite.
	 */
	public static void loadSprites() {
		PlayerState.upSprite = new AnimatedSprite("up", 5);
		PlayerState.leftSprite = new AnimatedSprite("l", 3);
		PlayerState.rightSprite = new AnimatedSprite("r", 3);
		PlayerState.fallSprite = new AnimatedSprite("fall", 3);
		PlayerState.rightSprite.animated = false;
		PlayerState.leftSprite.animated = false;
		PlayerState.rightSprite.ticksPerFrame = 4;
		PlayerState.leftSprite.ticksPerFrame = 4;
		PlayerState.autoMove = true;
		PlayerState.reset();
		PlayerState.playerWidth = 21;
		PlayerState.playerHeight = PlayerState.upSprite.frameHeight;
	}

	public static void die() {
		// Ignored while blinking or after the level ends. The sound and man state are set only on
		// the first call, but every accepted call vibrates.
		if (PlayerState.blinkTimer == 0 && !GameScene.levelEnded) {
			if (!PlayerState.dead) {
				PlayerState.soundPending = true;
				Game.playSound(Game.sndDie);
				GameScene.manState = 2;
				GameScene.manStateEndTime = -1L;
			}
			PlayerState.dead = true;
			Game.vibrate(100);
		}
	}

	/**
	 * Order: blink countdown, level-end walk, vertical physics, side-step progress, new side-step
	 * start, then the water check.
	 */
	public static void update() {
		if (PlayerState.blinkTimer > 0)
			PlayerState.blinkTimer--;

		if (GameScene.levelEnded && !PlayerState.dead) {
			// After the level ends, the player moves right to panelX, then down one pixel per
			// update until playerY reaches scaledIslandY - 8, then finishLevel runs.
			if (PlayerState.playerX < GameScene.panelX)
				PlayerState.playerX++;
			else if (PlayerState.playerY < GameScene.scaledIslandY - 8)
				PlayerState.playerY += 65536;
			else
				GameScene.finishLevel();
			return;
		}

		if (PlayerState.dead) {
			// soundPending is cleared only on respawn, so the death sound is requested on each
			// update while the player falls 3 pixels per update.
			if (PlayerState.soundPending)
				Game.playSound(Game.sndDie);
			PlayerState.playerY += 196608;
		} else {
			if (Game.finished && PlayerState.energy > 8192) {
				if (PlayerState.jumpIndex == -1) {
					PlayerState.currentSprite = PlayerState.upSprite;
					PlayerState.autoMove = false;
				}
				// The thrust step scales with speed. Below 65536 (1 pixel per update) it is 8192
				// << 1 = 16384, above 131072 it is 4096, and otherwise 8192. The same amount
				// leaves energy, so thrust from rest costs twice the normal rate.
				int multiplier = 0;
				if (PlayerState.velocity < 65536)
					multiplier = 1;
				else if (PlayerState.velocity > 131072)
					multiplier = -1;
				int step = multiplier < 0 ? 8192 >> 1 : 8192 << multiplier;
				PlayerState.velocity += step;
				PlayerState.energy -= step;
			} else if (PlayerState.jumpIndex == -1)
				PlayerState.autoMove = true;
			// Gravity subtracts 6144 only while velocity is above -98304, so downward speed stops
			// growing soon after passing 1.5 pixels per update.
			if (PlayerState.velocity > -98304)
				PlayerState.velocity -= 6144;
			// Positive velocity moves up. y 0 is the ceiling, where both y and velocity are
			// zeroed.
			if (PlayerState.playerY - PlayerState.velocity > 0) {
				PlayerState.playerY -= PlayerState.velocity;
			} else {
				PlayerState.playerY = 0;
				PlayerState.velocity = 0;
			}
		}
		// Steps the side step forward; it ends after index 9. A left step is skipped when playerX
		// is not beyond it, and a right step when it would pass the screen edge.
		if (PlayerState.jumpIndex != -1) {
			PlayerState.jumpIndex++;
			if (PlayerState.jumpIndex >= PlayerState.jumpSteps.length) {
				PlayerState.jumpIndex = -1;
				PlayerState.autoMove = true;
			} else if (PlayerState.moveMode == 1
					&& PlayerState.playerX > PlayerState.jumpSteps[PlayerState.jumpIndex])
				PlayerState.playerX -= PlayerState.jumpSteps[PlayerState.jumpIndex];
			else if (PlayerState.moveMode == 2
					&& PlayerState.playerX + PlayerState.playerWidth
							+ PlayerState.jumpSteps[PlayerState.jumpIndex] <= Game.screenWidth)
				PlayerState.playerX += PlayerState.jumpSteps[PlayerState.jumpIndex];
		}
		int moveMode = 0;
		// A new side step starts only when none is running: Game.destroyed chooses left, otherwise
		// Game.paused chooses right.
		if (PlayerState.jumpIndex == -1) {
			if (Game.destroyed)
				moveMode = 1;
			else if (Game.paused)
				moveMode = 2;
			if (moveMode != 0) {
				if (moveMode == 1)
					PlayerState.currentSprite = PlayerState.leftSprite;
				else
					PlayerState.currentSprite = PlayerState.rightSprite;
				PlayerState.autoMove = false;
				PlayerState.moveMode = moveMode;
				PlayerState.jumpIndex = 0;
			}
		}
		// Water contact is tested in world pixels: y plus half the player width, against 160 minus
		// the water sprite height.
		if ((PlayerState.playerY >> 16) + (PlayerState.playerWidth >> 1) > 160
				- GameScene.waterSprite.frameHeight) {
			Game.vibrate(100);
			// With lives left, one is spent and the player respawns at 10 pixels (655360) with
			// zero speed, at least 1966080 energy and 50 blink frames.
			if (PlayerState.lives > 0) {
				PlayerState.lives--;
				PlayerState.playerY = 655360;
				PlayerState.velocity = 0;
				if (PlayerState.energy < 1966080)
					PlayerState.energy = 1966080;
				PlayerState.frameTicks = 0;
				PlayerState.blinkTimer = 50;
				PlayerState.dead = false;
				PlayerState.soundPending = false;
				PlayerState.autoMove = true;
				GameScene.manState = 1;
				GameScene.manStateEndTime = -1L;
			} else {
				// Out of lives: the screen is filled white and the score goes to HighScores. The
				// returned slot, or 0 when it did not place, goes into Game.hallScrollIndex, and
				// screenState 8 switches screens.
				GameScene.skipFrame = true;
				Game.graphics.setColor(16777215);
				Game.graphics.fillRect(0, 0, Game.screenWidth,
								Game.screenHeight);
				int record = HighScores.insertScore(PlayerState.score);
				if (record != -1) {
					Game.hallScrollIndex = record;
				} else
					Game.hallScrollIndex = 0;
				Game.selectedIndex = 1;
				Game.needsRedraw = true;
				Game.screenState = 8;
				GameScene.skipFrame = true;
			}
		}
	}

	/**
	 * Also resets GameScene's man and hand state; lives and score are not changed here.
	 */
	public static void reset() {
		PlayerState.blinkTimer = 50;
		PlayerState.dead = false;
		PlayerState.jumpIndex = -1;
		PlayerState.autoMove = true;
		PlayerState.velocity = 0;
		PlayerState.energy = 1966080;
		PlayerState.frameTicks = 0;
		PlayerState.playerX = 10;
		PlayerState.playerY = 655360;
		GameScene.manState = 1;
		GameScene.handState = 2;
		GameScene.manStateEndTime = -1L;
	}
}
