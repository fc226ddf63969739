/*
 * Runs one level of a side-scrolling flight game and its result, intro and finale screens, all
 * through static state shared by its methods. resetLevel and createSprites must run before
 * loadLevel, because entity constructors and the island and water placement read the template
 * sprites. loadLevel reads a level resource into objects and sets gameState to 5. Each tick,
 * updateLogic advances the scroll, updates the player and refreshes the spawnStart..spawnEnd
 * window of entities that advanceSpawnIndex keeps. renderState then paints whichever screen
 * gameState selects. recordResults and the result-screen keys in updateLogic move play on to the
 * next level or the finale.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelScene
{
	/**
	 * Horizontal offsets of the arc indicator needle tip, indexed by boost phase; together with
	 * arcDy the 13 points sweep from right (+8) to left (-8) around the pivot at (75,195).
	 */
	public static int[]			arcDx					= {
                                                          8,
                                                          7,
                                                          6,
                                                          5,
                                                          4,
                                                          2,
                                                          0,
                                                         -2,
                                                         -4,
                                                         -5,
                                                         -6,
                                                         -7,
                                                         -8
														};
	/**
	 * Vertical offsets paired index by index with arcDx and subtracted from the pivot y, so the
	 * tip is highest (12) in the middle entries.
	 */
	public static int[]			arcDy					= {
                                                          9,
                                                          10,
                                                          10,
                                                          10,
                                                          11,
                                                          12,
                                                          12,
                                                          12,
                                                          11,
                                                          10,
                                                          10,
                                                          10,
                                                          9
														};
	
	/**
	 * Number of landscape tiles the parallax background cycles through; both layerIndex and the
	 * drawing loop wrap at this count.
	 */
	static final int			LAYER_COUNT				= 4;		// Quantity of layers
	
	/**
	 * Height of the play area; camera clamping, the status panel position and the water line for
	 * birds all derive from it.
	 */
	static final int			VIEW_HEIGHT				= 160;		// View height
	
	static int					layerIndex;							// Current scene layer index
	
	static final int			SPEED_STEP				= 3;
	/**
	 * The background moves its start on by one tile each time its half-speed offset passes this
	 * many pixels.
	 */
	static final int			TILE_WIDTH				= 200;		// Landscape tile width
	
	static int					scrollOffset;						// Current scroll for parallax effect
	static AnimatedSprite[]		layers;								// Landscape layers
	static AnimatedSprite		blinkSprite;
	static long					blinkTime;
	/**
	 * When set, the next renderState call only clears it and returns, and updateLogic stops right
	 * after Level.update.
	 */
	static boolean				skipFrame;
	/**
	 * Index into hands; 0 and 1 draw at different panel spots, and 2 draws no hand.
	 */
	static int					handIndex;
	/**
	 * Index into manSprites, chosen by the pose logic at the end of the play-state paint.
	 */
	static int					manState;
	static Entity[]				objects;							// Spawned entities
	static boolean				levelEnded;
	/**
	 * Value of Level.posX at which a finished level switches the player to automatic flight.
	 */
	static int					endTrigger;
	static int					spawnStart;							// First spawned entity index
	static final int			KIND_TWO				= 2;
	static final int			KIND_ONE				= 1;
	static final int			KIND_ZERO				= 0;
	static AnimatedSprite[]		hands;
	static AnimatedSprite		heartSprite;						// Life icon
	static AnimatedSprite		islandSprite;						// Island / finish platform sprite
	static int					islandX;							// Island x position
	static int					islandY;							// Island y position
	static int					edgeX;
	/**
	 * Island top plus 12, kept in 16.16 fixed point like the other scroll values.
	 */
	static int					scrollYFixed;						// Scroll y fixed
	/**
	 * Starts at -1 so the first loadLayers call never matches an already loaded kind.
	 */
	public static int			layerKind				= -1;		// Loaded landscape kind
	static int					spawnEnd;							// One past last spawned entity index
	static int					levelNumber;						// Currently displayed level
	/**
	 * Counts renderState calls in the intro state; the banner is painted only while it is still
	 * zero.
	 */
	public static int			introFrames;						// Frames of intro banner shown
	static final int			CONST_1					= 1;
	static final int			CONST_3					= 3;
	static final int			CONST_2					= 2;
	static final int			CONST_5					= 5;
	static final int			CONST_4					= 4;
	static final int			CONST_0					= 0;
	static AnimatedSprite[]		manSprites;							// Pilot animations
	/**
	 * Time in milliseconds after which the pilot pose is re-evaluated; -1 makes the check pass on
	 * every frame.
	 */
	static long					manChangeTime;
	static final int			VIEW_WIDTH				= 160;		// View width
	static int					levelLength;						// Level length in pixels
	static AnimatedSprite		arrowSprite;
	static AnimatedSprite		panelSprite;						// Status panel
	/**
	 * Lets the result screen paint its full text only once; later paints redraw only the water.
	 */
	static boolean				firstPaint				= true;
	/**
	 * Camera x in 16.16 fixed point; Game.cameraX is its integer part.
	 */
	static int					scrollFixed;						// Horizontal scroll accumulator
	static int					collectedCount;						// Items collected this level
	static int					totalItems;							// Items present in this level
	/**
	 * Scroll step per tick in quarter pixels (value << 14 in 16.16), indexed by 9 minus the
	 * player's 16-pixel altitude band. For example, scrollX >> 16 = 40 gives band 2 and
	 * speedTable[7] = 7, which is 1.75 px per tick, so lower bands (higher on screen) scroll
	 * faster.
	 */
	static final int[]			speedTable				= {
                                                          1,
                                                          2,
                                                          4,
                                                          5,
                                                          5,
                                                          6,
                                                          7,
                                                          7,
                                                          9,
                                                          9
														};
	
	/**
	 * Sums over all finished levels, used for the percentage on the result and finale screens.
	 */
	static int					totalCollected;
	static int					totalAvailable;
	static AnimatedSprite		waterSprite;
	static int					waterTick;							// Water animation ticker
	static final int			ROW_HEIGHT				= 14;
	static int					waterFrame;							// Current water animation frame
	/**
	 * 1 is play, 4 the result screen, 5 the level intro and 6 the finale.
	 */
	static byte					gameState				= 1;
	static int					loopIndex;
	static int					waterRowCount;
	/**
	 * Number of extra water copies drawn to the right of the first one.
	 */
	static int					waterTileCount;
	static int					waterOffset;						// Water scroll offset
	
	static int					waterLineY;							// Water line y position
	/**
	 * Camera x at the moment the background last stepped a tile.
	 */
	public static int			lastScrollY;
	/**
	 * Camera x at the moment the water offset last wrapped.
	 */
	public static int			lastProgressY;	
	
	private LevelScene ()	{}
	
	/**
	 * Paints the screen for gameState. The play branch also advances the water counter, the boost
	 * bar phase and the pilot pose, so it must run once per frame.
	 */
	public static void renderState()
	{
		// A pending skip suppresses exactly one paint; loadLevel sets it so that the frame after a
		// load or after the finale key wait is not painted over.
		if (skipFrame)
		{
			skipFrame = false;
			return;
		}
		
		if (gameState == CONST_1)
		{
			// Center view on Aeronaut
			Game.cameraY = ( Level.scrollX >> 16 ) - ( ( Game.screenHeight - 20 ) >> 1 );
			
			// Keeps the view inside the 160-pixel play area. Example with screenHeight 128: a
			// player at 100 gives 100 - 54 = 46, and 46 + 128 > 160 clamps this to 32. Screens
			// taller than 160 end at 0.
			if ( Game.cameraY + Game.screenHeight > VIEW_HEIGHT )
				Game.cameraY = VIEW_HEIGHT - Game.screenHeight;
			if ( Game.cameraY < 0 )
				Game.cameraY = 0;
			
			if ( Game.backgroundOn )
			{
				// The background moves at half the camera speed. Unary minus binds before the
				// shift, so a camera gain of 402 gives -201. That is past one 200-pixel tile, so
				// the offset becomes -1, lastScrollY is reset and the first tile moves on by one.
				scrollOffset = -( Game.cameraX - lastScrollY ) >> 1;
				if ( -scrollOffset > TILE_WIDTH )
				{
					scrollOffset += TILE_WIDTH;
					lastScrollY = Game.cameraX;
					if ( ++layerIndex >= LAYER_COUNT )
						layerIndex = 0;
				}
				
				int tile = layerIndex;
				
				// Tiles are laid left to right from layerIndex, wrapping through the four layers,
				// until the screen's right edge is covered.
				for ( loopIndex = 0; scrollOffset + loopIndex * TILE_WIDTH < Game.screenWidth; ++loopIndex )
				{
					layers[tile].draw( scrollOffset + loopIndex * TILE_WIDTH, -Game.cameraY );
					if ( ++tile >= LAYER_COUNT )
						tile = 0;
				}
			}
			else
			{
				// Flat sky colour stands in for the landscape when backgrounds are off.
				Game.graphics.setColor( 0xC8, 0xC8, 0xFF );
				Game.graphics.fillRect( 0, 0, Game.screenWidth, Game.screenHeight );
			}
			
			// Draw level
			for ( loopIndex = spawnStart; loopIndex < spawnEnd; ++loopIndex )
				if ( objects[loopIndex] != null )
					objects[loopIndex].paint();
			
			//## DRAW ISLAND ################################################################
			if ( ( Game.cameraY + Game.screenHeight > islandY )
					&& ( Game.cameraX + Game.screenWidth > islandX ) )
				islandSprite.draw( islandX - Game.cameraX, islandY - Game.cameraY );
			
			//## WATER ANIM ################################################################
			if ( ++waterTick == CONST_2 )
			{
				// The frame counter steps on every second paint and wraps at the sprite's frame
				// count.
				waterTick = 0;
				if ( ++waterFrame == waterSprite.frameCount )
					waterFrame = 0;
			}
			// Water scrolls one-to-one with the camera, and its offset wraps by one frame width.
			// With frameWidth 16, a camera gain of 17 leaves an offset of 1.
			waterOffset = Game.cameraX - lastProgressY;
			if ( waterOffset >= waterSprite.frameWidth )
			{
				waterOffset -= waterSprite.frameWidth;
				lastProgressY = Game.cameraX;
			}
			
			//## DRAW WATER ################################################################
			if ( Game.cameraY + Game.screenHeight > waterLineY )
			{
				waterSprite.draw( -waterOffset, waterLineY - Game.cameraY );
				// frameIndex is saved before the extra copies are drawn and put back after them,
				// so the next paint starts from the value the first draw left.
				final int savedFrame = waterSprite.frameIndex;
				int waveX = waterOffset;
				for ( loopIndex = CONST_1; loopIndex <= waterTileCount; ++loopIndex )
				{
					// Each copy sits one frame width further right than the last, at -waterOffset
					// + n * frameWidth.
					waveX -= waterSprite.frameWidth;
					waterSprite.draw( -waveX, waterLineY - Game.cameraY );
				}
				waterSprite.frameIndex = savedFrame;
			}
			
			// The player is drawn after the entities, island and water, so it appears over them.
			Level.draw();
			
			//#########################################################
			//### STATUS #############################################
			//#########################################################
			panelSprite.draw( 0, VIEW_HEIGHT - 2 );
			
			Game.graphics.setColor( 0 );
			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			Game.graphics.drawString( Integer.toString( Level.score ), 134, 168, 20 );
			
			// Lives
			for ( loopIndex = 0; loopIndex < Level.lives; ++loopIndex )
				heartSprite.draw( 123 + 11 * loopIndex, 196 );
			
			// Boost bar
			if ( Level.phase < Level.boost >> 16 )
				++Level.phase;
			else
				Level.phase = Level.boost >> 16;
			// phase climbs by one per frame toward boost's integer part but drops at once when
			// boost falls; the bar is 1.5 times phase wide, so phase 20 draws 30 pixels.
			final int barWidth = Level.phase + ( Level.phase >> 1 );
			Game.graphics.setColor( 0xFF0E00 );
			Game.graphics.fillRect( 92, 187, barWidth, 3 );
			Game.graphics.setColor( 0x9B, 0x10, 0x08 );
			Game.graphics.fillRect( 92, 190, barWidth, 2 );
			
			// Arc indicator
			loopIndex = Level.phase * arcDx.length / 50;
			// Phase 50 or more would index past the 13 entries, so it is held at the last one.
			// Example: phase 20 gives 20 * 13 / 50 = 5, which is arcDx 2 and arcDy 12.
			if ( loopIndex >= arcDx.length )
				loopIndex = arcDx.length - 1;
			
			Game.graphics.setColor( 0 );
			Game.graphics.drawLine( 75, 195, 75 - arcDx[loopIndex], 195 - arcDy[loopIndex] );
			arrowSprite.draw( 69, 191 );
			
			// handIndex 2 falls through both tests and draws no hand.
			if ( handIndex == CONST_1 )
				hands[handIndex].draw( 52, 189 );
			else if ( handIndex == CONST_0 )
				hands[handIndex].draw( 44, 168 );
			
			//# DRAW AERONAUT ##############################################################
			manSprites[manState].draw( 0, Game.screenHeight - manSprites[manState].frameHeight );
			
			//#	PERIODIC BLINK #############################################################
			if ( manState == CONST_1 && blinkTime + 1500 < System.currentTimeMillis() )
			{
				// The blink plays in the calm pose once 1500 ms have passed. When the draw moves
				// frameIndex from 3 back to 0, one blink has finished and the timer restarts.
				final int blinkFrame = blinkSprite.frameIndex;
				blinkSprite.draw( 32, Game.screenHeight - 42 );
				if ( blinkFrame == 3 && blinkSprite.frameIndex == 0 )
					blinkTime = System.currentTimeMillis();
			}
			
			//# SHOCKED -> SWEAR #############################################################
			if ( manChangeTime < System.currentTimeMillis() )
			{
				// Pose 5 gives way to pose 4 for 400 ms. After that the pose is chosen in priority
				// order: dying, then level ended, then low boost (409600 is 6.25 in 16.16) with
				// hand 1, then a player near the water with hand 0, and otherwise pose 1.
				if ( manState == 5 )
				{
					manChangeTime = 400 + System.currentTimeMillis();
					manState = 4;
				}
				else
				{
					if ( Level.dying )
						manState = 2;
					else if ( levelEnded )
						manState = 3;
					else if ( Level.boost < 409600 )
					{
						handIndex = CONST_1;
						manState = 0;
					}
					else if ( ( Level.scrollX >> 16 ) > 160 - waterSprite.frameHeight - 30 )
					{
						handIndex = CONST_0;
						manState = 0;
					}
					else
						manState = 1;
					
					// With -1 the timer test passes every frame, so the pose keeps tracking the
					// player's state until other code sets a future time.
					manChangeTime = -1;
				}
			}
			
			// Hands belong only to pose 0; every other pose hides them.
			if ( manState != 0 )
				handIndex = CONST_2;
		}
		else
		if ( gameState == CONST_4 )
		{
			// After the first paint only the water strip is redrawn, and the result text drawn
			// earlier stays in place.
			if (!firstPaint)
			{
				//## WATER ANIM ################################################################
				if ( ++waterTick == CONST_2 )
				{
					waterTick = 0;
					if ( ++waterFrame == waterSprite.frameCount )
						waterFrame = 0;
				}
				
				//## DRAW WATER ################################################################
				waterSprite.draw( -waterOffset, waterLineY - Game.cameraY );
				final int savedFrame = waterSprite.frameIndex;
				int waveX = waterOffset;
				for ( loopIndex = CONST_1; loopIndex <= waterTileCount; ++loopIndex )
				{
					waveX -= waterSprite.frameWidth;
					waterSprite.draw( -waveX, waterLineY - Game.cameraY );
				}
				waterSprite.frameIndex = savedFrame;
				return;
			}
			firstPaint = false;
			
			// Bottom band that holds the soft-key labels.
			Game.graphics.setColor( 0x00, 0x44, 0x90 );
			Game.graphics.fillRect( 0, Game.screenHeight - 50, Game.screenWidth, 50 );
			
			Game.graphics.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE ) );
			final int centerX = Game.screenWidth >> 1;
			final int centerY = Game.screenHeight >> 1;
			
			Game.graphics.setColor( 0 );
			drawOutlinedText( Game.msgLevel + " " + levelNumber + " "
					+ Game.msgCompleted, centerX, 20, Graphics.TOP | Graphics.HCENTER );
			drawOutlinedText( Game.msgYouveGained, centerX, 37, Graphics.TOP | Graphics.HCENTER );
			drawOutlinedText( collectedCount + "/" + totalItems + " " + Game.msgScores, centerX, 54,
					Graphics.TOP | Graphics.HCENTER );
			
			drawOutlinedText( Game.msgDuringGame, centerX, 81, Graphics.TOP | Graphics.HCENTER );
			// Integer percentage over all finished levels, for example 45 collected of 60 gives
			// 75.
			drawOutlinedText( totalCollected * 100 / totalAvailable + " % " + Game.msgCollected, centerX,
					98, Graphics.TOP | Graphics.HCENTER );
			
			Game.graphics.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM ) );
			Game.graphics.setColor( 0x00, 0x44, 0x90 );
			// Level 30 is the last one, so only the end label is offered; updateLogic likewise
			// ignores the save key there, and its next key loads 31, the finale.
			if ( levelNumber != 30 )
			{
				drawOutlinedText( Game.msgSave, 2, Game.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT );
				drawOutlinedText( Game.msgNext, Game.screenWidth - 2, Game.screenHeight - 2,
						Graphics.BOTTOM | Graphics.RIGHT );
			}
			else
				drawOutlinedText( Game.msgTheEnd, Game.screenWidth - 2, Game.screenHeight - 2,
						Graphics.BOTTOM | Graphics.RIGHT );
			
		}
		else
		if ( gameState == 5 )
		{
			// The intro banner is painted once; later calls in this state only count frames and
			// set the font.
			if ( introFrames == CONST_0 )
			{
				Game.graphics.setColor( 0xBFDAEA );
				Game.graphics.fillRect( 0, 0, Game.screenWidth, Game.screenHeight );
				
				Game.graphics.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE ) );
				final int centerX = Game.screenWidth >> 1;
				final int centerY = Game.screenHeight >> 1;
				
				Game.graphics.setColor( 0 );
				Game.graphics.drawString( Game.msgLevel + " # " + levelNumber, centerX, 57,
						Graphics.TOP | Graphics.HCENTER );
				Game.graphics.drawString( Game.msgScores + ": " + Level.score, centerX, 74,
						Graphics.TOP | Graphics.HCENTER );
				Game.graphics.drawString( Game.msgLives + ": " + Level.lives, centerX, 91,
						Graphics.TOP | Graphics.HCENTER );
			}
			
			++introFrames;
			Game.graphics.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM ) );
		}
		else
		if ( gameState == 6 )
		{
			final int centerX = Game.screenWidth >> 1;
			final int centerY = Game.screenHeight >> 1;
			// The landscape and entity arrays are released before the splash image is loaded.
			layers = null;
			objects = null;
			System.gc();
			
			//# BACKGROUND #################################
			Game.graphics.setColor( 0xBBDDEE );
			Game.graphics.fillRect( 0, 0, Game.screenWidth, Game.screenHeight );
			
			try
			{
				// If the image cannot be loaded, the exception is ignored and the text is drawn on
				// the flat background.
				final Image logo = Image.createImage( "/data/Splash.png" );
				Game.graphics.drawImage( logo, ( Game.screenWidth >> 1 ), ( Game.screenHeight >> 1 ),
						Graphics.HCENTER | Graphics.VCENTER );
			}
			catch ( final Exception e )
			{
			}
			
			System.gc();
			// Keeps the percentage divisor at least 1.
			if ( totalAvailable == CONST_0 )
				++totalAvailable;
			
			Game.graphics.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE ) );
			Game.graphics.setColor( 0 );
			
			Game.graphics.drawString( Game.msgCongratulations, centerX, 15, Graphics.TOP | Graphics.HCENTER );
			Game.graphics.drawString( Game.msgBraveAeronaut, centerX, 30, Graphics.TOP | Graphics.HCENTER );
			Game.graphics.drawString( Game.msgYourScoreIs + " " + Level.score, centerX, 45,
					Graphics.TOP | Graphics.HCENTER );
			Game.graphics.drawString( "( " + totalCollected * 100 / totalAvailable + " % " + Game.msgOfMaximum + ")",
					centerX, 60, Graphics.TOP | Graphics.HCENTER );
			Game.graphics.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM ) );
		}
	}
	
	/**
	 * Order matters: waterRowCount needs waterSprite, which createSprites builds.
	 */
	public static void resetLevel()
	{
		Level.init();
		createSprites();
		waterOffset = 0;
		waterLineY = 146;
		waterRowCount = Game.screenWidth / waterSprite.frameWidth;
	}
	
	/**
	 * Builds the shared template sprites that entity constructors copy, plus the water, island,
	 * panel, pilot, hand and blink sprites that renderState draws. It must run before loadLevel
	 * creates entities.
	 */
	public static void createSprites()
	{	
		Bonus.bonusSprite = new AnimatedSprite( "1up", 3 );
		Turret.fireSprite = new AnimatedSprite( "c" );
		Turret.bodySprite = new AnimatedSprite( "eagle", CONST_4 );
		Drag.shrinkSprite = new AnimatedSprite( "cloud" );
		Flyer.ringSprite = new AnimatedSprite( "flash", 3 );
		Flyer.flyerSprite = new AnimatedSprite( "cloud_b" );
		Platform.platformSprite = new AnimatedSprite( "rain", 3 );
		StarItem.starSprite = new AnimatedSprite( "star", 2 );
		Coin.coinSprite = new AnimatedSprite( "score", CONST_4 );
		Heart.gemSprite = new AnimatedSprite( "fuel", 3 );
		Walker.templateSprite = new AnimatedSprite( "grif", CONST_4 );
		Walker.drawSprite = new AnimatedSprite( "stone" );
		Bird.birdSprite = new AnimatedSprite( "fish", 5 );
		TornadoItem.torSprite = new AnimatedSprite( "tor", 3 ); 
		
		waterSprite = new AnimatedSprite( "water", CONST_4 );
		waterSprite.frameDelay = 1;
		// One copy more than the screen holds, because the strip can be shifted left by up to one
		// frame width.
		waterTileCount = CONST_1 + Game.screenWidth / waterSprite.frameWidth;
		islandSprite = new AnimatedSprite( "island" );
		heartSprite = new AnimatedSprite( "heart" );
		arrowSprite = new AnimatedSprite( "arrow_above" );
		panelSprite = new AnimatedSprite( "panel" );

		// Slots are filled by index, not in order; manState picks among these six.
		manSprites = new AnimatedSprite[6];
		manSprites[0] = new AnimatedSprite( "man_worry" );
		manSprites[1] = new AnimatedSprite( "man_calm" );
		manSprites[2] = new AnimatedSprite( "man_horrow", CONST_4 );
		manSprites[2].frameDelay = CONST_3;
		manSprites[3] = new AnimatedSprite( "man_happy" );
		manSprites[5] = new AnimatedSprite( "man_prehappy" );
		manSprites[4] = new AnimatedSprite( "man_satisfied" );

		hands = new AnimatedSprite[CONST_2];
		hands[0] = new AnimatedSprite( "hand", CONST_4 );
		hands[0].frameDelay = CONST_2;
		hands[1] = new AnimatedSprite( "hand2", CONST_2 );
		hands[1].frameDelay = CONST_4;

		blinkSprite = new AnimatedSprite( "blink", CONST_4 );
		blinkSprite.frameDelay = CONST_2;
	}
	
	/**
	 * Level 31 means the final level is done: it shows the finale, records the high score and
	 * moves to screen 8. Any other number paints the intro, reads the level resource and resets
	 * scroll, spawn window and player.
	 */
	static void loadLevel( int level )
	{
		skipFrame = false;
		if ( level == 31 )
		{
			//# SET GAME STATUS #######################################
			gameState = 6;

			// The finale is painted before blocking so it stays on screen while waiting.
			Game.paint();

			Game.pendingKey = -1;
			skipFrame = true;
			// Blocks until the key handler stores a key in Game.pendingKey.
			while ( Game.pendingKey == -1 )
			{
			}
			Game.pendingKey = -1;
			// insertScore gives -1 when the score does not rank; otherwise the rank is passed to
			// screen 8 through Game.scrollOffset and the win sound plays.
			final int rank = HighScores.insertScore( Level.score );
			if ( rank != -1 )
			{
				Game.scrollOffset = rank; 				
				Game.playSound(Game.winSound);
			}
			else
				Game.scrollOffset = 0;

			
			Game.needsRedraw = true;
			Game.screenState = 8;
			
			skipFrame = true;
		}
		else
		{
			levelNumber = level;

			// Set status
			introFrames = 0;
			// The intro state is painted at once so the banner stays visible during loading.
			gameState = 5;

			Game.paint();

			objects = null;

			// Load scene
			Game.loadingScreen = true;
			// loadLayers returns early when kind 1 is already loaded.
			loadLayers( 1 );
			Game.loadingScreen = false;

			// Load level
			totalItems = 0;
			collectedCount = 0;
			DataInputStream di = null;
			InputStream resStream = null;
			try
			{
				// Resource layout, read big-endian by DataInputStream: an ignored int, the level
				// length, another ignored int, a short count, then that many records of three
				// shorts (x, y, kind).
				resStream =
						Game.midlet.getClass().getResourceAsStream( "/data/" + level );
				di =
						new DataInputStream( resStream );
				
				di.readInt();
				levelLength = di.readInt();
				di.readInt();
				
				final short objCount = di.readShort();
				objects = new Entity[objCount];
				for ( loopIndex = 0; loopIndex < objCount; loopIndex++ )
				{
					final short x = di.readShort();
					final short y = di.readShort();
					final short kind = di.readShort();
				
					// Each kind number maps to one entity class. Any other kind leaves the slot
					// null, so assigning x throws, and the catch below ends reading with the
					// remaining slots still null.
					if ( kind == 1 )
						objects[loopIndex] = new Turret();
					else
					if ( kind == 2 )
						objects[loopIndex] = new Drag();
					else
						if (kind == 7)
							objects[loopIndex] = new Flyer();
					else if (kind == 9)  //RAIN
						objects[loopIndex] = new Platform();
					else if ( kind == 3 )
					{
						objects[loopIndex] = new StarItem();
					}
					else if ( kind == 4 )
					{
						objects[loopIndex] = new Coin();
					}
					else if ( kind == 5 )
					{
						objects[loopIndex] = new Heart();
					}
					else if (kind == 10)
						objects[loopIndex] = new Bonus();
					else if ( kind == 0 )
						objects[loopIndex] = new Walker();
					else
					if ( kind == 6 )
						objects[loopIndex] = new Bird();
					else if(kind == 8)
						objects[loopIndex] = new TornadoItem();
					
					objects[loopIndex].x = x;
					objects[loopIndex].y = y;
					
					// Kind 6 entities ignore their stored y and sit on the water surface.
					if ( kind == 6 )
						objects[loopIndex].y = VIEW_HEIGHT - waterSprite.frameHeight;
				}
				
				di.close();
				resStream = null;
				di = null;
			}
			catch ( final Exception e )
			{
			}

			// Prepare readed values
			waterLineY = 146;
			waterOffset = 0;
			lastScrollY = 0;
			lastProgressY = 0;
			
			// Places the island's right edge at the end of the level.
			islandX = levelLength - islandSprite.frameWidth;
			islandY =
					VIEW_HEIGHT - islandSprite.frameHeight - ROW_HEIGHT + 3;

			// A screen-relative threshold, compared with Level.posX only after the camera has
			// stopped. With screenWidth 176, island width 60 and Level.height 20, it is 176 - 60 -
			// 20 - 10 = 86.
			endTrigger =
					Game.screenWidth - islandSprite.frameWidth - Level.height - 10;
			edgeX =
					Game.screenWidth - islandSprite.frameWidth + 10;
			scrollYFixed =
					( islandY + 12 ) << 16;
			
			// Reset scene
			levelEnded = false;
			// The spawn window starts empty at index 0, and advanceSpawnIndex grows it from there.
			spawnEnd = 0;
			spawnStart = 0;
			Game.cameraX = 0;
			scrollFixed = 0;
			Level.reset();

			final AnimatedSprite runSprite =
					Level.runSprite;
			Level.climbSprite.animated = false;
			runSprite.animated = false;

			layerIndex = 0;

			// Pause
			Game.pendingKey = -1;
			// The first frame after loading is skipped, and the first update stops after
			// Level.update.
			skipFrame = true;
			Game.playSound( Game.beginMusic );
		}
	}
	
	/**
	 * Loads the four landscape tiles named "<kind>_<n>". It does nothing when the same kind is
	 * already loaded or backgrounds are off, and releases the old array before loading to lower
	 * peak memory.
	 */
	public static void loadLayers( int kind )
	{
		if ( layers != null && layerKind == kind )
			return;

		if ( !Game.backgroundOn )
			return;

		layerKind = kind;

		layers = null;
		System.gc();

		layers = new AnimatedSprite[LAYER_COUNT];
		for ( loopIndex = 0; loopIndex < LAYER_COUNT; ++loopIndex )
			layers[loopIndex] = new AnimatedSprite( layerKind + "_" + loopIndex );
		
		System.gc();
	}
	
	/**
	 * Adds this level's counts to the running totals and switches to the result screen, with
	 * firstPaint set so the full text gets drawn.
	 */
	static void recordResults()
	{
		totalCollected += collectedCount;
		totalAvailable += totalItems;
		 
		//# SET GAME STATUS #########
		firstPaint = true;
		gameState = 4;
	}
	
	/**
	 * The result state only handles keys. Any other state is forced to play: the camera scrolls,
	 * the player updates, and the entities in the spawn window update and are tested for
	 * collision.
	 */
	public static void updateLogic()
	{
		//## RESULT SCREEN ######################################################
		if ( gameState == 4 )
		{
			// Key 2 or soft key -6 opens the save slot menu (screen 4), except on level 30; key 5
			// or soft key -7 loads the next level.
			if ( ( Game.pendingKey == 2 || Game.keyAction == -6 )
					&& levelNumber != 30 )
			{
				//# SET GAME STATUS ##################
				Game.keyAction = -1;
				Game.pendingKey = -1;
				Game.screenState = 4;
				Game.selectedItems =
						Game.saveSlotLabels;
				Game.selectedIndex = 0;
				firstPaint = true;
			}
			else
			if ( Game.pendingKey == 5 || Game.keyAction == -7 )
			{
				Game.keyAction = -1;
				Game.pendingKey = -1;
				loadLevel( levelNumber + 1 );
			}
			
			return;
		}
		
		//## GAME LOGIC ########################################
		gameState = 1;
		
		// The forced play state above ends the intro on the first logic tick. The camera then
		// advances until its right edge reaches levelLength.
		if ( !levelEnded )
		{
			// If Aeronaut not reaches end of level 
			// then push him to its forward
			if ( Game.cameraX + Game.screenWidth < levelLength )
			{
				// Altitude band of the player; speedTable[9 - band] needs the band to be between 0
				// and 9.
				loopIndex = Level.scrollX >> 20;
			
				//### INCREASE SCROLL ###############################################
				scrollFixed += speedTable[9 - loopIndex] << 14;
				Game.cameraX =
						scrollFixed >> 16;
			}
			
			// If Aeronaut is reached finish
			// let him make automatic flight
			else
			if ( Level.posX >= endTrigger )
			{
				// levelEnded stops this block from running again, so the win sound plays only
				// once.
				Level.autoRun = true;
				Level.jumpIndex = -1;
				levelEnded = true;
				Game.playSound(Game.winSoundRef);
			}
		}
		
		//## UPDATE PLAYER ##############################################################
		Level.update();
		// When skipFrame is set, entity updates and collisions wait until the next tick.
		if ( skipFrame )
			return;

		//## UPDATE VISIBLE ENTITIES ####################################################
		advanceSpawnIndex();
		// Check collision for visible entities and update entities state 
		final Hitbox playerBox = Level.getBounds();
		// A true result from update or onCollide clears the slot for good; these holes are skipped
		// here and by advanceSpawnIndex.
		for ( loopIndex = spawnStart; loopIndex < spawnEnd; ++loopIndex )
		{
			final Entity entity = objects[loopIndex];
			if ( entity != null )
			{
				// Remove updated
				if ( entity.update() )
					objects[loopIndex] = null;
				else
					// Test for collision
					if ( Hitbox.intersects( entity.getBounds(), playerBox ) )
						// Remove collected
						if ( entity.onCollide() )
							objects[loopIndex] = null;
			}
		}
	}

	/**
	 * Moves spawnStart forward to the first non-null visible entity, then moves spawnEnd from its
	 * old value to the first non-null entity that is not visible. Once spawnStart reaches the last
	 * index, it restarts at 0 and spawnEnd is searched again from the new start. With an empty
	 * array both become 0; with nothing visible, spawnStart becomes objects.length.
	 */
	public static void advanceSpawnIndex()
	{
		final int oldSpawnStart = spawnStart;
		final int oldSpawnEnd = spawnEnd;

		//## LEFT OUTCOME CHECK ###########################
		boolean leftCheckRequired = false;
		// Last index?
		if ( spawnStart >= objects.length - 1 )
		{
			spawnStart = 0;
			leftCheckRequired = true;
		}

		//## FIND ENTITY ON LEFT SIDE #####################
		for ( loopIndex = spawnStart; loopIndex < objects.length; ++loopIndex )
			// Visible?
			if ( objects[loopIndex] != null && objects[loopIndex].isVisible() )
				break;
		// Mark start
		spawnStart = loopIndex;

		//## FIND WHERE NOT VISIBLE ANYMORE ############
		// After wrapping around, search again from the new start
		if ( leftCheckRequired )
			loopIndex = spawnStart;
		// Otherwise from current spawnEnd
		else
			loopIndex = spawnEnd;
		// Find where became not visible; empty slots are skipped
		for ( ; loopIndex < objects.length; ++loopIndex )
			// If not visible
			if ( objects[loopIndex] != null && !objects[loopIndex].isVisible() )
				break;
		// Mark current index as end of visible range
		spawnEnd = loopIndex;
	}

	/**
	 * Draws four white copies one pixel left, right, up and down, then the text in the caller's
	 * colour on top, giving a one-pixel outline. The caller's colour is restored.
	 */
	static void drawOutlinedText( final String text, final int x, final int y, final int anchor )
	{
		final int savedColor = Game.graphics.getColor();
		
		Game.graphics.setColor( 0xFFFFFF );
		Game.graphics.drawString( text, x - 1, y, anchor );
		Game.graphics.drawString( text, x + 1, y, anchor );
		Game.graphics.drawString( text, x, y - 1, anchor );
		Game.graphics.drawString( text, x, y + 1, anchor );
		
		Game.graphics.setColor( savedColor );
		Game.graphics.drawString( text, x, y, anchor );
	}
}
