/*
 * Runs a startup check for the MIDlet. If CheckMidletsSecutiry returns an empty string, a
 * registrator is created, and a registration thread starts unless getDemoModeElapsed() is at least
 * 3 and isRegistered() is true. Any other result clears the display and destroys the MIDlet.
 */
import FenteTro.GlomoRegistrator;

import fenteTroForms.RegThread;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FenteTroStarter {

	private static GlomoRegistrator r = null;

	
	private  static String appInfo = "Airship Racing, /icons/icon.png, Game";
				
	public static void start(MIDlet midlet) {
		boolean result = false;

		String RegResult="";
		
		if((RegResult=GlomoRegistrator.CheckMidletsSecutiry(midlet, new String[] {appInfo})).compareTo("")==0){
			r = new GlomoRegistrator(midlet);
	
			result = true;
		}

		// start registration thread if previous components given success.
		if (result) {
			RegThread rt = new RegThread(midlet, r);

			if ((r.getDemoModeElapsed() >= 3) && r.isRegistered()) {
				// full version
			} else
				rt.start();

		}// end if(result)
		else {
			// application exit
			try {
				Display.getDisplay(midlet).setCurrent(null);
				midlet.notifyDestroyed();

			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
