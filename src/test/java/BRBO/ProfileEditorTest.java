/*
 * Runs a first start through the profile editor one key at a time: the name page, a choice page,
 * then a date page, and each is checked once the engine has stored its value. Offsets 7, 13, 14,
 * 16 and 17 hold the name, the choice, the year, the day and the month. A second pass through the
 * level select checks that the finished profile skips the editor.
 */
package BRBO;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ProfileEditorTest {

    /**
     * Sends each key as a separate press, in the order given.
     */
    private static void type(int... keys) {
        for (int key : keys) Emulator.press(key);
    }

    @Test
    public void aFirstRunTypesTheProfileThenTheNextStartGoesToTheMainList() {
        Emulator.startToTitle();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the name page", () -> Engine.gameState == 30 && Engine.menuState == 1, 5000);

        // Seven letters give six; then B, delete, and done on the button row.
        type(Emulator.FIRE, Emulator.FIRE, Emulator.FIRE, Emulator.FIRE, Emulator.FIRE, Emulator.FIRE, Emulator.FIRE);
        assertEquals("AAAAAA", MenuScreens.nameBuffer.toString());
        type(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.LEFT, Emulator.FIRE, Emulator.FIRE,
            Emulator.RIGHT, Emulator.FIRE);
        Emulator.waitFor("the choice page", () -> Engine.menuState == 3, 2000);
        // The name is stored at offset 7 once the name page is left, and these keys bring the six
        // typed letters down to four.
        assertEquals("AAAA", Engine.readString(7));

        // One step down and fire picks the second option, which is stored as 1.
        type(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitFor("the date page", () -> Engine.menuState == 5, 2000);
        assertEquals(1, Engine.readByte(13));

        // 31/02 is brought back to 29/02.
        type(Canvas.KEY_NUM3, Canvas.KEY_NUM1, Canvas.KEY_NUM0, Canvas.KEY_NUM2);
        // Entries 3 and 4 hold the two digits of the day, which now read 2 and 9 after the clamp.
        assertEquals(2, Engine.menuVars[3]);
        assertEquals(9, Engine.menuVars[4]);
        type(Canvas.KEY_NUM1, Canvas.KEY_NUM9, Canvas.KEY_NUM9, Canvas.KEY_NUM0, Emulator.FIRE);
        Emulator.waitFor("the main list", () -> Engine.gameState == 5 && Engine.menuState >= 1, 5000);
        assertEquals(1990, Engine.readShort(14));
        assertEquals(29, Engine.readByte(16));
        assertEquals(2, Engine.readByte(17));
        // The header shows the stored name once the main list is reached.
        assertEquals("AAAA", Engine.headerText);

        // The stored profile is complete: the level select goes straight to its main list.
        Emulator.toTheMainList();
        Emulator.ticks(10);
        assertEquals(5, Engine.gameState);
    }
}
