/*
 * Keeps a ten-entry score table, highest first, with a name for each entry and the last name
 * typed, all held in static fields. These are persisted as a single record in the RMS store
 * "scores". load fills the table from that record, or with zero scores named PLACEHOLDER when the
 * store is empty. insertScore rejects scores that do not beat the lowest entry; otherwise it
 * blocks on a name prompt, inserts the score and saves. The record holds ten int and UTF pairs
 * followed by the last player name.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class HighScores
{
    /** Name stored in empty table slots. */
    static final String PLACEHOLDER = "zQ";

    /**
     * The arrays, the record layout and both read and write loops use this size, so a stored
     * record only reads back correctly with the same value.
     */
    final static byte MAX_SCORES = 10;
    static int scores[] = new int[MAX_SCORES];
    static String names[] = new String[MAX_SCORES];
    private static RecordStore store;
    private static boolean initialized;
    public static String playerName = "";
    /**
     * Volatile so that the spin loop in promptName sees the write made in onCommand.
     */
    private static volatile boolean nameEntered = false;

    private HighScores()
    {
    }

    // Insert score into sorted table (descending).
    // Saves immediately to RMS if inserted. Returns rank (0..9) or -1 if not high enough.
    static int insertScore(int val)
    {
        // A tie with the lowest entry is rejected, so against the all-zero default table a score
        // of 0 never ranks.
        if (val <= scores[MAX_SCORES - 1]) return -1;

        // The prompt runs before placement so that the name just entered is the one stored.
        promptName();

        // Find insertion position (first entry strictly less than val)
        int pos = 0;
        while (pos < MAX_SCORES && val <= scores[pos]) pos++;

        // Shift entries from bottom up to pos
        for (int i = MAX_SCORES - 2; i >= pos; i--)
        {
            // Copying from the bottom up moves each entry before it is overwritten; the old tenth
            // entry is dropped.
            scores[i + 1] = scores[i];
            names[i + 1] = names[i];
        }
        // With a table starting 90, 70, 50 and val 70, pos stops at 2, because equal scores stay
        // ahead of the new one.
        scores[pos] = val;
        names[pos] = playerName;

        save();
        return pos;
    }

    /**
     * Acts only on okCommand. It appends a space when the typed name equals PLACEHOLDER, so a
     * stored name never matches the empty-slot marker. It then releases the wait in promptName and
     * shows Game.screen again.
     */
    public static void onCommand(Command command, Displayable displayable){
        if(command == okCommand){
            playerName = ((TextBox)displayable).getString();

            if(playerName.equals(PLACEHOLDER)){
                playerName += " ";
            }
            nameEntered = true;
            Display.getDisplay(Game.midlet).setCurrent(Game.screen);
        }
    }


    public static Command okCommand;
    // scan for high score name
    public static void promptName()
    {

        Game.pressedKey = -1;

        nameEntered = false;

        // Pre-filled with the last playerName and limited to 8 characters.
        Displayable tb = new TextBox(Game.enterNameLabel,
            playerName, 8, TextField.ANY);

        // Created once and reused, since onCommand recognises it by identity.
        if(okCommand==null){
            okCommand = new Command(Game.okLabel,Command.OK, 1);
        }
        tb.addCommand(okCommand);
        tb.setCommandListener(new CommandListener(){
            public void commandAction(Command command, Displayable displayable) {
                onCommand(command, displayable);
            }
        } );
        Display.getDisplay(Game.midlet).setCurrent(tb);

        // Spins until onCommand sets nameEntered, so the caller does not return until OK is
        // chosen.
        while(!nameEntered){ }

        Game.pressedKey = -1;
    }

    /**
     * Any exception is swallowed, leaving the arrays as filled so far.
     */
    static void load()
    {
        try
        {
            store = RecordStore.openRecordStore("scores", true);
            if (store.getNumRecords() == 0)
            {
                // No saved scores yet — fill with defaults
                for (int i = 0; i < MAX_SCORES; i++)
                {
                    scores[i] = 0;
                    names[i] = PLACEHOLDER;
                }
                store.closeRecordStore();
                return;
            }

            // RMS record IDs start at 1, and save keeps a single record, so record 1 holds the
            // whole table.
            byte[] arr = store.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(arr);
            DataInputStream dis = new DataInputStream(bais);

            for (int i = 0; i < MAX_SCORES; i++)
            {
                scores[i] = dis.readInt();
                names[i] = dis.readUTF();
            }
            // The stored last name is what the next prompt is pre-filled with.
            playerName = dis.readUTF();

            dis.close();
            store.closeRecordStore();
        }
        catch (Exception ex)
        {
        }

    }

    // Save current in-memory scores array and last player name to RMS record 1 (immediate persist)
    static void save()
    {
        try
        {
            store = RecordStore.openRecordStore("scores", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < MAX_SCORES; i++)
            {
                dos.writeInt(scores[i]);
                dos.writeUTF(names[i]);
            }
            dos.writeUTF(playerName);
            byte[] arr = baos.toByteArray();
            dos.close();

            // The first save adds the record; after that the same record is overwritten in place.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(arr, 0, arr.length);
            }
            else
            {
                store.setRecord(1, arr, 0, arr.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex)
        {
        }
    }

}
