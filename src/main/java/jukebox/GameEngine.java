package jukebox;

import BRBO.Engine;
import BRBO.Navigator;

/**
 * Joins the MIDlet to the game: builds the Navigator and Engine, starts the sound worker and the
 * canvas, opens the pause menu on pause, and plays the sounds the worker hands on.
 */
public final class GameEngine {

    /** CMIDlet.destroyApp moves 15 on to 16 and restarts the game on 16; nothing here sets them. */
    public static int state;
    /** True from the first start until the engine is released. */
    public static boolean running;
    private static boolean workerStarted;

    public GameEngine() {
        init();
    }

    /** A new Navigator, which copies CMIDlet.instance, and a fresh Engine. */
    public void init() {
        new Navigator();
        Engine.init();
    }

    public void onStart() {
        if (!workerStarted) {
            workerStarted = true;
            new BackgroundWorker().start();
            running = true;
        }
        Navigator.showCanvas();
    }

    /**
     * Stops the sound and, once the texts are loaded, opens the pause menu (state 7), except in
     * scene 5, where runPauseMenu paints nothing.
     */
    public void onPause() {
        Engine.pauseMillis = System.currentTimeMillis();
        Engine.stopSound();
        if (Engine.texts != null && Engine.gameState != 7 && Engine.getSceneType() != 5) Engine.openScreen(7);
    }

    public static void releaseResources() {
        BackgroundWorker.stop(true);
        Player.stop();
    }

    /** Drops the canvas and the engine's state, so init and startApp start again from the intro. */
    public static void clearState() {
        Navigator.canvas = null;
        Engine.clear();
        workerStarted = false;
    }

    /** Called by the worker: plays sound n. */
    public static void loadIndex(int n) {
        Player.play("/res/snd" + n + ".mid");
    }

    /** Called by the worker when a reset was requested: stops the sound. */
    public static void handleReset() {
        Player.stop();
    }

    public static void resetEngine() {
        BackgroundWorker.requestReset();
    }
}
