/*
 * Gives callers one entry point that ends the program by stopping the game loop.
 */
package unnamed;

/**
 * 退出程序：停止游戏循环，循环结束后由GameCanvas通知MIDlet销毁。
 */
public final class Application
{
	public static void quit()
	{
		GameCanvas.stop();
	}
}
