/*
 * Score tests share one MIDlet in name order. c1 ends a game to make the first hall of fame entry,
 * c2 adds more on a side thread while the test answers the name box, and c3 uploads that list to a
 * local ScoreServer reached through the JVM HTTP proxy settings. c4 plays the ending after level
 * 30, which adds a new top entry.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.*;

/** Game over, the hall of fame, the upload and the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest extends MidletHarness {

    @BeforeClass
    public static void startMidlet() throws Exception {
        startToMenu();
    }

    @Test
    public void c1_gameOverTakesTheNameIntoTheHallOfFame() throws Exception {
        menu(0);
        waitFor(() -> GameView.state == GameView.STATE_PLAY);
        freeze();
        // No lives left and height 140, past the water height of b5, so the next thawed frame ends
        // the game.
        Level.lives = 0;
        Level.score = 500;
        Level.invulnTimer = 0;
        Level.posY = 140 << 16;
        thaw();
        enterName("Ann Lee");
        waitFor(() -> Game.screenState == Game.STATE_SCORES);
        assertEquals("Ann Lee", HighScores.names[0]);
        assertEquals(500, HighScores.scores[0]);
        assertEquals("zQ", HighScores.names[1]);
        DataInputStream scores = record("scores");
        assertEquals(500, scores.readInt());
        assertEquals("Ann Lee", scores.readUTF());
        action(Canvas.FIRE);
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
    }

    static int insert(final int score, String name) throws Exception {
        // -2 marks that no result came back, kept apart from the -1 refusal.
        final int[] rank = {-2};
        // insertScore runs on its own thread so that this thread can answer the name box it opens.
        Thread thread = new Thread(() -> rank[0] = HighScores.insertScore(score));
        thread.start();
        if (name != null) {
            enterName(name);
        }
        thread.join(5000);
        return rank[0];
    }

    @Test
    public void c2_insertionKeepsTheOrderAndRefusesTheLowestScore() throws Exception {
        assertEquals(0, insert(700, "Bob"));
        assertEquals(1, insert(600, "Bob"));
        assertEquals(2, insert(550, "zQ"));
        // An entered name equal to one already listed is stored with a trailing space, giving the
        // distinct names c3 expects.
        assertEquals("zQ ", HighScores.names[2]);
        assertArrayEquals(new int[] {700, 600, 550, 500}, java.util.Arrays.copyOf(HighScores.scores, 4));
        assertEquals("Ann Lee", HighScores.names[3]);
        for (int i = 4; i < 10; i++) {
            // Filling rows 4 to 9 with 100 makes the table full with 100 as its lowest score.
            HighScores.scores[i] = 100;
        }
        // No name is entered because a refused score is expected not to open the box.
        assertEquals("a score equal to the lowest is refused", -1, insert(100, null));
        for (int i = 4; i < 10; i++) {
            HighScores.scores[i] = 0;
        }
    }

    @Test
    public void c3_uploadSendsThreeDistinctNamesAndShowsDoneOrError() throws Exception {
        ScoreServer scoreServer = new ScoreServer();
        // Port 0 lets the system pick a free port, and the proxy settings below point at it.
        HttpServer server = ScoreServer.start(0, scoreServer);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        try {
            upload();
            assertTrue(Game.lastRunSucceeded);
            // "zQ  550" has two spaces, the stored trailing space plus the separator.
            assertEquals(java.util.Arrays.asList("Bob 700", "zQ  550", "Ann Lee 500"), scoreServer.received);
        } finally {
            server.stop(0);
        }
        action(Canvas.FIRE);
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
        // With the server stopped, the same upload is expected to fail.
        upload();
        assertFalse(Game.lastRunSucceeded);
        System.clearProperty("http.proxyHost");
        action(Canvas.FIRE);
    }

    static void upload() throws Exception {
        menu(3);
        // The first RIGHT_SOFT asks for confirmation and the second starts the upload; the wait
        // ends once uploading is false.
        press(RIGHT_SOFT);
        assertEquals(Game.STATE_CONF, Game.screenState);
        press(RIGHT_SOFT);
        waitFor(() -> Game.screenState == Game.STATE_UPLOAD && !Game.uploading);
    }

    @Test
    public void c4_endingAfterLevelThirtyLeadsToTheHallOfFame() throws Exception {
        menu(0);
        waitFor(() -> GameView.state == GameView.STATE_PLAY);
        freeze();
        // Level 30 is treated as the last, so LEFT on its results must not open the save screen.
        GameView.level = 30;
        Level.score = 800;
        GameView.addResult();
        thaw();
        action(Canvas.LEFT);
        assertEquals("no save after the last level", Game.STATE_GAME, Game.screenState);
        action(Canvas.RIGHT);
        waitFor(() -> GameView.state == 6);
        action(Canvas.FIRE);
        enterName("Eve");
        waitFor(() -> Game.screenState == Game.STATE_SCORES);
        assertEquals("Eve", HighScores.names[0]);
        // The new top entry leaves the list scrolled to the top.
        assertEquals(0, Game.scrollOffset);
    }
}
