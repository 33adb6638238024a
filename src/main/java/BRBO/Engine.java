package BRBO;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import jukebox.BackgroundWorker;

/**
 * State machine behind MenuScreens, with its input, menu, profile, resource and drawing state.
 * Screens are run by id through step 0 (start), 1 (update), 2 (paint) and 3 (end). A queue holds
 * the states to come and a stack the screens laid over the current one. All state is static.
 */
public final class Engine {

    /** Pseudo-states queued before a state that loads: runUnload, then runLevelSetup. */
    static final int STATE_UNLOAD = -1;
    static final int STATE_SETUP = -2;

    private static final int ACTION_NEXT = 1;
    private static final int ACTION_OPEN = 2;
    private static final int ACTION_BACK = 3;

    /** Key bits: digits are bits 0 to 9, then the arrows, fire and the two soft keys. */
    public static final int KEY_UP = 0x4000;
    public static final int KEY_LEFT = 0x8000;
    public static final int KEY_RIGHT = 0x10000;
    public static final int KEY_DOWN = 0x20000;
    public static final int KEY_FIRE = 0x40000;
    public static final int KEY_SOFT_LEFT = 0x80000;
    public static final int KEY_SOFT_RIGHT = 0x100000;

    static final int WIDTH = 240;
    static final int HEIGHT = 320;
    private static final String PROFILE_STORE = "profile";
    private static final int PROFILE_SIZE = 512;
    private static final int NAME_LENGTH = 6;

    // State machine
    private static int[] queue;
    private static int queueLength;
    private static int[] stack;
    private static int depth;
    private static int pendingAction;
    private static int pendingScreen;
    private static int sceneType;
    /** Id of the screen on top; SpriteSet caches frames only in state 5. */
    public static int gameState;
    /** Bit 0 set while running; cleared, the canvas loop ends and the MIDlet is destroyed. */
    public static int runFlags;

    // Timing
    public static int animFrame;
    public static long frameTime;
    public static long sessionSeconds;
    public static long pauseMillis;
    private static long lastTick;
    public static int[] titleTextIndex;

    // Input
    public static int keyPressed;
    public static int keyRepeated;
    public static int softKey;
    private static int softLeft;
    private static int softRight;
    public static boolean softKeysHidden;
    private static int digitValue;

    // Menu
    public static int menuState;
    public static int nextMenuState;
    public static int menuIndex;
    public static int menuCount;
    private static int menuType;
    private static int menuFirst;
    private static int menuMask;
    public static int[] menuVars;
    public static String[] menuTexts;
    public static int returnMode;
    public static String hintText;
    private static int hintScroll;

    // Game values (stage play, which this code lacks, keeps these)
    public static int worldIndex;
    public static int stageIndex;
    public static int stageOption;
    public static int progress;
    public static int playMode;
    public static boolean levelFlag;
    public static boolean exitRequested;
    public static int credits;
    public static boolean soundOn;
    public static Random random;

    // Profile
    public static byte[] profileData;
    public static String headerText;
    public static int profileValue;
    public static int layoutVariant;
    public static boolean noticePending;

    // Resources
    public static int[] backgroundRes;
    public static int backgroundResCount;
    public static int[] spriteRes;
    public static int spriteResCount;
    public static int[] tileRes;
    public static int tileResCount;
    public static int[] extraRes;
    public static int extraResCount;
    public static int objectResCount;
    public static int[] objectResIds;
    public static int[] objectResTypes;
    static SpriteSet[] levelSprites;
    static SpriteSet[] menuSprites;
    static SpriteSet[] fonts;
    public static String[] texts;
    private static int[] loadedBackgroundRes;
    private static int[] loadedSpriteRes;
    private static int[] loadedTileRes;
    private static int[] loadedExtraRes;
    private static int[] loadList;
    private static int loadCount;
    private static int loadPos;

    // Drawing
    public static Image screen;
    public static Graphics graphics;
    private static Image shadeStrip;
    public static int primaryColor;
    public static int secondaryColor;
    public static boolean tightText;
    public static boolean forceCache;
    public static boolean altCacheRange;
    public static boolean[] cacheSlotFree;
    public static Image[] cacheImages;

    private Engine() {
    }

    /**
     * A fresh engine: off-screen image, stored profile, and state 1 queued to start on the first
     * tick.
     */
    public static void init() {
        queue = new int[32];
        queueLength = 0;
        stack = new int[8];
        depth = 0;
        sceneType = 0;
        gameState = 0;
        runFlags = 1;
        animFrame = 0;
        lastTick = 0;
        titleTextIndex = new int[32];
        keyPressed = keyRepeated = softKey = 0;
        softLeft = softRight = -5;
        menuState = nextMenuState = returnMode = 0;
        menuVars = null;
        menuTexts = null;
        initMenu();
        hintText = "";
        // The menu colours that scene 7 sets, until a scene sets its own.
        primaryColor = 5328205;
        secondaryColor = 6858447;
        worldIndex = stageIndex = stageOption = progress = playMode = credits = 0;
        levelFlag = exitRequested = false;
        soundOn = true;
        random = new Random();
        noticePending = true;
        backgroundRes = spriteRes = tileRes = extraRes = null;
        loadedBackgroundRes = loadedSpriteRes = loadedTileRes = loadedExtraRes = null;
        loadList = null;
        levelSprites = menuSprites = fonts = null;
        texts = null;
        unloadLevel();
        screen = Image.createImage(WIDTH, HEIGHT);
        graphics = screen.getGraphics();
        cacheSlotFree = new boolean[200];
        cacheImages = new Image[200];
        SpriteSet.flushCache();
        loadProfile();
        queueState(1, false);
        nextState();
    }

    /** Drops the screens, queue and loaded resources; init starts afresh. */
    public static void clear() {
        depth = queueLength = pendingAction = 0;
        levelSprites = menuSprites = fonts = null;
        texts = null;
    }

    // ------------------------------------------------------------------ state machine

    private static void run(int id, int step) {
        switch (id) {
            case STATE_UNLOAD: MenuScreens.runUnload(step); break;
            case STATE_SETUP: MenuScreens.runLevelSetup(step); break;
            case 1: MenuScreens.runIntro(step); break;
            case 2: MenuScreens.runSplashTimer(step); break;
            case 3: MenuScreens.runTitle(step); break;
            case 4: MenuScreens.runLogo(step); break;
            case 5: MenuScreens.runLevelSelect(step); break;
            case 6: MenuScreens.runStartGame(step); break;
            case 7: MenuScreens.runPauseMenu(step); break;
            case 8: MenuScreens.runRecords(step); break;
            case 9: MenuScreens.runHelp(step); break;
            case 10: MenuScreens.runAbout(step); break;
            case 11: MenuScreens.runOptions(step); break;
            case 27: MenuScreens.runConfirm(step); break;
            case 30: MenuScreens.runProfileEditor(step); break;
            default:
                // No screen for this id: once its scene has loaded, move on.
                if (step == 1) nextState();
        }
    }

    /** Appends id to the queue; with load, runUnload and runLevelSetup run before it. */
    public static void queueState(int id, boolean load) {
        if (load) {
            queue[queueLength++] = STATE_UNLOAD;
            queue[queueLength++] = STATE_SETUP;
        }
        queue[queueLength++] = id;
    }

    /** At the next tick ends every screen on the stack and starts the next queued state. */
    public static void nextState() {
        pendingAction = ACTION_NEXT;
    }

    /** At the next tick lays screen id over the current one. */
    public static void openScreen(int id) {
        pendingAction = ACTION_OPEN;
        pendingScreen = id;
    }

    /** At the next tick ends the top screen and resumes the one below it. */
    public static void goBack() {
        pendingAction = ACTION_BACK;
    }

    public static void resetSession() {
        queueLength = 0;
    }

    public static int getSceneType() {
        return sceneType;
    }

    /** Runs a step of the screen below the top one. */
    public static void paintState(int step) {
        if (depth > 1) run(stack[depth - 2], step);
    }

    private static void applyChange() {
        int action = pendingAction;
        pendingAction = 0;
        if (action == ACTION_NEXT) {
            while (depth > 0) run(stack[--depth], 3);
            if (queueLength == 0) queueState(3, true);
            int id = queue[0];
            System.arraycopy(queue, 1, queue, 0, --queueLength);
            // The loading pair runs for the state queued right after it.
            if (id == STATE_SETUP) sceneType = queue[0];
            start(id);
        } else if (action == ACTION_OPEN) {
            start(pendingScreen);
        } else if (action == ACTION_BACK && depth > 1) {
            run(stack[--depth], 3);
            gameState = stack[depth - 1];
        }
    }

    private static void start(int id) {
        stack[depth++] = id;
        gameState = id;
        run(id, 0);
    }

    /** One update: a pending change, the keys of this tick, the clocks, then step 1 on top. */
    public static void tick(int pressed, int repeated) {
        if (pendingAction != 0) applyChange();
        keyPressed = pressed;
        keyRepeated = repeated;
        animFrame = (animFrame + 1) % 32;
        long now = System.currentTimeMillis();
        frameTime = lastTick == 0 ? 0 : now - lastTick;
        lastTick = now;
        sessionSeconds = now / 1000;
        titleTextIndex[animFrame] = 14 + worldIndex * 3 + stageIndex;
        if (depth > 0) run(stack[depth - 1], 1);
    }

    /** Paints the top screen off-screen, then puts the image on g. */
    public static void paint(Graphics g) {
        if (depth == 0) return;
        graphics.setClip(0, 0, WIDTH, HEIGHT);
        run(stack[depth - 1], 2);
        g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // ------------------------------------------------------------------ input

    public static void updateInput() {
        softKey = 0;
        if ((keyPressed & KEY_SOFT_LEFT) != 0 && softLeft != -5) softKey = 1;
        else if ((keyPressed & KEY_SOFT_RIGHT) != 0 && softRight != -5) softKey = 2;
    }

    public static boolean selectPressed() {
        return (keyPressed & 0x40020) != 0;
    }

    /** Soft key labels: -1 menu, -2 back, -3 ok; -5 shows nothing and disables the key. */
    public static void setSoftKeys(int left, int right) {
        softLeft = left;
        softRight = right;
    }

    public static void beginDigit(int value) {
        digitValue = value;
    }

    /** The digit key pressed this tick, at most max, or the value given to beginDigit. */
    public static int readDigit(int max) {
        for (int digit = 0; digit <= max; digit++) {
            if ((keyPressed & 1 << digit) != 0) return digit;
        }
        return digitValue;
    }

    /**
     * Keeps the date in menuVars[3..10] (DD MM YYYY) valid: month 1 to 12, day 1 to the length of
     * that month.
     */
    public static void digitChanged(int position) {
        int month = menuVars[5] * 10 + menuVars[6];
        if (month < 1) month = 1;
        else if (month > 12) month = 12;
        int day = menuVars[3] * 10 + menuVars[4];
        if (day < 1) day = 1;
        else if (day > MenuScreens.daysInMonth[month - 1]) day = MenuScreens.daysInMonth[month - 1];
        menuVars[3] = day / 10;
        menuVars[4] = day % 10;
        menuVars[5] = month / 10;
        menuVars[6] = month % 10;
    }

    // ------------------------------------------------------------------ menus

    public static void initMenu() {
        menuType = 0;
        menuCount = 0;
        menuIndex = 0;
        menuFirst = 0;
        menuMask = 0;
    }

    /** Type 2 is a grid of two columns; mask has one bit per item that can be chosen. */
    public static void setupMenu(int type, int count, int first, int mask) {
        menuType = type;
        menuCount = count;
        menuFirst = first;
        menuMask = mask;
        menuIndex = first;
    }

    public static void resetCursor() {
        menuIndex = menuFirst;
    }

    /**
     * Moves menuIndex with the keys: up and down by one, or in a type 2 menu by two with left and
     * right by one. Items whose mask bit is clear are skipped.
     */
    public static void updateMenu() {
        int keys = keyPressed | keyRepeated;
        int row = menuType == 2 ? 2 : 1;
        int delta = 0;
        if ((keys & 0x4004) != 0) delta = -row;
        else if ((keys & 0x20100) != 0) delta = row;
        else if (menuType == 2 && (keys & 0x8010) != 0) delta = -1;
        else if (menuType == 2 && (keys & 0x10040) != 0) delta = 1;
        if (delta == 0 || menuCount == 0) return;
        int index = menuIndex + delta;
        if (index < 0) index = 0;
        if (index > menuCount - 1) index = menuCount - 1;
        int step = delta < 0 ? -1 : 1;
        while (index >= 0 && index < menuCount && (menuMask & 1 << index) == 0) index += step;
        if (index >= 0 && index < menuCount) menuIndex = index;
    }

    public static void setHint(int start, String text) {
        hintScroll = start;
        hintText = text;
    }

    // ------------------------------------------------------------------ sound

    public static void playSound(int index) {
        if (!soundOn || MenuScreens.inMenu) return;
        BackgroundWorker.setPendingIndex(index);
    }

    public static void stopSound() {
        BackgroundWorker.requestReset();
    }

    // ------------------------------------------------------------------ game values

    public static void setPlayMode(int mode) {
        playMode = mode;
    }

    /** Drops the object tables of the scene being left. */
    public static void unloadLevel() {
        objectResCount = 0;
        objectResIds = null;
        objectResTypes = null;
    }

    public static String noticeText() {
        return texts[142];
    }

    /** Rank icon of a record: 0 below 1000, 1 below 5000, 2 from 5000. */
    public static int rankOf(int record) {
        return record < 1000 ? 0 : record < 5000 ? 1 : 2;
    }

    // ------------------------------------------------------------------ profile

    public static byte readByte(int offset) {
        return profileData[offset];
    }

    public static short readShort(int offset) {
        return (short) ((profileData[offset] & 255) << 8 | profileData[offset + 1] & 255);
    }

    public static int readInt(int offset) {
        return readShort(offset) << 16 | readShort(offset + 2) & 0xffff;
    }

    /** The zero-padded string of NAME_LENGTH bytes at offset. */
    public static String readString(int offset) {
        int length = 0;
        while (length < NAME_LENGTH && profileData[offset + length] != 0) length++;
        return new String(profileData, offset, length);
    }

    public static void writeByte(int offset, int value) {
        profileData[offset] = (byte) value;
        saveProfile();
    }

    public static void writeShort(int offset, int value) {
        putShort(offset, value);
        saveProfile();
    }

    private static void putShort(int offset, int value) {
        profileData[offset] = (byte) (value >> 8);
        profileData[offset + 1] = (byte) value;
    }

    public static void writeString(int offset, String text) {
        byte[] bytes = text.getBytes();
        for (int i = 0; i < NAME_LENGTH; i++) profileData[offset + i] = i < bytes.length ? bytes[i] : 0;
        headerText = readString(offset);
        saveProfile();
    }

    /** Restores the defaults; unless initial they are also saved. */
    public static void clearData(boolean initial) {
        profileData = new byte[PROFILE_SIZE];
        profileData[13] = 2;
        putShort(14, 1979);
        profileData[16] = 1;
        profileData[17] = 1;
        putShort(441, 0x249);
        profileLoaded();
        if (!initial) saveProfile();
    }

    private static void profileLoaded() {
        headerText = readString(7);
        layoutVariant = profileData[20];
    }

    private static void loadProfile() {
        try {
            RecordStore store = RecordStore.openRecordStore(PROFILE_STORE, true);
            if (store.getNumRecords() > 0) {
                profileData = new byte[PROFILE_SIZE];
                byte[] record = store.getRecord(1);
                System.arraycopy(record, 0, profileData, 0, Math.min(record.length, PROFILE_SIZE));
                profileLoaded();
            } else clearData(true);
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Can't load profile: " + e);
            clearData(true);
        }
    }

    private static void saveProfile() {
        try {
            RecordStore store = RecordStore.openRecordStore(PROFILE_STORE, true);
            if (store.getNumRecords() > 0) store.setRecord(1, profileData, 0, PROFILE_SIZE);
            else store.addRecord(profileData, 0, PROFILE_SIZE);
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Can't save profile: " + e);
        }
    }

    // ------------------------------------------------------------------ resources

    /**
     * Loads one resource of the tables runLevelSetup changed since the last load; true once all are
     * loaded.
     */
    public static boolean loadNext() {
        if (loadList == null) planLoading();
        if (loadPos < loadCount) {
            int entry = loadList[loadPos++];
            int index = entry & 255;
            switch (entry >> 8) {
                case 0: levelSprites[index] = loadSprite(backgroundRes[index * 2]); break;
                case 1: menuSprites[index] = loadSprite(spriteRes[index * 2]); break;
                case 2: fonts[index] = loadSprite(tileRes[index * 2]); break;
                default: texts = loadTexts(extraRes[0]);
            }
            return false;
        }
        loadList = null;
        return true;
    }

    private static void planLoading() {
        loadList = new int[64];
        loadCount = 0;
        loadPos = 0;
        if (backgroundRes != loadedBackgroundRes) {
            loadedBackgroundRes = backgroundRes;
            if (backgroundRes != null) {
                levelSprites = new SpriteSet[backgroundResCount];
                for (int i = 0; i < backgroundResCount; i++) loadList[loadCount++] = i;
            }
        }
        if (spriteRes != loadedSpriteRes) {
            loadedSpriteRes = spriteRes;
            menuSprites = new SpriteSet[spriteResCount];
            for (int i = 0; i < spriteResCount; i++) loadList[loadCount++] = 0x100 + i;
        }
        if (tileRes != loadedTileRes) {
            loadedTileRes = tileRes;
            fonts = new SpriteSet[tileResCount];
            for (int i = 0; tileRes[i * 2] != -1; i++) loadList[loadCount++] = 0x200 + i;
        }
        if (extraRes != loadedExtraRes) {
            loadedExtraRes = extraRes;
            loadList[loadCount++] = 0x300;
        }
    }

    private static SpriteSet loadSprite(int id) {
        SpriteSet sprite = new SpriteSet();
        sprite.loadFlatSprite("/res/" + id, 0, 0, false);
        return sprite;
    }

    /** Line k of the UTF-8 file /res/id.txt is entry k. */
    static String[] loadTexts(int id) {
        Vector lines = new Vector();
        try {
            InputStream stream = Engine.class.getResourceAsStream("/res/" + id + ".txt");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = stream.read(buffer)) > 0) bytes.write(buffer, 0, read);
            stream.close();
            lines = split(new String(bytes.toByteArray(), "UTF-8"), '\n');
            for (int i = 0; i < lines.size(); i++) {
                String line = (String) lines.elementAt(i);
                if (line.endsWith("\r")) lines.setElementAt(line.substring(0, line.length() - 1), i);
            }
        } catch (Exception e) {
            System.out.println(e + ": can't load texts " + id);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The pieces of text between separators; n separators give n + 1 pieces. */
    static Vector split(String text, char separator) {
        Vector pieces = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf(separator, start);
            if (end < 0) end = text.length();
            pieces.addElement(text.substring(start, end));
            start = end + 1;
        }
        return pieces;
    }

    /** A plain progress bar of the resources loaded so far. */
    public static void paintLoading(Graphics g) {
        g.setClip(0, 0, WIDTH, HEIGHT);
        g.setColor(0);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(16777215);
        g.drawRect(40, 156, 160, 8);
        if (loadList != null && loadCount > 0) g.fillRect(42, 158, 157 * loadPos / loadCount, 5);
    }

    // ------------------------------------------------------------------ drawing helpers

    public static int blinkColor(int first, int second) {
        return (animFrame & 4) == 0 ? first : second;
    }

    /** Draws the frame moved up to span / 2 px along (dx, dy), with animFrame. */
    public static void drawArrow(SpriteSet font, int frame, int x, int y, int dx, int dy, int span) {
        int shift = animFrame % span / 2;
        font.drawFrame(graphics, frame, x + dx * shift, y + dy * shift, 0, 0, 0);
    }

    /** A small square; anchor 8 puts x at its right, 2 puts y at its middle. */
    public static void drawMarker(Graphics g, int x, int y, int anchor) {
        if ((anchor & 8) != 0) x -= 6;
        if ((anchor & 2) != 0) y -= 3;
        g.setColor(primaryColor);
        g.fillRect(x, y, 6, 6);
        g.setColor(0);
        g.drawRect(x, y, 5, 5);
    }

    public static void drawValue(int x, int y, int value) {
        fonts[3].drawNumber(graphics, value, x, y, 20);
    }

    /** texts[143], blinking. */
    public static void drawPrompt(SpriteSet font, int x, int y, int anchor) {
        if ((animFrame & 16) == 0) font.drawString(graphics, texts[143], x, y, anchor);
    }

    public static void drawPanel(int x, int y, int width, int height) {
        graphics.setClip(0, 0, WIDTH, HEIGHT);
        graphics.setColor(secondaryColor);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0);
        graphics.drawRect(x, y, width - 1, height - 1);
    }

    /** A page in secondaryColor under a band in primaryColor with text centred in it. */
    public static void drawTitle(Graphics g, String text) {
        g.setClip(0, 0, WIDTH, HEIGHT);
        g.setColor(secondaryColor);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(primaryColor);
        g.fillRect(0, 0, WIDTH, 47);
        fonts[1].variant = 3;
        fonts[1].drawString(g, text, 120, 22, 17);
    }

    /** The level's background, or a plain fill while no level is loaded. */
    public static void drawBackground() {
        graphics.setClip(0, 53, WIDTH, HEIGHT - 53);
        graphics.setColor(secondaryColor);
        graphics.fillRect(0, 53, WIDTH, HEIGHT - 53);
        if (levelSprites != null && levelSprites[0] != null) levelSprites[0].drawFrame(graphics, 0, 120, 160, 0, 0, 0);
        graphics.setClip(0, 0, WIDTH, HEIGHT);
    }

    /** Dims the screen below the title band with a half-transparent black strip, built once. */
    public static void drawOverlay() {
        if (shadeStrip == null) {
            int[] shade = new int[WIDTH * 16];
            for (int i = 0; i < shade.length; i++) shade[i] = 0x80000000;
            shadeStrip = Image.createRGBImage(shade, WIDTH, 16, true);
        }
        graphics.setClip(0, 53, WIDTH, HEIGHT - 53);
        for (int y = 53; y < HEIGHT; y += 16) graphics.drawImage(shadeStrip, 0, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, WIDTH, HEIGHT);
    }

    /** The bar at the bottom with the hint from setHint, scrolling while it is taller than the bar. */
    public static void drawMenuFrame() {
        graphics.setClip(0, 0, WIDTH, HEIGHT);
        if (levelSprites != null && levelSprites[1] != null) levelSprites[1].drawFrame(graphics, 0, 120, 305, 0, 0, 0);
        fonts[1].variant = 1;
        if (fonts[1].drawTextBox(graphics, hintText, 120, 312, 140, 16, hintScroll, true) > 0) hintScroll++;
        else hintScroll = 0;
    }

    public static void drawSoftKeys() {
        graphics.setClip(0, 0, WIDTH, HEIGHT);
        fonts[1].variant = 1;
        if (softLeft != -5) fonts[1].drawString(graphics, texts[149 - softLeft], 2, 308, 20);
        if (softRight != -5) fonts[1].drawString(graphics, texts[149 - softRight], WIDTH - 2, 308, 24);
    }
}
