package BRBO;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import jukebox.GameEngine;

/**
 * Test helper: starts jukebox.CMIDlet once per JVM in MicroEmulator's headless host, as the
 * emulator starts it, and hands keys to the running canvas.
 */
final class Emulator {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    private static boolean started;

    private Emulator() {
    }

    static synchronized void start() {
        if (started) return;
        started = true;
        Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "jukebox.CMIDlet", "--propertiesjad", "target/brbo.jad"}));
        host.setDaemon(true);
        host.start();
        waitFor("the canvas", () -> Navigator.canvas != null, 10000);
    }

    /** Starts the MIDlet and waits for the title screen. */
    static void startToTitle() {
        start();
        waitFor("the title", () -> Engine.gameState == 3, 20000);
    }

    /**
     * Loads the level select again and waits for its main list, past the tip. Step 0 makes a new
     * menuTexts, filled as the list is set up, so a menuState left by an earlier screen is not taken
     * for the list.
     */
    static void toTheMainList() {
        Engine.resetSession();
        Engine.queueState(5, true);
        Engine.nextState();
        waitFor("the loading", () -> Engine.gameState == Engine.STATE_UNLOAD, 2000);
        waitFor("the main list", () -> Engine.gameState == 5 && Engine.menuState >= 1 && Engine.menuTexts[4] != null, 5000);
        if (Engine.menuState == 8) press(FIRE);
    }

    /** Stops the canvas loop, leaving the MIDlet running, so that a test ticks the engine with tick(). */
    static void stopLoop() {
        GameEngine.running = false;
        sleep(300);
    }

    static void tick() {
        Navigator.canvas.update();
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(5);
        }
    }

    /** Waits until the engine has ticked count more times. */
    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            int frame = Engine.animFrame;
            waitFor("a tick", () -> Engine.animFrame != frame, 2000);
        }
    }

    /** Presses a key on the running canvas and lets three ticks pass. */
    static void press(int keyCode) {
        Navigator.canvas.keyPressed(keyCode);
        ticks(3);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
