/*
 * Checks how the jukebox background worker handles sound: requests in quick succession, a stop,
 * and requests made while sound is off or a menu is open. The class setup stops the game loop once
 * so that only the tests ask for sounds, and the setup before each test waits until the worker is
 * idle and then clears its played index.
 */
package BRBO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import jukebox.BackgroundWorker;

/** Sound requests through the jukebox worker, with the game's own loop stopped so it asks for none. */
public class SoundTest {

    @BeforeClass
    public static void quietGame() {
        Emulator.startToTitle();
        Emulator.stopLoop();
    }

    @Before
    public void nothingPlayed() {
        // Waiting for an empty pending slot keeps a request left over from the previous test out
        // of this one.
        Emulator.waitFor("the worker idle", () -> BackgroundWorker.pendingIndex == -1, 2000);
        BackgroundWorker.currentIndex = -1;
        Engine.soundOn = true;
        MenuScreens.inMenu = false;
    }

    @Test
    public void onlyTheLatestOfQuickRequestsIsPlayed() {
        Engine.playSound(1);
        Engine.playSound(2);
        Engine.playSound(13);
        Set<Integer> played = new HashSet<>();
        long end = System.currentTimeMillis() + 2000;
        // Busy-polls for up to 2 s and records each index the worker plays, for as long as a
        // request is pending or nothing has started yet.
        while (System.currentTimeMillis() < end && (BackgroundWorker.pendingIndex != -1 || BackgroundWorker.currentIndex == -1)) {
            played.add(BackgroundWorker.currentIndex);
        }
        played.add(BackgroundWorker.currentIndex);
        // The -1 sampled before anything started is not a sound, so it is dropped before the
        // count.
        played.remove(-1);
        assertEquals("loaded through the worker", 13, BackgroundWorker.currentIndex);
        assertEquals("nothing else loaded", 1, played.size());
        assertTrue("a failed play leaves the worker running", BackgroundWorker.thread.isAlive());
    }

    @Test
    public void stoppingTheSoundIsCarriedOutByTheWorker() {
        Engine.stopSound();
        // The request only raises a flag, and the worker clears that flag when it carries out the
        // reset.
        assertTrue(BackgroundWorker.resetRequested);
        Emulator.waitFor("the reset handled", () -> !BackgroundWorker.resetRequested, 2000);
        // An engine reset goes through the same flag and the same worker.
        Navigator.resetEngine();
        Emulator.waitFor("the reset handled", () -> !BackgroundWorker.resetRequested, 2000);
    }

    @Test
    public void nothingPlaysWhileSoundIsOffOrInTheMenu() {
        Engine.soundOn = false;
        Engine.playSound(1);
        MenuScreens.inMenu = true;
        Engine.soundOn = true;
        Engine.playSound(2);
        // 200 ms gives the worker time to pick up either request if one had been let through.
        Emulator.sleep(200);
        assertEquals(-1, BackgroundWorker.currentIndex);
        assertEquals(-1, BackgroundWorker.pendingIndex);

        MenuScreens.inMenu = false;
        Engine.playSound(3);
        Emulator.waitFor("sound 3", () -> BackgroundWorker.currentIndex == 3, 2000);
    }
}
