/*
 * Start and menu tests share one MIDlet from launch to exit, in name order. The setup presses FIRE
 * during loading, and a1 checks the start still ends on the soft key setup. a2 to a4 answer that
 * setup and change the options, and both are stored in the "saves" record. a5 to a7 visit help,
 * about and the hall of fame, and a9 exits the MIDlet.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** One MIDlet, from its first start to its exit; the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenusTest extends MidletHarness {

    @BeforeClass
    public static void startMidlet() throws Exception {
        // FIRE while the loading bar fills must not reach the main menu yet.
        new Thread(() -> {
            try {
                // FIRE is sent as soon as splashDone is set; failures on this thread are ignored.
                waitFor(() -> Game.splashDone);
                action(Canvas.FIRE);
            } catch (Exception e) {
            }
        }).start();
        start();
    }

    @Test
    public void a1_startEndsOnTheSoftKeySetup() {
        assertTrue(Game.splashDone);
        assertFalse(Game.introPending);
        assertEquals(Game.STATE_KEYS, Game.screenState);
        // savedState is the screen that the soft key setup hands back to once it is done.
        assertEquals(Game.STATE_MAIN_MENU, Game.savedState);
        assertTrue(Game.gameThread.isAlive());
        assertEquals(Game.KEY_STEP_LEFT, Game.keyStep);
        // animTick at or past PROGRESS_WIDTH shows the loading bar ran to its end.
        assertTrue(Game.animTick >= Game.PROGRESS_WIDTH);
    }

    @Test
    public void a2_softKeySetupRefusesStarHashAndTakenKeys() throws Exception {
        // '*' and '#' are refused as the left soft key, so the step stays at LEFT.
        press('*');
        press('#');
        assertEquals(Game.KEY_STEP_LEFT, Game.keyStep);
        press(LEFT_SOFT);
        assertEquals(Game.KEY_STEP_RIGHT, Game.keyStep);
        assertEquals(LEFT_SOFT, Game.leftSoftKey);
        // LEFT_SOFT is already taken, so it and '#' are refused for the right key.
        press(LEFT_SOFT);
        press('#');
        assertEquals(Game.KEY_STEP_RIGHT, Game.keyStep);
        press(RIGHT_SOFT);
        assertEquals(Game.KEY_STEP_TEST, Game.keyStep);
        assertEquals(RIGHT_SOFT, Game.rightSoftKey);
        // '*' on the test step goes back to choosing the left key.
        press('*');
        assertEquals(Game.KEY_STEP_LEFT, Game.keyStep);
        press(RIGHT_SOFT);
        assertEquals("the old right key may become the left one", RIGHT_SOFT, Game.leftSoftKey);
        press(LEFT_SOFT);
        assertEquals(LEFT_SOFT, Game.rightSoftKey);
        // The keys are swapped back to the original order, and '#' confirms and leads to the main
        // menu.
        press('*');
        press(LEFT_SOFT);
        press(RIGHT_SOFT);
        press('#');
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
        DataInputStream saves = record("saves");
        // The 4 bytes skipped are the three option booleans and the difficulty byte that a4 reads.
        saves.skipBytes(4);
        assertEquals(LEFT_SOFT, saves.readInt());
        assertEquals(RIGHT_SOFT, saves.readInt());
    }

    @Test
    public void a3_mainMenuWrapsAndLeftSoftKeyPicksTheLastEntry() throws Exception {
        action(Canvas.UP);
        // UP from entry 0 wraps to entry 6, the last of seven entries; a9 uses it to exit.
        assertEquals(6, Game.selectedIndex);
        action(Canvas.DOWN);
        assertEquals(0, Game.selectedIndex);
        menu(2);
        assertEquals(Game.STATE_OPTIONS, Game.screenState);
        press(LEFT_SOFT);
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
    }

    @Test
    public void a4_optionsToggleCycleDifficultySetControlsAndStoreOnBack() throws Exception {
        menu(2);
        action(Canvas.FIRE);
        assertEquals(Game.soundOnLabel, Game.optionItems[0]);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        assertEquals(Game.vibraOnLabel, Game.optionItems[1]);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        assertEquals(Game.backgroundOffLabel, Game.optionItems[2]);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        // Difficulty 2 gives 150 per coin and turret speed 3; the next FIRE wraps to 50 and 1, and
        // the one after lands on 100, stored as byte 1.
        assertEquals(Game.difficultyNames[2], Game.optionItems[3]);
        assertEquals(150, Coin.scoreGain);
        assertEquals(3, Turret.speed);
        action(Canvas.FIRE);
        assertEquals(50, Coin.scoreGain);
        assertEquals(1, Turret.speed);
        action(Canvas.FIRE);
        assertEquals(100, Coin.scoreGain);
        action(Canvas.DOWN);
        // The controls entry opens the soft key setup, and '#' then returns to the options.
        action(Canvas.FIRE);
        assertEquals(Game.STATE_KEYS, Game.screenState);
        press(LEFT_SOFT);
        press(RIGHT_SOFT);
        press('#');
        assertEquals(Game.STATE_OPTIONS, Game.screenState);
        // Leaving the options with LEFT_SOFT writes them to "saves", which is read back below.
        press(LEFT_SOFT);
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
        DataInputStream saves = record("saves");
        assertTrue(saves.readBoolean());
        assertTrue(saves.readBoolean());
        assertFalse(saves.readBoolean());
        assertEquals(1, saves.readByte());
    }

    @Test
    public void a5_helpShowsSpriteRowsWrapsAndPages() throws Exception {
        menu(4);
        assertEquals(Game.STATE_HELP, Game.screenState);
        assertTrue(java.util.Arrays.asList(Game.items).contains(Turret.bodySprite));
        for (int i = 0; i < Game.itemCount; i++) {
            if (Game.items[i] instanceof String) {
                // Each text row must fit within the screen width minus 5 pixels.
                assertTrue((String) Game.items[i], Game.graphics.getFont().stringWidth((String) Game.items[i]) <= Game.screenWidth - 5);
            }
        }
        // The first sentence of the help spans three rows, so the rows are joined with spaces to
        // rebuild it.
        assertEquals("Fly the balloon over the sea to the island at the end of each level.",
                Game.items[0] + " " + Game.items[1] + " " + Game.items[2]);
        // The pause lets the screen settle before lastItemIndex is read.
        Thread.sleep(200);
        int last = Game.lastItemIndex;
        action(Canvas.DOWN);
        // DOWN from the start is expected to go straight to the last scroll offset, and UP steps
        // back one.
        assertEquals(last, Game.itemOffset);
        action(Canvas.UP);
        assertEquals(last - 1, Game.itemOffset);
        press(LEFT_SOFT);
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
    }

    @Test
    public void a6_aboutReturnsOnFire() throws Exception {
        menu(5);
        assertEquals(Game.STATE_ABOUT, Game.screenState);
        action(Canvas.FIRE);
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
    }

    @Test
    public void a7_hallOfFameScrollsWithinTenRows() throws Exception {
        menu(3);
        assertEquals(Game.STATE_SCORES, Game.screenState);
        action(Canvas.DOWN, 11);
        // Eleven DOWN presses stop at 10 - visibleScores, the last full page of ten rows.
        assertEquals(10 - Game.visibleScores, Game.scrollOffset);
        action(Canvas.UP, 11);
        assertEquals(0, Game.scrollOffset);
        press(RIGHT_SOFT);
        assertEquals("no entry, no upload", Game.STATE_MAIN_MENU, Game.screenState);
    }

    @Test
    public void a9_exitEndsTheMidlet() throws Exception {
        menu(6);
        // The wait ends when the emulator no longer reports this MIDlet as current.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
    }
}
