/*
 * Runs a low-priority loop that serves requests posted by other threads through static flags: a
 * reset request calls GameEngine.handleReset, and a pending index is passed to
 * GameEngine.loadIndex, or else the loop sleeps 25 ms. A reset is checked before any index. Its
 * thread runs until stop sets stopRequested.
 */
package jukebox;

public final class BackgroundWorker implements Runnable {
    public static Thread thread;
    public static volatile int pendingIndex;
    public static int currentIndex;
    public static volatile boolean stopRequested;
    public static volatile boolean resetRequested;

    public final void start() {
        stopRequested = false;
        thread = new Thread(this);
        thread.setPriority(1);
        thread.start();
    }

    public static void stop(boolean wait) {
        stopRequested = true;
        if (thread == null) {
            return;
        }
        if (wait) {
            // Busy-waits, yielding, until run sees the flag and returns, so any load or reset
            // already under way finishes first.
            while (thread.isAlive()) {
                Thread.yield();
            }
        }
        thread = null;
    }

    public final void run() {
        pendingIndex = -1;

        while (!stopRequested) {
            if (resetRequested) {
                GameEngine.handleReset();
                resetRequested = false;
                Thread.yield();
            } else if (pendingIndex != -1) {
                // This takes the same lock as setPendingIndex, so an index set between the copy
                // and the reset to -1 is not wiped out.
                synchronized (BackgroundWorker.class) {
                    currentIndex = pendingIndex;
                    pendingIndex = -1;
                }
                GameEngine.loadIndex(currentIndex);
                Thread.yield();
            } else {
                try {
                    Thread.sleep(25L);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static synchronized void setPendingIndex(int index) {
        pendingIndex = index;
    }

    public static void requestReset() {
        resetRequested = true;
    }
}
