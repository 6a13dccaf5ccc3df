package com.dravizo.cycler;

import javax.microedition.media.MediaException;

/**
 * Background thread for playing sound objects.
 */
class PlayerThread extends Thread {

    private MediaPlayer parent;

    PlayerThread(MediaPlayer parent) {
        this.parent = parent;
    }

    /**
     * Runs this thread's sound player.
     */
    public final void run() {
        // Loading and starting hold the parent's lock, as play() and release() do, so no
        // other thread swaps the player in between. A player already set means an earlier
        // thread has loaded the current track since the last play(), so this one does nothing.
        synchronized (parent) {
            if (parent.player != null) {
                return;
            }
            try {
                parent.loadMedia(parent.resourceName);
                if (parent.player == null) {
                    // loading failed; loadMedia has reported it
                    return;
                }
                parent.player.realize();
                parent.player.prefetch();
                parent.player.setLoopCount(parent.loopCount);
                parent.player.start();
            } catch (MediaException me) {
                me.printStackTrace();
                parent.resourceName = "";
            }
        }
    }
}
