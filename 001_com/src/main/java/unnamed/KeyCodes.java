/*
 * Constants compared against incoming key codes: the direction, fire and soft keys are negative,
 * while gameCKey and gameDKey are positive.
 */
package unnamed;

/**
 * 设备键值（MIDP的方向键、确定键和左右软键）。
 */
interface KeyCodes
{
	int upKey = -1;
	int downKey = -2;
	int leftKey = -3;
	int rightKey = -4;
	int fireKey = -5;
	int leftSoftKey = -6;
	int rightSoftKey = -7;
	int gameCKey = 10;
	int gameDKey = 11;
}
