/*
 * Plays one audio resource at a time through the media API. play finds a MIME type from the file
 * extension, closes any previous player, creates a new one from a class resource, and starts a
 * thread. That thread's run method realizes and prefetches the player, sets the loop count and
 * volume, and starts it. Only endless tracks (loops -1) can be paused: pause closes the player,
 * and resume rebuilds it from the saved locator. The player, locator and loops fields are shared
 * between the calling thread and the run thread.
 */
package com.dravizo.cycler;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager implements Runnable {

    private String locator = null;// Локатор

    private int loops = 0;// Число повторений

    private Thread thread;// Поток

    private Player player;// Плеер

    private int volume = 70;// Громкость

    private boolean paused = false; // Воспроизведение приостановлено

    /**
     * Prepares whatever player the field holds when the thread runs. A MediaException leaves the
     * sound silent.
     */
    public final synchronized void run() {
        if (player != null) {
            try {
                player.realize();
                /** Позволяет плееру получить все необходимые ресурсы
                для начала воспроизведения */
                player.prefetch();
                // Установка кол-ва повторений
                player.setLoopCount(loops);
                VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
                /* Volume - установка уровня громкости. Этот метод возвращает
                фактически установленный уровень громкости */
                vc.setLevel(volume);
                player.start();
            } catch (MediaException ex) {
                return;
            }
        }
    }

    /** Играет звуковой файл
     * @param locator    Локатор указывающий на аудио-контент, который
     *                   проигрывает плеер.
     * @param loops int  Количество раз повторения (-1 - бесконечно). */
    public final void play(String locator, int loops) {
        // Asking again for the locator that is already playing returns without restarting it.
        if (this.locator != null && this.locator.equals(locator) && player != null
                && player.getState() == Player.STARTED) {
            return;
        }
        // Проверяется на наличие в locator допустимого звукового файла
        String mimeType = getMimeType(locator);
        this.locator = locator;
        if ((this.locator == null) || (mimeType == null)) {
            throw new NullPointerException("\u03b4\ufffd\ufffd\ufffd\u00f2\ufffd\ufffd\ufffd\ufffd\u013c\ufffd");
        }
        this.loops = loops;
        paused = false;
        // The old player is closed before a new one is built, so only one sound plays at a time.
        if (player != null) {
            player.close();
            player = null;
        }
        /* getResourceAsStream - получает информацию о ресурсе
        в виде потока */
        InputStream inputStream = getClass().getResourceAsStream(this.locator);
        // If creation fails, player stays null and run does nothing.
        try {
            /* createPlayer - создать Player для следующего
            медиа-источника */
            player = Manager.createPlayer(inputStream, mimeType);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
        if (this.thread != null) {
            this.thread = null;
        }
        // Each call starts a new thread. run is synchronized on this object, so two runs never
        // prepare players at the same time.
        this.thread = new Thread(this);
        this.thread.start();
    }

    /** Приостановить бесконечное проигрывание */
    public final void pause() {
        // Player.CLOSED is 0, so a state above 0 means an open player. Pausing closes it through
        // stop and sets paused for resume.
        int value = (player == null) ? 0 : player.getState();
        if (value > 0) {
            if (player != null && loops == -1) {
                if (player.getState() > 0) {
                    paused = true;
                    stop();
                }
            }
        }
    }

    /** Возобновить проигрывание */
    public final void resume() {
        // Rebuilds the player from the saved locator because pause closed it. Without a prior
        // pause of an endless track, this does nothing.
        if (paused && locator != null && loops == -1) {
            paused = false;
            if (locator == null) {
                throw new NullPointerException("\u03b4\ufffd\ufffd\ufffd\u00f2\ufffd\ufffd\ufffd\ufffd\u013c\ufffd");
            }
            InputStream inputStream = getClass().getResourceAsStream(locator);
            try {
                player = Manager.createPlayer(inputStream, getMimeType(locator));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            if (this.thread != null) {
                this.thread = null;
            }
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /** Остановить проигрывание */
    public final void stop() {
        if (player != null) {
            int playerState = player.getState();
            if (playerState != Player.CLOSED) {
                /* Закрывает Player и освобождает все связанные
                с ним ресурсы */
                player.close();
                player = null;
                System.gc();
            }
        }
        // Only drops the reference; it does not interrupt a thread.
        thread = null;
    }

    /** Запрос типа аудио-файла по расширению  */
    private static String getMimeType(String locator) {
        // Maps the lowercased text after the last dot to a MIME type, so "/win.mid" and "/A.MID"
        // both give audio/midi. No dot or an unknown extension gives null, and a null locator
        // throws NullPointerException at lastIndexOf.
        String mimeType = null;
        int point;
        // Если в строке нет знака '.', возвращается null
        if ((point = locator.lastIndexOf('.')) >= 0) {
            String extension = locator.substring(point + 1);
            extension = extension.toLowerCase();
            if (extension.equals("mpg") || extension.equals("avi")) {
                mimeType = "video/mpeg";
            } else if (extension.equals("mid") || extension.equals("kar")
                    || extension.equals("wof")) {
                mimeType = "audio/midi";
            } else if (extension.equals("wav")) {
                mimeType = "audio/x-wav";
            } else if (extension.equals("jts")) {
                mimeType = "audio/x-tone-seq";
            } else if (extension.equals("txt")) {
                mimeType = "audio/x-txt";
            } else if (extension.equals("amr")) {
                mimeType = "audio/amr";
            } else if (extension.equals("awb")) {
                mimeType = "audio/amr-wb";
            } else if (extension.equals("gif")) {
                mimeType = "image/gif";
            }
        }
        return mimeType;
    }


}
