/*
 * Plays one media resource at a time on a worker thread. play works out the content type from the
 * file extension, closes any current player, creates a new one from the class resource and starts
 * a thread that runs run. run realizes, prefetches, sets loop count and volume and starts
 * playback. Every public method is synchronized on the instance, so run begins only after play has
 * returned.
 */
package com.dravizo.cycler;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import unnamed.Logger;

public final class SoundPlayer
  implements Runnable
{
  private Player player;

  private String musicPath = null;

  private int loopCount = 0;

  /**
   * Level for VolumeControl, in the range 0 to 100, applied on each start.
   */
  private int volume = 70;

  private Thread playerThread;

  public final synchronized void run()
  {
    // If the player could not be created this does nothing; MediaException is swallowed, leaving
    // the sound silent.
    if (this.player != null)
      try
      {
        this.player.realize();
        this.player.prefetch();
        this.player.setLoopCount(this.loopCount);

        VolumeControl volumeControl = (VolumeControl)this.player.getControl("VolumeControl");

        volumeControl.setLevel(this.volume);

        this.player.start();
      }
      catch (MediaException e)
      {
      }
  }

  public final synchronized void play(String path, int loops)
  {
    // Asking for the path that is already playing is ignored rather than restarting it.
    if ((this.musicPath != null) && (this.musicPath.equals(path)) && (this.player != null) && (this.player.getState() == Player.STARTED))
    {
      Logger.log("重复播放了");

      return;
    }

    String mimeType = null;

    // No dot or an unknown extension leaves mimeType null, which ends in the NullPointerException
    // below. The extension is lower-cased, so /game.MID plays as audio/midi.
    int dot = path.lastIndexOf('.');

    // pick the content type from the file extension
    if (dot >= 0)
    {
      String extension;
      if (((extension = path.substring(dot + 1).toLowerCase()).equals("mpg")) || (extension.equals("avi")))
        mimeType = "video/mpeg";
      else if ((extension.equals("mid")) || (extension.equals("kar")) || (extension.equals("wof")))
        mimeType = "audio/midi";
      else if (extension.equals("wav"))
        mimeType = "audio/x-wav";
      else if (extension.equals("jts"))
        mimeType = "audio/x-tone-seq";
      else if (extension.equals("txt"))
        mimeType = "audio/x-txt";
      else if (extension.equals("amr"))
        mimeType = "audio/amr";
      else if (extension.equals("awb"))
        mimeType = "audio/amr-wb";
      else if (extension.equals("gif"))
        mimeType = "image/gif";
      else
        Logger.log("\ufffd\ufffd\ufffd\u0178\ufffd\u02bd\ufffd\ufffd\u05a7\ufffd\ufffd");
    }
    String contentType = mimeType;

    // musicPath is replaced before the check, so even a rejected path is the one compared on the
    // next call.
    this.musicPath = path;

    if ((this.musicPath == null) || (contentType == null))
    {
      throw new NullPointerException("\u03b4\ufffd\ufffd\ufffd\u00f2\ufffd\ufffd\ufffd\ufffd\u013c\ufffd");
    }

    this.loopCount = loops;

    // The old player is closed first, so this object never plays two sounds at once.
    if (this.player != null)
    {
      this.player.close();
      this.player = null;
    }

    InputStream stream = getClass().getResourceAsStream(this.musicPath);
    try
    {
      this.player = Manager.createPlayer(stream, contentType);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (MediaException e)
    {
      e.printStackTrace();
    }
    // A player that was not made leaves the stream with nobody to close it.
    if ((this.player == null) && (stream != null))
    {
      try
      {
        stream.close();
      }
      catch (IOException e)
      {
      }
    }
    if (this.playerThread != null)
    {
      this.playerThread = null;
    }

    // Each call starts a fresh thread, which waits for this object's lock until play returns.
    this.playerThread = new Thread(this);
    this.playerThread.start();
  }

  /**
   * Stops only a player that exists, is not CLOSED (state 0) and was given loop count -1, which
   * loops without end.
   */
  public final synchronized void stopIfEndless()
  {
	int state = 0;
    if (this.player != null)
      state = this.player.getState();
    else {
      state = 0;
    }

    if ((state > 0) && 
      (this.player != null) && (this.loopCount == -1) && (
      (state = this.player.getState()) > 0))
      stop();
  }

  /**
   * playerThread is cleared in every case, even when there was no player to close.
   */
  public final synchronized void stop()
  {
    // A player in any state but CLOSED is closed and its reference dropped.
    if ((this.player != null) && (this.player.getState() != Player.CLOSED))
    {
      this.player.close();
      this.player = null;
      System.gc();
    }
    this.playerThread = null;
  }
}
