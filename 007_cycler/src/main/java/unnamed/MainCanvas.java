package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import com.dravizo.cycler.GameCanvas;

/**
 * The engine: a full-screen canvas whose thread paints, updates and hands the keys pressed since
 * the last frame to the screen as a bit mask, once per frame delay.
 */
public class MainCanvas extends Canvas implements Runnable {
    /**
     * Static, so setStartupTask can run before the canvas exists. While it is null, frames only
     * sleep.
     */
    private static GameCanvas screen;
    private static boolean quitRequested = false;
    private MIDlet midlet;
    private int pendingPress = 0;
    private boolean paused = false;

    public MainCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public static void setStartupTask(GameCanvas screen) {
        MainCanvas.screen = screen;
    }

    /** Ends the loop; the loop then ends the MIDlet. */
    public static void exit() {
        quitRequested = true;
    }

    public final void run() {
        try {
            while (!quitRequested) {
                long t = System.currentTimeMillis();
                int keys;
                // Read and clear under the lock that keyPressed holds, so a press that arrives
                // mid-frame goes to the next frame and is not lost.
                synchronized (this) {
                    keys = pendingPress;
                    pendingPress = 0;
                }
                if (screen != null) {
                    // Paint comes before tick, so each frame shows the state left by the previous
                    // update.
                    repaint();
                    serviceRepaints();
                    if (paused) {
                        // While paused, any key resumes the game.
                        if (keys != 0) {
                            // The key that resumes is consumed and never reaches the screen.
                            setPaused(false);
                        }
                    } else {
                        screen.tick();
                        if (keys != 0) {
                            screen.keyPressed(keys);
                        }
                    }
                }
                // For example, a 100 ms delay and a 30 ms frame sleep 70 ms. An overrun still
                // sleeps 1 ms, so other threads can run.
                long remain = GameSettings.getInstance().getFrameDelay() - (System.currentTimeMillis() - t);
                Thread.sleep(remain > 0 ? remain : 1);
            }
            // Reached only after exit(). An exception leaves the loop without ending the MIDlet.
            midlet.notifyDestroyed();
        } catch (Exception e) {
            System.out.println("Error MainCanvas " + e);
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        // Presses since the last frame are ORed together, so repeats of one key within a frame
        // count once.
        pendingPress |= keyToFlag(keyCode);
    }

    /**
     * Digits to bits 0-9, up, down, left, right, fire, left and right soft key (codes -1 to -7) to
     * bits 10-16, * to 18 and # to 19. Other keys give 0.
     */
    private static int keyToFlag(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        } else if (keyCode == KEY_STAR) {
            return 1 << 18;
        } else if (keyCode == KEY_POUND) {
            return 1 << 19;
        } else if (keyCode <= -1 && keyCode >= -7) {
            // For example, fire (-5) gives 1 << 14 = 16384 and up (-1) gives bit 10. Bit 17 is
            // never set.
            return 1 << (9 - keyCode);
        }
        return 0;
    }

    public final void paint(Graphics g) {
        if (paused) {
            GameSettings settings = GameSettings.getInstance();
            g.setColor(0x000000);
            g.fillRect(0, 0, settings.getWidth(), settings.getHeight());
            g.setColor(0xff0000);
            g.setFont(settings.getTextFont());
            // The text is anchored at its top, so it sits just below the screen centre.
            g.drawString("按任意键继续", settings.getWidth() >> 1, settings.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
        } else if (screen != null) {
            g.setFont(GameSettings.getInstance().getTextFont());
            screen.paint(g);
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (paused) {
            setPaused(false);
        }
    }

    protected final void hideNotify() {
        setPaused(true);
    }

    /** Acts only on a change, and hands the screen the negated flag. */
    public final void setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            if (screen != null) {
                screen.setPaused(!paused);
            }
        }
    }
}
