/*
 * Runs the level screens. loadLevel reads a level file into an Entity array, updateFrame scrolls
 * the camera and updates the player and entities, and renderFrame paints whatever the state byte
 * selects: play, level card, results or the final screen. All state is static and shared between
 * these methods. Only entities inside the index window [scanStart, scanEnd) kept by scanObjects
 * are updated and painted. addResult switches to the results screen, where keys lead to the save
 * menu or to the next level.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameView {

	static final int STATE_SPLASH_ID = 2;

	static final int BG_LAYER_COUNT = 4;

	static final int WORLD_HEIGHT = 160;

	/**
	 * This is the layer drawn at the left edge. It advances by one each time the background has
	 * scrolled SCROLL_WIDTH pixels, wrapping over BG_LAYER_COUNT layers.
	 */
	static int bgIndex;

	static final int FRAME_SKIP = 3;

	static final int SCROLL_WIDTH = 200;

	/**
	 * Holds the x of the first background tile, kept between 0 and -200.
	 */
	static int scrollOffset;

	static AnimatedSprite[] bgLayers;

	static AnimatedSprite blinkSprite;

	static long lastBlinkTime;

	/**
	 * Set after a load so that the next renderFrame paints nothing and updateFrame stops after
	 * Level.update, skipping the entity logic for that frame.
	 */
	static boolean skipNextUpdate;

	static int arrowState;

	static int manState;

	/**
	 * Holds the entities in file order; a slot becomes null when its entity's update or onCollide
	 * returns true.
	 */
	static Entity[] objects;

	static boolean spawnDone;

	static int spawnDelay;

	/**
	 * scanStart and scanEnd bound the index window of entities that are updated and painted.
	 */
	static int scanStart;

	static final int STATE_LEVEL_CARD = 5;

	static final int STATE_RESULTS = 4;

	static final int STATE_PLAY = 1;

	static AnimatedSprite[] handSprites;

	static AnimatedSprite heartSprite;

	static AnimatedSprite islandSprite;

	static int islandX;

	static int islandY;

	static int exitX;

	static int scrollLimit;
	
	static int level;

	static int scanEnd;

	public static int frameCount;

	static AnimatedSprite[] manSprites;

	static long nextManTime;

	static int levelLength;

	static AnimatedSprite arrowSprite;

	static AnimatedSprite panelSprite;

	/**
	 * Takes the values STATE_PLAY, STATE_RESULTS, STATE_LEVEL_CARD, or 6, the final screen set by
	 * loadLevel(31).
	 */
	static byte state = 1;

	static int loopIndex;

	/**
	 * While true, the next results render draws the whole summary; after that, only the water
	 * strip is repainted.
	 */
	static boolean resultPending = true;

	/**
	 * Holds the camera x in 16.16 fixed point; cameraX is its integer part.
	 */
	static int scrollAccum;

	static int newCount;

	static int totalCount;

	static final int bgWidth = 160;

	/**
	 * The table is read from its end, so a larger posY, which is lower on screen, gives a smaller
	 * step.
	 */
	static final int[] speedTable = { 1, 2, 4, 5, 5, 6, 7, 7, 9, 9 };

	static int scoreSum;

	static int scoreTotal;

	static AnimatedSprite waterSprite;

	static int frameTick;

	static final int WATER_ROWS = 14;

	static int waveIndex;

	static int waterStep;

	/**
	 * Counts the water tiles drawn after the first one.
	 */
	static int waterRepeat;

	static int waterOffset;

	static int waterY;

	/**
	 * Marks the camera x where the current background cycle began; lastWobbleX does the same for
	 * the water tiles.
	 */
	public static int wobbleX;

	public static int lastWobbleX;

	private GameView() {
	}

	public static void renderFrame() {
		if (skipNextUpdate) {
			skipNextUpdate = false;
			return;
		}
		if (state == STATE_PLAY) {
			// Centres the player in the area above the bottom 20 pixels; with screenHeight 208 and
			// posY 100, cameraY is 100 - 94 = 6. The lower clamp comes last, so cameraY is 0 when
			// the screen is taller than WORLD_HEIGHT.
			Game.cameraY = (Level.posY >> 16) - (Game.screenHeight - 20 >> 1);
			if (Game.cameraY + Game.screenHeight > WORLD_HEIGHT) {
				Game.cameraY = WORLD_HEIGHT - Game.screenHeight;
			}
			if (Game.cameraY < 0) {
				Game.cameraY = 0;
			}
			if (Game.backgroundOn) {
				// The background moves at half the camera speed. If the camera is 402 pixels past
				// wobbleX, the offset is -201, so it becomes -1, wobbleX resets and the next layer
				// leads.
				scrollOffset = -(Game.cameraX - wobbleX) >> 1;
				if (-scrollOffset > SCROLL_WIDTH) {
					scrollOffset += SCROLL_WIDTH;
					wobbleX = Game.cameraX;
					bgIndex++;
					if (bgIndex >= BG_LAYER_COUNT) {
						bgIndex = 0;
					}
				}
				int layer = bgIndex;
				loopIndex = 0;
				// Lays 200-pixel tiles from the left until the screen is covered; with width 176
				// and offset -150, tiles go at -150 and 50.
				while (scrollOffset + loopIndex * 200 < Game.screenWidth) {
					bgLayers[layer].draw(scrollOffset + loopIndex * 200, -Game.cameraY);
					layer++;
					if (layer >= BG_LAYER_COUNT) {
						layer = 0;
					}
					loopIndex++;
				}
			} else {
				Game.graphics.setColor(200, 200, 255);
				Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
			}
			loopIndex = scanStart;
			while (loopIndex < scanEnd) {
				if (objects[loopIndex] != null) {
					objects[loopIndex].paint();
				}
				loopIndex++;
			}
			// The island is drawn once its left and top edges are inside the view.
			if (Game.cameraY + Game.screenHeight > islandY && Game.cameraX + Game.screenWidth > islandX) {
				islandSprite.draw(islandX - Game.cameraX, islandY - Game.cameraY);
			}
			frameTick++;
			if (frameTick == 2) {
				frameTick = 0;
				waveIndex++;
				if (waveIndex == waterSprite.frameCount) {
					waveIndex = 0;
				}
			}
			// The water moves at full camera speed. The offset stays below one tile width, because
			// at a full tile it drops back and lastWobbleX restarts.
			waterOffset = Game.cameraX - lastWobbleX;
			if (waterOffset >= waterSprite.frameWidth) {
				waterOffset -= waterSprite.frameWidth;
				lastWobbleX = Game.cameraX;
			}
			if (Game.cameraY + Game.screenHeight > waterY) {
				// draw the water strip tile by tile, keeping the same animation frame for every tile
				waterSprite.draw(-waterOffset, waterY - Game.cameraY);
				// Each draw call advances the animation, so restoring frameIndex after the extra
				// tiles leaves only the first draw's advance per render.
				int waterFrame = waterSprite.frameIndex;
				int tileOffset = waterOffset;
				loopIndex = 1;
				// Tiles go one frameWidth apart to the right. With width 176 and 32-pixel tiles,
				// waterRepeat is 6, which covers the screen for any offset below 32.
				while (loopIndex <= waterRepeat) {
					tileOffset -= waterSprite.frameWidth;
					waterSprite.draw(-tileOffset, waterY - Game.cameraY);
					loopIndex++;
				}
				waterSprite.frameIndex = waterFrame;
			}
			Level.draw();
			panelSprite.draw(0, 158);
			Game.graphics.setColor(0);
			Game.graphics.drawString(Integer.toString(Level.score), 134, 168, Graphics.TOP | Graphics.LEFT);
			loopIndex = 0;
			while (loopIndex < Level.lives) {
				heartSprite.draw(123 + 11 * loopIndex, 196);
				loopIndex++;
			}
			// The shown boost rises by one unit per frame towards boost >> 16, but drops at once
			// when boost falls.
			if (Level.boostShown < Level.boost >> 16) {
				Level.boostShown++;
			} else {
				Level.boostShown = Level.boost >> 16;
			}
			// The bar is 1.5 pixels per unit, so 20 units give 30 pixels.
			int barLength = Level.boostShown + (Level.boostShown >> 1);
			Game.graphics.setColor(16715264);
			Game.graphics.fillRect(92, 187, barLength, 3);
			Game.graphics.setColor(155, 16, 8);
			Game.graphics.fillRect(92, 190, barLength, 2);
			// Maps 0 to 50 units onto the 13 needle positions; 25 gives index 6, so the needle
			// points straight up, and 50 or more is clamped to index 12.
			loopIndex = Level.boostShown * curveX.length / 50;
			if (loopIndex >= curveX.length) {
				loopIndex = curveX.length - 1;
			}
			Game.graphics.setColor(0);
			Game.graphics.drawLine(75, 195, 75 - curveX[loopIndex], 195 - curveY[loopIndex]);
			arrowSprite.draw(69, 191);
			// arrowState 0 or 1 shows the matching hand hint, and 2 shows none.
			if (arrowState == 1) {
				handSprites[arrowState].draw(52, 189);
			} else if (arrowState == 0) {
				handSprites[arrowState].draw(44, 168);
			}
			manSprites[manState].draw(0, Game.screenHeight - manSprites[manState].frameHeight);
			// While the face is calm, a blink starts 1.5 s after the last one. lastBlinkTime
			// resets when the 4-frame blink wraps from frame 3 to 0.
			if (manState == 1 && lastBlinkTime + 1500L < System.currentTimeMillis()) {
				int blinkFrame = blinkSprite.frameIndex;
				blinkSprite.draw(32, Game.screenHeight - 42);
				if (blinkFrame == 3 && blinkSprite.frameIndex == 0) {
					lastBlinkTime = System.currentTimeMillis();
				}
			}
			// When manState is 5, the face holds for 400 ms and then becomes 4. Otherwise the face
			// is picked in priority order: dying, level end, boost below 6.25 (409600 in 16.16),
			// low altitude, then calm. nextManTime -1 makes this check run every frame.
			if (nextManTime < System.currentTimeMillis()) {
				if (manState == 5) {
					nextManTime = 400L + System.currentTimeMillis();
					manState = 4;
				} else {
					if (Level.dying) {
						manState = 2;
					} else if (spawnDone) {
						manState = 3;
					} else if (Level.boost < 409600) {
						arrowState = 1;
						manState = 0;
					} else if (Level.posY >> 16 > 160 - waterSprite.frameHeight - 30) {
						arrowState = 0;
						manState = 0;
					} else {
						manState = 1;
					}
					nextManTime = -1L;
				}
			}
			// Any face other than worry hides the hand hint.
			if (manState != 0) {
				arrowState = 2;
			}
			return;
		}
		if (state == STATE_RESULTS) {
			// After the full summary has been drawn once, later calls only animate the water.
			if (!resultPending) {
				frameTick++;
				if (frameTick == 2) {
					frameTick = 0;
					waveIndex++;
					if (waveIndex == waterSprite.frameCount) {
						waveIndex = 0;
					}
				}
				waterSprite.draw(-waterOffset, waterY - Game.cameraY);
				int waterFrame = waterSprite.frameIndex;
				int tileOffset = waterOffset;
				loopIndex = 1;
				while (loopIndex <= waterRepeat) {
					tileOffset -= waterSprite.frameWidth;
					waterSprite.draw(-tileOffset, waterY - Game.cameraY);
					loopIndex++;
				}
				waterSprite.frameIndex = waterFrame;
				return;
			}
			resultPending = false;
			Game.graphics.setColor(0, 68, 144);
			Game.graphics.fillRect(0, Game.screenHeight - 50, Game.screenWidth, 50);
			Game.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
			int centerX = Game.screenWidth >> 1;
			Game.graphics.setColor(0);
			String text = new StringBuffer().append(Game.levelLabel).append(" ").append(level).append(" ").append(Game.completedLabel)
					.toString();
			drawOutlinedText(text, centerX, 20, Graphics.HCENTER | Graphics.TOP);
			drawOutlinedText(Game.pressText, centerX, 37, Graphics.HCENTER | Graphics.TOP);
			text = new StringBuffer().append(newCount).append("/").append(totalCount).append(" ").append(Game.scoresLabel).toString();
			drawOutlinedText(text, centerX, 54, Graphics.HCENTER | Graphics.TOP);
			drawOutlinedText(Game.duringGameLabel, centerX, 81, Graphics.HCENTER | Graphics.TOP);
			// Integer percentage of items collected over the levels so far; 37 of 50 gives 74.
			text = new StringBuffer().append(scoreSum * 100 / scoreTotal).append(" % ").append(Game.collectedLabel).toString();
			drawOutlinedText(text, centerX, 98, Graphics.HCENTER | Graphics.TOP);
			Game.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			Game.graphics.setColor(0, 68, 144);
			// Level 30 is the last one, so it offers no save or next prompt.
			if (level != 30) {
				drawOutlinedText(Game.saveLabel, 2, Game.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
				drawOutlinedText(Game.nextLabel, Game.screenWidth - 2, Game.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
			} else {
				drawOutlinedText(Game.theEndLabel, Game.screenWidth - 2, Game.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
			}
		} else if (state == STATE_LEVEL_CARD) {
			// frameCount is reset by loadLevel, so the card is painted fully only on its first
			// frame.
			if (frameCount == 0) {
				Game.graphics.setColor(12573418);
				Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
				Game.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
				int centerX = Game.screenWidth >> 1;
				Game.graphics.setColor(0);
				String text = new StringBuffer().append(Game.levelLabel).append(" # ").append(level).toString();
				Game.graphics.drawString(text, centerX, 57, Graphics.HCENTER | Graphics.TOP);
				text = new StringBuffer().append(Game.scoresLabel).append(": ").append(Level.score).toString();
				Game.graphics.drawString(text, centerX, 74, Graphics.HCENTER | Graphics.TOP);
				text = new StringBuffer().append(Game.livesLabel).append(": ").append(Level.lives).toString();
				Game.graphics.drawString(text, centerX, 91, Graphics.HCENTER | Graphics.TOP);
			}
			frameCount++;
			Game.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		} else if (state == 6) {
			int centerX = Game.screenWidth >> 1;
			// The background and entity arrays are dropped before the splash image loads, so their
			// memory can be reclaimed first.
			bgLayers = null;
			objects = null;
			System.gc();
			Game.graphics.setColor(12312046);
			Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
			try {
				Image image = Image.createImage("/data/Splash.png");
				Game.graphics.drawImage(image, Game.screenWidth >> 1, Game.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			} catch (Exception e) {
			}
			System.gc();
			// Raising a zero total to 1 keeps the percentage below from dividing by zero; with no
			// items it shows 0 %.
			if (scoreTotal == 0) {
				scoreTotal++;
			}
			Game.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
			Game.graphics.setColor(0);
			Game.graphics.drawString(Game.congratulationsLabel, centerX, 15, Graphics.HCENTER | Graphics.TOP);
			Game.graphics.drawString(Game.braveAeronautLabel, centerX, 30, Graphics.HCENTER | Graphics.TOP);
			String text = new StringBuffer().append(Game.yourScoreLabel).append(" ").append(Level.score).toString();
			Game.graphics.drawString(text, centerX, 45, Graphics.HCENTER | Graphics.TOP);
			text = new StringBuffer().append("( ").append(scoreSum * 100 / scoreTotal).append(" % ")
					.append(Game.ofMaximumLabel).append(")").toString();
			Game.graphics.drawString(text, centerX, 60, Graphics.HCENTER | Graphics.TOP);
			Game.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		}
	}

	/**
	 * waterSprite must already be loaded by loadSprites before frameWidth is used as a divisor
	 * here.
	 */
	public static void initLevel() {
		Level.init();
		loadSprites();
		waterOffset = 0;
		waterY = 146;
		waterStep = Game.screenWidth / waterSprite.frameWidth;
	}

	/**
	 * Builds 28 named sprites, each taking a registry slot while one is free. Class-level
	 * templates such as Ship.shipTemplate are set here, before any entity constructor copies them.
	 */
	public static void loadSprites() {
		Bonus.bonusSprite = new AnimatedSprite("1up", 3);
		Turret.fireSprite = new AnimatedSprite("c");
		Turret.bodySprite = new AnimatedSprite("eagle", 4);
		Drag.shrinkSprite = new AnimatedSprite("cloud");
		Flyer.ringSprite = new AnimatedSprite("flash", 3);
		Flyer.flyerSprite = new AnimatedSprite("cloud_b");
		Platform.platformSprite = new AnimatedSprite("rain", 3);
		StarItem.starSprite = new AnimatedSprite("star", 2);
		Coin.coinSprite = new AnimatedSprite("score", 4);
		Heart.gemSprite = new AnimatedSprite("fuel", 3);
		Walker.templateSprite = new AnimatedSprite("grif", 4);
		Walker.drawSprite = new AnimatedSprite("stone");
		Bird.birdSprite = new AnimatedSprite("fish", 5);
		Ship.shipTemplate = new AnimatedSprite("tor", 3);
		waterSprite = new AnimatedSprite("water", 4);
		// With frameDelay 1, the water frame changes on every draw call.
		waterSprite.frameDelay = 1;
		waterRepeat = 1 + Game.screenWidth / waterSprite.frameWidth;
		islandSprite = new AnimatedSprite("island");
		heartSprite = new AnimatedSprite("heart");
		arrowSprite = new AnimatedSprite("arrow_above");
		panelSprite = new AnimatedSprite("panel");
		manSprites = new AnimatedSprite[6];
		manSprites[0] = new AnimatedSprite("man_worry");
		manSprites[1] = new AnimatedSprite("man_calm");
		manSprites[2] = new AnimatedSprite("man_horrow", 4);
		manSprites[2].frameDelay = 3;
		manSprites[3] = new AnimatedSprite("man_happy");
		manSprites[5] = new AnimatedSprite("man_prehappy");
		manSprites[4] = new AnimatedSprite("man_satisfied");
		handSprites = new AnimatedSprite[2];
		handSprites[0] = new AnimatedSprite("hand", 4);
		handSprites[0].frameDelay = 2;
		handSprites[1] = new AnimatedSprite("hand2", 2);
		handSprites[1].frameDelay = 4;
		blinkSprite = new AnimatedSprite("blink", 4);
		blinkSprite.frameDelay = 2;
	}

	static void loadLevel(int currentLevel) {
		skipNextUpdate = false;
		// Level 31 follows the last level, 30, so it shows the final screen instead of loading a
		// file.
		if (currentLevel != 31) {
			level = currentLevel;
			frameCount = 0;
			// Rendering STATE_LEVEL_CARD before loading puts the level card on screen while the file is
			// read.
			state = STATE_LEVEL_CARD;
			Game.render();
			objects = null;
			Game.spawnDone = true;
			loadBackground(1);
			Game.spawnDone = false;
			totalCount = 0;
			newCount = 0;
			DataInputStream dataInputStream = null;
			InputStream inputStream = null;
			// The file holds an int, levelLength, another int, a short count, then count records.
			// If a read fails, loading stops, and the slots not yet filled stay null, which the
			// update and paint loops skip.
			try {
				inputStream = Game.midlet.getClass().getResourceAsStream(new StringBuffer().append("/data/").append(currentLevel).toString());
				dataInputStream = new DataInputStream(inputStream);
				dataInputStream.readInt();
				levelLength = dataInputStream.readInt();
				dataInputStream.readInt();
				short count = dataInputStream.readShort();
				objects = new Entity[count];
				loopIndex = 0;
				// each record: x, y, object type
				while (loopIndex < count) {
					short x = dataInputStream.readShort();
					short y = dataInputStream.readShort();
					short type = dataInputStream.readShort();
					// The type codes are: 0 Walker, 1 Turret, 2 Drag, 3 StarItem, 4 Coin, 5 Heart,
					// 6 Bird, 7 Flyer, 8 Ship, 9 Platform, 10 Bonus.
					if (type == 1) {
						objects[loopIndex] = new Turret();
					} else if (type == 2) {
						objects[loopIndex] = new Drag();
					} else if (type == 7) {
						objects[loopIndex] = new Flyer();
					} else if (type == 9) {
						objects[loopIndex] = new Platform();
					} else if (type == 3) {
						objects[loopIndex] = new StarItem();
					} else if (type == 4) {
						objects[loopIndex] = new Coin();
					} else if (type == 5) {
						objects[loopIndex] = new Heart();
					} else if (type == 10) {
						objects[loopIndex] = new Bonus();
					} else if (type == 0) {
						objects[loopIndex] = new Walker();
					} else if (type == 6) {
						objects[loopIndex] = new Bird();
					} else if (type == 8) {
						objects[loopIndex] = new Ship();
					}
					objects[loopIndex].x = x;
					objects[loopIndex].y = y;
					// Birds ignore the file's y and sit on the water surface.
					if (type == 6) {
						objects[loopIndex].y = 160 - waterSprite.frameHeight;
					}
					loopIndex++;
				}
				dataInputStream.close();
			} catch (Exception e) {
				dataInputStream = null;
				inputStream = null;
			}
			dataInputStream = null;
			inputStream = null;
			waterY = 146;
			waterOffset = 0;
			wobbleX = 0;
			lastWobbleX = 0;
			// The island ends flush with the level's end; with a 30-pixel-high island, islandY is
			// 160 - 30 - 11 = 119.
			islandX = levelLength - islandSprite.frameWidth;
			islandY = 160 - islandSprite.frameHeight - 14 + 3;
			// This is the threshold compared with Level.posX in updateFrame once the camera has
			// reached the level end.
			spawnDelay = Game.screenWidth - islandSprite.frameWidth - Level.height - 10;
			exitX = Game.screenWidth - islandSprite.frameWidth + 10;
			// Kept in 16.16 fixed point like Level.posY.
			scrollLimit = islandY + 12 << 16;
			spawnDone = false;
			scanEnd = 0;
			scanStart = 0;
			// The camera and its fixed-point accumulator both restart at x 0, so scrolling begins
			// at the start of the level.
			Game.cameraX = 0;
			scrollAccum = 0;
			Level.reset();
			Level.rightJumpSprite.animated = false;
			Level.leftJumpSprite.animated = false;
			bgIndex = 0;
			Game.pressedKey = -1;
			skipNextUpdate = true;
			Game.playSound(Game.beginSound);
		} else {
			state = 6;
			Game.render();
			Game.pressedKey = -1;
			skipNextUpdate = true;
			// wait for any key on the final screen
			while (Game.pressedKey == -1) {
			}
			Game.pressedKey = -1;
			// insertScore gives a rank or -1, and the rank is passed to the scores screen through
			// Game.scrollOffset.
			int rank = HighScores.insertScore(Level.score);
			if (rank != -1) {
				Game.scrollOffset = rank;
				Game.playSound(Game.victorySound);
			} else {
				Game.scrollOffset = 0;
			}
			Game.needsRedraw = true;
			Game.screenState = Game.STATE_SCORES;
			skipNextUpdate = true;
		}
	}

	public static void loadBackground(int bgType) {
		// Nothing is reloaded when the same kind is already loaded. When backgrounds are off, the
		// old layers are kept.
		if (bgLayers != null && bgKind == bgType) {
			return;
		}
		if (!Game.backgroundOn) {
			return;
		}
		bgKind = bgType;
		// The old layers are released before gc, so their images can be freed before the new ones
		// load.
		bgLayers = null;
		System.gc();
		bgLayers = new AnimatedSprite[BG_LAYER_COUNT];
		loopIndex = 0;
		while (loopIndex < BG_LAYER_COUNT) {
			// Layer files are named kind_index, so kind 1 loads 1_0 to 1_3.
			bgLayers[loopIndex] = new AnimatedSprite(new StringBuffer().append(bgKind).append("_").append(loopIndex).toString());
			loopIndex++;
		}
		System.gc();
	}

	/**
	 * Adds this level's counts to the running totals that the results and final screens show as a
	 * percentage.
	 */
	static void addResult() {
		scoreSum += newCount;
		scoreTotal += totalCount;
		resultPending = true;
		state = STATE_RESULTS;
	}

	public static void updateFrame() {
		if (state == STATE_RESULTS) {
			// Left or the left soft key opens the save menu, except on level 30. Right or the
			// right soft key loads the next level, which after level 30 is the final screen.
			if (Game.pressedKey != Canvas.LEFT && Game.keyCode != Game.leftSoftKey || level == 30) {
				if (Game.pressedKey == Canvas.RIGHT || Game.keyCode == Game.rightSoftKey) {
					Game.keyCode = -1;
					Game.pressedKey = -1;
					loadLevel(level + 1);
				}
			} else {
				Game.keyCode = -1;
				Game.pressedKey = -1;
				Game.screenState = Game.STATE_SAVE;
				Game.currentItems = Game.slotItems;
				Game.selectedIndex = 0;
				// Setting resultPending again makes the results screen redraw fully after the save
				// menu.
				resultPending = true;
			}
			return;
		}
		// Any state other than results becomes STATE_PLAY here, so the level card lasts until the
		// first update.
		state = STATE_PLAY;
		if (!spawnDone) {
			// Scroll speed depends on height: Level.posY >> 20 is height / 16. For example, height 40
			// gives index 2, so speedTable[7] = 7, which is 7 << 14, that is 1.75 px per frame.
			// Heights of 160 or more would fall outside the table.
			if (Game.cameraX + Game.screenWidth < levelLength) {
				loopIndex = Level.posY >> 20;
				scrollAccum += speedTable[9 - loopIndex] << 14;
				Game.cameraX = scrollAccum >> 16;
			} else if (Level.posX >= spawnDelay) {
				Level.autoRun = true;
				Level.jumpIndex = -1;
				spawnDone = true;
				Game.playSound(Game.winSound);
			}
		}
		Level.update();
		if (skipNextUpdate) {
			return;
		}
		scanObjects();
		Hitbox hitbox = Level.getBounds();
		loopIndex = scanStart;
		while (loopIndex < scanEnd) {
			Entity gameObject = objects[loopIndex];
			if (gameObject != null) {
				// An entity is removed when its update reports true, or, if it survived that, when
				// it overlaps the player and onCollide reports true.
				if (gameObject.update()) {
					objects[loopIndex] = null;
				} else if (Hitbox.intersects(gameObject.getBounds(), hitbox) && gameObject.onCollide()) {
					objects[loopIndex] = null;
				}
			}
			loopIndex++;
		}
	}

	/**
	 * The window moves forward: scanStart skips null or invisible entries, and scanEnd grows from
	 * its old value over null or visible entries. For [visible, visible, invisible] starting at 0,
	 * the window becomes [0, 2). When scanStart reaches the last index, the scan restarts from 0
	 * and scanEnd is rebuilt from scanStart. For an empty array, both stay 0.
	 */
	public static void scanObjects() {
		boolean wrapped = false;
		if (scanStart >= objects.length - 1) {
			scanStart = 0;
			wrapped = true;
		}
		loopIndex = scanStart;
		while (loopIndex < objects.length && (objects[loopIndex] == null || !objects[loopIndex].isVisible())) {
			loopIndex++;
		}
		scanStart = loopIndex;
		if (wrapped) {
			loopIndex = scanStart;
		} else {
			loopIndex = scanEnd;
		}
		while (loopIndex < objects.length && (objects[loopIndex] == null || objects[loopIndex].isVisible())) {
			loopIndex++;
		}
		scanEnd = loopIndex;
	}

	/**
	 * curveX and curveY hold needle-end offsets for 13 gauge positions, from left through up to
	 * right.
	 */
	public static int[] curveX = { 8, 7, 6, 5, 4, 2, 0, -2, -4, -5, -6, -7, -8 };

	public static int[] curveY = { 9, 10, 10, 10, 11, 12, 12, 12, 11, 10, 10, 10, 9 };

	// draws the text with a white one-pixel outline in the current color
	static void drawOutlinedText(String text, int x, int y, int anchor) {
		// The four white copies go first so that the text in the saved colour lands on top.
		int color = Game.graphics.getColor();
		Game.graphics.setColor(16777215);
		Game.graphics.drawString(text, x - 1, y, anchor);
		Game.graphics.drawString(text, x + 1, y, anchor);
		Game.graphics.drawString(text, x, y - 1, anchor);
		Game.graphics.drawString(text, x, y + 1, anchor);
		Game.graphics.setColor(color);
		Game.graphics.drawString(text, x, y, anchor);
	}

	/**
	 * -1 matches no kind, so the first loadBackground call always loads.
	 */
	public static int bgKind = -1;

}
