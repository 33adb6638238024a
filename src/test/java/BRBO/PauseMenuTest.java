/*
 * Drives the pause menu through the emulator by calling pauseApp then startApp on the MIDlet, much
 * as a minimised and restored window would, and reads engine statics to see where each choice
 * leads. The first test works through resume after a short and a long pause, the sound toggle,
 * help and back, skip with confirmation, and quit to the main list, and each step starts from the
 * title that the one before it left. The second test checks that pausing on the main list opens no
 * pause menu.
 */
package BRBO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jukebox.BackgroundWorker;
import jukebox.CMIDlet;

public class PauseMenuTest {

    /** Pauses and starts the MIDlet as the emulator does when its window is minimised and restored. */
    private static void pause() {
        // Calling pauseApp then startApp in this order is what opens the pause menu, and the menu
        // must open with its cursor on the first row.
        CMIDlet.instance.pauseApp();
        CMIDlet.instance.startApp();
        Emulator.waitFor("the pause menu", () -> Engine.gameState == 7 && MenuScreens.inMenu, 2000);
        assertEquals(0, Engine.menuIndex);
    }

    private static void choose(int row) {
        // Starts from the row the cursor is on now, so a row count only matches the menu rows when
        // the cursor is on row 0.
        for (int i = 0; i < row; i++) Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void thePauseMenuResumesSkipsAndQuitsToTheMenu() {
        Emulator.startToTitle();
        // Seeds a stored profile with a name at offset 7, the byte at 13 and the year at 14, where
        // the profile editor test reads them back.
        Engine.writeString(7, "TESTER");
        Engine.writeByte(13, 0);
        Engine.writeShort(14, 1990);

        pause();
        Emulator.press(Emulator.DOWN);
        assertEquals(1, Engine.menuIndex);
        Emulator.press(Emulator.UP);
        // Clearing the played index just before resuming means any sound the resume starts would
        // show up in the check after it.
        BackgroundWorker.currentIndex = -1;
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the title", () -> Engine.gameState == 3, 2000);
        assertFalse(MenuScreens.inMenu);
        Emulator.ticks(5);
        assertEquals("no sound after a short pause", -1, BackgroundWorker.currentIndex);

        pause();
        // Moving the pause start 20 s into the past makes this pause count as a long one, so
        // resuming plays sound 13.
        Engine.pauseMillis -= 20000;
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("sound 13 after a long pause", () -> BackgroundWorker.currentIndex == 13, 2000);
        assertEquals(3, Engine.gameState);

        pause();
        // Row 4 turns sound off and a second press turns it back on, and the cursor stays on row
        // 4, so the one step down that follows lands on help.
        choose(4);
        assertFalse(Engine.soundOn);
        Emulator.press(Emulator.FIRE);
        assertTrue(Engine.soundOn);
        choose(1);
        Emulator.waitFor("help inside the panel", () -> Engine.gameState == 9 && MenuScreens.inMenu, 2000);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("the pause menu", () -> Engine.gameState == 7, 2000);
        // The first left soft key goes back from help to the pause menu and the second one
        // resumes.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("the title", () -> Engine.gameState == 3, 2000);

        pause();
        choose(2);
        Emulator.waitFor("the confirm dialog", () -> Engine.gameState == 27, 2000);
        Emulator.press(Emulator.SOFT_RIGHT);
        // Confirming the skip passes through STATE_UNLOAD before the title comes back.
        Emulator.waitFor("skipping", () -> Engine.gameState == Engine.STATE_UNLOAD, 2000);
        Emulator.waitFor("the title again", () -> Engine.gameState == 3, 5000);

        pause();
        choose(3);
        Emulator.waitFor("the confirm dialog", () -> Engine.gameState == 27, 2000);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("the main list", () -> Engine.gameState == 5 && Engine.menuState >= 1, 5000);
    }

    @Test
    public void pausingOnTheMainListLeavesTheMainListWorking() {
        Emulator.start();
        // A stored profile from an earlier test may send the start to the main list rather than
        // the title.
        Emulator.waitFor("the title or the main list", () -> Engine.gameState == 3 || Engine.gameState == 5, 20000);
        Engine.writeString(7, "TESTER");
        Engine.writeByte(13, 0);
        Engine.writeShort(14, 1990);
        Emulator.toTheMainList();

        CMIDlet.instance.pauseApp();
        CMIDlet.instance.startApp();
        // A few ticks give a pause menu time to open if one were going to.
        Emulator.ticks(3);
        assertEquals("no pause menu", 5, Engine.gameState);
        assertFalse(MenuScreens.inMenu);
        choose(2);
        Emulator.waitFor("the world grid", () -> Engine.menuState == 3, 2000);
    }
}
