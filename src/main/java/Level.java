/**
 * Player state held in statics. posY is the vertical position in 16.16 fixed point. slide and
 * boost use the same scale, so 65536 is one pixel or one unit.
 */
public class Level {

    public static final int JUMP_NONE = 0;
    public static final int JUMP_LEFT = 1;
    public static final int JUMP_RIGHT = 2;

    /**
     * 50 units; Heart caps boost at this value.
     */
    public static final int MAX_ENERGY = 3276800;

    /**
     * Base amount moved from boost to slide per update while boosting, equal to 0.125 units.
     */
    public static final int BOOST_STEP = 8192;
    public static final int JUMP_STEP = 3;
    /**
     * Taken from slide each update while slide is above -98304 (-1.5 units); starting from 0 it
     * takes sixteen updates to reach -98304, after which posY grows by 1.5 px per update.
     */
    public static final int SLIDE_DECAY = 6144;

    /**
     * Horizontal pixels for each jump step. jumpIndex is incremented before use, so entry 0 is
     * never applied and an unblocked jump covers 18 px over nine updates.
     */
    public static int jumpDeltas[] = { 1, 2, 3, 4, 3, 3, 1, 1, 1, 0 };
    /**
     * Jump sprite frame for each jumpIndex; on right jumps, draw shifts frames 0 and 1 by 1 and 2
     * px.
     */
    public static int jumpHeights[] = { 0, 0, 1, 1, 1, 1, 2, 2, 2, 2 };

    public static AnimatedSprite current;

    public static AnimatedSprite leftJumpSprite, rightJumpSprite, fallSprite;
    public static AnimatedSprite upSprite;

    public static int posX, upHeight;
    
    public static boolean justDied, autoRun;
    /**
     * height serves as the player's horizontal extent: getBounds and the right-jump limit both add
     * it to posX.
     */
    public static int boost, slide, boostShown, height, lives;

    public static int jumpDirection; // JUMP_LEFT or JUMP_RIGHT
    /**
     * -1 means no jump is running; 0 to 9 index the jump tables.
     */
    public static int jumpIndex = -1;

    /**
     * Counts down once per update. While it is nonzero, die returns at once and Drag, Platform and
     * the Flyer's drag phase have no effect; draw also skips every third value, which makes the
     * player blink.
     */
    public static int invulnTimer;
    public static int posY; // 16.16 fixed point
    public static int score;
    public static boolean dying;

    public static void draw() {
        if (invulnTimer > 0) {
            if (invulnTimer % 3 == 0) return; // invulnerability blink
        }
        int x = posX;
        // posX is already a screen x (getBounds adds cameraX to it), so only the vertical position
        // needs the camera offset.
        int y = (posY >> 16) - Game.cameraY;

        if (jumpIndex != -1) {
            current.frameIndex = jumpHeights[jumpIndex];
            if (jumpDirection == JUMP_RIGHT) {
                if (current.frameIndex == 0) x++;
                else if (current.frameIndex == 1) x += 2;
            }
        }
        if (autoRun) {
            upSprite.frameIndex = 0;
            upSprite.draw(x, y);
        } else {
            current.draw(x, y);
        }
        if (dying) {
            fallSprite.draw(x + 5, y - 10);
        }
    }
    public static Hitbox getBounds() {
        // Inset 3 px on each side; with posX 10, cameraX 0 and height 21, it spans x 13 to 28.
        return new Hitbox(Game.cameraX + posX + 3, (posY >> 16) + 3, Game.cameraX + posX + height - 3, (posY >> 16) + upHeight - 3);
    }

    /**
     * Loads the sprites and resets state; height and upHeight, which getBounds uses, are set here
     * rather than in reset, so they keep their values across resets.
     */
    public static void init() {
        upSprite = new AnimatedSprite("up", 5);
        leftJumpSprite = new AnimatedSprite("l", 3);
        rightJumpSprite = new AnimatedSprite("r", 3);
        fallSprite = new AnimatedSprite("fall", 3);
        leftJumpSprite.animated = rightJumpSprite.animated = false;
        leftJumpSprite.frameDelay = rightJumpSprite.frameDelay = 4;
        autoRun = true;
        reset();
        height = 21;
        upHeight = upSprite.frameHeight;
    }

    /**
     * Does nothing while invulnerable or after spawnDone. Only the first call of a death plays the
     * sound and sets man state 2; later calls only set dying again and vibrate.
     */
    public static void die() {
        if (invulnTimer != 0) return;
        if (GameView.spawnDone) return;
        if (!dying) {
            justDied = true;
            Game.playSound(Game.dieSound);
            GameView.manState = 2;
            GameView.nextManTime = -1;
        }

        dying = true;
        Game.vibrate(100);
    }

    public static void update() {
        int d;
        if (invulnTimer > 0) invulnTimer--;
        if (GameView.spawnDone && !dying) {
            // Level completed: walk to the edge, then record results
            if (posX < GameView.exitX) {
                posX++;
            } else {
                // Once at the edge, the player descends one pixel per update until 8 px above
                // scrollLimit.
                if (posY < GameView.scrollLimit - 8) {
                    posY += 65536;
                } else {
                    // Once the player is in place this is called on every update, and update does
                    // nothing else.
                    GameView.addResult();
                }
            }
            return;
        }

        if (dying) {
            // die already played this sound on its first call; this plays it again on every update
            // while justDied stays set.
            if(justDied) Game.playSound(Game.dieSound);
            // Falls 3 px per update, ignoring slide and boost.
            posY += 196608;
        } else {
            //boosting
            if (Game.upHeld && boost > BOOST_STEP) {
                // During a jump the jump sprite stays current and autoRun is left as it is.
                if(jumpIndex==-1) {
                    current = upSprite;
                    autoRun = false;
                }
                d = 0;
                // The step doubles to 16384 while slide is under 1.0, so boost spends fuel twice
                // as fast at low speed, and halves to 4096 while slide is over 2.0.
                if (slide < 65536) {
                    d = 1;
                } else {
                    if (slide > 131072) {
                        d = -1;
                    }
                }
                // After SLIDE_DECAY below, the net change is +10240 below 1.0, +2048 between 1.0
                // and 2.0, and -2048 above 2.0, so a held boost settles slide near 2.0.
                int step = d < 0 ? BOOST_STEP >> 1 : BOOST_STEP << d;
                slide += step;
                boost -= step;
            } else {
                if (jumpIndex == -1) {
                    autoRun = true;
                }
            }
            //auto-scrolling
            if (slide > -98304) {
                slide -= SLIDE_DECAY;
            }
            // Positive slide moves the player up. If the move would reach or pass the top, both
            // posY and slide become 0; for example, posY 65536 with slide 131072 ends at 0.
            if (posY - slide > 0) {
                posY -= slide;
            } else {
                posY = 0;
                slide = 0;
            }
        }

        //jumping arc
        if (jumpIndex != -1) {
            jumpIndex++;
            // A left step happens only while posX stays above the delta. A right step happens only
            // while the sprite stays inside screenWidth. A blocked step is dropped, not shortened.
            if (jumpIndex < jumpDeltas.length) {
                if (jumpDirection == JUMP_LEFT && posX > jumpDeltas[jumpIndex]) {
                    // jumping left
                    posX -= jumpDeltas[jumpIndex];
                } else if (jumpDirection == JUMP_RIGHT && posX + height + jumpDeltas[jumpIndex] <= Game.screenWidth) {
                    // jumping right
                    posX += jumpDeltas[jumpIndex];
                }
            } else {
                // Index 10 ends the jump, and because the check below runs in the same update, a
                // held key starts the next jump straight away.
                jumpIndex = -1;
                autoRun = true;
            }
        }
        //jump left/right
        if (jumpIndex == -1) {
            d = JUMP_NONE;
            // Left wins when both keys are held; a jump's first sideways move happens on the next
            // update.
            if (Game.leftHeld) {
                d = JUMP_LEFT;
            } else {
                if (Game.rightHeld) {
                    d = JUMP_RIGHT;
                }
            }
            if (d != JUMP_NONE) {
                if (d == JUMP_LEFT) {
                    current = leftJumpSprite;
                } else {
                    current = rightJumpSprite;
                }
                autoRun = false;
                jumpDirection = d;
                jumpIndex = 0;
            }
        }

        //water
        if ((posY >> 16) + (height >> 1) > 160 - GameView.waterSprite.frameHeight) {
            Game.vibrate(100);
            // With a life left, the player respawns 10 px from the top with at least 30 units of
            // boost and 50 invulnerable updates; posX is kept.
            if (lives > 0) {
                lives--;
                posY = (10 << 16);
                slide = 0;
                if (boost < 1966080) {
                    boost = 1966080;
                }
                boostShown = 0;
                invulnTimer = 50;
                dying = false;
                justDied = false;
                autoRun = true;
                GameView.manState = 1;
                GameView.nextManTime = -1;
            } else {
                GameView.skipNextUpdate = true;
                Game.graphics.setColor(0xffffff);
                Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

                int rank = HighScores.insertScore(score);
                if(rank!=-1){
                    // The scores screen opens at the new rank, or at 0 when the score did not
                    // place.
                    Game.scrollOffset = rank;
                }else{
                    Game.scrollOffset = 0;
                }
                Game.selectedIndex = 1;
                Game.needsRedraw = true;

                Game.screenState = Game.STATE_SCORES;
                GameView.skipNextUpdate = true;
            }
        }
    }
    /**
     * Leaves score, lives, justDied, height and current unchanged.
     */
    public static void reset() {
        // Every start gives 50 frames of invulnerability. posX and posY both start at 10 px.
        invulnTimer = 50;
        dying = false;
        jumpIndex = -1;
        autoRun = true;
        slide = 0;

        // 30 units of boost, the same floor the water respawn tops up to.
        boost = 1966080;
        boostShown = 0;
        posX = 10;
        posY = (10 << 16);

        GameView.manState = 1;
        GameView.arrowState = 2;
        GameView.nextManTime = -1;
    }
}
