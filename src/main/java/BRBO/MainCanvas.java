package BRBO;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import jukebox.CMIDlet;
import jukebox.GameEngine;

/**
 * Full-screen canvas whose thread ticks Engine about 20 times a second and repaints it. Key
 * presses and repeats are collected as Engine's key bits and handed over at the next tick.
 */
public final class MainCanvas extends Canvas implements Runnable {

    private static final int TICK_MILLIS = 50;
    private static final int SOFT_LEFT = -6;
    private static final int SOFT_RIGHT = -7;

    private int presses;
    private int repeats;

    public MainCanvas() {
        setFullScreenMode(true);
    }

    /**
     * Runs while the engine runs, bit 0 of runFlags is set and this is still the canvas shown.
     * When the game clears bit 0 the MIDlet is destroyed.
     */
    public void run() {
        while (GameEngine.running && (Engine.runFlags & 1) != 0 && Navigator.canvas == this) {
            long start = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            long rest = TICK_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
        if ((Engine.runFlags & 1) == 0 && Navigator.canvas == this) CMIDlet.instance.destroyApp(true);
    }

    /** One tick of Engine with the keys pressed and repeated since the last one. */
    void update() {
        int pressed;
        int repeated;
        synchronized (this) {
            pressed = presses;
            repeated = repeats;
            presses = repeats = 0;
        }
        Engine.tick(pressed, repeated);
    }

    protected void paint(Graphics g) {
        Engine.paint(g);
    }

    protected synchronized void keyPressed(int keyCode) {
        presses |= keyBit(keyCode);
    }

    protected synchronized void keyRepeated(int keyCode) {
        repeats |= keyBit(keyCode);
    }

    /** Digit keys give bits 0 to 9, soft keys their own bits, other keys their game action's. */
    private int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) return 1 << keyCode - KEY_NUM0;
        if (keyCode == SOFT_LEFT) return Engine.KEY_SOFT_LEFT;
        if (keyCode == SOFT_RIGHT) return Engine.KEY_SOFT_RIGHT;
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        switch (action) {
            case UP: return Engine.KEY_UP;
            case LEFT: return Engine.KEY_LEFT;
            case RIGHT: return Engine.KEY_RIGHT;
            case DOWN: return Engine.KEY_DOWN;
            case FIRE: return Engine.KEY_FIRE;
            default: return 0;
        }
    }
}
