/*
 * Tests SpriteSet text layout and pixel decoding with the placeholder font 3 and with sprites
 * built byte by byte in memory. The text tests check the measure, wrap and text box results
 * against the font's metrics. The pixel tests write a sprite in the stream layout, run the private
 * parseSprite on it through reflection, draw frame 0 into a 4 x 2 image and read back the palette
 * indices.
 */
package BRBO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteSetTest {

    /** Placeholder font 3: space 4 px, gap 1 px, glyphs 6 x 8, lines 10 px. */
    private static SpriteSet font;

    @BeforeClass
    public static void loadFont() {
        Emulator.start();
        font = new SpriteSet();
        font.loadFlatSprite("/res/3", 0, 0, false);
    }

    @Test
    public void textIsMeasuredWithGapsSpacesAndLines() {
        font.measure("AB");
        // One glyph, a 1 px gap and another glyph: 6 + 1 + 6 = 13.
        assertEquals(13, SpriteSet.measuredWidth);
        font.measure("a b");
        // Glyph, gap, 4 px space, gap, glyph: 6 + 1 + 4 + 1 + 6 = 18.
        assertEquals(18, SpriteSet.measuredWidth);
        assertEquals(10, SpriteSet.textHeight);
        font.measure("AB\nABC");
        // The width comes from the widest line, "ABC" = 6 + 1 + 6 + 1 + 6 = 20, and two lines make
        // 2 × 10 = 20 in height.
        assertEquals(20, SpriteSet.measuredWidth);
        assertEquals(20, SpriteSet.textHeight);
    }

    @Test
    public void textIsWrappedAtSpacesToTheWidth() {
        assertEquals("AAA", font.wrapText("AAA", 50, "\n"));
        // "AAA BBB" measures 20 + 1 + 4 + 1 + 20 = 46, which fits in 50, while adding " CCC" would
        // reach 72.
        assertEquals("AAA BBB\nCCC", font.wrapText("AAA BBB CCC", 50, "\n"));
        // At 40 px even the 46 px of "AAA BBB" does not fit, so each word takes its own line.
        assertEquals("AAA\nBBB\nCCC", font.wrapText("AAA BBB CCC", 40, "\n"));
    }

    @Test
    public void aTextBoxTellsHowMuchTextIsStillBelowIt() {
        javax.microedition.lcdui.Graphics g = Image.createImage(240, 320).getGraphics();
        // At 30 px each word wraps to its own line, 3 × 10 = 30 px of text, and the 10 px box
        // leaves 20 below.
        assertEquals(20, font.drawTextBox(g, "AAA BBB CCC", 120, 160, 30, 10, 0, true));
        // Scrolling by 15 leaves 30 − 10 − 15 = 5 below.
        assertEquals(5, font.drawTextBox(g, "AAA BBB CCC", 120, 160, 30, 10, 15, true));
        assertEquals(0, font.drawTextBox(g, "AAA BBB CCC", 120, 160, 30, 10, 20, true));
        // With the last argument false, the result of 10 matches "|" breaking the text into two 10
        // px lines in a 10 px box.
        assertEquals(10, font.drawTextBox(g, "AAA|BBB", 120, 160, 200, 10, 0, false));
        // A box taller than the text gives 0 and not −10, so the result does not go below zero.
        assertEquals(0, font.drawTextBox(g, "AAA", 120, 160, 200, 20, 0, true));
    }

    /** A one-palette sprite of one 4 x 2 frame; colour c of the palette is grey level c % 16. */
    private static SpriteSet sprite(int format, int... frame) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The format goes in as two bytes, low byte first.
        bytes.write(format);
        bytes.write(format >> 8);
        bytes.write(new byte[] {0, 0, 1, (byte) 255});
        for (int c = 0; c < 255; c++) {
            // Each entry repeats the level in the nibbles of two bytes, so drawn() can recover it
            // from the low 4 bits of the blue channel.
            bytes.write(c % 16 * 0x11);
            bytes.write(0xf0 | c % 16);
        }
        // The frame's byte count goes in as a low byte followed by a zero byte, so a frame here
        // can hold at most 255 bytes.
        bytes.write(new byte[] {1, 0, 4, 2, 0, 0, (byte) frame.length, 0});
        for (int b : frame) bytes.write(b);
        bytes.write(new byte[] {0, 0, 0, 0});
        SpriteSet sprite = new SpriteSet();
        Method parse = SpriteSet.class.getDeclaredMethod("parseSprite", byte[].class, int.class);
        // parseSprite is private, so it is reached through reflection.
        parse.setAccessible(true);
        parse.invoke(sprite, bytes.toByteArray(), 0);
        sprite.flat = true;
        return sprite;
    }

    /** The palette indices of the frame as drawn. */
    private static int[] drawn(SpriteSet sprite) {
        Image image = Image.createImage(4, 2);
        // Draws frame 0 at the origin of an image exactly the size of the frame, so all 8 pixels
        // read back are sprite pixels.
        sprite.drawFrame(image.getGraphics(), 0, 0, 0, 0, 0, 0);
        int[] pixels = new int[8];
        image.getRGB(pixels, 0, 4, 0, 0, 4, 2);
        // Masking with 15 turns each grey back into c % 16 of the palette index drawn.
        for (int i = 0; i < 8; i++) pixels[i] = pixels[i] & 15;
        return pixels;
    }

    @Test
    public void theFivePixelFormatsDecode() throws Exception {
        // 0xb2 = 10110010: one bit for each pixel, high bit first.
        assertArrayEquals(new int[] {1, 0, 1, 1, 0, 0, 1, 0}, drawn(sprite(512, 0xb2)));
        // Two bits per pixel: 0xe4 gives 3 2 1 0 and 0x1b gives 0 1 2 3.
        assertArrayEquals(new int[] {3, 2, 1, 0, 0, 1, 2, 3}, drawn(sprite(1024, 0xe4, 0x1b)));
        // Four bits per pixel, high nibble first.
        assertArrayEquals(new int[] {15, 1, 2, 3, 4, 5, 6, 7}, drawn(sprite(5632, 0xf1, 0x23, 0x45, 0x67)));
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8}, drawn(sprite(22018, 1, 2, 3, 4, 5, 6, 7, 8)));
        // One byte per pixel: 200 % 16 = 8 and 143 % 16 = 15.
        assertArrayEquals(new int[] {8, 15, 1, 2, 3, 4, 5, 6}, drawn(sprite(22018, 200, 143, 129, 130, 131, 132, 133, 134)));
        // A byte with its high bit set repeats the next index as many times as its low bits say:
        // 0x83 5 gives three 5s and 0x84 2 gives four 2s, while a plain 1 is drawn once.
        assertArrayEquals(new int[] {5, 5, 5, 2, 2, 2, 2, 1}, drawn(sprite(9985, 0x83, 5, 0x84, 2, 1)));
    }

    @Test
    public void anAnimationRowsFlipByteMirrorsItsFrame() throws Exception {
        SpriteSet sprite = sprite(22018, 1, 2, 3, 4, 5, 6, 7, 8);
        // Turning flat off routes the drawing through animTable and animLinks, whose third byte
        // set to 128 flips the frame.
        sprite.flat = false;
        sprite.animTable = new byte[] {0, 0, (byte) 128, 0};
        sprite.animLinks = new short[] {0, 0};
        // Each 4-pixel row comes out reversed.
        assertArrayEquals(new int[] {4, 3, 2, 1, 8, 7, 6, 5}, drawn(sprite));
    }
}
