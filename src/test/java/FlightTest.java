/*
 * Flight tests share one MIDlet and run in name order, so each test starts from the state the one
 * before it left. b1 starts a game and freezes it, and b2 to b5 then drive the level by hand:
 * place puts one object in an otherwise empty list and step runs frames on the test thread. b6
 * thaws the game to finish level one. b7 saves the level that follows, b8 works the pause menu,
 * and b9 loads the slot that b7 wrote.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** A game in flight: keys, the objects, the water, level end, save, continue and pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlightTest extends MidletHarness {

    @BeforeClass
    public static void startMidlet() throws Exception {
        startToMenu();
    }

    /** Puts the player at height 60 with nothing in flight but the object, offset from the player. */
    static <T extends Entity> T place(T entity, int dx, int dy) {
        // posY holds height shifted left 16 bits, so this is height 60; entity.y below is in plain
        // pixels to match.
        Level.posY = 60 << 16;
        Level.slide = 0;
        Level.invulnTimer = 0;
        Level.dying = Level.justDied = false;
        // Game.cameraX + Level.posX turns the player's screen x into the world x that objects use,
        // so dx 0 puts the object on the player.
        entity.x = Game.cameraX + Level.posX + dx;
        entity.y = 60 + dy;
        // A fresh one-entry array means no object left by an earlier test takes part in the next
        // step.
        GameView.objects = new Entity[] {entity};
        // Both scan indices go back to entry 0 of the new array.
        GameView.scanStart = GameView.scanEnd = 0;
        return entity;
    }

    @Test
    public void b1_newGameBoostsHopsAndScrolls() throws Exception {
        menu(0);
        assertEquals(Game.STATE_GAME, Game.screenState);
        assertEquals(1, GameView.level);
        assertEquals(3, Level.lives);
        waitFor(() -> GameView.state == GameView.STATE_PLAY);
        int boost = Level.boost;
        int slide = Level.slide;
        // UP is held for half a second, and in that time boost must fall and slide rise.
        Game.screen.keyPressed(key(Canvas.UP));
        Thread.sleep(500);
        assertTrue(Level.boost < boost);
        assertTrue(Level.slide > slide);
        Game.screen.keyReleased(key(Canvas.UP));
        int x = Level.posX;
        action(Canvas.RIGHT);
        // A jumpIndex of -1 is taken as the hop being over, so posX is compared only after the
        // move ends.
        waitFor(() -> Level.jumpIndex == -1);
        assertTrue(Level.posX > x);
        x = Level.posX;
        action(Canvas.LEFT);
        waitFor(() -> Level.jumpIndex == -1);
        assertTrue(Level.posX < x);
        assertTrue(Game.cameraX > 0);
        // Freezing here lets b2 to b5 step the level themselves without the game loop racing them.
        freeze();
    }

    @Test
    public void b2_pickupsScoreFuelAndLives() {
        place(new Coin(), 0, 0);
        int score = Level.score;
        int collected = GameView.newCount;
        step(1);
        assertEquals(score + 100, Level.score);
        assertEquals(collected + 1, GameView.newCount);
        assertNull("a coin is used up", GameView.objects[0]);

        place(new Heart(), 0, 0);
        Level.boost = 10 << 16;
        step(1);
        // 819200 is 12.5 << 16, the fuel one heart is expected to add.
        assertEquals((10 << 16) + 819200, Level.boost);
        place(new Heart(), 0, 0);
        Level.boost = 45 << 16;
        step(1);
        // From 45 << 16 the heart would overshoot, so the result is expected to clamp at
        // MAX_ENERGY.
        assertEquals(Level.MAX_ENERGY, Level.boost);

        place(new Bonus(), 0, 0);
        Level.lives = 2;
        step(1);
        assertEquals(3, Level.lives);
        place(new Bonus(), 0, 0);
        step(1);
        assertEquals("lives cap at 3", 3, Level.lives);
    }

    @Test
    public void b3_lethalObjects() {
        // x becomes cameraX + screenWidth - 10, 10 pixels inside the right edge, because posX
        // cancels out.
        Turret eagle = place(new Turret(), Game.screenWidth - 10 - Level.posX, 0);
        step(1);
        assertTrue("a warning first", eagle.active);
        // At most 20 extra frames are allowed for the warning to end.
        for (int i = 0; i < 20 && eagle.active; i++) {
            step(1);
        }
        assertFalse("the warning ends near the right edge", eagle.active);
        // After the warning the turret is expected to sit exactly on the right screen edge.
        assertEquals(Game.cameraX + Game.screenWidth, eagle.x);
        int x = eagle.x;
        step(1);
        assertEquals(x - Turret.speed, eagle.x);
        assertFalse(Level.dying);
        eagle.x = Game.cameraX + Level.posX;
        // posY >> 16 turns fixed-point height back into pixels so the turret overlaps the player.
        eagle.y = Level.posY >> 16;
        step(1);
        assertTrue(Level.dying);

        place(new Flyer(), 0, 0);
        step(1);
        assertFalse("a dormant storm cloud only slows", Level.dying);
        // Slide starts at 0 after place; -6144 is one frame's own change (b4's invulnerable case
        // shows it alone) and -24576 is the cloud's extra pull.
        assertEquals(-6144 - 24576, Level.slide);
        // Subtracting Flyer.offsetX and offsetY offsets the flyer's own displacement, leaving a
        // net offset of 5 pixels.
        Flyer flash = place(new Flyer(), 5 - Flyer.offsetX, 5 - Flyer.offsetY);
        flash.frame = 29;
        step(1);
        assertTrue("its lightning kills", Level.dying);

        place(new StarItem(), 0, 0);
        step(1);
        assertTrue(Level.dying);
        place(new Bird(), 0, 0);
        step(1);
        assertTrue(Level.dying);

        Level.posX = 80;
        // dx works out to -2, so the walker sits at cameraX + 78 and 10 pixels above height 60.
        Walker griffin = place(new Walker(), 88 - 9 - 1 - 80, -10);
        step(1);
        assertFalse(griffin.falling);
        assertTrue("its stone kills", Level.dying);
        // posX is restored to 10, the value b4 also restores, so the later placements use the same
        // player x.
        Level.posX = 10;
    }

    @Test
    public void b4_cloudRainAndTornadoPushThePlayer() {
        place(new Drag(), 0, 0);
        step(1);
        assertEquals(-6144 - 24576, Level.slide);
        place(new Drag(), 0, 0);
        Level.invulnTimer = 10;
        step(1);
        // Only the frame's own -6144 remains when invulnTimer is set.
        assertEquals("no drag while invulnerable", -6144, Level.slide);

        place(new Platform(), 0, 5 - Drag.shrinkSprite.frameHeight);
        step(1);
        // Expected height: 60 pixels, plus 6144 from this frame, plus 65536, one whole pixel of
        // downward push.
        assertEquals((60 << 16) + 6144 + 65536, Level.posY);

        Ship tornado = place(new Ship(), 0, 0);
        Level.posX = 20;
        step(1);
        // The tornado moves posX by the bob offset at its current waveIndex.
        assertEquals(20 + Ship.bobOffsets[tornado.waveIndex], Level.posX);
        assertSame("a tornado stays", tornado, GameView.objects[0]);
        // Restore the player x that the later tests expect.
        Level.posX = 10;
    }

    @Test
    public void b5_waterCostsALife() {
        GameView.objects = new Entity[0];
        Level.lives = 3;
        // Height 137 in fixed point, with no objects, is expected to count as reaching the water.
        Level.posY = (160 - 14 - 10 + 1) << 16;
        step(1);
        assertEquals(2, Level.lives);
        // After losing a life the player is expected back at height 10 with 50 frames of
        // invulnerability.
        assertEquals(10 << 16, Level.posY);
        assertEquals(50, Level.invulnTimer);
    }

    @Test
    public void b6_reachingTheIslandShowsTheResultAndNextLoadsLevelTwo() throws Exception {
        GameView.loadLevel(1);
        Level.lives = 3;
        // The loop runs up to 3000 frames. UP is held while the player is below height 50, and
        // RIGHT is held only once the camera's right edge reaches levelLength.
        for (int i = 0; i < 3000 && GameView.state != GameView.STATE_RESULTS; i++) {
            Game.upHeld = (Level.posY >> 16) > 50;
            Game.rightHeld = Game.cameraX + Game.screenWidth >= GameView.levelLength;
            step(1);
        }
        // Keys are released so the held flags don't leak into the thawed game.
        Game.upHeld = Game.rightHeld = false;
        assertEquals(GameView.STATE_RESULTS, GameView.state);
        assertEquals(3, Level.lives);
        assertTrue(GameView.totalCount > 0);
        // The score total is expected to equal the count of items collected.
        assertEquals(GameView.totalCount, GameView.scoreTotal);
        thaw();
        action(Canvas.RIGHT);
        waitFor(() -> GameView.level == 2 && GameView.state == GameView.STATE_PLAY);
    }

    @Test
    public void b7_saveToASlotStoresTheNextLevel() throws Exception {
        freeze();
        Level.score = 40000;
        Level.lives = 2;
        GameView.addResult();
        thaw();
        action(Canvas.LEFT);
        assertEquals(Game.STATE_SAVE, Game.screenState);
        action(Canvas.FIRE);
        // Saving from the results of level 2 moves the game on to level 3.
        waitFor(() -> GameView.level == 3);
        assertFalse(Game.emptyLabel.equals(Game.slotItems[0]));
        // Zeroing the slot before loadSaves proves the values checked next come back from the
        // record store.
        Game.slotLevel[0] = Game.slotScore[0] = 0;
        Game.loadSaves();
        assertEquals(3, Game.slotLevel[0]);
        assertEquals(2, Game.slotLives[0]);
        // (short) 40000 is 40000 - 65536 = -25536.
        assertEquals("scores are stored as shorts", (short) 40000, Game.slotScore[0]);
        assertEquals(Game.emptyLabel, Game.slotItems[1]);
    }

    @Test
    public void b8_pauseMenuResumesOpensOptionsAndHelpAndQuits() throws Exception {
        waitFor(() -> GameView.state == GameView.STATE_PLAY);
        action(Canvas.FIRE);
        assertEquals(Game.STATE_PAUSE_MENU, Game.screenState);
        action(Canvas.FIRE);
        assertEquals(Game.STATE_GAME, Game.screenState);
        waitFor(() -> GameView.state == GameView.STATE_PLAY);
        action(Canvas.FIRE);
        menu(1);
        assertEquals(Game.STATE_OPTIONS, Game.screenState);
        // Three DOWN presses reach the difficulty entry, index 3 as in a4.
        action(Canvas.DOWN, 3);
        action(Canvas.FIRE);
        // Difficulty stays at the 1 stored by a4 while a game runs.
        assertEquals("no difficulty change in a game", 1, Game.difficulty);
        press(LEFT_SOFT);
        assertEquals(Game.STATE_PAUSE_MENU, Game.screenState);
        menu(2);
        assertEquals(Game.STATE_HELP, Game.screenState);
        press(LEFT_SOFT);
        assertEquals(Game.STATE_PAUSE_MENU, Game.screenState);
        menu(3);
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
    }

    @Test
    public void b9_continueIgnoresAnEmptySlotAndLoadsASavedOne() throws Exception {
        menu(1);
        assertEquals(Game.STATE_LOAD, Game.screenState);
        action(Canvas.DOWN);
        // Slot 1 is empty after b7, so FIRE must leave the load screen open.
        action(Canvas.FIRE);
        assertEquals(Game.STATE_LOAD, Game.screenState);
        action(Canvas.UP);
        action(Canvas.FIRE);
        // Slot 0 holds what b7 saved: level 3, 2 lives and the score cut to a short.
        waitFor(() -> Game.screenState == Game.STATE_GAME && GameView.level == 3);
        assertEquals(2, Level.lives);
        assertEquals((short) 40000, Level.score);
    }
}
