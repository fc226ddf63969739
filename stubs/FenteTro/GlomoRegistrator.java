/*
 * Stand-in for the maker's registration SDK, which the project does not hold. It stands for a
 * licence server that always refuses: no key, setting, date or property registers the game.
 */
package FenteTro;

import javax.microedition.midlet.MIDlet;

public class GlomoRegistrator {

    public GlomoRegistrator(MIDlet midlet) {
    }

    // "" when the MIDlet's MIDlet-1 attribute is one of the given entries, otherwise the reason
    public static String CheckMidletsSecutiry(MIDlet midlet, String[] appInfos) {
        String appInfo = midlet.getAppProperty("MIDlet-1");
        for (int i = 0; i < appInfos.length; i++) {
            if (appInfos[i].equals(appInfo)) {
                return "";
            }
        }
        return "MIDlet-1 does not match";
    }

    public int getDemoModeElapsed() {
        return 0;
    }

    public boolean isRegistered() {
        return false;
    }
}
