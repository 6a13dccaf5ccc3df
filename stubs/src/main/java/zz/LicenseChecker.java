/*
 * Stand-in for the outside licence SDK (zz.LicenseChecker), which is not part of this code base.
 * It stands in for a licence server and always refuses: the copy is never registered, the notice's
 * Update, Trial and Buy commands all answer refused, and the callback that would start the game is
 * never run.
 */
package zz;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class LicenseChecker implements CommandListener {

	private int[] updateColors = new int[2];
	private int[] trialColors = new int[2];
	private int[] buyColors = new int[2];
	private Display display;

	public LicenseChecker(boolean registered) {
	}

	public boolean isRegistered() {
		return false;
	}

	public void setUpdateButtonColors(int text, int background) {
		updateColors[0] = text;
		updateColors[1] = background;
	}

	public void setTrialButtonColors(int text, int background) {
		trialColors[0] = text;
		trialColors[1] = background;
	}

	public void setBuyButtonColors(int text, int background) {
		buyColors[0] = text;
		buyColors[1] = background;
	}

	/*
	 * Puts the licence notice on the MIDlet's display. onRegistered is kept from running: no
	 * answer of this stand-in lets the game start.
	 */
	public void show(Object parent, Runnable onRegistered, MIDlet midlet) {
		Form form = new Form("Licence");
		form.append("This copy is not registered.");
		form.addCommand(new Command("Update", Command.SCREEN, 1));
		form.addCommand(new Command("Trial", Command.SCREEN, 2));
		form.addCommand(new Command("Buy", Command.SCREEN, 3));
		form.setCommandListener(this);
		display = Display.getDisplay(midlet);
		display.setCurrent(form);
	}

	public void commandAction(Command c, Displayable d) {
		display.setCurrent(new Alert(c.getLabel(), c.getLabel() + " refused: this copy is not registered.",
				null, AlertType.ERROR), d);
	}
}
