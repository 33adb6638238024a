/*
 * Drives the level select with the canvas loop left running: keys go through Emulator.press, which
 * waits three ticks, and each step waits on Engine's fields. Before each test, toTheMainList loads
 * state 5 again at item 0, and the profile is written again if the name is empty, as the options
 * test leaves it. Main-list items used here: 2 free play, 4 records (state 8), 5 options (11), 6
 * about (10), 7 help (9) and 8 exit. Tests that change profileData put the bytes back, since the
 * MIDlet stays up across tests.
 */
package BRBO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The level select's main list and the screens it opens, with keys on the running canvas. */
public class MenusTest {

    /**
     * Writes the name at 7, byte 13 and the year at 14; the profile page shows them as TESTER and
     * 1/1/1990.
     */
    private static void profile() {
        Engine.writeString(7, "TESTER");
        Engine.writeByte(13, 0);
        Engine.writeShort(14, 1990);
    }

    @BeforeClass
    public static void start() {
        Emulator.startToTitle();
        profile();
    }

    @Before
    public void atTheMainList() {
        if (Engine.readString(7).length() == 0) profile();
        Emulator.toTheMainList();
        assertEquals(1, Engine.menuState);
        assertEquals(0, Engine.menuIndex);
    }

    private static void press(int key, int times) {
        for (int i = 0; i < times; i++) Emulator.press(key);
    }

    private static void open(int item, int state) {
        // Starting from item 0, item DOWNs land on that item. FIRE opens it, and the wait ends
        // when gameState reaches state.
        press(Emulator.DOWN, item);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("state " + state, () -> Engine.gameState == state, 2000);
    }

    private static void backToTheMainList() {
        // The wait also needs menuState 1, because gameState is 5 on the sub-lists too.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("the main list", () -> Engine.gameState == 5 && Engine.menuState == 1, 2000);
    }

    @Test
    public void theMainListScrollsItsWindowAndExitAsksFirst() {
        // Eight DOWNs bring item 8 on screen with the window's top (menuVars[0]) at 6, so three
        // rows show (6 to 8). Three UPs reach item 5, and the window follows it up to 5.
        press(Emulator.DOWN, 8);
        assertEquals(8, Engine.menuIndex);
        assertEquals(6, Engine.menuVars[0]);
        press(Emulator.UP, 3);
        assertEquals(5, Engine.menuVars[0]);
        assertTrue(Engine.menuTexts[0].endsWith("0"));

        press(Emulator.DOWN, 3);
        // Set to -1 so the wait sees the worker set sound 3 for the dialog, not a value left from
        // before.
        jukebox.BackgroundWorker.currentIndex = -1;
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the confirm dialog", () -> Engine.gameState == 27, 2000);
        Emulator.waitFor("sound 3", () -> jukebox.BackgroundWorker.currentIndex == 3, 2000);
        // SOFT_LEFT answers no: the list returns and bit 0 of runFlags stays set.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("the main list", () -> Engine.gameState == 5, 2000);
        Emulator.ticks(3);
        assertEquals(1, Engine.runFlags & 1);
    }

    @Test
    public void freePlayGoesFromTheWorldsThroughTheStagesAndOptionsToTheStage() {
        // Item 2 opens the world grid (menuState 3). RIGHT moves to world 1, whose stage list
        // holds texts[201] in menuTexts[5].
        press(Emulator.DOWN, 2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the world grid", () -> Engine.menuState == 3, 2000);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the stage list", () -> Engine.menuState == 5, 2000);
        assertEquals(1, Engine.worldIndex);
        assertEquals(Engine.texts[201], Engine.menuTexts[5]);
        Emulator.press(Emulator.DOWN);
        assertEquals("locked stages are skipped", 0, Engine.menuIndex);

        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("the world grid", () -> Engine.menuState == 3, 2000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the stage list", () -> Engine.menuState == 5, 2000);
        Emulator.press(Emulator.FIRE);
        // FIRE on the stage list opens the options (menuState 7). SOFT_LEFT goes back to the stage
        // list, and FIRE opens the options again.
        Emulator.waitFor("the options", () -> Engine.menuState == 7, 2000);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("the stage list", () -> Engine.menuState == 5, 2000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the options", () -> Engine.menuState == 7, 2000);
        // Option 2 starts the stage, and the engine then returns to the main list, for which the
        // wait allows up to 10 s.
        press(Emulator.DOWN, 2);
        Emulator.press(Emulator.FIRE);
        // The grid opened again on world 0: stage 0 of world 0 is scene 14.
        Emulator.waitFor("the stage loading", () -> Engine.getSceneType() == 14, 3000);
        assertEquals(2, Engine.stageOption);
        Emulator.waitFor("the main list again", () -> Engine.gameState == 5 && Engine.menuState == 1, 10000);
    }

    @Test
    public void randomPicksAnOpenStage() {
        // Byte 442 is the low byte of the short at 441, which defaults to 0x249 and has one bit
        // per open stage, three per world. 0x4a moves world 0's open stage from 0 to 1, so the
        // pick is checked against a changed map.
        Engine.profileData[442] = (byte) 0x4a;
        press(Emulator.DOWN, 2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the world grid", () -> Engine.menuState == 3, 2000);
        // Item 4 of the grid is the random pick, which goes straight to the options.
        press(Emulator.DOWN, 2);
        assertEquals(4, Engine.menuIndex);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the options", () -> Engine.menuState == 7, 2000);
        // World w's stages are bits w*3 to w*3+2, so with 0x24a a pick in world 0 must be stage 1.
        assertTrue((Engine.readShort(441) >> Engine.worldIndex * 3 & 1 << Engine.stageIndex) != 0);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("the world grid", () -> Engine.menuState == 3, 2000);
        backToTheMainList();
        // Restores the default low byte.
        Engine.profileData[442] = (byte) 0x49;
    }

    @Test
    public void optionsToggleSoundShowTheProfileAndClearData() {
        // Item 0 of the options toggles sound, and the label in menuTexts[4] switches between
        // texts[27]+texts[29] and texts[27]+texts[28]. Turning sound on makes the worker play
        // sound 0 again, which is seen after currentIndex is reset to -1.
        open(5, 11);
        Emulator.press(Emulator.FIRE);
        assertEquals(false, Engine.soundOn);
        assertEquals(Engine.texts[27] + Engine.texts[29], Engine.menuTexts[4]);
        jukebox.BackgroundWorker.currentIndex = -1;
        Emulator.press(Emulator.FIRE);
        assertEquals(true, Engine.soundOn);
        Emulator.waitFor("sound 0 again", () -> jukebox.BackgroundWorker.currentIndex == 0, 2000);
        assertEquals(Engine.texts[27] + Engine.texts[28], Engine.menuTexts[4]);

        // Item 2 shows the profile page (menuState 3), and FIRE there opens the name page, state
        // 30. Going back waits up to 5 s for the profile page to load again.
        press(Emulator.DOWN, 2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the profile page", () -> Engine.menuState == 3, 2000);
        assertEquals("TESTER", Engine.menuTexts[8]);
        assertEquals("1/1/1990", Engine.menuTexts[10]);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the name page", () -> Engine.gameState == 30 && Engine.menuState == 1, 3000);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("the profile page", () -> Engine.gameState == 11 && Engine.menuState == 3, 5000);

        Emulator.press(Emulator.SOFT_LEFT);
        // Three DOWNs reach clear data. SOFT_RIGHT answers yes, and two ticks later the name is
        // empty and the year is back at 1979.
        press(Emulator.DOWN, 3);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the confirm dialog", () -> Engine.gameState == 27, 2000);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("the options", () -> Engine.gameState == 11, 2000);
        Emulator.ticks(2);
        assertEquals("", Engine.readString(7));
        assertEquals(1979, Engine.readShort(14));
        // One UP returns to the profile page's item, which now shows an empty name and texts[208]
        // in menuTexts[9].
        press(Emulator.UP, 1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the profile page", () -> Engine.menuState == 3, 2000);
        assertEquals("", Engine.menuTexts[8]);
        assertEquals(Engine.texts[208], Engine.menuTexts[9]);
    }

    @Test
    public void helpChangesWorldAndStageAndScrollsTheDescription() {
        // Help (state 9): RIGHT changes the world in cursorState[0] and plays sound 1. After DOWN,
        // LEFT changes the stage in cursorState[1], asserted as 2. cursorState[2] grows as the
        // description scrolls.
        open(7, 9);
        jukebox.BackgroundWorker.currentIndex = -1;
        Emulator.press(Emulator.RIGHT);
        Emulator.waitFor("sound 1", () -> jukebox.BackgroundWorker.currentIndex == 1, 2000);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.LEFT);
        assertEquals(1, MenuScreens.cursorState[0]);
        assertEquals(2, MenuScreens.cursorState[1]);
        Emulator.waitFor("the description to scroll", () -> MenuScreens.cursorState[2] > 20, 3000);
        backToTheMainList();
    }

    /** How many px of row y, from x 100 to 204, the records' digits cover. */
    private static int digitWidth(int y) {
        // Reads the 105 pixels of row y starting at x 100 and counts those whose colour, with
        // alpha masked off, is 0x222222. At 6 px per digit, 6 means one digit and 30 means five.
        int[] row = new int[105];
        Engine.screen.getRGB(row, 0, 105, 100, y, 105, 1);
        int width = 0;
        for (int i = 0; i < row.length; i++) if ((row[i] & 0xffffff) == 0x222222) width++;
        return width;
    }

    @Test
    public void recordsShowTheStoredRecordsOfTheChosenStage() {
        // World 1, stage 2, option 1: ((1 * 3 + 2) * 3 + 1) * 4 bytes from 247.
        Engine.profileData[247 + 64 + 2] = 0x30;
        Engine.profileData[247 + 64 + 3] = 0x39;
        // Records (state 8): RIGHT selects world 1, then after DOWN two RIGHTs select stage 2, as
        // recordsCursor shows.
        open(4, 8);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.DOWN);
        press(Emulator.RIGHT, 2);
        assertEquals(1, MenuScreens.recordsCursor[0]);
        assertEquals(2, MenuScreens.recordsCursor[1]);
        // Rows 0 and 1 show one digit (0) and five (12345), 6 px each.
        Emulator.waitFor("the records", () -> digitWidth(160) == 6 && digitWidth(176) == 30, 2000);
        backToTheMainList();
        // Clears the two bytes so other tests see no record there.
        Engine.profileData[247 + 64 + 2] = Engine.profileData[247 + 64 + 3] = 0;
    }

    @Test
    public void aboutScrollsItsTextWithTheVersion() {
        // About (state 10) puts its text, with the version, in menuTexts[0], and scrollOffset
        // grows as the text scrolls.
        open(6, 10);
        assertTrue(Engine.menuTexts[0].indexOf("Version 1.0.0|") > 0);
        Emulator.waitFor("the text to scroll", () -> MenuScreens.scrollOffset > 20, 3000);
        backToTheMainList();
    }
}
