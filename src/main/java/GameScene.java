/*
 * Runs the in-level scene and its surrounding screens from shared static state. tick advances the
 * game one step, and update paints whatever state selects: 1 is play, 4 the level summary, 5 the
 * level intro and 6 the final screen. loadLevel reads a level resource into the actors array and
 * resets scroll and player state. finishLevel folds the level's counts into the run totals and
 * opens the summary, whose keys in tick lead to the save menu or the next loadLevel. initLevel
 * must run before loadLevel, which reads waterSprite and islandSprite sizes. Game.pointerY serves
 * as the horizontal scroll position and Game.pointerX as the vertical view offset.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScene {
	
	private GameScene() {	}
	
    /**
     * Screen selector read by update and tick: 1 play, 4 level summary, 5 level intro, 6 final
     * screen.
     */
    static byte state = 1;
    static int loopIndex;
    static final int BG_LAYERS = 4;
    static final int SCREEN_HEIGHT = 160;
    static int bgIndex;
    static final int FLOAT_LIMIT = 3;
    static final int BG_TILE_WIDTH = 200;
    static int bgOffset;
    /**
     * Four background tiles, each 200 px wide, drawn in rotation from bgIndex; null until
     * loadBackground fills it, and again after the final screen releases it.
     */
    static AnimatedSprite bgLayers[];

    static AnimatedSprite blinkSprite;
    public static int bgSetId = -1;
    /**
     * Set by loadLevel, so the next update paints nothing and the next tick stops after the player
     * update; only update clears it.
     */
    static boolean skipFrame;
    /**
     * Time the last blink cycle finished; the next blink starts 1500 ms later.
     */
    static long nextBlinkTime;
    /**
     * Index into manSprites, matching loadSprites: 0 worry, 1 calm, 2 horrow, 3 happy, 4
     * satisfied, 5 prehappy.
     */
    static int manState;
    /**
     * 0 and 1 pick a handSprites entry; 2 hides the hand.
     */
    static int handState;

    static GameObject actors[];
    
    static boolean levelEnded;
    static int endDistance;
    /**
     * actorScanStart and actorScanEnd bound the half-open window of actors that tick steps and
     * update paints; advanceActorWindow moves them.
     */
    static int actorScanStart;
    static final int HAND_NONE = 2;
    
    static final int HAND_UP = 0;
    static final int HAND_DOWN = 1;
    static AnimatedSprite handSprites[];
    
    static int waterFrame;
    static int waterRepeat;
    static AnimatedSprite heartSprite;
    static AnimatedSprite islandSprite;
    static int islandX;
    static int islandY;
    static int panelX;
    static int scaledIslandY;
    
    static int actorScanEnd;
    static int levelNumber;
    static final int ACTION_ONE = 1;
    static final int ACTION_THREE = 3;
    static final int ACTION_TWO = 2;
    static final int ACTION_FIVE = 5;
    static final int ACTION_FOUR = 4;
    static final int ACTION_ZERO = 0;
    
    public static int splashFrames;
    static int waterTileCount;
    
    static AnimatedSprite manSprites[];
    /**
     * Earliest time the face may change; -1 lets update re-evaluate it on every frame.
     */
    static long nextManStateTime;
    static final int WORLD_BOTTOM = 160;
    static int levelLength;
    
    static AnimatedSprite arrowSprite;
    static AnimatedSprite panelSprite;
    /**
     * True until the first summary paint, which then skips the water strip.
     */
    static boolean justEntered = true;
    /**
     * Horizontal scroll in 16.16 fixed point; Game.pointerY is its integer part.
     */
    static int scrollRemainder;
    static int waterOffset;
    static int waterY;
    /**
     * Scroll speeds indexed by 9 minus the player's 16 px row band, so higher positions scroll
     * faster; tick scales each entry by 1 << 14, a quarter pixel per tick.
     */
    static final int speedTable[] = {
        1, 2, 4, 5, 5, 
        6, 7, 7, 9, 9
    };
    static int totalCollected;
    static int levelCollected;
    static int totalPossible;
    static int levelTotal;
    static AnimatedSprite waterSprite;
    static int frameTick;
    static final int PANEL_PADDING = 14;
    /**
     * End offsets of the energy needle drawn from (72, screenHeight - 13): x is subtracted and y
     * raised, so index 0 points up-left and index 12 up-right; barDy must match barDx in length.
     */
    public static int barDx[] = 
        {8, 7, 6, 5, 4, 2, 0, 
        -2, -4, -5, -6, -7, -8
    };
    public static int barDy[] = 
        {9, 10, 10, 10, 11, 12, 12, 
        12, 11, 10, 10, 10, 9
    };
    /**
     * Scroll positions at which the water and background offsets last wrapped.
     */
    public static int lastWaterX;
    public static int lastScrollX;
    
    /**
     * Paints one frame for the current state onto Game.graphics; a pending skipFrame uses up this
     * call instead.
     */
    public static void update() {
        if(skipFrame) {
            skipFrame = false;
            return;
        }
        if(state == 1) {
            // Playfield height above the panel; the view offset puts the player 20 px above the
            // middle of it, clamped to 0..160 minus that height. E.g. height 80, player y 100: 100
            // - 30 = 70.
            int i = Game.screenHeight - panelSprite.frameHeight;
            Game.pointerX = (PlayerState.playerY >> 16) - (i - 20 >> 1);
            if(Game.pointerX + i > 160)
                Game.pointerX = 160 - i;
            if(Game.pointerX < 0)
                Game.pointerX = 0;
            if(Game.backgroundOn) {
                // Background moves at half scroll speed; past one 200 px tile the base resets and
                // the next layer leads. E.g. 402 px scrolled gives -201, shifted to -1 with
                // bgIndex one further.
                bgOffset = -(Game.pointerY - lastScrollX) >> 1;
                if(-bgOffset > 200) {
                    bgOffset += 200;
                    lastScrollX = Game.pointerY;
                    bgIndex++;
                    if(bgIndex >= 4)
                        bgIndex = 0;
                }
                int j = bgIndex;
                // Tiles are laid every 200 px until one would start past the right edge, cycling
                // through the four layers.
                for(loopIndex = 0; bgOffset + loopIndex * 200 < Game.screenWidth; loopIndex++) {
                    bgLayers[j].draw(bgOffset + loopIndex * 200, -Game.pointerX);
                    j++;
                    if(j >= 4)
                        j = 0;
                }

            } else {
                Game.graphics.setColor(200, 200, 255);
                Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            }
            for(loopIndex = actorScanStart; loopIndex < actorScanEnd; loopIndex++)
                if(actors[loopIndex] != null)
                    actors[loopIndex].paint();

            // Island is drawn once the view's bottom passes its top and the view's right edge
            // passes its left.
            if(Game.pointerX + Game.screenHeight > islandY && Game.pointerY + Game.screenWidth > islandX)
                islandSprite.draw(islandX - Game.pointerY, islandY - Game.pointerX);
            // waterFrame advances every second frame and wraps at the sprite's frame count.
            frameTick++;
            if(frameTick == 2) {
                frameTick = 0;
                waterFrame++;
                if(waterFrame == waterSprite.frameCount)
                    waterFrame = 0;
            }
            // Offset wraps at one frame width, so waterTileCount extra tiles always cover the
            // screen.
            waterOffset = Game.pointerY - lastWaterX;
            if(waterOffset >= waterSprite.frameWidth) {
                waterOffset -= waterSprite.frameWidth;
                lastWaterX = Game.pointerY;
            }
            if(Game.pointerX + Game.screenHeight > waterY) {
                waterSprite.draw(-waterOffset, waterY - Game.pointerX);
                // currentFrame is saved after the first tile and restored after the rest, so the
                // extra draws leave it as the first draw left it.
                i = waterSprite.currentFrame;
                int k = waterOffset;
                for(loopIndex = 1; loopIndex <= waterTileCount; loopIndex++) {
                    k -= waterSprite.frameWidth;
                    waterSprite.draw(-k, waterY - Game.pointerX);
                }

                waterSprite.currentFrame = i;
            }
            PlayerState.draw();
            panelSprite.draw(0, Game.screenHeight - panelSprite.frameHeight);
            Game.graphics.setColor(0);
            Game.graphics.drawString(Integer.toString(PlayerState.score), 95, Game.screenHeight - 40, 20);
            for(loopIndex = 0; loopIndex < PlayerState.lives; loopIndex++)
                heartSprite.draw(85 + 11 * loopIndex, Game.screenHeight - 12);

            // Shown energy climbs one unit per frame toward the integer part of energy and drops
            // to it at once when energy falls.
            if(PlayerState.frameTicks < PlayerState.energy >> 16)
                PlayerState.frameTicks++;
            else
                PlayerState.frameTicks = PlayerState.energy >> 16;
            // Bar width is three quarters of the shown value: 40 gives (40 + 20) >> 1 = 30 px.
            i = PlayerState.frameTicks + (PlayerState.frameTicks >> 1) >> 1;
            Game.graphics.setColor(16715264);
            Game.graphics.fillRect(89, Game.screenHeight - 21, i, 3);
            Game.graphics.setColor(155, 16, 8);
            Game.graphics.fillRect(89, Game.screenHeight - 18, i, 2);
            // Needle index scales 0..50 onto the 13 entries, clamped at 12; 40 gives 520 / 50 =
            // 10, so the line ends at (78, screenHeight - 23).
            loopIndex = PlayerState.frameTicks * barDx.length / 50;
            if(loopIndex >= barDx.length)
                loopIndex = barDx.length - 1;
            Game.graphics.setColor(0);
            Game.graphics.drawLine(72, Game.screenHeight - 13, 72 - barDx[loopIndex], (Game.screenHeight - 13) - barDy[loopIndex]);
            arrowSprite.draw(66, Game.screenHeight - 17);
            if(handState == 1)
                handSprites[handState].draw(52, Game.screenHeight - 19);
            else
            if(handState == 0)
                handSprites[handState].draw(44, Game.screenHeight - 40);
            manSprites[manState].draw(0, Game.screenHeight - manSprites[manState].frameHeight);
            // Blink plays only on the calm face, 1500 ms after the last cycle; when the sprite
            // wraps from frame 3 to 0 the clock restarts.
            if(manState == 1 && nextBlinkTime + 1500L < System.currentTimeMillis()) {
                i = blinkSprite.currentFrame;
                blinkSprite.draw(32, Game.screenHeight - 42);
                if(i == 3 && blinkSprite.currentFrame == 0)
                    nextBlinkTime = System.currentTimeMillis();
            }
            // When the delay runs out, face 5 steps to 4 with a 400 ms hold; otherwise the face is
            // picked by priority: dead, level ended, low energy with hand2, near the water with
            // hand, else calm.
            if(nextManStateTime < System.currentTimeMillis()) {
                if(manState == 5) {
                    nextManStateTime = 400L + System.currentTimeMillis();
                    manState = 4;
                } else {
                if(PlayerState.dead)
                    manState = 2;
                else
 					if(levelEnded)
                    manState = 3;
                else
 					if(PlayerState.energy < 0x64000) {
                    handState = 1;
                    manState = 0;
                } else
 					if(PlayerState.playerY >> 16 > 160 - waterSprite.frameHeight - 30) {
                    handState = 0;
                    manState = 0;
                } else
                    manState = 1;
                nextManStateTime = -1L;
            }
            }
            // Any face but worry hides the hand.
            if(manState != 0)
                handState = 2;
        } else {
        if(state == 4) {
            // The first summary paint skips the water and later ones redraw it; the text is drawn
            // on every call.
            if(!justEntered) {
                frameTick++;
                if(frameTick == 2) {
                    frameTick = 0;
                    waterFrame++;
                    if(waterFrame == waterSprite.frameCount)
                        waterFrame = 0;
                }
                waterSprite.draw(-waterOffset, waterY - Game.pointerX);
                int savedFrame = waterSprite.currentFrame;
                int tileX = waterOffset;
                for(loopIndex = 1; loopIndex <= waterTileCount; loopIndex++) {
                    tileX -= waterSprite.frameWidth;
                    waterSprite.draw(-tileX, waterY - Game.pointerX);
                }

                waterSprite.currentFrame = savedFrame;
            }

            justEntered = false;
            Game.graphics.setColor(0, 68, 144);
            // Only the bottom 50 px are filled; the rest keeps what was painted before, with the
            // text drawn over it.
            Game.graphics.fillRect(0, Game.screenHeight - 50, Game.screenWidth, 50);
            // Proportional, bold, medium font in MIDP Font constants.
            Game.graphics.setFont(Font.getFont(64, 1, 0));
            int centerX = Game.screenWidth >> 1;
            int centerY = Game.screenHeight >> 1;
            Game.graphics.setColor(0);
            String s = (new StringBuffer()).append(Game.levelText).append(" ").append(levelNumber).append(" ").append(Game.completedText).toString();
            drawOutlined(s, centerX, 0, Graphics.HCENTER | Graphics.TOP);
            s = Game.gainedText;
            drawOutlined(s, centerX, 17, Graphics.HCENTER | Graphics.TOP);
            s = (new StringBuffer()).append(levelCollected).append("/").append(levelTotal).append(" ").append(Game.scoresText).toString();
            drawOutlined(s, centerX, 34, Graphics.HCENTER | Graphics.TOP);
            s = Game.duringGameText;
            drawOutlined(s, centerX, 51, Graphics.HCENTER | Graphics.TOP);
            // Run-wide share in whole percent, truncated: 37 of 50 gives 74.
            s = (new StringBuffer()).append(totalCollected * 100 / totalPossible).append(" % ").append(Game.collectedText).toString();
            drawOutlined(s, centerX, 68, Graphics.HCENTER | Graphics.TOP);
            Game.graphics.setFont(Font.getFont(64, 1, 0));
            Game.graphics.setColor(0, 68, 144);
            // Level 30 is the last: it shows only theEndText and no save option, matching tick's
            // check.
            if(levelNumber != 30) {
                s = Game.saveText;
                int bottomY = Game.screenHeight - 2;
                drawOutlined(s, 2, bottomY, Graphics.LEFT | Graphics.BOTTOM);
                s = Game.nextText;
                int rightX = Game.screenWidth - 2;
                bottomY = Game.screenHeight - 2;
                drawOutlined(s, rightX, bottomY, Graphics.RIGHT | Graphics.BOTTOM);
            } else {
                s = Game.theEndText;
                int rightX = Game.screenWidth - 2;
                int bottomY = Game.screenHeight - 2;
                drawOutlined(s, rightX, bottomY, Graphics.RIGHT | Graphics.BOTTOM);
            }
        } else {
            if(state == 5) {
                // Intro card is painted only on the first call after loadLevel resets
                // splashFrames; later calls just count.
                if(splashFrames == 0) {
                    Game.graphics.setColor(12573418);
                    Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                    Game.graphics.setFont(Font.getFont(64, 1, 0));
                    int centerX = Game.screenWidth >> 1;
                    int centerY = Game.screenHeight >> 1;
                    Game.graphics.setColor(0);
                    String s1 = (new StringBuffer()).append(Game.levelText).append(" # ").append(levelNumber).toString();
                    Game.graphics.drawString(s1, centerX, 37, Graphics.HCENTER | Graphics.TOP);
                    s1 = (new StringBuffer()).append(Game.scoresText).append(": ").append(PlayerState.score).toString();
                    Game.graphics.drawString(s1, centerX, 54, Graphics.HCENTER | Graphics.TOP);
                    s1 = (new StringBuffer()).append(Game.livesText).append(": ").append(PlayerState.lives).toString();
                    Game.graphics.drawString(s1, centerX, 71, Graphics.HCENTER | Graphics.TOP);
                }
                splashFrames++;
                Game.graphics.setFont(Font.getFont(64, 0, 0));
            } else
            if(state == 6) {
                int centerX = Game.screenWidth >> 1;
                int centerY = Game.screenHeight >> 1;
                // Drops the level's background and actors and collects garbage before loading the
                // splash image; a failed load leaves the plain fill.
                bgLayers = null;
                actors = null;
                System.gc();
                Game.graphics.setColor(12312046);
                Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                try {
                    Image image = Image.createImage("/data/Splash.png");
                    Game.graphics.drawImage(image, Game.screenWidth >> 1, Game.screenHeight >> 1, 3);
                }
                catch(Exception exception) { }
                System.gc();
                // Forced to at least 1 so the percentage below cannot divide by zero.
                if(totalPossible == 0)
                    totalPossible++;
                // Proportional, bold, large font.
                Game.graphics.setFont(Font.getFont(64, 1, 16));
                Game.graphics.setColor(0);
                String s2 = Game.congratulationsText;
                Game.graphics.drawString(s2, centerX, 15, Graphics.HCENTER | Graphics.TOP);
                s2 = Game.braveAeronautText;
                Game.graphics.drawString(s2, centerX, 30, Graphics.HCENTER | Graphics.TOP);
                s2 = (new StringBuffer()).append(Game.yourScoreText).append(" ").append(PlayerState.score).toString();
                Game.graphics.drawString(s2, centerX, 45, Graphics.HCENTER | Graphics.TOP);
                s2 = (new StringBuffer()).append("( ").append(totalCollected * 100 / totalPossible).append(" % ").append(Game.ofMaximumText).append(")").toString();
                Game.graphics.drawString(s2, centerX, 60, Graphics.HCENTER | Graphics.TOP);
                Game.graphics.setFont(Font.getFont(64, 0, 0));
            }
        }
        }
    }

    public static void initLevel() {
        PlayerState.loadSprites();
        loadSprites();
        waterOffset = 0;
        waterY = 146;
        // Whole water tiles across the screen, e.g. 176 / 32 = 5.
        waterRepeat = Game.screenWidth / waterSprite.frameWidth;
    }

    /**
     * Fills the shared templates each actor class copies, then the HUD sprites; manSprites indices
     * match manState values and handSprites indices HAND_UP and HAND_DOWN.
     */
    public static void loadSprites() {
        LifePickup.template = new AnimatedSprite("1up", 3);
        Sawblade.warningSprite = new AnimatedSprite("c");
        Sawblade.template = new AnimatedSprite("eagle", 4);
        WindZone.template = new AnimatedSprite("cloud");
        Turret.bodySprite = new AnimatedSprite("flash", 3);
        Turret.headSprite = new AnimatedSprite("cloud_b");
        Scroller.template = new AnimatedSprite("rain", 3);
        StarActor.starSprite = new AnimatedSprite("star", 2);
        CoinPickup.template = new AnimatedSprite("score", 4);
        BoostPickup.template = new AnimatedSprite("fuel", 3);
        Crusher.template = new AnimatedSprite("grif", 4);
        Crusher.sprite = new AnimatedSprite("stone");
        Floater.template = new AnimatedSprite("fish", 5);
        Torpedo.torpedoSprite = new AnimatedSprite("tor", 3);
        waterSprite = new AnimatedSprite("water", 4);
        waterSprite.ticksPerFrame = 1;
        // One tile more than fits, so with any offset below a frame width the strip still covers
        // the screen: 176 / 32 = 5, plus 1, plus the first tile gives 224 px.
        waterTileCount = 1 + Game.screenWidth / waterSprite.frameWidth;
        islandSprite = new AnimatedSprite("island");
        heartSprite = new AnimatedSprite("heart");
        arrowSprite = new AnimatedSprite("arrow_above");
        panelSprite = new AnimatedSprite("panel");
        manSprites = new AnimatedSprite[6];
        manSprites[0] = new AnimatedSprite("man_worry");
        manSprites[1] = new AnimatedSprite("man_calm");
        manSprites[2] = new AnimatedSprite("man_horrow", 4);
        manSprites[2].ticksPerFrame = 3;
        manSprites[3] = new AnimatedSprite("man_happy");
        manSprites[5] = new AnimatedSprite("man_prehappy");
        manSprites[4] = new AnimatedSprite("man_satisfied");
        handSprites = new AnimatedSprite[2];
        handSprites[0] = new AnimatedSprite("hand", 4);
        handSprites[0].ticksPerFrame = 2;
        handSprites[1] = new AnimatedSprite("hand2", 2);
        handSprites[1].ticksPerFrame = 4;
        blinkSprite = new AnimatedSprite("blink", 4);
        blinkSprite.ticksPerFrame = 2;
    }

    /**
     * Level 31 ends the run: it shows the final screen, waits for a key, records the score and
     * switches Game to screen 8. Any other value loads that level's resource and prepares play.
     */
    static void loadLevel(int i)
    {
        skipFrame = false;
        if(i != 31)
        {
            levelNumber = i;
            splashFrames = 0;
            // State 5 and an immediate repaint put the intro card on screen before the blocking
            // read.
            state = 5;
            Game.repaintScreen();
            actors = null;
            Game.assetsLoaded = true;
            loadBackground(1);
            Game.assetsLoaded = false;
            levelTotal = 0;
            levelCollected = 0;
            DataInputStream datainputstream = null;
            InputStream inputstream = null;
            try
            {
                inputstream = Game.instance.getClass().getResourceAsStream((new StringBuffer()).append("/data/").append(i).toString());
                datainputstream = new DataInputStream(inputstream);
                // level file: int, level length, int, actor count, then x, y and type of each actor
                datainputstream.readInt();
                levelLength = datainputstream.readInt();
                datainputstream.readInt();
                short actorCount = datainputstream.readShort();
                actors = new GameObject[actorCount];
                for(loopIndex = 0; loopIndex < actorCount; loopIndex++)
                {
                    short actorX = datainputstream.readShort();
                    short actorY = datainputstream.readShort();
                    short actorType = datainputstream.readShort();
                    // Types 0 to 10 map to actor classes; any other value leaves the slot null, so
                    // the posX write below throws and the catch ends the load there.
                    if(actorType == 1)
                    {
                        actors[loopIndex] = new Sawblade();
                    } else
                    {
                    if(actorType == 2)
                        actors[loopIndex] = new WindZone();
                    else
                    if(actorType == 7)
                        actors[loopIndex] = new Turret();
                    else
                    if(actorType == 9)
                        actors[loopIndex] = new Scroller();
                    else
                    if(actorType == 3)
                        actors[loopIndex] = new StarActor();
                    else
                    if(actorType == 4)
                        actors[loopIndex] = new CoinPickup();
                    else
                    if(actorType == 5)
                        actors[loopIndex] = new BoostPickup();
                    else
                    if(actorType == 10)
                        actors[loopIndex] = new LifePickup();
                    else
                    if(actorType == 0)
                        actors[loopIndex] = new Crusher();
                    else
                    if(actorType == 6)
                        actors[loopIndex] = new Floater();
                    else
                    if(actorType == 8)
                        actors[loopIndex] = new Torpedo();
                    }
                    actors[loopIndex].posX = actorX;
                    actors[loopIndex].posY = actorY;
                    // Floaters ignore their stored y and sit on the water surface.
                    if(actorType == 6)
                        actors[loopIndex].posY = 160 - waterSprite.frameHeight;
                }
                datainputstream.close();
            }
            catch(Exception exception) { }
            datainputstream = null;
            inputstream = null;
            waterY = 146;
            waterOffset = 0;
            lastScrollX = lastWaterX = 0;
            // Island sits at the level's right end with its bottom 11 px above the 160 px world
            // bottom.
            islandX = levelLength - islandSprite.frameWidth;
            islandY = 160 - islandSprite.frameHeight - 14 + 3;
            // Screen x at which the player's right edge is 10 px short of the island once the view
            // has reached the level end; tick compares playerX with it.
            endDistance = Game.screenWidth - islandSprite.frameWidth - PlayerState.playerWidth - 10;
            panelX = Game.screenWidth - islandSprite.frameWidth + 10;
            // Island top plus 12 in 16.16 fixed point.
            scaledIslandY = islandY + 12 << 16;
            levelEnded = false;
            actorScanEnd = 0;
            actorScanStart = 0;
            Game.pointerY = scrollRemainder = 0;
            PlayerState.reset();
            PlayerState.leftSprite.animated = PlayerState.rightSprite.animated = false;
            bgIndex = 0;
            Game.pressedKey = -255;
            skipFrame = true;
            Game.playSound(Game.sndBegin);
        } else
        {
            state = 6;
            Game.repaintScreen();
            Game.pressedKey = -255;
            skipFrame = true;
            // wait for a key press
            for(; Game.pressedKey == -255; ) { }
            Game.pressedKey = -255;
            // insertScore returns the new entry's place or -1 when the score does not enter the
            // table; the hall of fame opens at that place.
            int j = HighScores.insertScore(PlayerState.score);
            if(j != -1)
            {
                Game.hallScrollIndex = j;
                Game.playSound(Game.sndWin);
            } else
            {
                Game.hallScrollIndex = 0;
            }
            Game.needsRedraw = true;
            Game.screenState = 8;
            skipFrame = true;
        }
    }

    /**
     * Reloads the four layer sprites named set_layer only when none are loaded or another set is
     * asked for; with backgrounds off it keeps what was there. The old array is dropped and
     * collected before the new sprites are made.
     */
    public static void loadBackground(int i)
    {
        if(bgLayers == null || bgSetId != i)
        {
            if(!Game.backgroundOn)
                return;
            bgSetId = i;
            bgLayers = null;
            System.gc();
            bgLayers = new AnimatedSprite[4];
            for(loopIndex = 0; loopIndex < 4; loopIndex++)
                bgLayers[loopIndex] = new AnimatedSprite((new StringBuffer()).append(bgSetId).append("_").append(loopIndex).toString());

            System.gc();
        }
    }

    /**
     * Adds the level's counts to the run totals and clears pending keys, so the summary branch of
     * tick waits for a new press.
     */
    static void finishLevel()
    {
        totalCollected += levelCollected;
        totalPossible += levelTotal;
        justEntered = true;
        Game.softKey = Game.pressedKey = -255;
        state = 4;
    }

    /**
     * On the summary it only reads keys; otherwise it switches to play, scrolls, moves the player
     * and steps the actors in the window.
     */
    public static void tick()
    {
        if(state == 4)
        {
            // Key 2 or soft key -6 opens the save-slot menu except after level 30; key 5 or soft
            // key -7 loads the next level.
            if((Game.pressedKey == 2 || Game.softKey == -6) && levelNumber != 30)
            {
                Game.pressedKey = -255;
                Game.softKey = -255;
                Game.screenState = 4;
                Game.currentMenu = Game.slotItems;
                Game.selectedIndex = 0;
                justEntered = true;
            } else
            if(Game.pressedKey == 5 || Game.softKey == -7)
            {
                Game.pressedKey = Game.softKey = -255;
                loadLevel(levelNumber + 1);
            }
            return;
        }
        // Any state but 4, the intro included, becomes play here.
        state = 1;
        if(!levelEnded)
        {
            if(Game.pointerY + Game.screenWidth < levelLength)
            {
                // Player's 16 px row band picks the speed: y 40 gives band 2 and speedTable[7] =
                // 7, so 7 << 14 adds 1.75 px per tick. y must stay within 0..159 to keep the index
                // in range.
                loopIndex = PlayerState.playerY >> 20;
                scrollRemainder += speedTable[9 - loopIndex] << 14;
                Game.pointerY = scrollRemainder >> 16;
            } else
            if(PlayerState.playerX >= endDistance)
            {
                PlayerState.autoMove = true;
                PlayerState.collisionHandled = -1;
                levelEnded = true;
                Game.playSound(Game.sndWinPlayer);
            }
        }
        PlayerState.update();
        // skipFrame, as set by loadLevel, stops the step before any actor runs.
        if(skipFrame)
            return;
        advanceActorWindow();
        Rect rect = PlayerState.getHitBox();
        for(loopIndex = actorScanStart; loopIndex < actorScanEnd; loopIndex++)
        {
            GameObject gameobject = actors[loopIndex];
            if(gameobject != null)
            {
                // An actor is removed by nulling its slot when its update returns true, or when
                // its box meets the player's and onTouch returns true.
                if(gameobject.update())
                {
                    actors[loopIndex] = null;
                } else
                {
                    Rect actorBox = gameobject.getHitBox();
                    if(Rect.intersects(actorBox, rect))
                    {
                        if(gameobject.onTouch())
                            actors[loopIndex] = null;
                    }
                }
            }
        }

    }

    /**
     * Moves the start past leading null or off-screen actors, and the end forward from its old
     * value past null or on-screen ones, stopping at the first off-screen actor. When the start
     * has reached the last slot, the start scan restarts at 0 and the end scan begins at the new
     * start.
     */
    public static void advanceActorWindow()
    {
        int previousStart = actorScanStart;
        int previousEnd = actorScanEnd;
        boolean flag = false;
        if(actorScanStart >= actors.length - 1)
        {
            actorScanStart = 0;
            flag = true;
        }
        for(loopIndex = actorScanStart; loopIndex < actors.length && (actors[loopIndex] == null || !actors[loopIndex].isOnScreen()); loopIndex++);
        actorScanStart = loopIndex;
        if(flag)
            loopIndex = actorScanStart;
        else
            loopIndex = actorScanEnd;
        for(; loopIndex < actors.length && (actors[loopIndex] == null || actors[loopIndex].isOnScreen()); loopIndex++);
        actorScanEnd = loopIndex;
    }

    /**
     * Draws s in white one pixel left, right, up and down, then in the caller's color on top,
     * giving a 1 px outline; the caller's color is restored.
     */
    static void drawOutlined(String s, int i, int j, int k)
    {
        int l = Game.graphics.getColor();
        Game.graphics.setColor(0xffffff);
        Game.graphics.drawString(s, i - 1, j, k);
        Game.graphics.drawString(s, i + 1, j, k);
        Game.graphics.drawString(s, i, j - 1, k);
        Game.graphics.drawString(s, i, j + 1, k);
        Game.graphics.setColor(l);
        Game.graphics.drawString(s, i, j, k);
    }
}
