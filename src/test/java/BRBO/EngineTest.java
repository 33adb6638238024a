package BRBO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import jukebox.GameEngine;

/** The engine's rules, ticked by hand through the canvas once its own loop is stopped. */
public class EngineTest {

    /** The fonts the start-up loaded, for the title. */
    private static SpriteSet[] fonts;

    @BeforeClass
    public static void stopTheLoop() {
        Emulator.startToTitle();
        fonts = Engine.fonts;
        GameEngine.running = false;
        Emulator.sleep(300);
    }

    @Before
    public void freshEngine() {
        Engine.init();
    }

    private static void tick() {
        Navigator.canvas.update();
    }

    /** Ticks until state target is on top, giving each state seen on the way. */
    private static int[] statesUntil(int target) {
        Vector seen = new Vector();
        for (int i = 0; i < 500 && (seen.isEmpty() || Engine.gameState != target); i++) {
            tick();
            if (seen.isEmpty() || (Integer) seen.lastElement() != Engine.gameState) seen.addElement(Engine.gameState);
        }
        int[] states = new int[seen.size()];
        for (int i = 0; i < states.length; i++) states[i] = (Integer) seen.elementAt(i);
        return states;
    }

    @Test
    public void aLoadingStateRunsPauseThenSetupThenItselfAndAnEmptyQueueGoesToTheTitle() {
        int pause = Engine.STATE_PAUSE;
        int setup = Engine.STATE_SETUP;
        assertArrayEquals(new int[] {1, pause, setup, 50, pause, setup, 4}, statesUntil(4));
        assertEquals(4, Engine.getSceneType());
        assertTrue("the logo is loaded", Engine.menuSprites[0].data != null);

        Engine.fonts = fonts;
        Engine.resetSession();
        Engine.nextState();
        assertEquals("a change waits for the next tick", 4, Engine.gameState);
        assertArrayEquals(new int[] {pause, setup, 3}, statesUntil(3));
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
        assertEquals(0x80 | 0x8000, Engine.keyPressed);
        assertEquals(0x4000, Engine.keyRepeated);
        tick();
        assertEquals(0, Engine.keyPressed | Engine.keyRepeated);

        Navigator.canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        tick();
        assertTrue(Engine.selectPressed());
        Navigator.canvas.keyPressed(Canvas.KEY_NUM5);
        tick();
        assertTrue(Engine.selectPressed());
    }

    @Test
    public void aSoftKeyCountsOnlyWhileItHasALabel() {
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

    private static int[] date(int day, int month) {
        Engine.menuVars = new int[] {0, 0, 0, day / 10, day % 10, month / 10, month % 10, 1, 9, 9, 0, 0, 0};
        Engine.digitChanged(0);
        return new int[] {Engine.menuVars[3] * 10 + Engine.menuVars[4], Engine.menuVars[5] * 10 + Engine.menuVars[6]};
    }

    @Test
    public void theDateIsKeptValid() {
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
        Engine.init();
        assertEquals("ABCDEF", Engine.readString(7));
        assertEquals("ABCDEF", Engine.headerText);
        assertEquals(24, Engine.readByte(16));
        assertEquals(2001, Engine.readShort(14));
        Engine.clearData(false);
    }
}
