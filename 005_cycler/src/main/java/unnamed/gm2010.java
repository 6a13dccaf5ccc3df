/*
 * Gates the Cycler game behind a licence check: when unregistered, the constructor shows the
 * licence screen and the game is built only by initGame from its callback; otherwise initGame runs
 * at once. zz reports whether that screen is still pending, and startApp and pauseApp skip the
 * game's handling meanwhile.
 */
package unnamed;

import com.dravizo.cycler.Cycler;

import zz.LicenseChecker;

public class gm2010 extends Cycler {

    private LicenseChecker license;
    private static gm2010 instance;

    public gm2010() {
        try {
            instance = this;
            license = new LicenseChecker(false);
            if (!license.isRegistered()) {
                license.setUpdateButtonColors(0xffffff, 0x990000);
                license.setTrialButtonColors(0x000000, 0xeaeaea);
                license.setBuyButtonColors(0xffffff, 0xc00000);
                // Clearing license before initGame makes zz return false once the game is built.
                license.show(null, new Runnable() {
                    public void run() {
                        license = null;
                        instance.initGame();
                    }
                }, instance);
            } else {
                license = null;
                initGame();
            }
        } catch (Exception e) {
            // Any failure ends the MIDlet instead of running the game.
            notifyDestroyed();
        }
    }

    public final void initGame() {
        super.old_init();
        try {
            super.startApp();
        } catch (Exception e) {
        }
    }

    public void startApp() {
        if (!zz()) {
            try {
                super.startApp();
            } catch (Exception e) {
            }
        }
    }

    public void pauseApp() {
        if (!zz()) {
            try {
                super.pauseApp();
            } catch (Exception e) {
            }
        }
    }

    public static boolean zz() {
        if (instance.license != null) {
            if (instance.license.isRegistered()) {
                return false;
            }
            return true;
        }
        return false;
    }
}
