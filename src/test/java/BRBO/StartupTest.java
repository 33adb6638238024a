/*
 * Times the start sequence from the logo through the splash to the title, then checks that fire on
 * a first run opens the profile editor's name page. The logo must last between 2.5 and 6 s and the
 * splash more than 4 s, measured by wall clock between state changes. The title counts as shown
 * only once its blinking prompt has left pixels on the screen.
 */
package BRBO;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {

    private static boolean promptShown() {
        // texts[143] blinks at the bottom of the title; the placeholder font draws its glyphs as blocks.
        for (int x = 60; x < 180; x++) {
            int[] pixel = new int[1];
            // Reads one pixel at a time along row 307, anywhere from x = 60 to 179, and any pixel
            // that is not black counts as the prompt.
            Engine.screen.getRGB(pixel, 0, 1, x, 307, 1, 1);
            if ((pixel[0] & 0xffffff) != 0) return true;
        }
        return false;
    }

    @Test
    public void introLogoSplashAndTitleThenTheProfileEditorOnAFirstRun() {
        Emulator.start();
        Emulator.waitFor("the logo", () -> Engine.gameState == 4, 5000);
        long logo = System.currentTimeMillis();
        Emulator.waitFor("the splash", () -> Engine.gameState == 2, 10000);
        long splash = System.currentTimeMillis();
        assertTrue("logo shown for " + (splash - logo) + " ms", splash - logo > 2500 && splash - logo < 6000);
        Emulator.waitFor("the title", () -> Engine.gameState == 3, 15000);
        assertTrue("splash shown for more than 4 s", System.currentTimeMillis() - splash > 4000);
        // The prompt blinks, so the wait polls until a frame has it drawn.
        Emulator.waitFor("the prompt", StartupTest::promptShown, 3000);

        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the profile editor's name page", () -> Engine.gameState == 30 && Engine.menuState == 1, 5000);
    }
}
