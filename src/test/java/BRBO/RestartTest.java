/*
 * Sets GameEngine.state by hand and calls destroyApp twice to check that a restart happens in two
 * stages. From state 15 the call only moves to 16 and keeps the same canvas on the title. From 16
 * it builds a new canvas and runs the intro again, while the stored name and the MIDlet context
 * survive.
 */
package BRBO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

import jukebox.CMIDlet;
import jukebox.GameEngine;

public class RestartTest {

    @Test
    public void state15MovesTo16AndState16StartsAgainFromTheIntroKeepingTheProfile() {
        Emulator.startToTitle();
        Engine.writeString(7, "KEEP");
        MainCanvas canvas = Navigator.canvas;

        GameEngine.state = 15;
        // A destroyApp(true) call in state 15 must not tear the game down: it only advances the
        // state.
        CMIDlet.instance.destroyApp(true);
        assertEquals(16, GameEngine.state);
        Emulator.ticks(3);
        assertSame(canvas, Navigator.canvas);
        assertEquals(3, Engine.gameState);

        CMIDlet.instance.destroyApp(true);
        // A fresh canvas shows that the second call rebuilt the game and did not just resume it.
        assertNotSame(canvas, Navigator.canvas);
        Emulator.waitFor("the logo", () -> Engine.gameState == 4, 5000);
        assertEquals("KEEP", Engine.readString(7));
        assertNotNull(MIDletBridge.getMIDletContext(CMIDlet.instance));
    }
}
