/*
 * Holds the MIDlet and game screen as statics; showGame prepares the screen, makes it current on
 * the MIDlet's display and starts a new thread running it on every call.
 */
package game.breakout;

import javax.microedition.lcdui.Display;

import jukebox.CMIDlet;

public final class MainLauncher {

    public static CMIDlet midlet;
    public static GameScreen screen;

    public MainLauncher() {
        midlet = CMIDlet.instance;
        screen = new GameScreen();
    }

    public static void showGame() {
        if (screen == null) {
            screen = new GameScreen();
        }
        GameScreen.prepare();
        Display.getDisplay(midlet).setCurrent(screen);
        new Thread(screen).start();
    }
}
