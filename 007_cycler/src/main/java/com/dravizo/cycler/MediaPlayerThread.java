package com.dravizo.cycler;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MediaPlayerThread implements Runnable {

    private Object playLock = new Object();
    private Object pauseLock = new Object();
    private Thread thread;
    private boolean stopRequested;
    private boolean paused;
    private String resourceName;
    private Player player;
    private int loopCount = 0;

    /**
     * Begins playing the resource passed in.
     * @param resourceName the name of the resource to play.
     * @param loopCount the loop count to set on the player.
     */
    public final void play(String resourceName, int loopCount) {
        // A player loaded for another resource or loop count is stopped first, so run loads the
        // one asked for. Both values are stored before resume so that a newly started worker
        // thread reads them in run.
        if (!resourceName.equals(this.resourceName) || loopCount != this.loopCount) {
            stopThread();
        }
        this.resourceName = resourceName;
        this.loopCount = loopCount;
        resume();
    }

    /**
     * Resumes the resource paused by a previous pause().
     */
    public final void resume() {
        if (resourceName == null){
            return;
        }

        // With an existing player, the worker is only blocked in the pause wait, so clearing
        // paused and notifying lets its loop continue.
        if ( player != null) {
            synchronized(pauseLock) {
                paused = false;
                pauseLock.notify();
            }
            try { player.start(); }
            catch (MediaException e) { e.printStackTrace(); }
        } else {
            synchronized(playLock) {
                // Any earlier worker is stopped and waited for before a new one starts, so only
                // one thread owns the player. The lock is reentrant, so the nested synchronized
                // block in stopThread does not block.
                stopThread();
                stopRequested = false;
                paused = false;
                thread = new Thread(this);
                thread.start();
            }
        }
    }

    /**
     * Stops the thread and waits until it has stopped.
     */
    public final void stopThread() {
        synchronized(playLock) {
            try {
                // The flag is set before the paused loop is woken, so the woken loop sees it and
                // exits.
                stopRequested = true;
                synchronized (pauseLock) {
                    pauseLock.notify();
                }
                if (thread != null) {
                    // wait releases playLock, which lets run enter its own playLock block, clear
                    // thread and notify this waiter.
                    playLock.wait();
                }
            } catch (InterruptedException e) {}
        }
    }

    /**
     * Pauses the resource.
     */
    final void pause() {
        try {
            if ( player == null) {
                return;
            }
            player.stop();
            // The flag makes the worker loop block on pauseLock until resume notifies it.
            paused = true;
        }
        catch (MediaException e) { e.printStackTrace(); }
    }

    public final void run() {
        // Create the player.
        try {
            // Create the appropriate InputStream and mime type.
            InputStream in = getClass().getResourceAsStream(resourceName);
            String mediaType;
            String type = resourceName;
            // The MIME type comes only from the file extension. An unknown extension throws, which
            // leaves player null.
            if (type.endsWith("mpg") || type.endsWith("avi")) {
                mediaType = "video/mpeg";
            }else if (type.endsWith("mid") || type.endsWith("kar") || type.endsWith("wof")){
                mediaType = "audio/midi";
            }
            else if (type.endsWith("wav")){
                mediaType = "audio/x-wav";
            }
            else if (type.endsWith("jts")){
                mediaType = "audio/x-tone-seq";
            }
            else if (type.endsWith("txt")){
                mediaType = "audio/x-txt";
            }
            else if (type.endsWith("amr")){
                mediaType = "audio/amr";
            }
            else if (type.endsWith("awb")){
                mediaType = "audio/amr-wb";
            }
            else if (type.endsWith("gif")){
                mediaType = "image/gif";
            }else{
                throw new Exception("Cannot guess content type from URL: "+type);
            }
            player = Manager.createPlayer(in, mediaType);
            player.setLoopCount(loopCount);
        } catch (Exception e) {

            if (player != null) {
                player.close();
                player = null;
            }
        }


        // When creation failed, thread is still cleared and a waiter in stopThread is notified, so
        // stopThread does not hang.
        if (player == null) {
            synchronized(playLock) {
                thread = null;
                playLock.notify();
            }
            return;
        }
        // Realize and start the player.
        try {
            player.realize();
            player.start();
        } catch (Exception e) {
        }
        // Failures in realize or start are ignored, and the loop still polls stopRequested every
        // 100 ms until a stop.
        while(!stopRequested) {
            // If paused, wait until notified to resume. stopRequested is checked under the lock too,
            // so a stop whose notify came before this wait is not missed.
            synchronized(pauseLock) {
                if (paused && !stopRequested){
                    try { pauseLock.wait(); } catch (InterruptedException e) {}
                }
            }

            // So long as the thread is required, sleep for a short
            // period of time.
            try { Thread.sleep(100); } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        player.close();
        player = null;
        synchronized(playLock) {
            thread = null;
            playLock.notify();
        }
    }
}
