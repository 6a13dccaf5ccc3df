package com.dravizo.cycler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Provides an interface for playing MIDI music and wav sound.
 */
public class SoundPlayer {

    /**
     * Created and started by PlayerThread. play, stop and release read it on the caller's thread.
     */
    Player player;
    String resourceName = "";

    // asset name -> byte[] cache
    private Hashtable cache = new Hashtable(1);

    /**
     * Passed to Player.setLoopCount when the track starts, so it must be set before the thread
     * runs.
     */
    int loopCount = 0;

    /**
     * Loads a new sound resource for playback.
     *
     * @param name sound resource to load
     */
    final void loadMedia(String name) {
        // check cache
        // if bytes don't exist for this asset, read bytes, cache
        try {
            // Bytes are read once per name and kept for the life of this SoundPlayer. A replay
            // builds a new Player from the cached array. A stream that reports no available bytes
            // caches nothing.
            if (cache.get(name) == null) {
                try {
                    InputStream in = getClass().getResourceAsStream(name);
                    byte[] data = null;
                    int count = 0;
                    if ((count = in.available()) > 0) {
                        data = new byte[count];
                        in.read(data);
                        cache.put(name, data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // create player for the bytes in the cache
            ByteArrayInputStream bais =
                new ByteArrayInputStream((byte[])cache.get(name));
            DataInputStream dais = new DataInputStream(bais);
            String type = "";

            // determine type by file extension
            String extension = "";
            // The extension after the last dot is lower-cased, so "x.MID" gets audio/midi. A name
            // with no dot has an empty extension and gets video/mpeg.
            int ext = name.lastIndexOf('.');
            if (ext >= 0) {
                extension = name.substring(ext + 1).toLowerCase();
            }
            if (extension.equals("")
                    || extension.equals("avi")) {
                type = "video/mpeg";
            } else if (extension.equals("mid")
                    || extension.equals("")) {
                type = "audio/midi";
            } else if (extension.equals("wav")) {
                type = "audio/x-wav";
            } else if (extension.equals("")) {
                type = "audio/x-tone-seq";
            } else if (extension.equals("txt")) {
                type = "audio/x-txt";
            } else if (extension.equals("")) {
                type = "audio/amr";
            } else if (extension.equals("")) {
                type = "";
            } else if (extension.equals("gif")) {
                type = "image/gif";
            }
            // A failure at any step is printed, and player keeps its previous value.
            player = Manager.createPlayer(dais, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback of the current sound track.
     */
    public final void stop() {
        if (player == null) {
            return;
        }

        try {
            // stop also releases, so afterwards resourceName is empty and play loads the track
            // again.
            player.stop();
            release();
        } catch (MediaException me) {
            me.printStackTrace();
        }
    }

    /**
     * Plays/replays selected sound.
     *
     * @param name     sound resource to load
     * @param repeat   number of loop repetitions to perform
     */
    public final void play(String name, int repeat) {
        // nothing to do if this track is already playing
        if (resourceName != null && resourceName.equals(name)) {
            // Only a started player with the same name skips the reload. A stopped or finished one
            // is closed and loaded again.
            if (player != null) {
                int state = player.getState();

                if (state == Player.STARTED) {
                    return;
                }
            }
        }

        // release the current player before loading the new track
        release();
        resourceName = name;
        loopCount = repeat;

        // new thread for this
        PlayerThread t = new PlayerThread(this);
        // play returns before loading. player stays null until the thread creates it.
        t.start();
    }

    /**
     * Releases the cached player if one exists and restores
     * this SoundPlayer to its initial state.
     */
    final void release() {
        // With no player, this only clears resourceName.
        if (player != null) {
            player.close();
            player = null;
        }
        resourceName = "";
    }
}
