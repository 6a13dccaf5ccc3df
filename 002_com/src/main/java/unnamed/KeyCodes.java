/*
 * Names each slot of Config's key map as a constant, read once when the interface is first used,
 * so the key map must be chosen before then.
 */
package unnamed;

interface KeyCodes {
	int keyUp = Config.getInstance().getKeyMap()[0];
	int keyDown = Config.getInstance().getKeyMap()[1];
	int keyLeft = Config.getInstance().getKeyMap()[2];
	int keyRight = Config.getInstance().getKeyMap()[3];
	int keyFire = Config.getInstance().getKeyMap()[4];
	int keySoftLeft = Config.getInstance().getKeyMap()[5];
	int keySoftRight = Config.getInstance().getKeyMap()[6];
	int keyClear = Config.getInstance().getKeyMap()[7];
	int keyMenu = Config.getInstance().getKeyMap()[8];
}
