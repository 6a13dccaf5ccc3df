/*
 * Plays one audio resource at a time through a single MMAPI Player. play() creates the player from
 * a class-path resource and starts a new thread whose synchronized run() realizes, prefetches,
 * sets loop count and volume, and starts it. pause() and resume() act only on tracks played with
 * loops of -1. pause closes the player and keeps the locator, and resume builds a new player for
 * the same resource, so the track restarts from its beginning. stop() and close() release the
 * player.
 */
package com.dravizo.cycler;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Helper implements Runnable {

    private String locator = null;

    private int loops = 0;

    private Thread thread;

    private Player player;

    /**
     * Level passed to VolumeControl.setLevel, whose range is 0 to 100.
     */
    private int volume = 70;

    private boolean paused = false;

    /**
     * Runs on a new thread for each play or resume. If creating the player failed, player is null
     * and nothing plays, and a MediaException ends the thread without a sound.
     */
    public final synchronized void run() {
        if (player != null) {
            try {
                player.realize();
                player.prefetch();
                // The loop count is set before start, while the player is only prefetched.
                player.setLoopCount(loops);
                VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
                vc.setLevel(volume);
                player.start();
            } catch (MediaException ex) {
                return;
            }
        }
    }

    /** Plays a sound file.
     * @param locator    resource name of the audio content
     * @param loops int  number of times to play (-1: endless) */
    public final void play(String locator, int loops) {
        // A resource that is already playing is left alone, so repeated calls with the same name
        // do not restart it.
        if (this.locator != null && this.locator.equals(locator) && player != null
                && player.getState() == Player.STARTED) {
            return;
        }
        String mimeType = getMimeType(locator);
        this.locator = locator;
        // A name whose extension is not mid or wav gets a null type and is refused here.
        if ((this.locator == null) || (mimeType == null)) {
            throw new NullPointerException();
        }
        this.loops = loops;
        paused = false;
        // The old player is closed first, so only one sound plays at a time.
        if (player != null) {
            player.close();
            player = null;
        }
        InputStream inputStream = getClass().getResourceAsStream(this.locator);
        try {
            player = Manager.createPlayer(inputStream, mimeType);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
        this.thread = new Thread(this);
        this.thread.start();
    }

    /** Pauses an endless track; one-shot sounds keep playing. */
    public final void pause() {
        // paused is set before stop because stop leaves it as it is and resume checks it.
        if (player != null && loops == -1 && player.getState() != Player.CLOSED) {
            paused = true;
            stop();
        }
    }

    /** Starts the paused endless track again from the beginning. */
    public final void resume() {
        // Works only after pause(). close() clears paused, so a resume after close does nothing.
        if (paused && locator != null && loops == -1) {
            paused = false;
            InputStream inputStream = getClass().getResourceAsStream(locator);
            try {
                player = Manager.createPlayer(inputStream, getMimeType(locator));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /** Stops playback and releases the player. */
    public final void stop() {
        if (player != null) {
            if (player.getState() != Player.CLOSED) {
                player.close();
                player = null;
                System.gc();
            }
        }
        thread = null;
    }

    /** Stops and releases everything before the game exits. */
    public final void close() {
        paused = false;
        stop();
    }

    /** Audio type by file extension; null if there is no '.'. */
    private static String getMimeType(String name) {
        String mimeType = null;
        int dot;
        // For example "/bg.MID" gives "mid" after lowercasing and so "audio/midi". Any other
        // extension gives null.
        if ((dot = name.lastIndexOf('.')) >= 0) {
            String extension = name.substring(dot + 1);
            extension = extension.toLowerCase();
            if (extension.equals("mid")) {
                mimeType = "audio/midi";
            } else if (extension.equals("wav")) {
                mimeType = "audio/x-wav";
            }
        }
        return mimeType;
    }
}
