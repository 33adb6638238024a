package jukebox;

import java.io.InputStream;

import javax.microedition.media.Manager;

/**
 * Plays the MIDI resources through MMAPI, one at a time. Failures to play, such as a device with
 * no audio, are caught and ignored.
 */
public final class Player {

    /** Whether MMAPI's Manager class exists on this device. */
    public static final boolean available = hasManager();

    private static javax.microedition.media.Player current;

    private Player() {
    }

    private static boolean hasManager() {
        try {
            Class.forName("javax.microedition.media.Manager");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Closes the previous player, then plays the resource. */
    static void play(String name) {
        stop();
        if (!available) return;
        try {
            InputStream stream = Player.class.getResourceAsStream(name);
            current = Manager.createPlayer(stream, "audio/midi");
            current.start();
        } catch (Throwable e) {
            System.out.println(e + ": can't play " + name);
        }
    }

    static void stop() {
        if (current == null) return;
        try {
            current.close();
        } catch (Throwable e) {
        }
        current = null;
    }
}
