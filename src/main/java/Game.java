/*
 * Runs as the MIDlet entry point and holds, in static fields, the state of every non-play screen:
 * the menus, the options, the save slots, the help text, the high scores, the score upload and the
 * soft key setup. The constructor loads localized strings and sound players and then starts the
 * frame loop in run. Each frame, update reads pressedKey and keyCode and moves between screens
 * through screenState, currentItems and selectedIndex. The matching render then draws that screen,
 * and most drawing routines repaint fully only while needsRedraw is set. Settings and three save
 * slots share one record in the "saves" RecordStore, which loadSaves and writeSaves read and write
 * in the same field order. Until startGame sets initialized, update does nothing and render draws
 * only the intro, the splash and the loading bar.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The class is the MIDlet and also the Runnable that the frame thread runs; almost all of its
 * state is static, so the helper methods reach it without an instance.
 */
public class Game extends MIDlet implements Runnable {
    // screen states
    public static final int STATE_GAME = 0;
    /**
     * Each STATE_ value is a possible screenState; both update and render branch on it, and any
     * state not tested there falls through to the shared menu code.
     */
    public static final int STATE_PAUSE_MENU = 1;
    public static final int STATE_MAIN_MENU = 2;
    public static final int STATE_OPTIONS = 3;
    public static final int STATE_SAVE = 4;
    public static final int STATE_LOAD = 5;
    public static final int STATE_ABOUT = 6;
    public static final int STATE_HELP = 7;
    public static final int STATE_SCORES = 8;
    /**
     * The upload confirmation page, drawn by drawItemList like help, but readHelpText loads
     * /data/conf while this state is current.
     */
    public static final int STATE_CONF = 9;
    /**
     * Shows the upload progress and its result; update calls uploadScores from this state.
     */
    public static final int STATE_UPLOAD = 10;
    /**
     * The soft key setup screen; keyStep says which of its three steps is showing.
     */
    public static final int STATE_KEYS = 11;
    // steps of the soft key setup screen
    public static final int KEY_STEP_LEFT = 0;
    /**
     * After the left key is taken, the screen waits for a right key that differs from it.
     */
    public static final int KEY_STEP_RIGHT = 1;
    /**
     * Both keys are set; pressing them lights their boxes, '*' starts over and '#' keeps them.
     */
    public static final int KEY_STEP_TEST = 2;
    // width of the loading progress bar
    public static final int PROGRESS_WIDTH = 35;

    /**
     * Set in the constructor so that static code can reach resources and the Display through this
     * MIDlet.
     */
    public static MIDlet midlet;
    public static GameScreen screen;
    public static Thread gameThread;
    /**
     * Absolute time in milliseconds at which the current 45 ms frame ends; run busy-waits until
     * the clock passes it.
     */
    public static long frameDeadline;
    /**
     * Flipped after every update; render is called only while it is true, so drawing happens on
     * every second 45 ms frame.
     */
    public static boolean frameToggle = true;
    public static long spareTime;

    // "saves" record: soundOn, vibraOn, backgroundOn, difficulty, left and right soft key codes,
    // then per slot: level, lives, score, collected, bonus, difficulty, label
    public static int slotCount = 3;
    /**
     * The slot arrays are parallel and indexed by slot 0 to 2: saveSlot fills them, loadSlot reads
     * them back into the game, and loadSaves and writeSaves persist them.
     */
    public static int[] slotLevel = new int[slotCount];
    public static int[] slotLives = new int[slotCount];
    public static int[] slotScore = new int[slotCount];
    public static int[] slotCollected = new int[slotCount];
    public static int[] slotBonus = new int[slotCount];
    public static int[] slotDifficulty = new int[slotCount];
    // save labels for each slot
    public static String[] slotLabels = new String[slotCount];
    // key codes of the left and right soft keys, chosen on the key setup screen
    public static int leftSoftKey = 0;
    /**
     * A value of 0 means the key is not set; startGame opens the key setup screen when either key
     * is 0.
     */
    public static int rightSoftKey = 0;

    /**
     * Plays the Player handed over by playSound; it is created in startGame, so playSound must not
     * run before that.
     */
    public static MediaPlayerThread soundThread;
    /**
     * winSound and victorySound are one Player object, assigned together in the constructor.
     */
    public static Player winSound;
    public static Player victorySound;
    public static Player dieSound;
    public static Player bonusSound;
    public static Player stoneSound;
    public static Player stoneCollideSound;
    public static Player eagleCollideSound;
    public static Player flashSound;
    public static Player lifeSound;
    public static Player introSound;
    public static Player beginSound;
    /**
     * loadSaves sets it to false before reading the record; while it is false, playSound does
     * nothing.
     */
    public static boolean soundOn;
    public static boolean vibraOn;
    public static boolean backgroundOn;
    // difficulty index into difficultyNames
    public static int difficulty = 1;
    public static boolean upHeld;
    public static boolean leftHeld;
    public static boolean rightHeld;

    /**
     * Set by render once the splash image is drawn. It is volatile, so the empty wait loop in
     * startGame rereads it on every pass, and tick ignores calls until it is set.
     */
    public static volatile boolean splashDone = false;
    public static boolean spawnDone;
    /**
     * True until run finishes the intro pause; while it is true, render draws the provider image,
     * and after that it draws the splash.
     */
    public static boolean introPending = true;
    /**
     * splashX and splashY are the top-left of the loading bar, set by render's splash branch;
     * later ticks draw bar columns relative to them.
     */
    public static int splashX;
    public static int splashY;

    // localized UI strings
    public static Strings strings;
    /**
     * These prompts are drawn by render on the soft key setup screen, chosen by keyStep.
     */
    public static String setSoftKeysText;
    public static String testSoftKeysText;
    public static String resetOkText;
    public static String pressLeftKeyText;
    public static String pressRightKeyText;

    public static String soundOnLabel;
    public static String soundOffLabel;
    public static String vibraOnLabel;
    public static String vibraOffLabel;
    public static String backgroundOnLabel;
    public static String backgroundOffLabel;
    public static String exitLabel;
    public static String loadLabel;
    public static String saveLabel;
    public static String braveAeronautLabel;
    public static String yourScoreLabel;
    public static String enterNameLabel;
    public static String theEndLabel;
    public static String collectedLabel;
    public static String hallOfFameLabel;
    public static String ofMaximumLabel;
    public static String congratulationsLabel;
    public static String pressText;
    public static String completedLabel;
    public static String nextLabel;
    public static String okLabel;
    public static String duringGameLabel;
    public static String confirmLabel;
    public static String emptyLabel;
    public static String pageDownLabel;
    public static String uploadLabel;
    public static String loadingLevelLabel;
    public static String helpLabel;
    public static String aboutLabel;
    public static String levelLabel;
    public static String scoresLabel;
    public static String livesLabel;
    // main menu entries built from localized strings
    public static String[] mainMenuItems;
    // pause menu built from localized strings
    public static String[] pauseItems;
    // difficulty level names
    public static String[] difficultyNames;
    // options menu built from localized strings
    public static String[] optionItems;
    // load menu: slot labels followed by the quit entry
    public static String[] slotItems;

    // key code of key currently held
    public static int keyCode;
    // game action pressed this frame
    public static volatile int pressedKey = -1;

    public static Graphics graphics;
    public static AnimatedSprite menuBackground;
    // tick counter for progress animation
    public static int animTick;
    /**
     * screenWidth comes from the canvas in the constructor; screenHeight is fixed there and later
     * replaced with the canvas height when the splash is drawn.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Set last in startGame; update and render's screen drawing wait for it, so nothing touches
     * sprites or saves before they exist.
     */
    public static boolean initialized = false;
    /**
     * render uses the first call after initialized to run a collection and force a full redraw,
     * then sets this to true so that happens once.
     */
    public static boolean ready;
    // current menu items list
    public static String[] currentItems;

    /**
     * One of KEY_STEP_LEFT, KEY_STEP_RIGHT or KEY_STEP_TEST.
     */
    public static int keyStep = 0;
    /**
     * The screen to go back to when key setup ends with '#'; startGame and the Controls option
     * store it.
     */
    public static int savedState;

    public static int menuX;
    public static int menuY;
    /**
     * Index into currentItems of the highlighted entry; the menu handlers reset it to 0 when they
     * switch lists.
     */
    public static int selectedIndex;
    public static int cameraX;
    public static int cameraY;
    /**
     * Flipped on each render of the key setup screen, so the box waiting for a key blinks between
     * black and red.
     */
    public static boolean keyToggle;
    /**
     * Handlers set it after changing what is shown. drawScrollList, drawItemList, drawScores and
     * the about screen repaint fully only while it is true, and clear it after.
     */
    public static boolean needsRedraw;
    /**
     * True when options or help were opened from the main menu, false from the pause menu. It
     * picks where those screens return to, and the difficulty row works only while it is true.
     */
    public static boolean fromMainMenu = true;

    /**
     * Index of the first high score row shown; drawScores clamps it to 0 through 10 minus
     * visibleScores.
     */
    public static int scrollOffset;
    public static int lineSpacing;
    /**
     * Stays 0 until the first drawScores computes lineSpacing, visibleScores and listStartY from
     * the font; the 0 is how that code knows the layout is not yet set.
     */
    public static int visibleScores;
    public static int listStartY;

    /**
     * True from the confirmation until uploadScores returns; drawUploadStatus keeps needsRedraw
     * set while it is true.
     */
    public static boolean uploading;
    /**
     * Set to true before an upload starts, so uploadScores only has to clear it on a failure.
     */
    public static boolean lastRunSucceeded;

    // help and confirmation text, wrapped into items
    public static String helpText;
    /**
     * Rows built by wrapText: a String for a text line, an AnimatedSprite for a "%name" line, or
     * null for a slot that wrapText skipped.
     */
    public static Object[] items;
    public static int itemCount;
    /**
     * Index of the first row drawn by drawItemList; updateHelp and updateUploadConfirm move it.
     */
    public static int itemOffset;
    /**
     * Rows that fit between headerBottomY and footerY at rowHeight each, computed in wrapText.
     */
    public static int visibleItemCount;
    public static int charsPerLine;
    public static int headerBottomY;
    public static int rowHeight;
    public static int footerY;
    /**
     * Set by drawItemList to the last row it reached; updateHelp starts the next page from it.
     */
    public static int lastItemIndex;

    // horizontal offsets that make the menu cursor swing
    public static int[] shakeOffsets = new int[]{-1, -2, -3, -3, -2, -1, -1};
    /**
     * The menu cursor drawn left of the selected entry; arrowRightSprite is drawn to its right,
     * and the up and down arrows show when the list scrolls.
     */
    public static AnimatedSprite cursorSprite;
    public static AnimatedSprite arrowRightSprite;
    public static AnimatedSprite arrowUpSprite;
    public static AnimatedSprite arrowDownSprite;
    public static int listTopY;
    public static int lineHeight;
    /**
     * Stays 0 until the first drawScrollList computes lineHeight, visibleLines and listTopY.
     */
    public static int visibleLines;
    /**
     * Index of the first entry drawn, chosen so the selection stays near the middle of the list.
     */
    public static int scrollTop;
    /**
     * Top y of the cursor sprite, taken from the selected row during a full redraw and reused by
     * the cursor animation between redraws.
     */
    public static int cursorY;
    /**
     * Position in shakeOffsets, advanced on every drawScrollList call so the cursor moves even
     * when nothing else is repainted.
     */
    public static int frameIndex;
    /**
     * Half the pixel width of the selected entry, used to place the cursor and the right arrow on
     * either side of it.
     */
    public static int textHalfWidth;

    /**
     * Loads the strings first, because the menu arrays built there are needed before the screen
     * state is set below.
     */
    public Game() {
        midlet = this;
        loadStrings();
        screen = new GameScreen();
        screenWidth = screen.getWidth();
        // Stays at 208 until the splash branch of render replaces it with the real canvas height.
        screenHeight = 208;
        System.gc();
        try {
            // Sound files are read through the MIDlet's class, the same way render reads the
            // provider image.
            introSound = Manager.createPlayer(midlet.getClass().getResourceAsStream("/data/intro.mid"), "audio/midi");
            beginSound = Manager.createPlayer(midlet.getClass().getResourceAsStream("/data/begin.mid"), "audio/midi");
            // A single Player serves as both the win and the victory sound.
            winSound = victorySound = Manager.createPlayer(midlet.getClass().getResourceAsStream("/data/win.mid"), "audio/midi");
            dieSound = Manager.createPlayer(midlet.getClass().getResourceAsStream("/data/die.amr"), "audio/amr");
            bonusSound = Manager.createPlayer(midlet.getClass().getResourceAsStream("/data/bonus.amr"), "audio/amr");
            lifeSound = Manager.createPlayer(midlet.getClass().getResourceAsStream("/data/life.amr"), "audio/amr");
            stoneSound = Manager.createPlayer(midlet.getClass().getResourceAsStream("/data/stone.amr"), "audio/amr");
            stoneCollideSound = Manager.createPlayer(midlet.getClass().getResourceAsStream("/data/stone_collide.amr"), "audio/amr");
            eagleCollideSound = Manager.createPlayer(midlet.getClass().getResourceAsStream("/data/eagle_collide.amr"), "audio/amr");
            flashSound = Manager.createPlayer(midlet.getClass().getResourceAsStream("/data/flash.amr"), "audio/amr");
        } catch (Exception ex) {
            // One try covers every createPlayer call, so after a failure the later players stay
            // null; the realize block then stops at the first null and its catch takes over.
            System.out.println("ERROR createPlayer() - " + ex);
        }
        // Realizing the players now means that later playback does not have to set them up first.
        try {
            introSound.realize();
            beginSound.realize();
            winSound.realize();
            dieSound.realize();
            bonusSound.realize();
            lifeSound.realize();
            stoneSound.realize();
            stoneCollideSound.realize();
            eagleCollideSound.realize();
            flashSound.realize();
        } catch (Exception ex) {
            System.out.println("ERROR realize() - " + ex);
        }
        // Key setup may still replace this screen, since startGame opens it when no soft keys are
        // stored.
        screenState = STATE_MAIN_MENU;
        currentItems = mainMenuItems;
        selectedIndex = 0;
        // The frame loop in run runs on gameThread; a separate GameThread is also started.
        gameThread = new Thread(this);
        gameThread.start();
        new GameThread().start();
    }

    /**
     * The current screen, one of the STATE_ values.
     */
    public static int screenState;

    /**
     * The first render draws the provider image and the second, after a 1.5 s pause, draws the
     * splash and sets splashDone; after that, the loop runs forever.
     */
    public void run() {
        if (introPending) {
            Game.render();
            try {
                if (introPending) {
                    Thread.sleep(1500L);
                }
            } catch (Exception expEx) {
            }
            introPending = false;
            Game.render();
        }
        do {
            // Each frame gets 45 ms counted from its start, so the time taken by update and render
            // comes out of that budget.
            Game.frameDeadline = 45L + System.currentTimeMillis();
            Game.update();
            // Drawing on every second frame gives one render per 90 ms while update still runs
            // every 45 ms.
            if (frameToggle) {
                Game.render();
            }
            Game.frameToggle = !frameToggle;
            // Spins until the deadline; if update and render took longer than 45 ms, the next
            // frame starts at once.
            do {
            } while (Game.frameDeadline > System.currentTimeMillis());
        } while (true);
    }

    public static void update() {
        // Input is ignored until startGame has loaded everything and set initialized.
        if (!Game.initialized) return;
        if (screenState == STATE_GAME) {
            GameView.updateFrame();
            // pressedKey carries MIDP Canvas game actions. Pausing is possible only while
            // GameView.state is STATE_PLAY.
            if (GameView.state == GameView.STATE_PLAY && pressedKey == Canvas.FIRE) {
                pressedKey = -1;
                screenState = STATE_PAUSE_MENU;
                currentItems = pauseItems;
                selectedIndex = 0;
                needsRedraw = true;
            }
        } else if (screenState == STATE_KEYS) {
            // A keyCode of -1 means no key. Only the key test step clears pressedKey here, and
            // keyCode is left as it is.
            if (keyCode != -1) {
                switch (keyStep) {
                case KEY_STEP_LEFT:
                    // '*' and '#' are kept for the test step. The check against the other soft key
                    // also stops one held key from filling both steps: if key 21 is taken as left
                    // and is still held next frame, the right step ignores it.
                    if (keyCode != rightSoftKey && keyCode != '*' && keyCode != '#') {
                        leftSoftKey = keyCode;
                        keyStep = KEY_STEP_RIGHT;
                    }
                    break;
                case KEY_STEP_RIGHT:
                    if (keyCode != leftSoftKey && keyCode != '*' && keyCode != '#') {
                        rightSoftKey = keyCode;
                        keyStep = KEY_STEP_TEST;
                    }
                    break;
                case KEY_STEP_TEST:
                    // '*' clears both keys and returns to the left key step.
                    if (keyCode == '*') {
                        screenState = STATE_KEYS;
                        keyStep = KEY_STEP_LEFT;
                        rightSoftKey = leftSoftKey = 0;
                        break;
                    }
                    // '#' keeps the keys, returns to the saved screen and writes them to the
                    // record store.
                    if (keyCode == '#') {
                        pressedKey = -1;
                        screenState = savedState;
                        selectedIndex = 0;
                        needsRedraw = true;
                        writeSaves();
                    }
                    break;
                default:
                    break;
                }
                // Any key on this screen clears pressedKey, so it is not read as a menu action
                // after the screen is left.
                pressedKey = 0;
            }
        } else if (screenState == STATE_SCORES) {
            updateHighScores();
        } else if (screenState == STATE_ABOUT) {
            if (pressedKey == Canvas.FIRE) {
                screenState = STATE_MAIN_MENU;
                selectedIndex = 0;
                needsRedraw = true;
                pressedKey = -1;
            }
        } else if (screenState == STATE_HELP) {
            updateHelp();
        } else if (screenState == STATE_CONF) {
            updateUploadConfirm();
        } else if (screenState == STATE_UPLOAD) {
            // uploadScores is called only on a frame that finds needsRedraw already set; otherwise
            // this frame sets it so the Uploading text gets repainted. The call blocks this thread
            // until the request ends.
            if (uploading) {
                if (needsRedraw == false) {
                    needsRedraw = true;
                } else {
                    uploadScores();
                }
            } else if (pressedKey == Canvas.FIRE) {
                screenState = STATE_MAIN_MENU;
                selectedIndex = 0;
                needsRedraw = true;
                pressedKey = -1;
            }
        } else {
            // The main, pause, options, load and save screens all use the shared list handling.
            updateMenuNav();
        }
    }

    /**
     * Called from outside the main loop. Nothing happens before the splash is done. During play it
     * sets GameView.state to STATE_LEVEL_CARD; elsewhere it advances animTick, which grows the
     * loading bar until initialized becomes true.
     */
    public static void tick() {
        if (!Game.splashDone) return;
        if (screenState == STATE_GAME) {
            // During play the call only sets GameView.state to the level card state; it does not
            // advance the loading bar.
            GameView.state = GameView.STATE_LEVEL_CARD;
        } else {
            ++animTick;
        }
        Game.render();
    }

    public static void loadStrings() {
        // The Strings table exists only while this method runs; it is set to null at the end.
        strings = new Strings();
        soundOnLabel = Game.localize("SoundON");
        soundOffLabel = Game.localize("SoundOFF");
        vibraOnLabel = Game.localize("VibraON");
        vibraOffLabel = Game.localize("VibraOFF");
        backgroundOnLabel = Game.localize("BackgrndON");
        backgroundOffLabel = Game.localize("BackgrndOFF");
        loadingLevelLabel = Game.localize("Loading_level");
        completedLabel = Game.localize("completed");
        theEndLabel = Game.localize("The_End");
        nextLabel = Game.localize("Next");
        helpLabel = Game.localize("Help");
        aboutLabel = Game.localize("About");
        levelLabel = Game.localize("Level");
        scoresLabel = Game.localize("Scores");
        livesLabel = Game.localize("Lives");
        pressText = Game.localize("You_ve_gained");
        duringGameLabel = Game.localize("During_game");
        collectedLabel = Game.localize("Collected");
        ofMaximumLabel = Game.localize("of_maximum");
        yourScoreLabel = Game.localize("Your_score_is");
        congratulationsLabel = Game.localize("Congratulations");
        braveAeronautLabel = Game.localize("brave_aeronaut");
        hallOfFameLabel = Game.localize("Hall_of_Fame");
        okLabel = Game.localize("OK");
        exitLabel = Game.localize("Exit");
        loadLabel = Game.localize("Load");
        saveLabel = Game.localize("Save");
        emptyLabel = Game.localize("Empty");
        pageDownLabel = Game.localize("Page_down");
        enterNameLabel = Game.localize("Enter_name");
        uploadLabel = Game.localize("Upload");
        confirmLabel = Game.localize("Confirm");
        // The order must match the selectedIndex branches of handleMainMenu, and the last entry,
        // Exit, is the one the left soft key picks.
        mainMenuItems = new String[]{Game.localize("Start"), Game.localize("Continue"), Game.localize("Options"),
                Game.localize("High_scores"), helpLabel, aboutLabel, exitLabel};
        // Reuses the Options and Help labels, and the order must match handlePauseMenu.
        // pauseItems[3] is also drawn as the left soft key label on several screens.
        pauseItems = new String[]{Game.localize("Resume"), mainMenuItems[2], mainMenuItems[4], Game.localize("Quit")};
        // Indexed by difficulty, 0 to 2.
        difficultyNames = new String[]{Game.localize("Easy"), Game.localize("Normal"), Game.localize("Hard")};
        // Rows 0 to 3 (sound, vibration, background and difficulty) are filled by loadSaves and
        // applyDifficulty; row 5 is Quit so the left soft key leaves the screen.
        optionItems = new String[6];
        optionItems[4] = Game.localize("Controls");
        optionItems[5] = pauseItems[3];
        // Rows 0 to 2 hold the slot labels from loadSaves; row 3 is Quit.
        slotItems = new String[4];
        slotItems[3] = pauseItems[3];
        setSoftKeysText = Game.localize("SET_SOFT_KEYS");
        testSoftKeysText = Game.localize("TEST_SOFT_KEYS");
        resetOkText = Game.localize("RESET_OK");
        pressLeftKeyText = Game.localize("PRESS_LEFT_KEY");
        pressRightKeyText = Game.localize("PRESS_RIGHT_KEY");
        try {
            // An optional "ProvColor" entry, read with Integer.valueOf, becomes the provider
            // screen's fill color; a missing or unparsable value leaves GameScreen.provColor as it
            // was.
            String colorStr = strings.translate("ProvColor");
            if (colorStr != null) {
                GameScreen.provColor = Integer.valueOf(colorStr);
            }
        } catch (Exception exception) {
        }
        // After this, strings is null; the catch in localize then turns any lookup into its key.
        strings = null;
        System.gc();
    }

    // returns the localized text for a key, or the key itself when none is found
    public static final String localize(String key) {
        String value = null;
        try {
            // The catch also covers a null strings table, so localize then returns the key.
            value = strings.translate(key);
        } catch (Exception exception) {
        }
        if (value != null) {
            return value;
        }
        return key;
    }

    public static void render() {
        if (Game.initialized) {
            // Runs once, on the first render after startGame has finished loading.
            if (!Game.ready) {
                System.gc();
                Game.needsRedraw = true;
                Game.ready = true;
            }
            if (screenState == STATE_GAME) {
                GameView.renderFrame();
            } else if (screenState == STATE_KEYS) {
                // The key setup screen is repainted in full on every render so the box outline can
                // blink.
                graphics.setColor(0xcccccc);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                menuBackground.draw(0, 0);
                String prompt = setSoftKeysText;
                if (keyStep == KEY_STEP_TEST) {
                    prompt = testSoftKeysText;
                }
                graphics.setColor(0x444444);
                graphics.drawString(prompt, screenWidth >> 1, screenHeight - 40, Graphics.HCENTER | Graphics.BOTTOM);
                String string = resetOkText;
                if (keyStep == KEY_STEP_LEFT) {
                    string = pressLeftKeyText;
                } else if (keyStep == KEY_STEP_RIGHT) {
                    string = pressRightKeyText;
                }
                graphics.drawString(string, screenWidth >> 1, screenHeight - 20, Graphics.HCENTER | Graphics.BOTTOM);
                graphics.setColor(0);
                if (keyStep == KEY_STEP_LEFT && keyToggle) {
                    graphics.setColor(0xff0000);
                }
                // The left box outline turns red on every second render while the left key is
                // awaited.
                graphics.drawRect(4, screenHeight - 18, screenWidth / 3, 15);
                graphics.setColor(0x9172f3);
                // In the test step a box fills red while the held key equals the stored key, which
                // shows that the key works.
                if (keyStep == KEY_STEP_TEST && keyCode == leftSoftKey) {
                    graphics.setColor(0xff0000);
                }
                graphics.fillRect(6, screenHeight - 16, screenWidth / 3 - 3, 12);
                graphics.setColor(0);
                if (keyStep == KEY_STEP_RIGHT && keyToggle) {
                    graphics.setColor(0xff0000);
                }
                // The right box mirrors the left one: on a 176 pixel wide screen it starts at 176
                // - 58 - 5 = 113 and is 58 wide.
                graphics.drawRect(screenWidth - screenWidth / 3 - 5, screenHeight - 18, screenWidth / 3, 15);
                graphics.setColor(0x9172f3);
                if (keyStep == KEY_STEP_TEST && keyCode == rightSoftKey) {
                    graphics.setColor(0xff0000);
                }
                graphics.fillRect(screenWidth - screenWidth / 3 - 3, screenHeight - 16, screenWidth / 3 - 3, 12);
                keyToggle = keyToggle == false;
            } else if (screenState == STATE_SCORES) {
                drawScores();
            } else if (screenState == STATE_ABOUT) {
                // The about screen is drawn once per needsRedraw, and the logo is loaded anew each
                // time.
                if (needsRedraw) {
                    needsRedraw = false;
                    graphics.setColor(0xcccccc);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    System.gc();
                    try {
                        // Any failure to load the logo leaves only the background and the OK
                        // label.
                        Image image = Image.createImage("/data/logo.png");
                        graphics.drawImage(image, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    } catch (Exception exception) {
                    }
                    graphics.setColor(0);
                    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    graphics.drawString(okLabel, screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                    System.gc();
                }
            } else if (screenState == STATE_HELP || screenState == STATE_CONF) {
                drawItemList();
            } else if (screenState == STATE_UPLOAD) {
                drawUploadStatus();
            } else {
                drawScrollList();
            }
        } else if (!Game.splashDone) {
            // These branches run before startGame has set initialized.
            if (introPending) {
                try {
                    // Read through the MIDlet's class: the host serves resources by name only once
                    // the MIDlet is current, and this first render runs inside its constructor.
                    Image image = Image.createImage(midlet.getClass().getResourceAsStream("/data/prov.png"));
                    // Any failure to load the provider image leaves the screen unpainted by this
                    // branch.
                    graphics.setColor(GameScreen.provColor);
                    // The fill is a fixed 355 by 355 square, whatever the screen size.
                    graphics.fillRect(0, 0, 355, 355);
                    // The first point at which screenHeight takes the real canvas height.
                    screenHeight = screen.getHeight();
                    graphics.drawImage(image, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                } catch (Exception exception) {
                }
                System.gc();
            } else {
                // This render draws the splash screen, once introPending has been cleared.
                graphics.setColor(12312046);
                graphics.fillRect(0, 0, 355, 355);
                screenHeight = screen.getHeight();
                // Subtraction binds tighter than the shift, so this is (screenWidth - 35) / 2: on
                // a 176 pixel screen the bar starts at x 70.
                splashX = screenWidth - PROGRESS_WIDTH >> 1;
                splashY = 170;
                try {
                    Image image = Image.createImage("/data/Splash.png");
                    graphics.drawImage(image, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    System.gc();
                } catch (Exception exception) {
                    System.out.println("ERROR: Loading Image - " + exception);
                }
                graphics.setColor(140, 108, 215);
                // The outline is 38 by 6 around a 37 by 5 white inside, which the tick columns
                // fill from splashX + 1 to splashX + 35.
                graphics.drawRect(splashX - 1, splashY - 2, 38, 6);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(splashX, splashY - 1, 37, 5);
                Game.ready = true;
                // Setting splashDone ends the wait in startGame and lets tick start to advance the
                // bar.
                Game.splashDone = true;
                Game.needsRedraw = true;
                Game.ready = true;
                System.gc();
            }
        } else if (animTick > 0 && animTick <= PROGRESS_WIDTH) {
            graphics.setColor(140, 108, 215);
            graphics.drawLine(splashX + animTick, splashY, splashX + animTick, splashY + 2);
        }
        // Resets the clip, because drawScrollList leaves a small clip around the cursor.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        screen.flushGraphics();
    }

    /**
     * The header, scroll bar and soft key labels are drawn only on a full redraw, but the rows are
     * drawn on every call.
     */
    public static void drawItemList() {
        if (needsRedraw) {
            graphics.setColor(0xcccccc);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            graphics.setColor(0);
            graphics.drawLine(0, headerBottomY - 2, screenWidth, headerBottomY - 2);
            if (screenState == STATE_CONF) {
                graphics.drawString(uploadLabel, screenWidth >> 1, 2, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawString(helpLabel, screenWidth >> 1, 2, Graphics.HCENTER | Graphics.TOP);
            }
        }
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        int y = headerBottomY;
        // Stops at the page size, the item count or the footer, whichever comes first.
        // lastItemIndex ends as the last row reached, and updateHelp uses it for paging.
        for (int index = itemOffset; index - itemOffset < visibleItemCount && index < itemCount && y < footerY; index++) {
            if (items[index] != null) {
                // sprite entries report a null string
                if (items[index].toString() == null) {
                    AnimatedSprite sprite = (AnimatedSprite) items[index];
                    // A sprite taller than the space left above the footer ends the page, and it
                    // is shown at the top of the next page.
                    if (y + sprite.frameHeight > footerY) {
                        break;
                    }
                    graphics.setColor(0xcccccc);
                    graphics.fillRect(1, y, sprite.frameWidth, sprite.frameHeight);
                    sprite.draw(1, y);
                    y += sprite.frameHeight + 2;
                } else {
                    if (y + rowHeight > footerY) {
                        break;
                    }
                    graphics.setColor(0);
                    graphics.drawString((String) items[index], 0, y, Graphics.LEFT | Graphics.TOP);
                    y += rowHeight;
                }
            } else {
                // A null slot still takes up one blank row.
                y += rowHeight;
            }
            lastItemIndex = index;
        }
        if (needsRedraw) {
            // The page count is itemCount / visibleItemCount + 1: with 40 rows, 10 per page, and
            // 169 pixels, there are 5 pages and a thumb 33 pixels tall.
            int thumbHeight = (footerY - headerBottomY) / (itemCount / visibleItemCount + 1);
            graphics.setColor(0xffffff);
            graphics.fillRect(screenWidth - 5, headerBottomY, 5, thumbHeight * (itemCount / visibleItemCount + 1));
            // The page comes from itemOffset divided by the page size, so the thumb is placed by
            // whole pages.
            int page = itemOffset / visibleItemCount;
            graphics.setColor(0xff7777);
            graphics.fillRect(screenWidth - 4, thumbHeight * page + headerBottomY, 3, thumbHeight);
            graphics.setColor(0xaa4444);
            graphics.drawRect(screenWidth - 5, thumbHeight * page + headerBottomY, 4, thumbHeight - 1);
            graphics.setColor(0);
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            // pauseItems[3] is the Quit label, placed over the left soft key, which leaves the
            // screen.
            graphics.drawString(pauseItems[3], 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
            if (screenState == STATE_CONF) {
                graphics.drawString(confirmLabel, screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
            } else {
                graphics.drawString(pageDownLabel, screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
        needsRedraw = false;
    }

    public static void drawScrollList() {
        // The layout is computed once from the bold font: with a 16 pixel font, lineHeight is 18,
        // visibleLines is 208 / 18 - 1 = 10, and listTopY is ((208 - 198) >> 1) + 9 = 14.
        if (visibleLines == 0) {
            lineHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight() + 2;
            visibleLines = screenHeight / lineHeight - 1;
            listTopY = (screenHeight - (visibleLines + 1) * lineHeight >> 1) + lineHeight / 2;
        }
        int centerX = screenWidth >> 1;
        if (needsRedraw) {
            int i = listTopY;
            // A short list is centered vertically: 7 items with 10 lines move down by (3 * 18) >>
            // 1 = 27 pixels.
            if (currentItems.length < visibleLines) {
                i += (visibleLines - currentItems.length) * lineHeight >> 1;
            }
            needsRedraw = false;
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            graphics.setColor(0xcccccc);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            menuBackground.draw(0, 0);
            // This tries to keep the selection in the middle, then clamps at the end and at the
            // start; with 7 items and 10 lines, -5 becomes -3 and then 0.
            scrollTop = selectedIndex - (visibleLines >> 1);
            if (scrollTop + visibleLines > currentItems.length) {
                scrollTop = currentItems.length - visibleLines;
            }
            if (scrollTop < 0) {
                scrollTop = 0;
            }
            textHalfWidth = graphics.getFont().stringWidth(currentItems[selectedIndex]) >> 1;
            for (int j = scrollTop; j - scrollTop < visibleLines && j < currentItems.length; ++j) {
                // Four copies offset by one pixel in the background color form a halo, so the text
                // stays readable over menuBackground.
                graphics.setColor(0xcccccc);
                graphics.drawString(currentItems[j], centerX - 1, i, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(currentItems[j], centerX + 1, i, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(currentItems[j], centerX, i - 1, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(currentItems[j], centerX, i + 1, Graphics.HCENTER | Graphics.TOP);
                graphics.setColor(0x444444);
                if (j == selectedIndex) {
                    graphics.setColor(0);
                    // Centers the cursor sprite on the selected text row.
                    cursorY = i - 2 + (graphics.getFont().getHeight() - cursorSprite.frameHeight >> 1);
                }
                graphics.drawString(currentItems[j], centerX, i, Graphics.HCENTER | Graphics.TOP);
                i += lineHeight;
            }
            // Arrows show only when entries are hidden above or below the visible lines.
            if (scrollTop > 0) {
                arrowUpSprite.draw(centerX - 4, listTopY - arrowUpSprite.frameHeight - 1);
            }
            if (scrollTop + visibleLines < currentItems.length) {
                arrowDownSprite.draw(centerX - 4, listTopY + lineHeight * visibleLines + 1);
            }
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            graphics.setColor(0);
            // The last entry of each menu is drawn as the left soft key label, since updateMenuNav
            // selects that entry for the left soft key.
            graphics.drawString(currentItems[currentItems.length - 1], 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
            graphics.drawString(okLabel, screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
        // The cursor animation runs on every call, even without a full redraw, by repainting only
        // two small clipped areas.
        if (++frameIndex == shakeOffsets.length) {
            frameIndex = 0;
        }
        int cursorX = centerX - textHalfWidth - cursorSprite.frameWidth;
        graphics.setColor(0xcccccc);
        // Clipping, filling and redrawing the background erases the old cursor before the new one
        // is drawn. The area is 2 pixels wider than the sprite and starts one pixel left, and
        // neighbouring shakeOffsets differ by at most 1, so it covers the old position.
        graphics.setClip(cursorX + shakeOffsets[frameIndex] - 1, cursorY, cursorSprite.frameWidth + 2, cursorSprite.frameHeight);
        graphics.fillRect(cursorX + shakeOffsets[frameIndex] - 1, cursorY, cursorSprite.frameWidth + 2, cursorSprite.frameHeight);
        menuBackground.draw(0, 0);
        cursorSprite.draw(cursorX + shakeOffsets[frameIndex], cursorY);
        // The right arrow uses the negated offset, so it swings the opposite way to the cursor.
        graphics.setClip(centerX + textHalfWidth - shakeOffsets[frameIndex] - 1, cursorY, arrowRightSprite.frameWidth + 2, arrowRightSprite.frameHeight);
        graphics.fillRect(centerX + textHalfWidth - shakeOffsets[frameIndex] - 1, cursorY, arrowRightSprite.frameWidth + 2, arrowRightSprite.frameHeight);
        arrowRightSprite.draw(centerX + textHalfWidth - shakeOffsets[frameIndex], cursorY);
    }

    public static void drawScores() {
        int y;
        int centerX;
        if (!needsRedraw) {
            return;
        }
        needsRedraw = false;
        // The layout is computed once, with at most 10 rows: with a 16 pixel font, lineSpacing is
        // 19, visibleScores is (208 - 32) / 19 = 9, and listStartY is ((208 - 171) >> 1) + 3 = 21.
        if (visibleScores == 0) {
            lineSpacing = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight() + 3;
            visibleScores = (screenHeight - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight() * 2) / lineSpacing;
            if (visibleScores >= 10) {
                visibleScores = 10;
            }
            listStartY = (screenHeight - visibleScores * lineSpacing >> 1) + 3;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        // Keeps the last page full: with 9 visible rows, the offset can be at most 1.
        if (scrollOffset + visibleScores >= 10) {
            scrollOffset = 10 - visibleScores;
        }
        centerX = screenWidth >> 1;
        graphics.setColor(0xcccccc);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        menuBackground.draw(0, 0);
        graphics.setColor(0);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        graphics.drawString(hallOfFameLabel, centerX, 1, Graphics.HCENTER | Graphics.TOP);
        graphics.drawLine(centerX - (graphics.getFont().stringWidth(hallOfFameLabel) >> 1), 1 + graphics.getFont().getHeight(), centerX + (graphics.getFont().stringWidth(hallOfFameLabel) >> 1), 1 + graphics.getFont().getHeight());
        y = listStartY;
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        for (int k = 0; k < visibleScores; ++k) {
            // A null name is shown as an unused row too.
            int idx = k + scrollOffset;
            // "zQ" marks an unused high score entry
            String entry = (HighScores.names[idx] != null && !HighScores.names[idx].equals("zQ")) ? (idx + 1) + " " + HighScores.names[idx] + " " + HighScores.scores[idx] : (idx + 1) + " ...";
            // The same one-pixel halo as the menus, drawn before the black text.
            graphics.setColor(0xcccccc);
            graphics.drawString(entry, centerX - 1, y, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString(entry, centerX, y + 1, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString(entry, centerX, y - 1, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString(entry, centerX + 1, y, Graphics.HCENTER | Graphics.TOP);
            graphics.setColor(0);
            graphics.drawString(entry, centerX, y, Graphics.HCENTER | Graphics.TOP);
            y += lineSpacing;
        }
        graphics.setColor(0);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        graphics.drawString(pauseItems[3], 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        // The Upload label is shown only when the first entry is used, the same test
        // updateHighScores makes before it opens the confirmation.
        if (HighScores.names[0] != null && !HighScores.names[0].equals("zQ")) {
            graphics.drawString(uploadLabel, screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    public static void drawUploadStatus() {
        if (!needsRedraw) {
            return;
        }
        // needsRedraw stays set while uploading, and update's upload branch waits for exactly that
        // before it calls uploadScores.
        if (!uploading) {
            needsRedraw = false;
        }
        graphics.setColor(0xcccccc);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        String statusMsg;
        if (uploading) {
            // After loadStrings has cleared strings, these lookups return their keys as the text.
            statusMsg = Game.localize("Uploading");
        } else if (lastRunSucceeded) {
            statusMsg = Game.localize("Done");
        } else {
            statusMsg = Game.localize("Error");
        }
        graphics.drawString(statusMsg, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
        if (!uploading) {
            graphics.drawString(okLabel, screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    public static void startGame() {
        // Spins until the splash render sets splashDone; the volatile field makes the loop see
        // that write.
        while (!Game.splashDone) {
        }
        // The sound thread must exist before playSound, which hands it the intro music two lines
        // down.
        soundThread = new MediaPlayerThread();
        soundThread.start();
        // Settings and soft keys are read before anything uses them, including the check for unset
        // keys below.
        loadSaves();
        playSound(introSound);
        System.gc();
        menuBackground = new AnimatedSprite("menu");
        // menuX and menuY center the menu background sprite on the screen.
        menuX = screenWidth - menuBackground.frameWidth >> 1;
        menuY = screenHeight - menuBackground.frameHeight >> 1;
        cursorSprite = new AnimatedSprite("arrow");
        arrowRightSprite = new AnimatedSprite("arrowr");
        arrowUpSprite = new AnimatedSprite("arrowu");
        arrowDownSprite = new AnimatedSprite("arrowd");
        GameView.initLevel();
        System.gc();
        Game.ready = true;
        // The high score table is loaded before initialized is set, so drawScores never runs
        // before it.
        HighScores.load();
        // Drops any key pressed while loading, so the first menu frame does not act on it.
        pressedKey = -1;
        Game.initialized = true;
        // soft keys not configured yet: open the key setup screen
        if (leftSoftKey == 0 || rightSoftKey == 0) {
            rightSoftKey = 0;
            leftSoftKey = rightSoftKey;
            // Key setup returns with '#' to the screen that was current, normally the main menu.
            savedState = screenState;
            screenState = STATE_KEYS;
            keyStep = KEY_STEP_LEFT;
        }
    }

    // upload confirmation page
    public static void updateUploadConfirm() {
        // DOWN and UP move by a whole page, and only while another page exists in that direction.
        if (pressedKey == Canvas.DOWN && itemOffset + visibleItemCount < itemCount) {
            itemOffset += visibleItemCount;
            needsRedraw = true;
        }
        if (pressedKey == Canvas.UP && itemOffset - visibleItemCount >= 0) {
            itemOffset -= visibleItemCount;
            needsRedraw = true;
        }
        // The left soft key cancels to the main menu, and the right soft key confirms and arms the
        // upload that update starts on the STATE_UPLOAD screen.
        if (keyCode == leftSoftKey) {
            screenState = STATE_MAIN_MENU;
            currentItems = mainMenuItems;
            selectedIndex = 0;
            needsRedraw = true;
        } else if (keyCode == rightSoftKey) {
            currentItems = mainMenuItems;
            selectedIndex = 0;
            lastRunSucceeded = true;
            uploading = true;
            screenState = STATE_UPLOAD;
            needsRedraw = true;
        }
        // Both inputs are cleared on every call, so a key acts only once.
        pressedKey = -1;
        keyCode = -1;
    }

    /**
     * The branches follow the order of mainMenuItems: start, continue, options, scores, help,
     * about and exit.
     */
    public static void handleMainMenu() {
        if (selectedIndex == 0) {
            // A new game starts at level 1 with 3 lives and zeroed score totals.
            screenState = STATE_GAME;
            Level.score = 0;
            Level.lives = 3;
            GameView.scoreTotal = 0;
            GameView.scoreSum = 0;
            GameView.loadLevel(1);
        } else if (selectedIndex == 1) {
            // Continue opens the load list of save slots.
            screenState = STATE_LOAD;
            currentItems = slotItems;
            selectedIndex = 0;
        } else if (selectedIndex == 2) {
            screenState = STATE_OPTIONS;
            fromMainMenu = true;
            currentItems = optionItems;
            selectedIndex = 0;
        } else if (selectedIndex == 3) {
            scrollOffset = 0;
            screenState = STATE_SCORES;
            needsRedraw = true;
        } else if (selectedIndex == 4) {
            // readHelpText picks its file from screenState, so it runs before the state changes;
            // since the state is not CONF here, it reads /data/help.
            helpText = readHelpText();
            wrapText();
            screenState = STATE_HELP;
            fromMainMenu = true;
            needsRedraw = true;
        } else if (selectedIndex == 5) {
            screenState = STATE_ABOUT;
            needsRedraw = true;
        } else if (selectedIndex == 6) {
            // Exit ends the MIDlet without writing the settings again.
            midlet.notifyDestroyed();
        }
    }

    public static void updateMenuNav() {
        // UP and DOWN wrap around: with 7 entries, UP at 0 moves to 6 and DOWN at 6 moves to 0.
        if (pressedKey == Canvas.UP) {
            --selectedIndex;
            if (selectedIndex < 0) {
                selectedIndex = currentItems.length - 1;
            }
            needsRedraw = true;
            pressedKey = -1;
        }
        if (pressedKey == Canvas.DOWN) {
            ++selectedIndex;
            if (selectedIndex == currentItems.length) {
                selectedIndex = 0;
            }
            needsRedraw = true;
            pressedKey = -1;
        }
        if (pressedKey == Canvas.FIRE) {
            // the left soft key picks the last entry
            if (keyCode == leftSoftKey) {
                // Checked only when pressedKey is FIRE, so the soft key must also produce that
                // action.
                selectedIndex = currentItems.length - 1;
            }
            // Both are cleared before dispatch so the next screen does not see the same press.
            pressedKey = -1;
            keyCode = -1;
            if (screenState == STATE_OPTIONS) {
                handleOptions();
            } else if (screenState == STATE_UPLOAD && !uploading) {
                screenState = STATE_MAIN_MENU;
                currentItems = mainMenuItems;
                selectedIndex = 0;
                needsRedraw = true;
            } else if (screenState == STATE_LOAD) {
                if (selectedIndex != currentItems.length - 1) {
                    if (!currentItems[selectedIndex].equals(emptyLabel)) {
                        loadSlot(selectedIndex);
                    }
                } else {
                    screenState = STATE_MAIN_MENU;
                    currentItems = mainMenuItems;
                    selectedIndex = 0;
                }
            } else if (screenState == STATE_SAVE) {
                if (selectedIndex != currentItems.length - 1) {
                    saveSlot(selectedIndex);
                }
                screenState = STATE_GAME;
                GameView.resultPending = true;
                GameView.loadLevel(GameView.level + 1);
            } else if (screenState == STATE_PAUSE_MENU) {
                handlePauseMenu();
            } else {
                handleMainMenu();
            }
            // Every FIRE repaints, whatever screen the handlers chose.
            needsRedraw = true;
        }
    }

    public static void updateHelp() {
        // Paging starts the next page at the last row reached, so that row shows again as the
        // first one; with rows 0 to 10 shown, the next page starts at 10.
        if (pressedKey == Canvas.DOWN || keyCode == rightSoftKey) {
            if (lastItemIndex < itemCount - 1) {
                itemOffset = lastItemIndex;
                needsRedraw = true;
            }
        } else if (pressedKey == Canvas.UP) {
            if (itemOffset - 1 >= 0) {
                --itemOffset;
                needsRedraw = true;
            }
        } else if (keyCode == leftSoftKey) {
            // The left soft key returns to the menu that opened help.
            if (fromMainMenu) {
                screenState = STATE_MAIN_MENU;
                currentItems = mainMenuItems;
            } else {
                screenState = STATE_PAUSE_MENU;
                currentItems = pauseItems;
            }
            selectedIndex = 0;
            needsRedraw = true;
        }
        pressedKey = -1;
        keyCode = -1;
    }

    /**
     * Also sets the difficulty row label in optionItems: difficulty 2 gives Coin.scoreGain 150,
     * Coin.yStep 2 and Turret.speed 3.
     */
    public static void applyDifficulty() {
        optionItems[3] = difficultyNames[difficulty];
        Coin.scoreGain = 50 + difficulty * 50;
        Coin.yStep = difficulty;
        Turret.speed = difficulty + 1;
    }

    /**
     * The branches follow the order of optionItems; rows 0 to 2 toggle a flag and set its matching
     * label.
     */
    public static void handleOptions() {
        if (selectedIndex == 0) {
            soundOn = !soundOn;
            if (soundOn) {
                optionItems[0] = soundOnLabel;
            } else {
                optionItems[0] = soundOffLabel;
            }
        } else if (selectedIndex == 1) {
            vibraOn = !vibraOn;
            if (vibraOn) {
                optionItems[1] = vibraOnLabel;
            } else {
                optionItems[1] = vibraOffLabel;
            }
        } else if (selectedIndex == 2) {
            backgroundOn = !backgroundOn;
            if (backgroundOn) {
                optionItems[2] = backgroundOnLabel;
            } else {
                optionItems[2] = backgroundOffLabel;
            }
        } else if (selectedIndex == 3) {
            // difficulty can only be changed from the main menu
            if (fromMainMenu) {
                ++difficulty;
                // Cycles through 0, 1 and 2.
                if (difficulty == 3) {
                    difficulty = 0;
                }
                Game.applyDifficulty();
            }
        } else if (selectedIndex == 4) {
            // Controls clears both keys, so the setup has to be done again; savedState brings it
            // back to the options screen.
            keyCode = -1;
            pressedKey = -1;
            rightSoftKey = 0;
            leftSoftKey = rightSoftKey;
            savedState = screenState;
            screenState = STATE_KEYS;
            keyStep = KEY_STEP_LEFT;
        } else if (selectedIndex == 5) {
            // Leaving options writes the settings to the record store.
            writeSaves();
            if (fromMainMenu) {
                screenState = STATE_MAIN_MENU;
                currentItems = mainMenuItems;
            } else {
                screenState = STATE_PAUSE_MENU;
                currentItems = pauseItems;
            }
            selectedIndex = 0;
            needsRedraw = true;
        }
    }

    public static void updateHighScores() {
        // UP and DOWN scroll one row within the 10 entries and are cleared even when the scroll
        // does nothing.
        if (pressedKey == Canvas.UP) {
            if (scrollOffset > 0) {
                --scrollOffset;
                needsRedraw = true;
            }
            pressedKey = -1;
        }
        if (pressedKey == Canvas.DOWN) {
            if (scrollOffset + visibleScores < 10) {
                ++scrollOffset;
                needsRedraw = true;
            }
            pressedKey = -1;
        }
        if (pressedKey == Canvas.FIRE) {
            // The right soft key uploads only when the first entry is used. The state is set to
            // CONF before readHelpText so that it loads /data/conf.
            if (keyCode == rightSoftKey && !HighScores.names[0].equals("zQ")) {
                screenState = STATE_CONF;
                helpText = readHelpText();
                wrapText();
            } else {
                screenState = STATE_MAIN_MENU;
                currentItems = mainMenuItems;
                selectedIndex = 0;
            }
            needsRedraw = true;
            keyCode = -1;
            pressedKey = -1;
        }
    }

    // pause menu
    public static void handlePauseMenu() {
        if (selectedIndex == 0) {
            screenState = STATE_GAME;
            // Resuming calls GameView.loadBackground(1) before play continues.
            GameView.loadBackground(1);
        } else if (selectedIndex == 1) {
            screenState = STATE_OPTIONS;
            fromMainMenu = false;
            currentItems = optionItems;
            selectedIndex = 0;
        } else if (selectedIndex == 2) {
            helpText = readHelpText();
            wrapText();
            screenState = STATE_HELP;
            fromMainMenu = false;
            needsRedraw = true;
        } else if (selectedIndex == 3) {
            // Quit goes to the main menu without saving.
            screenState = STATE_MAIN_MENU;
            currentItems = mainMenuItems;
            selectedIndex = 0;
        }
    }

    /**
     * Restores the slot's score, lives, totals and difficulty. The difficulty is applied before
     * the level loads, and since it replaces the global setting, the next writeSaves stores it.
     */
    public static void loadSlot(int slot) {
        screenState = STATE_GAME;
        Level.score = slotScore[slot];
        Level.lives = slotLives[slot];
        GameView.scoreSum = slotCollected[slot];
        GameView.scoreTotal = slotBonus[slot];
        difficulty = slotDifficulty[slot];
        Game.applyDifficulty();
        GameView.loadLevel(slotLevel[slot]);
    }

    /**
     * Reads the text as a series of readUTF strings, one per line. readUTF throws at end of stream
     * instead of returning null, so the loop always ends in the catch, which closes the stream,
     * and the lines read so far are returned.
     */
    public static String readHelpText() {
        String result = "";
        String resourceFile = "/data/help";
        // The file is chosen by the screen already current, so callers set or keep screenState
        // before they call this.
        if (screenState == STATE_CONF) {
            resourceFile = "/data/conf";
        }
        DataInputStream reader = new DataInputStream(midlet.getClass().getResourceAsStream(resourceFile));
        try {
            String lineBuf;
            while ((lineBuf = reader.readUTF()) != null) {
                result = result + lineBuf + "\n";
            }
            reader.close();
            return result;
        } catch (Exception exception) {
            try {
                reader.close();
            } catch (Exception closeException) {
            }
        }
        return result;
    }

    /**
     * Defaults are set first, so when the store is new, missing or fails to read, those values
     * stay.
     */
    public static void loadSaves() {
        soundOn = false;
        vibraOn = false;
        backgroundOn = true;
        difficulty = 1;
        try {
            // Opening with true creates the store when it does not exist.
            RecordStore recordStore = RecordStore.openRecordStore("saves", true);
            if (recordStore.getNumRecords() != 0) {
                // All settings live in record 1, which writeSaves adds on its first run.
                byte[] recordData = recordStore.getRecord(1);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordData);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                soundOn = dataInputStream.readBoolean();
                vibraOn = dataInputStream.readBoolean();
                backgroundOn = dataInputStream.readBoolean();
                difficulty = dataInputStream.readByte();
                leftSoftKey = dataInputStream.readInt();
                rightSoftKey = dataInputStream.readInt();
                for (int slot = 0; slot < slotCount; ++slot) {
                    slotLevel[slot] = dataInputStream.readByte();
                    slotLives[slot] = dataInputStream.readByte();
                    slotScore[slot] = dataInputStream.readShort();
                    slotCollected[slot] = dataInputStream.readShort();
                    slotBonus[slot] = dataInputStream.readShort();
                    slotDifficulty[slot] = dataInputStream.readByte();
                    // An unused slot was written with the Empty label, and it reads back that way.
                    slotLabels[slot] = dataInputStream.readUTF();
                    slotItems[slot] = slotLabels[slot];
                }
                dataInputStream.close();
            } else {
                // A new store has no record, so every slot shows Empty, which updateMenuNav treats
                // as not loadable.
                for (int label = 0; label < slotCount; ++label) {
                    slotItems[label] = slotLabels[label] = emptyLabel;
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
        }
        // The option labels are rebuilt from the loaded flags, so the options screen matches the
        // stored settings.
        if (soundOn) {
            optionItems[0] = soundOnLabel;
        } else {
            optionItems[0] = soundOffLabel;
        }
        if (vibraOn) {
            optionItems[1] = vibraOnLabel;
        } else {
            optionItems[1] = vibraOffLabel;
        }
        if (backgroundOn) {
            optionItems[2] = backgroundOnLabel;
        } else {
            optionItems[2] = backgroundOffLabel;
        }
        Game.applyDifficulty();
    }

    // splits helpText into lines and sprite entries ("%name" lines) stored in items
    public static void wrapText() {
        Level.leftJumpSprite.animated = Level.rightJumpSprite.animated = true;
        // footerY leaves room for one bold line of soft key labels at the bottom.
        footerY = screenHeight - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight();
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // The line length in characters comes from the width of the first character: with width
        // 176 and an 8 pixel character, it is (176 - 5) / 8 = 21.
        charsPerLine = (screenWidth - 5) / font.charWidth(helpText.charAt(0));
        headerBottomY = font.getHeight() + 5;
        rowHeight = font.getHeight() + 3;
        // With footerY 192, headerBottomY 21 and rowHeight 19, one page holds 171 / 19 = 9 rows.
        visibleItemCount = (footerY - headerBottomY) / rowHeight;
        itemOffset = 0;
        // At most 300 rows fit in the table.
        items = new Object[300];
        // stopIdx is where the pending line starts, lastSpace is the last space seen, and a
        // lineEnd other than 0 means a finished line from lineStart to lineEnd that is waiting to
        // be stored.
        int stopIdx = 0;
        int lineStart = 0;
        int lineEnd = 0;
        int lastSpace = 0;
        int k = 0;
        for (int beginIdx = 0; beginIdx < helpText.length(); ++beginIdx) {
            // A newline ending text longer than charsPerLine breaks at the last space after the
            // line start, or else is cut at charsPerLine; beginIdx then jumps back to scan what
            // remains.
            if (helpText.charAt(beginIdx) == '\n' && beginIdx - stopIdx > charsPerLine) {
                if (stopIdx < lastSpace - 1) {
                    lineEnd = lastSpace - 1;
                    lineStart = stopIdx;
                    stopIdx = lastSpace + 1;
                } else {
                    lineEnd = stopIdx + charsPerLine - 1;
                    lineStart = stopIdx;
                    stopIdx += charsPerLine;
                }
                beginIdx = stopIdx;
            } else if (helpText.charAt(beginIdx) == '\n') {
                // A line of exactly one character before the newline is not stored, and k still
                // advances, which leaves a null slot that shows as a blank row.
                if (stopIdx != beginIdx - 1) {
                    lineEnd = beginIdx - 1;
                    lineStart = stopIdx;
                } else {
                    ++k;
                }
                stopIdx = beginIdx + 1;
            } else if (helpText.charAt(beginIdx) == ' ' && graphics.getFont().stringWidth(helpText.substring(stopIdx, beginIdx)) > screenWidth - 5) {
                if (stopIdx < lastSpace - 1) {
                    lineEnd = lastSpace - 1;
                    lineStart = stopIdx;
                    stopIdx = lastSpace + 1;
                } else {
                    lineEnd = stopIdx + charsPerLine - 1;
                    lineStart = stopIdx;
                    stopIdx += charsPerLine;
                }
            } else if (helpText.charAt(beginIdx) == ' ') {
                // The last space seen is the preferred point to break the next line.
                lastSpace = beginIdx;
            }
            // Stores the finished line, then clears lineEnd so the same line is not stored twice.
            if (lineEnd != 0) {
                String line = helpText.substring(lineStart, lineEnd + 1);
                // A row "%name" whose name is in AnimatedSprite.allNames becomes that sprite
                // frame; other "%" rows stay as text.
                if (line != null && line.length() > 1 && line.charAt(0) == '%') {
                    String spriteName = line.substring(1, line.length());
                    boolean isSprite = false;
                    int spriteIndex;
                    for (spriteIndex = 0; spriteIndex < AnimatedSprite.allNames.length; ++spriteIndex) {
                        if (spriteName.equals(AnimatedSprite.allNames[spriteIndex])) {
                            isSprite = true;
                            break;
                        }
                    }
                    if (isSprite) {
                        items[k] = AnimatedSprite.allSprites[spriteIndex];
                    } else {
                        items[k] = line;
                    }
                } else {
                    items[k] = line;
                }
                ++k;
                lineEnd = 0;
            }
        }
        // itemCount includes the null slots.
        itemCount = k;
    }

    public static void playSound(Player player) {
        // Requires soundThread, which startGame creates. Playing dieSound clears Level.justDied,
        // and the player is then handed to soundThread.
        if (soundOn) {
            if (Level.justDied && player == dieSound) {
                Level.justDied = false;
            }
            soundThread.setPendingPlayer(player);
        }
    }

    /**
     * The vibration always lasts 150 ms; the parameter is not read.
     */
    public static void vibrate(int i) {
        if (vibraOn) {
            try {
                Display.getDisplay(midlet).vibrate(150);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Stores the next level, because saving happens between levels and loading should start at the
     * level that comes next.
     */
    public static void saveSlot(int slot) {
        slotScore[slot] = Level.score;
        slotLives[slot] = Level.lives;
        slotCollected[slot] = GameView.scoreSum;
        slotBonus[slot] = GameView.scoreTotal;
        slotDifficulty[slot] = difficulty;
        slotLevel[slot] = GameView.level + 1;
        Calendar timestamp = Calendar.getInstance();
        // HOUR is the 12-hour hour. Month is 0-based, hence the + 1. Numbers are not padded, so five
        // minutes past the hour shows as ":5".
        slotLabels[slot] = timestamp.get(Calendar.YEAR) + "." + (timestamp.get(Calendar.MONTH) + 1) + "." + timestamp.get(Calendar.DAY_OF_MONTH) + " " + timestamp.get(Calendar.HOUR) + ":" + timestamp.get(Calendar.MINUTE);
        // The label becomes the slot's entry in the load and save lists.
        slotItems[slot] = slotLabels[slot];
        writeSaves();
    }

    /**
     * The field order and widths must match loadSaves exactly. Scores, collected and bonus are
     * written with writeShort, so values outside -32768 to 32767 wrap: a score of 40000 reads back
     * as -25536.
     */
    public static void writeSaves() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("saves", true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(soundOn);
            dataOutputStream.writeBoolean(vibraOn);
            dataOutputStream.writeBoolean(backgroundOn);
            dataOutputStream.writeByte(difficulty);
            dataOutputStream.writeInt(leftSoftKey);
            dataOutputStream.writeInt(rightSoftKey);
            for (int slot = 0; slot < slotCount; ++slot) {
                dataOutputStream.writeByte(slotLevel[slot]);
                dataOutputStream.writeByte(slotLives[slot]);
                dataOutputStream.writeShort(slotScore[slot]);
                dataOutputStream.writeShort(slotCollected[slot]);
                dataOutputStream.writeShort(slotBonus[slot]);
                dataOutputStream.writeByte(slotDifficulty[slot]);
                dataOutputStream.writeUTF(slotLabels[slot]);
            }
            byte[] recordData = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            // The first write adds the record, which gets ID 1 in a new store; later writes
            // replace record 1.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(recordData, 0, recordData.length);
            } else {
                recordStore.setRecord(1, recordData, 0, recordData.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    // sends up to three distinct high score entries to the score server
    public static void uploadScores() {
        String url = "http://scores.example/balloons/UPLOAD.PHP?";
        int entryIdx = -1;
        int uploadedCount = 0;
        // Stops after 3 uploaded entries, after 10 entries, or at the first unused "zQ" entry; the
        // index is incremented before it is used.
        while (uploadedCount < 3 && ++entryIdx < 10 && !HighScores.names[entryIdx].equals("zQ")) {
            boolean isDuplicate = false;
            // A name that matches any earlier entry is skipped, so only a player's first entry is
            // sent.
            for (int earlier = 0; earlier < entryIdx; ++earlier) {
                if (HighScores.names[entryIdx].equals(HighScores.names[earlier])) {
                    isDuplicate = true;
                }
            }
            if (!isDuplicate) {
                // Entry 0 is never a duplicate, so it is always the first pair and needs no '&'.
                // Names A, A and B with scores 500, 400 and 300 give n0=A&s0=500&n2=B&s2=300.
                if (entryIdx != 0) {
                    url = url + "&";
                }
                url = url + "n" + entryIdx + "=" + encodeParam(HighScores.names[entryIdx]) + "&s" + entryIdx + "=" + HighScores.scores[entryIdx];
                ++uploadedCount;
            }
        }
        try {
            HttpConnection httpConn = (HttpConnection) Connector.open(url);
            httpConn.setRequestMethod("GET");
            // Only status 200 counts as success; the response body is not read.
            if (httpConn.getResponseCode() != 200) {
                lastRunSucceeded = false;
            }
            httpConn.close();
            System.gc();
        } catch (Exception exception) {
            lastRunSucceeded = false;
        }
        // Clearing uploading lets drawUploadStatus show Done or Error, and lets the upload branch
        // of update wait for FIRE.
        uploading = false;
        needsRedraw = true;
    }

    // percent-encodes a value for the upload query string
    private static String encodeParam(String value) {
        byte[] bytes;
        try {
            // UTF-8 bytes are used when supported, and the platform's default encoding otherwise.
            bytes = value.getBytes("UTF-8");
        } catch (Exception exception) {
            bytes = value.getBytes();
        }
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < bytes.length; ++index) {
            // Masking turns the signed byte into 0 to 255 so the two hex digits come out right.
            int c = bytes[index] & 0xFF;
            // Only ASCII letters and digits pass as they are; anything else becomes %XX, so "Jo é"
            // becomes Jo%20%C3%A9.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                buffer.append((char) c);
            } else {
                buffer.append('%');
                buffer.append("0123456789ABCDEF".charAt(c >> 4));
                buffer.append("0123456789ABCDEF".charAt(c & 0xF));
            }
        }
        return buffer.toString();
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

    /**
     * The constructor has already started the frame threads; this call shows the canvas on the
     * display.
     */
    protected void startApp() {
        FenteTroStarter.start(this);
        Display.getDisplay(midlet).setCurrent(screen);
    }
}
