/*
 * Checks the engine's rules with the MIDlet started once to the title and its canvas loop then
 * stopped, so that only the ticks a test calls move Engine on. Each test begins from Engine.init.
 * Tests that need the level select go through mainList, which puts back the start-up's fonts,
 * loads the texts, writes a profile and queues state 5. Keys go to the canvas and reach Engine's
 * bit fields on the next tick. Profile writes land in the "profile" record store, and the last
 * test sets them back to the clearData defaults.
 */
package BRBO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The engine's rules, ticked by hand through the canvas once its own loop is stopped. */
public class EngineTest {

    /** The fonts the start-up loaded, for the title. */
    private static SpriteSet[] fonts;

    /**
     * Runs once per class. The title is reached while the loop still runs, because startToTitle
     * waits on its ticks. The fonts are kept before stopLoop so that mainList can put them back
     * after each later Engine.init.
     */
    @BeforeClass
    public static void stopTheLoop() {
        Emulator.startToTitle();
        fonts = Engine.fonts;
        Emulator.stopLoop();
    }

    /**
     * With the loop stopped, the state set here moves on only through the ticks the test calls.
     */
    @Before
    public void freshEngine() {
        Engine.init();
    }

    private static void tick() {
        Emulator.tick();
    }

    /** Ticks until state target is on top, giving each state seen on the way. */
    private static int[] statesUntil(int target) {
        List<Integer> seen = new ArrayList<>();
        // Always ticks at least once, then stops as soon as target is on top. A state is added
        // only when it differs from the last one added, so ticks showing 1, 1, U, S give {1, U,
        // S}. The 500-tick cap ends a run that never reaches target, and the caller's assertion
        // then fails.
        for (int i = 0; i < 500 && (seen.isEmpty() || Engine.gameState != target); i++) {
            tick();
            if (seen.isEmpty() || seen.get(seen.size() - 1) != Engine.gameState) seen.add(Engine.gameState);
        }
        return seen.stream().mapToInt(Integer::intValue).toArray();
    }

    private static void key(int keyCode) {
        Navigator.canvas.keyPressed(keyCode);
        // After the first tick the key sits in Engine's bits, and keysAreLatchedForOneTickAsBits
        // shows that the second tick clears them, so the next key starts from none.
        tick();
        tick();
    }

    /** The level select's main list, with the start-up's fonts and texts and a complete profile. */
    private static void mainList() {
        // Offsets 7, 13 and 14 hold the name, a byte and the year;
        // clearDataRestoresTheDefaultsAndWritesAreStored reads them back the same way.
        Engine.fonts = fonts;
        Engine.texts = Engine.loadTexts(35);
        Engine.writeString(7, "TESTER");
        Engine.writeByte(13, 0);
        Engine.writeShort(14, 1990);
        Engine.noticePending = false;
        Engine.resetSession();
        // statesUntil runs state 5 through its unload and setup steps, and one more tick lets the
        // list set menuState to 1.
        Engine.queueState(5, true);
        Engine.nextState();
        statesUntil(5);
        tick();
        assertEquals(1, Engine.menuState);
    }

    @Test
    public void quitPlayWithoutCreditsAndExitYesEndTheGame() {
        mainList();
        // Item 0 (quit) clears bit 0 of runFlags. The bit is set back to 1 after each check, so
        // the next item starts from the same flags.
        key(Emulator.FIRE);
        assertEquals("quit", 0, Engine.runFlags & 1);
        Engine.runFlags = 1;
        key(Emulator.DOWN);
        key(Emulator.FIRE);
        assertEquals("play without credits", 0, Engine.runFlags & 1);
        Engine.runFlags = 1;
        // Seven more DOWNs move from item 1 to item 8, the exit item, which opens the confirm
        // dialog (state 27) with bit 0 still set. SOFT_RIGHT then answers yes.
        for (int i = 0; i < 7; i++) key(Emulator.DOWN);
        key(Emulator.FIRE);
        assertEquals(27, Engine.gameState);
        assertEquals(1, Engine.runFlags & 1);
        key(Emulator.SOFT_RIGHT);
        tick();
        assertEquals("exit, yes", 0, Engine.runFlags & 1);
        Engine.runFlags = 1;
        // Opens the pause menu over the list; its item 1 also quits.
        Engine.openScreen(7);
        tick();
        key(Emulator.DOWN);
        key(Emulator.FIRE);
        assertEquals("quit from the pause menu", 0, Engine.runFlags & 1);
    }

    @Test
    public void withACreditPlayStartsTheFirstStage() {
        mainList();
        // One credit changes item 1: bit 0 stays set and state 6 follows, and its loading reaches
        // setup with scene 14.
        Engine.credits = 1;
        key(Emulator.DOWN);
        key(Emulator.FIRE);
        assertEquals(1, Engine.runFlags & 1);
        assertEquals(6, Engine.gameState);
        statesUntil(Engine.STATE_SETUP);
        assertEquals(14, Engine.getSceneType());
    }

    @Test
    public void aLoadingStateRunsUnloadThenSetupThenItselfAndAnEmptyQueueGoesToTheTitle() {
        int unload = Engine.STATE_UNLOAD;
        int setup = Engine.STATE_SETUP;
        // Starting from Engine.init, every loading state runs unload (U) and setup (S) before
        // itself, so the first ticks show 1, U, S, 50, U, S, 4.
        assertArrayEquals(new int[] {1, unload, setup, 50, unload, setup, 4}, statesUntil(4));
        assertEquals(4, Engine.getSceneType());
        assertTrue("the logo is loaded", Engine.menuSprites[0].data != null);

        // resetSession empties the queue, so nextState goes to the title (3), which needs the
        // start-up's fonts.
        Engine.fonts = fonts;
        Engine.resetSession();
        Engine.nextState();
        assertEquals("a change waits for the next tick", 4, Engine.gameState);
        assertArrayEquals(new int[] {unload, setup, 3}, statesUntil(3));
        assertEquals(3, Engine.getSceneType());
    }

    @Test
    public void anOpenedScreenEndsOnGoBackAndTheOneBelowResumesWithoutStartingAgain() {
        statesUntil(4);
        Engine.texts = Engine.loadTexts(35);
        Engine.openScreen(7);
        tick();
        assertEquals(7, Engine.gameState);
        assertTrue(MenuScreens.inMenu);
        // Set to 10 before goBack, so that its value after the one tick that resumes state 4 shows
        // which of that state's steps ran.
        Engine.menuVars[0] = 10;

        Engine.goBack();
        tick();
        assertEquals(4, Engine.gameState);
        assertFalse("step 3 ran", MenuScreens.inMenu);
        assertEquals("step 0 did not run again", 11, Engine.menuVars[0]);
    }

    @Test
    public void keysAreLatchedForOneTickAsBits() {
        Canvas canvas = Navigator.canvas;
        Navigator.canvas.keyPressed(Canvas.KEY_NUM7);
        Navigator.canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        Navigator.canvas.keyRepeated(canvas.getKeyCode(Canvas.UP));
        tick();
        // Pressed keys are ORed together: 7 gives 0x80 and LEFT gives 0x8000. A repeat of UP goes
        // to keyRepeated as 0x4000.
        assertEquals(0x80 | 0x8000, Engine.keyPressed);
        assertEquals(0x4000, Engine.keyRepeated);
        tick();
        assertEquals(0, Engine.keyPressed | Engine.keyRepeated);

        Navigator.canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        tick();
        // FIRE and the 5 key both count as select.
        assertTrue(Engine.selectPressed());
        Navigator.canvas.keyPressed(Canvas.KEY_NUM5);
        tick();
        assertTrue(Engine.selectPressed());
    }

    @Test
    public void aSoftKeyCountsOnlyWhileItHasALabel() {
        // The arguments are the left and right labels, and -5 acts as no label. With (-2, -5), the
        // left key (-6) gives softKey 1 and the right key (-7) gives 0; with (-5, -3), the right
        // key gives 2.
        Engine.setSoftKeys(-2, -5);
        Navigator.canvas.keyPressed(-6);
        tick();
        Engine.updateInput();
        assertEquals(1, Engine.softKey);
        Navigator.canvas.keyPressed(-7);
        tick();
        Engine.updateInput();
        assertEquals(0, Engine.softKey);
        Engine.setSoftKeys(-5, -3);
        Navigator.canvas.keyPressed(-7);
        tick();
        Engine.updateInput();
        assertEquals(2, Engine.softKey);
    }

    @Test
    public void menusMoveOverItemsWhoseMaskBitIsSetAndByRowsInTheGrid() {
        // Keys are written straight into keyPressed and updateMenu is called directly. Mask 5
        // (binary 101) leaves items 0 and 2 open, so 0x20000 goes from 0 to 2 and then stays on 2,
        // and 0x4000 comes back to 0.
        Engine.setupMenu(0, 3, 0, 5);
        int[] keys = {0x20000, 0x20000, 0x4000};
        int[] list = {2, 2, 0};
        for (int i = 0; i < keys.length; i++) {
            Engine.keyPressed = keys[i];
            Engine.updateMenu();
            assertEquals(list[i], Engine.menuIndex);
        }
        // With mask 255 all five items are open. The moves 0→1, 1→3, 3→4, 4→2, 2→1, 1→0 and 0→0
        // show that 0x20000 and 0x4000 step by two, with 3→4 stopping at the last item, while
        // 0x10000 and 0x8000 step by one and stop at 0.
        Engine.setupMenu(2, 5, 0, 255);
        keys = new int[] {0x10000, 0x20000, 0x20000, 0x4000, 0x8000, 0x8000, 0x8000};
        int[] grid = {1, 3, 4, 2, 1, 0, 0};
        for (int i = 0; i < keys.length; i++) {
            Engine.keyPressed = keys[i];
            Engine.updateMenu();
            assertEquals(grid[i], Engine.menuIndex);
        }
    }

    @Test
    public void recordsRankBelow1000Below5000AndFrom5000() {
        assertEquals(0, Engine.rankOf(999));
        assertEquals(1, Engine.rankOf(1000));
        assertEquals(1, Engine.rankOf(4999));
        assertEquals(2, Engine.rankOf(5000));
    }

    private static int[] date(int day, int month) {
        // menuVars 3 to 6 hold the day and month digits and 7 to 10 the year 1990. digitChanged(0)
        // corrects them, and the day and month are then rebuilt from the digits.
        Engine.menuVars = new int[] {0, 0, 0, day / 10, day % 10, month / 10, month % 10, 1, 9, 9, 0, 0, 0};
        Engine.digitChanged(0);
        return new int[] {Engine.menuVars[3] * 10 + Engine.menuVars[4], Engine.menuVars[5] * 10 + Engine.menuVars[6]};
    }

    @Test
    public void theDateIsKeptValid() {
        // The corrections asserted here are: 31/4 gives 30/4, 39/2 gives 29/2, 0/13 gives 1/12 and
        // 1/0 gives 1/1.
        assertArrayEquals(new int[] {31, 1}, date(31, 1));
        assertArrayEquals(new int[] {30, 4}, date(31, 4));
        assertArrayEquals(new int[] {29, 2}, date(39, 2));
        assertArrayEquals(new int[] {1, 12}, date(0, 13));
        assertArrayEquals(new int[] {1, 1}, date(1, 0));
    }

    @Test
    public void clearDataRestoresTheDefaultsAndWritesAreStored() throws Exception {
        Engine.writeString(7, "JO");
        Engine.writeShort(14, 1984);
        // MenusTest's clear-data step relies on these defaults, such as the year 1979. Record 1 of
        // the "profile" store is compared byte for byte with profileData.
        Engine.clearData(false);
        assertEquals("", Engine.readString(7));
        assertEquals("", Engine.headerText);
        assertEquals(2, Engine.readByte(13));
        assertEquals(1979, Engine.readShort(14));
        assertEquals(1, Engine.readByte(16));
        assertEquals(1, Engine.readByte(17));
        assertEquals(0x249, Engine.readShort(441));
        RecordStore store = RecordStore.openRecordStore("profile", false);
        assertArrayEquals(Engine.profileData, store.getRecord(1));
        store.closeRecordStore();

        Engine.writeString(7, "ABCDEFGH");
        Engine.writeByte(16, 24);
        Engine.writeShort(14, 2001);
        // Engine.init reads the stored profile back, so the writes survive it. An eight-letter
        // name comes back as its first six letters in both readString and headerText.
        Engine.init();
        assertEquals("ABCDEF", Engine.readString(7));
        assertEquals("ABCDEF", Engine.headerText);
        assertEquals(24, Engine.readByte(16));
        assertEquals(2001, Engine.readShort(14));
        // Puts the defaults back for the tests that follow.
        Engine.clearData(false);
    }
}
