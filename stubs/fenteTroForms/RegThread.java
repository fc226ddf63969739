/*
 * Stand-in for the maker's registration SDK: its registration form is the maker's, so this thread
 * registers nothing and the game runs as the unregistered version.
 */
package fenteTroForms;

import FenteTro.GlomoRegistrator;

import javax.microedition.midlet.MIDlet;

public class RegThread extends Thread {

    public RegThread(MIDlet midlet, GlomoRegistrator registrator) {
    }

    public void run() {
    }
}
