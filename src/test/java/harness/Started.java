/*
 * Starts the game at its menu once for a test class and stops it afterwards.
 */
package harness;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** 测试类的基类: 整个类开始前启动游戏(停在菜单), 结束后停下. */
public abstract class Started {
	@BeforeClass
	public static void up() {
		Game.start();
	}

	@AfterClass
	public static void down() {
		Game.stop();
	}
}
