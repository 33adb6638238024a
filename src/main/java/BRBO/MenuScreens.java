/*
 * Drives the game's front-end screens through Engine's state queue: the run methods are called
 * with a step number, queue follow-up states with Engine.queueState, and leave through
 * Engine.nextState or Engine.goBack. Screens with several pages keep a sub-state in
 * Engine.menuState and copy Engine.nextMenuState into it before their switch, so a page chosen in
 * one tick runs in the next. runLevelSetup and runUnload fill and drop Engine's resource lists and
 * level sprites, keyed on the scene type and on lastLevel. Profile fields are read and written in
 * Engine's stored data at offsets 7 (name string), 13 (byte), 14 (short) and 16-17 (bytes), and
 * runConfirm and runProfileEditor report back to their callers through confirmAnswer, pendingState
 * and Engine.returnMode.
 */
package BRBO;

/**
 * Screen handlers for menus, profile editing and level loading. Each run method takes a step: 0
 * sets up, 1 updates once per tick, 2 paints, and 3, where handled, drops the screen's arrays. All
 * state is static and shared, so fields such as confirmAnswer, pendingState, inMenu and lastLevel
 * are written by one screen and read by another.
 */
public final class MenuScreens {

    /**
     * Scene type taken from Engine.getSceneType at runLevelSetup step 0. runLevelSetup step 3 and
     * runUnload step 0 read it again later, so it keeps the value from the most recent setup until
     * the next one.
     */
    public static int sceneType;
    /**
     * World whose background and colours were last built. runLevelSetup and runUnload compare it
     * with Engine.worldIndex so that an unchanged world keeps its loaded sprites.
     */
    public static int lastLevel;

    // Primary/secondary colour pair for each world.
    public static int[] levelColors = {
        18293, 6858447,
        10303048, 16619433,
        10653704, 13221218,
        1079149, 6145210};

    /**
     * Update counter for runUnload, reset at its step 0; the post-increment test there makes the
     * state advance on the sixth update.
     */
    public static int idleTicks;
    public static int pendingIndex = 0;
    /**
     * Pause-menu rows that get a marker, in ascending order. The paint walks this array with a
     * single index that only moves forward when a row matches, so an entry smaller than the one
     * before it would never be reached. With {2}, only row 2 is marked.
     */
    public static int[] highlightRows = {2};
    /**
     * True while runPauseMenu is open. runHelp and runRecords then draw inside the shared
     * panel instead of a full screen, and runHelp ignores the selector keys.
     */
    public static boolean inMenu;
    /**
     * Seven pause-menu labels, built at runPauseMenu step 0 and set to null at its step 3. Row 4
     * has the sound on/off text appended at paint time rather than stored here.
     */
    public static String[] menuLabels;
    /**
     * Scroll position for runAbout's text box; passed to drawTextBox on each paint and returned to
     * 0 once drawTextBox reports nothing more to scroll.
     */
    public static int scrollOffset;

    /**
     * Built when the class is first loaded, so CMIDlet.instance must already be set by then. If
     * the property is absent, the text "null" is appended. runAbout puts this in place of "x.x.x".
     */
    public static final String versionSuffix = jukebox.CMIDlet.instance.getAppProperty("MIDlet-Version") + "|";
    /**
     * Running sum of Engine.frameTime during runSplashTimer phase 0; once it passes 4000 the
     * screen moves to phase 1.
     */
    public static int elapsedTime;
    /**
     * runSplashTimer phase: 0 paints the banner and adds up frame time, 1 checks the jukebox
     * player and advances on that same update.
     */
    public static int phase;
    /**
     * Reset to 0 at runSplashTimer step 0, so a value from an earlier run is cleared before phase
     * 1 sets it again.
     */
    public static int playerMissing;

    /**
     * runHelp selector state: [0] first selector 0-3, [1] second selector 0-2, [2] body text
     * scroll, [3] focused row 0 or 1, [4] measured width of the focused label.
     */
    public static int[] cursorState;
    /**
     * Labels for runHelp: 0-3 from texts 47-50 for the first selector, 4-15 from texts 0-11 for
     * the second, and 16-27 from texts 128-139 for the body. The second and body texts are indexed
     * as base + 3*first + second, so first 2 and second 1 read slots 11 and 23.
     */
    public static String[] cursorLabels;
    /**
     * Allocated fresh at runRecords step 0, so every slot starts at 0, and set to null at step 3.
     */
    public static int[] recordsCursor;
    /**
     * Labels for runRecords: 0-3 from texts 47-50, 4-15 from texts 0-11; the second line shows
     * slot 4 + 3*first + second.
     */
    public static String[] recordsLabels;
    /**
     * Result of runConfirm for the screen it returns to: 0 none, 1 a soft key other than 2, 2 soft
     * key 2. runLevelSelect, runPauseMenu and runOptions act on it on their next update and reset
     * it to 0.
     */
    public static int confirmAnswer;
    /**
     * Text index shown by runConfirm. Its step 0 always writes 176, so any value stored before the
     * screen opens is replaced.
     */
    public static int confirmTextIndex;
    /**
     * Editable copy of the stored name for runProfileEditor. It is created on the first visit to
     * the name page, then emptied and refilled from offset 7 on each later visit, and the append
     * check keeps it at six characters or fewer.
     */
    public static StringBuffer nameBuffer;
    /**
     * Hand-off to runProfileEditor. -1, the default restored at its step 3, opens the name page. -2
     * keeps the nextMenuState that runLevelSelect already chose. 0, 2 or 4 (set by runOptions as
     * menuIndex * 2) open that page directly, and every confirm then returns with returnMode 2.
     */
    public static int pendingState = -1;
    /**
     * Letter grid for the name page, four rows of nine: row r, column c maps to index r*9 + c, so
     * row 2, column 8 is index 26, the entry "0".
     */
    public static final String[] alphabet = {
        "A", "B", "C", "D", "E", "F", "G", "H", "I",
        "J", "K", "L", "M", "N", "O", "P", "Q", "R",
        "S", "T", "U", "V", "W", "X", "Y", "Z", "0",
        "1", "2", "3", "4", "5", "6", "7", "8", "9"
    };
    public static final byte[] daysInMonth = new byte[]{
        31, 29, 31, 30, 31, 30,
        31, 31, 30, 31, 30, 31
    };

    /**
     * Step 0 fills Engine's background, tile, extra, sprite and object resource lists for the
     * current scene type. Step 1 calls Engine.loadNext once per tick and advances only when it
     * returns true, step 2 paints the loading screen, and step 3 sets level sprite variants and
     * records lastLevel. lastLevel is written only at step 3, so the world-change test at step 0
     * still compares against the world loaded before.
     */
    public static void runLevelSetup(int step) {
        if (step == 0) {
            sceneType = Engine.getSceneType();
            // Background list and colours are rebuilt every time for scene 5 and scenes 7-11, and
            // for other scenes only when worldIndex differs from lastLevel; otherwise the previous
            // backgroundRes and colours stay as they are.
            if (sceneType == 5 || lastLevel != Engine.worldIndex || sceneType >= 7 && sceneType <= 11) {
                if (sceneType == 5 || (sceneType >= 7) && (sceneType <= 11)) {
                    // Scene 7 and the other special scenes build the same three-pair list,
                    // differing only in the second value of the middle pair (1 against 31) and in
                    // the primary colour.
                    if (sceneType == 7) {
                        Engine.backgroundResCount = 3;
                        Engine.backgroundRes = new int[] {
                            0x0D, 2, 0x0E, 1, 0x0F, 1
                        };
                        Engine.primaryColor = 5328205;
                        Engine.secondaryColor = 6858447;
                    } else {
                        Engine.backgroundResCount = 3;
                        Engine.backgroundRes = new int[] {
                            0x0D, 2, 0x0E, 31, 0x0F, 1
                        };
                        Engine.primaryColor = 16089387;
                        Engine.secondaryColor = 6858447;
                    }
                } else {
                    // Worlds 0-4 use one mask for all three background entries. For a worldIndex
                    // of 5 or more, nothing here is written and the earlier list and colours
                    // remain.
                    if (Engine.worldIndex < 5) {
                        int mask;
                        // + binds tighter than <<, so this is 1 << (worldIndex + 1): world 0 gives
                        // 2 and world 3 gives 16.
                        mask = 1 << Engine.worldIndex + 1;

                        Engine.backgroundResCount = 3;
                        Engine.backgroundRes = new int[] {
                            0x0D, mask, 0x0E, mask, 0x0F, mask
                        };

                        // The pair for world w sits at 2w (primary) and 2w + 1 (secondary); world
                        // 1 reads levelColors[2] and levelColors[3].
                        Engine.primaryColor = levelColors[Engine.worldIndex << 1];
                        Engine.secondaryColor = levelColors[(Engine.worldIndex << 1) + 1];
                    }
                }
            }
            // Each case sets only the lists it needs, and lists it does not touch keep whatever an
            // earlier setup stored. Scenes without a case, plus 3, 4 and 50, clear levelFlag; no
            // case sets it to true.
            switch (sceneType) {
                default:
                    Engine.levelFlag = false;
                    break;

                case 2:
                    Engine.tileResCount = 9;
                    Engine.tileRes = new int[] {
                        1, 1, 2, 0x1f, 3, 0x0f, 4, 0x3f, 5, 1, 6, 3, 9, 1,
                        0xa, 1, -1, 0
                    };
                    Engine.extraResCount = 3;
                    // Stored byte 20 shifts the first extra resource id: a stored 2 gives 0x23 + 2
                    // = 0x25. The byte is signed, so a negative stored value lowers the id.
                    byte extraOffset = Engine.readByte(20);
                    Engine.extraRes = new int[] {
                        extraOffset + 0x23, 0xb, 0x28
                    };
                    break;

                case 3:
                    Engine.spriteResCount = 1;
                    Engine.spriteRes = new int[] {
                      0, 1
                    };
                    Engine.levelFlag = false;
                    break;

                case 4:
                    Engine.spriteResCount = 1;
                    Engine.spriteRes = new int[] {
                        0x24, 1
                    };
                    Engine.objectResCount = 1;
                    // Id and type arrays are sized from objectResCount, so entry i of one pairs
                    // with entry i of the other.
                    Engine.objectResIds = new int[Engine.objectResCount];
                    Engine.objectResTypes = new int[Engine.objectResCount];
                    Engine.objectResIds[0] = 0x13;
                    Engine.objectResTypes[0] = 0;
                    Engine.levelFlag = false;
                    break;

                case 5:
                    Engine.spriteResCount = 2;
                    Engine.spriteRes = new int[] {
                        0x10, 1, 0x11, 31
                    };
                    Engine.objectResCount = 4;
                    Engine.objectResIds = new int[Engine.objectResCount];
                    Engine.objectResTypes = new int[Engine.objectResCount];
                    Engine.objectResIds[0] = 0x13;
                    Engine.objectResTypes[0] = 3;
                    Engine.objectResIds[1] = 0x14;
                    Engine.objectResTypes[1] = 0;
                    Engine.objectResIds[2] = 0x15;
                    Engine.objectResTypes[2] = 1;
                    Engine.objectResIds[3] = 0x16;
                    Engine.objectResTypes[3] = 2;
                    break;

                case 13:
                    Engine.spriteResCount = 3;
                    Engine.spriteRes = new int[] {
                        0x10, 1, 7, 1, 8, 1
                    };
                    Engine.objectResCount = 8;
                    Engine.objectResIds = new int[Engine.objectResCount];
                    Engine.objectResTypes = new int[Engine.objectResCount];
                    Engine.objectResIds[0] = 0x14;
                    Engine.objectResTypes[0] = 0;
                    Engine.objectResIds[1] = 0x15;
                    Engine.objectResTypes[1] = 1;
                    Engine.objectResIds[2] = 0x31;
                    Engine.objectResTypes[2] = 1;
                    Engine.objectResIds[3] = 59;
                    Engine.objectResTypes[3] = 4;
                    Engine.objectResIds[4] = 60;
                    Engine.objectResTypes[4] = 4;
                    Engine.objectResIds[5] = 61;
                    Engine.objectResTypes[5] = 4;
                    Engine.objectResIds[6] = 62;
                    Engine.objectResTypes[6] = 4;
                    Engine.objectResIds[7] = 63;
                    Engine.objectResTypes[7] = 4;
                    break;

                // Scenes 17 and 18 set no lists in the switch; like the rest of 14-25 they still
                // get the shared object list below.
                case 17:
                case 18:
                    break;

                case 19:
                    Engine.spriteResCount = 1;
                    Engine.spriteRes = new int[] {
                      0x17, 1
                    };
                    break;

                case 20:
                    Engine.spriteResCount = 1;
                    Engine.spriteRes = new int[] {
                      0x1e, 3
                    };
                    break;

                // Scenes 7-9 reuse scene 5's sprite list with only its two middle object entries.
                // Scenes 10 and 11 reach default, so they only clear levelFlag, although they
                // still get the special background above.
                case 7:
                case 8:
                case 9:
                    Engine.spriteResCount = 2;
                    Engine.spriteRes = new int[] {
                        0x10, 1, 0x11, 31
                    };
                    Engine.objectResCount = 2;
                    Engine.objectResIds = new int[Engine.objectResCount];
                    Engine.objectResTypes = new int[Engine.objectResCount];
                    Engine.objectResIds[0] = 0x14;
                    Engine.objectResTypes[0] = 0;
                    Engine.objectResIds[1] = 0x15;
                    Engine.objectResTypes[1] = 1;
                    break;

                case 21:
                    Engine.spriteResCount = 2;
                    Engine.spriteRes = new int[] {
                      0x1b, 1, 0x1c, 0x1f
                    };
                    break;

                case 14:
                    Engine.spriteResCount = 1;
                    Engine.spriteRes = new int[] {
                      0x1d, 1
                    };
                    break;

                case 15:
                    Engine.spriteResCount = 1;
                    Engine.spriteRes = new int[] {
                      0x1f, 0x1f
                    };
                    break;

                case 16:
                    Engine.spriteResCount = 1;
                    Engine.spriteRes = new int[] {
                      0x22, 3
                    };
                    break;

                case 22:
                    Engine.spriteResCount = 1;
                    Engine.spriteRes = new int[] {
                      0x21, 15
                    };
                    break;

                case 24:
                    Engine.spriteResCount = 1;
                    Engine.spriteRes = new int[] {
                      0x18, 1
                    };
                    break;

                case 25:
                    Engine.spriteResCount = 1;
                    Engine.spriteRes = new int[] {
                      0x20, 0x1f
                    };
                    break;

                case 23:
                    Engine.spriteResCount = 2;
                    Engine.spriteRes = new int[] {
                        0x19, 255, 0x1a, 0x0f
                    };
                    break;

                case 12:
                    Engine.spriteResCount = 2;
                    Engine.spriteRes = new int[] {
                        0x25, 1, 0x26, 3
                    };
                    Engine.objectResCount = 5;
                    Engine.objectResIds = new int[Engine.objectResCount];
                    Engine.objectResTypes = new int[Engine.objectResCount];
                    Engine.objectResIds[0] = 0x31;
                    Engine.objectResTypes[0] = 1;
                    Engine.objectResIds[1] = 0x32;
                    Engine.objectResTypes[1] = 2;
                    Engine.objectResIds[2] = 0x33;
                    Engine.objectResTypes[2] = 3;
                    Engine.objectResIds[3] = 0x34;
                    Engine.objectResTypes[3] = 4;
                    Engine.objectResIds[4] = 0x35;
                    Engine.objectResTypes[4] = 5;
                    break;

                case 50:
                    Engine.levelFlag = false;
                    break;
            }
            // Scenes 14-25 all get these fourteen object entries after their switch case. None of
            // those cases builds an object list, so this is their only one; it replaces any object
            // list left from an earlier scene.
            if (sceneType >= 14 && sceneType <= 25) {
                Engine.objectResCount = 14;
                Engine.objectResIds = new int[Engine.objectResCount];
                Engine.objectResTypes = new int[Engine.objectResCount];
                Engine.objectResIds[0] = 0x29;
                Engine.objectResTypes[0] = 7;
                Engine.objectResIds[1] = 0x2a;
                Engine.objectResTypes[1] = 6;
                Engine.objectResIds[2] = 0x2b;
                Engine.objectResTypes[2] = 8;
                Engine.objectResIds[3] = 0x2c;
                Engine.objectResTypes[3] = 4;
                Engine.objectResIds[4] = 0x2d;
                Engine.objectResTypes[4] = 5;
                Engine.objectResIds[5] = 0x2e;
                Engine.objectResTypes[5] = 2;
                Engine.objectResIds[6] = 0x2f;
                Engine.objectResTypes[6] = 2;
                Engine.objectResIds[7] = 0x30;
                Engine.objectResTypes[7] = 1;
                Engine.objectResIds[8] = 0x36;
                Engine.objectResTypes[8] = 1;
                Engine.objectResIds[9] = 0x37;
                Engine.objectResTypes[9] = 1;
                Engine.objectResIds[10] = 0x38;
                Engine.objectResTypes[10] = 1;
                Engine.objectResIds[11] = 0x39;
                Engine.objectResTypes[11] = 0;
                Engine.objectResIds[12] = 0x3a;
                Engine.objectResTypes[12] = 0;
                Engine.objectResIds[13] = 0x40;
                Engine.objectResTypes[13] = 1;
            }
        }

        // The screen stays in this state until Engine.loadNext returns true.
        if (step == 1 && Engine.loadNext()) Engine.nextState();

        if (step == 2) {
            Engine.setSoftKeys(-5, -5);
            Engine.paintLoading(Engine.graphics);
        }

        if (step == 3) {
            // Same test as step 0, so variants are set only when the background list was rebuilt,
            // and lastLevel is updated only then.
            if (sceneType == 5 || lastLevel != Engine.worldIndex || sceneType >= 7 && sceneType <= 11) {
                if (sceneType == 5 || sceneType >= 7 && sceneType <= 11) {
                    Engine.levelSprites[0].variant = 1;
                    Engine.levelSprites[1].variant = 0;
                    if (sceneType == 7) {
                        Engine.levelSprites[2].variant = 0;
                    }
                } else if (Engine.worldIndex < 5) {
                    // Worlds 0-4 set variant world + 1 on the first three level sprites; world 2
                    // gives variant 3 on each.
                    Engine.levelSprites[0].variant = Engine.worldIndex + 1;
                    Engine.levelSprites[2].variant = Engine.worldIndex + 1;
                    Engine.levelSprites[1].variant = Engine.worldIndex + 1;
                }
                lastLevel = Engine.worldIndex;
            }
            SpriteSet.flushCache();
            return;
        }
    }

    /**
     * Step 0 unloads the level and, for scene 5 or a world change, drops the level sprites and
     * background list; step 1 then waits before advancing. sceneType here is still the value from
     * the last runLevelSetup.
     */
    public static void runUnload(int step) {
        if (step == 0) {
            Engine.unloadLevel();
            if (sceneType == 5 || lastLevel != Engine.worldIndex) {
                // The null check sits in the loop condition, so a null levelSprites skips the loop
                // instead of throwing, and null slots are skipped as well.
                for (int index = 0; Engine.levelSprites != null && index < Engine.levelSprites.length; index++) {
                    if (Engine.levelSprites[index] != null)
                        Engine.levelSprites[index].data = null;
                }
                Engine.levelSprites = null;
                Engine.backgroundRes = null;
            }
            SpriteSet.flushCache();
            idleTicks = 0;
        }

        // idleTicks++ compares the old value: after the reset at step 0 the values 0 to 4 fail and
        // the sixth update, with 5, advances.
        if (step == 1 && idleTicks++ >= 5) Engine.nextState();
    }

    /**
     * Queues state 50 and then state 4 and advances at once; it has no update or paint of its own.
     */
    public static void runIntro(int step) {
        if (step == 0) {
            Engine.queueState(50, true);
            Engine.queueState(4, true);
            Engine.nextState();
        }
    }

    /**
     * Shows menu sprite frame 0 on black for 64 updates, then queues state 2 and advances.
     */
    public static void runLogo(int step) {
        if (step == 0) {
            // menuVars is replaced by a one-slot array used as the tick counter; the update
            // advances when it reaches 64.
            Engine.menuVars = new int[1];
            Engine.menuVars[0] = 0;
            Engine.graphics.setClip(0, 0, Engine.WIDTH, Engine.HEIGHT);
        }

        if (step == 1) {
            Engine.menuVars[0]++;
            if (Engine.menuVars[0] > 63) {
                Engine.queueState(2, true);
                Engine.nextState();
            }
        }

        if (step == 2) {
            Engine.graphics.setColor(0);
            Engine.graphics.fillRect(0, 0, Engine.WIDTH, Engine.HEIGHT);
            Engine.graphics.setClip(0, 0, Engine.WIDTH, Engine.HEIGHT);
            Engine.menuSprites[0].drawFrame(Engine.graphics, 0, 120, 160, 0, 0, 0);
        }
    }

    /**
     * Starts sound 0 and shows the title image with a prompt; any key stops the sound, queues
     * state 5 and advances.
     */
    public static void runTitle(int step) {
        if (step == 0) {
            // playerMissing is 1 when runSplashTimer found no jukebox player, so sound is switched
            // off before the first playSound.
            if (playerMissing == 1) Engine.soundOn = false;
            Engine.graphics.setClip(0, 0, Engine.WIDTH, Engine.HEIGHT);
            Engine.fonts[1].variant = 3;
            Engine.playSound(0);
        }

        // keyPressed and keyRepeated are OR-ed, so a held key counts as well as a fresh press.
        if (step == 1 && (Engine.keyPressed | Engine.keyRepeated) != 0) {
            Engine.stopSound();
            Engine.queueState(5, true);
            Engine.nextState();
        }

        if (step == 2) {
            Engine.graphics.setClip(0, 0, Engine.WIDTH, Engine.HEIGHT);
            Engine.menuSprites[0].drawFrame(Engine.graphics, 0, 120, 160, 0, 0, 0);
            Engine.drawPrompt(Engine.fonts[1], 120, Engine.HEIGHT - 16, 0x11);
        }
    }

    /**
     * Main menu and stage picker run as sub-states in Engine.menuState. Setup sub-states 0, 2, 4
     * and 6 build a menu and pass to their input sub-states 1, 3, 5 and 7; sub-state 8 shows a
     * notice and 9 sends the player to the profile editor. A pick in 7 queues the chosen stage's
     * states and leaves.
     */
    public static void runLevelSelect(int step) {
        if (step == 0) {
            Engine.menuVars = new int[3];
            Engine.menuTexts = new String[13];

            String profileName = Engine.readString(7);
            // The profile counts as incomplete when the stored name is empty, byte 13 is 2, or the
            // short at offset 14 equals 1979; any one of these routes to sub-state 9.
            if (profileName.length() == 0 || Engine.readByte(13) == 2 || Engine.readShort(14) == 1979) Engine.nextMenuState = 9;
            else {
                Engine.nextMenuState = 0;
                // worldIndex and lastLevel are set to the same value, so runLevelSetup's
                // world-change test sees no change for index 5.
                Engine.worldIndex = 5;
                lastLevel = 5;
            }

            Engine.initMenu();
            Engine.playSound(0);

            Engine.setSoftKeys(-5, -3);
        }

        if (step == 1) {
            // Copied before the switch: a case that sets nextMenuState only runs the target case
            // on the next tick.
            Engine.menuState = Engine.nextMenuState;
            Engine.updateMenu();
            Engine.updateInput();

            switch (Engine.menuState) {
                case 9:
                    // Profile is incomplete: queue the profile editor first.
                    Engine.queueState(30, false);
                    Engine.queueState(5, false);
                    Engine.nextState();

                    // Picks which editor page opens: the name page if the name is empty, then the
                    // byte 13 page, then the date page. pendingState -2 makes runProfileEditor keep
                    // this choice instead of starting at page 0.
                    if (Engine.readString(7).length() == 0) {
                        Engine.nextMenuState = 0;
                    } else if (Engine.readByte(13) == 2) {
                        Engine.nextMenuState = 2;
                    } else if (Engine.readShort(14) == 1979) {
                        Engine.nextMenuState = 4;
                    }

                    pendingState = -2;
                    break;

                case 0:
                    Engine.setSoftKeys(-5, -3);
                    // profileValue comes from a five-byte record picked by profileData[436]: with
                    // 436 holding 2 it reads profileData[391 + 10 + 4], that is profileData[405].
                    Engine.profileValue = Engine.profileData[391 + Engine.profileData[436] * 5 + 4];
                    Engine.setupMenu(0, 9, 0, 2047);
                    Engine.menuTexts[0] = Engine.texts[282] + Engine.credits;
                    Engine.menuTexts[4] = Engine.texts[12];
                    Engine.menuTexts[5] = Engine.texts[13];
                    Engine.menuTexts[6] = Engine.texts[14];
                    Engine.menuTexts[7] = Engine.texts[15];
                    Engine.menuTexts[8] = Engine.texts[22];
                    Engine.menuTexts[9] = Engine.texts[16];
                    Engine.menuTexts[10] = Engine.texts[17];
                    Engine.menuTexts[11] = Engine.texts[21];
                    Engine.menuTexts[12] = Engine.texts[175];
                    Engine.menuTexts[2] = Engine.texts[201];
                    // menuVars[0] is the first list item in the three-row window of the paint; 3
                    // starts the window at item 3, the first item not drawn as a fixed box.
                    Engine.menuVars[0] = 3;
                    Engine.resetCursor();
                    // runProfileEditor sets returnMode 2 when it returns; this screen then reopens
                    // at once, and returnMode is not reset here.
                    if (Engine.returnMode == 2) {
                        Engine.openScreen(0x0b);
                        return;
                    }

                    // A pending notice is shown once, and only when profile byte 443 is 0;
                    // clearing noticePending here keeps it from appearing on later visits to
                    // sub-state 0.
                    if (Engine.noticePending && Engine.profileData[443] == 0) {
                        Engine.nextMenuState = 8;
                        Engine.menuTexts[3] = Engine.noticeText();
                        Engine.menuVars[1] = 0;
                        Engine.noticePending = false;

                    } else Engine.nextMenuState = 1;
                    break;

                case 1:
                    int selected = Engine.menuIndex;
                    // Returning from runConfirm spends this tick on confirmAnswer. Only a soft key
                    // 2 answer on item 8 acts, clearing bit 0 of runFlags.
                    if (confirmAnswer > 0) {
                        if (confirmAnswer == 2 && selected == 8) Engine.runFlags &= ~1;

                        confirmAnswer = 0;
                        Engine.setSoftKeys(-5, -3);
                        return;
                    }
                    // Only select or soft key 2 go on past this point; any other input ends the
                    // tick.
                    if (!Engine.selectPressed() && Engine.softKey != 2) return;

                    Engine.playSound(3);
                    // Item 1 with no credits left only clears bit 0 of runFlags. Otherwise
                    // progress is reset, worldIndex set to -1 and state 6 queued before advancing.
                    if (selected == 1) {
                        if (Engine.credits <= 0) {
                            Engine.runFlags &= ~1;
                            return;
                        }
                        Engine.progress = 0;
                        Engine.worldIndex = -1;
                        Engine.setPlayMode(1);
                        Engine.queueState(6, false);
                        Engine.nextState();
                    } else {
                        // Items 4-8 open other screens by id, item 2 moves to the world grid
                        // inside this screen, and item 0 stops sound, sets exitRequested and
                        // clears run flag bit 0. Item 3 has no branch here.
                        if (selected == 5) Engine.openScreen(0x0b);
                        else if (selected == 6) Engine.openScreen(0x0a);
                        else if (selected == 7) Engine.openScreen(9);
                        else if (selected == 8) Engine.openScreen(0x1b);
                        else if (selected == 2) Engine.nextMenuState = 2;
                        else if (selected == 4) Engine.openScreen(8);
                        else if (selected == 0) {
                            Engine.stopSound();
                            Engine.exitRequested = true;
                            Engine.runFlags &= ~1;
                        }
                    }
                    break;

                case 8:
                    // menuVars[1], zeroed in sub-state 0, limits setHint to the first tick of
                    // sub-state 8.
                    if (Engine.menuVars[1] == 0) {
                        Engine.setHint(0, Engine.menuTexts[3]);
                        Engine.menuVars[1]++;
                    }
                    // Any key leaves the notice and returns to the main list.
                    if ((Engine.keyPressed | Engine.keyRepeated) != 0) {
                        Engine.resetCursor();
                        Engine.nextMenuState = 1;
                    }
                    break;

                case 2:
                    // Five items: texts 47-50 and then text 59. The paint lays out the first four
                    // as a two-column grid and the last as a wide box below them.
                    Engine.setupMenu(2, 5, 0, 255);
                    Engine.menuTexts[4] = Engine.texts[47];
                    Engine.menuTexts[5] = Engine.texts[48];
                    Engine.menuTexts[6] = Engine.texts[49];
                    Engine.menuTexts[7] = Engine.texts[50];
                    Engine.menuTexts[8] = Engine.texts[59];
                    Engine.setHint(0, Engine.texts[58]);
                    Engine.setSoftKeys(-2, -3);
                    Engine.nextMenuState = 3;
                    break;

                case 3:
                    if (!Engine.selectPressed() && Engine.softKey != 2) {
                        // Soft key 1 goes back to sub-state 0, which rebuilds the main menu from
                        // scratch.
                        if (Engine.softKey == 1) Engine.nextMenuState = 0;
                        return;
                    }

                    Engine.playSound(3);
                    selected = Engine.menuIndex;

                    if (selected == 4) {
                        // Random pick among the unlocked stages of a random world.
                        Engine.worldIndex = (Engine.random.nextInt() & 0xffff) % 4;
                        // Each world owns three unlock bits at bit offset world*3 in the short at
                        // 441; world 2 uses bits 6-8.
                        int unlocked = Engine.readShort(441) >> Engine.worldIndex * 3;
                        unlocked &= 7;
                        // Draws stages until one has its bit set, so this relies on the chosen
                        // world having at least one of its three bits set; otherwise the loop does
                        // not end.
                        do Engine.stageIndex = (Engine.random.nextInt() & 0xffff) % 3;
                        while ((unlocked & (1 << Engine.stageIndex)) == 0);

                        Engine.menuTexts[1] = Engine.texts[59];
                        // menuVars[2] = 1 marks the random path, so soft key 1 in sub-state 7
                        // returns to the world grid (2) instead of the stage list (4).
                        Engine.menuVars[2] = 1;
                        Engine.nextMenuState = 6;
                    } else {
                        Engine.worldIndex = selected;
                        Engine.menuVars[2] = 0;
                        Engine.nextMenuState = 4;
                    }
                    // Takes the world's grid label, menuTexts[4 + worldIndex], as the header
                    // before sub-state 4 overwrites those slots with stage names.
                    Engine.menuTexts[0] = Engine.menuTexts[4 + Engine.worldIndex];
                    break;

                case 4: {
                    // Same three-bit extraction as the random pick. The mask is passed to
                    // setupMenu, and locked stages keep the placeholder menuTexts[2], which holds
                    // text 201 from sub-state 0.
                    int unlocked = Engine.readShort(441) >> Engine.worldIndex * 3;
                    unlocked &= 7;
                    Engine.setupMenu(0, 3, 0, unlocked);
                    Engine.menuTexts[4] = Engine.menuTexts[2];
                    Engine.menuTexts[5] = Engine.menuTexts[2];
                    Engine.menuTexts[6] = Engine.menuTexts[2];
                    if ((unlocked & 1) != 0) {
                        // Stage names come from text world*3 + stage, so world 1, stage 2 reads
                        // text 5.
                        Engine.menuTexts[4] = Engine.texts[Engine.worldIndex * 3];
                    }
                    if ((unlocked & 2) != 0) {
                        Engine.menuTexts[5] = Engine.texts[Engine.worldIndex * 3 + 1];
                    }
                    if ((unlocked & 4) != 0) {
                        Engine.menuTexts[6] = Engine.texts[Engine.worldIndex * 3 + 2];
                    }
                    // Hint 141 while any of the three stages is locked, 57 once all three bits are
                    // set.
                    Engine.setHint(0, Engine.texts[(unlocked & 7) != 7 ? 141 : 57]);
                    Engine.setSoftKeys(-2, -3);
                    Engine.nextMenuState = 5;
                    break;
                }

                case 5:
                    if (!Engine.selectPressed() && Engine.softKey != 2) {
                        // Soft key 1 returns to the world grid setup, sub-state 2.
                        if (Engine.softKey == 1) Engine.nextMenuState = 2;
                        return;
                    }
                    Engine.playSound(3);
                    Engine.stageIndex = Engine.menuIndex;
                    // The chosen stage's label becomes menuTexts[1], drawn as the heading in
                    // sub-states 6 and 7.
                    Engine.menuTexts[1] = Engine.menuTexts[4 + Engine.stageIndex];
                    Engine.nextMenuState = 6;
                    break;

                case 6:
                    // Three options from texts 60-62; the paint shows each with its stored record.
                    Engine.setupMenu(0, 3, 0, 255);
                    Engine.menuTexts[4] = Engine.texts[60];
                    Engine.menuTexts[5] = Engine.texts[61];
                    Engine.menuTexts[6] = Engine.texts[62];
                    Engine.resetCursor();
                    Engine.setSoftKeys(-2, -3);
                    Engine.nextMenuState = 7;
                    break;

                case 7:
                    if (!Engine.selectPressed() && Engine.softKey != 2) {
                        if (Engine.softKey == 1) Engine.nextMenuState = Engine.menuVars[2] != 1 ? 4 : 2;
                        return;
                    }
                    Engine.setPlayMode(1);
                    Engine.stageOption = Engine.menuIndex;
                    // Queues state 14 + world*3 + stage (world 1, stage 2 gives 19), then 12, then
                    // 5, and advances; stageOption holds the chosen option index for them.
                    Engine.queueState(14 + Engine.worldIndex * 3 + Engine.stageIndex, true);
                    Engine.queueState(12, true);
                    Engine.queueState(5, true);
                    Engine.nextState();
                    break;
            }
        }

        // Nothing is painted while returnMode is positive or in sub-state 9, which has no menu of
        // its own.
        if (step == 2 && Engine.returnMode <= 0) {
            if (Engine.menuState != 9) {
                int count = Engine.menuCount;
                int selected = Engine.menuIndex;
                // Backdrop shared with runAbout, runOptions, runRecords and runProfileEditor: menu
                // sprite frame 12, the level background clipped below y 53, then the full clip
                // restored.
                Engine.menuSprites[0].drawFrame(Engine.graphics, 12, 0, 0, 0, 0, 0);
                Engine.graphics.setClip(0, 53, Engine.WIDTH, Engine.HEIGHT - 53);
                Engine.levelSprites[0].drawFrame(Engine.graphics, 0, 120, 160, 0, 0, 0);
                Engine.graphics.setClip(0, 0, Engine.WIDTH, Engine.HEIGHT);

                Engine.fonts[1].variant = 3;
                Engine.fonts[1].drawString(Engine.graphics, Engine.headerText, Engine.WIDTH - 2, 40, 24);
                Engine.fonts[1].variant = 1;
                Engine.fonts[1].drawString(Engine.graphics, Engine.menuTexts[0], 2, 40, 20);
                switch (Engine.menuState) {
                    default: {
                        int y = 160 - 8 * count;
                        Engine.graphics.setColor(65280);
                        Engine.graphics.fillRect(0, y + (8 * selected << 1) - 2, Engine.WIDTH, 12);
                        for (int item = 0; item < count; item++) {
                            Engine.fonts[1].drawString(Engine.graphics, Engine.menuTexts[4 + item], 120, y, 17);
                            y += 16;
                        }
                        break;
                    }

                    case 0:
                    case 1:
                    case 8: {
                        Engine.fonts[3].variant = 2;
                        Engine.fonts[5].variant = 0;

                        // Item 0 is a single bar at y 62. When selected it blinks between two
                        // colours inside a wider outline with a down arrow; otherwise it shows a
                        // strip of levelSprites[1] clipped to the bar.
                        if (selected == 0) {
                            Engine.graphics.setColor(Engine.blinkColor(16089387, 16777215));
                            Engine.graphics.fillRect(12, 62, 216, 12);
                            Engine.graphics.setColor(0);
                            Engine.graphics.drawRect(10, 60, 219, 15);
                            Engine.drawArrow(Engine.fonts[5], 1, 120, 78, 0, 1, 8);
                            Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[4], 120, 63, 17);
                        } else {
                            Engine.levelSprites[1].variant = 0;
                            Engine.graphics.setClip(12, 62, 216, 12);
                            Engine.levelSprites[1].drawFrame(Engine.graphics, 0, 120, 62, 0, 0, 0);
                            Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[4], 120, 63, 17);
                            Engine.graphics.setClip(0, 0, 500, 500);
                            Engine.graphics.setColor(0);
                            Engine.graphics.drawRect(12, 62, 216, 12);
                        }

                        Engine.fonts[3].variant = 3;

                        // Items 1 and 2 are 40 px boxes at y 111 and y 178; a selected box blinks
                        // and gets arrows above and below it.
                        if (selected == 1) {
                            Engine.graphics.setColor(Engine.blinkColor(16089387, 16777215));
                            Engine.graphics.fillRect(12, 111, 216, 40);
                            Engine.graphics.setColor(0);
                            Engine.graphics.drawRect(10, 109, 219, 43);
                            Engine.drawArrow(Engine.fonts[5], 1, 120, 155, 0, 1, 8);
                            Engine.drawArrow(Engine.fonts[5], 0, 120, 107, 0, -1, 8);
                        } else {
                            Engine.menuSprites[1].variant = 0;
                            Engine.menuSprites[1].drawFrame(Engine.graphics, 0, 120, 111, 0, 0, 0);
                            Engine.graphics.setColor(0);
                            Engine.graphics.drawRect(12, 111, 216, 40);
                        }
                        // The vertical offset of item 1's text depends on layoutVariant. With
                        // variant 1, a text whose '|' appears after its first character starts at
                        // y 120 instead of 125.
                        if (Engine.layoutVariant == 5) {
                            Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[5], 100, 124, 0);
                        } else if (Engine.layoutVariant == 1) {
                            if (Engine.menuTexts[5].indexOf('|') <= 0) {
                                Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[5], 98, 125, 0);
                            } else {
                                Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[5], 98, 120, 0);
                            }
                        } else {
                            Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[5], 100, 120, 0);
                        }

                        if (selected == 2) {
                            Engine.graphics.setColor(Engine.blinkColor(16089387, 16777215));
                            Engine.graphics.fillRect(12, 178, 216, 40);
                            Engine.graphics.setColor(0);
                            Engine.graphics.drawRect(10, 176, 219, 43);
                            Engine.drawArrow(Engine.fonts[5], 0, 120, 174, 0, -1, 8);
                            Engine.drawArrow(Engine.fonts[5], 1, 120, 222, 0, 1, 8);
                        } else {
                            Engine.menuSprites[1].variant = 0;
                            Engine.menuSprites[1].drawFrame(Engine.graphics, 0, 120, 178, 0, 0, 0);
                            Engine.graphics.setColor(0);
                            Engine.graphics.drawRect(12, 178, 216, 40);
                        }
                        if (Engine.layoutVariant == 5) Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[6], 148, 188, 24);
                        else Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[6], 148, 192, 24);
                        Engine.menuSprites[0].drawFrame(Engine.graphics, 4, 181, 198, 0, 0, 0);
                        Engine.drawMarker(Engine.graphics, 15, 190, 0);
                        // profileValue, read in sub-state 0, is drawn inside the item 1 box.
                        Engine.drawValue(60, 131, Engine.profileValue);
                        // Keep the selected row inside the three visible list rows.
                        if (selected >= 3) {
                            // Example: window at 3 and the selection moving to 6; 6 >= 3 + 3, so
                            // the window starts at 4 and shows items 4-6. Moving back up to 3 puts
                            // the window start at 3.
                            if (selected >= Engine.menuVars[0] + 3) Engine.menuVars[0] = selected - 3 + 1;
                            else if (selected < Engine.menuVars[0]) Engine.menuVars[0] = selected;
                        }
                        // List rows are 18 px apart from y 245, each showing menuTexts[4 + row];
                        // rows 3 and 4 also get a marker.
                        int y = 245;
                        int last = Engine.menuVars[0] + 3;
                        for (int row = Engine.menuVars[0]; row < last; row++) {
                            if (selected >= 3 && row == selected) {
                                Engine.graphics.setColor(Engine.blinkColor(16089387, 16777215));
                                Engine.graphics.fillRect(12, y, 216, 12);
                                Engine.graphics.setColor(0);
                                Engine.graphics.drawRect(10, y - 2, 219, 15);
                            } else {
                                Engine.graphics.setClip(12, y, 216, 12);
                                Engine.levelSprites[1].variant = 0;
                                Engine.levelSprites[1].drawFrame(Engine.graphics, 0, 120, y, 0, 0, 0);
                                Engine.graphics.setClip(0, 0, Engine.WIDTH, Engine.HEIGHT);
                                Engine.graphics.setColor(0);
                                Engine.graphics.drawRect(12, y, 216, 12);
                            }
                            Engine.fonts[3].variant = 3;
                            Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[4 + row], 120, y + 1, 17);
                            if (row == 3 || row == 4) Engine.drawMarker(Engine.graphics, 15, y + 5, 2);
                            y += 18;
                        }
                        // After the loop y lies 54 px below the first row, so y - 54 - 4 + 1 puts
                        // the up arrow just above the window. No list arrows are drawn when a
                        // fixed item (0-2) is selected, since it is then below the window start.
                        if (selected == Engine.menuVars[0]) {
                            Engine.drawArrow(Engine.fonts[5], 0, 120, y - 54 - 4 + 1, 0, -1, 8);
                            if (selected < count - 1) Engine.drawArrow(Engine.fonts[5], 1, 120, (y - 6) + 4, 0, 1, 8);
                        } else if (selected > Engine.menuVars[0]) {
                            Engine.drawArrow(Engine.fonts[5], 0, 120, y - 54 - 4 + 1, 0, -1, 8);
                            if (selected < count - 1) Engine.drawArrow(Engine.fonts[5], 1, 120, y - 6 + 4 - 1, 0, 1, 8);
                        }
                        break;
                    }

                    case 4:
                    case 5: {
                        // Stage list: the world's tile on the left with the header, and the three
                        // stages in rows 36 px apart starting at y 111.
                        int unlocked = Engine.readShort(441) >> Engine.worldIndex * 3;
                        unlocked &= 7;
                        Engine.fonts[3].variant = 3;
                        Engine.fonts[5].variant = 0;
                        int y = 133;
                        Engine.menuSprites[1].variant = Engine.worldIndex + 1;
                        Engine.menuSprites[1].drawFrame(Engine.graphics, 2, 46, y, 0, 0, 0);
                        Engine.graphics.setColor(0);
                        Engine.graphics.drawRect(10, y, 72, 40);
                        Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[0], 46, y + 14, 17);
                        y -= 22;

                        Engine.levelSprites[1].variant = Engine.worldIndex + 1;
                        for (int item = 0; item < count; item++) {
                            if (item == selected) {
                                Engine.graphics.setColor(Engine.blinkColor(16089387, 16777215));
                                Engine.graphics.fillRect(98, y, 142, 12);
                                Engine.graphics.setColor(0);
                                Engine.graphics.drawRect(96, y - 2, 145, 15);
                            } else {
                                Engine.graphics.setClip(98, y, 142, 12);
                                Engine.levelSprites[1].drawFrame(Engine.graphics, 0, 169, y, 0, 0, 0);
                                Engine.graphics.setClip(0, 0, Engine.WIDTH, Engine.HEIGHT);
                                Engine.graphics.setColor(0);
                                Engine.graphics.drawRect(98, y, 142, 12);
                            }
                            Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[4 + item], 100, y + 1, 20);
                            y += 36;
                        }
                        if (selected > 0) Engine.drawArrow(Engine.fonts[5], 0, 169, 104, 0, -1, 8);
                        // 1 << selected + 1 is 1 << (selected + 1), so the down arrow shows only
                        // when the next stage is unlocked: from stage 0 it checks bit 1.
                        if (selected < count - 1 && (unlocked & 1 << selected + 1) != 0) Engine.drawArrow(Engine.fonts[5], 1, 169, 203, 0, 1, 8);
                        break;
                    }

                    case 2:
                    case 3: {
                        Engine.fonts[3].variant = 3;
                        Engine.fonts[5].variant = 0;

                        // Grid items sit in two columns at x 70 and x 170, and y steps 62 after
                        // each right-column item; with five items, 0-1 sit at y 78, 2-3 at y 140,
                        // and the last item's box lands at y 202.
                        int y = 78;
                        for (int item = 0; item < count - 1; item++) {
                            boolean rightColumn = (item & 1) != 0;
                            int x = rightColumn ? 170 : 70;
                            if (item == selected) {
                                Engine.graphics.setColor(Engine.blinkColor(16089387, 16777215));
                                Engine.graphics.fillRect(x - 36, y, 72, 40);
                                Engine.graphics.setColor(0);
                                Engine.graphics.drawRect(x - 36 - 2, y - 2, 75, 43);
                                // A selected grid box gets a down arrow, an up arrow from the
                                // second grid row on, and a sideways arrow pointing to the other
                                // column.
                                Engine.drawArrow(Engine.fonts[5], 1, x, (y + 40) + 4, 0, 1, 8);
                                if (item >= 2) Engine.drawArrow(Engine.fonts[5], 0, x, y - 4, 0, -1, 8);
                                if (rightColumn) Engine.drawArrow(Engine.fonts[5], 3, x - 36 - 4, y + 20, -1, 0, 8);
                                else Engine.drawArrow(Engine.fonts[5], 2, x + 36 + 4, y + 20, 1, 0, 8);
                            } else {
                                // Unselected boxes draw menu sprite frame 2 with variant item + 1.
                                Engine.menuSprites[1].variant = item + 1;
                                Engine.menuSprites[1].drawFrame(Engine.graphics, 2, x, y, 0, 0, 0);
                                Engine.graphics.setColor(0);
                                Engine.graphics.drawRect(x - 36, y, 71, 39);
                            }
                            Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[4 + item], x, y + 14 + 1, 17);
                            if (rightColumn) y += 62;
                        }
                        // The last item is the wide box centred below the grid.
                        if (selected == count - 1) {
                            Engine.graphics.setColor(Engine.blinkColor(16089387, 16777215));
                            Engine.graphics.fillRect(66, y, 108, 20);
                            Engine.graphics.setColor(0);
                            Engine.graphics.drawRect(64, y - 2, 111, 23);
                            Engine.drawArrow(Engine.fonts[5], 0, 120, y - 4, 0, -1, 8);
                        } else {
                            Engine.graphics.setClip(0, y, Engine.WIDTH, 20);
                            Engine.menuSprites[1].variant = 0;
                            Engine.menuSprites[1].drawFrame(Engine.graphics, 1, 120, y, 0, 0, 0);
                            Engine.graphics.setClip(0, 0, Engine.WIDTH, Engine.HEIGHT);
                            Engine.graphics.setColor(0);
                            Engine.graphics.drawRect(66, y, 107, 19);
                        }
                        Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[4 + count - 1], 120, y + 4, 17);
                        break;
                    }

                    case 7:
                    case 6: {
                        Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[1], 120, 73, 17);
                        Engine.fonts[3].variant = 3;
                        Engine.fonts[1].variant = 3;
                        Engine.fonts[5].variant = 0;

                        // Center the rows (40 px high, 15 px apart) vertically.
                        int y = 84 + (236 - count * 40 - (count - 1) * 15 >> 1);
                        if (selected > 0) Engine.drawArrow(Engine.fonts[5], 0, 120, y - 7, 0, -1, 8);
                        if (selected < count - 1) Engine.drawArrow(Engine.fonts[5], 1, 120, y + count * 40 + (count - 1) * 15 + 7, 0, 1, 8);

                        // Rows are centred with y = 84 + ((236 - 40n - 15(n-1)) >> 1); for three
                        // rows 236 - 120 - 30 = 86, halved to 43, so the first row is at y 127 and
                        // the next rows follow 55 px apart.
                        for (int item = 0; item < count; item++) {
                            if (item == selected) {
                                Engine.graphics.setColor(Engine.blinkColor(16089387, 16777215));
                                Engine.graphics.fillRect(29, y, 72, 40);
                            } else {
                                Engine.menuSprites[1].drawFrame(Engine.graphics, 2, 65, y, 0, 0, 0);
                            }
                            Engine.menuSprites[1].drawFrame(Engine.graphics, 3, 120, y, 0, 0, 0);
                            Engine.menuSprites[1].drawFrame(Engine.graphics, 2, 175, y, 0, 0, 0);

                            Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[4 + item], 36, y + 14, 20);

                            // Records are four-byte ints from offset 247, indexed by world*9 +
                            // stage*3 + option: world 1, stage 2, option 0 reads offset 247 + 15*4
                            // = 307. The byte at 452 with the same index is read alongside.
                            int record = Engine.readInt(247 + (Engine.worldIndex * 3 * 3 + Engine.stageIndex * 3 + item) * 4);
                            byte played = Engine.readByte(452 + (Engine.worldIndex * 3 * 3 + Engine.stageIndex * 3 + item));
                            Engine.fonts[3].drawNumber(Engine.graphics, record, 204, y + 14, 24);
                            // The rank frame, 5 + rankOf(record), appears once the record is
                            // positive or the byte at 452 is set.
                            if (record > 0 || played > 0) Engine.menuSprites[0].drawFrame(Engine.graphics, 5 + Engine.rankOf(record), 120, y + 20, 0, 0, 0);
                            Engine.graphics.setColor(0);
                            if (item == selected) Engine.graphics.drawRect(27, y - 2, 185, 43);
                            else Engine.graphics.drawRect(29, y, 182, 40);
                            y += 55;
                        }
                        break;
                    }
                }

                // Sub-states leave levelSprites[1] at variant 0 or world + 1, so variant 1 is
                // restored before the menu frame is drawn.
                Engine.levelSprites[1].variant = 1;
                Engine.drawMenuFrame();
                Engine.drawSoftKeys();
            }
        }
    }

    /**
     * In-game menu: step 0 stops sound and builds seven labels, step 1 handles confirm answers and
     * selections, step 2 paints the panel over the scene, and step 3 drops the labels and clears
     * inMenu.
     */
    public static void runPauseMenu(int step) {
        if (step == 0) {
            Engine.stopSound();
            Engine.setupMenu(0, 7, 0, 255);
            menuLabels = new String[7];
            menuLabels[0] = Engine.texts[18];
            menuLabels[1] = Engine.texts[12];
            menuLabels[2] = Engine.texts[20];
            menuLabels[3] = Engine.texts[19];
            menuLabels[4] = Engine.texts[27];
            menuLabels[5] = Engine.texts[21];
            menuLabels[6] = Engine.texts[175];
            inMenu = true;
        }

        if (step == 1) {
            Engine.setSoftKeys(-2, -3);
            Engine.updateInput();
            Engine.updateMenu();

            boolean closeMenu = false;
            // Soft key 1 only marks the menu for closing; the rest of the update still runs before
            // the close at the end.
            if (Engine.softKey == 1) closeMenu = true;

            int selected = Engine.menuIndex;
            // Returning from runConfirm: a soft key 2 answer acts on item 2 (next state), item 6
            // (clears run flag bit 0) or item 3 (resets the session and queues state 5). Any
            // answer clears confirmAnswer.
            if (confirmAnswer > 0) {
                if (confirmAnswer == 2) {
                    if (selected == 2) {
                        Engine.nextState();

                    } else if (selected == 6) {
                        Engine.runFlags &= ~1;

                    } else if (selected == 3) {
                        Engine.resetSession();
                        Engine.queueState(5, true);
                        Engine.nextState();
                    }
                    // After a soft key 2 answer, soft keys are set to -5 on both sides whatever
                    // the item.
                    Engine.setSoftKeys(-5, -5);
                }
                confirmAnswer = 0;

            } else if (Engine.selectPressed() || Engine.softKey == 2) {
                if (selected == 0) {
                    // Item 0 always closes the menu. Sound 13 plays, with inMenu cleared, only
                    // when sessionSeconds exceeds pauseMillis / 1000 by more than 15: 40 against
                    // 20000 gives a difference of 20, which plays.
                    if (Engine.sessionSeconds - Engine.pauseMillis / 1000 > 15) {
                        inMenu = false;
                        Engine.playSound(13);
                    }
                    closeMenu = true;

                } else if (selected == 3) {
                    // playSound(13) runs with inMenu false, then inMenu is set back before
                    // openScreen, so the next screen sees it true. Items 4, 5 and 6 use the same
                    // pattern.
                    inMenu = false;
                    Engine.playSound(13);
                    inMenu = true;
                    Engine.openScreen(0x1b);
                }
                else if (selected == 1) {
                    // Item 1 returns at once, so the close check at the end is not reached.
                    Engine.stopSound();
                    Engine.exitRequested = true;
                    Engine.runFlags &= ~1;
                    return;

                } else if (selected == 4) {
                    // Item 4 toggles sound; turning it on restarts sound 13 with inMenu briefly
                    // cleared, turning it off just stops the current sound.
                    Engine.soundOn = !Engine.soundOn;
                    if (!Engine.soundOn) Engine.stopSound();
                    else {
                        inMenu = false;
                        Engine.stopSound();
                        Engine.playSound(13);
                        inMenu = true;
                    }
                }
                else if (selected == 5) {
                    inMenu = false;
                    Engine.playSound(13);
                    inMenu = true;
                    Engine.openScreen(9);
                }
                else if (selected == 6) {
                    inMenu = false;
                    Engine.playSound(13);
                    inMenu = true;
                    Engine.openScreen(0x1b);
                }
                else if (selected == 2) Engine.openScreen(0x1b);
            }

            // Closing sets the soft keys and returns to the previous screen through goBack.
            if (closeMenu) {
                Engine.setSoftKeys(-5, -1);
                Engine.goBack();
            }
            return;

        } else if (step == 2) {
            // For scene type 5 the pause menu paints nothing.
            if (Engine.getSceneType() == 5) return;
            // titleTextIndex is read one frame ahead of animFrame, and 14 is subtracted from each
            // entry, so entries must be at least 14. runHelp reads two frames ahead.
            Engine.drawTitle(Engine.graphics, Engine.texts[Engine.titleTextIndex[(Engine.animFrame + 1) % 32] - 14]);
            Engine.drawBackground();
            Engine.drawOverlay();
            Engine.drawPanel(25, 53, 190, 214);
            if (!Engine.softKeysHidden) Engine.drawSoftKeys();
            int selected = Engine.menuIndex;
            // The up arrow shows from item 1 on and the down arrow up to item 5.
            if (selected > 0) Engine.drawArrow(Engine.fonts[5], 0, 120, 77, 0, -1, 8);
            if (selected < 6) Engine.drawArrow(Engine.fonts[5], 1, 120, 238, 0, 1, 8);
            int marked = 0;
            // Rows are 24 px apart from y 80. The selected row is outlined and blinks between two
            // colours; the others use a fixed fill colour.
            for (int row = 0; row < 7; row++) {
                Engine.fonts[3].variant = 3;
                if (row == selected) {
                    Engine.graphics.setColor(0);
                    Engine.graphics.drawRect(35, 78 + 24 * row, 169, 14);
                    Engine.graphics.setColor(Engine.blinkColor(16089387, 16777215));
                } else Engine.graphics.setColor(12632256);
                Engine.graphics.fillRect(37, 24 * row + 80, 166, 11);
                // Row 4 shows its label plus text 28 or 29 according to soundOn, and row 1 is
                // drawn with font variant 2.
                if (row == 4) Engine.fonts[3].drawString(Engine.graphics, menuLabels[row] + Engine.texts[Engine.soundOn ? 28 : 29], 120, 24 * row + 80, 17);
                else {
                    if (row == 1) {
                        Engine.fonts[3].variant = 2;
                    }
                    Engine.fonts[3].drawString(Engine.graphics, menuLabels[row], 120, 24 * row + 80, 17);
                }
                if (marked < highlightRows.length && row == highlightRows[marked]) {
                    Engine.drawMarker(Engine.graphics, 40, 24 * row + 80 - 3, 0);
                    marked++;
                }
            }
        }

        if (step == 3) {
            menuLabels = null;
            inMenu = false;
        }
    }

    /**
     * Sets world and stage 0 at step 0, queues state 14 and a follow-up state chosen by
     * worldIndex, and advances on the first update.
     */
    public static void runStartGame(int step) {
        if (step == 0) {
            Engine.worldIndex = 0;
            Engine.stageIndex = 0;
            Engine.queueState(14, true);
            if (Engine.worldIndex == 3) Engine.queueState(13, true);
            else Engine.queueState(6, true);

        }

        if (step == 1) Engine.nextState();
    }

    /**
     * Shows text 145 with versionSuffix in place of "x.x.x", scrolling on its own; soft key 1 sets
     * nextMenuState to 0 and goes back.
     */
    public static void runAbout(int step) {
        if (step == 0) {
            Engine.setSoftKeys(-2, -5);
            // Writes into the menuTexts array left by the screen that opened this one, since
            // runAbout allocates none of its own.
            Engine.menuTexts[0] = Engine.texts[145];
            // Text 145 must contain "x.x.x": indexOf would return -1 otherwise and substring would
            // throw. The five placeholder characters are replaced by versionSuffix and the rest of
            // the text kept.
            int placeholder = Engine.menuTexts[0].indexOf("x.x.x");
            scrollOffset = 0;
            Engine.menuTexts[0] = Engine.menuTexts[0].substring(0, placeholder) + versionSuffix + Engine.menuTexts[0].substring(placeholder + 5, Engine.menuTexts[0].length());
        }

        if (step == 1) {
            Engine.updateInput();

            if (Engine.softKey == 1) {
                Engine.nextMenuState = 0;
                Engine.goBack();
            }
            return;

        } else if (step == 2) {
            Engine.menuSprites[0].drawFrame(Engine.graphics, 12, 0, 0, 0, 0, 0);
            Engine.graphics.setClip(0, 53, Engine.WIDTH, Engine.HEIGHT - 53);
            Engine.levelSprites[0].drawFrame(Engine.graphics, 0, 120, 160, 0, 0, 0);
            Engine.graphics.setClip(0, 0, Engine.WIDTH, Engine.HEIGHT);
            Engine.fonts[1].variant = 3;
            Engine.fonts[1].drawString(Engine.graphics, Engine.headerText, Engine.WIDTH - 2, 40, 24);
            Engine.fonts[1].variant = 1;
            // Scrolls while drawTextBox returns a positive value: 2 per paint, plus 4 while a key
            // in mask 0x40020 is down. When it returns 0 or less the offset goes back to 0 and the
            // text starts over. The scroll is advanced in the paint step, so its speed follows the
            // paint rate.
            if (Engine.fonts[1].drawTextBox(Engine.graphics, Engine.menuTexts[0], 120, 178, Engine.WIDTH, 234, scrollOffset, true) > 0) {
                scrollOffset += 2;
                if (((Engine.keyPressed | Engine.keyRepeated) & 0x40020) != 0) {
                    scrollOffset += 4;
                }
            } else {
                scrollOffset = 0;
            }
            Engine.drawSoftKeys();
            return;
        }
    }

    /**
     * Options menu: sub-state 0 builds four items and 1 handles them, 2 builds the profile page
     * and 3 picks a field, and 4 resets the session and queues the profile editor.
     */
    public static void runOptions(int step) {
        if (step == 0) {
            Engine.menuVars = new int[3];
            Engine.menuTexts = new String[13];
            Engine.nextMenuState = 0;
        }

        if (step == 1) {
            Engine.menuState = Engine.nextMenuState;
            Engine.updateMenu();
            Engine.updateInput();

            switch (Engine.menuState) {
                default:
                    break;

                case 0:
                    Engine.setupMenu(0, 4, 0, 255);
                    // Toggle labels are a base text plus text 28 or 29: sound shows 28 when on,
                    // and item 1 shows 29 when profileData[443] is nonzero.
                    Engine.menuTexts[4] = Engine.texts[27] + Engine.texts[!Engine.soundOn ? 29 : 28];
                    Engine.menuTexts[5] = Engine.texts[30] + Engine.texts[Engine.profileData[443] != 0 ? 29 : 28];
                    Engine.menuTexts[6] = Engine.texts[31];
                    Engine.menuTexts[7] = Engine.texts[40];
                    Engine.menuTexts[0] = Engine.texts[16];
                    Engine.setHint(0, Engine.texts[146]);
                    Engine.setSoftKeys(-2, -3);
                    // returnMode 2, set by runProfileEditor after a direct edit, jumps straight
                    // back to the profile page and is cleared here.
                    if (Engine.returnMode == 2) {
                        Engine.nextMenuState = 2;
                        Engine.returnMode = 0;
                    }
                    else Engine.nextMenuState = 1;
                    break;

                case 1:
                    // Soft key 1 prepares sub-state 0 and goes back, but the rest of this case
                    // still runs in the same tick.
                    if (Engine.softKey == 1) {
                        Engine.nextMenuState = 0;
                        Engine.goBack();
                    }
                    int selected = Engine.menuIndex;
                    if (confirmAnswer > 0) {
                        Engine.setSoftKeys(-2, -3);
                        // Only a soft key 2 answer from runConfirm on item 3 clears the data.
                        if (confirmAnswer == 2 && selected == 3) {
                            Engine.clearData(false);
                        }
                        confirmAnswer = 0;
                    }
                    // Item 1 has no select action here; only its hint changes.
                    if (Engine.selectPressed() || Engine.softKey == 2) {
                        if (selected == 0) {
                            Engine.soundOn = !Engine.soundOn;
                            if (Engine.soundOn) Engine.playSound(0);
                            else Engine.stopSound();
                            Engine.menuTexts[4] = Engine.texts[27] + Engine.texts[!Engine.soundOn ? 29 : 28];
                        }
                        else if (selected == 2) Engine.nextMenuState = 2;
                        else if (selected == 3) Engine.openScreen(0x1b);
                    }
                    // Show the hint that belongs to the highlighted option.
                    if (selected == 0) {
                        // setHint is called only when the hint text differs, so it is not reset on
                        // every tick.
                        if (!Engine.hintText.equals(Engine.texts[146])) Engine.setHint(0, Engine.texts[146]);
                    } else if (selected == 1) {
                        if (!Engine.hintText.equals(Engine.texts[42])) Engine.setHint(0, Engine.texts[42]);
                    } else if (selected == 2) {
                        if (!Engine.hintText.equals(Engine.texts[43])) Engine.setHint(0, Engine.texts[43]);
                    } else if (selected == 3 && !Engine.hintText.equals(Engine.texts[45])) {
                        Engine.setHint(0, Engine.texts[45]);
                    }
                    break;

                case 2:
                    // Three rows show texts 209, 214 and 215, with values below each from
                    // menuTexts[8-10]: the name, text 207 or 208 for byte 13 (207 when it is 0),
                    // and the date.
                    Engine.setupMenu(0, 3, 0, 255);
                    Engine.menuTexts[4] = Engine.texts[209];
                    Engine.menuTexts[5] = Engine.texts[214];
                    Engine.menuTexts[6] = Engine.texts[215];
                    Engine.menuTexts[7] = Engine.texts[211];
                    Engine.menuTexts[8] = Engine.readString(7);
                    Engine.menuTexts[9] = Engine.texts[Engine.readByte(13) == 0 ? 207 : 208];
                    short year = Engine.readShort(14);
                    byte day = Engine.readByte(16);
                    byte month = Engine.readByte(17);
                    // Built without zero padding: day 5 and month 3 give "5/3/" followed by the
                    // year.
                    Engine.menuTexts[10] = day + "/" + month + "/" + year;
                    Engine.menuTexts[0] = Engine.texts[32];
                    Engine.setHint(0, Engine.texts[43]);
                    Engine.setSoftKeys(-2, -3);
                    Engine.nextMenuState = 3;
                    break;

                case 3:
                    // Soft key 1 switches back to sub-state 0, and the check below then ends the
                    // tick unless select or soft key 2 was also pressed.
                    if (Engine.softKey == 1) Engine.nextMenuState = 0;
                    if (!Engine.selectPressed() && Engine.softKey != 2) return;
                    Engine.playSound(3);
                    // The row index doubled picks the editor page: row 0 opens page 0 (name), row
                    // 1 page 2, row 2 page 4 (date).
                    pendingState = Engine.menuIndex * 2;
                    Engine.nextMenuState = 4;
                    break;

                case 4:
                    // Runs on the tick after the pick: resets the session, queues state 30 and
                    // then state 5, and advances. The paint skips this sub-state.
                    Engine.resetSession();
                    Engine.queueState(30, false);
                    Engine.queueState(5, false);
                    Engine.nextState();
                    break;
            }
        }

        // Painting waits until menuState equals nextMenuState; setup sub-states always set a
        // different nextMenuState, so their ticks draw nothing.
        if (step == 2 && Engine.menuState == Engine.nextMenuState) {
            if (Engine.menuState == 4) return;
            Engine.menuSprites[0].drawFrame(Engine.graphics, 12, 0, 0, 0, 0, 0);
            Engine.graphics.setClip(0, 53, Engine.WIDTH, Engine.HEIGHT - 53);
            Engine.levelSprites[0].drawFrame(Engine.graphics, 0, 120, 160, 0, 0, 0);
            Engine.graphics.setClip(0, 0, Engine.WIDTH, Engine.HEIGHT);
            Engine.fonts[1].variant = 3;
            Engine.fonts[1].drawString(Engine.graphics, Engine.headerText, Engine.WIDTH - 2, 40, 24);
            Engine.fonts[3].variant = 3;
            Engine.fonts[5].variant = 0;
            int y = 133;
            Engine.menuSprites[1].variant = 0;
            Engine.menuSprites[1].drawFrame(Engine.graphics, 2, 46, y, 0, 0, 0);
            Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[0], 47, 152, 3);
            Engine.graphics.setColor(0);
            Engine.graphics.drawRect(10, y, 72, 40);
            // Rows begin at y 99 and step 24, plus 12 more on the profile pages, where a value
            // line sits under each label.
            y -= 34;
            if (Engine.menuIndex > 0) Engine.drawArrow(Engine.fonts[5], 0, 169, 95, 0, -1, 8);
            Engine.levelSprites[1].variant = 0;
            for (int row = 0; row < Engine.menuCount; row++) {
                if (row == Engine.menuIndex) {
                    Engine.graphics.setColor(Engine.blinkColor(16089387, 16777215));
                    Engine.graphics.fillRect(98, y, 142, 12);
                    Engine.graphics.setColor(0);
                    Engine.graphics.drawRect(96, y - 2, 145, 15);
                } else {
                    Engine.graphics.setClip(98, y, 142, 12);
                    Engine.levelSprites[1].drawFrame(Engine.graphics, 0, 169, y, 0, 0, 0);
                    Engine.graphics.setClip(0, 0, Engine.WIDTH, Engine.HEIGHT);
                    Engine.graphics.setColor(0);
                    Engine.graphics.drawRect(98, y, 142, 12);
                }
                Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[4 + row], 100, y + 1, 20);
                // On the main options page every row except the first gets a marker at the right
                // edge.
                if (Engine.menuState == 1 && row != 0) Engine.drawMarker(Engine.graphics, Engine.WIDTH - 2, y - 2, 8);
                if (Engine.menuState == 2 || Engine.menuState == 3) {
                    y += 12;
                    Engine.fonts[1].variant = 1;
                    Engine.fonts[1].drawString(Engine.graphics, Engine.menuTexts[8 + row], Engine.WIDTH - 3, y + 3, 24);
                }
                y += 24;
            }

            // The down arrow goes 11 px above the y left after the last row.
            if (Engine.menuIndex < Engine.menuCount - 1) {
                y -= 11;
                Engine.drawArrow(Engine.fonts[5], 1, 169, y + 4, 0, 1, 8);
            }
            Engine.levelSprites[1].variant = 1;
            Engine.drawMenuFrame();
            Engine.drawSoftKeys();
        }
    }

    /**
     * Paints text 144 on a banner until the summed frame time passes 4000, then on the next update
     * records whether the jukebox player is available and advances.
     */
    public static void runSplashTimer(int step) {
        if (step == 0) {
            Engine.menuVars = new int[1];
            playerMissing = 0;
            Engine.menuVars[0] = 0;
            elapsedTime = 0;
            phase = 0;
        }

        if (step == 1) {
            if (phase == 0) {
                // frameTime is cast down to int after the add.
                elapsedTime = (int) (elapsedTime + Engine.frameTime);
                if (elapsedTime > 4000) {
                    phase = 1;
                    SpriteSet.autoScroll = false;
                    Engine.setSoftKeys(-5, -3);
                }
            } else {
                // playerMissing 1 makes runTitle switch sound off.
                playerMissing = jukebox.Player.available ? 0 : 1;
                Engine.nextState();
            }
        }

        if (step == 2) {
            Engine.graphics.setClip(0, 0, Engine.WIDTH, Engine.HEIGHT);
            Engine.graphics.setColor(0);
            Engine.graphics.fillRect(0, 0, Engine.WIDTH, Engine.HEIGHT);
            // Only phase 0 draws the banner; phase 1 lasts a single update and shows a black
            // screen.
            if (phase == 0) {
                Engine.graphics.setColor(16750848);
                Engine.graphics.fillRect(0, 108, Engine.WIDTH, 212 - 108);
                Engine.graphics.setColor(0);
                Engine.graphics.drawLine(0, 108 + 1, Engine.WIDTH, 108 + 1);
                Engine.graphics.drawLine(0, 212 - 2, Engine.WIDTH, 212 - 2);
                Engine.fonts[1].variant = 1;
                Engine.fonts[1].drawTextBox(Engine.graphics, Engine.texts[144], 120, 160, 210, 212 - 108, 0, true);

            }
        }

        if (step == 3) Engine.setSoftKeys(-5, -5);
    }

    /**
     * Help viewer with two selectors, the first 0-3 and the second 0-2, above a scrolling body
     * text picked by both. Outside the pause menu the keys move the selectors; inside it they
     * start at the current worldIndex and stageIndex.
     */
    public static void runHelp(int step) {
        if (step == 0) {
            cursorLabels = new String[28];
            cursorState = new int[5];
            Engine.setSoftKeys(-2, -5);
            // Inside the menu the selectors copy worldIndex and stageIndex, which must stay within
            // 0-3 and 0-2 for the label indexes to stay inside cursorLabels.
            if (!inMenu) {
                cursorState[1] = 0;
                cursorState[0] = 0;
            } else {
                cursorState[0] = Engine.worldIndex;
                cursorState[1] = Engine.stageIndex;
            }
            cursorLabels[0] = Engine.texts[47];
            cursorLabels[1] = Engine.texts[48];
            cursorLabels[2] = Engine.texts[49];
            cursorLabels[3] = Engine.texts[50];
            for (int index = 0; index < 12; index++) {
                cursorLabels[4 + index] = Engine.texts[index];
                cursorLabels[16 + index] = Engine.texts[128 + index];
            }
            Engine.fonts[3].variant = 4;
            Engine.fonts[3].measure(cursorLabels[cursorState[0]]);
            cursorState[4] = SpriteSet.measuredWidth;
        }

        if (step == 1) {
            Engine.updateInput();
            if ((Engine.keyPressed | Engine.keyRepeated) != 0 && !inMenu) {
                SpriteSet.autoScroll = false;
                int sound = 2;
                // Masks 0x8010 and 0x10040 step the focused selector back and forward with
                // wraparound, and stepping the first selector resets the second to 0. Masks 0x4004
                // and 0x20100 move focus between the two rows. Only the selector steps restart the
                // body scroll.
                if ((Engine.keyPressed & 0x8010) != 0) {
                    sound = 1;
                    if (cursorState[3] == 0) {
                        cursorState[1] = 0;
                        // Example: first selector at 0 stepped back wraps to 3, and the second
                        // selector goes to 0.
                        if (--cursorState[0] < 0) cursorState[0] = 3;
                    } else if (--cursorState[1] < 0) cursorState[1] = 2;
                    cursorState[2] = 0;
                } else if ((Engine.keyPressed & 0x10040) != 0) {
                    sound = 1;
                    if (cursorState[3] == 0) {
                        cursorState[1] = 0;
                        if (++cursorState[0] >= 4) cursorState[0] = 0;
                    } else if (++cursorState[1] >= 3) cursorState[1] = 0;
                    cursorState[2] = 0;
                } else if ((Engine.keyPressed & 0x4004) != 0) {
                    sound = 1;
                    if (--cursorState[3] < 0) cursorState[3] = 1;
                } else if ((Engine.keyPressed & 0x20100) != 0) {
                    sound = 1;
                    if (++cursorState[3] >= 2) cursorState[3] = 0;
                }

                // The sound plays only when no soft key is active: 1 for a handled key, 2 for any
                // other key.
                if (Engine.softKey == 0) Engine.playSound(sound);
                Engine.fonts[3].variant = 4;
                // The focused label is measured so the paint can place the left arrow
                // cursorState[4] + 2 px left of x 210.
                if (cursorState[3] == 0) Engine.fonts[3].measure(cursorLabels[cursorState[0]]);
                else Engine.fonts[3].measure(cursorLabels[4 + 3 * cursorState[0] + cursorState[1]]);
                cursorState[4] = SpriteSet.measuredWidth;
            }

            // Soft key 1 goes back; the caller's nextMenuState is reset to 0 only outside the
            // pause menu.
            if (Engine.softKey == 1) {
                if (!inMenu) Engine.nextMenuState = 0;
                Engine.goBack();
                Engine.setSoftKeys(-5, -3);
            }
            return;

        } else if (step == 2) {
            // Inside the menu the pause backdrop and panel are redrawn; outside, the title is text
            // 21 drawn with its own colour pair.
            if (inMenu) {
                Engine.drawTitle(Engine.graphics, Engine.texts[Engine.titleTextIndex[(Engine.animFrame + 2) % 32] - 14]);
                Engine.drawBackground();
                Engine.drawOverlay();
                Engine.drawPanel(25, 53, 190, 214);
            } else {
                // These colours are replaced again before the body text, so the Engine colour
                // fields hold the second pair when the paint ends.
                Engine.primaryColor = 5328205;
                Engine.secondaryColor = 6858447;
                Engine.drawTitle(Engine.graphics, Engine.texts[21]);
            }
            int top;
            if (!inMenu) {
                Engine.fonts[3].variant = cursorState[3] == 0 ? 3 : 4;
                Engine.fonts[3].drawString(Engine.graphics, cursorLabels[cursorState[0]], 210, 60, 24);
                Engine.fonts[5].variant = 0;
                if (cursorState[3] == 0) {
                    Engine.drawArrow(Engine.fonts[5], 3, 210 - cursorState[4] - 2, 65, -1, 0, 8);
                    Engine.drawArrow(Engine.fonts[5], 2, 212, 65, 1, 0, 8);
                }
                Engine.fonts[3].variant = 1;
                Engine.fonts[3].drawString(Engine.graphics, Engine.texts[56], 30, 60, 20);
                Engine.fonts[3].variant = cursorState[3] == 1 ? 3 : 4;
                Engine.fonts[3].drawString(Engine.graphics, cursorLabels[4 + 3 * cursorState[0] + cursorState[1]], 210, 76, 24);
                if (cursorState[3] == 1) {
                    Engine.drawArrow(Engine.fonts[5], 3, 210 - cursorState[4] - 3, 81, -1, 0, 8);
                    Engine.drawArrow(Engine.fonts[5], 2, 212, 81, 1, 0, 8);
                }
                Engine.fonts[3].variant = 1;
                Engine.fonts[3].drawString(Engine.graphics, Engine.texts[55], 30, 76, 20);

                // Outside the menu top 0 gives a box centred at y 160 + 46 = 206, 216 wide and
                // HEIGHT - 92 high; inside, top 62 gives a box centred at y 160, 186 wide and
                // HEIGHT - 154 high.
                top = 0;
                Engine.primaryColor = 16089387;
                Engine.secondaryColor = 6858447;
            } else {
                top = 62;
            }
            Engine.fonts[1].variant = 1;
            // The body text is slot 16 + 3*first + second; its scroll advances by one per paint
            // while drawTextBox returns a positive value and otherwise restarts at 0.
            if (Engine.fonts[1].drawTextBox(Engine.graphics, cursorLabels[16 + 3 * cursorState[0] + cursorState[1]], 120, 160 + (inMenu ? 0 : (92 - top) / 2), inMenu ? 186 : 216,
                Engine.HEIGHT - top - 92, cursorState[2], true) > 0)
                cursorState[2]++;
            else cursorState[2] = 0;
            Engine.drawSoftKeys();
        }

        if (step == 3) {
            cursorLabels = null;
            cursorState = null;
        }
    }

    /**
     * Same world and stage selector as runHelp, but centred and showing the three stored
     * records for the choice. Keys work both inside and outside the menu. recordsCursor: [0] world,
     * [1] stage, [3] focused row, [4] label width plus 14.
     */
    public static void runRecords(int step) {
        if (step == 0) {
            recordsLabels = new String[16];
            recordsCursor = new int[13];
            Engine.setSoftKeys(-2, -5);
            // Hint 58 goes with focus on the first selector and 57 with the second; step 1
            // switches between them.
            Engine.setHint(0, Engine.texts[58]);
            recordsCursor[1] = 0;
            recordsCursor[0] = 0;
            recordsLabels[0] = Engine.texts[47];
            recordsLabels[1] = Engine.texts[48];
            recordsLabels[2] = Engine.texts[49];
            recordsLabels[3] = Engine.texts[50];
            for (int index = 0; index < 12; index++) recordsLabels[4 + index] = Engine.texts[index];
            Engine.fonts[3].variant = 4;
            Engine.fonts[3].measure(recordsLabels[recordsCursor[0]]);
            recordsCursor[4] = SpriteSet.measuredWidth + 14;
        }

        if (step == 1) {
            // updateMenu runs only outside the pause menu.
            if (!inMenu) Engine.updateMenu();
            Engine.updateInput();
            // Soft key 1 goes back, but the key handling below still runs in this tick.
            if (Engine.softKey == 1) {
                if (!inMenu) Engine.nextMenuState = 0;
                Engine.goBack();
            }
            // Same selector stepping and focus keys as runHelp, but with no body scroll to reset.
            if ((Engine.keyPressed | Engine.keyRepeated) != 0) {
                int sound = 2;
                if ((Engine.keyPressed & 0x8010) != 0) {
                    sound = 1;
                    if (recordsCursor[3] == 0) {
                        recordsCursor[1] = 0;
                        if (--recordsCursor[0] < 0) recordsCursor[0] = 3;
                    } else if (--recordsCursor[1] < 0) recordsCursor[1] = 2;
                } else if ((Engine.keyPressed & 0x10040) != 0) {
                    sound = 1;
                    if (recordsCursor[3] == 0) {
                        recordsCursor[1] = 0;
                        if (++recordsCursor[0] >= 4) recordsCursor[0] = 0;
                    } else if (++recordsCursor[1] >= 3) recordsCursor[1] = 0;
                } else if ((Engine.keyPressed & 0x4004) != 0) {
                    sound = 1;
                    if (--recordsCursor[3] < 0) recordsCursor[3] = 1;
                } else if ((Engine.keyPressed & 0x20100) != 0) {
                    sound = 1;
                    if (++recordsCursor[3] >= 2) recordsCursor[3] = 0;
                }
                if (Engine.softKey == 0) Engine.playSound(sound);
                if (recordsCursor[3] == 0) {
                    Engine.fonts[3].measure(recordsLabels[recordsCursor[0]]);
                    Engine.setHint(0, Engine.texts[58]);
                } else {
                    Engine.fonts[3].measure(recordsLabels[4 + 3 * recordsCursor[0] + recordsCursor[1]]);
                    Engine.setHint(0, Engine.texts[57]);
                }
                // The +14 keeps the centred arrows clear of the label: each arrow sits half this
                // width plus 2 from x 120, so a measured width of 50 gives 64 and arrows at x 86
                // and x 154.
                recordsCursor[4] = SpriteSet.measuredWidth + 14;
            }
            return;

        } else if (step == 2) {
            if (inMenu) Engine.drawPanel(25, 53, 190, 214);
            else {
                Engine.menuSprites[0].drawFrame(Engine.graphics, 12, 0, 0, 0, 0, 0);
                Engine.graphics.setClip(0, 53, Engine.WIDTH, Engine.HEIGHT - 53);
                Engine.levelSprites[0].drawFrame(Engine.graphics, 0, 120, 160, 0, 0, 0);
                Engine.graphics.setClip(0, 0, Engine.WIDTH, Engine.HEIGHT);
                Engine.fonts[1].variant = 3;
                Engine.fonts[1].drawString(Engine.graphics, Engine.headerText, Engine.WIDTH - 2, 40, 24);
            }
            Engine.fonts[3].variant = recordsCursor[3] == 0 ? 3 : 4;
            Engine.fonts[3].drawString(Engine.graphics, recordsLabels[recordsCursor[0]], 120, 64, 17);
            Engine.fonts[5].variant = 0;
            if (recordsCursor[3] == 0) {
                Engine.drawArrow(Engine.fonts[5], 3, 120 - recordsCursor[4] / 2 - 2, 69, -1, 0, 8);
                Engine.drawArrow(Engine.fonts[5], 2, 120 + recordsCursor[4] / 2 + 2, 69, 1, 0, 8);
            }
            Engine.fonts[3].variant = recordsCursor[3] == 1 ? 3 : 4;
            Engine.fonts[3].drawString(Engine.graphics, recordsLabels[4 + 3 * recordsCursor[0] + recordsCursor[1]], 120, 80, 17);
            if (recordsCursor[3] == 1) {
                Engine.drawArrow(Engine.fonts[5], 3, 120 - recordsCursor[4] / 2 - 2, 85, -1, 0, 8);
                Engine.drawArrow(Engine.fonts[5], 2, 120 + recordsCursor[4] / 2 + 2, 85, 1, 0, 8);
            }
            Engine.fonts[3].variant = 1;
            Engine.fonts[3].drawString(Engine.graphics, Engine.texts[22], 120, 102, 17);
            Engine.fonts[3].variant = 3;
            // Row offsets come from row*11*3/2 evaluated left to right with integer division: 0,
            // 16 and 33.
            for (int row = 0; row < 3; row++) Engine.fonts[3].drawString(Engine.graphics, Engine.texts[60 + row], 40, 156 + row * 11 * 3 / 2, 20);
            Engine.fonts[3].variant = 1;
            // Same record layout as runLevelSelect: ((world*3 + stage)*3 + row) ints from offset
            // 247, so world 0, stage 1, row 2 reads offset 247 + 5*4 = 267.
            for (int row = 0; row < 3; row++) Engine.fonts[3].drawNumber(Engine.graphics, Engine.readInt(247 + ((recordsCursor[0] * 3 + recordsCursor[1]) * 3 + row) * 4), 200, 156 + row * 11 * 3 / 2, 24);
            // The menu frame is drawn only outside the pause menu, where the full backdrop was
            // painted.
            if (!inMenu) {
                Engine.levelSprites[1].variant = 1;
                Engine.drawMenuFrame();
            }
            Engine.drawSoftKeys();
            return;
        }

        if (step == 3) {
            recordsLabels = null;
            recordsCursor = null;
        }
    }

    /**
     * Profile editor in three pages, each an even setup sub-state followed by its odd input
     * sub-state: 0-1 the name, 2-3 a choice of 0 or 1 stored as byte 13, and 4-5 the date digit by
     * digit. Reached from runLevelSelect, a save moves on from name to choice to date and leaves
     * after the date. Reached from runOptions, a save or a back on the first page opened returns
     * with returnMode 2.
     */
    public static void runProfileEditor(int step) {
        if (step == 0) {
            Engine.menuTexts = new String[3];
            Engine.menuVars = new int[13];
            if (pendingState >= 0) Engine.nextMenuState = pendingState;
            else if (pendingState != -2) Engine.nextMenuState = 0;
            Engine.initMenu();
        }

        if (step == 1) {
            Engine.updateInput();
            Engine.updateMenu();
            Engine.menuState = Engine.nextMenuState;

            switch (Engine.menuState) {
                case 0:
                    Engine.setHint(0, Engine.texts[203]);
                    // The buffer is reloaded from offset 7 whenever page 0 runs, so edits that
                    // were not saved are discarded.
                    if (nameBuffer == null) nameBuffer = new StringBuffer(Engine.readString(7));
                    else {
                        nameBuffer.delete(0, nameBuffer.length());
                        nameBuffer.append(Engine.readString(7));
                    }
                    // menuVars on the name page: [0] grid row 0-4 (4 is the button row), [1]
                    // column, [2] name length, [12] set to 1 by the done button.
                    Engine.menuVars[0] = 0;
                    Engine.menuVars[1] = 0;
                    Engine.menuVars[2] = nameBuffer.length();
                    // The left soft key is -2 only for a direct edit from runOptions and -5
                    // otherwise; the right one is -3 only while the name is not empty.
                    Engine.setSoftKeys(pendingState >= 0 ? -2 : -5, Engine.menuVars[2] != 0 ? -3 : -5);
                    Engine.menuVars[12] = 0;
                    Engine.menuTexts[0] = Engine.texts[202];
                    Engine.menuTexts[1] = Engine.texts[149];
                    Engine.menuTexts[2] = Engine.texts[204];
                    Engine.nextMenuState = 1;
                    break;

                case 1:
                    // Saves when soft key 2 is pressed with a non-empty name, or when the done
                    // button has set menuVars[12].
                    if (Engine.softKey == 2 && Engine.menuVars[2] > 0 || Engine.menuVars[12] == 1) {
                        Engine.writeString(7, nameBuffer.toString());
                        if (pendingState >= 0) {
                            Engine.returnMode = 2;
                            Engine.nextState();
                        } else Engine.nextMenuState = 2;
                    } else if (Engine.softKey == 1 && pendingState >= 0) {
                        Engine.returnMode = 2;
                        Engine.nextState();
                    }
                    // Rows 0-3 hold the letter grid, row 4 the delete/done buttons.
                    if ((Engine.keyPressed & 0x4004) != 0) {
                        if (--Engine.menuVars[0] < 0) Engine.menuVars[0] = 0;
                    }
                    else if ((Engine.keyPressed & 0x20100) != 0) {
                        // Moving down past row 3 lands on the button row with the cursor on column
                        // 1, and further moves down keep it at row 4. Moving back up keeps the
                        // column, 0 or 1.
                        if (++Engine.menuVars[0] >= 4) {
                            if (Engine.menuVars[0] == 4) Engine.menuVars[1] = 1;
                            Engine.menuVars[0] = 4;
                        }
                    }
                    else if ((Engine.keyPressed & 0x8010) != 0) {
                        if (--Engine.menuVars[1] < 0) Engine.menuVars[1] = 0;
                    }
                    else if ((Engine.keyPressed & 0x10040) != 0) {
                        // Columns reach 8 in the letter grid but only 0-1 on the button row.
                        int limit = Engine.menuVars[0] < 4 ? 8 : 1;
                        if (++Engine.menuVars[1] > limit) Engine.menuVars[1] = limit;
                    }
                    else if ((Engine.keyPressed & 0x40020) != 0) {
                        if (Engine.menuVars[0] < 4) {
                            if (Engine.menuVars[2] < 6) {
                                // The 0x40020 mask on the grid appends alphabet[row*9 + column]
                                // while the name has fewer than six characters; row 1, column 2
                                // appends index 11, "L".
                                nameBuffer.append(alphabet[Engine.menuVars[0] * 9 + Engine.menuVars[1]]);
                                Engine.menuVars[2]++;
                            }
                        }
                        else if (Engine.menuVars[2] > 0) {
                            // On the button row, column 0 deletes the last character and column 1
                            // sets the done flag, both only when the name is not empty.
                            if (Engine.menuVars[1] == 0) {
                                Engine.menuVars[2]--;
                                nameBuffer.deleteCharAt(Engine.menuVars[2]);
                            }
                            else Engine.menuVars[12] = 1;
                        }
                        // Soft keys are refreshed after each edit so the right key follows the new
                        // length.
                        Engine.setSoftKeys(pendingState >= 0 ? -2 : -5, Engine.menuVars[2] != 0 ? -3 : -5);
                    }
                    break;

                case 2:
                    Engine.setHint(0, Engine.texts[212]);
                    Engine.setSoftKeys(-2, -3);
                    Engine.menuTexts[0] = Engine.texts[207];
                    Engine.menuTexts[1] = Engine.texts[208];
                    // The stored byte is the starting choice, except that a stored 2 starts at 0.
                    Engine.menuVars[0] = Engine.readByte(13) != 2 ? Engine.readByte(13) : 0;
                    Engine.nextMenuState = 3;
                    break;

                case 3:
                    // Soft key 2 or the 0x40020 mask writes the choice; otherwise soft key 1 goes
                    // back.
                    if (Engine.softKey != 2 && (Engine.keyPressed & 0x40020) == 0) {
                        if (Engine.softKey == 1) {
                            if (pendingState > 0) {
                                Engine.returnMode = 2;
                                Engine.nextState();
                            }
                            else Engine.nextMenuState = 0;
                        }
                    } else {
                        Engine.writeByte(13, Engine.menuVars[0]);
                        if (pendingState >= 0) {
                            Engine.returnMode = 2;
                            Engine.nextState();
                        }
                        else Engine.nextMenuState = 4;
                    }
                    // Any of the four movement masks flips the choice: + binds tighter than &, so
                    // (value + 1) & 1 toggles between 0 and 1.
                    if ((Engine.keyPressed & 0x4004) != 0 || (Engine.keyPressed & 0x8010) != 0 || (Engine.keyPressed & 0x20100) != 0 || (Engine.keyPressed & 0x10040) != 0)
                        Engine.menuVars[0] = Engine.menuVars[0] + 1 & 1;
                    break;

                case 4: {
                    Engine.setHint(0, Engine.texts[210]);
                    Engine.setSoftKeys(-2, -3);
                    Engine.menuTexts[0] = Engine.texts[210];
                    short year = Engine.readShort(14);
                    // A stored 1900 is replaced by 1980 before being split into digits.
                    if (year == 1900) year = 1980;
                    // menuVars[3..10] hold the eight digits in screen order: day at 3-4, month at
                    // 5-6, year at 7-10. A stored day of 25 splits into 2 and 5.
                    Engine.menuVars[7] = year / 1000;
                    Engine.menuVars[8] = year / 100 % 10;
                    Engine.menuVars[9] = year / 10 % 10;
                    Engine.menuVars[10] = year % 10;
                    byte day = Engine.readByte(16);
                    Engine.menuVars[3] = day / 10;
                    Engine.menuVars[4] = day % 10;
                    byte month = Engine.readByte(17);
                    Engine.menuVars[5] = month / 10;
                    Engine.menuVars[6] = month % 10;
                    // menuVars[11] is the cursor over the eight digits, starting on the first day
                    // digit.
                    Engine.menuVars[11] = 0;
                    Engine.nextMenuState = 5;
                    break;
                }

                case 5:
                    // Soft key 2, or fire while on the last digit, saves the date. Only a
                    // call from runOptions sets returnMode 2; otherwise nextState simply goes on.
                    if (Engine.softKey == 2 || Engine.menuVars[11] == 7 && (Engine.keyPressed & Engine.KEY_FIRE) != 0) {
                        // Digits are recombined by place value, so day cells 2 and 5 store 25 and
                        // month cells 0 and 3 store 3.
                        int year = Engine.menuVars[7] * 1000 + Engine.menuVars[8] * 100 + Engine.menuVars[9] * 10 + Engine.menuVars[10];
                        int day = Engine.menuVars[3] * 10 + Engine.menuVars[4];
                        int month = Engine.menuVars[5] * 10 + Engine.menuVars[6];
                        Engine.writeShort(14, year);
                        Engine.writeByte(16, day);
                        Engine.writeByte(17, month);
                        if (pendingState >= 0) Engine.returnMode = 2;
                        Engine.nextState();
                    } else if (Engine.softKey == 1) {
                        if (pendingState > 0) {
                            Engine.returnMode = 2;
                            Engine.nextState();
                        } else Engine.nextMenuState = 2;
                    }
                    if ((Engine.keyPressed | Engine.keyRepeated) != 0) {
                        // Up and down change the digit; left moves left; right and fire move
                        // right. A digit key (low 10 bits) types and moves right. The
                        // cursor stays within 0 to 7.
                        if ((Engine.keyPressed & Engine.KEY_UP) == 0 && (Engine.keyRepeated & Engine.KEY_UP) == 0 && (Engine.keyPressed & Engine.KEY_DOWN) == 0 && (Engine.keyRepeated & Engine.KEY_DOWN) == 0) {
                            if ((Engine.keyPressed & Engine.KEY_LEFT) != 0) {
                                if (--Engine.menuVars[11] < 0) Engine.menuVars[11] = 0;
                            } else {
                                if ((Engine.keyPressed & Engine.KEY_RIGHT) == 0 && (Engine.keyPressed & Engine.KEY_FIRE) == 0) {
                                    // Digit keys type straight into the current position.
                                    if ((Engine.keyPressed & 0x3ff) == 0) return;
                                    // Typing passes the current digit to beginDigit, stores
                                    // readDigit(9) in its place, reports the change and moves the
                                    // cursor right.
                                    Engine.beginDigit(Engine.menuVars[3 + Engine.menuVars[11]]);
                                    Engine.menuVars[3 + Engine.menuVars[11]] = Engine.readDigit(9);
                                    Engine.digitChanged(Engine.menuVars[11]);
                                    if (++Engine.menuVars[11] > 7) Engine.menuVars[11] = 7;
                                } else if (++Engine.menuVars[11] > 7) Engine.menuVars[11] = 7;
                            }
                        } else {
                            // Up adds 1 and down subtracts 1 modulo 10; the +10 keeps the sum
                            // non-negative, so 0 down becomes 9 and 9 up becomes 0.
                            int delta = (Engine.keyPressed & Engine.KEY_UP) == 0 && (Engine.keyRepeated & Engine.KEY_UP) == 0 ? -1 : 1;
                            Engine.menuVars[3 + Engine.menuVars[11]] = (Engine.menuVars[3 + Engine.menuVars[11]] + delta + 10) % 10;
                            Engine.digitChanged(Engine.menuVars[11]);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        if (step == 2) {
            Engine.menuSprites[0].drawFrame(Engine.graphics, 12, 0, 0, 0, 0, 0);
            Engine.graphics.setClip(0, 53, Engine.WIDTH, Engine.HEIGHT - 53);
            Engine.levelSprites[0].drawFrame(Engine.graphics, 0, 120, 160, 0, 0, 0);
            Engine.graphics.setClip(0, 0, Engine.WIDTH, Engine.HEIGHT);
            Engine.fonts[1].variant = 3;
            Engine.fonts[1].drawString(Engine.graphics, Engine.headerText, Engine.WIDTH - 2, 40, 24);
            switch (Engine.menuState) {
                case 0:
                case 1: {
                    // Name page: the prompt, the name box, a grid of four rows by nine letters in
                    // 12 px columns and 10 px rows from y 164, and the two buttons on the row
                    // below at y 204.
                    int y = 90;
                    Engine.fonts[3].variant = 1;
                    Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[0], 120, 90, 17);
                    y += 16;
                    Engine.graphics.setClip(91, 106, 58, 15);
                    Engine.graphics.setColor(3165023);
                    Engine.graphics.drawRect(91, 106, 57, 14);
                    Engine.graphics.setColor(10470638);
                    Engine.graphics.fillRect(92, 107, 56, 13);
                    Engine.fonts[3].drawString(Engine.graphics, nameBuffer.toString(), 120, 108, 17);
                    y += 52;
                    Engine.graphics.setClip(41, 158, 158, 60);
                    Engine.graphics.setColor(10066346);
                    Engine.graphics.drawRect(41, 158, 157, 59);
                    Engine.graphics.setColor(16777164);
                    Engine.graphics.fillRect(42, 159, 156, 58);
                    y += 6;
                    Engine.fonts[1].variant = 1;
                    int letter = 0;
                    for (int row = 0; row < 4; row++) {
                        int x = 72;
                        for (int column = 0; column < 9; column++) {
                            // The cursor cell is filled behind its letter, with the clip limited
                            // to that cell; other letters draw with the full-screen clip.
                            if (row == Engine.menuVars[0] && column == Engine.menuVars[1]) {
                                Engine.graphics.setClip(x - 4 - 2, y, 12, 10);
                                Engine.graphics.setColor(10066346);
                                Engine.graphics.fillRect(x - 4 - 2, y, 12, 10);
                            }
                            else Engine.graphics.setClip(0, 0, Engine.WIDTH, Engine.HEIGHT);
                            Engine.fonts[1].drawString(Engine.graphics, alphabet[letter++], x, y + 1, 17);
                            x += 12;
                        }
                        y += 10;
                    }
                    if (Engine.menuVars[0] >= 4) {
                        int length = Engine.menuTexts[1].length();
                        // The button highlight is centred 39 px left or right of x 120, matching
                        // the button texts at x 81 and x 159. Its width is 8 px per character of
                        // menuTexts[1] plus 4, so four characters give 36 px from x 120 - 16 - 2 -
                        // 39 = 63.
                        int x = 120 - 8 * length / 2 - 2 + (Engine.menuVars[1] == 0 ? -39 : 39);
                        Engine.graphics.setClip(x, y, 8 * length + 4, 10);
                        Engine.graphics.setColor(10066346);
                        Engine.graphics.fillRect(x, y, 8 * length + 4, 10);
                    }
                    Engine.graphics.setClip(0, 0, Engine.WIDTH, Engine.HEIGHT);
                    Engine.fonts[1].drawString(Engine.graphics, Engine.menuTexts[1], 81, y + 1, 17);
                    Engine.fonts[1].drawString(Engine.graphics, Engine.menuTexts[2], 159, y + 1, 17);
                    break;
                }
                case 2:
                case 3:
                    Engine.fonts[3].variant = 1;
                    Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[0], 116, 152, 40);
                    Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[1], 116, 156, 24);
                    Engine.graphics.setColor(10066346);
                    Engine.graphics.drawRect(124, 141, 10, 10);
                    Engine.graphics.drawRect(124, 156, 10, 10);
                    Engine.graphics.setColor(16777164);
                    Engine.graphics.fillRect(125, 142, 9, 9);
                    Engine.graphics.fillRect(125, 157, 9, 9);
                    // The mark goes in the top box for choice 0 and in the bottom box otherwise.
                    if (Engine.menuVars[0] == 0) Engine.fonts[7].drawFrame(Engine.graphics, 2, 125, 142, 0, 0, 0);
                    else Engine.fonts[7].drawFrame(Engine.graphics, 2, 125, 157, 0, 0, 0);
                    break;
                case 4:
                case 5: {
                    Engine.fonts[3].variant = 1;
                    Engine.fonts[3].drawString(Engine.graphics, Engine.menuTexts[0], 120, 130, 3);
                    Engine.fonts[1].variant = 1;
                    int x = 65;
                    int digit = 0;
                    // Ten cells: DD/MM/YYYY, with separators at positions 2 and 5.
                    for (int cell = 0; cell < 10; cell++) {
                        if (cell != 2 && cell != 5) {
                            Engine.graphics.setColor(10066346);
                            Engine.graphics.drawRect(x - 3 - 2, 165, 10, 12);
                            // The cursor cell is filled with the frame colour and gets arrows
                            // above and below it.
                            if (digit == Engine.menuVars[11]) Engine.graphics.setColor(10066346);
                            else Engine.graphics.setColor(16777164);
                            Engine.graphics.fillRect(x - 3 - 2 + 1, 166, 9, 11);
                            // digit counts only the eight number cells, so cell 3 shows menuVars[3
                            // + 2], the first month digit; cells are 11 px apart from x 65.
                            Engine.fonts[3].drawNumber(Engine.graphics, Engine.menuVars[3 + digit++], x, 166, 17);
                            if (digit - 1 == Engine.menuVars[11]) {
                                Engine.drawArrow(Engine.fonts[7], 5, x, 159, 0, -1, 8);
                                Engine.drawArrow(Engine.fonts[7], 4, x, 183, 0, 1, 8);
                            }
                        } else {
                            Engine.fonts[3].drawString(Engine.graphics, "/", x, 166, 17);
                        }
                        x += 11;
                    }
                    break;
                }
                default:
                    break;
            }
            Engine.levelSprites[1].variant = 1;
            Engine.drawMenuFrame();
            Engine.drawSoftKeys();
            return;
        }

        // Restoring -1 makes the next entry start at page 0 unless a caller sets pendingState
        // again first.
        if (step == 3) pendingState = -1;
    }

    /**
     * Confirmation panel painted over the previous screen. confirmAnswer tells that screen which
     * soft key closed it.
     */
    public static void runConfirm(int step) {
        if (step == 0) {
            confirmAnswer = 0;
            // The shown text is fixed at 176 each time the screen opens.
            confirmTextIndex = 176;
            Engine.setSoftKeys(-2, -3);
        }

        if (step == 1) {
            Engine.updateInput();
            if (Engine.softKey != 0) {
                confirmAnswer = 1;
                if (Engine.softKey == 2) confirmAnswer = 2;
                Engine.goBack();
            }
            return;
        } else if (step == 2) {
            // Paint the underlying screen one frame ahead, then restore the frame counter.
            int savedFrame = Engine.animFrame;
            Engine.animFrame = (Engine.animFrame + 1) % 32;
            Engine.paintState(2);
            Engine.animFrame = savedFrame;
            Engine.drawPanel(25, 53, 190, 214);
            Engine.fonts[3].variant = 3;
            Engine.fonts[3].drawTextBox(Engine.graphics, Engine.texts[confirmTextIndex], 120, 103, 166, 187, 0, true);
            Engine.fonts[1].variant = 1;
            // Texts 147 and 148 are drawn at the bottom left and bottom right of the screen.
            Engine.fonts[1].drawString(Engine.graphics, Engine.texts[147], 28, 257, 20);
            Engine.fonts[1].drawString(Engine.graphics, Engine.texts[148], 212, 257, 24);
            Engine.drawSoftKeys();
            return;
        }
    }
}
