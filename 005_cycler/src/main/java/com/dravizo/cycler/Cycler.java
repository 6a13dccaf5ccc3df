package com.dravizo.cycler;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/*
 * Cycler MIDlet.
 */
public class Cycler extends MIDlet {

    private CyclerCanvas canvas;
    private Displayable saved;

    /*
     * Constructs a new instance of Cycler.
     */
    public Cycler() {
    }

    /**
     * Sets up the user interface for this game.
     */
    public void old_init() {
        canvas = new CyclerCanvas(this);
        // saved starts as the canvas so the first startApp shows it. old_init must run before
        // pauseApp, which uses canvas.
        saved = canvas;
    }

    /*
     * Runs at the end of execution; any required clean-up code should occur here.
     */
    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Runs when the game is paused.
     */
    public void pauseApp() {
        // pause the canvas
        canvas.setPaused(true);

        // save the current displayable
        saved = Display.getDisplay(this).getCurrent();
    }

    /**
     * Runs when the game starts or resumes.
     */
    public void startApp() {
        // show the saved displayable
        Display.getDisplay(this).setCurrent(saved);
    }

    /**
     * Exits the application.
     */
    public final void exit() {
        // Exceptions from destroyApp or notifyDestroyed are swallowed, so exit never throws.
        try {
            destroyApp(false);
            notifyDestroyed();
        } catch (Exception e) {
            // ignore
        }
    }
}
