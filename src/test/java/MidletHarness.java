/*
 * Helpers that drive the headless MIDlet for the test classes. start launches MicroEmulator with
 * the Game MIDlet and waits for the soft key setup, and startToMenu answers that setup. Key
 * helpers press and release with pauses so the game thread handles each event. waitFor polls any
 * condition against a 20 second limit, freeze and thaw switch screenState so a test can call step
 * by hand, and enterName and record read or answer the MIDlet's own UI and record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet once per JVM the way the host does, headless, and drives it with keys.
 */
public class MidletHarness {
    /**
     * Key codes given to the soft key setup screen as the left and right soft keys.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // The system class loader lets the tests read the same static Game fields that the
        // emulated MIDlet uses.
        Headless.main(new String[] {"--usesystemclassloader", "Game", "--propertiesjad", "Game.jad"});
        waitFor(() -> Game.initialized && Game.screenState == Game.STATE_KEYS);
    }

    /** Start, then the soft key setup, ending on the main menu. */
    static void startToMenu() throws Exception {
        start();
        press(LEFT_SOFT);
        press(RIGHT_SOFT);
        press('#');
        waitFor(() -> Game.screenState == Game.STATE_MAIN_MENU);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is polled every 20 ms, and the test fails with "timed out" once 20 seconds
        // have passed.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void press(int keyCode) throws InterruptedException {
        Game.screen.keyPressed(keyCode);
        // Each 150 ms pause gives the game thread time to handle the press and then the release
        // before the next event.
        Thread.sleep(150);
        Game.screen.keyReleased(keyCode);
        Thread.sleep(150);
    }

    static int key(int gameAction) {
        // Maps a Canvas game action such as FIRE to this device's key code.
        return Game.screen.getKeyCode(gameAction);
    }

    static void action(int gameAction) throws InterruptedException {
        press(key(gameAction));
    }

    static void action(int gameAction, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            action(gameAction);
        }
    }

    /** Moves the main menu cursor to the entry and fires it. */
    static void menu(int index) throws Exception {
        waitFor(() -> Game.screenState == Game.STATE_MAIN_MENU || Game.screenState == Game.STATE_PAUSE_MENU);
        // Only DOWN is pressed, so an index above the cursor is reached by the menu wrapping
        // round, as a3 checks.
        while (Game.selectedIndex != index) {
            action(Canvas.DOWN);
        }
        action(Canvas.FIRE);
    }

    /** Stops the game loop from stepping the level: the test then steps it itself. */
    static void freeze() throws InterruptedException {
        Game.screenState = Game.STATE_PAUSE_MENU;
        // The pause menu's items are made current to match the pause state.
        Game.currentItems = Game.pauseItems;
        // The pause gives the game loop time to see the new state before the test steps the level.
        Thread.sleep(120);
    }

    static void thaw() {
        Game.screenState = Game.STATE_GAME;
    }

    static void step(int frames) {
        for (int i = 0; i < frames; i++) {
            GameView.updateFrame();
        }
    }

    /**
     * Holds the last TextBox answered, so a later enterName waits for a new box and does not
     * answer the old one again.
     */
    static Object answered;

    /** Answers the name box that the hall of fame opens. */
    static void enterName(String name) throws Exception {
        waitFor(() -> Display.getDisplay(Game.midlet).getCurrent() instanceof TextBox
                && Display.getDisplay(Game.midlet).getCurrent() != answered);
        TextBox box = (TextBox) Display.getDisplay(Game.midlet).getCurrent();
        answered = box;
        box.setString(name);
        // The OK command is sent straight to the handler, as if it had been chosen.
        HighScores.onCommand(HighScores.okCommand, box);
    }

    static DataInputStream record(String store) throws Exception {
        // false means the store must already exist; record 1 is read, and the store is closed
        // before the bytes are parsed.
        RecordStore recordStore = RecordStore.openRecordStore(store, false);
        byte[] data = recordStore.getRecord(1);
        recordStore.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }
}
