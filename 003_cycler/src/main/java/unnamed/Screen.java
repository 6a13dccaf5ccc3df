package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen the engine runs: Cleanup calls update() and handleKey() each frame, paint() when
 * painting, handlePointer() for a touched region and onVisibilityChanged() when the pause prompt
 * toggles.
 */
public interface Screen
{
	void paint(Graphics g);

	void update();

	/**
	 * @param keyPresses
	 *            A bitmask of all keys pressed this frame.
	 */
	void handleKey(int keyPresses);

	/**
	 * @return true if the touch counts as a press of keyBits.
	 */
	boolean handlePointer(int keyBits, int index);

	void drawSoftKeys();

	void onVisibilityChanged(boolean visible);
}
