/*
 * Runs the exit path on the live loop. Pausing and then starting the MIDlet again shows the pause
 * menu (state 7), six DOWNs and FIRE reach its exit item, and SOFT_RIGHT answers yes in confirm
 * dialog 27. The test then waits for the MIDlet's context to go.
 */
package BRBO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

import jukebox.CMIDlet;

public class ExitTest {

    @Test
    public void exitFromThePauseMenuDestroysTheMIDlet() {
        Emulator.startToTitle();
        CMIDlet.instance.pauseApp();
        CMIDlet.instance.startApp();
        Emulator.waitFor("the pause menu", () -> Engine.gameState == 7, 2000);
        for (int i = 0; i < 6; i++) Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the confirm dialog", () -> Engine.gameState == 27, 2000);
        Navigator.canvas.keyPressed(Emulator.SOFT_RIGHT);
        Emulator.waitFor("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(CMIDlet.instance) == null, 2000);
        assertFalse("the emulator's launcher is back", MIDletBridge.getCurrentMIDlet() instanceof CMIDlet);
        assertEquals(0, Engine.runFlags & 1);
    }
}
