/*
 * Loads packed sprite banks from .bsprite resources and draws their frames, animation steps and
 * bitmap-font text through a shared MIDP Graphics. parseSprite fills the palettes, the per-frame
 * geometry table, the pixel data and the animation tables. drawSprite then either unpacks a
 * frame's pixels into a new ARGB image or reuses an image it stored in Engine's shared cache
 * slots. drawFrame, selectAnim and mapFlipFlags pass the chosen frame and transform through static
 * fields, and the text methods map characters to glyph frames and share measure's results.
 * drawSprite draws nothing until the static graphics is set, which the Graphics-taking wrappers
 * do.
 */
package BRBO;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SpriteSet {

    /**
     * Set by parseSprite when the bank has under 36 frames or Engine.forceCache is on; only then
     * do cached and cacheIndex exist, and only then may drawSprite store decoded frames in
     * Engine's cache slots.
     */
    public boolean cacheable;
    /**
     * True only when the bank was parsed with Engine.forceCache on; drawSprite then reuses a
     * cached image only while forceCache is still on and the frame's slot index is above 0.
     */
    private boolean lowMemory;
    /**
     * Frame count of a cacheable bank and 0 otherwise, so it bounds caching in drawSprite and
     * keeps clearCache's loop away from the null cache arrays of other banks.
     */
    private int spriteCount;
    /**
     * Per frame, whether an image is stored and which Engine cache slot holds it, with -1 for
     * none.
     */
    private boolean[] cached;
    private int[] cacheIndex;
    /**
     * Selects how drawSprite unpacks data: 512, 1024, 5632 and 22018 give 1, 2, 4 and 8 bits per
     * palette index, and 9985 is run-length coded; any other value yields a fully transparent
     * frame.
     */
    short pixelFormat;
    /**
     * Room for 8 palettes of ARGB colors; variant picks the one used, and text color codes
     * overwrite its entry 1 while a string draws.
     */
    int[][] palettes;
    int paletteCount;
    int variant;
    /**
     * Four bytes per frame: width and height, read unsigned, then signed x and y anchor offsets;
     * frame 0's bytes also serve the font as space width, line height, letter spacing and
     * baseline.
     */
    byte[] frameTable;
    /**
     * Raw pixel bytes of each frame, laid out as pixelFormat selects.
     */
    byte[][] data;
    /**
     * Four bytes per animation step; byte 0 is the frame index and byte 2 the flag byte
     * mapFlipFlags reads.
     */
    byte[] animTable;
    /**
     * Pairs of 16-bit values; selectAnim reads the value right after linkIndex as the first
     * animTable step of an animation.
     */
    short[] animLinks;
    /**
     * Set by the flat loaders after parsing; a flat bank draws frame indices directly and never
     * reads the animation tables.
     */
    boolean flat;
    /**
     * Sum of the widths of all earlier frames, so widths 5 and 7 give starts 0, 5 and 12.
     */
    int[] frameStart;
    /**
     * These statics are shared by every SpriteSet; measure results and the current frame or
     * flip can be overwritten by another bank's call.
     */
    static Graphics graphics;
    /**
     * Passed by drawFrame to selectAnim as the link index; resetState sets it to 0.
     */
    static int baseFrame;
    /**
     * Frame drawFrame last chose; a negative frame argument redraws it, and getLineHeight and
     * getCharWidth read its geometry for non-flat banks.
     */
    static int currentFrame;
    /**
     * Byte offset into animTable of the step selectAnim last chose, from which drawFrame reads the
     * flip flags.
     */
    static int animOffset;
    /**
     * Transform handed to drawRegion, set by mapFlipFlags or by an explicit transform argument.
     */
    static int flipMode;
    /**
     * Results of measure: the widest line and the total text height, in pixels.
     */
    static int measuredWidth;
    static int textHeight;
    /** Kept for stage play, which this code lacks. */
    static boolean autoScroll;

    /**
     * Breaks text at spaces so each line stays under maxWidth pixels by putting end in place of the
     * breaking space; text that already fits is returned unchanged.
     */
    public final String wrapText(String text, int maxWidth, String end) {
        // nextSpace is the distance from position to the following space, or 0 once none remains,
        // which ends the loop; starting at 1 lets the loop run once.
        int nextSpace = 1;
        String result = "";
        // end is compared by reference, so only an interned backslash string such as the literal
        // is appended; other markers are never added after the text.
        if (this.measureWidth(text) < maxWidth) {
            if (end == "\\") {
                text = text + end;
            }

            return text;
        }

        int position;
        // Text with no space, or whose first character is a space, is returned whole even when too
        // wide.
        if ((position = text.indexOf(' ')) > 0) {
            // For "ab cd ef" the first word is "ab" with position 2; the loop then takes " cd"
            // (nextSpace 3, position becomes 5), then " ef" (nextSpace 0), appends it and stops.
            String word = text.substring(0, position);
            int lineWidth = this.measureWidth(word);

            while (nextSpace > 0) {
                result = result + word;
                word = text.substring(position, text.length());
                // Searching after the leading space finds where the next word ends; adding 1 turns
                // the not-found -1 into 0 and a found index into an offset from position.
                nextSpace = word.substring(1, word.length()).indexOf(' ');
                ++nextSpace;
                if (nextSpace > 0) {
                    word = text.substring(position, position + nextSpace);
                }

                // Width accumulates over words since the last break, and each word carries its
                // leading space, so spaces count toward the limit.
                lineWidth += this.measureWidth(word);
                if (lineWidth > maxWidth) {
                    // replace the leading space with the line break marker
                    word = end + word.substring(1, word.length());
                    // After a break the line width restarts at this word, measured without its
                    // first character, which drops a one-character marker.
                    lineWidth = this.measureWidth(word.substring(1, word.length()));
                }

                // Only the final word is appended here; earlier words are appended at the top of
                // the next pass.
                if (nextSpace <= 0) {
                    result = result + word;
                }

                position += nextSpace;
            }
        } else {
            result = text;
        }

        if (end == "\\") {
            result = result + end;
        }

        return result;
    }

    /**
     * Stores the chosen frame and transform in the shared statics, then draws currentFrame. A
     * negative i keeps the previous frame; in a flat bank i is the frame itself, otherwise it is a
     * step selected through baseFrame, and a transform of 0 or less takes that step's flip flags.
     */
    final void drawFrame(int i, int x, int y, int transform) {

        if (this.flat) {
            if (i >= 0) {
                currentFrame = i;
            }

            flipMode = transform;
        } else {
            if (i >= 0) {
                selectAnim(baseFrame, i);
            }

            if (transform > 0) {
                flipMode = transform;
            } else {
                mapFlipFlags(this.animTable[animOffset + 2]);
            }
        }

        this.drawSprite(currentFrame, x, y, flipMode);
    }

    final void drawText(String text, int x, int y, int align) {
        // The pen starts above y by frame 0's y offset; drawSprite also subtracts each glyph's own
        // y offset.
        int top = y - this.frameTable[3];
        // 43 covers the MIDP Graphics anchors RIGHT (8), HCENTER (1), BOTTOM (32) and VCENTER (2),
        // the only ones needing the text size, so measure runs only for them; with HCENTER and a
        // measured width of 40, x moves 20 left.
        if ((align & 43) != 0) {
            this.measure(text);
            if ((align & 8) != 0) {
                x -= measuredWidth;
            } else if ((align & 1) != 0) {
                x -= measuredWidth / 2;
            }

            if ((align & 32) != 0) {
                top -= textHeight;
            } else if ((align & 2) != 0) {
                top -= textHeight / 2;
            }
        }

        // Tight text shifts the start right one pixel per character and takes 3 pixels off each
        // glyph advance; measure applies neither change.
        if (Engine.tightText) {
            x += 1 * text.length();
        }

        int penX = x;
        int penY = top;
        // Entry 1 of the active palette is saved because color codes overwrite it; it is put back
        // after the last character.
        int savedColor = this.palettes[this.variant][1];

        for (int index = 0; index < text.length(); ++index) {
            int ch = text.charAt(index);

            try {
                // A space draws nothing and advances by frame 0's width plus the letter spacing
                // held in frame 0's x offset.
                if (ch == 32) {
                    penX += this.frameTable[0] + this.frameTable[2];
                } else if (ch == 10) {
                    // A newline returns to the aligned start x, which includes any tight-text
                    // shift, and moves down one line height.
                    penX = x;
                    penY += this.frameTable[1];
                } else if (ch < 32) {
                    // control characters switch the text color
                    switch (ch) {
                        // Codes 1 to 7 each store a fixed ARGB value into palette entry 1, which
                        // later glyphs draw with.
                        case 1:
                            this.setPalette(1, -1);
                            break;
                        case 2:
                            this.setPalette(1, -35072);
                            break;
                        case 3:
                            this.setPalette(1, -8913152);
                            break;
                        case 4:
                            this.setPalette(1, -8925953);
                            break;
                        case 5:
                            this.setPalette(1, -16733696);
                            break;
                        case 6:
                            this.setPalette(1, -16777216);
                            break;
                        case 7:
                            this.setPalette(1, -8947849);
                            break;
                        // Any other code below 32 draws nothing and leaves the pen where it is.
                        default:
                            continue;
                    }
                } else {
                    // Folding lowercase to uppercase keeps glyph slots 65 and up free for the
                    // special characters. This mapping must match measure.
                    if (ch >= 97 && ch <= 122) {
                        ch = ch - 97 + 65;
                    }

                    // accented and special characters have their own glyph slots
                    if (ch != 193 && ch != 225) {
                        if (ch != 211 && ch != 243) {
                            if (ch != 205 && ch != 237) {
                                // Both cases of a letter share one frame, so 'É' (201) and 'é'
                                // (233) both use frame 62.
                                if (ch != 201 && ch != 233) {
                                    if (ch != 218 && ch != 250) {
                                        if (ch != 209 && ch != 241) {
                                            if (ch == 161) {
                                                ch = 65;
                                            } else if (ch == 191) {
                                                ch = 66;
                                            } else if (ch == 223) {
                                                ch = 67;
                                            } else if (ch != 196 && ch != 228) {
                                                if (ch != 214 && ch != 246) {
                                                    if (ch != 220 && ch != 252) {
                                                        if (ch == 231) {
                                                            ch = 71;
                                                        } else if (ch != 192 && ch != 224) {
                                                            if (ch != 210 && ch != 242) {
                                                                if (ch != 204 && ch != 236) {
                                                                    if (ch != 200 && ch != 232) {
                                                                        if (ch != 217 && ch != 249) {
                                                                            if (ch != 194 && ch != 226) {
                                                                                if (ch != 212 && ch != 244) {
                                                                                    if (ch != 206 && ch != 238) {
                                                                                        if (ch != 202 && ch != 234) {
                                                                                            if (ch != 219 && ch != 251) {
                                                                                                if (ch != 195 && ch != 227) {
                                                                                                    if (ch != 213 && ch != 245) {
                                                                                                        // Every character not matched above drops by 32, so
                                                                                                        // 'A' and 'a' both land on frame 33 and ASCII 33 to
                                                                                                        // 90 fill frames 1 to 58; the special slots run from
                                                                                                        // 59 to 83.
                                                                                                        if (ch != 150 && ch != 45) {
                                                                                                            ch -= 32;
                                                                                                        } else {
                                                                                                            // Code 150 and '-' share frame 13, which 45 would
                                                                                                            // reach by subtracting 32 anyway.
                                                                                                            ch = 13;
                                                                                                        }
                                                                                                    } else {
                                                                                                        ch = 83;
                                                                                                    }
                                                                                                } else {
                                                                                                    ch = 82;
                                                                                                }
                                                                                            } else {
                                                                                                ch = 81;
                                                                                            }
                                                                                        } else {
                                                                                            ch = 80;
                                                                                        }
                                                                                    } else {
                                                                                        ch = 79;
                                                                                    }
                                                                                } else {
                                                                                    ch = 78;
                                                                                }
                                                                            } else {
                                                                                ch = 77;
                                                                            }
                                                                        } else {
                                                                            ch = 76;
                                                                        }
                                                                    } else {
                                                                        ch = 75;
                                                                    }
                                                                } else {
                                                                    ch = 74;
                                                                }
                                                            } else {
                                                                ch = 73;
                                                            }
                                                        } else {
                                                            ch = 72;
                                                        }
                                                    } else {
                                                        ch = 70;
                                                    }
                                                } else {
                                                    ch = 69;
                                                }
                                            } else {
                                                ch = 68;
                                            }
                                        } else {
                                            ch = 64;
                                        }
                                    } else {
                                        ch = 63;
                                    }
                                } else {
                                    ch = 62;
                                }
                            } else {
                                ch = 61;
                            }
                        } else {
                            ch = 60;
                        }
                    } else {
                        ch = 59;
                    }

                    // Glyphs are drawn untransformed with their anchor at the pen.
                    this.drawSprite(ch, penX, penY, 0);
                    // The frame index becomes the offset of its 4-byte frameTable entry.
                    ch *= 4;
                    // Advance is the glyph's unsigned width minus its x offset plus the spacing
                    // from frame 0's x offset: width 7, offset 1 and spacing 1 give 7.
                    int advance = (this.frameTable[ch] & 255) - this.frameTable[ch + 2] + this.frameTable[2];
                    if (Engine.tightText) {
                        advance -= 3;
                    }

                    penX += advance;
                }
            } catch (Exception e) {
                System.out.println("Exception drawing char: " + ch + " Found in string: " + text + " at index: " + index);
            }
        }

        // Runs after the loop whatever color codes appeared, so the next string starts with the
        // saved color.
        this.palettes[this.variant][1] = savedColor;
    }

    /**
     * Flat banks report frame 0's height; others read the shared currentFrame, so the result
     * follows whichever frame any bank selected last.
     */
    final int getLineHeight() {
        byte value = this.flat ? this.frameTable[1] : this.frameTable[currentFrame * 4 + 1];
        return value & 255;
    }

    /**
     * measure writes into the shared static, which is read back before another call can replace
     * it.
     */
    private int measureWidth(String text) {
        measure(text);
        return measuredWidth;
    }

    /**
     * Same rule as getLineHeight, applied to the width byte.
     */
    final int getCharWidth() {
        byte value = this.flat ? this.frameTable[0] : this.frameTable[currentFrame * 4 + 0];
        return value & 255;
    }

    /**
     * Reads the resource with one read call into a 56000-byte buffer and copies the bytes read
     * into an exact-size array for parseSprite. A missing resource gives a null stream whose
     * NullPointerException is caught and logged, leaving the bank's fields as they were. The
     * boolean is ignored.
     */
    final void loadSprite(String name, boolean unused) {
        try {
            InputStream stream = this.getClass().getResourceAsStream(name + ".bsprite");
            byte[] buffer = new byte[56000];
            int read = stream.read(buffer, 0, buffer.length);
            byte[] data = new byte[read];
            System.arraycopy(buffer, 0, data, 0, read);
            stream.close();
            this.parseSprite(data, 0);
        } catch (Exception e) {
            System.out.println(e + ": can't load image " + name);
        }

        System.gc();
    }

    /**
     * Only the second flag is passed on, and loadSprite ignores it, so this is a plain load that
     * leaves flat unchanged.
     */
    final void loadSpriteLite(String name, boolean first, boolean second, boolean third) {
        this.loadSprite(name, second);
    }

    /**
     * The int arguments are ignored; flat is set only after parsing, so the bank then draws frame
     * indices directly.
     */
    final void loadFlatSprite(String name, int first, int second, boolean flag) {
        this.loadSprite(name, flag);
        this.flat = true;
        System.gc();
    }

    /**
     * Same steps as loadFlatSprite, used by the loading constructor.
     */
    private void loadSpriteSingle(String name, boolean first, boolean second, boolean third) {
        this.loadSprite(name, second);
        this.flat = true;
        System.gc();
    }

    /**
     * Reads the layout in order, every 16-bit value low byte first: pixel format, two skipped
     * bytes, palette and color counts, the palettes, frame count, frame geometry, each frame's
     * size and pixels, then animation steps and links. Any exception, such as truncated data or
     * more than 8 palettes, is swallowed and leaves the fields filled up to that point.
     */
    private void parseSprite(byte[] data, int offset) {
        try {
            System.gc();
            // Low byte first, so the bytes 0x00 0x02 read as 512.
            this.pixelFormat = (short) ((data[offset++] & 255) + ((data[offset++] & 255) << 8));
            ++offset;
            ++offset;
            this.paletteCount = data[offset++] & 255;
            int colorCount = data[offset++] & 255;
            // Always 8 slots, whatever paletteCount says.
            this.palettes = new int[8][];

            for (int p = 0; p < this.paletteCount; ++p) {
                this.palettes[p] = new int[colorCount];

                for (int c = 0; c < colorCount; ++c) {
                    short color = (short) ((data[offset++] & 255) + ((data[offset++] & 255) << 8));
                    // expand 4-bit ARGB channels to 8 bits each
                    int alpha = (color & 0xf000) >> 12;
                    int red = (color & 3840) >> 8;
                    int green = (color & 240) >> 4;
                    int blue = color & 15;
                    // Each nibble is repeated into both halves of its byte, so 0xF84C becomes
                    // 0xFF8844CC.
                    this.palettes[p][c] = alpha << 28 | alpha << 24 | red << 20 | red << 16 | green << 12 | green << 8 | blue << 4 | blue;
                }
            }

            short frameCount = (short) ((data[offset++] & 255) + ((data[offset++] & 255) << 8));
            this.frameStart = new int[frameCount];
            this.frameTable = new byte[frameCount * 4];
            System.arraycopy(data, offset, this.frameTable, 0, this.frameTable.length);
            offset += this.frameTable.length;
            this.data = new byte[frameCount][];
            int start = 0;
            // Banks under 36 frames, or every bank while Engine.forceCache is on, get cache
            // bookkeeping; larger banks are decoded on every draw.
            if (frameCount < 36 || Engine.forceCache) {
                this.spriteCount = frameCount;
                this.lowMemory = false;
                if (Engine.forceCache) {
                    this.lowMemory = true;
                }

                this.cached = new boolean[frameCount];
                this.cacheIndex = new int[frameCount];
                this.cacheable = true;
            }

            for (int f = 0; f < frameCount; ++f) {
                if (this.cacheable) {
                    this.cached[f] = false;
                    this.cacheIndex[f] = -1;
                }

                // Each frame's pixel block is preceded by its 16-bit byte length.
                short size = (short) ((data[offset++] & 255) + ((data[offset++] & 255) << 8));
                this.data[f] = new byte[size];
                System.arraycopy(data, offset, this.data[f], 0, size);
                offset += size;
                this.frameStart[f] = start;
                start += this.frameTable[f * 4];
            }

            short animCount;
            // A zero count leaves animTable as it was, null for a fresh bank.
            if ((animCount = (short) ((data[offset++] & 255) + ((data[offset++] & 255) << 8))) > 0) {
                this.animTable = new byte[animCount * 4];
                System.arraycopy(data, offset, this.animTable, 0, this.animTable.length);
                offset += this.animTable.length;
            }

            short linkCount;
            // Each link is two 16-bit values stored side by side in animLinks.
            if ((linkCount = (short) ((data[offset++] & 255) + ((data[offset++] & 255) << 8))) > 0) {
                this.animLinks = new short[linkCount * 2];

                for (int l = 0; l < linkCount; ++l) {
                    this.animLinks[l * 2 + 0] = (short) ((data[offset++] & 255) + ((data[offset++] & 255) << 8));
                    this.animLinks[l * 2 + 1] = (short) ((data[offset++] & 255) + ((data[offset++] & 255) << 8));
                }
            }

            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Turns a step's flag byte into a MIDP Sprite transform: 128 gives TRANS_MIRROR (2), 64 gives
     * TRANS_ROT180 (3), 192 gives TRANS_MIRROR_ROT180 (1), and any other byte, including one with
     * extra low bits set, gives 0. The result is also stored in flipMode.
     */
    private static int mapFlipFlags(int flags) {
        int mode;
        switch (flags & 255) {
            case 64:
                mode = 3;
                break;
            case 128:
                mode = 2;
                break;
            case 192:
                mode = 1;
                break;
            default:
                mode = 0;
                break;
        }

        flipMode = mode;
        return flipMode;
    }

    /**
     * Draws one frame with its anchor offset at (x, y), skipping frames out of range, of zero
     * width or height, or wholly outside the clip. It either unpacks the frame through the active
     * palette into a new RGB image or draws the image stored in its Engine cache slot; any
     * exception ends the call silently.
     */
    final void drawSprite(int frame, int x, int y, int transform) {
        try {
            if (this.frameTable == null) {
                return;
            }

            if (frame >= 0 && frame < this.frameTable.length / 4) {
                int base = frame * 4;
                int width = this.frameTable[base + 0] & 255;
                int height = this.frameTable[base + 1] & 255;
                if (width > 0 && height > 0) {
                    // With transform bit 0 set, as for 1 and 3, the x offset is measured from the
                    // right edge: width 10 and offset 2 place the image 8 pixels left of x instead
                    // of 2.
                    int drawX = x - ((transform & 1) != 0 ? width - this.frameTable[base + 2] : this.frameTable[base + 2]);
                    int drawY = y - this.frameTable[base + 3];
                    // The frame is skipped only when it lies wholly outside the current clip
                    // rectangle.
                    if (drawX + width >= graphics.getClipX() && drawY + height >= graphics.getClipY() && drawX < graphics.getClipX() + graphics.getClipWidth() && drawY < graphics.getClipY() + graphics.getClipHeight()) {
                        // Decoding happens unless the bank is cacheable, the frame is marked
                        // cached, its slot image exists and the slot is not free; in low-memory
                        // mode the slot must also be above 0 and forceCache still on.
                        if (this.lowMemory && (!Engine.forceCache || this.cacheIndex[frame] <= 0) || !this.cacheable || !this.cached[frame] || Engine.cacheImages[this.cacheIndex[frame]] == null || Engine.cacheSlotFree[this.cacheIndex[frame]]) {
                            int[] palette = this.palettes[this.variant];
                            int pixelCount = width * height;
                            // pad the buffer so packed formats can always write whole bytes
                            while (pixelCount++ % 8 != 0) {
                            }
                            // The loop post-increments, so the length ends one past the next
                            // multiple of 8 at or above width*height: 15 pixels give 17, and so do
                            // 16.
                            int[] pixels = new int[pixelCount];
                            // Each byte holds 8 one-bit palette indices, high bit first.
                            if (this.pixelFormat == 512) {
                                byte[] source = this.data[frame];
                                int src = 0;
                                int dst = 0;
                                int total = width * height;
                                while (dst < total) {
                                    pixels[dst++] = palette[source[src] >> 7 & 1];
                                    pixels[dst++] = palette[source[src] >> 6 & 1];
                                    pixels[dst++] = palette[source[src] >> 5 & 1];
                                    pixels[dst++] = palette[source[src] >> 4 & 1];
                                    pixels[dst++] = palette[source[src] >> 3 & 1];
                                    pixels[dst++] = palette[source[src] >> 2 & 1];
                                    pixels[dst++] = palette[source[src] >> 1 & 1];
                                    pixels[dst++] = palette[source[src] & 1];
                                    src++;
                                }
                            } else if (this.pixelFormat == 1024) {
                                byte[] source = this.data[frame];
                                int src = 0;
                                int dst = 0;
                                int total = width * height;
                                while (dst < total) {
                                    pixels[dst++] = palette[source[src] >> 6 & 3];
                                    pixels[dst++] = palette[source[src] >> 4 & 3];
                                    pixels[dst++] = palette[source[src] >> 2 & 3];
                                    pixels[dst++] = palette[source[src] & 3];
                                    src++;
                                }
                            } else if (this.pixelFormat == 5632) {
                                byte[] source = this.data[frame];
                                int src = 0;
                                int dst = 0;
                                int total = width * height;
                                while (dst < total) {
                                    pixels[dst++] = palette[source[src] >> 4 & 15];
                                    pixels[dst++] = palette[source[src] & 15];
                                    src++;
                                }
                            } else if (this.pixelFormat == 22018) {
                                byte[] source = this.data[frame];
                                int pos = 0;
                                int total = width * height;
                                while (pos < total) {
                                    pixels[pos] = palette[source[pos++] & 255];
                                }
                            } else if (this.pixelFormat == 9985) {
                                byte[] source = this.data[frame];
                                int src = 0;
                                int dst = 0;
                                int total = width * height;
                                while (dst < total) {
                                    int value = source[src++] & 255;
                                    if (value > 127) {
                                        // run of a single palette color
                                        int color = palette[source[src++] & 255];
                                        value -= 128;
                                        while (value-- > 0) {
                                            pixels[dst++] = color;
                                        }
                                    } else {
                                        pixels[dst++] = palette[value];
                                    }
                                }
                            }

                            // The image is built with alpha, so pixels left at 0, as for an
                            // unknown format, are transparent.
                            graphics.drawRegion(Image.createRGBImage(pixels, width, height, true), 0, 0, width, height, transform, drawX, drawY, 0);
                            // Decoded frames are stored only when Engine.gameState is 5 or
                            // forceCache is on; otherwise the frame is decoded again on its next
                            // draw.
                            if (Engine.gameState != 5 && !Engine.forceCache) {
                                return;
                            }

                            // Takes the first free slot in 0 to 189, or 190 to 199 with
                            // Engine.altCacheRange, and builds a second image from the same pixels
                            // for it; with none free the frame stays uncached.
                            if (this.cacheable && frame < this.spriteCount) {
                                try {
                                    int firstSlot = 0;
                                    int lastSlot = 190;
                                    if (Engine.altCacheRange) {
                                        firstSlot = 190;
                                        lastSlot = 200;
                                    }

                                    for (int slot = firstSlot; slot < lastSlot; ++slot) {
                                        if (Engine.cacheSlotFree[slot]) {
                                            this.cached[frame] = true;
                                            this.cacheIndex[frame] = slot;
                                            Engine.cacheSlotFree[slot] = false;
                                            Engine.cacheImages[slot] = Image.createRGBImage(pixels, width, height, true);
                                            return;
                                        }
                                    }

                                    return;
                                } catch (Exception e) {
                                    System.out.println("Error on caching..." + e);
                                    return;
                                }
                            }

                            return;
                        }

                        // A cached image is drawn directly when untransformed and through
                        // drawRegion otherwise, at the same offset-adjusted position.
                        if (transform == 0) {
                            graphics.drawImage(Engine.cacheImages[this.cacheIndex[frame]], drawX, drawY, 0);
                            return;
                        }

                        graphics.drawRegion(Engine.cacheImages[this.cacheIndex[frame]], 0, 0, width, height, transform, drawX, drawY, 0);
                        return;
                    }

                    return;
                }

                return;
            }

            return;
        } catch (Exception e) {
        }
    }

    /**
     * Returns each slot this bank holds to Engine and marks its frames uncached; spriteCount is 0
     * for non-cacheable banks, so their null arrays are never read.
     */
    final void clearCache() {
        for (int i = 0; i < this.spriteCount; ++i) {
            this.cached[i] = false;
            if (this.cacheIndex[i] >= 0) {
                Engine.cacheSlotFree[this.cacheIndex[i]] = true;
                Engine.cacheImages[this.cacheIndex[i]] = null;
            }

            this.cacheIndex[i] = -1;
        }
    }

    /**
     * Clears the shared frame statics, so constructing any bank resets the current frame for all
     * of them.
     */
    private void resetState() {
        baseFrame = currentFrame = 0;
        animOffset = 0;
    }

    /**
     * Writes into the active palette only; drawText relies on this for entry 1 and restores it
     * afterwards.
     */
    private void setPalette(int index, int color) {
        this.palettes[this.variant][index] = color;
    }

    SpriteSet() {
        this.resetState();
    }

    /**
     * Loads name as a flat bank; the int arguments are ignored.
     */
    SpriteSet(String name, int first, int second, boolean flagA, boolean flagB, boolean flagC) {
        this.resetState();
        this.loadSpriteSingle(name, flagA, flagB, flagC);
    }

    /**
     * linkIndex indexes animLinks directly, and the value after it gives the first step, counted
     * in 4-byte animTable entries. With animLinks[linkIndex + 1] of 10 and step 2, animOffset is
     * 48 and the frame is animTable[48], read as a signed byte. Flat banks always select frame 0.
     */
    final void selectAnim(int linkIndex, int step) {
        int frame;
        if (!this.flat) {
            animOffset = (this.animLinks[linkIndex + 1] + step) * 4;
            frame = this.animTable[animOffset];
        } else {
            animOffset = 0;
            frame = 0;
        }

        currentFrame = frame;
    }

    /**
     * Sets measuredWidth to the widest line and textHeight to the line count times frame 0's height.
     * The glyph mapping must match drawText.
     */
    final void measure(String text) {
        // An empty string leaves measuredWidth 0 and textHeight at one line; each newline adds a
        // line, so "a\nb" counts two.
        measuredWidth = 0;
        textHeight = this.frameTable[1];
        int lineWidth = 0;

        for (int index = 0; index < text.length(); ++index) {
            int ch = text.charAt(index);

            try {
                if (ch == 32) {
                    // Spaces advance as in drawText; codes below 32 other than newline add
                    // nothing.
                    lineWidth += this.frameTable[0] + this.frameTable[2];
                } else if (ch == 10) {
                    if (lineWidth > measuredWidth) {
                        measuredWidth = lineWidth;
                    }

                    lineWidth = 0;
                    textHeight += this.frameTable[1];
                } else if (ch >= 32) {
                    if (ch >= 97 && ch <= 122) {
                        ch = ch - 97 + 65;
                    }

                    // accented and special characters have their own glyph slots
                    if (ch != 193 && ch != 225) {
                        if (ch != 211 && ch != 243) {
                            if (ch != 205 && ch != 237) {
                                if (ch != 201 && ch != 233) {
                                    if (ch != 218 && ch != 250) {
                                        if (ch != 209 && ch != 241) {
                                            if (ch == 161) {
                                                ch = 65;
                                            } else if (ch == 191) {
                                                ch = 66;
                                            } else if (ch == 223) {
                                                ch = 67;
                                            } else if (ch != 196 && ch != 228) {
                                                if (ch != 214 && ch != 246) {
                                                    if (ch != 220 && ch != 252) {
                                                        if (ch == 231) {
                                                            ch = 71;
                                                        } else if (ch != 192 && ch != 224) {
                                                            if (ch != 210 && ch != 242) {
                                                                if (ch != 204 && ch != 236) {
                                                                    if (ch != 200 && ch != 232) {
                                                                        if (ch != 217 && ch != 249) {
                                                                            if (ch != 194 && ch != 226) {
                                                                                if (ch != 212 && ch != 244) {
                                                                                    if (ch != 206 && ch != 238) {
                                                                                        if (ch != 202 && ch != 234) {
                                                                                            if (ch != 219 && ch != 251) {
                                                                                                if (ch != 195 && ch != 227) {
                                                                                                    if (ch != 213 && ch != 245) {
                                                                                                        if (ch != 150 && ch != 45) {
                                                                                                            ch -= 32;
                                                                                                        } else {
                                                                                                            ch = 13;
                                                                                                        }
                                                                                                    } else {
                                                                                                        ch = 83;
                                                                                                    }
                                                                                                } else {
                                                                                                    ch = 82;
                                                                                                }
                                                                                            } else {
                                                                                                ch = 81;
                                                                                            }
                                                                                        } else {
                                                                                            ch = 80;
                                                                                        }
                                                                                    } else {
                                                                                        ch = 79;
                                                                                    }
                                                                                } else {
                                                                                    ch = 78;
                                                                                }
                                                                            } else {
                                                                                ch = 77;
                                                                            }
                                                                        } else {
                                                                            ch = 76;
                                                                        }
                                                                    } else {
                                                                        ch = 75;
                                                                    }
                                                                } else {
                                                                    ch = 74;
                                                                }
                                                            } else {
                                                                ch = 73;
                                                            }
                                                        } else {
                                                            ch = 72;
                                                        }
                                                    } else {
                                                        ch = 70;
                                                    }
                                                } else {
                                                    ch = 69;
                                                }
                                            } else {
                                                ch = 68;
                                            }
                                        } else {
                                            ch = 64;
                                        }
                                    } else {
                                        ch = 63;
                                    }
                                } else {
                                    ch = 62;
                                }
                            } else {
                                ch = 61;
                            }
                        } else {
                            ch = 60;
                        }
                    } else {
                        ch = 59;
                    }

                    // Same frame drawText would draw, so 'a' and 'A' both measure frame 33.
                    ch *= 4;
                    // Each glyph adds its advance including the letter spacing, which the end of
                    // the method takes back once.
                    lineWidth += (this.frameTable[ch] & 255) - this.frameTable[ch + 2] + this.frameTable[2];
                }
            } catch (Exception e) {
                // A glyph past frameTable is logged and adds no width.
                System.out.println("Exception updating char size: " + ch + " Found in string: " + text + " at index: " + index);
            }
        }

        if (lineWidth > measuredWidth) {
            measuredWidth = lineWidth;
        }

        // The spacing after the last glyph is removed: glyphs of advance 7 and 8 with spacing 1
        // measure 14.
        if (measuredWidth > 0) {
            measuredWidth -= this.frameTable[2];
        }
    }

    /** Draws frame by index with g. */
    final void drawFrame(Graphics g, int frame, int x, int y, int first, int second, int third) {
        // The three trailing ints are ignored; transform 0 lets a non-flat bank apply its step's
        // flip flags.
        graphics = g;
        this.drawFrame(frame, x, y, 0);
    }

    /** Draws text with g; '|' breaks lines. */
    final void drawString(Graphics g, String text, int x, int y, int anchor) {
        graphics = g;
        this.drawText(text.replace('|', '\n'), x, y, anchor);
    }

    /**
     * A negative number's minus sign is drawn with the hyphen frame 13.
     */
    final void drawNumber(Graphics g, int number, int x, int y, int anchor) {
        this.drawString(g, String.valueOf(number), x, y, anchor);
    }

    /**
     * Draws text wrapped to the box of width by height centred on (cx, cy), clipped to it and moved
     * scroll px up; text lower than the box is centred in it. Lines are centred, or left-aligned
     * when centred is false. Returns how many px of text are still below the box, 0 when all of
     * it has shown.
     */
    final int drawTextBox(Graphics g, String text, int cx, int cy, int width, int height, int scroll, boolean centred) {
        // Each '|'-separated paragraph is wrapped with "\n" as the break marker, and the joined
        // text is cut into lines so each line is placed and clipped on its own.
        Vector paragraphs = Engine.split(text, '|');
        StringBuffer wrapped = new StringBuffer();
        for (int i = 0; i < paragraphs.size(); i++) {
            if (i > 0) wrapped.append('\n');
            wrapped.append(this.wrapText((String) paragraphs.elementAt(i), width, "\n"));
        }
        Vector lines = Engine.split(wrapped.toString(), '\n');
        // Line height comes from frame 0, the same value drawText uses for newlines.
        int lineHeight = this.frameTable[1];
        int totalHeight = lines.size() * lineHeight;
        int top = cy - height / 2;
        // Text shorter than the box ignores scroll. With box height 40, six lines of 10 give 60,
        // so with scroll 5 y starts 5 above the top and 15 px remain below the bottom.
        int y = totalHeight < height ? cy - totalHeight / 2 : top - scroll;
        int below = y + totalHeight - (top + height);
        // The caller's clip is saved and restored because setClip replaces it instead of
        // intersecting.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(cx - width / 2, top, width, height);
        graphics = g;
        for (int line = 0; line < lines.size(); line++, y += lineHeight) {
            // Adding frame 0's y offset cancels the one drawText subtracts, so each line's top
            // lands at y; anchor 17 is HCENTER|TOP and 20 is LEFT|TOP.
            if (centred) this.drawText((String) lines.elementAt(line), cx, y + this.frameTable[3], 17);
            else this.drawText((String) lines.elementAt(line), cx - width / 2, y + this.frameTable[3], 20);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        return below > 0 ? below : 0;
    }

    /** Frees every cache slot and clears the cached flags of the sets Engine holds. */
    static void flushCache() {
        // Per-bank flags are cleared first; the loop then frees every slot, including ones held by
        // banks outside these arrays, whose frames drawSprite decodes again because it sees their
        // slots free.
        flushCache(Engine.levelSprites);
        flushCache(Engine.menuSprites);
        flushCache(Engine.fonts);
        for (int slot = 0; slot < Engine.cacheSlotFree.length; ++slot) {
            Engine.cacheSlotFree[slot] = true;
            Engine.cacheImages[slot] = null;
        }
    }

    private static void flushCache(SpriteSet[] sets) {
        // Null arrays and null entries are skipped.
        for (int i = 0; sets != null && i < sets.length; ++i) {
            if (sets[i] != null) {
                sets[i].clearCache();
            }
        }
    }
}
