/*
 * Loads and plays a SoundPlayer's track away from the caller's thread, reading the parent's
 * resourceName, player and loopCount, which play sets before starting this thread.
 */
package com.dravizo.cycler;

import javax.microedition.media.MediaException;

/**
 * Background thread for playing sound objects.
 */
class PlayerThread extends Thread {

    private SoundPlayer parent;

    PlayerThread(SoundPlayer parent) {
        this.parent = parent;
    }

    /**
     * Runs this thread's sound player.
     */
    public final void run() {
        try {
            parent.loadMedia(parent.resourceName);
            parent.player.realize();
            parent.player.prefetch();
            parent.player.setLoopCount(parent.loopCount);
            parent.player.start();
        } catch (MediaException me) {
            me.printStackTrace();
            // A media failure clears the recorded track name.
            parent.resourceName = "";
        }
    }
}
